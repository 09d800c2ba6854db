/*
 * Lists program titles and, on a tap, starts PlayActivity with that program's title, its
 * comma-separated URLs, its lengths converted to seconds and the shared speed labels. titles, urls
 * and lengths are indexed by the same position, so they must be in the same order and have the
 * same size; speeds is passed whole.
 */
package mcc.news.jp;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import mcc.news.jp.utils.StringUtils;

public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    // ad unit ids (placeholders)
    public static String mmMyInMobPorID = "inmobi-property-id";
    public static String mmMyApid = "mm-apid";
    public static String myAdmobInterstitialid = "ca-app-pub-0000000000000000/0000000000";

    // Time of the last interstitial. Within ten minutes of it one shows with the chance
    // mRadomSon in mRadomSum.
    public static long mShowAds = 0;
    public static int mRadomSon = 1;
    public static int mRadomSum = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentList(R.array.titles, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Resources res = getResources();
        // "mm:ss" lengths become seconds, one per speed
        String[] duration = res.getStringArray(R.array.lengths)[position].split(",");
        for (int i = 0; i < duration.length; i++) {
            // For example "15:00" becomes "900"; a value without a colon makes getDuration throw
            // ArrayIndexOutOfBoundsException, as StringUtilsTest shows.
            duration[i] = String.valueOf(StringUtils.getDuration(duration[i]));
        }
        Intent intent = new Intent(this, PlayActivity.class);
        intent.putExtra("title", res.getStringArray(R.array.titles)[position]);
        intent.putExtra("url", res.getStringArray(R.array.urls)[position].split(","));
        intent.putExtra("duration", duration);
        intent.putExtra("speed", res.getStringArray(R.array.speeds));
        startActivity(intent);
    }
}

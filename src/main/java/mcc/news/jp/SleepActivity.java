package mcc.news.jp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

// Picks the sleep time and returns it in minutes as the extra "time"; 0 turns the timer off.
public class SleepActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentList(R.array.sleep_labels, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        data.putExtra("time", getResources().getIntArray(R.array.sleep_minutes)[position]);
        setResult(RESULT_OK, data);
        finish();
    }
}

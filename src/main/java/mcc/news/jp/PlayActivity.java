/*
 * Runs an audio playback screen on a player kept in the Application object, with one of several
 * stream variants passed in the launching intent. The screen shows position and buffering from the
 * player's broadcasts, sets music volume from a seek bar, and offers a sleep countdown and a
 * choice among speed variants. Opening the sleep screen goes through an interstitial step.
 * execAdsAction stores the target intent and tries to show whichever ad network has an ad ready.
 * The intent is launched at once if no ad shows, or from that ad's close callback through
 * adsComAndContinueAction. Failed loads pass AdMob to InMobi to Millennial Media.
 */
package mcc.news.jp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.galtato.PlayerType;
import com.galtato.lingsPlayer;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;

import java.util.Map;

import mcc.news.jp.utils.StringUtils;

public class PlayActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Shared player, set in onCreate by casting the Application object, so playback keeps going
     * across instances of this activity.
     */
    private lingsPlayer mlingstechAudio = null;
    /**
     * url, duration and speed are parallel arrays from the launching intent, all indexed by
     * urlPos, so their lengths must match and a saved urlPos must fit the current arrays.
     */
    private String[] url;
    /**
     * Index of the chosen variant, read from and written to the activity preferences under
     * "urlPos".
     */
    private int urlPos = 0;

    /**
     * Length of the current variant parsed from duration[urlPos], used as the progress bar maximum
     * and the total time text.
     */
    private int maxPlayProcess = 0;
    /**
     * Last position reported by a PlayerTime broadcast.
     */
    private int cruPlayProcess = 0;
    private ImageView play;
    private ProgressBar buffer, process;
    private SeekBar seekBar;

    private String[] duration;
    private String[] speed;

    /**
     * tv1 shows elapsed time, tv2 total time, tv3 the title, tv4 the sleep countdown (and opens
     * the sleep screen), tv5 opens the speed choice.
     */
    private TextView tv1, tv2, tv3, tv4, tv5;
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    /**
     * Request code values passed to execAdsAction and matched against requestCode in
     * onActivityResult.
     */
    public static final int requestCodeLangua = 1001;

    public static final int requestCodeSleep = 1002;

    public static Boolean isSleep = false;

    /**
     * Minutes chosen on the sleep screen, read from its "time" extra.
     */
    private int time = 0;

    /**
     * Intent waiting to be launched once the ad step ends; execAdsAction sets it before any ad is
     * shown, because the launch may happen later inside an ad callback.
     */
    private Intent mC_Intent;
    private Context mC_Context;

    /**
     * Static so a running countdown outlives this activity instance; onCreate points it at the new
     * tv4.
     */
    public static MyExitCount mc;
    // 声音管理器
    public AudioManager audiomanage;

    // 声音设置相关 声音大小 最大声音 调节声音
    private int maxVolume, currentVolume;
    private MyBroadcastReciver myBroadcastReciver;

    /**
     * Whether the pending intent goes through startActivityForResult, and with which request code.
     */
    private boolean mC_execStartActForResult;
    private int mC_requestCode;

    /**
     * When 1, initImMobG turns on InMobi debug logging.
     */
    private int mInmobDebug = 0;

    //admob
    private InterstitialAd interstitialAd;

    //inmob
    private IMInterstitial inMobInterstitial;

    //Millennial Media
    private MMInterstitial mmMyInterstitial;

    public int mShowInterstitialAd = 1;
    /**
     * Codes returned by adsLoadedIndex, checked in the order AdMob, InMobi, Millennial Media.
     */
    static final int IS_NULL = 0;
    static final int IS_ADMOB = 1;
    static final int IS_INMOBI = 2;
    static final int IS_MM = 3;

    /**
     * Initializes the InMobi SDK with the property id held in MainActivity; initInMob calls it
     * before the interstitial object is built.
     */
    protected void initImMobG() {
        InMobi.initialize(mC_Context, MainActivity.mmMyInMobPorID);
        if (mInmobDebug == 1) {
            InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG);
        }
    }

    protected void initImMobInterstitial() {
        inMobInterstitial = new IMInterstitial((Activity) mC_Context, MainActivity.mmMyInMobPorID);
    }

    /**
     * Creates the interstitial if needed, then attaches the callbacks. A dismissed ad resumes the
     * pending navigation, and a failed load hands over to Millennial Media.
     */
    protected void initInMobAdListener() {
        if (inMobInterstitial == null) {
            initImMobInterstitial();
        }
        inMobInterstitial.setIMInterstitialListener(new IMInterstitialListener() {
            @Override
            public void onShowInterstitialScreen(IMInterstitial ad) {
            }

            @Override
            public void onLeaveApplication(IMInterstitial ad) {
            }

            @Override
            public void onDismissInterstitialScreen(IMInterstitial ad) {
                adsComAndContinueAction();
            }

            @Override
            public void onInterstitialLoaded(IMInterstitial ad) {
            }

            @Override
            public void onInterstitialFailed(IMInterstitial ad, IMErrorCode status) {
                // fall back to Millennial Media
                requestMMAds();
            }

            @Override
            public void onInterstitialInteraction(IMInterstitial ad, Map<String, String> params) {
                System.out.println("testInMobi()onInterstitialInteraction");
            }
        });
    }

    /**
     * The interstitial and its listener are built only when missing. The load is asynchronous, and
     * its readiness is read later by adsLoadedIndex.
     */
    protected void requestInMobAds() {
        if (inMobInterstitial == null) {
            initImMobInterstitial();
            initInMobAdListener();
        }
        inMobInterstitial.loadInterstitial();
    }

    protected void initInMob() {
        initImMobG();
        initImMobInterstitial();
        initInMobAdListener();
    }

    /**
     * Builds the Millennial Media interstitial with a request carrying an income value and the ad
     * placement id held in MainActivity.
     */
    protected void initMMInterstitial() {
        mmMyInterstitial = new MMInterstitial(mC_Context);
        MMRequest r = new MMRequest();
        r.setIncome("65000");
        mmMyInterstitial.setMMRequest(r);
        mmMyInterstitial.setApid(MainActivity.mmMyApid);
    }

    protected void initMMAdListener() {
        if (mmMyInterstitial == null) {
            initMMInterstitial();
        }
        // Only a closed overlay continues the navigation. A failed request does nothing more, so
        // it ends the fallback chain, and with no ad ready showInterstitialAds later returns
        // false.
        mmMyInterstitial.setListener(new RequestListener.RequestListenerImpl() {

            @Override
            public void MMAdOverlayLaunched(MMAd ad) {
            }

            @Override
            public void MMAdRequestIsCaching(MMAd ad) {
            }

            @Override
            public void requestCompleted(MMAd ad) {
            }

            @Override
            public void requestFailed(MMAd ad, MMException error) {
            }

            @Override
            public void MMAdOverlayClosed(MMAd ad) {
                adsComAndContinueAction();
            }

            @Override
            public void onSingleTap(MMAd ad) {
            }
        });

    }

    /**
     * Lazily creates the interstitial and listener, then starts an asynchronous fetch;
     * isAdAvailable reports the result.
     */
    protected void requestMMAds() {
        if (mmMyInterstitial == null) {
            initMMInterstitial();
            initMMAdListener();
        }
        mmMyInterstitial.fetch();
    }

    protected void initMM() {
        initMMInterstitial();
        initMMAdListener();
    }

    /**
     * AdMob callbacks. An opened ad stamps MainActivity.mShowAds, the time the ten-minute window
     * in showInterstitialAds measures from, and a closed ad continues the pending navigation.
     */
    protected class newsAdmobAdLister extends AdListener {
        private Context mContext;

        public newsAdmobAdLister(Context context) {
            mContext = context;
        }

        @Override
        public void onAdOpened() {
            MainActivity.mShowAds = System.currentTimeMillis();
        }

        @Override
        public void onAdClosed() {
            adsComAndContinueAction();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // fall back to InMobi on any error
            switch (errorCode) {
                // Only a default branch exists, so every error code falls back to InMobi.
                default:
                    requestInMobAds();
                    break;
            }
        }

        @Override
        public void onAdLeftApplication() {
        }


        @Override
        public void onAdLoaded() {
        }

    }

    protected void addAdmobInterstitialAd() {
        interstitialAd = new InterstitialAd(mC_Context);
        interstitialAd.setAdUnitId(MainActivity.myAdmobInterstitialid);
    }

    /**
     * Head of the fallback chain. The ad object and its listener are set up only once, but each
     * call sends a new load request.
     */
    protected void createAdmobInterstitialAd() {
        if (interstitialAd == null) {
            addAdmobInterstitialAd();
            interstitialAd.setAdListener(new newsAdmobAdLister(mC_Context));
        }
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        interstitialAd.loadAd(adBuilder.build());
    }

    /**
     * Reports which network has an ad ready, checking AdMob first. It calls into all three ad
     * objects, which onCreate creates before any ad action can run.
     */
    int adsLoadedIndex() {

        int tmpIndex = 0;
        if (interstitialAd.isLoaded()) {
            tmpIndex = IS_ADMOB;
        } else if (inMobInterstitial.getState() == IMInterstitial.State.READY) {
            tmpIndex = IS_INMOBI;
        } else if (mmMyInterstitial.isAdAvailable()) {
            tmpIndex = IS_MM;
        } else {
            tmpIndex = IS_NULL;
        }

        return tmpIndex;
    }

    /**
     * Returns true only when an ad was actually shown, in which case navigation waits for that
     * ad's close callback. tmpIndex holds one value, so at most one of the three show branches
     * runs.
     */
    boolean showInterstitialAds() {
        int tmpIndex = adsLoadedIndex();
        boolean retStatus = false;

        // within ten minutes of the last ad, only show one by chance
        int randomDraw = 0;
        // 600000 ms is ten minutes. Past that window randomDraw stays 0, so an ad shows whenever
        // mRadomSon is above 0. Inside it, randomDraw runs 0 to mRadomSum - 1, so with 1 and 3 an
        // ad shows about one time in three.
        if ((System.currentTimeMillis() - MainActivity.mShowAds) <= 600000L) {
            randomDraw = (int) (Math.random() * MainActivity.mRadomSum);
        }

        if (randomDraw < MainActivity.mRadomSon) {
            if (tmpIndex == IS_ADMOB) {
                interstitialAd.show();
                // Each shown ad restarts the ten-minute window.
                MainActivity.mShowAds = System.currentTimeMillis();
                retStatus = true;
            }
            if (tmpIndex == IS_INMOBI) {
                inMobInterstitial.show();
                MainActivity.mShowAds = System.currentTimeMillis();
                retStatus = true;
            }
            if (tmpIndex == IS_MM) {
                mmMyInterstitial.display();
                MainActivity.mShowAds = System.currentTimeMillis();
                retStatus = true;
            }
        }
        return retStatus;
    }

    /**
     * Launches the pending intent in the mode execAdsAction stored. Then it starts a new AdMob
     * load only when no network has an ad ready, and that load cascades to the others on failure.
     * It runs directly when no ad was shown, or from a network's close callback.
     */
    private void adsComAndContinueAction() {
        if (mC_Intent != null) {
            if (mC_execStartActForResult == false) {
                startActivity(mC_Intent);
            } else {
                startActivityForResult(mC_Intent, mC_requestCode);
            }
        }
        // Load the next Interstitial Ad.
        int tmpIndex = adsLoadedIndex();
        if (tmpIndex == IS_NULL) {
            createAdmobInterstitialAd();
        }
    }

    /**
     * Plain launch after the ad step. The intent and mode go into fields first, because the launch
     * may happen later in an ad close callback.
     */
    public void execAdsAction(Intent intent) {
        mC_Intent = intent;
        mC_execStartActForResult = false;
        mC_requestCode = 0;
        if (showInterstitialAds() == false) {
            adsComAndContinueAction();
        }
    }

    /**
     * Launch for result after the ad step. For example, Sleep passes requestCodeSleep, so after
     * the ad closes startActivityForResult(intent, 1002) runs and the answer arrives in
     * onActivityResult.
     */
    public void execAdsAction(Intent intent, int requestCode) {
        mC_Intent = intent;
        mC_execStartActForResult = true;
        mC_requestCode = requestCode;
        if (showInterstitialAds() == false) {
            adsComAndContinueAction();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.btn_back);
        mC_Context = this;

        // Millennial Media and InMobi are created first, so the fallbacks exist when the AdMob
        // load started next reports a failure.
        initMM();
        initInMob();
        createAdmobInterstitialAd();

        if (mlingstechAudio == null) {
            mlingstechAudio = (lingsPlayer) getApplication();
        }
        // getPreferences uses a file private to this activity, so the chosen variant is kept
        // across launches.
        sp = getPreferences(MODE_PRIVATE);

        urlPos = sp.getInt("urlPos", 0);

        audiomanage = (AudioManager) getSystemService(AUDIO_SERVICE);

        Intent intent = getIntent();

        process = (ProgressBar) findViewById(R.id.progressBar1);
        buffer = (ProgressBar) findViewById(R.id.progressBar2);
        seekBar = (SeekBar) findViewById(R.id.seekBar1);
        play = (ImageView) findViewById(R.id.imageView2);

        tv1 = (TextView) findViewById(R.id.textView1);
        tv2 = (TextView) findViewById(R.id.textView2);
        tv3 = (TextView) findViewById(R.id.textView3);
        tv4 = (TextView) findViewById(R.id.textView4);
        tv5 = (TextView) findViewById(R.id.textView5);

        tv3.setText(intent.getStringExtra("title"));
        tv4.setOnClickListener(this);
        tv5.setOnClickListener(this);

        // Hooks an already running countdown from an earlier instance to this instance's tv4.
        if (mc != null) {
            tv4.setText(mc.gettString());
            mc.setTv(tv4);
        }

        // The seek bar range is 0 to the stream's maximum volume, so progress maps directly to a
        // volume index.
        maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        seekBar.setMax(maxVolume);
        currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
        seekBar.setProgress(currentVolume);
        seekBar.setOnSeekBarChangeListener(this);

        myBroadcastReciver = new MyBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(lingsPlayer.BROADCAST_RECEIVER_NAME);
        // Registered here and unregistered in onDestroy.
        registerReceiver(myBroadcastReciver, intentFilter);

        url = intent.getStringArrayExtra("url");
        duration = intent.getStringArrayExtra("duration");
        speed = intent.getStringArrayExtra("speed");

        // When the player is already on this url, the buffering spinner is hidden.
        if (url[urlPos].equals(mlingstechAudio.getAccessurl())) {
            buffer.setVisibility(View.INVISIBLE);
        }

        PlayerType date = new PlayerType();
        date.setAccessurl(url[urlPos]);
        // Parsed with Integer.parseInt, so a non-numeric duration string throws
        // NumberFormatException.
        maxPlayProcess = Integer.parseInt(duration[urlPos]);
        tv2.setText(StringUtils.getDuration(maxPlayProcess));
        process.setMax(maxPlayProcess);

        // Play request for the chosen url with both numeric arguments at 0.
        mlingstechAudio.play(date, 0, 0);
        ((ImageView) this.findViewById(R.id.imageView2)).setImageResource(R.drawable.btn_play);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK from the sleep screen changes state; the language code and cancellations
        // are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == requestCodeLangua) {
                    // nothing to do for the language screen
                } else if (requestCode == requestCodeSleep) {

                    // Minutes to run the countdown. For example, 15 gives 15 * 60 * 1000 = 900000
                    // ms, ticking every 1000 ms.
                    time = data.getIntExtra("time", 0);

                    // The old countdown is cancelled before being replaced, so at most one is
                    // running.
                    if (mc != null) {
                        mc.cancel();
                    }
                    if (time > 0) {

                        mc = new MyExitCount(time * 60 * 1000, 1000, tv4,
                                PlayActivity.this);
                        mc.setPlayer(mlingstechAudio);
                        mc.start();

                    } else {
                        // A value of zero or below leaves no countdown and resets the label.
                        tv4.setText("Sleep");
                    }

                }
                break;
            case Activity.RESULT_CANCELED:
                break;
        }

    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(myBroadcastReciver);

    }

    /**
     * Turns player status strings into UI changes: buffering spinner visibility, the play button
     * image and the progress position.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {


            if (intent.getAction().equals(lingsPlayer.BROADCAST_RECEIVER_NAME)) {


                String str = intent.getStringExtra(lingsPlayer.Broadcast_Tag);

                if (str.equals(lingsPlayer.StopBuffer)) {

                    buffer.setVisibility(View.INVISIBLE);

                } else if (str.equals(lingsPlayer.StartBuffer)) {

                    play.setImageResource(R.drawable.btn_play);
                    buffer.setVisibility(View.VISIBLE);

                } else if (str.equals(lingsPlayer.PlayerPaused)) {

                    play.setImageResource(R.drawable.btn_pause);

                } else if (str.equals(lingsPlayer.PlayerConnecting)) {
                    play.setImageResource(R.drawable.btn_play);

                } else if (str.equals(lingsPlayer.Playying)) {
                    play.setImageResource(R.drawable.btn_play);

                } else if (str.equals(lingsPlayer.RefreshUI)) {
                    // nothing to refresh here
                } else if (str.equals(lingsPlayer.Stopped)) {
                    play.setImageResource(R.drawable.btn_pause);
                } else if (str.equals(lingsPlayer.PlayerTime)) {

                    // The position shares the progress bar with maxPlayProcess, so it is in the
                    // same unit as the duration values.
                    cruPlayProcess = intent.getIntExtra("currentTime", 0);
                    process.setProgress(cruPlayProcess);
                    tv1.setText(StringUtils.getDuration(cruPlayProcess));
                }

            }

        }

    }


    /**
     * Toggles playback based on isPlay and swaps the button image passed in as v.
     */
    public void Play(View v) {

        // Resuming calls play on the current url again with 0, 0, which the player takes as
        // resume while that url is paused.
        if (mlingstechAudio.isPlay()) {  //pause

            mlingstechAudio.pause();
            ((ImageView) v).setImageResource(R.drawable.btn_pause);

        } else { //play

            PlayerType date = new PlayerType();
            date.setAccessurl(url[urlPos]);
            mlingstechAudio.play(date, 0, 0);
            ((ImageView) v).setImageResource(R.drawable.btn_play);

        }

    }


    /**
     * Opens the sleep screen through the ad step, asking for a result under requestCodeSleep.
     */
    public void Sleep(View v) {

        final Intent intent = new Intent();
        intent.setClass(PlayActivity.this, SleepActivity.class);
        execAdsAction(intent, requestCodeSleep);
    }

    /**
     * Shows the speed labels as a single choice list with the current variant checked. Picking one
     * saves the index, updates the total time and starts playing that variant's url.
     */
    public void Rate(View v) {


        // setSingleChoiceItems(源数据,选中项,监听器);
        AlertDialog.Builder chooseDialog = new AlertDialog.Builder(PlayActivity.this);
        chooseDialog.setTitle(getString(R.string.chooseTitle));

        chooseDialog.setSingleChoiceItems(speed, urlPos, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                urlPos = which;

                edit = sp.edit();
                edit.putInt("urlPos", urlPos);
                // commit writes synchronously, so the new index is stored before playback
                // switches.
                edit.commit();

                PlayerType date = new PlayerType();
                date.setAccessurl(url[urlPos]);

                maxPlayProcess = Integer.parseInt(duration[urlPos]);
                tv2.setText(StringUtils.getDuration(maxPlayProcess));
                process.setMax(maxPlayProcess);

                mlingstechAudio.play(date, 0, 0);
                dialog.cancel();
            }
        });

        chooseDialog.show();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        // The up arrow set in onCreate closes the activity.
        if(item.getItemId() == android.R.id.home){
        	finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies every change straight to the music stream without showing system UI. This includes
     * the setProgress call in onCreate, which sets the current volume again.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
                0);
        currentVolume = audiomanage
                .getStreamVolume(AudioManager.STREAM_MUSIC);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Routes taps on tv4 and tv5, the views given this listener in onCreate, to Sleep and Rate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView4:
                Sleep(v);
                break;
            case R.id.textView5:
                Rate(v);
                break;
        }
    }


}

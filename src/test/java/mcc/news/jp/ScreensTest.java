/*
 * Robolectric tests that drive the screens as a user does: tap the first list entry, open
 * PlayActivity with the intent that tap produces, then click its views. Every stream is an hour
 * long and prepared after 500 ms. setUp resets the static fields PlayActivity.mc and
 * MainActivity.mShowAds, because statics keep their values from one test to the next. Time moves
 * only through idleMainLooper, so tick labels and countdowns advance by exactly the idled seconds.
 */
package mcc.news.jp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galtato.lingsPlayer;
import com.google.android.gms.ads.InterstitialAd;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.millennialmedia.android.MMInterstitial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static final String FAST = "http://localhost:8080/morning_fast.mp3";

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 500));
        PlayActivity.mc = null;
        MainActivity.mShowAds = 0;
    }

    private Intent tapFirstProgram() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((ListView) main.findViewById(R.id.list)).performItemClick(0);
        // This is the intent that MainActivity.onItemClick built, so open can replay it into a
        // fresh PlayActivity.
        return shadowOf(main).getNextStartedActivity();
    }

    private PlayActivity open() {
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, tapFirstProgram()).setup().get();
        // One second lets the 500 ms preparation finish, so playback is running.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return play;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void listOpensThePlayerForTheProgram() {
        Intent intent = tapFirstProgram();
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Morning News", intent.getStringExtra("title"));
        assertArrayEquals(new String[] {"http://localhost:8080/morning.mp3", FAST}, intent.getStringArrayExtra("url"));
        // 900 and 600 are the lengths 15:00 and 10:00 in seconds, one per speed.
        assertArrayEquals(new String[] {"900", "600"}, intent.getStringArrayExtra("duration"));
        assertArrayEquals(new String[] {"1.0x", "1.5x"}, intent.getStringArrayExtra("speed"));
    }

    @Test
    public void playerShowsTheProgramAndTicks() {
        PlayActivity play = open();
        idle(3);
        assertEquals("Morning News", text(play, R.id.textView3));
        assertEquals("15:00", text(play, R.id.textView2));
        assertEquals("00:03", text(play, R.id.textView1));
        // After 3 idled seconds both the elapsed label and progressBar1 read 3, so the bar counts
        // seconds; progressBar2 must be hidden while playing.
        assertEquals(3, ((ProgressBar) play.findViewById(R.id.progressBar1)).getProgress());
        assertEquals(View.INVISIBLE, play.findViewById(R.id.progressBar2).getVisibility());
        assertTrue(((lingsPlayer) play.getApplication()).isPlay());
    }

    @Test
    public void playButtonPausesAndResumes() {
        PlayActivity play = open();
        lingsPlayer player = (lingsPlayer) play.getApplication();
        View button = play.findViewById(R.id.imageView2);
        button.performClick();
        idle(3);
        assertTrue(player.isPause());
        // The elapsed label stays at 00:00 while paused and reads 00:03 after three seconds of
        // playing again, so the count does not advance during a pause.
        assertEquals("00:00", text(play, R.id.textView1));
        button.performClick();
        idle(3);
        assertTrue(player.isPlay());
        assertEquals("00:03", text(play, R.id.textView1));
    }

    @Test
    public void seekBarSetsTheMusicVolume() {
        PlayActivity play = open();
        ((SeekBar) play.findViewById(R.id.seekBar1)).setProgress(4);
        AudioManager am = (AudioManager) play.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void speedSwitchesUrlAndLengthAndIsKept() {
        PlayActivity play = open();
        play.findViewById(R.id.textView5).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the speed dialog selects the second URL and its 600-second length.
        shadowOf(dialog.getListView()).performItemClick(1);
        idle(1);
        assertEquals("10:00", text(play, R.id.textView2));
        lingsPlayer player = (lingsPlayer) play.getApplication();
        assertEquals(FAST, player.getPlayUrl());
        assertTrue(player.isPlay());
        // A newly opened PlayActivity still shows 10:00, so the chosen speed outlives the activity
        // instance.
        assertEquals("10:00", text(open(), R.id.textView2));
    }

    private static Intent chooseSleep(PlayActivity play, int item) {
        play.findViewById(R.id.textView4).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(play).getNextStartedActivityForResult();
        assertEquals(PlayActivity.requestCodeSleep, asked.requestCode);
        SleepActivity sleep = Robolectric.buildActivity(SleepActivity.class, asked.intent).setup().get();
        shadowOf((ListView) sleep.findViewById(R.id.list)).performItemClick(item);
        assertTrue(sleep.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sleep).getResultCode());
        Intent data = shadowOf(sleep).getResultIntent();
        // receiveResult passes SleepActivity's result into PlayActivity's onActivityResult under
        // the request that started it.
        shadowOf(play).receiveResult(asked.intent, Activity.RESULT_OK, data);
        return data;
    }

    @Test
    public void sleepTimerCountsDownAndStopsPlayback() {
        PlayActivity play = open();
        assertEquals(15, chooseSleep(play, 1).getIntExtra("time", -1));
        idle(60);
        // 900 seconds minus 60 idled leaves 840, which MyExitCount's onTick formats as 14:00.
        assertEquals("14:00", text(play, R.id.textView4));
        PlayActivity again = open();
        // open idles one more second, so 839 seconds are left; the second screen shows the same
        // countdown rather than a restarted one.
        assertEquals("13:59", text(again, R.id.textView4));
        // The remaining time runs out, so onFinish stops the player; "Sleep" is expected on the
        // second screen's label while the first screen is the one that finishes.
        idle(14 * 60);
        lingsPlayer player = (lingsPlayer) play.getApplication();
        assertEquals(0, player.getPlayerState());
        assertEquals("Sleep", text(again, R.id.textView4));
        assertTrue(play.isFinishing());
    }

    @Test
    public void sleepOffCancelsTheCountdown() {
        PlayActivity play = open();
        chooseSleep(play, 1);
        idle(60);
        // Item 0 returns 0, which cancels the countdown; the label goes back to Sleep, and 15 more
        // minutes neither stop playback nor close the screen.
        assertEquals(0, chooseSleep(play, 0).getIntExtra("time", -1));
        assertEquals("Sleep", text(play, R.id.textView4));
        idle(15 * 60);
        assertTrue(((lingsPlayer) play.getApplication()).isPlay());
        assertFalse(play.isFinishing());
    }

    private static Field field(String name) throws Exception {
        Field field = PlayActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void failedAdsFallBackInOrderAndAReadyOneShowsBeforeTheSleepScreen() throws Exception {
        PlayActivity play = open();
        List<String> asked = new ArrayList<>();
        IMInterstitialListener[] inMobiListener = new IMInterstitialListener[1];
        boolean[] inMobiReady = {false};
        // This IMInterstitial records loads and shows in asked, keeps its listener so the test can
        // dismiss it, and reports READY once inMobiReady is set; reflection puts it into the
        // private field before initInMobAdListener runs.
        field("inMobInterstitial").set(play, new IMInterstitial(play, "id") {
            @Override
            public void setIMInterstitialListener(IMInterstitialListener listener) {
                inMobiListener[0] = listener;
                super.setIMInterstitialListener(listener);
            }

            @Override
            public void loadInterstitial() {
                asked.add("InMobi");
                super.loadInterstitial();
            }

            @Override
            public State getState() {
                return inMobiReady[0] ? State.READY : super.getState();
            }

            @Override
            public void show() {
                asked.add("show");
            }
        });
        play.initInMobAdListener();
        field("mmMyInterstitial").set(play, new MMInterstitial(play) {
            @Override
            public void fetch() {
                asked.add("MM");
                super.fetch();
            }
        });
        play.initMMAdListener();

        ((InterstitialAd) field("interstitialAd").get(play)).getAdListener().onAdFailedToLoad(3);
        assertEquals(List.of("InMobi", "MM"), asked);

        inMobiReady[0] = true;
        play.findViewById(R.id.textView4).performClick();
        // With the IMInterstitial ready, tapping the sleep label shows it instead of opening
        // SleepActivity; dismissing it through the saved listener then starts SleepActivity for a
        // result.
        assertEquals("show", asked.get(2));
        assertNull(shadowOf(play).getNextStartedActivity());
        inMobiListener[0].onDismissInterstitialScreen(null);
        assertEquals(SleepActivity.class.getName(),
                shadowOf(play).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void backArrowClosesAndSettingsIsTaken() {
        PlayActivity play = open();
        // The settings item is consumed (it returns true) without closing; home finishes the
        // activity.
        assertTrue(play.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
        assertFalse(play.isFinishing());
        play.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(play.isFinishing());
    }
}

/*
 * Robolectric tests of lingsPlayer, used as the application object, through its public calls and
 * the broadcasts it sends under BROADCAST_RECEIVER_NAME. The media info provider makes every URL a
 * 600000 ms stream that is prepared 500 ms after preparation starts. Recording tests serve bytes
 * from a local HTTP server and poll the main looper while the copy runs on another thread.
 */
package com.galtato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * 50000 zero bytes; when they are served once, the recorded file must equal them exactly.
     */
    private static final byte[] DATA = new byte[50000];
    private static final String A = "http://localhost/a.mp3";
    private static final String B = "http://localhost/b.mp3";

    private lingsPlayer player;
    private final List<String> said = new ArrayList<>();
    /**
     * Stays -1 until a broadcast carries "pro"; a broadcast without that extra keeps the last
     * value.
     */
    private int pro = -1;
    private HttpServer server;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 500));
        player = (lingsPlayer) RuntimeEnvironment.getApplication();
        player.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                said.add(intent.getStringExtra(lingsPlayer.Broadcast_Tag));
                pro = intent.getIntExtra("pro", pro);
            }
        }, new IntentFilter(lingsPlayer.BROADCAST_RECEIVER_NAME));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void play(String url) {
        PlayerType date = new PlayerType();
        date.setAccessurl(url);
        player.play(date, 0, 0);
        // One second covers the 500 ms preparation delay, so playback has started when play
        // returns.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void stateWordSetsFlagsAndBroadcasts() {
        // Each call passes a state word in the layout galtatoAudio's report builds: 0x10
        // connecting, 0x80|45 buffering at 45%, 0x600 prepared and paused, 0x500 prepared and
        // recording, and 0 stopped.
        player.stateChangeCallback(0x10);
        player.stateChangeCallback(0x80 | 45);
        assertTrue(player.isBuffing());
        player.stateChangeCallback(0x600);
        assertTrue(player.isPause());
        assertFalse(player.isPlay());
        player.stateChangeCallback(0x500);
        assertTrue(player.isPlay());
        assertTrue(player.isRecord());
        player.stateChangeCallback(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Broadcasts arrive through the main looper, hence the idle before comparing; eight tags
        // come from five words, and 45 is the percent from the low bits of 0x80|45.
        assertEquals(List.of("StartBuffer", "PlayerConnecting", "StartBuffer", "BufferInt", "StopBuffer",
                "PlayerPaused", "StopBuffer", "Stopped"), said);
        assertEquals(45, pro);
    }

    @Test
    public void playsAndStops() {
        play(A);
        // 0x400 means prepared, with no buffering, pause or recording.
        assertEquals(0x400, player.getPlayerState());
        assertTrue(player.isPlay());
        assertEquals(A, player.getPlayUrl());
        assertTrue(said.containsAll(List.of("RefreshUI", "PlayerConnecting", "StopBuffer", "PlayerTime")));
        player.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, player.getPlayerState());
        assertEquals("Stopped", said.get(said.size() - 1));
    }

    @Test
    public void newUrlStopsTheOldAndPlaysTheNew() {
        play(A);
        play(B);
        assertEquals(B, player.getPlayUrl());
        assertTrue(player.isPlay());
        // Switching to another URL goes straight to the new stream without a Stopped broadcast.
        assertFalse(said.contains("Stopped"));
    }

    @Test
    public void callMutesMusicUntilHangUp() {
        AudioManager am = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        TelephonyManager tm = (TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing drops STREAM_MUSIC to 0, and going idle after off-hook must restore the 7 set
        // before the call.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void volumeCalls() {
        player.setCurrentVolume(5);
        AudioManager am = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(5, player.getCurrentVolume());
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), player.getMaxVolume());
    }

    @Test
    public void setDateKeepsTheDigitsOfTheType() {
        // The type argument "128k\r\n" yields 128 and "none" yields 0, so only its digits are
        // kept.
        player.setDate("News", "icon", "128k\r\n", "http://x", "ext", "9", "talk");
        assertEquals(128, (int) player.getType());
        assertEquals("1", player.getSid());
        assertEquals("News", player.getTitle());
        assertEquals("http://x", player.getAccessurl());
        player.setDate("News", "icon", "none", "http://x", "ext", "9", "talk");
        assertEquals(0, (int) player.getType());
    }

    private String serve(boolean endless) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // In HttpServer a length of 0 means chunked with no fixed size, so the endless body
            // ends only when the client disconnects; otherwise exactly DATA.length bytes are sent.
            exchange.sendResponseHeaders(200, endless ? 0 : DATA.length);
            try (OutputStream out = exchange.getResponseBody()) {
                do {
                    out.write(DATA);
                    Thread.sleep(10);
                } while (endless);
            } catch (Exception e) {
                // the player hung up
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/news.mp3";
    }

    private void waitUntil(java.util.function.BooleanSupplier done) throws Exception {
        // Polls up to 500 times every 10 ms, about five seconds, idling the main looper each time
        // so that reposted reports and broadcasts run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void recordsTheStreamIntoAFile() throws Exception {
        play(serve(false));
        // recording takes a name rather than a path; the file appears in the first storage path,
        // named with a news_ prefix and a .wavt suffix.
        player.recording("news");
        assertTrue(player.isRecord());
        File dir = new File(PlayerTool.getSdcardPath().get(0));
        // Once the finite body has been read in full, recording ends by itself and isRecord turns
        // false.
        waitUntil(() -> !player.isRecord());
        File[] files = dir.listFiles((d, name) -> name.startsWith("news_") && name.endsWith(".wavt"));
        assertEquals(1, files.length);
        assertArrayEquals(DATA, Files.readAllBytes(files[0].toPath()));
        player.stopRecording();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(said.containsAll(List.of("StoppedRecord", "PlayyingRecord")));
    }

    @Test
    public void watcherStopsRecordingWhenSpaceRunsLow() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String path = PlayerTool.getSdcardPath().get(0);
        // With ShadowStatFs's 4096-byte blocks, 100000 blocks is 390 MB in total and 50000 is 195
        // MB free, well above the limit.
        ShadowStatFs.registerStats(path, 100000, 50000, 50000);
        play(serve(true));
        player.recording("news");
        // The second recording call must retire the first thread, and after stopRecording that
        // thread must end within two seconds even though the server never stops sending.
        Thread first = player.thread;
        player.recording("news");
        player.stopRecording();
        first.join(2000);
        assertFalse(first.isAlive());
        player.recording("news");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(player.isRecord());
        // 390 MB in all, none left: below 1% of it
        ShadowStatFs.registerStats(path, 100000, 10, 10);
        // Low space must send InsufficientStorageSpaceIn and end only the recording; playback goes
        // on.
        waitUntil(() -> said.contains("InsufficientStorageSpaceIn"));
        assertFalse(player.isRecord());
        assertTrue(player.isPlay());
    }
}

/*
 * Plays one stream at a time on a MediaPlayer, can copy the same URL into a file on a background
 * thread, and folds its flags into one int state word. play, stop, completion and an error from
 * the current player all release the player and the recording first. The MediaPlayer listener
 * methods set the prepared, buffering and paused flags. report reads those flags on the main
 * thread and calls back only when the word changes.
 */
package com.galtato;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

//流播放器:在MediaPlayer上播放,把状态字(见lingsPlayer的解析)回调给PlayerStateChangeCallback
public class galtatoAudio implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private PlayerStateChangeCallback callback;
	private Handler handler = new Handler(Looper.getMainLooper());
	private MediaPlayer player;
	private String url = "";
	private int state = 0;
	private int percent = 0;
	private boolean prepared, buffering, paused;
	private volatile Thread recorder;

	public galtatoAudio(PlayerStateChangeCallback callback) {
		this.callback = callback;
	}

	//异步准备,准备好后开始播放;加密和地址类型由MediaPlayer自己处理
	public void play(String url, int encFlag, int urlType) {
		// Releasing first drops any earlier player and ends its recording, because release clears
		// recorder.
		release();
		this.url = url;
		final MediaPlayer mp = new MediaPlayer();
		player = mp;
		mp.setOnPreparedListener(this);
		mp.setOnBufferingUpdateListener(this);
		mp.setOnInfoListener(this);
		mp.setOnCompletionListener(this);
		mp.setOnErrorListener(this);
		report();
		try {
			mp.setDataSource(url);
			mp.prepareAsync();
		} catch (Exception e) {
			System.out.println(e.toString());
			//和其它错误一样稍后回调,调用者先做完play
			handler.post(new Runnable() {
				@Override
				public void run() {
					// onError checks mp == player, so this posted error does nothing if another
					// play has replaced mp before it runs.
					onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				}
			});
		}
	}

	//暂停和继续播放之间切换
	public void pause() {
		if (player == null || !prepared) {
			return;
		}
		if (paused) {
			player.start();
		} else {
			player.pause();
		}
		paused = !paused;
		report();
	}

	public void stop() {
		release();
		report();
	}

	public int getPlayerState() {
		return state;
	}

	public String getCallBackPlayerUrl() {
		return url;
	}

	//在后台线程把正在播放的地址的数据写入path,直到stopRecording或流结束
	public void recording(final String path) {
		if (player == null) {
			return;
		}
		final String from = url;
		Thread thread = new Thread() {
			@Override
			public void run() {
				new File(path).getParentFile().mkdirs();
				try (InputStream in = new URL(from).openStream(); OutputStream out = new FileOutputStream(path)) {
					byte[] buf = new byte[8192];
					int n;
					// recorder == this is checked before each read, so stopRecording, release or a
					// newer recording call ends the loop after the block already being read.
					while (recorder == this && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} catch (Exception e) {
					System.out.println(e.toString());
				}
				// Only the current recorder clears the field and reports, so a retired thread
				// cannot wipe the flag of a newer recording.
				if (recorder == this) {
					recorder = null;
					report();
				}
			}
		};
		recorder = thread;
		thread.start();
		report();
	}

	public void stopRecording() {
		recorder = null;
		report();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		buffering = false;
		mp.start();
		report();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		this.percent = percent;
		if (!prepared) {
			buffering = true;
		}
		report();
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			buffering = what == MediaPlayer.MEDIA_INFO_BUFFERING_START;
			report();
		}
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		release();
		report();
		callback.playerOnCompletionListener();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mp == player) {
			release();
			report();
		}
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	private void release() {
		recorder = null;
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = buffering = paused = false;
		percent = 0;
	}

	//先更新自己的字段,再回调:回调里可能马上调用play(切换地址)
	private void report() {
		// MediaPlayer callbacks and the recorder thread can call this off the main thread, so the
		// call is reposted and state and the callback are touched only on the main looper.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					report();
				}
			});
			return;
		}
		int s = 0;
		if (player != null) {
			// While buffering, the prepared bit is left out and the percent (at most 100) sits
			// below 0x80; for example, buffering at 45% while paused gives 0x80|45|0x200 = 0x2AD,
			// and prepared plus recording gives 0x400|0x100 = 0x500.
			s = buffering ? 0x80 | percent : prepared ? 0x400 : 0x10;
			if (paused) {
				s |= 0x200;
			}
			if (recorder != null) {
				s |= 0x100;
			}
		}
		if (s != state) {
			state = s;
			callback.stateChangeCallback(s);
		}
	}
}

/*
 * Control surface that callers use on a player: play a PlayerType program, pause, stop, record,
 * mute, and query the state word and URL.
 */
package com.galtato;

//播放器对外提供的操作
public interface PlayerCallback {

	void play(PlayerType dateNode, int encFlag, int urlType);

	void pause();

	void stop();

	Boolean isPlay();

	Boolean isPause();

	String getPlayUrl();

	void recording(String str);

	void stopRecording();

	Boolean isRecord();

	int getPlayerState();

	void mute();

	void unmute();
}

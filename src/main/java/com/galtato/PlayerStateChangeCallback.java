/*
 * Receives galtatoAudio's changed state words and its end-of-stream notice.
 */
package com.galtato;

//播放器的回调:状态字变化与播放结束
public interface PlayerStateChangeCallback {

	void stateChangeCallback(int mRoyStates);

	void playerOnCompletionListener();
}

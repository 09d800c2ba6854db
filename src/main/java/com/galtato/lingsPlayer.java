/*
 * Keeps one app-wide audio player. It creates a galtatoAudio lazily and passes play, pause, stop
 * and recording calls to it. The bit-packed state codes it reports back through
 * stateChangeCallback become flags and broadcasts on BROADCAST_RECEIVER_NAME, each tagged under
 * Broadcast_Tag. Switching to another URL takes two steps: play sets turn and stops the old
 * stream, and the state-0 callback then starts the new one. A Handler task broadcasts elapsed play
 * time, a background thread watches free storage while recording, and a phone-state listener mutes
 * music during calls and restores it afterwards.
 */
package com.galtato;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.math.BigInteger;

public class lingsPlayer extends Application  implements PlayerCallback,PlayerStateChangeCallback{

	private galtatoAudio mlingstechAudio=null;
	private String url="";
	/**
	 * encFlag and urlType are kept so that the deferred play in stateChangeCallback reuses the
	 * values from the last play call.
	 */
	private int encFlag=Enc_Un;
	private int urlType=Type_none;
	public static final int Enc_Un=0;
	public static final int Enc_Ed=1;
	public static final int Type_playlist=0;
	public static final int Type_streaming=1;
	public static final int Type_none=2;
	Boolean isStop=false;
	Boolean toPlay=false;
	Boolean toFfmp=false;
	Boolean isBuffe=false;
	Boolean isRecord=false;
	Boolean isPause=false;
	Boolean isPlay=false;
	/**
	 * Holds the last raw state code from stateChangeCallback; the Boolean flags above are
	 * recomputed from it on every callback.
	 */
	int mRoyStates=0;
	private PlayerType date=null;





	//播放器传出的广播
	public static final String ACTION_NAME="LINGSTECHPLAYERSTATUS";
	public static final String Broadcast_Tag="LinsInfo";//传出Intent
	public static final String Playying="Playying";
	public static final String Recorded="PlayyingRecord";
	public static final String Recording="StoppedRecord";
	public static final String Stopped="Stopped";
	public static final String BufferInt="BufferInt";
	public static final String PlayerConnecting="PlayerConnecting";
	public static final String PlayerPaused="PlayerPaused";
	public static final String StartBuffer="StartBuffer";
	public static final String StopBuffer="StopBuffer";
	public static final String InsufficientStorage="InsufficientStorageSpaceIn";
	public static final String PlayerTime="PlayerTime";
	public static final String RefreshUI="RefreshUI";



	//初始化音量、来电监听和播放器
	@Override
	public void onCreate(){
		super.onCreate();
		// The static AudioManager is set before getCurrentVolume, which reads through it; the call
		// listener keeps its own AudioManager and its own saved level.
		newAm=(AudioManager) getSystemService(AUDIO_SERVICE);
		newVoi=getCurrentVolume();
		TelephonyManager tm=(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		MyPhoneCallListener myPhoneCallListener=new MyPhoneCallListener();
		tm.listen(myPhoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
		init();


	}

	/**
	 * Creates the player lazily, with this object as its callback; the forwarding methods below
	 * call this whenever the field is null.
	 */
	private void init(){
		if (mlingstechAudio==null) {
			mlingstechAudio=new galtatoAudio(this);
		}
	}

	@Override
	public void playerOnCompletionListener() {
	}

	@Override
	public void mute() {
	}

	@Override
	public void unmute() {
	}


	
	//播放
	@Override
	public  void play(PlayerType dateNode,int encFlag,int urlType) {
		this.date=dateNode;

	    final String url=date.getAccessurl();

		// RefreshUI is broadcast before any branch, so the UI hears of every play call, including
		// a repeated one for the same URL.
		Intent intent = new Intent(BROADCAST_RECEIVER_NAME);
		intent.putExtra(Broadcast_Tag, RefreshUI);
		this.sendBroadcast(intent);
		System.out.println("-------1-----"+url);
		if (mlingstechAudio==null) {
			init();
		}
		this.encFlag=encFlag;
        this.urlType=urlType;
	 // A fresh start happens when no URL is stored yet or the player reports state 0; the
	 // elapsed-time task starts with it.
	 if (this.url==null||this.url==""||mlingstechAudio.getPlayerState()==0) {
		   this.url=url;//第一次播放
		   mlingstechAudio.play(this.url,this.encFlag,this.urlType);
		   
		   	   
		   handler.post(task);

		   System.out.println("-------q----- "+turn);
	}else{
		// For a different URL while the player is active, only the new URL and turn are stored,
		// and stop() leads to the state-0 callback that plays it. For the same URL, pause() is
		// called only when currently paused, so a repeated play while playing changes nothing.
		if (!url.equals(this.url)&&mlingstechAudio.getPlayerState()!=0) {//已在播放,准备切换播放
			this.url=url;
            turn=true;
            mlingstechAudio.stop();
            System.out.println("-------w----- "+turn);
		}else {//播放/暂停
              if (isPause()) {
		    	   pause();
		       }
		}
}
     System.out.println("-------3-----"+url);
	}
	
	

    //暂停
	@Override
	public void pause() {
		if (mlingstechAudio==null) {
			init();
		}
    mlingstechAudio.pause();

	}
    //停止
	@Override
	public void stop() {
		if (mlingstechAudio==null) {
			init();
		}
mlingstechAudio.stop();
	}

	//获取缓冲  true--缓冲中
	public Boolean isBuffing(){
		return isBuffe;
	}

	public int getRoyStates(){
		return mRoyStates;
	}

	//播放中
	@Override
	public Boolean isPlay() {
		// Playing means the play bit is set and the pause bit is not.
		return (isPlay&&!isPause)?true:false;
	}
    //暂停
	@Override
	public Boolean isPause() {
		return isPause;
	}

	//获取播放的URL
	@Override
	public String getPlayUrl() {
		if (mlingstechAudio==null) {
			init();
		}
		return mlingstechAudio.getCallBackPlayerUrl();
	}
	@Override
	public void recording(String str) {
		if (mlingstechAudio==null) {
			init();
		}
SendBroadcastToShowDialog();
		// The file goes under the first storage path, named from the given prefix and a
		// millisecond timestamp, for example news_1700000000000.wavt.
		String path=PlayerTool.getSdcardPath().get(0);
		String fileName=str+"_"+System.currentTimeMillis()+".wavt";
		String allPath=path+"/"+fileName;
		mlingstechAudio.recording(allPath);

		Intent intent = new Intent(BROADCAST_RECEIVER_NAME);
		System.out.println("Recording");
		intent.putExtra(Broadcast_Tag, Recording);
		this.sendBroadcast(intent);
	}
	myThread thread;
	/**
	 * Any previous watcher is stopped first, so only one loop polls storage at a time.
	 */
	private void SendBroadcastToShowDialog(){
		if (thread!=null) {
			thread.stopThread();
		}
		thread=new myThread();
		thread.start();
	}
//单独的线程,循环检测存储剩余空间,不足时停止录音
	class myThread extends Thread{
		/**
		 * This is volatile so that a stopThread call from another thread is seen by the polling
		 * loop.
		 */
		private volatile Boolean stopFlag=false;
		private String path=null;
		public myThread(){
			// With no card at construction, path stays null and run ends on its first pass.
			if (PlayerTool.sdcardIsExists()) {
				path= PlayerTool.getSdcardPath().get(0);
				}
		}
		public void stopThread(){
			stopFlag=true;
		}
@Override
public void run(){
	// Polls with no pause between checks until it is stopped or space runs low.
	while (!stopFlag) {
	if (path!=null) {
			long[] size   = PlayerTool.readSdCardSurplus(path);
			// The threshold is a hundredth of size[0], capped at 100: size[0] 5000 gives 50, and
			// size[0] 20000 gives 100.
			long information=size[0]/100;
		 	information=information<100?information:100;
			//剩余空间小于总容量的1%(最多100)时停止
			if (size[1]<information) {
				// isRecord comes from the latest decoded state, so the recorder is stopped only if
				// it is still reported as recording; the insufficient-storage broadcast goes out
				// either way.
				if (isRecord) {
					stopRecording();
				}
				this.stopThread();
				Intent intent = new Intent(lingsPlayer.BROADCAST_RECEIVER_NAME);
				intent.putExtra(lingsPlayer.Broadcast_Tag, InsufficientStorage);
				sendBroadcast(intent);
			}
		
	}
	else this.stopThread();
			}
		}
}

	
@Override
public  void stopRecording() {
	if (mlingstechAudio==null) {
		init();
	}
	// The watcher is stopped so that no further space checks run once recording has ended.
	if (thread!=null) {
		thread.stopThread();
	}
	mlingstechAudio.stopRecording();

	Intent intent = new Intent(lingsPlayer.BROADCAST_RECEIVER_NAME);
	System.out.println("Recorded");
	intent.putExtra(lingsPlayer.Broadcast_Tag, Recorded);
	sendBroadcast(intent);
}
	
	
	//是否在录音
	@Override
	public Boolean isRecord() {
		return isRecord;
	}
	
	
	
@Override
public int  getPlayerState(){
	if (mlingstechAudio==null) {
		init();
	}
	return mlingstechAudio.getPlayerState();
}
	
//播放器状态回调
@Override
public void stateChangeCallback(int mRoyStates) {
	getStateAndSendBroadcast(mRoyStates);
	
	//切换地址时,等旧的播放停止后再播放新的地址
	if (mRoyStates==0&&turn) {
turn=false;

           mlingstechAudio.play(url,encFlag,urlType);
		   handler.post(task);

	}
}





/**
 * These are static and shared by the volume helpers; they are set in onCreate, so getMaxVolume and
 * setCurrentVolume rely on onCreate having run.
 */
private static AudioManager newAm;
private static int newVoi;
/**
 * True only between the stop of a URL switch and the resulting state-0 callback.
 */
private static Boolean turn=false;
static long preT=0;



private class MyPhoneCallListener extends   PhoneStateListener{//来电时静音,挂断后恢复音量
    /**
     * fg stays true until a call begins; it keeps ringing followed by off-hook from saving the
     * already zeroed volume as the level to restore.
     */
    private  boolean fg=true;
	AudioManager am=(AudioManager) getSystemService(AUDIO_SERVICE);
    private  int voi=am.getStreamVolume(AudioManager.STREAM_MUSIC);
    public MyPhoneCallListener(){
        am=(AudioManager) getSystemService(AUDIO_SERVICE);
    }	
	
@Override
public void onCallStateChanged(int state,String incomingNumber)
{
        switch (state)
        {  
        case TelephonyManager.CALL_STATE_IDLE://无来电,挂断
        	fg=true;
        	 // Restores the level saved when the call began, or the level read at construction if
        	 // no call has been seen.
        	 am.setStreamVolume(AudioManager.STREAM_MUSIC, voi, 0);
        	System.out.println("挂断");
        break;  
        
        case TelephonyManager.CALL_STATE_RINGING://来电响铃
             if (fg) {
            	 voi=am.getStreamVolume(AudioManager.STREAM_MUSIC);
                  am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            		fg=false;
			}
        	System.out.println("接听");
         break;  
        
        case TelephonyManager.CALL_STATE_OFFHOOK: //通话中
            if (fg) {
            	voi=am.getStreamVolume(AudioManager.STREAM_MUSIC);
            	am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
       		fg=false;
			}

        	System.out.println("响铃:来电号码" + incomingNumber);
        break;  
        }   
        super.onCallStateChanged(state, incomingNumber);
     }
 
      }

	 

public static final String BROADCAST_RECEIVER_NAME="ccccn.abel.action.broadcast";
public int getCurrentVolume(){
	newVoi = newAm.getStreamVolume(AudioManager.STREAM_MUSIC);
	return newVoi;
}

public int getMaxVolume(){
	return newAm.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
}

public void setCurrentVolume(int cur){
	newVoi=cur;
	newAm.setStreamVolume(AudioManager.STREAM_MUSIC, cur, 0);
}

/**
 * Every flag is cleared first, then set from bits of the code: bit 4 (0x10) toPlay, bit 5 (0x20)
 * toFfmp, bit 7 (0x80) buffering with the percent in the low seven bits, bit 8 (0x100) recording,
 * bit 9 (0x200) paused, bit 10 (0x400) playing; other bits are ignored.
 */
private void  getStateAndSendBroadcast(int mRoyStates){
	this.isStop=false;
	this.toPlay=false;
	this.toFfmp=false;
	this.isBuffe=false;
	this.isRecord=false;
	this.isPause=false;
	this.isPlay=false;
	int bufferPercent=-1;
	this.mRoyStates=mRoyStates;

	//按二进制位解析状态
	BigInteger src=new BigInteger(mRoyStates+"");
	StringBuffer buffer= new StringBuffer(src.toString(2));

	// Reversing the binary string puts bit i at index i: 0x480 gives 00000001001, so indexes 7 and
	// 10 hold 1.
	String B2Str = buffer.reverse().toString();
    int length = B2Str.length();
	for(int i=0;i<length;i++) {
		String tmp=B2Str.substring(i, i+1);
		int bit=Integer.parseInt(tmp,2);
		switch (i) {
		case 4:
			if (bit==1) {
				this.toPlay=true;
				this.isStop=!toPlay; //正在播放与停止播放是互斥的
			}
			break;
		case 5:
			if (bit==1) {
				this.toFfmp=true;
			}
			break;
		case 7:
			if (bit==1) {
				// For example, 1197 is 0x400 plus 0x80 plus 45, so it means playing and buffering,
				// with bufferPercent 1197%128 = 45.
				bufferPercent=mRoyStates%128;
				this.isBuffe=true;
			}
			break;
		case 8:
			if (bit==1) {
				this.isRecord=true;
			}
			break;
		case 9:
			if (bit==1) {
				this.isPause=true;
			}				
			break;
		case 10:
			if (bit==1) {
				this.isPlay=true;
			}
			break;
		default:
			break;
		}
	}

			preT=System.currentTimeMillis();
			



           // State 0 stops the timer and zeroes elapsed time; during a URL switch the Stopped
           // broadcast is withheld so the UI shows no stop between streams.
           if (mRoyStates==0) {
           	currentTime=0;
                    handler.removeCallbacks(task);
           	

	           Intent intent = new Intent(BROADCAST_RECEIVER_NAME);
               if (!turn) {
           	System.out.println("Stopped");
	           	intent.putExtra(Broadcast_Tag, Stopped);
	           	this.sendBroadcast(intent);
	           }else {
	       		System.out.println("Dis_Stopped");
			}


		}
           // isBuffer, which differs from isBuffe, halts the time counter; it is set on a bare
           // 0x10 or any buffering code and cleared only by a playing, non-buffering code below.
           if (mRoyStates==0x10||isBuffe) {
           	this.isBuffer=true;
			Intent intent = new Intent(BROADCAST_RECEIVER_NAME);
			System.out.println("StartBuffer");
			intent.putExtra(Broadcast_Tag, StartBuffer);
			this.sendBroadcast(intent);
		}


// Only the exact codes 0x10 and 0x20 count as connecting, and each resets elapsed time.
if (mRoyStates==0x10||mRoyStates==0x20) {
	currentTime=0;
	Intent intent = new Intent(BROADCAST_RECEIVER_NAME);
	System.out.println("PlayerConnecting");
	intent.putExtra(Broadcast_Tag, PlayerConnecting);
	this.sendBroadcast(intent);
}

		if (isPlay&&!isBuffe) {
			this.isBuffer=false;
			Intent intent = new Intent(BROADCAST_RECEIVER_NAME);
			System.out.println("StopBuffer");
			intent.putExtra(Broadcast_Tag, StopBuffer);
			this.sendBroadcast(intent);
		}

		// The pro extra carries bufferPercent, which lies between 0 and 127 whenever bit 7 is set.
		if (isBuffe&&!isPause) {//缓冲进度

			Intent intent = new Intent(BROADCAST_RECEIVER_NAME);
			System.out.println("BufferInt");
			intent.putExtra("pro", bufferPercent);
			intent.putExtra(Broadcast_Tag, BufferInt);
			this.sendBroadcast(intent);
		}



		if (isPause) {
			Intent intent = new Intent(BROADCAST_RECEIVER_NAME);
			System.out.println("isPause");
			intent.putExtra(Broadcast_Tag, PlayerPaused);
			this.sendBroadcast(intent);

		}




		return;
	}

public String getExtendedField(){
	// These getters return empty text or -1 until play or setDate has stored a PlayerType.
	return date==null?"":date.getExtendedField();
} 
public Integer getType(){
	return date==null?-1:date.getType();
}
public Integer getSidInteger(){
	return  date==null?-1:date.getSid();
}

public String getTitle(){
	return  date==null?"":date.getTitle();
}
public String getIcon(){
	return  date==null?"":date.getIcon();
}
public String getIcyUrl(){
	return date==null?"":date.getIcyUrl();
} 
public String getAccessurl(){
	return date==null?"":date.getAccessurl();
}
public String getCategories(){
	return date==null?"":date.getCategories();
}
public String getCountries(){
	return date==null?"":date.getCountries();
}
public String getPro(){
	return "";
} 
public String getDescription(){
	return date==null?"":date.getCategories();
}
public String getBandWidth(){
	// Reports the numeric type that setDate parsed, as text.
	return  date==null?"":(date.getType()+"");
} 
public String getmLog(){
	return getIcon();
} 
public String getSid(){
	return   getSidInteger()+"";
}

public PlayerType getDate(){
	return   date;
} 


/**
 * Builds a PlayerType from strings, with sid fixed at 1 and an empty ICY URL, countries and
 * extended field, and creates the player if needed.
 */
public void setDate(String Title,String icon,String type,String accessurl,String ext,String sid,String categories) {
this.init();
	date=new PlayerType();
	date.setSid(1);
	date.setIcyUrl("");
	date.setCountries("");
	date.setExtendedField("");
	date.setTitle(Title);
	date.setIcon(icon);
	int mUrlType=0;
	try {
		// Only the digits of type are kept: 128k gives 128, while a value with no digits, or a
		// null one, throws and falls back to 0.
		mUrlType=Integer.parseInt(type.replaceAll("\\D+","").replaceAll("\r", "").replaceAll("\n", "").trim());
	} catch (Exception e) {
		System.out.println(e.toString());
		mUrlType=0;
	}
	date.setType(mUrlType);
	date.setAccessurl(accessurl);
	date.setCategories(categories);
}


private int currentTime=0;
private Boolean isBuffer=false;
/**
 * A single intent is reused by the timer task, and each tick overwrites its two extras.
 */
private Intent intent=new Intent(lingsPlayer.BROADCAST_RECEIVER_NAME);
private Handler handler=new Handler();
private Runnable task=new Runnable() {
 @Override
 public void run() {
 	// Reposts itself every 100 ms until removeCallbacks on state 0. currentTime counts ticks, so
 	// 35 ticks are sent as 3 seconds. Ticks are not counted while buffering or paused.
 	handler.postDelayed(this, 100);
    intent.putExtra(lingsPlayer.Broadcast_Tag, PlayerTime);
    intent.putExtra("currentTime", currentTime/10);
    sendBroadcast(intent);
    if (!isBuffer&&!isPause) currentTime++;
 }
};
}

package mcc.news.jp;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.galtato.lingsPlayer;

import mcc.news.jp.utils.StringUtils;

// The sleep countdown: shows the time left as "mm:ss" on its label, and when it runs out stops
// the player and closes the screen.
public class MyExitCount extends CountDownTimer {

    private TextView tv;
    private Activity activity;
    private lingsPlayer player;

    public MyExitCount(long millisInFuture, long countDownInterval, TextView tv, Activity activity) {
        super(millisInFuture, countDownInterval);
        this.tv = tv;
        this.activity = activity;
    }

    public void setPlayer(lingsPlayer player) {
        this.player = player;
    }

    public void setTv(TextView tv) {
        this.tv = tv;
    }

    // what the label shows
    public String gettString() {
        return tv.getText().toString();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        tv.setText(StringUtils.getDuration((int) (millisUntilFinished / 1000)));
    }

    @Override
    public void onFinish() {
        player.stop();
        tv.setText("Sleep");
        activity.finish();
    }
}

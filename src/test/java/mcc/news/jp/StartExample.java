package mcc.news.jp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galtato.lingsPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

// The start: opens the app as a user does, with Robolectric as the host. Not in the plain test
// run; README.md gives the command that starts it.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void openFirstProgram() throws Exception {
        // The host's part: the media player knows every URL it is asked for (an hour long,
        // ready after half a second).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 500));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((ListView) main.findViewById(R.id.list)).performItemClick(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        System.out.println("title:  " + text(play, R.id.textView3));
        System.out.println("time:   " + text(play, R.id.textView1) + " / " + text(play, R.id.textView2));
        System.out.println("labels: " + text(play, R.id.textView4) + ", " + text(play, R.id.textView5));
        System.out.println("playing: " + ((lingsPlayer) play.getApplication()).isPlay());

        View screen = play.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/player.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/player.png");
    }

    private static String text(PlayActivity play, int id) {
        return ((TextView) play.findViewById(id)).getText().toString();
    }
}

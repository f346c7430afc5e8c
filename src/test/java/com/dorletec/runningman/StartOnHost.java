/*
 * Walks the app from its launcher screen and photographs each screen it reaches. A RunServer on
 * port 8080 answers the app's requests. Each activity is built, made visible and given 2.5 s of
 * main-looper time; its decor view is then drawn into a bitmap and saved as a PNG. The activity it
 * started next becomes the next screen. The walk stops when a screen starts no further app
 * activity, or after ten screens.
 */
package com.dorletec.runningman;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dorletec.backend.RunServer;
import com.dorletec.runningman.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README: mvn -B -Pstart test): the host's part only. The backend replacement listens on
 * port 8080, LauncherActivity is launched as the launcher would, every activity it starts is
 * followed, and each screen reached is written to target/screens/ as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartOnHost {

    @Test
    public void start() throws Exception {
        RunServer server = new RunServer().start(8080);
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), LauncherActivity.class);
        for (int i = 1; intent != null && i <= 10; i++) {
            // The next screen is found by the class name in the intent's component, so only
            // explicit intents can be followed.
            Class<? extends Activity> clazz = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // visible() attaches the window, so the decor view is laid out at the configured
            // 360×640 dp at xhdpi. Without it, width and height would be 0 and createBitmap would
            // throw.
            Activity activity = Robolectric.buildActivity(clazz, intent).setup().visible().get();
            // Advancing the paused clock runs work posted with delays of up to 2.5 s before the
            // screen is drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            View root = activity.getWindow().getDecorView();
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // NATIVE graphics mode is what makes this draw real pixels into the bitmap.
            root.draw(new Canvas(bmp));
            // Files are numbered by step; for example, the first screen is saved as
            // 1-LauncherActivity.png.
            File png = new File(dir, i + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png);
            // permission requests are started too: follow only the app's own screens
            do {
                // Intents without a component, such as a permission request, are skipped. A null
                // result ends the walk.
                intent = shadowOf(activity).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
        server.stop();
    }
}

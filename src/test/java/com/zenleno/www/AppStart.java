/*
 * Runs one start-up pass under Robolectric and reports the screen it ends on. StandIn is started
 * first and stopped in finally, so the zenleno.server property never outlives the run, even when a
 * step throws. The launcher intent comes from the package manager. Each activity that the current
 * one started is then built in turn until none is pending, so the last one built is the one
 * reported. Its texts come from a recursive walk over the decor view, and the picture comes from
 * drawing that view into a bitmap.
 */
package com.zenleno.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): with the server stand-in running, launches the manifest's launcher
 * activity as Android would, follows the activities it starts, then prints the resumed activity's
 * visible texts and saves a PNG of it as target/start.png. Run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // This must run before the first activity is built, so that WebBase.url already sees
        // zenleno.server when the app makes its first call.
        StandIn.start();
        // Robolectric, the host here, plays no media file unless it is told their length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        try {
            // The launch intent names its activity in an explicit component, which is what
            // activityClass relies on.
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // setup() drives the activity through create, start and resume and makes it visible,
            // as a real launch would.
            Activity activity = Robolectric.buildActivity(activityClass(intent), intent)
                    .setup().get();
            Intent next;
            // getNextStartedActivity removes each intent it returns, so the loop ends once the
            // latest activity started nothing more. For example, a first screen that starts a
            // second leaves activity pointing at the second.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            }
            // The condition is always true, so this idles the main looper once, letting posted
            // work and replies land before the screen is read.
            StandIn.waitFor(() -> true);
            System.out.println("Resumed: " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the target directory must already
            // exist or FileOutputStream throws.
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            StandIn.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // The cast is unchecked; a component class that is not an Activity fails later, when
        // Robolectric builds it.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // EditText and Button are TextView subclasses, so their texts print too, while empty texts
        // are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

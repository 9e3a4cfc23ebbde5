package host;

import action_media.ekiosk.activity.MainActivity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import replacement.ReplacementServer;

/**
 * The start command (README): the app launched as Android would launch it, with Robolectric as the
 * device. Prints the texts that the first screen shows and writes its picture to target/start-screen.png.
 * Not a test: the plain test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        final MainActivity activity = Device.start();
        final View screen = activity.getWindow().getDecorView();
        // The titles list fills in on the main thread after the first layout
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(screen, new StringBuilder()).length() > 0;
            }
        });
        System.out.println("== the screen shows ==\n" + texts(screen, new StringBuilder()));

        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + file.getAbsolutePath());
        ReplacementServer.stop();
    }

    /** The texts of the shown text views, one a line, in layout order. */
    private static StringBuilder texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}

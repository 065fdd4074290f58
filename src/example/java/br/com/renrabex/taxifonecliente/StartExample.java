/*
 * Starts the stub server, points the app's stored host and port at it, builds the launcher
 * activity under Robolectric and reports what its first screen shows. The host and port are stored
 * before the activity is built. The port is read back from getPort rather than taken from the
 * constructor's 0. After the main looper runs its queued work, printTexts walks the window's view
 * tree and prints each shown text. The whole decor view is then drawn into a bitmap and saved as a
 * PNG.
 */
package br.com.renrabex.taxifonecliente;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.renrabex.taxifonecliente.activity.LoginActivity;
import br.com.renrabex.taxifonecliente.util.Preferences;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

/**
 * The README's start: the stub server running, the launcher started under Robolectric, its
 * first screen's texts printed and a picture of it written to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(0, Paths.get("stubs/server/data"));
        server.start();
        Preferences.service.setHostsCurrentHost("127.0.0.1");
        Preferences.service.setHostsPort(server.getPort());
        System.out.println("stub server on 127.0.0.1:" + server.getPort());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs the tasks queued on the main looper so the screen is settled before its texts are
        // read and it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        // createBitmap throws on a zero width or height, so the decor view must already be laid
        // out at this point.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The target directory must exist, or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/start.png");
        server.stop();
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so hidden fields are
        // skipped. An empty field prints its hint in parentheses, for example "[EditText]
        // (E-mail)".
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("[" + view.getClass().getSimpleName() + "] "
                    + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
        }
        // Depth-first in child order, so texts print in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.List;

/**
 * The app's host here, in place of an Android phone (README: the start command): Robolectric
 * runs the app from its manifest on a 1080x2340 screen, the rate servers of stubs/ answer, and
 * one action a line from standard input drives it. After each action it prints the front
 * activity, every shown TextView, Button and EditText as id=text, and any toast shown since.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-420dpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    private final PrintStream out = System.out;
    private int toasts;

    public static void main(String[] args) throws Exception {
        RateServers.start();
        Result result = new JUnitCore().run(AppHost.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // What the app itself prints goes to standard error, so standard output holds the screens.
        System.setOut(System.err);
        Phone phone = new Phone();
        print(phone);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            out.println("> " + line);
            try {
                if (line.startsWith("shot ")) {
                    shot(phone, line.substring(5).trim());
                } else {
                    phone.act(line);
                }
            } catch (RuntimeException e) {
                // An exception from the app is printed and the session goes on, unlike a phone,
                // where an uncaught exception ends the app's process.
                out.println("! " + e);
            }
            print(phone);
        }
    }

    private void shot(Phone phone, String file) throws Exception {
        // The picture holds only the activity's window. Drop-downs and popup menus, which a
        // phone's screenshot shows, are separate windows and are left out.
        View root = phone.front().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    private void print(Phone phone) {
        if (phone.front() == null) {
            out.println("(no activity: the app is closed)");
        } else {
            out.println("[" + phone.front().getClass().getSimpleName() + "]");
            for (View root : phone.windows()) print(root);
        }
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) out.println("toast: " + ShadowToast.getTextOfLatestToast());
        out.flush();
    }

    private void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            String id = v.getId() == View.NO_ID ? "-" : v.getResources().getResourceEntryName(v.getId());
            out.println(id + "=" + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}

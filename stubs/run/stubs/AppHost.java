package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasano.kei.kurukuru.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's host here, in place of an Android phone: Robolectric runs the app from its manifest,
 * launches MainActivity as the launcher does, then takes one action a line from standard input
 * (tap, hold, type, home, back, launch, wait, shot; see README) and prints the front screen after
 * each. The rate servers in stubs/ are started first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    private final PrintStream out = System.out;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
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
        launch();
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            String[] a = line.trim().split("\\s+", 3);
            if (a[0].isEmpty() || a[0].startsWith("#")) continue;
            out.println("> " + line.trim());
            try {
                act(a);
            } catch (RuntimeException e) {
                out.println("! " + e);
            }
            settle();
        }
    }

    private void act(String[] a) throws Exception {
        switch (a[0]) {
            case "tap": {
                View v = find(a[1]);
                AdapterView<?> list = v.getParent() instanceof AdapterView ? (AdapterView<?>) v.getParent() : null;
                if (list != null) {
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                } else {
                    v.performClick();
                }
                break;
            }
            case "hold":
                find(a[1]).performLongClick();
                break;
            case "type":
                ((TextView) find(a[1])).setText(a.length > 2 ? a[2] : "");
                break;
            case "home":
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                break;
            case "back":
                front().onBackPressed();
                break;
            case "launch":
                if (stack.isEmpty()) launch();
                break;
            case "wait":
                for (long ms = (long) (Double.parseDouble(a[1]) * 1000); ms > 0; ms -= 50) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                }
                break;
            case "shot": {
                View root = front().getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream file = new FileOutputStream(a[1])) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
                }
                break;
            }
            default:
                throw new IllegalArgumentException("unknown action " + a[0]);
        }
    }

    private void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        stack.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
    }

    private Activity front() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the main thread, moves activities as the system would, and prints the front screen. */
    private void settle() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
            Class<? extends Activity> type = ReflectionHelpers.loadClass(getClass().getClassLoader(), next.getComponent().getClassName()).asSubclass(Activity.class);
            stack.add(Robolectric.buildActivity(type, next).setup());
            shadowOf(Looper.getMainLooper()).idle();
        }
        while (!stack.isEmpty() && front().isFinishing()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
            if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (stack.isEmpty()) {
            out.println("(no activity: the app is closed)");
        } else {
            out.println("[" + front().getClass().getSimpleName() + "]");
            List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
            for (View root : roots) {
                if (root == front().getWindow().getDecorView() || root.getParent() != null && isPopup(root)) print(root);
            }
        }
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) out.println("toast: " + ShadowToast.getTextOfLatestToast());
        out.flush();
    }

    /** A window shown over the front activity (a spinner's drop-down or a popup menu). */
    private boolean isPopup(View root) {
        return root.getContext() == front() || root.getContext() instanceof android.view.ContextThemeWrapper
                && ((android.view.ContextThemeWrapper) root.getContext()).getBaseContext() == front();
    }

    private void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView) out.println(name(v) + "=" + ((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }

    private String name(View v) {
        return v.getId() == View.NO_ID ? "-" : v.getResources().getResourceEntryName(v.getId());
    }

    /** The view with that id in the front screen, or else the last shown view showing that text. */
    private View find(String key) {
        View found = null;
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : roots) {
            if (root == front().getWindow().getDecorView() || isPopup(root)) {
                View byText = byText(root, key);
                found = byText != null ? byText : found;
            }
        }
        int id = front().getResources().getIdentifier(key, "id", front().getPackageName());
        View byId = id == 0 ? null : front().findViewById(id);
        if (byId != null) return byId;
        if (found == null) throw new IllegalArgumentException("no view " + key);
        // A row of a list or drop-down is clicked as that row.
        while (!(found.getParent() instanceof AdapterView) && found.getParent() instanceof View
                && !((View) found.getParent()).isClickable() && !found.isClickable()) {
            found = (View) found.getParent();
        }
        return found;
    }

    private View byText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        View last = null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = byText(((ViewGroup) v).getChildAt(i), text);
                last = hit != null ? hit : last;
            }
        }
        return last;
    }
}

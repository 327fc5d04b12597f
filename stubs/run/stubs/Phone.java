package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quasano.kei.kurukuru.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The system's part of a phone, in Robolectric, for the host and the tests: it launches
 * MainActivity as the launcher does, brings each activity the app starts to the front over the
 * one below (paused and stopped), gives the front back when one finishes (restarted and
 * resumed), and carries out a user's actions on the front screen.
 */
public class Phone {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public Phone() {
        launch();
    }

    /** Starts MainActivity as the app's icon does, unless it is running. */
    public void launch() {
        if (!stack.isEmpty()) return;
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        stack.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
        settle();
    }

    /** The front activity, or null once the app is closed. */
    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** One action, as the README lists them: tap, hold, type, home, back, launch, wait. */
    public void act(String line) throws InterruptedException {
        String[] a = line.trim().split("\\s+", 2);
        String arg = a.length > 1 ? a[1] : "";
        switch (a[0]) {
            case "tap": {
                View v = find(arg);
                // A tap calls the click handlers directly, with no touch events, so a disabled
                // view is clicked too. On a phone, a finger's touch clicks only enabled views.
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                } else {
                    v.performClick();
                }
                break;
            }
            case "hold":
                find(arg).performLongClick();
                break;
            case "type": {
                // Typing replaces the whole text in one setText, whereas a keyboard enters the
                // characters one at a time.
                String[] field = arg.split("\\s+", 2);
                ((TextView) find(field[0])).setText(field.length > 1 ? field[1] : "");
                break;
            }
            case "home":
                // Only the broadcast is sent here; a real home press also pauses and stops the
                // front activity.
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                break;
            case "back":
                front().onBackPressed();
                break;
            case "launch":
                launch();
                break;
            case "wait":
                until(() -> false, Double.parseDouble(arg));
                break;
            default:
                throw new IllegalArgumentException("unknown action " + a[0]);
        }
        settle();
    }

    /** Lets time pass with the main thread running until the condition holds; false if it never did. */
    public boolean until(BooleanSupplier condition, double seconds) throws InterruptedException {
        for (long ms = (long) (seconds * 1000); ms > 0; ms -= 50) {
            settle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        settle();
        return condition.getAsBoolean();
    }

    /** Runs the main thread and moves activities as the system would. */
    public void settle() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            // The activity below is always paused and stopped, even under a translucent or
            // dialog-themed one, which on a phone leaves it started.
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
            Class<? extends Activity> type = ReflectionHelpers.loadClass(getClass().getClassLoader(),
                    next.getComponent().getClassName()).asSubclass(Activity.class);
            stack.add(Robolectric.buildActivity(type, next).setup());
            shadowOf(Looper.getMainLooper()).idle();
        }
        while (!stack.isEmpty() && front().isFinishing()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
            if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The windows of the front screen: the activity's, then those shown over it (drop-downs, popup menus). */
    public List<View> windows() {
        List<View> shown = new ArrayList<>();
        if (front() == null) return shown;
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : roots) {
            Object context = root.getContext() instanceof ContextThemeWrapper
                    ? ((ContextThemeWrapper) root.getContext()).getBaseContext() : null;
            if (root == front().getWindow().getDecorView() || root.isShown() && (root.getContext() == front() || context == front())) {
                shown.add(root);
            }
        }
        return shown;
    }

    /** The view with that id in the front activity, or else the last shown view showing that text. */
    public View find(String key) {
        int id = front().getResources().getIdentifier(key, "id", front().getPackageName());
        View found = id == 0 ? null : front().findViewById(id);
        if (found != null) return found;
        for (View root : windows()) {
            View hit = byText(root, key);
            found = hit != null ? hit : found;
        }
        if (found == null) throw new IllegalArgumentException("no view " + key);
        // A row of a list or drop-down is the row itself.
        while (found.getParent() instanceof View && !(found.getParent() instanceof AdapterView) && !found.isClickable()) {
            found = (View) found.getParent();
        }
        return found;
    }

    /** The text of the view with that id in the front activity. */
    public String text(String id) {
        return ((TextView) find(id)).getText().toString();
    }

    private static View byText(View v, String text) {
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

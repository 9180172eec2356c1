package obvino.fr.app.gr.aum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseUser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of a run under Robolectric: starts an activity from an intent, follows the
 * activities that the app starts, and lets the main looper run (Parse answers arrive there) until
 * the screen settles.
 */
public final class AppRun {

    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();

    /** Intents that the app sent outside itself while followed (browser, share, store, sign-in). */
    public static final List<Intent> OUTSIDE = new ArrayList<>();

    private AppRun() {
    }

    /**
     * Ends a run: destroys the activities it started, newest first, so that they leave the event
     * bus, and logs the user out. EventBus and Parse keep their state across tests in one JVM.
     */
    public static void end() {
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            try {
                STARTED.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // an activity that finished itself is already gone
            }
        }
        STARTED.clear();
        OUTSIDE.clear();
        ParseUser.logOut();
    }

    public static Activity launch(Intent intent) {
        installProviders();
        return follow(start(intent));
    }

    /** Starts the content providers of the manifest, as Android does before the app runs. */
    @SuppressWarnings("unchecked")
    public static void installProviders() {
        try {
            PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
                Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Follows the activities started from now on, and those that finish, back to the one below;
     * returns the activity in front once the screen settles.
     */
    public static Activity follow(Activity current) {
        String last = null;
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30_000;
        while (System.currentTimeMillis() < end) {
            step();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && !isActivity(next)) {
                OUTSIDE.add(next);
            } else if (next != null || finishTop()) {
                current = next != null ? start(next) : STARTED.get(STARTED.size() - 1).get();
                last = null;
                quietSince = System.currentTimeMillis();
                continue;
            }
            String now = String.join("|", texts(current));
            if (!now.equals(last)) {
                last = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1500) {
                break;
            }
        }
        return current;
    }

    /** Runs what is due on the main looper, letting 50 ms pass on its clock and on the wall clock. */
    public static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Steps until the condition holds or the time runs out; returns the condition. */
    public static boolean until(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            step();
        }
        return condition.getAsBoolean();
    }

    /** The visible texts of the activity's window, then those of each dialog shown over it. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                collect(dialog.getWindow().getDecorView(), out);
            }
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** An activity of the app itself; anything else (libraries' screens, other apps) is outside. */
    private static boolean isActivity(Intent intent) {
        return intent.getComponent() != null && intent.getComponent().getClassName().startsWith("obvino.fr.app.gr.aum.")
                && RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * Starts an activity as Android does over the one in front: that one pauses, the new one comes
     * to the front, then the covered one stops.
     */
    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> covered = STARTED.isEmpty() ? null : STARTED.get(STARTED.size() - 1);
            if (covered != null) {
                covered.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            STARTED.add(controller);
            controller.setup();
            if (covered != null) {
                covered.stop();
            }
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * When the activity in front has finished, does what Android does: it pauses, the one below
     * gets its result (if it asked for one) and comes back to the front, then the finished one is
     * destroyed. Returns whether it did.
     */
    private static boolean finishTop() {
        if (STARTED.size() < 2 || !STARTED.get(STARTED.size() - 1).get().isFinishing()) {
            return false;
        }
        ActivityController<? extends Activity> finished = STARTED.remove(STARTED.size() - 1);
        ActivityController<? extends Activity> below = STARTED.get(STARTED.size() - 1);
        finished.pause();
        ShadowActivity result = shadowOf(finished.get());
        try {
            shadowOf(below.get()).receiveResult(finished.get().getIntent(), result.getResultCode(), result.getResultIntent());
        } catch (RuntimeException notAsked) {
            // started without asking for a result
        }
        below.restart().resume();
        finished.stop().destroy();
        return true;
    }

    /** The shown text view (in the view's tree) whose trimmed text is this one, or null. */
    public static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

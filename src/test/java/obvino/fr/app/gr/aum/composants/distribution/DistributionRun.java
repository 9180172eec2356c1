package obvino.fr.app.gr.aum.composants.distribution;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.splashscreen.view.SplashActivity;

/**
 * What the distribution tests share: an artist whose stage is shaped as the stage creation makes it
 * (stats, picture), the app started from its launcher, the activities it opens from there, and
 * taps on views and dialogs found by their text.
 */
public final class DistributionRun {

    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    private DistributionRun() {
    }

    /** A new artist, logged in, whose stage carries the given fields. */
    public static ParseObject artist(String prefix, Map<String, Object> stageFields) throws Exception {
        ParseObject stage = Backend.newArtist(prefix, Collections.singletonMap("businessEmail", prefix + "@example.com"));
        ParseFile picture = new ParseFile("stage.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        picture.save();
        stage.put("Image", picture);
        if (stageFields != null) {
            for (Map.Entry<String, Object> field : stageFields.entrySet()) {
                stage.put(field.getKey(), field.getValue());
            }
        }
        stage.save();
        return stage;
    }

    /**
     * Starts the app from its launcher (the splash screen opens the main shell) and opens the
     * Distribution tab, as a user taps it.
     */
    public static Activity distributionTab() {
        Activity screen = tab(R.id.menu_distribution);
        AppRun.until(() -> AppRun.texts(screen).contains("Start new release") || AppRun.texts(screen).contains("Continue my release"), 15000);
        return screen;
    }

    /** Starts the app from its launcher and taps a tab of the main shell. */
    public static Activity tab(int menuId) {
        AppRun.installProviders();
        start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        Activity screen = opened(InitialActivity.class);
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(menuId);
        AppRun.step();
        return screen;
    }

    /**
     * Starts the activity the app asked for, as Android does; the returned activity is ended in
     * end(). Intents to other apps met on the way are kept in AppRun.OUTSIDE.
     */
    public static <T extends Activity> T opened(Class<T> type) {
        Intent[] found = new Intent[1];
        AppRun.until(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                } else {
                    AppRun.OUTSIDE.add(next);
                }
            }
            return found[0] != null;
        }, 15000);
        if (found[0] == null) {
            throw new AssertionError("not opened: " + type.getSimpleName() + " (others: " + AppRun.OUTSIDE + ")");
        }
        return start(type, found[0]);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        OPENED.add(controller);
        controller.setup();
        AppRun.step();
        return controller.get();
    }

    /** Closes the top activity by its back action and resumes the one below. */
    public static void back(Activity top, Activity below) {
        top.onBackPressed();
        for (ActivityController<? extends Activity> controller : OPENED) {
            if (controller.get() == top) {
                controller.pause().stop().destroy();
            }
        }
        for (ActivityController<? extends Activity> controller : OPENED) {
            if (controller.get() == below) {
                controller.pause().resume();
            }
        }
        AppRun.step();
    }

    /** Whether the app asked Android to start this activity (the requests are used up). */
    public static boolean asked(Class<? extends Activity> type) {
        boolean asked = false;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            asked |= next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
        }
        return asked;
    }

    public static void end() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            try {
                OPENED.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // finished already
            }
        }
        OPENED.clear();
        AppRun.end();
    }

    /** Backend.find for use inside conditions. */
    public static org.json.JSONArray rows(String className, String where) {
        try {
            return Backend.find(className, where);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The REST "where" for the rows of a stage. */
    public static String ofStage(ParseObject stage) {
        return "{\"fromStage\":{\"__type\":\"Pointer\",\"className\":\"Apps\",\"objectId\":\"" + stage.getObjectId() + "\"}}";
    }

    /** Waits until the text shows on the activity or a dialog over it. */
    public static boolean shows(Activity activity, String text) {
        return AppRun.until(() -> AppRun.texts(activity).contains(text), 15000);
    }

    /** Taps the visible view showing exactly this text, in the activity or a dialog over it. */
    public static void tap(Activity activity, String text) {
        View view = AppRun.find(activity.getWindow().getDecorView(), text);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (view == null && dialog.isShowing()) {
                view = AppRun.find(dialog.getWindow().getDecorView(), text);
            }
        }
        if (view == null) {
            throw new AssertionError("no view \"" + text + "\" in " + AppRun.texts(activity));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRun.step();
    }

    /** Taps a button of the dialog shown last. */
    public static void dialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        AppRun.step();
    }

    /** Picks an item of the list of the dialog shown last, then its positive button. */
    public static void choose(String item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                AppRun.step();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }
}

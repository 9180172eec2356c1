package obvino.fr.app.gr.aum.composants.onBoarding;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.canhub.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.GoogleAccounts;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.splashscreen.view.SplashActivity;

/**
 * The onboarding tests' way in: a first start from the launcher, the tutorial's last page, and the
 * answers that outside screens (Google sign-in, Spotify, picker, crop) give the app.
 */
public final class Onboarding {

    private Onboarding() {
    }

    /** A first start from the launcher: the onboarding activity on its tutorial, over the main shell. */
    public static ActivityLogSign start() {
        return (ActivityLogSign) launch();
    }

    /**
     * Starts the app from its launcher, with the onboarding's static flags as a new process has
     * them (an earlier test in this JVM may have left them set).
     */
    public static Activity launch() {
        ActivityLogSign.isLog = false;
        ActivityLogSign.StageCreated = false;
        ActivityLogSign.influencerProfileCreated = false;
        InitialActivity.goToTimeline = false;
        InitialActivity.start = true;
        return AppRun.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
    }

    /** Once the onboarding activity has finished: the main shell back in front. */
    public static InitialActivity backToShell() {
        AppRun.follow(ActivityLogSign.activity);
        return InitialActivity.sActivity;
    }

    /** A first start, then the tutorial's last page and its button: the landing screen. */
    public static ActivityLogSign landing() {
        ActivityLogSign screen = start();
        ((ViewPager2) screen.findViewById(R.id.pager)).setCurrentItem(2, false);
        AppRun.step();
        screen.findViewById(R.id.btnBottom).performClick();
        AppRun.until(() -> shown(screen) instanceof obvino.fr.app.gr.aum.composants.onBoarding.newonboarding.FragmentNewLogSign, 15000);
        return screen;
    }

    /**
     * The landing's "Create an account" answered by Google with a new account: the account choice.
     * Returns the account's e-mail.
     */
    public static String signUp(ActivityLogSign screen, String prefix) {
        screen.findViewById(R.id.create_account_btn).performClick();
        String email = google(screen, prefix);
        AppRun.until(() -> shown(screen) instanceof FragmentCreateStageChoice, 15000);
        return email;
    }

    /** Answers the Google sign-in that the app asked for with a new account; returns its e-mail. */
    public static String google(Activity screen, String prefix) {
        String id = prefix + UUID.randomUUID().toString().substring(0, 8);
        answer(screen, Activity.RESULT_OK, GoogleAccounts.signedIn(id, id + "@example.com"));
        return id + "@example.com";
    }

    /**
     * Answers the picture picker that the app opened with a PNG file, then the crop screen that
     * follows with that picture cropped to a square, as the cropper returns it; waits until the
     * image view shows it.
     */
    public static Uri picture(Activity screen, int imageView) throws IOException {
        File file = new File(screen.getCacheDir(), "picked-" + UUID.randomUUID() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(file);
        answer(screen, Activity.RESULT_OK, new Intent().setData(uri));
        answer(screen, Activity.RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                new CropImage.ActivityResult(uri, uri, null, new float[0], new Rect(0, 0, 64, 64), 0, new Rect(0, 0, 64, 64), 1)));
        AppRun.until(() -> ((ImageView) screen.findViewById(imageView)).getDrawable() != null, 10000);
        return uri;
    }

    /** The fragment in the onboarding container. */
    public static Fragment shown(Activity screen) {
        return ((ActivityLogSign) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps a view, then lets the app run until the condition holds. */
    public static boolean tap(Activity screen, int id, java.util.function.BooleanSupplier then) {
        screen.findViewById(id).performClick();
        return AppRun.until(then, 15000);
    }

    /** The last intent the app sent outside itself (sign-in, picker, crop, Spotify auth). */
    public static Intent outside(Activity screen) {
        AppRun.until(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                AppRun.OUTSIDE.add(next);
            }
            return next != null;
        }, 3000);
        return AppRun.OUTSIDE.isEmpty() ? null : AppRun.OUTSIDE.get(AppRun.OUTSIDE.size() - 1);
    }

    /** Answers the last outside intent as Android would, with the result of that screen. */
    public static void answer(Activity screen, int resultCode, Intent data) {
        Intent request = outside(screen);
        if (request == null) {
            throw new AssertionError("the app sent no intent outside");
        }
        shadowOf(screen).receiveResult(request, resultCode, data);
        AppRun.step();
    }
}

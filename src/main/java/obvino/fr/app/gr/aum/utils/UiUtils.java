/*
 * Static UI helpers for Android screens: hiding the system bars in landscape, sliding a confirm
 * dialog fragment in over a distribution screen, fading a dark overlay in or out, hiding the soft
 * keyboard and testing strings for content. Most helpers reach activities through static fields on
 * other classes, so those fields must be set before the calls. The only instance state is a
 * Typeface, which is injected when an object is built.
 */
package obvino.fr.app.gr.aum.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import javax.inject.Inject;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.ActivityDistributionNewRelease;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.confirmDialog.FragmentConfirmDialog;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.di.common.InjectorHelper;

public class UiUtils {

    /**
     * Set through UiUtils_MembersInjector when the constructor runs the global component's inject.
     * The static helpers never read it.
     */
    @Inject
    Typeface mTypeface;

    public UiUtils(){
        // Injection runs inside the constructor, so mTypeface is already filled when the new
        // object is returned.
        InjectorHelper.getGlobalComponent().inject(this);
    }

    public static void hideNavigationBar(Activity activity){
        // The orientation comes from the application context's configuration, not from the passed
        // activity. In portrait the activity's window flags are left as they are; they are not
        // cleared.
        int orientation = MyApplication.sContext.getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public static void displayPopDistrib(Uri uri){
        FragmentConfirmDialog fragment = new FragmentConfirmDialog();
        Bundle bundle = new Bundle();
        // The dialog receives the URI as its "uri" string argument. A null uri throws here.
        bundle.putString("uri", uri.toString());
        fragment.setArguments(bundle);
        // ActivityDistributionNewRelease.sActivity must be set. The fragment is added into that
        // activity's R.id.fragment_container.
        FragmentTransaction fragmentTransaction = ActivityDistributionNewRelease.sActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.slide_up, 0, 0, R.animator.slide_down);
        // Putting the transaction on the back stack lets Back remove the dialog, which then plays
        // slide_down as its pop-exit animation.
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.add(R.id.fragment_container, fragment).commit();
    }

    /**
     * With bool true the overlay fades in; with false it fades out and ends GONE. time is a start
     * delay in milliseconds and is applied only to the fade-in. A null bool throws on unboxing.
     */
    public static void displayOpacity(final Boolean bool, final RelativeLayout blackBg, FragmentActivity activity, int time) {
        if (bool){
            Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
            // With a delay, the overlay stays hidden until the animation actually starts. For
            // example, time 300 shows it 300 ms after startAnimation, while time 0 shows it at
            // once.
            if(time != 0){
                fadeIn.setStartOffset(time);
                fadeIn.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        blackBg.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {

                    }

                });
            } else {
                blackBg.setVisibility(View.VISIBLE);
            }
            blackBg.startAnimation(fadeIn);
        }
        else {
            Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
            fadeOut.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // Hiding the overlay only at the end keeps it visible while it fades.
                    blackBg.setVisibility(View.GONE);
                }

            });
            blackBg.startAnimation(fadeOut);
        }
    }

    public static void HideKeyboard() {
        // InitialActivity.sActivity must be set, because both the service lookup and the focus
        // lookup go through it.
        InputMethodManager imm = (InputMethodManager) InitialActivity.sActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = InitialActivity.sActivity.getCurrentFocus();

        if (view == null) {
            // create a new view if none exist
            view = new View(InitialActivity.sActivity);
        }

        // getSystemService may return null, and in that case nothing is hidden.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean checkIfStringNotNull(String value) {
        // Returns false for null and "", and true for anything else, including whitespace such as
        // " ".
        return (value != null && !value.equals(""));
    }
}

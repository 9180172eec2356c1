package obvino.fr.app.gr.aum.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.GoogleConnectAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;

import timber.log.Timber;

/**
 * The app's dialogs and pop-ups. Each one is shown at once on the builder or activity given.
 */
public class MessageUiUtils {

    public MessageUiUtils() {
    }

    /**
     * A pop-up with a title (none when null), a message and one button that closes it.
     */
    public void displayInformativePopUp(MaterialAlertDialogBuilder builder, String title, String message, String positiveText) {
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, null);
        builder.show();
    }

    /**
     * The same pop-up with an icon beside its title.
     */
    public void displayInformativePopUpWithIcon(MaterialAlertDialogBuilder builder, String title, String message, String positiveText, int icon) {
        builder.setIcon(icon);
        displayInformativePopUp(builder, title, message, positiveText);
    }

    /**
     * Asks before closing the app; Quit closes every activity of the app.
     */
    public void showDialogQuitApp(Activity activity) {
        new MaterialAlertDialogBuilder(activity, R.style.myMaterialDialog)
                .setTitle("Quit")
                .setMessage("Do you want to quit the app?")
                .setPositiveButton("Quit", (dialog, which) -> activity.finishAffinity())
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * A dialog whose button depends on type: "update" opens the store page of the app (the
     * "defUrlPlayStore" setting, else the market link) and the dialog stays, so an outdated app
     * can't be used; "migration" starts the Google sign-in that replaces a Facebook login (request
     * code GOOGLE_MIGRATE_USER, answered in the activity). The dialog can be cancelled only when
     * cancelable is true.
     */
    public static void displayMaterialDialog(Activity activity, boolean cancelable, String title, String content, int icon, String type, String positiveText, SharedPreferences settings) {
        new MaterialDialog.Builder(activity)
                .title(title)
                .content(content)
                .iconRes(icon)
                .positiveText(positiveText)
                .cancelable(cancelable)
                .canceledOnTouchOutside(cancelable)
                .autoDismiss(!"update".equals(type))
                .onPositive((dialog, which) -> {
                    if ("update".equals(type)) {
                        String url = settings.getString("defUrlPlayStore", null);
                        Uri uri = Uri.parse(url != null ? url : "market://details?id=" + activity.getPackageName());
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (ActivityNotFoundException e) {
                            Timber.e("open store: " + e);
                        }
                    } else if ("migration".equals(type)) {
                        Intent signInIntent = GoogleSignIn.getClient(activity, new GoogleConnectAPI().initGoogleConnect()).getSignInIntent();
                        activity.startActivityForResult(signInIntent, GoogleConnectAPI.GOOGLE_MIGRATE_USER);
                    }
                })
                .show();
    }

    /**
     * Tells an influencer or curator that their profile is on hold, so it is not shown in the
     * Promotion section.
     */
    public static void displayOnHoldPopUp() {
        new MessageUiUtils().displayInformativePopUp(new MaterialAlertDialogBuilder(InitialActivity.sActivity, R.style.myMaterialDialog),
                "Profile on hold",
                "Your profile is on hold: you no longer appear in the Promotion section.\n\nYou can take it off hold in your profile settings.",
                "Ok");
    }
}

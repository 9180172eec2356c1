package obvino.fr.app.gr.aum.parseErrorHandler;

import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseUser;

import obvino.fr.app.gr.aum.composants.splashscreen.view.SplashActivity;

import timber.log.Timber;

/**
 * Handles a failed Parse call of the splash screen.
 */
public class ParseErrorHandler {

    /**
     * A revoked or expired session makes every request fail, so the user is logged out and the
     * configuration is read again as a guest. Any other error is shown to the user, and the
     * splash screen stays where it is.
     */
    public static void handleParseError(ParseException e, SplashActivity splashActivity) {
        Timber.e("parse error " + e.getCode() + " " + e.getMessage());
        if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
            ParseUser.logOut();
            splashActivity.getmInitialisationParseConfig().InitDataParse(splashActivity);
        } else {
            Toast.makeText(splashActivity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}

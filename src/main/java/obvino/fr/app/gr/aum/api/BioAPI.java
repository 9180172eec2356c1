/*
 * Saves biography text either to a bio object or to the current user, depending on the user's
 * accountManager flag. Account managers fetch the bio object linked from
 * InitialActivity.appManaged, set its Content and save it. Other users get a bio field set on
 * their ParseUser. Both paths post errors as a SnackbarToShowEvent on the EventBus; on success
 * they pop the back stack and post a success message.
 */
package obvino.fr.app.gr.aum.api;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;

public class BioAPI {
    /**
     * Parse class and field names for the bio object; only Content is written here.
     */
    static public final String TABLE_PARSE_BIO = "Bio";
    static public final String COLUMN_PARSE_CONTENT = "Content";
    static public final String COLUMN_PARSE_IMAGE = "Image";

    /**
     * Needs a logged-in ParseUser, since getCurrentUser is dereferenced. A missing accountManager
     * field reads as false, which sends the text to the user record.
     */
    public void updateBio(final String BioText) {
        Boolean isAccountManager = ParseUser.getCurrentUser().getBoolean("accountManager");
        if (isAccountManager) {
            ParseObject bio = InitialActivity.appManaged.getParseObject("bio");
            // The fetch refreshes the bio before writing, so the save carries the latest server
            // state besides Content.
            bio.fetchInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject bio, ParseException e) {
                    if (e != null || bio == null) {
                        // A null bio without an exception posts an empty message.
                        EventBus.getDefault().post(new SnackbarToShowEvent(e != null ? e.getMessage() : ""));
                        return;
                    }
                    bio.put(COLUMN_PARSE_CONTENT, BioText);
                    bio.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                EventBus.getDefault().post(new SnackbarToShowEvent(e.getMessage()));
                                return;
                            }
                            // Closes the edit screen only after the save succeeds, through the
                            // static InitialActivity.sActivity, which must still exist.
                            InitialActivity.sActivity.getSupportFragmentManager().popBackStack();
                            EventBus.getDefault().post(new SnackbarToShowEvent(InitialActivity.sActivity.getString(R.string.successfullyModified)));
                        }
                    });

                }
            });

        } else {
            ParseUser.getCurrentUser().put("bio", BioText);
            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null) {
                        EventBus.getDefault().post(new SnackbarToShowEvent(e.getMessage()));
                        return;
                    }
                    // The user path has the same outcome as the account manager path: pop the back
                    // stack, then post the success message.
                    InitialActivity.sActivity.getSupportFragmentManager().popBackStack();
                    EventBus.getDefault().post(new SnackbarToShowEvent(InitialActivity.sActivity.getString(R.string.successfullyModified)));
                }
            });


        }
    }
}

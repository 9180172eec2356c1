/*
 * Turns a Google Sign-In result into a Parse session for several flows, chosen by request code:
 * sign-up (stage, fan or influencer), login, and replacing the current user with a new
 * Google-linked account. handleSignInResult first looks up a Parse user by the Google email. A
 * match blocks sign-up and is required for login, and for replacement it must be the current user.
 * Login goes through googleLoginSignUp, which logs in with the Google auth data and, for sign-up
 * codes, calls createNewUser. Replacement goes through migrateFbUserToGoogleConnect. Feedback
 * reaches the screen through EventBus snackbar events and a progress overlay taken from
 * InitialActivity or ActivityLogSign.
 */
package obvino.fr.app.gr.aum.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import bolts.Continuation;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.parse.GetCallback;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.IntercomError;
import io.intercom.android.sdk.IntercomStatusCallback;
import io.intercom.android.sdk.identity.Registration;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.onBoarding.ActivityLogSign;
import obvino.fr.app.gr.aum.composants.onBoarding.FragmentCreateStageChoice;
import obvino.fr.app.gr.aum.composants.onBoarding.FragmentLogin;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.discovery.EventBusDiscoveryAddSelected;

import timber.log.Timber;

public class GoogleConnectAPI {

    /**
     * Request codes that select the branch in handleSignInResult, googleLoginSignUp and
     * createNewUser. They are compared only by value, so each must stay distinct.
     */
    public static final int GOOGLE_CONNECT_SIGNUP = 1200;
    public static final int GOOGLE_CONNECT_LOG = 1201;
    public static final int GOOGLE_CONNECT_SIGNUP_FAN = 1202;
    public static final int GOOGLE_MIGRATE_USER = 1203;
    public static final int GOOGLE_CONNECT_SIGNUP_INFLUENCER = 1204;
    /**
     * The "Config" preferences file is opened from the application context each time an instance
     * is created; migration removes its "Uuid" key.
     */
    SharedPreferences mSettings = MyApplication.sContext.getSharedPreferences("Config", Context.MODE_PRIVATE);


    /**
     * Requests the email, the account id and an ID token. handleSignInResult puts the token and
     * the id into the Parse auth data, so dropping requestIdToken or requestId would leave those
     * entries null.
     */
    public GoogleSignInOptions initGoogleConnect(){
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build();

        return gso;
    }

    /**
     * Takes the completed sign-in task and the request code that started it. The activity decides
     * which progress overlay is used. If the task failed, getResult throws ApiException, which is
     * only logged; no snackbar is posted in that case.
     */
    public void handleSignInResult(Task<GoogleSignInAccount> completedTask, final int requestCode, final AppCompatActivity activity) {
        try {

            if(activity != null && activity.getLocalClassName() != null){

                FrameLayout progressBar = null;

                // Matching is by local class name, not by instance, so any instance of the same
                // activity class selects that overlay. If neither class matches, the overlay stays
                // null.
                if(InitialActivity.sActivity != null && activity.getLocalClassName() != null && activity.getLocalClassName().equals(InitialActivity.sActivity.getLocalClassName())){
                    progressBar = InitialActivity.progressBarHolder;

                }else if(ActivityLogSign.activity != null && activity.getLocalClassName() != null && activity.getLocalClassName().equals(ActivityLogSign.activity.getLocalClassName())){
                    progressBar = ActivityLogSign.progressBarHolder;
                }

                // Copied into a final local so the anonymous callbacks below can capture it.
                final FrameLayout finalProgressBar = progressBar;

                GoogleSignInAccount account = completedTask.getResult(ApiException.class);

                if (account != null) {
                    // Signed in successfully
                    final HashMap<String, String> authData = new HashMap<>();
                    // Parse's "google" auth provider reads the ID token and the Google account id
                    // under these two keys.
                    authData.put("id_token", account.getIdToken());
                    authData.put("id", account.getId());

                    ParseQuery<ParseUser> queryParseUser = ParseUser.getQuery ();
                    // The user found for the Google email decides the branch below.
                    // OBJECT_NOT_FOUND only means that no user has this email, so it is not
                    // treated as an error.
                    queryParseUser.whereEqualTo("email", account.getEmail());

                    queryParseUser.getFirstInBackground(new GetCallback<ParseUser>() {
                        @Override
                        public void done(ParseUser object, ParseException e) {
                            // Any other Parse error stops the flow. The snackbar uses the login
                            // message for GOOGLE_CONNECT_LOG and the sign-up message for every
                            // other code.
                            if(e != null && e.getCode() != ParseException.OBJECT_NOT_FOUND){
                                if(finalProgressBar != null) finalProgressBar.setVisibility(View.GONE);
                                EventBus.getDefault().post(new SnackbarToShowEvent(activity.getString(requestCode == GOOGLE_CONNECT_LOG ? R.string.defGoogleConnectErrorLogin : R.string.defGoogleConnectErrorSignUp)));
                                return;
                            }

                            if(finalProgressBar != null){
                                finalProgressBar.setVisibility(View.VISIBLE);
                            }

                            // Example: GOOGLE_CONNECT_LOG with a matching user continues to
                            // googleLoginSignUp, while the same code with no match shows the login
                            // error and hides the overlay.
                            switch (requestCode){
                                case GOOGLE_CONNECT_SIGNUP:
                                case GOOGLE_CONNECT_SIGNUP_FAN:
                                    // Sign-up is refused when the email already belongs to a Parse
                                    // user.
                                    if(object != null){
                                        if(finalProgressBar != null) finalProgressBar.setVisibility(View.GONE);
                                        EventBus.getDefault().post(new SnackbarToShowEvent(activity.getString(R.string.defGoogleConnectErrorSignUp)));
                                    }else{
                                        // The activity is cast to ActivityLogSign, so sign-up
                                        // codes must come from that screen. The account, auth data
                                        // and code are stored on it before the stage-choice
                                        // fragment replaces the container. The transaction goes on
                                        // the back stack, so Back returns to the previous
                                        // fragment.
                                        finalProgressBar.setVisibility(View.GONE);
                                        ((ActivityLogSign) activity).setAccount(account);
                                        ((ActivityLogSign) activity).setAuthData(authData);
                                        ((ActivityLogSign) activity).setRequestCodeCreateUser(requestCode);

                                        // Launch Fragment choice
                                        final FragmentCreateStageChoice f = new FragmentCreateStageChoice();
                                        final FragmentTransaction tr = activity.getSupportFragmentManager().beginTransaction();
                                        tr.setCustomAnimations(R.animator.slide_in_left, 0 , 0, R.animator.slide_out_right)
                                                .replace(R.id.fragment_container, f).addToBackStack("transaction").commit();
                                    }
                                    break;
                                case GOOGLE_CONNECT_LOG:
                                    if(object != null){
                                        // Login requires an existing user with that email; the
                                        // session itself is created by googleLoginSignUp.
                                        googleLoginSignUp(authData, account, requestCode, (ActivityLogSign) activity, finalProgressBar);
                                    }else{
                                        EventBus.getDefault().post(new SnackbarToShowEvent(activity.getString(R.string.defGoogleConnectErrorLogin)));

                                        if(finalProgressBar != null) finalProgressBar.setVisibility(View.GONE);
                                    }
                                    break;
                                case GOOGLE_MIGRATE_USER:
                                    if(object != null){
                                        // Migration goes ahead only when the email is unused or
                                        // belongs to the current user. In the second case the
                                        // current email is renamed with an "_old" suffix (x
                                        // becomes x_old) and saved first, so the new account can
                                        // take the original address. If that save fails, the local
                                        // email is set back and the flow stops.
                                        if(object.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())){
                                            final String oldEmail = ParseUser.getCurrentUser().getEmail();
                                            String email = oldEmail + "_old";

                                            ParseUser.getCurrentUser().put("email", email);

                                            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    if(e != null){
                                                        ParseUser.getCurrentUser().put("email", oldEmail);
                                                        if(finalProgressBar != null) finalProgressBar.setVisibility(View.GONE);
                                                        EventBus.getDefault().post(new SnackbarToShowEvent(activity.getString(R.string.defGoogleConnectErrorSignUp)));
                                                        return;
                                                    }
                                                    migrateFbUserToGoogleConnect(authData, account, finalProgressBar, activity);
                                                }
                                            });
                                        }else{
                                            if(finalProgressBar != null) finalProgressBar.setVisibility(View.GONE);
                                            EventBus.getDefault().post(new SnackbarToShowEvent(activity.getString(R.string.defGoogleConnectErrorSignUp)));
                                        }
                                    }else{
                                        // No user holds the Google email, so the new account can
                                        // be created right away.
                                        migrateFbUserToGoogleConnect(authData, account, finalProgressBar, activity);
                                    }
                                break;
                            }
                        }
                    });
                }
            }

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Timber.i("google connect error " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Logs in, or creates, the Parse user tied to the Google auth data. Cancellation and failure
     * both hide the overlay and show the sign-up error text, even for a login. On success the
     * current user is read back and either completed by createNewUser for sign-up codes or passed
     * to FragmentLogin.loginSuccess. The catch only covers exceptions thrown while starting the
     * task, not failures reported inside it.
     */
    public void googleLoginSignUp(final HashMap<String, String> authData,
                                  final GoogleSignInAccount account,
                                  final int requestCode,
                                  final ActivityLogSign activity,
                                  final FrameLayout finalProgressBar){

        try{

            ParseUser.logInWithInBackground("google", authData).continueWith(new Continuation<ParseUser, Object>() {
                @Override
                public Object then(bolts.Task<ParseUser> task) throws Exception {
                    if (task.isCancelled()) {
                        Timber.i("test google Task cancelled");

                        if(finalProgressBar != null) finalProgressBar.setVisibility(View.GONE);
                        EventBus.getDefault().post(new SnackbarToShowEvent(activity.getString(R.string.defGoogleConnectErrorSignUp)));
                    } else {
                        // Error occurred
                        if (task.isFaulted()) {
                            Timber.i("test google Task is faulted " + task.getError());

                            if(finalProgressBar != null) finalProgressBar.setVisibility(View.GONE);
                            EventBus.getDefault().post(new SnackbarToShowEvent(activity.getString(R.string.defGoogleConnectErrorSignUp)));
                        } else { // Success case
                            ParseUser user = ParseUser.getCurrentUser();

                            switch (requestCode){
                                case GOOGLE_CONNECT_SIGNUP:
                                case GOOGLE_CONNECT_SIGNUP_FAN:
                                case GOOGLE_CONNECT_SIGNUP_INFLUENCER:
                                    createNewUser(account, user, requestCode, activity, finalProgressBar);
                                    break;
                                case GOOGLE_CONNECT_LOG:
                                    FragmentLogin.loginSuccess(user);
                                    break;
                            }
                        }
                    }

                    return null;
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills the logged-in user with defaults and saves it: the Google email as both email and
     * username, a random password, a new UserConfiguration and every notification flag set to
     * true. Migration differs, because it copies these flags from the old user. For the influencer
     * code it sets isInfluencer, or otherwise isCurator, from the activity and attaches a new
     * PromotionUserConfiguration.
     */
    private void createNewUser(GoogleSignInAccount googleAccount, final ParseUser user, final int requestCode, final ActivityLogSign activity, final FrameLayout finalProgressBar){
        if(googleAccount.getEmail() != null){
            user.setEmail(googleAccount.getEmail());
            user.setUsername(googleAccount.getEmail());
        }

        if(activity != null && activity.getEmailBusinness() != null){
            user.put("businessEmail", activity.getEmailBusinness());
        }

        // The password is set only when a Google id exists. It is random and is not kept anywhere
        // by this code, so the account is reached through the Google link.
        if(googleAccount.getId() != null){
            user.put("GoogleAuthId", googleAccount.getId());
            user.setPassword(generateRandomPassword());
        }

        ParseObject newUserConfig = new ParseObject("UserConfiguration");
        // Configuration object of the user
        newUserConfig.put("hasNewNotification", false);

        // Add the OS to the user
        user.put("Os", "Android");

        // Add all the configuration notification
        user.put("NotifLikePost", true);
        user.put("NotifFavorite", true);
        user.put("NotifComment", true);
        user.put("NotifPost", true);

        user.put("NotifLikeComment", true);
        user.put("NotifReply", true);
        user.put("NotifManager", true);
        user.put("NotifMyAgenda", true);

        user.put("NotifLikeChorus", true);
        user.put("NotifNewChorus", true);
        user.put("NotifCollabz", true);
        user.put("NotifGetPlaylisted", true);

        user.put("NotifPlaylistInDiscovery", true);
        user.put("NotifTrendyDiscovery", true);
        user.put("NotifPromotionDealDone", true);
        user.put("NotifPromotionDealAccepted", true);

        // Add google id connect to user
        user.put("GoogleConnect", true);

        // Parse saves this new, unsaved configuration object together with the user because the
        // user's field points to it.
        user.put("userConfiguration", newUserConfig);

        // Save all style music in user
        user.put("musicStyle", StyleMusicAPI.listAllStyleObjectId);

        // Create the promotion config if this is an influencer
        if(requestCode == GOOGLE_CONNECT_SIGNUP_INFLUENCER){
            // The influencer flag is checked first, so when both are true only isInfluencer is
            // set.
            if(activity.getInfluencer()){
                user.put("isInfluencer", true);
            }else if(activity.getCurator()){
                user.put("isCurator", true);
            }

            user.put("promotionUserConfiguration", new ParseObject("PromotionUserConfiguration"));
        }

        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    /** Intercom */
                    Registration registration = Registration.create().withUserId(ParseUser.getCurrentUser().getObjectId());

                    Intercom.client().loginIdentifiedUser(registration, new IntercomStatusCallback() {
                        @Override
                        public void onFailure(IntercomError intercomError) {
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });

                    // Check the type of subscription
                    if(requestCode == GOOGLE_CONNECT_SIGNUP){
                        // Create the stage with base obj
                        new CreateStageAPI().createStageProcess(activity);
                    }else if(requestCode == GOOGLE_CONNECT_SIGNUP_FAN){
                        if(finalProgressBar != null) finalProgressBar.setVisibility(View.GONE);
                        ActivityLogSign.isLog = true;
                        activity.finish();
                    }else if(requestCode == GOOGLE_CONNECT_SIGNUP_INFLUENCER){
                        activity.getFragmentInfluencerEditProfile().saveData();
                    }
                } else {
                    // On a failed save a validate-button event is posted along with the error
                    // snackbar.
                    EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                    EventBus.getDefault().post(new SnackbarToShowEvent(activity.getString(R.string.defGoogleConnectErrorSignUp)));
                }
            }
        });
    }

    /**
     * Replaces the current Parse user with a new Google-linked one. Settings are copied, and a
     * manager's stage is handed over; then the old session is logged out, and the new user is
     * signed up and linked. Order matters: values are read from the old user before logout, and
     * the stage is kept in app before InitialActivity.appManaged is cleared. A failed sign-up or
     * link returns to ActivityLogSign with errorMigration set.
     */
    public void migrateFbUserToGoogleConnect(final Map<String, String> authData, final GoogleSignInAccount googleAccount, final FrameLayout progressBar, final AppCompatActivity activity){
        ParseUser FbUser = ParseUser.getCurrentUser();
        final ParseObject app = InitialActivity.appManaged;

        FbUser.getSessionToken();

        // Read before logout, so the manager check still works once the old session is gone.
        final boolean finalIsManager = FbUser.getBoolean("accountManager");

        final ParseUser GoogleUser = new ParseUser();

        if(googleAccount.getEmail() != null){
            GoogleUser.setEmail(googleAccount.getEmail());
            GoogleUser.setUsername(googleAccount.getEmail());
        }

        if(googleAccount.getId() != null){
            GoogleUser.put("GoogleAuthId", googleAccount.getId());
            GoogleUser.setPassword(generateRandomPassword());
        }

        GoogleUser.put("Os", "Android");

        // Add all the configuration notification
        GoogleUser.put("NotifLikePost", FbUser.getBoolean("NotifLikePost"));
        GoogleUser.put("NotifFavorite", FbUser.getBoolean("NotifFavorite"));
        GoogleUser.put("NotifComment", FbUser.getBoolean("NotifComment"));
        GoogleUser.put("NotifPost", FbUser.getBoolean("NotifPost"));

        GoogleUser.put("NotifLikeComment", FbUser.getBoolean("NotifLikeComment"));
        GoogleUser.put("NotifReply", FbUser.getBoolean("NotifReply"));
        GoogleUser.put("NotifManager", FbUser.getBoolean("NotifManager"));
        GoogleUser.put("NotifMyAgenda", FbUser.getBoolean("NotifMyAgenda"));

        GoogleUser.put("NotifLikeChorus", FbUser.getBoolean("NotifLikeChorus"));
        GoogleUser.put("NotifNewChorus", FbUser.getBoolean("NotifNewChorus"));
        GoogleUser.put("NotifCollabz", FbUser.getBoolean("NotifCollabz"));
        GoogleUser.put("NotifGetPlaylisted", FbUser.getBoolean("NotifGetPlaylisted"));

        GoogleUser.put("NotifPlaylistInDiscovery", FbUser.getBoolean("NotifPlaylistInDiscovery"));
        GoogleUser.put("NotifTrendyDiscovery", FbUser.getBoolean("NotifTrendyDiscovery"));
        GoogleUser.put("NotifPromotionDealDone", FbUser.getBoolean("NotifPromotionDealDone"));
        GoogleUser.put("NotifPromotionDealAccepted", FbUser.getBoolean("NotifPromotionDealAccepted"));

        // Add google id connect to user
        GoogleUser.put("GoogleConnect", true);

        // Check if manager have manage app
        if(finalIsManager){
            // A manager's new account gets the managed stage in the manageApps relation and as
            // mgnApps, and keeps the old favoritesApps list when there is one; other users get
            // none of these.
            GoogleUser.getRelation("manageApps").add(app);
            GoogleUser.put("accountManager", true);

            // Set favorite artist to the new user
            ArrayList<ParseObject> listfavoritesApps = (ArrayList<ParseObject>) FbUser.<ParseObject>getList("favoritesApps");

            GoogleUser.put("mgnApps", app);
            if (listfavoritesApps != null) GoogleUser.put("favoritesApps", listfavoritesApps);
        }

        // Clear idos
        new UserAPI().clearidos();
        // Remove the idos user key from the preferences
        mSettings.edit().remove("Uuid").apply();

        /** Log out of Intercom */
        Intercom.client().logout();

        // Clears the session state shared through InitialActivity. The local app variable still
        // holds the stage for the owner update below.
        InitialActivity.appManaged = null;
        if (InitialActivity.timer != null) {
            InitialActivity.timer.purge();
            InitialActivity.timer.cancel();
        }

        // Sign-up runs inside the logout callback, so it starts only after logout completes. A
        // logout error is ignored, and sign-up is attempted anyway.
        ParseUser.logOutInBackground(new LogOutCallback() {
            @Override
            public void done(ParseException e) {
                GoogleUser.signUpInBackground(new SignUpCallback() {
                    @Override
                    public void done(ParseException e) {

                        if (e == null) {
                            try {
                                // Links the Google auth data to the user just created;
                                // cancellation and failure both return to onboarding.
                                GoogleUser.linkWithInBackground("google", authData).continueWith(new Continuation<Void, Object>() {
                                    @Override
                                    public Object then(bolts.Task<Void> task) throws Exception {
                                        if (task.isCancelled()) {
                                            returnOnboarding(progressBar);

                                        } else {
                                            // Error occurred
                                            if (task.isFaulted()) {
                                                returnOnboarding(progressBar);

                                            } else { // Success case
                                                // For a manager, the stage's owner becomes the new
                                                // user, and the previous user is kept in
                                                // oldOwnerFromMigrationFBConnect. The success
                                                // snackbar appears only after that save succeeds; a
                                                // failed save is only logged.
                                                if(finalIsManager && app != null){
                                                    app.put("owner", GoogleUser);
                                                    app.put("oldOwnerFromMigrationFBConnect", FbUser);

                                                    app.saveInBackground(new SaveCallback() {
                                                        @Override
                                                        public void done(ParseException e) {
                                                            if(e == null){
                                                                progressBar.setVisibility(View.GONE);
                                                                EventBus.getDefault().post(new SnackbarToShowEvent(activity.getString(R.string.defGoogleConnectSuccess)));
                                                            }else{
                                                                Timber.i("google error save new app " + e);
                                                            }
                                                        }
                                                    });

                                                }else{
                                                    progressBar.setVisibility(View.INVISIBLE);
                                                    EventBus.getDefault().post(new SnackbarToShowEvent("account successfully updated"));
                                                }
                                            }
                                        }

                                        return null;
                                    }
                                });
                            }catch (Exception er){
                                Timber.i("google link error " + er);
                            }

                        } else {
                            // Signup failure is logged and sends the user back to onboarding with
                            // errorMigration set.
                            Timber.i("google erreur signup new Google user " + e);
                            returnOnboarding(progressBar);
                        }
                    }
                });
            }
        });
    }

    /**
     * Draws a random non-negative integer of up to 256 bits and writes it in base 32, giving at
     * most 52 characters, or fewer when the leading bits are zero.
     */
    private static String generateRandomPassword(){
        return new BigInteger(256, new SecureRandom()).toString(32);
    }

    /**
     * Needs a non-null progressBar and InitialActivity.sActivity. It opens ActivityLogSign with
     * goToChoice=true, fromSettings=false and errorMigration=true.
     */
    private void returnOnboarding(FrameLayout progressBar){
        progressBar.setVisibility(View.INVISIBLE);

        Intent moveToActivity = new Intent(InitialActivity.sActivity, ActivityLogSign.class);
        moveToActivity.putExtra("goToChoice", true);
        moveToActivity.putExtra("fromSettings", false);
        moveToActivity.putExtra("errorMigration", true);

        InitialActivity.sActivity.startActivity(moveToActivity);
    }
}

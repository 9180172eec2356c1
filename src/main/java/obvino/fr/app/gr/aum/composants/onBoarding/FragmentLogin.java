/*
 * Runs the login step of onboarding: it builds the form, then signs the user in to Parse with a
 * username or email and a password, or starts Google sign-in. The validate button leads to
 * validateCredentials and the Google button to a sign-in intent. Each credential login or
 * googleLogin that succeeds calls loginSuccess, which sets the static ActivityLogSign.isLog flag
 * and finishes the host activity. The fragment relies on static state of ActivityLogSign and talks
 * to the app through the default EventBus, posting the header title and validateBtn events that
 * enableShareBtn turns into the validate button's clickable state.
 */
package obvino.fr.app.gr.aum.composants.onBoarding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import bolts.Continuation;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.GoogleConnectAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusTitleOnboarding;
import obvino.fr.app.gr.aum.eventbus.discovery.EventBusDiscoveryAddSelected;

import timber.log.Timber;

public class FragmentLogin extends Fragment {

    // Request code of the Google sign-in intent
    private static final int RC_SIGN_IN = GoogleConnectAPI.GOOGLE_CONNECT_LOG;

    private AppCompatEditText username;
    private AppCompatEditText password;
    private TextView password_forget;
    private MaterialButton bt_validates;
    private ImageView btn_google_connect;
    private ViewGroup rootView;
    /**
     * Host activity, set in onAttach only when the host is an ActivityLogSign and cleared in
     * onDetach. It is handed to the Google result handler, so it can be null if the fragment sits
     * in another activity.
     */
    private ActivityLogSign activityLogSign;
    private String USERNAME_MISSING = "Email is missing or empty.";
    private String PASSWORD_MISSING = "The password is missing.";
    private String INVALID_PARAMETERS = "Invalid login parameters.";
    private MaterialButton google_connect;
    final List<String> permissions = Arrays.asList("email", "public_profile");
    private TextInputEditText usernameEditText;
    private TextInputEditText passwordEditText;
    private TextInputLayout inputLayoutUsername;
    private TextInputLayout inputLayoutPassword;
    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * fragment is created. Only a RESULT_OK result that carries data is forwarded; a cancelled
     * sign-in, or one without data, ends here with nothing shown.
     */
    ActivityResultLauncher<Intent> googleLoginRequest = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result != null && result.getData() != null && result.getResultCode() == Activity.RESULT_OK) {

                        // The Task returned from this call is always completed, no need to attach
                        // a listener.
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                        // The already completed task is handed over together with RC_SIGN_IN and
                        // the host activity; this fragment does nothing more with the result.
                        new GoogleConnectAPI().handleSignInResult(task, RC_SIGN_IN, activityLogSign);
                    }
                }
            });

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof ActivityLogSign) {
            activityLogSign = (ActivityLogSign) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        activityLogSign = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Because the fragment unregisters on pause, it handles validateBtn events only while it
        // is resumed. onStart and onResume both re-register, each guarded by isRegistered, because
        // EventBus throws when the same subscriber is registered twice. After a pause and resume
        // without a stop, only the onResume check re-registers.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The title is posted on every resume, so the header reads "Log In" again when this
        // fragment comes back from the back stack, not only when its view is first created.
        EventBus.getDefault().post(new EventBusTitleOnboarding(false, false, "Log In"));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Typeface typeface = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-regular.ttf");
        // Uses the static window and header helper of ActivityLogSign, so those statics must
        // already be set; the keyboard stays hidden when the form appears.
        ActivityLogSign.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ActivityLogSign.displayHeaderIndicator(false);

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_login_new, container, false);

        username = rootView.findViewById(R.id.edit_username);
        password = rootView.findViewById(R.id.edit_password);
        password_forget = rootView.findViewById(R.id.tv_password_forget);
        google_connect = rootView.findViewById(R.id.google_connect);
        bt_validates = rootView.findViewById(R.id.bt_validates);
        inputLayoutUsername = rootView.findViewById(R.id.inputLayoutUsername);
        inputLayoutPassword = rootView.findViewById(R.id.inputLayoutPassword);
        passwordEditText = rootView.findViewById(R.id.passwordEditText);
        usernameEditText = rootView.findViewById(R.id.usernameEditText);
        btn_google_connect = rootView.findViewById(R.id.btn_google_connect);

        // The semibold font is applied only when InitialActivity.sActivity exists; otherwise both
        // buttons keep the font from the layout.
        if (InitialActivity.sActivity != null) {
            bt_validates.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            google_connect.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
        }

        passwordEditText.setTypeface(typeface);
        usernameEditText.setTypeface(typeface);
        username.setTypeface(typeface);
        password.setTypeface(typeface);
        password_forget.setTypeface(typeface);
        // The hints go on the username and password AppCompatEditText fields, while the validate
        // button reads usernameEditText and passwordEditText instead.
        username.setHint("Username / E-mail");
        password.setHint("Password");
        EventBus.getDefault().post(new EventBusTitleOnboarding(false, false, "Log In"));

        GoogleConnectAPI googleApi = new GoogleConnectAPI();
        GoogleSignInOptions gso = googleApi.initGoogleConnect();
        // The client is built on each view creation from the options that GoogleConnectAPI
        // returns. It is bound to the static ActivityLogSign.activity, which also starts the
        // intent below.
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(ActivityLogSign.activity, gso);

        google_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If an account is still signed in, the client signs out first and opens the
                // sign-in intent only when that sign-out completes, so sign-in starts with no
                // cached account. Otherwise the intent opens at once.
                if (GoogleSignIn.getLastSignedInAccount(ActivityLogSign.activity) != null) {
                    mGoogleSignInClient.signOut().addOnCompleteListener(ActivityLogSign.activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {

                            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                            // The intent is started from the activity rather than through
                            // googleLoginRequest, so the result arrives in the host activity's
                            // onActivityResult under request code RC_SIGN_IN.
                            ActivityLogSign.activity.startActivityForResult(signInIntent, RC_SIGN_IN);
                        }
                    });
                } else {

                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    ActivityLogSign.activity.startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            }
        });

        bt_validates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Makes the validate button unclickable through enableShareBtn before anything
                // else. The no-network branch below and both failures in validateCredentials post
                // enable=true to restore it; a successful login finishes the activity instead.
                EventBus.getDefault().post(new EventBusDiscoveryAddSelected(false, "validateBtn"));

                if (ActivityLogSign.isNetworkAvailable(MyApplication.sContext)) {

                    // The username is checked first, and through short-circuit evaluation the
                    // password is checked only if the username passes. The username is trimmed
                    // before login, while the password is passed exactly as typed, spaces
                    // included.
                    if (ActivityLogSign.checkForm(inputLayoutUsername, usernameEditText) && ActivityLogSign.checkForm(inputLayoutPassword, passwordEditText)) {
                            validateCredentials(usernameEditText.getText().toString().trim(), passwordEditText.getText().toString());
                    }
                } else {
                    EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                    EventBus.getDefault().post(new SnackbarToShowEvent(getString(R.string.defNoInternet)));
                }
            }
        });
        password_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With a cached Parse user, the reset goes straight to that user's stored email
                // with no dialog and no callback, so neither success nor error is shown. Otherwise
                // a dialog asks for the address.
                if (ParseUser.getCurrentUser() != null) {
                    ParseUser.requestPasswordResetInBackground(ParseUser.getCurrentUser().getEmail());
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final EditText edittext = new EditText(getActivity());
                        builder.setMessage(getString(R.string.defPasswordReset));
                        builder.setView(edittext);

                        builder.setPositiveButton("Reset", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The email is sent exactly as typed. A failure is logged
                                    // and shown to the user.
                                    String emailReset = edittext.getText().toString();
                                    ParseUser.requestPasswordResetInBackground(emailReset, new RequestPasswordResetCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if (e == null) {
                                                    Toast.makeText(getActivity(), "An email was successfully sent with reset instructions.", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Timber.e("error : " + e.getMessage());
                                                    Toast.makeText(MyApplication.sContext, "Password reset failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });

                                    // The dialog closes right after the request is sent and before
                                    // its callback runs, so the result toast appears once the
                                    // dialog is gone.
                                    dialog.dismiss();
                                }
                            });

                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                        builder.show();
                }
            }
        });
        return rootView;
    }

    /**
     * Logs in through the "google" auth provider with the auth data in e. A cancelled or faulted
     * task is logged and shown to the user. On success the current user is passed to loginSuccess.
     */
    public  void googleLogin(Map<String, String> e, GoogleSignInAccount account) {
        Timber.i("test google passe dans google login");

        try {
            // The auth data map is passed as given under the provider name "google". The
            // continuation runs on the bolts UI thread executor, so the toasts and the activity
            // finish happen on the main thread.
            ParseUser.logInWithInBackground("google", e).continueWith(new Continuation<ParseUser, Object>() {
                @Override
                public Object then(bolts.Task<ParseUser> task) throws Exception {
                    if (task.isCancelled()) {
                        Timber.i("test google Task cancelled");
                        Toast.makeText(MyApplication.sContext, "Google login was cancelled.", Toast.LENGTH_SHORT).show();
                    } else if (task.isFaulted()) {
                        Timber.i("test google Task is faulted " + task.getError());
                        Toast.makeText(MyApplication.sContext, "Google login failed.", Toast.LENGTH_SHORT).show();


                    } else {


                        // The task's result value is not read; on success Parse has made the
                        // logged-in user current, and that current user is what reaches
                        // loginSuccess.
                        loginSuccess(ParseUser.getCurrentUser());
                    }

                    return null;
                }
            }, bolts.Task.UI_THREAD_EXECUTOR);
        } catch (Exception f) {
            // Only exceptions thrown while starting the call land here; a failure of the login
            // itself arrives above as a faulted or cancelled task.
            f.printStackTrace();
        }
    }

    /**
     * Tries the input as a username first; if that fails, it looks up a user whose email equals
     * the input and logs in again with that user's username and the same password. Example: a user
     * whose username is "alice" types her email; the first login fails, the email query finds
     * alice's record, and the retry with "alice" and the same password logs her in. Both misses,
     * no matching email or a wrong password on retry, show the same snackbar and re-enable the
     * button.
     */
    public void validateCredentials(String username, String password) {

        ParseUser.logInInBackground(username, password, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                if (user != null) { //Login succeeded!
                    loginSuccess(user);
                } else { //Login failed - try to log in using the email instead
                    // Runs whenever the first login gave no user, whatever the cause; the first
                    // error e is not inspected.
                    ParseQuery<ParseUser> query = ParseUser.getQuery();
                    query.whereEqualTo("email", username);

                    query.getFirstInBackground(new GetCallback<ParseUser>() {
                        @Override
                        public void done(ParseUser parseUser, ParseException e) {
                            if (parseUser != null) {
                                ParseUser.logInInBackground(parseUser.getUsername(), password, new LogInCallback() {
                                    @Override
                                    public void done(ParseUser user, ParseException e) {
                                        if (user != null) {
                                            loginSuccess(user);
                                        } else {
                                            Snackbar.make(rootView, "Bad username and/or password", Snackbar.LENGTH_SHORT).show();
                                            EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                                        }
                                    }
                                });
                            } else {
                                Snackbar.make(rootView, "Bad username and/or password", Snackbar.LENGTH_SHORT).show();
                                EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Static, so callers need no fragment instance. It sets the static isLog flag first, then
     * finishes the host activity only if ActivityLogSign.activity is still set.
     */
    public static void loginSuccess(ParseUser user) {

        ActivityLogSign.isLog = true;
        if (ActivityLogSign.activity != null) ActivityLogSign.activity.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Downloads the image at the first URL, decodes it to a Bitmap, re-encodes it as PNG and wraps
     * the bytes in a ParseFile named "fb_profil.png". onPostExecute then stores that file on the
     * current user under "imgUser" and saves in the background. An IOException during the download
     * is printed and yields a null file.
     */
    class getFacebookImgUser extends AsyncTask<java.net.URL, Void, ParseFile> {

        @Override
        protected ParseFile doInBackground(java.net.URL... params) {

            Bitmap bmp = null;
            ParseFile image = null;
            try {
                bmp = BitmapFactory.decodeStream(params[0].openConnection().getInputStream());
                Timber.d("MyApp async " + params[0].toString());
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so compress ignores the quality value 100.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
                byte[] data = bos.toByteArray();
                image = new ParseFile("fb_profil.png", data);
            } catch (IOException f) {
                f.printStackTrace();
            }

            return image;
        }

        @Override
        protected void onPostExecute(ParseFile pFile) {

            // Runs on the main thread after the download; a current user must exist, since
            // getCurrentUser() is dereferenced directly.
            ParseUser.getCurrentUser().put("imgUser", pFile);
            ParseUser.getCurrentUser().saveInBackground();
        }
    }

    /**
     * Receives every EventBusDiscoveryAddSelected while registered, on the posting thread by
     * default. Only type "validateBtn" is acted on, and the event's enable value sets
     * clickability. The sign-up screen reacts to the same type, so one post reaches each of the
     * two that is registered.
     */
    @Subscribe
    public void enableShareBtn(EventBusDiscoveryAddSelected event) {
        if (event.type != null && event.type.equals("validateBtn")) {
            bt_validates.setClickable(event.enable);
        }
    }
}

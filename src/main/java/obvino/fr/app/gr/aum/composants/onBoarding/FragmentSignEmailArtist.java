/*
 * Signs a new user up on Parse from the onboarding flow, using the email as both username and
 * email. onCreateView builds the form, reads the optional "from" argument and wires the validate
 * button to signUpProcess, which creates the user with every notification flag turned on. On
 * success it registers the user with Intercom, saves the full music style list and runs
 * UserAPI.checkUserConfiguration. It then opens FragmentCreateStageChoice when from is "artist",
 * or else marks the session logged in and finishes the activity. The validate button is disabled
 * and re-enabled through validateBtn EventBus events that enableShareBtn handles.
 */
package obvino.fr.app.gr.aum.composants.onBoarding;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.StyleMusicAPI;
import obvino.fr.app.gr.aum.api.UserAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusTitleOnboarding;
import obvino.fr.app.gr.aum.eventbus.discovery.EventBusDiscoveryAddSelected;

public class FragmentSignEmailArtist extends Fragment {
    /**
     * Messages shown under the email field by signUpProcess, chosen by the ParseException code of
     * a failed sign-up.
     */
    public static final String INVALID_EMAIL_ADRESS = "The email adress was invalid.";
    public static final String MISSING_INFORMATIONS = "Informations are missing";
    public static final String USERNAME_PASSWORD_MISSING = "Email and password cannot be missing or blank";
    public static final String USERNAME_ALREADY_USED = "The username has already been taken.";
    public static final String EMAIL_ALREADY_USED = "The email has already been taken.";
    private ViewGroup rootView;
    private TextInputLayout inputLayoutMail;
    private TextInputLayout inputLayoutPassword;
    private TextInputEditText mailEditText;
    private TextInputEditText passwordEditText;
    private MaterialButton bt_validates;
    /**
     * Stays null unless the arguments hold a "from" string. Only the value "artist" changes the
     * flow, both for the step indicator here and after a successful sign-up.
     */
    private String from = null;

    @Override
    public void onPause() {
        super.onPause();
        // Same EventBus cycle as the login screen: the fragment unregisters on pause and registers
        // again in onStart and onResume. Both registrations are guarded, because a second
        // registration of the same subscriber throws.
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
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Typeface typeface = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-regular.ttf");

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_signup_new, container, false);

        inputLayoutMail = rootView.findViewById(R.id.inputLayoutMail);
        inputLayoutPassword = rootView.findViewById(R.id.inputLayoutPassword);
        mailEditText = rootView.findViewById(R.id.mailEditText);
        passwordEditText = rootView.findViewById(R.id.passwordEditText);
        bt_validates = rootView.findViewById(R.id.bt_validates);
        mailEditText.setTypeface(typeface);
        passwordEditText.setTypeface(typeface);


        if (InitialActivity.sActivity != null && InitialActivity.sActivity.getTypoAll() != null) {
            bt_validates.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
        }
        ActivityLogSign.displayHeaderIndicator(false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            from = bundle.getString("from", null);
        }

        // Both branches post the same sign-up title. The artist branch also moves the shared
        // static step indicator back to its first step if it currently shows another one.
        if (from != null && from.equals("artist")) {
            EventBus.getDefault().post(new EventBusTitleOnboarding(false, false, getString(R.string.defSignup)));
            if (ActivityLogSign.indicator.getCurrentStep() != 0) {
                ActivityLogSign.indicator.setCurrentStep(0);
            }
        } else {
            EventBus.getDefault().post(new EventBusTitleOnboarding(false, false, getString(R.string.defSignup)));
        }

        bt_validates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Makes the button unclickable first; each failure path inside signUpProcess posts
                // enable=true to restore it.
                EventBus.getDefault().post(new EventBusDiscoveryAddSelected(false, "validateBtn"));
                // The email is checked before the password. Through short-circuit evaluation, the
                // password field is checked and its error shown only once the email passes.
                if (ActivityLogSign.checkForm(inputLayoutMail, mailEditText) && ActivityLogSign.checkForm(inputLayoutPassword, passwordEditText)) {

                    signUpProcess();
                }
            }
        });
        return rootView;
    }

    private void signUpProcess() {
        if (ActivityLogSign.isNetworkAvailable(MyApplication.sContext)) {

            // The trimmed email becomes both username and email, so the login screen can match the
            // account by either one; the password is kept exactly as typed.
            String username = mailEditText.getText().toString().trim();

            ParseUser user = new ParseUser();
            user.setUsername(username);
            user.setEmail(username);
            user.setPassword(passwordEditText.getText().toString());
            // New accounts start with the platform tag "Android" and all sixteen notification
            // switches turned on.
            user.put("Os", "Android");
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


            user.signUpInBackground(new SignUpCallback() {
                public void done(ParseException e) {
                    if (e == null) {

                        // Clears any earlier error on both fields before continuing.
                        ActivityLogSign.displayError(false, inputLayoutMail, null);
                        ActivityLogSign.displayError(false, inputLayoutPassword, null);

                        // The Intercom identity is keyed by the new Parse objectId, which exists
                        // only once sign-up has succeeded.
                        Registration registration = Registration.create().withUserId(ParseUser.getCurrentUser().getObjectId());
                        Intercom.client().registerIdentifiedUser(registration);
                        // A separate background save after sign-up stores the full style list; the
                        // sign-up itself has already completed at this point.
                        ParseUser.getCurrentUser().put("musicStyle", StyleMusicAPI.listAllStyleObjectId);
                        ParseUser.getCurrentUser().saveInBackground();
                        UserAPI.checkUserConfiguration();

                        // Artists go on to the stage choice, which is added to the back stack so
                        // that back returns to this form. Everyone else is flagged logged in and
                        // the activity closes, the same way loginSuccess ends a login.
                        if (from != null && from.equals("artist")) {
                            FragmentCreateStageChoice fragArtistStage = new FragmentCreateStageChoice();
                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(R.animator.slide_in_left,
                                            0, 0,
                                            R.animator.slide_out_right)
                                    .replace(R.id.fragment_container, fragArtistStage)
                                    .addToBackStack("transaction")
                                    .commit();
                        } else {
                            ActivityLogSign.isLog = true;
                            getActivity().finish();
                        }
                    } else {
                        // Re-enables the button before the error is mapped. INVALID_EMAIL_ADDRESS,
                        // OTHER_CAUSE, USERNAME_TAKEN and EMAIL_TAKEN each put a message on the
                        // email field, even when the password is at issue. Any other code shows a
                        // generic snackbar instead.
                        EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                        if (e.getCode() == ParseException.INVALID_EMAIL_ADDRESS) {
                            ActivityLogSign.displayError(true, inputLayoutMail, INVALID_EMAIL_ADRESS);
                        } else if (e.getCode() == ParseException.OTHER_CAUSE) {
                            ActivityLogSign.displayError(true, inputLayoutMail, USERNAME_PASSWORD_MISSING);
                        } else if (e.getCode() == ParseException.USERNAME_TAKEN) {
                            ActivityLogSign.displayError(true, inputLayoutMail, USERNAME_ALREADY_USED);
                        } else if (e.getCode() == ParseException.EMAIL_TAKEN) {
                            ActivityLogSign.displayError(true, inputLayoutMail, EMAIL_ALREADY_USED);
                        } else {
                            EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
                        }
                    }
                }
            });
        }
        //Else snackbar no internet
        else {
            // Without network nothing is sent; the button is re-enabled and a snackbar explains
            // why.
            EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
            EventBus.getDefault().post(new SnackbarToShowEvent("No internet"));
        }
    }

    /**
     * Acts only on type "validateBtn". The login screen reacts to the same type, so one post
     * reaches whichever of the two fragments is registered, or both.
     */
    @Subscribe
    public void enableShareBtn(EventBusDiscoveryAddSelected event) {
        if (event.type != null && event.type.equals("validateBtn")) {
            bt_validates.setClickable(event.enable);
        }
    }
}

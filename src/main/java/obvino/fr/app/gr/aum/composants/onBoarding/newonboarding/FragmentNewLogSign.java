/*
 * Builds the entry screen of the log-in and sign-up flow and wires four actions on it. The two
 * legal links read a URL from the "Config" preferences and pass it to the host activity's web view
 * when the network check passes, or show a snackbar otherwise. The close icon makes sure a random
 * UUID is stored, sends it to a Parse "Uuid" object the first time, sets the timeline flag and
 * finishes the host. Log-in swaps in the login fragment on the back stack. Account creation starts
 * the Google sign-in chooser on the host activity, after signing out any cached account.
 */
package obvino.fr.app.gr.aum.composants.onBoarding.newonboarding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.parse.ParseObject;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.GoogleConnectAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.onBoarding.ActivityLogSign;
import obvino.fr.app.gr.aum.composants.onBoarding.FragmentLogin;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusTitleOnboarding;

/**
 * Écran d'entrée : propose de **créer un compte** (connexion Google via
 * {@link #create_account_btn}) ou de **se connecter** (ouverture de
 * {@link FragmentLogin}, via {@link #login_btn}). Les liens légaux
 * ({@code tv_licence_user2}/{@code tv_licence_user3}) ouvrent une page web
 * via {@link ActivityLogSign#openWebview(String)} après contrôle de
 * connectivité.
 *
 * <p>Si un compte Google est déjà connecté côté client, il est d'abord
 * déconnecté avant de relancer l'intent de sélection de compte.
 */
public class FragmentNewLogSign extends Fragment {

    /**
     * Request code for the Google sign-in intent. Because startActivityForResult is called on the
     * host activity, the result returns to the activity and not to this fragment.
     */
    private static final int RC_SIGN_IN = GoogleConnectAPI.GOOGLE_CONNECT_SIGNUP;

    private MaterialButton login_btn, create_account_btn;
    private TextView textTitle;
    private TextView tv_licence_user, tv_licence_user2, tv_licence_user3;
    private ViewGroup rootView;
    private ImageView close;

    private ActivityLogSign activityLogSign;
    /**
     * Read when the field initializers run, so MyApplication.sContext must already be set when
     * this fragment is constructed. The same "Config" store supplies the legal URLs and holds the
     * "Uuid" value.
     */
    SharedPreferences mSettings = MyApplication.sContext.getSharedPreferences("Config", Context.MODE_PRIVATE);

    Typeface typefaceBold;
    Typeface typeface;
    Typeface typefaceSemiBold;

    /**
     * Loads the three fonts from assets on every instantiation; onCreateView applies them to the
     * title, buttons and legal texts.
     */
    public FragmentNewLogSign() {
        typefaceBold = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-bold.ttf");
        typeface = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-regular.ttf");
        typefaceSemiBold = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-semibold.ttf");
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The reference is kept only when the host is ActivityLogSign. The link and close handlers
        // call it, and onDetach clears it so the detached fragment keeps no activity.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_new_onboarding,
                container, false);

        textTitle = rootView.findViewById(R.id.textTitle);
        tv_licence_user2 = rootView.findViewById(R.id.tv_licence_user2);
        tv_licence_user3 = rootView.findViewById(R.id.tv_licence_user3);
        tv_licence_user = rootView.findViewById(R.id.tv_licence_user);

        create_account_btn = rootView.findViewById(R.id.create_account_btn);
        login_btn = rootView.findViewById(R.id.login_btn);
        close = rootView.findViewById(R.id.close);

        textTitle.setTypeface(typefaceBold);
        create_account_btn.setTypeface(typefaceSemiBold);
        login_btn.setTypeface(typefaceSemiBold);

        tv_licence_user2.setTypeface(typeface);
        tv_licence_user.setTypeface(typeface);
        tv_licence_user3.setTypeface(typeface);

        //change background fragment
        EventBus.getDefault().post(new EventBusTitleOnboarding(false,false,null));

        GoogleConnectAPI googleConnectAPI = new GoogleConnectAPI();
        GoogleSignInOptions mGoogleSigInOptions = googleConnectAPI.initGoogleConnect();
        // The client is built once per view creation and captured by the create-account listener,
        // which uses the same instance for both signOut and getSignInIntent.
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(ActivityLogSign.activity, mGoogleSigInOptions);

        // Html.fromHtml underlines only the resource text; the trailing " and " sits outside the u
        // tag, so it renders without underline.
        tv_licence_user2.setText(Html.fromHtml("<u>" + getString(R.string.defTermsCondition4) + "</u> and "));
        tv_licence_user3.setText(Html.fromHtml("<u>" + getString(R.string.defTermsCondition3) + ".</u>"));

        tv_licence_user2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityLogSign.isNetworkAvailable(MyApplication.sContext)) {
                    // The terms URL comes from the "defUrlTermsAndConditions" key, with null as
                    // the default when the key was never stored.
                    activityLogSign.openWebview(mSettings.getString("defUrlTermsAndConditions", null));
                } else {
                    Snackbar.make(rootView, getString(R.string.defNoInternet), Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        tv_licence_user3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityLogSign.isNetworkAvailable(MyApplication.sContext)) {
                    // Same flow as the terms link, but it reads the "defUrlLegalNotice" key.
                    activityLogSign.openWebview(mSettings.getString("defUrlLegalNotice", null));
                } else {
                    Snackbar.make(v, getString(R.string.defNoInternet), Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Init identifiant
                if (mSettings.getString("Uuid", "").isEmpty()) {
                    // A UUID is created only when the stored value is missing or empty, so later
                    // taps keep the first one. apply writes to disk asynchronously, but the
                    // in-memory preferences read on the next lines already return the new value.
                    mSettings.edit().putString("Uuid", UUID.randomUUID().toString()).apply();

                    // The Parse record is built only together with a fresh UUID, so each stored
                    // UUID is sent at most once from here. saveInBackground returns at once and
                    // does not block the click.
                    ParseObject mUUidValue = new ParseObject("Uuid");
                    mUUidValue.put("uuidValue", mSettings.getString("Uuid", ""));
                    mUUidValue.put("isSimulator", false);
                    mUUidValue.saveInBackground();
                }

                // The static flag is set before the host is finished, so it is already true once
                // the activity closes.
                InitialActivity.goToTimeline = true;
                activityLogSign.finish();

            }
        });

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replacing inside fragment_container with a back-stack entry lets Back return to
                // this screen. The four animators cover enter, exit, pop-enter and pop-exit, in
                // that order.
                FragmentLogin fragmentLogin = new FragmentLogin();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.slide_in_left, R.animator.exit_to_left, R.animator.enter_from_right, R.animator.slide_out_right)
                        .replace(R.id.fragment_container, fragmentLogin).addToBackStack("transaction").commit();
            }
        });
        create_account_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check if user is already connected to Google
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(ActivityLogSign.activity);

                // getLastSignedInAccount returns null when no Google account is cached for this
                // app, and that sends control straight to the chooser in the else branch.
                if (account != null) {
                    // if connect signOut first
                    mGoogleSignInClient.signOut()
                            .addOnCompleteListener(ActivityLogSign.activity, new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // after signOut, popup to choose another account
                                    Intent signInIntentAfterSignOut = mGoogleSignInClient.getSignInIntent();
                                    // This runs in onComplete whether or not the sign-out task
                                    // succeeded, so the chooser opens in either case.
                                    ActivityLogSign.activity.startActivityForResult(signInIntentAfterSignOut, RC_SIGN_IN);
                                }
                            });
                } else {
                    // else just show popup to choose an account
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    ActivityLogSign.activity.startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            }
        });

        return rootView;
    }

    /**
     * The same background event is posted on every resume and not only on view creation. It is
     * therefore sent again when this screen returns to the front, for instance after the sign-in
     * activity closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        //change background fragment
        EventBus.getDefault().post(new EventBusTitleOnboarding(false,false,null));
    }
}

/*
 * Runs the signup screen of onboarding. A terms checkbox gates the Google sign-in button and a
 * second connect button. Google sign-in signs out any cached account first, then starts the
 * sign-in intent on the static host activity. The request code depends on whether the "from"
 * argument is "fan", and the host handles the result by that code. The two terms links open web
 * views with URLs stored in the "Config" preferences. Other links stack the login fragment or a
 * fan variant of this same fragment on top. Title events are posted from onResume and onDestroy
 * depending on "from".
 */
package obvino.fr.app.gr.aum.composants.onBoarding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.GoogleConnectAPI;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusTitleOnboarding;

public class FragmentLogSign extends Fragment {

    /**
     * Set in onAttach only when the host is an ActivityLogSign and cleared in onDetach. The
     * terms-link handlers call openWebview through it.
     */
    private ActivityLogSign activityLogSign;

    private AppCompatCheckBox mCheckboxLicence;
    private TextView tv_licence_user2,tvLog,tvFan,btnLog,tv_licence_user3,titleSignup;
    private RelativeLayout layout_txt_bottom;
    List<String> permissions = Arrays.asList("email", "public_profile");
    /**
     * Opened once per instance through the application context. It supplies the legal-notice and
     * terms URLs by key.
     */
    SharedPreferences mSettings = MyApplication.sContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
    private MaterialButton google_connect2,sb_connect;

    private Boolean popClara = false;
    private Handler handler = new Handler();
    /**
     * Mirrors whether terms are accepted. It starts false, so the connect buttons begin disabled.
     * The click handler flips it only when a network is available.
     */
    private boolean checkbox = false;
    /**
     * Static and reassigned in every onCreateView, so it refers to the overlay of the most
     * recently created instance. Making it clickable lets it take touches rather than passing them
     * through.
     */
    public static RelativeLayout black_bg;
    /**
     * Holds the "from" argument ("fan", "artist" or null). It picks the title, the Google request
     * code and the title events posted on resume and destroy.
     */
    private String from = null;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof ActivityLogSign){
            this.activityLogSign = (ActivityLogSign) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activityLogSign = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login_signup_new, container, false);

        Typeface typeface = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-regular.ttf");
        Typeface typefaceSemiBold = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-semibold.ttf");

        mCheckboxLicence = (AppCompatCheckBox) view.findViewById(R.id.signup_checkbox_licence);
        tv_licence_user2 = (TextView) view.findViewById(R.id.tv_licence_user2);
        tv_licence_user3 = (TextView) view.findViewById(R.id.tv_licence_user3);
        btnLog = (TextView) view.findViewById(R.id.bt_log);

        tvLog = (TextView) view.findViewById(R.id.tv_log);
        tvFan = (TextView) view.findViewById(R.id.tv_fan);

        titleSignup = view.findViewById(R.id.titleSignup);
        black_bg = (RelativeLayout) view.findViewById(R.id.black_bg);
        layout_txt_bottom = view.findViewById(R.id.layout_txt_bottom);
        google_connect2 = view.findViewById(R.id.google_connect2);
        sb_connect = view.findViewById(R.id.sb_connect);
        black_bg.setClickable(true);


        SignInButton signInButtonGoogle = (SignInButton) view.findViewById(R.id.google_connect);

        tv_licence_user2.setTypeface(typeface);
        tv_licence_user3.setTypeface(typeface);
        google_connect2.setTypeface(typefaceSemiBold);
        sb_connect.setTypeface(typefaceSemiBold);
        btnLog.setTypeface(typeface);
        tvLog.setTypeface(typeface);
        tvFan.setTypeface(typeface);

        Bundle bundle = this.getArguments();
        if(bundle != null){
            from = bundle.getString("from",null);
        }

        // Only the fan variant shows the "create fan profile" heading. Other values keep
        // titleSignup in its layout state.
        if(from != null && from.equals("fan")){
            titleSignup.setText(getString(R.string.defCreateFanProfile));
            titleSignup.setTypeface(typefaceSemiBold);
            titleSignup.setVisibility(View.VISIBLE);
        }

        // Disables both connect buttons and tints the Google icon white until the terms box is
        // ticked.
        if(!checkbox){
            switchButtonEnable(false);
        }

        // set text
        tv_licence_user2.setText(Html.fromHtml(getString(R.string.defTermsCondition1) + " <u>" + getString(R.string.defTermsCondition3) + "</u>,"));
        tv_licence_user3.setText(Html.fromHtml("<u>" +  getString(R.string.defTermsCondition4) + "</u>."));
        tvLog.setText(getString(R.string.defLogAccount2019));

        final GoogleSignInOptions gso = new GoogleConnectAPI().initGoogleConnect();
        // The client is tied to the static host activity, so the sign-in result arrives in that
        // activity's onActivityResult under the request code chosen below.
        final GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(ActivityLogSign.activity, gso);

        google_connect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When an account is already cached, it signs out first and launches the intent
                // only after sign-out completes, so the earlier account is not reused without a
                // choice.
                if (GoogleSignIn.getLastSignedInAccount(ActivityLogSign.activity)!=null)
                    mGoogleSignInClient.signOut().addOnCompleteListener(ActivityLogSign.activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Intent signInIntent = mGoogleSignInClient.getSignInIntent();

                            // Using "fan".equals(from) keeps a null "from" working; null falls
                            // through to the general signup request code.
                            if("fan".equals(from)){
                                ActivityLogSign.activity.startActivityForResult(signInIntent, GoogleConnectAPI.GOOGLE_CONNECT_SIGNUP_FAN);
                            }else{
                                ActivityLogSign.activity.startActivityForResult(signInIntent, GoogleConnectAPI.GOOGLE_CONNECT_SIGNUP);
                            }
                        }
                    });
                else {
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();

                    if("fan".equals(from)){
                        ActivityLogSign.activity.startActivityForResult(signInIntent, GoogleConnectAPI.GOOGLE_CONNECT_SIGNUP_FAN);
                    }else{
                        ActivityLogSign.activity.startActivityForResult(signInIntent, GoogleConnectAPI.GOOGLE_CONNECT_SIGNUP);
                    }
                }

            }
        });

        tv_licence_user2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Offline, it only shows a snackbar. Online, it opens the legal-notice URL read
                // from Config under "defUrlLegalNotice".
                if (!ActivityLogSign.isNetworkAvailable(MyApplication.sContext))
                    Snackbar.make(view, getString(R.string.defNoInternet), Snackbar.LENGTH_SHORT).show();
                else {
                    String tac = mSettings.getString("defUrlLegalNotice", null);
                    activityLogSign.openWebview(tac);
                }

            }
        });

        tv_licence_user3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ActivityLogSign.isNetworkAvailable(MyApplication.sContext))
                    Snackbar.make(v, getString(R.string.defNoInternet), Snackbar.LENGTH_SHORT).show();
                else {
                    // Same pattern as the legal-notice link, but it reads the terms URL under
                    // "defUrlTermsAndConditions".
                    String tac = mSettings.getString("defUrlTermsAndConditions", null);
                    activityLogSign.openWebview(tac);
                }
            }
        });

        mCheckboxLicence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Offline, the click shows a snackbar and leaves the checkbox field and the
                // buttons as they were. Online, each click flips the field and enables or disables
                // the buttons to match.
                if (!ActivityLogSign.isNetworkAvailable(MyApplication.sContext))
                    Snackbar.make(view, getString(R.string.defNoInternet), Snackbar.LENGTH_SHORT).show();

                else {
                    if (!checkbox) {
                        checkbox = true;
                        switchButtonEnable(true);
                    }
                    else {
                        checkbox = false;
                        switchButtonEnable(false);
                    }
                }
            }
        });


        tvLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentLogin fragmentLogin = new FragmentLogin();
                // Uses add rather than replace, so this screen stays underneath and Back slides
                // the login fragment out to reveal it.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.slide_in_left,0,0,R.animator.slide_out_right)
                        .add(R.id.fragment_container,fragmentLogin)
                        .addToBackStack("transaction")
                        .commit();
            }
        });

        tvFan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fan route is a new instance of this class with from="fan", stacked on top of
                // the current one.
                FragmentLogSign fragmentLogSign = new FragmentLogSign();
                Bundle mBundle = new Bundle();
                mBundle.putString("from","fan");
                fragmentLogSign.setArguments(mBundle);

                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.slide_in_left,0,0,R.animator.slide_out_right)
                        .add(R.id.fragment_container,fragmentLogSign)
                        .addToBackStack("transaction")
                        .commit();
            }
        });


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending callback on the handler so none runs after the fragment is gone.
        handler.removeCallbacksAndMessages(null);

        // When the fan variant is destroyed, for example by Back, it posts the signup title again
        // for the screen beneath, since that screen may not post one itself.
        if(from != null && from.equals("fan")){
            EventBus.getDefault().post(new EventBusTitleOnboarding(true,false,getString(R.string.defSignup)));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The artist and fan variants post different flag pairs with the same signup title. The
        // fan variant also hides the bottom text layout. A null "from" posts nothing.
        if(from != null && from.equals("artist")){
            EventBus.getDefault().post(new EventBusTitleOnboarding(true,false,getString(R.string.defSignup)));
        }else if(from != null && from.equals("fan")){
            EventBus.getDefault().post(new EventBusTitleOnboarding(false,false,getString(R.string.defSignup)));
            layout_txt_bottom.setVisibility(View.GONE);
        }
    }

    /**
     * When enabling, it clears the Google icon tint so the icon shows its own colors. When
     * disabling, it tints the icon white. In both cases it sets the enabled state of both connect
     * buttons.
     */
    private void switchButtonEnable (Boolean b) {
        if (b) {
            google_connect2.setIconTint(null);
        }
        else {
            google_connect2.setIconTintResource(R.color.white);
        }
        google_connect2.setEnabled(b);
        sb_connect.setEnabled(b);
    }

}

/*
 * Hosts the sign-in, sign-up and onboarding screens by swapping fragments in one container and
 * showing a shared header above them. Intent extras chosen in onCreate decide the first fragment.
 * Later steps arrive as Spotify and Google results in onActivityResult and as EventBus events that
 * set the header and show snackbars. The instance also keeps form data that the fragments build up
 * across steps through its getters and setters. Static fields and helpers let other classes reach
 * the live instance and its header views.
 */
package obvino.fr.app.gr.aum.composants.onBoarding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentContainerView;

import com.badoualy.stepperindicator.StepperIndicator;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.spotify.sdk.android.auth.AuthorizationClient;
import com.spotify.sdk.android.auth.AuthorizationResponse;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.GoogleConnectAPI;
import obvino.fr.app.gr.aum.api.UserAPI;
import obvino.fr.app.gr.aum.common.Singlettonmaj;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.influencer.FragmentInfluencerEditProfile;
import obvino.fr.app.gr.aum.composants.musicStyle.FragmentMusicStyle;
import obvino.fr.app.gr.aum.composants.onBoarding.newonboarding.FragmentNewLogSign;
import obvino.fr.app.gr.aum.composants.onBoarding.newonboarding.tutorial.FragmentTutoOnboarding;
import obvino.fr.app.gr.aum.composants.spotify.SpotifyHelper;
import obvino.fr.app.gr.aum.composants.spotify.spotifyConnect.FragmentSpotifyConnect;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusTitleOnboarding;
import obvino.fr.app.gr.aum.eventbus.discovery.EventBusDiscoveryAddSelected;
import obvino.fr.app.gr.aum.utils.MessageUiUtils;
import obvino.fr.app.gr.aum.views.WebviewGeneric;

import timber.log.Timber;

public class ActivityLogSign extends AppCompatActivity {
    /**
     * Set and read by the influencer profile flow through the accessors at the end of the class;
     * it stays null until a fragment sets it.
     */
    private FragmentInfluencerEditProfile fragmentInfluencerEditProfile;
    private FragmentContainerView fragment_container;
    /**
     * These five flags are filled from the intent extras in onCreate and default to false when
     * there are no extras.
     */
    private boolean askStage = false;
    /**
     * Filled in when the activity object is built, so MyApplication.sContext must already be set
     * by then. Holds the "first_boot" and "Uuid" keys used below.
     */
    SharedPreferences mSettings = MyApplication.sContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
    private boolean goToLog = false;
    private boolean goToChoice = false;
    private boolean fromSettings = false;
    private boolean errorMigration = false;
    private Boolean isInfluencer = false;
    private Boolean isCurator = false;
    /**
     * These static fields hold the views and instance of the most recently created activity until
     * it is destroyed, so the static helpers below only work between onCreate and onDestroy.
     */
    public static boolean isLog;
    public static ImageView banniere;
    public static StepperIndicator indicator;
    public static TextView title_section;
    private RelativeLayout ll_activity, rlHeader;
    public static ImageView close;
    private String urlPlay;
    public static AppCompatActivity activity;
    private String imageUrl;
    /**
     * State built up across several fragments during Google sign-up and stage or profile creation,
     * kept here so it outlives any single fragment.
     */
    private GoogleSignInAccount account = null;
    private HashMap<String, String> authData = null;
    private int requestCodeCreateUser = 0;
    private String nameStage = null;
    private String urlValue = null;
    private String emailBusinness = null;
    private String referralCodeUsed = null;
    private Uri uriStageImage = null;
    /**
     * Starts as an empty list rather than null, but the setter can replace it with any list,
     * including null.
     */
    private ArrayList<String> listMusicStyleCreateApp = new ArrayList<>();
    private ParseObject referralUser = null;
    public static FrameLayout progressBarHolder;
    public static Window window;
    public static boolean StageCreated;
    public static boolean influencerProfileCreated;

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so the check guards against
        // onStart running again without a matching unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering in onStop means events posted while the activity is stopped are not
        // delivered here.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only clears the statics if they still point to this instance. An older instance
        // destroyed after a newer one was created must not wipe the newer one's views.
        if (activity == this) {
            activity = null;
            window = null;
            indicator = null;
            title_section = null;
            close = null;
            progressBarHolder = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        window = this.getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.white));
        if (Build.VERSION.SDK_INT >= 23) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // The font is loaded from the app assets and applied to the header title once the layout
        // is inflated.
        Typeface typeface = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-semibold.ttf");
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_onboarding_artist);
        indicator = findViewById(R.id.stepper_indicator);
        title_section = findViewById(R.id.title_section);
        ll_activity = findViewById(R.id.ll_activity);
        rlHeader = findViewById(R.id.rlHeader);
        close = findViewById(R.id.close);
        progressBarHolder = findViewById(R.id.progressBarHolder);
        title_section.setTypeface(typeface);
        // The static reference is published only after the header views are found, so the static
        // helpers see views that are ready.
        activity = ActivityLogSign.this;
        if (getIntent().getExtras() != null) {
            askStage = getIntent().getExtras().getBoolean("askStage");
            goToLog = getIntent().getExtras().getBoolean("goToLog");
            goToChoice = getIntent().getExtras().getBoolean("goToChoice");
            fromSettings = getIntent().getExtras().getBoolean("fromSettings");
            errorMigration = getIntent().getExtras().getBoolean("errorMigration");
        } else {
            askStage = false;
            goToLog = false;
            goToChoice = false;
            fromSettings = false;
            errorMigration = false;
        }
        fragment_container = findViewById(R.id.fragment_container);
        if (errorMigration) {
            Timber.i("passe dans error migration");
            Snackbar.make(ll_activity, getString(R.string.defGoogleConnectErrorMigration), Snackbar.LENGTH_LONG).setBackgroundTint(getResources().getColor(R.color.green_obvino)).setTextColor(getResources().getColor(R.color.white)).show();
        }
        // The flags are checked in a fixed order: askStage, then goToLog, then goToChoice, then
        // the default screen. For example, extras with both askStage and goToLog true open only
        // the stage choice screen. None of these transactions is added to the back stack, so
        // onBackPressed treats the first screen as the root.
        if (askStage) {
            FragmentCreateStageChoice fragmentCreateStageChoice = new FragmentCreateStageChoice();
            Bundle bundle = new Bundle();
            bundle.putBoolean("askStage", true);
            fragmentCreateStageChoice.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragmentCreateStageChoice).commit();
        } else if (goToLog) {
            FragmentLogin fragmentLogin = new FragmentLogin();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragmentLogin).commit();
        } else if (goToChoice) {
            // A missing "first_boot" key counts as true, so a fresh install gets the tutorial.
            // Both branches hide the header until an event shows it again.
            if (mSettings.getBoolean("first_boot", true)) {
                rlHeader.setVisibility(View.GONE);
                FragmentTutoOnboarding FragmentTutoOnboarding = new FragmentTutoOnboarding();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, FragmentTutoOnboarding).commit();
            } else {
                rlHeader.setVisibility(View.GONE);
                FragmentNewLogSign fragmentNewLogSign = new FragmentNewLogSign();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, fragmentNewLogSign).commit();
            }
        } else {
            FragmentLogSign fragmentLogSign = new FragmentLogSign();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragmentLogSign).commit();
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creates a device UUID only when none is stored yet. apply() updates the
                // in-memory preferences at once, so reading the key back on the next lines returns
                // the new value.
                final String prefUID = mSettings.getString("Uuid", "");
                if (prefUID.isEmpty()) {
                    String uuid = UUID.randomUUID().toString();
                    mSettings.edit().putString("Uuid", uuid).apply();

                    // Comme c'est la 1ere fois, envoi de l'UUID à Parse
                    ParseObject object = new ParseObject("Uuid");
                    object.put("uuidValue", mSettings.getString("Uuid", ""));
                    object.put("isSimulator", false);
                    object.saveInBackground();
                }
                // The flag is set before finish() so the timeline is opened once control goes back
                // to InitialActivity.
                InitialActivity.goToTimeline = true;
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // This check and the Google one below are independent if statements, so each request code
        // is matched separately.
        if (requestCode == SpotifyHelper.REQUEST_CODE) {
            AuthorizationResponse response = AuthorizationClient.getResponse(resultCode, intent);
            switch (response.getType()) {
                // On success the token is passed to the Spotify connect screen. That screen
                // replaces the current one and goes on the back stack, so Back returns to the
                // previous step.
                case TOKEN:
                    FragmentSpotifyConnect fragmentSpotifyConnect = new FragmentSpotifyConnect();
                    Bundle bundle = new Bundle();
                    bundle.putString("token", response.getAccessToken());
                    fragmentSpotifyConnect.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, fragmentSpotifyConnect)
                            .addToBackStack("transaction")
                            .commit();
                    break;
                case ERROR:
                    Timber.i("spotify error " + response.getError());
                    break;
                default:
                    Timber.i("spotify default");
                    break;
            }
        }

        if (requestCode == GoogleConnectAPI.GOOGLE_CONNECT_SIGNUP || requestCode == GoogleConnectAPI.GOOGLE_CONNECT_LOG || requestCode == GoogleConnectAPI.GOOGLE_CONNECT_SIGNUP_FAN) {
            GoogleConnectAPI googleConnectApi = new GoogleConnectAPI();
            Timber.i("passe dans google connect signup");
            // Google results for log-in, sign-up and fan sign-up are all handed off with their
            // request code and this activity, so the handler can tell the three flows apart.
            googleConnectApi.handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(intent), requestCode, ActivityLogSign.this);
        }
    }

    @Override
    public void onBackPressed() {
        // An empty back stack means the root screen is showing. On a first boot that did not come
        // from settings, Back asks before quitting; otherwise it just finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (mSettings.getBoolean("first_boot", true) && !fromSettings) {
                MessageUiUtils messageUiUtils = new MessageUiUtils();
                messageUiUtils.showDialogQuitApp(ActivityLogSign.this);
            } else {
                finish();
            }
        } else {
            // Leaving the stage choice screen also logs the user out on a background thread before
            // popping it.
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentCreateStageChoice) {
                new ActivityLogSign.LogOutAsync().execute();
                getSupportFragmentManager().popBackStack();
            } else if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentCreateStage) {
                // On the stage creation screen, the pop is skipped when the current fragment is
                // also a FragmentMusicStyle.
                if (!(getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentMusicStyle)) {
                    getSupportFragmentManager().popBackStack();
                }
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    public static boolean checkUrl(String url) {
        boolean result = true;

        if (url != null && !url.equals("")) {
            String regex = "^(https?|ftp)://.*$";
            result = url.matches(regex);
        }
        return result;
    }

    public static void showUserLicence(final Activity activity, String Title, String Url) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(Title);
        WebView view = new WebView(activity);
        view.loadUrl(Url);
        // Returning true after loading the link in the same WebView keeps clicked links inside the
        // dialog instead of passing them to another app.
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return true;
            }
        });
        alertDialog.setView(view);
        alertDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * This is an inner class, not static, because it reads the activity's mSettings. Its work runs
     * in doInBackground, off the main thread.
     */
    class LogOutAsync extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {
            UserAPI UserAPI = new UserAPI();
            UserAPI.clearidos();
            Singlettonmaj.getSinglettonmaj().setFistBoot(true);
            ParseUser.logOut();
            // commit() writes to disk synchronously, which is acceptable here because this runs on
            // the background thread.
            mSettings.edit().remove("Uuid").commit();
            InitialActivity.start = true;
            Intercom.client().logout();
            // The timer is shared and may never have been created, hence the null check. purge()
            // removes cancelled tasks, then cancel() stops the timer for good.
            if (InitialActivity.timer != null) {
                InitialActivity.timer.purge();
                InitialActivity.timer.cancel();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String resp) {
            super.onPostExecute(resp);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when an active network exists and reports itself connected. No active
        // network returns false.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Uses the static indicator, so it only works while an instance is alive, as the field comment
     * explains.
     */
    public static void displayHeaderIndicator(Boolean bool) {
        if (bool) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }
    }

    /**
     * With the default EventBus thread mode the handler runs on the posting thread, so these view
     * changes need the event to be posted from the main thread.
     */
    @Subscribe
    public void onEvent(EventBusTitleOnboarding event) {
        Timber.i("event title onboarding " + event.indicator + " " + event.close + " " + event.Titre);

        // A null title hides the whole header, including the indicator and close button inside it.
        // The two flags below still set their own visibility either way.
        if (event.Titre != null) {
            title_section.setText(event.Titre);
            rlHeader.setVisibility(View.VISIBLE);
        } else {
            rlHeader.setVisibility(View.GONE);
        }
        if (event.indicator) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }
        if (event.close) {
            close.setVisibility(View.VISIBLE);
        } else {
            close.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onSnackbarToShowEvent(SnackbarToShowEvent snackbarToShow){
        // Null or empty messages are ignored, so posting an empty event shows nothing.
        if(snackbarToShow.getMessage() != null && !snackbarToShow.getMessage().isEmpty()){
            Snackbar.make(ll_activity, snackbarToShow.getMessage(), Snackbar.LENGTH_LONG)
                    .setBackgroundTint(getResources().getColor(R.color.green_obvino))
                    .setTextColor(getResources().getColor(R.color.white))
                    .show();
        }
    }

    /**
     * An empty or null field gets a one-space error text and returns false. The single space is
     * enough to put the layout into its error state. It also posts a "validateBtn" event with
     * true. For example, a blank name field returns false, and "Obvino" returns true with the
     * error cleared.
     */
    public static boolean checkForm(TextInputLayout layout, TextInputEditText field) {
        boolean valid;
        if (field.getText() == null || field.getText().toString().equals("")) {
            valid = false;
            displayError(true, layout, " ");
            EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
        } else {
            valid = true;
            displayError(false, layout, null);
        }
        return valid;
    }

    /**
     * When bool is false the error is cleared and message is ignored. When bool is true, a null
     * message also clears it.
     */
    public static void displayError(Boolean bool, TextInputLayout layout, String message) {
        if (bool) {
            layout.setError(message);
        } else {
            layout.setError(null);
        }
    }


    /**
     * The web page replaces the current screen and goes on the back stack, so Back returns to the
     * previous fragment. The four animations are, in order, enter, exit, pop enter and pop exit.
     */
    public void openWebview(String url) {

        WebviewGeneric webviewGeneric = new WebviewGeneric();
        Bundle Args = new Bundle();
        Args.putString("url", url);
        Args.putBoolean("backgroundManager", false);
        webviewGeneric.setArguments(Args);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.exit_to_left, R.animator.enter_from_right, R.animator.slide_out_right)
                .replace(R.id.fragment_container, webviewGeneric)
                .addToBackStack("transaction")
                .commit();
    }

    /**
     * Embedded influencer profile create
     */

    public Boolean getInfluencer() {
        // Starts as false from the field initializer; a setter can make it null.
        return isInfluencer;
    }

    public void setInfluencer(Boolean influencer) {
        isInfluencer = influencer;
    }

    public Boolean getCurator() {
        // Starts as false like isInfluencer and can be set to null.
        return isCurator;
    }

    public void setCurator(Boolean curator) {
        isCurator = curator;
    }

    public FragmentInfluencerEditProfile getFragmentInfluencerEditProfile() {
        return fragmentInfluencerEditProfile;
    }

    public void setFragmentInfluencerEditProfile(FragmentInfluencerEditProfile fragmentInfluencerEditProfile) {
        this.fragmentInfluencerEditProfile = fragmentInfluencerEditProfile;
    }

    /**
     * Embedded stage profile create
     */

    public ArrayList<String> getListMusicStyleCreateApp() {
        // Returns the list itself, not a copy, so a fragment that changes the result also changes
        // the stored selection.
        return listMusicStyleCreateApp;
    }

    public void setListMusicStyleCreateApp(ArrayList<String> listMusicStyleCreateApp) {
        this.listMusicStyleCreateApp = listMusicStyleCreateApp;
    }

    public String getNameStage() {
        // Null until the stage creation flow calls the setter.
        return nameStage;
    }

    public void setNameStage(String nameStage) {
        this.nameStage = nameStage;
    }

    public String getUrlValue() {
        return urlValue;
    }

    public void setUrlValue(String urlValue) {
        this.urlValue = urlValue;
    }

    public String getUrlPlay() {
        return urlPlay;
    }

    public void setUrlPlay(String urlPlay) {
        this.urlPlay = urlPlay;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Uri getUriStageImage() {
        // Holds the image chosen for the stage; null until the stage creation flow sets one.
        return uriStageImage;
    }

    public void setUriStageImage(Uri uriStageImage) {
        this.uriStageImage = uriStageImage;
    }

    /**
     * Embedded google connect in login/signup
     */

    public GoogleSignInAccount getAccount() {
        // Null until the Google sign-in flow stores an account here.
        return account;
    }

    public void setAccount(GoogleSignInAccount account) {
        this.account = account;
    }

    public HashMap<String, String> getAuthData() {
        // Returns the stored map itself, or null if the sign-in flow has not set one.
        return authData;
    }

    public void setAuthData(HashMap<String, String> authData) {
        this.authData = authData;
    }

    public int getRequestCodeCreateUser() {
        // Zero until a sign-up flow stores its request code.
        return requestCodeCreateUser;
    }

    public void setRequestCodeCreateUser(int requestCodeCreateUser) {
        this.requestCodeCreateUser = requestCodeCreateUser;
    }

    public String getEmailBusinness() {
        return emailBusinness;
    }

    public void setEmailBusinness(String emailBusinness) {
        this.emailBusinness = emailBusinness;
    }

    public ParseObject getReferralUser() {
        // Null when no referral has been stored by the sign-up flow.
        return referralUser;
    }

    public void setReferralUser(ParseObject referralUser) {
        this.referralUser = referralUser;
    }

    public String getReferralCodeUsed() {
        return referralCodeUsed;
    }

    public void setReferralCodeUsed(String referralCodeUsed) {
        this.referralCodeUsed = referralCodeUsed;
    }
}

/*
 * Main screen of the app: it hosts one fragment container, a top toolbar with a search view, and a
 * bottom navigation bar whose tabs depend on the user's role. Navigation runs through three paths:
 * tab selections in the bottom-bar listener, EventBus events handled by the @Subscribe methods
 * (mainly onChangeFragment, which maps a screen name to a fragment), and flags that other screens
 * set on static fields and that onPostResume reads and clears. Every path opens screens through
 * the push* helpers, which replace or stack fragments on the back stack, and most paths are gated
 * by checkIfBanned and checkIfMaintenance. Many public static fields (sActivity, app, appManaged,
 * recherche, type) are shared with other classes as process-wide state. The constructor reads
 * settings and runs injection. onCreate must bind the views before any listener or subscriber
 * touches them.
 */
package obvino.fr.app.gr.aum.composants;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.transition.platform.MaterialSharedAxis;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.spotify.sdk.android.auth.AuthorizationClient;
import com.spotify.sdk.android.auth.AuthorizationResponse;
import com.squareup.picasso.Picasso;

import io.intercom.android.sdk.Intercom;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.AppAPI;
import obvino.fr.app.gr.aum.api.CollabzAPI;
import obvino.fr.app.gr.aum.api.CreateStageAPI;
import obvino.fr.app.gr.aum.api.DistributionAPI;
import obvino.fr.app.gr.aum.api.GoogleConnectAPI;
import obvino.fr.app.gr.aum.api.MusicMatchMakerAPI;
import obvino.fr.app.gr.aum.api.PromotionAPI;
import obvino.fr.app.gr.aum.api.UserAPI;
import obvino.fr.app.gr.aum.common.Singlettonmaj;
import obvino.fr.app.gr.aum.composants.discovery.FragmentDiscovery;
import obvino.fr.app.gr.aum.composants.distribution.FragmentDistribution;
import obvino.fr.app.gr.aum.composants.distribution.commonMethod.CommonMethod;
import obvino.fr.app.gr.aum.composants.distribution.commonMethod.DistributionConfigurationData;
import obvino.fr.app.gr.aum.composants.distribution.money.FragmentMoney;
import obvino.fr.app.gr.aum.composants.distribution.money.FragmentMoneyWithdraw;
import obvino.fr.app.gr.aum.composants.distribution.releasesList.FragmentReleaseDetail;
import obvino.fr.app.gr.aum.composants.distribution.releasesList.FragmentReleasesList;
import obvino.fr.app.gr.aum.composants.distribution.stream.FragmentStream;
import obvino.fr.app.gr.aum.composants.favorite.FragmentFavorite;
import obvino.fr.app.gr.aum.composants.feature.FragmentFeaturePage;
import obvino.fr.app.gr.aum.composants.inapp.premium.ActivityIAP;
import obvino.fr.app.gr.aum.composants.inapp.service.NewBillingManager;
import obvino.fr.app.gr.aum.composants.influencer.FragmentInfluencerEditProfile;
import obvino.fr.app.gr.aum.composants.influencer.FragmentInfluencerProfile;
import obvino.fr.app.gr.aum.composants.maintenance.FragmentMaintenance;
import obvino.fr.app.gr.aum.composants.manager.newInterface.FragmentInterfaceManager2020;
import obvino.fr.app.gr.aum.composants.manager.premiumServices.FragmentDailyContact;
import obvino.fr.app.gr.aum.composants.manager.premiumServices.FragmentDailyContactFirst;
import obvino.fr.app.gr.aum.composants.manager.premiumServices.FragmentDailyTips;
import obvino.fr.app.gr.aum.composants.manager.premiumServices.FragmentHelpManager;
import obvino.fr.app.gr.aum.composants.manager.premiumServices.FragmentMusicMatchMaker;
import obvino.fr.app.gr.aum.composants.manager.premiumServices.FragmentServiceGeneral;
import obvino.fr.app.gr.aum.composants.more.FragmentMore;
import obvino.fr.app.gr.aum.composants.more.FragmentMoreDetails;
import obvino.fr.app.gr.aum.composants.more.FragmentOthers;
import obvino.fr.app.gr.aum.composants.mozaic.ActivityGame;
import obvino.fr.app.gr.aum.composants.mozaic.FragmentMozaic;
import obvino.fr.app.gr.aum.composants.mozaic.FragmentSearch;
import obvino.fr.app.gr.aum.composants.mozaic.FragmentTuile;
import obvino.fr.app.gr.aum.composants.musicStyle.FragmentMusicStyle;
import obvino.fr.app.gr.aum.composants.notificationCenter.FragmentNotificationList;
import obvino.fr.app.gr.aum.composants.notificationCenter.FragmentNotificationSettings;
import obvino.fr.app.gr.aum.composants.notificationCenter.NotificationAdapter;
import obvino.fr.app.gr.aum.composants.onBoarding.ActivityLogSign;
import obvino.fr.app.gr.aum.composants.profil.ui.FragmentMostFollowed;
import obvino.fr.app.gr.aum.composants.promotion.FragmentPromotion;
import obvino.fr.app.gr.aum.composants.promotion.FragmentPromotionSubmit;
import obvino.fr.app.gr.aum.composants.promotion.FragmentPromotionWallet;
import obvino.fr.app.gr.aum.composants.promotion.PromotionConfigurationData;
import obvino.fr.app.gr.aum.composants.promotion.deals.FragmentPromotionDeals;
import obvino.fr.app.gr.aum.composants.referral.FragmentReferral;
import obvino.fr.app.gr.aum.composants.splashscreen.view.SplashActivity;
import obvino.fr.app.gr.aum.composants.spotify.SpotifyHelper;
import obvino.fr.app.gr.aum.composants.stage.FragmentArtistStage;
import obvino.fr.app.gr.aum.composants.stage.FragmentEditArtistStage;
import obvino.fr.app.gr.aum.composants.stage.FragmentEditBio;
import obvino.fr.app.gr.aum.composants.stage.FragmentStageBio;
import obvino.fr.app.gr.aum.composants.statistiques.FragmentStatistiques;
import obvino.fr.app.gr.aum.composants.talentScout.FragmentEditTalentScout;
import obvino.fr.app.gr.aum.composants.talentScout.FragmentTalentScout;
import obvino.fr.app.gr.aum.composants.trendyDiscoveries.FragmentTrendyDiscovery;
import obvino.fr.app.gr.aum.core.analytics.MyIntercom;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.core.events.ToastToShowEvent;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.di.common.InjectorHelper;
import obvino.fr.app.gr.aum.eventbus.EventBusApp;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeIconBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusDelog;
import obvino.fr.app.gr.aum.eventbus.EventBusGallery;
import obvino.fr.app.gr.aum.eventbus.EventBusHideBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusImage;
import obvino.fr.app.gr.aum.eventbus.EventBusLogin;
import obvino.fr.app.gr.aum.eventbus.EventBusMusic;
import obvino.fr.app.gr.aum.eventbus.EventBusMusicData;
import obvino.fr.app.gr.aum.eventbus.EventBusPopUp;
import obvino.fr.app.gr.aum.eventbus.EventBusRecherche;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;
import obvino.fr.app.gr.aum.utils.MessageUiUtils;
import obvino.fr.app.gr.aum.utils.TypoAll;
import obvino.fr.app.gr.aum.utils.Utils;
import obvino.fr.app.gr.aum.views.WebviewGeneric;

import timber.log.Timber;

/**
 * Main activity hosting the fragment container, the top toolbar and the bottom navigation menu.
 */
public class InitialActivity extends AppCompatActivity implements FragmentMozaic.Mozaiccallback, FragmentTuile.Tuilecallback, FragmentFeaturePage.FeaturePageCallback {
    //--------CONSTANT OPERATION BY THE APP----------
    public static String ToolbarLoupe = "SEARCH";
    /**
     * Tokens that toolbarManager looks for with contains() in EventBusToolbarTop.option. An option
     * containing title keeps titleSection as the toolbar text. An option containing ToolbarLoupe
     * shows the search view.
     */
    public static String title = "TITLE";
    public static String FondApp = "FONAPP";
    public static String IconBlanc = "SBBLANC";
    public static String addArtistFb = "ADDARTISTFB";
    /**
     * Cleared again in onDestroy, together with freePlaylistdisplay and the timer.
     */
    public static Boolean firstSessionPopPlaylist = false;
    /**
     * Holds the most recently created instance, assigned in onCreate. Other classes and this
     * class's callbacks use it to start activities and to build dialogs without holding their own
     * context.
     */
    public static InitialActivity sActivity;
    //--------STATIC VARIABLES USED AS TEMP VARIABLES----------
    public static String recherche = "", type = "none";
    /**
     * The stage currently shown. setApp writes it together with FragmentFeaturePage.app. getapp(),
     * the favorite button and the share button read it.
     */
    public static ParseObject app = null;//singleton holding the displayed stage to user
    public static ParseObject appExtended = null;
    /**
     * Set back to true by both logout paths (the ASKSTAGE dialog and logOutUser).
     */
    public static Boolean start = true;
    /**
     * Both logout paths purge and cancel it. onDestroy cancels it and then sets it to null.
     */
    public static Timer timer = null;
    public static ArrayList<String> stageInLabel = new ArrayList<>();
    /**
     * One-shot flag. onPostResume clears it, restores the user menu and selects the discovery tab.
     */
    public static boolean goToTimeline = false;
    public static boolean freePlaylistdisplay = false;
    /**
     * Text that toolbarManager shows when the option contains the title token. Any other option
     * overwrites it with the default name.
     */
    public static String titleSection;
    /**
     * Stage of the logged-in manager. Logout sets it to null. The STATS route and the music-style
     * limit check read it, and both do nothing while it is null.
     */
    public static ParseObject appManaged = null; // singleton -> Parse Stage object managed by the User logged
    /**
     * Extra key that holds a URI string in the result intent of request code 0, which
     * onActivityResult parses.
     */
    public static final String EXTRA_MESSAGE = "URI";
    /**
     * Private "Config" preferences. The constructor reads them, so they come from the application
     * context and not from this activity.
     */
    SharedPreferences mSettings;
    /**
     * Assigned in onCreate. onResume calls it as well, which works because the lifecycle always
     * runs onCreate first.
     */
    Singlettonmaj singlettonmaj;
    Typeface typeface;

    //--------UI ELEMENTS----------
    @Inject
    MessageUiUtils mMessageUtil;
    /**
     * Injected in the constructor. onCreate registers this activity on it and on
     * EventBus.getDefault(). Each registration is guarded by isRegistered, because registering the
     * same subscriber twice throws.
     */
    @Inject
    EventBus mEventBus;
    protected ProgressDialog mProgressDialog;
    @BindView(R.id.fond)
    RelativeLayout mMainActivityLL;
    @BindView(R.id.squelette_rl_background_opacity)
    RelativeLayout mRlOpacity;
    @BindView(R.id.toolbartop)
    RelativeLayout mToolbartop;
    @BindView(R.id.logotoolbar)
    ImageView mLogoToolbar;
    @BindView(R.id.logotoolbarblanc)
    ImageView mLogoToolbarblanc;
    @BindView(R.id.btn_favorite)
    ImageView mBtnFavorite;
    @BindView(R.id.btn_share_stage)
    ImageView mBtnShareStage;
    /**
     * SearchView of the toolbar. Its internal text field is looked up through the androidx id
     * search_src_text and stored in editsearch.
     */
    @BindView(R.id.searchviewtoolbar)
    SearchView mSearchview;
    @BindView(R.id.imageapp)
    ImageView mImageApp;
    @BindView(R.id.squelette_iv_background)
    ImageView mIvBackground;
    @BindView(R.id.title_section)
    TextView title_section;
    /**
     * pushFragment and pushFragmentBundle make it visible before each replace.
     */
    @BindView(R.id.fragment_container)
    FragmentContainerView mFragmentContainer;
    @BindView(R.id.titrefeature)
    TextView mTitreFeature;
    /**
     * Static view references, looked up by id in onCreate so that other classes can reach them.
     */
    public static ImageView imagetuto, mBtnHelp;
    public static TextView mBtnValidate;
    public static FrameLayout progressBarHolder;
    public static Window window;
    /**
     * Support fragment manager, assigned in onCreate. Every push helper silently skips its
     * transaction while it is null.
     */
    public FragmentManager fragmentManager;
    private TypoAll typoAll;
    private BottomNavigationView bottomNavigationView;
    /**
     * Badge attached to the menu_more item. displayNotificationBadge shows or hides it according
     * to the user's configuration.
     */
    private BadgeDrawable badgeMaterial;

    //--------DATA----------
    private Bundle savedbundle;
    /**
     * Internal EditText of mSearchview. The submit listener reads the query text from it.
     */
    private EditText editsearch;
    private Boolean isfav;
    /**
     * Starts as "none". Written through the callback setter and saved in onSaveInstanceState.
     */
    private String titre;
    private Boolean music;
    /**
     * Short-timer value from preferences, 30 when the key "defShortTimer" is missing.
     */
    private int tempNotif;
    /**
     * Passed to AppAPI.goToSettingsManager when the manager tab opens. It becomes true after a
     * stage is created and false after a manager logs in.
     */
    private boolean firstAccess;
    private SpotifyHelper spotifyHelper;
    private ParseObject distributionReleaseData;
    private Boolean justReleaseDistrib;
    /**
     * Conversion factor, 1.2 by default, exposed through getTauxDollarsToSbCoin and
     * setTauxDollarsToSbCoin.
     */
    private float tauxDollarsToSbCoin = 1.2F;
    //--------SERVICES----------
    private UserAPI userAPI;
    DistributionAPI distributionAPI;

    /**
     * Runs before onCreate, when the activity has no usable context yet. Preferences and the font
     * asset are therefore loaded from MyApplication.sContext. Injection also runs here, so
     * mMessageUtil and mEventBus are set before onCreate.
     */
    public InitialActivity() {
        mSettings = MyApplication.sContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
        typeface = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-bold.ttf");
        userAPI = new UserAPI();
        titre = "none";
        music = false;
        // Reads the stored short-timer value, falling back to 30.
        tempNotif = mSettings.getInt("defShortTimer", 30);
        firstAccess = false;
        typoAll = new TypoAll();
        spotifyHelper = new SpotifyHelper();
        distributionReleaseData = null;
        justReleaseDistrib = false;
        distributionAPI = new DistributionAPI();
        // Fills the @Inject fields from the global component.
        InjectorHelper.getGlobalComponent().inject(this);
    }

    public TypoAll getTypoAll() {
        return this.typoAll;
    }

    public BottomNavigationView getBottomNavigationView() {
        return bottomNavigationView;
    }

    @Override
    protected void onResume() {
        // On every resume, registers the user with Intercom and, when someone is logged in,
        // refetches the user in the background and reloads their configuration.
        MyIntercom.registerNewUserIntercom(ParseUser.getCurrentUser());
        if (ParseUser.getCurrentUser() != null) {
            ParseUser.getCurrentUser().fetchInBackground();
            UserAPI.checkUserConfiguration();
            singlettonmaj.initSettingsManager();
        }
        // The distribution and promotion configuration and the billing check run again on each
        // resume. The maintenance flags that checkIfMaintenance reads therefore follow the latest
        // configuration.
        distributionAPI.checkDistribTagIntercom();
        DistributionConfigurationData.initDistributionConfiguration();
        PromotionConfigurationData.initValuePromotionConfig();
        NewBillingManager newBillingManager = new NewBillingManager();
        // Billing is started with the static sActivity, which onCreate has set by this point.
        newBillingManager.initializeBilling(sActivity, "checkInApp", null);
        super.onResume();
    }

    /**
     * Flag held for other screens of the distribution flow. This class only stores it.
     */
    public Boolean getJustReleaseDistrib() {
        return justReleaseDistrib;
    }

    public void setJustReleaseDistrib(Boolean justReleaseDistrib) {
        this.justReleaseDistrib = justReleaseDistrib;
    }

    /**
     * Release data kept on the activity so that distribution screens can pass it between each
     * other.
     */
    public ParseObject getDistributionReleaseData() {
        return distributionReleaseData;
    }

    public void setDistributionReleaseData(ParseObject distributionReleaseData) {
        this.distributionReleaseData = distributionReleaseData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers on the default bus before the layout is set. The isRegistered guard stops a
        // duplicate registration from throwing.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        window = getWindow();
        this.sActivity = this;

        // Horizontal shared-axis transitions. Exit moves forward and reenter moves backward, so
        // returning to this activity slides the opposite way.
        MaterialSharedAxis exitTransition = new MaterialSharedAxis(MaterialSharedAxis.X, true);
        MaterialSharedAxis reenterTransition = new MaterialSharedAxis(MaterialSharedAxis.X, false);
        getWindow().setExitTransition(exitTransition);
        getWindow().setReenterTransition(reenterTransition);
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout must be set before findViewById and before ButterKnife.bind, which runs a few
        // lines below.
        setContentView(R.layout.activity_initial);
        //------INITIALIZING VARIABLES--------------------
        fragmentManager = getSupportFragmentManager();
        singlettonmaj = Singlettonmaj.getSinglettonmaj();
        // Removes every notification this app has posted as soon as the main screen opens.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        //------LIGHT STATUS BAR--------
        setLightStatusBar();
        //------INTERCOM--------
        Intercom.client().handlePushMessage();
        //------BUTTERKNIFE  --------------------
        ButterKnife.bind(this);
        //------INITIALIZATION PARTS IF CONNECTED --------------------
        if (ParseUser.getCurrentUser() != null) {
            // check users config
            UserAPI.checkUserConfiguration();
            // Runs only for a logged-in user. askNotificationPermission prompts at most once.
            // customDialogAskEmailBusiness opens only while the user has no businessEmail. Token
            // and referral setup are started here as well.
            singlettonmaj.initSettingsManager();
            askNotificationPermission();
            userAPI.getTokenFirebase();
            customDialogAskEmailBusiness();
            userAPI.initReferralCode();
        }
        //Init users config
        AppAPI.setAppManaged();
        // These loads run for guests too. The stage, collaboration list, distribution draft and
        // configuration are requested for everyone.
        CollabzAPI.getCollabzList();
        distributionAPI.getDataDistribDraft();
        distributionAPI.checkDistribTagIntercom();
        DistributionConfigurationData.initDistributionConfiguration();
        PromotionConfigurationData.initValuePromotionConfig();
        /* If user null */
        if (ParseUser.getCurrentUser() == null)
            mSettings.edit().remove("stageCreated").apply();
        displayPopUpMigationFbUser();
        //------UI ELEMENTS INSTANCIATION --------------------
        editsearch = (EditText) mSearchview.findViewById(R.id.search_src_text);
        imagetuto = (ImageView) findViewById(R.id.imagetuto);
        mBtnValidate = (TextView) findViewById(R.id.validate);
        mBtnHelp = (ImageView) findViewById(R.id.helpManager);
        progressBarHolder = (FrameLayout) findViewById(R.id.progressBarHolder);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Creates the badge now, so that displayNotificationBadge(true) has something to show.
        badgeMaterial = bottomNavigationView.getOrCreateBadge(R.id.menu_more);

        //------INITIALIZATION PARTS FOR ALL USERS  --------------------
        if (!mEventBus.isRegistered(this))
            mEventBus.register(this);
        // Stored for later use. The tab selection below also depends on whether this bundle is
        // null.
        savedbundle = savedInstanceState;
        // A logged-in user without accountManager gets the user menu. Guests and managers keep the
        // menu from the layout.
        setupNavigationViewSearch(false);
        title_section.setTypeface(typeface);
        MusicMatchMakerAPI.callNodeGetMMData();

        // Each tab selection first checks the site-wide ban. For a banned user the check shows a
        // pop-up and the listener returns false, so the tab does not become selected. Calling
        // setSelectedItemId elsewhere also goes through this listener.
        bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                if (checkIfBanned("allObvino")) {
                    // Reloads the managed stage and the collaboration list off the main thread on
                    // every tab change.
                    new NavBarAsyncTask().execute();
                    if (item.getItemId() == R.id.menu_discovery) {
                        pushFragment(new FragmentDiscovery(),"DISCOVERY");
                        return true;
                    }
                    if (item.getItemId() == R.id.menu_for_you) {
                        pushFragment(new FragmentMozaic(),"MOZAIC");
                        return true;
                    }
                    if (item.getItemId() == R.id.menu_manager) {
                        // A guest gets the FAV pop-up, which opens the login screen. Because &&
                        // binds tighter than ||, a logged-in user counts as a manager when
                        // accountManager is true or the stageCreated preference is true. Example:
                        // accountManager false with stageCreated true gives isManager = true.
                        boolean isManager = false;
                        if(ParseUser.getCurrentUser() == null)
                            EventBus.getDefault().post(new EventBusPopUp("FAV"));
                        else if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("accountManager") || mSettings.getBoolean("stageCreated", false))
                            isManager = true;
                        if (isManager) {
                            // With stageCreated set, the STAGE pop-up is shown instead of opening
                            // the manager settings.
                            if (mSettings.getBoolean("stageCreated", false)) {
                                EventBus.getDefault().post(new EventBusPopUp("STAGE"));
                            } else {
                                MyIntercom.registerNewUserIntercom(ParseUser.getCurrentUser());
                                AppAPI appAPI = new AppAPI();
                                appAPI.goToSettingsManager(firstAccess);
                            }
                        }
                        // Returns true even when nothing was opened, so the tab still shows as
                        // selected.
                        return true;
                    }
                    if (item.getItemId() == R.id.menu_more) {
                        pushFragment(new FragmentMore(),"SETTINGS");
                        return true;
                    }
                    if (item.getItemId() == R.id.menu_distribution) {
                        // Same manager rule as the manager tab. The distribution screen opens only
                        // when its maintenance flag is off.
                        boolean isManager = false;
                        if(ParseUser.getCurrentUser() == null)
                            EventBus.getDefault().post(new EventBusPopUp("FAV"));
                        else if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("accountManager") || mSettings.getBoolean("stageCreated", false))
                            isManager = true;
                        if (isManager) {
                            if(checkIfMaintenance("distribution"))
                                pushFragment(new FragmentDistribution(),"distrib");
                        }
                        return true;
                    }
                    if (item.getItemId() == R.id.menu_search) {
                        pushFragment(new FragmentSearch(),"SEARCH");
                        return true;
                    }
                    if (item.getItemId() == R.id.menu_promotion) {
                        // The ban check runs first, and && short-circuits, so a banned user never
                        // triggers the maintenance redirect.
                        if(checkIfBanned("promotion") && checkIfMaintenance("promotion"))
                            pushFragment(new FragmentPromotion(), "PROMOTION");
                        return true;
                    }
                    if (item.getItemId() == R.id.menu_profil) {
                        if (ParseUser.getCurrentUser() != null) {

                            // Influencers and curators get their own profile screen. Other
                            // logged-in users get the talent-scout screen, built from a bundle
                            // that holds their ParseUser and opened with the horizontal slide.
                            // Guests get nothing, but the tab is still selected.
                            if(Utils.checkIfUserIsInfluencerOrCurator()){
                                pushFragment(new FragmentInfluencerProfile(),"IFPROFILE");
                            }else {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("user", ParseUser.getCurrentUser());

                                pushFragmentBundleSlide(new FragmentTalentScout(), bundle, false);
                            }
                        }
                        return true;
                    }
                }
                // Reached only when the site-wide ban check fails, or for a menu id not handled
                // above.
                return false;
            }
        });

        // Hides the notification badge and then shows it again if the user configuration reports
        // new notifications.
        checkIfNotifToDisplay();
        checkIfdisplayPopUpLimitStylesStage();

        // The starting tab is only picked on a fresh launch, not when the activity is recreated.
        if (savedInstanceState == null) {
            // "first_boot" defaults to true when missing. On that path a guest is sent to the
            // login screen with goToChoice, and a logged-in user lands on discovery.
            if (mSettings.getBoolean("first_boot", true)) {
                if (ParseUser.getCurrentUser() == null) {
                    Intent intent = new Intent(sActivity, ActivityLogSign.class);
                    intent.putExtra("goToChoice", true);
                    sActivity.startActivity(intent);
                }
                else {
                    bottomNavigationView.setSelectedItemId(R.id.menu_discovery);
                }
            } else {
                // On later launches the starting tab follows the role: managers get the manager
                // tab, influencers and curators get the profile tab, everyone else gets discovery.
                // setSelectedItemId fires the listener above, which pushes the fragment.
                if (ParseUser.getCurrentUser() != null){
                    if (ParseUser.getCurrentUser().getBoolean("accountManager")) {
                        bottomNavigationView.setSelectedItemId(R.id.menu_manager);
                    } else if (Utils.checkIfUserIsInfluencerOrCurator()) {
                        bottomNavigationView.setSelectedItemId(R.id.menu_profil);
                    } else bottomNavigationView.setSelectedItemId(R.id.menu_discovery);
                }
                else {
                    bottomNavigationView.setSelectedItemId(R.id.menu_discovery);
                }

            }
        }

        // Deep-link targets left by SplashActivity in static fields. Only the first non-null one
        // is handled: a shared stage, then a shared profile, then the premium offer.
        if(SplashActivity.stageId != null){
            new AppAPI().openSharedStage();
        }else if(SplashActivity.profileId != null){
            new PromotionAPI().openSharedProfile();
        } else if(SplashActivity.premiumYearly){
            // The yearly list is the default. When both flags are set, the monthly extra
            // overwrites it. Both flags are cleared after launch so the offer does not open again.
            Intent intent = new Intent(InitialActivity.sActivity, ActivityIAP.class);
            intent.putExtra("type","listPremiumYearly");
            if(SplashActivity.premiumMonthly ){
                intent.putExtra("type","listPremiumMonthly");
            }
            sActivity.startActivity(intent);
            SplashActivity.premiumYearly = false;
            SplashActivity.premiumMonthly = false;
        }

        mSearchview.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // Shows the section title again when the search view closes. Returning false
                // leaves the SearchView to collapse itself.
                title_section.setVisibility(View.VISIBLE);
                return false;
            }
        });

        mSearchview.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Hides the section title while the search field has focus, giving the search
                // field room in the toolbar.
                if (b)
                    title_section.setVisibility(View.GONE);
            }
        });

        mSearchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Stores the query in the static recherche, so the Mozaiccallback getters return
                // it, then posts it on the default bus. Returning false leaves the submit to the
                // SearchView's default handling.
                recherche = editsearch.getText().toString();
                FragmentMozaic.titreBloc = "Results";
                EventBus.getDefault().post(new EventBusRecherche(editsearch.getText().toString()));
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone starts no search; only submit does.
                return false;
            }
        });


    }

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        outstate.putString("recherche", recherche);
        outstate.putString("type", type);
        outstate.putString("titre", titre);
        outstate.putBoolean("music", music);

    }

    /**
     * Does nothing for a null bundle. Otherwise it restores the search state and looks up the
     * displayed stage by the id stored under "appid".
     */
    private void restore(Bundle state) {

        if (state != null) {
            type = state.getString("type");
            recherche = state.getString("recherche");
            titre = state.getString("titre");
            app = AppAPI.getAppById(state.getString("appid"));
            music = state.getBoolean("music");
        }
    }

    /**
     * Define different bottom navigation set menu according to the user
     *
     * @param artist - user from a stage or not
     */
    private void setupNavigationViewSearch(Boolean artist) {
        // With artist true, the artist menu replaces the current one. clear() runs first because
        // inflateMenu adds items to the existing menu. Guests and non-managers are also moved to
        // discovery.
        if (artist) {
            bottomNavigationView.getMenu().clear();
            bottomNavigationView.inflateMenu(R.menu.bottom_navigation_menu_artist);
            if(ParseUser.getCurrentUser() == null || (ParseUser.getCurrentUser() != null && !ParseUser.getCurrentUser().getBoolean("accountManager"))){
                bottomNavigationView.setSelectedItemId(R.id.menu_discovery);
            }
        } else {
            // With artist false, only logged-in non-managers get the user menu. Guests and
            // managers keep whatever menu is showing.
            if (ParseUser.getCurrentUser() != null) {
                if (!ParseUser.getCurrentUser().getBoolean("accountManager")) {
                    bottomNavigationView.getMenu().clear();
                    bottomNavigationView.inflateMenu(R.menu.bottom_navigation_menu_user);
                }
            }
        }
    }


    /**
     * Method called to open a fragment
     *
     * @param fragment the fragment to open
     * @param tag      the back stack name and tag of the fragment
     * @see FragmentTransaction
     */

    public void pushFragment(Fragment fragment, String tag) {
        // Without a network connection only a "No Internet" snackbar appears and no transaction is
        // made. The other push helpers skip this check.
        if (!ActivityLogSign.isNetworkAvailable(this)) {
            Snackbar snackbar = Snackbar.make(mMainActivityLL, "No Internet", Snackbar.LENGTH_LONG)
                    .setAction("Action", null);
            snackbar.show();
        } else {
            if (fragment == null)
                return;
            if (fragmentManager != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (ft != null) {
                    mFragmentContainer.setVisibility(View.VISIBLE);
                    // The back-stack entry and the fragment share the tag, so one tag can both
                    // find and pop the screen. onBackPressed relies on the entry count that these
                    // additions build up.
                    ft.addToBackStack(tag);
                    ft.replace(R.id.fragment_container, fragment, tag);
                    ft.commit();
                }
            }
        }
    }

    /**
     * Same as pushFragment without the network check. It sets the arguments on the fragment before
     * the transaction adds it to the container.
     */
    public void pushFragmentBundle(Fragment fragment, Bundle bundle, String tag) {
        if (fragment == null)
            return;
        if (fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (ft != null) {
                mFragmentContainer.setVisibility(View.VISIBLE);
                fragment.setArguments(bundle);
                ft.addToBackStack(tag);
                ft.replace(R.id.fragment_container, fragment, tag);
                ft.commit();
            }
        }
    }


    /**
     * fastSlide true adds the fragment on top of the current one with vertical slides, so the
     * previous fragment stays underneath. false replaces it with horizontal slides. Both use an
     * empty back-stack name and no tag, so findFragmentByTag cannot find these fragments.
     */
    public void pushFragmentBundleSlide(Fragment fragment, Bundle bundle, Boolean fastSlide) {
        if (fragment == null)
            return;
        if (fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (ft != null) {
                fragment.setArguments(bundle);
                if (fastSlide) {
                    // Zero exit and pop-enter animations: the screen below does not move while the
                    // new one slides up over it.
                    ft.setCustomAnimations(R.animator.slide_up_fast, 0, 0, R.animator.slide_down_fast);
                    ft.addToBackStack("");
                    ft.add(R.id.fragment_container, fragment);
                    ft.commit();

                } else {
                    ft.setCustomAnimations(R.animator.slide_in_left, R.animator.exit_to_left, R.animator.enter_from_right, R.animator.slide_out_right);
                    ft.addToBackStack("");
                    ft.replace(R.id.fragment_container, fragment);
                    ft.commit();
                }
            }
        }
    }

    /**
     * Horizontal slide replacement without arguments, the same as pushFragmentBundleSlide with
     * fastSlide false.
     */
    public void pushFragmentSlide(Fragment fragment) {
        if (fragment == null)
            return;
        if (fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (ft != null) {
                ft.setCustomAnimations(R.animator.slide_in_left, R.animator.exit_to_left, R.animator.enter_from_right, R.animator.slide_out_right);
                ft.addToBackStack("");
                ft.replace(R.id.fragment_container, fragment);
                ft.commit();
            }
        }
    }

    @Override
    public void recherche() {
        // For GAMING or PLAYLIST the game activity starts. The check below runs as well, so a tile
        // fragment is also pushed. Example: type "GAMING" starts ActivityGame and then takes the
        // else branch, which slides in FragmentTuile.
        if (type.equals("GAMING") || type.equals("PLAYLIST")) {
            Intent intent = new Intent(this, ActivityGame.class);
            intent.putExtra("type", type);
            startActivity(intent);
        }
        // Only type "fb" uses the tagged pushFragment with its network check. Every other type
        // clears FragmentSearch.searchFb and slides the tile screen in.
        if (type.equals("fb"))
            pushFragment(new FragmentTuile(), "TUILE");
        else {
            FragmentSearch.searchFb = false;
            pushFragmentSlide(new FragmentTuile());
        }
    }

    @Override
    public String getRecherche() {
        return recherche;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        // Writes the static field through the instance, so every holder of the static type sees
        // the change.
        this.type = type;

    }

    @Override
    public String getTitre() {
        return titre;
    }

    @Override
    public void setTitre(String titre) {
        this.titre = titre;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        checkIfNotifToDisplay();
        if (ActivityLogSign.isLog) {
            userAPI.getTokenFirebase();
            userAPI.initReferralCode();
            setupNavigationViewSearch(false);
            // Cleared right after the menu is rebuilt, before the role-specific steps below.
            ActivityLogSign.isLog = false;
            distributionAPI.checkDistribTagIntercom();
            askNotificationPermission();
            displayPopUpMigationFbUser();
            customDialogAskEmailBusiness();
            // A manager gets the managed stage, the distribution draft and matchmaking data
            // loaded, and the manager tab selected, with firstAccess false.
            if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("accountManager")) {
                //handling account manager
                AppAPI.setAppManaged();
                new DistributionAPI().getDataDistribDraft();
                BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
                firstAccess = false;
                bottomNavigationView.setSelectedItemId(R.id.menu_manager);
                MusicMatchMakerAPI.callNodeGetMMData();
            } else if (Utils.checkIfUserIsInfluencerOrCurator()){
                BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
                bottomNavigationView.setSelectedItemId(R.id.menu_profil);
                // Set by the login screen once an influencer profile is finished. It is consumed
                // once: the onboarding mail is requested and a welcome pop-up is shown.
                if(ActivityLogSign.influencerProfileCreated){
                    ActivityLogSign.influencerProfileCreated = false;
                    new UserAPI().callLambdaSendMailOnboardingInfluencer();
                    new MessageUiUtils().displayInformativePopUp(new MaterialAlertDialogBuilder(sActivity,R.style.myMaterialDialog),
                                                                                "Welcome on ObviNo",
                                                                                                        "Thank you for completing your profile.\n\n" +
                                                                                                        "Our team will now validate it (within 24/48 hours) and after that you can start accepting deals from thousands of ObviNo users!",
                                                                                                         "Ok");
                }
            } else {
                BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
                bottomNavigationView.setSelectedItemId(R.id.menu_discovery);

            }
        }

        // After a stage is created, the artist menu is installed and firstAccess becomes true
        // before the manager tab opens, so the settings manager gets the first-access flag.
        if (ActivityLogSign.StageCreated) {
            ActivityLogSign.StageCreated = false;
            DistributionAPI distributionAPI = new DistributionAPI();
            distributionAPI.getDataDistribDraft();
            distributionAPI.checkDistribTagIntercom();
            setupNavigationViewSearch(true);
            firstAccess = true;
            BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
            bottomNavigationView.setSelectedItemId(R.id.menu_manager);
        }

        // Another screen can ask for a return to the timeline. The user menu is restored and
        // discovery is selected.
        if (goToTimeline) {
            goToTimeline = false;
            setupNavigationViewSearch(false);
            bottomNavigationView.setSelectedItemId(R.id.menu_discovery);
        }
    }

    @Override
    public void onBackPressed() {

        // With exactly one entry left, the quit dialog appears instead of popping to an empty
        // container. super.onBackPressed is not called on any branch, so the activity does not
        // finish from this method.
        if (this.getSupportFragmentManager().getBackStackEntryCount() == 1) {
            mMessageUtil.showDialogQuitApp(this);
        } else if (this.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentMusicStyle) {
            this.getSupportFragmentManager().popBackStack();
        } else if (this.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentNotificationList) {
            // Clears the adapter's static countRelation flag when leaving the notification list.
            if (NotificationAdapter.countRelation) {
                NotificationAdapter.countRelation = false;
            }

            this.getSupportFragmentManager().popBackStack();
        } else if (this.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentSearch) {
            // Leaving search resets the shared search state to "labelArtist" and clears the
            // Facebook-search flag before popping.
            type = "labelArtist";
            titre = "labelArtist";
            FragmentMozaic.titreBloc = "labelArtist";
            FragmentSearch.searchFb = false;
            this.getSupportFragmentManager().popBackStack();
        } else if (this.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentFeaturePage) {
            this.getSupportFragmentManager().popBackStack();
        } else {
            this.getSupportFragmentManager().popBackStack();
        }
    }

    @Subscribe
    public void onSnackbarToShowEvent(SnackbarToShowEvent event) {
        Timber.i("onSnackbarToShowEvent: ");
        // Null or empty messages are ignored. Otherwise the message is shown in a long green
        // snackbar with white text, anchored on the root layout.
        if (event.getMessage() != null && !event.getMessage().isEmpty()) {
            Snackbar snackbar = Snackbar.make(mMainActivityLL, event.getMessage(), Snackbar.LENGTH_LONG)
                    .setBackgroundTint(getResources().getColor(R.color.green_obvino))
                    .setTextColor(getResources().getColor(R.color.white));
            snackbar.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Subscribe
    public void onLoginEvent(EventBusLogin login) {
        // After a login event, the menu is rebuilt for the new role and the managed stage is
        // reloaded.
        setupNavigationViewSearch(false);
        AppAPI.setAppManaged();
    }

    @Subscribe
    public void OpenGallery(EventBusGallery gallery) {
        // Request code 1. onActivityResult posts the picked image URI as an EventBusImage.
        Intent openGalleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(openGalleryIntent, 1);
    }

    @Subscribe
    public void OpenGalleryMusic(EventBusMusic music) {
        // Request code 3. onActivityResult reads the whole picked audio file into memory and posts
        // its bytes.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes 1, 0 and 3 are checked as one chain. The Google and Spotify checks
        // below run separately on every result.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (data != null) {
                // The picked image URI goes on the default bus. A missing intent produces an error
                // snackbar through the injected bus.
                EventBus.getDefault().post(new EventBusImage(data.getData()));
            } else
                mEventBus.post(new SnackbarToShowEvent("Something went wrong"));
        } else if (resultCode == RESULT_CANCELED && requestCode == 0) {
            try {
                // Request code 0 arrives as CANCELED and carries its URI as a string extra. When
                // the intent or the extra is missing, the NullPointerException is swallowed and
                // nothing is posted.
                EventBus.getDefault().post(new EventBusImage(Uri.parse(data.getStringExtra(EXTRA_MESSAGE))));
            } catch (NullPointerException ignored) {
            }
        } else if (resultCode == RESULT_OK && requestCode == 3) {

            Timber.i("path " + data.getData());
            InputStream inputStream = null;
            try {
                // If opening the stream fails, inputStream stays null and no music data is posted.
                inputStream = getContentResolver().openInputStream(data.getData());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (inputStream != null) {
                try {
                    byte[] bytes;
                    // The whole file is buffered in memory before posting. The finally block
                    // closes the stream whether or not reading fails.
                    bytes = getBytes(inputStream);
                    EventBus.getDefault().post(new EventBusMusicData(bytes));
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        // Result of the Google account migration started from the migration pop-up. It is passed
        // on together with the request code.
        if (requestCode == GoogleConnectAPI.GOOGLE_MIGRATE_USER) {
            new GoogleConnectAPI().handleSignInResult(
            GoogleSignIn.getSignedInAccountFromIntent(data), requestCode, this);
        }

        if (requestCode == SpotifyHelper.REQUEST_CODE) {
            // Builds the Spotify authorization response from the result code and intent. Only the
            // TOKEN case changes any state.
            AuthorizationResponse response = AuthorizationClient.getResponse(resultCode, data);
            switch (response.getType()) {
                case TOKEN:
                    SpotifyHelper.tokenSpotifyUser = response.getAccessToken();
                    SpotifyHelper spotifyHelper = new SpotifyHelper();
                    SpotifyHelper.setTokenSpotifyUser(response.getAccessToken());

                    // Expiry is now plus expiresIn seconds. Example: expiresIn 3600 stores a time
                    // one hour from the moment the result arrives.
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.SECOND, response.getExpiresIn());
                    SpotifyHelper.setValidityDateToken(calendar.getTime());

                    // Sets up the Spotify service and checks the current user after the token and
                    // its expiry are stored.
                    spotifyHelper.initSpotifyService();
                    spotifyHelper.checkCurrentUser();
                    break;
                case ERROR:
                    Timber.i("spotify error "+response.getError());
                    break;
                default:
                    // Handle other cases
                    Timber.i("spotify default");
                    break;
            }
        }
    }

    /**
     * Reads the stream to the end in 1024-byte chunks and writes only the len bytes each read
     * returns. Example: a 2500-byte file gives reads of 1024, 1024 and 452, then -1, for a
     * 2500-byte array. The caller closes the stream.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    @Subscribe
    public void onChangeFragment(EventBusChangeFragment fragment) {
        Boolean fast = false;
        Timber.i("app managed go to ");
        if (checkIfBanned("allObvino")) {
            // With empile false, the top entry is popped first, so the new screen takes its place
            // instead of stacking on it. The pop and the following commit are queued and run in
            // that order.
            if (!fragment.empile) {
                this.getSupportFragmentManager().popBackStack();
            }

            // One bundle shared by the cases that only add one or two keys.
            Bundle bundle = new Bundle();
            switch (fragment.NomFragment) {
                case "MANAGER":
                    // Opens the manager interface only while services maintenance is off. The
                    // bundle carries firstAccess taken from the event.
                    if(checkIfMaintenance("services")) {
                        bundle.putBoolean("firstAccess", fragment.boolParam);
                        Timber.i("app managed go to ");
                        pushFragmentBundle(new FragmentInterfaceManager2020(), bundle, "MANAGER");
                    }
                    break;
                case "SETTINGS":
                    pushFragment(new FragmentMore(),"SETTINGS");
                    break;
                case "USERBIO":
                    pushFragmentSlide(new FragmentStageBio(fragment.user));
                    break;
                case "APPLYPLAYLIST":
                    bundle.putString("type", "playlist");
                    // fast stays false everywhere in this method, so each pushFragmentBundleSlide
                    // here replaces the screen with the horizontal slide.
                    pushFragmentBundleSlide(new FragmentDailyContactFirst(), bundle, fast);
                    break;
                case "INFLUENCEREDITPROFILE":
                    pushFragmentSlide(new FragmentInfluencerEditProfile());
                    break;
                case "NOTIFICATIONMORE":
                    pushFragmentSlide(new FragmentNotificationList());
                    break;
                case "NOTIFICATIONSETTINGS":
                    pushFragmentSlide(new FragmentNotificationSettings());
                    break;
                case "MOZAIC":
                    Timber.i("passe mozaic");
                    pushFragment(new FragmentMozaic(),"MOZAIC");
                    break;
                case "REFERRAL":
                    pushFragmentBundleSlide(new FragmentReferral(), bundle, fast);
                    break;
                case "TUILE":
                    pushFragment(new FragmentTuile(),"TUILE");
                    break;
                case "MOSTFOLLOWEDUSER":
                    // Uses its own bundle with the user and the list of followed users.
                    Bundle bundle2 = new Bundle();
                    bundle2.putParcelable("user", fragment.user);
                    bundle2.putParcelableArrayList("listFavUser", fragment.listFavUser);
                    pushFragmentBundleSlide(new FragmentMostFollowed(), bundle2, fast);
                    break;
                case "TRENDYCHORUS":
                    bundle = new Bundle();
                    pushFragmentSlide(new FragmentTrendyDiscovery());
                    break;
                case "EDITSTAGE":
                    pushFragmentSlide(new FragmentEditArtistStage(fragment.stageToGo));
                    break;
                case "STATS":
                    // The stage is fetched in the background. If the fetch fails, the statistics
                    // screen is not opened.
                    if (appManaged != null) {
                        // Reloads the managed stage before opening statistics. The screen opens
                        // through pushFragment, so it also needs a network connection.
                        appManaged.fetchInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject object, ParseException e) {
                                if (e == null)
                                    pushFragment(new FragmentStatistiques(),"STATS");
                                else
                                    e.printStackTrace();
                            }
                        });
                    }
                    break;
                case "DAILYTIP":
                    pushFragmentSlide(new FragmentDailyTips());
                    break;
                case "STAGEBIO":
                    pushFragmentSlide(new FragmentStageBio(fragment.stageToGo));
                    break;
                case "EDITBIO":
                    pushFragmentSlide(new FragmentEditBio(fragment.stageToGo));
                    break;
                case "MANAGESTAGE":
                    bundle.putParcelable("user", fragment.user);
                    break;
                case "EDITBIOUSER":
                    pushFragmentSlide(new FragmentEditBio(fragment.user));
                    break;
                case "EDITTALENTSCOUT":
                    pushFragmentSlide(new FragmentEditTalentScout(fragment.user));
                    break;
                // Starts the login activity directly instead of a fragment.
                case "LOG_SIGN":
                    Intent intent = new Intent(sActivity, ActivityLogSign.class);
                    startActivity(intent);
                    break;
                case "WEBVIEWGENERIC":
                    // The web view gets the URL and the background flag from the event.
                    bundle.putString("url", fragment.url);
                    bundle.putBoolean("backgroundManager", fragment.backgroundManager);
                    pushFragmentBundleSlide(new WebviewGeneric(), bundle, fast);
                    break;
                case "MAINTENANCE":
                    // checkIfMaintenance posts this name, so every maintenance redirect comes back
                    // into this method.
                    pushFragmentSlide(new FragmentMaintenance());
                    break;
                case "COLLABZSETTINGS":
                    // IdFragment picks which details section FragmentMoreDetails shows.
                    bundle.putString("type", fragment.IdFragment);
                    pushFragmentBundleSlide(new FragmentMoreDetails(), bundle, fast);
                    break;
                case "PROMOTION":
                    // Promotion screens need both a passed ban check and promotion maintenance
                    // off. A banned user sees the pop-up, and the maintenance check is skipped.
                    if(checkIfBanned("promotion") && checkIfMaintenance("promotion"))
                        pushFragmentSlide(new FragmentPromotion());
                    break;
                case "PROMOTIONSINGLEIF":
                    if(checkIfBanned("promotion") && checkIfMaintenance("promotion"))
                        pushFragmentBundleSlide(new FragmentPromotion(), fragment.bundle, fast);
                    break;
                case "DISTRIBUTIONSTREAM":
                    // Distribution screens open only while distribution maintenance is off.
                    // Otherwise the maintenance screen is shown instead.
                    if(checkIfMaintenance("distribution"))
                        pushFragmentBundleSlide(new FragmentStream(), fragment.bundle, fast);
                    break;
                case "PROMOTIONDEALS":
                    if (checkIfBanned("promotion") && checkIfMaintenance("promotion"))
                        pushFragmentBundleSlide(new FragmentPromotionDeals(), fragment.bundle, fast);
                    break;
                case "DISTRIBUTIONMONEY":
                    if(checkIfMaintenance("distribution"))
                        pushFragmentBundleSlide(new FragmentMoney(), fragment.bundle, fast);
                    break;
                case "SMARTMUSICLINK":
                    // Several names open FragmentServiceGeneral and differ only in the "type"
                    // value they put in the bundle.
                    bundle.putString("type", "sml");
                    pushFragmentBundleSlide(new FragmentServiceGeneral(), bundle, fast);
                    break;
                case "HELPMANAGER":
                    bundle.putString("type", fragment.IdFragment);
                    pushFragmentBundleSlide(new FragmentHelpManager(), bundle, fast);
                    break;
                case "SERVICEMANAGER":
                    bundle.putString("type", fragment.IdFragment);
                    pushFragmentBundleSlide(new FragmentServiceGeneral(), bundle, fast);
                    break;
                case "FNV":
                    bundle.putString("type", "fnv");
                    pushFragmentBundleSlide(new FragmentServiceGeneral(), bundle, fast);
                    break;
                case "FNR":
                    bundle.putString("type", "fnr");
                    pushFragmentBundleSlide(new FragmentServiceGeneral(), bundle, fast);
                    break;
                case "SEARCH":
                    // Search uses its own bundle and is tagged "SEARCH", so onBackPressed can find
                    // it with instanceof when leaving.
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("KEY", fragment.KEY);
                    pushFragmentBundle(new FragmentSearch(), bundle1, "SEARCH");
                    break;
                case "STYLEMUSICAUX":
                    pushFragmentSlide(new FragmentMusicStyle());
                    break;
                case "DAILYCONTACT":
                    // boolParam true opens the first-use screen with type "dailyContact". false
                    // opens the contact list.
                    if(fragment.boolParam){
                        bundle.putString("type", "dailyContact");
                        pushFragmentBundleSlide(new FragmentDailyContactFirst(), bundle, fast);
                    }else {
                        pushFragmentSlide(new FragmentDailyContact());
                    }
                    break;
                case "APPLYSOTW":
                    bundle.putString("type", "highlighted");
                    pushFragmentBundleSlide(new FragmentServiceGeneral(), bundle, fast);
                    break;
                case "PROMOTIONSUBMIT":
                    if(checkIfBanned("promotion") && checkIfMaintenance("promotion"))
                        pushFragmentBundleSlide(new FragmentPromotionSubmit(), fragment.bundle, fast);
                    break;
                case "TALENTSCOUT":
                    bundle.putParcelable("user", fragment.user);
                    pushFragmentBundleSlide(new FragmentTalentScout(), bundle, fast);
                    break;
                case "RATESHARE":
                    try {
                        // Opens this package's store page. When no app handles the market scheme,
                        // ActivityNotFoundException is logged and nothing opens.
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        Timber.e("rateApp: " + e);
                    }
                    break;
                case "MUSICMATCHMAKING":
                    pushFragmentSlide(new FragmentMusicMatchMaker());
                    break;
                case "OTHERSINFO":
                    pushFragmentSlide(new FragmentOthers());
                    break;
                case "GOTOSTAGE":
                    // The stage screen opens only after its bio has been fetched. See goToStage.
                    goToStage(fragment.stageToGo);
                    break;
                case "DISCOVERY":
                    pushFragment(new FragmentDiscovery(),"DISCOVERY");
                    break;
                case "DISTRIBRELEASESDETAIL":
                    if(checkIfMaintenance("distribution"))
                        pushFragmentBundleSlide(new FragmentReleaseDetail(), fragment.bundle, fast);
                    break;
                case "DISTRIBUTIONMONEYWITHDRAW":
                    if(checkIfMaintenance("distribution"))
                        pushFragmentBundleSlide(new FragmentMoneyWithdraw(), fragment.bundle, fast);
                    break;
                case "MOZAICSLIDE":
                    pushFragmentSlide(new FragmentMozaic());
                    break;
                case "FAVORITES":
                    pushFragmentSlide(new FragmentFavorite());
                    break;

                case "PROMOTIONWALLET":
                    if(checkIfBanned("promotion") && checkIfMaintenance("promotion"))
                        pushFragmentSlide(new FragmentPromotionWallet());
                    break;

                case "FEATURE":
                    ParseObject app = FragmentFeaturePage.app;
                    break;

                case "TIMELINEARTIST":
                    Timber.i("go timeline artist " + FragmentFeaturePage.app);
                    break;
                case "DISTRIBUTIONRELEASES":
                    if(checkIfMaintenance("distribution"))
                        pushFragmentSlide(new FragmentReleasesList());
                    break;
                case "REFRESHSTAGE":
                    // Replaces the current stage screen with a freshly built one for the given
                    // stage.
                    refreshStage(fragment.stageToGo);
                    break;
            }
        }
    }

    private boolean checkIfMaintenance(String section) {
         // Each known section reads its own flag: distribution and promotion from their
         // configuration classes, services from the "maintenanceServicesAndroid" preference.
         // Example: "services" with that preference true posts MAINTENANCE and returns false.
         // Unknown sections return true.
         if(section.equals("distribution") && DistributionConfigurationData.isMaintenanceDistribution()){
            EventBus.getDefault().post(new EventBusChangeFragment("MAINTENANCE"));
            return false;
        } else if(section.equals("promotion") && PromotionConfigurationData.isMaintenancePromotion()){
            EventBus.getDefault().post(new EventBusChangeFragment("MAINTENANCE"));
            return false;
        } else if(section.equals("services") && mSettings.getBoolean("maintenanceServicesAndroid", false)){
            EventBus.getDefault().post(new EventBusChangeFragment("MAINTENANCE"));
            return false;
        }
        return true;
    }

    /**
     * Returns false after an informative pop-up when the current user is banned from the section.
     * Logged-out users and sections other than promotion and allObvino always pass.
     */
    private boolean checkIfBanned(String section) {
        // Both ban flags are read from the cached user. A dialog builder is created for every
        // logged-in call, even when no pop-up follows.
        if (section != null && ParseUser.getCurrentUser() != null) {
            MessageUiUtils messageUiUtils = new MessageUiUtils();
            MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(sActivity, R.style.myMaterialDialog);
            // Example: checkIfBanned("promotion") with bannedFromPromotion true shows the
            // information pop-up and returns false, so callers skip the screen.
            if (section.equals("promotion") && ParseUser.getCurrentUser().getBoolean("bannedFromPromotion")) {
                messageUiUtils.displayInformativePopUp(materialAlertDialogBuilder, "Information", "Due to abusive behaviour this account is no longer allowed to access the promotion section.", "Ok");
                return false;
            } else if (section.equals("allObvino") && ParseUser.getCurrentUser().getBoolean("bannedAllObvino")) {
                messageUiUtils.displayInformativePopUp(materialAlertDialogBuilder, "Permanently banned", "Due to abusive behaviour this account's been permanently suspended.", "Ok");
                return false;
            }
        }
        return true;
    }

    @Subscribe
    public void onToastToShowEvent(ToastToShowEvent event) {
        // Null or empty messages are ignored. Otherwise a long toast appears.
        if (event.getMessage() != null && !event.getMessage().isEmpty()) {
            Toast.makeText(this, event.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe
    public void toolbarManager(EventBusToolbarTop top) {

        // show false hides the whole toolbar and leaves title and search untouched. show true with
        // a null option only makes the toolbar visible.
        if (top.show) {
            mToolbartop.setVisibility(View.VISIBLE);

            if (top.option != null) {
                // Without the title token, the stored titleSection is reset to the default name,
                // so a later title option shows that default.
                if (top.option.contains(title)) {
                    title_section.setText(titleSection);
                } else {
                    titleSection = "ObviNo";
                    title_section.setText("ObviNo");
                }
                if (top.option.contains(ToolbarLoupe)) {
                    // The search view is collapsed before it becomes visible, so it first appears
                    // as an icon.
                    mSearchview.setIconified(true);
                    mSearchview.setVisibility(View.VISIBLE);

                    if (mSearchview.isIconified() == false) {
                        mLogoToolbar.setVisibility(View.GONE);
                    }
                } else {
                    // Without the search token, the search view is hidden and collapsed and the
                    // section title returns.
                    mSearchview.setVisibility(View.GONE);
                    mSearchview.setIconified(true);
                    title_section.setVisibility(View.VISIBLE);
                }
            }
        } else {

            mToolbartop.setVisibility(View.GONE);

        }
    }

    @OnClick(R.id.btn_favorite)
    public void SetFavApp() {

        // Guests get the FAV pop-up, which opens the login screen. Otherwise the user's manageApps
        // relation is queried for the displayed stage, which must be non-null here.
        if (ParseUser.getCurrentUser() != null) {
            ParseQuery<ParseObject> findfav = ParseUser.getCurrentUser().getRelation("manageApps").getQuery();
            findfav.whereEqualTo("objectId", app.getObjectId());
            findfav.findInBackground(new FindCallback<ParseObject>() {

                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    if (e == null) {
                        // Only an empty result adds the stage as a favorite. The star icon follows
                        // the value addAppFav returns, and a push is sent on success.
                        if (list.size() == 0) {
                            isfav = userAPI.addAppFav(app);
                            if (isfav) {
                                Picasso.get().load(R.drawable.starfull).into(mBtnFavorite);
                                userAPI.sendPushFav(app);
                            } else
                                Picasso.get().load(R.drawable.star).into(mBtnFavorite);
                        }
                    }
                }
            });
        } else
            EventBus.getDefault().post(new EventBusPopUp("FAV"));
    }

    @OnClick(R.id.btn_share_stage)
    public void ShareStage() {
        Intent sharingIntent = new Intent();
        // The share text is built only when the feature page is on top. The chooser is started in
        // every case.
        if (this.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentFeaturePage) {
            String message = getString(R.string.defShareStage) + " \"" + app.getString("NameForTimeline") + "\" \n" + "https://www.app.example/stage/inapp/artist-" + app.getObjectId();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
            sharingIntent.setType("text/plain");
        }
        startActivity(Intent.createChooser(sharingIntent, "Share"));
    }

    /**
     * Updates both static copies of the displayed stage and loads appConfig in the background when
     * it has no data yet. The stage must have an appConfig pointer.
     */
    @Subscribe
    public void setApp(EventBusApp eventBusApp) {
        // Null stages are ignored. Otherwise the stage replaces both static copies.
        if (eventBusApp.app != null) {
            app = eventBusApp.app;
            FragmentFeaturePage.app = eventBusApp.app;
            // Reads the appConfig pointer without a null check, then fetches it only when it has
            // no data yet.
            app.getParseObject("appConfig").fetchIfNeededInBackground();

        }
    }

    @Subscribe
    public void popUp(EventBusPopUp eventBusPopUp) {
        // ASKUSERNAME opens the username dialog. Every other type goes through the switch, which
        // picks a message string and later a set of buttons.
        if (eventBusPopUp.type != null && eventBusPopUp.type.equals("ASKUSERNAME")) {
            displayDialogUsername();
        } else {
            Intent intent = new Intent(sActivity, ActivityLogSign.class);
            intent.putExtra("goToChoice", true);
            intent.putExtra("fromSettings", true);
            String message = null;
            switch (eventBusPopUp.type) {
                case "FAV":
                    // FAV and GENERIC open the login screen directly. The check at the end of this
                    // method skips the dialog for them.
                    sActivity.startActivity(intent);
                    break;
                case "ASKSTAGE":
                    message = getString(R.string.defLabelPopUpAskStage);
                    break;
                case "STAGE":
                    message = getString(R.string.defPopUpStageNotCreated);
                    break;
                case "SML":
                    message = getString(R.string.defPopUpSmlSoundCloud);
                    break;
                case "CONFIRMCOLLABZ":
                    message = getString(R.string.defPopUpConfirmCollabz);
                    break;
                case "ISBAN":
                    message = getString(R.string.defPopUpIsBan);
                    break;
                case "ALREADYCOLLABZ":
                    message = getString(R.string.defPopUpCollabzAlreadyAsk);
                    break;
                case "NOCOLLABZ":
                    message = getString(R.string.defPopUpCollabzNoCollabz);
                    break;
                case "USERNOMAILCOLLABZ":
                    message = getString(R.string.defPopUpCollabzUserNoMail);
                    break;
                case "GENERIC":
                    sActivity.startActivity(intent);
                    break;
            }


            // For the other types an AlertDialog without a title is built, showing the message
            // chosen above.
            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);

            alertDialogBuilderUserInput.setTitle(null);
            alertDialogBuilderUserInput.setMessage(message);

            // Informational types get a single Ok button that does nothing besides closing the
            // dialog.
            if (eventBusPopUp.type.equals("STAGE") || eventBusPopUp.type.equals("ISBAN") || eventBusPopUp.type.equals("NOCOLLABZ") || eventBusPopUp.type.equals("ALREADYCOLLABZ") || eventBusPopUp.type.equals("USERNOMAILCOLLABZ")) {
                alertDialogBuilderUserInput.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogBox, int id) {

                    }
                });
            } else if (eventBusPopUp.type.equals("SML")) {
                alertDialogBuilderUserInput.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogBox, int id) {

                    }
                });
            } else if (eventBusPopUp.type.equals("ASKSTAGE")) {
                alertDialogBuilderUserInput.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogBox, int id) {
                        // Ok on ASKSTAGE logs the user out like logOutUser: ids cleared, Parse
                        // logout, stored Uuid removed, Intercom logout, managed stage cleared,
                        // timer cancelled. It then opens the login screen. It neither pops the
                        // back stack nor posts EventBusDelog.
                        UserAPI userAPI = new UserAPI();
                        userAPI.clearidos();
                        ParseUser.logOut();
                        mSettings.edit().remove("Uuid").commit();
                        start = true;
                        Intercom.client().logout();
                        appManaged = null;
                        if (timer != null) {
                            timer.purge();
                            timer.cancel();
                        }

                        Intent intent = new Intent(sActivity, ActivityLogSign.class);
                        intent.putExtra("goToChoice", true);
                        intent.putExtra("fromSettings", true);
                        sActivity.startActivity(intent);
                    }
                });
                alertDialogBuilderUserInput.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogBox, int id) {

                    }
                });
            } else {
                // The remaining types offer "Show me", which opens the login screen, and "No",
                // which does nothing.
                alertDialogBuilderUserInput.setPositiveButton("Show me", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogBox, int id) {
                        Intent intent = new Intent(sActivity, ActivityLogSign.class);
                        intent.putExtra("goToChoice", true);
                        intent.putExtra("fromSettings", true);
                        sActivity.startActivity(intent);
                    }
                });

                alertDialogBuilderUserInput.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogBox, int id) {
                    }
                });
            }
            // FAV and GENERIC already started the login screen in the switch, so no dialog is
            // shown for them.
            if (!eventBusPopUp.type.equals("FAV") && !eventBusPopUp.type.equals("GENERIC"))
                alertDialogBuilderUserInput.show();
        }
    }

    @Override
    public ParseObject getapp() {
        // Returns the static displayed stage that setApp keeps.
        return app;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Resets the static session flags, because they outlive this instance. The unregister
        // below covers the default bus.
        freePlaylistdisplay = false;
        firstSessionPopPlaylist = false;
        if (timer != null)
            timer.cancel();
        timer = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onUserLeaveHint() {

        super.onUserLeaveHint();

        // Leaving the app while the style picker is open during stage creation logs a
        // stage-creation event for CreateStageAPI.app.
        if (this.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentMusicStyle && CreateStageAPI.creatingStage) {
            Timber.i("user app closed");
            CreateStageAPI.logCreateStage("fermeture de la selection des styles par l'utilisateur", CreateStageAPI.app);
        }
    }

    public void setLightStatusBar() {
        Window window = this.getWindow();
        // White status and navigation bars. From API 23 the light-status-bar flag turns the status
        // icons dark so they stay visible on white.
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.white));
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public void resetBlackStatusBar() {
        View decorView = getWindow().getDecorView();
        // Setting the visibility flags to 0 clears the light-status flag and every other system UI
        // flag.
        decorView.setSystemUiVisibility(0);
    }

    public void displayPopUpMigationFbUser() {
        // Shown only to users whose account has the FacebookConnect flag. The dialog is tagged
        // "migration" and receives the settings, and its Google sign-in result returns through
        // onActivityResult.
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("FacebookConnect")) {
            MessageUiUtils.displayMaterialDialog(this, false, getString(R.string.defGoogleConnectTitleMigration), getString(R.string.defGoogleConnectTextMigration), R.drawable.google_white, "migration", getString(R.string.defPopUpMajAndroidValidate), mSettings);
        }
    }

    public void displayDialogUsername() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Custom view with one text field. autoDismiss(false) keeps the dialog open until a
            // callback dismisses it.
            View contenu = inflater.inflate(R.layout.layout_dialog_username, null);
            final EditText editUsername = ((EditText) contenu.findViewById(R.id.usernameEdit));
            editUsername.setHint("Username");
            new MaterialStyledDialog.Builder(InitialActivity.this)
                    .setTitle("Welcome on ObviNo")
                    .setDescription("Before completing this action, please choose a username.")
                    .setIcon(Integer.valueOf(R.drawable.timeline_sb))
                    .setHeaderColor(R.color.green_obvino)
                    .withDarkerOverlay(false)
                    .withIconAnimation(false)
                    .withDialogAnimation(Boolean.valueOf(false))
                    .autoDismiss(false)
                    .withDivider(false)
                    .setCustomView(contenu)
                    .setPositiveText("Validate")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // An empty name or a logged-out user does nothing, and the dialog
                            // stays open.
                            if (editUsername.getText().toString() != null && !editUsername.getText().toString().equals("") && ParseUser.getCurrentUser() != null) {
                                ParseQuery<ParseObject> query = ParseQuery.getQuery("_User");
                                query.whereEqualTo("username", editUsername.getText().toString());
                                // Looks up an existing user with the same name first. A match
                                // dismisses the dialog and shows the sign-up error snackbar.
                                query.getFirstInBackground(new GetCallback<ParseObject>() {
                                    @Override
                                    public void done(ParseObject object, ParseException e) {
                                        Timber.i("user result test " + object);
                                        if (object != null) {
                                            dialog.dismiss();
                                            Snackbar.make(mMainActivityLL, getString(R.string.defGoogleConnectErrorSignUp), Snackbar.LENGTH_LONG)
                                                    .setBackgroundTint(getResources().getColor(R.color.green_obvino))
                                                    .setTextColor(getResources().getColor(R.color.white)).show();
                                        } else {
                                            // The server can still reject the name when saving.
                                            // USERNAME_TAKEN shows the same error, while any other
                                            // error leaves the dialog open.
                                            ParseUser.getCurrentUser().put("username", editUsername.getText().toString());
                                            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    if (e == null) {
                                                        // isPublicUsernameOk is set in a second save, which
                                                        // runs only after the username save has succeeded.
                                                        ParseUser.getCurrentUser().put("isPublicUsernameOk", true);
                                                        ParseUser.getCurrentUser().saveInBackground();
                                                        dialog.dismiss();
                                                    } else if (e.getCode() == ParseException.USERNAME_TAKEN) {
                                                        dialog.dismiss();
                                                        Snackbar.make(mMainActivityLL, getString(R.string.defGoogleConnectErrorSignUp), Snackbar.LENGTH_LONG)
                                                                .setBackgroundTint(getResources().getColor(R.color.green_obvino))
                                                                .setTextColor(getResources().getColor(R.color.white)).show();
                                                    }

                                                }
                                            });
                                        }
                                    }
                                });
                            }

                        }
                    })
                    .build().show();
        }
    }

    @Subscribe
    public void delogEvent(EventBusDelog delog) {
        Timber.i("delog event " + delog.resetBottomNav);
        // logOutUser sends resetBottomNav false for managers, so they return to discovery. Others
        // get the artist menu through setupNavigationViewSearch(true), which for a guest also
        // selects discovery.
        if (delog != null && !delog.resetBottomNav)
            bottomNavigationView.setSelectedItemId(R.id.menu_discovery);
        else
            setupNavigationViewSearch(true);

    }

    @Subscribe
    public void hideBottomNav(EventBusHideBottomNav hideBottomNav) {
        // Showing makes the bar visible when the slide back to 0 starts. Hiding slides it down by
        // its own height over 50 ms and sets it GONE at the end, so it frees layout space.
        if (!hideBottomNav.hide) {
            bottomNavigationView.animate().translationY(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    bottomNavigationView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            bottomNavigationView.animate().setDuration(50).translationY(bottomNavigationView.getHeight()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    bottomNavigationView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Subscribe
    public void changeIconBottomNavBar(EventBusChangeIconBottomNav eventBusChangeIconBottomNav) {
        if (eventBusChangeIconBottomNav != null) {
            // Marks the item with the given id as checked. This goes through the menu item, not
            // setSelectedItemId.
            bottomNavigationView.getMenu().findItem(eventBusChangeIconBottomNav.indexIcon).setChecked(true);
        }
    }

    public void goToStage(ParseObject stageObject) {
        // Nothing happens for a null stage or a missing fragment manager. The stage's bio pointer
        // must be set.
        if (fragmentManager != null) {
            FragmentArtistStage fAS = new FragmentArtistStage();
            if (stageObject != null) {

                // The replace waits for the bio fetch, but the callback ignores its error, so the
                // stage screen opens even if the fetch fails.
                stageObject.getParseObject("bio").fetchInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject appBio, ParseException e) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("stageObject", stageObject);
                        fAS.setArguments(bundle);
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.setCustomAnimations(R.animator.slide_in_left, R.animator.exit_to_left, R.animator.enter_from_right, R.animator.slide_out_right);
                        ft.addToBackStack("STAGEARTIST");
                        ft.replace(R.id.fragment_container, fAS, "STAGEARTISTTAG");
                        // commitAllowingStateLoss, because the callback can arrive after the
                        // activity state has been saved, when a plain commit would throw.
                        ft.commitAllowingStateLoss();
                    }
                });
            }
        }
    }

    public void refreshStage(ParseObject stageObject) {
        FragmentArtistStage fAS = new FragmentArtistStage();
        Bundle bundle = new Bundle();
        bundle.putParcelable("stageObject", stageObject);
        fAS.setArguments(bundle);
        // Pops the current stage entry and queues a replacement. The zero enter and exit
        // animations make the swap instant, while back navigation keeps its slide.
        fragmentManager.popBackStack();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(0, 0, R.animator.enter_from_right, R.animator.slide_out_right);
        ft.addToBackStack("STAGEARTIST");
        ft.replace(R.id.fragment_container, fAS, "STAGEARTISTTAG");
        ft.commit();
    }

    public void displayNotificationBadge(Boolean visible) {
        // true always shows the badge. false hides it only when the badge exists.
        if (visible)
            badgeMaterial.setVisible(true);
        else if (badgeMaterial != null) {
            badgeMaterial.setVisible(false);
        }
    }

    public void checkIfNotifToDisplay() {
        // The badge is hidden first and shown again only when the fetched user configuration has
        // hasNewNotification. A failed fetch or a guest leaves it hidden.
        displayNotificationBadge(false);
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().get("userConfiguration") != null) {
            ParseUser.getCurrentUser().getParseObject("userConfiguration").fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (object != null) {
                        if (object.getBoolean("hasNewNotification")) {
                            displayNotificationBadge(true);
                        }

                    }
                }
            });
        }

    }

    private void checkIfdisplayPopUpLimitStylesStage() {
        if (appManaged != null) {
            // More than three styles on the managed stage triggers the dialog. Example: four
            // styles show it, three do not.
            if (appManaged.get("MusicStyles") != null && appManaged.getList("MusicStyles").size() > 3) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(sActivity);
                builder.setTitle("Music Style of your stage");
                builder.setMessage("In order to enhance your user experience as well as the Talent Scouts' one, please adjust the number of music styles of your ObviNo Stage.");
                builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Next hides the bottom bar and opens the style picker with limit3styles
                        // set.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("limit3styles", true);
                        EventBus.getDefault().post(new EventBusHideBottomNav(true));
                        pushFragmentBundleSlide(new FragmentMusicStyle(), bundle, false);
                    }
                });
                builder.show();
            }
        }
    }

    public void logOutUser() {
        if (ParseUser.getCurrentUser() != null) {
            // Managers get resetBottomNav false. delogEvent then sends them to discovery instead
            // of the artist menu.
            boolean resetBottomNav = true;
            if (ParseUser.getCurrentUser().getBoolean("accountManager"))
                resetBottomNav = false;
            UserAPI userAPI = new UserAPI();
            userAPI.clearidos();
            ParseUser.logOut();
            mSettings.edit().remove("Uuid").commit();
            start = true;
            Intercom.client().logout();
            appManaged = null;
            CollabzAPI.listCollabzStage.clear();
            if (timer != null) {
                timer.purge();
                timer.cancel();
            }
            // The flag value 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE. With a null name this
            // pops every back-stack entry.
            sActivity.getSupportFragmentManager().popBackStack((String) null, 1);
            // delogEvent receives this event and resets the bottom bar for the logged-out state.
            EventBus.getDefault().post(new EventBusDelog(resetBottomNav));
        }
    }

    public SpotifyHelper getSpotifyHelper() {
        return spotifyHelper;
    }
    /**
     * Getter and setter for the conversion factor, which starts at 1.2.
     */
    public float getTauxDollarsToSbCoin() {
        return tauxDollarsToSbCoin;
    }

    public void setTauxDollarsToSbCoin(float tauxDollarsToSbCoin) {
        this.tauxDollarsToSbCoin = tauxDollarsToSbCoin;
    }

    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The flag is turned off before the request, so the prompt is tried at most once per
            // stored preferences, even if the user dismisses it.
            if (mSettings.getBoolean("ask_notif_permission", true)) {
                mSettings.edit().putBoolean("ask_notif_permission", false).apply();
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.POST_NOTIFICATIONS) !=
                        PackageManager.PERMISSION_GRANTED) {
                    // Directly ask for the permission
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        }
    }

    /**
     * Registered as a field initializer, since registerForActivityResult has to be called before
     * the activity is started. The result is ignored.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // Handle the result of notification permission request
            });

    // Asks the logged user for a business email when none is saved yet
    private void customDialogAskEmailBusiness() {
        // Runs only for a logged-in user whose businessEmail is null. It reuses the ISRC dialog
        // layout and relabels its field.
        if(ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getString("businessEmail") == null){
            LayoutInflater inflater = sActivity.getLayoutInflater();
            View alertLayout = inflater.inflate(R.layout.distribution_custom_dialog_isrc, null);
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(sActivity);
            builder.setTitle("Profile information");
            builder.setView(alertLayout);

            final TextInputLayout isrc_title = alertLayout.findViewById(R.id.isrc_title);
            final TextInputEditText isrc_edit = alertLayout.findViewById(R.id.isrc_edit);
            TextView textIsrc = alertLayout.findViewById(R.id.textIsrc);

            isrc_title.setHint("Business email");
            isrc_edit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            int maxLengthEditText = 150;
            // Limits the input to 150 characters, and the field starts with the account email when
            // there is one.
            isrc_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLengthEditText)});

            if(ParseUser.getCurrentUser().getEmail() != null){
                isrc_edit.setText(ParseUser.getCurrentUser().getEmail());
            }

            isrc_title.setVisibility(View.VISIBLE);
            isrc_edit.setVisibility(View.VISIBLE);

            textIsrc.setTypeface(sActivity.getTypoAll().getSfProTextRegular());
            textIsrc.setText(getString(R.string.defTextEmailBusiness));
            final androidx.appcompat.app.AlertDialog progressDialog = builder.create();

            // Not cancelable, so the only way out is a valid email on Ok.
            progressDialog.setCancelable(false);
            // A null listener still creates the button. getButton returns it only after show(),
            // which is why the real listener is attached afterwards.
            progressDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", (DialogInterface.OnClickListener) null);
            progressDialog.show();
            final Button positiveButton = progressDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // listener set after show() so the dialog stays open while the email is not valid
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isrc_title.setError(null);
                    // Both checks must pass. The email is saved in the background and the dialog
                    // closes without waiting for the save. After the save the user is refetched.
                    if (CommonMethod.testField(isrc_title, isrc_edit,null) && Utils.isEmailValidWithError(isrc_title, isrc_edit, null)) {
                        if (ParseUser.getCurrentUser() != null) {
                            ParseUser.getCurrentUser().put("businessEmail", isrc_edit.getText().toString());
                            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    ParseUser.getCurrentUser().fetchInBackground();
                                }
                            });
                            progressDialog.dismiss();
                        }
                    }
                }
            });
        }

    }

    public void refreshConfigMaintenance(){
        // Copies three maintenance flags from the first Config object into preferences. commit
        // writes them synchronously. On error the stored flags stay as they were.
        // checkIfMaintenance reads the services flag.
        ParseQuery<ParseObject> queryConfig = ParseQuery.getQuery("Config");
        queryConfig.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject configObject, ParseException e) {
                if(e == null){
                    SharedPreferences.Editor prefEditor = mSettings.edit();
                            prefEditor.putBoolean("maintenanceShareReleaseAndroid", configObject.getBoolean("maintenanceShareReleaseAndroid"));
                            prefEditor.putBoolean("maintenanceServicesAndroid", configObject.getBoolean("maintenanceServicesAndroid"));
                            prefEditor.putBoolean("maintenancePlaylistAndroid", configObject.getBoolean("maintenancePlaylistAndroid"));
                            prefEditor.commit();
                }
            }
        });
    }

    public Context getContextActivity() {
        return this;
    }

    /**
     * Started on each tab selection. doInBackground runs off the main thread. The pre and post
     * steps only call super.
     */
    class NavBarAsyncTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            AppAPI.setAppManaged();
            CollabzAPI.getCollabzList();
            // Writes "Android" to the user's Os field when it is missing or different, then saves
            // in the background. Example: Os null or "iOS" is updated, while "Android" causes no
            // save.
            if (ParseUser.getCurrentUser() != null && (ParseUser.getCurrentUser().get("Os") == null || !ParseUser.getCurrentUser().get("Os").equals("Android"))) {
                ParseUser.getCurrentUser().put("Os", "Android");
                ParseUser.getCurrentUser().saveInBackground();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String retour) {
            super.onPostExecute(retour);
        }
    }

}

/*
 * Shows a swipeable feed of discovery tracks, held as ParseObjects, in a ViewPager2, and plays
 * each track's preview URL through DiscoveryMediaPlayerHelper. A background thread polls the
 * player every half second to drive the seek bar and the elapsed-time label. Page swipes, the
 * automatic advance and the first-run tutorial prompts all end in setTrackToPlayer, and the flags
 * stopThreadDiscovery, switchTrack, slideUser, waitForPlay and fragmentCreated decide which path
 * starts the next track. A second panel, opened from the floating button, searches tracks through
 * SearchItemSpotify, lets the user pick one in DiscoveryAddAdapter and submits it through
 * DiscoveryAPI. In trendy mode the list comes from the constructor, no further data is requested
 * and the add button stays hidden.
 */
package obvino.fr.app.gr.aum.composants.discovery;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.transition.TransitionManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.transition.MaterialArcMotion;
import com.google.android.material.transition.MaterialContainerTransform;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.CollabzAPI;
import obvino.fr.app.gr.aum.api.DiscoveryAPI;
import obvino.fr.app.gr.aum.api.UserAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.discovery.adapter.DiscoveryAdapter;
import obvino.fr.app.gr.aum.composants.discovery.adapter.DiscoveryAddAdapter;
import obvino.fr.app.gr.aum.composants.spotify.SearchItemSpotify;
import obvino.fr.app.gr.aum.composants.spotify.SpotifyHelper;
import obvino.fr.app.gr.aum.composants.spotify.SpotifyResulModel;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeIconBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusHideBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusPopUp;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;
import obvino.fr.app.gr.aum.eventbus.discovery.EventBusDiscoveryAddSelected;
import obvino.fr.app.gr.aum.eventbus.discovery.EventBusDiscoveryDisplayLayoutPlayPause;
import obvino.fr.app.gr.aum.utils.UiUtils;

import timber.log.Timber;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

/**
 * Each override of the FragmentGeneralDiscovery hooks below calls super first and then does this
 * fragment's own work.
 */
public class FragmentDiscovery extends FragmentGeneralDiscovery {
    public static boolean tutoDiscoArtist;
    private RelativeLayout layoutTitle;
    private ViewPager2 viewPager;
    private RecyclerView rv_discoveryAdd;
    private FragmentStateAdapter pagerAdapter;
    private DiscoveryAddAdapter discoveryAddAdapter;
    private AppCompatSeekBar progressbar;
    private FloatingActionButton fab;
    private ViewGroup rootView;
    private MaterialCardView viewtest;
    private TextInputEditText editShareNameTrack;
    private SpotifyHelper spotifyHelper;
    private TextView titleShare,
            noResults,
            titleTrack,
            artistNameTrack,
            timeTrackStart,
            timeTrackEnd,
            title_section;
    private LinearLayout opacity;
    private RelativeLayout buttonbot,
            layout_player_nav;
    private MaterialButton cancel_share,
            valide_share,
            playlistin,
            collabz;
    private ImageView settings_discovery, ambassador;
    private LinearLayout highlight_layout;
    /**
     * Search results shown in the add panel. It is created only in initListTrack, and
     * updateListTrackData dereferences it, so initListTrack must run before any results arrive.
     */
    private ArrayList<SpotifyResulModel> listTrack;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Runnables posted from the polling thread run there and touch views, so that thread must be
     * the main thread.
     */
    Handler mHandler = new Handler();
    private String tokenSpotify;
    /**
     * Replaced on every startThreadProgressBar call. Earlier threads are neither joined nor
     * tracked, and they end only through their own loop condition.
     */
    Thread threadUpdateProgressBar;
    DiscoveryAPI discoveryAPI = new DiscoveryAPI();
    DiscoveryMediaPlayerHelper discoveryMediaPlayerHelper = new DiscoveryMediaPlayerHelper(this);
    /**
     * Elapsed seconds of the feed preview. The polling thread writes it and UI-thread runnables
     * read it. The polling loop ends once it goes above 30.
     */
    private int mCurrentPosition = 0;
    /**
     * Volatile because it is written from the UI thread, from the swipe Timer thread and through
     * setStopThreadDiscovery, and it is read by the polling loop on its own thread.
     */
    private volatile boolean stopThreadDiscovery = false;
    private boolean previewFragmentOpen = false;

    private TextInputLayout textField;
    /**
     * True from onCreate until the first track is started. While it is true and no tutorial is
     * waiting, onPageSelected loads the page straight into the player instead of going through the
     * polling loop.
     */
    private Boolean fragmentCreated = false;
    /**
     * Set when a drag starts and consumed by the next onPageSelected, which lets that call tell a
     * user swipe apart from a programmatic page change.
     */
    private Boolean slideUser = false;
    /**
     * Delayed stop after a swipe. Each swipe cancels the previous timer, so after rapid swipes
     * only the last one's 500 ms stop fires and only the page finally reached is loaded.
     */
    private Timer timerSlide;
    private Boolean isTrendy = false;
    private List<ParseObject> listDiscoveryData;
    private List<String> listDiscoveryStageAlreadyTaken;
    /**
     * True while a tutorial sequence is on screen. It routes every page selection away from direct
     * playback until the last prompt is dismissed.
     */
    private Boolean waitForPlay = false;
    /**
     * This class only resets the lists below in initListDiscovery; the counts and lists are read
     * and written through the public accessors.
     */
    private int nbTotalBlocAvailable;
    private List<Integer> listBlockAlreadyTaken;
    private int nbTotalBlocAvailableHighlighted;
    private List<Integer> listBlockAlreadyTakenHighlighted;
    private FragmentDiscovery fragmentDiscovery;
    private CircularProgressIndicator circularLoading;
    SearchItemSpotify searchItemSpotify = new SearchItemSpotify();
    /**
     * Holds the first_boot and first_boot_discovery flags. The second one makes the tutorial
     * prompts appear only once.
     */
    SharedPreferences mSettings = MyApplication.sContext.getSharedPreferences("Config", Context.MODE_PRIVATE);


    public List<Integer> getListBlockAlreadyTakenHighlighted() {
        return listBlockAlreadyTakenHighlighted;
    }

    public List<Integer> getListBlockAlreadyTaken() {
        return listBlockAlreadyTaken;
    }

    /**
     * Set by setNextViewPager just before it moves the pager, so that the resulting onPageSelected
     * treats the change as an automatic advance and stops the polling loop at once instead of
     * after 500 ms. It is cleared there.
     */
    private final boolean[] switchTrack = { false };

    public int getNbTotalBlocAvailable() {
        return nbTotalBlocAvailable;
    }

    public void setNbTotalBlocAvailable(int nbTotalBlocAvailable) {
        this.nbTotalBlocAvailable = nbTotalBlocAvailable;
    }

    public int getNbTotalBlocAvailableHighlighted() {
        return nbTotalBlocAvailableHighlighted;
    }

    public void setNbTotalBlocAvailableHighlighted(int nbTotalBlocAvailableHighlighted) {
        this.nbTotalBlocAvailableHighlighted = nbTotalBlocAvailableHighlighted;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the API call below, so the lists that the API result may fill already exist.
        initListDiscovery();

        if (mSettings.getBoolean("first_boot", true)) {
            mSettings.edit().putBoolean("first_boot", false).apply();
        }
        // Only the regular feed asks the API for its maximum; the trendy feed arrives complete
        // from the constructor.
        if(!isTrendy){
            discoveryAPI.getDiscoveryMaxNumber(FragmentDiscovery.this);
        }
        fragmentCreated = true;
    }

    /**
     * In trendy mode the list passed to the constructor is kept. Otherwise a fresh empty list
     * replaces any earlier one. The block and stage lists are always recreated empty.
     */
    private void initListDiscovery() {
        if (!isTrendy){
            listDiscoveryData = new ArrayList<>();
        }
        listBlockAlreadyTaken = new ArrayList<>();
        listBlockAlreadyTakenHighlighted = new ArrayList<>();
        listDiscoveryStageAlreadyTaken = new ArrayList<>();
    }

    public FragmentStateAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    public List<ParseObject> getListDiscoveryData() {
        return listDiscoveryData;
    }

    public AppCompatSeekBar getProgressbar() {
        return progressbar;
    }

    /**
     * The framework re-creates fragments through this public no-argument constructor. Such an
     * instance has isTrendy false and builds an empty feed in onCreate.
     */
    public FragmentDiscovery() {


    }

    /**
     * Stores the caller's list reference itself, so later pages added by the caller are visible
     * here, and isTrendy stops initListDiscovery from replacing it.
     */
    public FragmentDiscovery(List<ParseObject> fragGetListDiscoveryData, Boolean isTrendy) {
        super();

        listDiscoveryData = fragGetListDiscoveryData;
        this.isTrendy = isTrendy;
    }

    /**
     * The isRegistered check matters because onResume registers too, and EventBus rejects a second
     * registration of the same subscriber.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Pairs with the registration in onStart and onResume: events stop reaching this fragment
     * here, and onResume restarts playback. The add-panel selection is cleared but the search text
     * is kept.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        discoveryMediaPlayerHelper.stopMediaplayers();
        resetSelectionPreviewList(false);
    }

    /**
     * Runs after onCreateView, so the buttons given to the tutorial are already bound. Account
     * managers get three prompts including the add button, other users get two. The flag is
     * written as soon as the sequence is shown.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mSettings.getBoolean("first_boot_discovery", true) && !isTrendy) {
            if(ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("accountManager")){
                showSequenceArtist(playlistin,collabz, fab);

            }else{
                showSequenceUser(playlistin,collabz);
            }mSettings.edit().putBoolean("first_boot_discovery", false).apply();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that the anonymous callbacks, the search helper and the bottom sheet all receive
        // this same instance.
        fragmentDiscovery = this;
        if(!isTrendy){
            // A client-credentials token is requested only when checkClientCredentialsToken
            // reports none. In trendy mode spotifyHelper stays null, which later disables
            // searching and adding to a playlist.
            spotifyHelper = InitialActivity.sActivity.getSpotifyHelper();
            if (!spotifyHelper.checkClientCredentialsToken()) {
                spotifyHelper.getClientCredentialToken(spotifyHelper, null,null,null, null, 0);
            }
        }
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_discovery, container, false);
        fab = rootView.findViewById(R.id.fab_discovery);
        viewtest = rootView.findViewById(R.id.view_spotify_add);
        title_section = rootView.findViewById(R.id.title_section);
        titleShare = rootView.findViewById(R.id.titleShare);
        timeTrackStart = rootView.findViewById(R.id.timeTrackStart);
        noResults = rootView.findViewById(R.id.noResults);
        timeTrackEnd = rootView.findViewById(R.id.timeTrackEnd);
        titleTrack = rootView.findViewById(R.id.titleTrack);
        artistNameTrack = rootView.findViewById(R.id.artistNameTrack);
        opacity = rootView.findViewById(R.id.opacity);
        rv_discoveryAdd = rootView.findViewById(R.id.rv_discoveryAdd);
        buttonbot = rootView.findViewById(R.id.buttonbot);
        cancel_share = rootView.findViewById(R.id.cancel_share);
        valide_share = rootView.findViewById(R.id.valide_share);
        playlistin = rootView.findViewById(R.id.playlistin);
        collabz = rootView.findViewById(R.id.collabz);
        editShareNameTrack = rootView.findViewById(R.id.editShareNameTrack);
        layout_player_nav = rootView.findViewById(R.id.layout_player_nav);
        layoutTitle = rootView.findViewById(R.id.layoutTitle);
        progressbar = rootView.findViewById(R.id.progressbar);
        settings_discovery = rootView.findViewById(R.id.settings_discovery);
        ambassador = rootView.findViewById(R.id.ambassador);
        highlight_layout = rootView.findViewById(R.id.highlight_layout);
        textField = rootView.findViewById(R.id.textField);
        circularLoading = rootView.findViewById(R.id.circularLoading);

        // The add button appears only in the regular feed, for a logged-in account manager whose
        // managed app is set.
        if(!isTrendy && ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("accountManager")
                && InitialActivity.appManaged != null){
            fab.setVisibility(View.VISIBLE);
        }else{
            fab.setVisibility(View.GONE);
        }

        // Typefaces come from the activity's shared set and are applied only when the static
        // activity reference exists.
        if(InitialActivity.sActivity != null) {
            title_section.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());
            titleTrack.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            artistNameTrack.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());
            titleShare.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
        }

        if(isTrendy){
            title_section.setText("Trending Discoveries");
        }else{
            title_section.setText(getString(R.string.defTitleSectionDiscovery));
        }
        collabz.setText(getString(R.string.defCollabzButton));
        playlistin.setText(getString(R.string.defPlaylistInButton));
        titleShare.setText(getString(R.string.defNewDiscoveryTitle));
        textField.setHint(getString(R.string.defHintTrackNameDiscovery));

        discoveryAddAdapter = new DiscoveryAddAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        rv_discoveryAdd.setLayoutManager(manager);
        rv_discoveryAdd.setAdapter(discoveryAddAdapter);
        ((SimpleItemAnimator) rv_discoveryAdd.getItemAnimator()).setSupportsChangeAnimations(false);
        RecyclerView.RecycledViewPool recycledViewPool = rv_discoveryAdd.getRecycledViewPool();
        // A maximum of 0 for view type 1 means holders of that type are never pooled and are
        // always created anew.
        recycledViewPool.setMaxRecycledViews(1,0);
        viewPager = rootView.findViewById(R.id.pager);
        pagerAdapter = new DiscoveryAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        // The player must exist before the page callback is registered, because the first
        // onPageSelected may hand it a track straight away.
        discoveryMediaPlayerHelper.initDiscoveryMediaPlayer();
        initOnClickListener();
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    slideUser = true;
                    Timber.i("disco slide user");
                }
            }
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Assumes that position is a valid index in listDiscoveryData, which the pager
                // adapter is expected to mirror.
                setTextTrack(listDiscoveryData.get(position));
                // Load more discoveries when the user gets close to the end of the list
                if(!isTrendy && position == listDiscoveryData.size() - 3){
                    discoveryAPI.getData(FragmentDiscovery.this.fragmentDiscovery);
                }
                // After the first start, a page change only stops the polling loop from
                // startThreadProgressBar, and that loop then posts setTrackToPlayer for the page
                // current at that moment. A swipe pauses the player at once and stops the loop 500
                // ms later. An automatic advance stops it immediately. While the tutorial is
                // showing, every selection takes this branch, so nothing starts playing until a
                // prompt is dismissed.
                if (!fragmentCreated || waitForPlay) {
                    if (slideUser) {
                        Timber.i("disco call new slide ");
                        discoveryMediaPlayerHelper.pauseMediaPlayer(false);
                        if (timerSlide != null) timerSlide.cancel();
                        timerSlide = new Timer();
                        timerSlide.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                stopThreadDiscovery = true;
                            }
                        }, 500);
                        slideUser = false;
                    } else if (switchTrack[0]) {
                        Timber.i("disco call end timing ");
                        stopThreadDiscovery = true;
                        switchTrack[0] = false;
                    }
                }else{
                    // There is no polling loop yet to carry the change, so the very first page is
                    // loaded directly. Clearing fragmentCreated sends every later selection
                    // through the branch above.
                    discoveryMediaPlayerHelper.setTrackToPlayer(discoveryMediaPlayerHelper.getDiscoveryMediaPlayer(),listDiscoveryData.get(position).getString("urlPreview"), progressbar,false);
                    fragmentCreated = false;
                }
            }
        });

        // layoutTitle has no size until its first layout pass. The listener therefore waits for
        // it, sizes the player area once and removes itself so later layouts do not repeat the
        // work.
        layoutTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int viewWidth = layoutTitle.getWidth();
                int viewHeight = layoutTitle.getHeight();
                setHeightLayout(viewHeight);
                layoutTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        return rootView;
    }

    /**
     * Resets the elapsed seconds and the stop flag before starting a new polling thread. When
     * previewAdd is true the thread body does nothing, so only the feed player drives the seek
     * bar.
     */
    public void startThreadProgressBar(final MediaPlayer mediaPlayerdata, final Boolean previewAdd){
        mCurrentPosition = 0;
        stopThreadDiscovery = false;

        threadUpdateProgressBar = new Thread(new Runnable() {
            @Override
            public void run() {
                if(!previewAdd){
                    // mCurrentPosition is in whole seconds, so a player at 31000 ms gives 31 and
                    // ends the loop. Each pass sleeps 500 ms inside threadUpdate.
                    while (mCurrentPosition <= 30 && !stopThreadDiscovery) {
                        threadUpdate(mediaPlayerdata,previewAdd);
                    }
                    // Only a loop ended by the flag reloads the track. getCurrentItem is read when
                    // the runnable runs, which gives the page the user actually stopped on after a
                    // swipe.
                    if (stopThreadDiscovery) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                discoveryMediaPlayerHelper.setTrackToPlayer(discoveryMediaPlayerHelper.getDiscoveryMediaPlayer(), listDiscoveryData.get(viewPager.getCurrentItem()).getString("urlPreview"),progressbar,false);
                            }
                        });
                    }
                }
            }
        });
        threadUpdateProgressBar.start();
    }

    /**
     * One polling step: read the player position in seconds, post the label and seek-bar update,
     * then sleep 500 ms. If getCurrentPosition throws, for example from a player in the wrong
     * state, the error is logged and the previous value is kept.
     */
    private void threadUpdate(final MediaPlayer mediaPlayerdata, final Boolean previewAdd) {
        try{
            if(mediaPlayerdata != null && !previewAdd){
                mCurrentPosition = mediaPlayerdata.getCurrentPosition()/1000;
            }
        }catch(Exception e){
            Timber.i("discovery error currentposition");
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(!previewAdd){
                    mCurrentPosition = mCurrentPosition;
                }
                if (!previewAdd) {
                    // Pads single digits by hand: 7 gives "0:07" and 25 gives "0:25". Minutes are
                    // fixed at 0 because the loop stops after about 30 seconds.
                    if (mCurrentPosition < 10) {
                        timeTrackStart.setText("0:0" + mCurrentPosition);
                    } else {
                        timeTrackStart.setText("0:" + mCurrentPosition);
                    }
                    // The progress is in seconds, and user drags pass the same unit unconverted to
                    // seekMediaPlayerTo.
                    progressbar.setProgress(mCurrentPosition);
                }
            }
        });
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag must be set before setCurrentItem, because onPageSelected reads it. On the last
     * page ViewPager2 clamps the index and selects nothing, so the flag stays set until the next
     * selection.
     */
    public void setNextViewPager() {
        switchTrack[0] = true;
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    /**
     * The ambassador badge depends on the linked fromStage object. The highlight banner depends on
     * the ParseObject's class name, and INVISIBLE keeps its space in the layout.
     */
    private void setTextTrack(ParseObject track) {
        titleTrack.setText(track.getString("trackTitle"));
        artistNameTrack.setText(track.getString("artistName"));
        if(track.getParseObject("fromStage") != null && track.getParseObject("fromStage").getBoolean("IsAmbassador")){
            ambassador.setVisibility(View.VISIBLE);
        } else{
            ambassador.setVisibility(View.GONE);
        }
        if(track != null && track.getClassName().equals("DiscoveryHighlighted")){
            highlight_layout.setVisibility(View.VISIBLE);
        }else{
            highlight_layout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Assumes a length under one minute: 30 gives "0:30".
     */
    public void setMaxTime(int max) {
        timeTrackEnd.setText("0:" + max);
    }

    /**
     * Re-registers for events after onPause. It recreates the preview player if the add panel is
     * open and that player is null, and reloads the current feed track because onPause stopped the
     * players.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        EventBus.getDefault().post(new EventBusHideBottomNav(false));
        EventBus.getDefault().post(new EventBusToolbarTop(false,new ArrayList<String>()));
        if(isTrendy){
            EventBus.getDefault().post(new EventBusChangeIconBottomNav(R.id.menu_for_you));
        }else{
            EventBus.getDefault().post(new EventBusChangeIconBottomNav(R.id.menu_discovery));
        }

        if(isPreviewFragmentOpen() && discoveryMediaPlayerHelper.getPreviewMediaPlayer() ==null){
            discoveryMediaPlayerHelper.initPreviewMediaPlayer();
        }
        if(listDiscoveryData != null && listDiscoveryData.size() != 0 && viewPager != null) {
            if (discoveryMediaPlayerHelper.getDiscoveryMediaPlayer() == null){
                discoveryMediaPlayerHelper.initDiscoveryMediaPlayer();
            }
            if(listDiscoveryData.get(viewPager.getCurrentItem()) != null){
                discoveryMediaPlayerHelper.setTrackToPlayer(discoveryMediaPlayerHelper.getDiscoveryMediaPlayer(), listDiscoveryData.get(viewPager.getCurrentItem()).getString("urlPreview"), progressbar, false);
            }
        }
    }

    /**
     * Gives the player area whatever screen height is left after the title, a block as tall as the
     * screen width less 15 dp, 70 dp for the buttons and gap, and 60 dp for the image, then keeps
     * 90% of that. At 160 dpi, a 720x1280 screen and a 100 px title give 1280-(100+705+70+60)=345,
     * and 345-34=311 px.
     */
    private void setHeightLayout(int titleTop){
        Display display = InitialActivity.sActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int desiredPx = Math.round(15 * (displayMetrics.densityDpi / 160f));
        int sizeImage = Math.round(60 * (displayMetrics.densityDpi / 160f));

        int autoSizeButtonplusGap = Math.round(70 * (displayMetrics.densityDpi / 160f));

        int layoutVideoY = width - desiredPx;
        int layoutMusicPlayerY = height - (titleTop + layoutVideoY + autoSizeButtonplusGap + sizeImage);
        float percent = layoutMusicPlayerY * 0.1f;

        ViewGroup.LayoutParams layoutParams = layout_player_nav.getLayoutParams();
        layoutParams.height = layoutMusicPlayerY-(int)percent;
        layout_player_nav.requestLayout();
        layout_player_nav.setVisibility(View.VISIBLE);
    }

    private void initOnClickListener() {
        playlistin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: no user shows the FAV pop-up, a user still needing a
                // username shows ASKUSERNAME, and only then is a track with a Spotify id handed
                // over. SpotifyHelper's static fields carry that track into
                // lauchProcessAddToPlaylist.
                if(ParseUser.getCurrentUser() == null){
                    EventBus.getDefault().post(new EventBusPopUp("FAV"));
                }else if(UserAPI.checkFordisplayUsernamePopUp(ParseUser.getCurrentUser())){
                    EventBus.getDefault().post(new EventBusPopUp("ASKUSERNAME"));
                } else if(viewPager !=null && listDiscoveryData != null && listDiscoveryData.size() !=0 && listDiscoveryData.get(viewPager.getCurrentItem()).getString("idSpotifyTrack")!= null){

                    SpotifyHelper.idTrackToAdd = listDiscoveryData.get(viewPager.getCurrentItem()).getString("idSpotifyTrack");
                    SpotifyHelper.discoveryToAdd = listDiscoveryData.get(viewPager.getCurrentItem());
                    spotifyHelper.lauchProcessAddToPlaylist(getActivity());

                }
            }
        });
        // Needs a logged-in user and a track with a fromStage. An account manager is refused
        // Collabz with their own managed stage. Other users get only the play-pause layout event,
        // because the collaboration process is launched only for account managers with a managed
        // app.
        collabz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(ParseUser.getCurrentUser() != null){
                    if (listDiscoveryData != null && listDiscoveryData.size() != 0 && listDiscoveryData.get(viewPager.getCurrentItem()).getParseObject("fromStage") != null){
                        discoveryMediaPlayerHelper.pauseMediaPlayer(false);
                        if(ParseUser.getCurrentUser()!= null && ParseUser.getCurrentUser().getBoolean("accountManager") && InitialActivity.appManaged != null && InitialActivity.appManaged.getObjectId().equals(listDiscoveryData.get(viewPager.getCurrentItem()).getParseObject("fromStage").getObjectId())){
                            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(InitialActivity.sActivity);
                            builder.setTitle("Collabz");
                            builder.setMessage("Sorry, you can't Collabz with yourself.");
                            builder.setNegativeButton("Close", null);
                            builder.show();

                        }else{
                            EventBus.getDefault().post(new EventBusDiscoveryDisplayLayoutPlayPause(true));

                            if(ParseUser.getCurrentUser().getBoolean("accountManager") && InitialActivity.appManaged != null){
                                CollabzAPI.launchProcessCollabz(listDiscoveryData.get(viewPager.getCurrentItem()).getParseObject("fromStage"), InitialActivity.appManaged, null,null);
                            }
                        }
                    }
                }else{
                    EventBus.getDefault().post(new EventBusPopUp("FAV"));
                }

            }
        });
        // Pauses playback and opens the bottom sheet for the current discovery and its stage,
        // passing this fragment so the sheet can call back into it.
        settings_discovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listDiscoveryData != null && listDiscoveryData.size() != 0 ) {
                    discoveryMediaPlayerHelper.pauseMediaPlayer(false);
                    ParseObject data = listDiscoveryData.get(viewPager.getCurrentItem());
                    FragmentBottomSheetModal bottomSheet = new FragmentBottomSheetModal(data, data.getParseObject("fromStage"), false, fragmentDiscovery);
                    bottomSheet.show(InitialActivity.sActivity.getSupportFragmentManager(), "discovery_modal");
                }
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayAddDiscoveryView();
            }
        });
        cancel_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAddDiscoveryView();
            }
        });
        // Debounces typing: every change cancels the pending timer, so the search runs 300 ms
        // after the last keystroke, on the Timer's own thread. Empty text schedules nothing
        // useful, because the task checks the length.
        editShareNameTrack.addTextChangedListener(new TextWatcher() {
            private final long DELAY = 300;
            private Timer timer;
            private Timer timerSlide;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {

                // Debounce the search until typing pauses
                if (timer != null) timer.cancel();
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                if (s != null && s.toString().length() != 0) {
                                    launchSearchProcess(s.toString(), "track", false);
                                }
                            }
                        },
                        DELAY
                );

            }
        });

        // The chosen track is read before hideAddDiscoveryView clears the adapter. The submission
        // runs through PrepareFileForAddDiscovery's execute, and the panel then closes and resumes
        // the feed.
        valide_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (discoveryAddAdapter != null && discoveryAddAdapter.getTrackChosen() != null) {
                    SpotifyResulModel obj = discoveryAddAdapter.getTrackChosen();
                    DiscoveryAPI.PrepareFileForAddDiscovery prepareFileForAddDiscovery = new DiscoveryAPI.PrepareFileForAddDiscovery(obj, false, obj.getImgUrl());
                    prepareFileForAddDiscovery.execute(new ParseObject[0]);
                    hideAddDiscoveryView();

                }
            }
        });

        // Only drags by the user seek. setProgress calls from the polling runnable arrive with
        // fromUser false, so they never feed back into the player.
        progressbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    discoveryMediaPlayerHelper.seekMediaPlayerTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


    }

    /**
     * Morphs the floating button into the add panel with a container transform. The panel is
     * marked open, a preview player is prepared, the feed is paused and the overlay fades in.
     */
    private void displayAddDiscoveryView(){
        View startView = fab;
        View endView = viewtest;
        MaterialContainerTransform transform = new MaterialContainerTransform();
        transform.setStartView(startView);
        transform.setEndView(endView);
        transform.addTarget(endView);
        transform.setPathMotion(new MaterialArcMotion());
        transform.setScrimColor(Color.TRANSPARENT);
        TransitionManager.beginDelayedTransition(rootView, transform);
        startView.setVisibility(View.INVISIBLE);
        endView.setVisibility(View.VISIBLE);

        previewFragmentOpen = true;
        discoveryMediaPlayerHelper.initPreviewMediaPlayer();
        discoveryMediaPlayerHelper.pauseMediaPlayer(false);

        opacity.animate().alpha(1);

    }
    /**
     * Reverses displayAddDiscoveryView. It hides the no-results label and the keyboard, stops the
     * preview, clears the selection and search text, resumes the feed, and posts the play-pause
     * event with false.
     */
    private void hideAddDiscoveryView(){
        View startView = viewtest;
        View endView = fab;
        displayNoResults(false);
        UiUtils.HideKeyboard();
        MaterialContainerTransform transform = new MaterialContainerTransform();
        transform.setStartView(startView);
        transform.setEndView(endView);
        transform.addTarget(endView);
        transform.setPathMotion(new MaterialArcMotion());
        transform.setScrimColor(Color.TRANSPARENT);
        TransitionManager.beginDelayedTransition(rootView, transform);
        startView.setVisibility(View.INVISIBLE);
        endView.setVisibility(View.VISIBLE);

        opacity.animate().alpha(0);
        previewFragmentOpen = false;
        discoveryMediaPlayerHelper.stopPlayerPreview();
        resetSelectionPreviewList(true);
        discoveryMediaPlayerHelper.playMediaPlayer(false);

        EventBus.getDefault().post(new EventBusDiscoveryDisplayLayoutPlayPause(false));

    }

    /**
     * Setting this to true while the polling loop runs makes that loop exit and reload the current
     * page.
     */
    public void setStopThreadDiscovery(boolean b) {
        stopThreadDiscovery = b;
    }

    public DiscoveryMediaPlayerHelper getDiscoveryMediaPlayerHelper() {
        return discoveryMediaPlayerHelper;
    }

    /**
     * Runs only while the fragment is registered, between onStart or onResume and onPause. With
     * the default thread mode it runs on the thread that posted the event.
     */
    @Subscribe
    public void enableShareBtn(EventBusDiscoveryAddSelected event) {
        if(!valide_share.isEnabled()){
            valide_share.setEnabled(true);
        }
    }


    public boolean isPreviewFragmentOpen() {
        return previewFragmentOpen;
    }

    private void displayNoResults(boolean show) {
        if (show) {
            noResults.setVisibility(View.VISIBLE);
        } else {
            noResults.setVisibility(View.GONE);
        }
    }

    /**
     * Uses runOnUiThread because it is reached from the debounce Timer thread through
     * launchSearchProcess, as well as from result callbacks.
     */
    private void gestionLoading(Boolean show){
        InitialActivity.sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(show){
                    circularLoading.setVisibility(View.VISIBLE);
                }else {
                    circularLoading.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * spotifyHelper is set only in the regular feed, so a trendy instance never starts a search.
     * The spinner is shown before the request and hidden in updateListTrackData.
     */
    @Override
    public void launchSearchProcess(String searchKeywords, String searchType, Boolean discoveryTransform) {
        super.launchSearchProcess(searchKeywords, searchType, discoveryTransform);

        if(fragmentDiscovery != null && searchKeywords != null && spotifyHelper != null){
            gestionLoading(true);
            searchItemSpotify.searchItemSpotify(searchKeywords, searchType, fragmentDiscovery, discoveryTransform, spotifyHelper);
        }
    }

    @Override
    public void resetSelectionPreviewList(Boolean clearSearchBar) {
        super.resetSelectionPreviewList(clearSearchBar);
        if (discoveryAddAdapter != null) {
            discoveryAddAdapter.setmSelectedPreviewPlayer(-1);
            discoveryAddAdapter.setmSelectedPosition(-1);
            if (clearSearchBar) {
                discoveryAddAdapter.cleanDataListAdapter();
                editShareNameTrack.setText("");
            }
            discoveryAddAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initListTrack() {
        super.initListTrack();
        listTrack = new ArrayList<>();
    }

    @Override
    public void updateListTrackData(ArrayList<SpotifyResulModel> data) {
        super.updateListTrackData(data);
        gestionLoading(false);
        resetSelectionPreviewList(false);

        if (data == null || data.size() == 0) {
            listTrack.clear();
            displayNoResults(true);
        } else {
            displayNoResults(false);
            listTrack.addAll(data);

        }
        discoveryMediaPlayerHelper.pauseMediaPlayer(true);
        discoveryAddAdapter.updateData(listTrack);
    }

    @Override
    public DiscoveryMediaPlayerHelper getGeneralDiscoveryMediaPlayerHelper() {
        super.getGeneralDiscoveryMediaPlayerHelper();
        return discoveryMediaPlayerHelper;
    }

    public List<String> getListDiscoveryStageAlreadyTaken() {
        return listDiscoveryStageAlreadyTaken;
    }

    public void setWaitForPlay(Boolean waitForPlay) {
        this.waitForPlay = waitForPlay;
    }

    /**
     * waitForPlay holds back playback while the three prompts show. Only the last prompt carries
     * the dismissal listener, so the first track starts when the whole sequence has been
     * dismissed.
     */
    private void showSequenceArtist(MaterialButton musicButton, MaterialButton collabzButton, FloatingActionButton shareButton) {
        setWaitForPlay(true);
        MaterialTapTargetSequence sequence = new MaterialTapTargetSequence().addPrompt(new MaterialTapTargetPrompt.Builder(InitialActivity.sActivity)
                .setTarget(musicButton)
                .setBackgroundColour(InitialActivity.sActivity.getResources().getColor(R.color.green_obvino))
                .setPrimaryText("Save your favorite tracks")
                .setCaptureTouchEventOutsidePrompt(true).setCaptureTouchEventOnFocal(true)
                .setSecondaryText("In a new playlist created for you.")
            ).addPrompt(new MaterialTapTargetPrompt.Builder(InitialActivity.sActivity)
                .setTarget(collabzButton)
                .setBackgroundColour(InitialActivity.sActivity.getResources().getColor(R.color.green_obvino))
                .setPrimaryText("Request a collaboration")
                .setSecondaryText("To get in touch with great artists.")
                .setCaptureTouchEventOutsidePrompt(true).setCaptureTouchEventOnFocal(true)
                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
            ).addPrompt(new MaterialTapTargetPrompt.Builder(InitialActivity.sActivity)
                .setBackgroundColour(InitialActivity.sActivity.getResources().getColor(R.color.green_obvino))
                .setTarget(shareButton)
                .setPrimaryText("Share your track from Spotify")
                .setSecondaryText("and see the magic happen.")
                .setCaptureTouchEventOutsidePrompt(true).setCaptureTouchEventOnFocal(true)
                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
                        if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                            setWaitForPlay(false);
                            if(listDiscoveryData != null && listDiscoveryData.size() != 0){
                                // Plays index 0 because the pager is still on its first page
                                // during the tutorial. Clearing fragmentCreated then sends later
                                // page changes through the polling-loop path.
                                discoveryMediaPlayerHelper.setTrackToPlayer(discoveryMediaPlayerHelper.getDiscoveryMediaPlayer(), listDiscoveryData.get(0).getString("urlPreview"), progressbar,false);
                            }
                            fragmentCreated = false;
                        }
                    }
                })
        );
        sequence.show();
    }
    /**
     * Same flow as showSequenceArtist without the add-button prompt. The dismissal listener sits
     * on the second prompt, and it also checks that the first track has a preview URL.
     */
    private void showSequenceUser(MaterialButton musicButton, MaterialButton collabzButton) {
        setWaitForPlay(true);
        MaterialTapTargetSequence sequence = new MaterialTapTargetSequence().addPrompt(new MaterialTapTargetPrompt.Builder(InitialActivity.sActivity)
                        .setTarget(musicButton)
                        .setBackgroundColour(InitialActivity.sActivity.getResources().getColor(R.color.green_obvino))
                        .setPrimaryText("Save your favorite tracks")
                        .setCaptureTouchEventOutsidePrompt(true).setCaptureTouchEventOnFocal(true)
                        .setSecondaryText("In a new playlist created for you.")
        ).addPrompt(new MaterialTapTargetPrompt.Builder(InitialActivity.sActivity)
                        .setTarget(collabzButton)
                        .setBackgroundColour(InitialActivity.sActivity.getResources().getColor(R.color.green_obvino))
                        .setPrimaryText("Request a collaboration")
                        .setSecondaryText("To get in touch with great artists.")
                        .setCaptureTouchEventOutsidePrompt(true).setCaptureTouchEventOnFocal(true)
                        .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                        .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                            @Override
                            public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
                                if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                    setWaitForPlay(false);
                                    if(listDiscoveryData != null && listDiscoveryData.size() != 0 && listDiscoveryData.get(0).getString("urlPreview") != null){
                                        discoveryMediaPlayerHelper.setTrackToPlayer(discoveryMediaPlayerHelper.getDiscoveryMediaPlayer(), listDiscoveryData.get(0).getString("urlPreview"), progressbar,false);
                                    }
                                    fragmentCreated = false;
                                }
                            }
                        })
        );
        sequence.show();
    }

    /**
     * Elapsed seconds of the feed track as last written by the polling thread or by the setter
     * below.
     */
    public int getmCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * Other code can overwrite this value, which also changes the polling loop's 30-second end
     * test.
     */
    public void setmCurrentPosition(int mCurrentPosition) {
        this.mCurrentPosition = mCurrentPosition;
    }

}

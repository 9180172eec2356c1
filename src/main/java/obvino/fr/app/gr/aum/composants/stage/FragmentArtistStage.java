/*
 * Shows one artist stage, passed in the fragment arguments: a header with avatar, name and social
 * icons, and a ViewPager2 of discovery tracks whose preview URLs are played through a
 * DiscoveryMediaPlayerHelper. onCreate creates the shared lists and hands the fragment and stage
 * to DiscoveryAPI, and other classes reach those lists and block counters through the public
 * getters and setters. Selecting a page updates the track texts, asks for more discoveries near
 * the end, and stops the progress thread so that it reloads the player for the new page. That
 * thread polls the player every 500 ms and posts the elapsed seconds to the UI through mHandler,
 * ending when stopThreadDiscovery is set. EventBus registration lasts from onStart or onResume
 * until onStop.
 */
package obvino.fr.app.gr.aum.composants.stage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.CollabzAPI;
import obvino.fr.app.gr.aum.api.DiscoveryAPI;
import obvino.fr.app.gr.aum.api.StatAPI;
import obvino.fr.app.gr.aum.api.UserAPI;
import obvino.fr.app.gr.aum.common.CircleTransform;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.discovery.DiscoveryMediaPlayerHelper;
import obvino.fr.app.gr.aum.composants.discovery.FragmentBottomSheetModal;
import obvino.fr.app.gr.aum.composants.discovery.FragmentGeneralDiscovery;
import obvino.fr.app.gr.aum.composants.discovery.adapter.DiscoveryAdapter;
import obvino.fr.app.gr.aum.composants.discovery.adapter.DiscoveryAddAdapter;
import obvino.fr.app.gr.aum.composants.spotify.SpotifyHelper;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.eventbus.EventBusHideBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusPopUp;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;
import obvino.fr.app.gr.aum.eventbus.discovery.EventBusDiscoveryAddSelected;
import obvino.fr.app.gr.aum.eventbus.discovery.EventBusDiscoveryDisplayLayoutPlayPause;
import obvino.fr.app.gr.aum.utils.UiUtils;
import obvino.fr.app.gr.aum.utils.Utils;

import timber.log.Timber;

/**
 * Stage screen built on FragmentGeneralDiscovery, overriding its preview-reset hook and
 * media-player-helper getter.
 */
public class FragmentArtistStage extends FragmentGeneralDiscovery {

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment; the
     * progress thread posts every view update through it.
     */
    Handler mHandler = new Handler();

    private FloatingActionButton fab;
    private MaterialCardView viewtest;
    private TextView timeTrackStart, timeTrackEnd, titleTrack, artistNameTrack, title_section;
    private LinearLayout opacity;
    private TextInputEditText editShareNameTrack;
    private RecyclerView rv_discoveryAdd;
    private RelativeLayout buttonbot;
    private MaterialButton cancel_share, valide_share, playlistin, collabz;


    private RelativeLayout layout_player_nav;
    private RelativeLayout layoutTitle;
    private ViewPager2 viewPager;
    private FragmentStateAdapter pagerAdapter;
    private AppCompatSeekBar progressbar;
    /**
     * Elapsed playback in whole seconds, written by the progress thread and read by the runnables
     * it posts.
     */
    private int mCurrentPosition = 0;
    /**
     * Volatile because the UI thread sets it (page change, setter) while the progress thread reads
     * it in its loop condition.
     */
    private volatile boolean stopThreadDiscovery=false;
    private boolean previewFragmentOpen = false;
    /**
     * Set true at the end of onCreate and consumed by the first page selection, so only that
     * selection starts playback directly.
     */
    private Boolean fragmentCreated = false;
    DiscoveryAPI discoveryAPI = new DiscoveryAPI();
    DiscoveryMediaPlayerHelper discoveryMediaPlayerHelper = new DiscoveryMediaPlayerHelper(this);
    Thread threadUpdateProgressBar;
    private ParseObject stageParseObject;
    private ArrayList<ParseObject> listDiscoveryData;
    /**
     * Filled and read by other classes through getListBlockAlreadyTaken; created in
     * initListDiscovery so it is never null after onCreate.
     */
    private ArrayList<Integer> listBlockAlreadyTaken;
    private ArrayList<Integer> listBlockAlreadyTakenHighlighted;
    private int nbTotalBlocAvailable;
    private int nbTotalBlocAvailableHighlighted;
    private ViewGroup rootView;
    private DiscoveryAddAdapter discoveryAddAdapter;
    private SpotifyHelper spotifyHelper;
    private ParseObject appConfig;
    private ImageView settings_discovery, ambassador;
    private FragmentArtistStage fragmentArtistStage;
    private ImageView avatar;
    private TextView stageName;
    private RelativeLayout headerStage;
    private ImageView stage_bio, stage_music, stage_facebook, stage_twitter, stage_instagram, stage_youtube, stage_web, stage_tiktok;
    private Boolean isManager = false;
    private TextView editStage;
    private CardView cardViewEmptyStage;
    private String tokenSpotify;
    private LinearLayout highlight_layout;
    private Boolean hasHighlightedDiscovery = false;
    /**
     * Set just before navigating to the edit screen so that the next onStop leaves the bottom
     * navigation hidden; onStop clears it again.
     */
    private Boolean goEdit = false;

    public FragmentArtistStage() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // onResume also registers, and EventBus throws if an already registered subscriber
        // registers again, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Restores the bottom navigation that onResume hid, except when leaving for the edit
        // screen.
        if(!goEdit){
            EventBus.getDefault().post(new EventBusHideBottomNav(false));
        }
        goEdit = false;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback and clears the preview selections without emptying the preview list
        // (fromClose false).
        discoveryMediaPlayerHelper.stopMediaplayers();
        resetSelectionPreviewList(false);
    }

    public void setStopThreadDiscovery(boolean stopThreadDiscovery) {
        this.stopThreadDiscovery = stopThreadDiscovery;
    }

    public ArrayList<Integer> getListBlockAlreadyTakenHighlighted() {
        return listBlockAlreadyTakenHighlighted;
    }

    public ArrayList<Integer> getListBlockAlreadyTaken() {
        return listBlockAlreadyTaken;
    }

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
        Bundle args = this.getArguments();
        if (args != null) {
            // Without arguments the stage stays null, and the null is then passed to DiscoveryAPI
            // and CollabzAPI unchanged.
            this.stageParseObject = args.getParcelable("stageObject");
        }
        // The lists must exist before the API call, since that call receives this fragment and can
        // reach the lists through the getters.
        initListDiscovery();
        discoveryAPI.getDiscoveryHighlightedFromStage(this, stageParseObject);
        fragmentCreated = true;
    }

    private void initListDiscovery() {
        listDiscoveryData = new ArrayList<>();
        listBlockAlreadyTaken = new ArrayList<>();
        listBlockAlreadyTakenHighlighted = new ArrayList<>();
    }

    public FragmentStateAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    public ArrayList<ParseObject> getListDiscoveryData() {
        return listDiscoveryData;
    }

    public AppCompatSeekBar getProgressbar() {
        return progressbar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The "Config" preferences are read only for the "stageCreated" flag further down.
        SharedPreferences sharedpreferences = MyApplication.sContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
        Typeface bold = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-bold.ttf");
        Typeface regular = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-regular.ttf");
        Typeface semibold = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-semibold.ttf");

        fragmentArtistStage = this;

        if (stageParseObject != null) {
            appConfig = stageParseObject.getParseObject("appConfig");
        }

        // Requests a Spotify client-credentials token only when the helper's own check on the
        // current one fails.
        spotifyHelper = InitialActivity.sActivity.getSpotifyHelper();
        if (!spotifyHelper.checkClientCredentialsToken()) {
            spotifyHelper.getClientCredentialToken(spotifyHelper, null, null, null, null, 0);
        }

        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_stage_newversion, container, false);
        this.fab = (FloatingActionButton) rootView.findViewById(R.id.fab_discovery);
        this.viewtest = (MaterialCardView) rootView.findViewById(R.id.view_spotify_add);
        title_section = (TextView) rootView.findViewById(R.id.title_section);
        timeTrackStart = (TextView) rootView.findViewById(R.id.timeTrackStart);
        timeTrackEnd = (TextView) rootView.findViewById(R.id.timeTrackEnd);
        titleTrack = (TextView) rootView.findViewById(R.id.titleTrack);
        artistNameTrack = (TextView) rootView.findViewById(R.id.artistNameTrack);
        opacity = (LinearLayout) rootView.findViewById(R.id.opacity);
        rv_discoveryAdd = (RecyclerView) rootView.findViewById(R.id.rv_discoveryAdd);
        buttonbot = (RelativeLayout) rootView.findViewById(R.id.buttonbot);
        cancel_share = (MaterialButton) rootView.findViewById(R.id.cancel_share);
        valide_share = (MaterialButton) rootView.findViewById(R.id.valide_share);
        playlistin = (MaterialButton) rootView.findViewById(R.id.playlistin);
        collabz = (MaterialButton) rootView.findViewById(R.id.collabz);
        editShareNameTrack = (TextInputEditText) rootView.findViewById(R.id.editShareNameTrack);
        layout_player_nav = (RelativeLayout) rootView.findViewById(R.id.layout_player_nav);
        layoutTitle = (RelativeLayout) rootView.findViewById(R.id.layoutTitle);
        progressbar = (AppCompatSeekBar) rootView.findViewById(R.id.progressbar);
        settings_discovery = (ImageView) rootView.findViewById(R.id.settings_discovery);
        ambassador = (ImageView) rootView.findViewById(R.id.ambassador);
        avatar = (ImageView) rootView.findViewById(R.id.avatar);
        stageName = (TextView) rootView.findViewById(R.id.stageName);
        headerStage = (RelativeLayout) rootView.findViewById(R.id.headerStage);
        highlight_layout = (LinearLayout) rootView.findViewById(R.id.highlight_layout);
        editStage = (TextView) rootView.findViewById(R.id.editStage);
        stage_bio = (ImageView) rootView.findViewById(R.id.stage_bio);
        stage_facebook = (ImageView) rootView.findViewById(R.id.stage_facebook);
        stage_instagram = (ImageView) rootView.findViewById(R.id.stage_instagram);
        stage_music = (ImageView) rootView.findViewById(R.id.stage_music);
        stage_tiktok = (ImageView) rootView.findViewById(R.id.stage_tiktok);
        stage_twitter = (ImageView) rootView.findViewById(R.id.stage_twitter);
        stage_web = (ImageView) rootView.findViewById(R.id.stage_web);
        stage_youtube = (ImageView) rootView.findViewById(R.id.stage_youtube);
        cardViewEmptyStage = (CardView) rootView.findViewById(R.id.cardViewEmptyStage);

        // Both sections start hidden, whatever the layout file declares.
        layoutTitle.setVisibility(View.GONE);
        highlight_layout.setVisibility(View.GONE);

        // initSocialMediaIcon dereferences both appConfig and the stage without null checks, so it
        // is called only when both exist.
        if (appConfig != null && stageParseObject != null) {
            initSocialMediaIcon();
        }

        initOnClickListener();

        // Anonymous users skip the check entirely; a manager with a managed app passes that app,
        // anyone else passes the current user.
        if (ParseUser.getCurrentUser() != null) {
            if (ParseUser.getCurrentUser().getBoolean("accountManager") && InitialActivity.appManaged != null) {
                CollabzAPI.checkIfCollabzToDisplay(stageParseObject, InitialActivity.appManaged, null, null);
            } else {
                CollabzAPI.checkIfCollabzToDisplay(stageParseObject, null, null, ParseUser.getCurrentUser());
            }
        }

        if (stageParseObject != null) {
            // Falls back to the bundled user2 drawable when the stage has no "Image" file; both
            // paths are cropped to a circle.
            ParseFile ImageFile = stageParseObject.getParseFile("Image");
            if (ImageFile != null) {
                Picasso.get()
                        .load(ImageFile.getUrl())
                        .transform(new CircleTransform())
                        .into(avatar);
            } else {
                Picasso.get()
                        .load(R.drawable.user2)
                        .transform(new CircleTransform())
                        .into(avatar);
            }
            stageName.setText(stageParseObject.getString("NameForTimeline"));

            // isManager and the edit link are enabled only when the managed app's objectId equals
            // this stage's objectId, so the stageCreated preference alone never enables them.
            if (InitialActivity.appManaged != null || sharedpreferences.getBoolean("stageCreated", false)) {
                if (InitialActivity.appManaged != null && InitialActivity.appManaged.getObjectId().equals(stageParseObject.getObjectId())) {
                    isManager = true;
                    editStage.setVisibility(View.VISIBLE);
                }
            }
        }

        title_section.setTypeface(bold);
        titleTrack.setTypeface(regular);
        artistNameTrack.setTypeface(bold);
        editStage.setTypeface(semibold);

        // The preview-add list: a vertical RecyclerView whose adapter receives this fragment.
        discoveryAddAdapter = new DiscoveryAddAdapter(this);
        RecyclerView.LayoutManager layoutManagerBooks = new LinearLayoutManager(getContext());
        rv_discoveryAdd.setLayoutManager(layoutManagerBooks);
        rv_discoveryAdd.setAdapter(discoveryAddAdapter);
        ((SimpleItemAnimator) rv_discoveryAdd.getItemAnimator()).setSupportsChangeAnimations(false);
        // A pool size of 0 for view type 1 means views of that type are never kept for reuse.
        rv_discoveryAdd.getRecycledViewPool().setMaxRecycledViews(1, 0);

        viewPager = (ViewPager2) rootView.findViewById(R.id.pager);
        // The pager adapter also receives this fragment and builds its pages from the same
        // listDiscoveryData.
        pagerAdapter = new DiscoveryAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        discoveryMediaPlayerHelper.initDiscoveryMediaPlayer();

        // A one-element array lets the anonymous callback read and write a flag from an
        // effectively final local; it starts false and is only ever set false here, so every
        // selection runs the body.
        boolean[] test = new boolean[1];
        test[0] = false;
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (!test[0]) {

                    // Load more discoveries when nearing the end of the list
                    if (position == listDiscoveryData.size() - 3) {
                        // Prefetch trigger: with 10 items, selecting index 7 asks for more; with
                        // fewer than 3 items the target is negative and never matches.
                        discoveryAPI.getDiscoveryFromStage(fragmentArtistStage, stageParseObject);
                    }

                    // Ends the running progress loop; since the flag is true when it exits, that
                    // thread posts a setTrackToPlayer for the page now current.
                    stopThreadDiscovery = true;
                    super.onPageSelected(position);
                    // get(position) assumes the pager never shows more pages than
                    // listDiscoveryData holds.
                    setTextTrack(listDiscoveryData.get(position));
                    // Only the first selection after onCreate loads a track here; later ones rely
                    // on the progress thread's exit path.
                    if (fragmentCreated) {
                        discoveryMediaPlayerHelper.setTrackToPlayer(discoveryMediaPlayerHelper.getDiscoveryMediaPlayer(), listDiscoveryData.get(position).getString("urlPreview"), progressbar, false);
                        fragmentCreated = false;
                    }
                    test[0] = false;
                }
            }
        });

        // The header's height is known only after layout, so this listener measures it once, sizes
        // the player area, and removes itself so it does not fire on every later layout pass.
        headerStage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = headerStage.getWidth();
                int height = headerStage.getHeight();
                setHeightLayout(height);
                headerStage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // An empty list at view creation shows the empty card; hideDiscoveryEmptyCard reverses
        // that.
        if(listDiscoveryData.size() == 0){
            displayCardviewEmpty();
        }

        return rootView;

    }

    /**
     * Resets the counter and the stop flag, then starts a new thread. With previewAdd true the
     * thread does nothing. Otherwise it polls until 30 seconds have passed or the stop flag is
     * set, each round sleeping 500 ms inside threadUpdate.
     */
    public void startThreadProgressBar(MediaPlayer mediaPlayerdata, Boolean previewAdd) {

        mCurrentPosition = 0;
        stopThreadDiscovery = false;
        this.threadUpdateProgressBar = new Thread(new Runnable() {
         @Override
         public void run() {

             if (!previewAdd) {
                 // The loop runs while the position is at most 29, so it ends once the player
                 // reports 30 seconds.
                 while (mCurrentPosition <= 29 && !stopThreadDiscovery) {
                     threadUpdate(mediaPlayerdata, previewAdd);
                 }

                 // A stop, rather than reaching 30 seconds, means the page changed, so the track
                 // of viewPager's current item is loaded on the UI thread; a natural end posts
                 // nothing.
                 if (stopThreadDiscovery) {
                     mHandler.post(new Runnable() {
                         @Override
                         public void run() {
                             discoveryMediaPlayerHelper.setTrackToPlayer(discoveryMediaPlayerHelper.getDiscoveryMediaPlayer(), listDiscoveryData.get(viewPager.getCurrentItem()).getString("urlPreview"), progressbar, false);
                         }
                     });
                 }
                 Timber.i("thread value " + stopThreadDiscovery);
             }
         }
        });
        this.threadUpdateProgressBar.start();
    }

    /**
     * One polling round: it reads the player position, posts the label and seekbar update, then
     * sleeps 500 ms, so the UI is refreshed about twice per second.
     */
    private void threadUpdate(MediaPlayer mediaPlayerdata, Boolean previewAdd) {
        Timber.i("discovery handler test " + mCurrentPosition);
        if (mediaPlayerdata != null) {
            try {
                if (!previewAdd) {
                    // Milliseconds to whole seconds, for example 12750 becomes 12; MediaPlayer can
                    // throw in some states, and the catch then keeps the previous value.
                    mCurrentPosition = mediaPlayerdata.getCurrentPosition() / 1000;
                }
            } catch (Exception e) {
                Timber.i("discovery error currentposition");
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!previewAdd) {
                    int currentPlayerPos = mCurrentPosition;
                }
                if (!previewAdd) {
                    // Zero-pads single digits: 7 shows "0:07" and 12 shows "0:12"; the format
                    // assumes less than a minute.
                    if (mCurrentPosition < 10) {
                        timeTrackStart.setText("0:0" + mCurrentPosition);
                    } else {
                        timeTrackStart.setText("0:" + mCurrentPosition);
                    }
                    // The seekbar progress is in seconds, matching the value seekMediaPlayerTo
                    // receives when the user drags it.
                    progressbar.setProgress(mCurrentPosition);
                }
            }
        });
        try {
            // An interrupt only prints the trace, so the caller's loop goes on until its own exit
            // condition.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setNextViewPager() {
        // Moves one page forward, which fires onPageSelected and with it the track change.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    private void setTextTrack(ParseObject object) {
        titleTrack.setText(object.getString("trackTitle"));
        artistNameTrack.setText(object.getString("artistName"));
        // The ambassador badge needs both a "fromStage" object and its IsAmbassador flag; anything
        // else hides it.
        if(object.getParseObject("fromStage") != null && object.getParseObject("fromStage").getBoolean("IsAmbassador")){
            ambassador.setVisibility(View.VISIBLE);
        }else{
            ambassador.setVisibility(View.GONE);
        }
    }

    public void setMaxTime(int totalTrack) {
        // Unlike the start label there is no padding here: 30 shows "0:30" but 5 shows "0:5".
        timeTrackEnd.setText("0:" + totalTrack);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        ArrayList<String> listMenuString = new ArrayList<>();
        // Posts an empty menu list for the top toolbar and hides the bottom navigation while the
        // stage is shown; onStop shows it again.
        EventBus.getDefault().post(new EventBusToolbarTop(false, listMenuString));
        EventBus.getDefault().post(new EventBusHideBottomNav(true));


        // The preview player is recreated only when the preview is flagged open and its player is
        // gone.
        if (isPreviewFragmentOpen()) {
            if (discoveryMediaPlayerHelper.getPreviewMediaPlayer() == null) {
                discoveryMediaPlayerHelper.initPreviewMediaPlayer();
            }
        }

        // Recreates the discovery player if needed and reloads the current page's preview, since
        // onPause stopped the players.
        if(listDiscoveryData != null && listDiscoveryData.size() != 0){
            if (viewPager != null) {
                if (discoveryMediaPlayerHelper.getDiscoveryMediaPlayer() == null) {
                    discoveryMediaPlayerHelper.initDiscoveryMediaPlayer();
                }

                if (listDiscoveryData.get(viewPager.getCurrentItem()) != null) {
                    discoveryMediaPlayerHelper.setTrackToPlayer(discoveryMediaPlayerHelper.getDiscoveryMediaPlayer(), listDiscoveryData.get(viewPager.getCurrentItem()).getString("urlPreview"), progressbar, false);
                }
            }
        }

    }

    /**
     * Sizes the player area from the screen height minus the header, a square record area (screen
     * width minus 15 dp) and a 70 dp bottom area, keeping 90% of what is left. Example at 440 dpi
     * (factor 2.75), screen 1080x2200, header 600: record 1080-41=1039, bottom 193, available
     * 2200-1832=368, margin 36, height 332.
     */
    private void setHeightLayout(int topSize) {
        Display display = InitialActivity.sActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        Timber.i("screen size " + height + " x " + width);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // The factor densityDpi/160 converts dp to pixels: 15 dp at 160 dpi is 15 px and at 320
        // dpi is 30 px.
        int widthRecord = width - Math.round((displayMetrics.densityDpi / 160.0f) * 15);
        int cornerHeight = Math.round((displayMetrics.densityDpi / 160.0f) * 70);

        Timber.i("screen size top " + topSize);
        Timber.i("screen size bottom " + cornerHeight);


        int heightAvailable = height - (topSize + widthRecord + cornerHeight);
        Timber.i("screen size heightAvailable " + heightAvailable);
        int margin = (int) (heightAvailable * 0.1f);
        Timber.i("screen size heightAvailable margin " + margin);
        layout_player_nav.getLayoutParams().height = heightAvailable - margin;
        layout_player_nav.requestLayout();
        // The player area is shown only after its height has been set.
        layout_player_nav.setVisibility(View.VISIBLE);

    }

    /**
     * Wires every click and seek handler; the link buttons read their URL from appConfig at click
     * time.
     */
    private void initOnClickListener() {
        stage_bio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventBusChangeFragment("STAGEBIO", stageParseObject));
            }
        });

        stage_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a "cListen" stat for the stage before opening its stream link.
                StatAPI.statTimeline("cListen", stageParseObject);
                Utils.openLink(rootView.getContext(), appConfig.getString("Stream"));
            }
        });

        stage_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openLink(rootView.getContext(), appConfig.getString("Facebook"));
            }
        });

        stage_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openLink(rootView.getContext(), appConfig.getString("Twitter"));
            }
        });

        stage_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openLink(rootView.getContext(), appConfig.getString("Instagram"));
            }
        });

        stage_youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openLink(rootView.getContext(), appConfig.getString("Youtube"));
            }
        });

        stage_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openLink(rootView.getContext(), appConfig.getString("Website"));
            }
        });

        stage_tiktok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openLink(rootView.getContext(), appConfig.getString("Tiktok"));
            }
        });

        playlistin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anonymous users get the "FAV" pop-up, and users without a username get
                // "ASKUSERNAME", before any playlist action.
                if (ParseUser.getCurrentUser() == null) {
                    EventBus.getDefault().post(new EventBusPopUp("FAV"));
                } else {
                    if (UserAPI.checkFordisplayUsernamePopUp(ParseUser.getCurrentUser())) {
                        EventBus.getDefault().post(new EventBusPopUp("ASKUSERNAME"));
                    } else {
                        if (viewPager != null && listDiscoveryData != null && listDiscoveryData.size() != 0) {
                            // Discoveries without a Spotify track id do nothing; otherwise the id
                            // and the discovery are put in static SpotifyHelper fields before the
                            // add-to-playlist process starts.
                            if (listDiscoveryData.get(viewPager.getCurrentItem()).getString("idSpotifyTrack") != null) {
                                SpotifyHelper.idTrackToAdd = listDiscoveryData.get(viewPager.getCurrentItem()).getString("idSpotifyTrack");
                                SpotifyHelper.discoveryToAdd = listDiscoveryData.get(viewPager.getCurrentItem());
                                spotifyHelper.lauchProcessAddToPlaylist(getActivity());
                            }
                        }
                    }
                }

            }
        });

        collabz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ParseUser.getCurrentUser() != null) {
                    // A manager viewing their own managed stage only gets a dialog. Any other
                    // logged-in user gets the player paused, and only managers with a managed app
                    // go on to the Collabz process.
                    if (ParseUser.getCurrentUser().getBoolean("accountManager") && InitialActivity.appManaged != null && (InitialActivity.appManaged.getObjectId().equals(stageParseObject.getObjectId()))) {
                        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(InitialActivity.sActivity);
                        alert.setTitle("Collabz");
                        alert.setMessage("Sorry, you can't Collabz with yourself.");
                        alert.setNegativeButton("Close", null);
                        alert.show();
                    } else {
                        discoveryMediaPlayerHelper.pauseMediaPlayer(false);
                        EventBus.getDefault().post(new EventBusDiscoveryDisplayLayoutPlayPause(true));
                        if (ParseUser.getCurrentUser().getBoolean("accountManager") && InitialActivity.appManaged != null) {
                            CollabzAPI.launchProcessCollabz(stageParseObject, InitialActivity.appManaged, null, null);
                        }
                    }
                } else {
                    EventBus.getDefault().post(new EventBusPopUp("FAV"));
                }

            }
        });

        settings_discovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the list is empty the modal gets a null discovery and nothing is paused;
                // viewPager is read only when the list has items.
                ParseObject discovery = null;
                if (listDiscoveryData != null && listDiscoveryData.size() != 0) {
                    discoveryMediaPlayerHelper.pauseMediaPlayer(false);
                    discovery = listDiscoveryData.get(viewPager.getCurrentItem());
                }
                FragmentBottomSheetModal fragmentBottomSheetModal = new FragmentBottomSheetModal(discovery, stageParseObject, true, fragmentArtistStage);
                fragmentBottomSheetModal.show(InitialActivity.sActivity.getSupportFragmentManager(), "discovery_modal");
            }
        });

        editStage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before the fragment change so that onStop, which runs when this
                // screen is left, keeps the bottom nav hidden.
                goEdit = true;
                EventBus.getDefault().post(new EventBusChangeFragment("EDITSTAGE", stageParseObject));
            }
        });

        progressbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the progress thread's own setProgress calls also reach
                // this listener, and without this check they would seek the player to itself.
                if (fromUser) {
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

    public DiscoveryMediaPlayerHelper getDiscoveryMediaPlayerHelper() {
        return discoveryMediaPlayerHelper;
    }

    @Subscribe
    public void enableShareBtn(EventBusDiscoveryAddSelected event) {
        if (!valide_share.isEnabled()) {
            valide_share.setEnabled(true);
        }
    }

    public boolean isPreviewFragmentOpen() {
        return previewFragmentOpen;
    }

    @Override
    public void resetSelectionPreviewList(Boolean fromClose) {
        super.resetSelectionPreviewList(fromClose);
        if (discoveryAddAdapter != null) {
            discoveryAddAdapter.setmSelectedPreviewPlayer(-1);
            discoveryAddAdapter.setmSelectedPosition(-1);
            if (fromClose) {
                discoveryAddAdapter.cleanDataListAdapter();
                editShareNameTrack.setText("");
            }
            discoveryAddAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only ever makes icons visible, never hides them. Bio shows when EnableBiographie is absent
     * and the bio content is non-empty, or when EnableBiographie is true. Every other icon needs
     * its URL to pass UiUtils.checkIfStringNotNull and its Enable key to be absent or true, so a
     * Facebook URL with EnableFacebook false stays hidden.
     */
    private void initSocialMediaIcon() {

        if ((!appConfig.containsKey("EnableBiographie") &&
                stageParseObject.getParseObject("bio") != null &&
                stageParseObject.getParseObject("bio").getString("Content") != null &&
                !stageParseObject.getParseObject("bio").getString("Content").equals(""))) {
            stage_bio.setVisibility(View.VISIBLE);
        } else if(appConfig.getBoolean("EnableBiographie")) {
            stage_bio.setVisibility(View.VISIBLE);
        }

        if(UiUtils.checkIfStringNotNull(appConfig.getString("Stream"))) {
            if (!appConfig.containsKey("EnableStream") || appConfig.getBoolean("EnableStream")) {
                stage_music.setVisibility(View.VISIBLE);
            }
        }

        if(UiUtils.checkIfStringNotNull(appConfig.getString("Facebook"))) {
            if (!appConfig.containsKey("EnableFacebook") || appConfig.getBoolean("EnableFacebook")) {
                stage_facebook.setVisibility(View.VISIBLE);
            }
        }

        if(UiUtils.checkIfStringNotNull(appConfig.getString("Twitter"))) {
            if (!appConfig.containsKey("EnableTwitter") || appConfig.getBoolean("EnableTwitter")) {
                stage_twitter.setVisibility(View.VISIBLE);
            }
        }

        if(UiUtils.checkIfStringNotNull(appConfig.getString("Instagram"))) {
            if (!appConfig.containsKey("EnableInstagram") || appConfig.getBoolean("EnableInstagram")) {
                stage_instagram.setVisibility(View.VISIBLE);
            }
        }

        if(UiUtils.checkIfStringNotNull(appConfig.getString("Youtube"))) {
            if (!appConfig.containsKey("EnableYoutube") || appConfig.getBoolean("EnableYoutube")) {
                stage_youtube.setVisibility(View.VISIBLE);
            }
        }

        if(UiUtils.checkIfStringNotNull(appConfig.getString("Website"))) {
            if (!appConfig.containsKey("EnableWebsite") || appConfig.getBoolean("EnableWebsite")) {
                stage_web.setVisibility(View.VISIBLE);
            }
        }

        if(UiUtils.checkIfStringNotNull(appConfig.getString("Tiktok"))) {
            if (!appConfig.containsKey("EnableTiktok") || appConfig.getBoolean("EnableTiktok")) {
                stage_tiktok.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Gives the empty card a minimum height of screen width minus 40 dp, for example 1080 - 105 =
     * 975 at 420 dpi, disables seeking and, for the stage's manager only, hides the settings icon.
     */
    public void displayCardviewEmpty() {
        Display display = InitialActivity.sActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        DisplayMetrics displayMetrics = InitialActivity.sActivity.getResources().getDisplayMetrics();
        int minusLittleMargin = Math.round((displayMetrics.densityDpi / 160.0f) * 40);
        width -= minusLittleMargin;
        this.cardViewEmptyStage.setMinimumHeight(width);
        this.cardViewEmptyStage.setVisibility(View.VISIBLE);
        this.progressbar.setEnabled(false);
        if(isManager){
            this.settings_discovery.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the settings icon for every viewer, not only for those who had it before the card
     * appeared.
     */
    public void hideDiscoveryEmptyCard(){
        this.cardViewEmptyStage.setVisibility(View.GONE);
        this.progressbar.setEnabled(true);
        this.settings_discovery.setVisibility(View.VISIBLE);
    }

    @Override
    public DiscoveryMediaPlayerHelper getGeneralDiscoveryMediaPlayerHelper() {
        super.getGeneralDiscoveryMediaPlayerHelper();
        return discoveryMediaPlayerHelper;
    }

    /**
     * Flag set and read by other classes through this getter and setter; this class only
     * initialises it to false.
     */
    public Boolean getHasHighlightedDiscovery() {
        return hasHighlightedDiscovery;
    }

    public void setHasHighlightedDiscovery(Boolean hasHighlightedDiscovery) {
        this.hasHighlightedDiscovery = hasHighlightedDiscovery;
    }
}

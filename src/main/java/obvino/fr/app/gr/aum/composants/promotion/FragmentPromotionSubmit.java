package obvino.fr.app.gr.aum.composants.promotion;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.transition.TransitionManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.transition.MaterialArcMotion;
import com.google.android.material.transition.MaterialContainerTransform;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.PromotionAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.discovery.DiscoveryMediaPlayerHelper;
import obvino.fr.app.gr.aum.composants.discovery.FragmentGeneralDiscovery;
import obvino.fr.app.gr.aum.composants.discovery.adapter.DiscoveryAddAdapter;
import obvino.fr.app.gr.aum.composants.distribution.commonMethod.CommonMethod;
import obvino.fr.app.gr.aum.composants.manager.premiumServices.PremiumMethod;
import obvino.fr.app.gr.aum.composants.spotify.SearchItemSpotify;
import obvino.fr.app.gr.aum.composants.spotify.SpotifyHelper;
import obvino.fr.app.gr.aum.composants.spotify.SpotifyResulModel;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.eventbus.discovery.EventBusDiscoveryAddSelected;
import obvino.fr.app.gr.aum.utils.MessageUiUtils;
import obvino.fr.app.gr.aum.utils.Utils;

/**
 * Overrides the search hooks launchSearchProcess, initListTrack, updateListTrackData and
 * resetSelectionPreviewList of FragmentGeneralDiscovery to drive the track panel of this screen.
 */
public class FragmentPromotionSubmit extends FragmentGeneralDiscovery {

    private MaterialCardView cardview_social1;
    private MaterialCardView cardview_social2;
    private MaterialCardView cardview_social3;
    private MaterialCardView cardview_directionNO;
    private MaterialCardView cardview_directionOK;
    /**
     * Search panel that dataEditText expands into through a container transform and that collapses
     * back on cancel or on confirm.
     */
    private MaterialCardView view_spotify_add;
    private ImageView imageSocial1;
    private ImageView imageSocial2;
    private ImageView imageSocial3;
    private ImageView imageDirectionOk;
    private ImageView imageDirectionNO;
    private TextView title_section;
    private TextView valueSocial1;
    private TextView valueSocial2;
    private TextView valueSocial3;
    private TextView reachValue;
    private TextView totalValue;
    private TextView titleTrack;
    private TextView noResults;
    private TextView titleDirection;
    private TextView textDirectionOK;
    private TextView textDirectionNO;
    private TextView priceSocial1;
    private TextView priceSocial2;
    private TextView priceSocial3;
    private TextView or;
    private MaterialRadioButton radioButton1;
    private MaterialRadioButton radioButton2;
    private MaterialRadioButton radioButton3;
    private MaterialButton bt_validate;
    private MaterialButton valide_share;
    private MaterialButton cancel_share;
    private TextInputEditText editShareNameTrack;
    private TextInputEditText dataEditText;
    private TextInputEditText moreInfoEdit;
    private TextInputEditText privateLinkUrlEdit;
    /**
     * Spinner shown while a Spotify search is running, toggled from any thread through
     * gestionLoading.
     */
    private CircularProgressIndicator circularLoading;
    /**
     * Spinner inside the send button, shown while the balance check and the deal save run.
     */
    private CircularProgressIndicator loadingValidate;
    private RecyclerView rv_discoveryAdd;
    private NestedScrollView scrollview;
    /**
     * Passed to discoveryAddAdapter in initAdapter, so the list's preview playback and this
     * fragment's pause, play and stop calls act on the same helper.
     */
    DiscoveryMediaPlayerHelper discoveryMediaPlayerHelper = new DiscoveryMediaPlayerHelper();
    /**
     * Coin total of the checked options, rebuilt from zero by setTotalCoinValue; processGetDeal
     * compares it with the user's balance and validDeal stores it as totalCoinPrice.
     */
    Long valueCumulCoins = 0L;
    /**
     * Dollar total of the same options, summing each price's longValue so fractions are dropped:
     * 19.99 plus 5.50 gives 19 + 5 = 24.
     */
    Long valueCumulDollars = 0L;
    /**
     * Profile received under the argument key promotionCurrentIF; its isInfluencer and isCurator
     * flags choose every branch below, and its promotionUserConfiguration pointer holds the prices
     * and subscriber counts.
     */
    private ParseObject currentIf;
    private LinearLayout opacity;
    private ViewGroup rootView;
    private DiscoveryAddAdapter discoveryAddAdapter;
    /**
     * Holds this fragment so anonymous listeners and callbacks can pass it to PromotionAPI and
     * SearchItemSpotify, since inside them this names the inner object.
     */
    private FragmentPromotionSubmit fragmentPromotionSubmit;
    /**
     * True while the search panel is expanded; onResume reads it to decide whether a preview
     * player must be rebuilt.
     */
    private boolean previewFragmentOpen = false;
    /**
     * Item picked in the panel; null until a pick is confirmed and reset to null as soon as link
     * text is typed. validDeal prefers it over the link text.
     */
    private SpotifyResulModel trackChosen = null;
    private SearchItemSpotify searchItemSpotify = new SearchItemSpotify();
    /**
     * Result rows handed to the adapter; created by initListTrack and appended to by
     * updateListTrackData.
     */
    private ArrayList<SpotifyResulModel> listTrack;
    /**
     * Taken from the activity in onCreate and passed to every search; stays null when the activity
     * has no helper.
     */
    private SpotifyHelper spotifyHelper;
    /**
     * Whether the curator direction card 'More info' is chosen; when true, send requires the
     * more-info field to pass CommonMethod.testField and validDeal stores its text.
     */
    private Boolean hasDirection = false;
    private LinearLayout layoutDirection;
    private TextInputLayout shareMusic;
    private TextInputLayout privateLinkUrl;
    private TextInputLayout moreInfoLayout;

    private PremiumMethod premiumMethod = new PremiumMethod();

    @Override
    public void onPause() {
        // Unregisters from EventBus, stops any preview and clears the list's selection while
        // keeping the results, so the screen comes back without a playing or highlighted row.
        super.onPause();
        EventBus.getDefault().unregister(this);
        discoveryMediaPlayerHelper.stopPlayerPreview();
        resetSelectionPreviewList(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart and onResume both register; the isRegistered check matters because onResume
        // follows onStart and EventBus refuses to register the same subscriber twice.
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
        // Refreshes the shared appManaged object in the background when its data is not yet
        // loaded; validDeal later reads NameForTimeline from it.
        if (InitialActivity.appManaged != null) {
            InitialActivity.appManaged.fetchIfNeededInBackground();
        }
        // Rebuilds the preview player when the panel is still open but the helper no longer holds
        // one, such as after onPause stopped the preview.
        if (isPreviewFragmentOpen() && discoveryMediaPlayerHelper.getPreviewMediaPlayer() == null) {
            discoveryMediaPlayerHelper.initPreviewMediaPlayer();
        }
    }

    public boolean isPreviewFragmentOpen() {
        return previewFragmentOpen;
    }

    @Override
    public void resetSelectionPreviewList(Boolean cleanData) {
        if (discoveryAddAdapter != null) {
            discoveryAddAdapter.setmSelectedPreviewPlayer(-1);
            discoveryAddAdapter.setmSelectedPosition(-1);
            if (cleanData) {
                discoveryAddAdapter.cleanDataListAdapter();
                editShareNameTrack.setText("");
            }
            discoveryAddAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity's SpotifyHelper and asks for a client-credentials token when
        // checkClientCredentialsToken returns false, so later searches run with a token.
        if (InitialActivity.sActivity != null && InitialActivity.sActivity.getSpotifyHelper() != null) {
            spotifyHelper = InitialActivity.sActivity.getSpotifyHelper();
            if (!spotifyHelper.checkClientCredentialsToken()) {
                spotifyHelper.getClientCredentialToken(spotifyHelper, null, null, null, null, 0);
            }
        }
        // Without arguments currentIf stays null, and the configuration fetch in onCreateView is
        // skipped.
        Bundle args = getArguments();
        if (args != null) {
            currentIf = args.getParcelable("promotionCurrentIF");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_promotion_submit, container, false);
        // Saved for use inside the anonymous classes below, where this would name the listener or
        // callback.
        fragmentPromotionSubmit = this;
        cardview_social1 = rootView.findViewById(R.id.cardview_social1);
        cardview_social2 = rootView.findViewById(R.id.cardview_social2);
        cardview_social3 = rootView.findViewById(R.id.cardview_social3);
        cardview_directionNO = rootView.findViewById(R.id.cardview_directionNO);
        cardview_directionOK = rootView.findViewById(R.id.cardview_directionOK);
        view_spotify_add = rootView.findViewById(R.id.view_spotify_add);
        imageSocial1 = rootView.findViewById(R.id.imageSocial1);
        imageSocial2 = rootView.findViewById(R.id.imageSocial2);
        imageSocial3 = rootView.findViewById(R.id.imageSocial3);
        imageDirectionOk = rootView.findViewById(R.id.imageDirectionOk);
        imageDirectionNO = rootView.findViewById(R.id.imageDirectionNO);
        title_section = rootView.findViewById(R.id.title_section);
        valueSocial1 = rootView.findViewById(R.id.valueSocial1);
        valueSocial2 = rootView.findViewById(R.id.valueSocial2);
        valueSocial3 = rootView.findViewById(R.id.valueSocial3);
        reachValue = rootView.findViewById(R.id.reachValue);
        totalValue = rootView.findViewById(R.id.totalValue);
        titleTrack = rootView.findViewById(R.id.titleTrack);
        noResults = rootView.findViewById(R.id.noResults);
        titleDirection = rootView.findViewById(R.id.titleDirection);
        textDirectionOK = rootView.findViewById(R.id.textDirectionOK);
        textDirectionNO = rootView.findViewById(R.id.textDirectionNO);
        priceSocial1 = rootView.findViewById(R.id.priceSocial1);
        priceSocial2 = rootView.findViewById(R.id.priceSocial2);
        priceSocial3 = rootView.findViewById(R.id.priceSocial3);
        or = rootView.findViewById(R.id.or);
        radioButton1 = rootView.findViewById(R.id.radioButton1);
        radioButton2 = rootView.findViewById(R.id.radioButton2);
        radioButton3 = rootView.findViewById(R.id.radioButton3);
        bt_validate = rootView.findViewById(R.id.bt_validate);
        valide_share = rootView.findViewById(R.id.valide_share);
        cancel_share = rootView.findViewById(R.id.cancel_share);
        editShareNameTrack = rootView.findViewById(R.id.editShareNameTrack);
        privateLinkUrlEdit = rootView.findViewById(R.id.privateLinkUrlEdit);
        rv_discoveryAdd = rootView.findViewById(R.id.rv_discoveryAdd);
        dataEditText = rootView.findViewById(R.id.dataEditText);
        moreInfoEdit = rootView.findViewById(R.id.moreInfoEdit);
        circularLoading = rootView.findViewById(R.id.circularLoading);
        loadingValidate = rootView.findViewById(R.id.loadingValidate);
        opacity = rootView.findViewById(R.id.opacity);
        shareMusic = rootView.findViewById(R.id.shareMusic);
        privateLinkUrl = rootView.findViewById(R.id.privateLinkUrl);
        moreInfoLayout = rootView.findViewById(R.id.moreInfoLayout);
        layoutDirection = rootView.findViewById(R.id.layoutDirection);
        scrollview = rootView.findViewById(R.id.scrollview);

        initAdapter();
        initSpotifyOnclickListener();
        initTypo();
        initClickListener();

        // The configuration is fetched in the background; on success the cards are filled first,
        // so reach and total are computed from the radio buttons that step just checked. On error
        // the callback returns, leaving the cards as the layout set them and the reach and total
        // texts unset.
        if (currentIf != null) {
            currentIf.getParseObject("promotionUserConfiguration").fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e != null) {
                        return;
                    }
                    initDataDisplayInfluencer(object);
                    setEstimatedReachValue();
                    setTotalCoinValue();
                }
            });
        }

        // Link and Spotify pick exclude each other: any link text disables the search field,
        // empties the search text and forgets trackChosen; erasing the link enables the search
        // field again.
        privateLinkUrlEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    shareMusic.setEnabled(true);
                } else {
                    shareMusic.setEnabled(false);
                    editShareNameTrack.setText("");
                    trackChosen = null;
                }
            }
        });
        // Lets the multi-line more-info field scroll its own text inside the NestedScrollView: the
        // parents are told not to intercept touches until ACTION_UP. Returning false leaves the
        // event to the field's normal handling.
        moreInfoEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (view.getId() == R.id.moreInfoEdit) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
        return rootView;
    }

    /**
     * For an influencer each card is shown only when its enable flag is set and its price's
     * intValue is nonzero, so a price of 0.5 truncates to 0 and its card stays hidden; showing a
     * card also checks its radio button, so each card that appears starts selected. For a curator
     * the direction section is relabelled and shown instead; both kinds show the link field.
     */
    private void initDataDisplayInfluencer(ParseObject parseDataPromotion) {
        title_section.setText("Select platforms");
        if (currentIf != null && parseDataPromotion != null) {
            if (currentIf.getBoolean("isInfluencer")) {
                or.setVisibility(View.VISIBLE);
                privateLinkUrl.setVisibility(View.VISIBLE);
                privateLinkUrl.setHint("Paste your Spotify URL");
                if (parseDataPromotion.getBoolean("enableInstagram")) {
                    if (parseDataPromotion.getNumber("priceStoryInstagram") != null && parseDataPromotion.getNumber("priceStoryInstagram").intValue() != 0) {
                        cardview_social1.setVisibility(View.VISIBLE);
                        radioButton1.setChecked(true);
                        valueSocial1.setText("Story");
                        // Prices are stored in dollars, as setTotalCoinValue also sums them into
                        // valueCumulDollars, and are shown here converted to SB coins by Utils.
                        priceSocial1.setText(Utils.convetDollarsToSbCoinWithoutSuffixToString(parseDataPromotion.getNumber("priceStoryInstagram").doubleValue()));
                        imageSocial1.setImageDrawable(AppCompatResources.getDrawable(InitialActivity.sActivity, R.drawable.ic_promotion_instagram));
                    }
                    if (parseDataPromotion.getNumber("priceReelInstagram") != null && parseDataPromotion.getNumber("priceReelInstagram").intValue() != 0) {
                        cardview_social2.setVisibility(View.VISIBLE);
                        valueSocial2.setText("Reel");
                        radioButton2.setChecked(true);
                        priceSocial2.setText(Utils.convetDollarsToSbCoinWithoutSuffixToString(parseDataPromotion.getNumber("priceReelInstagram").doubleValue()));
                        imageSocial2.setImageDrawable(AppCompatResources.getDrawable(InitialActivity.sActivity, R.drawable.ic_promotion_instagram));
                    }
                }
                if (parseDataPromotion.getBoolean("enableTikTok")) {
                    if (parseDataPromotion.getNumber("priceTiktok") != null && parseDataPromotion.getNumber("priceTiktok").intValue() != 0) {
                        cardview_social3.setVisibility(View.VISIBLE);
                        valueSocial3.setText("TikTok");
                        radioButton3.setChecked(true);
                        priceSocial3.setText(Utils.convetDollarsToSbCoinWithoutSuffixToString(parseDataPromotion.getNumber("priceTiktok").doubleValue()));
                        imageSocial3.setImageDrawable(AppCompatResources.getDrawable(InitialActivity.sActivity, R.drawable.ic_promotion_tiktok));
                    }
                }
            } else if (currentIf.getBoolean("isCurator")) {
                title_section.setText("Submit for feedback");
                or.setVisibility(View.VISIBLE);
                privateLinkUrl.setVisibility(View.VISIBLE);
                titleDirection.setText("Give more info");
                textDirectionOK.setText("More info");
                textDirectionNO.setText("No info");
                titleDirection.setVisibility(View.VISIBLE);
                layoutDirection.setVisibility(View.VISIBLE);

            }
        }
    }

    private void initAdapter() {
        // The adapter gets the same media player helper as this fragment, so both control one
        // preview player.
        discoveryAddAdapter = new DiscoveryAddAdapter(discoveryMediaPlayerHelper);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rv_discoveryAdd.setLayoutManager(layoutManager);
        rv_discoveryAdd.setAdapter(discoveryAddAdapter);
        ((SimpleItemAnimator) rv_discoveryAdd.getItemAnimator()).setSupportsChangeAnimations(false);
        // View type 1 gets a pool size of 0, so rows of that type are never reused from the pool
        // and are inflated afresh.
        rv_discoveryAdd.getRecycledViewPool().setMaxRecycledViews(1, 0);
    }

    private void initSpotifyOnclickListener() {
        // dataEditText is neither focusable nor long-clickable, so it acts as a button that opens
        // the search panel instead of taking typed text.
        dataEditText.setFocusable(false);
        dataEditText.setLongClickable(false);
        dataEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayAddDiscoveryView();
            }
        });

        cancel_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAddDiscoveryView();
            }
        });

        // Debounces the search so it only runs once typing has paused
        editShareNameTrack.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();
            private final long DELAY = 300;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Each change cancels the pending Timer and starts a new one, so typing 'a', 'ab',
                // 'abc' less than 300 ms apart runs a single search, for 'abc'. The Editable is
                // read when the task fires, so it sees the latest text.
                timer.cancel();
                timer = new Timer();
                final Timer currentTimer = timer;
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // The task cancels its own timer to end that timer's thread; it
                                // runs on that background thread, which is why gestionLoading
                                // posts its view change through runOnUiThread.
                                currentTimer.cancel();
                                if (s != null && s.toString().length() != 0) {
                                    launchSearchProcess(s.toString(), "track", false);
                                }
                            }
                        },
                        DELAY
                );
            }
        });

        // Confirms the pick from the panel: for an influencer a warning dialog must be accepted
        // first, for any other profile the pick is applied at once.
        valide_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(InitialActivity.sActivity);
                materialAlertDialogBuilder.setTitle("Warning");
                materialAlertDialogBuilder.setMessage("Your music must be available on Instagram and TikTok so that the influencer can use it for your promotion.");

                materialAlertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setSelectedSpotifyTrack();

                    }
                });

                materialAlertDialogBuilder.setNegativeButton("Cancel", null);
                if (currentIf.getBoolean("isInfluencer")) {
                    materialAlertDialogBuilder.show();
                } else {
                    setSelectedSpotifyTrack();
                }

            }
        });
    }

    private void setSelectedSpotifyTrack() {
        if (discoveryAddAdapter != null && discoveryAddAdapter.getTrackChosen() != null) {
            // trackChosen is copied before hideAddDiscoveryView, which empties the adapter's data
            // through resetSelectionPreviewList(true).
            trackChosen = discoveryAddAdapter.getTrackChosen();
            hideAddDiscoveryView();
            String displayText;
            // An artist is shown by name alone and any other type as 'name - artist', e.g. 'Song -
            // Band'.
            if (trackChosen.getType().equals("artist")) {
                displayText = trackChosen.getName();
            } else {
                displayText = trackChosen.getName() + " - " + trackChosen.getArtistName();
            }
            shareMusic.setError(null);
            dataEditText.setText(displayText);
            // Clearing the link text fires its watcher, which enables the search field again,
            // while the link field itself is disabled.
            privateLinkUrl.setEnabled(false);
            privateLinkUrlEdit.setText("");
        }
    }

    /**
     * Reach is the sum of two counts, formatted by Utils.withSuffix. For an influencer the
     * Instagram subscribers count once if Story or Reel is checked, plus the TikTok subscribers if
     * TikTok is checked: 12000 and 3000 with both kinds checked pass 15000. For a curator the same
     * two variables hold the Spotify and YouTube counts, each added when its enable flag is set,
     * whatever the buttons. A profile with neither flag gets no prefix and a sum of 0.
     */
    private void setEstimatedReachValue() {
        Long influencerInstaSubscriber = 0L;
        Long influencerTiktokSubscriber = 0L;
        StringBuilder estimatedText = new StringBuilder();
        if (currentIf != null) {
            if (currentIf.getBoolean("isInfluencer")) {
                estimatedText.append("Estimated reach: ");
                if (radioButton1.isChecked() || radioButton2.isChecked()) {
                    influencerInstaSubscriber = currentIf.getParseObject("promotionUserConfiguration").getNumber("instagramSubscriber").longValue();
                }
                if (radioButton3.isChecked()) {
                    influencerTiktokSubscriber = currentIf.getParseObject("promotionUserConfiguration").getNumber("tiktokSubscriber").longValue();
                }
            } else if (currentIf.getBoolean("isCurator")) {
                estimatedText.append("Potential reach: ");

                if (currentIf.getParseObject("promotionUserConfiguration").getBoolean("enableSpotify")) {
                    influencerInstaSubscriber = currentIf.getParseObject("promotionUserConfiguration").getNumber("spotifySubscriber").longValue();
                }
                if (currentIf.getParseObject("promotionUserConfiguration").getBoolean("enableYoutube")) {
                    influencerTiktokSubscriber = currentIf.getParseObject("promotionUserConfiguration").getNumber("youtubeSubscriber").longValue();
                }
            }
            estimatedText.append(Utils.withSuffix(influencerTiktokSubscriber + influencerInstaSubscriber));
            reachValue.setText(estimatedText);
        }

    }

    /**
     * Enables the send button in violet when at least one platform is checked and disables it in
     * grey otherwise.
     */
    private void toogleSendBtn() {
        if (radioButton1.isChecked() || radioButton2.isChecked() || radioButton3.isChecked()) {
            bt_validate.setEnabled(true);
            bt_validate.setCheckable(true);
            bt_validate.setBackgroundColor(InitialActivity.sActivity.getResources().getColor(R.color.insta_violet));
        } else {
            bt_validate.setEnabled(false);
            bt_validate.setCheckable(false);
            bt_validate.setBackgroundColor(InitialActivity.sActivity.getResources().getColor(R.color.gray_uncheck));
            bt_validate.setTextColor(InitialActivity.sActivity.getResources().getColor(R.color.white));
        }

    }

    /**
     * Rebuilds both totals from zero so unchecking an option drops its price. Each checked
     * influencer option adds its price converted to coins and its dollar price cut to whole units;
     * a curator always adds priceFeedbackCurator. The coins are grouped in threes and commas
     * swapped for spaces, so 12500 becomes '12 500' where the locale groups with commas.
     */
    private void setTotalCoinValue() {
        StringBuilder totalText = new StringBuilder();
        if (currentIf != null) {
            valueCumulCoins = 0L;
            valueCumulDollars = 0L;
            totalText.append("Total: ");
            if (currentIf.getBoolean("isInfluencer")) {
                if (radioButton1.isChecked() && priceSocial1 != null) {
                    double newAmount = currentIf.getParseObject("promotionUserConfiguration").getNumber("priceStoryInstagram").doubleValue();
                    valueCumulCoins += Utils.convetDollarsToSbCoinWithoutSuffix(newAmount);
                    valueCumulDollars += currentIf.getParseObject("promotionUserConfiguration").getNumber("priceStoryInstagram").longValue();
                }
                if (radioButton2.isChecked() && priceSocial2 != null) {
                    double newAmount = currentIf.getParseObject("promotionUserConfiguration").getNumber("priceReelInstagram").doubleValue();
                    valueCumulCoins += Utils.convetDollarsToSbCoinWithoutSuffix(newAmount);
                    valueCumulDollars += currentIf.getParseObject("promotionUserConfiguration").getNumber("priceReelInstagram").longValue();
                }
                if (radioButton3.isChecked() && priceSocial3 != null) {
                    double newAmount = currentIf.getParseObject("promotionUserConfiguration").getNumber("priceTiktok").doubleValue();
                    valueCumulCoins += Utils.convetDollarsToSbCoinWithoutSuffix(newAmount);
                    valueCumulDollars += currentIf.getParseObject("promotionUserConfiguration").getNumber("priceTiktok").longValue();
                }
            } else if (currentIf.getBoolean("isCurator")) {
                double newAmount = currentIf.getParseObject("promotionUserConfiguration").getNumber("priceFeedbackCurator").doubleValue();
                valueCumulCoins += Utils.convetDollarsToSbCoinWithoutSuffix(newAmount);
                valueCumulDollars += currentIf.getParseObject("promotionUserConfiguration").getNumber("priceFeedbackCurator").longValue();
            }
            totalText.append(new DecimalFormat("#,###,###").format(valueCumulCoins).replaceAll(",", " ")).append(" SB Coins");
            totalValue.setText(totalText);
        }
    }

    private void initClickListener() {
        // Card taps flip the matching radio button, then toogleCard recolours the card and
        // refreshes reach, total and send state.
        cardview_social1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton1.setChecked(!radioButton1.isChecked());
                toogleCard(cardview_social1, radioButton1.isChecked());
            }
        });
        cardview_social2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton2.setChecked(!radioButton2.isChecked());
                toogleCard(cardview_social2, radioButton2.isChecked());
            }
        });
        cardview_social3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton3.setChecked(!radioButton3.isChecked());
                toogleCard(cardview_social3, radioButton3.isChecked());
            }
        });
        // The two direction cards work as a pair: each tap highlights the tapped card and clears
        // the other, and only 'OK' shows the more-info field.
        cardview_directionOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasDirection = true;
                toogleDirection(cardview_directionOK, textDirectionOK, imageDirectionOk, hasDirection);
                toogleDirection(cardview_directionNO, textDirectionNO, imageDirectionNO, false);
                moreInfoLayout.setVisibility(View.VISIBLE);
            }
        });
        cardview_directionNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasDirection = false;
                toogleDirection(cardview_directionOK, textDirectionOK, imageDirectionOk, hasDirection);
                toogleDirection(cardview_directionNO, textDirectionNO, imageDirectionNO, true);
                moreInfoLayout.setVisibility(View.GONE);
            }
        });
        bt_validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Send needs either a shown title in dataEditText or a non-empty link that passes
                // checkPrivateLink; the OR short-circuits, so with a title present the link is not
                // checked and no error popup appears. Influencers go straight to processGetDeal;
                // curators go through popUpCurator, and when a direction is chosen only if
                // CommonMethod.testField accepts the more-info field. A profile with neither flag
                // gets no action.
                shareMusic.setError(null);
                privateLinkUrl.setError(null);
                if ((dataEditText.getText() != null && !dataEditText.getText().toString().equals("")) || (privateLinkUrlEdit.getText() != null && !privateLinkUrlEdit.getText().toString().equals("") && checkPrivateLink())) {
                    if (currentIf.getBoolean("isInfluencer")) {
                        processGetDeal();
                    } else if (currentIf.getBoolean("isCurator")) {
                        if (!hasDirection || (
                                CommonMethod.testField(moreInfoLayout, moreInfoEdit, scrollview)
                        )
                        ) {
                            popUpCurator();
                        }
                    }
                } else {

                    // A single space as the error text puts both fields into their error state
                    // without a visible message.
                    shareMusic.setError(" ");
                    privateLinkUrl.setError(" ");
                }
            }
        });
    }

    /**
     * Curator sends need this extra confirmation before processGetDeal runs.
     */
    private void popUpCurator() {
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(InitialActivity.sActivity);
        materialAlertDialogBuilder.setTitle("Please read");
        materialAlertDialogBuilder.setMessage("You are about to send a request to review your music.\n\nIf the curator agrees to give you feedback, you will be charged for your SBCoins.");
        materialAlertDialogBuilder.setPositiveButton("I understand", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                processGetDeal();
            }

        });
        materialAlertDialogBuilder.setNegativeButton("Cancel", null);
        materialAlertDialogBuilder.show();
    }

    /**
     * Influencers must paste a link containing 'spotify.com/track/'; curators need one accepted by
     * Utils.checkFormatUrl for youtube, soundcloud or bridgeaudio. Every other case, including a
     * profile with neither flag, shows an error popup and returns false.
     */
    private boolean checkPrivateLink() {
        if (currentIf.getBoolean("isInfluencer") && privateLinkUrlEdit.getText().toString().contains("spotify.com/track/")) {
            return true;
        } else if ((currentIf.getBoolean("isCurator") && (Utils.checkFormatUrl(privateLinkUrlEdit.getText().toString(), "youtube") ||
                Utils.checkFormatUrl(privateLinkUrlEdit.getText().toString(), "soundcloud") ||
                Utils.checkFormatUrl(privateLinkUrlEdit.getText().toString(), "bridgeaudio"))
        )) {
            return true;
        }
        new MessageUiUtils().displayInformativePopUp(new MaterialAlertDialogBuilder(InitialActivity.sActivity, R.style.myMaterialDialog), "Error", currentIf.getBoolean("isInfluencer") ? "Please share a Spotify track URL" : "Please share a YouTube, SoundCloud or Bridge.audio link", "Ok");

        return false;
    }

    private void processGetDeal() {
        if (ParseUser.getCurrentUser() != null) {
            // Loading starts before the fetch so the send button ignores further taps until an
            // outcome ends it.
            loadingValidateToogle(true);
            ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    // A balance at least equal to valueCumulCoins moves on to
                    // PromotionAPI.validDealRemoveMoney with this fragment; otherwise loading ends
                    // and a change to the wallet screen is posted, e.g. a balance of 5000 against
                    // a total of 7500. Without a current user nothing happens.
                    if (ParseUser.getCurrentUser().getNumber("totalCoins") != null && ParseUser.getCurrentUser().getNumber("totalCoins").longValue() >= valueCumulCoins) {
                        new PromotionAPI().validDealRemoveMoney(valueCumulCoins, fragmentPromotionSubmit);
                    } else {
                        loadingValidateToogle(false);
                        EventBus.getDefault().post(new EventBusChangeFragment("PROMOTIONWALLET"));
                    }
                }
            });
        }
    }

    /**
     * Builds and saves a PromotionDeals object. The two arguments are stored as the artist's coin
     * figures before the deal, beside the totals from setTotalCoinValue. A missing profile,
     * configuration, user or appManaged ends loading and shows an error snackbar instead.
     */
    public void validDeal(int artistTotalCoins, int artistTotalCoinsOutForSubmission) {
        if (currentIf != null && currentIf.getParseObject("promotionUserConfiguration") != null && ParseUser.getCurrentUser() != null && InitialActivity.appManaged != null) {
            final ParseObject newDeal = new ParseObject("PromotionDeals");
            newDeal.put("artistName", InitialActivity.appManaged.getString("NameForTimeline"));
            newDeal.put("influencerName", currentIf.getString("publicName"));
            newDeal.put("artistStage", (InitialActivity.appManaged));
            newDeal.put("influencerProfile", currentIf);
            // Influencer deals record each platform's checked state; curator deals record a single
            // feedback request.
            if (currentIf.getBoolean("isInfluencer")) {
                newDeal.put("requestStoryInstagram", radioButton1.isChecked());
                newDeal.put("requestReelInstagram", radioButton2.isChecked());
                newDeal.put("requestTiktok", radioButton3.isChecked());
            } else if (currentIf.getBoolean("isCurator")) {
                newDeal.put("requestFeedbackCurator", true);

            }
            // The direction text is saved only while 'More info' is selected.
            if (hasDirection && moreInfoEdit.getText() != null) {
                newDeal.put("direction", moreInfoEdit.getText().toString());
            }
            newDeal.put("artistTotalCoinsBeforeDeal", artistTotalCoins);
            newDeal.put("artistTotalCoinsOutForSubmissionBeforeDeal", artistTotalCoinsOutForSubmission);
            newDeal.put("totalCoinPrice", valueCumulCoins);
            newDeal.put("totalDollarsPrice", valueCumulDollars);
            // A picked Spotify item supplies the URL, preview URL and title, each only when
            // present; otherwise the link field's text is saved as urlTrack.
            if (trackChosen != null) {
                if (trackChosen.getExternalUrl() != null) {
                    newDeal.put("urlTrack", trackChosen.getExternalUrl());
                }
                if (trackChosen.getPreviewUrl() != null) {
                    newDeal.put("urlTrackPreview", trackChosen.getPreviewUrl());
                }
                if (trackChosen.getName() != null) {
                    newDeal.put("trackTitle", trackChosen.getName());
                }
            } else if (privateLinkUrlEdit.getText() != null) {
                newDeal.put("urlTrack", privateLinkUrlEdit.getText().toString());

            }
            newDeal.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // On failure loading ends so the user can send again; on success the screen is
                    // popped, the deal's objectId, which the save assigns, goes in a JSON payload
                    // to PromotionAPI.callLambdaDeal, and a confirmation popup is shown.
                    if (e != null) {
                        loadingValidateToogle(false);
                        EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
                    } else {
                        InitialActivity.sActivity.getSupportFragmentManager().popBackStack();
                        new PromotionAPI().callLambdaDeal("{\"dealId\":\"" + newDeal.getObjectId() + "\",\"requestType\":\"promotion_sendMailSBNewDeal\"}");
                        new MessageUiUtils().displayInformativePopUp(new MaterialAlertDialogBuilder(InitialActivity.sActivity, R.style.myMaterialDialog), "Congratulations!", "Congratulations, your deal has been successfully registered! " +
                                "You can follow the status of all your deals in the \"Promotion\" section of the \"More\" menu.", "Ok");
                    }
                }
            });
        } else {
            loadingValidateToogle(false);
            EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
        }

    }

    /**
     * While loading the label is blanked so the spinner shows alone and the button takes no
     * clicks; ending the loading restores the SEND label and enables the button.
     */
    public void loadingValidateToogle(boolean isLoading) {
        if (isLoading) {
            loadingValidate.setVisibility(View.VISIBLE);
            bt_validate.setText("");
        } else {
            loadingValidate.setVisibility(View.GONE);
            bt_validate.setText("SEND");
        }
        bt_validate.setClickable(!isLoading);
        bt_validate.setFocusable(!isLoading);
        bt_validate.setEnabled(!isLoading);

    }

    /**
     * A highlighted card gets the violet fill, no stroke and white text and icon; the other gets a
     * white fill, black content and a 2 dp stroke converted to pixels, e.g. 6 px at density 3.0.
     */
    private void toogleDirection(MaterialCardView card, TextView text, ImageView image, Boolean enabled) {
        if (enabled) {
            card.setCardBackgroundColor(InitialActivity.sActivity.getResources().getColor(R.color.insta_violet));
            card.setStrokeWidth(0);
            text.setTextColor(InitialActivity.sActivity.getResources().getColor(R.color.white));
            image.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(InitialActivity.sActivity, R.color.white)));
        } else {
            card.setCardBackgroundColor(InitialActivity.sActivity.getResources().getColor(R.color.white));
            card.setStrokeWidth((int) (2 * InitialActivity.sActivity.getResources().getDisplayMetrics().density));
            text.setTextColor(InitialActivity.sActivity.getResources().getColor(R.color.black));
            image.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(InitialActivity.sActivity, R.color.black)));
        }
    }

    private void initTypo() {
        // Fonts come from the activity; without an activity the layout's fonts stay.
        if (InitialActivity.sActivity != null) {
            title_section.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());
            titleTrack.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());
            titleDirection.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());

            textDirectionNO.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            textDirectionOK.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            reachValue.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            totalValue.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            valueSocial1.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            valueSocial2.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            valueSocial3.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            priceSocial1.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            priceSocial2.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            priceSocial3.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());

        }
    }

    /**
     * Every platform toggle refreshes reach, total and send state, keeping valueCumulCoins in step
     * with the checked buttons before any send.
     */
    private void toogleCard(MaterialCardView selectedCard, Boolean enabled) {
        if (enabled) {
            selectedCard.setCardBackgroundColor(InitialActivity.sActivity.getResources().getColor(R.color.insta_violet));
        } else {
            selectedCard.setCardBackgroundColor(InitialActivity.sActivity.getResources().getColor(R.color.gray_uncheck));
        }
        setEstimatedReachValue();
        setTotalCoinValue();
        toogleSendBtn();
    }

    private void displayAddDiscoveryView() {
        final View topView = dataEditText;
        final View endView = view_spotify_add;
        MaterialContainerTransform transform = new MaterialContainerTransform();
        transform.setStartView(topView);
        transform.setEndView(endView);
        transform.addTarget(endView);
        transform.setPathMotion(new MaterialArcMotion());
        transform.setScrimColor(Color.TRANSPARENT);
        // beginDelayedTransition must run before the visibility changes so the container transform
        // animates the field growing into the panel. Opening also marks the panel open, prepares
        // the preview player, pauses the main player and fades in the opacity overlay.
        TransitionManager.beginDelayedTransition(rootView, transform);
        topView.setVisibility(View.INVISIBLE);
        endView.setVisibility(View.VISIBLE);
        previewFragmentOpen = true;
        discoveryMediaPlayerHelper.initPreviewMediaPlayer();
        discoveryMediaPlayerHelper.pauseMediaPlayer(false);
        opacity.animate().alpha(1f);
    }

    private void hideAddDiscoveryView() {
        // Reverse of displayAddDiscoveryView; it also hides the no-results text, stops the
        // preview, empties the results and search text through resetSelectionPreviewList(true) and
        // resumes the main player.
        final View topView = view_spotify_add;
        displayNoResults(false);
        final View endView = dataEditText;
        MaterialContainerTransform transform = new MaterialContainerTransform();
        transform.setStartView(topView);
        transform.setEndView(endView);
        transform.addTarget(endView);
        transform.setPathMotion(new MaterialArcMotion());
        transform.setScrimColor(Color.TRANSPARENT);
        TransitionManager.beginDelayedTransition(rootView, transform);
        topView.setVisibility(View.INVISIBLE);
        endView.setVisibility(View.VISIBLE);
        opacity.animate().alpha(0f);
        previewFragmentOpen = false;
        discoveryMediaPlayerHelper.stopPlayerPreview();
        resetSelectionPreviewList(true);
        discoveryMediaPlayerHelper.playMediaPlayer(false);
    }

    @Override
    public void launchSearchProcess(String inputQuery, String selectedFilter, Boolean addOrReset) {
        // Shows the spinner and hands the query, filter and add-or-reset flag to SearchItemSpotify
        // with this fragment and the shared SpotifyHelper. It is reached from the debounce timer's
        // thread.
        super.launchSearchProcess(inputQuery, selectedFilter, addOrReset);
        gestionLoading(true);
        searchItemSpotify.searchItemSpotify(inputQuery, selectedFilter, fragmentPromotionSubmit, addOrReset, spotifyHelper);
    }

    /**
     * Posts to the UI thread because it runs both from the search timer's background thread and
     * from result handling.
     */
    private void gestionLoading(final Boolean loading) {
        InitialActivity.sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loading) {
                    circularLoading.setVisibility(View.VISIBLE);
                } else {
                    circularLoading.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows or hides the no-results text; hideAddDiscoveryView hides it so a reopened panel starts
     * clean.
     */
    private void displayNoResults(boolean display) {
        if (display) {
            noResults.setVisibility(View.VISIBLE);
        } else {
            noResults.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void initListTrack() {
        super.initListTrack();
        listTrack = new ArrayList<SpotifyResulModel>();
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

    @Subscribe
    public void enableShareBtn(EventBusDiscoveryAddSelected eventBusDiscoveryAddSelected) {
        if (!valide_share.isEnabled()) {
            valide_share.setEnabled(true);
        }
    }
}

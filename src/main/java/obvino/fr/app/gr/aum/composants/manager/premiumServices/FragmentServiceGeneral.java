/*
 * A fragment that shows one of five premium service forms, chosen by the "type" argument:
 * playlist, highlighted, sml, music_toolbox or share_music. onCreateView binds every view, then
 * switches on type to set the accent colour, texts and which inputs and search tools appear. The
 * validate button switches on type again and hands the form to PremiumMethod checks and mail
 * calls, or, for the toolbox, to MusicToolboxMethod.saveData. Spotify search runs through a panel
 * opened from the data field: typing waits 300 ms and then calls SearchItemSpotify, results reach
 * the adapter through updateListTrackData, and the confirm button copies the pick into
 * trackChosen. EventBus registration runs from onStart/onResume until onPause, and
 * EventBusDiscoveryAddSelected events turn the validate button's clickability on and off.
 */
package obvino.fr.app.gr.aum.composants.manager.premiumServices;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.transition.TransitionManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.CompositeDateValidator;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.transition.MaterialArcMotion;
import com.google.android.material.transition.MaterialContainerTransform;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.StatAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.discovery.DiscoveryMediaPlayerHelper;
import obvino.fr.app.gr.aum.composants.discovery.FragmentGeneralDiscovery;
import obvino.fr.app.gr.aum.composants.discovery.adapter.DiscoveryAddAdapter;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.ActivityDistributionNewRelease;
import obvino.fr.app.gr.aum.composants.inapp.premium.ActivityIAP;
import obvino.fr.app.gr.aum.composants.spotify.SearchItemSpotify;
import obvino.fr.app.gr.aum.composants.spotify.SpotifyHelper;
import obvino.fr.app.gr.aum.composants.spotify.SpotifyResulModel;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;
import obvino.fr.app.gr.aum.eventbus.discovery.EventBusDiscoveryAddSelected;

import timber.log.Timber;

public class FragmentServiceGeneral extends FragmentGeneralDiscovery {



    private LinearLayout learnMore_layout;
    private SpotifyHelper spotifyHelper;
    private TextView titleTxt;
    private TextView section_explanation;
    private MaterialCardView titleCard;
    private TextView fnvTitle;
    private TextView fnmTitle;
    private TextInputLayout inputLayoutData;
    private TextInputLayout inputLayoutData2;
    private TextInputLayout inputLayoutInstagram;
    private TextInputLayout musicToolBoxLayout;
    private TextInputEditText dataEditText;
    private TextInputEditText dataEditText2;
    private TextInputEditText InstagramEditText;
    private MaterialButton bt_validate;
    /**
     * Accent colour picked per type in onCreateView and applied once by initColor; an unmatched
     * type leaves it 0.
     */
    private int color;
    private ViewGroup rootView;
    /**
     * Header text and description for the current type, set in the onCreateView switch and shown
     * by initTextSection.
     */
    private String title = null;
    private MaterialCardView viewtest;
    /**
     * Shared with each DiscoveryAddAdapter built by initAdapter, so the list previews and the
     * fragment's lifecycle drive the same player.
     */
    DiscoveryMediaPlayerHelper discoveryMediaPlayerHelper = new DiscoveryMediaPlayerHelper();
    private RecyclerView rv_discoveryAdd;
    private DiscoveryAddAdapter discoveryAddAdapter;
    private LinearLayout opacity;
    /**
     * True only while the search panel is shown (set by displayAddDiscoveryView, cleared by
     * hideAddDiscoveryView); onResume reads it to rebuild the preview player.
     */
    private boolean previewFragmentOpen = false;
    /**
     * Spotify item confirmed with valide_share; playlist, highlighted, sml and smart-link
     * submissions need it non-null, and resetField clears it when the toolbox option changes.
     */
    private SpotifyResulModel trackChosen = null;
    private MaterialButton valide_share;
    private MaterialButton cancel_share;
    private TextInputEditText editShareNameTrack;
    private TextView titleShare;
    private TextView separator;
    /**
     * Backing list handed to the adapter; initListTrack makes a new one and updateListTrackData
     * fills or empties it.
     */
    private ArrayList<SpotifyResulModel> listTrack;
    /**
     * Self reference set in onCreateView, used inside anonymous classes and passed to
     * CheckImageToolbox and SearchItemSpotify.
     */
    private FragmentServiceGeneral fragmentServiceGeneral;
    private SearchItemSpotify searchItemSpotify = new SearchItemSpotify();
    private MaterialAutoCompleteTextView filled_exposed_dropdown;
    private TextInputLayout filterLayout;
    private CircularProgressIndicator circularLoading;
    private String type = null;
    private TextView noResults;
    private String section = null;
    private TextView title_cover;
    private TextView textUpload;
    private MaterialButton upload_cover;
    private MaterialCardView imageBloc;
    private ImageView imagePresave;
    private LinearProgressIndicator progressIndicator;
    /**
     * Cover chosen for toolbox links; checkIfArtwork requires it to be non-null, it is stored as
     * "linkCover", and resetField sets it back to null.
     */
    private Uri coverLinkUri;
    private TextInputLayout titleInput;
    private TextInputEditText titleEdit;
    private TextInputLayout urlUpcLayout;
    private TextInputEditText urlUpcEdit;
    private TextInputLayout calendarLayout;
    private TextInputEditText calendar_input;
    private SwitchMaterial switch_qrCode;
    private RelativeLayout musicToolBoxFieldLayout;
    private RelativeLayout layout_qrCode;
    private MaterialAutoCompleteTextView musicToolBoxInput;
    /**
     * Release date from the date picker, sent as "releaseDate" for pre-save links; null until a
     * day is confirmed.
     */
    private Date dateRelease;
    private String instagramData = null;
    /**
     * True when the Instagram input is visible and must be filled by the user; it decides where
     * getInstagramData reads from and is passed to checkInstagramValue.
     */
    private Boolean displayInstagramField = false;
    private PremiumMethod premiumMethod;


    /**
     * Shows the day number without padding, a comma, the full month name in the default locale and
     * the four-digit year.
     */
    SimpleDateFormat format
            = new SimpleDateFormat(
            "d, MMMM yyyy");


    /**
     * Receives the image picker result opened by upload_cover; without RESULT_OK or without data
     * the form is left unchanged.
     */
    ActivityResultLauncher<Intent> chooseImageToolbox = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult activityResult) {
            if (activityResult != null && activityResult.getData() != null) {
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    // Hides the upload controls and shows progress before the check starts;
                    // toogleImageSection later hides the progress and shows either the image or
                    // the controls again.
                    upload_cover.setVisibility(View.GONE);
                    title_cover.setVisibility(View.GONE);
                    progressIndicator.setVisibility(View.VISIBLE);
                    Uri returnUri = activityResult.getData().getData();
                    MusicToolboxMethod musicToolboxMethod = new MusicToolboxMethod();
                    musicToolboxMethod.new CheckImageToolbox(returnUri, fragmentServiceGeneral).execute();
                }
            }
        }
    });

    /**
     * Stops event delivery and the preview player; the false flag clears the selection but keeps
     * the search results.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        discoveryMediaPlayerHelper.stopPlayerPreview();
        resetSelectionPreviewList(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guarded because onResume registers too, and EventBus throws if the same subscriber is
        // registered twice.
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
        ArrayList<String> listStringToolbar = new ArrayList<>();
        // Sends an empty item list so the top toolbar has no entries on this screen.
        EventBus.getDefault().post(new EventBusToolbarTop(false, listStringToolbar));
        // Consumes the static flags left by ActivityIAP: the playlist pop-up wins over the plain
        // premium snackbar, and each flag is reset so its message shows only once.
        if (ActivityIAP.displaySnackNeedPremiumPlaylist) {
            premiumMethod.displayPopUpPlaylistIap();
            ActivityIAP.displaySnackNeedPremiumPlaylist = false;
        }else if (ActivityIAP.displaySnackNeedPremium) {
            EventBus.getDefault().post(new SnackbarToShowEvent(getString(R.string.defPopUpPremiumOnly)));
            ActivityIAP.displaySnackNeedPremium = false;
        }

        // If the search panel was open when the fragment paused, a new preview player is made if
        // none exists, so previews work after resuming.
        if (isPreviewFragmentOpen() && discoveryMediaPlayerHelper.getPreviewMediaPlayer() == null) {
            discoveryMediaPlayerHelper.initPreviewMediaPlayer();
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type chosen here drives both switches in onCreateView; it stays null when no
        // arguments were passed.
        Bundle args = getArguments();
        if (args != null) {
            type = args.getString("type");
        }
        // When the activity or its SpotifyHelper is missing, spotifyHelper stays null and is still
        // passed to SearchItemSpotify later.
        if (InitialActivity.sActivity != null && InitialActivity.sActivity.getSpotifyHelper() != null) {
            spotifyHelper = InitialActivity.sActivity.getSpotifyHelper();
            // Asks for a new client-credentials token only when the current one fails the check,
            // so searches have a valid token.
            if (!spotifyHelper.checkClientCredentialsToken()) {
                spotifyHelper.getClientCredentialToken(spotifyHelper, null, null, null, null, 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        // Resize mode lets the layout shrink above the keyboard so the form fields remain
        // reachable.
        InitialActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_services_manager, viewGroup, false);
        premiumMethod = new PremiumMethod();

        titleTxt = rootView.findViewById(R.id.titleTxt);
        titleCard = rootView.findViewById(R.id.titleCard);
        section_explanation = rootView.findViewById(R.id.section_explanation);
        separator = rootView.findViewById(R.id.separator);
        titleShare = rootView.findViewById(R.id.titleShare);
        noResults = rootView.findViewById(R.id.noResults);
        learnMore_layout = rootView.findViewById(R.id.learnMore_layout);
        inputLayoutData = rootView.findViewById(R.id.inputLayoutData);
        inputLayoutData2 = rootView.findViewById(R.id.inputLayoutData2);
        inputLayoutInstagram = rootView.findViewById(R.id.inputLayoutInstagram);
        musicToolBoxLayout = rootView.findViewById(R.id.musicToolBoxLayout);
        musicToolBoxFieldLayout = rootView.findViewById(R.id.musicToolBoxFieldLayout);
        imageBloc = rootView.findViewById(R.id.imageBloc);
        imagePresave = rootView.findViewById(R.id.imagePresave);
        title_cover = rootView.findViewById(R.id.title_cover);
        textUpload = rootView.findViewById(R.id.textUpload);
        upload_cover = rootView.findViewById(R.id.upload_cover);
        progressIndicator = rootView.findViewById(R.id.progressIndicator);
        titleInput = rootView.findViewById(R.id.titleInput);
        urlUpcLayout = rootView.findViewById(R.id.urlUpcLayout);
        calendarLayout = rootView.findViewById(R.id.calendarLayout);
        titleEdit = rootView.findViewById(R.id.titleEdit);
        urlUpcEdit = rootView.findViewById(R.id.urlUpcEdit);
        calendar_input = rootView.findViewById(R.id.calendar_input);

        filterLayout = rootView.findViewById(R.id.filterLayout);
        dataEditText = rootView.findViewById(R.id.dataEditText);
        dataEditText2 = rootView.findViewById(R.id.dataEditText2);
        InstagramEditText = rootView.findViewById(R.id.InstagramEditText);
        bt_validate = rootView.findViewById(R.id.bt_validate);
        viewtest = rootView.findViewById(R.id.view_spotify_add);
        opacity = rootView.findViewById(R.id.opacity);
        rv_discoveryAdd = rootView.findViewById(R.id.rv_discoveryAdd);
        cancel_share = rootView.findViewById(R.id.cancel_share);
        valide_share = rootView.findViewById(R.id.valide_share);
        editShareNameTrack = rootView.findViewById(R.id.editShareNameTrack);
        fragmentServiceGeneral = this;
        filled_exposed_dropdown = rootView.findViewById(R.id.filled_exposed_dropdown);
        musicToolBoxInput = rootView.findViewById(R.id.musicToolBoxInput);
        circularLoading = rootView.findViewById(R.id.circularLoading);
        switch_qrCode = rootView.findViewById(R.id.switch_qrCode);
        layout_qrCode = rootView.findViewById(R.id.layout_qrCode);

        titleShare.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
        // Matches the first entry of initAdapterDropDown; searches read this text in lower case
        // ("track") as the result type.
        filled_exposed_dropdown.setText("Track");
        coverLinkUri = null;

        // Each case sets colour, title and description, then builds the search list and its
        // listeners; sml and share_music also show the Track/Album(/Artist) filter.
        switch (type) {

            case ("playlist"):
                color = getResources().getColor(R.color.insta_violet);
                title = getString(R.string.playlistTitle);
                section =  getString(R.string.playlistDescription);
                inputLayoutData.setHint("Search your track on Spotify");
                initAdapter();
                initSpotifyOnclickListener();
                break;

            case ("highlighted"):
                color = getResources().getColor(R.color.insta_violet_rose);
                title = getString(R.string.highlightTitle);
                section =  getString(R.string.highlightDescription);
                inputLayoutData.setHint("Search your track on Spotify");
                initAdapter();
                initSpotifyOnclickListener();
                break;

            case ("sml"):
                color = getResources().getColor(R.color.insta_jaune);
                title = getString(R.string.smlTitle);
                section =  getString(R.string.smlDescription);
                inputLayoutData.setHint("Search your music on Spotify");
                titleShare.setText("Share your music");
                filterLayout.setVisibility(View.VISIBLE);
                initAdapterDropDown(true);
                initAdapter();
                initSpotifyOnclickListener();
                break;

            case ("music_toolbox"):
                color = getResources().getColor(R.color.insta_jaune);
                title = getString(R.string.musicToolboxTitle);
                section =  getString(R.string.musicToolboxDescription);
                // The toolbox hides the Spotify field at first; it returns only when "Smart Music
                // Link" is chosen in displayMusicToolboxView.
                inputLayoutData.setVisibility(View.GONE);
                musicToolBoxLayout.setVisibility(View.VISIBLE);
                initAdapterMusicToolbox();
                initAdapter();
                initSpotifyOnclickListener();
                break;

            case ("share_music"):
                color = getResources().getColor(R.color.insta_orange_clair);
                title = getString(R.string.shareMyReleaseTitle);
                section =  getString(R.string.shareMyReleaseDescription);
                inputLayoutData.setHint("Fresh New Music: Spotify link");
                titleShare.setText("Share your music");
                inputLayoutData2.setHint("Fresh New Video: Youtube link");
                // False leaves out "Artist", so share_music can search only tracks and albums.
                initAdapterDropDown(false);
                filterLayout.setVisibility(View.VISIBLE);
                initAdapter();
                initSpotifyOnclickListener();
                // displayInstagram works asynchronously, so the Instagram field's visibility and
                // displayInstagramField may change after the view is returned.
                displayInstagram();
                displayShareDataInput();
                break;


        }

        // Runs after the switch because the switch is where color, title and section are set.
        initColor(color);
        initTextSection(title, section);

        InstagramEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // displayInstagram removes the prefix when it prefills a stored full value; once
                // the user empties the field, the prefix comes back for typing a bare handle.
                if (s.length() == 0) {
                    inputLayoutInstagram.setPrefixText("instagram.com/");
                }
            }
        });

        learnMore_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help screen and passes the current type so the help shown matches this
                // service.
                EventBus.getDefault().post(new EventBusChangeFragment("HELPMANAGER", type));
            }
        });

        upload_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Results come back through chooseImageToolbox above.
                ActivityDistributionNewRelease.openPicker("image", chooseImageToolbox, InitialActivity.sActivity);
            }
        });

        calendar_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Time
                Calendar c = Calendar.getInstance();
                Calendar newDate = Calendar.getInstance();
                // c is the earliest instant the validator allows (six days ahead); newDate, seven
                // days ahead, is the preselected day.
                c.add(Calendar.DAY_OF_MONTH, 6);
                newDate.add(Calendar.DAY_OF_MONTH, 7);

                // DateValidatorPointForward accepts a day only if its picker value (UTC midnight)
                // is at or after this instant, so earlier days are disabled.
                DateValidatorPointForward dateValidatorPointForward = DateValidatorPointForward.from(c.getTimeInMillis());
                ArrayList<CalendarConstraints.DateValidator> dateValidatorArrayList = new ArrayList<>();
                dateValidatorArrayList.add(dateValidatorPointForward);

                // allOf over a one-item list acts as that single validator; more rules can be
                // added to the list.
                CalendarConstraints.DateValidator dateValidator = CompositeDateValidator.allOf(
                        dateValidatorArrayList);


                CalendarConstraints.Builder constraintBuilder =
                        new CalendarConstraints.Builder()
                                .setValidator(dateValidator)
                                .setOpenAt(c.getTimeInMillis());
                MaterialDatePicker.Builder builder = MaterialDatePicker.Builder.datePicker();
                builder.setTitleText("Select date");
                builder.setSelection(newDate.getTimeInMillis());
                builder.setCalendarConstraints(constraintBuilder.build());
                MaterialDatePicker materialDatePicker = builder.build();
                materialDatePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick(Object o) {
                        Calendar calendar = Calendar.getInstance();
                        // The picker's selection is a Long of epoch milliseconds at UTC midnight,
                        // read back through toString. Its UTC day is kept as local midnight, shown
                        // as day number, full month name and year, and kept as dateRelease for the
                        // pre-save request.
                        Calendar utcPicked = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        utcPicked.setTimeInMillis(Long.parseLong(o.toString()));
                        calendar.clear();
                        calendar.set(utcPicked.get(Calendar.YEAR), utcPicked.get(Calendar.MONTH), utcPicked.get(Calendar.DAY_OF_MONTH));
                        calendar_input.setText(format.format(calendar.getTime()));
                        dateRelease = calendar.getTime();
                    }
                });
                // Shown with the child fragment manager so the dialog is tied to this fragment.
                materialDatePicker.show(getChildFragmentManager(), "tag");
            }
        });


        bt_validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // enableShareBtn handles this by making bt_validate unclickable, which blocks
                // repeat taps; several failure paths below post it again with true.
                EventBus.getDefault().post(new EventBusDiscoveryAddSelected(false, "validateBtn"));
                switch (type) {
                    case ("playlist"):
                        // The && chain stops at the first failure: form field, then premium check,
                        // then a confirmed track; only then are errors cleared and the request
                        // sent.
                        if (premiumMethod.checkForm(inputLayoutData, dataEditText) && premiumMethod.checkPremium(true) && trackChosen != null) {
                            premiumMethod.displayError(false, inputLayoutData, null);
                            premiumMethod.checkMailManagement(type, null, trackChosen, null);
                        }
                        break;
                    case ("highlighted"):
                        if (premiumMethod.checkForm(inputLayoutData, dataEditText) && premiumMethod.checkPremium(false) && trackChosen != null) {
                            premiumMethod.checkMailManagement(type, null, trackChosen, null);
                        }
                        break;
                    case ("music_toolbox"):
                        // Lower-casing turns a menu label such as "Pre-save Link" into "pre-save
                        // link" to match the cases in validateToolboxFeature.
                        if (musicToolBoxInput.getText() != null) {

                            String option = musicToolBoxInput.getText().toString().toLowerCase();
                            validateToolboxFeature(option);
                        }
                        break;

                    case ("sml"):
                        // Like playlist, but it also passes the limit check stored under
                        // "lastApplyToSML" before sending.
                        if (premiumMethod.checkForm(inputLayoutData, dataEditText) && premiumMethod.checkPremium(false) && premiumMethod.checkLimitDate("lastApplyToSML", false) && trackChosen != null) {
                            premiumMethod.displayError(false, inputLayoutData, null);
                            premiumMethod.checkMailManagement(type, null, trackChosen, null);
                        }
                        break;

                    case ("share_music"):
                        Timber.i("click validate share ");
                        // Both fields' errors are cleared first so only errors from this attempt
                        // are shown.
                        premiumMethod.displayError(false, inputLayoutData2, " ");
                        premiumMethod.displayError(false, inputLayoutData, " ");
                        if (premiumMethod.checkPremium(false)) {

                            // At least one of a confirmed track or a video link is needed; with
                            // neither, both fields are marked and the button is made clickable
                            // again.
                            if (trackChosen == null && dataEditText2.length() == 0) {
                                premiumMethod.displayError(true, inputLayoutData, " ");
                                premiumMethod.displayError(true, inputLayoutData2, " ");
                                EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                            } else if (premiumMethod.checkInstagramValue(displayInstagramField, inputLayoutInstagram, InstagramEditText)) {

                                // allowMailSend becomes true if a track or a valid video link
                                // exists; the two enable flags record whether checkAllowed allows
                                // each option. For example, a track and an empty video field give
                                // allowMailSend true and enableMailOptionFnv false.
                                boolean enableMailOptionFnr = false;
                                boolean enableMailOptionFnv = false;
                                boolean allowMailSend = false;

                                if (trackChosen != null) {
                                    allowMailSend = true;
                                    if (premiumMethod.checkAllowed("lastDateFnr", "autofnr")) {
                                        enableMailOptionFnr = true;
                                    }

                                }
                                if (dataEditText2.getText() != null && !dataEditText2.getText().toString().equals("")) {
                                    // A link that is not a YouTube URL shows an error, and break
                                    // exits the whole switch, so nothing is sent even when a track
                                    // was chosen.
                                    if (!premiumMethod.isYoutubeUrl(dataEditText2.getText().toString())) {
                                        premiumMethod.displayError(true, inputLayoutData2, getString(R.string.defFNVYoutubeLinkError));
                                        break;
                                    }
                                    allowMailSend = true;
                                    if (premiumMethod.checkAllowed("lastDateFnv", "fnv")) {
                                        enableMailOptionFnv = true;
                                        String urlVideo = dataEditText2.getText().toString();
                                    }
                                }
                                if (allowMailSend) {
                                    // The video text is trimmed, so an empty field is sent as an
                                    // empty string alongside the track.
                                    premiumMethod.checkMailManagementFreshNew(type, dataEditText2.getText().toString().trim(), trackChosen, getInstagramData(), enableMailOptionFnr, enableMailOptionFnv);
                                }
                            }
                        }
                        break;
                }
            }
        });
        return rootView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Applies the accent colour to the header card, the button and the input outlines.
     */
    private void initColor(int color) {
        titleCard.setCardBackgroundColor(color);
        bt_validate.setBackgroundColor(color);
        inputLayoutData.setBoxStrokeColor(color);
        inputLayoutData2.setBoxStrokeColor(color);
        inputLayoutInstagram.setBoxStrokeColor(color);

        // Enabled and pressed states both use the accent colour, so end icons and hints do not
        // change colour when pressed.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled}, // enabled
                new int[] { android.R.attr.state_pressed}  // pressed
        };

        int[] colors = new int[] {
                color,
                color
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        inputLayoutData.setEndIconTintList(colorStateList);
        inputLayoutData2.setEndIconTintList(colorStateList);
        inputLayoutInstagram.setEndIconTintList(colorStateList);
        musicToolBoxLayout.setEndIconTintList(colorStateList);

        inputLayoutData.setHintTextColor(colorStateList);
        musicToolBoxLayout.setHintTextColor(colorStateList);
        inputLayoutData2.setHintTextColor(colorStateList);
        inputLayoutInstagram.setHintTextColor(colorStateList);



    }

    private void initTextSection(String title, String section) {
        titleTxt.setText(title);
        section_explanation.setText(section);

        titleTxt.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
        section_explanation.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
    }

    /**
     * Builds a new adapter each time it is called, which replaces the one used by the search
     * callbacks; "smart music link" calls it again after onCreateView.
     */
    private void initAdapter() {

        discoveryAddAdapter = new DiscoveryAddAdapter(discoveryMediaPlayerHelper);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rv_discoveryAdd.setLayoutManager(linearLayoutManager);
        rv_discoveryAdd.setAdapter(discoveryAddAdapter);
        ((SimpleItemAnimator) rv_discoveryAdd.getItemAnimator()).setSupportsChangeAnimations(false);

        // keep no recycled views for view type 1
        RecyclerView.RecycledViewPool recycledViewPool = rv_discoveryAdd.getRecycledViewPool();
        // No holders of view type 1 are kept in the pool, so each one is created fresh instead of
        // being reused.
        recycledViewPool.setMaxRecycledViews(1, 0);

    }

    /**
     * Opens the search panel with a container transform that grows from the data field into the
     * panel.
     */
    private void displayAddDiscoveryView() {




        final View startView = dataEditText;
        final View endView   = viewtest;
        MaterialContainerTransform transform = new MaterialContainerTransform();
        transform.setStartView(startView);
        transform.setEndView(endView);
        transform.addTarget(endView);
        transform.setPathMotion(new MaterialArcMotion());
        transform.setScrimColor(Color.TRANSPARENT);
        // Must run before the visibility changes so the transition captures both the start and end
        // states and animates between them.
        TransitionManager.beginDelayedTransition(rootView, transform);

        startView.setVisibility(View.INVISIBLE);
        endView.setVisibility(View.VISIBLE);
        previewFragmentOpen = true;

        // Makes a preview player and pauses it, so nothing plays until a result is chosen for
        // preview.
        discoveryMediaPlayerHelper.initPreviewMediaPlayer();
        discoveryMediaPlayerHelper.pauseMediaPlayer(false);
        opacity.animate().alpha(1);




    }

    /**
     * Reverses displayAddDiscoveryView: the panel shrinks back into the data field and the overlay
     * fades out.
     */
    private void hideAddDiscoveryView() {
        final View startView = viewtest;
        displayNoResults(false);
        final View endView   = dataEditText;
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
        // true also empties the result list and the search text, so the next time the panel opens
        // it starts blank.
        resetSelectionPreviewList(true);
        discoveryMediaPlayerHelper.playMediaPlayer(false);



    }



    public boolean isPreviewFragmentOpen() {
        return previewFragmentOpen;
    }

    @Override
    public void resetSelectionPreviewList(Boolean reset) {
        super.resetSelectionPreviewList(reset);
        if (discoveryAddAdapter != null) {
            discoveryAddAdapter.setmSelectedPreviewPlayer(-1);
            discoveryAddAdapter.setmSelectedPosition(-1);
            if (reset) {
                discoveryAddAdapter.cleanDataListAdapter();
                // Emptying the text fires the debounce watcher, but its timer skips the search
                // because the text is empty.
                editShareNameTrack.setText("");
            }

            discoveryAddAdapter.notifyDataSetChanged();
        }
    }


    @Subscribe
    public void enableShareBtn(EventBusDiscoveryAddSelected event) {


        if (event.type != null && event.type.equals("validateBtn")) {
            bt_validate.setClickable(event.enable);
        }else if (!valide_share.isEnabled()){
            valide_share.setEnabled(true);
        }
    }





    @Override
    public void initListTrack() {
        super.initListTrack();
        listTrack = new ArrayList<>();
    }

    @Override
    public void updateListTrackData(ArrayList<SpotifyResulModel> listTrackData) {
        super.updateListTrackData(listTrackData);
        gestionLoading(false);
        resetSelectionPreviewList(false);
        if (listTrackData == null || listTrackData.size() == 0) {
            listTrack.clear();
            displayNoResults(true);
        }else {
            displayNoResults(false);
            listTrack.addAll(listTrackData);
        }

        // Pauses the player before the adapter gets the new data.
        discoveryMediaPlayerHelper.pauseMediaPlayer(true);
        discoveryAddAdapter.updateData(listTrack);

    }

    private void displayNoResults(boolean show) {
        if (show) {
            noResults.setVisibility(View.VISIBLE);
        }else {
            noResults.setVisibility(View.GONE);
        }
    }


    /**
     * Changes visibility through runOnUiThread because launchSearchProcess can be called from the
     * debounce Timer's background thread.
     */
    private void gestionLoading(Boolean show) {
        InitialActivity.sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    circularLoading.setVisibility(View.VISIBLE);
                }else {
                    circularLoading.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void launchSearchProcess(String query, String typeResult, Boolean showLoading) {
        super.launchSearchProcess(query, typeResult, showLoading);
        gestionLoading(true);

        searchItemSpotify.searchItemSpotify(query, typeResult,fragmentServiceGeneral, showLoading, spotifyHelper);
    }

    private void initSpotifyOnclickListener() {

        // Not focusable and no long-press, so a tap opens the search panel rather than the
        // keyboard; the field only displays the confirmed pick.
        dataEditText.setFocusable(false);
        dataEditText.setLongClickable(false);
        dataEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayAddDiscoveryView();
            }
        });

        cancel_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hideAddDiscoveryView();
            }
        });

        // Search text with debounce: every change cancels the pending Timer and schedules a new
        // one, so typing "abc" quickly sends only one search for "abc", 300 ms after the last key.
        editShareNameTrack.addTextChangedListener(new TextWatcher() {
            private Timer timer=new Timer();
            private final long DELAY = 300; // milliseconds

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                timer.cancel();
                timer = new Timer();
                final Timer currentTimer = timer;
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // Cancelling the Timer that just fired ends its thread; a new
                                // Timer is made for each change.
                                currentTimer.cancel();
                                // The search type comes from the filter text in lower case, such
                                // as "album".
                                if (s != null && s.toString().length() != 0) {
                                    launchSearchProcess(s.toString(), filled_exposed_dropdown.getText().toString().toLowerCase(), false);
                                }
                            }
                        },
                        DELAY
                );
            }
        });


        valide_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Does nothing until a row is selected in the adapter.
                if (discoveryAddAdapter != null && discoveryAddAdapter.getTrackChosen() != null) {
                    trackChosen = discoveryAddAdapter.getTrackChosen();

                    // Closing the panel clears the results and the search text, but trackChosen
                    // was already copied, so the pick is kept.
                    hideAddDiscoveryView();

                    String msg = "";
                    // Artists show only their name; a track "Song" by "Band" shows as "Song -
                    // Band".
                    if (trackChosen.getType().equals("artist")) {
                        msg = trackChosen.getName();
                    }else {
                        msg = trackChosen.getName() + " - " + trackChosen.getArtistName();
                    }

                    dataEditText.setText(msg);

                }
            }
        });
    }

    /**
     * Re-fetches the app config in the background; the callback ignores its arguments and reads
     * the cached "appConfig" object, so a failed fetch falls back to the values already held.
     */
    private void displayInstagram() {

        if (InitialActivity.appManaged != null && InitialActivity.appManaged.getParseObject("appConfig") != null) {
            InitialActivity.appManaged.getParseObject("appConfig").fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {

                    // If a handle is stored and already validated, the input is hidden; if stored
                    // but not validated, it is shown prefilled with no prefix; with no stored
                    // handle, an empty input is shown.
                    if (InitialActivity.appManaged.getParseObject("appConfig").getString("Instagram") != null
                            && !InitialActivity.appManaged.getParseObject("appConfig").getString("Instagram").equals(""))
                    {
                        if (premiumMethod.getInstagramValidated()) {
                            inputLayoutInstagram.setVisibility(View.GONE);
                            displayInstagramField = false;
                        }else {
                            inputLayoutInstagram.setVisibility(View.VISIBLE);
                            displayInstagramField = true;
                            inputLayoutInstagram.setPrefixText("");
                            InstagramEditText.setText(InitialActivity.appManaged.getParseObject("appConfig").getString("Instagram"));
                        }
                    }else {
                        inputLayoutInstagram.setVisibility(View.VISIBLE);
                        displayInstagramField = true;
                    }


                }
            });
        }

    }

    /**
     * Shows the second field (video link) and the divider used only by share_music.
     */
    private void displayShareDataInput() {
        inputLayoutData2.setVisibility(View.VISIBLE);
        separator.setVisibility(View.VISIBLE);
    }

    /**
     * Takes the typed handle when the field is shown, otherwise the stored one; a value that
     * checkUrl does not accept as a URL is prefixed with the Instagram profile base address.
     */
    private String getInstagramData() {

        if (displayInstagramField) {
            instagramData = InstagramEditText.getText().toString();
        }else {
            instagramData = InitialActivity.appManaged.getParseObject("appConfig").getString("Instagram");
        }

        if (!premiumMethod.checkUrl(instagramData)) {
            instagramData = "https://www.instagram.com/" + instagramData;
        }
        return instagramData;
    }

    /**
     * Track and Album are always listed; showArtist adds Artist. Picking an item re-runs the
     * current search with the new type in lower case, and nothing happens when the search text is
     * empty.
     */
    private void initAdapterDropDown(Boolean showArtist) {
        List<String> dropdownListItems = new ArrayList<String>();
        dropdownListItems.add("Track");
        dropdownListItems.add("Album");
        if (showArtist) {

            dropdownListItems.add("Artist");
        }
        final ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(requireContext(), R.layout.list_item, dropdownListItems);
        filled_exposed_dropdown.setAdapter(adapterSpinner);
        filled_exposed_dropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (editShareNameTrack.getText() != null && !editShareNameTrack.getText().toString().equals("")) {
                    launchSearchProcess(editShareNameTrack.getText().toString(), filled_exposed_dropdown.getText().toString().toLowerCase(), false);
                }
            }
        });
    }

    /**
     * The three labels, in lower case, must match the cases in displayMusicToolboxView and
     * validateToolboxFeature exactly.
     */
    private void initAdapterMusicToolbox() {
        List<String> dropdownListItems = new ArrayList<String>();
        dropdownListItems.add("Pre-save Link");
        dropdownListItems.add("Reward Link");
        dropdownListItems.add("Smart Music Link");

        final ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(requireContext(), R.layout.list_item, dropdownListItems);
        musicToolBoxInput.setAdapter(adapterSpinner);
        musicToolBoxInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String text = musicToolBoxInput.getText().toString().toLowerCase();
                displayMusicToolboxView(text);
            }
        });
    }

    private void displayMusicToolboxView(String text) {

        // Clears the previous option's track, cover, texts, date and QR switch so nothing carries
        // over to the new option.
        resetField();
        // The QR switch appears for any selection; its state is sent as "qrCode" by
        // validateToolboxFeature.
        layout_qrCode.setVisibility(View.VISIBLE);
        switch (text) {


            case "pre-save link" :
                // pre-save
                inputLayoutData.setVisibility(View.GONE);
                musicToolBoxFieldLayout.setVisibility(View.VISIBLE);
                calendarLayout.setVisibility(View.VISIBLE);
                urlUpcLayout.setHint("UPC Code");
                // Each option choice adds one to its usage counter, including re-selecting the
                // same option.
                StatAPI.incrementValue("PreSaveLink");
                break;

            case "smart music link" :
                // smart music link
                musicToolBoxFieldLayout.setVisibility(View.GONE);
                inputLayoutData.setVisibility(View.VISIBLE);
                inputLayoutData.setHint("Search your music on Spotify");
                titleShare.setText("Smart Music Link");
                filterLayout.setVisibility(View.VISIBLE);
                // Rebuilds the filter (with Artist), the list and the search listeners, as the sml
                // case does in onCreateView.
                initAdapterDropDown(true);
                initAdapter();
                initSpotifyOnclickListener();
                StatAPI.incrementValue("SmartMusicLink");
                break;

            case "reward link" :
                //reward link
                inputLayoutData.setVisibility(View.GONE);
                // Reward links need no date, so the calendar is hidden and the shared URL/UPC
                // field is relabelled.
                calendarLayout.setVisibility(View.GONE);
                musicToolBoxFieldLayout.setVisibility(View.VISIBLE);
                urlUpcLayout.setHint("Reward Link");
                StatAPI.incrementValue("RewardLink");
                break;

            default:
                break;

        }
    }

    /**
     * Does nothing without a current user and a managed app. Every request carries fromStage,
     * fromUser and qrCode; each option adds its own fields and sends them with saveData under its
     * own name and label.
     */
    private void validateToolboxFeature(String option) {
        if (ParseUser.getCurrentUser() != null && InitialActivity.appManaged != null) {


            HashMap<String, Object> dataMapGoogleSheet = new HashMap<>();
            dataMapGoogleSheet.put("fromStage", InitialActivity.appManaged);
            dataMapGoogleSheet.put("fromUser", ParseUser.getCurrentUser());
            dataMapGoogleSheet.put("qrCode", switch_qrCode.isChecked());
            switch (option) {

                case "reward link" :
                    // Cover, title and link are checked in that order; only then is the link
                    // checked as a URL, before the premium and limit checks.
                    if (checkIfArtwork() && premiumMethod.checkForm(titleInput, titleEdit) && premiumMethod.checkForm(urlUpcLayout, urlUpcEdit)) {
                        if (premiumMethod.checkUrl(urlUpcEdit.getText().toString())) {
                            urlUpcLayout.setError(null);
                            if (premiumMethod.checkPremium(false) && premiumMethod.checkLimitDate("lastApplyToReward", false)) {
                                dataMapGoogleSheet.put("type", "lastApplyToReward");
                                dataMapGoogleSheet.put("title", titleEdit.getText().toString());
                                dataMapGoogleSheet.put("urlReward", urlUpcEdit.getText().toString());
                                dataMapGoogleSheet.put("linkCover", coverLinkUri);
                                dataMapGoogleSheet.put("nameStage", InitialActivity.appManaged.get("NameForTimeline"));
                                // YouTube and stream links are added only when an app config
                                // exists.
                                if (InitialActivity.appManaged.getParseObject("appConfig") != null) {
                                    dataMapGoogleSheet.put("youtube", InitialActivity.appManaged.getParseObject("appConfig").getString("Youtube"));
                                    dataMapGoogleSheet.put("stream", InitialActivity.appManaged.getParseObject("appConfig").getString("Stream"));
                                }

                                MusicToolboxMethod musicToolboxMethod = new MusicToolboxMethod();
                                musicToolboxMethod.saveData("ApplyToRewardLink", dataMapGoogleSheet, "Reward Link");
                            }
                        }else {
                            urlUpcLayout.setError("This field must be an URL");
                            EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                        }
                    }
                    break;

                case "smart music link" :
                    // The same checks as sml in the validate button; the request also needs the
                    // user's email and the track's external URL.
                    if (premiumMethod.checkForm(inputLayoutData, dataEditText) && premiumMethod.checkPremium(false) && premiumMethod.checkLimitDate("lastApplyToSML", false) && trackChosen != null) {
                        premiumMethod.displayError(false, inputLayoutData, null);
                        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getEmail() != null && trackChosen != null && trackChosen.getExternalUrl() != null) {
                            dataMapGoogleSheet.put("type", "lastApplyToSML");
                            dataMapGoogleSheet.put("link", trackChosen.getExternalUrl());
                            dataMapGoogleSheet.put("mail", ParseUser.getCurrentUser().getEmail());
                            // The current device time is stored as "dateApply".
                            dataMapGoogleSheet.put("dateApply", Calendar.getInstance().getTime());
                            dataMapGoogleSheet.put("stageName", InitialActivity.appManaged.get("NameForTimeline"));
                            MusicToolboxMethod musicToolboxMethod = new MusicToolboxMethod();
                            musicToolboxMethod.saveData("ApplyToSML", dataMapGoogleSheet, "Smart Music Link");
                        }
                    }
                    break;

                case "pre-save link" :
                    // The calendar field's form check is what makes sure dateRelease was set by
                    // the picker.
                    if (checkIfArtwork() && premiumMethod.checkForm(titleInput, titleEdit) && premiumMethod.checkForm(urlUpcLayout, urlUpcEdit) && premiumMethod.checkForm(calendarLayout, calendar_input)
                            && premiumMethod.checkPremium(false) && premiumMethod.checkLimitDate("lastApplyToPreSave", false)) {
                        dataMapGoogleSheet.put("type", "lastApplyToPreSave");
                        dataMapGoogleSheet.put("title", titleEdit.getText().toString());
                        dataMapGoogleSheet.put("upcCode", urlUpcEdit.getText().toString());
                        dataMapGoogleSheet.put("releaseDate", dateRelease);
                        dataMapGoogleSheet.put("linkCover", coverLinkUri);
                        dataMapGoogleSheet.put("nameStage", InitialActivity.appManaged.get("NameForTimeline"));


                        MusicToolboxMethod musicToolboxMethod = new MusicToolboxMethod();
                        musicToolboxMethod.saveData("ApplyToPreSaveLink", dataMapGoogleSheet, "Pre-Save Link");
                    }
                    break;

                default:
                    // An unmatched option, such as an empty menu, makes the validate button
                    // clickable again so the user can pick one.
                    EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                    break;
            }



        }
    }

    /**
     * Returns true when a cover is set; otherwise it shows a "Missing info" dialog, makes the
     * validate button clickable again and returns false.
     */
    private boolean checkIfArtwork() {

        if (coverLinkUri != null) {
            return true;
        }else {

            MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(InitialActivity.sActivity, R.style.myMaterialDialog);
            alert.setTitle("Missing info");
            alert.setMessage("Please provide a valid cover file");
            alert.setNegativeButton("Close", null);
            alert.show();

            EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
            return false;
        }

    }

    public void setCoverLinkUri(Uri coverLinkUri) {
        this.coverLinkUri = coverLinkUri;
    }

    /**
     * true hides the progress and loads coverLinkUri into the preview; false hides the progress
     * and shows the upload button and its title again.
     */
    public void toogleImageSection(boolean error) {

        if (error) {
            progressIndicator.setVisibility(View.GONE);
            Picasso.get().load(coverLinkUri).into(imagePresave);
        }else {
            progressIndicator.setVisibility(View.GONE);
            upload_cover.setVisibility(View.VISIBLE);
            title_cover.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Returns every toolbox input to its empty state; calling toogleImageSection(false) brings
     * back the upload controls after a cover was shown.
     */
    private void resetField() {

        trackChosen = null;
        dataEditText.setText("");
        setCoverLinkUri(null);
        imagePresave.setImageDrawable(null);
        toogleImageSection(false);

        titleEdit.setText("");
        urlUpcEdit.setText("");
        calendar_input.setText("");
        dateRelease = null;
        switch_qrCode.setChecked(false);

    }



}

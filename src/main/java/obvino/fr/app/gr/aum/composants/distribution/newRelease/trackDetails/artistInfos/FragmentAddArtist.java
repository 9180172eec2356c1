/*
 * Edits one person attached to a distribution release, in one of three modes set by the "type"
 * argument: a track artist, the release's primary artist, or a contributor. onCreate reads the
 * arguments and copies the stored person's values into plain fields through initDataDisplay.
 * onCreateView binds the views and fills them through initDataView, and the validate button runs
 * its checks in order before saveDataProcess. A picked Spotify artist and picked contributor roles
 * come back as EventBus events that update the same fields, and onResume puts the Spotify values
 * on screen. A save fills the Parse object, posts an update event with the list position and
 * passes the object to DistributionAPI; the primary artist mode instead writes to
 * InitialActivity.appManaged.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease.trackDetails.artistInfos;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.transition.Hold;
import com.google.android.material.transition.MaterialContainerTransform;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import kaaes.spotify.webapi.android.models.Artist;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.DistributionAPI;
import obvino.fr.app.gr.aum.common.CircleTransform;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.distribution.commonMethod.CommonMethod;
import obvino.fr.app.gr.aum.composants.distribution.model.DataDistribution;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.ActivityDistributionNewRelease;
import obvino.fr.app.gr.aum.composants.spotify.SpotifyHelper;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.distribution.EventBusDistribDataDetailsReturn;
import obvino.fr.app.gr.aum.eventbus.distribution.EventBusDistribMultiSelectDialog;
import obvino.fr.app.gr.aum.utils.ImageUtils;
import obvino.fr.app.gr.aum.utils.MessageUiUtils;

public class FragmentAddArtist extends Fragment {

    /**
     * Host activity, set only while attached. saveDataToParse reads the release and album data
     * from it, and PrepareFileForSave checks it before saving.
     */
    private ActivityDistributionNewRelease activity;
    private ViewGroup rootView;
    private TextView title_section, title_primary, infoSpotifyArtist, label_spotify2, nameSpotifyArtist, validate;
    private TextInputEditText artistname_edit, artist_type_edit, lastname_input;
    private TextInputLayout artistname_layout, artist_type_layout, lastname_layout;
    private RadioButton radioButtonNo, radioButtonYes;
    private RadioGroup radioGroup;
    private ImageView imageSpotifyArtist;
    private LinearLayout layout_spotifySearch, ll_radio, opacity;
    /**
     * typePerson is compared with "artists", "primaryArtist" and "contributors". Any other value,
     * or null, makes all three checks false, so validate takes the contributor branch while
     * initDataView takes the artist branch.
     */
    private String typePerson = null, transitionName;
    private ConstraintLayout mainLayout;
    private SwitchMaterial switchPrimary;
    private NestedScrollView scrollview;
    private LinearProgressIndicator saveIndicator;
    private TextView txtv_spotifylabel;
    private MaterialCardView itemCard;
    private ParseObject currentPerson, currentTrack;
    /**
     * isSpotifyArtist is a Boolean object that stays null until the stored person or a radio
     * button sets it; itemCard's click, checkSpotifyProfile and setSpotifyData treat null as "not
     * a Spotify artist". toogleSpotifyLayout records that the profile card has already been
     * revealed, so later clicks skip that step.
     */
    private Boolean spotifyRequired = false, isSpotifyArtist,toogleSpotifyLayout = false;
    private SpotifyHelper spotifyHelper;
    /**
     * listResultCodeRole holds the selected contributor role codes, and roleConcat is their
     * comma-joined text for the role field.
     */
    private ArrayList<String> listResultCodeRole = new ArrayList<>();
    /**
     * Working copies of the person's data. They are filled from the stored object or from a picked
     * Spotify artist and read back when saving, so they can differ from the views until
     * initDataView or setSpotifyData writes them out.
     */
    private String type = null, name = null, nameUserSpotify = null, urlUserSpotify = null,
            idUserSpotify = null,firstName = null,lastName = null;
    private StringBuilder roleConcat = new StringBuilder();
    private Artist artistResult;
    /**
     * positionListArtist is sent back unchanged in the update event posted by saveDataToParse.
     * nbFollowersSpotify defaults to 0 when nothing sets it.
     */
    private int positionListArtist, nbFollowersSpotify;
    /**
     * The release's other artists, used only by checkNameArtist to reject a duplicate name.
     */
    private ArrayList<ParseObject> artistList = new ArrayList<>();

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * input arrives through the arguments bundle instead.
     */
    public FragmentAddArtist() {
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an ActivityDistributionNewRelease host is kept; any other host leaves activity
        // null.
        if (context instanceof ActivityDistributionNewRelease) {
            activity = (ActivityDistributionNewRelease) context;
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check stops a second onStart from registering again, which EventBus
        // would reject with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy rather than onStop keeps events arriving while this fragment
        // waits on the back stack behind the Spotify picker, so a result posted there still
        // reaches onEvent.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hold keeps mainLayoutAdd in place while this fragment exits, giving the container
        // transform into the picker a still backdrop.
        Hold hold = new Hold();
        hold.addTarget(R.id.mainLayoutAdd);
        setExitTransition(hold);
        // getParcelableArrayList returns null when "artistList" is absent; checkNameArtist treats
        // that as no conflicts.
        Bundle bundle = getArguments();
        if (bundle != null) {
            transitionName = bundle.getString("transitionName");
            typePerson = bundle.getString("type");
            positionListArtist = bundle.getInt("listPosition");
            currentPerson = bundle.getParcelable("currentPerson");
            currentTrack = bundle.getParcelable("currentTrack");
            artistList = bundle.getParcelableArrayList("artistList");
            spotifyRequired = bundle.getBoolean("spotifyRequired");
        }

        // When checkClientCredentialsToken returns false, a client credentials token is requested
        // now, before the user can open the Spotify search.
        if (InitialActivity.sActivity != null) {
            spotifyHelper = InitialActivity.sActivity.getSpotifyHelper();
            if (spotifyHelper != null) {
                if (!spotifyHelper.checkClientCredentialsToken()) {
                    spotifyHelper.getClientCredentialToken(spotifyHelper, null, null, null, null, 0);
                }
            }
        }

        // Only the stored person is passed here. The views do not exist yet in onCreate, so
        // initDataView in onCreateView puts these values on screen later.
        initDataDisplay(null, currentPerson);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // mainLayout is bound in onCreateView, which runs before this, so the name from the caller
        // can be set for the shared element transition.
        if (transitionName != null) {
            mainLayout.setTransitionName(transitionName);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_distribution__addperson, container, false);
        title_section = (TextView) rootView.findViewById(R.id.title_section);
        infoSpotifyArtist = (TextView) rootView.findViewById(R.id.infoSpotifyArtist);
        nameSpotifyArtist = (TextView) rootView.findViewById(R.id.nameSpotifyArtist);
        txtv_spotifylabel = (TextView) rootView.findViewById(R.id.txtv_spotifylabel);
        label_spotify2 = (TextView) rootView.findViewById(R.id.label_spotify2);
        title_primary = (TextView) rootView.findViewById(R.id.title_primary);
        validate = (TextView) rootView.findViewById(R.id.validate);
        mainLayout = (ConstraintLayout) rootView.findViewById(R.id.mainLayoutAdd);
        radioButtonNo = (RadioButton) rootView.findViewById(R.id.radioButtonNo);
        radioButtonYes = (RadioButton) rootView.findViewById(R.id.radioButtonYes);
        artistname_edit = (TextInputEditText) rootView.findViewById(R.id.artistname_edit);
        itemCard = (MaterialCardView) rootView.findViewById(R.id.itemCard);
        imageSpotifyArtist = (ImageView) rootView.findViewById(R.id.imageSpotifyArtist);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroupSpotify);
        artistname_layout = (TextInputLayout) rootView.findViewById(R.id.artistname_layout);
        ll_radio = (LinearLayout) rootView.findViewById(R.id.llradio);
        saveIndicator = (LinearProgressIndicator) rootView.findViewById(R.id.saveIndicator);
        opacity = (LinearLayout) rootView.findViewById(R.id.opacity);
        layout_spotifySearch = (LinearLayout) rootView.findViewById(R.id.layout_spotifySearch);
        switchPrimary = (SwitchMaterial) rootView.findViewById(R.id.switchPrimary);
        artist_type_edit = (TextInputEditText) rootView.findViewById(R.id.artist_type_edit);
        lastname_input = (TextInputEditText) rootView.findViewById(R.id.lastname_input);
        artist_type_layout = (TextInputLayout) rootView.findViewById(R.id.artist_type_layout);
        lastname_layout = (TextInputLayout) rootView.findViewById(R.id.lastname_layout);
        scrollview = (NestedScrollView) rootView.findViewById(R.id.scrollview);

        Typeface typeFace = Typeface.createFromAsset(MyApplication.sContext.getAssets(),
                "fonts/sf-pro-text-bold.ttf");
        title_section.setTypeface(typeFace);
        // The filter from CommonMethod is applied to the name field only; the last name field has
        // none.
        artistname_edit.setFilters(new InputFilter[]{CommonMethod.EMOJI_FILTER});

        // initDataView runs only after every view above is bound, because it writes to most of
        // them.
        initDataView();

        // In the artist mode the title keeps the text from the layout.
        if (isContributor()) {
            title_section.setText("Contributor Infos");
        } else if (isPrimaryArtist()) {
            title_section.setText("Primary Artist");
            title_primary.setVisibility(View.VISIBLE);
        }

        // A radio button already checked here, for example by initDataView from the stored person
        // or by spotifyRequired, means the choice is made, so the card is shown at once.
        if (radioGroup.getCheckedRadioButtonId() != -1) {
            toogleSpotifyLayout = true;
        }
        if (toogleSpotifyLayout) {
            itemCard.setVisibility(View.VISIBLE);
        }

        // In contributor mode the role field opens the shared multi-select dialog with the current
        // codes; the result returns through onEvent(EventBusDistribMultiSelectDialog).
        artist_type_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isContributor()) {
                    ActivityDistributionNewRelease.showDialogCheckbox("contributorRole", listResultCodeRole);
                }
            }
        });

        switchPrimary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setTextSwitch(isChecked);
            }
        });

        // Both radio buttons reveal the card on first use, clear ll_radio's background and reset
        // the card text. Choosing Yes does not pick a profile; it only makes the card react to
        // taps.
        radioButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!toogleSpotifyLayout) {
                    toogleSpotifyLayout = true;
                    itemCard.setVisibility(View.VISIBLE);
                }

                ll_radio.setBackgroundResource(0);
                isSpotifyArtist = false;
                toogleSpotifyCardview(false);
            }
        });

        radioButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!toogleSpotifyLayout) {
                    toogleSpotifyLayout = true;
                    itemCard.setVisibility(View.VISIBLE);
                }

                ll_radio.setBackgroundResource(0);
                isSpotifyArtist = true;
                toogleSpotifyCardview(true);
            }
        });

        // Taps do nothing unless Yes is chosen. The typed name becomes the search term, and an
        // empty name shows a field error instead of opening the picker.
        itemCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSpotifyArtist != null && isSpotifyArtist) {
                    if (artistname_edit.getText().toString() != null && !artistname_edit.getText().toString().equals("")) {
                        if (artistname_layout.getError() != null) {
                            artistname_layout.setError(null);
                        }
                        FragmentRecyclerViewSpotifyArtist fragment = new FragmentRecyclerViewSpotifyArtist();
                        fragment.setSharedElementEnterTransition(new MaterialContainerTransform());
                        Bundle args = new Bundle();
                        args.putString("artistName", artistname_edit.getText().toString());
                        // The helper can still be null here if InitialActivity had no instance
                        // during onCreate, so it is looked up again.
                        if (spotifyHelper == null) {
                            spotifyHelper = InitialActivity.sActivity.getSpotifyHelper();
                        }
                        args.putParcelable("spotifyHelper", spotifyHelper);
                        args.putBoolean("isPrimaryArtist", isPrimaryArtist());
                        fragment.setArguments(args);
                        FragmentTransaction fragmentTransaction;
                        // The primary artist mode uses InitialActivity's fragment manager and the
                        // other modes use the distribution activity's. Both replace
                        // fragment_container and add a back stack entry, so Back returns to this
                        // same fragment instance with its fields kept.
                        if (typePerson != null && typePerson.equals("primaryArtist")) {
                            fragmentTransaction = InitialActivity.sActivity.getSupportFragmentManager().beginTransaction();
                        } else {
                            fragmentTransaction = ActivityDistributionNewRelease.sActivity.getSupportFragmentManager().beginTransaction();
                        }
                        fragmentTransaction
                                .addSharedElement(itemCard, "spotifyLayoutTransition")
                                .replace(R.id.fragment_container, fragment, "spotify")
                                .addToBackStack("spotify")
                                .commit();
                    } else {
                        artistname_layout.setError("This field cannot be empty");
                    }
                }
            }
        });

        // Checks run in order and stop at the first failure. For artists and the primary artist:
        // the name is filled, the name is not a duplicate, a radio choice is made, and a profile
        // is picked when Yes was chosen. For contributors: first name and last name are filled.
        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isArtist() || isPrimaryArtist()) {
                    if (CommonMethod.testField(artistname_layout, artistname_edit, scrollview)) {
                        if (checkNameArtist()) {
                            if (CommonMethod.testRadioGroup(ll_radio, radioGroup)) {
                                if (checkSpotifyProfile()) {
                                    saveDataProcess();
                                }
                            }
                        }
                    }
                } else {
                    if (CommonMethod.testField(artistname_layout, artistname_edit, scrollview)) {
                       if( CommonMethod.testField(lastname_layout, lastname_input, scrollview)){
                           saveDataProcess();
                       }
                    }
                }
            }
        });


        return rootView;
    }

    /**
     * Chooses the save path by mode. The primary artist goes through a uniqueness query and then
     * saveDataPrimaryArtist. An artist with a Spotify image URL first downloads the image through
     * PrepareFileForSave. Everyone else is saved at once with no image.
     */
    private void saveDataProcess() {
        // The form is dimmed and the progress bar shown here. The duplicate Spotify link branch
        // and the failure branches of the primary artist save undo this.
        opacity.animate().alpha(1);
        saveIndicator.setVisibility(View.VISIBLE);
        if (isPrimaryArtist()) {
            //Vérification qu'une seule page Spotify soit liée à un utilisateur
            if (idUserSpotify != null && nameUserSpotify != null) {
                // This looks for a release owned by another account that has the same Spotify id
                // and name as the profile just picked. Any match blocks the save.
                ParseQuery<ParseObject> query = new ParseQuery<>("DistributionRelease");
                query.whereNotEqualTo("fromStage", InitialActivity.appManaged);
                query.whereEqualTo("primaryArtistSpotifyId", idUserSpotify);
                query.whereEqualTo("primaryArtistSpotifyName", nameUserSpotify);
                query.getFirstInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        // getFirstInBackground reports OBJECT_NOT_FOUND when no row matches, so
                        // that code counts as free and the save goes ahead; any other error stops
                        // with a snackbar.
                        if (object != null) {
                            opacity.animate().alpha(0);
                            saveIndicator.setVisibility(View.GONE);
                            MessageUiUtils messageUiUtils = new MessageUiUtils();
                            messageUiUtils.displayInformativePopUp(new MaterialAlertDialogBuilder(
                                    InitialActivity.sActivity, R.style.myMaterialDialog), null,
                                    "A Melodyforge account is already linked to this spotify artist.",
                                    "Close");
                        } else if (e != null && e.getCode() != ParseException.OBJECT_NOT_FOUND) {
                            opacity.animate().alpha(0);
                            saveIndicator.setVisibility(View.GONE);
                            EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
                        } else {
                            saveDataPrimaryArtist();
                        }
                    }
                });
            } else {
                // With no picked profile there is no Spotify id to check, so the save goes ahead
                // directly.
                saveDataPrimaryArtist();
            }
        } else if (isArtist()) {
            // The picked profile's image URL is turned into a ParseFile off the main thread, and
            // the file then reaches saveDataToParse. Without a URL the person is saved without an
            // image.
            if (isSpotifyArtist && urlUserSpotify != null) {
                new PrepareFileForSave(urlUserSpotify).execute();
            } else {
                saveDataToParse(null);
            }
        } else {
            saveDataToParse(null);
        }
    }
    /**
     * Writes the Spotify id and name to appManaged, or only the typed name when no profile was
     * picked, and then saves it. On success the release data is rebuilt through DataDistribution
     * from InitialActivity's release data. Only the failure branch hides the progress indicator.
     */
    private void saveDataPrimaryArtist() {
        if (isPrimaryArtist()) {
            if (InitialActivity.appManaged != null) {
                if (idUserSpotify != null && nameUserSpotify != null) {
                    InitialActivity.appManaged.put("idUserSpotify", idUserSpotify);
                    InitialActivity.appManaged.put("nameUserSpotify", nameUserSpotify);
                } else {
                    // The typed name goes under the same "nameUserSpotify" key, so checkNameArtist
                    // in the other modes compares names against it.
                    InitialActivity.appManaged.put("nameUserSpotify", artistname_edit.getText().toString());
                }
                InitialActivity.appManaged.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            opacity.animate().alpha(0);
                            saveIndicator.setVisibility(View.GONE);
                            EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
                        } else {
                            DataDistribution dataDistribution = new DataDistribution();
                            dataDistribution.initReleaseData(InitialActivity.sActivity.getDistributionReleaseData());
                        }
                    }
                });
            } else {
                EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
            }
        } else {
            EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
        }
    }

    /**
     * Returns true when the name is free, meaning it differs from appManaged's "nameUserSpotify"
     * (except for the primary artist itself) and from every "name" in artistList. It sets or
     * clears the field error to match. Example:
     * artistList holds "Nova" and the user types "Nova", so it returns false and shows the error.
     */
    private Boolean checkNameArtist() {
        Boolean isInList = false;
        if (!isPrimaryArtist() && artistname_edit.getText().toString().equals(InitialActivity.appManaged.getString("nameUserSpotify"))) {
            artistname_layout.setError("An artist already has this name");
        } else {
            // A null artistList counts as no conflict. The comparison is exact and case sensitive:
            // "nova" passes when the list holds "Nova".
            if (artistList != null) {
                isInList = true;
                for (ParseObject object : artistList) {
                    if (artistname_edit.getText().toString().equals(object.getString("name"))) {
                        isInList = false;
                        artistname_layout.setError("An artist already has this name");
                        break;
                    }
                }
                if (isInList) {
                    artistname_layout.setError(null);
                }
            } else {
                isInList = true;
            }
        }

        return isInList;
    }

    /**
     * Copies the form into currentPerson by mode and links the person to its track, album and
     * release when each exists. It then posts the update event with typeEvent and the list
     * position, and passes the object to saveRelationToTrack. The event is posted before that call
     * is made.
     */
    private void saveDataToParse(ParseFile imgUserSpotify) {

        DistributionAPI api = new DistributionAPI();
        String typeEvent = null;
        if (isArtist()) {
            currentPerson.put("isPrimary", switchPrimary.isChecked());
            currentPerson.put("isSpotifyUser", isSpotifyArtist);
            currentPerson.put("name", artistname_edit.getText().toString());
            // Choosing No removes all four Spotify keys, so a person switched away from Spotify
            // keeps no earlier profile data. The follower count is written even when it is 0.
            if (isSpotifyArtist) {
                if (idUserSpotify != null) {
                    currentPerson.put("idUserSpotify", idUserSpotify);
                }
                if (nameUserSpotify != null) {
                    currentPerson.put("nameUserSpotify", nameUserSpotify);
                }
                if (imgUserSpotify != null) {
                    currentPerson.put("imageUserSpotify", imgUserSpotify);
                }
                currentPerson.put("followersSpotify", nbFollowersSpotify);
            } else {
                currentPerson.remove("idUserSpotify");
                currentPerson.remove("nameUserSpotify");
                currentPerson.remove("imageUserSpotify");
                currentPerson.remove("followersSpotify");
            }
            typeEvent = "update_artist";
        } else {
            // The contributor's first name is read from artistname_edit, which initDataView
            // relabels "First name" in this mode.
            currentPerson.put("listRole", listResultCodeRole);
            currentPerson.put("firstName", artistname_edit.getText().toString());
            currentPerson.put("lastName", lastname_input.getText().toString());
            typeEvent = "update_contributors";
        }
        if (currentTrack != null) {
            currentPerson.put("fromTrack", currentTrack);
        }
        if (activity.getDataDistribution().getAlbumData() != null) {
            currentPerson.put("fromAlbum", activity.getDataDistribution().getAlbumData());
        }
        if (activity.getDataDistribution().getReleaseData() != null) {
            currentPerson.put("fromRelease", activity.getDataDistribution().getReleaseData());

        }
        EventBus.getDefault().post(new EventBusDistribDataDetailsReturn(typeEvent, positionListArtist));
        api.saveRelationToTrack(currentPerson, currentTrack, typePerson, true);
    }

    private void setTextSwitch(Boolean isChecked) {
        if (isChecked) {
            switchPrimary.setText("Primary artist");
        } else {
            switchPrimary.setText("Featured artist");
        }
    }

    /**
     * Sets up the layout for the mode. Contributor hides the Spotify section and the switch and
     * shows the role and last name fields. The primary artist hides role, last name and switch.
     * The artist shows the Spotify section and the switch, set from the stored "isPrimary".
     */
    private void initDataView() {
        if (isContributor()) {
            layout_spotifySearch.setVisibility(View.GONE);
            switchPrimary.setVisibility(View.GONE);
            artist_type_layout.setVisibility(View.VISIBLE);
            artist_type_edit.setText(roleConcat.toString());
            artistname_layout.setHint("First name");
            artist_type_layout.setHint("Contributor role");
            lastname_layout.setVisibility(View.VISIBLE);
            lastname_layout.setHint("Last name");
            artistname_edit.setText(firstName);
            lastname_input.setText(lastName);
        } else if (isPrimaryArtist()) {
            artist_type_layout.setVisibility(View.GONE);
            lastname_layout.setVisibility(View.GONE);
            switchPrimary.setVisibility(View.GONE);
            // This repeats the steps of the Yes click handler and disables both buttons, so the
            // user can only continue by picking a profile; checkSpotifyProfile then blocks saving
            // until nameUserSpotify is set.
            if (spotifyRequired) {
                label_spotify2.setText("An artist must have been created on spotify during your latest release, please select it.");
                radioButtonYes.setChecked(true);
                radioButtonNo.setChecked(false);
                radioButtonNo.setEnabled(false);
                radioButtonYes.setEnabled(false);
                if (!toogleSpotifyLayout) {
                    toogleSpotifyLayout = true;
                    itemCard.setVisibility(View.VISIBLE);
                }
                ll_radio.setBackgroundResource(0);
                isSpotifyArtist = true;
                toogleSpotifyCardview(true);
            }
            artistname_edit.setText(name);
        } else {
            lastname_layout.setVisibility(View.GONE);
            artist_type_layout.setVisibility(View.GONE);
            layout_spotifySearch.setVisibility(View.VISIBLE);
            switchPrimary.setVisibility(View.VISIBLE);
            // The artist branch reads "isPrimary" straight from currentPerson, not from the fields
            // filled in onCreate.
            setTextSwitch(currentPerson.getBoolean("isPrimary"));
            switchPrimary.setChecked(currentPerson.getBoolean("isPrimary"));
            artistname_edit.setText(name);
        }

        // The radio state is restored only when the stored object has an "isSpotifyUser" key; a
        // new person leaves both buttons unchecked.
        if (currentPerson != null && currentPerson.containsKey("isSpotifyUser")) {
            if (isSpotifyArtist) {
                radioButtonYes.setChecked(true);
                radioButtonNo.setChecked(false);
                setSpotifyData();
            } else {
                radioButtonNo.setChecked(true);
                radioButtonYes.setChecked(false);
                toogleSpotifyCardview(false);
            }
        }
    }

    /**
     * Returns false only when Yes is chosen and no profile name is known; the card then gets a red
     * outline. With No chosen or no choice made, it returns true.
     */
    private boolean checkSpotifyProfile() {
        if (isSpotifyArtist != null && isSpotifyArtist) {
            if (nameUserSpotify != null) {
                return true;
            } else {
                itemCard.setStrokeColor(getResources().getColor(R.color.red));
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * true shows the prompt to pick a profile, and false says a new profile will be created. Both
     * reset the image to the Spotify icon, replacing any picked picture.
     */
    private void toogleSpotifyCardview(Boolean isAdd) {
        String nameTxt, infoTxt;
        if (isAdd) {
            nameTxt = "Not selected";
            infoTxt = "Tap to select a Spotify profile";
        } else {
            nameTxt = "Spotify profile";
            infoTxt = "A new profile will be created";
        }
        nameSpotifyArtist.setText(nameTxt);
        infoSpotifyArtist.setText(infoTxt);
        Picasso.get().load(R.drawable.spotify_icon).transform(new CircleTransform()).into(imageSpotifyArtist);
    }

    /**
     * Coming back from the picker runs onResume after the event has updated the fields, so the
     * picked profile's name, followers and image show up here.
     */
    @Override
    public void onResume() {
        super.onResume();
        setSpotifyData();
    }

    private void setSpotifyData() {
        if (isSpotifyArtist != null && isSpotifyArtist) {
            // The pattern groups thousands with the locale's separator, and any commas then become
            // spaces. Where the separator is a comma, 1234567 gives "Followers 1 234 567".
            NumberFormat formatter = new DecimalFormat("#,###,###");
            String followers = "Followers ".concat(formatter.format(nbFollowersSpotify)).replaceAll(",", " ");
            infoSpotifyArtist.setText(followers);
            if (nameUserSpotify != null) {
                nameSpotifyArtist.setText(nameUserSpotify);
                // The name field is overwritten with the Spotify name, so any name typed earlier
                // is replaced by the picked profile's name.
                artistname_edit.setText(nameUserSpotify);
            }
            if (urlUserSpotify != null) {
                Picasso.get().load(urlUserSpotify).transform(new CircleTransform()).into(imageSpotifyArtist);
            }
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Rebuilds roleConcat by joining the codes with ", ", so ["A","B","C"] gives "A, B, C" and an
     * empty list gives "". setLength(0) stops a rebuild from adding onto the previous text.
     */
    private void initRoleData() {
        if (listResultCodeRole != null) {
            roleConcat.setLength(0);
            for (int i = 0; i < listResultCodeRole.size(); i++) {
                roleConcat.append(listResultCodeRole.get(i));
                if (i != listResultCodeRole.size() - 1) {
                    roleConcat.append(", ");
                }
            }
        }
    }
    /**
     * Takes values from one of three sources: the stored object, read by mode; a picked Spotify
     * artist; or neither, in which case the primary artist gets appManaged's "NameForTimeline" as
     * a default name. Stored values overwrite a field only when they are non-null, so earlier
     * values otherwise remain.
     */
    private void initDataDisplay(Artist artist, ParseObject object) {
        if (object != null) {
            if (isArtist()) {
                if (object.getString("type") != null) {
                    type = object.getString("type");
                }
                if (object.getString("nameUserSpotify") != null) {
                    nameUserSpotify = object.getString("nameUserSpotify");
                }
                if (object.getParseFile("imageUserSpotify") != null && object.getParseFile("imageUserSpotify").getUrl() != null) {
                    urlUserSpotify = object.getParseFile("imageUserSpotify").getUrl();
                }
                if (object.getString("idUserSpotify") != null) {
                    idUserSpotify = object.getString("idUserSpotify");
                }
                nbFollowersSpotify = object.getInt("followersSpotify");
                isSpotifyArtist = object.getBoolean("isSpotifyUser");
                if (object.getString("name") != null) {
                    name = object.getString("name");
                }
            } else {
                // The roles are read from currentPerson rather than object; the onCreate call
                // passes currentPerson as object, so the two are the same there.
                if (currentPerson != null && currentPerson.getList("listRole") != null) {
                    listResultCodeRole.addAll(currentPerson.getList("listRole"));
                    initRoleData();
                }
                if (object.getString("firstName") != null) {
                    firstName = object.getString("firstName");
                }
                if (object.getString("firstName") != null) {
                    lastName = object.getString("lastName");
                }
            }
        } else if (artist != null) {
            // A picked artist fills the profile name and the form name with the same value, and
            // only the first image is used; an empty image list leaves the earlier URL.
            if (artist.followers != null) {
                nbFollowersSpotify = artist.followers.total;
            }
            if (artist.name != null) {
                nameUserSpotify = artist.name;
                name = artist.name;
            }
            if (artist.images != null && artist.images.size() != 0) {
                urlUserSpotify = artist.images.get(0).url;
                Picasso.get().load(urlUserSpotify).transform(new CircleTransform()).into(imageSpotifyArtist);
            }
            if (artist.id != null) {
                idUserSpotify = artist.id;
            }
        } else {
            if (isPrimaryArtist() && InitialActivity.appManaged != null && InitialActivity.appManaged.getString("NameForTimeline") != null) {
                name = InitialActivity.appManaged.getString("NameForTimeline");
            }
        }
    }
    /**
     * Only "spotifyArtist" events are handled. Others of this class are ignored, including the
     * "update_artist" and "update_contributors" events this fragment posts itself.
     */
    @Subscribe
    public void onEvent(EventBusDistribDataDetailsReturn event) {
        if (event.type != null) {
            if (event.type.equals("spotifyArtist")) {
                artistResult = event.spotifyArtist;
                initDataDisplay(event.spotifyArtist, null);
            }
        }
    }
    /**
     * A null or empty selection is ignored and the previous roles are kept; any other selection
     * replaces them and refreshes the role field.
     */
    @Subscribe
    public void onEvent(EventBusDistribMultiSelectDialog event) {
        if (event.multiCheckArray != null && event.multiCheckArray.size() != 0) {
            listResultCodeRole.clear();
            listResultCodeRole.addAll(event.multiCheckArray);
            initRoleData();
            if (roleConcat != null) {
                artist_type_edit.setText(roleConcat.toString());
            }
        }
    }
    /**
     * Downloads the image on a background thread through ImageUtils.urlToParsefile. onPostExecute
     * runs on the main thread and saves only while the fragment is still attached, so a fragment
     * detached during the download saves nothing.
     */
    private class PrepareFileForSave extends AsyncTask<ParseObject, Void, ParseFile> {
        String url;

        public PrepareFileForSave(String url) {
            this.url = url;
        }

        @Override
        protected ParseFile doInBackground(ParseObject... parseObjects) {
            ImageUtils imageUtils = new ImageUtils();
            return imageUtils.urlToParsefile(url);
        }

        @Override
        protected void onPostExecute(ParseFile file) {
            super.onPostExecute(file);
            if (activity != null) {
                saveDataToParse(file);
            }
        }
    }
    /**
     * These three checks compare exact, case-sensitive strings, so at most one of them is true for
     * any typePerson.
     */
    private boolean isArtist() {
        return typePerson != null && typePerson.equals("artists");
    }

    private boolean isPrimaryArtist() {
        return typePerson != null && typePerson.equals("primaryArtist");
    }

    private boolean isContributor() {
        return typePerson != null && typePerson.equals("contributors");
    }
}

/*
 * Edits one release track: it fills form fields from the track's ParseObject, opens value-picking
 * dialogs through the host activity, and writes the form back to that ParseObject when the
 * validate button passes every check. Dialog results come back as EventBus events handled in
 * onEvent, which is registered between onStart and onStop. Audio files picked through the two
 * activity-result launchers are checked off the main thread by CheckAudio, then handed to
 * CommonMethod.uploadTrackToS3 or rejected with a popup. The isUploading and isUploadingDolby
 * flags are set when a file is picked and block saving until they are cleared. mapDataFile keeps
 * the last picked stereo file's details so onResume can start its upload after the user returns
 * from the purchase screen.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease.trackDetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.OneShotPreDrawListener;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.transition.Hold;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.common.CircleTransform;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.distribution.commonMethod.CommonMethod;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.ActivityDistributionNewRelease;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.trackDetails.adapter.ArtistListAdapter;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.trackDetails.adapter.ContributorListAdapter;
import obvino.fr.app.gr.aum.composants.inapp.premium.ActivityIAP;
import obvino.fr.app.gr.aum.eventbus.distribution.EventBusDistribDataDetailsReturn;
import obvino.fr.app.gr.aum.utils.MessageUiUtils;
import obvino.fr.app.gr.aum.utils.Utils;

import timber.log.Timber;

/**
 * Lifecycle order matters here: onAttach sets activity before onCreate fills the person lists, and
 * onCreateView binds every view before onViewCreated and the listeners use them.
 */
public class FragmentTrackDetails extends Fragment {

    /**
     * Per-row heights in pixels, set once by initHeightAdapterArtist and
     * initHeightAdapterContributor and then passed to CommonMethod.changeHeight. They are static
     * and only set while zero, so the first measured value is kept across instances of this
     * fragment.
     */
    public static int heightContributorInit, heightArtistInit;
    /**
     * Static and reassigned in each onCreateView, so they point at the lists of the most recently
     * created instance.
     */
    public static RecyclerView rv_artist, rv_contributor, rv_writers;
    /**
     * Filled by initPersonList in onCreate and passed to the adapters in initRecyclerview; the
     * height helpers and checkContributor read their sizes and contents.
     */
    ArrayList<ParseObject> artistDistributionArrayList = new ArrayList<>();
    ArrayList<ParseObject> contributorsArrayList = new ArrayList<>();
    /**
     * Set in onAttach only when the host is ActivityDistributionNewRelease and cleared in
     * onDetach; CheckAudio.onPostExecute tests it for null before touching the screen.
     */
    private ActivityDistributionNewRelease activity;
    /**
     * Holds this fragment for anonymous listeners and the inner task, where a bare this would
     * refer to the listener or the task.
     */
    private FragmentTrackDetails sfragment;
    /**
     * Read from the "currentTrack" argument; initDataView dereferences it without a null check, so
     * the argument must be supplied.
     */
    private ParseObject currentTrack;
    private String transitionName;
    private ConstraintLayout main_layout;
    private LinearLayout llradio;
    private TextView title_section, tv_info, percentLoading, percentLoadingDolby, track_audioTitle, track_audioTitleDolby, firstletter, tv_title, validate;
    private TextInputEditText track_lyricsLanguageEdit, track_lyricsContentEdit, track_titleEdit, track_versionEdit, track_recordingyearEdit, track_ISRCEdit, track_typeEdit, timing_previewEdit, track_ISRCEditDolby;
    private TextInputLayout track_lyricsLanguageLayout, track_lyricsContentLayout, track_titleLayout, track_versionLayout, track_recordingyearLayout, track_ISRCLayout, track_typeLayout, track_ISRCLayoutDolby, timing_previewLayout;
    private RadioGroup radioGroup;
    private RadioButton radioButtonYes, radioButtonNo;

    private MaterialButton add_item_contributor_list, add_item_artist_list, upload_audio, upload_audioDolby;
    private NestedScrollView scrollView;
    private ArtistListAdapter adapterArtist;
    private ContributorListAdapter adapterContributor;
    private ImageView deleteTrack, deleteTrackDolby, avatar;
    private CircularProgressIndicator loadingDelete, loadingDeleteDolby;
    private LinearProgressIndicator linearProgressIndicator, linearProgressIndicatorDolby;
    /**
     * Only checkedItemYear has an explicit initializer, but all three start at 0 as int fields;
     * onEvent stores event.intValue into the version and year ones.
     */
    private int checkedItemVersion, checkedItemLyrics, checkedItemYear = 0;
    /**
     * Boxed flags that checkAudioFileOk tests before saving; displayErrorTrackFilePopUp and the
     * public setters clear them.
     */
    private Boolean isUploading = false, isUploadingDolby = false;
    /**
     * Filled in two stages: samplerate and bitrate in CheckAudio.doInBackground, then uri, ids,
     * path, extension, size and fragment in onPostExecute. Keys are overwritten on each pick,
     * never removed, and onResume reads them after a purchase-screen round trip.
     */
    private final Map<String, Object> mapDataFile = new HashMap<>();
    private ViewGroup rootView;
    /**
     * Replaced by a new task on each successful pick from either launcher.
     */
    private CheckAudio checkAudio;

    @Override
    public void onAttach(@NonNull Context context) {
        // Runs before onCreate, so activity is already set when onCreate asks the data
        // distribution to fill the artist and contributor lists.
        super.onAttach(context);

        if (context instanceof ActivityDistributionNewRelease) {
            activity = (ActivityDistributionNewRelease) context;
        }

    }
    @Override
    public void onDetach() {
        // Clearing activity lets the pending CheckAudio result see that the fragment has gone.
        super.onDetach();

        activity = null;
    }

    @Override
    public void onStart() {
        // The isRegistered guard is needed because EventBus throws when the same subscriber
        // registers twice.
        super.onStart();

        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onStop() {
        // After this, events posted while the fragment is stopped are not delivered to onEvent.
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hold keeps this screen's main layout in place while the next screen's enter transition
        // plays over it.
        Hold hold = new Hold();
        hold.addTarget(R.id.mainLayoutDetails);
        setExitTransition(hold);


        Bundle bundle = this.getArguments();
        if (bundle != null) {
            transitionName = bundle .getString("transitionName");
            currentTrack = bundle.getParcelable("currentTrack");
        }

        // Both lists are filled here, before onCreateView creates the adapters that display them.
        if (activity != null && activity.getDataDistribution() != null) {
            activity.getDataDistribution().initPersonList(currentTrack, this,"artists", artistDistributionArrayList);
            activity.getDataDistribution().initPersonList(currentTrack, this,"contributors", contributorsArrayList);
        }

     }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The enter transition waits for the first pre-draw so the shared-element view already has
        // its layout and transition name.
        postponeEnterTransition();
        OneShotPreDrawListener.add(view, this::startPostponedEnterTransition);

        // main_layout is bound in onCreateView, which runs before onViewCreated, so it is non-null
        // here.
        if (transitionName != null) {
            main_layout.setTransitionName(transitionName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated with attachToRoot false; the fragment manager adds the returned
        // root to the container.
        rootView = (ViewGroup) inflater.inflate(R.layout.distribution_newrelease_trackdetails, container, false);

        sfragment = this;

        main_layout = rootView.findViewById(R.id.mainLayoutDetails);
        title_section = rootView.findViewById(R.id.title_section);
        validate = rootView.findViewById(R.id.validate);

        track_lyricsLanguageEdit = rootView.findViewById(R.id.track_lyricsLanguageEdit);
        track_lyricsContentEdit = rootView.findViewById(R.id.track_lyricsContentEdit);
        track_titleEdit = rootView.findViewById(R.id.track_titleEdit);
        track_versionEdit = rootView.findViewById(R.id.track_versionEdit);
        track_recordingyearEdit = rootView.findViewById(R.id.track_recordingyearEdit);
        track_ISRCEdit = rootView.findViewById(R.id.track_ISRCEdit);
        track_typeEdit = rootView.findViewById(R.id.track_typeEdit);
        timing_previewEdit = rootView.findViewById(R.id.timing_previewEdit);
        track_ISRCEditDolby = rootView.findViewById(R.id.track_ISRCEditDolby);
        track_audioTitle = rootView.findViewById(R.id.track_audioTitle);
        percentLoading = rootView.findViewById(R.id.percentLoading);
        firstletter = rootView.findViewById(R.id.firstletter);
        llradio =  rootView.findViewById(R.id.llradio);
        scrollView = rootView.findViewById(R.id.scrollview);
        loadingDelete = rootView.findViewById(R.id.loadingDelete);
        loadingDeleteDolby = rootView.findViewById(R.id.loadingDeleteDolby);
        tv_title = rootView.findViewById(R.id.tv_title);
        tv_info = rootView.findViewById(R.id.tv_info);
        track_audioTitleDolby = rootView.findViewById(R.id.track_audioTitleDolby);
        avatar = rootView.findViewById(R.id.avatar);
        deleteTrackDolby = rootView.findViewById(R.id.deleteTrackDolby);
        percentLoadingDolby = rootView.findViewById(R.id.percentLoadingDolby);

        track_lyricsLanguageLayout = rootView.findViewById(R.id.track_lyricsLanguageLayout);
        track_lyricsContentLayout = rootView.findViewById(R.id.track_lyricsContentLayout);
        track_titleLayout = rootView.findViewById(R.id.track_titleLayout);
        track_versionLayout = rootView.findViewById(R.id.track_versionLayout);
        track_recordingyearLayout = rootView.findViewById(R.id.track_recordingyearLayout);
        track_ISRCLayout = rootView.findViewById(R.id.track_ISRCLayout);
        track_typeLayout = rootView.findViewById(R.id.track_typeLayout);
        timing_previewLayout = rootView.findViewById(R.id.timing_previewLayout);
        track_ISRCLayoutDolby = rootView.findViewById(R.id.track_ISRCLayoutDolby);

        radioButtonYes = rootView.findViewById(R.id.radioButtonYes);
        radioButtonNo = rootView.findViewById(R.id.radioButtonNo);

        radioGroup = rootView.findViewById(R.id.radioGroup);
        add_item_artist_list = rootView.findViewById(R.id.add_item_artist_list);
        add_item_contributor_list = rootView.findViewById(R.id.add_item_contributor_list);
        upload_audio = rootView.findViewById(R.id.upload_audio);
        upload_audioDolby = rootView.findViewById(R.id.upload_audioDolby);

        rv_artist = rootView.findViewById(R.id.rv_artist);
        rv_contributor = rootView.findViewById(R.id.rv_contributor);
        linearProgressIndicator = rootView.findViewById(R.id.progress_audio);
        linearProgressIndicatorDolby = rootView.findViewById(R.id.linearProgressIndicatorDolby);
        deleteTrack = rootView.findViewById(R.id.deleteTrack);

        // Fonts come from the static InitialActivity.sActivity, which must exist when this view is
        // built.
        title_section.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());
        validate.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());

        // initDataView needs the bound views and activity; initRecyclerview needs the lists filled
        // in onCreate, so both run after all findViewById calls.
        initDataView();
        initRecyclerview();

        setRadioButtonListener();

        setAudioDetailsListener();

        setTrackDetailsListener();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initDataView() {

        initUploadSection();
        initUploadSectionDolby();

        if (currentTrack.getString("title") != null) {
            track_titleEdit.setText(currentTrack.getString("title"));
        }

        // When the release has exactly one track, the title cannot be edited and a tap explains
        // why; with two or more tracks it is focusable again.
        if (activity.getDataDistribution().getTrackArrayList() != null && activity.getDataDistribution().getTrackArrayList().size() == 1) {
            track_titleEdit.setFocusable(false);

            // A non-focusable field still receives clicks, which is what lets this explanation
            // popup open.
            track_titleEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new MessageUiUtils().displayInformativePopUp(new MaterialAlertDialogBuilder(activity, R.style.myMaterialDialog), null, "If your release is a single and has only one track, the title of your track will be the same as your release.\n\nTo modify this title add tracks to your release.", "Ok");

                }
            });
        } else {
            track_titleEdit.setFocusable(true);
        }

        // Only an explicit stored false selects No; a missing key, or true, selects Yes and shows
        // the lyrics-language field. For example, a new track without the key opens with Yes
        // checked.
        if (currentTrack.containsKey("audioContainsLyrics") && !currentTrack.getBoolean("audioContainsLyrics")) {
            radioButtonYes.setChecked(false);
            radioButtonNo.setChecked(true);
            track_lyricsLanguageLayout.setVisibility(View.GONE);
        } else {
            radioButtonYes.setChecked(true);
            radioButtonNo.setChecked(false);
            track_lyricsLanguageLayout.setVisibility(View.VISIBLE);
        }

        if (currentTrack.getString("lyricsLanguage") !=  null) {
            track_lyricsLanguageEdit.setText(currentTrack.getString("lyricsLanguage"));
        }

        if (currentTrack.getString("explicitContent") !=  null) {
            track_lyricsContentEdit.setText(currentTrack.getString("explicitContent"));
        }

        if (currentTrack.getString("version") !=  null) {
            track_versionEdit.setText(currentTrack.getString("version"));
        }

        // Stored only in the field, not shown; it is passed to the origin dialog and replaced when
        // an "origin" event arrives.
        if (currentTrack.getString("isrcTrackCover") != null) {
            isrcTrackCover = currentTrack.getString("isrcTrackCover");
        }

        if (currentTrack.getString("recordingYear") !=  null) {
            track_recordingyearEdit.setText(currentTrack.getString("recordingYear"));
        }

        if (currentTrack.getString("isrc") !=  null) {
            track_ISRCEdit.setText(currentTrack.getString("isrc"));
        }

        if (currentTrack.getString("isrcDolby") != null) {
            track_ISRCEditDolby.setText(currentTrack.getString("isrcDolby"));
        }

        if (currentTrack.getString("trackOrigin") !=  null) {
            track_typeEdit.setText(currentTrack.getString("trackOrigin"));
        }

        // The artist row shows the managed account's name and image from the static
        // InitialActivity.appManaged.
        if (InitialActivity.appManaged.getString("nameUserSpotify") != null) {
            tv_title.setText(InitialActivity.appManaged.getString("nameUserSpotify"));
        }

        tv_info.setText("Primary artist");

        // The avatar is shown and the first-letter view hidden whether or not an image exists.
        firstletter.setVisibility(View.GONE);
        avatar.setVisibility(View.VISIBLE);
        // Loaded only when appManaged has an "Image" file.
        if (InitialActivity.appManaged.getParseFile("Image") != null) {
            Picasso.get().load(InitialActivity.appManaged.getParseFile("Image").getUrl()).transform(new CircleTransform()).into(avatar);
        }

        // Shows the Dolby ISRC field whenever a Dolby file name is stored.
        if (currentTrack.getString("originalFileNameDolby") != null) {
            track_ISRCLayoutDolby.setVisibility(View.VISIBLE);
        }

        if (currentTrack.getString("previewStart") != null) {
            timing_previewEdit.setText(currentTrack.getString("previewStart"));
        }
    }

    private void initRecyclerview() {

        // Empty anonymous subclasses behave exactly like a plain LinearLayoutManager.
        LinearLayoutManager llmArtist = new LinearLayoutManager(getContext()) {
        };
        LinearLayoutManager llmContributor = new LinearLayoutManager(getContext()) {
        };
        adapterArtist = new ArtistListAdapter(artistDistributionArrayList, currentTrack, activity, this);
        adapterContributor = new ContributorListAdapter(contributorsArrayList, currentTrack, activity, this);

        rv_artist.setLayoutManager(llmArtist);
        rv_artist.setAdapter(adapterArtist);

        rv_contributor.setLayoutManager(llmContributor);
        rv_contributor.setAdapter(adapterContributor);

        add_item_artist_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row height is measured before addItem, so it divides the list's current
                // measured height by the item count as it stood before the new row.
                initHeightAdapterArtist();
                adapterArtist.addItem();
                // The list grows by one row height through CommonMethod.changeHeight; "artist" and
                // "contributor" select which list it resizes.
                CommonMethod.changeHeight(true, "artist", heightArtistInit);
            }
        });

        add_item_contributor_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initHeightAdapterContributor();
                adapterContributor.addItem();
                CommonMethod.changeHeight(true, "contributor", heightContributorInit);
            }
        });

        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true asks for error popups; the outcome is handled inside checkForSave.
                checkForSave(true);
            }
        });
    }

    private void setRadioButtonListener() {

        // This listener only logs the selected button; the lyrics-language visibility is driven by
        // the click listeners below.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                RadioButton rb = rootView.findViewById(checkedRadioButtonId);
                Timber.i("Radio check button " + rb.getText());
            }

        });

        // Click listeners fire only on user taps, which is why initDataView sets the
        // lyrics-language visibility itself after calling setChecked.
        radioButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                track_lyricsLanguageLayout.setVisibility(View.GONE);
            }
        });

        radioButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                track_lyricsLanguageLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setAudioDetailsListener() {

        // These fields act as pickers: taps open dialogs in the host activity, and the chosen
        // values come back through onEvent.
        track_lyricsLanguageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityDistributionNewRelease.showDialogRadioButtonSingleLine("dataTrackLyric", track_lyricsLanguageEdit.getText().toString());
            }
        });

        track_lyricsContentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityDistributionNewRelease)getActivity()).customLayoutDialog("content", track_lyricsContentEdit.getText().toString(), null);
            }
        });

        upload_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker result arrives in chooseTrackAudioDataResult, which starts CheckAudio
                // for a stereo file.
                ActivityDistributionNewRelease.openPicker("audio", chooseTrackAudioDataResult, activity);
            }
        });

        upload_audioDolby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dolby files can be picked only by Premium Max users; others go to the purchase
                // screen, and on return onResume shows the Dolby popup if ActivityIAP set
                // displayNeedPremiumMaxDOLBY.
                if (Utils.checkIfPremiumMax()){
                    ActivityDistributionNewRelease.openPicker("audio", chooseTrackAudioDataResultDolby, activity);
                }else{
                    Utils.displayIapActivity(ActivityDistributionNewRelease.sActivity, "premiumMax", "dolby");
                }
            }
        });

        deleteTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete icon is swapped for a spinner before the removal call so it cannot be
                // tapped twice; the last argument is false here and true for the Dolby button.
                deleteTrack.setVisibility(View.GONE);
                loadingDelete.setVisibility(View.VISIBLE);
                CommonMethod.removeTrackToS3(currentTrack, sfragment, false);
            }
        });

        deleteTrackDolby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTrackDolby.setVisibility(View.GONE);
                loadingDeleteDolby.setVisibility(View.VISIBLE);
                CommonMethod.removeTrackToS3(currentTrack, sfragment, true);
            }
        });
    }

    private void setTrackDetailsListener() {

        track_versionEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Timber.i("check version item " + checkedItemVersion);
                ActivityDistributionNewRelease.showDialogRadioButtonSingleLine("version", track_versionEdit.getText().toString());
            }
        });

        track_recordingyearEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityDistributionNewRelease.showDialogRadioButtonSingleLine("recordingYear", track_recordingyearEdit.getText().toString());
            }
        });

        track_typeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityDistributionNewRelease)getActivity()).customLayoutDialog("origin", track_typeEdit.getText().toString(), isrcTrackCover);
            }
        });

        track_ISRCEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityDistributionNewRelease)getActivity()).customDialogISRC(track_ISRCEdit.getText().toString(), false);
            }
        });

        track_ISRCEditDolby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityDistributionNewRelease)getActivity()).customDialogISRC(track_ISRCEditDolby.getText().toString(), true);

            }
        });

        timing_previewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The preview start is editable only for Premium Max users; others go to the
                // purchase screen, and onResume then shows the preview popup.
                if (Utils.checkIfPremiumMax()){
                    ((ActivityDistributionNewRelease)getActivity()).customDialogPreview(timing_previewEdit.getText().toString());
                }else{
                    Utils.displayIapActivity(ActivityDistributionNewRelease.sActivity, "premiumMax", "preview");
                }
            }
        });

    }

    @Subscribe
    public void onEvent(EventBusDistribDataDetailsReturn event) {

        if (event.type != null) {
            switch (event.type) {
                case "langueLyric":
                    // This case has no null check; setText(null) leaves the field empty.
                    track_lyricsLanguageEdit.setText(event.dataReturned);
                    break;

                case "content":
                    if (event.dataReturned != null) {
                        track_lyricsContentEdit.setText(event.dataReturned);
                    }
                    break;

                case "version":
                    if (event.dataReturned != null) {
                        track_versionEdit.setText(event.dataReturned);
                        // Stores event.intValue alongside the text, presumably as the dialog's
                        // selected index, kept for the version picker.
                        checkedItemVersion = event.intValue;
                    }
                    break;

                case "isrc":
                    if (event.dataReturned != null) {
                        track_ISRCEdit.setText(event.dataReturned);
                    }
                    break;

                case "isrcDolby":
                    if (event.dataReturned != null) {
                        track_ISRCEditDolby.setText(event.dataReturned);
                    }
                    break;

                case "recordingYear":
                    if (event.dataReturned != null) {
                        track_recordingyearEdit.setText(event.dataReturned);
                        checkedItemYear = event.intValue;
                    }
                    break;

                case "origin":
                    // Cleared first so an origin result without a second value drops any earlier
                    // cover ISRC.
                    isrcTrackCover = null;
                    if (event.dataReturned != null) {
                        track_typeEdit.setText(event.dataReturned);
                    }
                    if (event.dataReturned2 != null) {
                        isrcTrackCover = event.dataReturned2;
                    }
                    break;

                case "preview_start":
                    if (event.dataReturned != null) {
                        timing_previewEdit.setText(event.dataReturned);
                    }
                    break;

                case "update_artist":

                    // The adapter row at event.intValue is refreshed 300 ms later. Handler() with
                    // no argument binds to the current thread's looper, so the event must arrive
                    // on a looper thread.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            adapterArtist.notifyItemChanged(event.intValue);
                        }
                    }, 300);

                    break;
                case "update_contributors":

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            adapterContributor.notifyItemChanged(event.intValue);
                        }
                    }, 300);
                    break;
            }
        }
    }

    private String getFileName(Uri uri) {
        // Uses the provider's display name for content URIs and otherwise the last path segment;
        // for a path like "/music/song.wav" the fallback gives "song.wav".
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    // Closed in finally so the cursor is released even when the display-name
                    // column is missing and getColumnIndexOrThrow throws.
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    public void initHeightAdapterArtist() {
        // Runs only while the height is still zero and the list is non-empty, which also avoids
        // dividing by zero. For example, a 300 px list holding 2 artists gives 150.
        if (heightArtistInit == 0 && artistDistributionArrayList != null && artistDistributionArrayList.size() != 0) {
            heightArtistInit = rv_artist.getMeasuredHeight() / artistDistributionArrayList.size();
        }
    }

    public void initHeightAdapterContributor() {
        if (heightContributorInit == 0 && contributorsArrayList != null && contributorsArrayList.size() != 0) {
            heightContributorInit = rv_contributor.getMeasuredHeight() / contributorsArrayList.size();
        }
    }

    public void initUploadSection() {

        if (currentTrack != null && currentTrack.getString("originalFileName") != null && !currentTrack.getString("originalFileName").equals("")) {
            upload_audio.setVisibility(View.GONE);
            track_audioTitle.setText(currentTrack.getString("originalFileName"));
            deleteTrack.setVisibility(View.VISIBLE);

        } else {
            track_audioTitle.setText("Your file must be a WAV or FLAC format with a sample rate of 44.1kHz to 192kHz in stereo and compressed in 16, 24 or 32 bit.");
            upload_audio.setVisibility(View.VISIBLE);
            deleteTrack.setVisibility(View.GONE);
            loadingDelete.setVisibility(View.INVISIBLE);
            percentLoading.setVisibility(View.GONE);
            linearProgressIndicator.setVisibility(View.GONE);

        }
    }

    public void initUploadSectionDolby() {

        if (currentTrack != null && currentTrack.getString("originalFileNameDolby") != null && !currentTrack.getString("originalFileNameDolby").equals("")) {
            upload_audioDolby.setVisibility(View.GONE);
            track_audioTitleDolby.setText(currentTrack.getString("originalFileNameDolby"));
            deleteTrackDolby.setVisibility(View.VISIBLE);
            track_ISRCLayoutDolby.setVisibility(View.VISIBLE);

        } else {
            track_audioTitleDolby.setText("Your file must be 24-bit 48 kHz ADM BWAV and of the same duration as the stereo file.");
            upload_audioDolby.setVisibility(View.VISIBLE);
            deleteTrackDolby.setVisibility(View.INVISIBLE);
            loadingDeleteDolby.setVisibility(View.INVISIBLE);
            percentLoadingDolby.setVisibility(View.GONE);
            linearProgressIndicatorDolby.setVisibility(View.GONE);
            track_ISRCLayoutDolby.setVisibility(View.GONE);
        }
    }

    private void displayErrorTrackFilePopUp(String action) {
        // Error cases reset the matching upload section and flag so another file can be picked;
        // the premium cases for Dolby and preview only show a message. A null or unknown action
        // does nothing.
        MessageUiUtils messageUiUtils = new MessageUiUtils();
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(activity, R.style.myMaterialDialog);

        if (action != null){

            switch (action) {
                case "fileError":
                    initUploadSection();
                    isUploading = false;
                    messageUiUtils.displayInformativePopUp(alertDialog, "Track File Error", "Track file must be:\n\n-FLAC or WAV.\n-Audio 44.1 kHz 16 bits.\n-Stereo.", "Ok");
                    break;
                case "fileErrorDolby":
                    initUploadSectionDolby();
                    isUploadingDolby = false;
                    messageUiUtils.displayInformativePopUp(alertDialog, "Track File Error", "Dolby Atmos track file must be:\n\n-24-bit 48 kHz ADM BWAV\n-Must be of the same duration as the stereo file.", "Ok");
                    break;
                case "premiumForHQ":
                    initUploadSection();
                    isUploading = false;
                    messageUiUtils.displayInformativePopUpWithIcon(alertDialog, "Premium Max only", "High quality distribution is only available to Premium Max subscribers.\n\nMore info in the faq to see the specs.", "Ok", R.drawable.outline_workspace_premium_24);
                    break;
                case "premiumForDolby":
                    messageUiUtils.displayInformativePopUpWithIcon(alertDialog, "Premium Max only", "Dolby Atmos distribution is only available to Premium Max subscribers.\n\nMore info in the faq to see the specs.", "Ok", R.drawable.outline_workspace_premium_24);
                    break;
                case "premiumForPreview":
                    messageUiUtils.displayInformativePopUpWithIcon(alertDialog, "Premium Max only", "This feature is only available to Premium Max subscribers.", "Ok", R.drawable.outline_workspace_premium_24);
                    break;
            }
        }
    }

    private Boolean checkAudioBitRateFree(int bitrate) {
        // The value is the bits-per-sample figure from CheckAudio, and a file passes the free
        // check at 16 bits or fewer.
        return bitrate <= 16;
    }

    private boolean checkAudioSampleRateFree(int samplerate) {
        // The free sample-rate check accepts exactly 44100 Hz.
        return samplerate == 44100;
    }

    private boolean checkFileMetadata(int bitrate, int samplerate, int channel) {
        // Accepts six sample rates, 16 bits or fewer or exactly 24 or 32, and more than one
        // channel. For example, 96000 Hz, 24 bits, 2 channels passes, while 44100 Hz, 16 bits, 1
        // channel fails. A bitrate of 0, left when the retriever reports none, meets the
        // 16-bit-or-fewer test.
        return (samplerate == 44100 || samplerate == 48000 ||
                samplerate == 88200 || samplerate == 96000 ||
                samplerate == 176400 || samplerate == 192000)
                &&
                (bitrate <= 16 || bitrate == 24 ||
                        bitrate == 32) && channel > 1;
    }

    /**
     * Cover ISRC carried between the origin dialog and this screen; set from the stored track and
     * from "origin" events.
     */
    private String isrcTrackCover;

    /**
     * Registered during field initialization, before the fragment is created, as
     * registerForActivityResult requires. A cancelled pick or a result without data changes
     * nothing.
     */
    ActivityResultLauncher<Intent> chooseTrackAudioDataResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {

            if (result != null && result.getData() != null && result.getResultCode() == Activity.RESULT_OK) {

                isUploading = true;
                Uri data = result.getData().getData();
                checkAudio = new CheckAudio(data, false);
                checkAudio.execute();
            }
        }
    });

    /**
     * Same as the stereo launcher but starts CheckAudio in Dolby mode and sets the Dolby flag.
     */
    ActivityResultLauncher<Intent> chooseTrackAudioDataResultDolby = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {

            if (result != null && result.getData() != null && result.getResultCode() == Activity.RESULT_OK) {

                isUploadingDolby = true;
                Uri uri = result.getData().getData();
                checkAudio = new CheckAudio(uri, true);
                checkAudio.execute();
            }
        }
    });

    private boolean checkAudioFileOk() {
        // Saving is refused while either flag is set. A stereo file name is then required, but a
        // Dolby file is optional. A null currentTrack passes this check.
        if (isUploading || isUploadingDolby) {
            activity.displayGenericDialog("Upload in progress", "Please wait until your file has been uploaded", "Ok", null, null);
            return false;
        }
        if (currentTrack != null && (currentTrack.getString("originalFileName") == null || currentTrack.getString("originalFileName").equals("")))
        {
            activity.displayGenericDialog("Missing info", "Please provide a valid audio file", "Ok", null, null);
            return false;
        }
        return true;
    }

    /**
     * onPreExecute shows the picked file name and progress on the main thread, doInBackground
     * checks the file type and audio format, and onPostExecute starts the upload or shows an
     * error. Its results go to the outer fragment's fields and views.
     */
    class CheckAudio extends AsyncTask<Void, Void, HashMap<String, String>> {

        Uri uri;
        Boolean isDolby;

        public CheckAudio(Uri data, Boolean isDolby) {
            this.uri = data;
            this.isDolby = isDolby;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The display name is looked up on the main thread so it can be shown before the
            // background check starts.
            String filePath = getFileName(uri);

            if (isDolby) {
                upload_audioDolby.setVisibility(View.GONE);
                track_audioTitleDolby.setText(filePath);
                percentLoadingDolby.setVisibility(View.VISIBLE);
                linearProgressIndicatorDolby.setVisibility(View.VISIBLE);
            } else {
                upload_audio.setVisibility(View.GONE);
                track_audioTitle.setText(filePath);
                percentLoading.setVisibility(View.VISIBLE);
                linearProgressIndicator.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... voids) {

            // Returns a map with audioOk ("ok" or "error"), filePath, sizeIndex and extension, or
            // null on IOException. A null cursor leaves everything unset and yields "error".
            HashMap<String, String> hm = new HashMap<>();
            String filePath = null;
            String extension = null;
            Boolean isTrackOk = false;
            Boolean isMetadataOk = false;
            int sizeIndex = 0;

            try {

                Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
                // An empty cursor is closed and every check is skipped, so the result is "error"
                // with a null path.
                if (cursor != null && !cursor.moveToFirst()) {
                    cursor.close();
                } else if (cursor != null) {

                    try {
                        filePath = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        // sizeIndex holds OpenableColumns.SIZE, the file size in bytes, read as an
                        // int.
                        sizeIndex = cursor.getInt(cursor.getColumnIndex(OpenableColumns.SIZE));
                    } finally {
                        cursor.close();
                    }

                    // The extension is compared with leading-dot strings below, such as ".wav".
                    extension = new CommonMethod().getMimeType(uri, filePath);

                    if (extension != null) {

                        // A Dolby file needs only a .wav extension, and its metadata counts as
                        // accepted without inspection. A stereo file may be .wav or .flac and then
                        // has its format read below.
                        if (isDolby && extension.equals(".wav")) {
                            isTrackOk = true;
                            isMetadataOk = true;
                        } else if (!isDolby && (extension.equals(".wav") || extension.equals(".flac"))) {
                            isTrackOk = true;
                        }
                    }

                    if (isTrackOk && !isDolby) {

                        /*get metadata*/

                        MediaExtractor extractor = new MediaExtractor();
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                        int bitrate = 0;
                        int samplerate = 0;
                        int channel = 0;
                        int depth = 0;

                        ParcelFileDescriptor audioFileDesc = null;

                        try {
                        // The descriptor is opened through the static
                        // activityDistributionNewRelease reference, not this fragment's activity
                        // field.
                        audioFileDesc = ActivityDistributionNewRelease.activityDistributionNewRelease.getContentResolver().openFileDescriptor(uri, "r");
                        extractor.setDataSource(audioFileDesc.getFileDescriptor());
                        retriever.setDataSource(audioFileDesc.getFileDescriptor());

                        int nbtrack = extractor.getTrackCount();

                        // Every track in the file is visited, so values from the last track that
                        // has each key win; samplerate is also recorded in mapDataFile for
                        // onResume.
                        for (int i = 0; i < nbtrack; i++) {

                            MediaFormat inputFormat = extractor.getTrackFormat(i);
                            if (inputFormat != null && inputFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                                samplerate = inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                                mapDataFile.put("samplerate", samplerate);
                            }
                            if (inputFormat != null && inputFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                                channel = inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                            }

                            if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE) != null) {
                                // METADATA_KEY_BITRATE is in bits per second, so dividing by
                                // sample rate and channel count gives bits per sample. For
                                // example, 1411200 / 44100 = 32, then 32 / 2 = 16. Integer
                                // division drops any remainder.
                                depth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                                if (samplerate != 0) {
                                    bitrate = depth / samplerate;

                                    if (channel != 0) {
                                        bitrate = bitrate / channel;
                                    }
                                    mapDataFile.put("bitrate", bitrate);
                                }
                            }
                        }

                        } finally {
                            // Released in finally so the extractor, retriever and descriptor are
                            // freed even when setDataSource throws; that IOException then reaches
                            // the outer catch and yields null.
                            extractor.release();
                            retriever.release();
                            if (audioFileDesc != null) {
                                audioFileDesc.close();
                            }
                        }
                        // depth holds the raw bits-per-second value, not a bit depth.
                        Timber.i("test metadata bitrate" + depth + " sample  " + samplerate + " channel " + channel);

                        isMetadataOk = checkFileMetadata(bitrate, samplerate, channel);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                Timber.i("error get data " + e);
                return null;
            }

            // Both tests must pass; a stereo file with an accepted extension but bad metadata is
            // reported as "error".
            if (isTrackOk && isMetadataOk) {
                hm.put("audioOk", "ok");
            } else {
                hm.put("audioOk", "error");
            }

            hm.put("filePath", filePath);
            hm.put("sizeIndex", String.valueOf(sizeIndex));
            hm.put("extension", extension);
            return hm;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> hashMap) {

            // A detached fragment skips all result handling, leaving the upload flag as it is.
            if (activity == null) {
                return;
            }

            // A null result comes from an IOException in doInBackground. In that case the error
            // popup resets the upload section and its flag.
            if (hashMap == null) {
                displayErrorTrackFilePopUp(isDolby ? "fileErrorDolby" : "fileError");
            }
            if (hashMap != null) {
                super.onPostExecute(hashMap);

                // Everything needed to upload later is kept so onResume can upload the same file
                // after a purchase without picking it again; sizeIndex is parsed back to an
                // Integer.
                mapDataFile.put("uri", uri);
                mapDataFile.put("objectId", activity.getDataDistribution().getReleaseData().getObjectId());
                mapDataFile.put("trackId", currentTrack.getObjectId());
                mapDataFile.put("filePath", hashMap.get("filePath"));
                mapDataFile.put("extension", hashMap.get("extension"));
                mapDataFile.put("sizeIndex", Integer.valueOf(hashMap.get("sizeIndex")));
                mapDataFile.put("fragment", sfragment);

                // A valid stereo file uploads at once for Premium Max users. Others are sent to
                // the purchase screen with "stereoFile", and isUploading stays set until onResume
                // or the upload code clears it. Dolby files upload here with no premium test
                // because the Dolby picker is already gated.
                if (hashMap.get("audioOk").equals("ok")) {
                    if (!isDolby) {

                        if (Utils.checkIfPremiumMax()) {

                            CommonMethod.uploadTrackToS3(uri, activity.getDataDistribution().getReleaseData().getObjectId(), currentTrack.getObjectId(), hashMap.get("filePath"), hashMap.get("extension"), Integer.valueOf(hashMap.get("sizeIndex")), sfragment, isDolby);

                        } else {
                            Utils.displayIapActivity(ActivityDistributionNewRelease.sActivity, "premiumMax", "stereoFile");
                        }

                    } else if (isDolby) {
                        CommonMethod.uploadTrackToS3(uri, activity.getDataDistribution().getReleaseData().getObjectId(), currentTrack.getObjectId(), hashMap.get("filePath"), hashMap.get("extension"), Integer.valueOf(hashMap.get("sizeIndex")), sfragment, isDolby);
                    }
                } else {
                    if (isDolby) {
                        displayErrorTrackFilePopUp("fileErrorDolby");
                    } else {
                        displayErrorTrackFilePopUp("fileError");
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (ActivityIAP.displayNeedPremiumMaxAUDIOFILE) {
            ActivityIAP.displayNeedPremiumMaxAUDIOFILE = false;
            // The bitrate and samplerate keys are written only by the stereo metadata check, so
            // this path needs an earlier stereo pick. For example, a free user's 44.1 kHz 16-bit
            // WAV has bitrate 16 and samplerate 44100 and uploads; a 96 kHz file gets the
            // premiumForHQ popup, which resets the section.
            if (mapDataFile != null && mapDataFile.get("bitrate") != null && mapDataFile.get("samplerate") != null) {
                if (checkAudioBitRateFree((Integer) mapDataFile.get("bitrate")) && checkAudioSampleRateFree((Integer) mapDataFile.get("samplerate"))) {
                    CommonMethod.uploadTrackToS3((Uri) mapDataFile.get("uri"), (String) mapDataFile.get("objectId"), (String) mapDataFile.get("trackId"), (String) mapDataFile.get("filePath"), (String) mapDataFile.get("extension"), (Integer) mapDataFile.get("sizeIndex"), (FragmentTrackDetails) mapDataFile.get("fragment"), false);
                } else {
                    displayErrorTrackFilePopUp("premiumForHQ");
                }
            }
        }

        if (ActivityIAP.displayNeedPremiumMaxDOLBY) {
            ActivityIAP.displayNeedPremiumMaxDOLBY = false;

            displayErrorTrackFilePopUp("premiumForDolby");

        }

        if (ActivityIAP.displayNeedPremiumMaxPREVIEW) {
            ActivityIAP.displayNeedPremiumMaxPREVIEW = false;

            displayErrorTrackFilePopUp("premiumForPreview");

        }
    }

    private boolean checkRadioBoxOk() {
        // The group must have a selection; with Yes, the lyrics-language field must also pass
        // CommonMethod.testField, and No passes without it.
        if (CommonMethod.testRadioGroup(llradio, radioGroup)) {
            if (radioButtonYes.isChecked()) {
                if (CommonMethod.testField(track_lyricsLanguageLayout, track_lyricsLanguageEdit, scrollView)) {
                   return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public boolean checkContributor(Boolean showErrorMsg) {

        if (contributorsArrayList != null && contributorsArrayList.size() != 0) {

            boolean composer = false;
            boolean lyricist = false;

            // Contributors with a null or empty role list are skipped rather than failing the
            // check.
            for (ParseObject contributor : contributorsArrayList) {

                List<String> listRole = contributor.getList("listRole");

                if (listRole != null && listRole.size() != 0) {
                    if (listRole.contains("Composer")) {
                        composer = true;
                    }
                    if (listRole.contains("Lyricist")) {
                        lyricist = true;
                    }
                }
            }

            // With a Composer but neither radio button checked, no branch returns, and the method
            // ends with false and no message.
            if (composer) {

                if (radioButtonNo.isChecked()) {
                    return true;
                } else if (radioButtonYes.isChecked()) {
                    if (lyricist) {
                       return true;
                    } else {
                        if (showErrorMsg) {
                            activity.displayGenericDialog("Missing info", "At least 1 contributor with role 'Lyricist' is required if this track is not Instrumental", "Ok", null, null);
                        }
                        return false;
                    }
                }
            } else {
                if (showErrorMsg) {
                    activity.displayGenericDialog("Missing info", "At least 1 contributor with role 'Composer' is required", "Ok", null, null);
                }
                return false;
            }
        } else {
            if (showErrorMsg) {
                activity.displayGenericDialog("Missing info", "At least 1 contributor with role 'Composer' is required", "Ok", null, null);
            }
            return false;
        }
        return false;
    }

    public boolean checkForSave(Boolean displayErrorMsg) {

        // The && chain stops at the first failing check, so only that field's error shows. The
        // title, recording year and origin fields are tested as well as the lyrics ones.
        if (checkAudioFileOk() && checkRadioBoxOk() &&
                CommonMethod.testField(track_lyricsContentLayout, track_lyricsContentEdit, scrollView) &&
                CommonMethod.testField(track_titleLayout, track_titleEdit, scrollView) &&
                CommonMethod.testField(track_recordingyearLayout, track_recordingyearEdit, scrollView) &&
                CommonMethod.testField(track_typeLayout, track_typeEdit, scrollView) &&
                checkContributor(true)) {

            saveDataToParse();

        } else {

            // On failure the track is marked incomplete and saved in the background, so a partly
            // filled track is stored as not complete.
            currentTrack.put("trackIsComplete", false);
            currentTrack.saveInBackground();

        }

        // Every path returns false, whether the save ran or not.
        return false;
    }

    private void saveDataToParse() {

        // Stored as a boolean from the Yes button, and it is what initDataView reads back on the
        // next visit.
        currentTrack.put("audioContainsLyrics", radioButtonYes.isChecked());

        if (radioButtonYes.isChecked()) {
            if (track_lyricsLanguageEdit.getText() != null) {
                currentTrack.put("lyricsLanguage", track_lyricsLanguageEdit.getText().toString());

                // The ISO code is looked up from the activity's language map by the displayed
                // language name; with No, the fixed code "ZXX" is stored instead.
                currentTrack.put("lyricsLanguageISO", activity.getMapLangueIso().get(track_lyricsLanguageEdit.getText().toString()));
            }
        } else {
            currentTrack.put("lyricsLanguageISO", "ZXX");
        }

        currentTrack.put("explicitContent", track_lyricsContentEdit.getText().toString());
        currentTrack.put("title", track_titleEdit.getText().toString());
        currentTrack.put("version", track_versionEdit.getText().toString());
        currentTrack.put("recordingYear", track_recordingyearEdit.getText().toString());

        // Hyphens are stripped before storing, so "AB-CDE-12-34567" is saved as "ABCDE1234567";
        // the Dolby ISRC is handled the same way.
        String isrc = track_ISRCEdit.getText().toString().replace("-","");
        currentTrack.put("isrc", isrc);

        String isrcDolby = track_ISRCEditDolby.getText().toString().replace("-","");
        currentTrack.put("isrcDolby", isrcDolby);

        if (track_typeEdit.getText().toString() != null) {
            currentTrack.put("trackOrigin", track_typeEdit.getText().toString());
        }

        if (timing_previewEdit.getText() != null) {
            currentTrack.put("previewStart", timing_previewEdit.getText().toString());
        }

        currentTrack.put("trackIsComplete", true);
        // The save runs in the background and the screen is popped immediately, without waiting
        // for the save to finish.
        currentTrack.saveInBackground();

        activity.getSupportFragmentManager().popBackStack();
    }

    private String getExplicitValue() {

        if (track_lyricsContentEdit.getText() != null) {
            if (track_lyricsContentEdit.getText().toString().equals("Explicit Content")) {
                return "true";
            } else if (track_lyricsContentEdit.getText().toString().equals("Not Explicit")) {
                return "false";
            } else {
                return "clean";
            }
        }
        return null;
    }

    /**
     * These accessors give code holding this fragment, such as the sfragment passed to
     * CommonMethod, access to the adapters, list, progress views, delete icons and upload flags.
     */
    public ArtistListAdapter getAdapterArtist() {
        return adapterArtist;
    }

    public ContributorListAdapter getAdapterContributor() {
        return adapterContributor;
    }

    public ArrayList<ParseObject> getArtistDistributionArrayList() {
        return artistDistributionArrayList;
    }

    public LinearProgressIndicator getLinearProgressIndicator() {
        return linearProgressIndicator;
    }

    public Boolean getUploading() {
        return isUploading;
    }

    /**
     * Clearing a flag through these setters is what lets checkAudioFileOk allow saving again.
     */
    public void setUploading(Boolean uploading) {
        isUploading = uploading;
    }

    public Boolean getUploadingDolby() {
        return isUploadingDolby;
    }

    public void setUploadingDolby(Boolean uploadingDolby) {
        isUploadingDolby = uploadingDolby;
    }

    public ParseObject getCurrentTrack() {
        return currentTrack;
    }
    public TextView getPercentLoading() {
        return percentLoading;
    }
    public TextView getPercentLoadingDolby() {
        return percentLoadingDolby;
    }
    public LinearProgressIndicator getLinearProgressIndicatorDolby() {
        return linearProgressIndicatorDolby;
    }

    public ImageView getDeleteTrackDolby() {
        return deleteTrackDolby;
    }

    public TextInputLayout getTrack_ISRCLayoutDolby() {
        return track_ISRCLayoutDolby;
    }

    public ImageView getDeleteTrack() {
        return deleteTrack;
    }
}

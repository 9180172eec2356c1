/*
 * Edits a music release before distribution: its title, language, genre, label, cover art and
 * ordered track list, all kept in ParseObjects held by the hosting
 * ActivityDistributionNewRelease's distribution data. The form is filled from the album when the
 * view is built, and its values are written back when the fragment stops with changed fields or
 * when the release is validated. A picked cover image is checked off the main thread for square
 * 3000–6000 px dimensions and gets a CRC32 of its bytes, then is confirmed in a popup whose
 * EventBus answer starts the upload. Validation saves album, release and tracks, builds each
 * track's split list in a background task and replaces this screen with FragmentSplit. EventBus
 * results for genre, language, artwork and track removal arrive only between onStart and onStop.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease;

import static obvino.fr.app.gr.aum.composants.InitialActivity.appManaged;
import static obvino.fr.app.gr.aum.composants.distribution.commonMethod.CommonMethod.displayLoading;
import static obvino.fr.app.gr.aum.composants.distribution.newRelease.ActivityDistributionNewRelease.activityDistributionNewRelease;
import static obvino.fr.app.gr.aum.composants.distribution.newRelease.ActivityDistributionNewRelease.openPicker;
import static obvino.fr.app.gr.aum.composants.distribution.newRelease.ActivityDistributionNewRelease.sActivity;
import static obvino.fr.app.gr.aum.composants.distribution.newRelease.ActivityDistributionNewRelease.showDialogRadioButtonSingleLine;
import static obvino.fr.app.gr.aum.utils.UiUtils.checkIfStringNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.OneShotPreDrawListener;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.jpeg.JpegDirectory;
import com.drew.metadata.png.PngDirectory;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.transition.Hold;
import com.google.android.material.transition.MaterialSharedAxis;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseRelation;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.DistributionAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.distribution.commonMethod.CommonMethod;
import obvino.fr.app.gr.aum.composants.distribution.model.TrackForSplit;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.genreList.Fragment_list_genre;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.split.FragmentSplit;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.trackList.TrackListAdapter;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.eventbus.distribution.EventBusDistribDataDetailsReturn;
import obvino.fr.app.gr.aum.eventbus.distribution.EventBusDistribGenre;
import obvino.fr.app.gr.aum.eventbus.distribution.EventBusDistribImageArt;
import obvino.fr.app.gr.aum.eventbus.distribution.EventBusDistribSingleSelectDialog;
import obvino.fr.app.gr.aum.utils.MessageUiUtils;
import obvino.fr.app.gr.aum.utils.UiUtils;

import timber.log.Timber;

public class FragmentNewRelease extends Fragment {

    private TextView title_release;
    private TextView title_byArtist;

    private TextView title_section;
    public TextView title_cover;
    /**
     * Static, so it refers to the button of the most recently created view of any instance, since
     * only onCreateView assigns it.
     */
    public static MaterialButton upload_cover;
    private TextView textUpload;
    private TextInputEditText input_langue;
    private TextInputEditText genre_input;
    private TextInputEditText label_input;
    private TextInputEditText releaseTitleEdit;
    /**
     * Static as well; assigned in onCreateView and measured by initHeightAdapterTrack.
     */
    public static RecyclerView rv_album;
    private MaterialButton add_item_album_list;

    private ViewGroup rootView;
    private MaterialButton validate;
    private TextView typeReleaseText;
    private TextView typeReleaseTitle;
    private TextInputLayout titleLayout;
    private TextInputLayout layout_langue;
    private TextInputLayout genre_layout;
    private ActivityDistributionNewRelease activity;
    private FragmentNewRelease sfragment;
    private CircularProgressIndicator loadingSave;
    private LinearProgressIndicator progressIndicator;
    public ImageView imageRelease;
    private ImageView deleteRelease;
    public RelativeLayout black_bg;
    private NestedScrollView scrollview;
    private TrackListAdapter trackListAdapter;
    /**
     * CRC32 of the last picked cover file, set by CheckImage before the dimensions are judged, so
     * a rejected image still replaces it; exposed through getCrc32Value.
     */
    private Long crc32Value;

    /**
     * Only read and written through getUploading and setUploading; nothing in this class changes
     * it.
     */
    private Boolean isUploading = false;
    /**
     * Both stay null until an EventBusDistribGenre carrying a genre and a subgenre arrives, and
     * saveDataAlbum writes each only when non-null.
     */
    private String genreData;
    private String subGenreData = null;
    /**
     * One of "SINGLE", "EP" or "ALBUM", derived from the track count by changeTextTrackList and
     * stored as releaseFormat by saveFormatRelease; null until the view is first built.
     */
    private String typeRelease = null;


    /**
     * Height in pixels of one track row, measured once by initHeightAdapterTrack; 0 means not
     * measured yet. Being static, a measured value carries over to later instances.
     */
    public static int heightInitTrack;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Any other host leaves activity null, and onCreateView dereferences it without a check,
        // so this fragment must be hosted by ActivityDistributionNewRelease.
        if (context instanceof ActivityDistributionNewRelease) {
            activity = (ActivityDistributionNewRelease) context;
        }
    }

    public ActivityDistributionNewRelease getActivityDistrib() {
        return activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onStop, which saves through activity, runs before this, so the reference is still set
        // during that save.
        activity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws when an already registered subscriber registers again, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // From here on, event results no longer update the form; the form's current values are
        // then saved if they differ from the stored album.
        EventBus.getDefault().unregister(this);

        checkIfSaveNeeded();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Holds the view with id startlayout_detail in place while this fragment exits, so the
        // incoming screen's transition plays over it.
        Hold exitHoldTransition = new Hold();
        exitHoldTransition.addTarget(R.id.startlayout_detail);
        setExitTransition(exitHoldTransition);

        // onAttach runs before onCreate, so activity is already set here; the track list is
        // initialised with this fragment before the adapter is built in onCreateView.
        if (activity != null && activity.getDataDistribution() != null) {
            activity.getDataDistribution().initTrackList(this);
        }
        initArtworkData();
    }

    /**
     * Uses the URL of the album's stored artworkFile as the artwork URI, so a release that already
     * has a cover shows it and passes checkIfArtwork without a new pick.
     */
    private void initArtworkData() {
        if (activity != null && activity.getDataDistribution() != null && activity.getDataDistribution().getAlbumData() != null &&
                activity.getDataDistribution().getAlbumData().getParseFile("artworkFile") != null) {
            activity.getDataDistribution().setArtworkUri(Uri.parse(activity.getDataDistribution().getAlbumData().getParseFile("artworkFile").getUrl()));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The enter transition waits until the view's first pre-draw, when its layout is known,
        // and starts there.
        postponeEnterTransition();
        OneShotPreDrawListener.add(view, this::startPostponedEnterTransition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.distribution_newrelease_home, container, false);
        input_langue = rootView.findViewById(R.id.input_langue);
        genre_input = rootView.findViewById(R.id.genre_input);
        label_input = rootView.findViewById(R.id.label_input);
        releaseTitleEdit = rootView.findViewById(R.id.releaseTitleEdit);
        rv_album = rootView.findViewById(R.id.rv_album);
        add_item_album_list = rootView.findViewById(R.id.add_item_album_list);
        upload_cover = rootView.findViewById(R.id.upload_cover);
        validate = rootView.findViewById(R.id.bt_validate);
        title_section = rootView.findViewById(R.id.title_section);
        title_byArtist = rootView.findViewById(R.id.title_byArtist);
        title_cover = rootView.findViewById(R.id.title_cover);
        title_release = rootView.findViewById(R.id.title_release);
        textUpload = rootView.findViewById(R.id.textUpload);
        loadingSave = rootView.findViewById(R.id.loadingSave);
        titleLayout = rootView.findViewById(R.id.titleLayout);
        layout_langue = rootView.findViewById(R.id.layout_langue);
        genre_layout = rootView.findViewById(R.id.genre_layout);
        scrollview = rootView.findViewById(R.id.scrollview);
        typeReleaseText = rootView.findViewById(R.id.typeReleaseText);
        typeReleaseTitle = rootView.findViewById(R.id.typeReleaseTitle);
        imageRelease = rootView.findViewById(R.id.imageRelease);
        deleteRelease = rootView.findViewById(R.id.deleteRelease);
        black_bg = rootView.findViewById(R.id.black_bg);
        progressIndicator = rootView.findViewById(R.id.progressIndicator);
        // Kept so the EventBus handler can pass this fragment to the image upload.
        sfragment = this;

        // Runs before the TextWatcher is attached below, so loading the stored title does not go
        // through modifTitleTrack.
        initDataDisplay();
        activity.checkSpotifyIdOnRelease();

        title_section.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());
        title_cover.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext()) {
        };
        // The adapter receives the activity's track list, the activity and this fragment.
        trackListAdapter = new TrackListAdapter(activity.getDataDistribution().getTrackArrayList(), activity, this);
        rv_album.setLayoutManager(mLayoutManager);
        rv_album.setAdapter(trackListAdapter);
        // Sets the Single/EP/Album label for the initial track count.
        changeTextTrackList();
        // Drag-to-reorder only; see createItemTouchHelper.
        ItemTouchHelper.Callback callback = createItemTouchHelper();
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rv_album);

        releaseTitleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty title shows "Untitled Release" in the header; modifTitleTrack also
                // receives that text, so a release with exactly one track gives it this
                // placeholder as its title.
                if (s.length() == 0) {
                    title_release.setText("Untitled Release");
                    modifTitleTrack("Untitled Release");
                } else {
                    title_release.setText(s.toString());
                    modifTitleTrack(s.toString());
                }
            }
        });

        imageRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPicker("image", chooseImageAlbum, activityDistributionNewRelease);
            }
        });

        deleteRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only asks for confirmation; the "deleteRelease" tag is handed to the activity's
                // dialog, and nothing is deleted in this class.
                activity.displayGenericDialog("Warning",
                        "This will remove everything from your release and you will need to start again from the beginning.\nAre you sure you want to delete this release?",
                        "Delete", "Cancel", "deleteRelease");
            }
        });

        upload_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPicker("image", chooseImageAlbum, activityDistributionNewRelease);
            }
        });

        input_langue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the "mainRelease" key and the current language; the
                // EventBusDistribSingleSelectDialog handler below writes a selected language into
                // the field.
                showDialogRadioButtonSingleLine("mainRelease", input_langue.getText().toString());
            }
        });

        genre_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The genre list is added on top rather than replacing this fragment, so this one
                // stays started and registered and can receive the EventBusDistribGenre.
                FragmentTransaction transaction = sActivity.getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.animator.slide_in_left, 0, 0, R.animator.slide_out_right);
                transaction.addToBackStack("");
                transaction.add(R.id.fragment_container, new Fragment_list_genre());
                transaction.commit();
            }
        });

        add_item_album_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null track list makes the button do nothing.
                if (activity.getDataDistribution().getTrackArrayList() != null) {
                    // Tracks can be added while fewer than 50 exist; at 50 a popup explains the
                    // limit instead.
                    if (activity.getDataDistribution().getTrackArrayList().size() < 50) {
                        // Measured before addItem, so the row height comes from the old count: a
                        // 600 px list holding 3 tracks gives 200 px, which changeHeight then
                        // receives.
                        initHeightAdapterTrack();
                        trackListAdapter.addItem();
                        CommonMethod.changeHeight(true, "track", heightInitTrack);
                        changeTextTrackList();
                    } else {
                        new MessageUiUtils().displayInformativePopUp(
                                new MaterialAlertDialogBuilder(activity, R.style.myMaterialDialog),
                                "Track error",
                                "Sorry, you can't add more than 50 tracks to a release", "Ok");
                    }
                }
            }
        });

        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The && chain stops at the first failed check, so only one problem is reported at
                // a time, in this order: cover, title, language, genre, tracks.
                if (checkIfArtwork()
                        && CommonMethod.testField(titleLayout, releaseTitleEdit, scrollview)
                        && CommonMethod.testField(layout_langue, input_langue, scrollview)
                        && CommonMethod.testField(genre_layout, genre_input, scrollview)
                        && checkIfAllTrackOk()) {
                    // Shared-axis X transitions replace the Hold set in onCreate, for leaving to
                    // FragmentSplit and for coming back from it.
                    MaterialSharedAxis exitTransition = new MaterialSharedAxis(MaterialSharedAxis.X, true);
                    MaterialSharedAxis reenterTransition = new MaterialSharedAxis(MaterialSharedAxis.X, false);
                    setExitTransition(exitTransition);
                    setReenterTransition(reenterTransition);

                    // The button shows loading until AsyncTaskSaveData finishes; it is reset only
                    // on failure, because on success this screen is replaced.
                    displayLoading(true, validate, loadingSave, "RELEASE");
                    new AsyncTaskSaveData(loadingSave).execute(new ArrayList[0]);
                }
            }
        });

        return rootView;
    }

    /**
     * Passes when the distribution data has an artwork URI, set either from a stored artworkFile
     * or through setArtworkUri; otherwise shows a dialog and fails. Reads the activity through the
     * static activityDistributionNewRelease, not the activity field.
     */
    private boolean checkIfArtwork() {

        if (activityDistributionNewRelease != null && activityDistributionNewRelease.getDataDistribution() != null
                && activityDistributionNewRelease.getDataDistribution().getArtworkUri() != null) {
            return true;
        }

        activity.displayGenericDialog("Missing info", "Please provide a valid cover file", "Ok", null, null);
        return false;
    }

    /**
     * Three failures: a missing list shows a snackbar, an empty list a popup, and the first track
     * whose trackIsComplete is false a dialog. With tracks [complete, incomplete, complete] the
     * loop stops at the second and returns false.
     */
    private boolean checkIfAllTrackOk() {

        if (activityDistributionNewRelease != null && activityDistributionNewRelease.getDataDistribution() != null
                && activityDistributionNewRelease.getDataDistribution().getTrackArrayList() != null) {

            if (activityDistributionNewRelease.getDataDistribution().getTrackArrayList().size() != 0) {
                for (ParseObject track : activityDistributionNewRelease.getDataDistribution().getTrackArrayList()) {
                    if (!track.getBoolean("trackIsComplete")) {
                        activity.displayGenericDialog("Missing info",
                                "At least one track is incomplete, please fill in all the information", "Ok", null, null);
                        return false;
                    }
                }
                return true;
            }
            new MessageUiUtils().displayInformativePopUp(
                    new MaterialAlertDialogBuilder(activity, R.style.myMaterialDialog),
                    "Track error",
                    "You must add at least one track to your release.", "Ok");
            return false;
        }
        EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
        return false;
    }

    /**
     * Saves the lone track of a one-track release, whose title modifTitleTrack may have set to the
     * release title.
     */
    private void saveTrackIfSingle() {
        if(activity.getDataDistribution().getTrackArrayList() != null && activity.getDataDistribution().getTrackArrayList().size() == 1){
            activity.getDataDistribution().getTrackArrayList().get(0).saveInBackground();
        }
    }

    /**
     * Copies the release title into the track only when there is exactly one track and
     * checkIfStringNotNull accepts the text, then rebinds that row.
     */
    private void modifTitleTrack(String s) {
        if(activity.getDataDistribution().getTrackArrayList() != null && activity.getDataDistribution().getTrackArrayList().size() == 1 && checkIfStringNotNull(s)) {
            activity.getDataDistribution().getTrackArrayList().get(0).put("title", s);
            trackListAdapter.notifyItemChanged(0);
        }
    }

    /**
     * Writes 1-based positions in current list order, so after dragging [A, B, C] into [C, A, B],
     * C gets 1, A 2 and B 3; each track is then saved in the background.
     */
    private void saveTrackOrder() {

        if (activity.getDataDistribution().getTrackArrayList() != null) {
            for (int i = 0; i < activity.getDataDistribution().getTrackArrayList().size(); i++) {
                activity.getDataDistribution().getTrackArrayList().get(i).put("trackPosition", i + 1);
                activity.getDataDistribution().getTrackArrayList().get(i).saveInBackground();
            }
        }
    }

    /**
     * Nothing is saved while typeRelease is null, which holds until changeTextTrackList first
     * runs.
     */
    private void saveFormatRelease() {
        if (typeRelease != null) {
            activity.getDataDistribution().getAlbumData().put("releaseFormat", typeRelease);
            activity.getDataDistribution().getAlbumData().saveInBackground();
        }
    }


    /**
     * Registered in a field initializer, while the fragment is constructed, because the Activity
     * Result API requires registration before the fragment is created.
     */
    ActivityResultLauncher<Intent> chooseImageAlbum = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    // Cancelled picks and results without data are ignored.
                    if (result != null && result.getData() != null && result.getResultCode() == Activity.RESULT_OK) {
                        Uri uriData = result.getData().getData();
                        new CheckImage(uriData).execute();
                        // Locks the cover image and shows the spinner while CheckImage runs; the
                        // error popup's OK and a rejected EventBusDistribImageArt both call
                        // ToogleImageArt(true) to undo this.
                        ToogleImageArt(false);
                    }
                }
            });


    /**
     * Checks a picked cover off the main thread: reads dimensions from the file's metadata,
     * computes a CRC32 of all its bytes, and back on the main thread either previews it in a popup
     * or explains the size rules.
     */
    class CheckImage extends AsyncTask<Void, Void, Boolean> {

        Uri uri;

        public CheckImage(Uri uri) {
            this.uri = uri;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            Integer width;
            Integer height;
            Boolean imageOkForRelease = false;

            try {
                Metadata metadata;
                try (InputStream metaStream = sActivity.getContentResolver().openInputStream(uri)) {
                    metadata = ImageMetadataReader.readMetadata(metaStream);
                }
                // 0 stays when the metadata has neither a JPEG nor a PNG directory; 0 × 0 passes
                // the square test but fails the 3000 px minimum, so such a file is rejected.
                width = height = 0;
                JpegDirectory jpegDirectory = metadata.getFirstDirectoryOfType(JpegDirectory.class);
                if (jpegDirectory != null) {
                    width = jpegDirectory.getImageWidth();
                    height = jpegDirectory.getImageHeight();
                } else {
                    PngDirectory pngDirectory = metadata.getFirstDirectoryOfType(PngDirectory.class);
                    if (pngDirectory != null) {
                        // For PNG the dimensions come from the directory's image width and height
                        // tags.
                        width = pngDirectory.getInteger(PngDirectory.TAG_IMAGE_WIDTH);
                        height = pngDirectory.getInteger(PngDirectory.TAG_IMAGE_HEIGHT);
                    }
                }

                // Read the whole file to compute its CRC32
                FileInputStream input = new ParcelFileDescriptor.AutoCloseInputStream(sActivity.getContentResolver().openFileDescriptor(uri, "r"));
                // The CRC32 is updated as bytes pass through; the loop below reads to end of
                // stream, and closing the buffered stream closes the whole chain including the
                // descriptor's stream.
                CheckedInputStream check = new CheckedInputStream(input, new CRC32());

                BufferedInputStream in = new BufferedInputStream(check);
                try {
                    while (in.read() != -1) {
                    }
                } finally {
                    in.close();
                }
                // Stored before the dimension test, so even a rejected file's checksum is kept.
                setCrc32Value(check.getChecksum().getValue());
                // Passes only a square image 3000 to 6000 px high: 3000×3000 and 6000×6000 pass,
                // while 2999×2999, 6001×6001 and 3000×4000 fail. Once width equals height,
                // checking the height alone covers both.
                if (checkImageSquare(height, width)) {
                    if (checkImageSize(height)) {
                        imageOkForRelease = true;
                    }
                }
            } catch (IOException | ImageProcessingException | MetadataException e) {
                // Any read or metadata failure leaves imageOkForRelease false, so the error popup
                // is shown.
                e.printStackTrace();
                Timber.i("meta data directory error " + e);
            }
            return imageOkForRelease;
        }

        /**
         * Drains the stream into a byte array in 1024-byte chunks; a read may fill only part of
         * the buffer, so only len bytes are copied each time. The caller closes the stream.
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

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                displayPopUpImage(uri);
            } else {
                displayErrorImagePopUp();
            }
        }

        /**
         * Shows a 200 × 200 preview at reduced opacity (alpha 150 of 255) and makes the cover
         * clickable again; a false flag or null uri changes nothing.
         */
        private void displayImageProcessing(Boolean bool, Uri uri) {
            if (bool) {
                if (uri != null) {
                    Picasso.get().load(uri).resize(200, 200).into(imageRelease);
                    imageRelease.setImageAlpha(150);
                    textUpload.setText("");
                    textUpload.setVisibility(View.VISIBLE);
                    imageRelease.setClickable(true);
                }
            }
        }


        /**
         * Dims the screen with black_bg over 1000 ms and opens the confirmation popup after the
         * same delay; Handler() without arguments binds to the main looper here because
         * onPostExecute runs on it.
         */
        private void displayPopUpImage(Uri uri) {

            Boolean bool = true;
            displayImageProcessing(bool, uri);
            UiUtils.displayOpacity(bool, black_bg, sActivity, 1000);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    UiUtils.displayPopDistrib(uri);
                }
            }, 1000);
        }

        /**
         * Its OK button calls ToogleImageArt(true), which shows the previous cover if one is set
         * or brings back the upload controls.
         */
        private void displayErrorImagePopUp() {

            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(sActivity,
                    R.style.myMaterialDialog);

            alertDialogBuilder.setTitle("Cover Art Error");
            alertDialogBuilder.setMessage("Cover art must be:\n\n-Of equal width and height (square).\n-At least 3000x3000 px.\n-At most 6000x6000 px.");
            alertDialogBuilder.setPositiveButton("ok",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            ToogleImageArt(true);

                        }
                    });

            alertDialogBuilder.show();
        }

        private Boolean checkImageSquare(int height, int width) {
            if (height == width) {
                return true;
            }
            return false;
        }

        private Boolean checkImageSize(int height) {
            if (height >= 3000 && height <= 6000) {
                return true;
            }
            return false;
        }
    }


    /**
     * Saves the release and builds the split data in the background: album, format and track
     * saves, then each track's personSplit relation is queried synchronously. A track without
     * entries gets one from initPersonSplit with the user's nameUserSpotify and 100, attached to
     * its relation. Any ParseException aborts with null.
     */
    private class AsyncTaskSaveData extends AsyncTask<ArrayList, Void, ArrayList> {

        CircularProgressIndicator circularProgressIndicator;

        public AsyncTaskSaveData(CircularProgressIndicator circularProgressIndicator) {
            this.circularProgressIndicator = circularProgressIndicator;
        }

        @Override
        protected ArrayList doInBackground(ArrayList... arrayLists) {

            // These only start saveInBackground calls, which return before saving completes, so
            // the relation queries below do not wait for them.
            saveTrackOrder();
            saveFormatRelease();
            saveTrackIfSingle();
            saveDataAlbum();

            DistributionAPI distributionAPI = new DistributionAPI();

            ArrayList<TrackForSplit> tracksForSplit = new ArrayList<>();
            for (int i = 0; i < activity.getDataDistribution().getTrackArrayList().size(); i++) {

                ParseObject trackData = activity.getDataDistribution().getTrackArrayList().get(i);
                ParseRelation<ParseObject> personSplitRelation = trackData.getRelation("personSplit");
                List<ParseObject> personSplit = null;
                try {
                    // find() blocks until the query returns, which is why this work runs in
                    // doInBackground.
                    personSplit = (personSplitRelation.getQuery().find());
                    if (personSplit == null || personSplit.size() == 0) {

                        personSplit = new ArrayList<>();
                        ParseObject parseObject = activity.getDataDistribution().initPersonSplit(appManaged.getString("nameUserSpotify"), 100, true);
                        distributionAPI.saveRelationToTrack(parseObject, trackData, "personSplit", false);
                        personSplit.add(parseObject);
                    }
                    tracksForSplit.add(new TrackForSplit(trackData, personSplit));
                } catch (ParseException e) {
                    e.printStackTrace();
                    // Returning null drops the tracks already gathered; onPostExecute treats null
                    // as failure.
                    return null;
                }
            }
            return tracksForSplit;
        }

        @Override
        protected void onPostExecute(ArrayList tracksForSplit) {
            super.onPostExecute(tracksForSplit);
            // Failure restores the validate button and shows a snackbar, so the user can validate
            // again.
            if (tracksForSplit == null) {
                displayLoading(false, validate, loadingSave, "RELEASE");
                EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
                return;
            }

            FragmentTransaction transaction = sActivity.getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack("");
            transaction.replace(R.id.fragment_container, new FragmentSplit(tracksForSplit));
            // commitAllowingStateLoss lets the replacement go through even if the activity state
            // was saved while the task ran, where commit would throw.
            transaction.commitAllowingStateLoss();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * true ends the processing state: hides the spinner and text, then shows the current artwork
     * at full opacity, or the upload button and title with an empty image when there is none.
     * false starts it: hides the upload controls, blocks clicks and shows an indeterminate
     * progress bar.
     */
    public void ToogleImageArt(boolean bool) {
        if (bool) {
            imageRelease.setClickable(true);
            progressIndicator.setVisibility(View.GONE);
            textUpload.setVisibility(View.GONE);

            if (activity.getDataDistribution().getArtworkUri() != null) {
                imageRelease.setImageAlpha(255);
                Picasso.get().load(activity.getDataDistribution().getArtworkUri()).resize(200, 200).into(imageRelease);
            } else {
                upload_cover.setVisibility(View.VISIBLE);
                title_cover.setVisibility(View.VISIBLE);
                imageRelease.setImageDrawable(null);
            }
        } else {
            upload_cover.setVisibility(View.INVISIBLE);
            title_cover.setVisibility(View.INVISIBLE);
            imageRelease.setClickable(false);
            progressIndicator.setIndeterminate(true);
            progressIndicator.setVisibility(View.VISIBLE);
        }
    }


    @Subscribe
    public void onEvent(EventBusDistribImageArt event) {
        // Undoes the dimming from displayPopUpImage immediately.
        UiUtils.displayOpacity(false, black_bg, sActivity, 0);
        // An accepted image is uploaded under the release's object id and its album's object id,
        // with this fragment passed along; its public getters and setters below expose the
        // progress bar, upload text, image, CRC and artwork URI. A rejected one restores the cover
        // state.
        if (event.okImage) {
            Uri uri = Uri.parse(event.uriDataString);
            CommonMethod commonMethod = new CommonMethod();
            commonMethod.uploadImageToS3(uri, activity.getDataDistribution().getReleaseData().getObjectId(),
                    activity.getDataDistribution().getReleaseData().getParseObject("album").getObjectId(), sfragment);

        } else {
            ToogleImageArt(true);
        }
    }


    @Subscribe
    public void onEvent(EventBusDistribGenre event) {
        // Both values must be present; the field shows the subgenre while both are kept for
        // saveDataAlbum.
        if (event.genre != null && event.subGenre != null) {
            genreData = event.genre;
            subGenreData = event.subGenre;
            genre_input.setText(event.subGenre);
        }
    }

    @Subscribe
    public void onEvent(EventBusDistribSingleSelectDialog event) {
        if (event.langueSelected != null) {
            input_langue.setText(event.langueSelected);
        }
    }

    @Subscribe
    public void onEvent(EventBusDistribDataDetailsReturn event) {

        // Only the "removeItem" type is handled, recomputing the Single/EP/Album label after a
        // track removal; other types are ignored.
        if (event.type != null) {
            switch (event.type) {
                case "removeItem":
                    changeTextTrackList();
                    break;
            }
        }
    }

    public TrackListAdapter getTrackListAdapter() {
        return  trackListAdapter;
    }

    /**
     * Compares the four text fields with the album's stored title, language, subgenre and label,
     * and saves when any differs. Because equals(null) is false, an empty field for a key the
     * album lacks also counts as a change.
     */
    private void checkIfSaveNeeded() {
        if (activity.getDataDistribution() != null && activity.getDataDistribution().getAlbumData() != null) {
            if (!releaseTitleEdit.getText().toString().equals(activity.getDataDistribution().getAlbumData().getString("title"))
                    || !input_langue.getText().toString().equals(activity.getDataDistribution().getAlbumData().getString("language"))
                    || !genre_input.getText().toString().equals(activity.getDataDistribution().getAlbumData().getString("subgenre"))
                    || !label_input.getText().toString().equals(activity.getDataDistribution().getAlbumData().getString("label"))
            ) {
                Timber.i("save album change");
                saveDataAlbum();
            }
        }
    }

    /**
     * Writes only non-empty field values, so clearing a field keeps the stored value. The title
     * goes to both the album (title) and the release (albumTitle); the language also stores its
     * ISO code from the activity's language map. Both objects are then saved in the background.
     */
    private void saveDataAlbum() {
        if (releaseTitleEdit.getText().toString() != null && !releaseTitleEdit.getText().toString().equals("")) {
            activity.getDataDistribution().getAlbumData().put("title", releaseTitleEdit.getText().toString());
            activity.getDataDistribution().getReleaseData().put("albumTitle", releaseTitleEdit.getText().toString());

        }
        if (input_langue.getText().toString() != null && !input_langue.getText().toString().equals("")) {
            activity.getDataDistribution().getAlbumData().put("language", input_langue.getText().toString());
            activity.getDataDistribution().getAlbumData().put("isoLanguage", activity.getMapLangueIso().get(input_langue.getText().toString()));

        }
        if (genreData != null) {
            activity.getDataDistribution().getAlbumData().put("genre", genreData);
        }
        if (subGenreData != null) {
            activity.getDataDistribution().getAlbumData().put("subgenre", subGenreData);
        }
        if (label_input.getText() != null && !label_input.getText().toString().equals("")) {
            activity.getDataDistribution().getAlbumData().put("label", label_input.getText().toString());

        }
        activity.getDataDistribution().getReleaseData().saveInBackground();
        activity.getDataDistribution().getAlbumData().saveInBackground();

    }

    /**
     * Fills the form from the album; the header falls back to "Untitled release" for a blank
     * title. When artwork is known, the upload controls are hidden and the cover is loaded at 200
     * × 200.
     */
    private void initDataDisplay() {
        releaseTitleEdit.setText(activity.getDataDistribution().getAlbumData().getString("title"));
        input_langue.setText(activity.getDataDistribution().getAlbumData().getString("language"));
        genre_input.setText(activity.getDataDistribution().getAlbumData().getString("subgenre"));
        if (UiUtils.checkIfStringNotNull(releaseTitleEdit.getText().toString())) {
            title_release.setText(releaseTitleEdit.getText());
        } else {
            title_release.setText("Untitled release");
        }

        title_byArtist.setText("Release by " + appManaged.getString("nameUserSpotify"));

        label_input.setText(activity.getDataDistribution().getAlbumData().getString("label"));

        if (activity.getDataDistribution().getArtworkUri() != null) {
            upload_cover.setVisibility(View.GONE);
            textUpload.setVisibility(View.GONE);
            title_cover.setVisibility(View.GONE);
            Picasso.get().load(activity.getDataDistribution().getArtworkUri()).resize(200, 200).into(imageRelease);
        }

    }

    /**
     * Derives the format from the track count: 7 or more is ALBUM, 4 to 6 EP and 0 to 3 SINGLE, so
     * 5 tracks gives EP. In the single branch the title is copied to the track, which takes effect
     * only with exactly one track.
     */
    public void changeTextTrackList() {

        int trackNumber = activity.getDataDistribution().getTrackArrayList().size();
        if (trackNumber > 6) {
            typeRelease = "ALBUM";
            typeReleaseTitle.setText("Album");
        } else if (trackNumber > 3) {
            typeRelease = "EP";
            typeReleaseTitle.setText("EP");
        } else {
            modifTitleTrack(releaseTitleEdit.getText().toString());
            typeRelease = "SINGLE";
            typeReleaseTitle.setText("Single");
        }
    }

    /**
     * Computed only while heightInitTrack is 0 and the list is non-empty, which also keeps the
     * division away from zero; afterwards the stored value is reused.
     */
    public void initHeightAdapterTrack() {
        if (heightInitTrack == 0 && activity.getDataDistribution().getTrackArrayList() != null && activity.getDataDistribution().getTrackArrayList().size() != 0) {
            heightInitTrack = rv_album.getMeasuredHeight() / activity.getDataDistribution().getTrackArrayList().size();
        }
    }

    public LinearProgressIndicator getProgressIndicator() {
        return progressIndicator;
    }

    public TextView getTextUpload() {
        return textUpload;
    }

    public ImageView getImageRelease() {
        return imageRelease;
    }

    public ParseObject getAlbumData() {
        return activity.getDataDistribution().getAlbumData();
    }

    public Boolean getUploading() {
        return isUploading;
    }

    public void setUploading(Boolean uploading) {
        isUploading = uploading;
    }

    public void setArtworkUri(Uri uri) {
        activity.getDataDistribution().setArtworkUri(uri);
    }

    public Long getCrc32Value() {
        return crc32Value;
    }

    public void setCrc32Value(Long crc32Value) {
        this.crc32Value = crc32Value;
    }

    /**
     * Builds the touch handling for the track list: rows can be dragged to reorder them, and the
     * adapter is fully refreshed once per completed drag.
     */
    private ItemTouchHelper.Callback createItemTouchHelper() {
        ItemTouchHelper.SimpleCallback callback =
                new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

                    // Defines the enabled move directions in each state (idle, swiping, dragging).
                    @Override
                    public int getMovementFlags(@NonNull RecyclerView recyclerView,
                                                @NonNull RecyclerView.ViewHolder viewHolder) {
                        // Swipe flags of 0 override the LEFT|RIGHT given to the constructor, so
                        // swiping is off and gestures do not reach onSwiped.
                        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                        return makeMovementFlags(dragFlags, 0);
                    }

                    // First and last adapter positions of the current drag; -1 means no drag in
                    // progress.
                    int dragFrom = -1;
                    int dragTo = -1;

                    @Override
                    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                                          @NonNull RecyclerView.ViewHolder target) {

                        // onMove fires once per step over a neighbour; dragFrom keeps the first
                        // source while dragTo follows the latest target, so a drag from row 0 past
                        // row 1 to row 2 ends with dragFrom 0 and dragTo 2.
                        int fromPosition = viewHolder.getAdapterPosition();
                        int toPosition = target.getAdapterPosition();

                        if (dragFrom == -1) {
                            dragFrom = fromPosition;
                        }
                        dragTo = toPosition;

                        trackListAdapter.moveItem(fromPosition, toPosition);
                        return true;
                    }

                    // Ignores its arguments and rebinds every row after the step-by-step moveItem
                    // calls.
                    private void reallyMoved(int from, int to) {
                        trackListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

                        // Removes the swiped row from the adapter.
                        trackListAdapter.removeItem(viewHolder.getAdapterPosition());
                    }

                    // Called when the gesture ends; a full refresh happens only when the row ended
                    // somewhere other than where it started, and the markers are reset for the
                    // next drag. New positions reach Parse only later, through saveTrackOrder.
                    @Override
                    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                        super.clearView(recyclerView, viewHolder);
                        if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
                            reallyMoved(dragFrom, dragTo);
                        }
                        dragTo = dragFrom = -1;
                    }
                };
        return callback;
    }
}

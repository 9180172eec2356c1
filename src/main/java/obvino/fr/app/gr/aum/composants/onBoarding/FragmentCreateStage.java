/*
 * Runs the onboarding step where the user creates a stage: a name, an email, an optional URL, an
 * optional referral code, and a cover image picked from the gallery and cropped, or taken from a
 * Spotify artist. Pressing the validate button checks the network and the form, looks up the
 * referral code on Parse if one was typed, copies the values onto the host ActivityLogSign and
 * then swaps in FragmentMusicStyle. The button's locked or unlocked state is driven only through
 * EventBusDiscoveryAddSelected events of type "validateBtn", which this fragment posts and also
 * receives. A Spotify artist arrives through an EventBusSpotifyConnect event, is kept in
 * artistSpotify and is applied to the form on the next onResume.
 */
package obvino.fr.app.gr.aum.composants.onBoarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.transition.MaterialSharedAxis;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import kaaes.spotify.webapi.android.models.Artist;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.musicStyle.FragmentMusicStyle;
import obvino.fr.app.gr.aum.composants.spotify.SpotifyHelper;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusSpotifyConnect;
import obvino.fr.app.gr.aum.eventbus.discovery.EventBusDiscoveryAddSelected;
import obvino.fr.app.gr.aum.utils.ImageUtils;
import obvino.fr.app.gr.aum.utils.MessageUiUtils;
import obvino.fr.app.gr.aum.utils.UiUtils;

import timber.log.Timber;

/**
 * Expects to be hosted by ActivityLogSign, which receives the collected values and supplies the
 * step indicator, the account email and the fragment manager.
 */
public class FragmentCreateStage extends Fragment {

    //Context
    private ActivityLogSign activityLogSign;



    //value
    private String nameValue, urlValue, name, mailBusinness, imageUrl, urlPlay;
    /**
     * Last artist received in onEvent; it only reaches the form in onResume through
     * displayDataSpotify.
     */
    private Artist artistSpotify;

    //Layout
    private ViewGroup rootView;
    private LinearLayout sepa2;

    //Resources
    private TextView titleImage, textUpload,title_cover;
    /**
     * Static, so it outlives this instance; onDestroyView sets it back to null so it does not keep
     * a destroyed view alive.
     */
    public static ImageView image;
    private ImageView imageProfil;
    private TextInputLayout inputLayoutUsername,inputLayoutReferral,inputLayoutUrlRef,emailLayout;
    private TextInputEditText usernameEditText,referralEditText,urlRefEditText,emailEdit;
    private MaterialCheckBox checkboxMail;
    private MaterialButton bt_validates,spotify,upload_cover;
    private CircularProgressIndicator loadingSave;
    private LinearProgressIndicator progressIndicator;

    //Global
    private Boolean fromSpotify = false;
    public static Boolean errorImage = false;
    /**
     * Shown through SnackbarToShowEvent when the name is empty or no image source is available in
     * launchCreateStageProcess.
     */
    private String ERROR = "Make sure you fill out all of the information!";
    /**
     * Content Uri of the cropped gallery image; it is the fallback image source when the Spotify
     * data is incomplete.
     */
    private Uri uri;

    //User's Datas
    SharedPreferences mSettings = MyApplication.sContext.getSharedPreferences("Config", Context.MODE_PRIVATE);



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves the field null; the Parse callback in checkReferralCode relies on
        // this null to stop once the fragment is gone.
        if (context instanceof ActivityLogSign) {
            activityLogSign = (ActivityLogSign) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host here is what makes a late referral lookup result return early instead
        // of writing to a detached activity.
        activityLogSign = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        image = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //transition
        setEnterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));
        // Shared X-axis motion, forward on enter and reversed when popping back.
        setReturnTransition(new MaterialSharedAxis(MaterialSharedAxis.X, false));
    }

    /**
     * Hides the upload button and its title once a cover exists, whether it came from the cropper
     * or from Spotify.
     */
    private void switchUiUploadImage(Boolean show) {
        if (show) {
            upload_cover.setVisibility(View.VISIBLE);
            title_cover.setVisibility(View.VISIBLE);
        } else {
            upload_cover.setVisibility(View.GONE);
            title_cover.setVisibility(View.GONE);
        }
    }
    /**
     * Declared as a field initializer so the launcher is registered before the fragment is
     * created, as registerForActivityResult requires. Only an OK result that carries data is
     * handled; the picked Uri goes straight to the cropper with options built by ImageUtils.
     */
    ActivityResultLauncher<Intent> chooseImage = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result != null && result.getData() != null && result.getResultCode() == Activity.RESULT_OK){
                Uri uri = result.getData().getData();
                CropImageContractOptions cropImageContractOptions = new ImageUtils().getCropOptions(uri, activityLogSign);
                cropImageActivityResultLauncher.launch(cropImageContractOptions);
            }
        }
    });
    /**
     * On success the cropped Uri is kept and previewed at 200x200 center-cropped in imageProfil,
     * and that drawable is what checkIfArtwork later tests.
     */
    ActivityResultLauncher<CropImageContractOptions> cropImageActivityResultLauncher = registerForActivityResult(new CropImageContract(), new ActivityResultCallback<CropImageView.CropResult>() {
        @Override
        public void onActivityResult(CropImageView.CropResult result1) {
            if (result1.isSuccessful()) {
                uri = result1.getUriContent();
                switchUiUploadImage(false);
                Picasso.get().load(uri).resize(200, 200).centerCrop().into(imageProfil);
            } else{
                // A cancelled or failed crop leaves uri and the preview as they were and only
                // shows this message.
                Snackbar.make(rootView, "An error occured, please try again",
                        Snackbar.LENGTH_LONG).setBackgroundTint(getResources().getColor(R.color.green_obvino))
                        .setTextColor(getResources().getColor(R.color.white))
                        .show();
            }
        }
    });

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //get Arguments
        getArguments();

        //Layout
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_create_stage_new, container, false);

        //Resources
        titleImage = (TextView) rootView.findViewById(R.id.title_image);
        textUpload = (TextView) rootView.findViewById(R.id.textUpload);
        title_cover = (TextView) rootView.findViewById(R.id.title_cover);
        image = (ImageView) rootView.findViewById(R.id.iv_ImageStage);
        imageProfil = (ImageView) rootView.findViewById(R.id.imageProfil);

        inputLayoutUsername =  (TextInputLayout) rootView.findViewById(R.id.inputLayoutUsername);
        emailLayout =  (TextInputLayout) rootView.findViewById(R.id.emailLayout);
        emailEdit = (TextInputEditText) rootView.findViewById(R.id.emailEdit);
        inputLayoutUrlRef =  (TextInputLayout) rootView.findViewById(R.id.inputLayoutUrlRef);
        inputLayoutReferral =  (TextInputLayout) rootView.findViewById(R.id.inputLayoutReferral);
        urlRefEditText = (TextInputEditText) rootView.findViewById(R.id.urlRefEditText);
        referralEditText = (TextInputEditText)  rootView.findViewById(R.id.referralEditText);
        usernameEditText = (TextInputEditText)  rootView.findViewById(R.id.usernameEditText);

        bt_validates = (MaterialButton)rootView.findViewById(R.id.bt_validates);
        upload_cover = (MaterialButton)rootView.findViewById(R.id.upload_cover);
        loadingSave = (CircularProgressIndicator)rootView.findViewById(R.id.loadingSave);
        spotify = (MaterialButton)rootView.findViewById(R.id.btn_spotify);
        progressIndicator = (LinearProgressIndicator)rootView.findViewById(R.id.progressIndicator);
        checkboxMail =(MaterialCheckBox) rootView.findViewById(R.id.checkboxMail);
        sepa2 = rootView.findViewById(R.id.sepa2);



        initTypeface();
        initClickListener();

        // The indicator is static on ActivityLogSign; this sets it to step 1 when the view is
        // created, including when the user comes back to this step.
        if(ActivityLogSign.indicator.getCurrentStep() != 1) {
            ActivityLogSign.indicator.setCurrentStep(1);
        }

        // Prefills the email only when the host, its account and the account email are all
        // present.
        if(activityLogSign!= null&& activityLogSign.getAccount()!=null&&activityLogSign.getAccount().getEmail()!=null){
            emailEdit.setText(activityLogSign.getAccount().getEmail());
        }

        //change TextView
        titleImage.setText(getString(R.string.defSelectImage2019));

        return rootView;
    }

    private void initClickListener() {

        // Any change of the box clears the error that checkBoxMailValidated displays on both the
        // box and the email field.
        checkboxMail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkboxMail.isErrorShown()){
                    checkboxMail.setErrorShown(false);
                    emailLayout.setError(null);
                }
            }
        });

        // The upload button, the profile image and the stage image all open the same gallery
        // chooser, so each leads into chooseImage and then the cropper.
        upload_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                chooseImage.launch(Intent.createChooser(intent,"Select media"));
            }
        });
        imageProfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                chooseImage.launch(Intent.createChooser(intent,"Select media"));
            }
        });
        // Starts Spotify authorization; the artist this fragment uses arrives separately through
        // onEvent.
        spotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpotifyHelper spotifyHelper =  new SpotifyHelper();
                spotifyHelper.launchAuthUserFlow(getActivity());

            }
        });


        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                chooseImage.launch(Intent.createChooser(intent,"Select media"));
            }
        });

        bt_validates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locks the button and shows the spinner before any check runs; each failing
                // branch below posts true to unlock it again, while success moves to the next step
                // without unlocking.
                EventBus.getDefault().post(new EventBusDiscoveryAddSelected(false, "validateBtn"));
                inputLayoutReferral.setError(null);
                // Resets any referral user stored by an earlier attempt so that a now empty or
                // wrong code does not carry it over.
                activityLogSign.setReferralUser(null);
                if (ActivityLogSign.isNetworkAvailable(MyApplication.sContext)) {
                    // The && operators stop at the first failure, in this order: artwork popup,
                    // username, email, confirmation box. A later check never runs and never shows
                    // its error once an earlier one fails.
                    if( checkIfArtwork() && ActivityLogSign.checkForm(inputLayoutUsername, usernameEditText) &&  ActivityLogSign.checkForm(emailLayout, emailEdit) && checkBoxMailValidated()) {
                        checkReferralCode();
                    } else {
                        EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                    }
                } else {
                    EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                    EventBus.getDefault().post(new SnackbarToShowEvent(getString(R.string.defNoInternet)));
                }
            }
        });
    }

    /**
     * An empty code skips the lookup and goes on with no referral user. A typed code is matched
     * against the referralCode column of _User in the background, with the mgnApps pointer
     * included in the fetched object. A match stores the user and the code and then continues; no
     * match or any error marks the code invalid and unlocks the button.
     */
    private void checkReferralCode(){
        if(UiUtils.checkIfStringNotNull(referralEditText.getText().toString())) {
            ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery("_User");
            parseQuery.whereEqualTo("referralCode", referralEditText.getText().toString());
            parseQuery.include("mgnApps");
            parseQuery.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    // The result can arrive after onDetach, in which case nothing is touched and
                    // the button is left as it was.
                    if (activityLogSign == null) {
                        return;
                    }
                    if (object != null && e == null) {
                        activityLogSign.setReferralUser(object);
                        activityLogSign.setReferralCodeUsed(referralEditText.getText().toString());
                        launchCreateStageProcess();
                    } else {
                        inputLayoutReferral.setError("Invalid code");
                        EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                    }
                }
            });
        } else {
            activityLogSign.setReferralUser(null);
            launchCreateStageProcess();
        }
    }

    /**
     * Tests only that imageProfil shows a drawable; which image source is actually used is decided
     * later in launchCreateStageProcess.
     */
    private boolean checkIfArtwork() {
        if (imageProfil.getDrawable() != null) {
            return true;
        } else {
            new MessageUiUtils().displayInformativePopUp(new MaterialAlertDialogBuilder(activityLogSign, R.style.myMaterialDialog), "Missing info", "Please provide a valid cover file","Ok");
            return false;
        }
    }

    /**
     * Errors from a previous press are cleared first, so after the user ticks the box a new press
     * shows no stale message.
     */
    private boolean checkBoxMailValidated() {
        checkboxMail.setErrorShown(false);
        emailLayout.setError(null);
        if (checkboxMail.isChecked()){
            return true;
        } else {
            // This branch already posts the unlock event, and the caller's else branch posts it
            // again; both events set the same state.
            checkboxMail.setErrorShown(true);
            emailLayout.setError("Please confirm your Email");
            EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
            return false;
        }
    }

    /**
     * Loads both fonts from assets each time the view is built and applies each one only to views
     * that were found.
     */
    private void initTypeface(){
        Typeface tf=Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-regular.ttf");
        Typeface tf2=Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-semibold.ttf");

        if (tf != null) {
            if (titleImage != null){
                titleImage.setTypeface(tf);
            }
            if (usernameEditText != null){
                usernameEditText.setTypeface(tf);
            }
            if (urlRefEditText != null){
                urlRefEditText.setTypeface(tf);
            }
        }

        if (tf2 != null) {
            if (bt_validates != null){
                bt_validates.setTypeface(tf2);
            }
        }


    }

    private void launchCreateStageProcess() {

        //get Datas from UI
        nameValue = usernameEditText.getText().toString();
        urlValue = urlRefEditText.getText().toString();
        mailBusinness = emailEdit.getText().toString();


        if (!ActivityLogSign.checkUrl(urlValue)) {
            urlValue = "https://" + urlValue;
        }

        //check values
        if (UiUtils.checkIfStringNotNull(nameValue)) {
            activityLogSign.setNameStage(nameValue);
            activityLogSign.setUrlValue(urlValue);
            if (UiUtils.checkIfStringNotNull(mailBusinness)) {
                activityLogSign.setEmailBusinness(mailBusinness);
            }

            // Spotify data wins only when both its image URL and play URL were found; otherwise
            // the cropped uri is used, and with neither the button is unlocked and ERROR is shown.
            if (fromSpotify && UiUtils.checkIfStringNotNull(imageUrl) && UiUtils.checkIfStringNotNull(urlPlay)) {
                activityLogSign.setImageUrl(imageUrl);
                activityLogSign.setUrlPlay(urlPlay);
                goToNextStep();
            } else if ( uri != null){
                activityLogSign.setUriStageImage(uri);
                goToNextStep();
            } else {
                EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                EventBus.getDefault().post(new SnackbarToShowEvent(ERROR));
            }

        } else {
            EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
            EventBus.getDefault().post(new SnackbarToShowEvent(ERROR));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStart registers too, and EventBus throws when an already registered subscriber is
        // registered again, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Applies an artist received while the fragment was not resumed; an event that arrives
        // while it is resumed is only stored and shows on the next resume.
        displayDataSpotify(artistSpotify);
    }


    private void goToNextStep() {

        // The next step is FragmentMusicStyle with "stageStyle" set to true; replace removes this
        // fragment's view from fragment_container.
        FragmentMusicStyle fragmentCreateStageStats = new FragmentMusicStyle();
        Bundle bundleMusicStyle = new Bundle();
        bundleMusicStyle.putBoolean("stageStyle", true);
        fragmentCreateStageStats.setArguments(bundleMusicStyle);
        activityLogSign.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragmentCreateStageStats).commit();
    }

    /**
     * Reacts only to "validateBtn" events. With enable false the button stops taking clicks, its
     * text is cleared and the spinner shows; with true the spinner hides and the text returns to
     * "Next Step".
     */
    @Subscribe
    public void enableShareBtn(EventBusDiscoveryAddSelected e) {
        if (e.type != null && e.type.equals("validateBtn")) {
            bt_validates.setClickable(e.enable);
            if (e.enable == true) {
                loadingSave.setVisibility(View.GONE);
                bt_validates.setText("Next Step");
            } else {
                loadingSave.setVisibility(View.VISIBLE);
                bt_validates.setText("");
            }
        }
    }



    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts until onDestroy, not onDestroyView, so events are still received
        // after the view has been replaced.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Does nothing for a null artist. Otherwise it marks the form as Spotify-sourced and hides the
     * URL field and its separator, since the play URL comes from the artist. It fills and locks
     * the name, uses the first image as the cover, and disables the image so the gallery cannot
     * replace it.
     */
    private void displayDataSpotify(Artist artist) {
        if (artist != null) {
            fromSpotify = true;
            inputLayoutUrlRef.setVisibility(View.GONE);
            sepa2.setVisibility(View.GONE);

            if (artist.name != null) {
                usernameEditText.setText(artist.name);
            }

            // Only the first entry of the artist's image list is used, and an empty list leaves
            // imageUrl unset, so the cropped uri remains the image source.
            if (artist.images != null && artist.images.size() != 0) {
                imageUrl = artist.images.get(0).url;
                Picasso.get().load(imageUrl).resize(200, 200).into(imageProfil);
            }

            if (artist.external_urls != null) {
                // urlPlay becomes null when the map has no "spotify" key, and then
                // launchCreateStageProcess falls back to the cropped uri.
                urlPlay = artist.external_urls.get("spotify");
            }


            switchUiUploadImage(false);

            inputLayoutUsername.setClickable(false);
            inputLayoutUsername.setEnabled(false);
            imageProfil.setEnabled(false);
        }
    }

    @Subscribe
    public void onEvent(EventBusSpotifyConnect event) {
        Timber.i("event spotify " + event.spotifyArtist);
        // A null artist is ignored, so it never erases an artist received earlier.
        if (event.spotifyArtist != null) {
            artistSpotify = event.spotifyArtist;
        }
    }
}

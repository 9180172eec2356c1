/*
 * Builds and checks the promotion profile form for an influencer or a curator, either during
 * sign-up inside ActivityLogSign or as an edit screen inside InitialActivity. onAttach detects the
 * host and sets fromOnboarding, and onCreate reads the role flags from the arguments. onCreateView
 * then binds the views, chooses the influencer or curator layout and starts initData, which fills
 * the form from the user's promotionUserConfiguration object through two chained Parse fetches. A
 * short-circuit chain of check methods guards saving: each marks the first failing field or shows
 * a popup, and saveData writes the form back and saves the current ParseUser. Image picking runs a
 * picker launcher and then a crop launcher, while category changes and the validate-button lock
 * arrive as EventBus events between onStart and onDestroy.
 */
package obvino.fr.app.gr.aum.composants.influencer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.transition.MaterialSharedAxis;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.ArrayUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.GoogleConnectAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.distribution.commonMethod.CommonMethod;
import obvino.fr.app.gr.aum.composants.onBoarding.ActivityLogSign;
import obvino.fr.app.gr.aum.composants.promotion.PromotionConfigurationData;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusTitleOnboarding;
import obvino.fr.app.gr.aum.eventbus.discovery.EventBusDiscoveryAddSelected;
import obvino.fr.app.gr.aum.eventbus.promotion.EventBusInfluencerEdit;
import obvino.fr.app.gr.aum.utils.ImageUtils;
import obvino.fr.app.gr.aum.utils.MessageUiUtils;
import obvino.fr.app.gr.aum.utils.UiUtils;
import obvino.fr.app.gr.aum.utils.Utils;

/**
 * The form has no constructor arguments, so all state is held in fields that the lifecycle
 * callbacks and listeners fill and read.
 */
public class FragmentInfluencerEditProfile extends Fragment {

    /**
     * onAttach sets at most one of these two hosts, and the other stays null. Most dialog
     * builders, drawables and fragment managers pick between them through fromOnboarding.
     */
    @Nullable
    private ActivityLogSign activityLogSign;
    @Nullable
    private InitialActivity initialActivity;
    /**
     * Holds a reference to this fragment so anonymous listeners, where this would be the listener,
     * can hand the fragment to FragmentCategorySelect and to ActivityLogSign.
     */
    private FragmentInfluencerEditProfile fragmentInfluencerEditProfile;

    private ViewGroup rootView;
    private LinearLayout layoutMainContent, layoutContentCurator;
    private RelativeLayout layout_validate, social1Layout, social2Layout, titleRelativeLayout, layoutTitleHold;
    private ImageView imageProfil, imageSocial1, imageSocial2;
    private MaterialCardView cardViewImage;
    private MaterialButton upload_cover, bt_validates;
    /**
     * fromOnboarding is set in onAttach, which runs before onCreate, so the transition choice in
     * onCreate already sees it. The two role flags come from the arguments and stay false when no
     * bundle is given.
     */
    private Boolean fromOnboarding = false, isCuratorFromOnboarding = false, isInfluencerFromOnboarding = false;

    private TextView title_section, title_cover, textUpload, titleSocial1, titleSocial2, titleHold, validate, waitingApproval, titleWeblinkLayout, titleYoutubeLayout, titleSpotifyLayout;
    private LinearProgressIndicator progressIndicator;
    private CircularProgressIndicator loadingSave, loadingContent;
    private NestedScrollView scrollview;
    private TextInputLayout nameLayout, locationLayout, categoryLayout, social1UrlLayout, social1FollowersLayout, social1PriceLayout,social1Price2Layout, social2UrlLayout,
            social2FollowersLayout, social2PriceLayout, priceCuratorLayout, urlSpotify, spotifySubscriberLayout, urlYoutube, youtubeSubscriberLayout, urlWeblink, emailLayout;
    private TextInputEditText nameEdit, locationeEdit, categoryEdit, social1UrlEdit, social1FollowersEdit, social1PriceEdit, social1Price2Edit, social2UrlEdit, social2FollowersEdit,
            social2PriceEdit, priceCuratorEdit, urlSpotifyEdit, spotifySubscriberEdit, urlYoutubeEdit, youtubeSubscriberEdit, urlWeblinkEdit, emailEdit;
    private SwitchMaterial switchHold, switchSocial1, switchSocial2, switchWeblink, switchYoutube, switchSpotify;
    private MaterialCheckBox checkboxMail;

    /**
     * Set only by the crop callback. saveData uploads an image only when this is non-null, so an
     * image that initData loaded from the server is not sent again.
     */
    private Uri imageUri = null;
    private String categoryConcat = null;
    /**
     * The selected categories. The same list instance goes to FragmentCategorySelect, onEvent
     * refills it, saveData stores the whole list, and displayCategory shows at most the first two
     * entries.
     */
    private ArrayList<String> arrayListCategory = new ArrayList<>();
    /**
     * Follows the last validateBtn event: true after a disable event and false after an enable
     * event.
     */
    private boolean isLockedForCreation = false;
    /**
     * Holds the country names offered by the location dialog. That dialog's selected index points
     * into this array.
     */
    private String [] listCountries;

    /**
     * Collects the display country name of every available Locale into a TreeSet, which sorts the
     * names and merges duplicates. Many locales share a country, so, for example, en_US and es_US
     * both give one entry for the United States. Locales that carry only a language have an empty
     * display country and are skipped. Names are shown in the device's default language.
     */
    private void getCountriesList(){
        SortedSet<String> countries = new TreeSet<>();
        for( Locale loc : Locale.getAvailableLocales()){
            if (!TextUtils.isEmpty(loc.getDisplayCountry())) {
                countries.add(loc.getDisplayCountry());
            }
            listCountries = countries.toArray(new String[0]);
        }
    }

    /**
     * Detects which activity hosts the fragment. A host of any other type leaves both references
     * null and fromOnboarding false.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ActivityLogSign) {
            fromOnboarding = true;
            activityLogSign = (ActivityLogSign) context;
        } else if (context instanceof InitialActivity) {
            fromOnboarding = false;
            initialActivity = (InitialActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Registers for the category and validate-button events. The isRegistered guard is needed
     * because onStart runs again after every stop while the registration lasts until onDestroy,
     * and EventBus throws when a subscriber registers twice.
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
     * Builds the country list once per fragment instance and reads the role flags. A missing key
     * makes getBoolean return false. Horizontal shared-axis transitions are set only during
     * sign-up, moving forward on enter and backward on return.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCountriesList();
        Bundle bundle = getArguments();
        if (bundle != null) {
            isCuratorFromOnboarding = bundle.getBoolean("isCurator");
            isInfluencerFromOnboarding = bundle.getBoolean("isInfluencer");
        }
        if (fromOnboarding) {
            setEnterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));
            setReturnTransition(new MaterialSharedAxis(MaterialSharedAxis.X, false));
        }
    }

    /**
     * Inflates and binds every view first, because the role setup, initData and the listeners
     * below all use these fields.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_edit_profile_influencer, container, false);

        title_section = rootView.findViewById(R.id.title_section);
        title_cover = rootView.findViewById(R.id.title_cover);
        textUpload = rootView.findViewById(R.id.textUpload);
        titleSocial1 = rootView.findViewById(R.id.titleSocial1);
        titleSocial2 = rootView.findViewById(R.id.titleSocial2);
        titleHold = rootView.findViewById(R.id.titleHold);
        validate = rootView.findViewById(R.id.validate);
        waitingApproval = rootView.findViewById(R.id.waitingApproval);
        titleWeblinkLayout = rootView.findViewById(R.id.titleWeblinkLayout);
        titleYoutubeLayout = rootView.findViewById(R.id.titleYoutubeLayout);
        titleSpotifyLayout = rootView.findViewById(R.id.titleSpotifyLayout);
        imageProfil = rootView.findViewById(R.id.imageProfil);
        imageSocial1 = rootView.findViewById(R.id.imageSocial1);
        imageSocial2 = rootView.findViewById(R.id.imageSocial2);

        cardViewImage = rootView.findViewById(R.id.cardViewImage);
        upload_cover = rootView.findViewById(R.id.upload_cover);
        progressIndicator = rootView.findViewById(R.id.progressIndicator);

        nameLayout = rootView.findViewById(R.id.nameLayout);
        locationLayout = rootView.findViewById(R.id.locationLayout);
        categoryLayout = rootView.findViewById(R.id.categoryLayout);
        social1UrlLayout = rootView.findViewById(R.id.social1UrlLayout);
        social1FollowersLayout = rootView.findViewById(R.id.social1FollowersLayout);
        social1PriceLayout = rootView.findViewById(R.id.social1PriceLayout);
        social1Price2Layout = rootView.findViewById(R.id.social1Price2Layout);
        social2UrlLayout = rootView.findViewById(R.id.social2UrlLayout);
        social2FollowersLayout = rootView.findViewById(R.id.social2FollowersLayout);
        social2PriceLayout = rootView.findViewById(R.id.social2PriceLayout);
        priceCuratorLayout = rootView.findViewById(R.id.priceCuratorLayout);
        urlSpotify = rootView.findViewById(R.id.urlSpotify);
        spotifySubscriberLayout = rootView.findViewById(R.id.spotifySubscriberLayout);
        urlYoutube = rootView.findViewById(R.id.urlYoutube);
        youtubeSubscriberLayout = rootView.findViewById(R.id.youtubeSubscriberLayout);
        urlWeblink = rootView.findViewById(R.id.urlWeblink);
        emailLayout = rootView.findViewById(R.id.emailLayout);

        nameEdit = rootView.findViewById(R.id.nameEdit);
        locationeEdit = rootView.findViewById(R.id.locationeEdit);
        categoryEdit = rootView.findViewById(R.id.categoryEdit);
        social1UrlEdit = rootView.findViewById(R.id.social1UrlEdit);
        social1FollowersEdit = rootView.findViewById(R.id.social1FollowersEdit);
        social1PriceEdit = rootView.findViewById(R.id.social1PriceEdit);
        social1Price2Edit = rootView.findViewById(R.id.social1Price2Edit);
        social2UrlEdit = rootView.findViewById(R.id.social2UrlEdit);
        social2FollowersEdit = rootView.findViewById(R.id.social2FollowersEdit);
        social2PriceEdit = rootView.findViewById(R.id.social2PriceEdit);
        priceCuratorEdit = rootView.findViewById(R.id.priceCuratorEdit);
        urlSpotifyEdit = rootView.findViewById(R.id.urlSpotifyEdit);
        spotifySubscriberEdit = rootView.findViewById(R.id.spotifySubscriberEdit);
        urlYoutubeEdit = rootView.findViewById(R.id.urlYoutubeEdit);
        youtubeSubscriberEdit = rootView.findViewById(R.id.youtubeSubscriberEdit);
        urlWeblinkEdit = rootView.findViewById(R.id.urlWeblinkEdit);
        emailEdit = rootView.findViewById(R.id.emailEdit);
        checkboxMail = rootView.findViewById(R.id.checkboxMail);

        social1Layout = rootView.findViewById(R.id.social1Layout);
        social2Layout = rootView.findViewById(R.id.social2Layout);
        titleRelativeLayout = rootView.findViewById(R.id.titleRelativeLayout);
        layoutTitleHold = rootView.findViewById(R.id.layoutTitleHold);

        switchHold = rootView.findViewById(R.id.switchHold);
        switchSocial1 = rootView.findViewById(R.id.switchSocial1);
        switchSocial2 = rootView.findViewById(R.id.switchSocial2);
        switchWeblink = rootView.findViewById(R.id.switchWeblink);
        switchYoutube = rootView.findViewById(R.id.switchYoutube);
        switchSpotify = rootView.findViewById(R.id.switchSpotify);

        scrollview = rootView.findViewById(R.id.scrollview);

        loadingSave = rootView.findViewById(R.id.loadingSave);
        loadingContent = rootView.findViewById(R.id.loadingContent);
        bt_validates = rootView.findViewById(R.id.bt_validates);
        layout_validate = rootView.findViewById(R.id.layout_validate);

        layoutMainContent = rootView.findViewById(R.id.layoutMainContent);
        layoutContentCurator = rootView.findViewById(R.id.layoutContentCurator);

        // Assigned before the listeners are attached, because the category and sign-up handlers
        // pass it on.
        fragmentInfluencerEditProfile = this;

        // The influencer check comes first, so a user who counts as both roles gets the influencer
        // form. A user who matches neither role gets no role layout and no data load. initData
        // fetches asynchronously, so its callbacks run after this method has returned and the
        // listeners below are attached. Their setChecked calls therefore fire those listeners.
        if (Utils.checkIfUserIsInfluencer() || checkIfInfluencerFromOnboarding()) {
            initUiForInfluencer();
            initData(true);
        } else if (Utils.checkIfUserIsCurator() || checkIfCuratorFromOnboarding()) {
            initUiForCurator();
            initData(false);
        }

        // Runs after the role setup so its visibility changes take effect last. For example,
        // initUiForInfluencer makes layoutTitleHold VISIBLE, and this call then makes it
        // INVISIBLE.
        if (fromOnboarding) {
            initUiOnboarding();
        }

        initTypeFace();
        initClickListener();

        return rootView;
    }

    /**
     * Moves the shared sign-up step indicator to step 2 only when it is on a different step. It
     * prefills the email from the Google account held by ActivityLogSign when all three values are
     * present.
     */
    private void initUiOnboarding() {

        if (ActivityLogSign.indicator.getCurrentStep() != 2) {
            ActivityLogSign.indicator.setCurrentStep(2);
        }

        if (activityLogSign != null && activityLogSign.getAccount() != null && activityLogSign.getAccount().getEmail() != null) {
            emailEdit.setText(activityLogSign.getAccount().getEmail());
        }

        checkboxMail.setVisibility(View.VISIBLE);
        emailLayout.setHelperText("Confirm your email to receive your deals.");

        // Shows the form at once instead of waiting for initData. That method does nothing when
        // there is no current Parse user, so without this the loader would stay on screen.
        loadingContent.setVisibility(View.GONE);
        layoutMainContent.setVisibility(View.VISIBLE);

        // Hides the edit-mode title bar and makes the hold row INVISIBLE, which keeps its space,
        // and shows the layout that holds bt_validates.
        titleRelativeLayout.setVisibility(View.GONE);
        layoutTitleHold.setVisibility(View.INVISIBLE);
        layout_validate.setVisibility(View.VISIBLE);

    }

    private void initClickListener() {

        // Clears the error that checkBoxMailValidated sets as soon as the box changes in either
        // direction. The next validation sets the error again if it is still needed.
        checkboxMail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(checkboxMail.isErrorShown()){
                    checkboxMail.setErrorShown(false);
                    emailLayout.setError(null);
                }
            }
        });

        // Handles the sign-up path. It uses the raw role flags, and && makes only the matching
        // role's check chain run. On success it records the role on ActivityLogSign and locks the
        // button through the validateBtn event. It then registers this fragment with the activity
        // and starts the GoogleConnectAPI sign-up with the account and auth data held there. It
        // assumes activityLogSign is set.
        bt_validates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((isInfluencerFromOnboarding && checkAllFieldInfluencer()) || (isCuratorFromOnboarding && checkAllFieldCurator())) {
                    if (isCuratorFromOnboarding) {
                        activityLogSign.setCurator(true);
                    } else {
                        activityLogSign.setInfluencer(true);
                    }
                    // Disables the validate button while the sign-up runs
                    EventBus.getDefault().post(new EventBusDiscoveryAddSelected(false, "validateBtn"));
                    activityLogSign.setFragmentInfluencerEditProfile(fragmentInfluencerEditProfile);
                    new GoogleConnectAPI().googleLoginSignUp(activityLogSign.getAuthData(), activityLogSign.getAccount(), GoogleConnectAPI.GOOGLE_CONNECT_SIGNUP_INFLUENCER, activityLogSign, null);
                }
            }
        });


        // Starts the gallery picker wrapped in a chooser. The result goes to chooseImage and then
        // through cropping before it reaches imageProfil.
        upload_cover.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent("android.intent.action.PICK", android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                chooseImage.launch(Intent.createChooser(i, "Select media"));
            }
        });

        // Tapping the profile image opens the same picker as the upload button, so the user can
        // replace an image already shown.
        imageProfil.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent("android.intent.action.PICK", android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                chooseImage.launch(Intent.createChooser(i, "Select media"));

            }
        });

        // from tells FragmentCategorySelect which category set to offer and stays null when
        // neither role applies. The sheet is shown on the host's fragment manager, and its result
        // comes back through onEvent.
        categoryEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String from = null;

                if (Utils.checkIfUserIsInfluencer() || isInfluencerFromOnboarding) {
                    from = "influencer";
                } else if (Utils.checkIfUserIsCurator() || isCuratorFromOnboarding) {
                    from = "curator";
                }

                FragmentCategorySelect fragment = new FragmentCategorySelect(fragmentInfluencerEditProfile, arrayListCategory, from);

                if (fromOnboarding) {
                    fragment.show(activityLogSign.getSupportFragmentManager(), "category");
                } else {
                    fragment.show(initialActivity.getSupportFragmentManager(), "category");
                }
            }
        });

        // Each platform switch enables or disables its own input layouts. The check methods also
        // skip a platform whose switch is off, so disabled fields are never validated.
        switchSocial1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                social1UrlLayout.setEnabled(isChecked);
                social1FollowersLayout.setEnabled(isChecked);
                social1PriceLayout.setEnabled(isChecked);
                social1Price2Layout.setEnabled(isChecked);

            }
        });
        switchSocial2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                social2UrlLayout.setEnabled(isChecked);
                social2FollowersLayout.setEnabled(isChecked);
                social2PriceLayout.setEnabled(isChecked);

            }
        });

        switchSpotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                urlSpotify.setEnabled(isChecked);
                spotifySubscriberLayout.setEnabled(isChecked);
            }
        });

        switchYoutube.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                urlYoutube.setEnabled(isChecked);
                youtubeSubscriberLayout.setEnabled(isChecked);
            }
        });

        switchWeblink.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                urlWeblink.setEnabled(isChecked);
            }
        });

        // isPressed tells a user tap apart from a call to setChecked, such as the one in initData.
        // Only a user turning hold on sees the confirmation dialog. Every other change, including
        // a user turning hold off, goes to the else branch.
        switchHold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed() && isChecked) {

                    MaterialAlertDialogBuilder materialAlertDialogBuilder;

                    if (fromOnboarding) {
                        materialAlertDialogBuilder = new MaterialAlertDialogBuilder(activityLogSign, R.style.myMaterialDialog);
                    } else {
                        materialAlertDialogBuilder = new MaterialAlertDialogBuilder(initialActivity, R.style.myMaterialDialog);
                    }

                    materialAlertDialogBuilder.setTitle("Put on hold");
                    materialAlertDialogBuilder.setMessage("You will pause your profile in ObviNo. This means that you will no longer appear in the Promotion section until you decide otherwise.\n\n" +
                            "If you have any ongoing Deals please proceed with them.");
                    // On confirm, each platform switch is set to the opposite of hold, which is
                    // off. Their own listeners then disable the related fields, and the switches
                    // are locked. Only the role that Utils reports is affected.
                    materialAlertDialogBuilder.setPositiveButton("Validate", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (Utils.checkIfUserIsInfluencer()) {
                                switchSocial2.setChecked(!switchHold.isChecked());
                                switchSocial1.setChecked(!switchHold.isChecked());
                                switchSocial1.setEnabled(false);
                                switchSocial2.setEnabled(false);
                            }

                            if (Utils.checkIfUserIsCurator()) {
                                switchSpotify.setChecked(!switchHold.isChecked());
                                switchYoutube.setChecked(!switchHold.isChecked());
                                switchWeblink.setChecked(!switchHold.isChecked());

                                switchSpotify.setEnabled(false);
                                switchYoutube.setEnabled(false);
                                switchWeblink.setEnabled(false);
                            }

                        }
                    });

                    // The dialog has no negative button, so dismissing it with back or an outside
                    // tap is the only way to refuse. Dismissing turns hold off again.
                    materialAlertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            switchHold.setChecked(false);
                        }
                    });

                    materialAlertDialogBuilder.show();
                } else {

                    // Unlocks the platform switches but does not switch them back on, so after
                    // hold ends the user must turn each platform on again.
                    if (Utils.checkIfUserIsInfluencer()) {
                        switchSocial1.setEnabled(true);
                        switchSocial2.setEnabled(true);
                    }

                    if (Utils.checkIfUserIsCurator()) {
                        switchSpotify.setEnabled(true);
                        switchYoutube.setEnabled(true);
                        switchWeblink.setEnabled(true);
                    }

                }
            }
        });

        // Handles the in-app edit path. The role's check chain runs, and saveData is called
        // directly, without the sign-up step that bt_validates goes through.
        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.checkIfUserIsInfluencer() || isInfluencerFromOnboarding) {
                    if (checkAllFieldInfluencer()) {
                        saveData();
                    }
                } else if (Utils.checkIfUserIsCurator() || isCuratorFromOnboarding) {
                    if (checkAllFieldCurator()) {
                        saveData();
                    }
                }
            }
        });

        // Opens the country picker with the current text, so an existing country is preselected.
        locationeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogRadioButtonSingleLine(locationeEdit.getText().toString(), listCountries);
            }
        });



    }


    /**
     * The email confirmation is required only when a role flag from the arguments is set.
     * Otherwise the method returns true. It clears the previous error first, so a passing check
     * leaves no stale error.
     */
    private boolean checkBoxMailValidated(){
        if(isCuratorFromOnboarding || isInfluencerFromOnboarding) {
            checkboxMail.setErrorShown(false);
            emailLayout.setError(null);
            if (checkboxMail.isChecked()) {
                return true;
            } else {
                checkboxMail.setErrorShown(true);
                emailLayout.setError("Please confirm your Email");
                return false;
            }
        }
        return true;
    }

    /**
     * && short-circuits, so only the first failing check shows its error or popup and scrolls to
     * it. For example, with no image, only the missing-cover popup appears and no field gets an
     * error. The order is image, name, location, category, email, confirmation box, at least one
     * platform, platform 1, platform 2, and then the three price limits.
     */
    private boolean checkAllFieldInfluencer() {
        return (checkIfArtwork()
                && CommonMethod.testField(nameLayout, nameEdit, scrollview) && CommonMethod.testField(locationLayout, locationeEdit, scrollview) &&  CommonMethod.testField(categoryLayout, categoryEdit, scrollview)&& CommonMethod.testField(emailLayout, emailEdit, scrollview) && checkBoxMailValidated()
                && checkSocials()
                && checkSocialField(true) && checkSocialField(false)
                && checkValuePrice(social1PriceLayout, social1PriceEdit, scrollview, switchSocial1) && checkValuePrice(social1Price2Layout, social1Price2Edit, scrollview, switchSocial1) && checkValuePrice(social2PriceLayout, social2PriceEdit, scrollview, switchSocial2));
    }

    /**
     * The curator order puts the email checks before location and category. The curator price is
     * required and then capped, and its switch argument is null, so the cap always applies. Each
     * platform check follows.
     */
    private boolean checkAllFieldCurator() {
        return (checkIfArtwork()
                && CommonMethod.testField(nameLayout, nameEdit, scrollview) && CommonMethod.testField(emailLayout, emailEdit, scrollview) && checkBoxMailValidated() && CommonMethod.testField(locationLayout, locationeEdit, scrollview) &&  CommonMethod.testField(categoryLayout, categoryEdit, scrollview)
                && CommonMethod.testField(priceCuratorLayout, priceCuratorEdit, scrollview)
                && checkValuePrice(priceCuratorLayout, priceCuratorEdit, scrollview, null)
                && checkSocials()
                && checkSocialCurator("spotify") && checkSocialCurator("youtube") && checkSocialCurator("weblink"));
    }

    /**
     * For each platform whose switch is on, the URL and subscriber fields must be filled and the
     * URL must match the pattern that CommonMethod.checkUrlPattern applies for that platform name.
     * The web link has no subscriber field and uses the general URL check. A platform whose switch
     * is off, an unknown name or null all return true.
     */
    private boolean checkSocialCurator(String curatorPlatform) {

        if (curatorPlatform != null) {

            if (curatorPlatform.equals("spotify")) {
                if (switchSpotify.isChecked()) {
                    return (CommonMethod.testField(urlSpotify, urlSpotifyEdit, scrollview) && CommonMethod.testField(spotifySubscriberLayout, spotifySubscriberEdit, scrollview)
                        && CommonMethod.checkUrlPattern(urlSpotify, urlSpotifyEdit, scrollview, curatorPlatform));
                }
            } else if (curatorPlatform.equals("youtube")) {
                if (switchYoutube.isChecked()) {
                    return (CommonMethod.testField(urlYoutube, urlYoutubeEdit, scrollview) && CommonMethod.testField(youtubeSubscriberLayout, youtubeSubscriberEdit, scrollview)
                            && CommonMethod.checkUrlPattern(urlYoutube, urlYoutubeEdit, scrollview, curatorPlatform));
                }
            } else if (curatorPlatform.equals("weblink")) {
                if (switchWeblink.isChecked()) {
                    return (CommonMethod.testField(urlWeblink, urlWeblinkEdit, scrollview) && CommonMethod.checkUrlField(urlWeblink, urlWeblinkEdit, scrollview));
                }
            }
        }
        return  true;
    }

    /**
     * Requires at least one platform switched on unless hold is on. For example, an influencer
     * with both platforms and hold off gets the info popup and false, while the same form with
     * hold on passes. The builder is created on every call even when no popup is shown.
     */
    private boolean checkSocials() {

        MessageUiUtils messageUiUtils = new MessageUiUtils();

        MaterialAlertDialogBuilder materialAlertDialogBuilder;

        if (fromOnboarding) {
            materialAlertDialogBuilder = new MaterialAlertDialogBuilder(activityLogSign, R.style.myMaterialDialog);
        } else {
            materialAlertDialogBuilder = new MaterialAlertDialogBuilder(initialActivity, R.style.myMaterialDialog);
        }

        if (((Utils.checkIfUserIsInfluencer() || isInfluencerFromOnboarding) && !switchHold.isChecked() && !switchSocial1.isChecked() && !switchSocial2.isChecked())
                || ((Utils.checkIfUserIsCurator() || isCuratorFromOnboarding) && !switchHold.isChecked() && !switchSpotify.isChecked() && !switchYoutube.isChecked() && !switchWeblink.isChecked())) {

            messageUiUtils.displayInformativePopUp(materialAlertDialogBuilder, "Info", "In order to appear in the Promotion section you must activate at least 1 platform.", "Ok");
            return false;
        }

        return true;
    }

    /**
     * The cap comes from PromotionConfigurationData, with the curator cap used for curators. A
     * null switch means the cap always applies, and a switched-off platform is skipped. Empty text
     * passes, because required fields are checked elsewhere. The error is cleared before
     * comparing. For example, with a cap of 500, 650 sets "The maximum amount is 500$" and returns
     * false, while 500 passes because the test is strictly greater.
     */
    private boolean checkValuePrice(TextInputLayout layout, TextInputEditText edit, NestedScrollView nestedScrollView, SwitchMaterial switchMaterial) {

        int limitPrice = PromotionConfigurationData.getPriceMaxDollars();

        if (Utils.checkIfUserIsCurator() || checkIfCuratorFromOnboarding()) {
            limitPrice = PromotionConfigurationData.getPriceMaxDollarsCurator();
        }

        if (switchMaterial == null || switchMaterial.isChecked()) {
            if (edit.getText() != null && !edit.getText().toString().equals("")) {
                layout.setError(null);
                if (Double.parseDouble(edit.getText().toString()) > limitPrice) {
                    layout.setError("The maximum amount is " + limitPrice + "$");
                    if (nestedScrollView != null) {
                        nestedScrollView.smoothScrollTo(0, edit.getBottom());
                    }
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * true checks the first platform slot and false checks the second. A slot whose switch is off
     * passes. A slot that is on falls through to false when any required check fails, and the
     * error comes from the failing CommonMethod check or from the popup.
     */
    private boolean checkSocialField(Boolean isInstagram) {

        MessageUiUtils messageUiUtils = new MessageUiUtils();

        MaterialAlertDialogBuilder materialAlertDialogBuilder;

        if (fromOnboarding) {
            materialAlertDialogBuilder = new MaterialAlertDialogBuilder(activityLogSign, R.style.myMaterialDialog);
        } else {
            materialAlertDialogBuilder = new MaterialAlertDialogBuilder(initialActivity, R.style.myMaterialDialog);
        }

        if (isInstagram) {
            if (switchSocial1.isChecked()) {
                if (CommonMethod.testField(social1UrlLayout, social1UrlEdit, scrollview) && CommonMethod.checkUrlField(social1UrlLayout, social1UrlEdit, scrollview) && CommonMethod.testField(social1FollowersLayout, social1FollowersEdit, scrollview)) {

                    if (Utils.checkIfUserIsInfluencer() || checkIfInfluencerFromOnboarding()) {

                        // && binds tighter than ||, so this passes when either price field has
                        // text. For example, an empty Story price with a Reel price of 40 returns
                        // true. When both are empty, the popup is shown and the method returns
                        // false.
                        if (
                           (social1PriceEdit.getText() != null && !social1PriceEdit.getText().toString().equals("") || social1Price2Edit.getText() != null && !social1Price2Edit.getText().toString().equals(""))
                        ) {
                             return true;
                        } else {
                            messageUiUtils.displayInformativePopUp(materialAlertDialogBuilder, "Missing infos","You must fill in your price for at least 1 promotion format","Ok");
                        }

                    } else if (Utils.checkIfUserIsCurator() || checkIfCuratorFromOnboarding()) {
                        if (CommonMethod.testField(social1PriceLayout, social1PriceEdit, scrollview)) {
                            return true;
                        }
                    }

                }
            } else {
                return true;
            }
        } else {
            if (switchSocial2.isChecked()) {
                // The second slot always needs a URL, a valid URL and a price. The followers count
                // is required only for an influencer.
                if (CommonMethod.testField(social2UrlLayout, social2UrlEdit, scrollview) && CommonMethod.checkUrlField(social2UrlLayout, social2UrlEdit, scrollview) && CommonMethod.testField(social2PriceLayout, social2PriceEdit, scrollview)) {

                    if (Utils.checkIfUserIsInfluencer() || checkIfInfluencerFromOnboarding()) {
                        if (CommonMethod.testField(social2FollowersLayout, social2FollowersEdit, scrollview)) {
                            return true;
                        }
                    } else {
                        return true;
                    }
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Refreshes the current user first, then fetches the promotionUserConfiguration it points to,
     * so that object's fields are loaded before the form reads them. A failure at either stage
     * posts a snackbar and leaves the loader showing. A user with no configuration gets the empty
     * form.
     */
    private void initData(Boolean isInfluencer) {
        if (ParseUser.getCurrentUser() != null) {
            ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject user, ParseException e) {
                    if (e != null) {
                        EventBus.getDefault().post(new SnackbarToShowEvent("Your profile could not be loaded, please try again."));
                        return;
                    }
                    ParseObject promotionConfig = ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration");
                    if (promotionConfig == null) {
                        loadingContent.setVisibility(View.GONE);
                        layoutMainContent.setVisibility(View.VISIBLE);
                        return;
                    }

                    // Re-fetch the promotion configuration from the server
                    promotionConfig.fetchInBackground(new GetCallback<ParseObject>() {
                        public void done(ParseObject object, ParseException e) {
                            if (e != null) {
                                EventBus.getDefault().post(new SnackbarToShowEvent("Your profile could not be loaded, please try again."));
                                return;
                            }

                            loadingContent.setVisibility(View.GONE);
                            layoutMainContent.setVisibility(View.VISIBLE);

                            // The approval notice is hidden only when the user's isPublicPromotion
                            // flag is true.
                            if (ParseUser.getCurrentUser().getBoolean("isPublicPromotion")) {
                                waitingApproval.setVisibility(View.GONE);
                            } else {
                                waitingApproval.setVisibility(View.VISIBLE);
                            }

                            ParseObject userConfig = ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration");

                            if (userConfig.getList("category") != null) {
                                arrayListCategory.addAll(userConfig.getList("category"));
                            }
                            displayCategory();

                             // A stored image hides the upload controls and loads into imageProfil
                             // at 512 by 512, center-cropped. Once Picasso sets the drawable,
                             // checkIfArtwork passes without a new upload.
                             if (ParseUser.getCurrentUser().getParseFile("imgUser") != null){
                                 switchUiUploadImage(false);
                                 Picasso.get().load(ParseUser.getCurrentUser().getParseFile("imgUser").getUrl()).resize(512, 512).centerCrop().into(imageProfil);

                             }
                            if(ParseUser.getCurrentUser().getString("publicName") != null) {
                                nameEdit.setText(ParseUser.getCurrentUser().getString("publicName"));
                            }
                            if(ParseUser.getCurrentUser().getString("businessEmail") != null){
                                emailEdit.setText(ParseUser.getCurrentUser().getString("businessEmail"));
                            }

                            // Each text field is filled only when the stored value is non-null, so
                            // missing values leave the layout's defaults in place.
                            if (userConfig != null) {

                                if (userConfig.getString("location") != null) {
                                    locationeEdit.setText(userConfig.getString("location"));
                                }
                                if (userConfig.getString("category") != null) {
                                    arrayListCategory.add(userConfig.getString("category"));
                                    displayCategory();
                                }

                                // The flag passed from onCreateView decides which platform group
                                // is filled. Slot 1 holds Instagram values and slot 2 holds TikTok
                                // values, and the switches are set after the texts.
                                if (isInfluencer) {
                                    if (userConfig.getString("urlInstagram") != null) {
                                        social1UrlEdit.setText(userConfig.getString("urlInstagram"));
                                    }
                                    if (userConfig.getString("urlTiktok") != null) {
                                        social2UrlEdit.setText(userConfig.getString("urlTiktok"));
                                    }
                                    if (userConfig.getNumber("instagramSubscriber") != null) {
                                        social1FollowersEdit.setText(userConfig.getNumber("instagramSubscriber").toString());
                                    }
                                    if (userConfig.getNumber("tiktokSubscriber") != null) {
                                        social2FollowersEdit.setText(userConfig.getNumber("tiktokSubscriber").toString());
                                    }
                                    if (userConfig.getNumber("priceStoryInstagram") != null) {
                                        social1PriceEdit.setText(userConfig.getNumber("priceStoryInstagram").toString());
                                    }
                                    if (userConfig.getNumber("priceReelInstagram") != null) {
                                        social1Price2Edit.setText(userConfig.getNumber("priceReelInstagram").toString());
                                    }
                                    if (userConfig.getNumber("priceTiktok") != null) {
                                        social2PriceEdit.setText(userConfig.getNumber("priceTiktok").toString());
                                    }

                                    switchSocial1.setChecked(userConfig.getBoolean("enableInstagram"));
                                    switchSocial2.setChecked(userConfig.getBoolean("enableTikTok"));

                                } else {
                                    if (userConfig.getString("urlSpotify") != null) {
                                        urlSpotifyEdit.setText(userConfig.getString("urlSpotify"));
                                    }
                                    if (userConfig.getNumber("spotifySubscriber") != null) {
                                        spotifySubscriberEdit.setText(userConfig.getNumber("spotifySubscriber").toString());
                                    }
                                    if (userConfig.getString("urlYoutube") != null) {
                                        urlYoutubeEdit.setText(userConfig.getString("urlYoutube"));
                                    }
                                    if (userConfig.getNumber("youtubeSubscriber") != null) {
                                        youtubeSubscriberEdit.setText(userConfig.getNumber("youtubeSubscriber").toString());
                                    }
                                    if (userConfig.getString("urlWeblink") != null) {
                                        urlWeblinkEdit.setText(userConfig.getString("urlWeblink"));
                                    }
                                    if (userConfig.getNumber("priceFeedbackCurator") != null) {
                                        priceCuratorEdit.setText(userConfig.getNumber("priceFeedbackCurator").toString());
                                    }

                                    // Setting the switches fires their listeners, which enable or
                                    // disable the related layouts to match the stored state.
                                    switchSpotify.setChecked(userConfig.getBoolean("enableSpotify"));
                                    switchYoutube.setChecked(userConfig.getBoolean("enableYoutube"));
                                    switchWeblink.setChecked(userConfig.getBoolean("enableWeblink"));
                                }

                                // Set last, and without a press. Its listener takes the else
                                // branch, which unlocks the platform switches for the role that
                                // Utils reports.
                                switchHold.setChecked(userConfig.getBoolean("holdPromotion"));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Creates the configuration object on first save and attaches it to the user. Each optional
     * text value is written only when UiUtils.checkIfStringNotNull accepts it, so a field left
     * empty does not change what is stored.
     */
    public void saveData() {
        if (ParseUser.getCurrentUser() != null) {

            ParseObject userConfig = ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration");
            if (userConfig == null) {
                userConfig = new ParseObject("PromotionUserConfiguration");
                ParseUser.getCurrentUser().put("promotionUserConfiguration", userConfig);
            }

            // Adds up the rounded-up audience of the platforms that are switched on. Counts are
            // stored whatever the switch state. For example, Instagram 1200.4 on and TikTok 800
            // off store 1201, 800 and a total of 1201.
            double followers = 0;
            userConfig.put("holdPromotion", switchHold.isChecked());

            if (UiUtils.checkIfStringNotNull(locationeEdit.getText().toString())) {
                userConfig.put("location", locationeEdit.getText().toString());
            }
            // The whole category list is stored under the "category" key, including entries that
            // displayCategory does not show.
            if (arrayListCategory != null){
                userConfig.put("category", arrayListCategory);
            }

            if (Utils.checkIfUserIsInfluencer() || checkIfInfluencerFromOnboarding()) {

                userConfig.put("enableInstagram", switchSocial1.isChecked());
                userConfig.put("enableTikTok", switchSocial2.isChecked());

                // Social1 = instagram
                if (UiUtils.checkIfStringNotNull(social1UrlEdit.getText().toString())) {
                    userConfig.put("urlInstagram", social1UrlEdit.getText().toString());
                }
                // Social2 = tiktok
                if (UiUtils.checkIfStringNotNull(social2UrlEdit.getText().toString())) {
                    userConfig.put("urlTiktok", social2UrlEdit.getText().toString());
                }

                if (UiUtils.checkIfStringNotNull(social1FollowersEdit.getText().toString())) {
                    if (switchSocial1.isChecked()) {
                        followers += Math.ceil(Double.parseDouble(social1FollowersEdit.getText().toString()));
                    }
                    userConfig.put("instagramSubscriber", Math.ceil(Double.parseDouble(social1FollowersEdit.getText().toString())));
                }
                if (UiUtils.checkIfStringNotNull(social2FollowersEdit.getText().toString())) {
                    if (switchSocial2.isChecked()) {
                        followers += Math.ceil(Double.parseDouble(social2FollowersEdit.getText().toString()));
                    }
                    userConfig.put("tiktokSubscriber", Math.ceil(Double.parseDouble(social2FollowersEdit.getText().toString())));
                }
                userConfig.put("totalSubscribers", followers);

                if (UiUtils.checkIfStringNotNull(social1PriceEdit.getText().toString())) {
                    userConfig.put("priceStoryInstagram", Double.parseDouble(social1PriceEdit.getText().toString()));
                }
                if (UiUtils.checkIfStringNotNull(social1Price2Edit.getText().toString())) {
                    userConfig.put("priceReelInstagram", Double.parseDouble(social1Price2Edit.getText().toString()));
                }
                if (UiUtils.checkIfStringNotNull(social2PriceEdit.getText().toString())) {
                    userConfig.put("priceTiktok", Double.parseDouble(social2PriceEdit.getText().toString()));
                }


            } else  if (ParseUser.getCurrentUser().getBoolean("isCurator") || checkIfCuratorFromOnboarding()){

                userConfig.put("enableSpotify", switchSpotify.isChecked());
                userConfig.put("enableYoutube", switchYoutube.isChecked());
                userConfig.put("enableWeblink", switchWeblink.isChecked());

                if (UiUtils.checkIfStringNotNull(priceCuratorEdit.getText().toString())) {
                    userConfig.put("priceFeedbackCurator", Double.parseDouble(priceCuratorEdit.getText().toString()));
                }

                if (UiUtils.checkIfStringNotNull(urlSpotifyEdit.getText().toString())) {
                    userConfig.put("urlSpotify", urlSpotifyEdit.getText().toString());
                }

                // Curator counts are stored as typed, but they add to the total rounded up. For
                // example, Spotify 99.5 on stores 99.5 and adds 100.
                if (UiUtils.checkIfStringNotNull(spotifySubscriberEdit.getText().toString())) {
                    if (switchSpotify.isChecked()) {
                        followers += Math.ceil(Double.parseDouble(spotifySubscriberEdit.getText().toString()));
                    }
                    userConfig.put("spotifySubscriber", Double.parseDouble(spotifySubscriberEdit.getText().toString()));
                }

                if (UiUtils.checkIfStringNotNull(urlYoutubeEdit.getText().toString())) {
                    userConfig.put("urlYoutube", urlYoutubeEdit.getText().toString());
                }

                if (UiUtils.checkIfStringNotNull(youtubeSubscriberEdit.getText().toString())) {
                    if (switchYoutube.isChecked()) {
                        followers += Math.ceil(Double.parseDouble(youtubeSubscriberEdit.getText().toString()));
                    }
                    userConfig.put("youtubeSubscriber", Double.parseDouble(youtubeSubscriberEdit.getText().toString()));
                }

                if (UiUtils.checkIfStringNotNull(urlWeblinkEdit.getText().toString())) {
                    userConfig.put("urlWeblink", urlWeblinkEdit.getText().toString());
                }
            }

            // Writes the total again after both branches, so curators get it too. For influencers
            // this rewrites the same value.
            userConfig.put("totalSubscribers", followers);
            userConfig.put("fromUser", ParseUser.getCurrentUser());
            // The name and email are written whenever the text exists, even when it is empty.
            if(nameEdit.getText() != null){
                ParseUser.getCurrentUser().put("publicName", nameEdit.getText().toString());
            }
            if(emailEdit.getText() != null) {
                ParseUser.getCurrentUser().put("businessEmail", emailEdit.getText().toString());
            }

            // Only an image cropped in this session is converted to a ParseFile and attached.
            if (imageUri != null) {
                ImageUtils imageUtils = new ImageUtils();
                ParseUser.getCurrentUser().put("imgUser", imageUtils.uriToParsefileForProfil(imageUri));
            }

            // On failure, the validate button is unlocked again and a snackbar is shown. On
            // success during sign-up, static flags on ActivityLogSign are set and its activity is
            // finished. In edit mode, a success snackbar is shown and the edit screen is popped
            // from InitialActivity's back stack.
            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                @Override
                public void done(com.parse.ParseException e) {
                    if (e != null) {
                        EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                        EventBus.getDefault().post(new SnackbarToShowEvent("Your profile could not be saved, please try again."));
                        return;
                    }
                    if (fromOnboarding) {

                        ActivityLogSign.isLog = true;
                        ActivityLogSign.influencerProfileCreated = true;
                        if (ActivityLogSign.activity != null) ActivityLogSign.activity.finish();
                    } else {
                        EventBus.getDefault().post(new SnackbarToShowEvent(MyApplication.sContext.getString(R.string.successfullyModified)));
                        InitialActivity.sActivity.fragmentManager.popBackStack();
                    }
                }
            });
        }
    }

    /**
     * Any drawable in imageProfil counts as an image, whether it came from the server or from a
     * crop. With no drawable, the missing-cover popup is shown and the method returns false.
     */
    private boolean checkIfArtwork() {
        if (imageProfil.getDrawable() != null) {
            return true;
        } else {
            MessageUiUtils messageUiUtils = new MessageUiUtils();
            MaterialAlertDialogBuilder materialAlertDialogBuilder;

            if (fromOnboarding) {
                materialAlertDialogBuilder = new MaterialAlertDialogBuilder(activityLogSign, R.style.myMaterialDialog);
            } else {
                materialAlertDialogBuilder = new MaterialAlertDialogBuilder(initialActivity, R.style.myMaterialDialog);
            }

            messageUiUtils.displayInformativePopUp(materialAlertDialogBuilder, "Missing info", "Please provide a valid cover file", "Ok");
            return false;
        }
    }

    /**
     * true shows the upload button and its title, and false hides both once an image is present.
     */
    private void switchUiUploadImage(Boolean isDefault) {
        if (isDefault) {
            upload_cover.setVisibility(View.VISIBLE);
            title_cover.setVisibility(View.VISIBLE);
        } else {
            upload_cover.setVisibility(View.GONE);
            title_cover.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the app fonts only when the static InitialActivity instance exists. Otherwise the
     * fonts from the layout stay.
     */
    private void initTypeFace() {
        if (InitialActivity.sActivity != null) {
            title_section.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());
            titleSocial1.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            titleSocial2.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            titleHold.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            titleWeblinkLayout.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            validate.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            waitingApproval.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular(), Typeface.ITALIC);
        }
    }

    /**
     * Labels the two generic social slots as Instagram and TikTok, shows them and hides the
     * curator block. The icons are loaded through the current host.
     */
    private void initUiForInfluencer() {
        title_section.setText("Edit Profile");
        titleSocial1.setText("Instagram Info");
        titleSocial2.setText("TikTok Info");

        layoutTitleHold.setVisibility(View.VISIBLE);
        social1Layout.setVisibility(View.VISIBLE);
        social2Layout.setVisibility(View.VISIBLE);
        layoutContentCurator.setVisibility(View.GONE);

        social1UrlLayout.setHint("Your Instagram URL");
        social1FollowersLayout.setHint("Number of followers");
        social1PriceLayout.setHint("Your price for a Story");
        social1Price2Layout.setHint("Your price for a Reel");
        social2UrlLayout.setHint("Your TikTok URL");
        social2FollowersLayout.setHint("Number of followers");
        social2PriceLayout.setHint("Your price for a TikTok");

        if(fromOnboarding) {
            imageSocial1.setImageDrawable(AppCompatResources.getDrawable(activityLogSign, R.drawable.ic_promotion_instagram));
            imageSocial2.setImageDrawable(AppCompatResources.getDrawable(activityLogSign, R.drawable.ic_promotion_tiktok));
        } else {
            imageSocial1.setImageDrawable(AppCompatResources.getDrawable(initialActivity, R.drawable.ic_promotion_instagram));
            imageSocial2.setImageDrawable(AppCompatResources.getDrawable(initialActivity, R.drawable.ic_promotion_tiktok));
        }
    }

    /**
     * Hides both social slots and shows the curator block with its price field.
     */
    private void initUiForCurator() {
        social1Layout.setVisibility(View.GONE);
        social2Layout.setVisibility(View.GONE);
        layoutContentCurator.setVisibility(View.VISIBLE);

        priceCuratorLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Fragments are re-created by the framework through a public constructor that takes no
     * arguments, so this one must stay.
     */
    public FragmentInfluencerEditProfile() {
    }

    /**
     * Replaces the contents in place, so the instance shared with FragmentCategorySelect stays the
     * same. An event without a list is ignored.
     */
    @Subscribe
    public void onEvent(EventBusInfluencerEdit event) {
        if (event.categoryList != null && arrayListCategory != null) {
            arrayListCategory.clear();
            arrayListCategory.addAll(event.categoryList);
            displayCategory();
        }
    }

    /**
     * Shows the first two categories joined by a slash. For example, Pop, Rock and Jazz display as
     * "Pop/Rock" while all three are saved. A single entry is shown alone, and an empty list
     * clears the field.
     */
    private void displayCategory() {
        if (arrayListCategory == null || arrayListCategory.size() == 0) {
            categoryEdit.setText(null);
        } else {
            if (arrayListCategory.size() > 1) {
                categoryEdit.setText(arrayListCategory.get(0) + "/" + arrayListCategory.get(1));
            } else {
                categoryEdit.setText(arrayListCategory.get(0));
            }
        }
    }

    /**
     * During sign-up, each resume posts the page title to the sign-up activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (fromOnboarding) {
            EventBus.getDefault().post(new EventBusTitleOnboarding(false, true, "Influencer Profile"));
        }
    }

    /**
     * Unregisters here rather than in onStop, so category and validate-button events still arrive
     * while the fragment is stopped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Registered as a field initializer, because activity result launchers must be registered
     * before the fragment reaches the created state. A successful pick gets crop options from
     * ImageUtils for the current host and starts cropping. A cancelled pick does nothing.
     */
    ActivityResultLauncher<Intent> chooseImage = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result != null && result.getData() != null && result.getResultCode() == Activity.RESULT_OK) {
                        Uri uri = result.getData().getData();

                        ImageUtils imageUtils = new ImageUtils();
                        CropImageContractOptions options = null;

                        if (fromOnboarding) {
                            options = imageUtils.getCropOptions(uri, activityLogSign);
                        } else {
                            options = imageUtils.getCropOptions(uri,initialActivity);
                        }
                            cropImageActivityResultLauncher.launch(options);

                    }
                }
            });

    /**
     * A successful crop stores the cropped URI for saveData, hides the upload controls and shows a
     * 512 by 512 center-cropped preview. A failed or cancelled crop leaves the previous image and
     * imageUri unchanged.
     */
    ActivityResultLauncher<CropImageContractOptions> cropImageActivityResultLauncher = registerForActivityResult(
            new CropImageContract(), new ActivityResultCallback<CropImageView.CropResult>() {
                @Override
                public void onActivityResult(CropImageView.CropResult result) {
                    if (result.isSuccessful()) {
                        imageUri = result.getUriContent();
                        switchUiUploadImage(false);
                        Picasso.get().load(imageUri).resize(512, 512).centerCrop().into(imageProfil);
                    }
                }
            }
    );


    final int PIC_CROP = 1;

    public String getCategoryConcat() {
        return categoryConcat;
    }

    public void setCategoryConcat(String categoryConcat) {
        this.categoryConcat = categoryConcat;
    }

    /**
     * Reacts only to events of type "validateBtn." A disable event locks the in-place validate
     * text, shows the save spinner and blanks the button label. An enable event undoes all three.
     * bt_validates posts a disable event before sign-up, and saveData posts an enable event when
     * saving fails.
     */
    @Subscribe
    public void enableCreateProfilIFBtn(EventBusDiscoveryAddSelected addSelected) {
        if (addSelected.type != null && addSelected.type.equals("validateBtn")) {
            validate.setClickable(addSelected.enable);
            if (addSelected.enable) {
                isLockedForCreation = false;
                loadingSave.setVisibility(View.GONE);
                bt_validates.setText("VALIDATE");
            } else {
                isLockedForCreation = true;
                loadingSave.setVisibility(View.VISIBLE);
                bt_validates.setText("");
            }
        }
    }

    /**
     * True only when the fragment is hosted in sign-up and the curator argument is set. The raw
     * flag alone is true even outside sign-up.
     */
    private boolean checkIfCuratorFromOnboarding(){
        if(fromOnboarding && isCuratorFromOnboarding){
            return true;
            }
        return false;
    }

    /**
     * The influencer counterpart: both hosting in sign-up and the argument flag are required.
     */
    private boolean checkIfInfluencerFromOnboarding(){
        if(fromOnboarding && isInfluencerFromOnboarding){
            return true;
        }
        return false;
    }


    /**
     * itemSelected is a one-element array because anonymous listeners can capture only effectively
     * final locals, while its single element can still change. ArrayUtils.indexOf returns -1 when
     * the text is not in the list, and -1 makes the dialog check nothing. Math.max then falls back
     * to index 0 for Ok. For example, a stored country at index 70 is preselected, and Ok without
     * a tap writes it back.
     */
    private void showDialogRadioButtonSingleLine(String locationUser, String [] list){
        final int[] itemSelected = new int[1];
        int checkedLocation;
        if(locationUser != null){
            checkedLocation = ArrayUtils.indexOf(list,locationUser);
            itemSelected[0] = Math.max(checkedLocation, 0); // Ok without a tap keeps the checked country
        } else {
            // With no current text, the first country is checked, and itemSelected already holds
            // 0.
            checkedLocation = 0;
        }
        MaterialAlertDialogBuilder alertDialog;
        if(fromOnboarding) {
            alertDialog = new MaterialAlertDialogBuilder(activityLogSign);
        } else {
            alertDialog = new MaterialAlertDialogBuilder(initialActivity);
        }
        alertDialog.setTitle("Country");
        // Ok writes the country at the last recorded index, and Cancel changes nothing.
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                locationeEdit.setText(list[itemSelected[0]]);
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // A tap only records the index and leaves the dialog open. The choice is applied when Ok
        // is pressed.
        alertDialog.setSingleChoiceItems(list, checkedLocation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                itemSelected[0] = which;
            }
        });
        alertDialog.show();

    }



}

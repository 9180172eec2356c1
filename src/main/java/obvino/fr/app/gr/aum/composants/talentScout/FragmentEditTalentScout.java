/*
 * Lets a user edit their profile: username, avatar, social and web links, a "works at" text and
 * one visibility switch per section. onCreateView binds the views and resolves the user, either
 * the one given to the constructor or the current ParseUser. It then fills the fields from that
 * user and its "userConfiguration" object and wires the listeners. Tapping the avatar runs an
 * image picker and then a crop screen, and the cropped Uri is kept until save. The save button
 * runs the validators in order. Only when all pass does saveStageData write the link values to the
 * current ParseUser and the switch states to userConfig, save both in sequence, then show a
 * snackbar and pop the back stack.
 */
package obvino.fr.app.gr.aum.composants.talentScout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.common.CircleTransform;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.onBoarding.ActivityLogSign;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;
import obvino.fr.app.gr.aum.utils.ImageUtils;

import timber.log.Timber;

public class FragmentEditTalentScout extends Fragment{

    //var UI

    private TextView title_section, saveChange;
    private ImageView avatar;

    private TextInputEditText namefortimelineEdit,FacebookEditText,MusicLinkEditText, TwitterEditText,InstagramEditText,YoutubeEditText,
            TiktokEditText, WebEditText, BiotextInputEditText,worksAtEdit;

    private SwitchMaterial switch_MusicLink,switch_fb,switch_twitter,switch_insta,switch_youtube,switch_tiktok,switch_web,switch_biographie;

    private TextInputLayout  inputLayoutBiographie, inputLayoutFacebook,inputLayoutWorksAt ,inputLayoutInstagram,inputLayoutTwitter,inputLayoutYoutube,inputLayoutMusicLink,
            inputLayoutTiktok,inputLayoutWeb,inputLayoutNameForTimeline  ;


    private ViewGroup rootView;
    private boolean okForSave;
    public static Uri UriGlobal;
    /**
     * Profile being edited. It is set by the one-argument constructor, and onCreateView falls back
     * to ParseUser.getCurrentUser() when it is still null.
     */
    private ParseUser user;
    /**
     * The user's "userConfiguration" object, holding the Enable* flags and WorksAt. It stays null
     * when no user is found, and initFieldData and saveStageData dereference it without a check.
     */
    private ParseObject userConfig;

    private Boolean isImage = false;
    /**
     * Content Uri of the last successful crop, read by saveStageData only while imageHasChanged is
     * true.
     */
    private Uri imageUri = null;
    /**
     * Set by a successful crop and cleared by saveStageData just before the image is converted, so
     * one crop is uploaded by at most one save.
     */
    private Boolean imageHasChanged = false;


    /**
     * Used when the fragment system recreates the fragment. user is then null and onCreateView
     * uses the current ParseUser instead.
     */
    public FragmentEditTalentScout() {
    }

    public FragmentEditTalentScout(ParseUser user) {
        //Constructor store argument in member variable
        this.user = user;
    }

    //LifeCycle fucntion

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Runs on every resume, including the return from the bio editor or the image screens, so
        // the toolbar event is posted again each time.
        super.onResume();
        ArrayList<String> param = new ArrayList<String>();
        EventBus.getDefault().post(new EventBusToolbarTop(false, param));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the window resize when the keyboard opens so lower fields stay reachable. It goes
        // through the static window held by InitialActivity, so that field must already be set.
        InitialActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_edit_stage_new, container, false);

        // Both typefaces are read from assets each time the view is created.
        Typeface tfBold = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-bold.ttf");
        Typeface tfSemibold = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-semibold.ttf");

        isImage=false;

        //stock views
        title_section=rootView.findViewById(R.id.title_section);
        saveChange = rootView.findViewById(R.id.save);
        avatar = rootView.findViewById(R.id.avatar);

        namefortimelineEdit=rootView.findViewById(R.id.namefortimelineEdit);
        FacebookEditText=rootView.findViewById(R.id.FacebookEditText);
        MusicLinkEditText=rootView.findViewById(R.id.MusicLinkEditText);
        TwitterEditText=rootView.findViewById(R.id.TwitterEditText);
        InstagramEditText=rootView.findViewById(R.id.InstagramEditText);
        YoutubeEditText=rootView.findViewById(R.id.YoutubeEditText);
        WebEditText = rootView.findViewById(R.id.WebEditText);
        TiktokEditText = rootView.findViewById(R.id.TiktokEditText);
        worksAtEdit = rootView.findViewById(R.id.worksAtEdit);
        BiotextInputEditText=rootView.findViewById(R.id.BiotextInputEditText);

        inputLayoutMusicLink=rootView.findViewById(R.id.inputLayoutMusicLink);
        inputLayoutFacebook=rootView.findViewById(R.id.inputLayoutFacebook);
        inputLayoutInstagram=rootView.findViewById(R.id.inputLayoutInstagram);
        inputLayoutTwitter=rootView.findViewById(R.id.inputLayoutTwitter);
        inputLayoutYoutube=rootView.findViewById(R.id.inputLayoutYoutube);
        inputLayoutTiktok=rootView.findViewById(R.id.inputLayoutTiktok);
        inputLayoutWeb=rootView.findViewById(R.id.inputLayoutWeb);
        inputLayoutWorksAt = rootView.findViewById(R.id.inputLayoutWorksAt);
        inputLayoutBiographie = rootView.findViewById(R.id.inputLayoutBiographie);
        inputLayoutNameForTimeline=rootView.findViewById(R.id.inputLayoutNameForTimeline);

        switch_biographie=rootView.findViewById(R.id.switch_biographie);
        switch_MusicLink=rootView.findViewById(R.id.switch_MusicLink);
        switch_fb=rootView.findViewById(R.id.switch_fb);
        switch_twitter=rootView.findViewById(R.id.switch_twitter);
        switch_insta=rootView.findViewById(R.id.switch_insta);
        switch_youtube=rootView.findViewById(R.id.switch_youtube);
        switch_web=rootView.findViewById(R.id.switch_web);
        switch_tiktok=rootView.findViewById(R.id.switch_tiktok);

        //init text
        initText();

        inputLayoutWorksAt.setVisibility(View.VISIBLE);

        //stock userConfig
        if(user == null) {
            user = ParseUser.getCurrentUser();
        }
        if(user != null) {
            userConfig = user.getParseObject("userConfiguration");
        }

        //set Font to Views
        title_section.setTypeface(tfBold);
        saveChange.setTypeface(tfSemibold);

        //init field
        if(ParseUser.getCurrentUser() != null) {
            namefortimelineEdit.setText(user.getUsername());

            // Picasso is called only when the file exists and its URL is neither null nor empty;
            // otherwise the layout's default avatar stays.
            if (ParseUser.getCurrentUser().getParseFile("imgUser") != null && ParseUser.getCurrentUser().getParseFile("imgUser").getUrl()!=null && !ParseUser.getCurrentUser().getParseFile("imgUser").getUrl().isEmpty()) {
                Picasso.get().load(ParseUser.getCurrentUser().getParseFile("imgUser").getUrl())
                        .transform(new CircleTransform()).into(avatar);
            }
        }

        initFieldData();

        //set button listener
        saveChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkProcessToSave();
            }
        });

        InstagramEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Works with initFieldData: a stored value hides the prefix, and clearing the field
            // puts "instagram.com/" back. Once the prefix is hidden, typing new text does not hide
            // it again.
            @Override
            public void afterTextChanged(Editable editable) {
                // Vérifier si le texte est vide
                if (editable.length() == 0) {
                    // Réinitialiser le préfixe à "instagram.com/"
                    inputLayoutInstagram.setPrefixText("instagram.com/");
                }
            }
        });

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the gallery picker inside a chooser. The result comes back in chooseImage,
                // which hands it to the crop screen.
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                chooseImage.launch(Intent.createChooser(i, "Select media"));
            }
        });

        BiotextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bio text is edited in another fragment chosen by the "EDITBIOUSER" event. This
                // field only opens it, and checkBio reads the saved "bio" value, not this field.
                EventBus.getDefault().post(new EventBusChangeFragment("EDITBIOUSER",user));
            }
        });


        return rootView;
    }

    /**
     * Registered as a field initializer so it happens while the fragment is being created, which
     * registerForActivityResult requires. A cancelled pick or one with no data is ignored without
     * feedback.
     */
    ActivityResultLauncher<Intent> chooseImage = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result != null) {
                if (result.getData() != null) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Uri uri = result.getData().getData();
                        // Crop options are built from the picked Uri and the static
                        // InitialActivity activity, and the crop result arrives in
                        // cropImageActivityResultLauncher.
                        CropImageContractOptions options = new ImageUtils().getCropOptions(uri, InitialActivity.sActivity);
                        cropImageActivityResultLauncher.launch(options);
                    }
                }
            }
        }
    });

    ActivityResultLauncher<CropImageContractOptions> cropImageActivityResultLauncher = registerForActivityResult(new CropImageContract(), new ActivityResultCallback<CropImageView.CropResult>() {
        @Override
        public void onActivityResult(CropImageView.CropResult result) {
            // On success only the local preview and the flag change. Nothing is uploaded until the
            // save button is pressed.
            if (result.isSuccessful()) {
                imageUri = result.getUriContent();
                Picasso.get().load(imageUri).transform(new CircleTransform()).into(avatar);
                imageHasChanged=true;
            } else {
                Snackbar.make(rootView, "An error occured, please try again", Snackbar.LENGTH_LONG).setBackgroundTint(getResources().getColor(R.color.green_obvino)).setTextColor(getResources().getColor(R.color.white)).show();
            }
        }
    });


    /**
     * Fills every edit text from the user's string fields and every switch from userConfig.
     * ParseObject.getBoolean gives false for a missing key, so a new configuration shows all
     * switches off.
     */
    private void initFieldData(){
        MusicLinkEditText.setText(user.getString("Stream"));
        FacebookEditText.setText(user.getString("Facebook"));
        TwitterEditText.setText(user.getString("Twitter"));

        worksAtEdit.setText(userConfig.getString("WorksAt"));

        if(user.getString("Instagram") != null && !user.getString("Instagram").equals("")){
            inputLayoutInstagram.setPrefixText("");
        }
        InstagramEditText.setText(user.getString("Instagram"));
        YoutubeEditText.setText(user.getString("Youtube"));
        TiktokEditText.setText(user.getString("Tiktok"));
        WebEditText.setText(user.getString("Website"));

        switch_biographie.setChecked(userConfig.getBoolean("EnableBiographie"));
        switch_MusicLink.setChecked(userConfig.getBoolean("EnableStream"));
        switch_fb.setChecked(userConfig.getBoolean("EnableFacebook"));
        switch_twitter.setChecked(userConfig.getBoolean("EnableTwitter"));
        switch_insta.setChecked(userConfig.getBoolean("EnableInstagram"));
        switch_youtube.setChecked(userConfig.getBoolean("EnableYoutube"));
        switch_web.setChecked(userConfig.getBoolean("EnableWebsite"));
        switch_tiktok.setChecked(userConfig.getBoolean("EnableTiktok"));

    }


    /**
     * A section's field is required only while its switch is on. When empty, the layout gets a
     * single-space error, which shows the error state without message text, and false is returned.
     * Otherwise any earlier error is cleared. Example: switch_fb on with an empty Facebook field
     * returns false and marks inputLayoutFacebook.
     */
    private boolean checkForm(SwitchMaterial sw,TextInputLayout lay, TextInputEditText txt){
        if(sw.isChecked()){
            Timber.i("click save switch");
            if(txt.getText() ==  null || txt.getText().toString().equals("")){
                Timber.i("click save switch aaaa ");
                lay.setError( " " );
                return false;
            }else{
                lay.setError(null);
            }
        }else{
            lay.setError(null);
        }
        return  true;
    }

    /**
     * Same empty check as checkForm, but with no switch: the username is always required.
     */
    private boolean checkNameStage(TextInputLayout lay, TextInputEditText txt){
        if(txt.getText() ==  null || txt.getText().toString().equals("")){
            lay.setError( " " );
            return false;
        }else{
            lay.setError(null);
        }
        return  true;
    }

    /**
     * Checks the saved "bio" value on user, since the bio is edited elsewhere. With the switch on
     * and no saved bio, the error goes on the edit text itself, not on inputLayoutBiographie.
     */
    private boolean checkBio(){
        if(switch_biographie.isChecked()){
            if(user.getString("bio") ==  null || user.getString("bio").equals("")){
                BiotextInputEditText.setError( " " );
                return false;
            }else{
                BiotextInputEditText.setError(null);
            }
        }else{
            BiotextInputEditText.setError(null);
        }
        return  true;
    }


    private void checkProcessToSave(){
        // The && chain stops at the first failing check, so later fields keep whatever error state
        // they had. If the username is empty, the bio and link fields are neither checked nor
        // cleared on that tap.
        if(checkNameStage(inputLayoutNameForTimeline,namefortimelineEdit) && //check is input have value or not null
                checkBio() &&
                checkForm(switch_MusicLink,inputLayoutMusicLink,MusicLinkEditText) &&
                checkForm(switch_fb,inputLayoutFacebook,FacebookEditText) &&
                checkForm(switch_twitter,inputLayoutTwitter,TwitterEditText) &&
                checkForm(switch_insta,inputLayoutInstagram,InstagramEditText) &&
                checkForm(switch_youtube,inputLayoutYoutube,YoutubeEditText) &&
                checkForm(switch_tiktok,inputLayoutTiktok,TiktokEditText) &&
                checkForm(switch_web,inputLayoutWeb,WebEditText)
        ){
            saveStageData();
        }
    }

    private String checkUrlAndGetValue(TextInputEditText txtedit){
        if(txtedit.getText() != null && !txtedit.getText().toString().isEmpty() && !ActivityLogSign.checkUrl(txtedit.getText().toString())){
            return "https://"+ txtedit.getText().toString();
        }else{
            return txtedit.getText().toString();
        }
    }

    private void saveStageData(){
        // Name stays null for empty text, and the null check below then skips the "username"
        // write. checkNameStage has already required a value before this runs.
        String Name = null;
        if(namefortimelineEdit.getText() != null && !namefortimelineEdit.getText().toString().equals("")){
                Name = namefortimelineEdit.getText().toString();
        }

        String workAt = null;
        if(worksAtEdit.getText() != null && !worksAtEdit.getText().toString().equals("")){
            workAt = worksAtEdit.getText().toString();
        }

        String streamSplit = checkUrlAndGetValue(MusicLinkEditText);
        String fbSplit = checkUrlAndGetValue(FacebookEditText);
        String twSplit = checkUrlAndGetValue(TwitterEditText);
        String utbSplit = checkUrlAndGetValue(YoutubeEditText) ;
        String tiktokSplit = checkUrlAndGetValue(TiktokEditText);
        String websiteSpliteString = checkUrlAndGetValue(WebEditText);


        //instagram case
        String instaSplit;
        if(InstagramEditText.getText() != null && !InstagramEditText.getText().toString().isEmpty() && !ActivityLogSign.checkUrl(InstagramEditText.getText().toString())){
            instaSplit = "https://www.instagram.com/"+ InstagramEditText.getText().toString();
        }else{
            instaSplit = InstagramEditText.getText().toString();
        }


        //save value image setup
        if(imageHasChanged){
            // The flag is cleared before conversion, so a failed user save below does not resend
            // this image on the next save unless a new crop is made.
            imageHasChanged=false;
            ImageUtils imageUtils = new ImageUtils();
            ParseFile userimage = imageUtils.uriToParsefileForProfil(imageUri);
            // The image is put on the current user and uploaded with the user save below, not
            // saved on its own.
            ParseUser.getCurrentUser().put("imgUser",userimage);

        }

        //save value
        if(Name != null) {
            ParseUser.getCurrentUser().put("username", Name);
        }

        ParseUser.getCurrentUser().put("Stream",streamSplit.replace(" ",""));
        userConfig.put("EnableStream", switch_MusicLink.isChecked());

        ParseUser.getCurrentUser().put("Facebook",fbSplit.replace(" ",""));
        userConfig.put("EnableFacebook", switch_fb.isChecked());

        ParseUser.getCurrentUser().put("Twitter",twSplit.replace(" ",""));
        userConfig.put("EnableTwitter", switch_twitter.isChecked());

        ParseUser.getCurrentUser().put("Instagram",instaSplit.replace(" ",""));
        userConfig.put("EnableInstagram", switch_insta.isChecked());

        ParseUser.getCurrentUser().put("Youtube",utbSplit.replace(" ",""));
        userConfig.put("EnableYoutube", switch_youtube.isChecked());

        ParseUser.getCurrentUser().put("Website",websiteSpliteString.replace(" ",""));
        userConfig.put("EnableWebsite", switch_web.isChecked());


        ParseUser.getCurrentUser().put("Tiktok",tiktokSplit.replace(" ",""));
        userConfig.put("EnableTiktok", switch_tiktok.isChecked());

        // Only the visibility flag is written here. The bio text itself is saved by the bio
        // editing screen.
        userConfig.put("EnableBiographie", switch_biographie.isChecked());

        // Raw text is written, so an empty field stores "", not null.
        userConfig.put("WorksAt",worksAtEdit.getText().toString());


        // userConfig is saved only after the user save has succeeded. The userConfig result then
        // decides whether the success snackbar shows and the screen is popped.
        ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // If the user save fails, the error is logged and shown, and userConfig is not
                // saved. The values put above stay on the local objects.
                if (e != null) {
                    Timber.e(e);
                    EventBus.getDefault().post(new SnackbarToShowEvent(e.getMessage()));
                    return;
                }
                userConfig.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // A userConfig failure posts and logs nothing, so the screen simply stays
                        // open.
                        if (e == null) {
                            EventBus.getDefault().post(new SnackbarToShowEvent(MyApplication.sContext.getString(R.string.successfullyModified)));
                            // Leaves the screen through the static activity's fragment manager,
                            // returning to the previous fragment.
                            InitialActivity.sActivity.fragmentManager.popBackStack();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sets the title and two hints in code, using resources for all but the hard-coded "Username"
     * hint. It needs the views already bound and the fragment attached so getString works.
     */
    private void initText(){
        title_section.setText(getString(R.string.defLabelEditMyProfile));
        inputLayoutMusicLink.setHint(getString(R.string.defLabelMusicLink));
        inputLayoutNameForTimeline.setHint("Username");
    }
}

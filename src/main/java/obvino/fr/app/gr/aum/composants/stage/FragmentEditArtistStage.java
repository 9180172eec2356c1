/*
 * Edits an artist's stage profile: the display name, the avatar image, the business email and a
 * set of stream and social links, each with an enable switch, plus a switch for the biography.
 * onCreateView binds the views and fills them from the current user, the shared
 * InitialActivity.appManaged object and the "appConfig" object linked from the stage data. It then
 * wires the save button, the avatar picker and the bio tap. Saving runs a chain of checks that
 * stops at the first failure, then writes the email to the user, the image and name to appManaged,
 * and the links with their switch states to appConfig, each saved in the background. Picking an
 * avatar chains two result launchers, a gallery pick and then a crop, and the crop result is held
 * until the next save.
 */
package obvino.fr.app.gr.aum.composants.stage;

import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.common.CircleTransform;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.distribution.commonMethod.CommonMethod;
import obvino.fr.app.gr.aum.composants.onBoarding.ActivityLogSign;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.eventbus.EventBusHideBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;
import obvino.fr.app.gr.aum.utils.ImageUtils;
import obvino.fr.app.gr.aum.utils.Utils;

import timber.log.Timber;

public class FragmentEditArtistStage extends Fragment {

  private TextView title_section, saveChange;
  private ImageView avatar;
  private TextInputEditText namefortimelineEdit, FacebookEditText, MusicLinkEditText, TwitterEditText, InstagramEditText, YoutubeEditText, WebEditText, TiktokEditText, editBusinessEmail, BiotextInputEditText;
  private TextInputLayout inputLayoutMusicLink, inputLayoutFacebook, inputLayoutInstagram, inputLayoutTwitter, inputLayoutYoutube, inputLayoutTiktok, inputBusinessEmail, inputLayoutWeb, inputLayoutBiographie, inputLayoutNameForTimeline;
  private Boolean isImage = false;
  private ViewGroup rootView;
  /**
   * Stage data from the constructor. onCreateView reads its "appConfig" pointer from it, and both
   * checkBio and the bio tap handler read its "bio" object.
   */
  private ParseObject stageParseObject;
  private ParseObject appConfig;
  private Uri imageUri = null;
  private SwitchMaterial switch_MusicLink, switch_fb, switch_twitter, switch_insta, switch_youtube, switch_tiktok, switch_web, switch_biographie;
  /**
   * Set to true only by a successful crop and cleared only after appManaged saves, so it decides
   * whether saveStageData uploads imageUri.
   */
  private Boolean imageHasChanged = false;
  public static Uri UriGlobal;

  public FragmentEditArtistStage(ParseObject stageData) {
    this.stageParseObject = stageData;
  }

  /**
   * The framework rebuilds fragments through the no-argument constructor. This one falls back to
   * the shared InitialActivity.appManaged object, read at the moment of construction.
   */
  public FragmentEditArtistStage() {
    this(InitialActivity.appManaged);
  }

  @Override
  public void onStart() {
    super.onStart();

  }

  @Override
  public void onResume() {
    super.onResume();
    ArrayList<String> str = new ArrayList<>();
    // Posted on every resume, including when the fragment is shown again after the bio editor
    // closes, so the bottom navigation stays hidden and the top toolbar gets its false flag with
    // an empty list.
    EventBus.getDefault().post(new EventBusHideBottomNav(true));
    EventBus.getDefault().post(new EventBusToolbarTop(false, str));
  }

  @Override
  public void onPause() {
    super.onPause();
  }


  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    // ADJUST_RESIZE shrinks the layout when the keyboard opens, so the lower link fields can be
    // scrolled to instead of being covered.
    InitialActivity.window.setSoftInputMode(
      WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    rootView =
      (ViewGroup) inflater.inflate(R.layout.fragment_edit_stage_new, container, false);
    Typeface.createFromAsset(MyApplication.sContext.getAssets(),
      "fonts/sf-pro-text-semibold.ttf");
    Typeface BoldSFPROTEXT =
      Typeface.createFromAsset(MyApplication.sContext.getAssets(),
        "fonts/sf-pro-text-bold.ttf");
    Typeface SemiBoldSFPROTEXT =
      Typeface.createFromAsset(MyApplication.sContext.getAssets(),
        "fonts/sf-pro-text-semibold.ttf");
    isImage = false;
    title_section = rootView.findViewById(R.id.title_section);
    saveChange = rootView.findViewById(R.id.save);
    avatar = rootView.findViewById(R.id.avatar);
    namefortimelineEdit = rootView.findViewById(R.id.namefortimelineEdit);
    FacebookEditText = rootView.findViewById(R.id.FacebookEditText);
    MusicLinkEditText = rootView.findViewById(R.id.MusicLinkEditText);
    TwitterEditText = rootView.findViewById(R.id.TwitterEditText);
    InstagramEditText = rootView.findViewById(R.id.InstagramEditText);
    YoutubeEditText = rootView.findViewById(R.id.YoutubeEditText);
    WebEditText = rootView.findViewById(R.id.WebEditText);
    TiktokEditText = rootView.findViewById(R.id.TiktokEditText);
    editBusinessEmail = rootView.findViewById(R.id.editBusinessEmail);
    BiotextInputEditText = rootView.findViewById(R.id.BiotextInputEditText);
    inputLayoutMusicLink = rootView.findViewById(R.id.inputLayoutMusicLink);
    inputLayoutFacebook = rootView.findViewById(R.id.inputLayoutFacebook);
    inputLayoutInstagram = rootView.findViewById(R.id.inputLayoutInstagram);
    inputLayoutTwitter = rootView.findViewById(R.id.inputLayoutTwitter);
    inputLayoutYoutube = rootView.findViewById(R.id.inputLayoutYoutube);
    inputLayoutTiktok = rootView.findViewById(R.id.inputLayoutTiktok);
    inputBusinessEmail = rootView.findViewById(R.id.inputBusinessEmail);
    inputLayoutWeb = rootView.findViewById(R.id.inputLayoutWeb);
    inputLayoutBiographie = rootView.findViewById(R.id.inputLayoutBiographie);
    inputLayoutNameForTimeline = rootView.findViewById(R.id.inputLayoutNameForTimeline);
    switch_biographie = rootView.findViewById(R.id.switch_biographie);
    switch_MusicLink = rootView.findViewById(R.id.switch_MusicLink);
    switch_fb = rootView.findViewById(R.id.switch_fb);
    switch_twitter = rootView.findViewById(R.id.switch_twitter);
    switch_insta = rootView.findViewById(R.id.switch_insta);
    switch_youtube = rootView.findViewById(R.id.switch_youtube);
    switch_tiktok = rootView.findViewById(R.id.switch_tiktok);
    switch_web = rootView.findViewById(R.id.switch_web);
    // appConfig is fetched only when stage data exists, but initFieldData below reads appConfig
    // without a null check.
    if (stageParseObject != null) {
      appConfig = stageParseObject.getParseObject("appConfig");
    }
    title_section.setTypeface(BoldSFPROTEXT);
    saveChange.setTypeface(SemiBoldSFPROTEXT);
    if (ParseUser.getCurrentUser() != null) {
      // For an account manager, the name and avatar come from appManaged ("NameForTimeline",
      // "Image"). For any other user, only the avatar is loaded, from the user's "imgUser" file,
      // and the name field is left empty, which fails checkNameStage until the user types a name.
      if (ParseUser.getCurrentUser().getBoolean("accountManager")) {
        namefortimelineEdit.setText(InitialActivity.appManaged.getString(
          "NameForTimeline"));
        if (InitialActivity.appManaged.getParseFile("Image") != null) {
          Picasso.get().load(InitialActivity.appManaged.getParseFile("Image").getUrl()).transform(new CircleTransform()).into(avatar);
        }
      } else {
        // The file, its URL and the URL's emptiness are each checked before Picasso loads it,
        // because a blank URL cannot be loaded.
        if (ParseUser.getCurrentUser().getParseFile("imgUser") != null && ParseUser.getCurrentUser().getParseFile("imgUser").getUrl() != null && !ParseUser.getCurrentUser().getParseFile("imgUser").getUrl().isEmpty()) {
          Picasso.get().load(ParseUser.getCurrentUser().getParseFile("imgUser").getUrl()).transform(new CircleTransform()).into(avatar);
        }
      }
      // The business email always comes from the user, whatever the account type, and
      // saveStageData writes it back there.
      if (ParseUser.getCurrentUser().getString("businessEmail") != null) {
        editBusinessEmail.setText(ParseUser.getCurrentUser().getString("businessEmail"));
      }
    }

    // initText sets labels before initFieldData fills values. Both run before the watchers below
    // are attached, so filling the fields triggers none of them.
    initText();
    initFieldData();
    saveChange.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        checkProcessToSave();
      }
    });

    // This watcher is attached after initFieldData, so the stored value set there does not restore
    // the prefix; only a later edit that empties the field does.
    InstagramEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Show the Instagram prefix again once the field is cleared
        if (s.length() == 0) {
          inputLayoutInstagram.setPrefixText("instagram.com/");
        }
      }
    });

    avatar.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // Opens a picker over the device's image store inside a chooser. The result goes to
        // chooseImage, which hands it to the crop step.
        Intent sharingIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        chooseImage.launch(Intent.createChooser(sharingIntent, "Select media"));
      }
    });

    BiotextInputEditText.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {

        // The bio is not edited inline. A tap posts an EDITBIO event carrying the stage's "bio"
        // object, the same object checkBio reads when saving.
        EventBus.getDefault().post(new EventBusChangeFragment("EDITBIO", stageParseObject.getParseObject("bio")));
      }
    });


    return rootView;
  }

  private void initFieldData() {

    // Each text field takes the matching appConfig string and each switch its "Enable…" boolean,
    // and Parse's getBoolean gives false for a missing key.
    MusicLinkEditText.setText(appConfig.getString("Stream"));
    FacebookEditText.setText(appConfig.getString("Facebook"));
    TwitterEditText.setText(appConfig.getString("Twitter"));
    if (appConfig.getString("Instagram") != null && !appConfig.getString(
      "Instagram").equals("")) {
      inputLayoutInstagram.setPrefixText("");
    }
    InstagramEditText.setText(appConfig.getString("Instagram"));
    YoutubeEditText.setText(appConfig.getString("Youtube"));
    TiktokEditText.setText(appConfig.getString("Tiktok"));
    WebEditText.setText(appConfig.getString("Website"));
    switch_biographie.setChecked(appConfig.getBoolean("EnableBiographie"));
    switch_MusicLink.setChecked(appConfig.getBoolean("EnableStream"));
    switch_fb.setChecked(appConfig.getBoolean("EnableFacebook"));
    switch_twitter.setChecked(appConfig.getBoolean("EnableTwitter"));
    switch_insta.setChecked(appConfig.getBoolean("EnableInstagram"));
    switch_youtube.setChecked(appConfig.getBoolean("EnableYoutube"));
    switch_web.setChecked(appConfig.getBoolean("EnableWebsite"));
    switch_tiktok.setChecked(appConfig.getBoolean("EnableTiktok"));

  }

  // An enabled link must not be empty
  private boolean checkForm(SwitchMaterial switchValue, TextInputLayout inputLayout,
                            TextInputEditText editText) {

    // An unchecked switch always passes and clears any earlier error. A checked switch needs
    // non-empty text, and the error is a single space, which marks the field red without message
    // text.
    if (switchValue.isChecked()) {
      Timber.i("click save " + "switch");
      if (editText.getText() != null && !editText.getText().toString().equals("")) {
        inputLayout.setError(null);
        return true;
      } else {
        Timber.i("click save " + "switch aaaa ");
        inputLayout.setError(" ");
        return false;
      }

    } else {
      inputLayout.setError(null);
      return true;
    }

  }

  /**
   * The stage name is required whatever the switches say, with the same blank-error marking as
   * checkForm.
   */
  private boolean checkNameStage(TextInputLayout inputNameStage,
                                 TextInputEditText editText) {

    if (editText.getText() != null && !editText.getText().toString().equals("")) {
      inputNameStage.setError(null);
      return true;
    } else {
      inputNameStage.setError(" ");
      return false;
    }

  }

  private boolean checkBio() {
    // The content is read from the stage's "bio" object, not from the visible field. Enabling the
    // biography therefore fails until that object holds non-empty "Content" from the bio editor.
    if (switch_biographie.isChecked()) {
      if (stageParseObject.getParseObject("bio").getString("Content") != null && !stageParseObject.getParseObject("bio").getString(
        "Content").equals("")) {
        BiotextInputEditText.setError(null);
        return true;
      } else {
        BiotextInputEditText.setError(" ");
        return false;
      }

    } else {
      BiotextInputEditText.setError(null);
      return true;
    }

  }

  private void checkProcessToSave() {
    // && stops at the first failing check, so only that field gets its error and later fields keep
    // whatever error they had before. The order is name, email present, email valid, bio, then the
    // links in layout order.
    if (checkNameStage(inputLayoutNameForTimeline, namefortimelineEdit)
          && CommonMethod.testField(inputBusinessEmail, editBusinessEmail, null)
          && Utils.isEmailValidWithError(inputBusinessEmail, editBusinessEmail, null)
          && checkBio()
          && checkForm(switch_MusicLink, inputLayoutMusicLink, MusicLinkEditText)
          && checkForm(switch_fb, inputLayoutFacebook, FacebookEditText)
          && checkForm(switch_twitter, inputLayoutTwitter, TwitterEditText)
          && checkForm(switch_insta, inputLayoutInstagram, InstagramEditText)
          && checkForm(switch_youtube, inputLayoutYoutube, YoutubeEditText)
          && checkForm(switch_tiktok, inputLayoutTiktok, TiktokEditText)
          && checkForm(switch_web, inputLayoutWeb, WebEditText)) {

      saveStageData();

    }
  }

  // Prepends "https://" when the text is not already a URL
  private String checkUrlAndGetValue(TextInputEditText editText){
    if (editText.getText() != null && !editText.getText().toString().isEmpty() && !ActivityLogSign.checkUrl(editText.getText().toString())){
      return "https://" + editText.getText().toString();
    } else {
      return editText.getText().toString();
    }
  }
  private void saveStageData() {
    // Stays null when the field is empty, so NameForTimeline is then left untouched. Validation
    // already requires a name, though.
    String nameStage = null;
    if (namefortimelineEdit.getText() != null && !namefortimelineEdit.getText()
      .toString()
      .equals("")) {
      nameStage = namefortimelineEdit.getText().toString();
    }
    // An empty email skips the write. The user is saved on its own, with no callback,
    // independently of the two saves below.
    if (editBusinessEmail.getText() != null && !editBusinessEmail.getText()
      .toString()
      .equals("")) {
      if (ParseUser.getCurrentUser() != null) {
        ParseUser.getCurrentUser().put("businessEmail",
          editBusinessEmail.getText().toString());
        ParseUser.getCurrentUser().saveInBackground();
      }
    }

    String facebookUrl = checkUrlAndGetValue(FacebookEditText);
    String MusicUrl = checkUrlAndGetValue(MusicLinkEditText);
    String TwitterUrl = checkUrlAndGetValue(TwitterEditText);
    String YoutubeUrl = checkUrlAndGetValue(YoutubeEditText);
    String TikTokUrl = checkUrlAndGetValue(TiktokEditText);
    String webUrl = checkUrlAndGetValue(WebEditText);
    String InstagramUrl = "";
    if (InstagramEditText.getText() != null && !InstagramEditText.getText().toString().isEmpty() && !ActivityLogSign.checkUrl(
      InstagramEditText.getText().toString())) {
      InstagramUrl = "https://www.instagram.com/" + InstagramEditText.getText().toString();

    } else {
      InstagramUrl = InstagramEditText.getText().toString();
    }
    // Only set after a successful crop. The flag is reset once the managed app has saved, so a
    // failed save keeps the new image pending for the next save.
    if (imageHasChanged) {
      // Converts the cropped content URI into a ParseFile via ImageUtils before the managed app is
      // saved.
      InitialActivity.appManaged.put("Image", new ImageUtils().uriToParsefileForProfil(imageUri));
    }

    if (nameStage != null) {
      InitialActivity.appManaged.put("NameForTimeline", nameStage);
    }


    // The appManaged and appConfig saves run in parallel. A failure here shows a snackbar but does
    // not stop the appConfig save, and closing the screen depends only on the appConfig callback.
    InitialActivity.appManaged.saveInBackground(new SaveCallback() {
      @Override
      public void done(ParseException e) {
        if (e == null) {
          imageHasChanged = false;
        } else {
          Timber.e(e, "managed app save failed");
          EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
        }
      }
    });
    appConfig.put("Stream", MusicUrl.replace(" ", ""));
    appConfig.put("EnableStream", switch_MusicLink.isChecked());
    appConfig.put("Facebook", facebookUrl.replace(" ", ""));
    appConfig.put("EnableFacebook", switch_fb.isChecked());
    appConfig.put("Twitter", TwitterUrl.replace(" ", ""));
    appConfig.put("EnableTwitter", switch_twitter.isChecked());
    appConfig.put("Instagram", InstagramUrl.replace(" ", ""));
    appConfig.put("EnableInstagram", switch_insta.isChecked());
    appConfig.put("Youtube", YoutubeUrl.replace(" ", ""));
    appConfig.put("EnableYoutube", switch_youtube.isChecked());
    appConfig.put("Website", webUrl.replace(" ", ""));
    appConfig.put("EnableWebsite", switch_web.isChecked());
    appConfig.put("Tiktok", TikTokUrl.replace(" ", ""));
    appConfig.put("EnableTiktok", switch_tiktok.isChecked());
    appConfig.put("EnableBiographie", switch_biographie.isChecked());
    // On success this posts a confirmation snackbar and pops the back stack through the activity's
    // fragment manager. This callback shows nothing when the save fails, so the screen stays open.
    appConfig.saveInBackground(new SaveCallback() {
      @Override
      public void done(ParseException e) {
        if (e == null) {
          EventBus.getDefault().post(new SnackbarToShowEvent(MyApplication.sContext.getString(R.string.successfullyModified)));
          InitialActivity.sActivity.fragmentManager.popBackStack();
        }
      }
    });


  }

  private void initText() {

    // The title and two hints are set in code. The other labels come from the layout.
    title_section.setText(getString(R.string.defLabelEditMyStage));
    inputLayoutNameForTimeline.setHint("Stage name");
    inputLayoutMusicLink.setHint(getString(R.string.defLabelMusicLink));

  }

  /**
   * Registered in a field initializer, because AndroidX requires registerForActivityResult to be
   * called before the fragment is started.
   */
  ActivityResultLauncher<Intent> chooseImage = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
    new ActivityResultCallback<ActivityResult>() {
      @Override
      public void onActivityResult(ActivityResult result) {
        // A cancelled pick, or one with no data, is ignored and the avatar stays as it was.
        if (result != null && result.getData() != null) {
          if(result.getResultCode() == RESULT_OK) {
            Uri selectedImageUri = result.getData().getData();
            // Crop options for the picked image are built by ImageUtils and launched into the
            // second launcher, which handles the cropped result.
            CropImageContractOptions cropImageContractOptions = new ImageUtils().getCropOptions(selectedImageUri, InitialActivity.sActivity);

            cropImageActivityResultLauncher.launch(cropImageContractOptions);

          }
        }


      }
    });


  ActivityResultLauncher<CropImageContractOptions> cropImageActivityResultLauncher = registerForActivityResult(new CropImageContract(),
    new ActivityResultCallback<CropImageView.CropResult>() {
      @Override
      public void onActivityResult(CropImageView.CropResult result) {
        // On success the content URI is kept, shown as a circular preview and marked as changed,
        // but nothing is uploaded until save. A failed crop shows a snackbar in the app's colors.
        if (result.isSuccessful()) {
          imageUri = result.getUriContent();
          Picasso.get()
            .load(imageUri)
            .transform(new CircleTransform())
            .into(avatar);
          imageHasChanged = true;
        } else {
          Snackbar.make(rootView, "An error occured, please try again", Snackbar.LENGTH_LONG)
            .setBackgroundTint(getResources().getColor(R.color.green_obvino))
            .setTextColor(getResources().getColor(R.color.white))
            .show();
        }

      }
    });

  private boolean okForSave = false;
}

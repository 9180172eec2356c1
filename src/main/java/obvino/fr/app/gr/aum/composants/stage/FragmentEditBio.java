/*
 * Edits a biography text. The constructor chosen decides the source: a ParseUser's "bio" string or
 * a bio ParseObject's "Content". For an account manager, the field is filled from the passed
 * object, and only when the appManaged "bio" also has content. For other users it is filled from
 * the passed user. Save hands the current text to BioAPI.updateBio whatever the account type.
 */
package obvino.fr.app.gr.aum.composants.stage;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseObject;
import com.parse.ParseUser;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.BioAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.di.app.MyApplication;

public class FragmentEditBio extends Fragment {

  private ViewGroup rootView;
  private TextView title_section, save;
  private ParseUser user = null;
  private ParseObject biographie = null;
  private TextInputEditText BioEditText;
  private TextInputLayout inputLayoutBio;

  /**
   * Each constructor sets at most one source. The other stays null, and onCreateView uses
   * whichever matches the account type.
   */
  public FragmentEditBio() {
  }

  public FragmentEditBio(ParseUser user) {
    this.user = user;
  }

  public FragmentEditBio(ParseObject biographie) {
    this.biographie = biographie;
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    Typeface.createFromAsset(MyApplication.sContext.getAssets(),
      "fonts/sf-pro-text-regular.ttf");
    // ADJUST_RESIZE keeps the multi-line bio field visible above the keyboard.
    InitialActivity.window.setSoftInputMode(
      WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    Typeface BoldSFPROTEXT = Typeface.createFromAsset(MyApplication.sContext.getAssets(),
      "fonts/sf-pro-text-bold.ttf");
    rootView =
      (ViewGroup) inflater.inflate(R.layout.fragment_edit_bio, container, false);
    title_section = rootView.findViewById(R.id.title_section);
    save = rootView.findViewById(R.id.save);
    inputLayoutBio = rootView.findViewById(R.id.inputLayoutBio);
    BioEditText = rootView.findViewById(R.id.BioEditText);
    title_section.setTypeface(BoldSFPROTEXT);
    title_section.setText(getString(R.string.defTitleSectionEditBio));
    // The save button uses the activity's shared typeface holder rather than loading the font file
    // here.
    save.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
    if (ParseUser.getCurrentUser() != null) {
      if (ParseUser.getCurrentUser().getBoolean("accountManager")) {
        ParseObject managedBio = InitialActivity.appManaged.getParseObject("bio");
        // Three conditions must all hold: appManaged's bio exists, it has content, and an object
        // was passed in. The text shown still comes from the passed object, which may be a
        // different object from appManaged's bio.
        if (managedBio != null && managedBio.getString("Content") != null
          && biographie != null) {
          BioEditText.setText(biographie.getString("Content"));
        }

      } else {
        // user stays null when another constructor was used, and the field is then left empty.
        if (this.user != null){
          BioEditText.setText(user.getString("bio"));
        }
      }

    }
    save.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A new BioAPI is made on each tap. The text is sent as is, even when empty, and nothing
        // here closes the fragment afterwards.
        BioAPI bioAPI = new BioAPI();
        if (BioEditText != null && BioEditText.getText() != null){
          bioAPI.updateBio(BioEditText.getText().toString());
        }
      }
    });
    return rootView;
  }
}

/*
 * Builds one page of the artwork checklist from its "fragment" argument. Question pages (text,
 * logo, blurry) show two or three radio choices; error pages hide the radio group and show two
 * lines of explanation. onCreate chooses the texts and the slide transitions, and onCreateView
 * fills the views and wires the radio buttons. Each click enables the parent's Next button and
 * records the answer through the parent's setters. The parent fragment must be a
 * FragmentConfirmDialog, because it is cast to that type.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease.confirmDialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.transition.MaterialSharedAxis;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.di.app.MyApplication;

public class FragmentNestedDialog1 extends Fragment {

    private ViewGroup rootView;
    private FragmentConfirmDialog fragmentConfirmDialog;
    /**
     * A null radio3text hides the third option; the logo and blurry pages set it to null
     * explicitly, and the error pages never use it.
     */
    private String bundleFragment, title, radio1text, radio2text, radio3text = null;
    private TextView txtv_question, error1, error2;
    private RadioGroup radioGroup;
    private RadioButton radioButton1,radioButton2, radioButton3;
    private LinearLayout layoutError;
    private String  nextFragment;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();

        if (bundle != null) {

            // Slides along the X axis, forward for moving on and backward for popping. The text
            // page sets no enter transition because it is first, and the blurry page sets only
            // enter and return transitions.
            MaterialSharedAxis enterTransition = new MaterialSharedAxis(MaterialSharedAxis.X, true);
            MaterialSharedAxis popExitTransition = new MaterialSharedAxis(MaterialSharedAxis.X, false);

            bundleFragment = bundle.getString("fragment");

            // The key always comes from the parent's insertNestedFragment, which passes one of the
            // six cases below.
            switch (bundleFragment) {

                case "text":

                    setExitTransition(enterTransition);
                    setReenterTransition(popExitTransition);

                    title = "Is there any text in your artwork?";
                    radio1text = "The text matches artist name or release title exactly.";
                    radio2text = "There is other text.";
                    radio3text = "There is no text.";
                    nextFragment = "logo";
                    break;

                case "logo":

                    setEnterTransition(enterTransition);
                    setReturnTransition(popExitTransition);
                    setExitTransition(enterTransition);
                    setReenterTransition(popExitTransition);

                    title = "Are there any visible logos in your artwork?";
                    radio1text = "Yes there are Facebook, Instagram or other logos.";
                    radio2text = "There are no logos, not even on clothing or in the background.";
                    radio3text = null;
                    nextFragment = "blurry";
                    break;

                case "blurry":

                    setEnterTransition(enterTransition);
                    setReturnTransition(popExitTransition);

                    title = "Are parts of this artwork blurry or distorted in any way?";
                    radio1text = "Yes, there is some blurriness.";
                    radio2text = "No, everything is perfect.";
                    radio3text = null;
                    nextFragment = "end";

                    break;

                // Error pages reuse radio1text and radio2text as the two explanation lines shown
                // in error1 and error2.
                case "errorText":

                    setEnterTransition(enterTransition);

                    title = "No other text than artist or release name are allowed on artwork.";
                    radio1text = "Due to store guidelines, text on artwork can only be your artist name and the release title.";
                    radio2text = "The text must match exactly. You cannot even replace e.g & with and.";
                    nextFragment = "error";
                    break;

                case "errorLogo":

                    setEnterTransition(enterTransition);

                    title = "No logos are allowed due to store guidelines.";
                    radio1text = "That includes logos from services such as Twitter, Snapchat and Facebook.";
                    radio2text = "It also includes logos in the background.";
                    nextFragment = "error";
                    break;

                case "errorBlurry":

                    setEnterTransition(enterTransition);

                    title = "Bad quality artwork is not allowed.";
                    radio1text = "Due to store guidelines, artwork need to be of high quality and shouldn't contain JPEG artifacts.";
                    radio2text = "Artwork that is judged to be too blurry will not be approved either.";
                    nextFragment = "error";
                    break;
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_distribution_nestedchild_dialog, container, false);

        txtv_question = rootView.findViewById(R.id.txtv_question);
        radioGroup = rootView.findViewById(R.id.radioGroup);
        radioButton1 = rootView.findViewById(R.id.radioButton1);
        radioButton2 = rootView.findViewById(R.id.radioButton2);
        radioButton3 = rootView.findViewById(R.id.radioButton3);
        error1 = rootView.findViewById(R.id.error1);
        error2 = rootView.findViewById(R.id.error2);
        layoutError = rootView.findViewById(R.id.layoutError);

        // Both typefaces are loaded from the app's assets each time a page view is created.
        Typeface typeFaceTextRegular = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-regular.ttf");
        Typeface typeFaceTextSemiBold = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-semibold.ttf");
        txtv_question.setTypeface(typeFaceTextSemiBold);
        radioButton1.setTypeface(typeFaceTextRegular);
        radioButton2.setTypeface(typeFaceTextRegular);
        radioButton3.setTypeface(typeFaceTextRegular);

        // The cast ties this page to its parent; Next and the answer flags all go through this
        // reference.
        fragmentConfirmDialog = ((FragmentConfirmDialog)getParentFragment());

        Bundle bundle = this.getArguments();

        if (bundle != null) {

            // Reads the same argument again, because onCreateView needs the page key to choose a
            // layout branch.
            bundleFragment = bundle.getString("fragment");
        }

        txtv_question.setText(title);

        // The single | evaluates all three equals calls; the result is the same as with ||.
        if (bundleFragment.equals("text") | bundleFragment.equals("logo") | bundleFragment.equals("blurry")) {

            radioButton1.setText(radio1text);
            radioButton2.setText(radio2text);

            // The third radio button is hidden when the page has only two choices, which is the
            // case for the logo and blurry pages.
            if (radio3text != null) {
                radioButton3.setText(radio3text);
            } else radioButton3.setVisibility(View.GONE);
        }


        else {

            // error pages show explanatory text instead of choices
            layoutError.setVisibility(View.VISIBLE);
            radioGroup.setVisibility(View.GONE);
            error1.setText(radio1text);
            error2.setText(radio2text);
        }

        // Any choice enables Next, even a failing one; the pass flag decides on the Next tap
        // whether the next page or an error page follows.
        radioButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fragmentConfirmDialog.next_button.setEnabled(true);
                getSelectedRadioValue(1);
            }
        });

        radioButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fragmentConfirmDialog.next_button.setEnabled(true);
                getSelectedRadioValue(2);
            }
        });

        radioButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fragmentConfirmDialog.next_button.setEnabled(true);
                getSelectedRadioValue(3);
            }
        });

        return rootView;
    }


    /**
     * Clears this page's flag so that only the answer just picked on this page can set it.
     */
    private void resetRadioCheckValue() {

        if (bundleFragment.equals("blurry")) fragmentConfirmDialog.setBlurryOk(false);
        if (bundleFragment.equals("text")) fragmentConfirmDialog.setTextOk(false);
        if (bundleFragment.equals("logo")) fragmentConfirmDialog.setLogoOk(false);
    }


    /**
     * Clears the current page's flag and then sets it only for a passing choice: option 1 or 3 on
     * the text page, option 2 on the logo and blurry pages. For example, picking option 2 on the
     * text page leaves textOk false, and the next Next tap shows errorText.
     */
    private void getSelectedRadioValue(int radioValue) {

        if (bundleFragment != null) {

            resetRadioCheckValue();

            switch (bundleFragment) {

            case "text":

                fragmentConfirmDialog.setRadioValueText(radioValue);

                // Non-short-circuit |, so both comparisons always run; the result matches ||.
                if (radioValue == 1 | radioValue == 3)
                    fragmentConfirmDialog.setTextOk(true);

                break;

                case "logo":

                    if (radioValue == 2)
                        fragmentConfirmDialog.setLogoOk(true);

                    // The option number is stored whether or not it passed; only the boolean flag
                    // controls the next step.
                    fragmentConfirmDialog.setRadioValueLogo(radioValue);
                    break;

                case "blurry":

                    if (radioValue == 2)
                        fragmentConfirmDialog.setBlurryOk(true);

                    fragmentConfirmDialog.setRadioValueBlurry(radioValue);
                break;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // -1 means no button is checked. When a page comes back through a pop with a choice still
        // checked, Next must be enabled here, because it stayed disabled from the tap that left
        // this page.
        if (radioGroup.getCheckedRadioButtonId() != -1) {
            fragmentConfirmDialog.next_button.setEnabled(true);
        }
    }
}

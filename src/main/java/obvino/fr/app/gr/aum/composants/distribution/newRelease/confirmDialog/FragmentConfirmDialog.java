/*
 * Runs a three-step artwork checklist (text, logo, blurry) by swapping FragmentNestedDialog1 pages
 * into a child container, with the page key kept in the fragment string. Each page reports the
 * user's answer back through the setters here. The Next listener checks the pass flag for the
 * current step and either inserts the next page or inserts an error page. On an error page, Next
 * becomes Retry, and pressing it pops this whole fragment off the activity's back stack. Back pops
 * the child back stack one step. When this fragment stops, it posts an EventBus event carrying
 * okImage and the selected URI.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease.confirmDialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.button.MaterialButton;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.eventbus.distribution.EventBusDistribImageArt;

import timber.log.Timber;

public class FragmentConfirmDialog extends Fragment {

    private ViewGroup rootView;
    /**
     * Current page key: one of text, logo, blurry, errorText, errorLogo or errorBlurry; both
     * button listeners switch on it.
     */
    private String fragment = "text";
    /**
     * Static so that child pages and listeners reach the same manager and buttons; onDestroyView
     * clears them only if they still belong to this instance.
     */
    private static FragmentManager fragmentManager;
    public static MaterialButton next_button, back_button;
    private boolean blurryOk = false;
    private boolean textOk, logoOk;
    /**
     * Last option number (1 to 3) picked on each question page; 0 until a choice is made.
     */
    private int radioValueText, radioValueBlurry, radioValueLogo = 0;
    private FragmentConfirmDialog fragmentConfirmDialog;
    private String uriSelectedString;
    /**
     * Becomes true only when the blurry step passes, and that step can only be reached after the
     * text and logo steps passed, so it marks a fully accepted checklist.
     */
    private Boolean okImage = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentManager = getChildFragmentManager();
        fragmentConfirmDialog = this;

        rootView = (ViewGroup ) inflater.inflate(R.layout.fragment_distribution_confirm_dialog_parent, container, false);
        next_button = rootView.findViewById(R.id.next_button);
        back_button = rootView.findViewById(R.id.back_button);

        Bundle bundle = this.getArguments();

        if (bundle != null) {
            uriSelectedString = bundle.getString("uri");
        }

        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabled at once so a second tap cannot advance twice; a radio click or the
                // page's onResume enables it again, and the error branches enable it again as
                // Retry.
                next_button.setEnabled(false);

                switch (fragment){

                    case "text":

                        // Logs the text-step flag with Timber before deciding which page to show
                        // next.
                        Timber.i( "text ok " + textOk);

                        // On success, Back is enabled because a previous page now exists to return
                        // to.
                        if (textOk){
                            back_button.setEnabled(true);
                            fragment = "logo";
                            insertNestedFragment(fragment);
                        }

                        else {

                            // On failure, Back is disabled, so the only way out of an error page
                            // is Retry, which closes the whole dialog with okImage still false.
                            fragment = "errorText";
                            back_button.setEnabled(false);
                            next_button.setEnabled(true);
                            next_button.setText("Retry");
                            insertNestedFragment(fragment);
                        }
                        break;

                    case "logo":

                        if (logoOk){
                            fragment = "blurry";
                            insertNestedFragment(fragment);
                        }

                        else {

                            fragment = "errorLogo";
                            back_button.setEnabled(false);
                            next_button.setEnabled(true);
                            next_button.setText("Retry");
                            insertNestedFragment(fragment);
                        }
                        break;

                    case "blurry":

                        if (blurryOk) {
                            okImage = true;
                            // Leaves the checklist through the activity's back stack; the
                            // resulting onStop posts okImage as true.
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                        else {

                            fragment = "errorBlurry";
                            back_button.setEnabled(false);
                            next_button.setEnabled(true);
                            next_button.setText("Retry");
                            insertNestedFragment(fragment);
                        }
                        break;

                    // Every error page ends the dialog in the same way, without setting okImage.
                    case "errorText":

                        getActivity().getSupportFragmentManager().popBackStack();
                        break;

                    case "errorLogo":

                        getActivity().getSupportFragmentManager().popBackStack();
                        break;

                    case "errorBlurry":

                        getActivity().getSupportFragmentManager().popBackStack();
                        break;
                }
            }
        });

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (fragment){

                    // Text is the first page, so Back is disabled there; popping the child stack
                    // brings back the previous page, whose onResume enables Next again if an
                    // option is still checked.
                    case "logo":
                        back_button.setEnabled(false);
                        fragment = "text";
                        fragmentManager.popBackStack();
                        break;

                    // Back is only handled on the logo and blurry pages; on the text page and the
                    // error pages it is disabled, so no other case is needed.
                    case "blurry":
                        fragment = "logo";
                        fragmentManager.popBackStack();
                        break;
                }
            }
        });

        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Every new view starts the checklist again from the text page.
        fragment = "text";
        insertNestedFragment("text");
    }


    /**
     * Each page is added to the child back stack under its own key, so popping the stack in the
     * Back listener shows the page before it.
     */
    public void insertNestedFragment(String fr)
    {
        Fragment child = new FragmentNestedDialog1();
        Bundle bundle = new Bundle();

        bundle.putString("fragment", fr);
        child.setArguments(bundle);

        fragmentManager.beginTransaction()
                .replace(R.id.child_fragment_container, child)
                .addToBackStack(fr)
                .commit();
    }


    public int getRadioValueText() {
        return radioValueText;
    }

    public void setRadioValueText(int radioValueText) {
        this.radioValueText = radioValueText;
    }

    public int getRadioValueLogo() {
        return radioValueLogo;
    }

    public void setRadioValueLogo(int radioValueLogo) {
        this.radioValueLogo = radioValueLogo;
    }

    public int getRadioValueBlurry() {
        return radioValueBlurry;
    }

    public void setRadioValueBlurry(int radioValueBlurry) {
        this.radioValueBlurry = radioValueBlurry;
    }

    public void setLogoOk(boolean logoOk) {
        this.logoOk = logoOk;
    }

    public void setTextOk(boolean textOk) {
        this.textOk = textOk;
    }

    public void setBlurryOk(boolean blurryOk) {
        this.blurryOk = blurryOk;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clear the shared references only if they still point at this instance's views.
        if (fragmentManager == getChildFragmentManager()) {
            fragmentManager = null;
        }
        // Compares view identity to tell whether the static buttons were set by this instance and
        // not by a newer one.
        if (rootView != null && next_button == rootView.findViewById(R.id.next_button)) {
            next_button = null;
            back_button = null;
        }
        rootView = null;
    }

    @Override
    public void onStop() {
        super.onStop();
         // Runs on every stop, including when the app only goes to the background, so listeners
         // may receive okImage false before the checklist is finished.
         EventBus.getDefault().post(new EventBusDistribImageArt("okImage", okImage, uriSelectedString));
    }
}

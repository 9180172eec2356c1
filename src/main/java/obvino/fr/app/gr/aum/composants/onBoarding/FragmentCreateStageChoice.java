/*
 * Lets a new user pick an account type during onboarding: an artist, with or without Spotify, or
 * an influencer or curator who holds a code. The Spotify button asks for confirmation in a dialog.
 * The plain artist button skips it. Both artist routes replace the shared fragment container with
 * FragmentCreateStage. The influencer route shows a code dialog and checks the code against Parse.
 * A valid code opens FragmentInfluencerEditProfile with a role flag. Navigation goes through the
 * static ActivityLogSign.activity and its step indicator, and the screen title is posted over
 * EventBus when the view is created and again on resume.
 */
package obvino.fr.app.gr.aum.composants.onBoarding;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.distribution.commonMethod.CommonMethod;
import obvino.fr.app.gr.aum.composants.influencer.FragmentInfluencerEditProfile;
import obvino.fr.app.gr.aum.composants.spotify.SpotifyHelper;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusTitleOnboarding;

import timber.log.Timber;

public class FragmentCreateStageChoice extends Fragment {

    private ViewGroup rootView;
    private MaterialButton spotify,btn_artist,btn_influencer;
    private TextView label_top,or;
    private View sepa2;
    /**
     * Stays false unless the "askStage" argument is true. When true, the influencer button and its
     * separator are hidden, so only the artist routes are offered.
     */
    private Boolean askStage = false;

    /**
     * Both typefaces are loaded from assets through the application context when the instance is
     * constructed, so they are ready before onCreateView uses them.
     */
    Typeface typeface = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-regular.ttf");
    Typeface typefaceSemiBold = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-semibold.ttf");

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if(bundle != null){
            // Bundle.getBoolean returns false when the key is absent, so a bundle without
            // "askStage" leaves the full choice visible.
            askStage = bundle.getBoolean("askStage");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_create_stage_choice, container, false);
        spotify = rootView.findViewById(R.id.btn_spotify);
        btn_artist = rootView.findViewById(R.id.btn_artist);
        btn_influencer = rootView.findViewById(R.id.btn_influencer);
        label_top = rootView.findViewById(R.id.label_top);
        or = rootView.findViewById(R.id.or);
        btn_influencer = rootView.findViewById(R.id.btn_influencer);
        sepa2 = rootView.findViewById(R.id.sepa2);


        // Tells the onboarding host which title to show. onResume posts the same event so the
        // title comes back when the user returns here from the back stack.
        EventBus.getDefault().post(new EventBusTitleOnboarding(false,true,"Create an account"));

        if(askStage){
            sepa2.setVisibility(View.GONE);
            btn_influencer.setVisibility(View.GONE);
        }

        // Moves the shared step indicator back to the first step whenever this choice screen is
        // built, because a deeper screen may have advanced it.
        if (ActivityLogSign.indicator.getCurrentStep() != 0) {
            ActivityLogSign.indicator.setCurrentStep(0);
        }

        label_top.setTypeface(typefaceSemiBold);
        or.setTypeface(typeface);
        btn_influencer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialogInfluencer();
            }
        });

        spotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayPopUpArtist(true);
            }
        });

        btn_artist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the Spotify button, this goes straight to stage creation with no
                // confirmation. The back-stack entry makes Back return to this choice screen.
                FragmentCreateStage fragmentCreateStage = new FragmentCreateStage();
                ActivityLogSign.activity
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, fragmentCreateStage)
                        .addToBackStack("transaction")
                        .commit();
            }
        });

        return rootView;
    }


    /**
     * Confirms the user is an artist before continuing, then opens stage creation; spotify=true
     * also starts the Spotify authorization flow over it. Cancel has no listener and only
     * closes the dialog.
     */
    private void displayPopUpArtist(boolean spotify){

        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(ActivityLogSign.activity,R.style.myMaterialDialog);
        alertDialogBuilder.setTitle("Artist profile");
        alertDialogBuilder
                .setMessage("You are about to start creating an artist account\n\nIf you're not an artist, cancel and select the purple button on the previous page.");

        alertDialogBuilder.setPositiveButton("I'm an Artist", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                if(spotify){
                    SpotifyHelper spotifyHelper = new SpotifyHelper();
                    spotifyHelper.launchAuthUserFlow(getActivity());
                }

                    // Runs whether or not spotify is true, so the Spotify authorization is
                    // launched and the stage fragment is swapped in on the same click.
                    FragmentCreateStage fragmentCreateStage = new FragmentCreateStage();
                    ActivityLogSign.activity
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, fragmentCreateStage)
                            .addToBackStack("transaction")
                            .commit();


            }
        });
        // A null listener means Cancel only closes the dialog and the user stays on this screen.
        alertDialogBuilder.setNegativeButton("Cancel",null);

        alertDialogBuilder.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts the title again because onCreateView does not run when this fragment is shown
        // again after a back-stack pop.
        EventBus.getDefault().post(new EventBusTitleOnboarding(false,true,"Create an account"));
    }

    /**
     * Builds the influencer code dialog from the generic ISRC dialog layout, relabeled for code
     * entry. The code is checked asynchronously against the PromotionIfCode class, and on a match
     * the influencer profile editor opens.
     */
    public void customDialogInfluencer() {
        LayoutInflater li = ActivityLogSign.activity.getLayoutInflater();
        View formView = li.inflate(R.layout.distribution_custom_dialog_isrc, null);

        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(ActivityLogSign.activity);
        alertDialogBuilder.setTitle("Influencer / Curator / A&R");
        alertDialogBuilder.setView(formView);

        TextInputLayout isrc_title = formView.findViewById(R.id.isrc_title);
        TextInputEditText isrc_edit = formView.findViewById(R.id.isrc_edit);
        TextView isrcText = formView.findViewById(R.id.textIsrc);

        isrc_edit.setHint("Influencer / Curator Code");
        isrcText.setTypeface(typeface);
        isrcText.setText("Please enter the code you received to create an Influencer / Curator account on ObviNo.");
        // Caps typed input at 20 characters.
        isrc_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20)});


        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(requireContext());
        circularProgressDrawable.setStyle(CircularProgressDrawable.DEFAULT);
        circularProgressDrawable.setColorSchemeColors(Color.rgb(88,81,219));
        circularProgressDrawable.setArrowDimensions(20, 20);

        // Both buttons are created with null listeners and replaced after show(), since getButton
        // returns null until the dialog is shown. Setting a View listener directly keeps Ok from
        // auto-dismissing, so the dialog stays open to show errors and the spinner.
        final androidx.appcompat.app.AlertDialog progressDialog = alertDialogBuilder.create();
        progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
        progressDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", (DialogInterface.OnClickListener) null);

        progressDialog.show();
        progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
            }
        });

        progressDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier error before revalidating, so a stale message does not
                // survive a new attempt.
                isrc_title.setError(null);
                // The query runs only when CommonMethod.testField accepts the field.
                if (CommonMethod.testField(isrc_title, isrc_edit, null)) {

                    // Shows the spinner as the end icon and locks the field so the code can't
                    // change while the query runs.
                    toogleLoadingIf(isrc_title,isrc_edit,circularProgressDrawable,true);

                    String textCode = isrc_edit.getText().toString();
                    // Matches the exact typed text in codeOnboarding and only records with isValid
                    // true. getFirstInBackground delivers the first match, or an error, on the
                    // callback.
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("PromotionIfCode");
                    query.whereEqualTo("codeOnboarding",textCode);
                    query.whereEqualTo("isValid",true);
                    query.getFirstInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            // Loading is turned off before the outcome is examined, so success, a
                            // missing code and a failure all re-enable the field.
                            toogleLoadingIf(isrc_title,isrc_edit,circularProgressDrawable,false);
                            if(object != null){

                                Bundle args = new Bundle();
                                // isInfluencer wins when both flags are set. If neither is set,
                                // the profile editor gets an empty bundle.
                                if(object.getBoolean("isInfluencer")){
                                    args.putBoolean("isInfluencer",true);
                                }else if(object.getBoolean("isCurator")){
                                    args.putBoolean("isCurator",true);
                                }

                                // The dialog is dismissed before navigating so it does not stay
                                // over the new fragment.
                                progressDialog.dismiss();
                                FragmentInfluencerEditProfile fragmentInfluencerEditProfile = new FragmentInfluencerEditProfile();
                                fragmentInfluencerEditProfile.setArguments(args);
                                ActivityLogSign.activity
                                        .getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.fragment_container, fragmentInfluencerEditProfile)
                                        .addToBackStack("transaction")
                                        .commit();


                            }else if(e != null && e.getCode() != ParseException.OBJECT_NOT_FOUND){
                                // Parse reports no match from getFirst as OBJECT_NOT_FOUND. That
                                // case drops to the "not valid" branch below, and every other
                                // error (for example a network failure) shows its message instead.
                                Timber.e(e, "Code check failed");
                                isrc_title.setError("The code could not be checked: " + e.getMessage());
                            }else{
                                isrc_title.setError("This code is not valid");
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * When enable is true, installs the spinner as a custom end icon, disables the field and
     * starts the animation. When enable is false, it re-enables the field and stops the animation.
     * The icon mode is left as it is, so the stopped drawable stays in the end-icon slot.
     */
    private void toogleLoadingIf(TextInputLayout isrc_title, TextInputEditText isrc_edit, CircularProgressDrawable circularProgressDrawable, boolean enable){
        if(enable){
            isrc_title.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
            isrc_title.setEndIconDrawable(circularProgressDrawable);
            isrc_edit.setEnabled(false);
            circularProgressDrawable.start();
        }else{
            isrc_edit.setEnabled(true);
            circularProgressDrawable.stop();
        }
    }


}

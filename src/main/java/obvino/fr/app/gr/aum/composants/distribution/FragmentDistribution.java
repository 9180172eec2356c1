/*
 * Drives the distribution home screen. Creating it refreshes the current user so a distribution
 * ban can disable the release button, asks DistributionAPI about live and in-review releases, and
 * requests a Spotify client-credentials token when the current one fails its check. The view's
 * buttons post EventBusChangeFragment events to switch screens. Tapping the release image runs the
 * in-review gate, then the primary-artist checks, and ends either in the artist picker or in an
 * info dialog that initializes new release data. The release label and image follow the activity's
 * release-data status, refreshed on every resume and on each EventBusDistribReleaseData event,
 * which is only received between onStart and onStop.
 */
package obvino.fr.app.gr.aum.composants.distribution;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.DistributionAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.distribution.commonMethod.CommonMethod;
import obvino.fr.app.gr.aum.composants.distribution.model.DataDistribution;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.trackDetails.artistInfos.FragmentAddArtist;
import obvino.fr.app.gr.aum.composants.spotify.SpotifyHelper;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;
import obvino.fr.app.gr.aum.eventbus.distribution.EventBusDistribReleaseData;
import obvino.fr.app.gr.aum.utils.MessageUiUtils;

public class FragmentDistribution extends Fragment {

    /**
     * One API instance per fragment, used for every checkOldRelease call made here.
     */
    DistributionAPI distributionAPI = new DistributionAPI();

    /**
     * Self-reference assigned in onCreateView and passed to checkOldRelease when the release image
     * is tapped; it is null before the first view is built.
     */
    private FragmentDistribution fragmentDistribution;
    private ViewGroup rootView;
    private TextView text1_blocRelease, text2_blocRelease, text3_blocRelease, title_blocRelease, title_section, textStartRelease;
    private CircularProgressIndicator loadingRelease;
    private MaterialButton textButton, btn_releases, btn_streams, btn_money;
    /**
     * Label chosen by displayBtnTextRelease; it is null until that method first runs.
     */
    private String valueBtn;
    private ImageView imageRelease;

    private SpotifyHelper spotifyHelper;

    //this variable is use to know if the user already has a live release
    private int hasAlreadyLiveRelease = 0;
    //this variable is use to know if the user has a release in review (pending)
    private ParseObject inReviewRelease = null;

    //init fragment
    public FragmentDistribution(){

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times over the fragment's life, and EventBus throws if a subscriber
        // is registered twice, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart, so release-data events are not delivered while the fragment is
        // stopped.
        EventBus.getDefault().unregister(this);
    }

    private void disablePromotion(){
        // Acts only for a banned user while the button exists and is still enabled. The popup
        // therefore shows once per view even though this runs from onCreateView and from both
        // fetch callbacks. A callback that arrives before the view exists does nothing, which the
        // call in onCreateView makes up for.
        if(ParseUser.getCurrentUser()!=null && ParseUser.getCurrentUser().getBoolean("bannedFromDistribution") && textButton!=null && textButton.isEnabled()){
            textButton.setEnabled(false);
            MessageUiUtils utils = new MessageUiUtils();
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(InitialActivity.sActivity, R.style.myMaterialDialog);
            utils.displayInformativePopUp(builder, "Information", "Due to abusive behaviour this account is no longer allowed to distribute music on ObviNo.", "Ok");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if (ParseUser.getCurrentUser()!=null) {
            // Refetches the user so the ban flag is current. The callback ignores the result and
            // the exception, so on failure the cached flag is used.
            ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    disablePromotion();
                }
            });
        }
        // Without the static activity spotifyHelper stays null, and the token step below is
        // skipped.
        if(InitialActivity.sActivity!=null) {
            spotifyHelper = InitialActivity.sActivity.getSpotifyHelper();
        }
        //check if the user already has a release live
        distributionAPI.checkOldRelease(this, true, false, true);
        //check if the user already has a release in review (pending)
        distributionAPI.checkOldRelease(this, false, true, true);

        // A token is requested only when a helper exists and its current client-credentials token
        // fails the check.
        if(spotifyHelper!=null && !spotifyHelper.checkClientCredentialsToken()){
            spotifyHelper.getClientCredentialToken(spotifyHelper, null, null, null, null,0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        //LAYOUT
        rootView = (ViewGroup) inflater.inflate(R.layout.distribution_home, container, false);

        title_section = rootView.findViewById(R.id.title_section);
        title_blocRelease = rootView.findViewById(R.id.title_blocRelease);
        text1_blocRelease = rootView.findViewById(R.id.text1_blocRelease);
        text2_blocRelease = rootView.findViewById(R.id.text2_blocRelease);
        text3_blocRelease = rootView.findViewById(R.id.text3_blocRelease);
        textStartRelease = rootView.findViewById(R.id.textStartRelease);
        imageRelease = rootView.findViewById(R.id.imageRelease);
        textButton = rootView.findViewById(R.id.textButton);
        btn_releases = rootView.findViewById(R.id.btn_releases);
        btn_streams = rootView.findViewById(R.id.btn_streams);
        btn_money = rootView.findViewById(R.id.btn_money);
        loadingRelease = rootView.findViewById(R.id.loadingRelease);
        // On first creation valueBtn is still null, which a TextView shows as empty text.
        textButton.setText(valueBtn);

        fragmentDistribution = this;

        //TYPOGRAPHY
        title_section.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());
        title_blocRelease.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
        text1_blocRelease.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
        text2_blocRelease.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
        text3_blocRelease.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
        textStartRelease.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());

        // Applies the ban to this freshly inflated button, since the fetch from onCreate may have
        // finished before the view existed.
        disablePromotion();

        // ON BUTTON 'IN RELEASES' CLICKED
        btn_releases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EventBus.getDefault().post(new EventBusChangeFragment("DISTRIBUTIONRELEASES"));

            }
        });

        //ON BUTTON 'MONEY CLAIMED' CLICKED
        btn_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle b = new Bundle();
                // fromPromotion is false because the money screen is opened from the distribution
                // home here.
                b.putBoolean("fromPromotion",false);
                EventBus.getDefault().post(new EventBusChangeFragment("DISTRIBUTIONMONEY", b));

            }
        });

        //ON BUTTON 'STREAM' CLICKED
        btn_streams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle b = new Bundle();
                // Passes the live-release value as it stands at click time (the code tests it
                // against 0 and 1), not a fresh check.
                b.putInt("hasReleaseLive",hasAlreadyLiveRelease);
                EventBus.getDefault().post(new EventBusChangeFragment("DISTRIBUTIONSTREAM", b));

            }
        });

        //ON IMAGEBTN START A NEW RELEASE
        imageRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The artist checks run only when no pending release blocks a new submission.
                if(processCheckIfReleaseInReview()) {
                    processCheckPrimaryArtistIdentifier();
                }

            }
        });


        //------ RETURN LAYOUT ------
        return rootView;
    }

    //Checks if the user can currently create a distribution, if he already have a release in pending review, does not allow it
    private Boolean processCheckIfReleaseInReview(){
        // Creation is allowed only if the activity has not just released and no in-review release
        // has been stored. Until the onCreate check reports back, inReviewRelease is null and this
        // gate passes.
        if(!InitialActivity.sActivity.getJustReleaseDistrib() && inReviewRelease==null){
            return true;
        }
        else{
            MessageUiUtils messageUiUtils = new MessageUiUtils();
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(InitialActivity.sActivity, R.style.myMaterialDialog);

            messageUiUtils.displayInformativePopUp(builder, "One release at a time", "You already have a pending release, so you will not be able to submit another one until the current one has been approved.", "Ok");
            return false;
        }
    }

    //CHECKS IF THE SELECTED PRIMARY ARTIST EXISTS
    private void processCheckPrimaryArtistIdentifier(){

        // A missing or empty Spotify name opens the primary-artist picker without requiring
        // Spotify. A null appManaged falls through to the else branch instead.
        if (InitialActivity.appManaged!=null && (InitialActivity.appManaged.getString("nameUserSpotify")==null || InitialActivity.appManaged.getString("nameUserSpotify").equals(""))){

            //USER WITHOUT SPOTIFY NAME
            displaySelectPrimaryArtist(false);

        } else {

            // With no known live release, shows the loading state and starts another asynchronous
            // check. The branch below still uses the current value, not the result of this check.
            if(hasAlreadyLiveRelease==0) {
                CommonMethod.displayLoading(true, textButton, loadingRelease, "RELEASE");

                //we re-check that the user still has no live release
                distributionAPI.checkOldRelease(fragmentDistribution, true, false, false);
            }
            // Example: name set, Spotify id null, hasAlreadyLiveRelease 1 opens the picker with
            // Spotify required. The same case with 0 launches the release flow, as does any user
            // with a Spotify id.
            if(InitialActivity.appManaged==null || InitialActivity.appManaged.getString("idUserSpotify")==null){

                if(hasAlreadyLiveRelease==1){

                    displaySelectPrimaryArtist(true);
                } else {

                    //USER HAS A SPOTIFY ARTIST NAME BUT NO SELECTED ARTIST
                    launchDistrib();
                }

            } else {

                launchDistrib();
            }

        }
    }

    //LAUNCHES DISTRIBUTION PROCESS
    private void launchDistrib(){
        //launch release process
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(InitialActivity.sActivity, R.style.myMaterialDialog);

        // Only the positive button starts a release; cancel just dismisses the dialog.
        dialog.setTitle("Distribution info");
        dialog.setMessage("Before started, make sure you have:\n\n- Perfect square image with a width of at least 3000px (JPG or PNG).\n\n- High quality audio files exported from 44.1 kHz 16-bits to 192 kHz 32-bits stereo (WAV or FLAC)");
        dialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //init all variable to make a new distribution release process
                DataDistribution dataDistribution = new DataDistribution();
                // Resets the activity's shared release data so the new release starts from fresh
                // values.
                dataDistribution.initReleaseData(InitialActivity.sActivity.getDistributionReleaseData());

            }
        });
        dialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.show();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume so a ban applied while away is picked up. As in onCreate, it runs
        // only while a current user exists.
        if (ParseUser.getCurrentUser()!=null) {
            ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    disablePromotion();
                }
            });
        }

        // An empty list is sent with the false flag, so the top toolbar gets no entries for this
        // screen.
        ArrayList<String> tab = new ArrayList<String>();
        EventBus.getDefault().post(new EventBusToolbarTop(false,tab));

        // Re-applies the label and image in case the release data changed while the fragment was
        // away.
        displayBtnTextRelease();
    }

    //MANAGES TEXT AND IMAGE BUTTON TO CREATE A NEW RELEASE DEPENDING ON WHETHER THERE IS AN OLD UNFINISHED RELEASE OR NOT
    private void displayBtnTextRelease(){

        // With no release data yet, the image is not clickable and the spinner shows until an
        // EventBusDistribReleaseData event reruns this method with data loaded.
        if(InitialActivity.sActivity.getDistributionReleaseData()==null){
            //set default, looks like data note created yet
            valueBtn = "";
            imageRelease.setClickable(false);
            loadingRelease.setVisibility(View.VISIBLE);

        } else {
            // A null status changes nothing. A status other than draft or newRelease hides the
            // spinner and enables the image but keeps the previous image and label.
            if(InitialActivity.sActivity.getDistributionReleaseData().getString("status")!=null) {
                loadingRelease.setVisibility(View.GONE);
                imageRelease.setClickable(true);
                if (InitialActivity.sActivity.getDistributionReleaseData().getString("status").equals("draft")) {
                    imageRelease.setImageDrawable(AppCompatResources.getDrawable(InitialActivity.sActivity, R.drawable.playbutton_01));
                    valueBtn = "Continue my release";
                } else if (InitialActivity.sActivity.getDistributionReleaseData().getString("status").equals("newRelease")) {
                    imageRelease.setImageDrawable(AppCompatResources.getDrawable(InitialActivity.sActivity, R.drawable.plusbutton_01));
                    valueBtn = "Start new release";
                }
            }
        }

        textStartRelease.setText(valueBtn);
    }

    /**
     * Opens the primary-artist picker in the activity's fragment_container. The spotifyRequired
     * flag is passed through as a bundle argument to FragmentAddArtist.
     */
    public void displaySelectPrimaryArtist(boolean spotifyRequired) {
        //DISPLAY FRAGMENT SELECT PRIMARY  ARTIST

        FragmentAddArtist selectPrimaryArtist = new FragmentAddArtist();

        //use bundle to pass the artist type and whether spotify is required
        Bundle bundle = new Bundle();
        bundle.putString("type", "primaryArtist");
        bundle.putBoolean("spotifyRequired", spotifyRequired);
        selectPrimaryArtist.setArguments(bundle);

        FragmentTransaction fm = InitialActivity.sActivity.getSupportFragmentManager().beginTransaction();

        //animation of transition disappearance element before changing fragment
        fm.setCustomAnimations(R.animator.slide_in_left,  R.animator.exit_to_left, R.animator.enter_from_right, R.animator.slide_out_right);

        //call fragment
        fm.replace(R.id.fragment_container, selectPrimaryArtist, "tag")

                //do stackfragment
                .addToBackStack("tag")
                .commit();
    }

    @Subscribe
    public void onEvent(EventBusDistribReleaseData event) {
        // Only events that report returned data refresh the release button.
        if (event.dataReturned){
            displayBtnTextRelease();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Set outside this fragment through the public setter. Within this fragment it is compared
     * with 0 and 1 to choose the release path.
     */
    public int getHasAlreadyLiveRelease() {
        return hasAlreadyLiveRelease;
    }

    /**
     * Changing this value affects only later clicks; the current label and dialogs are not
     * refreshed.
     */
    public void setHasAlreadyLiveRelease(int hasAlreadyLiveRelease) {
        this.hasAlreadyLiveRelease = hasAlreadyLiveRelease;
    }

    public ParseObject getInReviewRelease() {
        return inReviewRelease;
    }

    /**
     * A non-null value blocks new releases through processCheckIfReleaseInReview.
     */
    public void setInReviewRelease(ParseObject inReviewRelease) {
        this.inReviewRelease = inReviewRelease;
    }
}

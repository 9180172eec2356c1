/*
 * Shows one distribution release: its artwork and album fields, a three-step status stepper and
 * the album's track list. onCreate reads the release from the "releaseData" argument and takes its
 * "album" pointer. It then asks DistributionAPI for the album's "tracks" relation, passing this
 * fragment. onCreateView binds the views, fills the fields and stepper, and builds the track
 * RecyclerView over arrayListTrack, the list that the count heading also reads. The public list
 * and adapter getters and the public setTrackNbText let outside code refresh both after the list
 * changes.
 */
package obvino.fr.app.gr.aum.composants.distribution.releasesList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.OneShotPreDrawListener;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.transition.Hold;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.DistributionAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.trackList.TrackListAdapter;
import obvino.fr.app.gr.aum.utils.UiUtils;

public class FragmentReleaseDetail extends Fragment {

    private ViewGroup rootView;

    //DATA RELEASES
    private ParseObject albumData;
    /**
     * Taken from the arguments in onCreate. It stays null when there are no arguments or no
     * "releaseData" entry; then albumData also stays null, and neither the fields nor the tracks
     * are loaded.
     */
    private ParseObject releaseData;
    private RecyclerView rv_album;
    private TrackListAdapter trackListAdapter;
    /**
     * Created empty with the fragment and handed to TrackListAdapter in initRecyclerView.
     * Replacing it through setArrayListTrack afterwards does not change the list reference the
     * adapter already holds.
     */
    private ArrayList<ParseObject>arrayListTrack = new ArrayList<>();


    //API
    private DistributionAPI distributionAPI = new DistributionAPI();

    //UI
    private TextView title_section,title_release,titleTrackList;
    private TextView upcData,releaseDateData,languageData,genreData,labelData;
    private RelativeLayout relativeLayout,layout_label;
    private TextView textStepper1,textStepper2,textStepper3;
    private View viewStepper1,viewStepper2,viewStepper3;
    private LinearLayout layoutStepper1,layoutStepper2,layoutStepper3;
    private ImageView artwork;


    //LOGIC
    private FragmentReleaseDetail fragmentReleaseDetail;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hold keeps the mainLayoutDetailsRelease view in place while the next screen transitions
        // in over it, instead of removing it at once.
        Hold detailTransition = new Hold();
        detailTransition.addTarget(R.id.mainLayoutDetailsRelease);
        setExitTransition(detailTransition);

        // récupération du bundle lors de l'instanciation de ce fragment
        Bundle bundle = this.getArguments();
        if(bundle!=null){
            this.releaseData = bundle.getParcelable("releaseData");
        }

        // albumData is only ever set from a non-null releaseData, which is why initDataView can
        // read releaseData without its own null check.
        if(this.releaseData != null && this.releaseData.getParseObject("album") != null){
            this.albumData = this.releaseData.getParseObject("album");
        }
        if(this.albumData != null){
            // The first argument slot takes this fragment and the second stays null, the reverse
            // of FragmentReleaseDetailTrack; "tracks" names the relation to fetch. The call is
            // made before onCreateView, so no view of this fragment exists yet.
            distributionAPI.getTrackListRelation(this,null, this.albumData,"tracks");
        }


    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The enter transition waits until the view tree is about to draw its first frame, so it
        // starts with the views already measured and laid out.
        postponeEnterTransition();
        OneShotPreDrawListener.add(view, this::startPostponedEnterTransition);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.distribution_release_details, container, false);

        //LOGIC
        fragmentReleaseDetail = this;

        // UI
        this.artwork = rootView.findViewById(R.id.artwork);
        this.rv_album = rootView.findViewById(R.id.rv_album);
        this.title_section = rootView.findViewById(R.id.title_section);
        this.title_release = rootView.findViewById(R.id.title_release);

        this.upcData = rootView.findViewById(R.id.upcData);
        this.releaseDateData = rootView.findViewById(R.id.releaseDateData);
        this.languageData = rootView.findViewById(R.id.languageData);
        this.genreData = rootView.findViewById(R.id.genreData);
        this.labelData = rootView.findViewById(R.id.labelData);

        // The track count heading is the view with id titleSocial1.
        this.titleTrackList = rootView.findViewById(R.id.titleSocial1);

        this.layout_label = rootView.findViewById(R.id.layout_label);

        this.textStepper1 = rootView.findViewById(R.id.textStepper1);
        this.textStepper2 = rootView.findViewById(R.id.textStepper2);
        this.textStepper3 = rootView.findViewById(R.id.textStepper3);

        this.viewStepper1 = rootView.findViewById(R.id.viewStepper1);
        this.viewStepper2 = rootView.findViewById(R.id.viewStepper2);
        this.viewStepper3 = rootView.findViewById(R.id.viewStepper3);

        this.layoutStepper1 = rootView.findViewById(R.id.layoutStepper1);
        this.layoutStepper2 = rootView.findViewById(R.id.layoutStepper2);
        this.layoutStepper3 = rootView.findViewById(R.id.layoutStepper3);

        this.title_section.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());


        // INIT
        this.initDataView();
        this.initStepper();
        this.initRecyclerView();
        this.setTrackNbText();

        return rootView;

    }


    private void initRecyclerView(){
        // The empty anonymous subclass behaves as a plain vertical LinearLayoutManager.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this.getContext()) {
        };
        this.trackListAdapter = new TrackListAdapter(this.arrayListTrack, InitialActivity.sActivity,this.fragmentReleaseDetail);
        this.rv_album.setLayoutManager(layoutManager);
        this.rv_album.setAdapter(this.trackListAdapter);



    }

    private void initStepper(){
        //Get the status of the release
        if(this.releaseData != null && this.releaseData.getString("status")!=null){
            String status = this.releaseData.getString("status");
            String literralStepper1="Received",literralStepper2="In review",literralStepper3="Live on stores";


            // Arrow cases do not fall through, so each case runs alone. For example, "deleted"
            // renames step 2, tints its marker red and greys step 3; "review" only greys step 3;
            // "live" darkens the step 3 label. Any other status keeps the default three labels and
            // colors.
            switch(status){
                case "review" -> {
                    viewStepper3.setBackgroundTintList(ContextCompat.getColorStateList(InitialActivity.sActivity, R.color.gray_timeline));
                }
                case "live" -> {
                    textStepper3.setTextColor(getResources().getColor(R.color.black));
                }
                case "deleted" -> {
                    literralStepper2="Deleted";
                    viewStepper2.setBackgroundTintList(ContextCompat.getColorStateList(InitialActivity.sActivity, R.color.redError));
                    viewStepper3.setBackgroundTintList(ContextCompat.getColorStateList(InitialActivity.sActivity, R.color.gray_timeline));

                }
                case "reviewFailed" -> {
                    literralStepper2="Not approved";
                    viewStepper2.setBackgroundTintList(ContextCompat.getColorStateList(InitialActivity.sActivity, R.color.redError));
                    viewStepper3.setBackgroundTintList(ContextCompat.getColorStateList(InitialActivity.sActivity, R.color.gray_timeline));

                }

                default -> {}
            }

            // Labels are written after the switch, so a step 2 renamed by "deleted" or
            // "reviewFailed" is the one shown.
            this.textStepper1.setText(literralStepper1);
            this.textStepper2.setText(literralStepper2);
            this.textStepper3.setText(literralStepper3);

            //Add font type to stepper
            this.textStepper1.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            this.textStepper2.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            this.textStepper3.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());

        }
    }



    private void initDataView(){
        // Every value here comes from albumData except the UPC code, which is read from the
        // release itself.
        if(this.albumData != null){
            // Init image data
            if(this.albumData.getParseFile("artworkFile") != null){
                // Picasso fetches the file URL off the main thread and scales the bitmap to 250 by
                // 250 pixels before placing it in the artwork view.
                Picasso.get().load(this.albumData.getParseFile("artworkFile").getUrl()).resize(250,250).into(this.artwork);
            }


            // Each text field is written only when its value passes UiUtils.checkIfStringNotNull;
            // otherwise the view keeps its layout text.
            if(UiUtils.checkIfStringNotNull(this.albumData.getString("title"))){
                this.title_release.setText(this.albumData.getString("title"));
            }
            if(UiUtils.checkIfStringNotNull(this.releaseData.getString("upcCode"))){
                this.upcData.setText(this.releaseData.getString("upcCode"));
            }

            if(this.albumData.getDate("dateRelease") != null){
                // The pattern gives the day number, a comma, the full month name and a four-digit
                // year, with month names in the device's default locale.
                SimpleDateFormat formatter = new SimpleDateFormat("d, MMMM yyyy");
                this.releaseDateData.setText(formatter.format(this.albumData.getDate("dateRelease").getTime()));
            }

            if(UiUtils.checkIfStringNotNull(this.albumData.getString("language"))){
                this.languageData.setText(this.albumData.getString("language"));
            }

            if(UiUtils.checkIfStringNotNull(this.albumData.getString("genre"))){
                this.genreData.setText(this.albumData.getString("genre"));
            }

            if(UiUtils.checkIfStringNotNull(this.albumData.getString("label"))){
                this.labelData.setText(this.albumData.getString("label"));
            }
            else{
                this.layout_label.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Writes the count with a size tag: more than 6 is Album, 4 to 6 is EP, 3 or fewer is Single.
     * For example 8 gives "8 Tracks (Album).", 1 gives "1 Track (Single)." and an empty list gives
     * "0 Tracks (Single).".
     */
    public void setTrackNbText(){

        if(this.arrayListTrack != null){
            int trackNb = this.arrayListTrack.size();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(trackNb);

            if(trackNb>6){
                stringBuilder.append(" Tracks (Album).");
            }
            else if (trackNb<=6 && trackNb>3){
                stringBuilder.append(" Tracks (EP).");
            }
            else if(trackNb<=3){
                // Only a count of exactly one takes the singular noun, so 2 gives "2 Tracks
                // (Single).".
                if(trackNb==1) {
                    stringBuilder.append(" Track (Single).");
                }
                else {
                    stringBuilder.append(" Tracks (Single).");
                }
            }

            this.titleTrackList.setText(stringBuilder);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public TrackListAdapter getTrackListAdapter() {
        return trackListAdapter;
    }

    public void setTrackListAdapter(TrackListAdapter trackListAdapter) {
        this.trackListAdapter = trackListAdapter;
    }

    public ArrayList<ParseObject> getArrayListTrack() {
        return arrayListTrack;
    }

    public void setArrayListTrack(ArrayList<ParseObject> arrayListTrack) {
        this.arrayListTrack = arrayListTrack;
    }
}

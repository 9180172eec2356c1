/*
 * Shows the saved details of one release track: its audio file names, title, version, recording
 * year, ISRC codes and origin. It also shows a primary artist header and lists of artists and
 * contributors. onCreate reads "currentTrack" and "transitionName" from the arguments and asks
 * DistributionAPI for the track's "artists" and "contributors" relations, passing this fragment in
 * the second slot. onCreateView binds the views, builds both RecyclerViews over the two lists,
 * then fills the fields. onViewCreated runs after it and applies the shared transition name to the
 * main layout.
 */
package obvino.fr.app.gr.aum.composants.distribution.releasesList;

import android.content.Context;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.OneShotPreDrawListener;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.transition.Hold;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.DistributionAPI;
import obvino.fr.app.gr.aum.common.CircleTransform;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.trackDetails.adapter.ArtistListAdapter;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.trackDetails.adapter.ContributorListAdapter;
import obvino.fr.app.gr.aum.utils.UiUtils;

public class FragmentReleaseDetailTrack extends Fragment {

    private ViewGroup rootView;

    //Interface
    private InitialActivity initialActivity;

    //UI

    private TextView title_section,firstletter;
    private TextView tv_title,tv_info,track_audioTitle,track_audioTitleDolby;
    private ImageView avatar,deleteTrack;
    private TextView title_data,version_data, recordingYear_data,isrc_data,original_data,isrc_dataDolby;
    private RelativeLayout layoutIsrcDolby;
    private View separatorDolby;

    //RecyclerView
    private RecyclerView rv_artist, rv_contributor;
    private ConstraintLayout main_layout;
    private ArtistListAdapter adapterArtist;
    private ContributorListAdapter adapterContributor;

    //DATA
    private MaterialCardView new_releaseBlocDolby;
    /**
     * Created empty with the fragment and given to the adapters in initRecyclerview. The setters
     * replace only these fields, not the lists the adapters already hold.
     */
    private ArrayList<ParseObject> artistDistributionArrayList = new ArrayList<>();
    private ArrayList<ParseObject> contributorsArrayList = new ArrayList<>();
    private ParseObject currentTrack;
    private String isrcTrackCover = null;
    private NestedScrollView scrollView;

    // Arguments
    private String transitionName;

    //LOGIC
    private FragmentReleaseDetailTrack fragmentReleaseDetailTrack;

    //API
    private DistributionAPI distributionAPI = new DistributionAPI();

    //LL
    private LinearLayout llradio;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host is kept only when it is an InitialActivity. Otherwise, and after onDetach, the
        // field is null.
        if (context instanceof InitialActivity) {
            this.initialActivity = (InitialActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.initialActivity = null;
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hold keeps mainLayoutDetailsTrack in place while the next screen transitions in over it.
        Hold detailTransition = new Hold();
        detailTransition.addTarget(R.id.mainLayoutDetailsTrack);
        setExitTransition(detailTransition);


        // récupération du bundle lors de l'instanciation de ce fragment
        Bundle bundle = this.getArguments();
        if(bundle!=null){
            this.transitionName=bundle.getString("transitionName");
            // Both values stay null when the fragment is created without arguments.
            this.currentTrack = bundle.getParcelable("currentTrack");

        }

        // The second argument slot takes this fragment and the first stays null, the reverse of
        // FragmentReleaseDetail. The two calls differ only in the relation name, one per list
        // shown on this screen.
        distributionAPI.getTrackListRelation(null, this,  this.currentTrack,"artists");
        distributionAPI.getTrackListRelation(null, this,  this.currentTrack,"contributors");


    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The enter transition is held until the first frame is about to be drawn, so the shared
        // views are laid out when it starts.
        postponeEnterTransition();
        OneShotPreDrawListener.add(view, ()->{this.startPostponedEnterTransition();});
        // main_layout is already bound here because onCreateView runs before onViewCreated. Giving
        // it the transition name from the arguments lets the shared transition pair it with the
        // view that opened this screen.
        if(this.transitionName !=null){
            this.main_layout.setTransitionName(transitionName);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.distribution_fragment_list_releases_detail_track, container, false);

        //Variable
        this.fragmentReleaseDetailTrack = this;

        // UI

        this.main_layout = rootView.findViewById(R.id.mainLayoutDetailsTrack);
        this.title_section = rootView.findViewById(R.id.title_section);
        this.scrollView = rootView.findViewById(R.id.scrollview);
        this.tv_title = rootView.findViewById(R.id.tv_title);
        this.tv_info = rootView.findViewById(R.id.tv_info);
        this.firstletter = rootView.findViewById(R.id.firstletter);
        this.track_audioTitle = rootView.findViewById(R.id.track_audioTitle);
        this.track_audioTitleDolby = rootView.findViewById(R.id.track_audioTitleDolby);
        this.new_releaseBlocDolby = rootView.findViewById(R.id.new_releaseBlocDolby);
        this.avatar = rootView.findViewById(R.id.avatar);

        this.title_data = rootView.findViewById(R.id.title_data);
        this.version_data = rootView.findViewById(R.id.version_data);
        this.recordingYear_data = rootView.findViewById(R.id.recordingYear_data);
        this.isrc_data = rootView.findViewById(R.id.isrc_data);
        this.original_data = rootView.findViewById(R.id.original_data);
        this.separatorDolby = rootView.findViewById(R.id.separatorDolby);
        this.layoutIsrcDolby = rootView.findViewById(R.id.layoutIsrcDolby);
        this.isrc_dataDolby = rootView.findViewById(R.id.isrc_dataDolby);
        this.rv_artist = rootView.findViewById(R.id.rv_artist);
        this.rv_contributor = rootView.findViewById(R.id.rv_contributor);
        this.deleteTrack = rootView.findViewById(R.id.deleteTrack);

        this.title_section.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());

        this.initRecyclerview();
        this.initDataDisplay();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initDataDisplay(){
        //Display all data saved about this track
        if(this.currentTrack!=null){

            // Every optional field is written only when its value passes
            // UiUtils.checkIfStringNotNull; otherwise the layout text stays.
            if(UiUtils.checkIfStringNotNull(this.currentTrack.getString("originalFileName"))){
                this.track_audioTitle.setText(this.currentTrack.getString("originalFileName"));
            }

            // The Dolby file block becomes visible only when a Dolby file name is present.
            if(UiUtils.checkIfStringNotNull(this.currentTrack.getString("originalFileNameDolby"))){
                this.new_releaseBlocDolby.setVisibility(View.VISIBLE);
                this.track_audioTitleDolby.setText(this.currentTrack.getString("originalFileNameDolby"));
            }


            if(UiUtils.checkIfStringNotNull(this.currentTrack.getString("title"))){
                this.title_data.setText(this.currentTrack.getString("title"));
            }

            if(UiUtils.checkIfStringNotNull(this.currentTrack.getString("version"))){
                this.version_data.setText(this.currentTrack.getString("version"));
            }

            if(UiUtils.checkIfStringNotNull(this.currentTrack.getString("recordingYear"))){
                this.recordingYear_data.setText(this.currentTrack.getString("recordingYear"));
            }

            if(UiUtils.checkIfStringNotNull(this.currentTrack.getString("isrc"))){
                this.isrc_data.setText(this.currentTrack.getString("isrc"));
            }
            // The Dolby ISRC row and its separator appear together, and only when a Dolby ISRC is
            // present.
            if(UiUtils.checkIfStringNotNull(this.currentTrack.getString("isrcDolby"))){
                this.layoutIsrcDolby.setVisibility(View.VISIBLE);
                this.separatorDolby.setVisibility(View.VISIBLE);
                this.isrc_dataDolby.setText(this.currentTrack.getString("isrcDolby"));
            }

            if(UiUtils.checkIfStringNotNull(this.currentTrack.getString("trackOrigin"))){
                this.original_data.setText(this.currentTrack.getString("trackOrigin"));
            }


            // The artist header comes from the app-wide InitialActivity.appManaged object rather
            // than from the track, so every track shows the same primary artist.
            if(InitialActivity.appManaged.getString("nameUserSpotify")!=null){
                this.tv_title.setText(InitialActivity.appManaged.getString("nameUserSpotify"));
            }


            // The avatar replaces the first-letter badge unconditionally. When appManaged has no
            // Image file, the avatar stays visible with whatever the layout gives it.
            this.tv_info.setText("Primary artist");
            this.firstletter.setVisibility(View.GONE);
            this.avatar.setVisibility(View.VISIBLE);
            if(InitialActivity.appManaged.getParseFile("Image")!=null){
                // Picasso applies CircleTransform to the loaded bitmap before it is shown.
                Picasso.get().load(InitialActivity.appManaged.getParseFile("Image").getUrl()).transform(new CircleTransform()).into(this.avatar);
            }

        }

    }

    private void initRecyclerview(){
        // Each RecyclerView gets its own LayoutManager, because a LayoutManager can be attached to
        // only one RecyclerView at a time.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this.getContext()) {
        };

        RecyclerView.LayoutManager layoutManager2 = new LinearLayoutManager(this.getContext()) {
        };

        // The adapters receive the same list instances the fields hold, plus the current track;
        // the last two arguments are left null.
        this.adapterArtist = new ArtistListAdapter(this.artistDistributionArrayList, this.currentTrack,null,null);
        this.adapterContributor = new ContributorListAdapter(this.contributorsArrayList, this.currentTrack,null,null);
        this.rv_artist.setLayoutManager(layoutManager);
        this.rv_artist.setAdapter(this.adapterArtist);

        this.rv_contributor.setLayoutManager(layoutManager2);
        this.rv_contributor.setAdapter(this.adapterContributor);
    }

    /**
     * Returns the adapter bound to rv_artist unless it was replaced through setAdapterArtist.
     */
    public ArtistListAdapter getAdapterArtist() {
        return adapterArtist;
    }

    public ContributorListAdapter getAdapterContributor() {
        return adapterContributor;
    }

    public ArrayList<ParseObject> getArtistDistributionArrayList() {
        return artistDistributionArrayList;
    }

    public ArrayList<ParseObject> getContributorsArrayList() {
        return contributorsArrayList;
    }


    public ParseObject getCurrentTrack() {
        return currentTrack;
    }

    /**
     * Gives outside code access to this screen's delete icon.
     */
    public ImageView getDeleteTrack() {
        return deleteTrack;
    }

    public void setArtistDistributionArrayList(ArrayList<ParseObject> artistDistributionArrayList) {
        this.artistDistributionArrayList = artistDistributionArrayList;
    }

    public void setContributorsArrayList(ArrayList<ParseObject> contributorsArrayList) {
        this.contributorsArrayList = contributorsArrayList;
    }



    /**
     * Replaces only the field; rv_artist keeps showing the adapter set in initRecyclerview.
     */
    public void setAdapterArtist(ArtistListAdapter adapterArtist) {
        this.adapterArtist = adapterArtist;
    }

    /**
     * Replaces only the field; rv_contributor keeps showing the adapter set in initRecyclerview.
     */
    public void setAdapterContributor(ContributorListAdapter adapterContributor) {
        this.adapterContributor = adapterContributor;
    }
}

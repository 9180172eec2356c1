/*
 * Lists distribution releases in a two-column grid, with an empty-state panel shown in its place
 * when needed. The adapter is made once in onCreate over listReleases. onCreateView binds it to a
 * new RecyclerView each time the view is built and requests all releases from DistributionAPI only
 * while the list is empty. displayEmptyRelease and displayListRelease switch between the two
 * panels. The public getters give outside code the adapter and RecyclerView to refresh.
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;

import java.util.ArrayList;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.DistributionAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;

public class FragmentReleasesList extends Fragment {

    private ViewGroup rootView;

    //DATA
    private ArrayList<ParseObject>listReleases= new ArrayList<>();

    //RECYCLERVIEW
    private RecyclerView rv_listReleases;
    private ListReleasesAdapter listReleasesAdapter;

    private int currentPosition;

    //UI
    private TextView waiting_title,text_content;
    private TextView title_section;
    private ImageView image;
    private RelativeLayout layout_releaseEmpty;
    private LinearLayout layoutListRelease;

    //Managers
    private GridLayoutManager gridLayoutManager;

    //Logic
    private FragmentReleasesList fragmentReleasesList;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here rather than in onCreateView, so the adapter and its list outlive a destroyed
        // view and are reused when the view is rebuilt.
        this.listReleasesAdapter = new ListReleasesAdapter(this.listReleases, this);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.distribution_fragment_list_releases, container, false);

        //Logic
        this.fragmentReleasesList = this;

        // RECYCLERVIEW
        this.rv_listReleases = rootView.findViewById(R.id.rv_listReleases);
        // Two columns per row.
        this.rv_listReleases.setLayoutManager(new GridLayoutManager(this.getContext(), 2));
        this.rv_listReleases.setAdapter(this.listReleasesAdapter);


        //UI
        this.title_section = rootView.findViewById(R.id.title_section);
        this.layout_releaseEmpty = rootView.findViewById(R.id.layout_releaseEmpty);
        this.layoutListRelease =rootView.findViewById(R.id.layoutListRelease);
        this.text_content = rootView.findViewById(R.id.text_content);
        this.waiting_title = rootView.findViewById(R.id.waiting_title);
        this.image = rootView.findViewById(R.id.image);

        //Load the releases if the list is still empty
        if(this.listReleases !=null && this.listReleases.size()==0){
            // The request gets this fragment and the same list the adapter shows, so items added
            // to that list appear in the grid once the adapter is notified. A rebuilt view whose
            // list already holds items skips the request.
            new DistributionAPI().getAllReleases(this,this.listReleases);
        }

        // The empty-state texts are set every time, whether or not the empty panel is currently
        // shown.
        this.waiting_title.setText(R.string.defDistributionReleaseEmptyTitle);
        this.text_content.setText(R.string.defDistributionReleaseEmptyContent);

        this.title_section.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());
        this.text_content.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        this.waiting_title.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());

        return rootView;
    }

    /**
     * Both methods give the two panels opposite visibilities, so exactly one is shown after either
     * call. They need onCreateView to have bound the layouts first.
     */
    public void displayEmptyRelease(){
        //Display screen invitation to add a new release
        this.layout_releaseEmpty.setVisibility(View.VISIBLE);
        this.layoutListRelease.setVisibility(View.GONE);
    }

    public void displayListRelease(){
        this.layout_releaseEmpty.setVisibility(View.GONE);
        this.layoutListRelease.setVisibility(View.VISIBLE);
    }

    public RecyclerView getRv_listReleases() {
        return rv_listReleases;
    }

    public void setRv_listReleases(RecyclerView rv_listReleases) {
        this.rv_listReleases = rv_listReleases;
    }

    public ListReleasesAdapter getListReleasesAdapter() {
        return listReleasesAdapter;
    }

    public void setListReleasesAdapter(ListReleasesAdapter listReleasesAdapter) {
        this.listReleasesAdapter = listReleasesAdapter;
    }


    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }
}

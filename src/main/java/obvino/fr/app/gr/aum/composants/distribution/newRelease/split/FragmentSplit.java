/*
 * Step of the new-release flow that shows one tab per track for editing who gets which share, then
 * moves on to deploy details. onCreate sets a horizontal shared-axis enter and a Hold exit, and
 * onCreateView builds a ViewPager2 through SplitPagerAdapter over the track list passed to the
 * constructor. On validate it swaps in directional exit and reenter transitions, and only if
 * checkTotalSplit passes does it replace the activity's fragment_container with
 * FragmentDeployDetails on the back stack. checkTotalSplit walks the tracks in order and stops at
 * the first track whose people lack a name or mail, or whose rounded shares do not total 100. It
 * then switches the pager to that tab and posts a snackbar event.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease.split;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.OneShotPreDrawListener;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.transition.Hold;
import com.google.android.material.transition.MaterialSharedAxis;
import com.parse.ParseObject;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.distribution.model.TrackForSplit;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.ActivityDistributionNewRelease;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails.FragmentDeployDetails;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.split.adapter.SplitPagerAdapter;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.utils.UiUtils;

public class FragmentSplit extends Fragment {

    private TextView validate,title_section;
    private ViewGroup rootView;
    private ActivityDistributionNewRelease activity;
    private MaterialButton add_item_split_list;
    /**
     * Shared with the pager adapter and read by checkTotalSplit; each entry holds one track and
     * the list of people splitting it.
     */
    private ArrayList<TrackForSplit> trackForSplitArrayList;
    private TabLayout tablayout;
    private ViewPager2 pager;
    private SplitPagerAdapter splitPagerAdapter;


    public FragmentSplit(ArrayList<TrackForSplit> trackForSplitArrayList) {
        this.trackForSplitArrayList = trackForSplitArrayList;
    }

    /**
     * Used when the system recreates the screen: the tracks are not kept, so it shows no tab and
     * validate stays blocked.
     */
    public FragmentSplit() {
        this(new ArrayList<>());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // initTabBar reads the activity's distribution data, so the fragment must be attached to
        // ActivityDistributionNewRelease before onCreateView runs.
        if (context instanceof ActivityDistributionNewRelease) {
            activity = (ActivityDistributionNewRelease) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //region LIFECYCLE

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MaterialSharedAxis enter = new MaterialSharedAxis(MaterialSharedAxis.X, true);
        Hold exitNull = new Hold();
        this.setEnterTransition(enter);
        this.setExitTransition(exitNull);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The enter transition waits for the first draw, so it animates the laid-out tabs and
        // pager rather than an empty view.
        postponeEnterTransition();
        OneShotPreDrawListener.add(view, this::startPostponedEnterTransition);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.distribution_split, container, false);
        title_section = rootView.findViewById(R.id.title_section);
        validate = rootView.findViewById(R.id.validate);
        add_item_split_list = rootView.findViewById(R.id.add_item_split_list);
        tablayout = rootView.findViewById(R.id.tablayout);
        pager = rootView.findViewById(R.id.pager);

        Typeface typeface = Typeface.createFromAsset( MyApplication.sContext.getAssets(), "fonts/sf-pro-text-bold.ttf");
        title_section.setTypeface(typeface);

        initTabBar();

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set on click, before the replace, so leaving forward slides along X and
                // returning through the back stack slides the other way; the new exit replaces the
                // Hold set in onCreate.
                MaterialSharedAxis exit = new MaterialSharedAxis(MaterialSharedAxis.X, true);
                MaterialSharedAxis reenter = new MaterialSharedAxis(MaterialSharedAxis.X, false);
                setExitTransition(exit);
                setReenterTransition(reenter);
                if(checkTotalSplit()){
                    // The transaction goes through the activity's static sActivity and is added to
                    // the back stack, so pressing back returns to this screen.
                    FragmentTransaction ft = ActivityDistributionNewRelease.sActivity.getSupportFragmentManager().beginTransaction();
                    ft.addToBackStack("");
                    ft.replace(R.id.fragment_container, new FragmentDeployDetails());
                    ft.commit();
                }
            }
        });
        return rootView;
    }

    private void initTabBar(){
        int trackNumber = 0;

        if(activity.getDataDistribution().getTrackArrayList() != null){
            if(activity.getDataDistribution().getTrackArrayList().size() != 0){
                trackNumber = activity.getDataDistribution().getTrackArrayList().size();
            }
        }

        splitPagerAdapter = new SplitPagerAdapter(this,trackForSplitArrayList);
        pager.setAdapter(splitPagerAdapter);
        // Tab labels are 1-based: position 0 shows TRACK1 and position 2 shows TRACK3.
        new TabLayoutMediator(tablayout, pager, (tab, position) -> tab.setText("TRACK"+(position+1))).attach();
    }


    private boolean checkTotalSplit(){
        // An empty or missing list fails without any snackbar, so validate does nothing visible.
        if(trackForSplitArrayList == null || trackForSplitArrayList.size() == 0){
            return false;
        }
        else{
            for (int i=0;i<trackForSplitArrayList.size();i++){
                int splitInSplitTotalForOneTrack = 0;
                for (ParseObject person : trackForSplitArrayList.get(i).getPersonSplitList()) {
                    if(checkInfosPerson(person)){
                        // Each stored value is rounded like the displayed percentage. For example
                        // 33.7 counts as 34, so 33.7 + 66.3 adds up to 100.
                        splitInSplitTotalForOneTrack += Math.round(person.getDouble("splitValue"));
                    }
                    else{
                        // Jumps to the failing track's tab before the message, so the user sees
                        // which track needs fixing.
                        pager.setCurrentItem(i,true);
                        EventBus.getDefault().post(new SnackbarToShowEvent("Informations are missing"));
                        return false;
                    }
                }
                // Checked per track after all its people are summed: 50 and 40 give 90 and fail
                // even if other tracks total 100, and a track with no people totals 0 and fails.
                if(splitInSplitTotalForOneTrack != 100){
                    pager.setCurrentItem(i,true);
                    EventBus.getDefault().post(new SnackbarToShowEvent("The total of the splits must be equal to 100%"));
                    return false;
                }
            }
            return true;
        }

    }

    private boolean checkInfosPerson(ParseObject personSplit){
        // Name and mail must both pass the UiUtils non-empty test; phone and split value are not
        // looked at here.
        return personSplit != null && UiUtils.checkIfStringNotNull(personSplit.getString("name")) && UiUtils.checkIfStringNotNull(personSplit.getString("mail"));
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    //endregion

}

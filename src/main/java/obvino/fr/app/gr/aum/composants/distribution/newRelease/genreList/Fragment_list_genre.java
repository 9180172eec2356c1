/*
 * Shows genres as expandable groups with their subgenres as checkable rows. The user picks one
 * subgenre, and tapping validate posts the choice on EventBus, then pops the back stack. The
 * adapter is kept in a static field that GenreExpandableAdapter reads while binding, and it is
 * cleared when the view is destroyed. Static fields remember which group last received a check.
 * Switching to another group clears that earlier group's selections, so at most one group holds
 * checks. onCreateView needs the activity reference captured in onAttach.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease.genreList;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablecheckrecyclerview.listeners.OnCheckChildClickListener;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.ActivityDistributionNewRelease;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.genreList.model.Genre;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.genreList.model.SubGenre;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.distribution.EventBusDistribGenre;

public class Fragment_list_genre extends Fragment {

    /**
     * This is the child index of the most recent click. Validate uses it to pick the SubGenre.
     */
    private int childIndexSelected;
    private CheckedExpandableGroup groupSelected = null;
    /**
     * These are static, so they outlive this fragment and carry over to the next instance.
     */
    public static CheckedExpandableGroup groupSelectedOld;
    public static int childIndexSelectedOld;

    public static GenreExpandableAdapter adapter;

    private RecyclerView rvListGenre;
    private ViewGroup rootView;
    private TextView title_section;
    private TextView title2_section;
    private TextView validate;

    public static boolean refreshTitle = false;

    private ActivityDistributionNewRelease activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the host is not an ActivityDistributionNewRelease, activity stays null and
        // onCreateView fails when it reads the genre list.
        if (context instanceof ActivityDistributionNewRelease) {
            activity = (ActivityDistributionNewRelease) context;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;// => avoid leaking the activity
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // GenreExpandableAdapter reads this static during every group bind, so no rows may bind
        // after the view is gone.
        adapter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.distribution_list_genre, container, false);
        rvListGenre = rootView.findViewById(R.id.reyclerview_genre);
        title_section = (TextView)rootView.findViewById(R.id.title_section);
        title2_section = (TextView)rootView.findViewById(R.id.title2_section);
        validate = (TextView)rootView.findViewById(R.id.validate);
        refreshTitle = true;
        // Fonts are loaded from the application's assets through MyApplication.sContext. Only the
        // semibold and bold files are applied.
        Typeface tfRegular = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-regular.ttf");
        Typeface tfsemiBold = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-semibold.ttf");
        Typeface tfmedium = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-bold.ttf");
        title_section.setTypeface(tfmedium);
        title2_section.setTypeface(tfsemiBold);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // The static adapter is assigned before setAdapter, so the first binds can already read
        // it.
        adapter = new GenreExpandableAdapter(activity.getDataDistribution().getListGenre());
        rvListGenre.setLayoutManager(layoutManager);
        rvListGenre.setAdapter(adapter);

        adapter.setChildClickListener(new OnCheckChildClickListener() {
            @Override
            public void onCheckChildCLick(View v, boolean isChecked, CheckedExpandableGroup g, int childIndex) {
                groupSelected = g;
                childIndexSelected = childIndex;
                if(groupSelectedOld != g) {
                    if (groupSelectedOld != null) {
                        groupSelectedOld.clearSelections();
                        adapter.notifyDataSetChanged();
                    }
                    groupSelectedOld = g;
                    childIndexSelectedOld = childIndex;
                }
            }
        });

        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // envoyer selection
                if(groupSelected != null && groupSelected != null){
                    SubGenre subGenre = (SubGenre) groupSelected.getItems().get(childIndexSelected);
                    EventBus.getDefault().post(new EventBusDistribGenre("genreOk", groupSelected.getTitle(), subGenre.getName()));
                }
                // The back stack is popped whether or not a selection was sent.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        return rootView;
    }


    /**
     * Searches the genres by title and returns the first matching index, or 0 when none matches.
     * For example, with [Rock, Jazz], "Jazz" gives 1 and "Blues" gives 0, the same as for Rock.
     */
    private int getGroupInt(String name){
        for (int i = 0; i<activity.getDataDistribution().getListGenre().size(); i++) {
            Genre genre = activity.getDataDistribution().getListGenre().get(i);
            if(name.equals(genre.getTitle())){
                return i;
            }
        }
        return 0;
    }



}

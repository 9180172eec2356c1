/*
 * Shows the stores held by the activity's distribution data, lets the user tick them one at a time
 * or all at once, and saves the ticked names to the album record. onAttach keeps the host
 * activity. onCreate calls initCheckedDsp on its distribution data, and onCreateView builds a
 * DSPAdapter over the list from getListDSP. The row checkboxes, the select-all switch and the
 * validate button all work on the selected flags of the Dsp objects reached through getListDSP. On
 * validate the selected names are put under "dspList" and saved in the background; success posts a
 * count event and pops the back stack, and failure shows an error dialog.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails.listDSP;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.ActivityDistributionNewRelease;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails.listDSP.adapter.DSPAdapter;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails.listPays.model.Continent;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.distribution.EventBusDistribDataDetailsReturn;
import obvino.fr.app.gr.aum.utils.MessageUiUtils;

public class FragmentListDSP extends Fragment {

    private ViewGroup rootView;
    private TextView title_section;
    private TextView title2_section;
    private ActivityDistributionNewRelease activity;
    public static CheckedExpandableGroup groupSelectedOld;
    public static int childIndexSelectedOld;
    private CheckedExpandableGroup groupSelected = null;
    private int childIndexSelected;
    /**
     * Static, so one slot is shared by every instance of this fragment; onDestroyView clears it
     * only while this fragment's RecyclerView still holds it, so an adapter set by a newer
     * instance is left alone.
     */
    public static DSPAdapter adapter;
    private ArrayList<Continent> listPaysCheckTemp;
    private RecyclerView rvListGenre;
    public static boolean refreshTitle;
    private TextView validate, title_selectAll;
    private SwitchMaterial switch_select_all;
    private RelativeLayout layout_selectAll;

    public FragmentListDSP() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves activity null; the rest of the fragment reaches the distribution
        // data only through this reference.
        if (context instanceof ActivityDistributionNewRelease) {
            activity = (ActivityDistributionNewRelease) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the save callback can tell the fragment has gone before it tries to
        // build a dialog on the activity.
        activity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The identity check stops this view from nulling a static adapter that now belongs to
        // another instance's list.
        if (rvListGenre != null && rvListGenre.getAdapter() == adapter) {
            rvListGenre.setAdapter(null);
            adapter = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onAttach has already run here, so activity is set when the host has the expected type;
        // this runs before onCreateView builds the switch and the adapter.
        activity.getDataDistribution().initCheckedDsp();

    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.distribution_list_genre, container, false);
        rvListGenre = rootView.findViewById(R.id.reyclerview_genre);
        title_section = rootView.findViewById(R.id.title_section);
        title2_section = rootView.findViewById(R.id.title2_section);
        validate = rootView.findViewById(R.id.validate);
        title_selectAll = rootView.findViewById(R.id.title_selectAll);
        switch_select_all = rootView.findViewById(R.id.switch_select_all);
        layout_selectAll = rootView.findViewById(R.id.layout_selectAll);


        refreshTitle = true;
        // Both fonts are loaded again from the app assets each time the view is created.
        Typeface sfproSemiBold = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-semibold.ttf");
        Typeface sfproBold = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-bold.ttf");

        title_section.setText("Music Stores");
        title2_section.setVisibility(View.GONE);
        layout_selectAll.setVisibility(View.VISIBLE);

        title_section.setTypeface(sfproBold);
        title2_section.setTypeface(sfproSemiBold);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Sets the switch from the saved "dspList" before any row is bound.
        initSwitch();
        // The adapter gets the list returned by getListDSP; its checkbox clicks set the same flags
        // that validate and select-all read back through getListDSP.
        adapter = new DSPAdapter(activity.getDataDistribution().getListDSP(), activity, this);
        rvListGenre.setLayoutManager(linearLayoutManager);
        rvListGenre.setAdapter(adapter);

        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ArrayList listDsp = new ArrayList();

                if (activity.getDataDistribution().getListDSP() != null) {
                    for (int i = 0; i < activity.getDataDistribution().getListDSP().size(); i++) {
                        // A null selected flag counts as not selected.
                        if (Boolean.TRUE.equals(activity.getDataDistribution().getListDSP().get(i).getSelected())) {
                            listDsp.add(activity.getDataDistribution().getListDSP().get(i).getName());
                        }
                    }
                }

                // With nothing selected nothing is saved and the screen stays open behind a
                // "Missing info" dialog.
                if (listDsp.size() != 0) {
                    // Replaces any earlier value stored under "dspList" with the full current
                    // selection.
                    activity.getDataDistribution().getAlbumData().put("dspList", listDsp);
                    activity.getDataDistribution().getAlbumData().saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // On failure the fragment stays on screen, and the dialog is skipped
                            // if the fragment has already detached.
                            if (e != null) {
                                if (activity != null) {
                                    new MessageUiUtils().displayInformativePopUp(new MaterialAlertDialogBuilder(activity, R.style.myMaterialDialog), "Error", "The Music Stores could not be saved, please try again", "Ok");
                                }
                                return;
                            }
                            // Posts the size of the list now stored under "dspList" and leaves the
                            // screen, both only once the save has succeeded.
                            EventBus.getDefault().post(new EventBusDistribDataDetailsReturn("countDsp", listDsp.size()));
                            // The callback can arrive after the fragment has left its activity, so
                            // the back stack is popped only while one is attached.
                            if (getActivity() != null) {
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        }
                    });

                } else {
                    MessageUiUtils messageUiUtils1 = new MessageUiUtils();
                    messageUiUtils1.displayInformativePopUp(new MaterialAlertDialogBuilder(activity, R.style.myMaterialDialog), "Missing info", "Please select at least one Music Store", "Ok");
                }
            }
        });

        switch_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CompoundButton toggles before its click listener runs, so isChecked is already
                // the new state: turning the switch on selects every store.
                selectAllDsp(switch_select_all.isChecked());
            }
        });

        return rootView;
    }

    /**
     * Writes the same flag into every Dsp and then rebinds every row so the checkboxes show it,
     * e.g. 5 stores with check true set 5 flags and notify rows 0 to 4.
     */
    private void selectAllDsp(Boolean check) {
        for (int i = 0; i < activity.getDataDistribution().getListDSP().size(); i++) {
            activity.getDataDistribution().getListDSP().get(i).setSelected(check);
        }
        adapter.notifyItemRangeChanged(0, activity.getDataDistribution().getListDSP().size());
    }

    private void initSwitch() {

        // Compares counts only, not names: with 12 stores and a saved "dspList" of 12 names the
        // switch starts on; 11 names or no saved list leave it off.
        if (activity.getDataDistribution().getListDSP() != null && activity.getDataDistribution().getAlbumData().getList("dspList") != null && activity.getDataDistribution().getListDSP().size() == activity.getDataDistribution().getAlbumData().getList("dspList").size()) {
            switch_select_all.setChecked(true);
        } else {
            switch_select_all.setChecked(false);
        }
    }
}

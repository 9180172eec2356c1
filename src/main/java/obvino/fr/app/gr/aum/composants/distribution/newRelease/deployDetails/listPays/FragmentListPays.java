/*
 * Shows countries grouped by continent with check boxes and saves the ISO codes of the checked
 * ones to the album record. onCreate keeps the list returned by the activity's getListPays,
 * onCreateView gives it to a ContinentExpandableAdapter, and the validate button runs
 * checkListPays over the same groups. The codes go under "territories" and are saved in the
 * background. Success posts a "paysSelect" count and pops the back stack; failure shows an error
 * dialog, and an empty selection shows a "Missing info" dialog with nothing saved.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails.listPays;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.ActivityDistributionNewRelease;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails.listPays.adapter.ContinentExpandableAdapter;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails.listPays.model.Continent;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails.listPays.model.Country;
import obvino.fr.app.gr.aum.eventbus.distribution.EventBusDistribDataDetailsReturn;
import obvino.fr.app.gr.aum.utils.MessageUiUtils;

public class FragmentListPays extends Fragment {

    private ViewGroup rootView;
    private TextView title_section;
    private TextView title2_section;
    private ActivityDistributionNewRelease activity;
    public static CheckedExpandableGroup groupSelectedOld;
    public static int childIndexSelectedOld;
    private CheckedExpandableGroup groupSelected = null;
    private int childIndexSelected;
    /**
     * Static, shared by every instance; onDestroyView clears it only while this fragment's
     * RecyclerView still holds it.
     */
    public static ContinentExpandableAdapter adapter;
    private ArrayList<Continent> listPaysCheckTemp;
    private RecyclerView rvListGenre;
    public static boolean refreshTitle;
    private TextView validate;


    public FragmentListPays() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActivityDistributionNewRelease) {
            // Any other host leaves activity null; the distribution data is reached only through
            // it.
            activity = (ActivityDistributionNewRelease) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the save callback skips its dialog once the fragment has gone.
        activity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rvListGenre != null && rvListGenre.getAdapter() == adapter) {
            rvListGenre.setAdapter(null);
            adapter = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The field ends up holding the list returned by getListPays, so the adapter and
        // checkListPays work on the same Continent groups and their Country check flags; a null
        // list leaves the field null.
        if(activity.getDataDistribution().getListPays() != null){
            listPaysCheckTemp = new ArrayList<>();
            listPaysCheckTemp = activity.getDataDistribution().getListPays();
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.distribution_list_genre, container, false);
        rvListGenre = rootView.findViewById(R.id.reyclerview_genre);
        title_section = rootView.findViewById(R.id.title_section);
        title2_section = rootView.findViewById(R.id.title2_section);
        validate = rootView.findViewById(R.id.validate);

        refreshTitle = true;

        title_section.setText("Countries");
        title2_section.setVisibility(View.GONE);

        // Fonts come from the shared typography object on InitialActivity.sActivity instead of
        // being loaded from assets here.
        title_section.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());
        title2_section.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        adapter = new ContinentExpandableAdapter(listPaysCheckTemp);
        rvListGenre.setLayoutManager(linearLayoutManager);
        rvListGenre.setAdapter(adapter);

        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkListPays();

            }
        });

        return rootView;
    }

    /**
     * Walks every country of every continent and collects the ISO code of each checked one; a
     * checked country with a null code is skipped, e.g. 3 checked countries, one without a code,
     * give 2 codes.
     */
    private void checkListPays() {

        ArrayList listPaysCheck = new ArrayList<>();

        for (int i = 0; i < listPaysCheckTemp.size(); i++) {

            for (int i1 = 0; i1 < listPaysCheckTemp.get(i).getItems().size(); i1++) {

                // Group items are typed generically, so each one is cast; every item in these
                // groups must be a Country.
                Country country = (Country) listPaysCheckTemp.get(i).getItems().get(i1);
                if (country.getCheck()) {
                    if(country.getIsoCode() != null){
                        listPaysCheck.add(country.getIsoCode());
                    }
                }
            }

        }

        if(listPaysCheck.size() != 0){
            // Every country selected: store a single "WORLD" territory instead
            if(listPaysCheck.size() == 249){
                // After the clear the list holds exactly one entry, so the count posted after a
                // successful save is then 1, not 249.
                listPaysCheck.clear();
                listPaysCheck.add("WORLD");
            }
            // Replaces any earlier "territories" value with the full current selection.
            activity.getDataDistribution().getAlbumData().put("territories", listPaysCheck);
            activity.getDataDistribution().getAlbumData().saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null) {
                        if (activity != null) {
                            new MessageUiUtils().displayInformativePopUp(new MaterialAlertDialogBuilder(activity, R.style.myMaterialDialog), "Error", "Countries could not be saved, please try again", "Ok");
                        }
                        return;
                    }
                    // Posts the size of the list as stored, after any "WORLD" swap, and leaves the
                    // screen once the save has succeeded.
                    EventBus.getDefault().post(new EventBusDistribDataDetailsReturn("paysSelect", listPaysCheck.size()));
                    // The callback can come after the fragment has left its activity, so the back
                    // stack is popped only while one is attached.
                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            });

        }else{
            MessageUiUtils messageUiUtils1 = new MessageUiUtils();
            // Nothing is saved and the screen stays open.
            messageUiUtils1.displayInformativePopUp(new MaterialAlertDialogBuilder(activity, R.style.myMaterialDialog), "Missing info", "Please select at least one country", "Ok");
        }

    }
}

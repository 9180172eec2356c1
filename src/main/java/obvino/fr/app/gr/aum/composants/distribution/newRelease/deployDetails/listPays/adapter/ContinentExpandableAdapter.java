/*
 * Builds an expandable, checkable list of continents, with each continent's countries as child
 * rows. Continent header rows use ContinentViewHolder. Their colour and arrow angle are restored
 * from the expansion state of the static FragmentListPays.adapter. Country rows are
 * PaysViewHolder, and each one handles its own clicks. The click writes the new check state into
 * the Country models and then calls notifyItemRangeChanged so the affected rows rebind from those
 * models. The first country of a continent is treated as its select-all entry, and its check is
 * kept consistent with the other countries in the group.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails.listPays.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CheckedTextView;

import com.thoughtbot.expandablecheckrecyclerview.CheckableChildRecyclerViewAdapter;
import com.thoughtbot.expandablecheckrecyclerview.listeners.OnChildCheckChangedListener;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.ArrayList;
import java.util.List;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails.listPays.FragmentListPays;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails.listPays.model.Continent;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails.listPays.model.Country;

public class ContinentExpandableAdapter extends CheckableChildRecyclerViewAdapter<ContinentViewHolder, CheckableChildViewHolder> {

    public ContinentExpandableAdapter(List<Continent> groups) {
        super(groups);
    }

    /**
     * Every group row, whatever its viewType, is given the shared genre header layout.
     */
    @Override
    public ContinentViewHolder onCreateGroupViewHolder(ViewGroup viewGroup, int viewType) {
        View mView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.distribution_genre_item_list, viewGroup, false);
        return  new ContinentViewHolder(mView);
    }

    /**
     * Every child row is a PaysViewHolder, and onBindCheckChildViewHolder relies on that in its
     * cast.
     */
    @Override
    public CheckableChildViewHolder onCreateCheckChildViewHolder(ViewGroup viewGroup, int viewType) {
        View mView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.distribution_item_country, viewGroup, false);
        return new PaysViewHolder(mView);
    }

    /**
     * The casts assume that every child is a Country and every group is a Continent. flatPosition
     * is passed on as fp, and later range notifications start from it.
     */
    @Override
    public void onBindCheckChildViewHolder(CheckableChildViewHolder checkableChildViewHolder, int flatPosition, CheckedExpandableGroup group, int childIndex) {
        ((PaysViewHolder) checkableChildViewHolder).display((Country) group.getItems().get(childIndex), (Continent)group, flatPosition);
    }

    @Override
    public void onBindGroupViewHolder(ContinentViewHolder continentViewHolder, int position, ExpandableGroup group) {
        continentViewHolder.setGenreTitle(group);
        // Expansion is read from the static FragmentListPays.adapter, not from this instance, so
        // that field must be assigned before any row binds.
        if(FragmentListPays.adapter.isGroupExpanded(position)){
            continentViewHolder.setTitleColor("blue");
            // A duration of 0 snaps the arrow to its angle at once. A recycled header may still
            // carry the rotation of another group, so this reset is needed.
            continentViewHolder.animateExpand(0);
        }else {
            continentViewHolder.setTitleColor("black");
            continentViewHolder.animateCollapse(0);
        }
    }

    /**
     * Check state is kept on the Country model, not on the view. Holders are recycled, so every
     * bind sets the view again from the model.
     */
    public class PaysViewHolder extends CheckableChildViewHolder {

        private CheckedTextView childCheckedTextView;

        private OnChildCheckChangedListener listener;
        private View separator;

        public PaysViewHolder(View itemView) {
            super(itemView);

            childCheckedTextView =  itemView.findViewById(R.id.list_item_singlecheck_artist_name);
            separator = (View) itemView.findViewById(R.id.separator);
        }

        /**
         * The click listener is replaced on every bind, so it always acts on the country,
         * continent and flat position of the current binding.
         */
        public void display(Country country, Continent continent, int fp){

            // The separator is visible only under a select-all row.
            if(country.getSelectAll()) {
                separator.setVisibility(View.VISIBLE);
            }else
                separator.setVisibility(View.GONE);

            childCheckedTextView.setText(country.getName());
            childCheckedTextView.setChecked(country.getCheck());

            childCheckedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A select-all row pushes its new state to every country in the continent,
                    // including itself.
                    if(country.getSelectAll()) {
                        if (continent != null) {
                            int fpPays = fp;
                            List temp;
                            // The loop reads from a copy of the group's item list.
                            temp = new ArrayList<>(continent.getItems());
                            childCheckedTextView.toggle();
                            country.setCheck(childCheckedTextView.isChecked());
                            for (int index = 0; index < continent.getItems().size(); index++) {
                                Country ctry = (Country) temp.get(index);
                                ctry.setCheck(childCheckedTextView.isChecked());

                            }
                            // notifyItemRangeChanged takes a start position and a count. With fp 5
                            // and 4 countries it rebinds 9 rows starting at position 5.
                            fpPays = fpPays + continent.getItems().size();
                            notifyItemRangeChanged(fp, fpPays);
                        }
                    }else{
                        List temp;
                        temp = new ArrayList<>(continent.getItems());
                        childCheckedTextView.toggle();
                        country.setCheck(childCheckedTextView.isChecked());
                        // Unchecking any country clears the select-all entry at index 0 if it was
                        // checked. Rebinding then starts at 0 so that the header row above fp is
                        // refreshed too. For example, fp 7 with 4 countries rebinds rows 0 to 10.
                        if(!childCheckedTextView.isChecked() && ((Country)temp.get(0)).getCheck()){
                            ((Country)temp.get(0)).setCheck(false);
                            int fpPays = fp + continent.getItems().size();
                            notifyItemRangeChanged(0, fpPays);
                        }else{
                            // Checking a country while index 0 is unchecked scans the remaining
                            // countries. If all of them are checked, index 0 is checked as well.
                            if(childCheckedTextView.isChecked() && !((Country)temp.get(0)).getCheck()) {
                                boolean selectAll = true;
                                // The scan starts at 1 to skip the select-all entry. For example,
                                // with items [all, A, B, C], where A and B are already checked,
                                // checking C sets all.
                                for (int i = 1; i < continent.getItems().size(); i++) {
                                    if (!((Country) temp.get(i)).getCheck())
                                        selectAll = false;
                                }

                                if (selectAll) {
                                    ((Country) temp.get(0)).setCheck(true);
                                    int fpPays = fp + continent.getItems().size();
                                    notifyItemRangeChanged(0, fpPays);
                                }
                            }
                        }

                    }
                }
            });
        }

        /**
         * This returns the CheckedTextView as the view whose check state the base holder manages.
         */
        @Override
        public Checkable getCheckable() {
            return (Checkable) childCheckedTextView;
        }

        public void setArtistName(String artistName) {
            childCheckedTextView.setText(artistName);
        }


        public void setCheckBox(Boolean checked) {
            childCheckedTextView.setChecked(checked);

        }
    }
}

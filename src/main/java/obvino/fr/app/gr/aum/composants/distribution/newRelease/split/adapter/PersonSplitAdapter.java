/*
 * Shows the people who share a release track's split as a RecyclerView list of ParseObjects and
 * keeps that list, the backend and the owning FragmentSplitItem in step. Each row shows the
 * person's name, rounded split percentage and first letter, and a delete icon that is hidden for
 * the primary artist. Adding appends a default "New Person" built by the activity's distribution
 * data. Removing deletes the person through DistributionAPI, resizes the host list and
 * recalculates the split. Tapping a row opens FragmentAddPersonSplit with a shared-element
 * container transform keyed by the row's transition name.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease.split.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.transition.MaterialContainerTransform;
import com.parse.ParseObject;

import java.util.List;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.DistributionAPI;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.ActivityDistributionNewRelease;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.split.FragmentAddPersonSplit;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.split.FragmentSplitItem;

public class PersonSplitAdapter extends RecyclerView.Adapter<PersonSplitAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * The list is shared with the caller, so adds and removes here also change the caller's list.
     */
    private List<ParseObject> personSplitArrayList;
    private FragmentSplitItem fragmentSplitItem;
    private ActivityDistributionNewRelease activityDistributionNewRelease;
    private Context context;

    public PersonSplitAdapter(List<ParseObject> distributionArtistArrayList, FragmentSplitItem fragment,
                              ActivityDistributionNewRelease activityDistributionNewRelease) {
        this.personSplitArrayList = distributionArtistArrayList;
        this.fragmentSplitItem = fragment;
        this.activityDistributionNewRelease =  activityDistributionNewRelease;
    }

    @Override
    public PersonSplitAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.distrib_item_artist_list, parent, false);
        context = parent.getContext();
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PersonSplitAdapter.ViewHolder holder, int position) {
        // Transition names depend on the position, so rows must be rebound after a removal for
        // names to match positions again.
        holder.itemLayout.setTransitionName("shared_element_container_personSplit" + position);
        holder.display(personSplitArrayList.get(position));
    }

    @Override
    public int getItemCount() {
        return this.personSplitArrayList.size();
    }

    public void addItem() {
        // The new entry goes at the end with a split of 0 and primaryArtist false, so its delete
        // icon shows once bound.
        personSplitArrayList.add(activityDistributionNewRelease.getDataDistribution()
                .initPersonSplit("New Person",0, false));
        notifyItemInserted(personSplitArrayList.size() - 1);
    }

    /**
     * Does nothing when only one person is left, so the list never becomes empty through this
     * path.
     */
    public void removeItem(int pos) {
        if(personSplitArrayList.size() != 1) {
            // The host's height handling is run before the removal, and the height is then set
            // back to FragmentSplitItem.heightSplitInit after it.
            fragmentSplitItem.initHeightAdapterPerson();
            new DistributionAPI().deletePerson(personSplitArrayList.get(pos));

            personSplitArrayList.remove(pos);
            notifyItemRemoved(pos);
            fragmentSplitItem.changeHeight(false, FragmentSplitItem.heightSplitInit);
            // Rebinds every row from pos to the end so their transition names follow their new
            // positions; for example, removing row 1 of 4 rebinds rows 1 and 2.
            notifyItemRangeChanged(pos, personSplitArrayList.size());
            // Split values are recalculated only after the list has shrunk, so the removed person
            // is no longer counted.
            fragmentSplitItem.calculSplit();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {
        TextView  tv_title, tv_info;
        ImageView delete, avatar;
        RelativeLayout itemLayout;
        TextView firstletter;

        ViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_info = (TextView) itemView.findViewById(R.id.tv_info);
            delete = (ImageView) itemView.findViewById(R.id.deleteTrack);
            avatar =  (ImageView) itemView.findViewById(R.id.avatar);
            itemLayout =  (RelativeLayout) itemView.findViewById(R.id.itemLayout);
            firstletter = itemView.findViewById(R.id.firstletter);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION comes back while the row is being removed or laid out again;
                    // that tap is ignored instead of removing the wrong index.
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        removeItem(pos);
                    }
                }
            });

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // This name was set in onBindViewHolder and is used both as the shared-element
                    // name and as an argument, so the opened fragment can match the same
                    // container.
                    String transitionName = itemLayout.getTransitionName();

                    FragmentAddPersonSplit artistFragment = new FragmentAddPersonSplit();
                    artistFragment.setSharedElementEnterTransition(new MaterialContainerTransform());
                    Bundle args = new Bundle();
                    args.putString("transitionName", transitionName);
                    args.putInt("listPosition", getBindingAdapterPosition());
                    // The person and the track are passed as Parcelables; the list index is passed
                    // as well so the opened fragment can refer back to this row.
                    args.putParcelable("currentPerson", personSplitArrayList.get(getBindingAdapterPosition()));
                    args.putParcelable("currentTrack", fragmentSplitItem.getCurrentTrack());
                    artistFragment.setArguments(args);

                    // The static activity reference supplies the fragment manager, and the
                    // back-stack entry lets Back return to the split list.
                    ActivityDistributionNewRelease.sActivity.getSupportFragmentManager().beginTransaction()
                            .addSharedElement(itemLayout, transitionName)
                            .replace(R.id.fragment_container,artistFragment, "tag_personSplit")
                            .addToBackStack("tag_personSplit")
                            .commit();
                }
            });
        }

        /**
         * Missing data falls back to "New Person" and "0%" before the views are filled.
         */
        public void display(ParseObject personSplit) {
            String title = "New Person",
                    subtitle = "0%";

            if(personSplit.getString("name") != null) {
                title = personSplit.getString("name");
            }

            // set edit / not editable
            if( personSplit.getBoolean("primaryArtist")) {
                delete.setVisibility(View.GONE);
            }else {
                delete.setVisibility(View.VISIBLE);
            }

            // The split is rounded to a whole percent: 33.4 shows "Split : 33%", while 0.4 rounds
            // to 0 and keeps "0%".
            if(Math.round(personSplit.getDouble("splitValue")) != 0) {
                subtitle = "Split : " + Math.round(personSplit.getDouble("splitValue")) +"%";
            }
            tv_title.setText(title);
            tv_info.setText(subtitle);
            firstletter.setText( String.valueOf( title.charAt(0) ) );
        }
    }
}

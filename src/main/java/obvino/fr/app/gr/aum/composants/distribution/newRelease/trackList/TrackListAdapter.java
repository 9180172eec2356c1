/*
 * Binds a release's tracks, held as ParseObjects, to numbered rows, and works in two modes chosen
 * by the constructor. In editing mode (a FragmentNewRelease is given), rows after the first get a
 * delete button, and addItem, removeItem and moveItem change the track list. In detail mode (a
 * FragmentReleaseDetail is given), those methods do nothing and rows only open a read-only track
 * screen. In both modes each row's card gets a position-based transition name. A row click reads
 * that name back and uses the card as the shared element of a container transform into the
 * matching details fragment, replacing R.id.fragment_container. Each row's info line shows the
 * track's completeness state.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease.trackList;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.transition.Hold;
import com.google.android.material.transition.MaterialContainerTransform;
import com.parse.ParseObject;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.DistributionAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.distribution.commonMethod.CommonMethod;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.ActivityDistributionNewRelease;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.FragmentNewRelease;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.trackDetails.FragmentTrackDetails;
import obvino.fr.app.gr.aum.composants.distribution.releasesList.FragmentReleaseDetail;
import obvino.fr.app.gr.aum.composants.distribution.releasesList.FragmentReleaseDetailTrack;
import obvino.fr.app.gr.aum.eventbus.distribution.EventBusDistribDataDetailsReturn;

public class TrackListAdapter extends RecyclerView.Adapter<TrackListAdapter.ViewHolder> {
    /**
     * The caller's list is used directly; removeItem and moveItem mutate it in place, so the
     * caller sees those changes.
     */
    private ArrayList<ParseObject> trackArrayList;
    private LayoutInflater mInflater;
    private ActivityDistributionNewRelease activityDistributionNewRelease;
    private FragmentNewRelease fragmentNewRelease;
    private InitialActivity initialActivity;
    private FragmentReleaseDetail fragmentReleaseDetail;

    /**
     * Editing-mode constructor: initialActivity and fragmentReleaseDetail stay null, which routes
     * row clicks to FragmentTrackDetails.
     */
    public TrackListAdapter(ArrayList<ParseObject> dataset, ActivityDistributionNewRelease activityDistributionNewRelease, FragmentNewRelease fragmentNewRelease) {
        this.trackArrayList = dataset;
        this.fragmentNewRelease = fragmentNewRelease;
        this.activityDistributionNewRelease = activityDistributionNewRelease;
    }

    /**
     * Detail-mode constructor: fragmentNewRelease stays null, so delete buttons are hidden and
     * addItem, removeItem and moveItem are no-ops.
     */
    public TrackListAdapter(ArrayList<ParseObject> dataset, InitialActivity initialActivity, FragmentReleaseDetail fragmentReleaseDetail) {
        this.trackArrayList = dataset;
        this.initialActivity = initialActivity;
        this.fragmentReleaseDetail = fragmentReleaseDetail;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.distrib_item_album_list, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rows are numbered from one: position 0 shows "1", position 3 shows "4".
        String positionText = String.valueOf(position+1);
        // The transition name is unique per position, e.g. the third row gets
        // "shared_element_container_track2"; the click handler reads it back as the shared-element
        // name.
        holder.itemCard.setTransitionName("shared_element_container_track"+position);
        holder.tv_number.setText(positionText);
        // The first row never shows a delete button, and the other rows show one only in editing
        // mode; together with the size check in removeItem, at least one track always remains.
        if ( position != 0 && this.fragmentNewRelease != null) {
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.delete.setVisibility(View.GONE);
        }

        holder.display(trackArrayList.get(position));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return trackArrayList.size();
    }


    public void addItem() {

        if (this.fragmentNewRelease != null) {
            // With 3 tracks in the list, the new track is titled "Track #4" with number 4; this
            // method itself neither adds to trackArrayList nor notifies the adapter.
            int trackNumber = trackArrayList.size() + 1;
            String trackTitle = "Track #" + trackNumber;

            //Inject a new track into the array of track.
            this.activityDistributionNewRelease.getDataDistribution().initNewTrack(trackTitle, trackNumber, this.fragmentNewRelease);

        }
    }

    public void removeItem(int position) {
        if (this.fragmentNewRelease != null) {
            // A single remaining track is never removed, even if removal is requested.
            if (trackArrayList.size() != 1) {
                // The track object is passed to deleteTrack before it is taken out of the list,
                // and the list is changed before the removal is notified.
                new DistributionAPI().deleteTrack(trackArrayList.get(position));
                this.fragmentNewRelease.initHeightAdapterTrack();
                trackArrayList.remove(position);
                notifyItemRemoved(position);
                CommonMethod.changeHeight(false, "track", FragmentNewRelease.heightInitTrack);
                // Rebinding from the removed position to the end renumbers the following rows and
                // renames their transitions: removing position 1 of 4 makes the former rows 3 and
                // 4 show "2" and "3".
                notifyItemRangeChanged(position, trackArrayList.size());
                // Other components are told of the removal through the event bus with the action
                // "removeItem".
                EventBus.getDefault().post(new EventBusDistribDataDetailsReturn("removeItem", ""));
            }
        }
    }

    public void moveItem(int fromPosition, int toPosition) {
        if (this.fragmentNewRelease != null) {
            // The item is removed before it is inserted, so toPosition is an index in the
            // shortened list; moving 0 to 2 in [A,B,C] gives [B,C,A].
            ParseObject itemFrom = trackArrayList.get(fromPosition);
            trackArrayList.remove(fromPosition);
            trackArrayList.add(toPosition, itemFrom);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_info;
        TextView tv_number;
        CardView itemCard;
        ImageView delete;
        RelativeLayout itemLayout;
        /**
         * The info line's original colours are captured once per holder, so display can undo the
         * red error colour when the holder is reused for another track.
         */
        private ColorStateList defaultInfoColors;

        ViewHolder(View itemView) {
            super(itemView);

            //Init XML fields for each items. This method is the constructor for each items
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_info = itemView.findViewById(R.id.tv_info);
            tv_number = itemView.findViewById(R.id.tv_number);
            itemCard = itemView.findViewById(R.id.itemCard);
            delete = itemView.findViewById(R.id.deleteTrack);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            defaultInfoColors = tv_info.getTextColors();
            //Set the elevation of the item
            itemCard.setElevation(0);

            // The delete listener is attached only in editing mode, matching the visibility rule
            // in onBindViewHolder.
            if (TrackListAdapter.this.fragmentNewRelease != null) {
                //Set listener on the delete button of each items.
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The position is read at click time rather than captured at bind time, so
                        // it stays correct after earlier rows are removed; NO_POSITION means the
                        // row is no longer bound and the click is ignored.
                        int pos = getBindingAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            removeItem(pos);
                        }
                    }
                });
            }

            // Rows can be clicked in either mode; only the target fragment and fragment manager
            // differ.
            if (TrackListAdapter.this.fragmentNewRelease != null || TrackListAdapter.this.fragmentReleaseDetail != null) {
                //Set listener on the itemLayout of each items.
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        int pos = getBindingAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        String transitionName = itemCard.getTransitionName();
                        // The Hold is set as the list fragment's exit and reenter transition, so
                        // the list stays visible underneath while the container transform grows
                        // the card into the details screen.
                        Hold hold = new Hold();

                        Bundle argument = new Bundle();
                        argument.putString("transitionName", transitionName);
                        // The details fragment gets the tapped ParseObject and the card's
                        // transition name so it can match the shared element.
                        argument.putParcelable("currentTrack", trackArrayList.get(pos));

                        if (TrackListAdapter.this.fragmentNewRelease != null) {

                            // In editing mode the fragment manager comes from the static
                            // ActivityDistributionNewRelease.sActivity, not from the activity
                            // passed to the constructor.
                            FragmentManager fragmentManager = ActivityDistributionNewRelease.sActivity.getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                            fragmentNewRelease.setReenterTransition(hold);
                            fragmentNewRelease.setExitTransition(hold);

                            FragmentTrackDetails fragmentTrackDetails = new FragmentTrackDetails();
                            fragmentTrackDetails.setSharedElementEnterTransition(new MaterialContainerTransform());
                            fragmentTrackDetails.setArguments(argument);

                            // Add the track details fragment to the fragmentManager
                            fragmentTransaction.addSharedElement(itemCard, transitionName)
                                    .replace(R.id.fragment_container, fragmentTrackDetails, "shared_track")
                                    .addToBackStack("shared_track")
                                    .commit();
                        } else if (TrackListAdapter.this.fragmentReleaseDetail != null && TrackListAdapter.this.initialActivity != null) {

                            // Detail mode opens a screen only when both the detail fragment and
                            // the activity were supplied; otherwise the click does nothing.
                            FragmentManager fragmentManager = initialActivity.getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                            fragmentReleaseDetail.setReenterTransition(hold);
                            fragmentReleaseDetail.setExitTransition(hold);

                            //When you click on the trackList items go to the detail of the track infos.
                            FragmentReleaseDetailTrack fragmentReleaseDetailTrack = new FragmentReleaseDetailTrack();
                            // The same container-transform setup as editing mode, but it opens
                            // FragmentReleaseDetailTrack under the tag "shared_trackdetail".
                            fragmentReleaseDetailTrack.setSharedElementEnterTransition(new MaterialContainerTransform());
                            fragmentReleaseDetailTrack.setArguments(argument);

                            // Add the FragmentReleaseDetailTrack to the fragmentManager
                            fragmentTransaction.addSharedElement(itemCard, transitionName)
                                    .replace(R.id.fragment_container, fragmentReleaseDetailTrack, "shared_trackdetail")
                                    .addToBackStack("shared_trackdetail")
                                    .commit();

                        }

                    }
                });
            }
        }


        public void display(ParseObject currentTrack) {

            // The title is set only when the track has one.
            if (currentTrack.getString("title") != null) {
                this.tv_title.setText(currentTrack.getString("title"));
            }

            // The default colour is restored first because a recycled holder may still carry red
            // from an incomplete track shown earlier.
            this.tv_info.setTextColor(defaultInfoColors);
            // The info line has three states: no "trackIsComplete" key shows "Add missing info",
            // false shows a red "Incomplete (Tap to edit)", and true shows the track's
            // "originalFileName".
            if (!currentTrack.containsKey("trackIsComplete")) {
                this.tv_info.setText("Add missing info");
            }else if(!currentTrack.getBoolean("trackIsComplete")) {
                this.tv_info.setText("Incomplete (Tap to edit)");
                this.tv_info.setTextColor(this.tv_info.getContext().getResources().getColor(R.color.redError));
            } else if (currentTrack.getBoolean("trackIsComplete")) {
                this.tv_info.setText(currentTrack.getString("originalFileName"));
            }
        }
    }
}

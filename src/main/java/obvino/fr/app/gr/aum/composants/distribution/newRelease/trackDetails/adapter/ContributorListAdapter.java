/*
 * Shows a track's contributors as RecyclerView rows, each with a display name, a comma-separated
 * role list and either a circular image or the name's first letter. Rows come from the list given
 * to the constructor, and addItem and removeItem change that same list. Deleting a row removes the
 * person through DistributionAPI, drops it from the list, adjusts the contributor list height and
 * rebinds the later rows. Tapping a row opens FragmentAddArtist with type "contributors" over the
 * track details fragment through a shared-element transition. Delete icons and tap-to-edit appear
 * only when a FragmentTrackDetails was supplied.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease.trackDetails.adapter;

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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.DistributionAPI;
import obvino.fr.app.gr.aum.common.CircleTransform;
import obvino.fr.app.gr.aum.composants.distribution.commonMethod.CommonMethod;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.ActivityDistributionNewRelease;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.trackDetails.FragmentTrackDetails;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.trackDetails.artistInfos.FragmentAddArtist;

public class ContributorListAdapter  extends RecyclerView.Adapter<ContributorListAdapter.ViewHolder> {

    /**
     * Rows are bound from this list, and addItem and removeItem change it in place.
     */
    private ArrayList<ParseObject> contributorArrayList;
    private ParseObject currentTrack;
    private LayoutInflater mInflater;
    private ActivityDistributionNewRelease activityDistributionNewRelease;
    /**
     * When null, rows show no delete icon and no tap handler is set. addItem and removeItem use it
     * without a check.
     */
    private FragmentTrackDetails fragmentTrackDetails;
    private Context context;

    // data is passed into the constructor
    public ContributorListAdapter(ArrayList<ParseObject> contributorArrayList, ParseObject currentTrack, ActivityDistributionNewRelease activityDistributionNewRelease, FragmentTrackDetails fragmentTrackDetails) {
        this.contributorArrayList = contributorArrayList;
        this.currentTrack = currentTrack;
        this.activityDistributionNewRelease = activityDistributionNewRelease;
        this.fragmentTrackDetails = fragmentTrackDetails;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.distrib_item_artist_list, parent, false);
        context = parent.getContext();
        return new ViewHolder(view);
    }
    // binds the data to the view and textview in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The contributor prefix keeps these names distinct from artist rows. For example, row 0
        // is "shared_element_container_contributor0", while an artist row is
        // "shared_element_container0".
        holder.itemLayout.setTransitionName("shared_element_container_contributor" + position);
        ParseObject contributor = contributorArrayList.get(position);

        holder.display(contributor);


    }
    // total number of rows
    @Override
    public int getItemCount() {
        return contributorArrayList.size();
    }

    //add item in the list
    public void addItem() {

        // Unlike the artist adapter, initPerson is given this adapter's own list. The insert is
        // reported at its last index.
        activityDistributionNewRelease.getDataDistribution().initPerson("contributors",fragmentTrackDetails, contributorArrayList, false);
        // initPerson was given this list, so its new last index is the inserted row; a list of two
        // becomes three, and the insert is reported at index 2.
        notifyItemInserted(contributorArrayList.size() - 1);

    }

    //remove item from the list
    public void removeItem(int position) {

        // Runs before the changeHeight call below, which reads the static
        // FragmentTrackDetails.heightContributorInit.
        fragmentTrackDetails.initHeightAdapterContributor();

        DistributionAPI distributionAPI = new DistributionAPI();
        // The object is read for deletion before remove(position) shifts the later items down.
        distributionAPI.deletePerson(contributorArrayList.get(position));
        contributorArrayList.remove(position);
        notifyItemRemoved(position);

        CommonMethod.changeHeight(false, "contributor",  FragmentTrackDetails.heightContributorInit);

        // Rebinds the rows from the removed index onward so their transition names and click
        // positions match the shortened list.
        notifyItemRangeChanged(position, contributorArrayList.size());



    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView tv_title;
        TextView tv_info;
        ImageView delete;
        ImageView avatar;
        RelativeLayout itemLayout;
        TextView firstletter;

        ViewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_info = (TextView) view.findViewById(R.id.tv_info);
            delete = (ImageView) view.findViewById(R.id.deleteTrack);
            avatar = view.findViewById(R.id.avatar);
            itemLayout = view.findViewById(R.id.itemLayout);
            firstletter = view.findViewById(R.id.firstletter);

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read once and checked against NO_POSITION, which is returned
                    // when the holder is not bound to an item.
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) removeItem(pos);
                }
            });

            // The editor is reached only through the track details fragment, which the transaction
            // below hides.
            if(fragmentTrackDetails != null){

                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;

                        String transitionName = itemLayout.getTransitionName();

                        FragmentAddArtist sharedElementFragment1 = new FragmentAddArtist();
                        sharedElementFragment1.setSharedElementEnterTransition(new MaterialContainerTransform());

                        Bundle arguments = new Bundle();
                        arguments.putString("transitionName",transitionName);
                        arguments.putString("type","contributors");
                        // getAdapterPosition and getBindingAdapterPosition return the same index
                        // unless this adapter is nested inside a ConcatAdapter.
                        arguments.putInt("listPosition", getAdapterPosition());
                        arguments.putParcelable("currentPerson", contributorArrayList.get(getBindingAdapterPosition()));
                        arguments.putParcelable("currentTrack", currentTrack);
                        sharedElementFragment1.setArguments(arguments);

                // The fragment is added, not replaced, and the details fragment is hidden, so
                // popping "tagContributor" shows it again. The row layout morphs into the new
                // fragment through the MaterialContainerTransform set above.
                ActivityDistributionNewRelease.sActivity.getSupportFragmentManager()
                                .beginTransaction()
                                .addSharedElement(itemLayout,transitionName)
                                .add(R.id.fragment_container, sharedElementFragment1, "tagContributor")
                                .hide(fragmentTrackDetails)
                                .addToBackStack("tagContributor")
                                .commit();
                    }
                });
            }

        }

        public void display(ParseObject contributor){

            // Visibility is only ever set to VISIBLE here.
            if(fragmentTrackDetails != null){
                delete.setVisibility(View.VISIBLE);
            }

            String currentName = "New contributor";
            // The full name wins only when both parts exist. For example, firstName "Ana" with
            // lastName null and name "A. Lee" shows "A. Lee". With none of these fields set, the
            // row shows "New contributor".
            if(contributor.getString("firstName") !=null && contributor.getString("lastName") !=null ){
                currentName = contributor.getString("firstName") + " " + contributor.getString("lastName");
            }else if(contributor.getString("name") != null){
                currentName = contributor.getString("name");
            }

            tv_title.setText(currentName);

            //set roles list into contributor
            String listRole = "";
            // The roles are joined with ", " and no separator follows the last one, so
            // ["Composer","Producer"] becomes "Composer, Producer". A missing or empty list shows
            // "Tap to edit".
            if(contributor.<String>getList("listRole")  != null && contributor.<String>getList("listRole").size() != 0){

                for (int t=0; t < contributor.<String>getList("listRole").size(); t++){
                    listRole += (contributor.getList("listRole")).get(t);

                    if(t != contributor.<String>getList("listRole").size()-1){
                        listRole += ", ";
                    }
                }
            }else{
                listRole = "Tap to edit";
            }
            tv_info.setText(listRole);


            // ParseObject.getBoolean returns false for a missing key, so such contributors take
            // the first-letter branch.
            if(contributor.getBoolean("isSpotifyUser") == true){
                avatar.setVisibility(View.VISIBLE);
                firstletter.setVisibility(View.GONE);

                if(contributor.getParseFile("imageUserSpotify") != null){
                    String imageUrl = contributor.getParseFile("imageUserSpotify").getUrl();
                    Picasso.get().load(imageUrl)
                            .transform(new CircleTransform())
                            .into(avatar);
                }else{
                    // Cancels any load still pending for this recycled ImageView so an older
                    // contributor's image cannot arrive after the view is cleared.
                    Picasso.get().cancelRequest(avatar);
                    avatar.setImageDrawable(null);
                }
            }else{
                avatar.setVisibility(View.GONE);
                firstletter.setVisibility(View.VISIBLE);

                // currentName is never null here. An empty name skips setText, so the letter from
                // an earlier binding of the view stays.
                if(!currentName.equals("")){
                    String lettre = String.valueOf(currentName.charAt(0));
                    firstletter.setText(lettre);
                }

            }

        }
    }
}

/*
 * Shows a track's artists as RecyclerView rows, each with a name, a role label and either a
 * circular image or the name's first letter. The adapter reads rows from the list passed to its
 * constructor, and removeItem also removes from that list. Deleting a row removes the person
 * through DistributionAPI, drops it from the list and adjusts the list height through
 * CommonMethod. Tapping a row opens FragmentAddArtist over the track details fragment with a
 * shared-element transition and hands it the artist, the track and the whole list. Delete icons
 * and tap-to-edit appear only when a FragmentTrackDetails was supplied.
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

public class ArtistListAdapter extends RecyclerView.Adapter<ArtistListAdapter.ViewHolder> {

    /**
     * Rows are bound from this list and removed from it by index, and the whole list is also
     * passed to FragmentAddArtist when a row is tapped.
     */
    private ArrayList<ParseObject> artistList;
    private ParseObject currentTrack;
    private LayoutInflater mInflater;
    /**
     * Reassigned from the parent each time a holder is created.
     */
    private Context context;
    /**
     * When null, rows show no delete icon and no tap handler is set. addItem and removeItem use it
     * without a check, so they need it set.
     */
    private FragmentTrackDetails fragmentTrackDetails;
    private ActivityDistributionNewRelease activityDistributionNewRelease;

    // data is passed into the constructor
    public ArtistListAdapter(ArrayList<ParseObject> artistList, ParseObject currentTrack, ActivityDistributionNewRelease activityDistributionNewRelease, FragmentTrackDetails fragmentTrackDetails) {
        this.artistList = artistList;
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
        // The position is part of the name so each row's shared element is unique; for example,
        // row 2 becomes "shared_element_container2". The tap handler reads this name back, passes
        // it to FragmentAddArtist and uses it for addSharedElement.
        holder.itemLayout.setTransitionName("shared_element_container" + position);
        ParseObject artist = artistList.get(position);

        holder.display(artist);
    }
    // total number of rows
    @Override
    public int getItemCount() {
        return artistList.size();
    }

    //add item in the list
    public void addItem() {

        // initPerson gets the fragment's artist list and creates the new entry. This adapter only
        // reports the insert at that list's last index.
        activityDistributionNewRelease.getDataDistribution().initPerson("artists",fragmentTrackDetails, fragmentTrackDetails.getArtistDistributionArrayList(), false);
        // The new row is assumed to be the last one; with three artists already shown, the insert
        // is reported at index 3.
        notifyItemInserted(fragmentTrackDetails.getArtistDistributionArrayList().size() - 1);

    }

    //remove item from the list
    public void removeItem(int position) {

        // Runs before the changeHeight call below, which reads the static
        // FragmentTrackDetails.heightArtistInit.
        fragmentTrackDetails.initHeightAdapterArtist();

        DistributionAPI distributionAPI = new DistributionAPI();
        // The object is read for deletion before remove(position) shifts the later items down.
        distributionAPI.deletePerson(artistList.get(position));

        artistList.remove(position);
        notifyItemRemoved(position);

        CommonMethod.changeHeight(false, "artist",  FragmentTrackDetails.heightArtistInit);

        // Rebinds the rows from the removed index onward so their transition names and click
        // positions follow the new indices.
        notifyItemRangeChanged(position, artistList.size());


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

            // The position is checked against NO_POSITION because a click can arrive while the
            // holder is not bound to an item.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { if (getBindingAdapterPosition() != RecyclerView.NO_POSITION) removeItem(getBindingAdapterPosition());}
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
                        arguments.putString("type","artists");
                        // The position is read at click time, so it stays correct after earlier
                        // rows have been removed.
                        arguments.putInt("listPosition", getBindingAdapterPosition());
                        arguments.putBoolean("typeAddContributor",false);
                        arguments.putParcelable("currentPerson", artistList.get(getBindingAdapterPosition()));
                        arguments.putParcelable("currentTrack", currentTrack);
                        arguments.putParcelableArrayList("artistList", artistList);
                        sharedElementFragment1.setArguments(arguments);

                    // The transaction uses add, not replace, and hides the details fragment, so
                    // popping the "tag" back-stack entry shows that fragment again. The row layout
                    // morphs into the new fragment through the MaterialContainerTransform set
                    // above.
                    ActivityDistributionNewRelease.sActivity.getSupportFragmentManager()
                                .beginTransaction()
                                .addSharedElement(itemLayout,transitionName)
                                .add(R.id.fragment_container, sharedElementFragment1,"tagContributor")
                                .hide(fragmentTrackDetails)
                                .addToBackStack("tag")
                                .commit();
                    }
                });
            }

        }

        public void display(ParseObject artist){

            // Visibility is only ever set to VISIBLE here.
            if(fragmentTrackDetails !=null){
                delete.setVisibility(View.VISIBLE);
            }


            String currentname = "New Artist";
            if(artist.getString("name") != null){
                currentname = artist.getString("name");
            }
            tv_title.setText(currentname);

            String role = "Tap to edit";
            // A missing "isPrimary" key keeps "Tap to edit"; true gives "Primary artist" and false
            // gives "Featured artist".
            if(artist.containsKey("isPrimary")){
                if(artist.getBoolean("isPrimary") == true){
                    role = "Primary artist";
                }else{
                    role = "Featured artist";
                }
            }
            tv_info.setText(role);

            // ParseObject.getBoolean returns false for a missing key, so such artists take the
            // first-letter branch.
            if(artist.getBoolean("isSpotifyUser") == true){
                avatar.setVisibility(View.VISIBLE);
                firstletter.setVisibility(View.GONE);

                if(artist.getParseFile("imageUserSpotify") != null){
                    String imageUrl = artist.getParseFile("imageUserSpotify").getUrl();
                    Picasso.get().load(imageUrl)
                            .transform(new CircleTransform())
                            .into(avatar);
                }else{
                    // Cancels any load still pending for this recycled ImageView so an older
                    // artist's image cannot arrive after the view is cleared.
                    Picasso.get().cancelRequest(avatar);
                    avatar.setImageDrawable(null);
                }

            }else{
                avatar.setVisibility(View.GONE);
                firstletter.setVisibility(View.VISIBLE);

                // currentname always holds a value here. An empty name skips setText, so the
                // letter from an earlier binding of the view stays.
                if(currentname != null && !currentname.equals("")){
                    String lettre = String.valueOf(currentname.charAt(0));
                    firstletter.setText(lettre);
                }

            }

        }
    }
}

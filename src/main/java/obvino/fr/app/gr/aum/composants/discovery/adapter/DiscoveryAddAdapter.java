/*
 * RecyclerView adapter for search results (tracks, albums and artists) from which the user picks
 * one, with a preview player on each track row. Two indices hold the row state, both -1 for none:
 * mSelectedPosition is the chosen row that getTrackChosen returns, and mSelectedPreviewPlayer is
 * the row whose preview plays. Each click refreshes the old and new rows with notifyItemChanged,
 * so only one row shows each state after rebinding. Preview and pause calls go to the player
 * helper of fragmentDiscovery, fragmentArtistStage or the helper passed directly, checked in that
 * order. Rows without a preview URL open a dialog instead of playing or being chosen.
 */
package obvino.fr.app.gr.aum.composants.discovery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.common.CircleTransform;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.discovery.DiscoveryMediaPlayerHelper;
import obvino.fr.app.gr.aum.composants.discovery.FragmentDiscovery;
import obvino.fr.app.gr.aum.composants.spotify.SpotifyResulModel;
import obvino.fr.app.gr.aum.composants.stage.FragmentArtistStage;
import obvino.fr.app.gr.aum.eventbus.discovery.EventBusDiscoveryAddSelected;

public class DiscoveryAddAdapter extends RecyclerView.Adapter<DiscoveryAddAdapter.ViewHolder> {

    /**
     * Replaced wholesale by updateData rather than copied.
     */
    private ArrayList<SpotifyResulModel> localDataSet;
    private FragmentDiscovery fragmentDiscovery = null;
    private FragmentArtistStage fragmentArtistStage = null;
    private DiscoveryMediaPlayerHelper mediaPlayerHelper;

    /**
     * Index of the chosen row, or -1 when nothing is chosen.
     */
    private int mSelectedPosition = -1;
    /**
     * Index of the row whose preview is playing, or -1 when none is.
     */
    private int mSelectedPreviewPlayer = -1;

    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder)
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView nameTrack;
        private TextView artistName;
        private ImageView imageTrack;
        private RelativeLayout bloc;
        private ImageView buttonPlayPreview;
        private ImageView buttonStopPreview;

        private CircularProgressIndicator circularProgressIndicator;

        public ViewHolder(View view) {
            super(view);
            imageTrack = (ImageView)view.findViewById(R.id.imageTrack);
            nameTrack = (TextView)view.findViewById(R.id.nameTrack);
            artistName = (TextView)view.findViewById(R.id.artistName);
            bloc = (RelativeLayout)view.findViewById(R.id.bloc_track_spotify);
            circularProgressIndicator = (CircularProgressIndicator)view.findViewById(R.id.progressPlay);
            buttonPlayPreview = (ImageView)view.findViewById(R.id.buttonPlayPreview);
            buttonStopPreview = (ImageView)view.findViewById(R.id.buttonStopPreview);
        }

        public TextView getNameTrack() {
            return nameTrack;
        }

        public TextView getArtistName() {
            return artistName;
        }

        public ImageView getImageTrack() {
            return imageTrack;
        }

        public RelativeLayout getBloc() {
            return bloc;
        }

        public ImageView getButtonPlayPreview() { return buttonPlayPreview; }

        public CircularProgressIndicator getCircularProgressIndicator() {
            return circularProgressIndicator;
        }

        public ImageView getButtonStopPreview() { return buttonStopPreview; }
    }

    /**
     * Each constructor sets one source of player helper and leaves the others null, which decides
     * the branch the click handlers take.
     */
    public DiscoveryAddAdapter(DiscoveryMediaPlayerHelper mediaPlayerHelper) {
        this.mediaPlayerHelper = mediaPlayerHelper;
        localDataSet = new ArrayList<>();
    }

    public DiscoveryAddAdapter(FragmentDiscovery fragmentDiscovery) {
        this.fragmentDiscovery = fragmentDiscovery;
        localDataSet = new ArrayList<>();
    }

    public DiscoveryAddAdapter(FragmentArtistStage fragmentArtistStage) {
        this.fragmentArtistStage = fragmentArtistStage;
        localDataSet = new ArrayList<>();
    }

    /**
     * Stores the caller's list itself and redraws every row; the selection indices are kept, so
     * callers reset them through the setters.
     */
    public void updateData(ArrayList<SpotifyResulModel> dataSet){
        if(localDataSet != null) {
            localDataSet = dataSet;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Neither setter notifies the adapter; rows show the new index only when they are next bound.
     */
    public void setmSelectedPreviewPlayer(int position) {
        mSelectedPreviewPlayer = position;
    }

    public void setmSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    /**
     * Since updateData keeps the caller's list reference, this empties that list too; with no
     * notify call, the rows on screen stay until the next refresh.
     */
    public void cleanDataListAdapter() {
        if(localDataSet != null) {
            localDataSet.clear();
        }
    }

    /**
     * Example: with mSelectedPosition 2 this returns the third result; with -1 it returns null.
     */
    public SpotifyResulModel getTrackChosen() {
        return mSelectedPosition != -1 ? localDataSet.get(mSelectedPosition) : null;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.discovery_add_item, viewGroup, false);

        return new ViewHolder(view);
    }

    /**
     * Runs on every bind and attaches fresh listeners each time, so each handler captures this
     * row's element and holder.
     */
    private void display(ViewHolder viewHolder, SpotifyResulModel element){
        // Get element from your dataset at this position and replace the
        // contents of the view with that element

        if(element != null) {

            if(element.getName() != null ) {
                viewHolder.getNameTrack().setText(element.getName());
            }

            if(element.getArtistName() != null) {
                viewHolder.getArtistName().setText(element.getArtistName());
            }

            if(element.getImgUrl() != null) {
                Picasso.get().load(element.getImgUrl()).transform(new CircleTransform()).into(viewHolder.getImageTrack());
            }
        }

        // Albums and artists have no preview, so their play and stop controls and progress
        // indicator are hidden.
        if(element.getType().equals("album") || element.getType().equals("artist")) {
            viewHolder.getCircularProgressIndicator().setVisibility(View.GONE);
            viewHolder.getButtonPlayPreview().setVisibility(View.GONE);
            viewHolder.getButtonStopPreview().setVisibility(View.GONE);
        } else {
            // The row at the playing index shows the stop button and a spinning indicator; every
            // other track row shows the play button and a non-spinning indicator.
            if(viewHolder.getBindingAdapterPosition() == mSelectedPreviewPlayer) {

                viewHolder.getButtonPlayPreview().setVisibility(View.INVISIBLE);
                viewHolder.getButtonStopPreview().setVisibility(View.VISIBLE);
                viewHolder.getCircularProgressIndicator().setVisibility(View.INVISIBLE);
                viewHolder.getCircularProgressIndicator().setIndeterminate(true);
                viewHolder.getCircularProgressIndicator().setVisibility(View.VISIBLE);

            } else {
                viewHolder.getButtonPlayPreview().setVisibility(View.VISIBLE);
                viewHolder.getButtonStopPreview().setVisibility(View.INVISIBLE);
                viewHolder.getCircularProgressIndicator().setVisibility(View.INVISIBLE);
                viewHolder.getCircularProgressIndicator().setIndeterminate(false);
                viewHolder.getCircularProgressIndicator().setVisibility(View.VISIBLE);
            }
        }

        viewHolder.getButtonPlayPreview().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(element.getPreviewUrl() != null) {
                    // Example: row 1 is playing and row 4 is tapped; row 1 is refreshed, the index
                    // becomes 4, row 4 is refreshed, and rebinding shows play on row 1 and stop on
                    // row 4.
                    notifyItemChanged(mSelectedPreviewPlayer);
                    mSelectedPreviewPlayer = viewHolder.getBindingAdapterPosition();
                    notifyItemChanged(viewHolder.getBindingAdapterPosition());

                    if(fragmentDiscovery != null) {
                        // The row's own progress indicator goes to the helper together with the
                        // preview URL.
                        fragmentDiscovery.getDiscoveryMediaPlayerHelper().setTrackToPlayer(fragmentDiscovery.getDiscoveryMediaPlayerHelper().getPreviewMediaPlayer(), element.getPreviewUrl(), viewHolder.getCircularProgressIndicator(), true);
                    } else if (fragmentArtistStage != null) {
                        fragmentArtistStage.getDiscoveryMediaPlayerHelper().setTrackToPlayer(fragmentArtistStage.getDiscoveryMediaPlayerHelper().getPreviewMediaPlayer(), element.getPreviewUrl(), viewHolder.getCircularProgressIndicator(), true);
                    } else {
                        mediaPlayerHelper.setTrackToPlayer(mediaPlayerHelper.getPreviewMediaPlayer(), element.getPreviewUrl(), viewHolder.getCircularProgressIndicator(), true);
                    }

                } else {
                    displayDialog();
                }
            }
        });

        viewHolder.getButtonStopPreview().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the index before the refresh makes the row rebind with its play button.
                mSelectedPreviewPlayer = -1;
                notifyItemChanged(viewHolder.getBindingAdapterPosition());

                if(fragmentDiscovery != null) {
                    fragmentDiscovery.getDiscoveryMediaPlayerHelper().pauseMediaPlayer(true);
                } else if (fragmentArtistStage != null) {
                    fragmentArtistStage.getDiscoveryMediaPlayerHelper().pauseMediaPlayer(true);
                } else {
                    mediaPlayerHelper.pauseMediaPlayer(true);
                }
            }
        });

        // Recycled views keep their old selected state, so it is set again from the index on every
        // bind.
        viewHolder.getBloc().setSelected(viewHolder.getBindingAdapterPosition() == mSelectedPosition);

        viewHolder.getBloc().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(element.getPreviewUrl() != null) {
                    if(mSelectedPosition == -1) {
                        // Posted only when moving from no choice to a first one; later changes of
                        // choice post nothing.
                        EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true));
                    }

                    notifyItemChanged(mSelectedPosition);
                    // The tapped row is marked at once; the refresh that follows rebinds it from
                    // the new index.
                    viewHolder.getBloc().setSelected(true);
                    mSelectedPosition = viewHolder.getBindingAdapterPosition();
                    notifyItemChanged(viewHolder.getBindingAdapterPosition());
                } else {
                    displayDialog();
                }
            }
        });
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Nothing is bound when the list is empty or missing.
        if(localDataSet == null || localDataSet.size() == 0) return;
        display(viewHolder, localDataSet.get(position));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return localDataSet != null ? localDataSet.size() : 0;
    }

    private void displayDialog() {
        // The dialog uses the static InitialActivity.sActivity as its context, so that activity
        // must be set when a row without a preview is tapped.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(InitialActivity.sActivity);
        builder.setMessage(InitialActivity.sActivity.getString(R.string.defNewDiscoveryErrorNoAvailable));
        builder.setPositiveButton("Ok", null);
        builder.show();
    }
}

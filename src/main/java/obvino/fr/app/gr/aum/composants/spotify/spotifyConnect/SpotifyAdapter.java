/*
 * Renders a list of Spotify artists, one row each with name, follower count and round avatar, from
 * a list the caller owns and keeps filling. Tapping a row posts the chosen artist on the default
 * EventBus and pops the onboarding activity's back stack, closing the search screen. Rows are
 * bound by SpotifyHolder.display, which only fills views whose data is present.
 */
package obvino.fr.app.gr.aum.composants.spotify.spotifyConnect;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import kaaes.spotify.webapi.android.models.Artist;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.common.CircleTransform;
import obvino.fr.app.gr.aum.composants.onBoarding.ActivityLogSign;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusSpotifyConnect;

public class SpotifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the list passed to the constructor, so this starting list is never read.
     */
    List<Artist> listArtist = new ArrayList<>();
    Typeface typeface = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-regular.ttf");
    /**
     * Groups digits in threes; see display for how the separator is turned into spaces.
     */
    DecimalFormat df = new DecimalFormat("#,###,###");
    FragmentManager fm;

    public SpotifyAdapter(List<Artist> listArtist, FragmentManager fm){
        this.listArtist = listArtist;
        this.fm = fm;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.spotify_artist, parent, false);

        float scale = parent.getContext().getResources().getDisplayMetrics().density;
        return new SpotifyAdapter.SpotifyHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SpotifyAdapter.SpotifyHolder spotifyHolder = (SpotifyAdapter.SpotifyHolder)holder;
        spotifyHolder.display(listArtist.get(position));
    }

    @Override
    public int getItemCount() {
        return listArtist.size();
    }

    /**
     * Each position is its own view type, so a holder is only ever reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class SpotifyHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView infoSpotifyArtist;
        private ImageView avatar;
        private RelativeLayout blocArtist;

        public SpotifyHolder(View view) {
            super(view);
            name = (TextView)view.findViewById(R.id.name);
            infoSpotifyArtist = (TextView)view.findViewById(R.id.infoSpotifyArtist);
            avatar = (ImageView)view.findViewById(R.id.image);
            blocArtist = (RelativeLayout)view.findViewById(R.id.bloc_artist_spotify);
        }

        /**
         * Name, followers and image are each written only when present; a missing value leaves
         * that view as it was.
         */
        public void display(final Artist artist) {
            name.setTypeface(typeface);
            if(artist.name != null){
                name.setText(artist.name);
            }
            if(artist.followers != null){
                // With a comma as the grouping symbol, a total of 1234567 formats as "1,234,567"
                // and becomes "Followers 1 234 567".
                String followers = "Followers " + df.format(artist.followers.total).replaceAll(",", " ");
                infoSpotifyArtist.setText(followers);
            }

            if(artist.images != null && artist.images.size() != 0) {
                // Uses the first image of the artist, cropped to a circle by CircleTransform and
                // loaded into the avatar by Picasso.
                Picasso.get().load(artist.images.get(0).url).transform(new CircleTransform()).into(avatar);
            }

            blocArtist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The artist captured at bind time is what gets posted, so it matches the row
                    // that was tapped.
                    EventBus.getDefault().post(new EventBusSpotifyConnect(artist));
                    // Pops through the activity's fragment manager, not the fm field given to the
                    // constructor.
                    ActivityLogSign.activity.getSupportFragmentManager().popBackStack();

                }
            });

        }
    }
}

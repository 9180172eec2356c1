/*
 * Lists Spotify artists from the search results, each showing its name, follower count and first
 * image in a circle. Tapping a row posts an EventBusDistribDataDetailsReturn with the key
 * "spotifyArtist" and the chosen Artist. It then pops the back stack of either InitialActivity or
 * ActivityDistributionNewRelease, chosen by the isPrimaryArtist flag given to the constructor.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease.trackDetails.adapter;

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
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.ActivityDistributionNewRelease;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.distribution.EventBusDistribDataDetailsReturn;

import timber.log.Timber;

public class ArtistSpotifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    List<Artist> listArtist = new ArrayList<>();
    Typeface typeface;
    DecimalFormat df;
    Boolean isPrimaryArtist;
    FragmentManager fm;

    public ArtistSpotifyAdapter(List<Artist> listArtist, FragmentManager fm, Boolean isPrimaryArtist) {
        // The font is loaded from assets once per adapter and applied to every name in display.
        this.typeface = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-regular.ttf");
        // Grouping pattern for follower counts. The grouping separator comes from the default
        // locale.
        this.df = new DecimalFormat("#,###,###");
        this.listArtist = listArtist;
        this.fm = fm;
        this.isPrimaryArtist = isPrimaryArtist;
    }

    // Return the view during the creation of the element
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spotify_artist, parent, false);

        float temp = parent.getContext().getResources().getDisplayMetrics().density;

        return new SpotifyHolder(view);

    }

    // Bind the artist of the position to the holder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ((SpotifyHolder) holder).display(listArtist.get(position));

    }
    //Return the number of artists of the list
    @Override
    public int getItemCount() {
        return listArtist.size();
    }

    //each position gets its own view type
    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so a holder is only reused for the position it was
        // created for.
        return position;
    }

    public class SpotifyHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView infoSpotifyArtist;
        private ImageView avatar;
        private RelativeLayout blocArtist;

        public SpotifyHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            infoSpotifyArtist = (TextView) itemView.findViewById(R.id.infoSpotifyArtist);
            avatar = (ImageView) itemView.findViewById(R.id.image);
            blocArtist = (RelativeLayout) itemView.findViewById(R.id.bloc_artist_spotify);
        }

        public void display(Artist artist) {

            name.setTypeface(typeface);
            // When the name is null, the text is left unchanged.
            if (artist.name != null) {
                // Get the artist name
                name.setText(artist.name);
            }


            String followers;
            if (artist.followers != null) {
                // Where the grouping separator is a comma, 1234567 becomes "1,234,567" and then
                // "Followers 1 234 567".
                followers = "Followers " + df.format(artist.followers.total).replaceAll(",", " ");
                infoSpotifyArtist.setText(followers);
            }

            String imageUrl="";
            // Only the first entry of the image list is loaded, and nothing is loaded when the
            // list is null or empty.
            if(artist.images != null && artist.images.size()!=0){
                imageUrl = artist.images.get(0).url;
                Picasso.get()
                        .load(imageUrl)
                        .transform(new CircleTransform())
                        .into(avatar);
            }


            blocArtist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Timber.i("artist selected " + artist.name);

                    // The event is posted before the back stack is popped.
                    EventBus.getDefault().post(new EventBusDistribDataDetailsReturn("spotifyArtist", artist));

                    // The flag picks which activity's fragment manager to pop. The Boolean is
                    // unboxed here, so it must not be null.
                    if(isPrimaryArtist){
                        InitialActivity.sActivity.getSupportFragmentManager()
                                .popBackStack();

                    }else {
                        ActivityDistributionNewRelease.sActivity.getSupportFragmentManager()
                                .popBackStack();
                    }
                }
            });

        }
    }
}

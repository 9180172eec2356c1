/*
 * Renders each ParseObject track of the top-streams list as one row with its title, album release
 * date, artwork and stream count. The list is held by reference and not copied, so getItemCount
 * and onBindViewHolder read its current contents on every call, and changes made by its owner show
 * up once the adapter is notified.
 */
package obvino.fr.app.gr.aum.composants.distribution.stream.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.utils.Utils;

// Adapter pour les top tracks streams (fugaStreams)
public class StreamTrackAdapter extends RecyclerView.Adapter<StreamTrackAdapter.ViewHolder> {

    // Contexte du parent
    private Context context;
    // Liste des tracks (passée par référence depuis FragmentStream)
    private ArrayList<ParseObject> trackList;

    public StreamTrackAdapter(ArrayList<ParseObject> trackList){
        this.trackList = trackList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.distrib_item_stream_track, parent, false);
        context = parent.getContext();
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.display(trackList.get(position));
    }

    @Override
    public int getItemCount() {
        return trackList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_info, tv_streams;
        ImageView avatar;
        RelativeLayout itemLayout;

        ViewHolder(View v) {
            super(v);
            tv_title = v.findViewById(R.id.tv_title);
            tv_info = v.findViewById(R.id.tv_info);
            tv_streams = v.findViewById(R.id.tv_streams);
            avatar = v.findViewById(R.id.avatar);
            itemLayout = v.findViewById(R.id.itemLayout);
        }

        /**
         * The track must not be null: a null element throws on the first getString. A missing title
         * leaves this recycled holder's previous title.
         */
        public void display(ParseObject track){
            // The typefaces are reapplied on every bind, the third in italic, so
            // InitialActivity.sActivity must be set before any row is bound.
            tv_title.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            tv_streams.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            tv_info.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular(), Typeface.ITALIC);

            if(track.getString("title") != null){
                String text = track.getString("title");
                tv_title.setText(text);
            }

            // Date de sortie de l'album formatée
            if(track.getParseObject("fromAlbum") != null && track.getParseObject("fromAlbum").getDate("dateRelease") != null){
                String pattern = "MMMM d, yyyy";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                if(track.getParseObject("fromAlbum") != null && track.getParseObject("fromAlbum").getDate("dateRelease")!=null) {
                    // getTime gives epoch milliseconds, which SimpleDateFormat.format accepts as a
                    // Number and formats as that instant in the default time zone.
                    tv_info.setText("Since "+simpleDateFormat.format(track.getParseObject("fromAlbum").getDate("dateRelease").getTime())+" ");
                }
            } else {
                tv_info.setText("");
            }

            // Pochette d'album
            if(track.getParseObject("fromAlbum") != null && track.getParseObject("fromAlbum").getParseFile("artworkFile") != null){
                Picasso.get().load(track.getParseObject("fromAlbum").getParseFile("artworkFile").getUrl()).into(avatar);
            } else {
                Picasso.get().cancelRequest(avatar);
                avatar.setImageDrawable(null);
            }

            // Nombre de streams (champ fugaStreams)
            if(track.getNumber("fugaStreams") != null){
                tv_streams.setText(Utils.formatStreams(track.getNumber("fugaStreams")));
            } else {
                tv_streams.setText("");
            }
        }
    }
}

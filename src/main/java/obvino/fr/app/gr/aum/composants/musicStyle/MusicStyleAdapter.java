/*
 * Binds each style ParseObject to a tile with its image and a check overlay, and keeps the chosen
 * styles' object ids in the public style_choose list that FragmentMusicStyle saves. The overlay's
 * alpha marks a tile as selected: a tap adds or removes the id and fades the overlay in or out,
 * with a cap of 3 when the stageStyle flag is set. After each tap it posts EventBusEnableButton,
 * true only when at least one style is chosen. Taps do nothing while the fragment's
 * getLockedForCreation returns true.
 */
package obvino.fr.app.gr.aum.composants.musicStyle;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.StyleMusicAPI;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.eventbus.EventBusEnableButton;

import timber.log.Timber;

public class MusicStyleAdapter extends ArrayAdapter {
    /**
     * Holds object ids, not the style objects; it is replaced by StyleMusicAPI.getUserStyle when
     * stageStyle is false and starts empty otherwise.
     */
    public ArrayList<String> style_choose = new ArrayList<>();
    private int layoutResourceId;
    private Context context;
    private Boolean stageStyle,limit3Styles;
    private FragmentMusicStyle fragmentMusicStyle;
    private ArrayList<ParseObject> listAllStyle = new ArrayList();

    static class ViewHolder {
        ImageView image;
        TextView imageTitle;
    }

    public MusicStyleAdapter(Context context, int layoutResourceId,
                             ArrayList listAllStyle, Boolean stageStyle, Boolean limit3Styles,
                             FragmentMusicStyle adapterListMusicStyle) {
        super(context, layoutResourceId, listAllStyle);

        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.stageStyle = stageStyle;
        this.limit3Styles = limit3Styles;
        this.listAllStyle = listAllStyle ;
        this.fragmentMusicStyle = adapterListMusicStyle;

        // hors creation de stage, on part des styles deja choisis par l'utilisateur
        if (!stageStyle) {
            style_choose = StyleMusicAPI.getUserStyle();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder[] holder = new ViewHolder[1];
        
        Timber.i("passe dans le music style adapter");

        // A new row is inflated on every call and the context must be an Activity for this cast;
        // the checked state is rebuilt from style_choose each time a row is bound.
        View row = ((Activity) context).getLayoutInflater().inflate(layoutResourceId, parent, false);
        holder[0] = new ViewHolder();

        // La View est construite : il n'y a plus qu'à poser les données
        final ImageView circle = row.findViewById(R.id.adapter_home_iv_circle);
        final FrameLayout frameOpacity = row.findViewById(R.id.frameOpacity);
        final ImageView opacity_check = row.findViewById(R.id.opacity_check);


        // A null entry, or a style without an "Image" file, leaves its row in the grid but hidden.
        if (listAllStyle.get(position) != null) {
            ImageView imageView = row.findViewById(R.id.adapter_style_img);
            //load photo from picasso
            if (listAllStyle.get(position).getParseFile("Image") != null) {
                ParseFile file = listAllStyle.get(position).getParseFile("Image");
                Picasso.get().load(file.getUrl()).into(imageView);
            } else {row.setVisibility(View.GONE);}

            if (style_choose != null) {
                if (style_choose.contains(listAllStyle.get(position).getObjectId())) {
                    // A 1 ms animation shows already chosen styles as checked almost at once when
                    // their row is bound.
                    opacity_check.animate().setDuration(1).alpha(1);
                    frameOpacity.animate().setDuration(1).alpha(1);
                }
            }

        } else {
            row.setVisibility(View.GONE);
        }

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock is set by FragmentMusicStyle while a save is running, so selections
                // cannot change during it.
                if (fragmentMusicStyle != null && !fragmentMusicStyle.getLockedForCreation()){
                    if (listAllStyle.get(position) != null && listAllStyle.get(position).getObjectId() != null) {
                        // Si le FrameLayout est invisible, on met au premier plan
                        if (frameOpacity.getAlpha() == 0) {
                            if (stageStyle){
                                // With 3 ids already chosen, a fourth tap only shows the snackbar
                                // and leaves the list unchanged.
                                if (style_choose != null && style_choose.size() < 3){
                                    style_choose.add(listAllStyle.get(position).getObjectId());
                                    //Then we can change style
                                    opacity_check.animate().setDuration(200).alpha(1);
                                    frameOpacity.animate().setDuration(200).alpha(1);
                                }else {
                                    EventBus.getDefault().post(new SnackbarToShowEvent("You can only choose 3 different music styles. Thank you."));
                                }
                            }else{
                                if (style_choose != null){
                                    style_choose.add(listAllStyle.get(position).getObjectId());
                                    //Then we can change style
                                    opacity_check.animate().setDuration(200).alpha(1);
                                    frameOpacity.animate().setDuration(200).alpha(1);
                                }
                            }

                        } else {
                            // Sinon, Si le FrameLayout est visible, on met en derrière plan
                            style_choose.remove(listAllStyle.get(position).getObjectId());
                            // The fade-out uses the default animation duration, unlike the 200 ms
                            // fade-in.
                            opacity_check.animate().alpha(0);
                            frameOpacity.animate().alpha(0);
                        }
                    }
                    //enable button to push the data
                    if (style_choose != null && style_choose.size() != 0){
                        EventBus.getDefault().post(new EventBusEnableButton(true));
                    }else {
                        EventBus.getDefault().post(new EventBusEnableButton(false));
                    }
                }
            }
        });
        return row;
    }
}

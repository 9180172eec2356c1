/*
 * Binds Discovery records to rows that show a rank, the stage name, a circular image and the music
 * styles, and opens a FragmentDiscovery when a row is tapped. The list lives in a static field
 * that each constructor call replaces, so holders always read whichever list the latest adapter
 * received. Binding a row also has a side effect: a Discovery with no beginTrending date is
 * stamped with the current time and saved in the background, and the stage owner is notified. That
 * stamp is what later lets the fragment's 30-day query drop the item.
 */
package obvino.fr.app.gr.aum.composants.trendyDiscoveries;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.NotificationAPI;
import obvino.fr.app.gr.aum.api.PushAPI;
import obvino.fr.app.gr.aum.api.StyleMusicAPI;
import obvino.fr.app.gr.aum.common.CircleTransform;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.discovery.FragmentDiscovery;
import obvino.fr.app.gr.aum.di.app.MyApplication;

public class TrendyDiscoveryAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, and set to the caller's list reference rather than a copy, so additions the fragment
     * makes to its list are visible here.
     */
    public static List<ParseObject> listTrendyDiscovery = new ArrayList<ParseObject>();
    public static ParseObject currentChorus = null;

    public TrendyDiscoveryAdapter(List<ParseObject> discoveryTrendyData) {
        listTrendyDiscovery = discoveryTrendyData;
    }

    @Override
    public int getItemViewType(int position){
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_trendydiscovery_item, parent, false);
        return new TrendyDiscoveryHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TrendyDiscoveryHolder)
        {
            ((TrendyDiscoveryHolder)holder).display(listTrendyDiscovery.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (listTrendyDiscovery != null)
            return listTrendyDiscovery.size();
        else
            return 0;
    }

    public class TrendyDiscoveryHolder extends RecyclerView.ViewHolder {
        private TextView nameStage;
        private TextView numberChorus;
        private TextView styleChorus;
        private ImageView imageStage;
        private RelativeLayout  itemChorus;

        /**
         * Overwritten only when fromStage is present; otherwise these keep whatever the previous
         * bind of this holder left in them.
         */
        String urlImage = null;
        String nameChorus = null;


        public TrendyDiscoveryHolder(View itemView) {
            super(itemView);
            nameStage = itemView.findViewById(R.id.nomStage);
            numberChorus = itemView.findViewById(R.id.numberChorus);
            styleChorus = itemView.findViewById(R.id.styleStage);
            itemChorus = itemView.findViewById(R.id.layout_item_trendy_chorus);
            imageStage = itemView.findViewById(R.id.imageChorus);



        }

        public void display (ParseObject discovery) {
            // fromStage comes preloaded through the fragment's include. When it is absent, the
            // name, image and style texts are not set, and the click guard below blocks
            // navigation.
            ParseObject chorus = discovery.getParseObject("fromStage");
            Typeface jostMedium = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-semibold.ttf");

            // Premier affichage en tendance : on date le début et on notifie le propriétaire du stage
            if (discovery.getDate("beginTrending") == null){
                discovery.put("beginTrending",new Date());
                discovery.saveInBackground();
                NotificationAPI notificationAPI = new NotificationAPI();
                new PushAPI();
                if (ParseUser.getCurrentUser() != null && chorus != null && chorus.getParseUser("owner") !=null)
                    notificationAPI.GenerateNotif(null, null, ParseUser.getCurrentUser(),"trendingDiscovery", chorus.getParseUser("owner"), chorus, null );
                                   }
            if (chorus != null) {
                ParseFile imageTemp = chorus.getParseFile("Image");
                nameChorus = discovery.getParseObject("fromStage").getString("NameForTimeline");
                // Null when the stage has no Image file, which selects the launcher-icon branch
                // below.
                urlImage = imageTemp != null ? imageTemp.getUrl() : null;
                nameStage.setText(nameChorus);
                if (urlImage != null) {
                    // Both branches cap the image at 150x150 (onlyScaleDown never enlarges it),
                    // keep the aspect ratio and crop it to a circle.
                    Picasso.get().load(urlImage).resize(150,150).onlyScaleDown().centerInside().transform(new CircleTransform()).into(imageStage);
                }
                else {
                    Picasso.get().load(R.mipmap.ic_launcher).resize(150,150).onlyScaleDown().centerInside().transform(new CircleTransform()).into(imageStage);
                }


                // The rank is the 1-based adapter position: the first row shows #1 and the tenth
                // shows #10.
                int text = getAbsoluteAdapterPosition();
                text ++;

                numberChorus.setText("#" + text);
                nameStage.setTypeface(jostMedium);
                numberChorus.setTypeface(jostMedium);
                // Style codes are looked up in StyleMusicAPI.mapstyle, lowercased, and have their
                // first character uppercased. The loop appends " / " after every entry but the
                // last, which is added after the loop with no separator. For example, two codes
                // mapping to "POP" and "JAZZ" give "Pop / Jazz".
                List<Number> listStyle = chorus.getList("MusicStyles");

                if (listStyle != null && listStyle.size() != 0) {
                    try {
                        String concatStyle = "";
                        for (int i = 0; i < listStyle.size()-1; i++) {
                            String styleTemp = StyleMusicAPI.mapstyle.get(listStyle.get(i)).toLowerCase();
                            concatStyle = concatStyle + styleTemp.replaceFirst(".",(""+styleTemp.charAt(0))
                                    .toUpperCase())+ " / ";
                        }
                        String styleTemp = StyleMusicAPI.mapstyle.get(listStyle.get(listStyle.size()-1)).toLowerCase();
                        concatStyle = concatStyle + styleTemp.replaceFirst(".",(""+styleTemp.charAt(0)).toUpperCase());
                        styleChorus.setText(concatStyle);
                    } catch (NullPointerException ignored) {}
                }
            }


            itemChorus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listTrendyDiscovery != null && listTrendyDiscovery.size() != 0 && discovery != null&& discovery.getParseObject("fromStage") != null) {
                        // subList is a view of the shared list running from the tapped row to the
                        // end. Tapping #3 of 10 therefore passes items 3 to 10 to
                        // FragmentDiscovery.
                        List<ParseObject> trendyData = listTrendyDiscovery.subList(getBindingAdapterPosition(), listTrendyDiscovery.size());
                        FragmentDiscovery fragomentDiscovery = new FragmentDiscovery(trendyData, true);
                        // Uses the activity held in the static InitialActivity.sActivity field,
                        // not the fragment's own host, to swap the content.
                        FragmentManager fragmentManager = InitialActivity.sActivity.getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.exit_to_left,
                                R.animator.enter_from_right, R.animator.slide_out_right);
                        // The back stack entry lets Back return to this list; replace swaps
                        // whatever is in fragment_container under the same tag.
                        fragmentTransaction.addToBackStack("TRENDYDISCOVERY");
                        fragmentTransaction.replace(R.id.fragment_container, fragomentDiscovery, "TRENDYDISCOVERY");
                        fragmentTransaction.commit();
                    }
                }

            });
        }
    }
}

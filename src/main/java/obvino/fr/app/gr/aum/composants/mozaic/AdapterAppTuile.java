/*
 * Feeds a RecyclerView with tile cards, each showing one ParseObject app with its image, name and
 * music styles. Binding a tile near the end of the list starts FragmentTuile.ThreadgetApp with the
 * current list size as offset, and the request flag stops further loads while it stays true. A tap
 * on a tile toggles an overlay with a favourite star and a play button, or the layout_fb panel
 * when FragmentSearch.searchFb is set. Sizes come from FragmentTuile.dimx and
 * FragmentTuile.positionphone, and user actions leave as EventBus events.
 */
package obvino.fr.app.gr.aum.composants.mozaic;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseFile;
import com.parse.ParseImageView;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.AppAPI;
import obvino.fr.app.gr.aum.api.StyleMusicAPI;
import obvino.fr.app.gr.aum.api.UserAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.eventbus.EventBusHideBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusPopUp;

import timber.log.Timber;

public class AdapterAppTuile extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    SharedPreferences mSettings= MyApplication.sContext.getSharedPreferences("Config",Context.MODE_PRIVATE);
    private LayoutInflater mInflater;
    /**
     * Static, so every tile shares this overlay tint; each new adapter resets it to 50%
     * transparent black.
     */
    public static int couleur;

    private ArrayList<ParseObject> mapps;
    private AppAPI mappAPI;
    private String mrecherche;
    private String mtype;
    public static Boolean setDate= false;
    public static Boolean modifyArtist = false;
    /**
     * Once true, no later bind starts another page load; nothing in this class sets it back to
     * false.
     */
    public Boolean request= false;
    private Context mcontext;

    /**
     * The passed context only decides whether the inflater is created; the inflater itself comes
     * from InitialActivity.sActivity.
     */
    public AdapterAppTuile(Context context, ArrayList<ParseObject> apps, String recherche, String type){

        this.mapps = apps;
        mappAPI= new AppAPI();
        this.mrecherche=recherche;
        this.mtype=type;
        mcontext=context;
        if(context!= null){
            mInflater= LayoutInflater.from(InitialActivity.sActivity);
        }
        couleur = Color.parseColor("#80000000");
        setDate = false;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns 1 for every position, so rows are built as tiles; any other type
        // would inflate the header layout.
        if(viewType == 1) {
            View v = mInflater.inflate(R.layout.adapter_app_tuile_layout, parent, false);
            return new ViewHolder(v);
        }else{
            View v = mInflater.inflate(R.layout.header_adapter_tuile, parent, false);
            return new HeadHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder){
            ViewHolder viewHolder = (ViewHolder) holder;
            // Load the next page when the end of the list is near
            if((position+4) >mapps.size() && !request) {
                FragmentTuile.ThreadgetApp threadgetApp =new FragmentTuile.ThreadgetApp(mtype, mrecherche, mapps.size());
                request = true;
                threadgetApp.run();
            }
            viewHolder.display(mapps.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mapps.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;

    }


    /**
     * Holds one tile. display must run before any click, because it sets app, isfav, dp and
     * imgdim, which the listeners read. Recycled holders are reset by display.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private ParseImageView imgApp;
        private TextView titreApp;
        private TextView styleApp;
        private AutofitTextView titrecomplet;
        private ImageView favorie;
        private ImageView gotofeaturepage;
        private RelativeLayout carteapp;
        private LinearLayout layout_overlay;
        private LinearLayout layoutFb;
        private ImageView addFb;

        private View espaceh1;
        private View espaceh2;
        private View espaceh3;
        private View espacev1;
        private View espacelefttxt;
        private ParseObject app;
        /**
         * Tracks whether this tile's overlay is open, so a tap on the card alternates between
         * opening and closing it.
         */
        private Boolean clicked=false;
        private Boolean isfav;
        private UserAPI userAPI= new UserAPI();
        private ImageView close;
        /**
         * Self reference set in display, passed to FragmentTuile.stopoverlay so that call knows
         * which tile is opening.
         */
        private ViewHolder holder;
        private int dp;
        private int imgdim;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgApp= itemView.findViewById(R.id.imgapp);
            titreApp = itemView.findViewById(R.id.nomapp);
            styleApp= itemView.findViewById(R.id.styleapp);
            titrecomplet = itemView.findViewById(R.id.nomGroupe);
            favorie= itemView.findViewById(R.id.fav);
            gotofeaturepage = itemView.findViewById(R.id.gotofeature);
            carteapp = itemView.findViewById(R.id.carteapp);
            layout_overlay= itemView.findViewById(R.id.layout_overlay);
            layoutFb=itemView.findViewById(R.id.layout_fb);
            addFb=itemView.findViewById(R.id.addFb);
            espaceh1 = itemView.findViewById(R.id.espaceh1);
            espaceh2 = itemView.findViewById(R.id.espaceh2);
            espaceh3 = itemView.findViewById(R.id.espaceh3);
            espacev1 = itemView.findViewById(R.id.espacev1);
            espacelefttxt= itemView.findViewById(R.id.spacelefttxt);


            carteapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Splits the image width left over after the two icons into three gaps. With
                    // dimx 1080 on layout 1: dp 10, imgdim 430, icons 100, so space is 76 and
                    // espacev1 is 430-(100+76)=254.
                    int space =(imgdim - 2*favorie.getLayoutParams().width)/3;
                    if(FragmentTuile.positionphone == 1){
                        espaceh1.getLayoutParams().width= space;
                    }else{
                        // On the other layout espaceh1 is one dp wider: dp 10 gives imgdim 330,
                        // icons 70, space 63, espaceh1 73.
                        espaceh1.getLayoutParams().width= space + 1*dp;
                    }
                    espaceh2.getLayoutParams().width=space;
                    espaceh3.getLayoutParams().width=space;
                    espacev1.getLayoutParams().height = imgdim -(favorie.getLayoutParams().height + space) ;

                    if (!clicked) {
                        FragmentTuile.stopoverlay(holder);
                        clicked = true;
                        titrecomplet.setVisibility(View.GONE);
                        if(FragmentSearch.searchFb){
                            layout_overlay.setVisibility(View.INVISIBLE);
                            layoutFb.setVisibility(View.VISIBLE);

                        }else{
                            layoutFb.setVisibility(View.INVISIBLE);
                            layout_overlay.setVisibility(View.VISIBLE);
                            // isfav is a Boolean unboxed here; display fills it from appIsFav
                            // before any click can reach this.
                            if(isfav) {
                                Picasso.get().load(R.drawable.starfull).into(favorie);
                            }else{
                                Picasso.get().load(R.drawable.star).into(favorie);
                            }
                            Picasso.get().load(R.drawable.btnplay).into(gotofeaturepage);
                        }
                        imgApp.setColorFilter(couleur);


                    } else {
                        clicked = false;
                        titrecomplet.setVisibility(View.GONE);
                        if(FragmentSearch.searchFb) {
                            layoutFb.setVisibility(View.INVISIBLE);
                        }else{
                            layout_overlay.setVisibility(View.INVISIBLE);
                        }
                        // A filter colour of 0 clears the tint set when the overlay opened.
                        imgApp.setColorFilter(0);
                    }

                }
            });

            favorie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A user with no Parse session gets the "FAV" pop-up. A user who must still
                    // choose a username gets "ASKUSERNAME". Managed apps are left unchanged.
                    if(app != null && userAPI!= null){
                        if(ParseUser.getCurrentUser() != null){
                              if(UserAPI.checkFordisplayUsernamePopUp(ParseUser.getCurrentUser())){
                                  EventBus.getDefault().post(new EventBusPopUp("ASKUSERNAME"));
                              }else{
                                  if(! UserAPI.checkIfManagedApp(app)){
                                      // addAppFav toggles the favourite and returns the new state,
                                      // which drives the star icon below.
                                      isfav = userAPI.addAppFav(app);
                                      if (isfav) {
                                          // A non-null result from userAllowedToAction means the
                                          // user may not act. The "ISBAN" pop-up is shown instead
                                          // of the filled star and the push.
                                          if(UserAPI.userAllowedToAction(app) != null){
                                              EventBus.getDefault().post(new EventBusPopUp("ISBAN"));
                                          }else {
                                              Picasso.get().load(R.drawable.starfull).into(favorie);
                                              userAPI.sendPushFav(app);
                                          }
                                      } else {
                                          Picasso.get().load(R.drawable.star).into(favorie);
                                      }
                                  }
                              }
                        }else{
                            EventBus.getDefault().post(new EventBusPopUp("FAV"));
                        }
                    }
                }
            });

            gotofeaturepage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view counter is incremented locally and saved in the background, so
                    // navigation does not wait for the save.
                    app.increment("MostViewed");
                    app.saveInBackground();
                    EventBus.getDefault().post(new EventBusHideBottomNav(true));
                    EventBus.getDefault().post(new EventBusChangeFragment("GOTOSTAGE",app ));

                }
            });

        }

        /**
         * Closes the overlay with GONE, unlike the tap toggle, which uses INVISIBLE and keeps the
         * panels' space in the layout.
         */
        public void stopoverlay(){
            clicked = false;
            layoutFb.setVisibility(View.GONE);

            layout_overlay.setVisibility(View.GONE);
            titrecomplet.setVisibility(View.GONE);
            imgApp.setColorFilter(0);
        }

        /**
         * Called on every bind. It sizes the views from the screen width, then resets the overlay
         * state a recycled holder may carry before loading this item's data.
         */
        public void display(final ParseObject item){

            holder= this;
            app = item;
            // One dp here is a hundredth of FragmentTuile.dimx, so all sizes below scale with that
            // width: 1080 gives 10, and a 43-unit image is 430 pixels.
            dp=FragmentTuile.dimx/100;
            if(FragmentTuile.positionphone == 1){
              Timber.i("position phone " );
                imgApp.getLayoutParams().height= dp*43;
                imgApp.getLayoutParams().width=dp*43;
                imgdim = dp*43;
                favorie.getLayoutParams().height=dp*10;
                gotofeaturepage.getLayoutParams().height=dp*10;
                favorie.getLayoutParams().width=dp*10;
                gotofeaturepage.getLayoutParams().width=dp*10;


            }else{
                Timber.i("position phone 2");
                imgApp.getLayoutParams().height= dp*33;
                favorie.getLayoutParams().height=dp*7;
                gotofeaturepage.getLayoutParams().height=dp*7;
                favorie.getLayoutParams().width=dp*7;
                gotofeaturepage.getLayoutParams().width=dp*7;
                imgdim = dp*33;
            }
            isfav = userAPI.appIsFav(item);
            clicked = false;
            titrecomplet.setVisibility(View.GONE);
            titrecomplet.setText(formatage(item.getString("NameForTimeline")));
            layout_overlay.setVisibility(View.GONE);
            layoutFb.setVisibility(View.GONE);
            imgApp.setColorFilter(0);
            ParseFile file = item.getParseFile("Image");
            if(file != null) {
                // A stored image is loaded from its URL, cropped to fill the view and rounded;
                // without one, a fallback drawable is scaled to 512 pixels high, with width 0
                // keeping its aspect ratio.
                Picasso.get().load(file.getUrl()).fit().centerCrop().transform(new RoundedTransformation(30, 0)).into(imgApp);
            }else{
                Picasso.get().load(R.drawable.user2).resize(0, 512).into(imgApp);
            }

            titreApp.setText(item.getString("NameForTimeline"));
            // Joins mapped style names with " / ", first letter upper-cased: ROCK, POP gives "Rock
            // / Pop". A null or empty list, or an unmapped style, leaves the text empty.
            styleApp.setText("");
            List stylemusic = item.getList("MusicStyles");
            if(stylemusic != null && stylemusic.size()!=0){
                try {
                    String CleanStyle = "";
                    for (int i = 0; i < stylemusic.size() - 1; i++) {
                        String stylemin = StyleMusicAPI.mapstyle.get(stylemusic.get(i)).toLowerCase();
                        CleanStyle = CleanStyle + stylemin.replaceFirst(".", ("" + stylemin.charAt(0)).toUpperCase()) + " / ";
                    }
                    String stylemin = StyleMusicAPI.mapstyle.get(stylemusic.get(stylemusic.size() - 1)).toLowerCase();
                    CleanStyle = CleanStyle + stylemin.replaceFirst(".", ("" + stylemin.charAt(0)).toUpperCase());
                    styleApp.setText(CleanStyle);
                }catch (NullPointerException exception){
                    //rien
                }
            }
        }
        /**
         * Lowercases the name, then upper-cases its first character and each character after a
         * space: "THE BLACK KEYS" gives "The Black Keys". titre must be non-null and non-empty,
         * since charAt(0) is read.
         */
        private String formatage(String titre) {
            String str = titre.toLowerCase();
                // quoteReplacement keeps a first character such as $ or \ from being read as a
                // group reference in the replacement.
                str = str.replaceFirst(".", Matcher.quoteReplacement(("" + str.charAt(0)).toUpperCase()));
            char[] chars = str.toCharArray();
            Matcher m = Pattern.compile(" ").matcher(str);
            int i = 0;
            while (m.find()) {
                i = m.end();
                // Guards a trailing space, whose match end lies past the last character.
                if (chars.length > i)
                    chars[i] = Character.toUpperCase(chars[i]);
            }

            return new String(chars);
        }

    }

    public static class HeadHolder extends RecyclerView.ViewHolder{
        private TextView titre;
        private LinearLayout ll_titre;

        public HeadHolder(@NonNull View itemView) {
            super(itemView);
            titre = itemView.findViewById(R.id.titre);
            ll_titre= itemView.findViewById(R.id.ll_titre);
        }

        /**
         * "Favorite" and "labelArtist" hide the title row. "none" shows a fixed search label, and
         * any other value is shown as given. The font is read from assets on each call.
         */
        public void display(String date){
        Typeface font = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-semibold.ttf");
            if(!date.equals("Favorite") && !date.equals("labelArtist")) {
                ll_titre.setVisibility(View.VISIBLE);
            }else{
                ll_titre.setVisibility(View.GONE);
            }
            if (date.equals("none")) {
                titre.setText("recherche par nom");
            } else {
                titre.setText(date);
            }
            titre.setTypeface(font);
        }
    }
}

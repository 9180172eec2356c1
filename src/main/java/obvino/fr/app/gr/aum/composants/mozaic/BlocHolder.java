/*
 * Shows one Mozaic bloc from Parse as a RecyclerView row: title, description, a "see all" label
 * and image, and either a grid of up to eight app images or, for STAGE, TRENDY_CHORUS, PLAYLIST
 * and GAMING, one large image on the right. display() picks its queries and layout from the bloc's
 * IdBloc string. It also starts background Parse queries whose callbacks write back into the
 * views. Because holders are reused, boundBloc records the bloc last bound, and each callback
 * returns early when it no longer matches. Clicks go out as EventBus events to change fragment.
 */
package obvino.fr.app.gr.aum.composants.mozaic;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.AppAPI;
import obvino.fr.app.gr.aum.api.MozaicAPI;
import obvino.fr.app.gr.aum.api.StyleMusicAPI;
import obvino.fr.app.gr.aum.composants.feature.FragmentFeaturePage;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.eventbus.EventBusHideBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusMozaic;

import timber.log.Timber;

public class BlocHolder extends RecyclerView.ViewHolder {

    private ImageView imgGlobal;
    private RelativeLayout carte;
    private TextView titregrandbloc, descriptiongrandbloc, b9t, b9tImage;
    private ImageView imageView, b9img, imgurl, imgGrille;
    private LinearLayout gridblock1, gridblock2;
    private MaterialCardView cardcorner1, cardcorner2, cardcorner3, cardcorner4, cardcorner5, cardcorner6, cardcorner7,
            cardcorner8, cardcorner9;
    /**
     * Starts as the bloc's Content on each bind; the STAGE spotted callback may extend it before
     * writing it to the description view again.
     */
    private String descriptionBloc;
    /**
     * Filled only by a successful STAGE spotted query; the click handler opens this app when it is
     * set.
     */
    private ParseObject appSpotted = null;
    /**
     * The bloc passed to the latest display() call; callbacks compare their captured bloc against
     * it by reference.
     */
    private ParseObject boundBloc;

    public BlocHolder(View itemView) {
        super(itemView);

        carte = itemView.findViewById(R.id.carte);
        titregrandbloc = itemView.findViewById(R.id.titre);
        descriptiongrandbloc = itemView.findViewById(R.id.description);
        imageView = itemView.findViewById(R.id.image);
        b9img = itemView.findViewById(R.id.b9img);
        imgurl = itemView.findViewById(R.id.imageurl);
        imgGrille = itemView.findViewById(R.id.imageGrille);
        gridblock1 = itemView.findViewById(R.id.gridblock1);
        gridblock2 = itemView.findViewById(R.id.gridblock2);
        b9t = itemView.findViewById(R.id.b9t);
        b9tImage = itemView.findViewById(R.id.b9tImage);

        cardcorner1 = itemView.findViewById(R.id.cardcorner1);
        cardcorner2 = itemView.findViewById(R.id.cardcorner2);
        cardcorner3 = itemView.findViewById(R.id.cardcorner3);
        cardcorner4 = itemView.findViewById(R.id.cardcorner4);
        cardcorner5 = itemView.findViewById(R.id.cardcorner5);
        cardcorner6 = itemView.findViewById(R.id.cardcorner6);
        cardcorner7 = itemView.findViewById(R.id.cardcorner7);
        cardcorner8 = itemView.findViewById(R.id.cardcorner8);
        cardcorner9 = itemView.findViewById(R.id.cardcorner9);

        // All nine corner cards are flattened once here, not on each bind.
        cardcorner1.setElevation(0);
        cardcorner2.setElevation(0);
        cardcorner3.setElevation(0);
        cardcorner4.setElevation(0);
        cardcorner5.setElevation(0);
        cardcorner6.setElevation(0);
        cardcorner7.setElevation(0);
        cardcorner8.setElevation(0);
        cardcorner9.setElevation(0);
    }

    /**
     * Besides filling the views, this writes the static MozaicAPI.StageId, urlPlaylist and
     * urlgame. The last bloc bound of each type wins; the click handlers use this bloc's own
     * values.
     */
    public void display(final ParseObject p) {
        boundBloc = p;
        // Get url from bloc for grandbloc, all bloc
        ParseFile bgbloc = p.getParseFile("BigBloc");

        // display
        Typeface sfProText = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-semibold.ttf");
        Typeface sf_pro_textRegulier = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-regular.ttf");

        // Load img
        if (bgbloc != null) {
            Picasso.get().load(bgbloc.getUrl()).into(imageView);
        }

        // change label
        titregrandbloc.setText(p.getString("Title"));

        // description
        descriptionBloc = p.getString("Content");

        // fonts
        titregrandbloc.setTypeface(sfProText);
        descriptiongrandbloc.setTypeface(sf_pro_textRegulier);

        // faire api par rapport au type
        new AppAPI();
        String type = p.getString("IdBloc");

        // Base query shared by every type: released apps in the user's styles, excluding events.
        // The switch adds filters or ordering on top of it, and EVENT replaces the event filter.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Apps");
        query.whereContainedIn("MusicStyles", StyleMusicAPI.getUserStyle());
        query.whereEqualTo("IsReleased", true);
        query.whereNotEqualTo("IsEvent", true);
        query.include("owner");
        query.include("bio");
        // The limit of 8 matches the image tags "img0" to "img7" that the results callback fills.
        query.setLimit(8);
        // Stays null for every type except PLAYLIST and GAMING, which set it.
        String blocUrl = null;

        // With a null IdBloc no Apps query runs and the labels and description are not set; the
        // click listener below still installs but posts nothing.
        if (type != null) {
            switch (type) {
                case "STAGE":
                    // STAGE adds no filter to the shared query, so that query still runs below
                    // after the spotted lookup starts.
                    hideGrid();
                    MozaicAPI.StageId = p.getString("Url");
                    // case spotted
                    imgGrille.setVisibility(View.VISIBLE);

                    // Takes the first Apps row with isSpotted true, with no style or release
                    // filter.
                    ParseQuery<ParseObject> queryspotted = ParseQuery.getQuery("Apps");
                    queryspotted.whereEqualTo("isSpotted", true);
                    queryspotted.include("appConfig");
                    queryspotted.include("owner");
                    queryspotted.include("bio");
                    queryspotted.getFirstInBackground(new GetCallback<ParseObject>() {
                        public void done(final ParseObject spotted, ParseException e) {
                            // Drops the result if the holder was rebound to another bloc while the
                            // query ran.
                            if (boundBloc != p) {
                                return;
                            }
                            ParseFile imgspotted;
                            // On success the image is spottedImg, else Image, else none. On any
                            // error the bloc's own ImageWeb is used and the description keeps the
                            // plain Content.
                            if (e == null) {
                                appSpotted = spotted;
                                if (spotted.getParseFile("spottedImg") != null) {
                                    imgspotted = spotted.getParseFile("spottedImg");
                                } else if (spotted.getParseFile("Image") != null) {
                                    imgspotted = spotted.getParseFile("Image");
                                } else {
                                    imgspotted = null;
                                }
                                // For example, Content "Spotted" and NameForTimeline "Nova" give
                                // "Spotted Nova!".
                                descriptionBloc = p.getString("Content") + " " + spotted.getString("NameForTimeline") + "!";
                            } else {

                                imgspotted = p.getParseFile("ImageWeb");
                            }

                            imgurl.setVisibility(View.VISIBLE);
                            if (imgspotted != null) {
                                Picasso.get().load(imgspotted.getUrl()).resize(1024, 1024).into(imgurl);

                            }
                            // Overwrites the description set synchronously later in display(),
                            // because this callback runs after display() returns.
                            descriptiongrandbloc.setText(descriptionBloc);
                        }
                    });

                    break;
                case "DISCOVER":
                    query.whereEqualTo("DiscoverIn", true);
                    query.orderByDescending("DiscoverInDate");
                    break;
                case "LAST_RELEASED":
                    query.orderByDescending("createdAt");
                    break;
                case "MOST_FOLLOWED":
                    query.whereGreaterThan("MostFollowed", 0);
                    query.orderByDescending("MostFollowed");
                    break;
                case "EVENT":
                    query.whereEqualTo("IsEvent", true);
                    query.orderByDescending("DiscoverInDate");
                    break;
                case "TRENDY_CHORUS":
                    displayRightBlockImage(p);
                    break;
                case "PLAYLIST":

                    // getDisplayLanguage() names the language in the default locale, so it equals
                    // "français" only on a French device. There, a non-empty UrlFr wins; a null or
                    // empty UrlFr falls back to Url.
                    if (Locale.getDefault().getDisplayLanguage().equals("français") && p.getString("UrlFr") != null && !p.getString("UrlFr").isEmpty()) {
                        MozaicAPI.urlPlaylist = p.getString("UrlFr");
                    } else {
                        MozaicAPI.urlPlaylist = p.getString("Url");
                    }
                    // Keeps this bloc's own URL, since the static field is overwritten by
                    // whichever PLAYLIST bloc binds last.
                    blocUrl = MozaicAPI.urlPlaylist;

                    displayRightBlockImage(p);
                    break;
                case "GAMING":
                    if (Locale.getDefault().getDisplayLanguage().equals("français") && p.getString("UrlFr") != null && !p.getString("UrlFr").isEmpty()) {
                        MozaicAPI.urlgame = p.getString("UrlFr");
                    } else {
                        MozaicAPI.urlgame = p.getString("Url");
                    }
                    blocUrl = MozaicAPI.urlgame;
                    displayRightBlockImage(p);
                    break;
            }

            // Runs for every non-null type, including those that only show the right-hand image,
            // using whatever filters the switch added.
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> parseObjects, ParseException e) {
                    if (boundBloc != p) {
                        return;
                    }
                    if (e == null) {
                        ArrayList<ParseObject> listparce = new ArrayList<>(parseObjects);
                        if (listparce.size() != 0) {
                            // Result j goes to the view tagged "img" + j, so 3 results fill img0
                            // to img2 and leave the rest as they were. A result without an Image
                            // file leaves its view unchanged.
                            for (int j = 0; j < listparce.size(); j++) {
                                String imgname = "img" + j;
                                imgGlobal = (ImageView) itemView.findViewWithTag(imgname);
                                if (listparce.get(j).getParseFile("Image") != null) {

                                    Picasso.get().load(listparce.get(j).getParseFile("Image").getUrl()).fit().centerCrop().into(imgGlobal);
                                }

                            }
                        }


                    }
                }
            });
            // img tout genre
            ParseFile imgAll = p.getParseFile("BtnAll");
            if (imgAll != null) {
                // The BtnAll image and the LblAll label are set whatever the type. The label goes
                // to both b9t and b9tImage, and hideGrid decides which one shows.
                Picasso.get().load(imgAll.getUrl()).fit().centerCrop().into(b9img);
            }
            // label
            b9t.setText(p.getString("LblAll"));
            b9t.setVisibility(View.VISIBLE);
            b9t.setTypeface(sfProText);

            // pour stage bloc
            b9tImage.setText(p.getString("LblAll"));
            b9tImage.setVisibility(View.VISIBLE);
            b9tImage.setTypeface(sfProText);

            // description block
            descriptiongrandbloc.setText(descriptionBloc);
        }

        // The anonymous listener needs an effectively final copy; blocUrl is reassigned in the
        // switch.
        final String urlmanip = blocUrl;
        // on click
        carte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IdBloc is read again at click time rather than using type.
                if ("STAGE".equals(p.getString("IdBloc"))) {
                    // appSpotted is non-null only if the spotted callback succeeded before this
                    // click.
                    if (appSpotted != null) {
                        FragmentFeaturePage.app = appSpotted;
                    } else {
                        // Without a spotted app this falls back to this bloc's own stage id.
                        FragmentFeaturePage.app = AppAPI.getAppById(p.getString("Url"));
                    }


                    Timber.i("spotted app " + FragmentFeaturePage.app);
                    // The view count is incremented and saved in the background before navigation
                    // is posted, without waiting for the save.
                    FragmentFeaturePage.app.increment("MostViewed");// rajout +1 hit
                    FragmentFeaturePage.app.saveInBackground();

                    // Hides the bottom navigation first, then asks for the stage fragment with the
                    // chosen app.
                    EventBus.getDefault().post(new EventBusHideBottomNav(true));
                    EventBus.getDefault().post(new EventBusChangeFragment("GOTOSTAGE", FragmentFeaturePage.app));
                } else if ("TRENDY_CHORUS".equals(p.getString("IdBloc"))) {
                    EventBus.getDefault().post(new EventBusChangeFragment("TRENDYCHORUS", true, titregrandbloc.getText().toString()));
                } else if ("PLAYLIST".equals(p.getString("IdBloc"))) {
                    EventBus.getDefault().post(new EventBusChangeFragment("WEBVIEWGENERIC", urlmanip, false));
                } else if ("GAMING".equals(p.getString("IdBloc"))) {
                    EventBus.getDefault().post(new EventBusChangeFragment("WEBVIEWGENERIC", urlmanip, false));
                } else if (type != null) { // notre bloc
                    EventBus.getDefault().post(new EventBusMozaic(type, titregrandbloc.getText().toString()));
                }
            }
        });
    }

    /**
     * Switches the row to the single-image layout. It uses INVISIBLE rather than GONE, so the grid
     * keeps its space, and shows b9tImage.
     */
    private void hideGrid() {
        gridblock1.setVisibility(View.INVISIBLE);
        gridblock2.setVisibility(View.INVISIBLE);
        cardcorner7.setVisibility(View.INVISIBLE);
        cardcorner8.setVisibility(View.INVISIBLE);
        cardcorner9.setVisibility(View.INVISIBLE);
        b9tImage.setVisibility(View.VISIBLE);
    }

    /**
     * Used by TRENDY_CHORUS, PLAYLIST and GAMING to show the bloc's ImageWeb, resized to 1024×1024
     * with rounded corners. Without ImageWeb the image view is shown but not loaded.
     */
    private void displayRightBlockImage(ParseObject p) {
        hideGrid();

        imgurl.setVisibility(View.VISIBLE);

        // img
        ParseFile imgTrendyChorus = p.getParseFile("ImageWeb");
        if (imgTrendyChorus != null) {
            Picasso.get().load(imgTrendyChorus.getUrl()).resize(1024, 1024).transform(new RoundedTransformation(50, 0)).into(imgurl);
        }
    }
}

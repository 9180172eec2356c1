/*
 * Shows three music matchmaking suggestions (an artist stage, an influencer and a curator), or
 * locked placeholders for free users. onCreateView reads the IsFree flag from appManaged's
 * appConfig. Free users get placeholder avatars whose rows open the purchase popup. For other
 * users, the cached arrayStage map is drawn by initData when it holds at least three entries;
 * otherwise MusicMatchMakerAPI.getData receives this fragment, so that the API can reach the map
 * through getArrayStage. The screen never navigates directly. It posts EventBus events for toolbar
 * and bottom-nav state, for the help page and for each suggestion's detail page.
 */
package obvino.fr.app.gr.aum.composants.manager.premiumServices;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.card.MaterialCardView;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.MusicMatchMakerAPI;
import obvino.fr.app.gr.aum.common.CircleTransform;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.inapp.premium.ActivityIAP;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeIconBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusHideBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;

public class FragmentMusicMatchMaker extends Fragment {
    /**
     * Opened from the application-wide context when the fragment instance is constructed, so it
     * does not depend on the fragment being attached.
     */
    SharedPreferences mSettings = MyApplication.sContext.getSharedPreferences("Config", Context.MODE_PRIVATE);

    private TextView titleTxt;
    private MaterialCardView titleCard;
    private TextView section_explanation;
    private ViewGroup rootView;
    private String type = null;
    private String title = null;
    private String section = null;
    private int color;
    private String instagramData = null;
    private Boolean displayInstagramField = false;
    /**
     * Suggestions keyed by "playlistIn", "influencer" and "curator"; initData ignores any other
     * key.
     */
    private HashMap<String, ParseObject> arrayStage = new HashMap<>();


    private ImageView avatar1,avatar2,avatar3;
    private TextView name1,name2,name3;
    private TextView type1,type2,type3;
    private LinearLayout learnMore_layout;
    private RelativeLayout layout1,layout2,layout3;

    MusicMatchMakerAPI musicMatchMakerAPI = new MusicMatchMakerAPI();
    /**
     * Self-reference set in onCreate, used inside anonymous callbacks and passed to the API.
     */
    private FragmentMusicMatchMaker fragmentMusicMatchMaker;

    /**
     * Created in onCreateView, before initUiForFreeUser installs click handlers that call it.
     */
    private PremiumMethod premiumMethod;

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Empty list: the toolbar event is posted with no menu items to hide.
        ArrayList<String> listMenuToHide = new ArrayList<String>();

        EventBus.getDefault().post(new EventBusToolbarTop(false, listMenuToHide));
        EventBus.getDefault().post(new EventBusChangeIconBottomNav(R.id.menu_manager));

        // One-shot flag left by ActivityIAP; clearing it after posting means the premium snackbar
        // appears only once per request.
        if (ActivityIAP.displaySnackNeedPremium) {
            EventBus.getDefault().post(new SnackbarToShowEvent(getString(R.string.defPopUpPremiumOnly)));
            ActivityIAP.displaySnackNeedPremium = false;
        }

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentMusicMatchMaker = this;



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        InitialActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Posted both here and in onResume, so the manager tab is highlighted both on first
        // creation and on return.
        EventBus.getDefault().post(new EventBusChangeIconBottomNav(R.id.menu_manager));

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_music_match, container, false);
        premiumMethod = new PremiumMethod();

        titleTxt = rootView.findViewById(R.id.titleTxt);
        titleCard = rootView.findViewById(R.id.titleCard);
        section_explanation = rootView.findViewById(R.id.section_explanation);

        name1 = rootView.findViewById(R.id.name1);
        name2 = rootView.findViewById(R.id.name2);
        name3 = rootView.findViewById(R.id.name3);

        type1 = rootView.findViewById(R.id.type1);
        type2 = rootView.findViewById(R.id.type2);
        type3 = rootView.findViewById(R.id.type3);

        avatar1 = rootView.findViewById(R.id.avatar1);
        avatar2 = rootView.findViewById(R.id.avatar2);
        avatar3 = rootView.findViewById(R.id.avatar3);

        learnMore_layout = rootView.findViewById(R.id.learnMore_layout);

        layout1 = rootView.findViewById(R.id.layout1);
        layout2 = rootView.findViewById(R.id.layout2);
        layout3 = rootView.findViewById(R.id.layout3);

        // Defaults to the premium path when appManaged has not been loaded yet.
        boolean isFreeUser = false;

        if(InitialActivity.appManaged != null)
        {
          // Assumes that a loaded appManaged always has its appConfig pointer set, because
          // getBoolean is called on it directly.
          isFreeUser =InitialActivity.appManaged.getParseObject("appConfig").getBoolean("IsFree");

        }
        if(isFreeUser)
        {
            initUiForFreeUser();
        }
        else {
            // fewer than three matches cached: refresh and load them from the API
            if (fragmentMusicMatchMaker.getArrayStage().size() < 3) {

                // Without appManaged the data is requested at once; with it, appManaged is
                // refreshed first, and getData runs whether or not the fetch failed, since e is
                // not checked.
                if (InitialActivity.appManaged == null) {
                    musicMatchMakerAPI.getData(fragmentMusicMatchMaker);
                } else {
                InitialActivity.appManaged.fetchInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        musicMatchMakerAPI.getData(fragmentMusicMatchMaker);

                    }
                });
                }



            }
            else
            {
                // Three or more entries are already cached, so no request is made and the existing
                // map is drawn.
                initData();
            }
        }


        // The header is set on both the free and the premium path, after the data branch above.
        color = getResources().getColor(R.color.insta_rose);
        title = getString(R.string.musicMatchMakerTitle);
        section = getString(R.string.musicMatchMakerDescription);


        initColor(color);
        initTextSection(title, section);


        titleTxt.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
        section_explanation.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        name1.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        name2.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        name3.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());



        learnMore_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the help page with type "musicMatchMaker", which FragmentHelpManager maps
                // to the matchmaker title, help text and pink colour.
                EventBus.getDefault().post(new EventBusChangeFragment("HELPMANAGER", "musicMatchMaker"));

            }
        });

        return rootView;
    }

    /**
     * Fills the three rows from arrayStage: playlistIn goes to row 1 as Artist, using
     * NameForTimeline and Image; influencer goes to row 2 and curator to row 3, both using
     * publicName and imgUser. HashMap order is unspecified, but each key writes only its own row,
     * so the order does not matter. A missing key leaves that row at its layout defaults.
     */
    public void initData()
    {
        for (Map.Entry<String,ParseObject> entry : arrayStage.entrySet()) {
            String key = entry.getKey();
            ParseObject value = entry.getValue();

            switch (key) {
                case "influencer":

                    // The name and the label are set only together, and the avatar is checked
                    // separately, so a suggestion can show a picture without a name or a name
                    // without a picture.
                    if(value.getString("publicName") != null){
                        name2.setText(value.getString("publicName"));
                        type2.setText("Influencer");
                    }


                    ParseFile imgInfluencer = value.getParseFile("imgUser");
                    if (imgInfluencer != null && imgInfluencer.getUrl() != null) {
                        // Picasso loads the image asynchronously, crops it to a circle and places
                        // it in the view when it is ready.
                        Picasso.get()
                                .load(imgInfluencer.getUrl())
                                .transform(new CircleTransform())
                                .into(avatar2);
                    }
                    break;

                case "curator":

                    if(value.getString("publicName") != null){
                        name3.setText(value.getString("publicName"));
                        type3.setText("Curator");
                    }
                    ParseFile imgCurator = value.getParseFile("imgUser");
                    if (imgCurator != null && imgCurator.getUrl() != null) {
                        Picasso.get()
                                .load(imgCurator.getUrl())
                                .transform(new CircleTransform())
                                .into(avatar3);
                    }
                    break;
                case "playlistIn":
                    if(value.getString("NameForTimeline") != null){
                        name1.setText(value.getString("NameForTimeline"));
                        type1.setText("Artist");
                    }
                    ParseFile imgStage = value.getParseFile("Image");

                    if (imgStage != null && imgStage.getUrl() != null) {
                        Picasso.get()
                                .load(imgStage.getUrl())
                                .transform(new CircleTransform())
                                .into(avatar1);
                    }
                    break;
            }
        }

        // The listeners read arrayStage when clicked rather than when installed, so they pick up
        // entries added later; a missing key sends null in the event.
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom nav is hidden before the stage page is requested.
                EventBus.getDefault().post(new EventBusHideBottomNav(true));
                EventBus.getDefault().post(new EventBusChangeFragment("GOTOSTAGE", fragmentMusicMatchMaker.arrayStage.get("playlistIn")));
            }
        });

        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bb = new Bundle();
                // The influencer and the curator are both opened with the same destination and
                // bundle key; only the ParseObject that is passed differs.
                bb.putParcelable("singleInfluencerProfile", fragmentMusicMatchMaker.arrayStage.get("influencer"));
                EventBus.getDefault().post(new EventBusChangeFragment("PROMOTIONSINGLEIF", bb));
            }
        });

        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bb = new Bundle();
                bb.putParcelable("singleInfluencerProfile", fragmentMusicMatchMaker.arrayStage.get("curator"));
                EventBus.getDefault().post(new EventBusChangeFragment("PROMOTIONSINGLEIF", bb));
            }
        });



    }
    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    private void initColor(int color) {
        titleCard.setCardBackgroundColor(color);

    }

    private void initTextSection(String title, String section) {
        titleTxt.setText(title);
        section_explanation.setText(section);
        titleTxt.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
        section_explanation.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
    }

    /**
     * The live map, not a copy, so whatever the caller puts in it is what initData later draws.
     */
    public HashMap<String, ParseObject> getArrayStage() {
        return arrayStage;
    }

    /**
     * Locked state: bundled drawables and "Premium Only" labels instead of server data, with every
     * row opening the purchase popup.
     */
    private void initUiForFreeUser()
    {
        Picasso.get()
                .load(R.drawable.music_matchmaking_free1)
                .transform(new CircleTransform())
                .into(avatar1);

        Picasso.get()
                .load(R.drawable.music_matchmaking_free2)
                .transform(new CircleTransform())
                .into(avatar2);
        Picasso.get()
                .load(R.drawable.music_matchmaking_free3)
                .transform(new CircleTransform())
                .into(avatar3);

        name1.setText("Premium Only");
        name2.setText("Premium Only");
        name3.setText("Premium Only");

        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three rows make the same call with false, so which row is tapped does not
                // matter.
                premiumMethod.displayIapPopup(false);
            }
        });

        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                premiumMethod.displayIapPopup(false);
            }
        });
        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                premiumMethod.displayIapPopup(false);
            }
        });
    }

}

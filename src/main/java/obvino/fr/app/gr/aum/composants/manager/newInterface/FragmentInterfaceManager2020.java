/*
 * Builds a dashboard of feature cards, styles them, and turns each tap into a navigation event on
 * the default EventBus, where a string key picks the destination screen. While the view is built,
 * it refreshes the shared InitialActivity.appManaged Parse object and its appConfig pointer in the
 * background. When appConfig's IsFree flag is true, it shows the premium card. It also reports
 * onboarding and usage flags to Intercom as custom user attributes. The SharedPreferences file
 * "Config" holds the local flags read here: first_boot, isOldUser and two maintenance switches.
 * onResume repeats the IsFree check and posts toolbar and bottom-nav events so the host reflects
 * this screen.
 */
package obvino.fr.app.gr.aum.composants.manager.newInterface;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.card.MaterialCardView;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.IntercomError;
import io.intercom.android.sdk.IntercomStatusCallback;
import io.intercom.android.sdk.UserAttributes;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.StatAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.inapp.service.NewBillingManager;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeIconBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;
import obvino.fr.app.gr.aum.utils.Utils;

public class FragmentInterfaceManager2020 extends Fragment {

    /**
     * Static, so it holds the overlay view of whichever instance last ran onCreateView, and any
     * code reading it sees that one.
     */
    public static RelativeLayout black_bg;
    public static ParseObject managerData;
    public static String titreFeature;
    private MaterialCardView highlighted_cv;
    private MaterialCardView playlist_cv;
    private MaterialCardView premium_cv;
    private TextView playlist_text;
    private TextView premium_text;
    private TextView text_music_match;
    private MaterialCardView music_match_cv;
    private MaterialCardView daily_contact_cv;
    private TextView text_daily_contact;
    private MaterialCardView musicToolbox_cv;
    private TextView text_musicToolbox;
    private MaterialCardView share_music_cv;
    private TextView text_share_music;
    private TextView title_section;
    private ViewGroup rootView;
    /**
     * Read from the fragment arguments in onCreateView and reset to false once consumed.
     */
    private Boolean firstAccess = false;
    private ParseObject app;
    /**
     * Field initializers run when the fragment is constructed, so MyApplication.sContext must
     * already be set before this fragment is created.
     */
    SharedPreferences mSettings = MyApplication.sContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
    /**
     * Both typefaces are loaded from assets again for every new instance of the fragment.
     */
    Typeface typeface = Typeface.createFromAsset(MyApplication.sContext.getAssets(),  "fonts/sf-pro-text-semibold.ttf");
    Typeface typefaceBold = Typeface.createFromAsset(MyApplication.sContext.getAssets(),  "fonts/sf-pro-text-bold.ttf");
    private ImageView goToDealIcon;
    private TextView text_highlighted;
    private MaterialCardView ask_cv;
    private TextView ask_text;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key reads as true, so the first creation writes false; later creations find
        // false and skip the write.
        if(mSettings.getBoolean("first_boot", true)) {
            mSettings.edit().putBoolean("first_boot", false).apply();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The nested callbacks order the work: appManaged is refetched, then its appConfig, and
        // only after both does CheckTrial run. Neither callback inspects its exception, so
        // CheckTrial still runs when a fetch fails.
        if(InitialActivity.appManaged != null) {
            InitialActivity.appManaged.fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    InitialActivity.appManaged.getParseObject("appConfig").fetchInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject appConfig, ParseException e) {
                            NewBillingManager.CheckTrial(InitialActivity.appManaged);
                        }
                    });
                }
            });
        }

        // When appManaged is null, app keeps its previous value, which is null on a fresh
        // instance.
        if (InitialActivity.appManaged != null) {
            app = InitialActivity.appManaged;
        }

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.new_interface_manager, container, false);


        highlighted_cv = rootView.findViewById(R.id.highlighted_cv);
        ask_cv = rootView.findViewById(R.id.ask_cv);
        daily_contact_cv = rootView.findViewById(R.id.daily_contact_cv);
        playlist_cv = rootView.findViewById(R.id.playlist_cv);
        music_match_cv = rootView.findViewById(R.id.music_match_cv);
        musicToolbox_cv = rootView.findViewById(R.id.musicToolbox_cv);
        share_music_cv = rootView.findViewById(R.id.share_music_cv);
        premium_cv = rootView.findViewById(R.id.getPremium_cv);
        goToDealIcon = rootView.findViewById(R.id.goToDealIcon);


        text_highlighted = rootView.findViewById(R.id.text_highlighted);
        ask_text = rootView.findViewById(R.id.text_ask);
        text_daily_contact = rootView.findViewById(R.id.text_daily_contact);
        playlist_text = rootView.findViewById(R.id.text_playlist);
        text_music_match = rootView.findViewById(R.id.text_music_match);
        text_musicToolbox = rootView.findViewById(R.id.text_musicToolbox);
        text_share_music = rootView.findViewById(R.id.text_share_music);
        title_section = rootView.findViewById(R.id.title_section);
        premium_text = rootView.findViewById(R.id.text_getPremium);

        text_highlighted.setTypeface(typeface);
        ask_text.setTypeface(typeface);
        text_daily_contact.setTypeface(typeface);
        playlist_text.setTypeface(typeface);
        text_music_match.setTypeface(typeface);
        text_musicToolbox.setTypeface(typeface);
        text_share_music.setTypeface(typeface);
        title_section.setTypeface(typefaceBold);
        premium_text.setTypeface(typefaceBold);

        // Zero elevation removes the card shadows so all cards render flat.
        highlighted_cv.setCardElevation(0);
        ask_cv.setCardElevation(0);
        daily_contact_cv.setCardElevation(0);
        playlist_cv.setCardElevation(0);
        music_match_cv.setCardElevation(0);
        musicToolbox_cv.setCardElevation(0);
        share_music_cv.setCardElevation(0);
        premium_cv.setCardElevation(0);

        // Making the overlay clickable lets it take taps itself instead of letting them reach
        // views beneath it.
        black_bg = rootView.findViewById(R.id.black_bg);
        black_bg.setClickable(true);

        // A null bundle or an absent key leaves firstAccess false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            firstAccess = bundle.getBoolean("firstAccess", false);
        }

        // Clearing the arguments stops a later view recreation from the same arguments re-entering
        // this branch. Setting firstSessionPopPlaylist blocks the playlist attribute update in the
        // appConfig callback below.
        if(firstAccess){
            getArguments().clear();
            firstAccess = false;
            InitialActivity.firstSessionPopPlaylist=true;

            UserAttributes userAttributes = new UserAttributes.Builder()
                    .withCustomAttribute("IsOnboardingEnded", true )
                    .build();
            // The update runs asynchronously and both callbacks are empty, so its outcome does not
            // affect this screen.
            Intercom.client().updateUser(userAttributes, new IntercomStatusCallback() {
                @Override
                public void onSuccess() {
                }
                @Override
                public void onFailure(@NonNull IntercomError intercomError) {
                }
            });
        }else {
            // isOldUser defaults to true. Example: on the first non-first-access creation, the key
            // is absent, so IsOnboardingEnded=true is sent and false is stored; every later
            // creation then takes the else branch and sends false.
            if (mSettings.getBoolean("isOldUser", true)) {
                UserAttributes userAttributes = new UserAttributes.Builder()
                        .withCustomAttribute("IsOnboardingEnded", true )
                        .build();
                Intercom.client().updateUser(userAttributes, new IntercomStatusCallback() {
                    @Override
                    public void onSuccess() {
                    }
                    @Override
                    public void onFailure(@NonNull IntercomError intercomError) {
                    }
                });
                mSettings.edit().putBoolean("isOldUser", false).apply();
            } else {
                UserAttributes userAttributes = new UserAttributes.Builder()
                        .withCustomAttribute("IsOnboardingEnded", false )
                        .build();
                Intercom.client().updateUser(userAttributes, new IntercomStatusCallback() {
                    @Override
                    public void onSuccess() {
                    }
                    @Override
                    public void onFailure(@NonNull IntercomError intercomError) {
                    }
                });
            }
        }

        // The null check on appConfig guards the fetchInBackground call, which would otherwise
        // throw on a missing pointer.
        if (InitialActivity.appManaged != null) {
            if(InitialActivity.appManaged.getParseObject("appConfig") != null){
                InitialActivity.appManaged.getParseObject("appConfig").fetchInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject parseObject, ParseException e) {
                        if (e == null) {
                            if(parseObject != null) {
                                // All four conditions must hold: isFreePlaylist false,
                                // stopShowingPlaylistPop false, and both static flags unset.
                                // Setting freePlaylistdisplay first means this fires at most once
                                // while that static flag stays true.
                                if (!parseObject.getBoolean("isFreePlaylist")) {
                                    if (!parseObject.getBoolean("stopShowingPlaylistPop") && !InitialActivity.freePlaylistdisplay && !InitialActivity.firstSessionPopPlaylist) {
                                        InitialActivity.freePlaylistdisplay = true;
                                        UserAttributes userAttributes = new UserAttributes.Builder()
                                                .withCustomAttribute("IsFreePlaylistUsed", true )
                                                .build();
                                        Intercom.client().updateUser(userAttributes, new IntercomStatusCallback() {
                                            @Override
                                            public void onSuccess() {
                                            }
                                            @Override
                                            public void onFailure(@NonNull IntercomError intercomError) {
                                            }
                                        });
                                    }
                                }
                                // This code only ever makes the premium card visible; it never
                                // hides it again when IsFree turns false.
                                if (parseObject.getBoolean("IsFree")) {
                                    premium_cv.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
            }

        }

        goToDealIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {EventBus.getDefault().post(new EventBusChangeFragment("PROMOTIONDEALS"));}
        });

        premium_cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the in-app purchase screen from the shared activity reference, passing the
                // key "listPremiumMonthly" and null as the third argument.
                Utils.displayIapActivity(InitialActivity.sActivity,"listPremiumMonthly",null);
            }
        });

        ask_cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Intercom stats
                StatAPI.incrementValue("Intercom");
                // Both stat calls run before Intercom is touched, so each tap is counted even if
                // the composer fails to open.
                StatAPI.updateStat(InitialActivity.appManaged,"CareerSupport");

                    UserAttributes userAttributes = new UserAttributes.Builder()
                            .withCustomAttribute("IsAmaUsed", true)
                            .build();
                    // The attribute update is asynchronous and the composer opens right after,
                    // without waiting for it to finish.
                    Intercom.client().updateUser(userAttributes, new IntercomStatusCallback() {
                        @Override
                        public void onSuccess() {
                        }
                        @Override
                        public void onFailure(@NonNull IntercomError intercomError) {
                        }
                    });

                Intercom.client().displayMessageComposer();
            }
        });

        highlighted_cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventBusChangeFragment("REFERRAL"));
            }
        });

        playlist_cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // checkMaintenance posts the MAINTENANCE screen itself when it returns false, so
                // this listener needs no else branch.
                if(checkMaintenance("playlist")) {

                    // The stat is incremented before branching, so both destinations count toward
                    // GetPlaylisted.
                    StatAPI.incrementValue("GetPlaylisted");
                    // A non-null, non-empty spotifyPlaylistStyle routes to SERVICEMANAGER with
                    // "playlist"; a null or empty value routes to APPLYPLAYLIST instead.
                    if (InitialActivity.appManaged.getString("spotifyPlaylistStyle") != null && !InitialActivity.appManaged.getString("spotifyPlaylistStyle").equals("")) {
                        EventBus.getDefault().post(new EventBusChangeFragment("SERVICEMANAGER", "playlist"));
                    }else{
                        EventBus.getDefault().post(new EventBusChangeFragment("APPLYPLAYLIST"));
                    }
                }
            }
        });

        music_match_cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This card has no login or maintenance check, and the event is posted before the
                // stat is incremented.
                EventBus.getDefault().post(new EventBusChangeFragment("MUSICMATCHMAKING"));
                StatAPI.incrementValue("MusicMatchMaking");
            }
        });

        musicToolbox_cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no logged-in Parse user, the tap does nothing: no stat is counted and no
                // event is posted.
                if (ParseUser.getCurrentUser() != null) {
                    StatAPI.incrementValue("MusicToolBox");
                    EventBus.getDefault().post(new EventBusChangeFragment("SERVICEMANAGER", "music_toolbox"));
                }

            }
        });

        daily_contact_cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ParseUser.getCurrentUser() != null) {
                    StatAPI.incrementValue("BeHighLighted");
                    EventBus.getDefault().post(new EventBusChangeFragment("SERVICEMANAGER", "highlighted"));
                }
            }
        });

        share_music_cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Two gates apply in order: the maintenance flag first, then the login check.
                // Failing the second gives no visible response.
                if(checkMaintenance("shareRelease")){

                    if (ParseUser.getCurrentUser() != null) {
                        StatAPI.incrementValue("ShareMyRelease");
                        EventBus.getDefault().post(new EventBusChangeFragment("SERVICEMANAGER", "share_music"));
                    }
                }

            }
        });



        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // fetchIfNeededInBackground fetches only when the object has no data yet, so this usually
        // reuses what onCreateView fetched. Unlike onCreateView, there is no null check on
        // appManaged or its appConfig pointer here.
        InitialActivity.appManaged.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                InitialActivity.appManaged.getParseObject("appConfig").fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject appConfig, ParseException e) {
                        // Mirrors the IsFree handling in onCreateView, so the card also appears
                        // when appConfig becomes available after a return to this screen.
                        if (e == null) {
                            if(appConfig != null) {
                                if (appConfig.getBoolean("IsFree")) {
                                    premium_cv.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }});
            }
        });


        // The empty list with false is posted so the top toolbar shows no menu icons for this
        // screen.
        ArrayList<String> listMenuIcons = new ArrayList<>();

        EventBus.getDefault().post(new EventBusToolbarTop(false, listMenuIcons));
        // Tells the bottom navigation to mark the menu_manager item as selected.
        EventBus.getDefault().post(new EventBusChangeIconBottomNav(R.id.menu_manager));

    }

    /**
     * Returns true when the feature may open. When that feature's maintenance flag is set, it
     * posts the MAINTENANCE screen and returns false. Example: checkMaintenance("playlist") with
     * maintenancePlaylistAndroid true posts MAINTENANCE and returns false, so the playlist
     * listener stops there.
     */
    private boolean checkMaintenance(String feature){
        if(feature != null) {
            if (feature.equals("playlist")) {
                // A missing flag reads as false, so a feature is available unless its maintenance
                // key has been stored as true.
                if (mSettings != null && mSettings.getBoolean("maintenancePlaylistAndroid", false)) {
                    EventBus.getDefault().post(new EventBusChangeFragment("MAINTENANCE"));
                    return false;
                } else {
                    return true;
                }

            } else if (feature.equals("shareRelease")) {
                if (mSettings != null && mSettings.getBoolean("maintenanceShareReleaseAndroid", false)) {
                    EventBus.getDefault().post(new EventBusChangeFragment("MAINTENANCE"));
                    return false;
                } else {
                    return true;
                }
            }
        }
        // A null or unrecognised feature name falls through to false, so any new caller must add
        // its own branch or its card will never open.
        return false;
    }
}

/*
 * Shows a talent scout's profile screen for the user passed in the fragment arguments under
 * "user". onCreate reads that user, and onCreateView inflates and binds the views, then fetches
 * the scout's "userConfiguration" object in the background. Only when that fetch succeeds does its
 * callback fill the name, works-at line, presentation and avatar, reveal social icons, attach
 * every click listener and ask CollabzAPI whether a collabz should be displayed. The fetched
 * object is kept in userConfig, which the icon and collabz logic read, so those steps must run
 * after it is set. Navigation and popups are requested by posting EventBus events, and onResume
 * posts a toolbar event each time the screen returns.
 */
package obvino.fr.app.gr.aum.composants.talentScout;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.CollabzAPI;
import obvino.fr.app.gr.aum.common.CircleTransform;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.eventbus.EventBusPopUp;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;
import obvino.fr.app.gr.aum.utils.UiUtils;
import obvino.fr.app.gr.aum.utils.Utils;

public class FragmentTalentScout extends Fragment {

    /**
     * Opened through the application context when the instance is constructed, so it does not
     * depend on the fragment being attached yet.
     */
    SharedPreferences mSettings  = MyApplication.sContext.getSharedPreferences(
            "Config", Context.MODE_PRIVATE);

    /**
     * Both fonts are loaded from assets once per fragment instance; the semibold one is applied
     * only to the edit link, the regular one to the name and the presentation.
     */
    Typeface typefacesemi = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-semibold.ttf");
    Typeface typeface = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-regular.ttf");

    private ViewGroup rootView;

    /**
     * Profile being displayed; stays null when no arguments were given, and then onCreateView
     * fetches nothing and fills nothing.
     */
    private ParseUser  talentScout;

    /**
     * Assigned only inside the fetch callback, so it is null until the configuration arrives; the
     * collabz listener checks it before acting.
     */
    private ParseObject userConfig;

    private ImageView avatar;

    private TextView stageName;
    private TextView worksAt;
    private TextView editStage;
    private TextView presentation;

    private ImageView stage_bio;
    private ImageView stage_music;
    private ImageView stage_facebook;
    private ImageView stage_twitter;
    private ImageView stage_instagram;
    private ImageView stage_youtube;
    private ImageView stage_tiktok;
    private ImageView stage_web;

    private MaterialButton collabz;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments may be absent, for example when the fragment is created without a bundle,
        // hence the null check before reading the parcelable.
        Bundle bundle = getArguments();

        if (bundle != null) {
            talentScout = bundle.getParcelable("user");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_talent_scout, container, false);

        avatar = rootView.findViewById(R.id.avatar);

        stageName = rootView.findViewById(R.id.stageName);
        worksAt = rootView.findViewById(R.id.worksat);
        editStage = rootView.findViewById(R.id.editStage);

        presentation = rootView.findViewById(R.id.presentation);

        stage_bio = rootView.findViewById(R.id.stage_bio);
        stage_facebook = rootView.findViewById(R.id.stage_facebook);
        stage_instagram = rootView.findViewById(R.id.stage_instagram);
        stage_music = rootView.findViewById(R.id.stage_music);
        stage_tiktok = rootView.findViewById(R.id.stage_tiktok);
        stage_twitter = rootView.findViewById(R.id.stage_twitter);
        stage_web = rootView.findViewById(R.id.stage_web);
        stage_youtube = rootView.findViewById(R.id.stage_youtube);

        collabz = rootView.findViewById(R.id.collabz);

        stageName.setTypeface(typeface);

        presentation.setTypeface(typeface);
        editStage.setTypeface(typefacesemi);

        // Without a scout the layout keeps its default visibilities and no click listeners are
        // attached at all.
        if(talentScout!=null){

            ParseObject configServer  = talentScout.getParseObject("userConfiguration");

            // The callback does all of the view filling, so nothing about the scout appears until
            // the configuration is available.
            configServer.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    // On a failed or empty fetch the screen keeps only the typefaces set above,
                    // with no text, avatar, icons or listeners.
                    if (e != null || object == null) {
                        return;
                    }
                    // This is a reference comparison: the edit link appears only when the current
                    // user is the very same object as the scout, not merely a user with the same
                    // id.
                    if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser() == talentScout) {
                        editStage.setVisibility(View.VISIBLE);
                    }

                    userConfig = object;

                    stageName.setText(talentScout.getUsername());

                    String presentationTXT = talentScout.getUsername() +" is a Talent Scout. If she/he has agreed to be contacted then don't hesitate to start a collabz with her/him!";

                    // Placeholder text kept when WorksAt is null or empty; a WorksAt of "Label"
                    // gives "Works at Label".
                    String worksAtText = "Works at...";
                    if(userConfig.getString("WorksAt")!=null && !userConfig.getString("WorksAt").equals("")){
                        worksAtText = "Works at " + userConfig.getString("WorksAt");
                    }

                    worksAt.setText(worksAtText);

                    presentation.setText(presentationTXT);

                    // A stored image is loaded from its URL, otherwise the bundled default picture
                    // is used; either way it is cropped to a circle.
                    if (talentScout.getParseFile("imgUser") != null) {

                        Picasso.get().load(talentScout.getParseFile("imgUser").getUrl()).transform(new CircleTransform()).into(avatar);

                    } else {
                        Picasso.get().load(R.drawable.user2).transform(new CircleTransform()).into(avatar);
                    }

                    // Must follow the userConfig assignment above, since both methods read it.
                    initSocialMediaIcon();

                    initOnClickListener();


                    if(ParseUser.getCurrentUser() != null){

                        // An account manager with a managed app checks on behalf of that app; any
                        // other signed-in user checks as themselves, and signed-out visitors
                        // trigger no check.
                        if(ParseUser.getCurrentUser().getBoolean("accountManager") && InitialActivity.appManaged !=null){
                            CollabzAPI.checkIfCollabzToDisplay(null, InitialActivity.appManaged, talentScout,null);
                        }else{
                            CollabzAPI.checkIfCollabzToDisplay(null, null, talentScout, ParseUser.getCurrentUser());
                        }
                    }

                }
            });

        }

        return rootView;
    }


    /**
     * Icons are only ever switched to visible here, never hidden. Each link icon needs a non-empty
     * value, as judged by UiUtils.checkIfStringNotNull, and an Enable flag that is either absent
     * or true. For example, Twitter set with EnableTwitter missing shows the icon, while
     * EnableTwitter false hides it whatever the link.
     */
    private void initSocialMediaIcon (){

        // The biography follows a different rule: with no EnableBiographie key the bio text must
        // be non-empty, but once the key exists only its value counts, so true shows the icon even
        // when bio is empty.
        if((!userConfig.containsKey("EnableBiographie") && talentScout.getString("bio") != null && !talentScout.getString("bio").equals("")) || userConfig.getBoolean("EnableBiographie")){
            stage_bio.setVisibility(View.VISIBLE);
        }
        if(UiUtils.checkIfStringNotNull(talentScout.getString("Stream")) && (!userConfig.containsKey("EnableStream") || userConfig.getBoolean("EnableStream"))){
            stage_music.setVisibility(View.VISIBLE);
        }
        if(UiUtils.checkIfStringNotNull(talentScout.getString("Facebook")) && (!userConfig.containsKey("EnableFacebook") || userConfig.getBoolean("EnableFacebook"))){
            stage_facebook.setVisibility(View.VISIBLE);
        }
        if(UiUtils.checkIfStringNotNull(talentScout.getString("Twitter")) && (!userConfig.containsKey("EnableTwitter") || userConfig.getBoolean("EnableTwitter"))){
            stage_twitter.setVisibility(View.VISIBLE);
        }
        if(UiUtils.checkIfStringNotNull(talentScout.getString("Instagram")) && (!userConfig.containsKey("EnableInstagram") || userConfig.getBoolean("EnableInstagram"))){
            stage_instagram.setVisibility(View.VISIBLE);
        }
        if(UiUtils.checkIfStringNotNull(talentScout.getString("Youtube")) && (!userConfig.containsKey("EnableYoutube") || userConfig.getBoolean("EnableYoutube"))){
            stage_youtube.setVisibility(View.VISIBLE);
        }
        if(UiUtils.checkIfStringNotNull(talentScout.getString("Website")) && (!userConfig.containsKey("EnableWebsite") || userConfig.getBoolean("EnableWebsite"))){
            stage_web.setVisibility(View.VISIBLE);
        }
        if(UiUtils.checkIfStringNotNull(talentScout.getString("Tiktok")) && (!userConfig.containsKey("EnableTiktok") || userConfig.getBoolean("EnableTiktok"))){
            stage_tiktok.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called once per successful fetch, after userConfig is set; the collabz listener depends on
     * that.
     */
    private void initOnClickListener(){

        stage_bio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The biography opens inside the app through a fragment-change event, while the
                // other icons open external links.
                EventBus.getDefault().post(new EventBusChangeFragment("USERBIO", talentScout));

            }
        });

        stage_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each link is read from the scout at tap time, not when the listener is created.
                Utils.openLink(rootView.getContext(), talentScout.getString("Stream"));

            }
        });

        stage_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.openLink(rootView.getContext(), talentScout.getString("Facebook"));

            }
        });

        stage_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.openLink(rootView.getContext(), talentScout.getString("Twitter"));

            }
        });

        stage_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.openLink(rootView.getContext(), talentScout.getString("Instagram"));

            }
        });

        stage_youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.openLink(rootView.getContext(), talentScout.getString("Youtube"));

            }
        });

        stage_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.openLink(rootView.getContext(), talentScout.getString("Website"));

            }
        });

        stage_tiktok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.openLink(rootView.getContext(), talentScout.getString("Tiktok"));

            }
        });

        // The collabz button only gets this listener once the fetch succeeds, so taps before that
        // do nothing.
        collabz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A signed-out visitor, or any case where the scout or its configuration is
                // missing, gets the "FAV" popup instead.
                if(ParseUser.getCurrentUser() != null && talentScout !=null && userConfig !=null) {
                    // Uses the same reference comparison as the edit link to decide that a scout
                    // is looking at their own profile.
                    if(talentScout!=null && ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser() == talentScout){
                        // The dialog is built on the activity stored in InitialActivity.sActivity,
                        // not on this fragment's own context.
                        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(InitialActivity.sActivity);
                        alert.setTitle("Collabz");

                        alert.setMessage("Sorry, you can't Collabz with yourself.");

                        alert.setNegativeButton("Close", null);
                        alert.show();
                    }
                    else{
                        // A collabz is launched from here only for an account manager with a
                        // managed app, and it is sent on behalf of that app.
                        if(ParseUser.getCurrentUser().getBoolean("accountManager") && InitialActivity.appManaged !=null){
                            CollabzAPI.launchProcessCollabz(null, InitialActivity.appManaged, talentScout, null);
                        }
                    }
                } else {
                    EventBus.getDefault().post(new EventBusPopUp("FAV"));
                }
            }
        });

        editStage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Editing is requested through an event carrying the scout rather than by opening
                // a screen directly.
                EventBus.getDefault().post(new EventBusChangeFragment("EDITTALENTSCOUT", talentScout));

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty tag list is sent, together with false, every time this screen resumes.
        ArrayList<String> addTagNotif = new ArrayList<String>();

        EventBus.getDefault().post(new EventBusToolbarTop(false, addTagNotif));
    }
}

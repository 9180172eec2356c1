/*
 * Lets the user switch individual notification types on and off; each switch is read from and
 * written back to Parse. onCreateView binds the views, applies fonts and labels and hides rows by
 * user role. It then calls initData before initClickListener, so the switches are filled before
 * any listener exists and the starting values trigger no saves. For influencers and curators, the
 * two promotion switches are stored on the user's promotionUserConfiguration object; for everyone
 * else they are stored on the ParseUser itself. Every other switch always writes to the ParseUser.
 */
package obvino.fr.app.gr.aum.composants.notificationCenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.parse.GetCallback;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.NotificationAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;
import obvino.fr.app.gr.aum.utils.Utils;

public class FragmentNotificationSettings extends Fragment {

    private ViewGroup rootView;

    /**
     * Row containers whose visibility is set by role in onCreateView. A hidden row keeps its
     * switch and its listener.
     */
    private RelativeLayout collabzLayout;
    private RelativeLayout promotionDealDoneLayout;
    private RelativeLayout promotionNewDealLayout;
    private RelativeLayout favLayout;
    private RelativeLayout trendyDiscoveryLayout;
    private RelativeLayout playlistLayout;
    private RelativeLayout getPlaylistLayout;
    /**
     * One switch per notification type. Each has a listener in initClickListener that saves its
     * state as soon as it changes.
     */
    private SwitchMaterial switch_collabz;
    private SwitchMaterial switch_discovery;
    private SwitchMaterial switch_stagefav;
    private SwitchMaterial switch_trendyDiscovery;
    private SwitchMaterial switch_playlist;
    private SwitchMaterial switch_promotionNewDeal;
    private SwitchMaterial switch_promotionDealDone;

    private TextView promotionNewDeal;
    private TextView promotionDealDone;
    private TextView title_section;
    private TextView discovery_playlistin;
    private TextView stage_fav;
    private TextView collabz;
    private TextView playlist;
    private TextView trendyDiscovery;
    private TextView socialNetworkTitle;

    /**
     * Never assigned in the code shown.
     */
    private NotificationAPI notificationAPI;

    SharedPreferences mSettings = MyApplication.sContext.getSharedPreferences("Config", Context.MODE_PRIVATE);

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_notification_settings, container, false);

        this.switch_collabz = (SwitchMaterial) rootView.findViewById(R.id.switch_collabz);
        this.switch_discovery = (SwitchMaterial) rootView.findViewById(R.id.switch_discovery);
        this.switch_stagefav = (SwitchMaterial) rootView.findViewById(R.id.switch_stagefav);
        this.switch_trendyDiscovery = (SwitchMaterial) rootView.findViewById(R.id.switch_trendyDiscovery);
        this.switch_playlist = (SwitchMaterial) rootView.findViewById(R.id.switch_playlist);
        this.switch_promotionDealDone = (SwitchMaterial) rootView.findViewById(R.id.switch_promotionDealDone);
        this.switch_promotionNewDeal = (SwitchMaterial) rootView.findViewById(R.id.switch_promotionNewDeal);
        this.title_section = (TextView) rootView.findViewById(R.id.title_section);
        this.socialNetworkTitle = (TextView) rootView.findViewById(R.id.socialNetworkTitle);
        this.trendyDiscovery = (TextView) rootView.findViewById(R.id.trendyDiscovery);
        this.playlist = (TextView) rootView.findViewById(R.id.playlist);
        this.promotionDealDone = (TextView) rootView.findViewById(R.id.promotionDealDone);
        this.promotionNewDeal = (TextView) rootView.findViewById(R.id.promotionNewDeal);
        this.collabzLayout = (RelativeLayout) rootView.findViewById(R.id.collabzLayout);
        this.favLayout = (RelativeLayout) rootView.findViewById(R.id.favLayout);
        this.trendyDiscoveryLayout = (RelativeLayout) rootView.findViewById(R.id.trendyDiscoveryLayout);
        this.playlistLayout = (RelativeLayout) rootView.findViewById(R.id.playlistLayout);
        this.getPlaylistLayout = (RelativeLayout) rootView.findViewById(R.id.getPlaylistLayout);
        this.promotionDealDoneLayout = (RelativeLayout) rootView.findViewById(R.id.promotionDealDoneLayout);
        this.promotionNewDealLayout = (RelativeLayout) rootView.findViewById(R.id.promotionNewDealLayout);

        this.stage_fav = (TextView) rootView.findViewById(R.id.stage_fav);
        this.discovery_playlistin = (TextView) rootView.findViewById(R.id.discovery_playlistin);
        this.collabz = (TextView) rootView.findViewById(R.id.collabz);


        // Fonts are applied before the labels are set. Both steps need only the views that were
        // bound above.
        initTypeFace();

        title_section.setText(getString(R.string.defActivityCenterTitleBloc));
        socialNetworkTitle.setText(getString(R.string.defActivityFilter));
        stage_fav.setText(getString(R.string.defFilterStageAddedFavorite));
        discovery_playlistin.setText(getString(R.string.defFilterPlaylistIn));
        collabz.setText(getString(R.string.defFilterCollabz));
        playlist.setText(getString(R.string.defNotifMessageTypePlaylist));
        trendyDiscovery.setText(getString(R.string.defNotifMessageTypeTrendingDiscovery));

        // Influencers and curators see only the two promotion rows, and their labels are worded
        // for the deal receiver.
        if (Utils.checkIfUserIsInfluencerOrCurator()) {
            favLayout.setVisibility(View.GONE);
            trendyDiscoveryLayout.setVisibility(View.GONE);
            playlistLayout.setVisibility(View.GONE);
            collabzLayout.setVisibility(View.GONE);
            getPlaylistLayout.setVisibility(View.GONE);

            promotionNewDeal.setText("You have a new deal");
            promotionDealDone.setText("Deal done, money credited");

        } else {

            // With no current user, nothing is hidden and the promotion labels keep their layout
            // text.
            if(ParseUser.getCurrentUser() != null){
                // Users who are not account managers keep only the collabz and getPlaylist rows.
                // Account managers hide nothing and see all seven rows.
                if(!ParseUser.getCurrentUser().getBoolean("accountManager")){
                    favLayout.setVisibility(View.GONE);
                    trendyDiscoveryLayout.setVisibility(View.GONE);
                    playlistLayout.setVisibility(View.GONE);
                    promotionNewDealLayout.setVisibility(View.GONE);
                    promotionDealDoneLayout.setVisibility(View.GONE);

                }

                promotionNewDeal.setText("Your deal has been accepted");
                promotionDealDone.setText("Deal done, link available");
            }

        }

        initData();
        initClickListener();

        return rootView;
    }

    /**
     * Fills every switch from stored flags. A missing boolean field reads as false through
     * getBoolean, so that switch starts off.
     */
    private void initData() {

        // if user is influencer or curator or both
        if (Utils.checkIfUserIsInfluencerOrCurator() && ParseUser.getCurrentUser() !=  null && ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration") != null) {
            // This callback runs after initClickListener has attached the listeners. If it changes
            // a switch's state, the listener fires and writes the same value back to the
            // configuration, then saves it. On a fetch error the callback leaves the switches as
            // they are; otherwise it reads from the same configuration object once the fetch is done.
            ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration").fetchInBackground((GetCallback<ParseObject>) (object, e) -> {
                if (e != null) {
                    return;
                }

                switch_promotionNewDeal.setChecked(ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration").getBoolean("notifPromotionNewDealIf"));
                switch_promotionDealDone.setChecked(ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration").getBoolean("notifPromotionDealDoneIf"));

            });

        }
        // Without a user there is nothing to read, so every switch keeps its layout default.
        if (ParseUser.getCurrentUser() == null) {
            return;
        }
        switch_stagefav.setChecked(ParseUser.getCurrentUser().getBoolean("NotifFavorite"));
        switch_collabz.setChecked(ParseUser.getCurrentUser().getBoolean("NotifCollabz"));
        switch_discovery.setChecked(ParseUser.getCurrentUser().getBoolean("NotifPlaylistInDiscovery"));
        switch_trendyDiscovery.setChecked(ParseUser.getCurrentUser().getBoolean("NotifTrendyDiscovery"));
        switch_playlist.setChecked(ParseUser.getCurrentUser().getBoolean("NotifGetPlaylisted"));
        // For influencers and curators, these two values are only temporary: the fetch callback
        // above replaces them with the configuration's flags when it succeeds.
        switch_promotionNewDeal.setChecked(ParseUser.getCurrentUser().getBoolean("NotifPromotionDealAccepted"));
        switch_promotionDealDone.setChecked(ParseUser.getCurrentUser().getBoolean("NotifPromotionDealDone"));


    }

    /**
     * Each listener reads the switch's isChecked(), which matches the isChecked argument, writes
     * that value to one field and calls saveInBackground. Every change therefore causes its own
     * save.
     */
    private void initClickListener() {

        // influencer/curator settings live on the promotion configuration, others on the user
        switch_promotionNewDeal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The same switch maps to different keys depending on where it is stored. For
                // example, notifPromotionNewDealIf on the configuration corresponds to
                // NotifPromotionDealAccepted on the user.
                if (Utils.checkIfUserIsInfluencerOrCurator()) {
                    // If an influencer or curator has no configuration object, the change is not
                    // stored anywhere and the switch simply keeps its new position on screen.
                    if (ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration") == null) return;
                    ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration").put("notifPromotionNewDealIf", switch_promotionNewDeal.isChecked());
                    ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration").saveInBackground();

                } else {
                    ParseUser.getCurrentUser().put("NotifPromotionDealAccepted", switch_promotionNewDeal.isChecked());
                    ParseUser.getCurrentUser().saveInBackground();

                }
            }
        });
        switch_promotionDealDone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Same split as the new-deal switch: notifPromotionDealDoneIf on the
                // configuration, and NotifPromotionDealDone on the user.
                if (Utils.checkIfUserIsInfluencerOrCurator()) {
                    if (ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration") == null) return;
                    ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration").put("notifPromotionDealDoneIf", switch_promotionDealDone.isChecked());
                    ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration").saveInBackground();

                } else {
                    ParseUser.getCurrentUser().put("NotifPromotionDealDone", switch_promotionDealDone.isChecked());
                    ParseUser.getCurrentUser().saveInBackground();

                }
            }
        });


        // The remaining switches are stored only on the ParseUser, whatever the user's role.
        switch_playlist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ParseUser.getCurrentUser().put("NotifGetPlaylisted", switch_playlist.isChecked());
                ParseUser.getCurrentUser().saveInBackground();
            }
        });
        switch_collabz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ParseUser.getCurrentUser().put("NotifCollabz", switch_collabz.isChecked());
                ParseUser.getCurrentUser().saveInBackground();
            }
        });
        switch_stagefav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ParseUser.getCurrentUser().put("NotifFavorite", switch_stagefav.isChecked());
                ParseUser.getCurrentUser().saveInBackground();
            }
        });
        switch_discovery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ParseUser.getCurrentUser().put("NotifPlaylistInDiscovery", switch_discovery.isChecked());
                ParseUser.getCurrentUser().saveInBackground();
            }
        });
        switch_trendyDiscovery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ParseUser.getCurrentUser().put("NotifTrendyDiscovery", switch_trendyDiscovery.isChecked());
                ParseUser.getCurrentUser().saveInBackground();
            }
        });

    }

    /**
     * Fonts come from the typography holder on InitialActivity. If the activity or its holder is
     * null, every label keeps the font from the layout.
     */
    private void initTypeFace() {

        if (InitialActivity.sActivity != null && InitialActivity.sActivity.getTypoAll() != null) {

            title_section.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());
            socialNetworkTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            // Only the texts in the first row get fonts here. The playlist and trendyDiscovery
            // labels are set further down.
            promotionNewDeal.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            promotionDealDone.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            title_section.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());
            socialNetworkTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            stage_fav.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            discovery_playlistin.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            collabz.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            playlist.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            trendyDiscovery.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ArrayList<String> arrayList = new ArrayList<>();
        // Unlike the list fragment, only the toolbar event is posted here, with false and an empty
        // list. No event with a bottom navigation id is sent.
        EventBus.getDefault().post(new EventBusToolbarTop(false, arrayList));

    }

}

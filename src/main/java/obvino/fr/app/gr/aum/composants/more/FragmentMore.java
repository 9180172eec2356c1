/*
 * Builds the "more" tab: it inflates one layout, caches its views, then styles, labels and shows
 * or hides rows for the signed-in Parse user, and gives each row a click action. Most actions post
 * an EventBus event, either a change-fragment event keyed by a string or a pop-up event, and a few
 * start activities through the static InitialActivity.sActivity. The upgrade button text and the
 * current plan label come from the "appConfig" object of InitialActivity.appManaged, fetched in
 * the background, so they can change after the view is returned. The click handler of the upgrade
 * button reads the plan key that the fetch callback may have changed. The steps in onCreateView
 * must run in order, because each init method uses views that are looked up first.
 */
package obvino.fr.app.gr.aum.composants.more;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.UserAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.inapp.premium.ActivityIAP;
import obvino.fr.app.gr.aum.composants.notificationCenter.NotificationAdapter;
import obvino.fr.app.gr.aum.composants.onBoarding.ActivityLogSign;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeIconBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusHideBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusPopUp;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;
import obvino.fr.app.gr.aum.utils.Utils;

/**
 * Fragment behind the bottom-navigation entry menu_more; it keeps no state across recreation
 * beyond its fields, which are all refilled in onCreateView.
 */
public class FragmentMore extends Fragment {

    private ViewGroup rootView;
    /**
     * Read from the application context when the fragment is constructed, so it is usable before
     * onCreateView; the click handlers read the "stageCreated" flag and the "defUrlPlayStore" text
     * from it.
     */
    SharedPreferences mSettings = MyApplication.sContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
    /**
     * Row and section labels; each is looked up in onCreateView before any init method touches it.
     */
    private TextView recommendTitle, passwordTitle, logOutTitle, aboutTitle, promotionTitle1,
            promotionTitle2, promotionTitle3, promotionTitle4,  allNotifTitle, notifTitle,
            sbTitle, settingsTitle, myStageStatus, myStageTitle, promotionTitle, settingNotifTitle, othersTitle,
            rateUsTitle, statsTitle, askStageTitle, title_section, helpTitle, filterTlTitle,
            collabzTitle, faqTitle, referralTitle, whatIsSbTitle, recommendBlocTitle, spotlightTitle, profileSettingsTitle;
    private MaterialButton btn_upgrade;
    private LinearLayout blocPromotion;
    private RelativeLayout settingNotifLayout, logOutLayout, myStageLayout, rateUsLayout,
            allNotifLayout, recommendLayout, favoriteStage, passwordLayout,
            collabzLayout, promotionLayout1, promotionLayout2, promotionLayout3, promotionLayout4,
            statLayout, filterTlLayout, faqLayout, referralLayout,
            whatIsSbLayout, askStageLayout, othersLayout, spotlightLayout, profileSettingsLayout;

    private ImageView promotionImage;

    /**
     * Plan key passed to ActivityIAP as the "type" extra; it starts as the yearly listing and only
     * the initBtnIAP callback switches it to "premiumMax".
     */
    String iapToDisplay = "listPremiumYearly";

    /**
     * Inflates the layout, looks up every view, then runs typeface, text, promotion and listener
     * setup in that order before applying the login-based visibility rules.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.rootView = (ViewGroup)inflater.inflate(R.layout.fragment_more, container, false);

        this.notifTitle = this.rootView.findViewById(R.id.notifTitle);
        this.sbTitle = this.rootView.findViewById(R.id.sbTitle);
        this.helpTitle = this.rootView.findViewById(R.id.helpTitle);
        this.recommendBlocTitle = this.rootView.findViewById(R.id.recommendBlocTitle);
        this.settingsTitle = this.rootView.findViewById(R.id.settingsTitle);
        this.othersTitle = this.rootView.findViewById(R.id.othersTitle);
        this.collabzTitle = this.rootView.findViewById(R.id.collabzTitle);
        this.askStageTitle = this.rootView.findViewById(R.id.askStageTitle);
        this.profileSettingsTitle = this.rootView.findViewById(R.id.profileSettingsTitle);
        this.spotlightTitle = this.rootView.findViewById(R.id.spotlightTitle);
        this.allNotifTitle = this.rootView.findViewById(R.id.allNotifTitle);
        this.settingNotifTitle = this.rootView.findViewById(R.id.settingNotifTitle);
        this.myStageTitle = this.rootView.findViewById(R.id.myStageTitle);
        this.filterTlTitle = this.rootView.findViewById(R.id.filterTlTitle);
        this.faqTitle = this.rootView.findViewById(R.id.faqTitle);
        this.whatIsSbTitle = this.rootView.findViewById(R.id.whatIsSbTitle);
        this.recommendTitle = this.rootView.findViewById(R.id.recommendTitle);
        this.rateUsTitle = this.rootView.findViewById(R.id.rateUsTitle);
        this.passwordTitle = this.rootView.findViewById(R.id.passwordTitle);
        this.logOutTitle = this.rootView.findViewById(R.id.logOutTitle);
        this.title_section = this.rootView.findViewById(R.id.title_section);

        this.myStageStatus = this.rootView.findViewById(R.id.myStageStatus);
        this.referralTitle = this.rootView.findViewById(R.id.referralTitle);
        this.promotionTitle = this.rootView.findViewById(R.id.promotionTitle);
        this.promotionTitle1 = this.rootView.findViewById(R.id.promotionTitle1);
        this.promotionTitle2 = this.rootView.findViewById(R.id.promotionTitle2);
        this.promotionTitle3 = this.rootView.findViewById(R.id.promotionTitle3);
        this.promotionTitle4 = this.rootView.findViewById(R.id.promotionTitle4);
        this.promotionLayout1 = this.rootView.findViewById(R.id.promotionLayout1);
        this.promotionLayout2 = this.rootView.findViewById(R.id.promotionLayout2);
        this.promotionLayout3 = this.rootView.findViewById(R.id.promotionLayout3);
        this.promotionLayout4 = this.rootView.findViewById(R.id.promotionLayout4);
        this.referralLayout = this.rootView.findViewById(R.id.referralLayout);
        this.promotionImage = this.rootView.findViewById(R.id.promotionImage);
        this.blocPromotion = this.rootView.findViewById(R.id.blocPromotion);
        this.btn_upgrade = this.rootView.findViewById(R.id.btn_upgrade);
        this.aboutTitle = this.rootView.findViewById(R.id.aboutTitle);

        /*Layouts*/
        this.allNotifLayout = this.rootView.findViewById(R.id.allNotifLayout);
        this.settingNotifLayout = this.rootView.findViewById(R.id.settingNotifLayout);
        this.myStageLayout = this.rootView.findViewById(R.id.myStageLayout);
        this.filterTlLayout = this.rootView.findViewById(R.id.filterTlLayout);
        this.faqLayout = this.rootView.findViewById(R.id.faqLayout);
        this.recommendLayout = this.rootView.findViewById(R.id.recommendLayout);
        this.rateUsLayout = this.rootView.findViewById(R.id.rateUsLayout);
        this.passwordLayout = this.rootView.findViewById(R.id.passwordLayout);
        this.logOutLayout = this.rootView.findViewById(R.id.logOutLayout);
        this.othersLayout = this.rootView.findViewById(R.id.othersLayout);
        this.whatIsSbLayout = this.rootView.findViewById(R.id.whatIsSbLayout);
        this.collabzLayout = this.rootView.findViewById(R.id.collabzLayout);
        this.askStageLayout = this.rootView.findViewById(R.id.askStageLayout);
        this.profileSettingsLayout = this.rootView.findViewById(R.id.profileSettingsLayout);
        this.favoriteStage = this.rootView.findViewById(R.id.favoriteStage);
        this.spotlightLayout = this.rootView.findViewById(R.id.spotlightLayout);

        // Order matters: initText starts the background fetch for the upgrade button, and
        // initSectionPromotion then hides rows and overwrites promotion labels for influencer or
        // curator users.
        initTypeface();
        initText();
        initSectionPromotion();
        initClickListener();

        // The change-password row is always hidden here, whatever the login state.
        this.passwordLayout.setVisibility(View.GONE);

        // Guests lose the profile settings row. A signed-in user sees the referral row only when
        // appManaged is set; otherwise it keeps the visibility given by the layout.
        if (ParseUser.getCurrentUser() == null) {
            this.profileSettingsLayout.setVisibility(View.GONE);
        } else if (InitialActivity.appManaged != null) {
            // Only reached for a signed-in user, since a null current user takes the branch above.
            this.referralLayout.setVisibility(View.VISIBLE);
        }

        return rootView;
    }


    /**
     * Runs on every return to this tab, so the bottom navigation selection and the toolbar state
     * are reset each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        ArrayList<String> pageTitles = new ArrayList<String>();
        //Set selected Bottom Navigation
        EventBus.getDefault().post(new EventBusChangeIconBottomNav(R.id.menu_more));
        // Sends false with an empty list of page titles, so the toolbar receives no titles for
        // this screen.
        EventBus.getDefault().post(new EventBusToolbarTop(false, pageTitles));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    /**
     * Applies fonts from the activity's shared typeface holder: semibold for section headers and
     * the upgrade button, bold for the screen title, regular for row labels. When sActivity is
     * null nothing is set, and the views keep the fonts from the layout.
     */
    private void initTypeface() {
        if (InitialActivity.sActivity != null) {

            this.notifTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            this.sbTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            this.helpTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            this.recommendBlocTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            this.promotionTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            this.settingsTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            this.othersTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            // The screen title is the only label given the bold face.
            this.title_section.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());

            this.allNotifTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            this.settingNotifTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            this.myStageTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            this.filterTlTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            this.faqTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            this.whatIsSbTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            this.recommendTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            this.rateUsTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            this.passwordTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            this.logOutTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            this.aboutTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            this.askStageTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            this.profileSettingsTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());

            this.btn_upgrade.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            this.promotionTitle1.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            this.promotionTitle2.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            this.promotionTitle3.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            this.promotionTitle4.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        }
    }

    /**
     * Fills labels from string resources. Labels that depend on the user are chosen from the
     * current ParseUser: the stage or profile row, the log-in or log-out row, and the plan status
     * of an account manager.
     */
    private void initText() {
        this.title_section.setText(getString(R.string.defMoreTitleSection));
        // Starts the asynchronous upgrade-button setup early; its callback sets the button text
        // and visibility later.
        initBtnIAP();
        this.notifTitle.setText(getString(R.string.defActivityCenterTitleBloc));
        this.allNotifTitle.setText(getString(R.string.defAllActivities));
        this.settingNotifTitle.setText(getString(R.string.defActivityFilter));
        this.sbTitle.setText(getString(R.string.defObviNoTitleBloc));
        // Account managers see the "my stage" wording and other signed-in users the profile
        // wording. For guests neither is set, so the label keeps its layout text.
        if (ParseUser.getCurrentUser() != null) {
            if (ParseUser.getCurrentUser().getBoolean("accountManager")) {
                this.myStageTitle.setText(getString(R.string.defMyStage));
            } else {
                this.myStageTitle.setText(getString(R.string.defProfile));
            }
        }
        this.collabzTitle.setText(getString(R.string.defCollabzButton));
        this.filterTlTitle.setText(getString(R.string.defFilterDiscoveryContent));
        this.helpTitle.setText(getString(R.string.defHelpTitleBloc));
        this.faqTitle.setText(getString(R.string.defFAQ));
        this.whatIsSbTitle.setText(getString(R.string.defWhatSBFor));
        this.recommendBlocTitle.setText(getString(R.string.defRecommendTitleBloc));
        this.recommendTitle.setText(getString(R.string.defRecommend));
        this.rateUsTitle.setText(getString(R.string.defRateUsPlaystore));
        this.settingsTitle.setText(getString(R.string.defSettingsTitleBloc));
        this.passwordTitle.setText(getString(R.string.defChangePassword));
        this.logOutTitle.setText(getString(R.string.defLogOut));
        this.othersTitle.setText(getString(R.string.defSettingsHeaderOther));
        this.aboutTitle.setText(getString(R.string.defAboutApp));
        this.askStageTitle.setText(getString(R.string.defGetMyStage));

        // The same row acts as log out or log in; its click handler below checks the same null
        // test, so the label and the action stay consistent.
        if(ParseUser.getCurrentUser() != null) {
            this.logOutTitle.setText(getString(R.string.defLogOut));
        } else {
            this.logOutTitle.setText(getString(R.string.defLogin));
        }

        // The plan status label is shown only to signed-in account managers, and its text is
        // filled only after appConfig has been fetched.
        if(ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("accountManager")) {
            this.myStageStatus.setVisibility(View.VISIBLE);

            if (InitialActivity.appManaged != null) {
                if (InitialActivity.appManaged.getParseObject("appConfig") != null) {
                    // fetchIfNeededInBackground only loads the object if its data is not already
                    // present, and the callback re-reads appConfig from appManaged instead of
                    // using the object it receives.
                    InitialActivity.appManaged.getParseObject("appConfig").fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            if (InitialActivity.appManaged.getParseObject("appConfig") != null) {
                                // Flags are tested in the order IsFree, IsPremium, IsPremiumMax
                                // and the first true one wins. For example, IsFree false and
                                // IsPremium true gives "- Premium" in green. If none is true, the
                                // text and color are left as they were.
                                if (InitialActivity.appManaged.getParseObject("appConfig").getBoolean("IsFree")) {
                                    myStageStatus.setText("- Free");
                                } else if (InitialActivity.appManaged.getParseObject("appConfig").getBoolean("IsPremium")) {
                                    myStageStatus.setText("- Premium");
                                    // Free keeps the default text color; only the two paid plans
                                    // recolor the label.
                                    myStageStatus.setTextColor(myStageStatus.getResources().getColor(R.color.green_obvino));
                                } else if (InitialActivity.appManaged.getParseObject("appConfig").getBoolean("IsPremiumMax")) {
                                    myStageStatus.setText("- Premium MAX");
                                    myStageStatus.setTextColor(myStageStatus.getResources().getColor(R.color.premium_yellow));
                                }
                            }
                        }
                    });
                }
            }
        }
    }
    /**
     * Switches the promotion block between the influencer or curator variant and the regular
     * variant, and decides whether the "get my stage" row is shown.
     */
    private void initSectionPromotion() {
        // Influencers and curators lose the upgrade, collab, stage, ask-stage and spotlight rows
        // and gain the third promotion row, which the promotionLayout3 click handler only serves
        // for them.
        if (Utils.checkIfUserIsInfluencerOrCurator()) {
            this.btn_upgrade.setVisibility(View.GONE);
            this.collabzLayout.setVisibility(View.GONE);
            this.myStageLayout.setVisibility(View.GONE);
            this.askStageLayout.setVisibility(View.GONE);
            this.spotlightLayout.setVisibility(View.GONE);
            this.promotionLayout3.setVisibility(View.VISIBLE);
            this.promotionTitle1.setText("Edit Profile"); //TODO EN DUR
            this.promotionTitle2.setText("Deals"); //TODO EN DUR
            this.promotionTitle3.setText("Money"); //TODO EN DUR
        } else {
            // Regular users get two promotion labels; promotionLayout3 is not made visible on this
            // path.
            this.promotionTitle1.setText("Follow my deals"); //TODO EN DUR
            this.promotionTitle2.setText("Fill my wallet"); //TODO EN DUR

            // The ask-stage row is shown only to signed-in users who are not account managers,
            // since managers already have a stage and guests cannot ask.
            if (ParseUser.getCurrentUser() != null) {
                if (!ParseUser.getCurrentUser().getBoolean("accountManager")) {
                    this.askStageLayout.setVisibility(View.VISIBLE);
                } else {
                    this.askStageLayout.setVisibility(View.GONE);
                }
            } else {
                this.askStageLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Decides, once appConfig is fetched, the upgrade button label, whether the button shows, and
     * which plan key the button opens. Nothing happens when appManaged or its appConfig is null,
     * so the button keeps its layout state and the default plan key.
     */
    private void initBtnIAP() {
        if (InitialActivity.appManaged != null) {
            if (InitialActivity.appManaged.getParseObject("appConfig") != null) {
                InitialActivity.appManaged.getParseObject("appConfig").fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        // Premium MAX users see the button only if their previous purchase status
                        // is one of the two monthly Premium MAX values listed, and then it offers
                        // yearly plans. A null status or any other value hides the button.
                        if(InitialActivity.appManaged.getParseObject("appConfig").getBoolean("IsPremiumMax")){
                            // The null check comes first, so calling equals on a missing status
                            // cannot throw. For example, IsPremiumMax true with status
                            // "IsPremiumMaxMonthly" shows "YEARLY PLANS".
                            if(InitialActivity.appManaged.getParseObject("appConfig").getString("OldPurchasedStatus") != null && (InitialActivity.appManaged.getParseObject("appConfig").getString("OldPurchasedStatus").equals("fr.obvino.sb.premiummaxmonthly")|| InitialActivity.appManaged.getParseObject("appConfig").getString("OldPurchasedStatus").equals("IsPremiumMaxMonthly"))){
                                btn_upgrade.setText("YEARLY PLANS");
                                btn_upgrade.setVisibility(View.VISIBLE);
                            } else {
                                btn_upgrade.setVisibility(View.GONE);
                            }
                        } else if(InitialActivity.appManaged.getParseObject("appConfig").getBoolean("IsPremium") && InitialActivity.appManaged.getParseObject("appConfig").getString("OldPurchasedStatus") != null && (InitialActivity.appManaged.getParseObject("appConfig").getString("OldPurchasedStatus").equals("fr.obvino.sb.premiumyearly")|| InitialActivity.appManaged.getParseObject("appConfig").getString("OldPurchasedStatus").equals("IsPremiumYearly"))){
                            // Reached when IsPremium is true and the previous status is one of the
                            // two yearly Premium values. Here the offer becomes Premium MAX and
                            // the plan key switches to "premiumMax", which the button click then
                            // passes to ActivityIAP.
                            btn_upgrade.setText("PREMIUM MAX");
                            btn_upgrade.setVisibility(View.VISIBLE);
                            iapToDisplay = "premiumMax";
                        } else {
                            // Every other case, including free users and Premium users without a
                            // matching status, shows "YEARLY PLANS" and keeps the default plan
                            // key.
                            btn_upgrade.setText("YEARLY PLANS");
                            btn_upgrade.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Wires every row. Most handlers first test ParseUser.getCurrentUser(): a guest gets the "FAV"
     * pop-up event instead of the action. Navigation is requested by posting a change-fragment
     * event whose string key names the target screen.
     */
    private void initClickListener() {
        this.referralLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open to guests as well, since this handler does not test the current user.
                EventBus.getDefault().post(new EventBusChangeFragment("REFERRAL"));
            }
        });

        this.spotlightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like referral, spotlight navigation needs no signed-in user.
                EventBus.getDefault().post(new EventBusChangeFragment("MOZAICSLIDE"));
            }
        });

        this.askStageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A signed-in user opens the log-in and sign-up activity with both the ask-stage
                // and from-settings extras set to true.
                if(ParseUser.getCurrentUser() != null) {
                    final Intent load_activity = new Intent(InitialActivity.sActivity, ActivityLogSign.class);
                    load_activity.putExtra("askStage", true);
                    load_activity.putExtra("fromSettings", true);
                    startActivity(load_activity);
                } else {
                    EventBus.getDefault().post(new EventBusPopUp("FAV"));
                }

            }
        });

        this.btn_upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests get the pop-up. For signed-in users the purchase screen opens only when
                // they are account managers and appManaged is set; any other signed-in user's tap
                // does nothing.
                if (ParseUser.getCurrentUser() != null) {
                    if (ParseUser.getCurrentUser().getBoolean("accountManager")) {
                        if (InitialActivity.appManaged != null) {
                            // iapToDisplay is read at click time, so a tap before the appConfig
                            // fetch completes sends the default yearly key.
                            final Intent load_activity = new Intent(InitialActivity.sActivity, ActivityIAP.class);
                            load_activity.putExtra("type", iapToDisplay);
                            InitialActivity.sActivity.startActivity(load_activity, ActivityOptions.makeSceneTransitionAnimation(InitialActivity.sActivity).toBundle());
                        }
                    }
                }else {
                    EventBus.getDefault().post(new EventBusPopUp("FAV"));
                }
            }
        });

        this.collabzLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ParseUser.getCurrentUser() != null) {
                    // Collab and profile settings share the "COLLABZSETTINGS" key and differ only
                    // in the second argument, "collabz" or "profile".
                    EventBus.getDefault().post(new EventBusChangeFragment("COLLABZSETTINGS", "collabz"));
                } else {
                    EventBus.getDefault().post(new EventBusPopUp("FAV"));
                }
            }
        });

        this.profileSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ParseUser.getCurrentUser() != null) {
                    // Same target as the collab row, opened on its profile part.
                    EventBus.getDefault().post(new EventBusChangeFragment("COLLABZSETTINGS", "profile"));
                } else {
                    EventBus.getDefault().post(new EventBusPopUp("FAV"));
                }
            }
        });

        this.favoriteStage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ParseUser.getCurrentUser() != null) {
                    // Favorites are only reachable when signed in.
                    EventBus.getDefault().post(new EventBusChangeFragment("FAVORITES"));
                } else {
                    EventBus.getDefault().post(new EventBusPopUp("FAV"));
                }
            }
        });

        this.settingNotifLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ParseUser.getCurrentUser() != null) {
                    // Notification settings follow the same guest check as the other account rows.
                    EventBus.getDefault().post(new EventBusChangeFragment("NOTIFICATIONSETTINGS"));
                } else {
                    EventBus.getDefault().post(new EventBusPopUp("FAV"));
                }
            }
        });

        this.allNotifLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ParseUser.getCurrentUser() != null) {
                    // Clears the adapter's static current-notification fields before navigating,
                    // so the list does not open on a previously selected item.
                    NotificationAdapter.currentNotification = null;
                    NotificationAdapter.currentAppNotification = null;
                    EventBus.getDefault().post(new EventBusChangeFragment("NOTIFICATIONMORE"));
                    //Hide Red Dot
                    InitialActivity.sActivity.displayNotificationBadge(false);
                    // After hiding the red badge, the user's notification flag is cleared through
                    // UserAPI.
                    UserAPI userAPI = new UserAPI();
                    userAPI.removeNotifBoolean();
                } else {
                    EventBus.getDefault().post(new EventBusPopUp("FAV"));
                }
            }
        });

        this.myStageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ParseUser.getCurrentUser() != null) {
                    if (ParseUser.getCurrentUser().getBoolean("accountManager")) {
                        // An account manager whose "stageCreated" preference is false, or missing
                        // because the default is false, goes to stage creation with the bottom
                        // navigation hidden. Once the flag is true, the tap raises the "STAGE"
                        // pop-up instead.
                        if (!mSettings.getBoolean("stageCreated", false)) {
                            EventBus.getDefault().post(new EventBusHideBottomNav(true));
                            EventBus.getDefault().post(new EventBusChangeFragment("GOTOSTAGE", InitialActivity.appManaged));
                        } else {
                            //Log in as Manager > My Stage
                            EventBus.getDefault().post(new EventBusPopUp("STAGE"));
                        }
                    } else {
                        // A non-manager is sent to the talent-scout screen with their own
                        // ParseUser.
                        EventBus.getDefault().post(new EventBusChangeFragment("TALENTSCOUT", ParseUser.getCurrentUser()));
                    }
                } else {
                    EventBus.getDefault().post(new EventBusPopUp("FAV"));
                }
            }
        });

        this.filterTlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ParseUser.getCurrentUser() != null) {
                    // Discovery filter settings require a signed-in user.
                    EventBus.getDefault().post(new EventBusChangeFragment("STYLEMUSICAUX"));
                } else {
                    EventBus.getDefault().post(new EventBusPopUp("FAV"));
                }
            }
        });

        this.faqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Influencers and curators get the promotion FAQ page and everyone else the
                // general FAQ. Both open in the generic web view with false as the third argument.
                if(Utils.checkIfUserIsInfluencerOrCurator()){
                    EventBus.getDefault().post(new EventBusChangeFragment("WEBVIEWGENERIC", "https://www.company.example/faq-promotion/", false));
                } else {
                    EventBus.getDefault().post(new EventBusChangeFragment("WEBVIEWGENERIC", "https://www.company.example/faq/", false));
                }
            }
        });

        this.rateUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app's own market listing using the running package name. If no
                // activity can handle the market URI, the exception is caught and the tap does
                // nothing.
                try {
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        this.whatIsSbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the FAQ, the explainer page depends on the influencer or curator check.
                if(Utils.checkIfUserIsInfluencerOrCurator()){
                    EventBus.getDefault().post(new EventBusChangeFragment("WEBVIEWGENERIC", "https://www.company.example/what-is-the-app-for-2/", false));
                } else {
                    EventBus.getDefault().post(new EventBusChangeFragment("WEBVIEWGENERIC", "https://www.company.example/what-is-the-app-for/", false));
                }
            }
        });

        this.recommendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                // Shares the store link kept in the "Config" preferences as plain text, with no
                // login required.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, mSettings.getString("defUrlPlayStore", ""));
                sharingIntent.setType("text/plain");
                // The chooser has a null title, so the system picker uses its default heading.
                Intent openInChooser = Intent.createChooser(sharingIntent, null);
                startActivity(openInChooser);
            }
        });

        this.othersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "others" screen opens for everyone.
                EventBus.getDefault().post(new EventBusChangeFragment("OTHERSINFO"));
            }
        });

        this.logOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the label chosen in initText: a signed-in user is logged out through the
                // activity, and a guest opens log-in or sign-up with the goToChoice and
                // fromSettings extras set.
                if(ParseUser.getCurrentUser() != null) {
                    InitialActivity.sActivity.logOutUser();
                } else {
                    Intent intent = new Intent(InitialActivity.sActivity, ActivityLogSign.class);
                    intent.putExtra("goToChoice", true);
                    intent.putExtra("fromSettings", true);
                    InitialActivity.sActivity.startActivity(intent);
                }
            }
        });

        this.promotionLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same label row, different target: influencers or curators edit their profile,
                // others open promotion deals. A signed-in regular user does nothing when
                // appManaged is null.
                if (ParseUser.getCurrentUser() == null){ //IF USER NOT LOGGED IN
                    EventBus.getDefault().post(new EventBusPopUp("FAV")); // User not Login
                } else if (Utils.checkIfUserIsInfluencerOrCurator()) { // IF PROMO INFLUENCER

                    EventBus.getDefault().post(new EventBusChangeFragment("INFLUENCEREDITPROFILE"));

                } else if (InitialActivity.appManaged != null) {
                    EventBus.getDefault().post(new EventBusChangeFragment("PROMOTIONDEALS"));
                }


            }
        });

        this.promotionLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Influencers or curators go to deals and others to the wallet, again only when
                // appManaged is set.
                if (ParseUser.getCurrentUser() == null){ //IF USER NOT LOGGED IN
                    EventBus.getDefault().post(new EventBusPopUp("FAV")); // User not Login
                } else if (Utils.checkIfUserIsInfluencerOrCurator()) { // IF PROMO INFLUENCER
                    EventBus.getDefault().post(new EventBusChangeFragment("PROMOTIONDEALS"));
                } else if (InitialActivity.appManaged != null) {
                    EventBus.getDefault().post(new EventBusChangeFragment("PROMOTIONWALLET"));
                }

            }
        });
        this.promotionLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only influencers or curators get an action here, matching the row being made
                // visible only for them in initSectionPromotion.
                if (ParseUser.getCurrentUser() == null){ //IF USER NOT LOGGED IN
                    EventBus.getDefault().post(new EventBusPopUp("FAV")); // User not Login
                } else if (Utils.checkIfUserIsInfluencerOrCurator()) { // IF PROMO INFLUENCER

                    // The bundle carries fromPromotion as true so the target screen can tell it
                    // was opened from this block.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("fromPromotion", true);
                    EventBus.getDefault().post(new EventBusChangeFragment("DISTRIBUTIONMONEY", bundle));

                }


            }
        });
    }

}

/*
 * Creates a new stage for the signed-in user as a chain of background Parse saves, each started
 * from the previous one's callback. createStageProcess raises the static creatingStage flag and
 * the "stageCreated" preference, then createAppConfig builds an AppConfig from the sign-up
 * screen's URLs; when an image URL is present, PrepareFile downloads it off the main thread before
 * createApp saves the Apps object. The chain continues through the user's manager fields, an
 * optional Referral record and endProcessCreateStage, which clears both flags and opens the
 * purchase screen. A failed Apps or user save ends the chain with a snackbar event, and the flags
 * stay set.
 */
package obvino.fr.app.gr.aum.api;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.inapp.premium.ActivityIAP;
import obvino.fr.app.gr.aum.composants.onBoarding.ActivityLogSign;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusApp;
import obvino.fr.app.gr.aum.eventbus.discovery.EventBusDiscoveryAddSelected;
import obvino.fr.app.gr.aum.utils.ImageUtils;
import obvino.fr.app.gr.aum.utils.UiUtils;

public class CreateStageAPI {

    /**
     * Holds the finished stage, set in endProcessCreateStage; it is static so other classes can
     * read it after this instance is gone.
     */
    public static ParseObject app;
    /**
     * True from createStageProcess until endProcessCreateStage resets it; if a step fails, or
     * InitialActivity.sActivity is null at the end, it stays true.
     */
    public static Boolean creatingStage = false;
    /**
     * Initialized when the class loads, from MyApplication.sContext, so that context must already
     * be set the first time this class is touched.
     */
    public static SharedPreferences mSettings = MyApplication.sContext.getSharedPreferences("Config", Context.MODE_PRIVATE);

    /**
     * A null activityLogSign does nothing. Otherwise the "stageCreated" preference stays true
     * until endProcessCreateStage writes false again.
     */
    public void createStageProcess(ActivityLogSign activityLogSign) {
        if (activityLogSign != null) {
            // mark stage as being created
            creatingStage = true;
            mSettings.edit().putBoolean("stageCreated", true).apply();
            createAppConfig(activityLogSign);
        }
    }

    /**
     * Builds the unsaved AppConfig object; it is stored on the stage in createApp and not saved on
     * its own here.
     */
    private void createAppConfig(ActivityLogSign activityLogSign) {
        ParseObject appConfig = new ParseObject("AppConfig");

        if (UiUtils.checkIfStringNotNull(activityLogSign.getUrlValue())) {
            appConfig.put("UrlRef", activityLogSign.getUrlValue());
        }
        String urlPlay = null;
        if (UiUtils.checkIfStringNotNull(activityLogSign.getUrlPlay())) {
            urlPlay = activityLogSign.getUrlPlay();
        }

        if (urlPlay != null) {
            // verify link to desc stage
            if (urlPlay.toLowerCase().contains("spotify.com".toLowerCase())) {
                appConfig.put("Stream", urlPlay);
                appConfig.put("EnableStream", true);
            } else if (urlPlay.toLowerCase().contains("music.apple.com".toLowerCase())) {
                appConfig.put("Stream", urlPlay);
                appConfig.put("EnableStream", true);
            } else if (urlPlay.toLowerCase().contains("facebook.com".toLowerCase())) {
                appConfig.put("Facebook", urlPlay);
                appConfig.put("EnableFacebook", true);
            } else if (urlPlay.toLowerCase().contains("twitter.com".toLowerCase())) {
                appConfig.put("Twitter", urlPlay);
                appConfig.put("EnableTwitter", true);
            } else if

            (urlPlay.toLowerCase().contains("instagram.com".toLowerCase())) {
                appConfig.put("Instagram", urlPlay);
                appConfig.put("EnableInstagram", true);
            } else if (urlPlay.toLowerCase().contains("youtube.com".toLowerCase())) {
                appConfig.put("Youtube", urlPlay);
                appConfig.put("EnableYoutube", true);
            } else if (urlPlay.toLowerCase().contains("youtu.be".toLowerCase())) {
                appConfig.put("Youtube", urlPlay);
                appConfig.put("EnableYoutube", true);
            } else if (urlPlay.toLowerCase().contains("tiktok.com".toLowerCase())) {
                appConfig.put("Tiktok", urlPlay);
                appConfig.put("EnableTiktok", true);
            } else {
                appConfig.put("Website", urlPlay);
                appConfig.put("EnableWebsite", true);
            }
        }
        // Twitter and Facebook keys always exist on the config, as empty strings when the play URL
        // did not fill them; the other social keys stay absent.
        if (!appConfig.has("Twitter")) appConfig.put("Twitter", "");
        if (!appConfig.has("Facebook")) appConfig.put("Facebook", "");
        // A new stage starts on the free tier; DailyContactAPI reads IsFree to choose what the
        // daily contact screen shows.
        appConfig.put("IsPro", false);
        appConfig.put("IsFree", true);
        appConfig.put("IsStarter", false);
        appConfig.put("IsPremium", false);
        appConfig.put("IsPremiumMax", false);
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getEmail() != null) {
            appConfig.put("MailCollabz", ParseUser.getCurrentUser().getEmail());
        }

        // With an image URL, the download runs first and createApp is called from PrepareFile;
        // otherwise createApp runs now with a null image.
        if (activityLogSign.getImageUrl() != null) {
            new PrepareFile(activityLogSign, appConfig).execute();
        } else {
            createApp(activityLogSign, appConfig, null);
        }
    }

    /**
     * Downloads the stage image on a worker thread in doInBackground, then continues the chain on
     * the main thread in onPostExecute. A null file posts a snackbar and ends creation there,
     * leaving creatingStage true.
     */
    public class PrepareFile extends AsyncTask<ParseObject, Void, ParseFile> {

        ParseObject appConfig;
        ActivityLogSign activityLogSign;

        public PrepareFile(ActivityLogSign activityLogSign, ParseObject appConfig) {
            this.appConfig = appConfig;
            this.activityLogSign = activityLogSign;
        }

        @Override
        protected ParseFile doInBackground(ParseObject... params) {
            ImageUtils imageUtils = new ImageUtils();
            return imageUtils.urlToParsefile(activityLogSign.getImageUrl());
        }

        @Override
        protected void onPostExecute(ParseFile parseFile) {
            super.onPostExecute(parseFile);
            // A null result from urlToParsefile is treated as a failed download.
            if (parseFile != null) {
                createApp(activityLogSign, appConfig, parseFile);
            } else {
                EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
            }
        }
    }

    /**
     * Needs a current user and a non-empty stage name; otherwise it returns without saving or
     * posting any event.
     */
    private void createApp(ActivityLogSign activityLogSign, ParseObject appConfig, ParseFile spotifyImage) {
        if (ParseUser.getCurrentUser() != null
                && activityLogSign != null && appConfig != null
                && UiUtils.checkIfStringNotNull(activityLogSign.getNameStage())
                && UiUtils.checkIfStringNotNull(activityLogSign.getNameStage())) {

            // An empty Bio object is linked to the stage under "bio".
            final ParseObject bio = new ParseObject("Bio");

            final ParseObject apps = new ParseObject("Apps");
            apps.put("NameForTimeline", activityLogSign.getNameStage());
            apps.put("appConfig", appConfig);
            apps.put("owner", ParseUser.getCurrentUser());
            // A local image URI with a non-empty string takes priority. The downloaded file is
            // used only without one, and it is non-null whenever getImageUrl() is, because
            // createAppConfig passes null only when there is no image URL.
            if (activityLogSign.getUriStageImage() != null && !activityLogSign.getUriStageImage().toString().equals("")) {
                ImageUtils imageUtils = new ImageUtils();
                apps.put("Image", imageUtils.uriToParsefile(activityLogSign.getUriStageImage()));
            } else if (activityLogSign.getImageUrl() != null) {
                apps.put("isSpotifyConnect", true);
                apps.put("Image", spotifyImage);
            }
            if (activityLogSign.getListMusicStyleCreateApp() != null) {
                apps.put("MusicStyles", activityLogSign.getListMusicStyleCreateApp());
            }
            // Starting values for a new stage: released and searchable, but not in discovery.
            // MostFollowed starts at 1, which matches the favorite that initManagerUser adds for
            // the owner.
            apps.put("IsReleased", true);
            apps.put("DiscoverIn", false);
            apps.put("isNewStage", true);
            apps.put("IsAvailableForSearch", true);
            apps.put("IsEvent", false);
            apps.put("MostFollowed", 1);
            apps.put("Order", 0);
            apps.put("MostViewed", 0);
            apps.put("bio", bio);

            // On failure, the handler posts EventBusDiscoveryAddSelected(true, "validateBtn") and
            // a snackbar, then stops the chain.
            apps.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null) {
                        EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                        EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
                        return;
                    }
                    // appManaged is set before the later steps because endProcessCreateStage and
                    // DailyContactAPI read it from there.
                    InitialActivity.appManaged = apps;
                    InitialActivity.appManaged.getParseObject("appConfig").fetchIfNeededInBackground();

                    // All three log entries are written together after the single Apps save; the
                    // step labels do not mark separate saves.
                    StatAPI.initStat(apps);
                    logCreateStage("AppConfig & apps created 1/4", apps);
                    logCreateStage("bio save 2/4", apps);
                    logCreateStage("Music Style save 3/4" + activityLogSign.getListMusicStyleCreateApp(), apps);
                    // Runs only inside the callback because the stage's objectId, used for the
                    // favorites list, exists only after the save succeeds.
                    initManagerUser(apps, activityLogSign);
                }
            });
        }
    }

    /**
     * Links the current user to the stage through the manageApps relation and the mgnApps pointer,
     * marks the user as accountManager and appends the stage id to favoritesApps. The list is
     * created when absent, and duplicates are not checked.
     */
    private void initManagerUser(final ParseObject apps, ActivityLogSign activityLogSign) {
        ParseUser.getCurrentUser().getRelation("manageApps").add(apps);
        ParseUser.getCurrentUser().put("mgnApps", apps);
        ParseUser.getCurrentUser().put("accountManager", true);

        // Add stage to user's favorites
        ArrayList<String> myListFavorite = (ArrayList<String>) ParseUser.getCurrentUser().<String>getList("favoritesApps");
        if (myListFavorite != null) {
            myListFavorite.add(apps.getObjectId());
        } else {
            myListFavorite = new ArrayList<>();
            myListFavorite.add(apps.getObjectId());
        }
        ParseUser.getCurrentUser().put("favoritesApps", myListFavorite);

        // A failed user save posts the same two events as a failed stage save and stops; on
        // success the chain continues with the referral branch or the final step.
        ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                    EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
                    return;
                }
                logCreateStage("user manager set 4/4", apps);
                if (activityLogSign.getReferralUser() != null) {
                    referralProgram(activityLogSign,apps);
                } else {
                    endProcessCreateStage(apps);
                }
            }
        });
    }

    /**
     * Records the referral link between the referrer's stage and user and the new stage and
     * current user, with status "waitingForDeal". It needs the referrer's mgnApps pointer and a
     * referral code; without them it posts a snackbar and endProcessCreateStage never runs.
     */
    private void referralProgram(ActivityLogSign activityLogSign, ParseObject app) {
        if (activityLogSign!=null && activityLogSign.getReferralUser()!=null) {
            ParseObject userReferral = activityLogSign.getReferralUser();
            ParseObject stageReferral = activityLogSign.getReferralUser().getParseObject("mgnApps");
            if (stageReferral!=null && activityLogSign.getReferralCodeUsed()!=null) {
                ParseObject referral = new ParseObject("Referral");
                referral.put("nameParrain", stageReferral.getString("NameForTimeline"));
                referral.put("stageParrain", stageReferral);
                referral.put("userParrain", userReferral);
                referral.put("nameFilleul", app.getString("NameForTimeline"));
                referral.put("stageFilleul", app);
                referral.put("userFilleul", ParseUser.getCurrentUser());
                referral.put("referralCodeUsed", activityLogSign.getReferralCodeUsed());
                referral.put("status", "waitingForDeal");
                // The callback does not check e, so endProcessCreateStage runs whether or not the
                // Referral save succeeded.
                referral.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        endProcessCreateStage(app);
                    }
                });
            } else {
                EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
            }
        } else {
            EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
        }

    }

    /**
     * Everything here runs only while InitialActivity.sActivity is set. It resets both flags,
     * posts EventBusApp, closes the sign-up screen, opens ActivityIAP with a scene transition and
     * finally requests the server's new-user workflow.
     */
    private void endProcessCreateStage(ParseObject app) {
        // verify if InitialActivity is open
        if (InitialActivity.sActivity != null) {
            // stage creation is finished
            creatingStage = false;
            ActivityLogSign.StageCreated = true;
            EventBus.getDefault().post(new EventBusApp(app));
            CreateStageAPI.app = app;
            mSettings.edit().putBoolean("stageCreated", false).apply();
            // finish activityLogSign
            if (ActivityLogSign.activity != null) ActivityLogSign.activity.finish();
            // switch to premium activity
            Intent i = new Intent(InitialActivity.sActivity, ActivityIAP.class);
            // These extras tell ActivityIAP which offer list to show and that it was opened from
            // onboarding.
            i.putExtra("type", "listPremiumMonthly");
            i.putExtra("from", "onBoarding");
            InitialActivity.sActivity.startActivity(i, ActivityOptions.makeSceneTransitionAnimation(InitialActivity.sActivity).toBundle());
            // trigger the new user workflow on the server
            if (InitialActivity.appManaged!= null && ParseUser.getCurrentUser()!=null) {
                String stageId = InitialActivity.appManaged.getObjectId();
                String emailOwner = ParseUser.getCurrentUser().getEmail();
                if (stageId != null && emailOwner != null) {
                    String stageIdEnc = null;
                    String emailOwnerEnc = null;
                    try {
                        stageIdEnc = URLEncoder.encode(stageId, "utf-8");
                        emailOwnerEnc = URLEncoder.encode(emailOwner, "utf-8");
                        String paramSendMail = "stageId=" + stageIdEnc + "&emailOwner=" + emailOwnerEnc;
                        String url = "https://workflow.example:50606/newUserWorkflow?" + paramSendMail;
                        CloudCodeAPI.CallCloudCodeUrl callCloudCodeUrl = new CloudCodeAPI().new CallCloudCodeUrl(url);
                        callCloudCodeUrl.execute();
                    } catch (UnsupportedEncodingException e) {
                        EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true,"validateBtn"));
                        e.printStackTrace();
                    }
                }
            }
        }
    }



    // save a debug log entry linked to the stage, in the background
    public static void logCreateStage(String text, ParseObject apps) {
        final ParseObject debugLog = new ParseObject("DebugLog");
        debugLog.put("Content", text);
        debugLog.put("fromStage", apps);
        // The log entry is saved first so it exists before being added to the stage's
        // debugLogs relation. A failure does not stop creation.
        debugLog.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException exc) {
                if (exc != null) {
                    exc.printStackTrace();
                    return;
                }
                // Each log entry triggers its own extra save of the stage after being added to the
                // debugLogs relation.
                apps.getRelation("debugLogs").add(debugLog);
                apps.saveInBackground();
            }
        });
    }

}

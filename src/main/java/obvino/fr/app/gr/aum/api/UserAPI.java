/*
 * Reads and updates the signed-in Parse user's record: favourite apps, pinned influencers, the
 * ignore list, email, push identifiers, the referral code and the coin balance. Most methods read
 * ParseUser.getCurrentUser(), change a list or field, write it back with put, and save, usually in
 * the background. Other objects are reached through the user, such as its managed app, its
 * UserConfiguration and the favourite owner's push settings. Outcomes go to the UI as EventBus
 * events or to remote services: a OneSignal push URL run through CloudCodeAPI, and an Amplify REST
 * post. Methods that call save, find or fetchIfNeeded block the calling thread.
 */
package obvino.fr.app.gr.aum.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.amplifyframework.api.rest.RestOptions;
import com.amplifyframework.core.Amplify;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.promotion.EventBusRefreshTotalCoins;
import obvino.fr.app.gr.aum.utils.UiUtils;
import obvino.fr.app.gr.aum.utils.Utils;

import timber.log.Timber;

public class UserAPI {

    public static final String COLUMN_APPFAV = "favoritesApps";

    public static final String COLUMN_MANAGEAPPS = "manageApps";
    static Boolean cleanOs = false;
    public static final String COLUMN_MUSICSTYLE = "musicStyle";

    /**
     * Private "Config" preferences, opened on the application context at construction; sendPushFav
     * reads the OneSignal app id from them.
     */
    SharedPreferences mSettings;

    public UserAPI() {
        mSettings = MyApplication.sContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
    }

    /**
     * Blanks the user's playerIdOS and saves synchronously, so sendPushFav stops pushing to this
     * user. With no current user the NullPointerException is caught and only logged.
     */
    public void clearidos() {
        try {
            ParseObject user = ParseUser.getCurrentUser();
            user.put("playerIdOS", "");
            try {
                user.save();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } catch (NullPointerException e) {
            Timber.i("user error " + e);
        }

    }


    /**
     * Scans the user's favoritesApps list for the app's objectId and returns true on the first
     * match. It returns false when there is no current user or the list was never set.
     */
    public Boolean appIsFav(ParseObject appManagedToCheck) {
        String appManagedId = appManagedToCheck.getObjectId();
        ParseUser localUser = ParseUser.getCurrentUser();
        if (localUser != null && (ArrayList<String>) localUser.<String>getList(COLUMN_APPFAV) != null) {
            for (String favApps : (ArrayList<String>) (ArrayList) localUser.getList(COLUMN_APPFAV)) {
                if (favApps.equals(appManagedId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Toggles the app in the user's favourites and returns the new state. If the id is found, it
     * is removed, the app's MostFollowed counter drops by one and false is returned. Otherwise the
     * id is appended, the counter rises by one and true is returned. Both the user and the app are
     * saved in the background.
     */
    public Boolean addAppFav(ParseObject appManagedToCheck) {
        String appManagedId = appManagedToCheck.getObjectId();
        JSONObject tempo = new JSONObject();
        ParseUser localUser = ParseUser.getCurrentUser();
        // Unlike appIsFav, there is no null check on the current user here, so a signed-in user is
        // required.
        ArrayList<String> tempList = (ArrayList<String>) localUser.<String>getList(COLUMN_APPFAV);

        if (tempList != null) { //this is if list already exist
            for (String favApps : tempList) {
                if (favApps.equals(appManagedId)) {
                    try {
                        if (ParseUser.getCurrentUser() != null) {
                            tempo.put(appManagedId, "false");
                        }
                        // Removing from the list while iterating is only tolerated because the
                        // method returns right after, before the iterator advances again.
                        tempList.remove(favApps);
                        appManagedToCheck.increment("MostFollowed", -1);
                        appManagedToCheck.saveInBackground();
                        localUser.put(COLUMN_APPFAV, tempList);
                        localUser.saveInBackground();
                        return false;
                    } catch (JSONException e) {
                        Timber.i("error fav " + e);
                    }
                }
            }
        } else {//this is if this null, and you have to create it
            // First favourite ever: a fresh list is created, then filled by the add path below.
            tempList = new ArrayList<>();
        }
        try {
            tempo.put(appManagedId, "true");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tempList.add(appManagedId);
        localUser.put(COLUMN_APPFAV, tempList);
        localUser.saveInBackground();
        appManagedToCheck.increment("MostFollowed");
        appManagedToCheck.saveInBackground();

        return true;
    }

    /**
     * Copies the user's influencerPinned ids into a new list and reports whether the influencer's
     * objectId is among them. A null influencer or no signed-in user gives false.
     */
    public Boolean influencerIsPinned(ParseObject influencerToPin) {
        if (influencerToPin != null && ParseUser.getCurrentUser() != null) {
            String influencerId = influencerToPin.getObjectId();
            ArrayList<String> tempList = new ArrayList<>();
            if ((ArrayList<String>) ParseUser.getCurrentUser().<String>getList("influencerPinned") != null) {
                tempList.addAll(ParseUser.getCurrentUser().getList("influencerPinned"));
            }
            for (String influencerPinned : tempList) {
                if (influencerPinned.equals(influencerId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Toggles the influencer's id in influencerPinned. influencerIsPinned decides the direction,
     * then the rebuilt list replaces the column. remove(Object) drops only the first occurrence.
     */
    public void pinInfluencerPromotion(ParseObject influencerToPin) {
        if (ParseUser.getCurrentUser() != null && influencerToPin != null) {
            String influencerId = influencerToPin.getObjectId();
            ArrayList<String> tempList = new ArrayList<>();
            if ((ArrayList<String>) ParseUser.getCurrentUser().<String>getList("influencerPinned") != null) {
                tempList.addAll(ParseUser.getCurrentUser().getList("influencerPinned"));
            }
            if (influencerIsPinned(influencerToPin)) {
                tempList.remove(influencerId);
            } else {
                tempList.add(influencerId);
            }
            ParseUser.getCurrentUser().put("influencerPinned", tempList);
            ParseUser.getCurrentUser().saveInBackground();
        }
    }


    /**
     * Records a "favorite" notification through NotificationAPI, then may push a device message to
     * the stage's owner.
     */
    public void sendPushFav(ParseObject currentStage) {
        String fromSenderObj;

        if (ParseUser.getCurrentUser() != null) {
            new NotificationAPI().GenerateNotif(null, currentStage.getObjectId(), ParseUser.getCurrentUser(), "favorite", currentStage.getParseUser("owner"), currentStage, null);

            String tempString = "null";

            // Sender name precedence: for account managers, the managed app's NameForTimeline, or
            // the username if no app is found; for Facebook users, nameFacebook; for all others,
            // the username. The localized defStageInFavorite text is appended to the name.
            if (ParseUser.getCurrentUser().getBoolean("accountManager")) {

                ParseObject managedApp = new UserAPI().getUserAppManage(ParseUser.getCurrentUser());
                fromSenderObj = managedApp != null ? managedApp.getString("NameForTimeline") : ParseUser.getCurrentUser().getUsername();

                tempString = fromSenderObj + InitialActivity.sActivity.getString(R.string.defStageInFavorite);
            } else if (ParseUser.getCurrentUser().getBoolean("FacebookConnect")) {
                fromSenderObj = ParseUser.getCurrentUser().getString("nameFacebook");
                tempString = fromSenderObj + InitialActivity.sActivity.getString(R.string.defStageInFavorite);
            } else {
                tempString = ParseUser.getCurrentUser().getUsername() + InitialActivity.sActivity.getString(R.string.defStageInFavorite);
            }

            final String finalString = tempString;

            // The owner pointer may be unfetched, so fetchIfNeeded loads its fields before
            // playerIdOS and NotifFavorite are read. This is a blocking network call.
            ParseUser user = currentStage.getParseUser("owner");
            try {
                user.fetchIfNeeded();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A missing or blank playerIdOS means the owner has no registered device, so no push
            // is sent; clearidos produces the blank case.
            if (!(user.getString("playerIdOS") != null && !user.getString("playerIdOS").equals(""))) {
                return;
            }

            // The owner's NotifFavorite flag is an opt-in; when it is false the push is skipped
            // silently.
            if (user.getBoolean("NotifFavorite")) {
                String playerId = user.getString("playerIdOS");
                String encodedString = null;
                try {
                    // The message is URL-encoded because it goes into a query string. For example,
                    // a space becomes "+". The player id and the stage id are appended without
                    // encoding.
                    encodedString = URLEncoder.encode(finalString, "utf-8");

                    String url = " http://push.example:50606/pushCloudCodeOneSignalToPlayerIdAndFromView?" +
                            "appid=" + mSettings.getString("defOneSignalAppId", "") + "&" +
                            "message=" + encodedString + "&" +
                            "playerId=" + playerId + "&" +
                            "valuePostId=&fromView=TimelineVC&currentAppPushed=" + currentStage.getObjectId();

                    new CloudCodeAPI().new CallCloudCodeUrl(url).execute();

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * True only when the stage has the same objectId as the globally held
     * InitialActivity.appManaged. It is false when no managed app is set.
     */
    public static Boolean checkIfManagedApp(ParseObject currentStage) {
        if (InitialActivity.appManaged != null && InitialActivity.appManaged.getObjectId().equals(currentStage.getObjectId())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resolves the app managed by an account-manager user. If the mgnApps pointer is set, that
     * object is fetched. Otherwise the first result of the manageApps relation query is used, with
     * its appConfig, owner, stats and bio included. It returns null for non-managers, for an empty
     * relation, and when a ParseException occurs before assignment.
     */
    public ParseObject getUserAppManage(ParseObject currentUser) {
        ParseObject appManagedToGet = null;

        if (currentUser != null && currentUser.getBoolean("accountManager")) {
            if (currentUser.get("mgnApps") == null) {

                ParseQuery<ParseObject> queryJoin = null;
                ArrayList<ParseObject> join = new ArrayList<>();
                try {
                    queryJoin = currentUser.getRelation(COLUMN_MANAGEAPPS).getQuery();

                    queryJoin.include("appConfig");
                    queryJoin.include("owner");
                    queryJoin.include("stats");
                    queryJoin.include("bio");
                    queryJoin.include("appConfig");

                    try {
                        join.addAll(queryJoin.find());
                        // An empty relation returns null at once rather than failing on
                        // join.get(0).
                        if (join.isEmpty()) {
                            return appManagedToGet;
                        }
                        appManagedToGet = join.get(0);
                        try {
                            appManagedToGet.fetchIfNeeded();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } catch (NullPointerException ignored) {
                    // keep whatever was found so far
                }
            } else {
                try {
                    appManagedToGet = currentUser.getParseObject("mgnApps").fetchIfNeeded();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        return appManagedToGet;
    }

    /**
     * Appends the id to the user's ignoreList, creating the list on first use. No duplicate check
     * is made, so adding the same id twice stores it twice.
     */
    public void addIgnoreList(String ignoreListId) {

        ArrayList<String> tempList = (ArrayList<String>) ParseUser.getCurrentUser().<String>getList("ignoreList");

        if (tempList == null) {
            tempList = new ArrayList<>();
        }
        tempList.add(ignoreListId);
        ParseUser.getCurrentUser().put("ignoreList", tempList);
        ParseUser.getCurrentUser().saveInBackground();
    }

    /**
     * Removes the first occurrence of the id. The ignoreList column must already be set, because
     * the list is used without a null check.
     */
    public void removeIgnoreList(String itemsToRemove) {
        ArrayList<String> tempList = (ArrayList<String>) ParseUser.getCurrentUser().<String>getList("ignoreList");
        tempList.remove(itemsToRemove);
        ParseUser.getCurrentUser().put("ignoreList", tempList);
        ParseUser.getCurrentUser().saveInBackground();
    }

    /**
     * Looks up a BanUser row linking this stage to the current user, and returns it or null. A
     * ParseException from getFirst, which includes the case where no row matches, leaves the
     * result null. So a non-null return means a ban row exists.
     */
    public static ParseObject userAllowedToAction(ParseObject stageToCheckAllowed) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("BanUser");
        query.whereEqualTo("fromStage", stageToCheckAllowed);
        query.whereEqualTo("userToBan", ParseUser.getCurrentUser());

        ParseObject objectUserToCheck = null;

        try {
            objectUserToCheck = query.getFirst();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return objectUserToCheck;

    }

    public static boolean checkFordisplayUsernamePopUp(ParseUser localUser) {

        if (localUser != null && !localUser.getBoolean("accountManager") && (localUser.getBoolean("GoogleConnect") || !localUser.getBoolean("isPublicUsernameOk"))
                && localUser.getUsername().equals(localUser.getEmail())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Makes sure the user has a UserConfiguration object, then runs initDataCollabz once it is
     * loaded. Influencers and curators also get their promotionUserConfiguration refreshed in the
     * background.
     */
    public static void checkUserConfiguration() {
        if (ParseUser.getCurrentUser() != null) {


            if (Utils.checkIfUserIsInfluencerOrCurator())
                ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration").fetchInBackground();

            if (ParseUser.getCurrentUser().getParseObject("userConfiguration") == null) {
                // The creation path chains its callbacks: save the new config, attach it to the
                // user, save the user, then fetch and call initDataCollabz. Each step waits for
                // the previous one, and the error argument is ignored at every step.
                final ParseObject userConfiguration = new ParseObject("UserConfiguration");
                userConfiguration.put("hasNewNotification", false);

                userConfiguration.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        ParseUser.getCurrentUser().put("userConfiguration", userConfiguration);
                        ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                ParseUser.getCurrentUser().getParseObject("userConfiguration").fetchInBackground(new GetCallback<ParseObject>() {
                                    @Override
                                    public void done(ParseObject object, ParseException e) {
                                        initDataCollabz();
                                    }
                                });
                            }
                        });
                    }
                });
            } else {
                ParseUser.getCurrentUser().getParseObject("userConfiguration").fetchInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        initDataCollabz();
                    }
                });
            }
        }
    }

    /**
     * Fills MailCollabz with the user's email only when it is unset, so an existing value is never
     * overwritten. The managed app's appConfig is used when a managed app is held; otherwise the
     * user's UserConfiguration is used.
     */
    private static void initDataCollabz() {
        if (InitialActivity.appManaged != null) {
            InitialActivity.appManaged.getParseObject("appConfig").fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (object != null) {
                        if (object.getString("MailCollabz") == null) {
                            if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getEmail() != null) {
                                object.put("MailCollabz", ParseUser.getCurrentUser().getEmail());
                                object.saveInBackground();
                            }
                        }

                    }
                }
            });
        } else {
            if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getParseObject("userConfiguration") != null) {
                ParseUser.getCurrentUser().getParseObject("userConfiguration").fetchInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        if (object != null) {
                            if (object.getString("MailCollabz") == null) {
                                if (ParseUser.getCurrentUser().getEmail() != null) {
                                    object.put("MailCollabz", ParseUser.getCurrentUser().getEmail());
                                    object.saveInBackground();
                                }
                            }
                        }

                    }
                });
            }

        }
    }

    /**
     * Clears hasNewNotification on the user's UserConfiguration. fetchIfNeededInBackground avoids
     * a network round trip when the object is already loaded.
     */
    public void removeNotifBoolean() {
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getParseObject("userConfiguration") != null) {
            ParseUser.getCurrentUser().getParseObject("userConfiguration").fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (object != null) {
                        object.put("hasNewNotification", false);
                        object.saveInBackground();
                    }
                }
            });
        }
    }

    /**
     * Saves the new email in the background, hides the keyboard, and reports the outcome as a
     * snackbar event. On failure the previous email is put back on the local user object. If there
     * was no previous email, the rejected value stays locally.
     */
    public void changeEmailUser(String email) {
        final String oldMail = ParseUser.getCurrentUser().getEmail();
        ParseUser.getCurrentUser().put("email", email);
        ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {

                UiUtils.HideKeyboard();

                if (e == null) {
                    EventBus.getDefault().post(new SnackbarToShowEvent(InitialActivity.sActivity.getString(R.string.successfullyModified)));
                } else {

                    if (oldMail != null)
                        ParseUser.getCurrentUser().put("email", oldMail);

                    // EMAIL_TAKEN gets its own message; every other error code shares the generic
                    // retry text.
                    if (e.getCode() == ParseException.EMAIL_TAKEN) {
                        EventBus.getDefault().post(new SnackbarToShowEvent("The email has already been taken."));
                    } else {
                        EventBus.getDefault().post(new SnackbarToShowEvent("Oops, Something went wrong, please try again"));
                    }
                }
            }
        });
    }

    /**
     * Asks the "callFugaApi" Amplify REST endpoint to send the onboarding mail. The type is
     * "onboardingCurator" for curators and "onboardingInfluencer" otherwise. The JSON body is
     * built by string concatenation, which is valid only because the object id and type contain no
     * quotes. The response is only logged.
     */
    public void callLambdaSendMailOnboardingInfluencer() {
        if (ParseUser.getCurrentUser() != null) {
            String type = Utils.checkIfUserIsCurator() ? "onboardingCurator" : "onboardingInfluencer";
            String body = "{" +
                    "\"influencerId\":\"" + ParseUser.getCurrentUser().getObjectId() + "\"," +
                    "\"type\":\"" + type + "\"," +
                    "\"requestType\":\"sendMailInfluencer\"" +
                    "}";

            RestOptions options = RestOptions.builder()
                    .addPath("/callFugaApi")
                    .addBody(body.getBytes())
                    .build();

            Amplify.API.post("callFugaApi", options, response -> Timber.i("post amplify ok"), error -> Timber.i("post amplify error " + error));
        }
    }

    /**
     * Credits coins for a verified purchase, keyed on its first product id: pack a adds 5, b adds
     * 20, c adds 50, d adds 100. An unrecognised product adds nothing but still saves the user.
     */
    public void creditCoinsToUser(Purchase purchases) {
        if (ParseUser.getCurrentUser() != null && purchases != null && checkOrderId(purchases.getOrderId())) {

            if (purchases.getProducts().get(0).equals("fr.obvino.sb.packsbcoins_a")) {
                ParseUser.getCurrentUser().increment("totalCoins", 5);
            } else if (purchases.getProducts().get(0).equals("fr.obvino.sb.packsbcoins_b")) {
                ParseUser.getCurrentUser().increment("totalCoins", 20);
            } else if (purchases.getProducts().get(0).equals("fr.obvino.sb.packsbcoins_c")) {
                ParseUser.getCurrentUser().increment("totalCoins", 50);
            } else if (purchases.getProducts().get(0).equals("fr.obvino.sb.packsbcoins_d")) {
                ParseUser.getCurrentUser().increment("totalCoins", 100);
            }

            // EventBusRefreshTotalCoins is posted after the save attempt, whether or not the save
            // succeeded, so listeners re-read the balance either way.
            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    EventBus.getDefault().post(new EventBusRefreshTotalCoins());
                }
            });
        }
    }

    /**
     * A null order id passes. Otherwise the id must be "GPA.", then four digits not starting with
     * 0, then three groups of "-" plus four digits, then one more digit. For example,
     * "GPA.1234-5678-9012-34567" matches, and "GPA.0234-5678-9012-34567" does not.
     */
    public boolean checkOrderId(String orderId) {
        if (orderId == null)
            return true;

        String pattern = "GPA\\.[1-9][0-9]{3}(-[0-9]{4}){3}[0-9]";
        return orderId.matches(pattern);
    }

    /**
     * Fetches the Firebase messaging token asynchronously and hands it to saveTokenFirebaseToUser.
     * A failed task is dropped without logging.
     */
    public void getTokenFirebase() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                String token = task.getResult();
                saveTokenFirebaseToUser(token);
            }
        });
    }

    /**
     * Writes the token only when it differs from the stored tokenFirebase, including when none is
     * stored yet. This avoids a save on every launch with an unchanged token.
     */
    public void saveTokenFirebaseToUser(String token) {

        if (ParseUser.getCurrentUser() != null && token != null && (ParseUser.getCurrentUser().getString("tokenFirebase") == null || (ParseUser.getCurrentUser().getString("tokenFirebase") != null && !ParseUser.getCurrentUser().getString("tokenFirebase").equals(token)))) {
            ParseUser.getCurrentUser().put("tokenFirebase", token);
            ParseUser.getCurrentUser().saveInBackground();
        }
    }

    /**
     * Assigns the user's own objectId as referralCode the first time only; an existing code is
     * kept.
     */
    public void initReferralCode() {
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getString("referralCode") == null) {
            ParseUser.getCurrentUser().put("referralCode", ParseUser.getCurrentUser().getObjectId());
            ParseUser.getCurrentUser().saveInBackground();
        }
    }
}

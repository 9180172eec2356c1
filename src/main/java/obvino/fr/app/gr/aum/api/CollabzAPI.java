/*
 * Manages "Collabz" records on the Parse backend. Each record links a sender, which is a stage
 * object or a user, to a receiver, which is also a stage or a user. A static list of receiver
 * object ids is filled by getCollabzList and extended by addCollabz, so checkIfCollabz can answer
 * without a query. Sending a request runs as a chain of background fetches: launchProcessCollabz
 * starts fetchDataCollabzFrom, which loads the sender and its config, then fetchDataCollabzTo
 * loads the receiver, and only then constructDialogCollabz shows the confirm dialog or posts a
 * pop-up event. On the receiving side, checkIfCollabzToDisplay finds a pending record and offers
 * accept, later or reject.
 */
package obvino.fr.app.gr.aum.api;

import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.eventbus.EventBusPopUp;

import timber.log.Timber;

public class CollabzAPI {

    /**
     * Shared static list of object ids of the stages or users the current sender already has a
     * collabz with. getCollabzList's callback clears and refills it, and addCollabz appends to it,
     * so its contents depend on which of the two ran last. addCollabz does not check for an
     * existing id, so the same id can appear more than once.
     */
    public static ArrayList<String> listCollabzStage = new ArrayList<>();

    /**
     * get all the collabz from a sender user and save it locally
     */
    public static void getCollabzList() {
        // Without a logged-in user no query runs and the list keeps whatever it held before.
        if (ParseUser.getCurrentUser() != null) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Collabz");
            // An account manager with a managed stage queries as that stage; anyone else queries
            // as the current user. For example, a manager whose InitialActivity.appManaged is set
            // filters on fromStage, while the same manager with appManaged null falls back to
            // fromUser.
            if (ParseUser.getCurrentUser().getBoolean("accountManager") && InitialActivity.appManaged != null ) {
                query.whereEqualTo("fromStage", InitialActivity.appManaged);
            }else {
                query.whereEqualTo("fromUser", ParseUser.getCurrentUser());
            }
            // The query is asynchronous, so until done runs checkIfCollabz sees the previous
            // contents of the list, or an empty list.
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    // The list is cleared before the results are checked, so an error or an empty
                    // result leaves it empty rather than holding old ids.
                    listCollabzStage.clear();
                    if (objects!=null && objects.size()!=0){
                        for (int i = 0; i < objects.size(); i++) {
                            // A record's receiver is toStage when that pointer is set, otherwise
                            // toUser. A record with neither adds nothing to the list.
                            if (objects.get(i).getParseObject("toStage") != null){
                                listCollabzStage.add(objects.get(i).getParseObject("toStage").getObjectId());
                            }else if (objects.get(i).getParseObject("toUser") != null){
                                listCollabzStage.add(objects.get(i).getParseObject("toUser").getObjectId());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * add collabz to parse and increment collabz cpt
     *
     * @param stageTo       the stage that will be liked (can be null)
     * @param stageFrom     the stage that will do the liked (can be null)
     * @param userTo        the user that will be like
     * @param userFrom      the user that will do the like
     */
    public static void addCollabz(ParseObject stageTo, ParseObject stageFrom, ParseUser userTo, ParseUser userFrom) {
        // The new record gets at most one sender field and one receiver field. In each pair the
        // stage wins over the user, matching the lookup order in getCollabzList and
        // checkIfCollabz.
        ParseObject collabz = new ParseObject("Collabz");

        if (stageFrom != null) {
            collabz.put("fromStage", stageFrom);
        } else if (userFrom != null){
            collabz.put("fromUser", userFrom);
        }

        if (stageTo != null) {
            collabz.put("toStage", stageTo);
            // The id goes into the local list at once, so checkIfCollabz returns true for this
            // receiver before the background save has finished.
            listCollabzStage.add(stageTo.getObjectId());
        } else if (userTo != null){
            collabz.put("toUser", userTo);
            listCollabzStage.add(userTo.getObjectId());
        }

        // Only stage receivers have their cptCollabz counter raised; a user receiver has no
        // counter changed here.
        if (stageTo != null) {
            stageTo.increment("cptCollabz",1);
        }
        // No callback is passed, so the outcome of the save is not checked here, and the id added
        // above stays in the list either way.
        collabz.saveInBackground();
    }

    /**
     * return true if the banner is already collabz from this stage
     *
     * @param stage     the stage to look like or null
     * @param user      the user to look like or null
     * @return          true if already collabz, otherwise false
     */
    public static boolean checkIfCollabz(ParseObject stage, ParseUser user) {
        Timber.i("check collabz "+stage+""+user+""+listCollabzStage.size());
        // An empty list returns false straight away, without reading the arguments.
        if (listCollabzStage != null && listCollabzStage.size() != 0) {
            String objectId = null;
            // The stage id takes precedence over the user id. If both arguments are null, objectId
            // stays null and the result is false.
            if (stage != null){
                objectId = stage.getObjectId();
            }else if (user != null){
                objectId = user.getObjectId();
            }
            Timber.i("check collabz dd "+objectId);
            if (objectId != null && listCollabzStage.contains(objectId)) {
                Timber.i("check collabz true ");
                return true;
            } else {
                Timber.i("check collabz false ");
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * fetch data to show accurate value to user during the collabz process for the user creating collabz
     *
     * @param stageTo           stage to sent the collabz
     * @param stageFrom         stage that will send the collabz
     * @param stageToUser       user to sent the collabz
     * @param stageFromUser     user that will send the collabz
     */
    private static void fetchDataCollabzFrom(final ParseObject stageTo, final ParseObject stageFrom, final ParseUser stageToUser, final ParseUser stageFromUser){
        // Only one sender is loaded. The stage and then its appConfig come first; otherwise the
        // user and then its userConfiguration are loaded. This lets constructDialogCollabz read
        // current MailCollabz and DisableCollabz values. If both senders are null, the chain ends
        // here and no dialog appears.
        if (stageFrom != null){
            stageFrom.fetchInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject stage, ParseException e) {
                    // A failed fetch ends the whole chain silently, with no dialog and no pop-up
                    // event.
                    if (e != null) {
                        return;
                    }
                    // With no config pointer there is nothing more to load, so the chain moves
                    // straight on to the receiver.
                    if (stageFrom.getParseObject("appConfig") == null) {
                        fetchDataCollabzTo(stageTo, stageFrom, stageToUser, stageFromUser);
                        return;
                    }
                    // The result and error of the config fetch are ignored; the chain continues to
                    // the receiver either way.
                    stageFrom.getParseObject("appConfig").fetchInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject config, ParseException e) {
                            fetchDataCollabzTo(stageTo, stageFrom, stageToUser, stageFromUser);
                        }
                    });
                }
            });
        } else if (stageFromUser != null){
            // Same two-step load for a user sender, using its userConfiguration pointer instead of
            // appConfig.
            stageFromUser.fetchInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject stage, ParseException e) {
                    if (e != null) {
                        return;
                    }
                    if (stageFromUser.getParseObject("userConfiguration") == null) {
                        fetchDataCollabzTo(stageTo, stageFrom, stageToUser, stageFromUser);
                        return;
                    }
                    stageFromUser.getParseObject("userConfiguration").fetchInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject config, ParseException e) {
                            fetchDataCollabzTo(stageTo, stageFrom, stageToUser, stageFromUser);
                        }
                    });
                }
            });
        }
    }

    /**
     * fetch data to show accurate value to user during the collabz process for the stage receiving collabz
     *
     * @param stageTo           stage to sent the collabz
     * @param stageFrom         stage that will send the collabz
     * @param stageToUser       user to sent the collabz
     * @param stageFromUser     user that will send the collabz
     */
    private static void fetchDataCollabzTo(final ParseObject stageTo, final ParseObject stageFrom, final ParseUser stageToUser, final ParseUser stageFromUser){
        // Mirrors fetchDataCollabzFrom for the receiver and ends in constructDialogCollabz. If
        // both receivers are null, the chain stops and nothing is shown.
        if (stageTo != null){
            stageTo.fetchInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject stage, ParseException e) {
                    if (e != null) {
                        return;
                    }
                    if (stageTo.getParseObject("appConfig") == null) {
                        constructDialogCollabz(stageTo, stageFrom, stageToUser, stageFromUser);
                        return;
                    }
                    // The config fetch's outcome is not checked; the dialog step runs whether or
                    // not it succeeded.
                    stageTo.getParseObject("appConfig").fetchInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject config, ParseException e) {
                            constructDialogCollabz(stageTo, stageFrom, stageToUser, stageFromUser);
                        }
                    });
                }
            });
        } else if (stageToUser != null){
            stageToUser.fetchInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject stage, ParseException e) {
                    if (e != null) {
                        return;
                    }
                    if (stageToUser.getParseObject("userConfiguration") == null) {
                        constructDialogCollabz(stageTo, stageFrom, stageToUser, stageFromUser);
                        return;
                    }
                    // Same as the stage branch, using the user receiver's userConfiguration.
                    stageToUser.getParseObject("userConfiguration").fetchInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject config, ParseException e) {
                            constructDialogCollabz(stageTo, stageFrom, stageToUser, stageFromUser);
                        }
                    });
                }
            });
        }
    }

    /**
     * Show the dialog to confirm the collabz
     *
     * @param stageTo           stage to sent the collabz
     * @param stageFrom         stage that will send the collabz
     * @param stageToUser       user to sent the collabz
     * @param stageFromUser     user that will send the collabz
     */
    private static void constructDialogCollabz(final ParseObject stageTo, final ParseObject stageFrom, final ParseUser stageToUser, final ParseUser stageFromUser){
        // Without a logged-in user, a "FAV" pop-up event is posted instead of building the dialog.
        if (ParseUser.getCurrentUser() == null) {
            EventBus.getDefault().post(new EventBusPopUp("FAV"));
        }else {
            String mailCollabzTo = null;
            ParseObject appConfTo = null;
            String mailCollabzFrom = null;
            // Defaults to false, so a sender with no config is not treated as disabled. Such a
            // sender is still blocked below because mailCollabzFrom stays null.
            Boolean disableCollabzFrom = false;
            String nameFrom = null;
            String nameTo = null;
            String objectIdFrom = null;
            ParseUser owner = null;

            // get info about the from stage
            if (stageFrom != null) {
                // These reads rely on the fetches done earlier in the chain, which loaded the
                // stage and its appConfig.
                ParseObject appConfFrom = stageFrom.getParseObject("appConfig");
                if (appConfFrom != null) {
                    mailCollabzFrom = appConfFrom.getString("MailCollabz");
                    disableCollabzFrom = appConfFrom.getBoolean("DisableCollabz");
                }
                nameFrom = stageFrom.getString("NameForTimeline");
                objectIdFrom = stageFrom.getObjectId();
            } else if (ParseUser.getCurrentUser().getParseObject("userConfiguration") != null){
                mailCollabzFrom = stageFromUser.getParseObject("userConfiguration").getString("MailCollabz");
                disableCollabzFrom = stageFromUser.getParseObject("userConfiguration").getBoolean("DisableCollabz");
                nameFrom = stageFromUser.getUsername();
                objectIdFrom = stageFromUser.getObjectId();
            }

            // get info about the to stage
            if (stageTo != null) {
                appConfTo = stageTo.getParseObject("appConfig");
                if (appConfTo != null){
                    mailCollabzTo = appConfTo.getString("MailCollabz");
                }
                nameTo = stageTo.getString("NameForTimeline");
                // The owner is only set for stage receivers; it becomes the notification recipient
                // once the request is confirmed.
                owner = stageTo.getParseUser("owner");
            } else if (stageToUser != null){
                appConfTo = stageToUser.getParseObject("userConfiguration");
                if (appConfTo != null){
                    mailCollabzTo = appConfTo.getString("MailCollabz");
                }
                nameTo = stageToUser.getUsername();
            }


            // check if the user can collabz with the to stage
            if(mailCollabzFrom != null && !mailCollabzFrom.equals("") && !disableCollabzFrom) {
                if (appConfTo != null && !appConfTo.getBoolean("DisableCollabz")) {
                    // if the collabz is not previous created
                    if (!checkIfCollabz(stageTo, stageToUser)) {
                        // Copies into effectively final locals so the anonymous button callback
                        // can capture them, as Java requires.
                        String finalMailCollabzTo = mailCollabzTo;
                        String finalNameFrom = nameFrom;
                        String finalNameTo = nameTo;
                        String finalMailCollabzFrom = mailCollabzFrom;
                        String finalObjectIdFrom = objectIdFrom;
                        ParseUser finalOwner = owner;
                        // The dialog is built on InitialActivity.sActivity, so that static
                        // activity must be set when this runs.
                        new MaterialStyledDialog.Builder(InitialActivity.sActivity)
                                .setTitle("Collaboration")
                                .setDescription(InitialActivity.sActivity.getString(R.string.defPopUpConfirmCollabz))
                                .setIcon(R.drawable.collabz_big_w)
                                .setHeaderColor(R.color.green_obvino)
                                .withDarkerOverlay(false)
                                .withIconAnimation(false)
                                .withDialogAnimation(false)
                                .withDivider(true)
                                .setPositiveText("Confirm")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // add collabz
                                        CollabzAPI.addCollabz(stageTo, stageFrom, stageToUser, stageFromUser);

                                        // cloudcode to sent the mail
                                        if (finalMailCollabzTo != null && !finalMailCollabzTo.equals("")) {
                                            // The mail request is sent only when the receiver has
                                            // a non-empty MailCollabz. Names and addresses are
                                            // URL-encoded as UTF-8 so that spaces or '&' cannot
                                            // break the query string; the sender id is inserted as
                                            // it is.
                                            try {
                                                String fromParam = URLEncoder.encode(finalNameFrom, "utf-8");
                                                String toStageParam = URLEncoder.encode(finalNameTo, "utf-8");
                                                String fromMailParam = URLEncoder.encode(finalMailCollabzFrom, "utf-8");
                                                String toMailParam = URLEncoder.encode(finalMailCollabzTo, "utf-8");

                                                // Five query parameters are built: the sender name,
                                                // the receiver name, the sender id, the sender mail
                                                // and the receiver mail.
                                                String toSend = "fromStage=" + fromParam + "&toStage=" + toStageParam + "&fromStageId=" + finalObjectIdFrom + "&fromStageMail=" + fromMailParam + "&toStageMail=" + toMailParam;
                                                // The request runs asynchronously through
                                                // CloudCodeAPI's CallCloudCodeUrl task; its result
                                                // is not read here.
                                                new CloudCodeAPI().new CallCloudCodeUrl("http://mailer.example:50606/sendTemplateMailCollabz?" + toSend).execute();
                                            } catch (UnsupportedEncodingException e1) {
                                                // Java always supports UTF-8, so this branch is not
                                                // expected to run. If it does, only the mail is
                                                // skipped; the record, the notification and the
                                                // snackbar still go ahead.
                                                e1.printStackTrace();
                                            }
                                        }

                                        // notification
                                        NotificationAPI notificationAPI = new NotificationAPI();
                                        // The notification goes to the stage owner when the
                                        // receiver is a stage, otherwise to the receiver user. It
                                        // uses the sender's object id and the sender stage, which
                                        // may be null.
                                        if (finalOwner != null) {
                                            notificationAPI.GenerateNotif(null, finalObjectIdFrom, ParseUser.getCurrentUser(), "collabz", finalOwner, stageFrom, null);
                                        } else if (stageToUser != null){
                                            notificationAPI.GenerateNotif(null, finalObjectIdFrom, ParseUser.getCurrentUser(), "collabz", stageToUser, stageFrom, null);
                                        }

                                        // The success snackbar is posted right after the
                                        // background calls start, without waiting for the save or
                                        // the mail to finish.
                                        EventBus.getDefault().post(new SnackbarToShowEvent("Your request has been sent"));
                                    }
                                })
                                .setNegativeText("Later")
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    // "Later" only closes the dialog; nothing is stored, so the
                                    // same request can be started again.
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {

                                    }
                                })
                                .build().show();
                    } else {
                        EventBus.getDefault().post(new EventBusPopUp("ALREADYCOLLABZ"));
                    }
                } else {
                    EventBus.getDefault().post(new EventBusPopUp("NOCOLLABZ"));
                }
            } else {
                EventBus.getDefault().post(new EventBusPopUp("USERNOMAILCOLLABZ"));
            }
        }
    }

    /**
     * launch the collabz process, calling multiple other method to show information before constructing the collabz dialog
     *
     * @param stageTo           stage to sent the collabz
     * @param stageFrom         stage that will send the collabz
     * @param userTo            user to sent the collabz
     * @param userFrom          user that will send the collabz
     */
    public static void launchProcessCollabz(ParseObject stageTo, ParseObject stageFrom, ParseUser userTo, ParseUser userFrom){
        // Public entry point. The current user is always passed on as the sender user, and the
        // dialog appears only after every fetch in the chain has returned.
        fetchDataCollabzFrom(stageTo, stageFrom, userTo, ParseUser.getCurrentUser());
    }

    /**
     * check if this stage has sent a collabz to the user stage and display the dialog
     *
     * @param stageFrom stage to show the dialog
     * @param stageTo   stage collabz with this stage
     */
    public static void checkIfCollabzToDisplay(final ParseObject stageFrom, final ParseObject stageTo, final ParseUser userFrom, final ParseUser userTo) {
        // Builds a query on both the sender and the receiver and takes the first matching record.
        // Without a logged-in user nothing happens.
        if (ParseUser.getCurrentUser() != null){
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Collabz");
            String nameFrom = null;
            String stageMail = null;
            String objectId = null;
            ParseUser owner = null;
            // A stage sender is preferred over a user sender. Only a stage sender supplies an
            // owner, who receives the acceptance notification; for a user sender, userFrom is
            // notified instead.
            if (stageFrom != null){
                query.whereEqualTo("fromStage", stageFrom);
                // get email
                if (stageFrom.getParseObject("appConfig") != null){
                    stageMail = stageFrom.getParseObject("appConfig").getString("MailCollabz");
                }
                // get owner and name
                owner = stageFrom.getParseUser("owner");
                nameFrom = stageFrom.getString("NameForTimeline");
            }else if (userFrom != null){
                query.whereEqualTo("fromUser", userFrom);
                // get email
                if (userFrom.getParseObject("userConfiguration") != null){
                    stageMail = userFrom.getParseObject("userConfiguration").getString("MailCollabz");
                }
                // get name
                nameFrom = userFrom.getUsername();
            }

            // objectId is set only for a stage receiver; for a user receiver it stays null and is
            // passed as null to the notification.
            if (stageTo != null){
                query.whereEqualTo("toStage", stageTo);
                objectId = stageTo.getObjectId();
            }else if (userTo != null){
                query.whereEqualTo("toUser", userTo);
            }
            String finalNameFrom = nameFrom;
            String finalStageMail = stageMail;
            ParseUser finalOwner = owner;
            String finalObjectId = objectId;
            // If no record matches, the callback receives a null object and, for this lookup, an
            // error, so no dialog is shown.
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(final ParseObject objects, ParseException e) {
                    // Only a pending record, neither accepted nor rejected, opens the dialog.
                    // Because "Later" changes nothing, the same request shows up again on the next
                    // call.
                    if (objects != null && !objects.getBoolean("isAccepted") && !objects.getBoolean("isRejected")){
                        new MaterialStyledDialog.Builder(InitialActivity.sActivity)
                                .setTitle("Collaboration")
                                .setDescription(finalNameFrom + InitialActivity.sActivity.getString(R.string.defNotifMessageMailCollabz1) + "\n" +
                                        InitialActivity.sActivity.getString(R.string.defNotifMessageMailCollabz2) + finalStageMail)
                                .setIcon(R.drawable.collabz_big_w)
                                .setHeaderColor(R.color.green_obvino)
                                .withDarkerOverlay(false)
                                .withIconAnimation(false)
                                .withDialogAnimation(true)
                                .withDivider(true)
                                .setPositiveText("Accept")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // Accepting does three things in order: it notifies the
                                        // sender, opens a mail composer addressed to the sender,
                                        // then marks the record as accepted.
                                        NotificationAPI notificationAPI = new NotificationAPI();
                                        if (finalOwner != null) {
                                            notificationAPI.GenerateNotif(null, finalObjectId, ParseUser.getCurrentUser(), "collabzAccepted", finalOwner, stageTo, null);
                                        } else if (userFrom != null){
                                            notificationAPI.GenerateNotif(null, finalObjectId, ParseUser.getCurrentUser(), "collabzAccepted", userFrom, stageTo, null);
                                        }
                                        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
                                        // The reply address comes from the managed stage's
                                        // appConfig while a stage is managed, otherwise from the
                                        // current user's userConfiguration. The extra line with
                                        // the stage page is added only when a stage is managed.
                                        ParseObject acceptConfig = InitialActivity.appManaged != null ? InitialActivity.appManaged.getParseObject("appConfig") : ParseUser.getCurrentUser().getParseObject("userConfiguration");
                                        String body = InitialActivity.sActivity.getString(R.string.defNotifMessageMailCollabz1Accepted)+"\n"+
                                                InitialActivity.sActivity.getString(R.string.defNotifMessageMailCollabz2Accepted)+
                                                (acceptConfig != null ? acceptConfig.getString("MailCollabz") : "")+"\n"+
                                                (InitialActivity.appManaged != null ? InitialActivity.sActivity.getString(R.string.defNotifMessageMailCollabz3Accepted)+
                                                "https://www.stage-app.example/stage/inapp/artist-"+InitialActivity.appManaged.getObjectId() : "");
                                        // Builds a mailto URI whose recipient is the sender's
                                        // MailCollabz, or empty if that is missing. The body is
                                        // encoded with Uri.encode, keeping '@' unescaped so
                                        // addresses stay readable.
                                        emailIntent.setData(Uri.parse("mailto:" + (finalStageMail != null ? finalStageMail : "") + "?subject=&body=" + Uri.encode(body, "@")));
                                        InitialActivity.sActivity.startActivity(emailIntent);

                                        // The flag is saved in the background without a callback,
                                        // after the mail intent has been launched.
                                        objects.put("isAccepted", true);
                                        objects.saveInBackground();
                                    }
                                })
                                .setNegativeText("Later")
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {

                                    }
                                })
                                .setNeutralText("Reject")
                                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // Rejecting sets isRejected, so the pending check above
                                        // stops this record from opening the dialog again; no
                                        // notification or mail is sent.
                                        objects.put("isRejected", true);
                                        objects.saveInBackground();
                                    }
                                })
                                .build().show();
                    }
                }
            });
        }
    }
}

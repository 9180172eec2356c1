/*
 * Gates and submits a stage's promotion requests (playlist, smart music link, highlight, feedback,
 * and the monthly track and video "fresh" shares) against limits stored on Parse objects. Check
 * methods compare dates on InitialActivity.appManaged or its "appConfig" child with a one-day or
 * one-month window, check form text and URL shapes, and on refusal post
 * EventBusDiscoveryAddSelected(true, "validateBtn") to stop the validate button's animation. An
 * email gate needs a non-empty account email plus a local preference flag, and otherwise shows a
 * confirmation dialog that comes back through callApply. callApply sends each request type to an
 * apply method that writes dates to Parse, updates Intercom user attributes, sends mail or a push
 * through PushAPI, then shows a snackbar and pops the back stack. Dialogs and navigation all go
 * through the static InitialActivity.sActivity, so it must be set before these methods run.
 */
package obvino.fr.app.gr.aum.composants.manager.premiumServices;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.IntercomError;
import io.intercom.android.sdk.IntercomStatusCallback;
import io.intercom.android.sdk.UserAttributes;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.DiscoveryAPI;
import obvino.fr.app.gr.aum.api.PushAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.inapp.premium.ActivityIAP;
import obvino.fr.app.gr.aum.composants.spotify.SpotifyResulModel;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusPopUp;
import obvino.fr.app.gr.aum.eventbus.discovery.EventBusDiscoveryAddSelected;
import obvino.fr.app.gr.aum.utils.UiUtils;
import obvino.fr.app.gr.aum.utils.Utils;

import timber.log.Timber;

/**
 * The only instance state is mSettings; many methods read shared state from the static
 * InitialActivity fields instead of taking it as arguments.
 */
public class PremiumMethod {

    /**
     * Private "Config" preferences, opened when the instance is created, so MyApplication.sContext
     * must already be set; they hold the mail_management_validated and instagram_validated flags.
     */
    SharedPreferences mSettings = MyApplication.sContext.getSharedPreferences("Config", Context.MODE_PRIVATE);


    /**
     * Returns whole days from now until one month after lastDate, truncated by integer division,
     * and zero or negative once that month has passed. Example: lastDate 5 Jan 12:00 and now 20
     * Jan 18:00 give a target of 5 Feb 12:00, a gap of 15 days 18 hours, so 15.
     */
    public int getDayRemain(Date lastDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(lastDate);
        Calendar c = Calendar.getInstance();
        c.setTime(lastDate);
        // Calendar adds a month by keeping the day of month and clamping to the last day of a
        // shorter month, so 31 Jan becomes the end of February.
        c.add(Calendar.MONTH, 1); // Adding one month
        Date decr = Calendar.getInstance().getTime();
        long diff = c.getTime().getTime() - decr.getTime();
        // 86,400,000 ms per day; the partial day is dropped, which is why displayPopUpPlaylistIap
        // adds one.
        long diffS = diff / (24 * 60 * 60 * 1000);
        return (int) diffS;
    }

    //VERIFY BEFORE ACTION IF POSSIBLE
    public boolean checkLimitDate(String fieldname, Boolean month) {
        // The cut-off is now minus one calendar month when month is true, or minus one day
        // otherwise; a stored date at or before it allows the action.
        Calendar c = Calendar.getInstance();
        if (month) {
            c.add(Calendar.MONTH, -1);
        } else {
            c.add(Calendar.DATE, -1);
        }
        Date dayAgo = c.getTime();
        // Reads the date from appManaged itself, not from its appConfig child as checkAllowed
        // does; a field that was never set (null) counts as allowed.
        Date lastmodif = InitialActivity.appManaged.getDate(fieldname);

        if (lastmodif != null) {
            // Equal to the cut-off still passes. Example with month false: a date set 30 hours ago
            // is older than the 24-hour cut-off and returns true; one set 3 hours ago is refused.
            if (lastmodif.before(dayAgo) || lastmodif.equals(dayAgo)) {
                return true;
            } else {
                // On refusal, the monthly case opens the purchase screen marked as coming from the
                // playlist; the daily case shows a waiting dialog.
                if (month) {
                    displayIapPopup(true);
                } else {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(InitialActivity.sActivity);

                    // Picks the waiting message by field name; any other name, null included, gets
                    // the playlist message.
                    if (fieldname != null && fieldname.equals("lastApplyToSML")) {
                        builder.setMessage(InitialActivity.sActivity.getString(R.string.defApplySMLWaiting));
                    } else if (fieldname != null && fieldname.equals("lastApplyToReward")) {
                        builder.setMessage(InitialActivity.sActivity.getString(R.string.defApplyRewardWaiting));
                    } else if (fieldname != null && fieldname.equals("lastApplyToPreSave")) {
                        builder.setMessage(InitialActivity.sActivity.getString(R.string.defApplyPreSaveWaiting));
                    } else {
                        builder.setMessage(InitialActivity.sActivity.getString(R.string.defApplyPlaylistWaiting));
                    }

                    builder.setPositiveButton("Ok", null);
                    builder.show();
                }

                //STOP ANIMATION ON BUTTON
                EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                return false;
            }
        } else {
            return true;
        }
    }

    //GESTION OF FREE DEFAULT REPLACE CHECK FREE
    public boolean checkFreePlaylist() {
        // A true isFreePlaylist flag on appConfig allows at once without looking at dates;
        // applyToPlaylist sets this flag to true.
        if (InitialActivity.appManaged.getParseObject("appConfig").getBoolean("isFreePlaylist")) {
            return true;
        }
        // Otherwise the one-month window on appManaged's lastApplyToPlaylist decides.
        if (checkLimitDate("lastApplyToPlaylist", true))
            return true;
        else {
            displayIapPopup(true);
            EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
        }
        return false;
    }

    //CHECK THE TEXT FIELD IS FILLED AND SET OR CLEAR ITS ERROR MESSAGE
    public boolean checkForm(TextInputLayout layout, TextInputEditText textInputEditText) {
        // Null text and empty text both fail; whitespace such as " " passes because nothing is
        // trimmed.
        if (textInputEditText.getText() == null || textInputEditText.getText().toString().equals("")) {
            // Marks the layout with an error whose text is a single space, then resets the
            // validate button.
            displayError(true, layout, " ");
            EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
            return false;
        } else {
            displayError(false, layout, null);
            return true;
        }
    }


    // FOR DISPLAY TEXTFIELD ERROR OR NOT
    public void displayError(Boolean add, TextInputLayout layout, String error) {
        // true sets the given text as the error; false clears the error and ignores the error
        // argument.
        if (add) {
            layout.setError(error);
        } else {
            layout.setError(null);
        }
    }

    //CHECK IF ITS PREMIUM OR NOT DISPLAY POPUP IF NOT
    public Boolean checkPremium(Boolean month) {
        Timber.i("check premium " + month);

        //CHECK IF STAGE IS FREE OR PREMIUM FIRST WAY
        if (InitialActivity.appManaged != null) {

            // A true IsFree flag on appConfig takes the restricted path: monthly requests fall
            // back to the playlist window, and any other request opens the purchase screen without
            // the playlist marker and returns false. Any other flag value allows.
            if (InitialActivity.appManaged.getParseObject("appConfig").getBoolean("IsFree")) {
                if (month)
                    return checkLimitDate("lastApplyToPlaylist", true);
                displayIapPopup(false);
                EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                return false;
            } else
                return true;

        } else {
            return true;
        }
    }

    //TODO CHECK IF MONTHLY OR FLASSE
    public void displayIapPopup(Boolean fromPlaylist) {
        // Opens ActivityIAP with type listPremiumMonthly; the from=playlist extra is added only
        // when fromPlaylist is true, so the two entry points send different extras.
        Intent intent = new Intent(InitialActivity.sActivity, ActivityIAP.class);
        intent.putExtra("type", "listPremiumMonthly");
        if (fromPlaylist)
            intent.putExtra("from", "playlist");
        InitialActivity.sActivity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(InitialActivity.sActivity).toBundle());
    }


    //CHECK IF MEDIA URL OF UPLOAD IS VALID OR NOT TODO CHECK SPOTIFY LINK TOO
    public boolean checkUrl(String url) {
        boolean mediaFilled;
        // A null or empty URL fails without running the pattern.
        if (url == null || url.equals("")) {
            mediaFilled = false;
        } else {
            mediaFilled = url.matches("^(https?|ftp)://.*$");

        }
        // Only a failure resets the button; on success the animation keeps running for the
        // caller's next step.
        if (!mediaFilled) {
            EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
        }
        return mediaFilled;
    }

    public boolean checkServiceUrl(String url) {
        boolean validator;
        // Case-insensitive substring test for four service names, so a name found anywhere in the
        // text passes, even inside a path or query string.
        if (url.toLowerCase().contains("Spotify".toLowerCase()) || url.toLowerCase().contains("Apple".toLowerCase()) || url.toLowerCase().contains("Deezer".toLowerCase()) || url.toLowerCase().contains("Tidal".toLowerCase())) {
            validator = true;
        } else {
            validator = false;
            // A refusal posts an EventBusPopUp tagged "SML" as well as the button reset.
            EventBus.getDefault().post(new EventBusPopUp("SML"));
            EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
        }
        return validator;
    }


    /**
     * specific for fresh new and fresh new TODO add sbteam push only if return isnt null on push api and fnr
     */
    public void checkMailManagementFreshNew(String type, String mediaUrl, SpotifyResulModel spotifyResulModel, String instagramIdentifier,
                                            Boolean canApplyFnr, Boolean canApplyFnv) {

        Timber.i("click validate pass check mail ");

        // urlExist means a non-empty media URL and fnrExist a chosen track; canApplyFnr and
        // canApplyFnv arrive from callApply's checkAllowed results.
        boolean urlExist = false;
        boolean fnrExist = false;

        if (mediaUrl != null && !mediaUrl.equals("")) {
            urlExist = true;
        }
        if (spotifyResulModel != null) {
            fnrExist = true;
        }

        if (ParseUser.getCurrentUser() != null) {
            // Email gate: a non-empty account email plus the locally stored
            // mail_management_validated flag. If either is missing, the confirmation dialog opens
            // instead, and its success path comes back here through callApply.
            if (ParseUser.getCurrentUser().getEmail() != null && !ParseUser.getCurrentUser().getEmail().equals("") && getMailValueVerified()) {
                // Set as soon as the gate passes, whatever the submissions then do.
                mSettings.edit().putBoolean("instagram_validated", true).apply();

                //TODO NEW METHOD FRESH NEW THERE
                String emailApply = ParseUser.getCurrentUser().getEmail();

                // Both inputs are given and both windows are open, so there are two submissions;
                // only the track call passes success true, so exactly one snackbar and one
                // back-stack pop follow.
                if (fnrExist && urlExist) {
                    if (canApplyFnr && canApplyFnv) {
                        Timber.i("share both");
                        applyToFresh(emailApply, mediaUrl, instagramIdentifier, "fnv", null, false, false, null);
                        applyToFresh(emailApply, spotifyResulModel.getName(), instagramIdentifier, "autofnr", spotifyResulModel, true, false, null);
                    } else if (canApplyFnr) {
                        Timber.i("share fnr wait fnv");
                        applyToFresh(emailApply, spotifyResulModel.getName(), instagramIdentifier, "autofnr", spotifyResulModel, false, true, "waitfnv");
                    } else if (canApplyFnv) {
                        Timber.i("share fnv wait fnr");
                        applyToFresh(emailApply, mediaUrl, instagramIdentifier, "fnv", null, false, true, "waitfnr");
                    } else {
                        //ALERT BOX ALREADY HAVE USED ALL
                        displayPopUpApplpyFresh("alreadyUseAll");
                    }
                } else if (fnrExist) {
                    // A track without a media URL: only the track window matters.
                    if (canApplyFnr) {
                        Timber.i("share only fnr");
                        applyToFresh(emailApply, spotifyResulModel.getName(), instagramIdentifier, "autofnr", spotifyResulModel, true, false, null);
                    } else {
                        //ALERT BOX FOR LIMIT FNR
                        displayPopUpApplpyFresh("nofnr");
                    }
                } else {
                    // Reached whenever no track was chosen; from callApply, canApplyFnv is false
                    // for an empty URL, so an empty form ends in the nofnv popup.
                    if (canApplyFnv) {
                        Timber.i("share only fnv");
                        applyToFresh(emailApply, mediaUrl, instagramIdentifier, "fnv", null, true, false, null);

                    } else {
                        //ALERT BOX FOR LIMIT FNV
                        displayPopUpApplpyFresh("nofnv");
                    }
                }
            } else {
                //TODO IF NO EMAIL SAVED ASK THE MAIL
                displayPopUp(type, mediaUrl, spotifyResulModel, instagramIdentifier);

            }
        } else {
            // With no logged-in user nothing is submitted; the button is reset and a generic error
            // snackbar is shown.
            EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
            EventBus.getDefault().post(new SnackbarToShowEvent("Oops, Something went wrong, please try again"));
        }
    }

    /**
     * CHECK IF MAIL EXIST OR NOT BEFORE EXECUTE APPLY
     */
    public void checkMailManagement(String type, String mediaUrl, SpotifyResulModel spotifyResulModel, String instagramIdentifier) {
        // Same email gate as checkMailManagementFreshNew, but the stored email goes straight to
        // callApply.
        if (ParseUser.getCurrentUser() != null) {
            if (ParseUser.getCurrentUser().getEmail() != null && !ParseUser.getCurrentUser().getEmail().equals("") && getMailValueVerified()) {
                callApply(type, mediaUrl, ParseUser.getCurrentUser().getEmail(), spotifyResulModel, instagramIdentifier);
            } else {
                displayPopUp(type, mediaUrl, spotifyResulModel, instagramIdentifier);

            }
        } else {
            EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
            EventBus.getDefault().post(new SnackbarToShowEvent("Oops, Something went wrong, please try again"));
        }
    }

    // POP UP TO CONFIRM THE MAIL WHEN NOT CHECKED BEFORE OR NULL
    private void displayPopUp(String type, String mediaUrl, SpotifyResulModel tracksChosen, String instagramIdentifier) {
        // Runs only with a logged-in user.
        if (ParseUser.getCurrentUser() != null) {
            // Created before the fetch so that the dialog layout and the Confirm handler share the
            // same field.
            final EditText emailField = new EditText(InitialActivity.sActivity);
            // Refreshes the user in the background first so the prefilled email matches the server
            // copy; the dialog is built and shown inside this callback.
            ParseUser.getCurrentUser().fetchInBackground((GetCallback<ParseObject>) (object, e) -> {
                LinearLayout layout = new LinearLayout(InitialActivity.sActivity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER;
                emailField.setHint("Email");
                if (ParseUser.getCurrentUser() != null) {
                    emailField.setText(ParseUser.getCurrentUser().getEmail());
                }
                emailField.setLayoutParams(lp);
                layout.addView(emailField);
                // 60 px of horizontal padding keeps the field off the dialog edges.
                layout.setPadding(60, 0, 60, 0);

                MaterialAlertDialogBuilder builderDialog = new MaterialAlertDialogBuilder(InitialActivity.sActivity);
                builderDialog.setView(layout);

                builderDialog.setTitle("Email confirmation");
                builderDialog.setMessage("Is your email below correct?");
                builderDialog.setPositiveButton("Confirm", (dialogInterface, i) -> {

                    // Trimmed before both validation and comparison, so surrounding spaces never
                    // reach the profile.
                    String email = emailField.getText().toString().trim();
                    // The previous address is kept so it can be restored on the user object if the
                    // save fails.
                    String oldMailChecker = ParseUser.getCurrentUser().getEmail();

                    if (!email.equals("") && Utils.isEmailValid(email)) {
                        // Only a changed address is saved to the server; an unchanged one is
                        // accepted at once.
                        if (!email.equals(ParseUser.getCurrentUser().getEmail())) {
                            //SAVE NEW MAIL IN PROFILE
                            ParseUser.getCurrentUser().put("email", email);
                            // callApply waits for this callback, so a submission never carries an
                            // address the server rejected.
                            ParseUser.getCurrentUser().saveInBackground(e1 -> {

                                //HIDE KEYBOARD
                                UiUtils.HideKeyboard();
                                if (e1 == null) {
                                    // With this flag set, later calls pass the email gate without
                                    // the dialog.
                                    mSettings.edit().putBoolean("mail_management_validated", true).apply();
                                    callApply(type, mediaUrl, email, tracksChosen, instagramIdentifier);
                                } else {
                                    // Puts the old address back locally so the user object does
                                    // not keep the rejected value.
                                    if (ParseUser.getCurrentUser() != null && oldMailChecker != null) {
                                        ParseUser.getCurrentUser().put("email", oldMailChecker);
                                    }

                                    //ALERT BOX ERROR SAVING MAIL
                                    if (e1.getCode() == ParseException.EMAIL_TAKEN) {
                                        EventBus.getDefault().post(new SnackbarToShowEvent("The email has already been taken."));
                                    } else {
                                        EventBus.getDefault().post(new SnackbarToShowEvent("Oops, Something went wrong, please try again"));
                                    }
                                }
                            });
                        } else {
                            mSettings.edit().putBoolean("mail_management_validated", true).apply();
                            callApply(type, mediaUrl, email, tracksChosen, instagramIdentifier);
                        }
                    } else {
                        // An empty or invalid address submits nothing; the dialog closes and the
                        // dismiss listener resets the button.
                        EventBus.getDefault().post(new SnackbarToShowEvent(InitialActivity.sActivity.getString(R.string.defInvalidMail)));
                    }
                });

                builderDialog.setNegativeButton("Cancel", (dialog, which) -> {
                    EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                });

                // Every way the dialog closes, Confirm included, resets the button; the apply
                // methods then post their own resets or navigation.
                builderDialog.setOnDismissListener(dialog -> {
                    EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                });

                builderDialog.show();
            });
        }
    }


    /**
     * FOR CHECK IF INSTAGRAM IS VALIDATED
     */
    public boolean getInstagramValidated() {
        // false until checkMailManagementFreshNew passes its email gate.
        return mSettings.getBoolean("instagram_validated", false);
    }

    /**
     * TO INIT IF YOU'VE ALREADY PASSED THE MAIL CHECK
     */
    public boolean getMailValueVerified() {
        // false until displayPopUp accepts an email, either unchanged or saved to the server.
        return mSettings.getBoolean("mail_management_validated", false);
    }


    /**
     * allowed when the config date field is empty or older than one month
     */
    public boolean checkAllowed(String fieldName, String url) {
        // A null field name is refused, and no button reset is posted on that path.
        if (fieldName != null) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, -1);
            // Reads from the appConfig child, where applyToFresh writes lastDateFnr and
            // lastDateFnv.
            Date lastmodif = InitialActivity.appManaged.getParseObject("appConfig").getDate(fieldName);
            Date dayAgo = c.getTime();

            // A missing date allows the request. Only dates strictly before the cut-off pass, so a
            // date exactly one month old is refused, unlike in checkLimitDate. Example:
            // lastDateFnv set 40 days ago is allowed; set 10 days ago it is refused.
            if (lastmodif == null || lastmodif.before(dayAgo)) {
                return true;
            } else {
                EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                return false;
            }
        }
        return false;
    }


    //CHECK INSTAGRAM USERNAME
    public boolean checkInstagramValue(Boolean checkLimit, TextInputLayout inputLayout, TextInputEditText textInputEditText) {
        // When checkLimit is false, the field is not validated and the check passes.
        if (checkLimit) {
            if (checkForm(inputLayout, textInputEditText)) {
                return true;
            } else {
                EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                return false;
            }
        }
        return true;
    }


    // CHECK IF IT'S A TRUE YOUTUBE LINK OR NOT
    public boolean isYoutubeUrl(String editTextString) {
        boolean isIt = true;
        if (editTextString.isEmpty() || !editTextString.matches("^(http(s)?:\\/\\/)?((w){3}.)?youtu(be|.be)?(\\.com)?\\/.+")) {
            isIt = false;
            EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
        }
        return isIt;
    }


    /********************
     * APPLY METHODS NOT PERMISSION
     ***************/

    //APPLY TO PLAYLISTING
    public void applyToPlaylist(String url, String idSpotify, String mail) {
        // The date is captured as Date.toString() text for the Intercom attribute before the save
        // starts.
        String currentDate = Calendar.getInstance().getTime().toString();

        //UPDATE URL AND DATE OF THE PLAYLIST APPLY
        InitialActivity.appManaged.getParseObject("appConfig").put("UrlApplyToPlaylist", url);
        InitialActivity.appManaged.getParseObject("appConfig").put("isFreePlaylist", true);
        InitialActivity.appManaged.put("lastApplyToPlaylist", Calendar.getInstance().getTime());
        // The two saves run independently; only the appConfig callback decides what the user sees.
        InitialActivity.appManaged.saveInBackground();
        InitialActivity.appManaged.getParseObject("appConfig").saveInBackground(e -> {
            if (e == null) {

                //UPDATE PLAYLIST APPLY IN INTERCOM
                UserAttributes userAttributes = new UserAttributes.Builder()
                        .withCustomAttribute("IsPlaylistUsed", true)
                        .withCustomAttribute("DateApplyTo", currentDate)
                        .build();

                // Both Intercom callbacks are empty, so the update's result never changes the
                // flow.
                Intercom.client().updateUser(userAttributes, new IntercomStatusCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(@NonNull IntercomError intercomError) {
                    }
                });

                // Notifies the team by push, passing the stage and the chosen track's id.
                new PushAPI().sendPushToSbTeamUser("PLAYLIST", InitialActivity.appManaged, idSpotify);


                EventBus.getDefault().post(new SnackbarToShowEvent(InitialActivity.sActivity.getString(R.string.defLabelPopupApplyToPlaylist)));
                // On success the current fragment is popped after the snackbar is posted.
                InitialActivity.sActivity.getSupportFragmentManager().popBackStack();
            } else {
                //TODO WHAT TO DO HERE ?
                EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                EventBus.getDefault().post(new SnackbarToShowEvent("Oops, Something went wrong, please try again"));
            }
        });
    }

    //APPLY TO FEEDBACK
    public void applyToFeedback(String url, String mail) {
        // Feedback does not wait for any save: the Intercom flag, the mail task, the appConfig
        // flag and the navigation all start immediately.
        UserAttributes userAttributes = new UserAttributes.Builder()
                .withCustomAttribute("IsFeedbackUsed", true)
                .build();

        Intercom.client().updateUser(userAttributes, new IntercomStatusCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(@NonNull IntercomError intercomError) {
            }
        });
        // The mail task receives the address, the media URL, the stage's object id and the type
        // "feedback".
        new PushAPI.AsyncTaskSendMail(mail, url, InitialActivity.appManaged.getObjectId(), "feedback").execute();
        InitialActivity.appManaged.getParseObject("appConfig").put("IsWaitingFeedback", true);
        // Saved without a callback, so the success snackbar and the pop below happen whatever the
        // save's outcome.
        InitialActivity.appManaged.getParseObject("appConfig").saveInBackground();
        // Reuses the playlist confirmation string as the success message.
        EventBus.getDefault().post(new SnackbarToShowEvent(InitialActivity.sActivity.getString(R.string.defLabelPopupApplyToPlaylist)));
        InitialActivity.sActivity.getSupportFragmentManager().popBackStack();

        //TODO POP UP
    }

    //APPLY TO FRESH (AUTO AND MANUAL)
    public void applyToFresh(String mail, String mediaUrl, String instagramIdentifier, String type, SpotifyResulModel tracksChosen, Boolean success, Boolean alreadyUseParam, String typeAlreadyUse) {

        // Date text for the Intercom attribute, taken before the save.
        String currentDate = Calendar.getInstance().getTime().toString();
        // If the stage has no appConfig, nothing is saved, sent or shown.
        ParseObject configParse = InitialActivity.appManaged.getParseObject("appConfig");
        if (configParse != null) {

            //UPDATE DATE DIFFERENTLY ON FUNCTION OF THE TYPE (FRESH NEW OR FOR SPOTIFY)
            if (type != null && type.equals("autofnr")) {
                configParse.put("lastDateFnr", Calendar.getInstance().getTime());
            } else {
                configParse.put("lastDateFnv", Calendar.getInstance().getTime());
            }
            // The Instagram identifier is written again on every submission.
            configParse.put("Instagram", instagramIdentifier);
            configParse.saveInBackground(e -> {
                // On a save error, the request stops here: no Intercom update, no mail and no
                // popup, just a button reset and an error snackbar.
                if (e != null) {
                    EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                    EventBus.getDefault().post(new SnackbarToShowEvent("Oops, Something went wrong, please try again"));
                    return;
                }

                //UPDATE INTERCOM + SEND MAIL
                if (type != null && type.equals("autofnr")) {
                    UserAttributes userAttributes = new UserAttributes.Builder()
                            .withCustomAttribute("IsFnrUsed", true)
                            .withCustomAttribute("DateFnr", currentDate)
                            .build();
                    Intercom.client().updateUser(userAttributes, new IntercomStatusCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure(@NonNull IntercomError intercomError) {
                        }
                    });
                } else {
                    UserAttributes userAttributes = new UserAttributes.Builder()
                            .withCustomAttribute("IsFnvUsed", true)
                            .withCustomAttribute("DateFnv", currentDate)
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


                //TODO CHECK IF FRESH NEW AUTOMATIC NEW OR VIDEO

                String url = null;
                String idService = null;

                // The track's external URL and id are sent only when a track is given; for a video
                // submission both stay null.
                if (tracksChosen != null) {
                    url = tracksChosen.getExternalUrl();
                    idService = tracksChosen.getId();
                }
                // The mail task carries the type so the two requests can be told apart; it runs
                // after the appConfig save has succeeded.
                new PushAPI.AsyncTaskSendMail(mail, mediaUrl, InitialActivity.appManaged.getObjectId(), type, url, idService).execute();

                // success takes priority over alreadyUseParam; when both are false nothing is
                // shown, as for the first of the two submissions in checkMailManagementFreshNew.
                if (success) {
                    //ALERT BOX SUCCESS
                    EventBus.getDefault().post(new SnackbarToShowEvent(InitialActivity.sActivity.getString(R.string.defLabelPopupApplyToPlaylist)));
                    InitialActivity.sActivity.getSupportFragmentManager().popBackStack();
                } else if (alreadyUseParam) {

                    displayPopUpApplpyFresh(typeAlreadyUse);
                }
            });
        }
    }

    //APPLY TO SMART MUSIC LINK
    private void applyToSml(String link, String mail) {

        // Collects the link, mail, date, stage, user and the stage's NameForTimeline value under
        // fixed keys.
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "lastApplyToSML");
        params.put("link", link);
        params.put("mail", mail);
        params.put("dateApply", Calendar.getInstance().getTime());
        params.put("fromStage", InitialActivity.appManaged);
        params.put("fromUser", ParseUser.getCurrentUser());
        params.put("stageName", InitialActivity.appManaged.get("NameForTimeline"));

        // Hands the map to MusicToolboxMethod.saveData with the "ApplyToSML" name and a display
        // label.
        new MusicToolboxMethod().saveData("ApplyToSML", params, "Smart Music Link");
    }


    /**
     * Sends each request type to its apply path; each case checks its inputs and skips quietly
     * when they are missing, and a type that matches no case does nothing.
     */
    public void callApply(String type, String mediaUrl, String mail, SpotifyResulModel tracksChosen, String instagramIdentifier) {
        switch (type) {
            case "playlist":
                // A playlist request needs an email and a track with an external URL; the track's
                // id also goes to applyToPlaylist for the push.
                if (mail != null && tracksChosen != null && tracksChosen.getExternalUrl() != null) {
                    applyToPlaylist(tracksChosen.getExternalUrl(), tracksChosen.getId(), mail);
                }
                break;
            case "sml":
                Timber.i("pass call sml");
                if (mail != null && tracksChosen != null && tracksChosen.getExternalUrl() != null) {
                    applyToSml(tracksChosen.getExternalUrl(), mail);
                }
                break;
            case "highlighted":

                DiscoveryAPI discoveryAPI = new DiscoveryAPI();
                // A highlight request is passed to DiscoveryAPI.checkIfAlreadyInHighlighted with
                // the stage, the track and the email.
                if (tracksChosen != null && mail != null && InitialActivity.appManaged != null) {
                    discoveryAPI.checkIfAlreadyInHighlighted(InitialActivity.appManaged, tracksChosen, mail);
                }
                //TODO send email and push in higlighted
                break;
            case "feedback":
                if (mediaUrl != null && mail != null) {
                    applyToFeedback(mediaUrl, mail);
                }
                break;
            case "share_music":
                // Both windows are computed here: the track flag only when a track is chosen, the
                // video flag only when mediaUrl is non-empty. Coming from displayPopUp, the email
                // flag is now set, so checkMailManagementFreshNew passes its gate and submits.
                checkMailManagementFreshNew(type, mediaUrl, tracksChosen, instagramIdentifier, tracksChosen != null && checkAllowed("lastDateFnr", "autofnr"), !mediaUrl.equals("") && checkAllowed("lastDateFnv", "fnv"));
                break;
        }
    }


    //TODO UPDATE
    public void displayPopUpPlaylistIap() {

        // The +1 rounds the truncated day count up: 15 days 18 hours left gives 15 from
        // getDayRemain, and 16 is shown.
        String messageGetPremium = "Several requests are limited to Premium only.\n\n" +
                "Get Premium Now or come back in " + (getDayRemain(InitialActivity.appManaged.getDate("lastApplyToPlaylist")) + 1) + " days to get your free monthly submission.";
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(InitialActivity.sActivity);
        builder.setTitle("Get Playlisted");
        builder.setMessage(messageGetPremium);
        builder.setPositiveButton("Get Premium", (dialog, which) -> displayIapPopup(true));
        // Cancel does nothing itself; the dismiss listener below resets the button.
        builder.setNegativeButton("Cancel", (dialog, which) -> {

        });

        builder.setOnDismissListener(dialog -> {
            EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
        });

        builder.show();
    }


    //DISPLAY POPUP FOR FRESH LOCK
    public void displayPopUpApplpyFresh(String type) {

        // A null type shows nothing and posts no reset.
        if (type != null) {

            // Posted before the dialog appears and again when it is dismissed.
            EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));

            String displayMessage = null;
            String displayTitle = null;

            // waitfnr follows a video submission and counts down the track window from
            // lastDateFnr; the day counts here are not rounded up. A type that matches no branch
            // leaves the title and message null, so the dialog shows only its Ok button.
            if (type.equals("waitfnr")) {
                displayMessage = "We did received your video, thanks for sharing it.\n\n" +
                        "Regarding your Fresh New Music, you can do it once a month, please come back in " +
                        getDayRemain(InitialActivity.appManaged.getParseObject("appConfig").getDate("lastDateFnr")) + " days.";
                displayTitle = "Share your release";

            } else if (type.equals("waitfnv")) {

                displayMessage = "We did received your track, thanks for sharing it.\n\n" +
                        "Regarding your Fresh New Video, you can do it once a month, please come back in " +
                        getDayRemain(InitialActivity.appManaged.getParseObject("appConfig").getDate("lastDateFnv")) + " days.";
                displayTitle = "Share your release";

            } else if (type.equals("nofnv")) {
                displayMessage = "You can only send us a new release once a month. Please come back in " +
                        getDayRemain(InitialActivity.appManaged.getParseObject("appConfig").getDate("lastDateFnv")) + " days.\n\n" +
                        "Thank you for your patience, we look forward to sharing it! ";
                displayTitle = "Fresh new video";
            } else if (type.equals("nofnr")) {
                displayMessage = "You can only send us a new release once a month. Please come back in " +
                        getDayRemain(InitialActivity.appManaged.getParseObject("appConfig").getDate("lastDateFnr")) + " days.\n\n" +
                        "Thank you for your patience, we look forward to sharing it! ";
                displayTitle = "Fresh new music";
            } else if (type.equals("alreadyUseAll")) {
                // No day count here, because the two windows can end on different days.
                displayMessage = "You can only send us a new release once a month. Thank you for your patience, we look forward to sharing it!";
                displayTitle = "Share your release";
            }

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(InitialActivity.sActivity);
            builder.setTitle(displayTitle);
            builder.setMessage(displayMessage);
            // Ok closes the dialog explicitly, which fires the dismiss listener and its button
            // reset.
            builder.setPositiveButton("Ok", (dialog, which) -> {
                dialog.dismiss();
            });
            builder.setOnDismissListener(dialog -> EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn")));

            builder.show();
        }
    }

}

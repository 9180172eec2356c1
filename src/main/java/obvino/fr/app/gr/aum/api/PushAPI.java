/*
 * Builds push-notification and mail requests as HTTP GET URLs and hands each one to a background
 * task. Push URLs go to CloudCodeAPI's CallCloudCodeUrl task, and mail URLs go to
 * AsyncTaskSendMail, which sends its request by opening and closing the URL stream. Message text
 * is URL-encoded as UTF-8; if encoding throws, the stack trace is printed and that send is
 * dropped. sendPushToAllFav and sendPushPost address an app's followers, sendPushToOwner addresses
 * one owner's player id, and sendPushToSbTeamUser queries team users asynchronously, pushes to and
 * records a notification for each, then sends one mail.
 */
package obvino.fr.app.gr.aum.api;

import android.os.AsyncTask;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import timber.log.Timber;

public class PushAPI {


    public PushAPI() {
    }

    // methode pour envoyer une notif à toutes les personnes qui suivent l'app

    public void sendPushToAllFav(String messageContent) {
        Timber.i("sendPushToAllFav");
        UserAPI userAPI = new UserAPI();
        // The current user's managed app supplies both the display name and the app id used in the
        // request; a null result means no push is sent.
        ParseObject appManage = userAPI.getUserAppManage(ParseUser.getCurrentUser());
        if (appManage != null) {
            // The app's display name is prefixed with one space, so a name "Band" and a message
            // "new song" become "Band new song" before encoding.
            messageContent = appManage.getString("NameForTimeline") + " " + messageContent;
            try {
                // Only the message text is encoded, so URLEncoder turns its spaces into "+"; the
                // app object id is appended as it is.
                String messagePush =
                        " http://push.service.example:50606/PushCloudCode2018?appid=YOUR_APP_ID&messageContent=" +
                                URLEncoder.encode(messageContent, "utf-8") +
                                "&fromViewValue=TimelineVC&currentAppPushedValue=" + appManage.getObjectId() +
                                "&typeNotif=chorus";
                // execute starts the request asynchronously, so this method returns before the
                // server has answered.
                new CloudCodeAPI().new CallCloudCodeUrl(messagePush).execute();

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }

    public void sendPushToOwner(String messageContent, ParseObject object, String type) {
        ParseUser userTofetch = null;
        Boolean canSend = false;
        try {
            // fetchIfNeeded is the blocking Parse call, so the owner lookup runs on the caller's
            // thread; if it throws, userTofetch stays null and nothing is sent.
            userTofetch = object.getParseUser("owner").fetchIfNeeded();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A push needs an owner with a non-empty OneSignal player id.
        if (userTofetch != null && userTofetch.getString("playerIdOS") != null && !userTofetch.getString("playerIdOS").equals("")) {


            // Only two types can send: "likeChorus" sends only when the owner has NotifLikeChorus
            // set, and "trendy" always sends. Any other type leaves canSend false.
            if (type.equals("likeChorus")) {
                if (userTofetch != null && userTofetch.getBoolean("NotifLikeChorus")) {
                    canSend = true;
                }
            } else {
                if (type.equals("trendy")) {
                    canSend = true;
                }
            }

            if (canSend) {
                String playerID = userTofetch.getString("playerIdOS");
                try {
                    // valuePostId is sent empty, and the two literals join into
                    // fromView=TimelineVC; currentAppPushed carries the id of the object passed
                    // in, not of an app.
                    String messagePush =
                            " http://push.service.example:50606/pushCloudCodeOneSignalToPlayerIdAndFromView?appid=YOUR_APP_ID&message="
                                    + URLEncoder.encode(messageContent, "utf-8") +
                                    "&playerId=" + playerID + "&valuePostId=&fromView=Timeline" +
                                    "VC&currentAppPushed=" + object.getObjectId();
                    new CloudCodeAPI().new CallCloudCodeUrl(messagePush).execute();

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The from value, one of SML, PLAYLIST, SOTW or REPORT, chooses the message text, the
     * notification type and the kind of mail. appConfig is read from objectApp on the calling
     * thread, before the query runs.
     */
    public void sendPushToSbTeamUser(String from, ParseObject objectApp, String idTrackSpotify) {
        NotificationAPI notificationAPI = new NotificationAPI();
        ParseObject appConfig = objectApp.getParseObject("appConfig");
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        //utilisateurs membres de l'équipe
        query.whereEqualTo("isSbTeam", true);
        // The callback runs after the query finishes. The error argument is not checked, so an
        // error or an empty result sends nothing.
        query.findInBackground(new FindCallback<ParseUser>() {
            public void done(List<ParseUser> objects, ParseException e) {
                if (objects != null && objects.size() != 0) {
                    // The message is built once and reused for every team member.
                    String messageContent = null;
                    if (from.equals("SML")) {
                        messageContent = objectApp.getString("NameForTimeline") + " vient de renseigner son url pour un Smart Music Link";
                    } else if (from.equals("PLAYLIST")) {
                        messageContent = objectApp.getString("NameForTimeline") + " vient de soumettre un titre pour la playlist";
                    } else if (from.equals("SOTW")) {
                        messageContent = objectApp.getString("NameForTimeline") + " vient de demander à être le stage of the week";
                    } else if (from.equals("REPORT")) {
                        messageContent = "Un utilisateur vient de signaler " + objectApp.getString("NameForTimeline") + " depuis la timeline";
                    }

                    for (int i = 0; i < objects.size(); i++) {
                        String playerID = objects.get(i).getString("playerIdOS");

                        try {
                            String messagePush =
                                    " http://push.service.example:50606/pushCloudCodeOneSignalToPlayerIdAndFromView?appid=YOUR_APP_ID&message="
                                            + URLEncoder.encode(messageContent, "utf-8") +
                                            "&playerId=" + playerID + "&valuePostId=&fromView=FeaturesVC" +
                                            "&currentAppPushed=" + objectApp.getObjectId();
                            new CloudCodeAPI().new CallCloudCodeUrl(messagePush).execute();
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }

                        // Each team member also gets a notification record, with the current user
                        // as sender and that member as recipient. REPORT passes no object id, and
                        // the other kinds pass the app id.
                        if (from.equals("SML")) {
                            // code si la notification vient du SML
                            notificationAPI.GenerateNotif(null, objectApp.getObjectId(), ParseUser.getCurrentUser(), "smartMusicLink",
                                    objects.get(i), objectApp, null);

                        } else if (from.equals("SOTW")) {
                            notificationAPI.GenerateNotif(null, objectApp.getObjectId(), ParseUser.getCurrentUser(), "applyToSotw",
                                    objects.get(i), objectApp, null);

                        } else if (from.equals("PLAYLIST")) {
                            notificationAPI.GenerateNotif(null, objectApp.getObjectId(), ParseUser.getCurrentUser(), "applyToPlaylist",
                                    objects.get(i), objectApp, null);
                        } else if (from.equals("REPORT")) {
                            notificationAPI.GenerateNotif(null, null, ParseUser.getCurrentUser(), "report",
                                    objects.get(i), objectApp, null);
                        }

                    }

                    //on fait en un seul coup et non à chaque iteration de la boucle
                    AsyncTaskSendMail sendMailToSbTeam = null;
                    // The mail content depends on the kind. SML sends the app's UrlSML, SOTW sends
                    // empty data, and PLAYLIST sends UrlApplyToPlaylist plus the Spotify track id
                    // through the six-argument constructor with a null urlSpotify. REPORT sends an
                    // empty mail and the reporter's username as data.
                    if (from.equals("SML")) {
                        sendMailToSbTeam = new AsyncTaskSendMail(ParseUser.getCurrentUser().getEmail(), appConfig.getString("UrlSML"), objectApp.getObjectId(), "sml");

                    } else if (from.equals("SOTW")) {
                        sendMailToSbTeam = new AsyncTaskSendMail(ParseUser.getCurrentUser().getEmail(), "", objectApp.getObjectId(), "sotw");
                    } else if (from.equals("PLAYLIST")) {
                        sendMailToSbTeam = new AsyncTaskSendMail(ParseUser.getCurrentUser().getEmail(), appConfig.getString("UrlApplyToPlaylist"), objectApp.getObjectId(), "autoplaylist", null, idTrackSpotify);

                    } else if (from.equals("REPORT")) {
                        sendMailToSbTeam = new AsyncTaskSendMail("", ParseUser.getCurrentUser().getUsername(), objectApp.getObjectId(), "report");
                    }

                    // sendMailToSbTeam stays null when from matches none of the four kinds.
                    if (sendMailToSbTeam != null) {
                        sendMailToSbTeam.execute();
                    }
                }
            }
        });

    }


    /**
     * Announces a new post to the app's followers. The text is the app name, a space, a newline
     * and the post description, and typeNotif is set to post where sendPushToAllFav uses chorus.
     */
    public static void sendPushPost(ParseObject post, ParseObject objectApp) {
        String messageContent = objectApp.getString("NameForTimeline") +
                " \n" + post.getString("Description");

        try {
            String messagePush =
                    " http://push.service.example:50606/PushCloudCode2018?appid=YOUR_APP_ID&messageContent=" +
                            URLEncoder.encode(messageContent, "utf-8") +
                            "&fromViewValue=TimelineVC&currentAppPushedValue=" + objectApp.getObjectId() +
                            "&typeNotif=post";
            new CloudCodeAPI().new CallCloudCodeUrl(messagePush).execute();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds all request values in fields set at construction, so the ParseObject params passed to
     * execute are ignored. The three constructors differ only in which optional Spotify fields
     * they set; the ones they skip stay null.
     */
    public static class AsyncTaskSendMail extends AsyncTask<ParseObject, Void, String> {
        String mail;
        String data;
        String objectId;
        String type;
        String urlSpotify = null;
        String idTrackSpotify = null;

        public AsyncTaskSendMail(String mail, String data, String objectId, String type) {
            this.mail = mail;
            this.data = data;
            this.objectId = objectId;
            this.type = type;
        }

        public AsyncTaskSendMail(String mail, String data, String objectId, String type, String urlSpotify) {
            this.mail = mail;
            this.data = data;
            this.objectId = objectId;
            this.type = type;
            this.urlSpotify = urlSpotify;
        }

        public AsyncTaskSendMail(String mail, String data, String objectId, String type, String urlSpotify, String idTrackSpotify) {
            this.mail = mail;
            this.data = data;
            this.objectId = objectId;
            this.type = type;
            this.urlSpotify = urlSpotify;
            this.idTrackSpotify = idTrackSpotify;

        }

        protected String doInBackground(ParseObject... params) {
            try {
                // The field is overwritten with its encoded form, and a null mail becomes an empty
                // parameter.
                mail = mail == null ? "" : URLEncoder.encode(mail, "utf-8");

                // String.valueOf turns a null data or Spotify value into the text "null" before
                // encoding. objectId and type are appended without encoding.
                URL url = new URL("http://mail.service.example:50606/sendMail?mail=" + mail
                        + "&data=" + URLEncoder.encode(String.valueOf(data), "utf-8") + "&objectId=" + objectId + "&type=" + type +
                        "&urlFnrSpotify=" + URLEncoder.encode(String.valueOf(urlSpotify), "utf-8") + "&idTrackSpotify=" + URLEncoder.encode(String.valueOf(idTrackSpotify), "utf-8"));

                // Opening the stream sends the GET request; the response body is not read, and
                // closing the stream releases the connection.
                url.openStream().close();
            } catch (IOException e) {
                // A failed request is only logged, and the task result is always null.
                e.printStackTrace();
                Timber.i("error send mail " + e);
            }
            return null;
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
        }
    }
}

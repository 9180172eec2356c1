/*
 * Reads and writes Parse "Notification" rows for the current user. GenerateNotif either reuses a
 * matching notification, bumping its count and adding the sender to its users relation, or creates
 * a new one. It then flags the recipient's userConfiguration as having something new.
 * getNotification turns the user's notification toggles into a list of types and appends one page
 * of matching rows to a fragment's list and adapter. getNamePlaylist fills two static maps keyed
 * by style.
 */
package obvino.fr.app.gr.aum.api;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import obvino.fr.app.gr.aum.composants.notificationCenter.FragmentNotificationList;
import obvino.fr.app.gr.aum.composants.notificationCenter.NotificationAdapter;
import obvino.fr.app.gr.aum.utils.Utils;

import timber.log.Timber;

public class NotificationAPI {

    /**
     * Stores the boolean under the key named by type on the current user and saves without
     * waiting; a logged-in user is required.
     */
    public void NotificationsSettings(String type, Boolean set) {
        ParseUser.getCurrentUser().put(type, set);
        ParseUser.getCurrentUser().saveInBackground();
    }

    /**
     * The lookup matches Type and From, and also To only when a recipient is given. A call with To
     * null can therefore match a row that has any recipient.
     */
    public void GenerateNotif(final ParseObject FromPost, final String from, final ParseUser FromUser, final String type, final ParseUser To, final ParseObject app, final ParseObject FromChorus) {
        Timber.i("generate notif");
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Notification");
        query.whereEqualTo("Type", type);
        query.whereEqualTo("From", from);
        if(To != null) {
            query.whereEqualTo("To",To);
        }
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if(object!=null){

                    // These three types never aggregate: even when a match exists a fresh row is
                    // created, so each event gets its own notification. Other types reuse the
                    // found row and overwrite its fields.
                    if(type.equals("post") || type.equals("manager") || type.equals("chorus")) {
                        object = new ParseObject("Notification");
                    }
                }
                else{
                    object = new ParseObject("Notification");
                }


                if(type!=null){
                    object.put("Type", type);
                }

                if(from!=null){
                    object.put("From", from);
                }
                if(FromPost!=null){
                    object.put("FromPost",FromPost);
                }

                if (FromUser!=null){
                    object.put("FromUser",FromUser);
                }

                if (To!=null){
                    object.put("To",To);
                }

                if (FromChorus!=null){
                    object.put("FromChorus",FromChorus);
                }

                // Only the app's objectId string is stored, not a pointer to the app.
                if(app!=null){
                    object.put("FromStage",app.getObjectId());
                }

                // Count tallies the events merged into this row: a new row ends at 1, and a reused
                // row goes from, for example, 3 to 4.
                object.increment("Count");

                // On a reused row this relation gathers each sender; getUsersRelation reads it
                // back.
                ParseRelation relation = object.getRelation("users");
                if (relation != null && FromUser!=null){
                    relation.add(FromUser);
                }


                object.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if(e==null) {
                            //check if user get notified
                            if(To!=null) {
                                // The recipient is fetched first so its userConfiguration pointer
                                // is current. The flag is set only after the notification itself
                                // has saved.
                                To.fetchInBackground(new GetCallback<ParseObject>() {
                                    @Override
                                    public void done(ParseObject object, ParseException e) {

                                        if(To.getParseObject("userConfiguration")!=null){
                                            To.getParseObject("userConfiguration").fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                                                @Override
                                                public void done(ParseObject object, ParseException e) {
                                                    if (object != null) {
                                                        object.put("hasNewNotification",true);
                                                        object.saveInBackground();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }

                        }
                        else{
                            Timber.i("generate notif error " +e);
                        }
                    }
                });



            }
        });




    }

    /**
     * Playlist name and URL keyed by the row's "style", filled by getNamePlaylist; both maps stay
     * empty until its query returns.
     */
    public static HashMap<String, String> mapPlaylistName = new HashMap<>();
    public static HashMap<String, String> mapPlaylistUrl = new HashMap<>();




    /**
     * Runs query.find() on the calling thread, which waits for the network.
     * NotificationAdapter.currentNotification must already be set. On a ParseException the trace
     * is printed and an empty list is returned.
     */
    public List<ParseObject> getUsersRelation() {
        List<ParseObject> list = new ArrayList<>();
        ParseQuery query = NotificationAdapter.currentNotification.getRelation("users").getQuery();
        try {
            list.addAll(query.find());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return list;
    }

    public void getNotification(int limit,FragmentNotificationList fragment){
        List<String> notifsToLoad = new ArrayList<>();
        if(ParseUser.getCurrentUser()!=null) {
            // Ordinary users are filtered by their user-level toggles. Influencers and curators
            // are filtered only by the two toggles on their promotionUserConfiguration, and
            // without that object they get no types. One toggle can enable several types, e.g.
            // NotifCollabz adds both "collabz" and "collabzAccepted".
            if(!Utils.checkIfUserIsInfluencerOrCurator()) {

                if (ParseUser.getCurrentUser().getBoolean("NotifPlaylistInDiscovery")) {
                    notifsToLoad.add("playlistInDiscovery");
                }
                if (ParseUser.getCurrentUser().getBoolean("NotifFavorite")) {
                    notifsToLoad.add("favorite");
                }
                if (ParseUser.getCurrentUser().getBoolean("NotifCollabz")) {
                    notifsToLoad.add("collabz");
                    notifsToLoad.add("collabzAccepted");
                }
                if (ParseUser.getCurrentUser().getBoolean("NotifTrendyDiscovery")) {
                    notifsToLoad.add("trendingDiscovery");
                }
                if (ParseUser.getCurrentUser().getBoolean("NotifGetPlaylisted")) {
                    notifsToLoad.add("autoPlaylist");
                }
                if(ParseUser.getCurrentUser().getBoolean("NotifPromotionDealAccepted")){
                    notifsToLoad.add("promotion_acceptDeal");
                    notifsToLoad.add("promotion_acceptFeedback");
                }
                if(ParseUser.getCurrentUser().getBoolean("NotifPromotionDealDone")){
                    notifsToLoad.add("promotion_artistDealDone");
                    notifsToLoad.add("promotion_artistFeedbackDone");
                }
            }
            else{

                if(ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration")!=null){
                    if(ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration").getBoolean("notifPromotionNewDealIf")){
                        notifsToLoad.add("promotion_influencerNewDeal");
                        notifsToLoad.add("promotion_curatorNewDeal");
                    }
                    if(ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration").getBoolean("notifPromotionDealDoneIf")){
                        notifsToLoad.add("promotion_influencerDealDone");
                        notifsToLoad.add("promotion_curatorDealDone");
                    }
                }
            }
        }



        // Two branches are ORed: rows addressed to the current user, and rows with no recipient
        // sent from one of the user's favorite apps. Without a favoritesApps list an empty list is
        // used, so only the first branch can match.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Notification");
        query.whereEqualTo("To", ParseUser.getCurrentUser());
        ParseQuery<ParseObject> query2 = ParseQuery.getQuery("Notification");
        query2.whereDoesNotExist("To");
        List<String> favoritesApps = new ArrayList<>();
        query2.whereContainedIn("From", ParseUser.getCurrentUser().getList("favoritesApps") != null ?  ParseUser.getCurrentUser().getList("favoritesApps") : favoritesApps);

        List<ParseQuery<ParseObject>> queries = new ArrayList<>();
        queries.add(query);
        queries.add(query2);

        ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);
        // Each call asks for the newest limit rows with no offset. The includes bring in nested
        // sender, app and deal pointers so the adapter can show them without further fetches.
        mainQuery.setLimit(limit);
        mainQuery.include("FromUser");
        mainQuery.include("FromUser.mgnApps");
        mainQuery.include("FromUser.mgnApps.appConfig");
        mainQuery.include("FromUser.mgnApps.owner");
        mainQuery.include("FromUser.mgnApps.bio");
        mainQuery.include("FromUser.mgnApps.stats");
        mainQuery.include("FromUser.promotionUserConfiguration");
        mainQuery.include("promotionDeal");
        mainQuery.include("promotionDeal.influencerProfile");
        mainQuery.include("promotionDeal.artistStage");

        mainQuery.include("FromPost");
        mainQuery.include("To");
        // An empty type list matches no rows, so a user with every toggle off sees nothing.
        mainQuery.whereContainedIn("Type",notifsToLoad);
        mainQuery.orderByDescending("updatedAt");
        mainQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if(list!=null && fragment!=null){
                    // New rows go after the existing ones and only that range is announced: with
                    // 20 items shown and 10 returned, the call is notifyItemRangeInserted(20, 10).
                    int start = fragment.getListNotif().size();
                    fragment.getListNotif().addAll(list);
                    if(fragment.getAdapter()!=null) {
                        fragment.getAdapter().notifyItemRangeInserted(start, list.size());
                    }
                }
            }
        });
    }

    /**
     * Loads every PlaylistSpotifyList row and maps its style to its name and URL, skipping null
     * values. A later row with the same style overwrites an earlier one.
     */
    public  static void getNamePlaylist() {

        ParseQuery<ParseObject> queryPlaylistSpotify = ParseQuery.getQuery("PlaylistSpotifyList");
        queryPlaylistSpotify.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if(objects!=null) {
                    for (int i = 0; i < objects.size(); i++) {
                        if(objects.get(i)!=null) {
                            if (objects.get(i).getString("name") != null) {
                                mapPlaylistName.put(objects.get(i).getString("style"), objects.get(i).getString("name"));
                            }
                            if (objects.get(i).getString("url") != null) {
                                mapPlaylistUrl.put(objects.get(i).getString("style"), objects.get(i).getString("url"));
                            }
                        }
                    }
                }
            }
        });
    }
}

/*
 * Data access for the Parse "Apps" table and a few related classes. Each query method builds a
 * ParseQuery from release, event, music-style and search filters, runs it, and returns the rows
 * with owner, bio and often appConfig pointers already included. Most calls use the blocking find,
 * count, get or getFirst and so hold the calling thread until the server answers, while the
 * discover-timeline, settings-manager and shared-stage methods run in the background and report
 * through EventBus. Shared state lives in static fields here and on other components: the timeline
 * count, the partner list, the managed app on InitialActivity, the favorites paging flag and the
 * pending stage id. The settings path expects setAppManaged to have filled
 * InitialActivity.appManaged before goToSettingsManager is called.
 */
package obvino.fr.app.gr.aum.api;

import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.favorite.AdapterFavorite;
import obvino.fr.app.gr.aum.composants.feature.FragmentFeaturePage;
import obvino.fr.app.gr.aum.composants.mozaic.FragmentSearch;
import obvino.fr.app.gr.aum.composants.splashscreen.view.SplashActivity;
import obvino.fr.app.gr.aum.eventbus.EventBusApp;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;

import timber.log.Timber;

/**
 * Holds no instance state: instance methods serve the paged list screens and static methods fill
 * the shared caches, so a new AppAPI can be created per call.
 */
public class AppAPI {

    /**
     * Table and column keys used by the Apps queries; changing a value here changes the server
     * field that is queried, not just a label.
     */
    public static final String TABLE_APPS = "Apps";
    public static final String COLUMN_ID = "objectId";
    public static final String COLUMN_OWNER = "owner";
    public static final String COLUMN_IMAGE = "Image";
    public static final String COLUMN_BIO = "bio";
    public static final String COLUMN_DATE = "createdAt";
    public static final String COLUMN_STYLE = "MusicStyles";
    public static final String COLUMN_FEATURE = "features";
    public static final String COLUMN_PHOTOLABS = "photolabs";
    public static final String COLUMN_POSTS = "posts";
    public static final String COLUMN_EXCLUS = "exclus";
    public static final String COLUMN_APPCONFIG = "appConfig";
    public static final String COLUM_LAST_POST = "lastPost";
    public static final String COLUMN_LYRICS = "lyrics";
    public static final String COLUMN_DISCOVERIN = "DiscoverIn";
    public static final String COLUMN_TOPRATED = "MostFollowed";
    public static final String COLUMN_MOSTVIEW = "MostViewed";
    public static final String COLUMN_RECHERCHE = "IsAvailableForSearch";
    public static final String COLUMN_ISEVENT = "IsEvent";
    public static final String COLUMN_NAMETIMELINE = "NameForTimeline";
    public static final String COLUMN_ISRELEASED = "IsReleased";
    public static final String COLUMN_ORDER = "Order";
    /**
     * Number of released apps in the user's styles that have a last post; stays null until
     * countAppTimeline succeeds, and a failed count keeps the previous value.
     */
    public static Integer nbAppTimeline;
    /**
     * Premium partner rows ordered by Order; replaced as a whole by getPartenaire and left
     * unchanged when that query fails.
     */
    public static List<ParseObject> listPartenaireObject = new ArrayList<>();

    /**
     * Newest released non-event apps in the user's music styles, eight per page ordered by
     * createdAt; skip is a row offset, so skip 16 gives the third page. Returns null, not an empty
     * list, when the query throws, so callers must check before using it.
     */
    public ArrayList<ParseObject> getLastReleasedMozaic(int skip){
        ArrayList<ParseObject> result = null;

        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(TABLE_APPS);
        query.orderByDescending(COLUMN_DATE);
        // Not-equal rather than equal-to-false, so apps that never set IsEvent are kept as well as
        // those set to false.
        query.whereNotEqualTo(COLUMN_ISEVENT, true);
        query.whereEqualTo(COLUMN_ISRELEASED, true);
        // Only apps whose MusicStyles value appears in the list from StyleMusicAPI.getUserStyle
        // are returned.
        query.whereContainedIn(COLUMN_STYLE, StyleMusicAPI.getUserStyle());
        // The includes fetch the owner and bio pointers in the same request, so the cells can read
        // them without further fetches.
        query.include(COLUMN_OWNER);
        query.include(COLUMN_BIO);
        query.setSkip(skip); // pagination
        query.setLimit(8);

        try {
            // find blocks until the server answers, so this method belongs on a background thread.
            result = new ArrayList<>(query.find());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same page size of eight as getLastReleasedMozaic, but limited to apps flagged DiscoverIn and
     * ordered by DiscoverInDate, newest first; null on failure.
     */
    public ArrayList<ParseObject> getDiscoverMozaic(int skip){

        ArrayList<ParseObject> result = null;

        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(TABLE_APPS);
        query.whereEqualTo(COLUMN_ISRELEASED, true);
        query.whereNotEqualTo(COLUMN_ISEVENT, true);
        query.whereEqualTo(COLUMN_DISCOVERIN, true);
        query.whereContainedIn(COLUMN_STYLE, StyleMusicAPI.getUserStyle());

        query.orderByDescending("DiscoverInDate");
        query.include(COLUMN_OWNER);
        query.include(COLUMN_BIO);
        query.setSkip(skip); // pagination
        query.setLimit(8);

        try {
            result = new ArrayList<>(query.find());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Apps with a MostFollowed count above zero, highest count first, eight per page; apps with a
     * zero or missing count never appear.
     */
    public ArrayList<ParseObject> getMostFollowedMozaic(int skip){
        ArrayList<ParseObject> result = null;

        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(TABLE_APPS);
        query.whereEqualTo(COLUMN_ISRELEASED, true);
        query.whereNotEqualTo(COLUMN_ISEVENT, true);
        query.whereGreaterThan(COLUMN_TOPRATED, 0);
        query.whereContainedIn(COLUMN_STYLE, StyleMusicAPI.getUserStyle());

        query.orderByDescending(COLUMN_TOPRATED);
        query.include(COLUMN_OWNER);
        query.include(COLUMN_BIO);
        query.setSkip(skip); // pagination
        query.setLimit(8);

        try {
            result = new ArrayList<>(query.find());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Released event apps only, the inverse of the IsEvent filter in the other mosaics, ordered by
     * DiscoverInDate rather than the Order column that getEvent uses.
     */
    public ArrayList<ParseObject> getEventMozaic(int skip){
        ArrayList<ParseObject> result = null;

        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(TABLE_APPS);
        query.whereEqualTo(COLUMN_ISRELEASED, true);
        query.whereEqualTo(COLUMN_ISEVENT, true);
        query.whereContainedIn(COLUMN_STYLE, StyleMusicAPI.getUserStyle());

        query.orderByDescending("DiscoverInDate");
        query.include(COLUMN_OWNER);
        query.include(COLUMN_BIO);
        query.setSkip(skip); // pagination
        query.setLimit(8);

        try {
            result = new ArrayList<>(query.find());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * List counterpart of getLastReleasedMozaic: ten rows per page instead of eight and appConfig
     * included as well, so a skip computed for one cannot be reused for the other without shifting
     * rows.
     */
    public ArrayList<ParseObject> getLastReleased(int skip){
        ArrayList<ParseObject> result = null;

        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(TABLE_APPS);
        query.include(COLUMN_APPCONFIG);
        query.orderByDescending(COLUMN_DATE);
        query.whereNotEqualTo(COLUMN_ISEVENT, true);
        query.whereEqualTo(COLUMN_ISRELEASED, true);
        query.whereContainedIn(COLUMN_STYLE, StyleMusicAPI.getUserStyle());
        query.include(COLUMN_OWNER);
        query.include(COLUMN_BIO);
        query.setSkip(skip); // pagination
        query.setLimit(10);

        try {
            result = new ArrayList<>(query.find());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * List version of the discover mosaic query, ten per page with appConfig included; null when
     * the query fails.
     */
    public ArrayList<ParseObject> getDiscover(int skip){
        ArrayList<ParseObject> result = null;

        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(TABLE_APPS);
        query.include(COLUMN_APPCONFIG);
        query.whereEqualTo(COLUMN_ISRELEASED, true);
        query.whereNotEqualTo(COLUMN_ISEVENT, true);
        query.whereEqualTo(COLUMN_DISCOVERIN, true);
        query.whereContainedIn(COLUMN_STYLE, StyleMusicAPI.getUserStyle());

        query.orderByDescending("DiscoverInDate");
        query.include(COLUMN_OWNER);
        query.include(COLUMN_BIO);
        query.setSkip(skip); // pagination
        query.setLimit(10);

        try {
            result = new ArrayList<>(query.find());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * List version of the most-followed query, ten per page with appConfig included, sorted by
     * follower count descending.
     */
    public ArrayList<ParseObject> getMostFollowed(int skip){
        ArrayList<ParseObject> result = null;

        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(TABLE_APPS);
        query.include(COLUMN_APPCONFIG);
        query.whereEqualTo(COLUMN_ISRELEASED, true);
        query.whereNotEqualTo(COLUMN_ISEVENT, true);
        query.whereGreaterThan(COLUMN_TOPRATED, 0);
        query.whereContainedIn(COLUMN_STYLE, StyleMusicAPI.getUserStyle());

        query.orderByDescending(COLUMN_TOPRATED);

        query.include(COLUMN_OWNER);
        query.include(COLUMN_BIO);
        query.setSkip(skip); // pagination
        query.setLimit(10);

        try {
            result = new ArrayList<>(query.find());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Event list ordered by the Order column descending, so the highest Order value comes first;
     * the event name search sorts the same column ascending.
     */
    public ArrayList<ParseObject> getEvent(int skip) {
        ArrayList<ParseObject> result = null;

        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(TABLE_APPS);
        query.include(COLUMN_APPCONFIG);
        query.whereEqualTo(COLUMN_ISRELEASED, true);
        query.whereEqualTo(COLUMN_ISEVENT, true);
        query.whereContainedIn(COLUMN_STYLE, StyleMusicAPI.getUserStyle());

        query.orderByDescending(COLUMN_ORDER);
        query.include(COLUMN_OWNER);
        query.include(COLUMN_BIO);
        query.setSkip(skip); // pagination
        query.setLimit(10);

        try {
            result = new ArrayList<>(query.find());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Pages through the apps whose objectId is in the user's favoritesApps list, eight per page by
     * updatedAt descending. Starts from an empty list, so a missing user, a missing favorites list
     * or a failed query all yield an empty result rather than null.
     */
    public ArrayList<ParseObject> getFavorite(int skip, ParseUser parseUser) {
        ArrayList<ParseObject> result = new ArrayList<>();
        if (parseUser != null && parseUser.getList("favoritesApps") != null) {
            ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(TABLE_APPS);
            query.include(COLUMN_APPCONFIG);
            query.whereContainedIn(COLUMN_ID, parseUser.getList("favoritesApps"));
            query.orderByDescending("updatedAt");
            query.setSkip(skip); // pagination
            query.setLimit(8);
            query.include(COLUMN_OWNER);
            query.include(COLUMN_BIO);

            try {
                result = new ArrayList<>(query.find());
                // An empty page tells AdapterFavorite to stop asking for more; nothing here sets
                // the flag back to false.
                if (result.size() == 0) {
                    AdapterFavorite.stopPagginFav = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Loads every favorite of the current user in one request by setting the limit to the
     * favorites count, e.g. 12 ids give a limit of 12; no ordering is applied. Empty list when
     * there is no user, no favorites list or the query fails.
     */
    public ArrayList<ParseObject> getFullFavorite() {
        ArrayList<ParseObject> result = new ArrayList<>();
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getList("favoritesApps") != null) {
            ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(TABLE_APPS);
            query.include(COLUMN_APPCONFIG);
            query.include(COLUMN_OWNER);
            query.include(COLUMN_BIO);
            query.setLimit(ParseUser.getCurrentUser().getList("favoritesApps").size());
            query.whereContainedIn(COLUMN_ID, ParseUser.getCurrentUser().getList("favoritesApps"));

            try {
                result = new ArrayList<>(query.find());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Routes a list request by viewType: the fixed names call the matching feed method and ignore
     * name, "Gaming" yields an empty list, and any other value runs a name search. viewType must
     * not be null, and the comparisons are case-sensitive, so "event" falls through to the search
     * branch.
     */
    public ArrayList<ParseObject> getByName(int skip, String name, String viewType) {

        ArrayList<ParseObject> result = new ArrayList<>();
        if (viewType.equals("LAST_RELEASED")) {
            result = getLastReleased(skip);
        } else if (viewType.equals("DISCOVER")) {
            result = getDiscover(skip);
        } else if (viewType.equals("MOST_FOLLOWED")) {
            result = getMostFollowed(skip);
        } else if (viewType.equals("EVENT")) {
            result = getEvent(skip);
        } else if (viewType.equals("Gaming")) { // returns an empty list
        } else if (viewType.equals("favorite")) {
            // The current user may be null here; getFavorite then returns an empty list.
            result = getFavorite(skip, ParseUser.getCurrentUser());
        } else {
            // Search fallback: apps flagged IsAvailableForSearch whose NameForTimeline matches
            // name, ten per page in server order.
            ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(TABLE_APPS);
            query.include(COLUMN_APPCONFIG);
            query.include(COLUMN_OWNER);
            query.include(COLUMN_BIO);
            query.whereEqualTo(COLUMN_RECHERCHE, true);
            // While FragmentSearch.searchFb is set, events are excluded; this uses equal-to-false,
            // so apps without an IsEvent value are also dropped here, unlike in the feed queries.
            if (FragmentSearch.searchFb) { query.whereEqualTo("IsEvent", false); }
            // name is used as a regular expression with the case-insensitive option, so characters
            // such as a dot or a parenthesis act as pattern syntax; "rock" matches both "Rock
            // Band" and "Hard rock".
            query.whereMatches(COLUMN_NAMETIMELINE, name, "i");
            query.setSkip(skip); // pagination
            query.setLimit(10);
            try {
                result = new ArrayList<>(query.find());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Search within the last-released feed: the same release, event and style filters plus the
     * search flag and a case-insensitive name match, ten per page by createdAt. Owner is not
     * included here, and null is returned on failure.
     */
    public ArrayList<ParseObject> getLastReleasedByName(int skip, String name) {
        ArrayList<ParseObject> result = null;

        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(TABLE_APPS);
        query.include(COLUMN_APPCONFIG);
        query.include(COLUMN_BIO);
        query.orderByDescending(COLUMN_DATE);
        query.whereNotEqualTo(COLUMN_ISEVENT, true);
        query.whereEqualTo(COLUMN_ISRELEASED, true);
        // rechercher for search
        query.whereEqualTo(COLUMN_RECHERCHE, true);
        query.whereMatches(COLUMN_NAMETIMELINE, name, "i");
        // match style user
        query.whereContainedIn(COLUMN_STYLE, StyleMusicAPI.getUserStyle());
        query.setSkip(skip); // pagination
        query.setLimit(10);

        try {
            result = new ArrayList<>(query.find());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Discover search sorted by Order ascending, unlike the discover feed, which sorts by
     * DiscoverInDate; null on failure.
     */
    public ArrayList<ParseObject> getDiscoverByName(int skip, String name){

        ArrayList<ParseObject> result = null;

        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(TABLE_APPS);
        query.include(COLUMN_APPCONFIG);
        query.include(COLUMN_BIO);
        query.whereEqualTo(COLUMN_ISRELEASED, true);
        query.whereNotEqualTo(COLUMN_ISEVENT, true);
        // rechercher for search
        query.whereEqualTo(COLUMN_RECHERCHE, true);
        query.whereMatches(COLUMN_NAMETIMELINE, name, "i");

        query.whereEqualTo(COLUMN_DISCOVERIN, true);
        query.whereContainedIn(COLUMN_STYLE, StyleMusicAPI.getUserStyle());
        query.orderByAscending("Order");

        query.setSkip(skip); // pagination
        query.setLimit(10);

        try {
            result = new ArrayList<>(query.find());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Most-followed search keeps the rule that MostFollowed must be above zero, so an app whose
     * name matches but has no followers is not returned.
     */
    public ArrayList<ParseObject> getMostFollowedByName(int skip, String name){
        ArrayList<ParseObject> result = null;

        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(TABLE_APPS);
        query.include(COLUMN_APPCONFIG);
        query.include(COLUMN_BIO);
        query.whereEqualTo(COLUMN_ISRELEASED, true);
        query.whereNotEqualTo(COLUMN_ISEVENT, true);
        // rechercher for search
        query.whereEqualTo(COLUMN_RECHERCHE, true);
        query.whereGreaterThan(COLUMN_TOPRATED, 0);
        query.whereMatches(COLUMN_NAMETIMELINE, name, "i");

        query.whereContainedIn(COLUMN_STYLE, StyleMusicAPI.getUserStyle());

        query.orderByDescending(COLUMN_TOPRATED);
        query.setSkip(skip); // pagination
        query.setLimit(10);

        try {
            result = new ArrayList<>(query.find());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Event search, ascending by Order, the reverse of getEvent's sort; null on failure.
     */
    public ArrayList<ParseObject> getEventByName(int skip, String name){
        ArrayList<ParseObject> result = null;

        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(TABLE_APPS);
        query.include(COLUMN_APPCONFIG);
        query.include(COLUMN_BIO);
        query.whereEqualTo(COLUMN_ISRELEASED, true);
        query.whereEqualTo(COLUMN_ISEVENT, true);
        // rechercher for search
        query.whereEqualTo(COLUMN_RECHERCHE, true);
        query.whereMatches(COLUMN_NAMETIMELINE, name, "i");

        query.whereContainedIn(COLUMN_STYLE, StyleMusicAPI.getUserStyle());

        query.orderByAscending("Order");
        query.setSkip(skip); // pagination
        query.setLimit(10);

        try {
            result = new ArrayList<>(query.find());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Name search restricted to the user's favorites and sorted by follower count. It expects a
     * logged-in user whose favoritesApps list is set; unlike getFavorite, it leaves the paging
     * flag alone and returns null on failure.
     */
    public ArrayList<ParseObject> getFavoriteByName(int skip, String name){
        ArrayList<ParseObject> result = null;

        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(TABLE_APPS);
        query.include(COLUMN_APPCONFIG);
        query.include(COLUMN_BIO);
        query.whereContainedIn(COLUMN_ID, ParseUser.getCurrentUser().getList("favoritesApps"));
        query.whereMatches(COLUMN_NAMETIMELINE, name, "i");
        query.orderByDescending(COLUMN_TOPRATED);
        query.setSkip(skip); // pagination
        query.setLimit(10);

        try {
            result = new ArrayList<>(query.find());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }


    // action
    public static ParseObject getAppById(String app_id) {

        // Loads one app by objectId with features, appConfig, owner and bio included; get throws
        // when no row has that id, so a missing id ends with null like any other failure.
        Timber.i("app id transfert " + app_id);
        ParseObject result = null;
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Apps");
        query.include("features");
        query.include("appConfig");
        query.include("owner");
        query.include("bio");

        try {
            result = query.get(app_id);
            Timber.i("app id result " + result);
        } catch (ParseException e) {
            Timber.i("app id error " + e);
            e.printStackTrace();
        }
        return result;
    }

    // timeline
    public ArrayList<ParseObject> nextAppTimeline(int skip, ArrayList<String> doNotInclude) {

        Timber.i("passe dans post bg timeline next app");

        // Next timeline page: released apps in the user's styles that have a lastPost, newest post
        // first, ten per page, leaving out ids the caller already shows and ids on the user's
        // ignoreList.
        ParseQuery<ParseObject> queryAppTimeline = new ParseQuery<ParseObject>(TABLE_APPS);

        if (doNotInclude != null) {
            queryAppTimeline.whereNotContainedIn(COLUMN_ID, doNotInclude);
        }

        // A second not-contained-in on objectId replaces the first condition rather than adding to
        // it, so the ignore list and doNotInclude are merged into one list; ignoreList [a] with
        // doNotInclude [b] excludes both a and b.
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getList("ignoreList") != null) {
            // Built as a new list, so adding doNotInclude leaves the user's stored ignoreList
            // untouched.
            List<Object> excluded = new ArrayList<Object>(ParseUser.getCurrentUser().<Object>getList("ignoreList"));
            if (doNotInclude != null) {
                excluded.addAll(doNotInclude);
            }
            queryAppTimeline.whereNotContainedIn(COLUMN_ID, excluded);
        }


        queryAppTimeline.include(COLUMN_APPCONFIG);
        queryAppTimeline.include(COLUMN_OWNER);
        queryAppTimeline.include(COLUMN_BIO);
        queryAppTimeline.orderByDescending(COLUM_LAST_POST);
        queryAppTimeline.setSkip(skip); // pagination
        queryAppTimeline.setLimit(10);
        queryAppTimeline.whereContainedIn(COLUMN_STYLE, StyleMusicAPI.getUserStyle());
        queryAppTimeline.whereExists(COLUM_LAST_POST);
        queryAppTimeline.whereEqualTo(COLUMN_ISRELEASED, true);

        // Stays null when the query throws, so the caller can tell a failed page from an empty
        // one.
        ArrayList<ParseObject> list = null;

        try {
            list = new ArrayList<>(queryAppTimeline.find());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Counts the released, discover-flagged apps in the user's styles, minus the ignore list, then
     * runs the find in the background; above 100 matches it reads one random page of 50. Returns
     * at once, before either request completes.
     */
    public static void getListAppDiscoverTimeline() {
        Timber.i("passe dans getList Discover");
        final ParseQuery<ParseObject> discoverAppQuery = new ParseQuery<ParseObject>(TABLE_APPS);

        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getList("ignoreList") != null) {
            discoverAppQuery.whereNotContainedIn(COLUMN_ID, ParseUser.getCurrentUser().getList("ignoreList"));
        }

        discoverAppQuery.include(COLUMN_APPCONFIG);
        discoverAppQuery.include(COLUMN_OWNER);
        discoverAppQuery.include(COLUMN_BIO);
        discoverAppQuery.whereContainedIn(COLUMN_STYLE, StyleMusicAPI.getUserStyle());
        discoverAppQuery.whereEqualTo(COLUMN_DISCOVERIN, true);
        discoverAppQuery.whereEqualTo(COLUMN_ISRELEASED, true);
        discoverAppQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int total, ParseException e) {
                // No find is run when the count is zero.
                if (total != 0) {
                    // above 100 results, pick a random page of 50
                    if (total > 100) {
                        // Worked example: a total of 230 gives pos 4, rand 1 to 4, skip 0 to 3 and
                        // an offset of 0, 50, 100 or 150. Only skip 3, the last page, keeps the
                        // query's default limit, so it returns the remaining 80 rows instead of
                        // exactly 50.
                        int pos = total / 50;
                        Random ran = new Random();
                        int rand = ran.nextInt(pos) + 1;
                        int skip = rand - 1;
                        discoverAppQuery.setSkip(skip * 50);
                        if (!(skip == pos - 1)) {
                            discoverAppQuery.setLimit(50);
                        }
                    }

                    discoverAppQuery.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> list, ParseException e) {
                        }
                    });

                }
            }
        });
    }

    /**
     * Blocking count that fills nbAppTimeline using the same filters as nextAppTimeline except the
     * exclusion lists, so it can exceed the number of rows the timeline can actually page through.
     */
    public static void countAppTimeline() {
        ParseQuery<ParseObject> discoverAppQuery = new ParseQuery<ParseObject>(TABLE_APPS);
        discoverAppQuery.whereExists(COLUM_LAST_POST);
        discoverAppQuery.whereContainedIn(COLUMN_STYLE, StyleMusicAPI.getUserStyle());
        discoverAppQuery.whereEqualTo(COLUMN_ISRELEASED, true);

        try {
            nbAppTimeline = discoverAppQuery.count();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking load of the premium partner rows from FromPartenaire into listPartenaireObject,
     * sorted by Order ascending.
     */
    public static void getPartenaire() {
        final ParseQuery<ParseObject> linkPartQuery = new ParseQuery<ParseObject>("FromPartenaire");
        linkPartQuery.whereEqualTo("IsForPremium", true);
        linkPartQuery.orderByAscending("Order");
        try {
            listPartenaireObject = linkPartQuery.find();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the premium purchase row: IdPartenaire NONE_signup when signUp is true, NONE
     * otherwise. signUp is unboxed, so null throws; getFirst throws when nothing matches, and that
     * case ends with null.
     */
    public static ParseObject getIapPremium(Boolean signUp) {
        ParseObject iapPremium = null;
        final ParseQuery<ParseObject> iapQuery = new ParseQuery<ParseObject>("FromPartenaire");
        iapQuery.whereEqualTo("IsForPremium", true);
        if (signUp) {
            iapQuery.whereEqualTo("IdPartenaire", "NONE_signup");
        } else {
            iapQuery.whereEqualTo("IdPartenaire", "NONE");
        }

        try {
            iapPremium = iapQuery.getFirst();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return iapPremium;
    }

    /**
     * Stores the app that the current account manager runs in InitialActivity.appManaged; for any
     * other user, or no user, it is cleared to null.
     */
    public static void setAppManaged() {
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("accountManager")) {
            // A stored mgnApps pointer is fetched only if its data is not yet loaded; if the fetch
            // fails, appManaged keeps whatever it held before.
            if (ParseUser.getCurrentUser().get("mgnApps") != null) {
                try {
                    InitialActivity.appManaged = ParseUser.getCurrentUser().getParseObject("mgnApps").fetchIfNeeded();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // Otherwise the app is looked up through UserAPI and, when found, cached on the
                // user as mgnApps so the next call takes the pointer branch; the user save runs in
                // the background and its outcome is not checked.
                UserAPI userAPI = new UserAPI();
                ParseObject appmanaged = userAPI.getUserAppManage(ParseUser.getCurrentUser());
                if (appmanaged != null) {
                    InitialActivity.appManaged = appmanaged;
                    ParseUser.getCurrentUser().put("mgnApps", InitialActivity.appManaged);
                    ParseUser.getCurrentUser().saveInBackground();
                }
            }

            // Loads the appConfig, bio and, if present, stats pointers in the background;
            // appConfig and bio are read without a null check, so the managed app is expected to
            // have both.
            if (InitialActivity.appManaged != null) {
                InitialActivity.appManaged.getParseObject("appConfig").fetchIfNeededInBackground();
                InitialActivity.appManaged.getParseObject("bio").fetchIfNeededInBackground();
                if (InitialActivity.appManaged.getParseObject("stats") != null) {
                    InitialActivity.appManaged.getParseObject("stats").fetchIfNeededInBackground();
                }
            }

        } else {
            InitialActivity.appManaged = null;
        }
    }

    /**
     * Opens the manager screen for InitialActivity.appManaged and does nothing when that is null,
     * so setAppManaged has to run first. All the work happens in the fetch callback, which does
     * not check its error.
     */
    public void goToSettingsManager(final Boolean firstAccess) {
        if (InitialActivity.appManaged != null) {
            InitialActivity.appManaged.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    InitialActivity.appManaged.getParseObject("appConfig").fetchIfNeededInBackground();
                    InitialActivity.appManaged.getParseObject("bio").fetchIfNeededInBackground();
                    // Set stats
                    if (InitialActivity.appManaged != null && InitialActivity.appManaged.getParseObject("stats") == null) {
                        final ParseObject statsObject = new ParseObject("Stats");
                        statsObject.put("apps", InitialActivity.appManaged);
                        statsObject.put("NameForTimeline", InitialActivity.appManaged.getString("NameForTimeline"));
                        statsObject.increment("BackOffice");
                        statsObject.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e==null) {
                                    InitialActivity.appManaged.put("stats", statsObject);
                                    InitialActivity.appManaged.saveInBackground();
                                }
                            }
                        });
                    } else {
                        // Existing stats: BackOffice is incremented on the stats object and the
                        // app is saved; the fetch just before runs in the background and is not
                        // awaited.
                        InitialActivity.appManaged.getParseObject("stats").fetchIfNeededInBackground();
                        InitialActivity.appManaged.getParseObject("stats").increment("BackOffice");
                        InitialActivity.appManaged.saveInBackground();
                    }
                    // Events are posted right away, without waiting for either save, so listeners
                    // receive the app before its stats change reaches the server.
                    EventBus.getDefault().post(new EventBusApp(InitialActivity.appManaged));
                    FragmentFeaturePage.app = InitialActivity.appManaged;
                    // firstAccess is passed through unchanged in the fragment change event.
                    EventBus.getDefault().post(new EventBusChangeFragment("MANAGER", true, firstAccess));
                }
            });
        }
    }

    /**
     * Fetches the app whose id SplashActivity.stageId holds, with appConfig, owner and bio
     * included, then asks for the stage screen through EventBus.
     */
    public void openSharedStage() {
        ParseQuery<ParseObject> queryShareStage = new ParseQuery<ParseObject>(TABLE_APPS);
        queryShareStage.include(COLUMN_APPCONFIG);
        queryShareStage.include(COLUMN_OWNER);
        queryShareStage.include(COLUMN_BIO);
        queryShareStage.getInBackground(SplashActivity.stageId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject result, ParseException e) {
                // stageId is cleared before posting, so a later call no longer refers to this
                // stage. On error, result is null and the event is still posted with it.
                SplashActivity.stageId = null;
                EventBus.getDefault().post(new EventBusChangeFragment("GOTOSTAGE", result));
            }
        });
    }
}

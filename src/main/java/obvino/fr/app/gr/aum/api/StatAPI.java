/*
 * Keeps usage counters in Parse: a per-app Stats object reached through the app's "stats" pointer,
 * and one global Analytics row. initStat must run first to create the Stats object and link it to
 * the app. statTimeline and updateStat then increment a named field on it. incrementValue counts
 * events globally for users who are not team members.
 */
package obvino.fr.app.gr.aum.api;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import obvino.fr.app.gr.aum.utils.UiUtils;

import timber.log.Timber;

public class StatAPI {

    public StatAPI() {
    }



    /**
     * Does the same as updateStat, without the null check on currentApp. The fetch is started in
     * the background and not awaited, the increment is applied at once, and the app is saved
     * rather than the Stats object itself.
     */
    public static void statTimeline(String incrementValue, ParseObject currentApp) {
        if (currentApp.getParseObject("stats") != null) {
            currentApp.getParseObject("stats").fetchIfNeededInBackground();
            currentApp.getParseObject("stats").increment(incrementValue);
            currentApp.saveInBackground();
        }
    }

    /**
     * Both saves block. Stats is saved first so that it has an object id before the app points to
     * it. If either save throws, the error is only logged, and a failed first save leaves the app
     * unlinked.
     */
    public static void initStat(final ParseObject appToLinkObject) {
        ParseObject statObject = new ParseObject("Stats");
        statObject.put("apps", appToLinkObject);
        statObject.put("NameForTimeline", appToLinkObject.getString("NameForTimeline"));
        try {
            statObject.save();
            appToLinkObject.put("stats", statObject);
            appToLinkObject.save();
        } catch (ParseException e) {
            Timber.i("call init stat error "+e);
            e.printStackTrace();
        }
    }

    public static void updateStat(ParseObject currentApp, String key) {
        if(currentApp!=null){
            if (currentApp.getParseObject("stats") != null) {
                currentApp.getParseObject("stats").fetchIfNeededInBackground();
                currentApp.getParseObject("stats").increment(key);
                currentApp.saveInBackground();
            }
        }
    }


    public static void incrementValue(final String valueToIncrement) {

        // Counting is skipped when no user is logged in, when the user has isSbTeam set, or when
        // the key fails the utility check.
        if (ParseUser.getCurrentUser() != null && !ParseUser.getCurrentUser().getBoolean("isSbTeam") && UiUtils.checkIfStringNotNull(valueToIncrement)) {

            ParseQuery<ParseObject> query = ParseQuery.getQuery("Analytics");
            // The query has no constraints, so the first Analytics row returned gets the
            // increment; an error or an empty table changes nothing.
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject analytic, ParseException e) {
                    if (analytic != null) {
                        analytic.increment(valueToIncrement);
                        analytic.saveInBackground();
                    }
                }
            });

        }
    }

}

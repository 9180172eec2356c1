/*
 * Loads the daily tip for the premium services screen and hands it to FragmentDailyTips, using the
 * same pattern as the daily contact lookup but without a group filter. It first queries DailyTips
 * for a record dated today in local time; if none is found, it calls itself once for the newest
 * record, then resolves the record's contact id to an SbManager record.
 */
package obvino.fr.app.gr.aum.api;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Calendar;
import java.util.Date;

import obvino.fr.app.gr.aum.composants.manager.premiumServices.FragmentDailyTips;

import timber.log.Timber;

public class DailyTipsAPI {


    public void getDailyTips(FragmentDailyTips fragmentDailyTips, Boolean withActualDate) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("DailyTips");
        // Same local-day window as the daily contact lookup: from today's 00:00, inclusive, up to
        // tomorrow's 00:00, exclusive.
        if (!withActualDate) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Date todayStart = cal.getTime();
            cal.add(Calendar.DATE, 1);
            Date tomorrowStart = cal.getTime();

            query.whereGreaterThanOrEqualTo("dateDisplay", todayStart);
            query.whereLessThan("dateDisplay", tomorrowStart);
        } else {
            query.orderByDescending("dateDisplay");
        }

        // Errors are ignored; a null result retries only from the dated query.
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (object!=null) {
                    String idContact = null;

                    // The first true flag, checked in the order shown, picks the id; with none
                    // set, null goes to the manager lookup.
                    if (object.getBoolean("alex")) {
                        idContact = "alex";
                    } else if (object.getBoolean("sam")) {
                        idContact = "sam";
                    } else if (object.getBoolean("robin")) {
                        idContact = "robin";
                    } else if (object.getBoolean("kim")) {
                        idContact = "kim";
                    }
                    getDailyContactManager(fragmentDailyTips, idContact);

                    fragmentDailyTips.initDataContact(object);
                } else if (!withActualDate) {
                    // no tip for today: fall back once to the latest one
                    getDailyTips(fragmentDailyTips, true);
                }
            }
        });
    }

    /**
     * The fragment receives the manager record only when one matches stringId; with no match it
     * gets nothing.
     */
    public void getDailyContactManager(FragmentDailyTips fragmentDailyTips, String idContact) {
        ParseQuery<ParseObject> queryManager = ParseQuery.getQuery("SbManager");
        queryManager.whereEqualTo("stringId", idContact);
        queryManager.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                Timber.i("string id result " + object);
                if (object != null) {
                    fragmentDailyTips.initDataManager(object);
                }
            }
        });
    }
}

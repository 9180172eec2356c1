/*
 * Loads the daily contact record for the premium services screen and hands it to
 * FragmentDailyContact. getDailyContact first queries DailyContact for a record dated today in
 * local time, optionally limited to a group column; if none is found, it calls itself once without
 * the date window, sorted newest first. A found record yields a contact id, which
 * getDailyContactManager resolves to an SbManager record for the fragment.
 */
package obvino.fr.app.gr.aum.api;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Calendar;
import java.util.Date;

import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.manager.premiumServices.FragmentDailyContact;

import timber.log.Timber;

public class DailyContactAPI {


    public void getDailyContact(FragmentDailyContact fragmentDailyContact, String groupContact, Boolean withActualDate) {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("DailyContact");
        // Builds a local-day window; at 14:30, for example, todayStart is 00:00 that day and
        // tomorrowStart is 00:00 the next day, and a record at exactly the next midnight falls
        // outside the window.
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

        // The group name, lowercased, is used as a column name that must be true.
        if (groupContact!=null) {
            query.whereEqualTo(groupContact.toLowerCase(), true);
        }

        // Query errors are ignored; only a null result drives the fallback, and the fallback call
        // itself never falls back again.
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (object!=null) {
                    String idContact = null;

                    // The first of the four flags that is true picks the id; with none set, null
                    // is passed to the manager lookup.
                    if (object.getBoolean("alex")) {
                        idContact = "alex";
                    } else if (object.getBoolean("sam")) {
                        idContact = "sam";
                    } else if (object.getBoolean("robin")) {
                        idContact = "robin";
                    } else if (object.getBoolean("kim")) {
                        idContact = "kim";
                    }
                    getDailyContactManager(fragmentDailyContact, idContact);

                    // A stage on the free tier gets the free-user layout instead of the contact's
                    // data.
                    if (InitialActivity.appManaged != null && InitialActivity.appManaged.getParseObject("appConfig").getBoolean("IsFree")) {
                        fragmentDailyContact.initUiForFreeUser();
                    } else {
                        fragmentDailyContact.initDataContact(object);
                    }
                } else if (!withActualDate) {
                    // no contact for today: fall back once to the latest one
                    getDailyContact(fragmentDailyContact, groupContact, true);
                }
            }
        });
    }

    public void getDailyContactManager(FragmentDailyContact fragmentDailyContact, String idContact) {
        ParseQuery<ParseObject> queryManager = ParseQuery.getQuery("SbManager");
        queryManager.whereEqualTo("stringId", idContact);
        queryManager.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                Timber.i("string id result " + object);
                if (object != null) {
                    fragmentDailyContact.initDataManager(object);
                }
            }
        });
    }
}

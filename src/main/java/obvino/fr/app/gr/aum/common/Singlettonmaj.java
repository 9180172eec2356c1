/*
 * Lazily created process-wide singleton that refreshes remote state on a timer. Its constructor
 * reads an interval in seconds from the "Config" SharedPreferences and schedules a daemon timer.
 * On each tick the timer runs majconfig on an AsyncTask and re-registers the current Parse user
 * with MyIntercom. majconfig refreshes maintenance settings through InitialActivity and re-fetches
 * the current user and, for account managers, the managed app objects. initSettingsManager fills
 * in true defaults for notification keys missing on the current Parse user. The remaining members
 * are in-memory flags for callers.
 */
package obvino.fr.app.gr.aum.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.core.analytics.MyIntercom;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.di.common.InjectorHelper;
import obvino.fr.app.gr.aum.utils.Utils;

import timber.log.Timber;

public class Singlettonmaj {

    /**
     * Written during construction by the inject call through the generated
     * Singlettonmaj_MembersInjector, which is why the field is not private.
     */
    @Inject
    EventBus mEventBus;

    private static Singlettonmaj singlettonmaj;
    SharedPreferences mSettings;
    /**
     * Starts false and is set true only by forceMaj; nothing here resets it.
     */
    private Boolean majneeded;
    private int tempsavanmaj;
    private int tempNotif;
    private String langue;
    private Boolean majDateLastVisite=true;
    private Boolean fistBoot=true;
    private Boolean boot=true;

    /**
     * Requires MyApplication.sContext and the global injector component to exist already, since
     * both are used before the timer starts.
     */
    private Singlettonmaj() {
        majneeded=false;
        mSettings = MyApplication.sContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
        InjectorHelper.getGlobalComponent().inject(this);
        // The interval is in seconds and read once, so a later change to the preference has no
        // effect on the running timer. With the default 50, the first run comes after 50 000 ms
        // and then every 50 000 ms. A stored value of 0 or below makes Timer.schedule throw
        // IllegalArgumentException.
        tempsavanmaj= mSettings.getInt("defTimerCheckMaj", 50);
        TimerTask maj = new TimerTask() {
            @Override
            public void run() {
                // Each tick starts a fresh AsyncTask, because a single AsyncTask instance can be
                // executed only once.
                new Threadmaj().execute();
                if (ParseUser.getCurrentUser() != null) {
                    MyIntercom.registerNewUserIntercom(ParseUser.getCurrentUser());
                }
            }
        };
        // Timer(true) runs on a daemon thread, so it does not keep the process alive. The timer is
        // never cancelled here and lasts as long as the instance.
        new Timer(true).schedule(maj, tempsavanmaj * 1000, tempsavanmaj * 1000);

    }

    /**
     * The first call builds the instance and thereby starts the timer; later calls return the same
     * object.
     */
    public static Singlettonmaj getSinglettonmaj()
    {
        if (singlettonmaj==null){singlettonmaj = new Singlettonmaj();}
        return singlettonmaj;
    }
    public Boolean testMiseAJour()
    {
        return this.majneeded;
    }
    public void forceMaj()
    {
        this.majneeded=true;
    }
    /**
     * Precondition: a Parse user must be logged in, since getCurrentUser() is dereferenced
     * directly. Only absent keys are written, so values the user already set are kept. Everything
     * on the user goes out in the single save at the end.
     */
    public void initSettingsManager() {
        if (!ParseUser.getCurrentUser().containsKey("NotifPromotionDealDone")) {
            ParseUser.getCurrentUser().put("NotifPromotionDealDone", true);        }
        if (!ParseUser.getCurrentUser().containsKey("NotifPromotionDealAccepted")) {
            ParseUser.getCurrentUser().put("NotifPromotionDealAccepted", true);        }

        if (!ParseUser.getCurrentUser().containsKey("NotifLikePost")) {
            ParseUser.getCurrentUser().put("NotifLikePost", true);        }
        if (!ParseUser.getCurrentUser().containsKey("NotifFavorite")) {
            ParseUser.getCurrentUser().put("NotifFavorite", true);}
        if (!ParseUser.getCurrentUser().containsKey("NotifComment")) {
            ParseUser.getCurrentUser().put("NotifComment", true);}
        if (!ParseUser.getCurrentUser().containsKey("NotifPost")) {
            ParseUser.getCurrentUser().put("NotifPost", true);}
        if (!ParseUser.getCurrentUser().containsKey("NotifLikeComment")) {
            ParseUser.getCurrentUser().put("NotifLikeComment", true);}
        if (!ParseUser.getCurrentUser().containsKey("NotifReply")) {
            ParseUser.getCurrentUser().put("NotifReply", true);}


        if (!ParseUser.getCurrentUser().containsKey("NotifManager")) {
            ParseUser.getCurrentUser().put("NotifManager", true);        }
        if (!ParseUser.getCurrentUser().containsKey("NotifMyAgenda")) {
            ParseUser.getCurrentUser().put("NotifMyAgenda", true);        }
        if (!ParseUser.getCurrentUser().containsKey("NotifNewChorus")) {
            ParseUser.getCurrentUser().put("NotifNewChorus", true);        }
        if (!ParseUser.getCurrentUser().containsKey("NotifLikeChorus")) {
            ParseUser.getCurrentUser().put("NotifLikeChorus", true);        }

        if (!ParseUser.getCurrentUser().containsKey("NotifPlaylistInDiscovery")) {
            ParseUser.getCurrentUser().put("NotifPlaylistInDiscovery", true);        }
        if (!ParseUser.getCurrentUser().containsKey("NotifCollabz")) {
            ParseUser.getCurrentUser().put("NotifCollabz", true);        }
        if (!ParseUser.getCurrentUser().containsKey("NotifGetPlaylisted")) {
            ParseUser.getCurrentUser().put("NotifGetPlaylisted", true);        }
        if (!ParseUser.getCurrentUser().containsKey("NotifTrendyDiscovery")) {
            ParseUser.getCurrentUser().put("NotifTrendyDiscovery", true);        }


         // The promotion configuration is fetched only for influencers or curators that have one
         // linked. The callback reads it again through getCurrentUser() rather than through the
         // object it receives.
         if(Utils.checkIfUserIsInfluencerOrCurator() && ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration")!=null) {
            ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration").fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    // On a failed fetch the configuration is left untouched and not saved.
                    if (e != null) {
                        Timber.e(e, "promotionUserConfiguration fetch failed");
                        return;
                    }
                    if (!ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration").containsKey("notifPromotionNewDealIf")) {
                        ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration").put("notifPromotionNewDealIf", true);
                    }
                    if (!ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration").containsKey("notifPromotionDealDoneIf")) {
                        Timber.i("init deal done");
                        ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration").put("notifPromotionDealDoneIf", true);
                    }
                    // This save is separate from the user save below. Because the fetch is
                    // asynchronous, that user save is usually issued before this callback runs.
                    ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration").saveInBackground();
                }
            });


        }

        ParseUser.getCurrentUser().saveInBackground();
    }
    /**
     * An inner class so doInBackground can call majconfig on the enclosing singleton off the timer
     * thread.
     */
    public class Threadmaj extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] arg0) {
            majconfig();

            return null;
        }
    }



    /**
     * Runs on the AsyncTask's background thread. When a user is logged in it needs
     * InitialActivity.sActivity to be set. The fetches are fire-and-forget, so the accountManager
     * check reads the locally cached user, not the result of the fetch just started.
     */
    public void majconfig() {
        Timber.i("passe dans majconfig");

        if (ParseUser.getCurrentUser()!=null) {
            InitialActivity.sActivity.refreshConfigMaintenance();

            ParseUser.getCurrentUser().fetchInBackground();
            if ((ParseUser.getCurrentUser().getBoolean("accountManager")) && (InitialActivity.appManaged!=null)) {

                InitialActivity.appManaged.fetchInBackground();
                // Reads the appConfig and bio pointers from the cached appManaged object, since
                // its own fetch has not finished yet.
                InitialActivity.appManaged.getParseObject("appConfig").fetchInBackground();
                InitialActivity.appManaged.getParseObject("bio").fetchInBackground();

                // Writes and saves "Os" only when it is missing or differs from "Android", so an
                // unchanged user triggers no save.
                if(ParseUser.getCurrentUser().get("Os")==null|| !ParseUser.getCurrentUser().get("Os").equals("Android")){
                    ParseUser.getCurrentUser().put("Os","Android");
                    ParseUser.getCurrentUser().saveInBackground();
                }


            }
        }
    }

    /**
     * These flags live only in memory. They start true (langue starts null) and are not persisted,
     * so they reset when the process restarts.
     */
    public Boolean getFistBoot() {
        return fistBoot;
    }

    public void setFistBoot(Boolean fistBoot) {
        this.fistBoot = fistBoot;
    }

    public Boolean getMajDateLastVisite() {
        return majDateLastVisite;
    }

    public void setMajDateLastVisite(Boolean majDateLastVisite) {
        this.majDateLastVisite = majDateLastVisite;
    }

    public Boolean getBoot() {
        return boot;
    }

    public void setBoot(Boolean boot) {
        this.boot = boot;
    }

    public String getLangue() {
        return langue;
    }

    public void setLangue(String langue) {
        this.langue = langue;
    }
}

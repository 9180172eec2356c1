/*
 * Loads the app's remote configuration during the splash screen and decides when to leave it.
 * InitDataParse injects the EventBus, registers this object on it, and fetches the first "Config"
 * row from Parse in the background. On success it copies the row's fields into the "Config"
 * SharedPreferences and calls checkForInitialPage; on failure it unregisters and hands the error
 * to ParseErrorHandler. checkForInitialPage unregisters before asking SplashActivity to navigate,
 * so later checks, including the one run by the English-JSON event, do not navigate a second time.
 */
package obvino.fr.app.gr.aum.composants.splashscreen.view;

import android.content.Context;
import android.content.SharedPreferences;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obvino.fr.app.gr.aum.core.events.EnglishJsonLocalReadEvent;
import obvino.fr.app.gr.aum.di.common.InjectorHelper;
import obvino.fr.app.gr.aum.parseErrorHandler.ParseErrorHandler;

import timber.log.Timber;

public class InitialisationParseConfig {

    @Inject
    EventBus mEventBus;


    private SplashActivity mSplashActivity;
    /**
     * Starts false in the constructor and becomes true once the Parse config row has been written
     * to preferences.
     */
    private boolean isAppConfLocalRead;
    /**
     * Set by onEventEnglishJsonRead when the English JSON event arrives.
     */
    private boolean isEnglishJsonLocalRead;
    private boolean isJsonTranslationRemoteRead;

    SharedPreferences sharedPreferences;

    public InitialisationParseConfig(SplashActivity splashActivity) {

        this.mSplashActivity = splashActivity;
        isAppConfLocalRead = false;
        isEnglishJsonLocalRead = false;
        isJsonTranslationRemoteRead = false;
    }

    public void InitDataParse(Context context) {
        Timber.i("init data parse");

        // eventbus + injection
        InjectorHelper.getGlobalComponent().inject(this);
        // The guard prevents a second registration if InitDataParse runs twice, because EventBus
        // throws on duplicate subscribers.
        if (!mEventBus.isRegistered(this)) mEventBus.register(this);

        sharedPreferences = context.getSharedPreferences("Config", Context.MODE_PRIVATE);

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Config");
            query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject result, ParseException e) {

                if (e != null) {
                    // Unregistering on failure stops any later event from reaching
                    // checkForInitialPage through this object.
                    if (mEventBus.isRegistered(InitialisationParseConfig.this)) mEventBus.unregister(InitialisationParseConfig.this);
                    ParseErrorHandler.handleParseError(e, mSplashActivity);
                } else {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Fields missing from the row are stored as the Parse getters return them:
                    // null for strings, 0 for ints and false for booleans.
                    editor.putString("defUrlPlayStore", result.getString("defUrlPlayStore"));
                    editor.putString("defObviNoShopUrl", result.getString("defObviNoShopUrl"));
                    editor.putString("defEmailContact", result.getString("defEmailContact"));
                    editor.putString("defOneSignalAppId", result.getString("defOneSignalAppId"));
                    editor.putString("defUrlLegalNotice", result.getString("defUrlLegalNotice"));
                    editor.putString("defUrlTermsAndConditions", result.getString("defUrlTermsAndConditions"));
                    editor.putInt("defTimerCheckMaj", result.getInt("defTimerCheckMaj"));
                    editor.putInt("defShortTimer", result.getInt("defShortTimer"));
                    editor.putInt("VersionCodeMin", result.getInt("VersionCodeMin"));
                    editor.putString("SpotifyClientSecret", result.getString("SpotifyClientSecret"));
                    editor.putString("defEmailRecipentsSupportVC", result.getString("defEmailRecipentsSupportVC"));
                    editor.putBoolean("maintenanceShareReleaseAndroid", result.getBoolean("maintenanceShareReleaseAndroid"));
                    editor.putBoolean("maintenanceServicesAndroid", result.getBoolean("maintenanceServicesAndroid"));
                    editor.putBoolean("maintenancePlaylistAndroid", result.getBoolean("maintenancePlaylistAndroid"));
                    // commit writes synchronously, so the values are saved before
                    // checkForInitialPage lets SplashActivity read "VersionCodeMin" from the same
                    // file.
                    editor.commit();

                    isAppConfLocalRead = true;
                    checkForInitialPage();
                }
            }
        });
    }

    @Subscribe
    public void onEventEnglishJsonRead(EnglishJsonLocalReadEvent e) {
        isEnglishJsonLocalRead = true;
        checkForInitialPage();
    }


    public void checkForInitialPage() {
        Timber.i("check initial page");

        // Navigation needs both the config flag and a live registration. Once unregistered,
        // repeated calls only log.
        if (isAppConfLocalRead && mEventBus.isRegistered(this)) {
            mEventBus.unregister(this);
            mSplashActivity.navigateToInitialPage();
        }
    }
}

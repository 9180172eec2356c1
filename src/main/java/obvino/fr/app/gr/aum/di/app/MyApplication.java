/*
 * Sets up process-wide services for the application. attachBaseContext installs MultiDex first.
 * onCreate then plants the Crashlytics logging tree, starts Stetho, stores the application context
 * in sContext, fills mEventBus from the global Dagger component, and subscribes itself to toast
 * and keyboard events. Finally it initializes Parse, Intercom and Amplify, in that order.
 */
package obvino.fr.app.gr.aum.di.app;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.api.aws.AWSApiPlugin;
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.core.AmplifyConfiguration;
import com.amplifyframework.storage.s3.AWSS3StoragePlugin;
import com.facebook.stetho.Stetho;

import io.intercom.android.sdk.Intercom;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obvino.fr.app.gr.aum.CrashlyticsTree;
import obvino.fr.app.gr.aum.core.events.HideKeyboardEvent;
import obvino.fr.app.gr.aum.core.events.ToastToShowEvent;
import obvino.fr.app.gr.aum.di.common.InjectorHelper;
import obvino.fr.app.gr.aum.utils.ParseUtils;

import timber.log.Timber;

public class MyApplication extends Application {

    /**
     * Application context shared statically; it is null until onCreate runs.
     */
    public static Context sContext;

    @Inject
	EventBus mEventBus;


    @Override public void onCreate() {
        super.onCreate();
        // Planted first so that logging during the rest of startup, such as the Amplify messages,
        // passes through this tree.
        initCrashlytics();
        initDatabaseInspection();
        sContext = getApplicationContext();
        // Must run before mEventBus is used below, because the field is null until injection.
        InjectorHelper.getGlobalComponent().inject(this);
        // register this as EventBus listener
        if (!mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
        // Placed after sContext is assigned, because registerParse receives that context.
        initParseServer();
        initAnalytics();

        try {
            // Plugins must be added before configure. An AmplifyException from either step is
            // logged, and startup continues without Amplify.
            Amplify.addPlugin(new AWSCognitoAuthPlugin());
            Amplify.addPlugin(new AWSS3StoragePlugin());
            Amplify.addPlugin(new AWSApiPlugin());

            Amplify.configure(AmplifyConfiguration.builder(this)
                    .devMenuEnabled(false)
                    .build(), this.getApplicationContext());


            Timber.i( "MyAmplifyApp Initialized Amplify");
        } catch (AmplifyException error) {
            Timber.i( "MyAmplifyApp Could not initialize Amplify " + error);
        }
    }

    private void initDatabaseInspection() {
        //Add Stetho
        Stetho.InitializerBuilder initializerBuilder =
                Stetho.newInitializerBuilder(this);
        initializerBuilder.enableWebKitInspector(
                Stetho.defaultInspectorModulesProvider(this)
        );
        initializerBuilder.enableDumpapp(
                Stetho.defaultDumperPluginsProvider(this)
        );
        Stetho.Initializer initializer = initializerBuilder.build();
        Stetho.initialize(initializer);
        //End of Stetho configuration
    }

    private void initAnalytics() {
        Intercom.initialize(this, "YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID");
    }

    private void initCrashlytics() {
        Timber.plant(new CrashlyticsTree());
    }

    private void initParseServer() {
        ParseUtils.registerParse(sContext);
    }

    @Subscribe
    public void onToastToShowEvent(ToastToShowEvent event){
        // Null or empty messages are ignored, so posting an event with no text shows nothing.
        if(event.getMessage()!=null && !event.getMessage().isEmpty()) {
            Toast.makeText(this, event.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Installs MultiDex once the base Context is attached.
     *
     * @param base Context
     */

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so that classes in secondary dex files can load during
        // startup.
        MultiDex.install(this);
    }

   @Subscribe
    public void hideKeyboard(HideKeyboardEvent event) {
       // getCurrentFocus is null when no view has focus, and then there is no keyboard window to
       // hide.
       View view = event.getActivity().getCurrentFocus();
       if (view != null) {
           InputMethodManager imm = (InputMethodManager) event.getActivity()
                   .getSystemService(Context.INPUT_METHOD_SERVICE);
           imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
       }
    }
}

/*
 * Hands Dagger one SharedPreferences for the whole graph, so every class injected with it reads
 * and writes the same preference file.
 */
package obvino.fr.app.gr.aum.di.modules;

import static android.content.Context.MODE_PRIVATE;

import android.content.SharedPreferences;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import obvino.fr.app.gr.aum.di.app.MyApplication;

@Module
public class SharedPreferencesModule {

    /**
     * The app's "Config" preferences. MyApplication.sContext must be set first.
     */
    @Provides
    @Singleton
    public SharedPreferences provides() {
        // MODE_PRIVATE limits the file to this app.
        return MyApplication.sContext.getSharedPreferences("Config", MODE_PRIVATE);
    }
}

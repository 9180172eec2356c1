package obvino.fr.app.gr.aum.di.modules;

import java.io.File;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import obvino.fr.app.gr.aum.di.app.MyApplication;

import okhttp3.Cache;

@Module
public class NetModule {

    /**
     * A 10 MiB HTTP cache in the app's cache folder. MyApplication.sContext must be set first.
     */
    @Provides
    @Singleton
    public Cache provideHttpCache() {
        return new Cache(new File(MyApplication.sContext.getCacheDir(), "http"), 10 * 1024 * 1024);
    }
}

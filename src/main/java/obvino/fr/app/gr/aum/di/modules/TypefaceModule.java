/*
 * Supplies one app-wide Typeface loaded from a bundled font asset.
 */
package obvino.fr.app.gr.aum.di.modules;

import android.graphics.Typeface;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import obvino.fr.app.gr.aum.di.app.MyApplication;

@Module
public class TypefaceModule {

    @Provides
    @Singleton
    public Typeface provides() {
        // MyApplication.sContext must already be set before the first call, or getAssets() throws
        // NullPointerException.
        return Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/dincondensed-bold.otf");
    }
}

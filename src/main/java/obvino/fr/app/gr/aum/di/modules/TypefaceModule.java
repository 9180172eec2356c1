package obvino.fr.app.gr.aum.di.modules;

import static android.content.Context.MODE_PRIVATE;

import android.content.SharedPreferences;
import android.graphics.Typeface;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import obvino.fr.app.gr.aum.di.app.MyApplication;

@Module
public class TypefaceModule {

    /**
     * Singleton scope means the font file is read from assets once and the same Typeface is shared
     * by every injection point.
     */
    @Provides
    @Singleton
    public Typeface provides() {

        SharedPreferences prefs = MyApplication.sContext.getSharedPreferences("Config", MODE_PRIVATE);
        // MyApplication.sContext must already be set before the first injection, and
        // createFromAsset throws if this asset path is missing.
        Typeface typeface = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/dincondensed-bold.otf");
        return typeface;
    }
}

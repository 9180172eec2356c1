/*
 * Loads three font files from the app's assets into Typeface objects once per instance and returns
 * them through getters, so callers reuse them instead of reading the assets each time.
 */
package obvino.fr.app.gr.aum.utils;

import android.graphics.Typeface;

import obvino.fr.app.gr.aum.di.app.MyApplication;

/**
 * The app's three SF Pro Text typefaces, read once from assets/fonts when built.
 * MyApplication.sContext must be set first.
 */
public class TypoAll {
    private final Typeface sfProTextRegular;
    private final Typeface sfProTextSemiBold;
    private final Typeface sfProTextBold;

    /**
     * The fields are final and set only here, so each getter returns the same object for the whole
     * life of the instance.
     */
    public TypoAll() {
        sfProTextRegular = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-regular.ttf");
        sfProTextSemiBold = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-semibold.ttf");
        sfProTextBold = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-bold.ttf");
    }

    public Typeface getSfProTextRegular() {
        return sfProTextRegular;
    }

    public Typeface getSfProTextSemiBold() {
        return sfProTextSemiBold;
    }

    public Typeface getSfProTextBold() {
        return sfProTextBold;
    }
}

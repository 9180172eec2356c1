/*
 * Dagger module that hands out single UiUtils and MessageUiUtils instances. Each is built with its
 * no-argument constructor and scoped as a singleton.
 */
package obvino.fr.app.gr.aum.di.modules;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import obvino.fr.app.gr.aum.utils.MessageUiUtils;
import obvino.fr.app.gr.aum.utils.UiUtils;

@Module
public class UtilsModule {

    @Provides
    @Singleton
    public UiUtils providesUiUtils() {
        return new UiUtils();
    }

    @Provides
    @Singleton
    public MessageUiUtils providesMessageUiUtils() {
        return new MessageUiUtils();
    }
}

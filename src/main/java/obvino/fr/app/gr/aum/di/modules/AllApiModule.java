/*
 * Dagger module that supplies a single MyOneSignal, built with its no-argument constructor and
 * scoped as a singleton.
 */
package obvino.fr.app.gr.aum.di.modules;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import obvino.fr.app.gr.aum.composants.push.MyOneSignal;

@Module
public class AllApiModule {

    @Provides @Singleton public MyOneSignal providesMyOneSignal() {
        return new MyOneSignal();
    }
}

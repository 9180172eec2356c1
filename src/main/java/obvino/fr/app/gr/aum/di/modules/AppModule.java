/*
 * Empty Dagger module listed by IAppComponent; it provides no bindings.
 */
package obvino.fr.app.gr.aum.di.modules;

import dagger.Module;

@Module
public class AppModule {
}

package obvino.fr.app.gr.aum.di.components;

import dagger.Component;

import obvino.fr.app.gr.aum.di.modules.AppModule;

/**
 * Component with no bindings and no injection targets; DaggerIAppComponent builds it.
 */
@Component(modules = AppModule.class)
public interface IAppComponent {
}

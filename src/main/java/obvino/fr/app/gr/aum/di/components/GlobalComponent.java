/*
 * Singleton-scoped Dagger component that lists the modules it draws on and the classes it can
 * fill. DaggerGlobalComponent implements it, and InjectorHelper holds the instance the app uses.
 * Each inject call sets the @Inject fields of the object passed in.
 */
package obvino.fr.app.gr.aum.di.components;

import dagger.Component;

import javax.inject.Singleton;

import obvino.fr.app.gr.aum.common.Singlettonmaj;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.feature.FragmentFeaturePage;
import obvino.fr.app.gr.aum.composants.push.MyOneSignal;
import obvino.fr.app.gr.aum.composants.splashscreen.view.InitialisationParseConfig;
import obvino.fr.app.gr.aum.composants.splashscreen.view.SplashActivity;
import obvino.fr.app.gr.aum.composants.statistiques.FragmentStatistiques;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.di.modules.AllApiModule;
import obvino.fr.app.gr.aum.di.modules.EventBusModule;
import obvino.fr.app.gr.aum.di.modules.LanguagesModule;
import obvino.fr.app.gr.aum.di.modules.NetModule;
import obvino.fr.app.gr.aum.di.modules.ParseConfigApiModule;
import obvino.fr.app.gr.aum.di.modules.SharedPreferencesModule;
import obvino.fr.app.gr.aum.di.modules.TypefaceModule;
import obvino.fr.app.gr.aum.di.modules.UtilsModule;
import obvino.fr.app.gr.aum.utils.MessageUiUtils;
import obvino.fr.app.gr.aum.utils.UiUtils;

@Singleton
@Component(
		modules = {
				ParseConfigApiModule.class,
				LanguagesModule.class,
				EventBusModule.class,
				SharedPreferencesModule.class,
				TypefaceModule.class,
				NetModule.class,
				UtilsModule.class,
				AllApiModule.class
		})
public interface GlobalComponent {

	// Java chooses the overload from the argument's declared type. An object must therefore be
	// passed as one of these exact types for that type's fields to be filled.
	void inject(MyApplication application);
	void inject(FragmentFeaturePage featurePage);
	void inject(MessageUiUtils messageUiUtils);
	void inject(UiUtils uiUtils);
	void inject(SplashActivity splashActivity);
	void inject(Singlettonmaj singlettonmaj);
	void inject(FragmentStatistiques fragmentStatistiques);
	void inject(MyOneSignal myOneSignal);
	void inject(InitialActivity initialActivity);
	void inject(InitialisationParseConfig initialisationParseConfig);
}

/*
 * Dagger implementation of GlobalComponent. The Builder keeps only the event-bus, typeface and
 * utils modules, and creates a default for each one not supplied. The other module setters
 * null-check their argument and then discard it, since no binding here comes from those modules.
 * GlobalComponentImpl wraps each module's factory in a DoubleCheck provider, so within one
 * component every injection receives the same EventBus, Typeface and MessageUiUtils. Each inject
 * overload forwards to a helper that sets fields through that class's MembersInjector, and some
 * overloads have empty bodies.
 */
package obvino.fr.app.gr.aum.di.components;

import android.graphics.Typeface;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.common.Singlettonmaj;
import obvino.fr.app.gr.aum.common.Singlettonmaj_MembersInjector;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.InitialActivity_MembersInjector;
import obvino.fr.app.gr.aum.composants.feature.FragmentFeaturePage;
import obvino.fr.app.gr.aum.composants.push.MyOneSignal;
import obvino.fr.app.gr.aum.composants.push.MyOneSignal_MembersInjector;
import obvino.fr.app.gr.aum.composants.splashscreen.view.InitialisationParseConfig;
import obvino.fr.app.gr.aum.composants.splashscreen.view.InitialisationParseConfig_MembersInjector;
import obvino.fr.app.gr.aum.composants.splashscreen.view.SplashActivity;
import obvino.fr.app.gr.aum.composants.statistiques.FragmentStatistiques;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.di.app.MyApplication_MembersInjector;
import obvino.fr.app.gr.aum.di.modules.AllApiModule;
import obvino.fr.app.gr.aum.di.modules.EventBusModule;
import obvino.fr.app.gr.aum.di.modules.EventBusModule_ProvidesFactory;
import obvino.fr.app.gr.aum.di.modules.LanguagesModule;
import obvino.fr.app.gr.aum.di.modules.NetModule;
import obvino.fr.app.gr.aum.di.modules.ParseConfigApiModule;
import obvino.fr.app.gr.aum.di.modules.SharedPreferencesModule;
import obvino.fr.app.gr.aum.di.modules.TypefaceModule;
import obvino.fr.app.gr.aum.di.modules.TypefaceModule_ProvidesFactory;
import obvino.fr.app.gr.aum.di.modules.UtilsModule;
import obvino.fr.app.gr.aum.di.modules.UtilsModule_ProvidesMessageUiUtilsFactory;
import obvino.fr.app.gr.aum.utils.MessageUiUtils;
import obvino.fr.app.gr.aum.utils.UiUtils;
import obvino.fr.app.gr.aum.utils.UiUtils_MembersInjector;

public final class DaggerGlobalComponent {
  private DaggerGlobalComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Same as builder().build() with no modules set, so all three modules are defaults.
   */
  public static GlobalComponent create() {
    return new Builder().build();
  }

  @SuppressWarnings("ImmutableEnumChecker")
  public static final class Builder {
    private EventBusModule eventBusModule;

    private TypefaceModule typefaceModule;

    private UtilsModule utilsModule;

    private Builder() {
    }

    /**
     * These deprecated setters throw NullPointerException on null but otherwise have no effect on
     * the built component.
     */
    @Deprecated
    public Builder parseConfigApiModule(ParseConfigApiModule parseConfigApiModule) {
      Preconditions.checkNotNull(parseConfigApiModule);
      return this;
    }

    @Deprecated
    public Builder languagesModule(LanguagesModule languagesModule) {
      Preconditions.checkNotNull(languagesModule);
      return this;
    }

    /**
     * A module supplied here replaces the default that build would create. Null throws
     * NullPointerException.
     */
    public Builder eventBusModule(EventBusModule eventBusModule) {
      this.eventBusModule = Preconditions.checkNotNull(eventBusModule);
      return this;
    }

    @Deprecated
    public Builder sharedPreferencesModule(SharedPreferencesModule sharedPreferencesModule) {
      Preconditions.checkNotNull(sharedPreferencesModule);
      return this;
    }

    public Builder typefaceModule(TypefaceModule typefaceModule) {
      this.typefaceModule = Preconditions.checkNotNull(typefaceModule);
      return this;
    }

    @Deprecated
    public Builder netModule(NetModule netModule) {
      Preconditions.checkNotNull(netModule);
      return this;
    }

    public Builder utilsModule(UtilsModule utilsModule) {
      this.utilsModule = Preconditions.checkNotNull(utilsModule);
      return this;
    }

    @Deprecated
    public Builder allApiModule(AllApiModule allApiModule) {
      Preconditions.checkNotNull(allApiModule);
      return this;
    }

    /**
     * Defaults are created only for modules that were not set, so a module passed to the builder
     * takes precedence.
     */
    public GlobalComponent build() {
      if (eventBusModule == null) {
        this.eventBusModule = new EventBusModule();
      }
      if (typefaceModule == null) {
        this.typefaceModule = new TypefaceModule();
      }
      if (utilsModule == null) {
        this.utilsModule = new UtilsModule();
      }
      // The modules are handed over once, at construction, and later builder calls do not affect
      // this component.
      return new GlobalComponentImpl(eventBusModule, typefaceModule, utilsModule);
    }
  }

  private static final class GlobalComponentImpl implements GlobalComponent {
    private final GlobalComponentImpl globalComponentImpl = this;

    private Provider<EventBus> eventBusProvider;

    private Provider<Typeface> typefaceProvider;

    private Provider<MessageUiUtils> messageUiUtilsProvider;

    private GlobalComponentImpl(EventBusModule eventBusModuleParam, TypefaceModule typefaceModuleParam,
        UtilsModule utilsModuleParam) {

      initialize(eventBusModuleParam, typefaceModuleParam, utilsModuleParam);

    }

    private void initialize(final EventBusModule eventBusModuleParam,
        final TypefaceModule typefaceModuleParam, final UtilsModule utilsModuleParam) {
      // DoubleCheck calls the factory on the first get() and returns that cached object
      // afterwards, even across threads. This keeps the Singleton scope per component instance.
      this.eventBusProvider = DoubleCheck.provider(EventBusModule_ProvidesFactory.create(eventBusModuleParam));
      this.typefaceProvider = DoubleCheck.provider(TypefaceModule_ProvidesFactory.create(typefaceModuleParam));
      this.messageUiUtilsProvider = DoubleCheck.provider(UtilsModule_ProvidesMessageUiUtilsFactory.create(utilsModuleParam));
    }

    @Override
    public void inject(MyApplication application) {
      injectMyApplication(application);
    }

    /**
     * Calling this leaves the fragment unchanged. The same holds for the other overloads with
     * empty bodies.
     */
    @Override
    public void inject(FragmentFeaturePage featurePage) {

    }

    @Override
    public void inject(MessageUiUtils messageUiUtils) {

    }

    @Override
    public void inject(UiUtils uiUtils) {
      injectUiUtils(uiUtils);
    }

    @Override
    public void inject(SplashActivity splashActivity) {

    }

    @Override
    public void inject(Singlettonmaj singlettonmaj) {
      injectSinglettonmaj(singlettonmaj);
    }

    @Override
    public void inject(FragmentStatistiques fragmentStatistiques) {

    }

    @Override
    public void inject(MyOneSignal myOneSignal) {
      injectMyOneSignal(myOneSignal);
    }

    @Override
    public void inject(InitialActivity initialActivity) {
      injectInitialActivity(initialActivity);
    }

    @Override
    public void inject(InitialisationParseConfig initialisationParseConfig) {
      injectInitialisationParseConfig(initialisationParseConfig);
    }

    /**
     * Each helper pulls from the component's scoped providers and returns the instance it was
     * given.
     */
    private MyApplication injectMyApplication(MyApplication instance) {
      MyApplication_MembersInjector.injectMEventBus(instance, eventBusProvider.get());
      return instance;
    }

    private UiUtils injectUiUtils(UiUtils instance) {
      UiUtils_MembersInjector.injectMTypeface(instance, typefaceProvider.get());
      return instance;
    }

    private Singlettonmaj injectSinglettonmaj(Singlettonmaj instance) {
      Singlettonmaj_MembersInjector.injectMEventBus(instance, eventBusProvider.get());
      return instance;
    }

    private MyOneSignal injectMyOneSignal(MyOneSignal instance) {
      MyOneSignal_MembersInjector.injectMEventBus(instance, eventBusProvider.get());
      return instance;
    }

    /**
     * InitialActivity receives two fields. Its EventBus is the same object given to MyApplication,
     * Singlettonmaj, MyOneSignal and InitialisationParseConfig.
     */
    private InitialActivity injectInitialActivity(InitialActivity instance) {
      InitialActivity_MembersInjector.injectMEventBus(instance, eventBusProvider.get());
      InitialActivity_MembersInjector.injectMMessageUtil(instance, messageUiUtilsProvider.get());
      return instance;
    }

    private InitialisationParseConfig injectInitialisationParseConfig(
        InitialisationParseConfig instance) {
      InitialisationParseConfig_MembersInjector.injectMEventBus(instance, eventBusProvider.get());
      return instance;
    }
  }
}

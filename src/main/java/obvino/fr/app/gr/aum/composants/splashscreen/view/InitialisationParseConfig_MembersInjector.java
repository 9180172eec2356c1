/*
 * Dagger members injector for InitialisationParseConfig. injectMembers takes one EventBus from the
 * provider and assigns it to the package-visible mEventBus field. InitDataParse requests this
 * injection before it registers the object on that bus.
 */
package obvino.fr.app.gr.aum.composants.splashscreen.view;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class InitialisationParseConfig_MembersInjector implements MembersInjector<InitialisationParseConfig> {
  private final Provider<EventBus> mEventBusProvider;

  public InitialisationParseConfig_MembersInjector(Provider<EventBus> mEventBusProvider) {
    this.mEventBusProvider = mEventBusProvider;
  }

  public static MembersInjector<InitialisationParseConfig> create(
      Provider<EventBus> mEventBusProvider) {
    return new InitialisationParseConfig_MembersInjector(mEventBusProvider);
  }

  @Override
  public void injectMembers(InitialisationParseConfig instance) {
    injectMEventBus(instance, mEventBusProvider.get());
  }

  public static void injectMEventBus(InitialisationParseConfig instance, EventBus mEventBus) {
    instance.mEventBus = mEventBus;
  }
}

/*
 * Dagger members injector that writes an EventBus obtained from its provider into Singlettonmaj's
 * package-visible mEventBus field.
 */
package obvino.fr.app.gr.aum.common;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class Singlettonmaj_MembersInjector implements MembersInjector<Singlettonmaj> {
  private final Provider<EventBus> mEventBusProvider;

  public Singlettonmaj_MembersInjector(Provider<EventBus> mEventBusProvider) {
    this.mEventBusProvider = mEventBusProvider;
  }

  public static MembersInjector<Singlettonmaj> create(Provider<EventBus> mEventBusProvider) {
    return new Singlettonmaj_MembersInjector(mEventBusProvider);
  }

  @Override
  public void injectMembers(Singlettonmaj instance) {
    // Calls the provider at each injection, so whether instances share one EventBus depends on how
    // that provider is scoped.
    injectMEventBus(instance, mEventBusProvider.get());
  }

  /**
   * Static, so a component can inject directly without creating this injector.
   */
  public static void injectMEventBus(Singlettonmaj instance, EventBus mEventBus) {
    instance.mEventBus = mEventBus;
  }
}

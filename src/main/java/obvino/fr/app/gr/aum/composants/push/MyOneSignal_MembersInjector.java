/*
 * Dagger members injector for MyOneSignal. It holds a provider of EventBus, and on injectMembers
 * it takes one instance from that provider and writes it straight into the mEventBus field. That
 * field is package-visible so this class can assign it from the same package.
 */
package obvino.fr.app.gr.aum.composants.push;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class MyOneSignal_MembersInjector implements MembersInjector<MyOneSignal> {
  private final Provider<EventBus> mEventBusProvider;

  public MyOneSignal_MembersInjector(Provider<EventBus> mEventBusProvider) {
    this.mEventBusProvider = mEventBusProvider;
  }

  public static MembersInjector<MyOneSignal> create(Provider<EventBus> mEventBusProvider) {
    return new MyOneSignal_MembersInjector(mEventBusProvider);
  }

  @Override
  public void injectMembers(MyOneSignal instance) {
    injectMEventBus(instance, mEventBusProvider.get());
  }

  public static void injectMEventBus(MyOneSignal instance, EventBus mEventBus) {
    instance.mEventBus = mEventBus;
  }
}

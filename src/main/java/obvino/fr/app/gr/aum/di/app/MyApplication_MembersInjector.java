/*
 * Dagger members injector that assigns MyApplication's mEventBus from a provider.
 * DaggerGlobalComponent also calls the static injectMEventBus directly, which requires the field
 * to be non-private.
 */
package obvino.fr.app.gr.aum.di.app;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class MyApplication_MembersInjector implements MembersInjector<MyApplication> {
  private final Provider<EventBus> mEventBusProvider;

  public MyApplication_MembersInjector(Provider<EventBus> mEventBusProvider) {
    this.mEventBusProvider = mEventBusProvider;
  }

  public static MembersInjector<MyApplication> create(Provider<EventBus> mEventBusProvider) {
    return new MyApplication_MembersInjector(mEventBusProvider);
  }

  @Override
  public void injectMembers(MyApplication instance) {
    // Each injection takes a fresh get() from the provider.
    injectMEventBus(instance, mEventBusProvider.get());
  }

  public static void injectMEventBus(MyApplication instance, EventBus mEventBus) {
    instance.mEventBus = mEventBus;
  }
}

/*
 * Fills MTextureViewListener's event bus field from a Provider. create or the constructor stores
 * the provider, and injectMembers fetches an EventBus from it on each call and writes it through
 * injectMEventBus.
 */
package obvino.fr.app.gr.aum.widgets;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class MTextureViewListener_MembersInjector implements MembersInjector<MTextureViewListener> {
  private final Provider<EventBus> mEventBusProvider;

  public MTextureViewListener_MembersInjector(Provider<EventBus> mEventBusProvider) {
    this.mEventBusProvider = mEventBusProvider;
  }

  public static MembersInjector<MTextureViewListener> create(Provider<EventBus> mEventBusProvider) {
    return new MTextureViewListener_MembersInjector(mEventBusProvider);
  }

  @Override
  public void injectMembers(MTextureViewListener instance) {
    // get() runs on every injection, so the provider's scoping decides whether listeners share one
    // bus.
    injectMEventBus(instance, mEventBusProvider.get());
  }

  public static void injectMEventBus(MTextureViewListener instance, EventBus mEventBus) {
    instance.mEventBus = mEventBus;
  }
}

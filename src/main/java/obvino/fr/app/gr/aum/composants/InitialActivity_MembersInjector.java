/*
 * Dagger members injector for InitialActivity. It pulls an EventBus and a MessageUiUtils from
 * their providers and assigns them to the activity's package-visible fields. create() and the
 * static inject methods let a component do this with or without an injector instance.
 */
package obvino.fr.app.gr.aum.composants;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.utils.MessageUiUtils;

public final class InitialActivity_MembersInjector implements MembersInjector<InitialActivity> {
  private final Provider<EventBus> mEventBusProvider;

  private final Provider<MessageUiUtils> mMessageUtilProvider;

  public InitialActivity_MembersInjector(
      Provider<EventBus> mEventBusProvider, Provider<MessageUiUtils> mMessageUtilProvider) {
    this.mEventBusProvider = mEventBusProvider;
    this.mMessageUtilProvider = mMessageUtilProvider;
  }

  public static MembersInjector<InitialActivity> create(
      Provider<EventBus> mEventBusProvider, Provider<MessageUiUtils> mMessageUtilProvider) {
    return new InitialActivity_MembersInjector(mEventBusProvider, mMessageUtilProvider);
  }

  @Override
  public void injectMembers(InitialActivity instance) {
    // Each provider is queried once per injection. The two assignments are independent, so their
    // order does not matter.
    injectMEventBus(instance, mEventBusProvider.get());
    injectMMessageUtil(instance, mMessageUtilProvider.get());
  }

  public static void injectMEventBus(
      InitialActivity instance, EventBus mEventBus) {
    instance.mEventBus = mEventBus;
  }

  public static void injectMMessageUtil(
      InitialActivity instance, MessageUiUtils mMessageUtil) {
    instance.mMessageUtil = mMessageUtil;
  }
}

/*
 * Wraps EventBusModule.provides as a Dagger Factory for EventBus. get() routes through the static
 * provides helper, which checks the module's result for null.
 */
package obvino.fr.app.gr.aum.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class EventBusModule_ProvidesFactory implements Factory<EventBus> {
  private final EventBusModule module;

  public EventBusModule_ProvidesFactory(EventBusModule module) {
    this.module = module;
  }

  @Override
  public EventBus get() {
    return provides(module);
  }

  public static EventBusModule_ProvidesFactory create(EventBusModule module) {
    return new EventBusModule_ProvidesFactory(module);
  }

  // checkNotNullFromProvides throws NullPointerException if the module returns null. Nothing is
  // cached here, so each call asks the module again.
  public static EventBus provides(EventBusModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provides());
  }
}

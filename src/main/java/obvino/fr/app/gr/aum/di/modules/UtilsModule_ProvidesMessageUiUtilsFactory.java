/*
 * Wraps UtilsModule.providesMessageUiUtils as a Dagger Factory. get() delegates to the static
 * helper, which calls the module and rejects null.
 */
package obvino.fr.app.gr.aum.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import obvino.fr.app.gr.aum.utils.MessageUiUtils;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UtilsModule_ProvidesMessageUiUtilsFactory implements Factory<MessageUiUtils> {
  private final UtilsModule module;

  public UtilsModule_ProvidesMessageUiUtilsFactory(UtilsModule module) {
    this.module = module;
  }

  @Override
  public MessageUiUtils get() {
    return providesMessageUiUtils(module);
  }

  public static UtilsModule_ProvidesMessageUiUtilsFactory create(UtilsModule module) {
    return new UtilsModule_ProvidesMessageUiUtilsFactory(module);
  }

  // Being static, this lets a component call it with only the module instance.
  // checkNotNullFromProvides throws NullPointerException on null. No instance is kept, so each
  // call creates a new MessageUiUtils.
  public static MessageUiUtils providesMessageUiUtils(UtilsModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesMessageUiUtils());
  }
}

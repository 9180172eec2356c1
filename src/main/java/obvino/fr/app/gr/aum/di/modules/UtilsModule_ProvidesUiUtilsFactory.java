/*
 * Wraps UtilsModule.providesUiUtils as a Dagger Factory. get() passes through the static helper,
 * which null-checks the module's result.
 */
package obvino.fr.app.gr.aum.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import obvino.fr.app.gr.aum.utils.UiUtils;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UtilsModule_ProvidesUiUtilsFactory implements Factory<UiUtils> {
  private final UtilsModule module;

  public UtilsModule_ProvidesUiUtilsFactory(UtilsModule module) {
    this.module = module;
  }

  @Override
  public UiUtils get() {
    return providesUiUtils(module);
  }

  public static UtilsModule_ProvidesUiUtilsFactory create(UtilsModule module) {
    return new UtilsModule_ProvidesUiUtilsFactory(module);
  }

  // Each call goes to the module and so returns a new UiUtils, as nothing is cached. A null result
  // throws NullPointerException.
  public static UiUtils providesUiUtils(UtilsModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesUiUtils());
  }
}

/*
 * Adapts AllApiModule.providesMyOneSignal to Dagger's Factory interface. get() delegates to the
 * static providesMyOneSignal, which calls the module method and rejects a null result.
 */
package obvino.fr.app.gr.aum.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import obvino.fr.app.gr.aum.composants.push.MyOneSignal;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AllApiModule_ProvidesMyOneSignalFactory implements Factory<MyOneSignal> {
  private final AllApiModule module;

  public AllApiModule_ProvidesMyOneSignalFactory(AllApiModule module) {
    this.module = module;
  }

  @Override
  public MyOneSignal get() {
    return providesMyOneSignal(module);
  }

  public static AllApiModule_ProvidesMyOneSignalFactory create(AllApiModule module) {
    return new AllApiModule_ProvidesMyOneSignalFactory(module);
  }

  // Because this is static, a component can call it with just the module instance.
  // checkNotNullFromProvides throws NullPointerException on a null result. This factory keeps no
  // cache, so each get() builds a new MyOneSignal unless something around it applies the scope.
  public static MyOneSignal providesMyOneSignal(AllApiModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesMyOneSignal());
  }
}

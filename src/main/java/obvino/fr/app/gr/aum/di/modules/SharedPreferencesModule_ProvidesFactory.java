/*
 * Turns SharedPreferencesModule.provides into a Dagger Factory for SharedPreferences. get() calls
 * the static provides helper, which invokes the module and fails fast on null.
 */
package obvino.fr.app.gr.aum.di.modules;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SharedPreferencesModule_ProvidesFactory implements Factory<SharedPreferences> {
  private final SharedPreferencesModule module;

  public SharedPreferencesModule_ProvidesFactory(SharedPreferencesModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    return provides(module);
  }

  public static SharedPreferencesModule_ProvidesFactory create(SharedPreferencesModule module) {
    return new SharedPreferencesModule_ProvidesFactory(module);
  }

  // checkNotNullFromProvides throws NullPointerException when the module returns null. The factory
  // stores only the module and keeps no result, so every call goes back to the module.
  public static SharedPreferences provides(SharedPreferencesModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provides());
  }
}

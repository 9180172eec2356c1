/*
 * Exposes TypefaceModule.provides as a Dagger Factory for Typeface. get() and the static helper
 * both call the module and reject a null font.
 */
package obvino.fr.app.gr.aum.di.modules;

import android.graphics.Typeface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TypefaceModule_ProvidesFactory implements Factory<Typeface> {
  private final TypefaceModule module;

  public TypefaceModule_ProvidesFactory(TypefaceModule module) {
    this.module = module;
  }

  @Override
  public Typeface get() {
    return provides(module);
  }

  public static TypefaceModule_ProvidesFactory create(TypefaceModule module) {
    return new TypefaceModule_ProvidesFactory(module);
  }

  // Each call reloads the font from assets through the module, because this factory caches
  // nothing. A null result throws NullPointerException.
  public static Typeface provides(TypefaceModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provides());
  }
}

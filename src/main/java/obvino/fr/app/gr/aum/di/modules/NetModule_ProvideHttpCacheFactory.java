/*
 * Exposes NetModule.provideHttpCache as a Dagger Factory for the OkHttp Cache. Both get() and the
 * static helper run the module method and reject a null result.
 */
package obvino.fr.app.gr.aum.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Cache;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetModule_ProvideHttpCacheFactory implements Factory<Cache> {
  private final NetModule module;

  public NetModule_ProvideHttpCacheFactory(NetModule module) {
    this.module = module;
  }

  @Override
  public Cache get() {
    return provideHttpCache(module);
  }

  public static NetModule_ProvideHttpCacheFactory create(NetModule module) {
    return new NetModule_ProvideHttpCacheFactory(module);
  }

  // A null Cache from the module raises NullPointerException here. The factory holds no instance,
  // so repeated calls reach the module each time.
  public static Cache provideHttpCache(NetModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideHttpCache());
  }
}

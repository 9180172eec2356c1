/*
 * Dagger members injector for UiUtils. It holds a Typeface provider and, on injectMembers, asks
 * the provider for a Typeface and writes it straight into the instance's mTypeface field.
 */
package obvino.fr.app.gr.aum.utils;

import android.graphics.Typeface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UiUtils_MembersInjector implements MembersInjector<UiUtils> {
  private final Provider<Typeface> mTypefaceProvider;

  public UiUtils_MembersInjector(
      Provider<Typeface> mTypefaceProvider) {
    this.mTypefaceProvider = mTypefaceProvider;
  }

  public static MembersInjector<UiUtils> create(Provider<Typeface> mTypefaceProvider) {
    return new UiUtils_MembersInjector(mTypefaceProvider);
  }

  @Override
  public void injectMembers(UiUtils instance) {
    injectMTypeface(instance, mTypefaceProvider.get());
  }

  public static void injectMTypeface(UiUtils instance, Typeface mTypeface) {
    // The direct field write compiles because mTypeface is package-private and this class shares
    // its package.
    instance.mTypeface = mTypeface;
  }
}

/*
 * Dagger implementation of IAppComponent with no bindings. The builder's appModule setter only
 * null-checks its argument, and build returns an instance that holds nothing but a reference to
 * itself.
 */
package obvino.fr.app.gr.aum.di.components;

import dagger.internal.Preconditions;

import obvino.fr.app.gr.aum.di.modules.AppModule;

public final class DaggerIAppComponent {
  private DaggerIAppComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Equivalent to builder().build().
   */
  public static IAppComponent create() {
    return new Builder().build();
  }

  @SuppressWarnings("ImmutableEnumChecker")
  public static final class Builder {
    private Builder() {
    }

    @Deprecated
    public Builder appModule(AppModule appModule) {
      Preconditions.checkNotNull(appModule);
      return this;
    }

    public IAppComponent build() {
      return new IAppComponentImpl();
    }
  }

  private static final class IAppComponentImpl implements IAppComponent {
    private final IAppComponentImpl iAppComponentImpl = this;

    private IAppComponentImpl() {
    }
  }
}

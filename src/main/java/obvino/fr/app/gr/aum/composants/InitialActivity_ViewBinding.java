/*
 * ButterKnife view binding for InitialActivity. The constructor looks up each required view in the
 * source view and assigns it to the activity's fields. It wires debounced click listeners on the
 * favorite and share buttons to SetFavApp and ShareStage. unbind reverses this: it nulls every
 * field and removes both listeners. The binding is single-use, so a second unbind throws.
 */
package obvino.fr.app.gr.aum.composants;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentContainerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import obvino.fr.app.gr.aum.R;

public class InitialActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private InitialActivity target;

  /**
   * Kept so unbind can detach its click listener without a new lookup.
   */
  private View btnFavoriteView;

  private View btnShareStageView;

  public InitialActivity_ViewBinding(InitialActivity target) {
    // Binds against the window's decor view, so the content view must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public InitialActivity_ViewBinding(final InitialActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException when the id is absent or the view has
    // another type, so the layout must contain every bound view.
    target.mIvBackground = Utils.findRequiredViewAsType(source, R.id.squelette_iv_background, "field 'mIvBackground'", ImageView.class);
    target.mMainActivityLL = Utils.findRequiredViewAsType(source, R.id.fond, "field 'mMainActivityLL'", RelativeLayout.class);
    target.mToolbartop = Utils.findRequiredViewAsType(source, R.id.toolbartop, "field 'mToolbartop'", RelativeLayout.class);
    target.mSearchview = Utils.findRequiredViewAsType(source, R.id.searchviewtoolbar, "field 'mSearchview'", SearchView.class);
    target.mImageApp = Utils.findRequiredViewAsType(source, R.id.imageapp, "field 'mImageApp'", ImageView.class);
    // Looked up as a plain View first so the same reference serves for the field, the listener and
    // the later unbind.
    view = Utils.findRequiredView(source, R.id.btn_favorite, "field 'mBtnFavorite' and method 'SetFavApp'");
    target.mBtnFavorite = Utils.castView(view, R.id.btn_favorite, "field 'mBtnFavorite'", ImageView.class);
    btnFavoriteView = view;
    // DebouncingOnClickListener drops extra clicks that arrive before the first has been handled,
    // so a double tap calls SetFavApp once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.SetFavApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share_stage, "field 'mBtnShareStage' and method 'ShareStage'");
    target.mBtnShareStage = Utils.castView(view, R.id.btn_share_stage, "field 'mBtnShareStage'", ImageView.class);
    btnShareStageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.ShareStage();
      }
    });
    target.mLogoToolbar = Utils.findRequiredViewAsType(source, R.id.logotoolbar, "field 'mLogoToolbar'", ImageView.class);
    target.mLogoToolbarblanc = Utils.findRequiredViewAsType(source, R.id.logotoolbarblanc, "field 'mLogoToolbarblanc'", ImageView.class);
    target.mTitreFeature = Utils.findRequiredViewAsType(source, R.id.titrefeature, "field 'mTitreFeature'", TextView.class);
    target.mFragmentContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'mFragmentContainer'", FragmentContainerView.class);
    target.title_section = Utils.findRequiredViewAsType(source, R.id.title_section, "field 'title_section'", TextView.class);
    target.mRlOpacity = Utils.findRequiredViewAsType(source, R.id.squelette_rl_background_opacity, "field 'mRlOpacity'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    InitialActivity target = this.target;
    // A second call finds target already null and fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so even a partial failure below leaves the binding marked as
    // unbound.
    this.target = null;

    target.mIvBackground = null;
    target.mMainActivityLL = null;
    target.mToolbartop = null;
    target.mSearchview = null;
    target.mImageApp = null;
    target.mBtnFavorite = null;
    target.mBtnShareStage = null;
    target.mLogoToolbar = null;
    target.mLogoToolbarblanc = null;
    target.mTitreFeature = null;
    target.mFragmentContainer = null;
    target.title_section = null;
    target.mRlOpacity = null;

    // Removing the listeners stops the views from keeping the activity reachable through their
    // anonymous click handlers.
    btnFavoriteView.setOnClickListener(null);
    btnFavoriteView = null;
    btnShareStageView.setOnClickListener(null);
    btnShareStageView = null;
  }
}

/*
 * Forwards the TextureView's surface-available callback to an injected EventBus as an
 * OnSurfaceTextureAvailableEvent that carries the SurfaceTexture. The size-changed and updated
 * callbacks do nothing.
 */
package obvino.fr.app.gr.aum.widgets;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.OnSurfaceTextureAvailableEvent;

public class MTextureViewListener implements TextureView.SurfaceTextureListener {

  /**
   * This stays null until members injection runs, so a callback before then throws
   * NullPointerException.
   */
  @Inject EventBus mEventBus;

  @Override public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    mEventBus.post(new OnSurfaceTextureAvailableEvent(surface));
  }

  @Override public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

  }

  @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    // Returning false tells TextureView not to release the SurfaceTexture.
    return false;
  }

  @Override public void onSurfaceTextureUpdated(SurfaceTexture surface) {

  }
}

package obvino.fr.app.gr.aum;

import android.graphics.SurfaceTexture;

/**
 * A TextureView's surface is ready to be drawn on.
 */
public class OnSurfaceTextureAvailableEvent {
    public final SurfaceTexture surface;

    public OnSurfaceTextureAvailableEvent(SurfaceTexture surface) {
        this.surface = surface;
    }
}

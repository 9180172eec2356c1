/*
 * Message object carrying one image Uri, which may be null.
 */
package obvino.fr.app.gr.aum.eventbus;

import android.net.Uri;

public class EventBusImage {
    public Uri data;

    public EventBusImage(Uri data) {
        this.data = data;
    }
}

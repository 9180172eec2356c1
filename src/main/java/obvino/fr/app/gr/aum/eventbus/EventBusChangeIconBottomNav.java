/*
 * Message object carrying a single bottom-navigation icon index.
 */
package obvino.fr.app.gr.aum.eventbus;

public class EventBusChangeIconBottomNav {
    public final int indexIcon;

    public EventBusChangeIconBottomNav(int indexIcon) {
        this.indexIcon = indexIcon;
    }
}

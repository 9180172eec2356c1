package obvino.fr.app.gr.aum.eventbus.discovery;

/**
 * True shows the pause overlay on the discovery card, false hides it.
 */
public class EventBusDiscoveryDisplayLayoutPlayPause {
    public final boolean enable;

    public EventBusDiscoveryDisplayLayoutPlayPause(boolean enable) {
        this.enable = enable;
    }
}

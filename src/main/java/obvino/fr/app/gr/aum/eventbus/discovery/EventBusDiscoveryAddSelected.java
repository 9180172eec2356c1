package obvino.fr.app.gr.aum.eventbus.discovery;

/**
 * Enables a button again (or locks it while saving). Without a type it means a search result was
 * chosen; type "validateBtn" targets the validate button of the screen on display.
 */
public class EventBusDiscoveryAddSelected {
    public boolean enable;
    public String type;

    public EventBusDiscoveryAddSelected(boolean enable) {
        this.enable = enable;
    }

    public EventBusDiscoveryAddSelected(boolean enable, String type) {
        this.enable = enable;
        this.type = type;
    }
}

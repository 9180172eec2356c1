/*
 * Message object carrying one mutable type string.
 */
package obvino.fr.app.gr.aum.eventbus;

public class EventBusPopUp {
    public String type;

    public EventBusPopUp(String type) {
        this.type = type;
    }
}

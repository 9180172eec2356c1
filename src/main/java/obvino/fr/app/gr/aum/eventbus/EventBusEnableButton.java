/*
 * Message object carrying one Boolean enable flag for a button.
 */
package obvino.fr.app.gr.aum.eventbus;

public class EventBusEnableButton {
    public Boolean enable = false;

    public EventBusEnableButton(Boolean enable) {
        this.enable = enable;
    }
}

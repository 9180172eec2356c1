/*
 * Message object with an optional type string; the no-argument constructor leaves it null.
 */
package obvino.fr.app.gr.aum.eventbus;

public class EventBusLogin {
    public final String type;

    public EventBusLogin() {
        this.type = null;
    }

    public EventBusLogin(String type) {
        this.type = type;
    }
}

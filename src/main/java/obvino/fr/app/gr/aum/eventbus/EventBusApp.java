/*
 * Message object carrying one ParseObject, fixed at construction.
 */
package obvino.fr.app.gr.aum.eventbus;

import com.parse.ParseObject;

public class EventBusApp {
    public final ParseObject app;

    public EventBusApp(ParseObject app) {
        this.app = app;
    }
}

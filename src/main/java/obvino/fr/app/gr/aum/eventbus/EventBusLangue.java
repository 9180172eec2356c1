/*
 * Message object carrying one ParseObject stored in the field Langue.
 */
package obvino.fr.app.gr.aum.eventbus;

import com.parse.ParseObject;

public class EventBusLangue {
    public ParseObject Langue;

    public EventBusLangue(ParseObject langue) {
        this.Langue = langue;
    }
}

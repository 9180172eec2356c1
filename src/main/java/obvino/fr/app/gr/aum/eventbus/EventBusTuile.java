/*
 * Message object carrying a list of ParseObjects, stored by reference and not copied.
 */
package obvino.fr.app.gr.aum.eventbus;

import com.parse.ParseObject;

import java.util.ArrayList;

public class EventBusTuile {
    public final ArrayList<ParseObject> listApps;

    public EventBusTuile(ArrayList<ParseObject> listApps) {
        this.listApps = listApps;
    }
}

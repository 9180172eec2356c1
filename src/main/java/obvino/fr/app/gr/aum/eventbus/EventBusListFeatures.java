/*
 * Message object carrying a list of ParseObjects, stored by reference and not copied.
 */
package obvino.fr.app.gr.aum.eventbus;

import com.parse.ParseObject;

import java.util.ArrayList;

public class EventBusListFeatures {
    public ArrayList<ParseObject> listFeatures;

    public EventBusListFeatures(ArrayList<ParseObject> listFeatures) {
        this.listFeatures = listFeatures;
    }
}

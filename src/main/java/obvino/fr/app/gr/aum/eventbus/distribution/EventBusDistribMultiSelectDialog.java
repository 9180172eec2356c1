package obvino.fr.app.gr.aum.eventbus.distribution;

import java.util.ArrayList;

/**
 * The codes checked in a multi-choice dialog. The list is passed by reference.
 */
public class EventBusDistribMultiSelectDialog {
    public ArrayList<String> multiCheckArray;

    public EventBusDistribMultiSelectDialog(ArrayList<String> multiCheckArray) {
        this.multiCheckArray = multiCheckArray;
    }
}

package obvino.fr.app.gr.aum.eventbus.promotion;

import java.util.ArrayList;

/**
 * The categories chosen for an influencer profile. The list is passed by reference.
 */
public class EventBusInfluencerEdit {
    public ArrayList<String> categoryList;

    public EventBusInfluencerEdit(ArrayList<String> categoryList) {
        this.categoryList = categoryList;
    }
}

package obvino.fr.app.gr.aum.eventbus.promotion;

/**
 * A deal changed state: position is its row in the tab numberTab, type the new state
 * ("accepted", "declined"...).
 */
public class EventBusPromotionDealsModif {
    public int position;
    public String type;
    public int numberTab;

    public EventBusPromotionDealsModif(int position, String type, int numberTab) {
        this.position = position;
        this.type = type;
        this.numberTab = numberTab;
    }
}

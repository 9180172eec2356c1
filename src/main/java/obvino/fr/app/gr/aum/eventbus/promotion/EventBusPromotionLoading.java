package obvino.fr.app.gr.aum.eventbus.promotion;

/**
 * True shows the deals loading spinner, false hides it.
 */
public class EventBusPromotionLoading {
    public final boolean toogleOn;

    public EventBusPromotionLoading(boolean toogleOn) {
        this.toogleOn = toogleOn;
    }
}

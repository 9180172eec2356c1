package obvino.fr.app.gr.aum.eventbus.distribution;

/**
 * True once the release data is loaded, so the distribution home can update its button.
 */
public class EventBusDistribReleaseData {
    public final boolean dataReturned;

    public EventBusDistribReleaseData(boolean dataReturned) {
        this.dataReturned = dataReturned;
    }
}

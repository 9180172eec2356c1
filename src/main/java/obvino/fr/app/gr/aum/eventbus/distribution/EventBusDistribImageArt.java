package obvino.fr.app.gr.aum.eventbus.distribution;

/**
 * Answer of the artwork check: okImage is true when the picked image may be uploaded. A null
 * okImage throws when a subscriber unboxes it.
 */
public class EventBusDistribImageArt {
    public String type;
    public Boolean okImage;
    public String uriDataString;

    public EventBusDistribImageArt(String type, Boolean okImage, String uriDataString) {
        this.type = type;
        this.okImage = okImage;
        this.uriDataString = uriDataString;
    }
}

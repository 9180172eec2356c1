package obvino.fr.app.gr.aum.eventbus.distribution;

import kaaes.spotify.webapi.android.models.Artist;

/**
 * A value chosen in a release screen, keyed by type. Each constructor fills one kind of value;
 * the others stay null or 0.
 */
public class EventBusDistribDataDetailsReturn {
    public String type;
    public String dataReturned;
    public String dataReturned2;
    public int intValue;
    public Artist spotifyArtist;

    public EventBusDistribDataDetailsReturn(String type, String dataReturned) {
        this.type = type;
        this.dataReturned = dataReturned;
    }

    public EventBusDistribDataDetailsReturn(String type, int intValue) {
        this.type = type;
        this.intValue = intValue;
    }

    public EventBusDistribDataDetailsReturn(String type, Artist spotifyArtist) {
        this.type = type;
        this.spotifyArtist = spotifyArtist;
    }
}

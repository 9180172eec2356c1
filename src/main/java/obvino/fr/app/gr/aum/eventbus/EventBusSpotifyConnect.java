/*
 * Message object carrying one Spotify Web API Artist model, which is not copied.
 */
package obvino.fr.app.gr.aum.eventbus;

import kaaes.spotify.webapi.android.models.Artist;

public class EventBusSpotifyConnect {
    public Artist spotifyArtist;

    public EventBusSpotifyConnect(Artist spotifyArtist) {
        this.spotifyArtist = spotifyArtist;
    }
}

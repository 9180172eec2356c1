// Stand-in for the kaaes Spotify Web API client's playlist entry.
package kaaes.spotify.webapi.android.models;

public class PlaylistTrack {
    public Track track;
}

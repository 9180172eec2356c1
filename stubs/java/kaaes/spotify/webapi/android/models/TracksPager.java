// Stand-in for the kaaes Spotify Web API client's track search result.
package kaaes.spotify.webapi.android.models;

public class TracksPager {
    public Pager<Track> tracks;
}

// Stand-in for the kaaes Spotify Web API client's artist search result.
package kaaes.spotify.webapi.android.models;

public class ArtistsPager {
    public Pager<Artist> artists;
}

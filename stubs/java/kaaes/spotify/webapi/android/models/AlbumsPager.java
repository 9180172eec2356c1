// Stand-in for the kaaes Spotify Web API client's album search result.
package kaaes.spotify.webapi.android.models;

public class AlbumsPager {
    public Pager<AlbumSimple> albums;
}

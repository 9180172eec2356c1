// Stand-in for the kaaes Spotify Web API client's simplified playlist model.
package kaaes.spotify.webapi.android.models;

public class PlaylistSimple {
    public String id;
    public String name;
}

// Stand-in for the kaaes Spotify Web API client's followers model.
package kaaes.spotify.webapi.android.models;

public class Followers {
    public int total;
}

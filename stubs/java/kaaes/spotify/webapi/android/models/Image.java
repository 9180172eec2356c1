// Stand-in for the kaaes Spotify Web API client's image model.
package kaaes.spotify.webapi.android.models;

public class Image {
    public String url;
}

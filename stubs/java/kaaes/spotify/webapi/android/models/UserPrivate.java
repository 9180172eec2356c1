// Stand-in for the kaaes Spotify Web API client's current-user model.
package kaaes.spotify.webapi.android.models;

public class UserPrivate {
    public String id;
}

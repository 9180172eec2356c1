// Stand-in for the kaaes Spotify Web API client's playlist model.
package kaaes.spotify.webapi.android.models;

public class Playlist extends PlaylistSimple {
}

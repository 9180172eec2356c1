// Stand-in for the kaaes Spotify Web API client's page of results.
package kaaes.spotify.webapi.android.models;

import java.util.List;

public class Pager<T> {
    public List<T> items;
}

// Stand-in for the kaaes Spotify Web API client's simplified artist model (as listed on a track).
package kaaes.spotify.webapi.android.models;

import java.util.Map;

public class ArtistSimple {
    public String id;
    public String name;
    public Map<String, String> external_urls;
}

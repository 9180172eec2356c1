// Stand-in for the kaaes Spotify Web API client's track model.
package kaaes.spotify.webapi.android.models;

import java.util.List;
import java.util.Map;

public class Track {
    public String id;
    public String name;
    public List<ArtistSimple> artists;
    public AlbumSimple album;
    public String preview_url;
    public Map<String, String> external_urls;
}

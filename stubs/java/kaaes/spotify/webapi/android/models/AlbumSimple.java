// Stand-in for the kaaes Spotify Web API client's simplified album model.
package kaaes.spotify.webapi.android.models;

import java.util.List;
import java.util.Map;

public class AlbumSimple {
    public String id;
    public String name;
    public List<Image> images;
    public Map<String, String> external_urls;
}

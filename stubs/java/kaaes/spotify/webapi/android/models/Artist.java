// Stand-in for the kaaes Spotify Web API client's full artist model.
package kaaes.spotify.webapi.android.models;

import java.util.List;

public class Artist extends ArtistSimple {
    public List<Image> images;
    public Followers followers;
}

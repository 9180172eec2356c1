// Stand-in for the kaaes Spotify Web API client's service: the endpoints the app uses (see CatalogueSpotifyService).
package kaaes.spotify.webapi.android;

import java.util.Map;

import kaaes.spotify.webapi.android.models.AlbumsPager;
import kaaes.spotify.webapi.android.models.ArtistsPager;
import kaaes.spotify.webapi.android.models.Pager;
import kaaes.spotify.webapi.android.models.Playlist;
import kaaes.spotify.webapi.android.models.PlaylistSimple;
import kaaes.spotify.webapi.android.models.PlaylistTrack;
import kaaes.spotify.webapi.android.models.TracksPager;
import kaaes.spotify.webapi.android.models.UserPrivate;
import retrofit.Callback;

/**
 * Unlike the library's interface, this stub declares only the endpoints listed and has no Retrofit
 * request annotations, so calls are served by CatalogueSpotifyService rather than HTTP requests.
 */
public interface SpotifyService {

    void searchArtists(String q, Callback<ArtistsPager> callback);

    /** Options: "limit" (default 20). */
    void searchArtists(String q, Map<String, Object> options, Callback<ArtistsPager> callback);

    void searchTracks(String q, Map<String, Object> options, Callback<TracksPager> callback);

    void searchAlbums(String q, Map<String, Object> options, Callback<AlbumsPager> callback);

    void getMe(Callback<UserPrivate> callback);

    void getPlaylists(String userId, Callback<Pager<PlaylistSimple>> callback);

    /** Body: "name". */
    void createPlaylist(String userId, Map<String, Object> body, Callback<Playlist> callback);

    /** Query parameters: "uris", comma-separated "spotify:track:<id>". */
    void addTracksToPlaylist(String userId, String playlistId, Map<String, Object> queryParameters, Map<String, Object> body,
            Callback<Pager<PlaylistTrack>> callback);
}

// Stand-in for the Spotify Web API behind the kaaes client, which can't be had here. Searches answer from the
// catalogue file named by the system property "spotify.catalogue" (default stubs/spotify-catalogue.json,
// relative to the working directory): the entries whose name, or an artist's name, contains the query,
// case-insensitively. Searches need no token, since the accounts service that hands out the app's token can't
// be had either. The user endpoints need the user's token (else HTTP 401); the user's id is derived from it and
// the playlists are kept in memory. Callbacks run on the main looper.
package kaaes.spotify.webapi.android;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import kaaes.spotify.webapi.android.models.AlbumSimple;
import kaaes.spotify.webapi.android.models.AlbumsPager;
import kaaes.spotify.webapi.android.models.Artist;
import kaaes.spotify.webapi.android.models.ArtistSimple;
import kaaes.spotify.webapi.android.models.ArtistsPager;
import kaaes.spotify.webapi.android.models.Pager;
import kaaes.spotify.webapi.android.models.Playlist;
import kaaes.spotify.webapi.android.models.PlaylistSimple;
import kaaes.spotify.webapi.android.models.PlaylistTrack;
import kaaes.spotify.webapi.android.models.Track;
import kaaes.spotify.webapi.android.models.TracksPager;
import kaaes.spotify.webapi.android.models.UserPrivate;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

class CatalogueSpotifyService implements SpotifyService {

    private static final int DEFAULT_LIMIT = 20;
    private static final String API = "https://api.spotify.com/v1/";

    /** Playlists by user id, and the entries of each playlist by playlist id. */
    private static final Map<String, List<Playlist>> playlists = new HashMap<>();
    private static final Map<String, List<PlaylistTrack>> playlistTracks = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private final SpotifyApi api;

    CatalogueSpotifyService(SpotifyApi api) {
        this.api = api;
    }

    /** The catalogue file's content. */
    private static class Catalogue {
        List<Artist> artists;
        List<Track> tracks;
    }

    private interface Request<T> {
        T answer(String url);
    }

    private <T> void call(String url, Callback<T> callback, Request<T> request) {
        try {
            // The answer is computed on the calling thread, catalogue read included, and only the
            // callback is posted; Retrofit runs requests on a background executor.
            T result = request.answer(url);
            byte[] body = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
            // Always 200 here; the Web API answers 201 Created for a new playlist or added tracks.
            Response response = new Response(url, 200, "OK", Collections.emptyList(),
                    new TypedByteArray("application/json; charset=utf-8", body));
            mainHandler.post(() -> callback.success(result, response));
        } catch (RetrofitError error) {
            mainHandler.post(() -> callback.failure(error));
        }
    }

    private static RetrofitError httpError(String url, int status, String reason) {
        // No body here; the Web API sends a JSON error object with status and message.
        return RetrofitError.httpError(url, new Response(url, status, reason, Collections.emptyList(), null), null, null);
    }

    private Catalogue catalogue(String url) {
        String path = System.getProperty("spotify.catalogue", "stubs/spotify-catalogue.json");
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, Catalogue.class);
        } catch (IOException e) {
            throw RetrofitError.networkError(url, e);
        }
    }

    private static String searchUrl(String q, String type) {
        return Uri.parse(API + "search").buildUpon()
                .appendQueryParameter("q", q).appendQueryParameter("type", type).build().toString();
    }

    private static boolean matches(String name, String q) {
        return name != null && q != null && name.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT));
    }

    private static boolean matchesArtist(Track track, String q) {
        for (ArtistSimple artist : track.artists) {
            if (matches(artist.name, q)) {
                return true;
            }
        }
        return false;
    }

    private static <T> Pager<T> page(List<T> found, Map<String, Object> options) {
        Object limit = options.get("limit");
        int max = limit instanceof Number ? ((Number) limit).intValue() : DEFAULT_LIMIT;
        Pager<T> pager = new Pager<>();
        // Only limit is read and only items is set: offset is ignored, and total, next and
        // previous stay unset, unlike Web API paging; 30 matches with limit 5 give the first 5.
        pager.items = new ArrayList<>(found.subList(0, Math.min(max, found.size())));
        return pager;
    }

    @Override
    public void searchArtists(String q, Callback<ArtistsPager> callback) {
        searchArtists(q, Collections.emptyMap(), callback);
    }

    @Override
    public void searchArtists(String q, Map<String, Object> options, Callback<ArtistsPager> callback) {
        call(searchUrl(q, "artist"), callback, url -> {
            List<Artist> found = new ArrayList<>();
            for (Artist artist : catalogue(url).artists) {
                if (matches(artist.name, q)) {
                    found.add(artist);
                }
            }
            ArtistsPager result = new ArtistsPager();
            result.artists = page(found, options);
            return result;
        });
    }

    @Override
    public void searchTracks(String q, Map<String, Object> options, Callback<TracksPager> callback) {
        call(searchUrl(q, "track"), callback, url -> {
            List<Track> found = new ArrayList<>();
            for (Track track : catalogue(url).tracks) {
                if (matches(track.name, q) || matchesArtist(track, q)) {
                    found.add(track);
                }
            }
            TracksPager result = new TracksPager();
            result.tracks = page(found, options);
            return result;
        });
    }

    @Override
    public void searchAlbums(String q, Map<String, Object> options, Callback<AlbumsPager> callback) {
        call(searchUrl(q, "album"), callback, url -> {
            Map<String, AlbumSimple> found = new LinkedHashMap<>();
            for (Track track : catalogue(url).tracks) {
                if (matches(track.album.name, q) || matchesArtist(track, q)) {
                    found.put(track.album.id, track.album);
                }
            }
            AlbumsPager result = new AlbumsPager();
            result.albums = page(new ArrayList<>(found.values()), options);
            return result;
        });
    }

    private String userId(String url) {
        if (api.accessToken == null || api.accessToken.isEmpty()) {
            throw httpError(url, 401, "Unauthorized");
        }
        return "user-" + Integer.toHexString(api.accessToken.hashCode());
    }

    @Override
    public void getMe(Callback<UserPrivate> callback) {
        call(API + "me", callback, url -> {
            UserPrivate me = new UserPrivate();
            // Only id is set; the Web API's profile also carries display name, country and more.
            me.id = userId(url);
            return me;
        });
    }

    @Override
    public void getPlaylists(String userId, Callback<Pager<PlaylistSimple>> callback) {
        call(API + "users/" + userId + "/playlists", callback, url -> {
            userId(url);
            Pager<PlaylistSimple> result = new Pager<>();
            synchronized (playlists) {
                // All of them come in one page; the Web API pages a user's playlists, 20 by
                // default.
                result.items = new ArrayList<>(playlists.getOrDefault(userId, Collections.emptyList()));
            }
            return result;
        });
    }

    @Override
    public void createPlaylist(String userId, Map<String, Object> body, Callback<Playlist> callback) {
        call(API + "users/" + userId + "/playlists", callback, url -> {
            if (!userId.equals(userId(url))) {
                throw httpError(url, 403, "Forbidden");
            }
            Playlist playlist = new Playlist();
            // The id is 22 hex characters, where Web API ids are base-62; only id and name are
            // set, not owner, uri or tracks.
            playlist.id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
            playlist.name = (String) body.get("name");
            synchronized (playlists) {
                playlists.computeIfAbsent(userId, id -> new ArrayList<>()).add(playlist);
                playlistTracks.put(playlist.id, new ArrayList<>());
            }
            return playlist;
        });
    }

    @Override
    public void addTracksToPlaylist(String userId, String playlistId, Map<String, Object> queryParameters, Map<String, Object> body,
            Callback<Pager<PlaylistTrack>> callback) {
        call(API + "users/" + userId + "/playlists/" + playlistId + "/tracks", callback, url -> {
            if (!userId.equals(userId(url))) {
                throw httpError(url, 403, "Forbidden");
            }
            List<PlaylistTrack> added = new ArrayList<>();
            for (String uri : String.valueOf(queryParameters.get("uris")).split(",")) {
                PlaylistTrack entry = new PlaylistTrack();
                for (Track track : catalogue(url).tracks) {
                    if (uri.trim().equals("spotify:track:" + track.id)) {
                        entry.track = track;
                    }
                }
                if (entry.track == null) {
                    throw httpError(url, 400, "Bad Request");
                }
                added.add(entry);
            }
            Pager<PlaylistTrack> result = new Pager<>();
            synchronized (playlists) {
                List<PlaylistTrack> entries = playlistTracks.get(playlistId);
                if (entries == null || playlists.getOrDefault(userId, Collections.emptyList()).stream()
                        .noneMatch(playlist -> playlist.id.equals(playlistId))) {
                    throw httpError(url, 404, "Not Found");
                }
                // Always appended; the position parameter the Web API accepts is ignored.
                entries.addAll(added);
                // The Web API answers with a snapshot id, not the playlist's entries.
                result.items = new ArrayList<>(entries);
            }
            return result;
        });
    }
}

/*
 * Runs one Spotify search through the service of the given SpotifyHelper and passes the results to
 * the fragment. The public overload starts with nbRetry 0. A local callback class builds result
 * rows with newResult and hands them to deliver, which posts to the main thread. When a search
 * fails, the callback asks the helper for a new client-credential token. The helper then calls the
 * package-private overload again with nbRetry 1, so each search gets at most one retry.
 */
package obvino.fr.app.gr.aum.composants.spotify;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kaaes.spotify.webapi.android.SpotifyService;
import kaaes.spotify.webapi.android.models.AlbumSimple;
import kaaes.spotify.webapi.android.models.AlbumsPager;
import kaaes.spotify.webapi.android.models.Artist;
import kaaes.spotify.webapi.android.models.ArtistSimple;
import kaaes.spotify.webapi.android.models.ArtistsPager;
import kaaes.spotify.webapi.android.models.Image;
import kaaes.spotify.webapi.android.models.Track;
import kaaes.spotify.webapi.android.models.TracksPager;

import obvino.fr.app.gr.aum.composants.discovery.FragmentGeneralDiscovery;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

/**
 * Searches Spotify for tracks, albums or artists ("track", "album", "artist"; anything else
 * counts as "track") and gives the results to the fragment: initListTrack starts a new list
 * unless addToList is true, then updateListTrackData shows them, on the main thread.
 */
public class SearchItemSpotify {

    /**
     * Only the limit is sent and no offset, so every call asks for the first 20 matches of its
     * query.
     */
    private static final int LIMIT = 20;

    public void searchItemSpotify(String query, String type, FragmentGeneralDiscovery fragment, Boolean addToList, SpotifyHelper spotifyHelper) {
        // nbRetry 0 means no retry has been made yet, so the first failure may still fetch a
        // token.
        searchItemSpotify(query, type, fragment, addToList, spotifyHelper, 0);
    }

    /**
     * A failed search gets a new token and runs once more (nbRetry 1); a second failure shows no
     * results.
     */
    void searchItemSpotify(String query, String type, FragmentGeneralDiscovery fragment, Boolean addToList, SpotifyHelper spotifyHelper, int nbRetry) {
        // Turns one page of results into SpotifyResulModel items for the fragment.
        abstract class SearchCallback<T> implements Callback<T> {
            abstract void addResults(T pager, ArrayList<SpotifyResulModel> results);

            @Override
            public void success(T pager, Response response) {
                ArrayList<SpotifyResulModel> results = new ArrayList<>();
                addResults(pager, results);
                deliver(fragment, results, addToList);
            }

            @Override
            public void failure(RetrofitError error) {
                Timber.i("spotify search error " + error);
                // With nbRetry 0, getClientCredentialToken runs the search again with nbRetry 1,
                // even when its token request fails. A failure at nbRetry 1 delivers an empty
                // list, so the fragment shows no results. When addToList is false, its list is
                // also cleared.
                if (nbRetry == 0) {
                    spotifyHelper.getClientCredentialToken(spotifyHelper, query, type, fragment, addToList, 1);
                } else {
                    deliver(fragment, new ArrayList<>(), addToList);
                }
            }
        }

        // The service uses whatever token the helper last stored in its client-credential API.
        SpotifyService service = spotifyHelper.getSpotifyApiClientCredential().getService();
        Map<String, Object> options = new HashMap<>();
        options.put("limit", LIMIT);

        // The type is compared case-sensitively, so "Album" falls through to the track search.
        if ("album".equals(type)) {
            service.searchAlbums(query, options, new SearchCallback<AlbumsPager>() {
                @Override
                void addResults(AlbumsPager albumsPager, ArrayList<SpotifyResulModel> results) {
                    for (AlbumSimple album : albumsPager.albums.items) {
                        // Albums and artists get an empty artist name; only tracks fill it.
                        results.add(newResult("album", album.id, album.name, "", album.images, album.external_urls, null));
                    }
                }
            });
        } else if ("artist".equals(type)) {
            service.searchArtists(query, options, new SearchCallback<ArtistsPager>() {
                @Override
                void addResults(ArtistsPager artistsPager, ArrayList<SpotifyResulModel> results) {
                    for (Artist artist : artistsPager.artists.items) {
                        results.add(newResult("artist", artist.id, artist.name, "", artist.images, artist.external_urls, null));
                    }
                }
            });
        } else {
            service.searchTracks(query, options, new SearchCallback<TracksPager>() {
                @Override
                void addResults(TracksPager tracksPager, ArrayList<SpotifyResulModel> results) {
                    for (Track track : tracksPager.tracks.items) {
                        // For a track by A and B, this gives "A, B". A track with no artists gets
                        // "".
                        List<String> artistNames = new ArrayList<>();
                        for (ArtistSimple artist : track.artists) {
                            artistNames.add(artist.name);
                        }
                        // A track without an album gets no image, because newResult skips null
                        // images.
                        results.add(newResult("track", track.id, track.name, String.join(", ", artistNames),
                                track.album != null ? track.album.images : null, track.external_urls, track.preview_url));
                    }
                }
            });
        }
    }

    /**
     * Albums and artists have no preview: their Spotify link stands in for it, so that the row
     * can be chosen.
     */
    private SpotifyResulModel newResult(String type, String id, String name, String artistName, List<Image> images, Map<String, String> externalUrls, String previewUrl) {
        SpotifyResulModel result = new SpotifyResulModel();
        result.setType(type);
        result.setId(id);
        result.setName(name);
        result.setArtistName(artistName);
        // Only the first image of the list is kept. A null or empty list leaves the image URL
        // unset.
        if (images != null && !images.isEmpty()) {
            result.setImgUrl(images.get(0).url);
        }
        if (externalUrls != null) {
            result.setExternalUrl(externalUrls.get("spotify"));
        }
        // A track's preview URL may be null. For albums and artists, this is the Spotify link,
        // which is null when externalUrls is null.
        result.setPreviewUrl(type.equals("track") ? previewUrl : result.getExternalUrl());
        return result;
    }

    private void deliver(FragmentGeneralDiscovery fragment, ArrayList<SpotifyResulModel> results, Boolean addToList) {
        // Each call posts on a new Handler bound to the main looper, so the fragment's list
        // methods always run on the UI thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            // The screen may have been left while Spotify answered.
            if (fragment.isAdded()) {
                // A null addToList counts as false: the list starts again before the results are
                // shown.
                if (addToList == null || !addToList) {
                    fragment.initListTrack();
                }
                fragment.updateListTrackData(results);
            }
        });
    }
}

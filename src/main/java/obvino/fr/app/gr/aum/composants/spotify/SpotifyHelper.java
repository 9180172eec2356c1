package obvino.fr.app.gr.aum.composants.spotify;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.parse.ParseObject;
import com.spotify.sdk.android.auth.AuthorizationClient;
import com.spotify.sdk.android.auth.AuthorizationRequest;
import com.spotify.sdk.android.auth.AuthorizationResponse;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kaaes.spotify.webapi.android.SpotifyApi;
import kaaes.spotify.webapi.android.SpotifyService;
import kaaes.spotify.webapi.android.models.Pager;
import kaaes.spotify.webapi.android.models.Playlist;
import kaaes.spotify.webapi.android.models.PlaylistSimple;
import kaaes.spotify.webapi.android.models.PlaylistTrack;
import kaaes.spotify.webapi.android.models.UserPrivate;

import okhttp3.Call;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.DiscoveryAPI;
import obvino.fr.app.gr.aum.composants.discovery.FragmentGeneralDiscovery;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.di.app.MyApplication;

import retrofit.Callback;
import retrofit.RetrofitError;

import timber.log.Timber;

/**
 * Access to Spotify. Searches use the app's own client-credential token; adding a track to a
 * playlist uses the token of the user, got through the Spotify login (request code 1337, whose
 * answer the activity hands back through setTokenSpotifyUser, initSpotifyService and
 * checkCurrentUser). Parcelable so it can travel in a fragment's arguments with its token.
 */
public class SpotifyHelper implements Parcelable {

    private static final String CLIENT_ID = "YOUR_SPOTIFY_CLIENT_ID";
    private static final String REDIRECT_URI = "YOUR_SPOTIFY_REDIRECT_URI";
    public static final int REQUEST_CODE = 1337;
    private static final String URL_TOKEN = "https://accounts.spotify.com/api/token";

    /**
     * The user's token and the date it expires.
     */
    public static String tokenSpotifyUser;
    private static Date validityDateToken;
    /**
     * The track to add to the user's playlist, and the discovery it comes from.
     */
    public static String idTrackToAdd;
    public static ParseObject discoveryToAdd;

    private String clientCredentialToken;
    private long clientCredentialValidity;
    private final SpotifyApi spotifyApiClientCredential = new SpotifyApi();
    private SpotifyService spotifyServiceUser;

    public SpotifyHelper() {
    }

    public static void setTokenSpotifyUser(String token) {
        tokenSpotifyUser = token;
    }

    public static void setValidityDateToken(Date date) {
        validityDateToken = date;
    }

    /**
     * The API for searches; its token is set once getClientCredentialToken got one.
     */
    public SpotifyApi getSpotifyApiClientCredential() {
        return spotifyApiClientCredential;
    }

    /**
     * True while the client-credential token is valid.
     */
    public boolean checkClientCredentialsToken() {
        return clientCredentialToken != null && System.currentTimeMillis() < clientCredentialValidity;
    }

    /**
     * Asks Spotify for a client-credential token (with the app's secret from the "Config"
     * settings) and stores it in spotifyHelper. When a search is given (query, its type, the
     * fragment showing its results), the search runs again once the request has ended;
     * nbRetry counts the tries made so far.
     */
    public void getClientCredentialToken(SpotifyHelper spotifyHelper, String query, String typeResult, FragmentGeneralDiscovery fragment, Boolean addToList, int nbRetry) {
        String secret = MyApplication.sContext.getSharedPreferences("Config", Context.MODE_PRIVATE).getString("SpotifyClientSecret", "");
        Request request = new Request.Builder()
                .url(URL_TOKEN)
                .header("Authorization", Credentials.basic(CLIENT_ID, secret))
                .post(new FormBody.Builder().add("grant_type", "client_credentials").build())
                .build();
        new OkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Timber.i("spotify token error " + e);
                searchAgain();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    spotifyHelper.clientCredentialToken = json.getString("access_token");
                    spotifyHelper.clientCredentialValidity = System.currentTimeMillis() + json.getLong("expires_in") * 1000;
                    spotifyHelper.spotifyApiClientCredential.setAccessToken(spotifyHelper.clientCredentialToken);
                } catch (JSONException e) {
                    Timber.i("spotify token error " + e);
                } finally {
                    response.close();
                }
                searchAgain();
            }

            private void searchAgain() {
                if (query != null && fragment != null) {
                    new SearchItemSpotify().searchItemSpotify(query, typeResult, fragment, addToList, spotifyHelper, nbRetry);
                }
            }
        });
    }

    /**
     * Opens the Spotify login; the activity receives its answer with request code 1337.
     */
    public void launchAuthUserFlow(Activity activity) {
        AuthorizationRequest request = new AuthorizationRequest.Builder(CLIENT_ID, AuthorizationResponse.Type.TOKEN, REDIRECT_URI)
                .setScopes(new String[]{"user-read-private", "playlist-read-private", "playlist-modify-public", "playlist-modify-private"})
                .build();
        AuthorizationClient.openLoginActivity(activity, REQUEST_CODE, request);
    }

    /**
     * Adds idTrackToAdd to the user's playlist, after a Spotify login when the user has no valid
     * token yet.
     */
    public void lauchProcessAddToPlaylist(Activity activity) {
        if (tokenSpotifyUser != null && validityDateToken != null && validityDateToken.after(new Date())) {
            initSpotifyService();
            checkCurrentUser();
        } else {
            launchAuthUserFlow(activity);
        }
    }

    public void initSpotifyService() {
        SpotifyApi api = new SpotifyApi();
        api.setAccessToken(tokenSpotifyUser);
        spotifyServiceUser = api.getService();
    }

    /**
     * Reads who the user is, then adds the waiting track, if any, to the user's playlist.
     */
    public void checkCurrentUser() {
        if (spotifyServiceUser == null) {
            return;
        }
        spotifyServiceUser.getMe(new Callback<UserPrivate>() {
            @Override
            public void success(UserPrivate user, retrofit.client.Response response) {
                if (idTrackToAdd != null) {
                    addTrackToUserPlaylist(user.id);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Timber.i("spotify user error " + error);
            }
        });
    }

    /**
     * The playlist made for the user is found by its name, and created the first time.
     */
    private void addTrackToUserPlaylist(String userId) {
        String playlistName = MyApplication.sContext.getString(R.string.app_name) + " discoveries";
        spotifyServiceUser.getPlaylists(userId, new PlaylistCallback<Pager<PlaylistSimple>>() {
            @Override
            public void success(Pager<PlaylistSimple> playlists, retrofit.client.Response response) {
                for (PlaylistSimple playlist : playlists.items) {
                    if (playlistName.equals(playlist.name)) {
                        addTrack(userId, playlist.id, playlistName);
                        return;
                    }
                }
                Map<String, Object> body = new HashMap<>();
                body.put("name", playlistName);
                body.put("public", false);
                spotifyServiceUser.createPlaylist(userId, body, new PlaylistCallback<Playlist>() {
                    @Override
                    public void success(Playlist playlist, retrofit.client.Response response) {
                        addTrack(userId, playlist.id, playlistName);
                    }
                });
            }
        });
    }

    /**
     * Once added, the discovery counts one more playlist for its stage.
     */
    private void addTrack(String userId, String playlistId, String playlistName) {
        Map<String, Object> queryParameters = new HashMap<>();
        queryParameters.put("uris", "spotify:track:" + idTrackToAdd);
        spotifyServiceUser.addTracksToPlaylist(userId, playlistId, queryParameters, new HashMap<>(), new PlaylistCallback<Pager<PlaylistTrack>>() {
            @Override
            public void success(Pager<PlaylistTrack> tracks, retrofit.client.Response response) {
                DiscoveryAPI.incrementPlaylistIn(discoveryToAdd);
                idTrackToAdd = null;
                discoveryToAdd = null;
                EventBus.getDefault().post(new SnackbarToShowEvent("Track added to your playlist " + playlistName));
            }
        });
    }

    /**
     * Any failing step of adding the track tells the user.
     */
    private abstract static class PlaylistCallback<T> implements Callback<T> {
        @Override
        public void failure(RetrofitError error) {
            Timber.i("spotify playlist error " + error);
            EventBus.getDefault().post(new SnackbarToShowEvent("Oops, Something went wrong, please try again"));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientCredentialToken);
        dest.writeLong(clientCredentialValidity);
    }

    public static final Creator<SpotifyHelper> CREATOR = new Creator<SpotifyHelper>() {
        @Override
        public SpotifyHelper createFromParcel(Parcel in) {
            SpotifyHelper spotifyHelper = new SpotifyHelper();
            spotifyHelper.clientCredentialToken = in.readString();
            spotifyHelper.clientCredentialValidity = in.readLong();
            spotifyHelper.spotifyApiClientCredential.setAccessToken(spotifyHelper.clientCredentialToken);
            return spotifyHelper;
        }

        @Override
        public SpotifyHelper[] newArray(int size) {
            return new SpotifyHelper[size];
        }
    };
}

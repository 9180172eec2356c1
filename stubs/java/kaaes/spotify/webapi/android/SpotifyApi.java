// Stand-in for the kaaes Spotify Web API client: holds the access token; its service is CatalogueSpotifyService.
package kaaes.spotify.webapi.android;

public class SpotifyApi {

    String accessToken;

    private final SpotifyService service = new CatalogueSpotifyService(this);

    public SpotifyApi setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public SpotifyService getService() {
        return service;
    }
}

// Stand-in for the Spotify Android auth library's authorization response.
package com.spotify.sdk.android.auth;

public class AuthorizationResponse {

    /**
     * The library's enum also has CODE and UNKNOWN.
     */
    public enum Type {
        TOKEN,
        ERROR,
        EMPTY
    }

    private final Type type;
    private final String accessToken;
    private final int expiresIn;
    private final String error;

    AuthorizationResponse(Type type, String accessToken, int expiresIn, String error) {
        this.type = type;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.error = error;
    }

    public Type getType() {
        return type;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** Seconds the access token stays valid. */
    public int getExpiresIn() {
        return expiresIn;
    }

    public String getError() {
        return error;
    }
}

// Stand-in for the Spotify Android auth library's authorization request (client id, response type,
// redirect URI, scopes), as the Spotify accounts authorize URL.
package com.spotify.sdk.android.auth;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

public class AuthorizationRequest {

    private final Uri uri;

    private AuthorizationRequest(Uri uri) {
        this.uri = uri;
    }

    Uri toUri() {
        return uri;
    }

    public static class Builder {

        private final Uri.Builder uri;
        private String[] scopes;

        /**
         * No checks here; the library's Builder throws IllegalArgumentException on a null client
         * id or response type, or an empty redirect URI.
         */
        public Builder(String clientId, AuthorizationResponse.Type responseType, String redirectUri) {
            uri = Uri.parse("https://accounts.spotify.com/authorize").buildUpon()
                    .appendQueryParameter("client_id", clientId)
                    .appendQueryParameter("response_type", responseType.name().toLowerCase(Locale.ROOT))
                    .appendQueryParameter("redirect_uri", redirectUri);
        }

        public Builder setScopes(String[] scopes) {
            this.scopes = scopes;
            return this;
        }

        public AuthorizationRequest build() {
            if (scopes != null) {
                uri.appendQueryParameter("scope", TextUtils.join(" ", scopes));
            }
            return new AuthorizationRequest(uri.build());
        }
    }
}

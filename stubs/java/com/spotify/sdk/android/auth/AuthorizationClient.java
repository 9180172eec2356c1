// Stand-in for the Spotify Android auth library's client. The Spotify accounts service can't be had here:
// openLoginActivity starts a VIEW intent on the authorize URL for a result, and getResponse reads the
// result intent's extras "access_token" (+ "expires_in", seconds) or "error".
package com.spotify.sdk.android.auth;

import android.app.Activity;
import android.content.Intent;

public class AuthorizationClient {

    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_EXPIRES_IN = "expires_in";
    public static final String EXTRA_ERROR = "error";

    private AuthorizationClient() {
    }

    public static void openLoginActivity(Activity activity, int requestCode, AuthorizationRequest request) {
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, request.toUri()), requestCode);
    }

    public static AuthorizationResponse getResponse(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return new AuthorizationResponse(AuthorizationResponse.Type.EMPTY, null, 0, null);
        }
        String error = intent.getStringExtra(EXTRA_ERROR);
        if (error != null) {
            return new AuthorizationResponse(AuthorizationResponse.Type.ERROR, null, 0, error);
        }
        String accessToken = intent.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (accessToken != null) {
            return new AuthorizationResponse(AuthorizationResponse.Type.TOKEN, accessToken, intent.getIntExtra(EXTRA_EXPIRES_IN, 0), null);
        }
        return new AuthorizationResponse(AuthorizationResponse.Type.EMPTY, null, 0, null);
    }
}

// Stand-in for the Intercom Android SDK client (support chat and analytics): keeps the user it is told about, shows nothing.
package io.intercom.android.sdk;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {

    private static Intercom client = new Intercom();

    private String userId;
    private final Map<String, Object> attributes = new HashMap<>();

    public static void initialize(Application application, String apiKey, String appId) {
        client = new Intercom();
    }

    public static Intercom client() {
        return client;
    }

    public void registerIdentifiedUser(Registration registration) {
        login(registration);
    }

    public void loginIdentifiedUser(Registration registration, IntercomStatusCallback callback) {
        login(registration);
        callback.onSuccess();
    }

    private void login(Registration registration) {
        if (!Objects.equals(registration.getUserId(), userId)) {
            attributes.clear();
        }
        userId = registration.getUserId();
    }

    /** Fails when no user is logged in, as the service does. */
    public void updateUser(UserAttributes userAttributes, IntercomStatusCallback callback) {
        if (userId == null) {
            callback.onFailure(new IntercomError("No user is logged in"));
        } else {
            attributes.putAll(userAttributes.getAttributes());
            callback.onSuccess();
        }
    }

    public void logout() {
        userId = null;
        attributes.clear();
    }

    /** The logged-in user's id, or null. */
    public String getUserId() {
        return userId;
    }

    /** The attributes sent for the logged-in user. */
    public Map<String, Object> getUserAttributes() {
        return attributes;
    }

    public void displayMessageComposer() {
    }

    public void displayArticle(String articleId) {
    }

    public void handlePushMessage() {
    }
}

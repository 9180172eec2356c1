// Stand-in for the Intercom Android SDK's error passed to IntercomStatusCallback.onFailure.
package io.intercom.android.sdk;

public class IntercomError {

    private final String errorMessage;

    public IntercomError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorMessage;
    }
}

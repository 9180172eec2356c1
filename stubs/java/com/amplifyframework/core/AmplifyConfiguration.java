// Stand-in for AWS Amplify's configuration. It reads nothing: the stand-in categories need no settings.
package com.amplifyframework.core;

import android.content.Context;

import com.amplifyframework.AmplifyException;

public class AmplifyConfiguration {

    private AmplifyConfiguration() {
    }

    public static Builder builder(Context context) throws AmplifyException {
        return new Builder();
    }

    public static class Builder {

        public Builder devMenuEnabled(boolean devMenuEnabled) {
            return this;
        }

        public AmplifyConfiguration build() {
            return new AmplifyConfiguration();
        }
    }
}

// Stand-in for AWS Amplify's REST request options (path and body).
package com.amplifyframework.api.rest;

/**
 * Holds only a path and a body; Amplify's class also takes headers and query parameters.
 */
public class RestOptions {

    private final String path;
    private final byte[] data;

    private RestOptions(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }

    public static class Builder {

        private String path;
        private byte[] data;

        public Builder addPath(String path) {
            this.path = path;
            return this;
        }

        public Builder addBody(byte[] data) {
            this.data = data;
            return this;
        }

        public RestOptions build() {
            return new RestOptions(path, data);
        }
    }
}

// Stand-in for AWS Amplify's upload options (the app uses the defaults).
package com.amplifyframework.storage.options;

public class StorageUploadInputStreamOptions {

    private StorageUploadInputStreamOptions() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        public StorageUploadInputStreamOptions build() {
            return new StorageUploadInputStreamOptions();
        }
    }
}

// Stand-in for AWS Amplify's upload result.
package com.amplifyframework.storage.result;

public class StorageUploadResult {

    private final String key;

    public StorageUploadResult(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}

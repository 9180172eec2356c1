// Stand-in for AWS Amplify's result of an input-stream upload.
package com.amplifyframework.storage.result;

public class StorageUploadInputStreamResult extends StorageUploadResult {

    public StorageUploadInputStreamResult(String key) {
        super(key);
    }
}

// Stand-in for AWS Amplify's upload operation handle (the app keeps none).
package com.amplifyframework.storage.operation;

public class StorageUploadInputStreamOperation<R> {
}

// Stand-in for AWS Amplify's remove operation handle (the app keeps none).
package com.amplifyframework.storage.operation;

public class StorageRemoveOperation<R> {
}

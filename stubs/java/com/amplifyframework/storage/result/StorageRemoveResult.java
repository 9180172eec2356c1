// Stand-in for AWS Amplify's remove result.
package com.amplifyframework.storage.result;

public class StorageRemoveResult {
}

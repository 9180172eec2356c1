// Stand-in for AWS Amplify's storage category exception.
package com.amplifyframework.storage;

import com.amplifyframework.AmplifyException;

public class StorageException extends AmplifyException {

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}

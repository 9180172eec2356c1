// Stand-in for AWS Amplify's API category exception.
package com.amplifyframework.api;

import com.amplifyframework.AmplifyException;

public class ApiException extends AmplifyException {

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}

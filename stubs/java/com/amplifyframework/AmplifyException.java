// Stand-in for AWS Amplify's base exception.
package com.amplifyframework;

public class AmplifyException extends Exception {

    public AmplifyException(String message, Throwable cause) {
        super(message, cause);
    }
}

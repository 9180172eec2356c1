// Stand-in for AWS Amplify's REST operation handle (returned by API.post; the app keeps none).
package com.amplifyframework.api.rest;

public class RestOperation {
}

// Stand-in for AWS Amplify's REST response. The stand-in answers with an empty body, which the app never reads.
package com.amplifyframework.api.rest;

public class RestResponse {
}

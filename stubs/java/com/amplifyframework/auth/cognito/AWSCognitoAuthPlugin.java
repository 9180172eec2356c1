// Stand-in for AWS Amplify's Cognito auth plugin.
package com.amplifyframework.auth.cognito;

import com.amplifyframework.core.plugin.Plugin;

public class AWSCognitoAuthPlugin implements Plugin {
}

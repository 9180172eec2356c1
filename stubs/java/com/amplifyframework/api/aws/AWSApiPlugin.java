// Stand-in for AWS Amplify's API Gateway plugin (REST API category).
package com.amplifyframework.api.aws;

import com.amplifyframework.core.plugin.Plugin;

public class AWSApiPlugin implements Plugin {
}

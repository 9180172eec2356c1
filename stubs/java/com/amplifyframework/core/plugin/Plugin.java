// Stand-in for AWS Amplify's plugin type (what Amplify.addPlugin takes).
package com.amplifyframework.core.plugin;

public interface Plugin {
}

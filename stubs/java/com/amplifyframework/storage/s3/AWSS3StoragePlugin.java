// Stand-in for AWS Amplify's S3 storage plugin.
package com.amplifyframework.storage.s3;

import com.amplifyframework.core.plugin.Plugin;

public class AWSS3StoragePlugin implements Plugin {
}

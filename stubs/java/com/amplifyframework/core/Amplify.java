// Stand-in for AWS Amplify's entry point. A category works once configure has run with its plugin added:
// Storage on a local folder, API by keeping each request (see StorageCategory, ApiCategory).
package com.amplifyframework.core;

import android.content.Context;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.api.ApiCategory;
import com.amplifyframework.api.aws.AWSApiPlugin;
import com.amplifyframework.core.plugin.Plugin;
import com.amplifyframework.storage.StorageCategory;
import com.amplifyframework.storage.s3.AWSS3StoragePlugin;

import java.util.ArrayList;
import java.util.List;

public final class Amplify {

    public static final ApiCategory API = new ApiCategory();
    public static final StorageCategory Storage = new StorageCategory();

    private static final List<Plugin> plugins = new ArrayList<>();

    private Amplify() {
    }

    public static void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    public static void configure(AmplifyConfiguration configuration, Context context) throws AmplifyException {
        for (Plugin plugin : plugins) {
            if (plugin instanceof AWSApiPlugin) {
                API.setConfigured();
            } else if (plugin instanceof AWSS3StoragePlugin) {
                Storage.setConfigured();
            }
        }
    }
}

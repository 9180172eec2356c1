// Stand-in for Facebook Stetho's dumpapp plugins provider.
package com.facebook.stetho;

public interface DumperPluginsProvider {
}

// Stand-in for Facebook Stetho's inspector modules provider.
package com.facebook.stetho;

public interface InspectorModulesProvider {
}

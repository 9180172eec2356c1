// Stand-in for Facebook Stetho (debug inspection bridge): initialising it does nothing.
package com.facebook.stetho;

import android.content.Context;

public class Stetho {

    private Stetho() {
    }

    public static InitializerBuilder newInitializerBuilder(Context context) {
        return new InitializerBuilder();
    }

    public static InspectorModulesProvider defaultInspectorModulesProvider(Context context) {
        return new InspectorModulesProvider() {
        };
    }

    public static DumperPluginsProvider defaultDumperPluginsProvider(Context context) {
        return new DumperPluginsProvider() {
        };
    }

    /**
     * Does nothing; Stetho's initialize starts its Chrome DevTools inspector and dumpapp servers.
     */
    public static void initialize(Initializer initializer) {
    }

    public static class Initializer {

        private Initializer() {
        }
    }

    public static class InitializerBuilder {

        private InitializerBuilder() {
        }

        public InitializerBuilder enableWebKitInspector(InspectorModulesProvider provider) {
            return this;
        }

        public InitializerBuilder enableDumpapp(DumperPluginsProvider provider) {
            return this;
        }

        public Initializer build() {
            return new Initializer();
        }
    }
}

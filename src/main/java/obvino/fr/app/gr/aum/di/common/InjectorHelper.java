/*
 * Holds the app's single GlobalComponent in a static field and builds it lazily on the first
 * getGlobalComponent call.
 */
package obvino.fr.app.gr.aum.di.common;

import obvino.fr.app.gr.aum.di.components.DaggerGlobalComponent;
import obvino.fr.app.gr.aum.di.components.GlobalComponent;
import obvino.fr.app.gr.aum.di.modules.LanguagesModule;

public class InjectorHelper {

    public static GlobalComponent sGlobalComponent;
    private static LanguagesModule sLanguagesModule;

    public static GlobalComponent getGlobalComponent() {
        if(sGlobalComponent == null){
            updateGraphAccordingToDatabase();
        }
        return sGlobalComponent;
    }

    /**
     * Rebuilds the component unconditionally. Objects injected afterwards receive instances cached
     * by the new component, not by the old one.
     */
    public static void updateGraphAccordingToDatabase(){
        updateLanguageModule();
        sGlobalComponent = DaggerGlobalComponent.builder()
                                                .build();
    }

    private static void updateLanguageModule(){
    }
}

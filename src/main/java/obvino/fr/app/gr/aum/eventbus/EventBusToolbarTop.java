/*
 * Message object for the top toolbar: a show flag, an option list kept by reference, and an
 * optional title.
 */
package obvino.fr.app.gr.aum.eventbus;

import java.util.ArrayList;

public class EventBusToolbarTop {
    public final Boolean show;
    public final ArrayList<String> option;
    public final String Titre;

    /**
     * Leaves Titre null, so receivers must handle a missing title.
     */
    public EventBusToolbarTop(Boolean show, ArrayList<String> option) {
        this.show = show;
        this.option = option;
        this.Titre = null;
    }

    public EventBusToolbarTop(Boolean show, ArrayList<String> option, String Titre) {
        this.show = show;
        this.option = option;
        this.Titre = Titre;
    }
}

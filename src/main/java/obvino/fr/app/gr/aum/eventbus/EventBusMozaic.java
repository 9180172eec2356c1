/*
 * Message object carrying two final strings, type and titre.
 */
package obvino.fr.app.gr.aum.eventbus;

public class EventBusMozaic {
    public final String type;
    public final String titre;

    public EventBusMozaic(String type, String titre) {
        this.type = type;
        this.titre = titre;
    }
}

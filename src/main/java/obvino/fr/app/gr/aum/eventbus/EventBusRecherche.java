/*
 * Message object carrying one final recherche string.
 */
package obvino.fr.app.gr.aum.eventbus;

public class EventBusRecherche {
    public final String recherche;

    public EventBusRecherche(String recherche) {
        this.recherche = recherche;
    }
}

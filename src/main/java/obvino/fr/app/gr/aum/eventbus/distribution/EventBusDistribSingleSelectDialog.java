package obvino.fr.app.gr.aum.eventbus.distribution;

/**
 * The language picked in the single-choice dialog of the release screen.
 */
public class EventBusDistribSingleSelectDialog {
    public String langueSelected;

    public EventBusDistribSingleSelectDialog(String langueSelected) {
        this.langueSelected = langueSelected;
    }
}

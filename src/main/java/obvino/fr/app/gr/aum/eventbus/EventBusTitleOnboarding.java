/*
 * Message object carrying onboarding title state: close and indicator flags plus a title string.
 */
package obvino.fr.app.gr.aum.eventbus;

public class EventBusTitleOnboarding {
    public final Boolean close;
    public final String Titre;
    public final Boolean indicator;

    /**
     * Arguments arrive as close, indicator, Titre, which differs from the field order.
     */
    public EventBusTitleOnboarding(Boolean close, Boolean indicator, String Titre) {
        this.close = close;
        this.Titre = Titre;
        this.indicator = indicator;
    }
}

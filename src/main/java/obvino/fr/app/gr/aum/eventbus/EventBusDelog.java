/*
 * Message object carrying one Boolean flag named resetBottomNav.
 */
package obvino.fr.app.gr.aum.eventbus;

public class EventBusDelog {
    public Boolean resetBottomNav = false;

    public EventBusDelog(Boolean resetBottomNav) {
        this.resetBottomNav = resetBottomNav;
    }
}

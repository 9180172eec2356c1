/*
 * Message object carrying one Boolean hide flag for the bottom navigation.
 */
package obvino.fr.app.gr.aum.eventbus;

public class EventBusHideBottomNav {
    public Boolean hide = false;

    public EventBusHideBottomNav(Boolean hide) {
        this.hide = hide;
    }
}

/*
 * Field-less marker message whose meaning comes from its type alone.
 */
package obvino.fr.app.gr.aum.eventbus;

public class EventBusGallery {
    public EventBusGallery() {
    }
}

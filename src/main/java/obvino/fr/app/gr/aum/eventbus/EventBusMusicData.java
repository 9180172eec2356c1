/*
 * Message object carrying a byte array, stored by reference and not copied.
 */
package obvino.fr.app.gr.aum.eventbus;

public class EventBusMusicData {
    public byte[] data;

    public EventBusMusicData(byte[] data) {
        this.data = data;
    }
}

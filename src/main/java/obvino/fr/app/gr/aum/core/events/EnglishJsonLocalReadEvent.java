package obvino.fr.app.gr.aum.core.events;

/**
 * The English texts have been read from local storage. The type alone is the message.
 */
public class EnglishJsonLocalReadEvent {
}

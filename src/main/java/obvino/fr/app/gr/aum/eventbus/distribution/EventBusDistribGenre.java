package obvino.fr.app.gr.aum.eventbus.distribution;

/**
 * The genre and subgenre picked in the genre list.
 */
public class EventBusDistribGenre {
    public String type;
    public String genre;
    public String subGenre;

    public EventBusDistribGenre(String type, String genre, String subGenre) {
        this.type = type;
        this.genre = genre;
        this.subGenre = subGenre;
    }
}

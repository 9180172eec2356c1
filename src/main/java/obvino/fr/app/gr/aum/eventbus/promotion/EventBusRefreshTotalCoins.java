package obvino.fr.app.gr.aum.eventbus.promotion;

/**
 * Tells the wallet to show the user's coin total again. The type alone is the message.
 */
public class EventBusRefreshTotalCoins {
}

package obvino.fr.app.gr.aum;

/**
 * A model told apart by its Parse object id, or the only one of its kind when isSingleton is true.
 */
public interface IModelIdentifiant {
    String getObjectId();

    boolean isSingleton();
}

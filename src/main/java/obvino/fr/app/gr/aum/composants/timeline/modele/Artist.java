/*
 * Plain data holder for an artist's name, image URL string and object id; the id is exposed
 * through the IModelIdentifiant contract, and every field stays null until its setter is called.
 */
package obvino.fr.app.gr.aum.composants.timeline.modele;

import obvino.fr.app.gr.aum.IModelIdentifiant;

public class Artist implements IModelIdentifiant {
    private String nom;
    @Override
    public String getObjectId() {
        return objectid;
    }

    @Override
    public boolean isSingleton() {
        return false;
    }



    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    private String objectid;

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getURL_IMAGE() {
        return URL_IMAGE;
    }

    public void setURL_IMAGE(String URL_IMAGE) {
        this.URL_IMAGE = URL_IMAGE;
    }

    private String URL_IMAGE;
}

/*
 * Mutable holder that pairs a post's Parse objects (the post itself and an app object) with an
 * author name, creation date, image file and temp flag. Each field is set on its own through its
 * setter, and none is validated or derived from another.
 */
package obvino.fr.app.gr.aum.composants.timeline.modele;

import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.Date;

public class PostResult {
    private ParseObject app;

    public Boolean getTemp() {
        return isTemp;
    }

    public void setTemp(Boolean temp) {
        isTemp = temp;
    }

    /**
     * Boxed Boolean, so getTemp returns null until setTemp is called, and unboxing that null into
     * a boolean would throw.
     */
    private Boolean  isTemp;
    private Date createAt;
    private String auteur;
    private ParseFile image;
    private ParseObject post;

    public ParseObject getApp() {
        return app;
    }

    public void setApp(ParseObject app) {
        this.app = app;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    public String getAuteur() {
        return auteur;
    }

    public void setAuteur(String auteur) {
        this.auteur = auteur;
    }

    public ParseFile getImage() {
        return image;
    }

    public void setImage(ParseFile image) {
        this.image = image;
    }

    public ParseObject getPost() {
        return post;
    }

    public void setPost(ParseObject post) {
        this.post = post;
    }

    @Override
    public String toString() {
        return "PostResult{" +
                "auteur='" + auteur + '\n' +
                "Date = " + createAt +
                '}';
    }
}

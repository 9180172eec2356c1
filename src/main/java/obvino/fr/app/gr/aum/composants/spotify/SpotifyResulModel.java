/*
 * Holds one search result as plain data: a name, an artist name, a type, image, preview and
 * external URLs, and an id, each read and written through a getter and setter pair.
 */
package obvino.fr.app.gr.aum.composants.spotify;

public class SpotifyResulModel {
    /**
     * Fields are package-private with no defaults, so any value is null until its setter runs, and
     * setters store what they get without checks.
     */
    String name;
    String artistName;
    String type;
    String imgUrl;
    String previewUrl;
    String externalUrl;
    String id;


    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public void setName(String name) {
        this.name = name;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public String getId() {
        return id;
    }
}

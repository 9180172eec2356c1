package obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails.listDSP.model;

/**
 * A streaming platform a release can be sent to: its name, icon URL and whether it is checked.
 * Each field stays null until its setter is called.
 */
public class Dsp {
    private String name;
    private String urlFile;
    private Boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrlFile() {
        return urlFile;
    }

    public void setUrlFile(String urlFile) {
        this.urlFile = urlFile;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

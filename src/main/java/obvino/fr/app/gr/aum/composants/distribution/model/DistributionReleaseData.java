package obvino.fr.app.gr.aum.composants.distribution.model;

import com.parse.ParseObject;

/**
 * this model class is made for managed release that artist deploy
 */

public class DistributionReleaseData  {

    public DistributionReleaseData(){
    }

    /**
     * Both start null and change only through the setters. Nothing keeps the album tied to the
     * release.
     */
    private ParseObject releaseData = null; //release data
    private ParseObject albumData = null; //current albumData


    public ParseObject getReleaseData() {
        return releaseData;
    }

    public void setReleaseData(ParseObject releaseData) {
        this.releaseData = releaseData;
    }

    public ParseObject getAlbumData() {
        return albumData;
    }

    public void setAlbumData(ParseObject albumData) {
        this.albumData = albumData;
    }

}

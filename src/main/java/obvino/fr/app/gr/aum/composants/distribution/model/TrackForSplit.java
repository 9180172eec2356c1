/*
 * Wraps one track and its person splits so they can pass between Android components as a
 * Parcelable. writeToParcel writes the track and then the split list, and CREATOR rebuilds the
 * object through the Parcel constructor, which reads them back in that same order. The artist list
 * and relation flag are set through their setters and are not written to the parcel.
 */
package obvino.fr.app.gr.aum.composants.distribution.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.parse.ParseObject;

import java.util.List;

/**
 * this class is for split Track Artist
 */

public class TrackForSplit implements Parcelable{

    private ParseObject currentTrack;
    private List<ParseObject> artistsList ;
    private List<ParseObject> personSplitList ; // all personSplit possible for this track
    private Boolean relationOk = false; //relation state for this track

    /**
     * Reads must follow the order used in writeToParcel: the track first, then the split list.
     */
    protected TrackForSplit(Parcel in) {
        currentTrack = in.readParcelable(ParseObject.class.getClassLoader());
        personSplitList = in.createTypedArrayList(ParseObject.CREATOR);
    }

    /**
     * The list reference is stored as given, so later changes by the caller show through
     * getPersonSplitList.
     */
    public TrackForSplit(ParseObject currentTrack,  List personSplitList){
        this.currentTrack = currentTrack;
        this.personSplitList =personSplitList;
    }


    public static final Creator<TrackForSplit> CREATOR = new Creator<TrackForSplit>() {
        @Override
        public TrackForSplit createFromParcel(Parcel in) {
            return new TrackForSplit(in);
        }

        @Override
        public TrackForSplit[] newArray(int size) {
            return new TrackForSplit[size];
        }
    };

    public List<ParseObject> getArtistsList() {
        return artistsList;
    }

    public void setArtistsList(List<ParseObject> artistsList) {
        this.artistsList = artistsList;
    }

    public ParseObject getCurrentTrack() {
        return currentTrack;
    }

    public List<ParseObject> getPersonSplitList() {
        return personSplitList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order requires the same change in the Parcel constructor.
        dest.writeParcelable(currentTrack, flags);
        dest.writeTypedList(personSplitList);
    }

    public Boolean getRelationOk() {
        return relationOk;
    }

    public void setRelationOk(Boolean relationOk) {
        this.relationOk = relationOk;
    }
}

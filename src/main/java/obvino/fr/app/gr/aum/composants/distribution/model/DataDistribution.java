package obvino.fr.app.gr.aum.composants.distribution.model;

import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

import obvino.fr.app.gr.aum.api.DistributionAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.ActivityDistributionNewRelease;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.FragmentNewRelease;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails.listDSP.model.Dsp;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails.listPays.model.Continent;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.genreList.model.Genre;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.trackDetails.FragmentTrackDetails;

import timber.log.Timber;

/**
 * this class refers to all data needed for the activity distribution
 */

public class DataDistribution  {

    private ArrayList<Dsp> listDSP ;
    private ArrayList<Genre> listGenre ;
    private ArrayList<Continent> listPays ;

    private ArrayList<ParseObject> trackArrayList = new ArrayList<>();//all Track Album
    private ArrayList<ParseObject> personSplitArrayList = new ArrayList<>();//personSplit arrayList
    private ParseObject releaseData = null; //release data
    private Uri artworkUri = null; //desired cover
    private ParseObject albumData =null;//ParseObject album

    public DataDistribution(){
    }

    /**
     * Clears the lists in place, so references already handed out by the getters stay valid and
     * become empty. The lists only exist after initDataDistribution, so this must not run before
     * it.
     */
    public void resetDataDistribution(){
        trackArrayList.clear();
        personSplitArrayList.clear();
        listGenre.clear();
        listPays.clear();
        listDSP.clear();
        releaseData=null;
        artworkUri = null; //desired cover
        albumData = null;
    }

    /**
     * Replaces the lists with new instances, so references taken from the getters before this call
     * no longer track this object. listDSP stays empty until the background DSP query returns.
     */
    public void initDataDistribution(){
        releaseData = InitialActivity.sActivity.getDistributionReleaseData();
        listDSP =new ArrayList<>();
        listGenre = new ArrayList<>();
        listPays= new ArrayList<>();
        initListDSP();
    }



    /**
     * A null release creates a new one and announces it by event. A first-time "newRelease" is
     * switched to "draft" before the screen opens. Any other status opens the screen directly.
     */
    public void initReleaseData(ParseObject releaseData){
        if (releaseData==null){
                new ModelParseMethod().createNewRelease();
        }
        else if (releaseData.getString("status").equals("newRelease")){
            releaseData.put("status", "draft");
            // The screen opens in the save callback whatever the outcome, because the error is not
            // checked.
            releaseData.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    Intent intent = new Intent(InitialActivity.sActivity, ActivityDistributionNewRelease.class);
                    InitialActivity.sActivity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(InitialActivity.sActivity).toBundle());
                }
            });
        }else{
            Intent intent = new Intent(InitialActivity.sActivity, ActivityDistributionNewRelease.class);
            InitialActivity.sActivity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(InitialActivity.sActivity).toBundle());
        }
    }



    /*
        this method is call to register all data from parse for a relation
        @param fragmentNewRelease : fragment which need to be update
    * */
    public void initTrackList( final FragmentNewRelease fragmentNewRelease ){

        // Needs a release whose "album" pointer is set. Tracks come back ordered by trackPosition,
        // so list index follows track order.
        ParseRelation<ParseObject> relation = releaseData.getParseObject("album").getRelation("tracks");
        ParseQuery<ParseObject>query = relation.getQuery().orderByAscending("trackPosition");

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {                if (e != null){
                    Timber.i("relation error get  " + e );
                } else if (objects != null && objects.size() !=0 ){
                    // Replaces the contents rather than appending, so repeated calls do not
                    // duplicate tracks.
                    if (trackArrayList.size() != 0){
                        trackArrayList.clear(); //reset arrayList
                    }
                    trackArrayList.addAll(objects);
                    fragmentNewRelease.getTrackListAdapter().notifyDataSetChanged();
                    //update Textview
                    fragmentNewRelease.changeTextTrackList();
                } else {
                    // An album with no tracks gets a default first track at position 1.
                    initNewTrack("New Track",1, fragmentNewRelease);
                }
            }
        });
    }

    /**
     * type is the relation name on the track: only "artists" and "contributors" refresh an
     * adapter. An error, an empty result or a null listData leaves the list unchanged.
     */
    public void initPersonList(ParseObject track, final FragmentTrackDetails fragmentTrackDetails, final String type, final ArrayList<ParseObject> listData){
        ParseRelation parseRelation = track.getRelation(type);
        ParseQuery parseQuery = parseRelation.getQuery();
        parseQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (objects != null && objects.size() != 0) {
                    if (listData != null) {
                        if (listData.size() != 0) {
                            listData.clear();
                        }
                        listData.addAll(objects);
                        updateAdapterPerson(type,fragmentTrackDetails, listData);

                    }
                }

            }
        });
    }

    private void updateAdapterPerson(String type, FragmentTrackDetails fragmentTrackDetails, ArrayList<ParseObject> listData){

        // Artists and contributors refresh their whole list. Other types refresh nothing.
        switch (type){
            case "artists":
                fragmentTrackDetails.getAdapterArtist().notifyDataSetChanged();
                break;
            case "contributors":
                fragmentTrackDetails.getAdapterContributor().notifyDataSetChanged();
                break;
            default: break;
        }
    }

    /*
        this method is called to add a person for a type
        @param type : parseObject type ( contributor - artist..
        @param fragmentTrackDetails : fragment which need to be update
        @param listData : list the new person is added to
        @param primary : Boolean when is set to true it means that is the specific person for timeline ( it may be a manager object if individual or an organisation
    * */

    public void initPerson(String type, FragmentTrackDetails fragmentTrackDetails, ArrayList<ParseObject> listData,Boolean primary){
        // A null or unknown type adds nothing.
        String nameClass = null;
        if (type != null){
            switch (type){
                case "artists": nameClass = "DistributionArtist"; break;
                case "contributors": nameClass = "DistributionContributor"; break;
                default: break;
            }
            if ( nameClass != null){
                ParseObject parseObjectArtist = new ParseObject(nameClass);
                // Primary only applies to artists. Without a managed stage or a NameForTimeline,
                // the entry is added blank and is not marked isPrimary.
                if (primary && type.equals("artists")){
                    if (InitialActivity.appManaged != null) {
                        if (InitialActivity.appManaged.getString("NameForTimeline") != null) {
                            parseObjectArtist.put("name", InitialActivity.appManaged.getString("NameForTimeline"));
                            parseObjectArtist.put("isPrimary",true);
                        }
                    }
                }
                // The new object is only added to the list here, not saved.
                listData.add(parseObjectArtist);
                updateAdapterPerson(type,fragmentTrackDetails,listData);
            }

        }
    }

    /*
        this method is called to add a new track for the album
        @param title : title for the new track
        @param position : number set for this track, i.e when a track is removed, maybe we need to change this number.
        @param fragmentNewRelease : fragment which need to be update

    */
    public void initNewTrack(String title,int position, final FragmentNewRelease fragmentNewRelease){
        // Each track points to both its album and its release.
        final ParseObject trackObject = new ParseObject("DistributionTrack");
        trackObject.put("title",title);
        trackObject.put("trackPosition",position);
        trackObject.put("fromAlbum",releaseData.getParseObject("album"));
        trackObject.put("fromRelease",releaseData);
        DistributionAPI distributionAPI = new DistributionAPI();
        distributionAPI.addRelationToAlbum(trackObject, "tracks",  fragmentNewRelease.getActivityDistrib());
        trackArrayList.add(trackObject);
        fragmentNewRelease.getTrackListAdapter().notifyItemInserted(trackArrayList.size() - 1);
        fragmentNewRelease.changeTextTrackList();
    }

    /*
        this method is called to Create ParseObject PersonSplit
        @param name : name
        @param split : split
        @param primaryArtist : (if true it means that is the specific person for timeline ( it may be a manager object if individual or an organisation) we have to add his email

    */
    public ParseObject initPersonSplit(String name, int split, Boolean primaryArtist){
        // Returns the object without saving it or adding it to personSplitArrayList. With
        // primaryArtist set, a logged-in user is required, and the mail is copied only when that
        // user has one.
        ParseObject personSplit = new ParseObject("DistributionPersonSplit");
        personSplit.put("fromAlbum",releaseData.getParseObject("album"));
        personSplit.put("fromRelease",releaseData);
        personSplit.put("name",name);
        personSplit.put("splitValue",split);
        if (primaryArtist){
            personSplit.put("primaryArtist",true);
            if (ParseUser.getCurrentUser().getEmail() != null ){
                personSplit.put("mail",ParseUser.getCurrentUser().getEmail());
            }
        }
        return personSplit;
    }


    /*
        this method is called to init listDSP
        Called in initDataDistribution
    *** */
    private void initListDSP(){
        // call ParseQuery to get all DSP
        ParseQuery<ParseObject> query = ParseQuery.getQuery("DistributionDSP");

        // Every result is appended without clearing first. Duplicates are avoided only because
        // initDataDistribution creates a fresh list before calling this. On failure the list stays
        // empty.
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null){
                    //success get DSP objects
                    for ( int i = 0; i < objects.size() ; i ++){
                        // Null entries are skipped. A missing name or icon leaves that Dsp field
                        // unset but still adds it.
                        if (objects.get(i) != null ){
                            Dsp dsp = new Dsp();
                                if (objects.get(i).getString("name") != null ){
                                    dsp.setName(objects.get(i).getString("name"));
                                }
                                if (objects.get(i).getParseFile("icon") != null && objects.get(i).getParseFile("icon").getUrl() != null){
                                    dsp.setUrlFile(objects.get(i).getParseFile("icon").getUrl());
                                }
                            listDSP.add(dsp);
                        }
                    }
                }
            }
        });
    }

    /**
     * marks each DSP as selected when its name is in the album dspList
     */
    public void initCheckedDsp() {
        // Needs album data to be present. When dspList is absent or empty, existing selection
        // flags are left as they are, not cleared. Running this before the DSP query returns marks
        // nothing.
        List<String> dspList = getAlbumData().getList("dspList");
        if (dspList != null && getAlbumData().getList("dspList").size() != 0) {
            for (int j = 0; j < listDSP.size(); j++) {
                if (getAlbumData().getList("dspList").contains(listDSP.get(j).getName())) {
                    listDSP.get(j).setSelected(true);
                } else {
                    listDSP.get(j).setSelected(false);
                }
            }
        }
    }

    public ArrayList<Dsp> getListDSP() {
        return listDSP;
    }

    public ArrayList<Continent> getListPays() {
        return listPays;
    }

    public ArrayList<Genre> getListGenre() {
        return listGenre;
    }

    public ArrayList<ParseObject> getPersonSplitArrayList() {
        return personSplitArrayList;
    }

    public ArrayList<ParseObject> getTrackArrayList() {
        return trackArrayList;
    }


    public ParseObject getReleaseData() {
        return releaseData;
    }

    public void setReleaseData(ParseObject releaseData) {
        this.releaseData = releaseData;
    }

    /**
     * Always derived from the current release's "album" pointer, not from the albumData field.
     * Returns null when there is no release.
     */
    public ParseObject getAlbumData() {
        if (getReleaseData() !=null){
            return getReleaseData().getParseObject("album");
        }
        return null;
    }

    public Uri getArtworkUri() {
        return artworkUri;
    }

    public void setArtworkUri(Uri  artworkUri) {
        this.artworkUri = artworkUri;
    }

}

/*
 * Drives the Parse-backed lifecycle of a distribution release for the managed stage in
 * InitialActivity.appManaged: it loads or creates the draft, links artists and contributors,
 * deletes tracks and releases, and submits a release. Submission is a chain of callbacks. A free
 * UPC code is claimed and written on the release. Free ISRC codes are then claimed for tracks
 * lacking the isrc field, and afterwards for isrcDolby on tracks that have S3FileNameDolby.
 * Finally the release id is posted to a REST endpoint through Amplify and the status becomes
 * "review". Each step starts from the previous save callback, so a failed step ends the chain, and
 * the dolbyPassRelease field stops the second ISRC pass from starting twice for one release.
 */
package obvino.fr.app.gr.aum.api;

import com.amplifyframework.api.rest.RestOptions;
import com.amplifyframework.core.Amplify;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.IntercomError;
import io.intercom.android.sdk.IntercomStatusCallback;
import io.intercom.android.sdk.UserAttributes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.distribution.FragmentDistribution;
import obvino.fr.app.gr.aum.composants.distribution.commonMethod.CommonMethod;
import obvino.fr.app.gr.aum.composants.distribution.model.DataDistribution;
import obvino.fr.app.gr.aum.composants.distribution.model.ModelParseMethod;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.ActivityDistributionNewRelease;
import obvino.fr.app.gr.aum.composants.distribution.releasesList.FragmentReleaseDetail;
import obvino.fr.app.gr.aum.composants.distribution.releasesList.FragmentReleaseDetailTrack;
import obvino.fr.app.gr.aum.composants.distribution.releasesList.FragmentReleasesList;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.eventbus.distribution.EventBusDistribReleaseData;
import obvino.fr.app.gr.aum.utils.MessageUiUtils;

import timber.log.Timber;

public class DistributionAPI {

    //release for which the dolby isrc lookup was already started
    private ParseObject dolbyPassRelease;

    //get current last draft release or make a new one
    public void getDataDistribDraft() {
        // Nothing is queried unless a user is logged in and a stage is managed; with either
        // missing, no draft is loaded or created and no event is posted.
        if (ParseUser.getCurrentUser() != null) {
            if (InitialActivity.appManaged != null) {
                ParseQuery<ParseObject> query = new ParseQuery<>("DistributionRelease");
                query.whereEqualTo("fromStage", InitialActivity.appManaged);
                query.whereEqualTo("fromUser", ParseUser.getCurrentUser());
                query.whereEqualTo("status", "draft");
                // include fetches the album pointer together with the release, so code reading the
                // stored release can use album fields without a second fetch.
                query.include("album");
                query.getFirstInBackground(new GetCallback<ParseObject>() {
                    public void done(ParseObject lastData, ParseException e) {
                        // getFirstInBackground reports an error when nothing matches. Only that
                        // "no draft yet" error leads to creating a new release.
                        if (e == null) {
                            // The draft is stored on the main activity before the event is posted,
                            // so listeners reacting to EventBusDistribReleaseData(true) can
                            // already read it.
                            InitialActivity.sActivity.setDistributionReleaseData(lastData);
                            EventBus.getDefault().post(new EventBusDistribReleaseData(true));
                        } else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                            new ModelParseMethod().createNewRelease();
                        } else {
                            // Other errors are only logged and nothing is created, since a failed
                            // query cannot tell whether a draft already exists.
                            Timber.i("draft query error " + e);
                        }
                    }
                });
            }

        }
    }

    //add relation to album object for column/roles managment
    public void addRelationToAlbum(ParseObject currentDataToSave, String relationName, ActivityDistributionNewRelease activity) {
        // The album relation is added only in the success callback of this save, so the album
        // never points at an object whose save failed; failures at either save post a snackbar.
        currentDataToSave.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // relationName picks the album column (the role) that receives the object; the
                    // album is read from the activity when the callback runs, not when this method
                    // is called.
                    activity.getDataDistribution().getAlbumData().getRelation(relationName).add(currentDataToSave);
                    activity.getDataDistribution().getAlbumData().saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if(e == null) {
                                Timber.i("error save "+e);
                            } else {
                                Timber.i("error save "+e);
                                EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
                            }
                        }
                    });
                } else {
                    Timber.i("error save "+e);
                    EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
                }
            }
        });
    }

    //add artists and contributors to track
    public void saveRelationToTrack(ParseObject dataToSave, ParseObject currentTrack, String relation, boolean closeFragment) {
        // The relation add and the track save run only once this save succeeded.
        dataToSave.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    Timber.i("error save " + e);
                    EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
                    return;
                }
                // The relation name is the track column holding the object; getTrackListRelation
                // reads "artists" and "contributors" back by name.
                currentTrack.getRelation(relation).add(dataToSave);
                currentTrack.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // The back stack pops inside the track save callback, so with
                        // closeFragment true the screen closes only after that save has returned,
                        // using the static sActivity of the new-release activity.
                        if(closeFragment) {
                            ActivityDistributionNewRelease.sActivity.getSupportFragmentManager().popBackStack();
                        }
                    }
                });

            }
        });
    }

    //delete artist or contributor in delete function
    public void deletePerson(ParseObject object) {
        // The delete is fire-and-forget: the callback only logs, and callers get no signal of
        // success or failure.
        object.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                Timber.i("data deleted ");
            }
        });
    }

    //delete release
    public void deleteRelease(ActivityDistributionNewRelease activityDistributionNewRelease) {
        // Without distribution data nothing is deleted and the activity stays open.
        if(activityDistributionNewRelease.getDataDistribution() != null) {
            if(activityDistributionNewRelease.getDataDistribution().getTrackArrayList() != null && activityDistributionNewRelease.getDataDistribution().getTrackArrayList().size() != 0) {
                // Each track delete starts without waiting, so track, child-object and file
                // removals run alongside the album and release deletes below.
                for(int i = 0; i < activityDistributionNewRelease.getDataDistribution().getTrackArrayList().size(); i = i+1) {
                    deleteTrack(activityDistributionNewRelease.getDataDistribution().getTrackArrayList().get(i));
                }
            }
            // removeFileToS3 is handed the album before the album object is deleted, while its
            // fields are still loaded.
            CommonMethod.removeFileToS3(activityDistributionNewRelease.getDataDistribution().getAlbumData());
            activityDistributionNewRelease.getDataDistribution().getAlbumData().deleteInBackground(new DeleteCallback() {
                @Override
                public void done(ParseException e) {
                    // The release is deleted only after the album delete returns, and the reset,
                    // new draft and finish run after the release delete returns; neither callback
                    // reads its error before moving on.
                    activityDistributionNewRelease.getDataDistribution().getReleaseData().deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                            // Local data is cleared before a fresh draft is created, so the
                            // closing screen no longer holds the deleted objects.
                            activityDistributionNewRelease.getDataDistribution().resetDataDistribution();
                            new ModelParseMethod().createNewRelease();
                            activityDistributionNewRelease.finish();
                        }
                    });
                }
            });
        }
    }

    //delete track
    public void deleteTrack(ParseObject object) {
        // Children of the three classes are found through their fromTrack pointer; each query and
        // delete runs in the background, so the track delete below can finish before its children
        // are gone.
        deleteRelationInTrack(object,"DistributionArtist");
        deleteRelationInTrack(object,"DistributionContributor");
        deleteRelationInTrack(object,"DistributionPersonSplit");
        // removeTrackToS3 is called with both values of its last flag.
        CommonMethod.removeTrackToS3(object,null,false);
        CommonMethod.removeTrackToS3(object,null,true);
        object.deleteInBackground();
    }

    //delete the objects of the given class linked to the track
    public void deleteRelationInTrack(ParseObject track, String className) {
        // Every object of className whose fromTrack points at the track matches; on a query error
        // nothing is deleted and the error is dropped.
        ParseQuery<ParseObject> query = new ParseQuery(className);
        query.whereEqualTo("fromTrack",track);
        query.findInBackground(new FindCallback<ParseObject>(){
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if(e == null){
                    for(ParseObject object : objects) {
                        object.deleteInBackground();
                    }
                }
            }
        });
    }


    //begin launch release for distribution (first step is to get the upc code to associate with the release)
    public void getUpcCodeForRelease(DataDistribution dataDistribution) {
        if(dataDistribution != null) {
            // A code counts as free when it has no fromRelease, no fromStage and alreadyTaken is
            // not true; whereNotEqualTo also matches objects where alreadyTaken is unset.
            ParseQuery<ParseObject> query = ParseQuery.getQuery("DistributionUpc");
            query.whereDoesNotExist("fromRelease");
            query.whereDoesNotExist("fromStage");
            query.whereNotEqualTo("alreadyTaken", true);
            // The first free code the server returns is taken; when none is left, e is set and the
            // chain stops after logging.
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject upcData, ParseException e) {
                    if (e == null) {
                        if (upcData != null) {
                            //we save the upc with ACL so we can write on the data
                            ParseACL acl = new ParseACL();
                            acl.setWriteAccess(ParseUser.getCurrentUser(), true);
                            upcData.setACL(acl);
                            // setDataOnCode runs only after this ACL save succeeded, so its own
                            // save happens with the new ACL in place.
                            upcData.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        //when upc is saved we move to the data update method
                                        setDataOnCode(upcData, dataDistribution, null, "upc", false);
                                    }
                                }
                            });
                        } else {
                            Timber.i("upc data empty");
                        }
                    } else {
                        Timber.i("upc data error " + e);
                    }
                }


            });
        }
    }

    //call amplify lambda to call fuga api
    public void callXmlFugaApi(DataDistribution dataDistribution, String releaseId) {
        // Several track saves can each find every ISRC in place; the release is sent once.
        if ("review".equals(dataDistribution.getReleaseData().getString("status"))) return;
        // The body is built by string concatenation, giving {"releaseId":"<id>"} with the id
        // inserted as it is.
        String json = "{\"releaseId\":\"" + releaseId + "\"}";
        RestOptions options = RestOptions.builder()
                .addPath("/callLambda")
                .addBody(json.getBytes())
                .build();

        // Both outcomes go to callLambdaResponse; on error the cause's message is preferred when a
        // cause exists.
        Amplify.API.post("apiLambda",options,
                response -> callLambdaResponse(false, dataDistribution, null),
                error -> callLambdaResponse(true, dataDistribution, error.getCause() != null ? error.getCause().getMessage() : error.getMessage()));

        // The status change starts right after the post is issued, not after its response. It puts
        // "review" on the local release at once, which makes the guard above return for later
        // calls in this process; e.g. with three tracks, the first completion posts and the next
        // two stop at the guard.
        changeStatusRelease(dataDistribution);
    }

    //display the end message on the ui thread
    void callPopUpMainThread() {
        // runOnUiThread makes displayEndingPopUp run on the UI thread, where the dialog has to be
        // built, from whichever thread the save callback used.
        InitialActivity.sActivity.runOnUiThread(this::displayEndingPopUp);
    }
    //display end release message
    private void displayEndingPopUp() {
        //we notify the view
        EventBus.getDefault().post(new EventBusDistribReleaseData(false));
        //we display the end message
        new MessageUiUtils().displayInformativePopUp(new MaterialAlertDialogBuilder(InitialActivity.sActivity, R.style.myMaterialDialog), "Congratulations!", "Your release has been sent, you can follow its status from the \"Releases\" section", "Ok");
    }

    private void callLambdaResponse(Boolean isError, DataDistribution dataDistribution, String message) {
    }

    //when upc / isrc code is saved on the release object, we update upc / isrc code
    private void setDataOnCode(ParseObject code, DataDistribution dataDistribution, ParseObject track, String type, Boolean isDolby) {
        //for all code, we update relation and status
        code.put("fromRelease", dataDistribution.getReleaseData());
        // Setting fromStage and alreadyTaken takes the code out of the free-code queries, which
        // require fromStage unset and alreadyTaken not true.
        code.put("fromStage", InitialActivity.appManaged);
        code.put("alreadyTaken", true); //just to be sure...
        // Only an ISRC gets fromTrack; a UPC belongs to the whole release.
        if (type != null && type.equals("isrc") && track != null) {
            code.put("fromTrack", track);
        }
        // The next step runs only when the save succeeds; a type other than "upc" or "isrc" is
        // saved and then nothing follows.
        code.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {
                if (e == null) {
                    //we update the various data
                    if (type != null && type.equals("upc")) {
                        saveUpcOnRelease(dataDistribution, code);
                    } else if (type != null && type.equals("isrc")){
                        saveIsrcOnTrack(code, track, dataDistribution,isDolby);
                    }
                }
            }
        });
    }

    //after we did save the upc code, we update  and call the isrc for each track
    private void saveUpcOnRelease(DataDistribution dataDistribution, ParseObject code) {
        //we get the upc in the upc class for update the release
        dataDistribution.getReleaseData().put("upcCode", code.getString("gtin"));
        // upcCode is saved on the release before the ISRC work starts, and the first pass always
        // uses isDolby false over the release's full track list.
        dataDistribution.getReleaseData().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    getIsrcList(dataDistribution, dataDistribution.getTrackArrayList(),false);
                }
            }
        });
    }

    //check how many track dont have ISRC yet
    private ArrayList<ParseObject> countTrackWithoutIsrc(ArrayList<ParseObject> originalTrackList, Boolean isDolby) {
        // Example: tracks with isrc "X", "" and null give the last two for the standard pass; in
        // the isDolby pass a track without S3FileNameDolby is never returned, whatever its
        // isrcDolby holds.
        ArrayList<ParseObject> listTrackWithoutIsrc = new ArrayList<>();
        for (ParseObject track : originalTrackList) {
            if(isDolby) {
                //if we did not add a dolby version, we skip it
                if(track.getString("S3FileNameDolby") != null && (track.getString("isrcDolby") == null || track.getString("isrcDolby").equals(""))) {
                    listTrackWithoutIsrc.add(track);
                }
            } else {
                if (track.getString("isrc") == null || track.getString("isrc").equals("")) {
                    listTrackWithoutIsrc.add(track);
                }
            }

        }
        return listTrackWithoutIsrc;
    }

    //get the isrc list
    public void getIsrcList(DataDistribution dataDistribution, ArrayList<ParseObject> originalTrackList, Boolean isDolby) {
        // A null dataDistribution or track list ends the call with no message.
        if (dataDistribution != null && originalTrackList != null) {
            //depending on how many track, we need to count how many isrc we really need
            ArrayList<ParseObject> listTrackWithoutIsrc = countTrackWithoutIsrc(originalTrackList, isDolby);
            if (listTrackWithoutIsrc.size() == 0) {
                //we have a isrc on each track (so isrc = 0 without isrc track)
                Timber.i("isrc list size "+listTrackWithoutIsrc.size()+" isDolby "+isDolby);
                if(!isDolby) {
                    // When no standard code is missing, the isDolby pass starts here directly, not
                    // through startDolbyPass, so dolbyPassRelease is not set on this route.
                    getIsrcList(dataDistribution, dataDistribution.getTrackArrayList(), true);
                } else {
                    // Reached when neither pass needs a new code, so the release is sent at once.
                    callXmlFugaApi(dataDistribution, dataDistribution.getReleaseData().getObjectId());
                }
            } else {
                ParseQuery<ParseObject> query = ParseQuery.getQuery("DistributionISRC");
                query.whereDoesNotExist("fromRelease");
                query.whereDoesNotExist("fromStage");
                query.whereDoesNotExist("fromTrack");
                query.whereNotEqualTo("alreadyTaken", true);
                // The limit equals the missing count, one code per track; five tracks with two
                // already coded give a limit of three.
                query.setLimit(listTrackWithoutIsrc.size());
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> isrcList, ParseException e) {
                        if (e == null) {
                            if (isrcList != null && isrcList.size() != 0) {
                                // Only an exact count is used, since setAclOnISRCList pairs codes
                                // with tracks by index; fewer codes than tracks claims none and
                                // posts a snackbar.
                                if (isrcList.size() == listTrackWithoutIsrc.size()) {
                                    setAclOnISRCList(isrcList, listTrackWithoutIsrc, dataDistribution, isDolby);

                                } else {
                                    //not enough codes returned, we notify the user
                                    EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
                                }
                            } else {
                                //empty answer, we notify the user
                                EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
                            }
                        } else {
                            //here, we don't have the isrc, we notify the user
                            EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
                        }
                    }
                });
            }
        }
    }

    //set acl for isrc
    private void setAclOnISRCList(List<ParseObject> isrcList, ArrayList<ParseObject> listTrack, DataDistribution dataDistribution, Boolean isDolby) {
        // The caller checked that this size equals listTrack's size, so listTrack.get(x) below
        // stays in range.
        int sizeList = isrcList.size();
        for (ParseObject isrc : isrcList){
            //we save isrc with ACL so we can write on the object
            ParseACL acl = new ParseACL();
            acl.setWriteAccess(ParseUser.getCurrentUser(), true);
            isrc.setACL(acl);
        }
        // saveAllInBackground saves the list as one batch with one error in the callback; on error
        // no code is linked to any track.
        ParseObject.saveAllInBackground(isrcList, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // Code x goes to the x-th track lacking a code; each pair runs its own save
                    // chain, so tracks finish in any order and each completion checks the whole
                    // list.
                    for (int x = 0; x < sizeList; x = x + 1) {
                        setDataOnCode(isrcList.get(x), dataDistribution, listTrack.get(x),"isrc", isDolby);
                    }
                }

            }
        });
    }


    //change release status and quit activity
    public void changeStatusRelease(DataDistribution dataDistribution) {
        // put changes the local object before the save, so code in this process sees "review" even
        // while the save is pending or after it fails.
        dataDistribution.getReleaseData().put("status", "review");
        dataDistribution.getReleaseData().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    Timber.i("error save " + e);
                    EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
                    return;
                }
                // A new draft is created once the status save succeeded.
                new ModelParseMethod().createNewRelease();
                // The activity is finished and the popup shown only while the static new-release
                // activity is still set; otherwise only the new draft is created.
                if(ActivityDistributionNewRelease.activityDistributionNewRelease != null) {
                    ActivityDistributionNewRelease.activityDistributionNewRelease.finish();
                    // The main activity is flagged that a release was just sent before the popup
                    // is queued.
                    InitialActivity.sActivity.setJustReleaseDistrib(true);
                    callPopUpMainThread();

                }
            }
        });
    }

    //when isrc is saved on the track object, we update the isrc code
    private void saveIsrcOnTrack(ParseObject isrc, ParseObject track, DataDistribution dataDistribution, Boolean isDolby) {
        // With a null code or track nothing is written and no completion check runs.
        if(isrc != null && track != null) {
            String attributeName;
            if(isDolby) {
                attributeName = "isrcDolby";
            } else {
                attributeName = "isrc";
            }
            // Only a missing or empty field is filled; an existing value is kept, and the
            // completion check still runs in the else branch.
            if(track.getString(attributeName) == null || track.getString(attributeName).equals("")) {
                // Hyphens are stripped, so a code stored as "AA-BBB-11-22222" is written as
                // "AABBB1122222".
                track.put(attributeName, isrc.getString("ISRC").replace("-", ""));
                track.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // The check runs once for the log and again for the decision, after the
                        // save returns whatever its error; it reads the in-memory tracks, where
                        // put has already set the value.
                        Timber.i("checkalltrack " + checkAllTrackIsrc(dataDistribution.getTrackArrayList(), isDolby));
                        if(checkAllTrackIsrc(dataDistribution.getTrackArrayList(), isDolby)) {
                            if(!isDolby) {
                                startDolbyPass(dataDistribution);
                            } else {
                                callXmlFugaApi(dataDistribution, dataDistribution.getReleaseData().getObjectId());
                            }
                        }
                    }
                });
            } else {
                //if the track already has isrc, we don't change anything
                if(checkAllTrackIsrc(dataDistribution.getTrackArrayList(), isDolby)) {
                    // Same completion step as in the save callback, for a track that already held
                    // a code.
                    if(!isDolby) {
                        startDolbyPass(dataDistribution);
                    } else {
                        callXmlFugaApi(dataDistribution, dataDistribution.getReleaseData().getObjectId());
                    }
                }
            }

        }
    }
    //start the dolby isrc lookup once per release
    private void startDolbyPass(DataDistribution dataDistribution) {
        // The comparison is by reference, so the pass starts once per release object. The field is
        // set before the lookup, so a second completion arriving while the lookup is pending
        // returns here.
        if (dolbyPassRelease == dataDistribution.getReleaseData()) return;
        dolbyPassRelease = dataDistribution.getReleaseData();
        getIsrcList(dataDistribution, dataDistribution.getTrackArrayList(), true);
    }

    //first, check if all track have isrc
    private boolean checkAllTrackIsrc(ArrayList<ParseObject> listTrack, Boolean isDolby) {
        // A null or empty list counts as incomplete, so neither the second pass nor the send
        // starts.
        if(listTrack != null && listTrack.size() != 0) {
            String isrcField;
            if(isDolby) {
                isrcField="isrcDolby";
            } else {
                isrcField="isrc";
            }
            for (ParseObject track : listTrack) {
                // In the isDolby check, tracks without S3FileNameDolby are skipped, so a release
                // with no such file passes at once.
                if(isDolby && track.getString("S3FileNameDolby") == null) {
                    //dolby version didn't existed so we don't check them
                } else {
                    // Only null counts as missing here, while countTrackWithoutIsrc also treats an
                    // empty string as missing.
                    if(isDolby && track.getString("S3FileNameDolby") != null && track.getString(isrcField) == null ) {
                        return false;
                    }
                    if( !isDolby && track.getString(isrcField) == null) {
                        return false;
                    }
                }

            }
            return true;
        } else {
            return false;
        }
    }


    //get all release data
    public void getAllReleases(FragmentReleasesList fragmentReleasesList, ArrayList<ParseObject> listReleases) {
        // Unlike getDataDistribDraft there is no fromUser filter, so non-draft releases from every
        // user of the stage are listed.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("DistributionRelease");
        query.whereEqualTo("fromStage",InitialActivity.appManaged);
        query.whereNotEqualTo("status","draft");
        query.include("album");
        query.include("fromStage");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    if(objects.size() != 0) {
                        // Results are appended to the caller's list, and the inserted range is
                        // announced from position 0 up to the new size.
                        listReleases.addAll(objects);
                        if(fragmentReleasesList.getListReleasesAdapter() != null) {
                            fragmentReleasesList.getListReleasesAdapter().notifyItemRangeInserted(0,listReleases.size());
                        }
                        // The list is shown whether or not the adapter exists yet.
                        fragmentReleasesList.displayListRelease();
                    } else {
                     fragmentReleasesList.displayEmptyRelease();
                    }
                } else {
                    // A query error shows the same empty state as an empty result.
                    fragmentReleasesList.displayEmptyRelease();
                }
            }
        });
    }

    //check if have already instant gram live release
    public void checkOldRelease(FragmentDistribution fragmentDistribution, Boolean isStream, Boolean isReview, Boolean noCancelQuery) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("DistributionRelease");
        query.whereEqualTo("fromStage",InitialActivity.appManaged);
        // isReview wins over isStream; with both false no status filter is set and neither
        // fragment setter is called.
        if(isReview) {
            query.whereEqualTo("status","review");
            query.include("album");
        } else if(isStream) {
            query.whereEqualTo("status", "live");
        }
        if(noCancelQuery) {
            // In this path e1 is not read; when nothing matches, releaseData arrives null, so
            // setIsLiveData reports 2 and the review setter gets null.
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject releaseData, ParseException e1) {
                    if(isStream) {
                        setIsLiveData(releaseData, fragmentDistribution);
                    } else if(isReview) {
                        fragmentDistribution.setInReviewRelease(releaseData);
                    }
                }
            });
        } else {
            // This is a blocking query, so it must not run on the main thread. getFirst throws
            // when nothing matches, so in that case the fragment gets a null release, as in the
            // async path.
            try {
                ParseObject releaseData = query.getFirst();
                if(isStream) {
                    setIsLiveData(releaseData, fragmentDistribution);
                } else if(isReview) {
                    fragmentDistribution.setInReviewRelease(releaseData);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                if(isStream) {
                    setIsLiveData(null, fragmentDistribution);
                } else if(isReview) {
                    fragmentDistribution.setInReviewRelease(null);
                }
            }
        }
    }

    private void setIsLiveData(ParseObject releaseData, FragmentDistribution fragmentDistribution) {
        // The fragment always gets a value: 1 when a live release exists, 2 when none was found or
        // the query failed.
        if(releaseData != null) {
            fragmentDistribution.setHasAlreadyLiveRelease(1);
        } else {
            Timber.i("stream no release ");
            //if we don't have instant gram (error too), we notify so the icon is well placed in the bottom navigationBar
            fragmentDistribution.setHasAlreadyLiveRelease(2);
        }
    }

    //get relation data (track or artist / contributor) for release and track view
    public void getTrackListRelation(FragmentReleaseDetail fragmentReleaseDetail, FragmentReleaseDetailTrack fragmentReleaseDetailTrack, ParseObject object, String relation) {
        // Results are sorted by trackPosition; the same ordering is applied to artist and
        // contributor relations.
        object.getRelation(relation).getQuery().orderByAscending("trackPosition").findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if(e != null) {
                    Timber.i("relation error get  "+e);
                } else {
                    // An empty result changes no list and no adapter.
                    if(objects != null && objects.size() != 0) {
                        // The release detail fragment wins when it and its adapter are set; the
                        // track detail fragment is used only otherwise.
                        if(fragmentReleaseDetail != null && fragmentReleaseDetail.getTrackListAdapter() != null) {
                            // New items go after those already shown; with 2 tracks listed and 3
                            // fetched, notifyItemRangeInserted(2, 3) is called.
                            int start = fragmentReleaseDetail.getArrayListTrack().size();
                            fragmentReleaseDetail.getArrayListTrack().addAll(objects);
                            fragmentReleaseDetail.getTrackListAdapter().notifyItemRangeInserted(start,objects.size());
                            fragmentReleaseDetail.setTrackNbText();
                        } else if(fragmentReleaseDetailTrack != null){
                            // A relation name other than "artists" or "contributors" is fetched
                            // but not shown in the track detail.
                            if(relation != null && relation.equals("artists")) {
                                int start = fragmentReleaseDetailTrack.getArtistDistributionArrayList().size();
                                fragmentReleaseDetailTrack.getArtistDistributionArrayList().addAll(objects);
                                fragmentReleaseDetailTrack.getAdapterArtist().notifyItemRangeInserted(start,objects.size());
                            }
                            if(relation != null && relation.equals("contributors")) {
                                int start = fragmentReleaseDetailTrack.getContributorsArrayList().size();
                                fragmentReleaseDetailTrack.getContributorsArrayList().addAll(objects);
                                fragmentReleaseDetailTrack.getAdapterContributor().notifyItemRangeInserted(start,objects.size());

                            }
                        }

                    }
                }
            }
        });
    }

    //send message user for distrib status
    public void checkDistribTagIntercom() {
       if(InitialActivity.appManaged != null) {
           Calendar calendar = Calendar.getInstance();
           String dateField = null;
           // The stage's sendNotifDistributionType picks the attribute: "LIVE" gives DateLive,
           // "REJECTED" DateRejected, "DELIVERED" DateDelivered; any other value sends nothing and
           // leaves the field in place.
           String distributionType = InitialActivity.appManaged.getString("sendNotifDistributionType");
           if(distributionType != null) {
               switch (distributionType) {
                   case "LIVE":
                       dateField = "DateLive";
                       break;
                   case "REJECTED":
                       dateField = "DateRejected";
                       break;
                   case "DELIVERED":
                       dateField = "DateDelivered";
                       break;
               }
               if(dateField != null){
                   // The attribute value is the current time as Date.toString text, not a numeric
                   // timestamp.
                   UserAttributes mUserAttributes = new UserAttributes.Builder()
                           .withCustomAttribute(dateField, calendar.getTime().toString())
                           .build();
                   Intercom.client().updateUser(mUserAttributes, new IntercomStatusCallback() {
                       @Override
                       public void onSuccess() {
                           // The flag is removed and the stage saved only after the Intercom
                           // update succeeds, so after a failure the field stays set and the next
                           // call sends it again.
                           InitialActivity.appManaged.remove("sendNotifDistributionType");
                           InitialActivity.appManaged.saveInBackground();
                       }

                       @Override
                       public void onFailure(IntercomError intercomError) {

                       }
                   });
               }

           }
       }
    }
}

/*
 * Asks the remote REST function callFugaApi through Amplify to refresh stream figures for a stage,
 * then reads the results from Parse into a FragmentStream. A successful top-streams call leads to
 * getTracksWithStream, which loads the stage's live tracks that have stream counts, highest first,
 * into the fragment's list. A successful total-streams call refetches InitialActivity.appManaged
 * and shows its totalFugaStreams. getFirstReleaseDate separately fills the "Since" date from the
 * stage's oldest release. All work is asynchronous, so each method returns before any result is
 * shown.
 */
package obvino.fr.app.gr.aum.api;

import android.view.View;

import com.amplifyframework.api.rest.RestOptions;
import com.amplifyframework.core.Amplify;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.SimpleDateFormat;
import java.util.List;

import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.distribution.stream.FragmentStream;
import obvino.fr.app.gr.aum.utils.Utils;

import timber.log.Timber;

public class DistributionStreamsAPI {

    /**
     * The JSON body is built by string concatenation, so stageObjectId "abc" becomes
     * {"stageObjectId":"abc",...}. The response body is never read: any success only triggers a
     * Parse reload of the top tracks.
     */
    public void callTopStreamsLambda(String stageObjectId, String artistFugaId, String requestType, FragmentStream fragmentStream){
        String json = "{" +
                "\"stageObjectId\":" + "\"" + stageObjectId + "\"," +
                "\"artistFugaId\":" + "\"" + artistFugaId + "\"," +
                "\"requestType\":" + "\""+requestType + "\"" +
                "}";

        RestOptions options = RestOptions.builder()
                .addPath("/callFugaApi")
                .addBody(json.getBytes())
                .build();

        Amplify.API.post("callFugaApi", options, response -> {
            callFugaApiResponse(false, null, fragmentStream);
        }, error -> {
            // Logs the underlying cause's message when there is one, otherwise the error's own
            // message.
            callFugaApiResponse(true, error.getCause() != null ? error.getCause().getMessage() : error.getMessage(), fragmentStream);
        });
    }

    /**
     * Same request as callTopStreamsLambda, but without artistFugaId in the body; success
     * refreshes the stage's total instead of the track list.
     */
    public void callTotalStreamsLambda(String stageObjectId, String requestType, FragmentStream fragmentStream){
        String json = "{" +
                "\"stageObjectId\":" + "\"" + stageObjectId + "\"," +
                "\"requestType\":" + "\""+requestType + "\"" +
                "}";

        RestOptions options = RestOptions.builder()
                .addPath("/callFugaApi")
                .addBody(json.getBytes())
                .build();

        Amplify.API.post("callFugaApi", options, response -> {
            callFugaApiResponseTotal(false, null, fragmentStream);
        }, error -> {
            callFugaApiResponseTotal(true, error.getCause() != null ? error.getCause().getMessage() : error.getMessage(), fragmentStream);
        });
    }

    /**
     * Dispatches the Amplify outcome. Success reloads tracks for the stage held in
     * InitialActivity.appManaged; failure is only logged.
     */
    private void callFugaApiResponse(Boolean error, String errorContent, FragmentStream fragmentStream){
        if(!error){
            getTracksWithStream(InitialActivity.appManaged, fragmentStream);
        }else{
            Timber.i("error top stream " +errorContent);
        }
    }

    /**
     * On success, refetches the managed stage object to read its stored totalFugaStreams; on error
     * this method does nothing.
     */
    private void callFugaApiResponseTotal(Boolean error, String errorContent, FragmentStream fragmentStream){
        if(!error){
            InitialActivity.appManaged.fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if(e != null || object == null){
                        Timber.i("error total stream fetch " + e);
                        return;
                    }
                    // The text is replaced only when the field exists, but the loading view is
                    // hidden either way.
                    if(object.getNumber("totalFugaStreams") != null){
                        fragmentStream.getNbTotalStreams().setText(Utils.formatStreams(object.getNumber("totalFugaStreams")));
                    }

                    fragmentStream.getLoadingTotal().setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Uses two steps. The release subquery keeps this stage's releases with status "live", and the
     * track query keeps only tracks with a fugaStreams value, sorted from most to fewest. The
     * count is taken first so that setLimit matches the number of matches instead of Parse's
     * default result cap.
     */
    public void getTracksWithStream(ParseObject app, FragmentStream fragmentStream){
        // Query the live releases of the stage
        ParseQuery<ParseObject> queryRelease = ParseQuery.getQuery("DistributionRelease");
        queryRelease.whereEqualTo("fromStage", app);
        queryRelease.whereEqualTo("status", "live");

        // Query to get all track from the previous release with a streams
        ParseQuery<ParseObject> queryTracks = ParseQuery.getQuery("DistributionTrack");
        queryTracks.whereMatchesQuery("fromRelease", queryRelease);
        queryTracks.whereExists("fugaStreams");
        // Including these pointers makes each track arrive with its release, stage and album, so
        // the adapter needs no extra fetches.
        queryTracks.include("fromRelease");
        queryTracks.include("fromStage");
        queryTracks.include("fromAlbum");
        queryTracks.orderByDescending("fugaStreams");

        // Get the number of track to only load what we need
        queryTracks.countInBackground(new CountCallback(){

            @Override
            public void done(int count, ParseException e) {
                if(e != null){
                    Timber.i("error count track " + e.getMessage());
                    return;
                }
                Timber.i("list parse track size " + count);

                // Parse queries are mutable, so the same query object is reused with its new limit
                // for the find.
                queryTracks.setLimit(count);

                queryTracks.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> objects, ParseException e) {
                        if(e != null || objects == null){
                            Timber.i("error find track " + e);
                            return;
                        }
                        Timber.i("list parse track " + objects.size());
                        // Appends without clearing. For example, 3 existing rows plus 5 found
                        // tracks gives notifyItemRangeInserted(3, 5), so calling the method again
                        // adds the tracks a second time.
                        int start = fragmentStream.getArrayList().size();
                        fragmentStream.getArrayList().addAll(objects);
                        fragmentStream.getStreamTrackAdapter().notifyItemRangeInserted(start, objects.size());
                    }
                });
            }
        });
    }

    /**
     * Picks the stage's release with the earliest createdAt. The album pointer is included so its
     * dateRelease can be read without another fetch.
     */
    public void getFirstReleaseDate(ParseObject app, FragmentStream fragmentStream){
        ParseQuery<ParseObject> firstRelease = ParseQuery.getQuery("DistributionRelease");
        firstRelease.orderByAscending("createdAt");
        firstRelease.whereEqualTo("fromStage", app);
        firstRelease.include("album");

        firstRelease.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if(e != null || object == null){
                    Timber.i("error first release " + e);
                    return;
                }
                // The pattern gives the full month name, the day without padding and a four-digit
                // year, using the device's default locale.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM d, yyyy");

                // The date is shown only when both the album pointer and its dateRelease are set;
                // otherwise the text is left unchanged.
                if(object.getParseObject("album") != null && object.getParseObject("album").getDate("dateRelease") != null){
                    fragmentStream.getTextStreamInfoDate().setText("Since " + simpleDateFormat.format(object.getParseObject("album").getDate("dateRelease").getTime()));
                }

            }
        });
    }
}

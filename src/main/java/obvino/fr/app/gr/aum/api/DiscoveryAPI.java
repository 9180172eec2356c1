/*
 * Reads and writes discovery track entries on a Parse backend for the app's discovery feed and
 * artist stage screens. Posting runs from checkIfAlreadyInHighlighted through
 * PrepareFileForAddDiscovery, which turns a cover image URL into a ParseFile, to addDiscovery,
 * which saves the row and then bumps the matching counter in the DiscoveryConfiguration row.
 * Reading the feed starts at getDiscoveryMaxNumber, which turns those counters into block counts;
 * getData then starts the regular and highlighted fetches side by side. Each fetch pages through
 * randomly chosen blocks, and the two instance flags let dataIsOk merge both buffers into the
 * fragment only once both have finished. User feedback goes out as EventBus snackbar or
 * fragment-change events.
 */
package obvino.fr.app.gr.aum.api;

import android.os.AsyncTask;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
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
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.discovery.FragmentDiscovery;
import obvino.fr.app.gr.aum.composants.spotify.SpotifyResulModel;
import obvino.fr.app.gr.aum.composants.stage.FragmentArtistStage;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.utils.ImageUtils;

import timber.log.Timber;

/**
 * Holds per-instance fetch buffers and completion flags, so one instance should serve one
 * discovery load at a time; the static members are shared across instances.
 */
public class DiscoveryAPI {


    /**
     * Source for the random block picks in both feed fetches.
     */
    private Random rand = new Random();
    /**
     * Page size of the regular feed: one block is 10 Discovery rows, used both as the query limit
     * and to turn the stored total into a block count.
     */
    private static int numberGetData = 10;
    /**
     * Collects regular rows over one or more paged fetches until dataIsOk drains it into the
     * fragment.
     */
    private ArrayList<ParseObject> listResultDiscovery = new ArrayList<ParseObject>();


    /**
     * Page size of the highlighted feed, 3 rows per block.
     */
    private static int numberGetDataHighlighted = 3;
    /**
     * Collects highlighted rows until dataIsOk interleaves them with the regular ones.
     */
    private ArrayList<ParseObject> listResultDiscoveryHighlighted = new ArrayList<ParseObject>();

    /**
     * Hand-off slot: addDiscovery stores a newly saved regular discovery here, and the next
     * getDiscoveryData callback puts it at the front of the feed and sets the slot back to null.
     */
    public static ParseObject discoveryJustAdd;

    /**
     * Set when the regular fetch chain has finished; dataIsOk checks both flags and resets them
     * after the merge.
     */
    private Boolean dataDiscoveryOk = false;
    private Boolean dataDiscoveryHighlightedOk = false;

    /**
     * A stage may apply for highlighting only when it has neither a DiscoveryHighlighted row nor
     * an ApplyToHighlight row; only then does the image upload and save start, otherwise a
     * snackbar explains the refusal.
     */
    public void checkIfAlreadyInHighlighted(final ParseObject app, final SpotifyResulModel track, final String imgUrl) {
        // Any existing highlighted entry pointing at this stage blocks a new request.
        ParseQuery<ParseObject> alreadyHighlighted = ParseQuery.getQuery("DiscoveryHighlighted");
        alreadyHighlighted.whereEqualTo("fromStage", app);
        alreadyHighlighted.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                // A null result is taken as not yet highlighted; the ParseException is not
                // checked, so a failed lookup is treated the same way.
                if (parseObject == null) {

                    // Second check: a pending application for the same stage also blocks a new
                    // one.
                    ParseQuery<ParseObject> alreadyApply = ParseQuery.getQuery("ApplyToHighlight");
                    alreadyApply.whereEqualTo("fromStage", app);
                    alreadyApply.getFirstInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject s, ParseException e) {
                            if (s == null) {
                                // The cover is taken from the track's own image URL, and the
                                // task's result is handed to addDiscovery with isHighlighted set.
                                new PrepareFileForAddDiscovery(track, true, track.getImgUrl()).execute();
                            } else {
                                EventBus.getDefault().post(new SnackbarToShowEvent("You must wait until the end of your Highlight period to request it again."));
                            }
                        }
                    });

                } else {
                    // Message comes from app resources through the static activity reference.
                    EventBus.getDefault().post(new SnackbarToShowEvent(InitialActivity.sActivity.getString(R.string.defBeHighlightedError)));
                }
            }
        });
    }

    /**
     * Downloads the cover image off the main thread and then saves the discovery on the main
     * thread; the execute arguments are not read.
     */
    public static class PrepareFileForAddDiscovery extends AsyncTask<ParseObject, Void, ParseFile> {
        String url = null;
        SpotifyResulModel track = null;
        Boolean isHighlighted = false;

        /**
         * The three values are kept for onPostExecute, which passes track and isHighlighted on to
         * addDiscovery.
         */
        public PrepareFileForAddDiscovery(SpotifyResulModel track, Boolean isHighlighted, String url) {
            this.url = url;
            this.track = track;
            this.isHighlighted = isHighlighted;

        }

        /**
         * Runs on a worker thread; the conversion from URL to ParseFile is done by ImageUtils, and
         * a null result means it failed.
         */
        @Override
        protected ParseFile doInBackground(ParseObject... params) {
            ImageUtils imgUtils = new ImageUtils();
            ParseFile file = imgUtils.urlToParsefile(url);

            return file;
        }

        /**
         * Runs on the main thread; a null file stops the flow with an error snackbar instead of
         * saving a discovery without an image.
         */
        @Override
        protected void onPostExecute(ParseFile file) {
            super.onPostExecute(file);
            if (file != null) {
                addDiscovery(track, isHighlighted, file);

            } else {
                EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
            }
        }

    }

    /**
     * Saves one discovery row built from the Spotify track and the managed stage, either in
     * Discovery or in DiscoveryHighlighted. The row inherits the stage's MusicStyles, which the
     * feed queries filter on, so a stage without styles gets an error snackbar and nothing is
     * saved.
     */
    public static void addDiscovery(final SpotifyResulModel track, final Boolean isHighlighted, ParseFile file) {
        if (InitialActivity.appManaged != null && InitialActivity.appManaged.getList("MusicStyles") != null && InitialActivity.appManaged.getList("MusicStyles").size() != 0) {

            ParseObject discoveryQuery;

            // A highlighted entry gets a display window from now to eight days later, plus the
            // stage name and the current user's email.
            if (isHighlighted) {

                Calendar c = Calendar.getInstance();
                Date dateMin = c.getTime();
                // Example: a request made on the 3rd at 14:00 gets dateIn the 3rd 14:00 and
                // dateOut the 11th 14:00.
                c.add(Calendar.DATE, 8);
                Date dateMax = c.getTime();

                discoveryQuery = new ParseObject("DiscoveryHighlighted");
                discoveryQuery.put("dateIn", dateMin);
                discoveryQuery.put("dateOut", dateMax);
                discoveryQuery.put("stageName", InitialActivity.appManaged.getString("NameForTimeline"));
                discoveryQuery.put("mailDiscoveryHighlight", ParseUser.getCurrentUser().getEmail());

            } else {
                discoveryQuery = new ParseObject("Discovery");
            }
            discoveryQuery.put("img", file);
            discoveryQuery.put("trackTitle", track.getName());
            discoveryQuery.put("artistName", track.getArtistName());
            discoveryQuery.put("idSpotifyTrack", track.getId());
            // Copies the stage's style list so the row matches feed queries filtered on the user's
            // styles.
            discoveryQuery.put("musicStyles", InitialActivity.appManaged.get("MusicStyles"));

            if (track.getExternalUrl() != null)
                discoveryQuery.put("urlShare", track.getExternalUrl());

            if (InitialActivity.appManaged != null)
                discoveryQuery.put("fromStage", InitialActivity.appManaged);

            // The preview URL is required here; a track without one throws before anything is
            // saved.
            discoveryQuery.put("urlPreview", track.getPreviewUrl().toString());
            // Final copy so the save callback can hand the same object to discoveryJustAdd.
            final ParseObject finalDiscoverQuery = discoveryQuery;

            // Counters and UI follow-up run only after a successful save; a failure is only
            // logged.
            discoveryQuery.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null) {
                        Timber.i("discovery add error " + e);
                    } else {
                        // Keeps DiscoveryConfiguration totals in step with the saved rows, since
                        // getDiscoveryMaxNumber derives the feed's block counts from them.
                        incrementDiscoveryCount(isHighlighted);
                        if (isHighlighted) {
                            // Marks the user in Intercom as having used highlighting; both result
                            // callbacks are empty.
                            UserAttributes att = new UserAttributes.Builder()
                                    .withCustomAttribute("IsHighlightedUsed", true)
                                    .build();
                            Intercom.client().updateUser(att, new IntercomStatusCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onFailure(IntercomError intercomError) {

                                }
                            });

                            // Notifies the team by push about the new highlight request for this
                            // stage.
                            PushAPI mPushAPI = new PushAPI();
                            mPushAPI.sendPushToSbTeamUser("SOTW", InitialActivity.appManaged, null);
                            EventBus.getDefault().post(new SnackbarToShowEvent("Thank you for applying"));
                            // Leaves the highlight request screen after confirming.
                            InitialActivity.sActivity.getSupportFragmentManager().popBackStack();
                        } else {
                            // The feed picks this up on its next load and shows it first.
                            discoveryJustAdd = finalDiscoverQuery;
                            EventBus.getDefault().post(new EventBusChangeFragment("DISCOVERY"));
                        }
                    }
                }
            });
        } else {
            // Reached when there is no managed stage or it has no music styles.
            EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
        }
    }

    /**
     * Adds one to totalDiscovery or totalDiscoveryHighlighted on the first DiscoveryConfiguration
     * row; nothing happens when no row is found.
     */
    public static void incrementDiscoveryCount(final Boolean isHighlighted) {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("DiscoveryConfiguration");
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                if (parseObject != null) {
                    if (isHighlighted) {
                        parseObject.increment("totalDiscoveryHighlighted");
                    } else {
                        parseObject.increment("totalDiscovery");
                    }
                    // Parse's increment is sent as an atomic delta, so saves from several clients
                    // add up instead of overwriting each other.
                    parseObject.saveInBackground();
                }
            }
        });
    }

    /**
     * Mirror of incrementDiscoveryCount, subtracting one with a negative increment.
     */
    public void decrementDiscoveryCount(final Boolean isHighlighted) {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("DiscoveryConfiguration");
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                if (parseObject != null) {
                    if (isHighlighted) {
                        parseObject.increment("totalDiscoveryHighlighted", -1);
                    } else {
                        parseObject.increment("totalDiscovery", -1);
                    }
                    parseObject.saveInBackground();
                }
            }
        });
    }


    /**
     * Picks a block index in [0, n) that is not in exclude by drawing once and then stepping
     * upward while the value is excluded, for at most exclude.size() + 1 checks; if every check
     * hits an excluded value it returns 0.
     */
    public int generateRandom(Random random, int nbTotalBlockDiscovery, List<Integer> exclude) {
        int rand = random.nextInt(nbTotalBlockDiscovery);
        Timber.i("random return ava " + rand);
        // Example: n = 4, exclude = [1, 2], draw 1: 1 is excluded so 2, 2 is excluded so 3, 3 is
        // returned.
        for (int i = -1; i < exclude.size(); i++) {
            if (exclude.contains(rand)) {
                rand = rand + 1;
            } else {
                Timber.i("random return " + rand);
                return rand;
            }
        }
        return 0;
    }

    /**
     * Fetches one random block of regular discoveries and calls itself again until the buffer
     * holds at least a page or no blocks are left, then sets its done flag and calls dataIsOk.
     */
    public void getDiscoveryData(final FragmentDiscovery fragmentDiscovery) {

        // Subquery of the stages on the user's ignore list, used below to leave out their
        // discoveries.
        ParseQuery<ParseObject> ignoredStage = ParseQuery.getQuery("Apps");

        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getList("ignoreList") != null) {
            ignoredStage.whereContainedIn("objectId", ParseUser.getCurrentUser().getList("ignoreList"));
        }
        // Blocks not yet fetched; zero means every block has been taken, so this load finishes at
        // once.
        final int newRange = fragmentDiscovery.getNbTotalBlocAvailable() - fragmentDiscovery.getListBlockAlreadyTaken().size();
        if (newRange != 0) {
            // The chosen index is recorded at once so the recursive call cannot fetch the same
            // block again.
            int random = generateRandom(rand, newRange, fragmentDiscovery.getListBlockAlreadyTaken());
            fragmentDiscovery.getListBlockAlreadyTaken().add(random);
            final ParseQuery<ParseObject> query = ParseQuery.getQuery("Discovery");
            query.include("fromStage");
            query.include("fromStage.appConfig");
            query.include("fromStage.owner");
            query.include("fromStage.bio");
            // Block index to row offset: block 2 with 10 rows per block skips 20 rows and reads
            // rows 20 to 29.
            int skipNumber = numberGetData * random;

            if (StyleMusicAPI.getUserStyle() != null)
                query.whereContainedIn("musicStyles", StyleMusicAPI.getUserStyle());

            // The filter is added only when an ignore list exists, matching how the subquery was
            // built.
            if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getList("ignoreList") != null)
                query.whereDoesNotMatchQuery("fromStage", ignoredStage);

            query.setSkip(skipNumber);
            query.setLimit(numberGetData);

            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    if (list != null && e == null) {

                        // Shuffles the block so stage order within it is random.
                        Collections.shuffle(list);

                        // Computed after this block was marked taken, so it decides whether
                        // another recursive fetch is possible.
                        final int newRange = fragmentDiscovery.getNbTotalBlocAvailable() - fragmentDiscovery.getListBlockAlreadyTaken().size();
                        // A discovery just posted by the user goes to the front of the feed, once.
                        if (discoveryJustAdd != null) {
                            fragmentDiscovery.getListDiscoveryData().add(0, discoveryJustAdd);
                            discoveryJustAdd = null;
                        }
                        int i = 0;
                        ArrayList<String> listToAdd = new ArrayList<String>();
                        while (i < list.size()) {
                            // Rows whose stage pointer is missing are skipped.
                            if (list.get(i) != null && list.get(i).getParseObject("fromStage") != null) {
                                String fromStageObj = list.get(i).getParseObject("fromStage").getObjectId();
                                // Keeps at most one discovery per stage across the whole load; a
                                // row from a stage already shown is dropped, but its stage is
                                // still recorded as taken.
                                if (!fragmentDiscovery.getListDiscoveryStageAlreadyTaken().contains(fromStageObj)) {
                                    listResultDiscovery.add(list.get(i));
                                }
                                listToAdd.add(list.get(i).getParseObject("fromStage").getObjectId());

                                fragmentDiscovery.getListDiscoveryStageAlreadyTaken().add(list.get(i).getParseObject("fromStage").getObjectId());
                            }
                            i++;
                        }
                        // Removes the duplicate stage ids added above; going through a HashSet
                        // also loses the list's order.
                        HashSet<String> hs = new HashSet<>();
                        hs.addAll(fragmentDiscovery.getListDiscoveryStageAlreadyTaken());
                        fragmentDiscovery.getListDiscoveryStageAlreadyTaken().clear();
                        fragmentDiscovery.getListDiscoveryStageAlreadyTaken().addAll(hs);

                        Collections.shuffle(listResultDiscovery);

                        // Example: with 6 usable rows after the first block and blocks left,
                        // another block is fetched; once 10 or more are buffered, or no block
                        // remains, the regular side is done.
                        if (listResultDiscovery.size() < numberGetData && newRange != 0) {
                            getDiscoveryData(fragmentDiscovery);
                        } else {
                            dataDiscoveryOk = true;
                            dataIsOk(fragmentDiscovery);
                        }

                    } else {
                        EventBus.getDefault().post(new SnackbarToShowEvent("Oops, Something went wrong, please try again"));
                    }
                }
            });
        } else {
            // Nothing left to fetch still counts as finished, so dataIsOk can merge what the
            // highlighted side found.
            dataDiscoveryOk = true;
            dataIsOk(fragmentDiscovery);
        }
    }


    /**
     * Same paging as getDiscoveryData for highlighted rows in blocks of 3, without the ignore-list
     * filter or the one-per-stage check.
     */
    public void getDiscoveryHighlightedData(final FragmentDiscovery fragmentDiscovery) {

        // Blocks not yet taken in the highlighted feed.
        int newRange = fragmentDiscovery.getNbTotalBlocAvailableHighlighted() - fragmentDiscovery.getListBlockAlreadyTakenHighlighted().size();

        if (newRange != 0) {
            int random = generateRandom(rand, newRange, fragmentDiscovery.getListBlockAlreadyTakenHighlighted());
            fragmentDiscovery.getListBlockAlreadyTakenHighlighted().add(random);
            ParseQuery<ParseObject> query = ParseQuery.getQuery("DiscoveryHighlighted");

            query.include("fromStage");
            query.include("fromStage.appConfig");
            query.include("fromStage.owner");
            query.include("fromStage.bio");

            // Example: block 4 skips 12 rows and reads rows 12 to 14.
            int skipNumber = numberGetDataHighlighted * random;
            if (StyleMusicAPI.getUserStyle() != null)
                query.whereContainedIn("musicStyles", StyleMusicAPI.getUserStyle());

            query.setSkip(skipNumber);
            query.setLimit(numberGetDataHighlighted);
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    if (list != null && e == null) {

                        int newRange = fragmentDiscovery.getNbTotalBlocAvailableHighlighted() - fragmentDiscovery.getListBlockAlreadyTakenHighlighted().size();
                        Timber.i("list high " + fragmentDiscovery.getNbTotalBlocAvailableHighlighted() + " size " + list.size() + " number " + numberGetDataHighlighted + " new range " + newRange);
                        // The whole block is buffered as returned; the shuffle that follows only
                        // reorders the callback's list, not the buffer.
                        listResultDiscoveryHighlighted.addAll(list);
                        Collections.shuffle(list);

                        // Another block is fetched only when this one came back short of 3 rows
                        // and blocks remain; a full block ends the highlighted side.
                        if (list.size() < numberGetDataHighlighted && newRange != 0) {
                            Timber.i("list passe dans pagging");
                            getDiscoveryHighlightedData(fragmentDiscovery);
                        } else {
                            dataDiscoveryHighlightedOk = true;
                            Timber.i("All data disco call high");
                            dataIsOk(fragmentDiscovery);
                        }

                    } else {
                        EventBus.getDefault().post(new SnackbarToShowEvent("Oops, Something went wrong, please try again"));
                    }
                }
            });
        } else {
            // Nothing left to fetch also finishes the highlighted side.
            dataDiscoveryHighlightedOk = true;
            dataIsOk(fragmentDiscovery);
        }
    }


    /**
     * Entry point of a feed load: reads the stored totals, turns them into block counts on the
     * fragment, then starts both fetches through getData.
     */
    public void getDiscoveryMaxNumber(final FragmentDiscovery fragmentDiscovery) {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("DiscoveryConfiguration");
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                if (parseObject != null && e == null) {

                    int totalDiscovery = parseObject.getInt("totalDiscovery");
                    int totalDiscoveryHigh = parseObject.getInt("totalDiscoveryHighlighted");

                    // Rounds up so a partial last block counts: 25 rows at 10 per block gives 3
                    // blocks, 7 highlighted rows at 3 per block gives 3 blocks.
                    int nbBloc = (int) Math.ceil((float) totalDiscovery / numberGetData);
                    int nbBlocHigh = (int) Math.ceil((float) totalDiscoveryHigh / numberGetDataHighlighted);

                    fragmentDiscovery.setNbTotalBlocAvailable(nbBloc);
                    fragmentDiscovery.setNbTotalBlocAvailableHighlighted(nbBlocHigh);

                    // Started only after the block counts are set, because both fetches derive
                    // their random range from them.
                    getData(fragmentDiscovery);
                } else {
                    EventBus.getDefault().post(new SnackbarToShowEvent("Oops, Something went wrong, please try again"));
                }

            }

        });
    }

    /**
     * Starts both fetch chains without waiting; whichever finishes second triggers the merge in
     * dataIsOk.
     */
    public void getData(final FragmentDiscovery fragmentDiscovery) {
        Timber.i("disco call get data ");
        getDiscoveryData(fragmentDiscovery);
        getDiscoveryHighlightedData(fragmentDiscovery);
    }

    /**
     * Runs after each fetch chain ends but acts only when both flags are set, so the merge happens
     * once per load.
     */
    private void dataIsOk(final FragmentDiscovery fragmentDiscovery) {
        if (dataDiscoveryOk && dataDiscoveryHighlightedOk) {
            // Reset first so the next load has to complete both sides again.
            dataDiscoveryHighlightedOk = false;
            dataDiscoveryOk = false;
            Timber.i("disco number " + listResultDiscovery.size());
            //mélange les deux

            while (listResultDiscoveryHighlighted.size() != 0 || listResultDiscovery.size() != 0) {
                // Each round moves up to three regular rows and then one highlighted row, until
                // both buffers are empty.
                if (listResultDiscovery.size() != 0) {
                    if (listResultDiscovery.size() < 3) {
                        fragmentDiscovery.getListDiscoveryData().addAll(listResultDiscovery);
                        listResultDiscovery.clear();
                    } else {
                        // subList is a view, so clearing it removes those three rows from the
                        // buffer.
                        List<ParseObject> list = listResultDiscovery.subList(0, 3);
                        fragmentDiscovery.getListDiscoveryData().addAll(list);
                        list.clear();
                    }
                }
                // Example: 7 regular and 2 highlighted rows end up as R R R H R R R H R.
                if (listResultDiscoveryHighlighted.size() != 0) {
                    fragmentDiscovery.getListDiscoveryData().add(listResultDiscoveryHighlighted.get(0));
                    listResultDiscoveryHighlighted.remove(0);

                }
            }

            // Tells the pager that the fragment's list changed; skipped when no adapter exists.
            if (fragmentDiscovery != null && fragmentDiscovery.getPagerAdapter() != null)
                fragmentDiscovery.getPagerAdapter().notifyDataSetChanged();
        }
    }


    /**
     * Loads the next page of up to 10 regular discoveries of one stage, newest first, into the
     * stage screen's list, using that list's current size as the offset.
     */
    public void getDiscoveryFromStage(final FragmentArtistStage fragmentArtistStage, final ParseObject stageFeed) {


        Timber.i("get disco stage " + stageFeed.getObjectId());
        int skip = 0;

        // The list may already hold this stage's highlighted entries, which are not Discovery
        // rows, so the skip is lowered by one in that case.
        if (fragmentArtistStage.getHasHighlightedDiscovery())
            skip = fragmentArtistStage.getListDiscoveryData().size() - 1;
        else
            skip = fragmentArtistStage.getListDiscoveryData().size();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Discovery");

        query.include("fromStage");
        query.include("fromStage.appConfig");
        query.include("fromStage.owner");
        query.include("fromStage.bio");
        query.setLimit(10);
        query.setSkip(skip);
        // Only rows belonging to the shown stage.
        query.whereEqualTo("fromStage", stageFeed);
        query.orderByDescending("createdAt");

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // New rows are appended; an empty result shows the empty card only when the list
                // is still empty, otherwise the pager is refreshed with what it has.
                if (list != null && list.size() != 0) {
                    fragmentArtistStage.getListDiscoveryData().addAll(list);
                    fragmentArtistStage.hideDiscoveryEmptyCard();
                    fragmentArtistStage.getPagerAdapter().notifyDataSetChanged();
                } else if (fragmentArtistStage.getListDiscoveryData().size() == 0) {
                    fragmentArtistStage.displayCardviewEmpty();
                } else {
                    fragmentArtistStage.hideDiscoveryEmptyCard();
                    fragmentArtistStage.getPagerAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Loads the stage's highlighted entries first, records whether any exist, then always calls
     * getDiscoveryFromStage, so highlighted entries come before the regular ones in the list.
     */
    public void getDiscoveryHighlightedFromStage(final FragmentArtistStage fragmentArtistStage, final ParseObject stageFeed) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("DiscoveryHighlighted");
        query.include("fromStage");
        query.include("fromStage.appConfig");
        query.include("fromStage.owner");
        query.include("fromStage.bio");
        query.whereEqualTo("fromStage", stageFeed);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // Any non-empty result sets the flag that getDiscoveryFromStage uses to adjust its
                // skip.
                if (list != null && list.size() != 0) {
                    fragmentArtistStage.setHasHighlightedDiscovery(true);
                    fragmentArtistStage.getListDiscoveryData().addAll(list);

                } else {
                    fragmentArtistStage.setHasHighlightedDiscovery(false);
                }
                // Runs on success and on failure alike, so regular discoveries load even when the
                // highlighted query fails.
                getDiscoveryFromStage(fragmentArtistStage, stageFeed);
            }
        });
    }


    /**
     * Counts a discovery being added to a playlist at most once per user, raising both the
     * discovery's counter and its stage's counter.
     */
    public static void incrementPlaylistIn(final ParseObject discoveryToIncrement){
        if(ParseUser.getCurrentUser() != null && discoveryToIncrement != null){
            final String discoveryId =discoveryToIncrement.getObjectId();
            // A DiscoveryPlaylistInHistory row keyed by user id and discovery id records that this
            // user has already been counted.
            ParseQuery<ParseObject>query= ParseQuery.getQuery("DiscoveryPlaylistInHistory");
            query.whereEqualTo("userObjectId", ParseUser.getCurrentUser().getObjectId());
            query.whereEqualTo("discoveryObjectId", discoveryId);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    // Only when no such row is found are the history row and both increments
                    // saved; a repeat call from the same user changes nothing.
                    if(parseObject == null){
                        ParseObject controle =new ParseObject("DiscoveryPlaylistInHistory");
                        controle.put("userObjectId", ParseUser.getCurrentUser().getObjectId());
                        controle.put("discoveryObjectId", discoveryId);
                        controle.saveInBackground();
                        discoveryToIncrement.increment("cptPlaylistIn");
                        discoveryToIncrement.saveInBackground();
                        // The stage pointer must be present on the discovery, since its counter is
                        // raised here as well.
                        discoveryToIncrement.getParseObject("fromStage").increment("cptPlaylistInDiscovery");
                        discoveryToIncrement.getParseObject("fromStage").saveInBackground();
                    }
                }
            });
        }
    }



}

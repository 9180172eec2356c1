/*
 * Builds and runs Parse queries for the promotion screens: opening a shared profile, listing
 * public influencer and curator profiles, and loading, rating, paying for and changing the state
 * of deals. Listing starts at selectPromotionDataMethod, which either stacks filter and sort
 * constraints onto the base query and pages by skip, or counts the matching profiles and fetches a
 * random, not yet shown block of them. Both listing paths end in traitementDataPromotionOk, which
 * fills the fragment's list and tells its adapter what changed. Deal state changes save the deal
 * first and only then notify a REST endpoint through Amplify. Results go back through the fragment
 * objects passed in and through EventBus events for snackbars, fragment changes and loading state.
 */
package obvino.fr.app.gr.aum.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amplifyframework.api.rest.RestOptions;
import com.amplifyframework.core.Amplify;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.promotion.FragmentPromotion;
import obvino.fr.app.gr.aum.composants.promotion.FragmentPromotionSubmit;
import obvino.fr.app.gr.aum.composants.promotion.deals.FragmentPromotionDeals;
import obvino.fr.app.gr.aum.composants.promotion.deals.FragmentTabDeals;
import obvino.fr.app.gr.aum.composants.splashscreen.view.SplashActivity;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.eventbus.promotion.EventBusPromotionLoading;
import obvino.fr.app.gr.aum.utils.Utils;

import timber.log.Timber;

/**
 * Keeps only the page size and the random generator used by the unfiltered listing; all other
 * state lives in the fragments passed to each method.
 */
public class PromotionAPI {

    /**
     * Loads the user whose id is in SplashActivity.profileId, with its promotion configuration
     * included, and asks the app to show the single-profile screen for it. The id is cleared on
     * success and on failure, so the same shared profile is opened at most once.
     */
    public void openSharedProfile(){



        ParseQuery query = ParseQuery.getQuery("_User");
        query.include("promotionUserConfiguration");
        query.getInBackground(SplashActivity.profileId, new GetCallback<ParseObject>() {

            @Override
            public void done(ParseObject object, ParseException e) {

                // A failed fetch or a missing user clears the pending id and shows an error
                // snackbar instead of changing screens.
                if( e != null || object == null ){
                    SplashActivity.profileId = null;
                    EventBus.getDefault().post( new SnackbarToShowEvent("Oops, Something went wrong, please try again") );
                    return;
                }

                Bundle args = new Bundle();
                // The whole fetched ParseObject travels in the Bundle under
                // "singleInfluencerProfile", and the "PROMOTIONSINGLEIF" key on the event selects
                // the screen that receives it.
                args.putParcelable("singleInfluencerProfile",object);
                SplashActivity.profileId = null;

                EventBus.getDefault().post(
                        new EventBusChangeFragment("PROMOTIONSINGLEIF",args));

            }
        });



    }

    // *******************************************
    // * Method filter influencer query list all *
    // *******************************************

    private ParseQuery<ParseObject> setFollowersFilterInQuery(ParseQuery<ParseObject> queryPromotionConfiguration, FragmentPromotion fragmentPromotion){

        // Acts only when sortByFollowers is set: "lowest" sorts ascending and any other value
        // sorts descending. With a network chosen, it sorts by that network's subscriber field and
        // requires its enable flag to be true. With no network, it sorts by totalSubscribers with
        // no extra constraint. An unrecognised network leaves the list empty, so setQueryOrder
        // adds no ordering. Example: "highest" with "Tik Tok" gives enableTikTok == true and a
        // descending sort on tiktokSubscriber.
        String sortByFollowersMap = fragmentPromotion.getMapFilter().get("sortByFollowers");
        String socialNetworkForFollowerFilter = fragmentPromotion.getMapFilter().get("socialNetwork");


        ArrayList<String> arrayListPrice = new ArrayList();
        String checkNoSocialFieldNull = null;

        if( sortByFollowersMap != null ){

            Boolean sortAsc = sortByFollowersMap.equals("lowest") ;

            if( socialNetworkForFollowerFilter != null ){
                if( socialNetworkForFollowerFilter.equals("Instagram") ){
                    arrayListPrice.add("instagramSubscriber");
                    checkNoSocialFieldNull = "enableInstagram";
                }
                else if( socialNetworkForFollowerFilter.equals("Tik Tok") ){
                    arrayListPrice.add("tiktokSubscriber");
                    checkNoSocialFieldNull = "enableTikTok";
                }
                else if( socialNetworkForFollowerFilter.equals("Spotify") ){
                    arrayListPrice.add("spotifySubscriber");
                    checkNoSocialFieldNull = "enableSpotify";
                }
                else if( socialNetworkForFollowerFilter.equals("Youtube") ){
                    arrayListPrice.add("youtubeSubscriber");
                    checkNoSocialFieldNull = "enableYoutube";
                }
            }
            else{
                arrayListPrice.add("totalSubscribers");
            }

            setQueryOrder( queryPromotionConfiguration ,sortAsc, checkNoSocialFieldNull, arrayListPrice);

        }

        return queryPromotionConfiguration;

    }

    /**
     * Acts only when sortByPrice is set. It sorts on each price field and keeps only profiles
     * whose price on every one of those fields is above 0. For Instagram, the story price is the
     * primary key and the reel price breaks ties. "Spotify" or "Youtube" add no price field and no
     * constraint, but an enable flag is still added when a follower sort is set.
     */
    private ParseQuery<ParseObject> setPriceFilterInQuery(ParseQuery<ParseObject> queryPromotionConfiguration, FragmentPromotion fragmentPromotion){

        String sortByPrice = fragmentPromotion.getMapFilter().get("sortByPrice");
        String socialNetworkForPriceFilter = fragmentPromotion.getMapFilter().get("socialNetwork");

        ArrayList<String> arrayListPrice = new ArrayList();
        String checkNoFollowerFieldNull = null;

        if( sortByPrice != null ){

            Boolean sortAsc = sortByPrice.equals("lowest") ;

            if( socialNetworkForPriceFilter != null ){

                // SOCIAL NETWORK SORT PRICE FILTER

                if( socialNetworkForPriceFilter.equals("Instagram") ){
                    arrayListPrice.add("priceStoryInstagram");
                    arrayListPrice.add("priceReelInstagram");
                    queryPromotionConfiguration.whereGreaterThan("priceStoryInstagram",0);
                    queryPromotionConfiguration.whereGreaterThan("priceReelInstagram",0);
                    checkNoFollowerFieldNull = "enableInstagram";
                }
                else if( socialNetworkForPriceFilter.equals("Tik Tok") ){
                    arrayListPrice.add("priceTiktok");
                    queryPromotionConfiguration.whereGreaterThan("priceTiktok",0);
                    checkNoFollowerFieldNull = "enableTikTok";
                }

            }
            else{

                // CATEGORY SORT PRICE FILTER

               String categoryProfile = fragmentPromotion.getMapFilter().get("category");

               // Without a network, a null category or "Influencers" sorts on the story, reel and
               // TikTok prices in that order. "Curators" sorts on the feedback price, and other
               // categories such as "Pinned" add nothing. In the ascending case the story price is
               // set as the first order here, before setQueryOrder appends the three keys.
               if( categoryProfile == null || categoryProfile.equals("Influencers") ){
                   if (sortAsc) queryPromotionConfiguration.orderByAscending("priceStoryInstagram");
                   arrayListPrice.add("priceStoryInstagram");
                   arrayListPrice.add("priceReelInstagram");
                   arrayListPrice.add("priceTiktok");
                   queryPromotionConfiguration.whereGreaterThan("priceStoryInstagram",0);
                   queryPromotionConfiguration.whereGreaterThan("priceReelInstagram",0);
                   queryPromotionConfiguration.whereGreaterThan("priceTiktok",0);
               }
               else if( categoryProfile.equals("Curators") ){
                   arrayListPrice.add("priceFeedbackCurator");
                   queryPromotionConfiguration.whereGreaterThan("priceFeedbackCurator",0);
               }

            }

            setQueryOrder( queryPromotionConfiguration ,sortAsc, checkNoFollowerFieldNull, arrayListPrice);

        }

        return queryPromotionConfiguration;

    }
    /**
     * Limits the category field to the selected tags. A null or empty tag list, or any list
     * containing "All styles", leaves the query unrestricted.
     */
    private ParseQuery<ParseObject> setTagFilter(ParseQuery<ParseObject> queryPromotionConfiguration,FragmentPromotion fragmentPromotion){

        if(fragmentPromotion.getArrayFilterTagsCategory()!=null && fragmentPromotion.getArrayFilterTagsCategory().size()!=0 && !fragmentPromotion.getArrayFilterTagsCategory().contains("All styles")){
            ArrayList<String> arrayFilterTagsCategory = fragmentPromotion.getArrayFilterTagsCategory();
            queryPromotionConfiguration.whereContainedIn("category", arrayFilterTagsCategory);
    }
        return queryPromotionConfiguration;
}

    /**
     * Appends the sort keys in list order, so the first key is the primary sort and later keys
     * only break ties. When a flag name is given, it also requires that flag to be true. Callers
     * pass sortAsc from equals(), so it is never null when it is unboxed here.
     */
    private ParseQuery<ParseObject> setQueryOrder(ParseQuery<ParseObject> queryPromotionConfiguration ,Boolean sortAsc,String checkNoSocialFieldNull,ArrayList<String> arrayListPrice){

        if( queryPromotionConfiguration != null ){

            if(arrayListPrice != null){

                if( checkNoSocialFieldNull != null ) {
                    queryPromotionConfiguration.whereEqualTo(checkNoSocialFieldNull, true);
                }

                if( sortAsc ){

                    for (int i = 0; i < arrayListPrice.size(); i++) {
                        queryPromotionConfiguration.addAscendingOrder( arrayListPrice.get(i) );
                    }

                }
                else{

                    for (int i = 0; i < arrayListPrice.size(); i++) {
                        queryPromotionConfiguration.addDescendingOrder( arrayListPrice.get(i) );
                    }

                }

            }
        }

        return queryPromotionConfiguration;
    }

    /**
     * Adds the network's enable flag only when no follower sort is set, because
     * setFollowersFilterInQuery already adds the same flag when that sort is set. An unrecognised
     * network name adds nothing.
     */
    private ParseQuery<ParseObject> setSocialNetworkFilterInQuery(ParseQuery<ParseObject> queryPromotionConfiguration, FragmentPromotion fragmentPromotion ){

        String sortByFollowersMap = fragmentPromotion.getMapFilter().get("sortByFollowers");
        String socialNetworkForFollowerFilter = fragmentPromotion.getMapFilter().get("socialNetwork");

        if( socialNetworkForFollowerFilter != null ){

            if( sortByFollowersMap == null  ) {

                if (socialNetworkForFollowerFilter.equals("Instagram")) {
                    queryPromotionConfiguration.whereEqualTo("enableInstagram", true);
                } else if (socialNetworkForFollowerFilter.equals("Tik Tok")) {
                    queryPromotionConfiguration.whereEqualTo("enableTikTok", true);
                } else if (socialNetworkForFollowerFilter.equals("Spotify")) {
                    queryPromotionConfiguration.whereEqualTo("enableSpotify", true);
                } else if (socialNetworkForFollowerFilter.equals("Youtube")) {
                    queryPromotionConfiguration.whereEqualTo("enableYoutube", true);
                }

            }

        }

        return queryPromotionConfiguration;


    }

    /**
     * Works on the _User subquery, so the category limits which users' configurations can match.
     * "Pinned" restricts users to the ids in the current user's influencerPinned list. With no
     * logged-in user or no such list, the id list stays empty and matches no users.
     */
    private ParseQuery<ParseObject> setCategoryFilterInQuery(ParseQuery<ParseObject> queryPromotionConfiguration, FragmentPromotion fragmentPromotion ){

        String categoryProfile = fragmentPromotion.getMapFilter().get("category");
        if( categoryProfile != null) {

            if(categoryProfile.equals("Influencers") ){
                queryPromotionConfiguration.whereEqualTo("isInfluencer", true);
            }
            else if (categoryProfile.equals("Curators"))
            {
                queryPromotionConfiguration.whereEqualTo("isCurator", true);
            }
            else if(categoryProfile.equals("Pinned")){

                List<String> profilePinned = new ArrayList<>();
                // Add the pinned item in the query
                if( ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getList("influencerPinned") != null ){
                    profilePinned.addAll((List)ParseUser.getCurrentUser().getList("influencerPinned") );
                }

                queryPromotionConfiguration.whereContainedIn("objectId",profilePinned);
            }

        }
        return queryPromotionConfiguration;
    }

    // True when no filter is set
    private boolean checkIfFilterNull( FragmentPromotion fragmentPromotion){

        // Only the four map keys are checked; selected tags do not count as a filter. A null map
        // returns false, so callers test the map for null first.
        return fragmentPromotion.getMapFilter() != null
                    &&  fragmentPromotion.getMapFilter().get("sortByPrice") == null
                    &&  fragmentPromotion.getMapFilter().get("sortByFollowers") == null
                    &&  fragmentPromotion.getMapFilter().get("socialNetwork") == null
                    &&  fragmentPromotion.getMapFilter().get("category") == null ;

    }
    // *********************
    // * Part deal method  *
    // *********************

    // Check if got deal data

    public void checkIfPromotionDealData(FragmentPromotionDeals fragmentPromotionDeals){

        // Looks for any one open deal, meaning one that is not accepted, done or declined. For
        // influencers and curators the deal is matched on influencerProfile, and for others on the
        // managed artist. A false or unset flag both count as open. If no artist is managed, no
        // owner constraint is added. initTabBar runs after both query outcomes, but not when there
        // is no logged-in user.
        if( ParseUser.getCurrentUser() != null ){

            ParseQuery queryDeals = ParseQuery.getQuery("PromotionDeals");

            if( Utils.checkIfUserIsInfluencerOrCurator() ){
                queryDeals.whereEqualTo("influencerProfile",ParseUser.getCurrentUser());
            }
            else{
                if( InitialActivity.appManaged != null ) { // not null
                    queryDeals.whereEqualTo("artistStage", InitialActivity.appManaged);
                }
            }

            queryDeals.whereNotEqualTo("isAccepted",true);
            queryDeals.whereNotEqualTo("isDone",true);
            queryDeals.whereNotEqualTo("isDeclined",true);
            queryDeals.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject dealData, ParseException e) {

                    if( e == null &&  dealData != null ){
                        fragmentPromotionDeals.setNoData(false);
                    }
                    else{
                        fragmentPromotionDeals.displayNoDataDeals();
                    }

                    fragmentPromotionDeals.initTabBar();

                }
            });

        }
        else{
            fragmentPromotionDeals.displayNoDataDeals();
        }

    }

    /**
     * typeOfDeal selects the tab: 0 pending, 1 accepted, 2 done, 3 declined; any other value adds
     * no state filter. boolOrderASC selects the side of the deal: true matches deals where the
     * current user is the influencer, false matches deals of the managed artist. Results come in
     * pages of 50 starting at numberSkip.
     */
    public void getPromotionDeal(FragmentTabDeals fragmentTabDeals,int typeOfDeal,Boolean boolOrderASC,int numberSkip){

        ParseQuery queryDeals = ParseQuery.getQuery("PromotionDeals");

        if(boolOrderASC){
            queryDeals.whereEqualTo("influencerProfile", ParseUser.getCurrentUser());
        }
        else{
            queryDeals.whereEqualTo("artistStage",InitialActivity.appManaged);
        }

        if( typeOfDeal == 0 ){

            // Influencers and curators only see pending deals created at least one day ago.
            // Example: at 15:00 today the limit is 15:00 yesterday, so a deal created at 14:00
            // yesterday is listed and one created at 16:00 yesterday is not.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1 );
            Date dateMax = cal.getTime();

            // Pending deals with a zero dollar total or a zero coin total are left out.
            queryDeals.whereNotEqualTo("totalDollarsPrice",0);
            queryDeals.whereNotEqualTo("totalCoinPrice",0);
            queryDeals.whereNotEqualTo("isAccepted",true);
            queryDeals.whereNotEqualTo("isDone",true);
            queryDeals.whereNotEqualTo("isDeclined",true);

            if( Utils.checkIfUserIsInfluencerOrCurator() ) {
                queryDeals.whereLessThanOrEqualTo("createdAt", dateMax);
            }

            queryDeals.orderByAscending("createdAt");

        }
        else if( typeOfDeal == 1 ){
            queryDeals.whereEqualTo("isAccepted",true);
            queryDeals.orderByAscending("dateAccepted");
        }
        else if( typeOfDeal == 2 ){
            queryDeals.whereEqualTo("isDone",true);
            queryDeals.orderByDescending("dateDone");
        }
        else if( typeOfDeal == 3 ){
            queryDeals.whereEqualTo("isDeclined",true);
            queryDeals.orderByDescending("dateDeclined");
        }

        // The included paths load the influencer, their configuration, and the artist's bio and
        // app config in the same request, so the list rows need no further fetches.
        queryDeals.setLimit(50);
        queryDeals.setSkip(numberSkip);
        queryDeals.include("influencerProfile");
        queryDeals.include("artistStage.bio");
        queryDeals.include("artistStage.appConfig");
        queryDeals.include("influencerProfile.promotionUserConfiguration");

        queryDeals.findInBackground( new FindCallback<ParseObject>() {

            @Override
            public void done( List<ParseObject> dealList, ParseException e){

                // A new single-thread executor is made for each response, and UI work is posted
                // back to the main looper. shutdown() still lets the task that was already
                // submitted finish.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                android.os.Handler handler = new Handler(Looper.getMainLooper());

                executor.execute(() -> {

                    if( dealList != null ){

                        // An empty page tells the adapter to stop paging; this call is made on the
                        // executor thread, not on the main thread.
                        if( dealList.size() == 0 ){ // No more data
                            fragmentTabDeals.getTabDealItemAdapter().setStopPagging(true);
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // New rows are appended and announced at position numberSkip,
                                // which assumes the list held exactly numberSkip items before.
                                // Example: skip 50 with 20 results inserts rows 50 to 69.
                                fragmentTabDeals.getArrayListDeals().addAll((List)dealList);

                                fragmentTabDeals.getTabDealItemAdapter().notifyItemRangeInserted(numberSkip,dealList.size());

                                // The no-data view is shown only on the pending tab, and only when
                                // the whole list is still empty after this page.
                                if( fragmentTabDeals.getArrayListDeals().size() == 0 && typeOfDeal == 0 ){
                                    fragmentTabDeals.displayNoData(true);
                                }
                                else{
                                    fragmentTabDeals.displayNoData(false);
                                }

                                EventBus.getDefault().post(new EventBusPromotionLoading(false) );

                            }
                        });
                    }
                    else{
                        // A null list, as returned on error, only clears the loading state; the
                        // list and the paging flag stay as they were.
                        handler.post(() -> EventBus.getDefault().post(new EventBusPromotionLoading(false) ));
                    }

                });
                executor.shutdown();

            }

        });

    }

    /**
     * Refetches the configuration to get the latest totals, adds this vote, and stores the running
     * sum, the vote count and their average. Example: a sum of 9 over 2 votes plus a rate of 4
     * gives a sum of 13, 3 votes and 13 / 3 ≈ 4.33 passed through Utils.setToDoubleDecimal. A
     * failed fetch drops the vote.
     */
    public void rateInfluencer(float rate,ParseObject influencerConfig){

        influencerConfig.fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {

                if( e != null ){
                    return;
                }

                // get the count
                float rateGlobal = 0;
                // A missing sum or count is treated as 0, so the first vote makes the average
                // equal to that vote.
                if( influencerConfig.getNumber("rateValue") != null){
                    rateGlobal = influencerConfig.getNumber("rateValue").floatValue();
                }
                int rateNumberCount = 0;
                if( influencerConfig.getNumber("rateNumberVote") != null){
                    rateNumberCount = influencerConfig.getNumber("rateNumberVote").intValue();
                }

                rateNumberCount = rateNumberCount + 1;
                rateGlobal = rateGlobal + rate;

                double rateMoyenne =   0;

                if( rateNumberCount != 0 ){
                    rateMoyenne = Utils.setToDoubleDecimal(rateGlobal / rateNumberCount);
                }

                influencerConfig.put("rateValue",rateGlobal);
                influencerConfig.put("rateNumberVote",rateNumberCount);
                influencerConfig.put("averageRating",rateMoyenne);

                // The save has no callback, so a failed save is not reported.
                influencerConfig.saveInBackground();

            }
        });

    }

    /**
     * Maps the name of the rated item to the deal field that stores its rating: the three media
     * URL names map to their rate fields, and "rateFeedback" maps to itself. Nothing happens when
     * the deal or the type is null.
     */
    public void rateDeal(float rate,ParseObject dealData,String typeOfRate){

        if(dealData != null && typeOfRate != null){
            String fieldToPutRate = null;

            if( typeOfRate.equals("urlStoryInstagram") ) {
                fieldToPutRate = "rateStoryInstagram";
            }
            else if( typeOfRate.equals("urlReelInstagram")  ) {
                fieldToPutRate = "rateReelInstagram";
            }
            else if( typeOfRate.equals("urlTiktok")  ) {
                fieldToPutRate = "rateTiktok";
            }
            else if( typeOfRate.equals("rateFeedback")  ) {
                fieldToPutRate = "rateFeedback";
            }

            dealData.put(fieldToPutRate,rate);
            dealData.saveInBackground();

        }

    }

    /**
     * Moves money from totalCoins to totalCoinsOutForSubmission on the current user with
     * server-side increments. The balances are read before the change, so validDeal receives the
     * pre-deal values. Example: 100 coins and 20 out with money 30 become 70 and 50, and validDeal
     * gets 100 and 20. With no logged-in user nothing happens.
     */
    public void validDealRemoveMoney(Long money,FragmentPromotionSubmit fragmentPromotionSubmit){

        if( ParseUser.getCurrentUser() != null ){

            int totalCoinsBeforeDeal = ParseUser.getCurrentUser().getInt("totalCoins");
            int totalCoinsOutForSubmissionBeforeDeal = ParseUser.getCurrentUser().getInt("totalCoinsOutForSubmission");

            ParseUser.getCurrentUser().increment("totalCoins",-money);
            ParseUser.getCurrentUser().increment("totalCoinsOutForSubmission",money);

            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if( e == null ){

                        // Refetches the user after a successful save so the local copy matches the
                        // values stored on the server.
                        ParseUser.getCurrentUser().fetchInBackground();

                        fragmentPromotionSubmit.validDeal(totalCoinsBeforeDeal, totalCoinsOutForSubmissionBeforeDeal);

                    }
                    else{
                        // On failure the loading state is turned off and an error snackbar is
                        // shown; the local user still holds the incremented values.
                        fragmentPromotionSubmit.loadingValidateToogle(false);
                        EventBus.getDefault().post( new SnackbarToShowEvent("An error occured, please try again") );

                    }
                }

            });

        }

    }

    /**
     * Sets the three state flags so that only isAccepted is true. The dateAccepted stamp is what
     * the accepted tab sorts on. The backend is notified only after the save succeeds, so the deal
     * id in the request body is the stored one.
     */
    public void acceptDeal(ParseObject itemDeal){

        itemDeal.put("isAccepted",true);
        itemDeal.put("isDeclined",false);
        itemDeal.put("isDone",false);
        itemDeal.put("dateAccepted", Calendar.getInstance().getTime());

        itemDeal.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {

                if( e != null ){
                    return;
                }

                String jsonParseBody = "{\"dealId\":\""+itemDeal.getObjectId()+"\",\"requestType\":\"promotion_acceptDeal\"}";
                callLambdaDeal(jsonParseBody);

            }

        });

    }

    /**
     * Marks the deal as done and clears the other two flags. dateDone is the descending sort key
     * of the done tab. The backend is told only after a successful save.
     */
    public void doneDeal(ParseObject itemDeal){

        itemDeal.put("isAccepted",false);
        itemDeal.put("isDeclined",false);
        itemDeal.put("isDone",true);

        itemDeal.put("dateDone", Calendar.getInstance().getTime());

        itemDeal.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {

                if( e != null ){
                    return;
                }

                String jsonParseBody = "{\"dealId\":\""+itemDeal.getObjectId()+"\",\"requestType\":\"promotion_doneDeal\"}";

                callLambdaDeal(jsonParseBody);

            }

        });

    }

    /**
     * Marks the deal as declined and clears the other two flags. dateDeclined is the descending
     * sort key of the declined tab. A failed save returns without calling the backend.
     */
    public void declineDeal(ParseObject itemDeal){

        itemDeal.put("isDeclined",true);
        itemDeal.put("isAccepted",false);
        itemDeal.put("isDone",false);

        itemDeal.put("dateDeclined", Calendar.getInstance().getTime());

        itemDeal.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {

                if( e != null ){
                    return;
                }

                String jsonParseBody = "{\"dealId\":\""+itemDeal.getObjectId()+"\",\"requestType\":\"promotion_declineDeal\"}";
                callLambdaDeal(jsonParseBody);

            }

        });

    }

    /**
     * Posts the JSON body as raw bytes to the "/callFugaApi" path of the Amplify REST API named
     * "callFugaApi". Success and error are only logged, so callers are never told the outcome and
     * nothing is retried.
     */
    public void callLambdaDeal(String jsonParseBody){

        RestOptions restOptions = RestOptions.builder()
                .addPath("/callFugaApi")
                .addBody( jsonParseBody.getBytes() )
                .build();

        Amplify.API.post("callFugaApi", restOptions,
                response -> {
                    Timber.i( "post amplify ok" );
                },
                error -> {
                    Timber.i( "post amplify error " + error );
                } );

    }

    // *******************************************
    // * Part get influencer infos for list/deal *
    // *******************************************

    private int numberGetData = 10;
    /**
     * Shared generator for choosing random blocks; numberGetData above is both the page size and
     * the block size.
     */
    private Random rand = new Random();

    /**
     * Any set filter leads to sorted paging that uses skipAmount. Otherwise the random-block path
     * runs, which ignores skipAmount and inserts at the current list size.
     */
    public void selectPromotionDataMethod(FragmentPromotion fragmentPromotion,int skipAmount,boolean deleteAll){

        if( fragmentPromotion.getMapFilter() != null && !checkIfFilterNull(fragmentPromotion) ){
            getPromotionData(fragmentPromotion,skipAmount,deleteAll);
        }
        else{
            getPromotionMaxNumber(fragmentPromotion,deleteAll);
        }

    }

    /**
     * The inner _User query keeps public users who have an image and pass the category filter. The
     * outer query keeps their PromotionUserConfiguration rows that are not on hold. Both the count
     * and the fetch paths start from this query, so their totals agree.
     */
    private ParseQuery setBasicPromotionQuery(FragmentPromotion fragmentPromotion){

        ParseQuery queryUser = ParseQuery.getQuery("_User");
        queryUser.whereExists("imgUser");
        queryUser.whereEqualTo("isPublicPromotion",true);

        // Category filter
        setCategoryFilterInQuery(queryUser,fragmentPromotion);

        queryUser.include("promotionUserConfiguration");

        ParseQuery queryPromotionConfiguration = ParseQuery.getQuery("PromotionUserConfiguration");
        queryPromotionConfiguration.setLimit(numberGetData);

        queryPromotionConfiguration.whereMatchesQuery("fromUser",queryUser);
        queryPromotionConfiguration.whereNotEqualTo("holdPromotion",true);
        queryPromotionConfiguration.include("fromUser");

        return queryPromotionConfiguration;

    }

    // Method used when a filter is set
    public void getPromotionData(FragmentPromotion fragmentPromotion,int numberSkip,Boolean deleteAll){

        if( fragmentPromotion.getArrayListPromotion() != null ){

            if( deleteAll ) {
                fragmentPromotion.loadingData(false);
            }

            // The base query already carries the page limit of numberGetData.
            ParseQuery queryPromotionConfiguration = setBasicPromotionQuery(fragmentPromotion);

            // Through selectPromotionDataMethod this test always passes; the ascending
            // totalSubscribers order applies only when this method is called directly with no
            // filter.
            if( fragmentPromotion.getMapFilter() != null && !checkIfFilterNull(fragmentPromotion) ){

                // Price keys are added before follower keys, so when both sorts are set, price is
                // the primary order and followers only break ties.
                queryPromotionConfiguration = setPriceFilterInQuery(queryPromotionConfiguration,fragmentPromotion) ;
                queryPromotionConfiguration = setFollowersFilterInQuery(queryPromotionConfiguration,fragmentPromotion) ;
                queryPromotionConfiguration = setSocialNetworkFilterInQuery(queryPromotionConfiguration,fragmentPromotion);
                setTagFilter(queryPromotionConfiguration,fragmentPromotion);
            }
            else{
                queryPromotionConfiguration.orderByAscending("totalSubscribers");
            }

            if( fragmentPromotion.getArrayListPromotion() != null ){
                queryPromotionConfiguration.setSkip(numberSkip);
            }

            queryPromotionConfiguration.include("fromUser");

            queryPromotionConfiguration.findInBackground(new FindCallback<ParseObject>() {

                @Override
                public void done(List<ParseObject> paseObjectList, ParseException e) {
                    if( e == null ){ // Success get data profile users

                        traitementDataPromotionOk(fragmentPromotion,paseObjectList,deleteAll,numberSkip);

                    }
                    else{
                        // On failure the spinner is hidden and an error snackbar is shown; the
                        // list is left unchanged.
                        if( fragmentPromotion.getCircularLoading() != null ){
                            fragmentPromotion.getCircularLoading().setVisibility(View.GONE);
                        }
                        EventBus.getDefault().post(
                                new SnackbarToShowEvent( "Oops, Something went wrong, please try again" )
                        );
                    }
                }

            });

        }

    }

    // Method if entry no filter at all
    public void getPromotionMaxNumber(FragmentPromotion fragmentPromotion,boolean deleteAll){

        // Counts every matching configuration, splits the count into blocks of numberGetData, and
        // then fetches one random block, inserting it after the current list.
        setBasicPromotionQuery(fragmentPromotion).countInBackground(new CountCallback() {
            public void done(int count, ParseException e) {
                if (e == null) {

                    // Number of blocks of numberGetData profiles; one block is then picked at random
                    int maxNumberBlock =  ( (int) Math.ceil( (float) count/numberGetData ) );
                    // Example: a count of 23 gives ceil(2.3) = 3 blocks, numbered 0 to 2.
                    fragmentPromotion.setNbTotalBlocAvailable(maxNumberBlock);

                    getPromotionDataRandom(fragmentPromotion,fragmentPromotion.getArrayListPromotion().size(),deleteAll);

                }
                else{

                    // Something went wrong.
                    EventBus.getDefault().post(
                            new SnackbarToShowEvent( "Oops, Something went wrong, please try again" )
                    );

                }
            }
        });

    }

    /**
     * Draws a value in [0, upperRange) and walks upward past taken values, trying at most the
     * taken count plus one values. It returns 0 if every tried value is taken. Example: upperRange
     * 1 with [0, 1] taken draws 0, skips 0 and 1, and returns 2. nextInt needs a positive
     * upperRange.
     */
    public int generateRandom( final Random random, int upperRange, List<Integer> blockColor ) {
        int res = random.nextInt( upperRange );
        // Collision no same number random
        for ( int i=-1; i < blockColor.size(); i++ ) {
            if ( !blockColor.contains( res ) ) {
                return res;
            }
            res++;
        }

        return 0;
    }

    public void getPromotionDataRandom(FragmentPromotion fragmentPromotion,int positionStart,boolean deleteAll){
        if( fragmentPromotion.getArrayListPromotion() != null ){

            if( deleteAll ) {
                fragmentPromotion.loadingData(false);
            }

            // Remaining blocks are the total minus those already shown. When none remain, no query
            // is made and no callback runs.
            int nbBlocPossibility = fragmentPromotion.getNbTotalBlocAvailable() - fragmentPromotion.getListBlockAlreadyTaken().size();

            if(nbBlocPossibility != 0){

                int numberRandom = generateRandom(rand,nbBlocPossibility,fragmentPromotion.getListBlockAlreadyTaken());
                // The block is recorded before the query runs, so later calls skip it even if this
                // fetch fails.
                fragmentPromotion.getListBlockAlreadyTaken().add(numberRandom);

                ParseQuery queryPromotionConfiguration = setBasicPromotionQuery(fragmentPromotion) ;

                // The block index times the block size gives the offset; for example block 2 with
                // a size of 10 reads rows 20 to 29.
                queryPromotionConfiguration.setSkip(numberRandom * numberGetData);
                queryPromotionConfiguration.setLimit(numberGetData);

                queryPromotionConfiguration.findInBackground(new FindCallback<ParseObject>() {

                    @Override
                    public void done(List<ParseObject> paseObjectList, ParseException e) {
                        if (paseObjectList != null && e == null ) {

                            // Rows are shuffled within the block, so profiles are mixed both
                            // across blocks and inside each one.
                            Collections.shuffle(paseObjectList);
                            traitementDataPromotionOk(fragmentPromotion,paseObjectList,deleteAll,positionStart);

                        }
                        else{

                            // Something went wrong.
                            EventBus.getDefault().post(
                                    new SnackbarToShowEvent( "Oops, Something went wrong, please try again" )
                            );

                        }
                    }

                });

            }

        }

    }

    /**
     * Stores the fromUser of each configuration, so the list holds user objects. An empty page
     * stops paging. deleteAll clears the list and redraws it all; otherwise only the inserted
     * range starting at numberSkip is announced.
     */
    private void traitementDataPromotionOk(FragmentPromotion fragmentPromotion,List<ParseObject> paseObjectList,Boolean deleteAll,int numberSkip){

        if(paseObjectList.size()==0){
            fragmentPromotion.setStopPaginPromotion(true);
        }

        if(deleteAll){
            fragmentPromotion.getArrayListPromotion().clear();
        }

        for (int i = 0; i < paseObjectList.size(); i++) {
            fragmentPromotion.getArrayListPromotion().add(paseObjectList.get(i).getParseObject("fromUser"));
        }

        // Remove loading
        if( fragmentPromotion != null && fragmentPromotion.getCircularLoading()  != null){
            fragmentPromotion.getCircularLoading().setVisibility(View.GONE);
        }

        if(deleteAll){
            fragmentPromotion.refreshDisplay();
        }
        else{

            // When the list is still empty after appending, the whole display is refreshed before
            // the range notice.
            if(fragmentPromotion.getArrayListPromotion().size()==0){
                fragmentPromotion.refreshDisplay();
            }
            fragmentPromotion.getPagerAdapter().notifyItemRangeInserted( numberSkip,paseObjectList.size());

        }

    }

}

/*
 * Loads the three Parse objects the music match-maker screen needs into the fragment's stage
 * collection, and calls its initData once that collection holds three entries. The ids come from
 * the "MMStageId" list on InitialActivity.appManaged. The first id is fetched as an Apps row
 * stored under "playlistIn", and the whole list is matched against users to fill "influencer" and
 * "curator". Both lookups run in parallel, so whichever callback finishes last triggers initData.
 * If the user lookup does not return exactly two rows, the stored ids are dropped and a server
 * request for fresh ones goes through PromotionAPI.
 */
package obvino.fr.app.gr.aum.api;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.manager.premiumServices.FragmentMusicMatchMaker;

import timber.log.Timber;

public class MusicMatchMakerAPI {

    /**
     * Set by getData before any query starts; every callback writes into this fragment's stage
     * collection.
     */
    private FragmentMusicMatchMaker fragmentMusicMatchMaker;
    private Random random = new Random();

    public MusicMatchMakerAPI() {
    }

        /**
         * Does nothing unless appManaged exists and its "MMStageId" list holds exactly three ids.
         */
        public void getData(FragmentMusicMatchMaker fragmentMusicMatchMaker){
            this.fragmentMusicMatchMaker = fragmentMusicMatchMaker;
            if(InitialActivity.appManaged != null && InitialActivity.appManaged.get("MMStageId") != null){
                List<String> listAppMM = InitialActivity.appManaged.getList("MMStageId");

                if(listAppMM!=null && listAppMM.size()==3){
                    getAppData(listAppMM.get(0));
                    getProfileData(listAppMM);
                }
            }
        }

        /**
         * Fetches one Apps row with its appConfig, owner and bio pointers included. On error
         * nothing is stored, so initData is not reached from this path.
         */
        private void getAppData(String id){
            if(id!=null) {
                ParseQuery<ParseObject> appParseQuery = ParseQuery.getQuery("Apps");
                appParseQuery.include("appConfig");
                appParseQuery.include("owner");
                appParseQuery.include("bio");
                appParseQuery.getInBackground(id, new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        if(e==null) {
                            fragmentMusicMatchMaker.getArrayStage().put("playlistIn",object);
                            // A size of 3 means the user callback has already stored influencer
                            // and curator, so this callback finished last.
                            if(fragmentMusicMatchMaker.getArrayStage().size()==3)
                                fragmentMusicMatchMaker.initData();
                        }
                    }
                });
            }
        }

        /**
         * A user with isInfluencer goes under "influencer" even if isCurator is also set, and a
         * user with neither flag is not stored.
         */
        private void getProfileData(List<String> listApp){
            ParseQuery<ParseObject> userParseQuery = ParseQuery.getQuery("_User");
            userParseQuery.include("promotionUserConfiguration");
            userParseQuery.whereContainedIn("objectId",listApp);
            userParseQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    // With 0, 1 or 3 results, or a null list from a failed query, the else branch
                    // discards the stored ids.
                    if(list!=null && list.size()==2){
                        for(int i =0;i<list.size();i++){
                            if(list.get(i).getBoolean("isInfluencer")){
                                fragmentMusicMatchMaker.getArrayStage().put("influencer",list.get(i));
                            }
                            else if (list.get(i).getBoolean("isCurator")){
                                fragmentMusicMatchMaker.getArrayStage().put("curator",list.get(i));
                            }
                        }
                        if(fragmentMusicMatchMaker.getArrayStage().size()==3){
                            fragmentMusicMatchMaker.initData();
                        }
                    }
                    else {
                        // The key is removed and saved before the server call, so the next getData
                        // finds no ids rather than the same ones. The request is sent whether or
                        // not the save succeeded.
                        InitialActivity.appManaged.remove("MMStageId");
                        InitialActivity.appManaged.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                callNodeGetMMData();
                            }
                        });
                    }
                }
            });
        }

        /**
         * Fetches each stored id as an Apps row and files it by position: 0 as "playlistIn", 1 as
         * "collabz", 2 as "random". finalI fixes the index for each callback, so the second id's
         * row lands under "collabz".
         */
        private void getMMData(){
            if(InitialActivity.appManaged!=null && InitialActivity.appManaged.get("MMStageId") != null) {

                ArrayList<String> listAppMM= new ArrayList<>();
                listAppMM.addAll((ArrayList)InitialActivity.appManaged.get("MMStageId"));
                for (int i = 0; i <listAppMM.size() ; i++) {
                    final int finalI = i;
                    ParseQuery<ParseObject> appParseQuery = ParseQuery.getQuery("Apps");
                    appParseQuery.include("appConfig");
                    appParseQuery.include("owner");
                    appParseQuery.include("bio");
                    appParseQuery.whereEqualTo("objectId",listAppMM.get(i));
                    appParseQuery.getFirstInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject fetch, ParseException e) {
                          switch (finalI){
                              case 0:fragmentMusicMatchMaker.getArrayStage().put("playlistIn",fetch);
                                    break;
                              case 1:fragmentMusicMatchMaker.getArrayStage().put("collabz",fetch);
                                    break;
                              case 2:fragmentMusicMatchMaker.getArrayStage().put("random",fetch);
                          }
                            Timber.i("passe dans done" + fragmentMusicMatchMaker.getArrayStage().size());

                          if(fragmentMusicMatchMaker.getArrayStage().size()==3){
                              fragmentMusicMatchMaker.initData();
                          }
                        }
                    });
                }
            }
        }

        /**
         * Sends only for an account manager with a loaded appManaged. The JSON body carries the
         * stage object id and the "getData_MMM" request type.
         */
        public static void callNodeGetMMData(){
            if(ParseUser.getCurrentUser() != null &&  ParseUser.getCurrentUser().getBoolean("accountManager") && InitialActivity.appManaged!=null) {
                String sentData = "{\"stageObjectId\":\""+InitialActivity.appManaged.getObjectId()+"\"," +
                        "\"requestType\":\"getData_MMM\"}";
                new PromotionAPI().callLambdaDeal(sentData);
            }
        }
}

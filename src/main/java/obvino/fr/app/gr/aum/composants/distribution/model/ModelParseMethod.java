package obvino.fr.app.gr.aum.composants.distribution.model;

import com.parse.ParseObject;
import com.parse.ParseUser;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.eventbus.distribution.EventBusDistribReleaseData;

/**
 * this model is used when we create a release
 */

public class ModelParseMethod  {

    DistributionReleaseData distributionReleaseData = new DistributionReleaseData();

/*
    this method is called to manage distribution data
*/

    public ModelParseMethod(){

    }

/*
    method call when there is no current release: creates a new release with an empty album
*/

    public void createNewRelease() {
        // Does nothing unless a managed stage, a logged-in user and a stage owner all exist.
        if (InitialActivity.appManaged != null && ParseUser.getCurrentUser() != null && InitialActivity.appManaged.getParseUser("owner") != null){
            final ParseObject newRelease = new ParseObject("DistributionRelease");
            newRelease.put("fromStage",InitialActivity.appManaged);
            newRelease.put("fromUser", InitialActivity.appManaged.getParseUser("owner"));
            newRelease.put("nameStage", InitialActivity.appManaged.getString("NameForTimeline"));
            newRelease.put("status", "newRelease");
            // The release and its empty album are not saved here. They are only stored on the
            // activity and announced through the event.
            ParseObject album = new ParseObject("DistributionAlbum");
            newRelease.put("album",album);
            InitialActivity.sActivity.setDistributionReleaseData(newRelease);
            EventBus.getDefault().post(new EventBusDistribReleaseData(true));
        }
    }






}

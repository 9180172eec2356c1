/*
 * Sends a push alert by calling the "pushCloudCodeOneSignal" Parse Cloud function in the
 * background with the alert text and an app id. A failed call is reported to the user by posting a
 * snackbar event on the injected EventBus.
 */
package obvino.fr.app.gr.aum.composants.push;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.di.common.InjectorHelper;

public class MyOneSignal {


    @Inject
    EventBus mEventBus;

    /**
     * Injection runs here, so mEventBus is set before callCloudCode can use it.
     */
    public MyOneSignal() {
        InjectorHelper.getGlobalComponent().inject(this);
    }


    public void callCloudCode(final String content) {

        HashMap<String, String> params = new HashMap<>();
        params.put("alert", content);
        params.put("appid", "YOUR_ONESIGNAL_APP_ID");
        ParseCloud.callFunctionInBackground("pushCloudCodeOneSignal", params, new FunctionCallback<String>() {
            @Override
            public void done(String success, ParseException e) {
                // The success value is ignored, and only a ParseException produces feedback, as
                // the "Error push" snackbar event.
                if (e != null) {
                    mEventBus.post(new SnackbarToShowEvent("Error push"));
                }
            }
        });
    }

}

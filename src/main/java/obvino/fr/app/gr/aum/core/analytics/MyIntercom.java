/*
 * Pushes a Parse user's profile and subscription flags to Intercom. registerNewUserIntercom logs
 * the user in to Intercom by Parse object id. When Intercom answers, whether it succeeds or fails,
 * it calls updateUser, which picks one of two attribute sets. Account managers get flags read from
 * the appConfig of InitialActivity.appManaged after a background fetch, if that object is loaded;
 * everyone else gets fixed free-tier values. register stands apart from that path and builds
 * attributes from the user's name, email, image and email-verified state, and the only shared
 * state is the static InitialActivity.appManaged, which is read here and never written.
 */
package obvino.fr.app.gr.aum.core.analytics;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.IntercomError;
import io.intercom.android.sdk.IntercomStatusCallback;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import java.util.HashMap;
import java.util.Map;

import obvino.fr.app.gr.aum.composants.InitialActivity;

public class MyIntercom {

    public static final String COLUMN_APP = "app";
    public static final String COLUMN_ACCOUNT_TYPE = "account_type";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_EMAIL_VERIFIED = "email_verified";


    Map<String, Object> userMap = new HashMap<String, Object>();

    /**
     * Builds custom attributes for the given user. The "avatar" attribute is a nested map that
     * holds "image_url" only when the user has an imgUser file; otherwise it is an empty map.
     */
    public static void register(final ParseUser user) {
        // build the user's Intercom attributes
        Map<String, Object> userMap = new HashMap<String, Object>();

        int  isEmailVerified=0;
        // Expects a logged-in current user, because the verified flag comes from
        // ParseUser.getCurrentUser() and not from the user argument; it is sent as 1 or 0 rather
        // than as a boolean.
        if  (ParseUser.getCurrentUser().getBoolean("emailVerified") ) {
            isEmailVerified=1;
        }

        // getParseFile returns null when the field is unset, so the URL is read only after this
        // check.
        if (user.getParseFile("imgUser")!=null) {
            userMap.put("image_url",user.getParseFile("imgUser").getUrl());
        }

        UserAttributes userAttributes = new UserAttributes.Builder()
                .withCustomAttribute(COLUMN_APP, "ObviNo")
                .withCustomAttribute(COLUMN_NAME, user.getUsername())
                .withCustomAttribute(COLUMN_EMAIL_VERIFIED, isEmailVerified)
                .withCustomAttribute("avatar", userMap)
                .withCustomAttribute("aum_version", "AUM 6.6.11 - 2212261400")
                .withCustomAttribute("email",user.getEmail())
                .build();
    }
    /**
     * A null user is ignored. The Parse object id becomes the Intercom user id, so one Parse
     * account always maps to the same Intercom user.
     */
    public static void registerNewUserIntercom(final ParseUser currentUser) {
        if(currentUser !=null) {
            Registration registration = Registration.create().withUserId(currentUser.getObjectId());
            Intercom.client().loginIdentifiedUser(registration, new IntercomStatusCallback() {

                @Override
                public void onSuccess() {
                    updateUser(currentUser);
                }

                @Override
                public void onFailure(IntercomError intercomError) {
                    // Failure also calls updateUser, so attributes are pushed whether or not the
                    // login succeeded.
                    updateUser(currentUser);

                }

            });
        }
    }
    private static void updateUser(final ParseUser currentUser) {
        // Both conditions are needed for the fetched branch. A manager whose appManaged is still
        // null falls through to the free-tier defaults in the else branch.
        if (currentUser.getBoolean("accountManager") && InitialActivity.appManaged!=null ) {



            ParseObject appConfig = InitialActivity.appManaged.getParseObject("appConfig");

            // appConfig may be only a pointer, so its fields are loaded asynchronously. Everything
            // after this runs in the callback, after updateUser has already returned.
            appConfig.fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    // When the fetch fails, the object is null and no attributes are sent for this
                    // call.
                    if (object != null) {

                        Boolean IsPremium= false;
                        Boolean IsFree= true;
                        // IsManager stays true because only account managers reach this branch.
                        // The plan flags start false, and the switch below sets at most one of
                        // them.
                        Boolean IsManager= true;
                        Boolean IsPremiumMontly = false;
                        Boolean IsPremiumSignup = false;
                        Boolean IsPremiumOneTime = false;
                        Boolean IsPremiumYearly = false;
                        Boolean IsPremiumMax = false;
                        Boolean IsPremiumMaxMonthly = false;
                        Boolean IsPremiumNewMonthly = false;



                        // The display name comes from the managed app's NameForTimeline, whereas
                        // the default branch uses the Parse username.
                        String userNameForAnalytics= InitialActivity.appManaged.getString("NameForTimeline");
                        // Parse getBoolean yields false for a missing key, so an appConfig without
                        // these keys reports IsFree false and IsPremium false.
                        IsFree= object.getBoolean("IsFree");
                        IsPremium=object.getBoolean("IsPremium");
                        IsPremiumMax=object.getBoolean("IsPremiumMax");


                        String oldStatus=object.getString("OldPurchasedStatus");

                        // Plan flags are set only for premium users with a non-empty
                        // OldPurchasedStatus. An unrecognised value matches no case and leaves
                        // every plan flag false. For example, IsPremium true with
                        // OldPurchasedStatus "IsPremiumYearly" sets only IsPremiumYearly.
                        if (IsPremium && oldStatus !=null && !oldStatus.equals("")){
                            switch (oldStatus) {
                                // Both of these labels map to the monthly flag.
                                case "IsPremium":
                                case "fr.obvino.sb.premiumexclusive":
                                    IsPremiumMontly=true;
                                    break;
                                case "IsPremiumSignup":
                                    IsPremiumSignup=true;
                                    break;
                                case "IsPremiumOneTime":
                                    IsPremiumOneTime=true;
                                    break;
                                case "IsPremiumYearly":
                                    IsPremiumYearly=true;
                                    break;
                                case "IsPremiumMaxMonthly":
                                    IsPremiumMaxMonthly=true;
                                    break;
                                case "IsPremiumNewMonthly":
                                    IsPremiumNewMonthly=true;
                                    break;
                            }
                        }

                        UserAttributes updatedAttributes = new UserAttributes.Builder()
                                .withName(userNameForAnalytics)
                                .withEmail(currentUser.getEmail())
                                .withCustomAttribute("aum_version", "AUM 6.6.11 - 2212261400")
                                .withCustomAttribute("IsFree", IsFree)
                                .withCustomAttribute("IsPremium", IsPremium)
                                .withCustomAttribute("IsManager", IsManager)
                                .withCustomAttribute("IsPremiumMontly", IsPremiumMontly)
                                .withCustomAttribute("IsPremiumSignup", IsPremiumSignup)
                                .withCustomAttribute("IsPremiumOneTime", IsPremiumOneTime)
                                .withCustomAttribute("IsPremiumYearly", IsPremiumYearly)
                                .withCustomAttribute("IsPremiumMax", IsPremiumMax)
                                .withCustomAttribute("IsPremiumMaxMonthly", IsPremiumMaxMonthly)
                                .withCustomAttribute("IsPremiumNewMonthly", IsPremiumNewMonthly)
                                .build();
                        // Both callbacks are empty, so a failed update is neither retried nor
                        // logged.
                        Intercom.client().updateUser(updatedAttributes, new IntercomStatusCallback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailure(IntercomError intercomError) {
                            }
                        });
                    }
                }
            });
        } else {
            // Fixed values are used for non-managers, or when appManaged is not loaded: free, not
            // premium, not a manager, with the username as the display name.
            UserAttributes updatedAttributes = new UserAttributes.Builder()
                    .withName(currentUser.getUsername())
                    .withEmail(currentUser.getEmail())
                    .withCustomAttribute("aum_version", "AUM 6.6.11 - 2212261400")
                    .withCustomAttribute("IsFree", true)
                    .withCustomAttribute("IsPremium", false)
                    .withCustomAttribute("IsManager", false)
                    .withCustomAttribute("IsPremiumMontly", false)
                    .withCustomAttribute("IsPremiumSignup", false)
                    .withCustomAttribute("IsPremiumOneTime", false)
                    .withCustomAttribute("IsPremiumYearly", false)
                    .withCustomAttribute("IsPremiumMax", false)
                    .withCustomAttribute("IsPremiumMaxMonthly", false)
                    .withCustomAttribute("IsPremiumNewMonthly", false)
                    .build();
            Intercom.client().updateUser(updatedAttributes, new IntercomStatusCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(IntercomError intercomError) {
                }
            });
        }
    }
}

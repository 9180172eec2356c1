/*
 * Reads and writes AppConfig rows in the Parse backend and mirrors some results into AppConf's
 * static fields. Most methods fetch the row by AppConf.objectId, or by the appConfig pointer of a
 * passed object, with getInBackground, then put a field and saveInBackground. Some chain a
 * follow-up read after saving, such as updateUrlTour after an image upload. A monthly push quota
 * lives in the PushState list: TestPush reads it locally, and resetPush and incrementPush rewrite
 * it remotely. setIapConf maps an in-app product id to plan flags on the locally held appConfig
 * object, saves it, then pushes matching attributes to Intercom and closes the purchase screen.
 */
package obvino.fr.app.gr.aum.api;

import android.content.Context;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.Toast;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.IntercomError;
import io.intercom.android.sdk.IntercomStatusCallback;
import io.intercom.android.sdk.UserAttributes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.inapp.premium.ActivityIAP;
import obvino.fr.app.gr.aum.composants.mozaic.AppConf;
import obvino.fr.app.gr.aum.utils.ImageUtils;

public class AppConfAPI {
    static public final String COLUMN_ID = "objectId";

    /**
     * Parse class name queried by the methods here; the COLUMN_ constants below are field names on
     * that class.
     */
    static public final String TABLE_APPCONFIG = "AppConfig";
    static public final String COLUMN_CONTESTURL = "ContestUrl";
    static public final String COLUMN_TICKETURL = "TicketUrl";
    static public final String COLUMN_DEFENABLEINFOCONCERT = "defEnableInfoConcert";
    static public final String COLUMN_TYPEEC = "typeEC";
    static public final String COLUMN_TYPEAPP = "typeApp";
    static public final String COLUMN_APPCOLOR = "AppColor";
    static public final String COLUMN_APPCOLORFEATURES = "AppColorFeatures";
    static public final String COLUMN_FACEBOOK = "Facebook";
    static public final String COLUMN_TWITTER = "Twitter";
    static public final String COLUMN_INSTAGRAM = "Instagram";
    static public final String COLUMN_STREAM = "Stream";
    static public final String COLUMN_YOUTUBE = "Youtube";
    static public final String COLUMN_SHOPURL = "ShopUrl";
    static public final String COLUMN_CROWDFOUNDINGURL = "CrowdfundingUrl";
    static public final String COLUMN_NEWSLETTEREMAIL = "NewsletterEmail";
    static public final String COLUMN_FEATUREEMAIL = "FeatureEmail";
    static public final String COLUMN_WEBSITE = "Website";
    /**
     * The size suffix is part of the stored field name, so the constant must match the backend key
     * exactly.
     */
    static public final String COLUMN_TOURIMAGE = "TourImage_640x320";
    static public final String COLUMN_BACKGROUNDIMAGE = "BackGroundImage";
    static public final String COLUMN_REFARTISTEBANDINTOWN = "RefArtisteBandInTown";
    static public final String COLUMN_REFARTISTEINFOCONCERT = "RefArtisteInfoConcert";
    static public final String COLUMN_LIVEHASHTAG = "LiveHashtag";
    static public final String COLUMN_ISPRO = "IsPro";
    static public final String COLUMN_EXCLUISFREE = "ExcluIsFree";
    static public final String COLUMN_MAILCONTENT = "MailContent";

    /******************************** functions ******************************************************************************/

    // setColorApp
    public static void setColorApp(String colorApp) {
        // AppConf.objectId must be set before this runs. It overwrites AppColor on the fetched
        // row. A failed fetch is dropped silently, and the save result is not observed, so AppConf
        // is not updated locally and the caller gets no confirmation.
        ParseQuery<ParseObject> query = ParseQuery.getQuery(TABLE_APPCONFIG);
        query.getInBackground(AppConf.objectId, new GetCallback<ParseObject>() {
            public void done(ParseObject appConf, ParseException e) {
                if (e == null) {
                    appConf.put(COLUMN_APPCOLOR, colorApp);
                    appConf.saveInBackground();
                }
            }
        });
    }

    // update color
    public static void updateColorFeatures(final String pNewColorFeatures) {
        // Same fetch-then-save pattern as setColorApp, for AppColorFeatures; nothing is cached
        // locally.
        ParseQuery<ParseObject> query = ParseQuery.getQuery(TABLE_APPCONFIG);

        query.getInBackground(AppConf.objectId, new GetCallback<ParseObject>() {
            public void done(ParseObject appConf, ParseException e) {
                if (e == null) {
                    appConf.put(COLUMN_APPCOLORFEATURES, pNewColorFeatures);
                    appConf.saveInBackground();
                }
            }
        });
    }

    /**
     * Read-only refresh of AppConf.TourImage from the server row; updateImgTour calls it after an
     * upload to bring the new file reference into memory.
     */
    public static void updateUrlTour() {
        // get parse images

        ParseQuery<ParseObject> query = ParseQuery.getQuery(AppConfAPI.TABLE_APPCONFIG);
        query.getInBackground(AppConf.objectId, new GetCallback<ParseObject>() {
            public void done(ParseObject restaurant, ParseException e) {
                if (e == null) {

                    // getParseFile yields null when the field is empty, so the cache becomes null
                    // rather than keeping an old file.
                    AppConf.TourImage = restaurant.getParseFile(COLUMN_TOURIMAGE);
                }
            }
        });
    }

    /**
     * Same read-only refresh as updateUrlTour, for AppConf.BackGroundImage; updateImgBackground
     * calls it after saving.
     */
    public static void updateUrlBackground() {
        // get parse images

        ParseQuery<ParseObject> query = ParseQuery.getQuery(AppConfAPI.TABLE_APPCONFIG);
        query.getInBackground(AppConf.objectId, new GetCallback<ParseObject>() {
            public void done(ParseObject restaurant, ParseException e) {
                if (e == null) {

                    AppConf.BackGroundImage = restaurant.getParseFile(COLUMN_BACKGROUNDIMAGE);
                }
            }
        });

    }

    /**
     * Starts a new monthly push window. PushState is read as [month 1-12, pushes sent this month,
     * monthly limit], and this writes [current month, 0, 5]. Once the save callback fires,
     * incrementPush runs, even on error since e is ignored. The count therefore ends at 1, which
     * accounts for the push that triggered the reset.
     */
    public static void resetPush() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(TABLE_APPCONFIG);
        query.getInBackground(AppConf.objectId, new GetCallback<ParseObject>() {
            public void done(ParseObject appConf, ParseException e) {
                if (e == null) {
                    java.util.Calendar Cal = java.util.Calendar.getInstance();
                    Date date = Cal.getTime();
                    // Date.getMonth is zero-based, so March gives 2, which is stored as 3 below.
                    int month = date.getMonth();

                    List<Integer> TmpPushStateInit = new ArrayList<Integer>();
                    // The new ArrayList is replaced at once by the stored list, which is then
                    // edited in place; the stored list needs at least three entries for the set
                    // calls below.
                    TmpPushStateInit = appConf.getList("PushState");
                    TmpPushStateInit.set(0, month + 1);
                    TmpPushStateInit.set(1, 0);
                    // The limit is rewritten as 5 on every reset, so any other value in slot 2 is
                    // replaced.
                    TmpPushStateInit.set(2, 5);
                    appConf.put("PushState", TmpPushStateInit);

                    // Running incrementPush from the save callback makes it re-fetch after the
                    // reset is stored, so it reads count 0 and writes 1.
                    appConf.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            AppConfAPI.incrementPush();
                        }
                    });
                }
            }
        });
    }

    /**
     * Re-fetches the row, adds one to the sent count, refreshes the month and limit, and saves.
     * For example, stored [4, 2, 5] in April becomes [4, 3, 5]. AppConf.PushState is updated right
     * after the save starts, without waiting for the server to confirm it.
     */
    public static void incrementPush() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(TABLE_APPCONFIG);
        query.getInBackground(AppConf.objectId, new GetCallback<ParseObject>() {
            public void done(ParseObject appConf, ParseException e) {
                if (e == null) {
                    java.util.Calendar Cal = java.util.Calendar.getInstance();
                    Date date = Cal.getTime();
                    int month = date.getMonth();

                    List<Integer> TmpPushStateInit = new ArrayList<Integer>();
                    TmpPushStateInit = appConf.getList("PushState");

                    int NumPush = TmpPushStateInit.get(1);
                    NumPush = NumPush + 1;

                    TmpPushStateInit.set(0, month + 1);
                    TmpPushStateInit.set(1, NumPush);
                    TmpPushStateInit.set(2, 5);
                    appConf.put("PushState", TmpPushStateInit);

                    appConf.saveInBackground();
                    AppConf.PushState = TmpPushStateInit;
                }
            }
        });
    }

    /**
     * Decides from the cached AppConf.PushState whether a push may go out, and records it by
     * starting a reset or an increment in the background; the return value does not wait for that
     * work. A new month always returns true. Within the same month it returns true while sent is
     * below the limit: [6, 4, 5] allows a fifth push, while [6, 5, 5] returns false.
     */
    public static Boolean TestPush() {
        java.util.Calendar Cal = java.util.Calendar.getInstance();
        Date date = Cal.getTime();
        int month = date.getMonth();
        // Comparing against month + 1 matches the one-based month stored by resetPush and
        // incrementPush; the cached list must be non-null with three entries.
        if (month + 1 != (int) AppConf.PushState.get(0)) {
            // reset compteur
            AppConfAPI.resetPush();
            return true;
        } else {
            if ((int) AppConf.PushState.get(1)
                    < (int) AppConf.PushState.get(2)) {
                // +1
                AppConfAPI.incrementPush();
                return true;
            } else {
                // cant push
                return false;
            }

        }
    }

    /**
     * Converts the picked image Uri to a ParseFile, stores it in the tour image field, and reloads
     * AppConf.TourImage once the save callback fires; a null Uri does nothing.
     */
    public static void updateImgTour(final Uri uri) {

        if (uri != null) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery(AppConfAPI.TABLE_APPCONFIG);
            query.getInBackground(AppConf.objectId, new GetCallback<ParseObject>() {
                public void done(ParseObject appConf, ParseException e) {
                    if (e == null) {
                        // The conversion runs inside the fetch callback, so it happens only after
                        // the row was fetched successfully.
                        ParseFile newFile = new ImageUtils().uriToParsefile(uri);
                        // enregistrer dans la db
                        appConf.put(COLUMN_TOURIMAGE, newFile);
                        appConf.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {

                                // Runs whatever the save outcome; if the save failed, it reloads
                                // the old file reference from the server.
                                AppConfAPI.updateUrlTour();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Writes currentDate to StartTrial on the AppConfig row that appM points to through its
     * appConfig field, not the row in AppConf.objectId. appM must carry that pointer, or
     * getObjectId is reached on null.
     */
    public static void startFreeTrial(final Date currentDate, ParseObject appM) {
        final String COLUMN_STARTTRIAL = "StartTrial";
        ParseQuery<ParseObject> query = ParseQuery.getQuery(AppConfAPI.TABLE_APPCONFIG);
        query.getInBackground(appM.getParseObject("appConfig").getObjectId(), new GetCallback<ParseObject>() {
            public void done(ParseObject appConf, ParseException e) {
                if (e == null) {
                    //update la date
                        appConf.put(COLUMN_STARTTRIAL, currentDate);
                        appConf.saveInBackground();
                }
            }
        });
    }


    /**
     * Moves the account back to the free plan in two independent steps. Intercom attributes are
     * sent at once, with every premium flag false and PurchasedIapCancelled true. Then the
     * appConfig row is fetched and its plan flags are reset. Neither step waits for the other, so
     * the Intercom update goes out even if the Parse fetch or save fails.
     */
    public static void setStageFree(final Boolean iap, ParseObject appM) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(AppConfAPI.TABLE_APPCONFIG);
        UserAttributes.Builder builder = new UserAttributes.Builder()
                .withCustomAttribute("PurchasedIapCancelled", true)
                .withCustomAttribute("IsFree", true)
                .withCustomAttribute("IsPremium", false)
                .withCustomAttribute("IsPremiumMax", false)
                .withCustomAttribute("IsPremiumSignup", false)
                .withCustomAttribute("IsPremiumOneTime", false)
                .withCustomAttribute("IsPremiumYearly", false)
                .withCustomAttribute("IsPremiumExclusive", false)
                .withCustomAttribute("IsPremiumMaxMonthly", false)
                .withCustomAttribute("IsPremiumNewMonthly", false);

        UserAttributes userAttributes = builder.build();
        Intercom.client().updateUser(userAttributes, new IntercomStatusCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(IntercomError intercomError) {

            }
        });
        query.getInBackground(appM.getParseObject("appConfig").getObjectId(), new GetCallback<ParseObject>() {
            public void done(ParseObject appConf, ParseException e) {
                if (e == null) {
                    java.util.Calendar Cal = java.util.Calendar.getInstance();
                    Date date = Cal.getTime();
                    // The cancel date is stored as Date.toString text rather than a Date, the same
                    // format setIapConf uses for PurchasedIapDate.
                    String CurrentDateStr = date.toString();

                    appConf.put("IsFree", true);
                    appConf.put("IsStarter", false);
                    appConf.put(COLUMN_ISPRO, false);
                    appConf.put("IsPremium", false);
                    appConf.put("IsPremiumMax", false);
                    // Only an in-app cancellation gets a cancel timestamp; iap must be non-null
                    // because it is unboxed here.
                    if(iap){
                        appConf.put("PurchasedIapDateCancel", CurrentDateStr);
                    }
                    // ExcluIsFree is forced true as part of the free stage, whereas
                    // updateFreeFanZone takes the value from its caller.
                    appConf.put(COLUMN_EXCLUISFREE, true);
                    appConf.put("IsPurchasedShop", false);
                    appConf.put("IsPurchasedIap", false);

                    appConf.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                        }
                    });

                }
            }
        });
    }

    /**
     * Applies a purchased product id to the appConfig object held in InitialActivity.appManaged,
     * without re-fetching it first. A nested if chain sets the tier flags, then a switch records
     * the exact variant in OldPurchasedStatus and in one local variant flag. After the save, the
     * variant flags go to Intercom, appConfig is fetched again, and the purchase activity is
     * closed. Nothing happens when appManaged has no appConfig.
     */
    public static void setIapConf(String productId) {
        ParseObject appConf =InitialActivity.appManaged.getParseObject("appConfig");
        if(appConf !=null) {
            Boolean finalIsPremiumSignup = false;
            Boolean finalIsPremiumOneTime = false;
            Boolean finalIsPremiumYearly = false;
            Boolean finalIsPremiumMontly = false;
            Boolean finalIsPremiumMax = false;
            Boolean finalIsPremiumMaxMonthly = false;
            Boolean finalIsPremiumNewMonthly = false;

            java.util.Calendar Cal = java.util.Calendar.getInstance();
            Date date = Cal.getTime();
            final String CurrentDateStr = date.toString();

            // Starter and pro ids set OldPurchasedStatus here and match no switch case below, so
            // every Intercom variant flag stays false for them; IsPremium is sent to Intercom as
            // true for every id.
            if (productId.equals("fr.obvino.sb.startermonthly") || productId.equals("fr.obvino.sb.starterannually") || productId.equals("fr.obvino.sb.startermonthlysignup") || productId.equals("fr.obvino.sb.starterannuallysignup")) {
                appConf.put("IsFree", false);
                appConf.put("IsStarter", true);
                appConf.put("IsPro", false);
                appConf.put("IsPremium", false);
                appConf.put("IsPremiumMax", false);
                appConf.put("OldPurchasedStatus", "IsStarter");
            } else {
                if (productId.equals("fr.obvino.sb.promonthly") || productId.equals("fr.obvino.sb.proannually")) {
                    appConf.put("IsFree", false);
                    appConf.put("IsStarter", false);
                    appConf.put("IsPro", true);
                    appConf.put("IsPremium", false);
                    appConf.put("IsPremiumMax", false);
                    appConf.put("OldPurchasedStatus", "IsPro");
                } else {
                    // Every id in this group also has its own switch case below, which sets
                    // OldPurchasedStatus.
                    if (productId.equals("fr.obvino.sb.premium") || productId.equals("fr.obvino.sb.premiumsignup") || productId.equals("fr.obvino.sb.premiumyearly") || productId.equals("fr.obvino.sb.premiumexclusive") || productId.equals("fr.obvino.sb.premium_onetime") || productId.equals("fr.obvino.sb.premium.newmonthly")) {
                        appConf.put("IsFree", false);
                        appConf.put("IsStarter", false);
                        appConf.put("IsPro", false);
                        appConf.put("IsPremium", true);
                        appConf.put("IsPremiumMax", false);

                    } else {
                        // An id outside all four groups leaves the tier flags untouched, but it is
                        // still marked as purchased below.
                        if (productId.equals("fr.obvino.sb.premiummax") || productId.equals("fr.obvino.sb.premium.maxmonthly")) {
                            appConf.put("IsFree", false);
                            appConf.put("IsStarter", false);
                            appConf.put("IsPro", false);
                            appConf.put("IsPremium", false);
                            appConf.put("IsPremiumMax", true);

                        }
                    }
                }
            }
            // premium and premiumexclusive both set the monthly flag, so only OldPurchasedStatus
            // tells them apart.
            switch (productId) {
                case "fr.obvino.sb.premium":
                    appConf.put("OldPurchasedStatus", "IsPremium");
                    finalIsPremiumMontly = true;
                    break;
                case "fr.obvino.sb.premiumsignup":
                    appConf.put("OldPurchasedStatus", "IsPremiumSignup");
                    finalIsPremiumSignup = true;
                    break;
                case "fr.obvino.sb.premiumyearly":
                    appConf.put("OldPurchasedStatus", "IsPremiumYearly");
                    finalIsPremiumYearly = true;
                    break;
                case "fr.obvino.sb.premiumexclusive":
                    appConf.put("OldPurchasedStatus", "IsPremiumExclusive");
                    finalIsPremiumMontly = true;
                    break;
                case "fr.obvino.sb.premium_onetime":
                    appConf.put("OldPurchasedStatus", "IsPremiumOneTime");
                    finalIsPremiumOneTime = true;
                    break;
                case "fr.obvino.sb.premiummax":
                    appConf.put("OldPurchasedStatus", "IsPremiumMax");
                    finalIsPremiumMax = true;
                    break;
                case "fr.obvino.sb.premium.maxmonthly":
                    appConf.put("OldPurchasedStatus", "IsPremiumMaxMonthly");
                    finalIsPremiumMaxMonthly = true;
                    break;
                case "fr.obvino.sb.premium.newmonthly":
                    appConf.put("OldPurchasedStatus", "IsPremiumNewMonthly");
                    finalIsPremiumNewMonthly = true;
                    break;
            }

            appConf.put("IsPurchasedIap", true);
            // PurchasedIapDate is the Date.toString text of this moment. Clearing the cancel date
            // and resetting CtCheckIapFailed to 0 mark the purchase as current.
            appConf.put("PurchasedIapDate", CurrentDateStr);
            appConf.put("PurchasedIapDateCancel", "");
            appConf.put("CtCheckIapFailed", 0);

            // These copies are never reassigned, so the anonymous SaveCallback can capture them;
            // the originals were reassigned in the switch.
            Boolean finalIsPremiumSignup1 = finalIsPremiumSignup;
            Boolean finalIsPremiumOneTime1 = finalIsPremiumOneTime;
            Boolean finalIsPremiumYearly1 = finalIsPremiumYearly;
            Boolean finalIsPremiumMontly1 = finalIsPremiumMontly;
            Boolean finalIsPremiumMax1 = finalIsPremiumMax;
            Boolean finalIsPremiumMaxMonthly1 = finalIsPremiumMaxMonthly;
            Boolean finalIsPremiumNewMonthly1 = finalIsPremiumNewMonthly;
            // The callback body runs whether or not the save failed, because e is not checked.
            appConf.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    try {
                        UserAttributes.Builder builder = new UserAttributes.Builder()
                                .withCustomAttribute("PurchasedIapCancelled", false)
                                .withCustomAttribute("IsFree", false)
                                .withCustomAttribute("IsPremium", true)
                                .withCustomAttribute("IsPremiumSignup", finalIsPremiumSignup1)
                                .withCustomAttribute("IsPremiumOneTime", finalIsPremiumOneTime1)
                                .withCustomAttribute("IsPremiumYearly", finalIsPremiumYearly1)
                                .withCustomAttribute("IsPremiumMontly", finalIsPremiumMontly1)
                                .withCustomAttribute("IsPremiumMax", finalIsPremiumMax1)
                                .withCustomAttribute("IsPremiumMaxMonthly", finalIsPremiumMaxMonthly1)
                                .withCustomAttribute("IsPremiumNewMonthly", finalIsPremiumNewMonthly1);

                        UserAttributes userAttributes = builder.build();
                        Intercom.client().updateUser(userAttributes, new IntercomStatusCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure(IntercomError intercomError) {

                            }
                        });
                        // fetch() is synchronous and is the only call here that throws
                        // ParseException. If it fails, the purchase activity is not finished.
                        // ActivityIAP.mActivity must be non-null when the save completes.
                        InitialActivity.appManaged.getParseObject("appConfig").fetch();
                        ActivityIAP.mActivity.finish();
                        ActivityIAP.mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Same upload flow as updateImgTour, for BackGroundImage. It also shows modif as a long Toast,
     * but only when the save succeeds. The cache refresh through updateUrlBackground runs even
     * when the save fails.
     */
    public static void updateImgBackground(final Uri uri, final Context context, final String modif) {
        if (uri != null) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery(AppConfAPI.TABLE_APPCONFIG);
            query.getInBackground(AppConf.objectId, new GetCallback<ParseObject>() {
                public void done(ParseObject appConf, ParseException e) {
                    if (e == null) {
                        ParseFile newFile = new ImageUtils().uriToParsefile(uri);
                        appConf.put(COLUMN_BACKGROUNDIMAGE, newFile);
                        appConf.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                AppConfAPI.updateUrlBackground();
                                if (e == null) {
                                    Toast.makeText(context, modif, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Writes the caller's ExcluIsFree value. Only after a successful save does it copy the value
     * into AppConf.ExcluIsFree and show modif, so this method never updates the cache before the
     * server has it. A null value is ignored.
     */
    public static void updateFreeFanZone(final Boolean excluIsFree, final Context context, final String modif) {
        if (excluIsFree != null) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery(AppConfAPI.TABLE_APPCONFIG);
            query.getInBackground(AppConf.objectId, new GetCallback<ParseObject>() {
                public void done(ParseObject appConf, ParseException e) {
                    if (e == null) {
                        appConf.put(COLUMN_EXCLUISFREE, excluIsFree);
                        appConf.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    AppConf.ExcluIsFree = excluIsFree;
                                    Toast.makeText(context, modif, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}

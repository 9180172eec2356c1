/*
 * Static helpers used across the app: e-mail and URL checks, saving bitmaps as PNG files in app
 * storage, and launching mail, browser, share and in-app-purchase screens. They also cover
 * permission checks, number formatting, currency and coin conversions, and premium or role flags
 * read from the current Parse user and an app configuration object. Several helpers launch intents
 * through InitialActivity.sActivity or read InitialActivity.appManaged, so those statics must be
 * set before the calls. The class keeps no state of its own.
 */
package obvino.fr.app.gr.aum.utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.inapp.premium.ActivityIAP;
import obvino.fr.app.gr.aum.composants.onBoarding.ActivityLogSign;
import obvino.fr.app.gr.aum.composants.promotion.PromotionConfigurationData;
import obvino.fr.app.gr.aum.di.app.MyApplication;

import timber.log.Timber;

public class Utils {

    /**
     * Request code passed to requestPermissions. The grant result comes back to the activity's
     * onRequestPermissionsResult with this same value.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;

    public static boolean isEmailValid(CharSequence email) {
        // matches() requires the whole text to fit the platform email pattern, so surrounding
        // spaces make it fail.
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isEmailValidWithError(TextInputLayout textInputLayout, TextInputEditText email, NestedScrollView scroll) {
        // On a match the layout's error is cleared and true is returned. Otherwise the message is
        // shown under the field and false is returned.
        if (android.util.Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
            textInputLayout.setError(null);
            return true;
        } else {
            textInputLayout.setError("Must be an Email address.");
        }
        return false;
    }

    public static File getAlbumStorageDir(Context context, String albumName) {
        // Get the directory for the app's private pictures directory.
        File file = new File(context.getExternalFilesDir(
                Environment.DIRECTORY_DCIM), albumName);
        // mkdirs returns false both when the folder already exists and when creation fails, so the
        // File is returned in either case.
        if (!file.mkdirs()) {
            Timber.d("Directory " + albumName + " not created, maybe already exists");
        }
        return file;
    }

    public static String putInFs(String toPutImagekey, Bitmap toPutBitmap) {
        // create a directory on storage
        File dir = Utils.getAlbumStorageDir(MyApplication.sContext, "saved_images");
        dir.mkdirs();

        // create a new file named by toPutImageKey
        File file = new File(dir, toPutImagekey);
        // Deleting first means that saving again under the same key replaces the earlier image.
        if (file.exists())
            file.delete();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 90 does not change the output.
            toPutBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            Timber.e(e);
        }
        // The path is returned even when writing failed; the error is only logged.
        return file.getAbsolutePath();
    }

    public static void sendMail(Context ctx, String header, String subject, String ...mail){
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        // The mail varargs become the recipient array. header is put as the mail subject, and
        // subject as the body text.
        i.putExtra(Intent.EXTRA_EMAIL  , mail);
        i.putExtra(Intent.EXTRA_SUBJECT, header);
        i.putExtra(Intent.EXTRA_TEXT, subject);
        // resolveActivity returns null when no app handles the intent; in that case a toast is
        // shown instead of starting anything.
        if (i.resolveActivity(ctx.getPackageManager()) != null) {
            ctx.startActivity(i);
        } else {
            Toast.makeText(ctx, "There are no email client installed.", Toast.LENGTH_LONG).show();
        }

    }

    public static void openLink(Context ctx, String url){
        if(url != null && !url.equals("")){
            String urlTmp = url;
            if(!ActivityLogSign.checkUrl(urlTmp)){
                urlTmp = "http://" + url;
            }

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    urlTmp));
            InitialActivity.sActivity.startActivity(browserIntent);
        }
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // A null context or a null permission list skips the checks and yields true, and so does
        // an empty list. The first permission that is not granted returns false.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public static String formatStreams(Number streams) {
        // Uses a US-locale formatter with its grouping separator swapped for a space, so 1234567
        // becomes "1 234 567". longValue drops any fraction first, so 12.9 prints as 12.
        DecimalFormat myFormatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = myFormatter.getDecimalFormatSymbols();

        symbols.setGroupingSeparator(' ');
        myFormatter.setDecimalFormatSymbols(symbols);
        return myFormatter.format(streams.longValue());
    }

    public static Boolean checkIfSubscribePremium() {
        // The && chain stops at the first null, so appConfig is never dereferenced when the user,
        // activity or manager is missing. Any such gap yields false.
        return ParseUser.getCurrentUser() != null && InitialActivity.sActivity != null && InitialActivity.appManaged != null && InitialActivity.appManaged.getParseObject("appConfig") != null && (checkIfPremium() || checkIfPremiumMax());
    }

    public static Boolean checkIfPremium() {
        // Reads the IsPremium flag of the appConfig object held by InitialActivity.appManaged,
        // after the same null guards as checkIfSubscribePremium.
        return ParseUser.getCurrentUser() != null && InitialActivity.sActivity != null && InitialActivity.appManaged != null && InitialActivity.appManaged.getParseObject("appConfig") != null && InitialActivity.appManaged.getParseObject("appConfig").getBoolean("IsPremium");
    }

    public static Boolean checkIfPremiumMax() {
        return ParseUser.getCurrentUser() != null && InitialActivity.sActivity != null && InitialActivity.appManaged != null && InitialActivity.appManaged.getParseObject("appConfig") != null && InitialActivity.appManaged.getParseObject("appConfig").getBoolean("IsPremiumMax");
    }

    public static void displayIapActivity(AppCompatActivity appCompatActivity, String type, String from) {
        Intent intent = new Intent(appCompatActivity, ActivityIAP.class);
        intent.putExtra("from", from);
        intent.putExtra("type", type);
        // makeSceneTransitionAnimation needs API 21 or later. The intent carries from and type as
        // string extras for ActivityIAP.
        ActivityOptions options =
                ActivityOptions.makeSceneTransitionAnimation(appCompatActivity);
        appCompatActivity.startActivity(intent, options.toBundle());
    }

    public static double convertEurToUsd(double nbSbCoin, double rate) {
        // A zero rate leaves the amount unconverted and only rounds it. For example, 10.456 with
        // rate 0 gives 10.46, and with rate 1.1 gives 11.5016, which rounds to 11.5.
        if(rate != 0)
            return setToDoubleDecimal(nbSbCoin * rate);
        else
            return setToDoubleDecimal(nbSbCoin);
    }

    public static double convertUsdToEur(double nbSbCoin, double rate) {
        // Same steps as convertEurToUsd: multiply by the rate unless it is 0, then round to two
        // decimals.
        if(rate != 0)
            return setToDoubleDecimal(nbSbCoin * rate);
        else
            return setToDoubleDecimal(nbSbCoin);
    }

    public static String withSuffix(long count) {
        if (count < 1000) return "" + count;
        // exp is the largest power of 1000 not above count. So 1500 gives exp 1 and "1.5 k", and
        // 2500000 gives exp 2 and "2.5 M". Counts under 1000, negatives included, come back
        // unchanged, and the decimal mark follows the default locale.
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format("%.1f %c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp-1));
    }

    public static String convetDollarsToSbCoin(double price) {
        // The price times the rate from PromotionConfigurationData is rounded up by ceil, so 12.1
        // coins becomes 13 before withSuffix formats it. Math.round only turns that whole double
        // into a long.
        return withSuffix(Math.round((Math.ceil(price * PromotionConfigurationData.getValueTauxConvertEurToSbCoin()))));
    }

    public static long convetDollarsToSbCoinWithoutSuffix(double price) {
        // Same rounding up as convetDollarsToSbCoin, returned as a plain long.
        return Math.round((Math.ceil(price * PromotionConfigurationData.getValueTauxConvertEurToSbCoin())));
    }

    public static String convetDollarsToSbCoinWithoutSuffixToString(double price) {
        // Same value as convetDollarsToSbCoinWithoutSuffix, given as a decimal string with no
        // suffix.
        return String.valueOf(Math.round((Math.ceil(price * PromotionConfigurationData.getValueTauxConvertEurToSbCoin()))));
    }

    public static double setToDoubleDecimal(double number) {
        // Rounds half up to two decimals: 3.14159 becomes 314.159, then 314, then 3.14. The int
        // cast holds the rounded value only while number*100 fits an int, roughly ±21.4 million.
        return ((int)Math.round(number * 100))/100.0;
    }

    public static boolean checkIfUserIsInfluencer() {
        // Reads the current user's isInfluencer field. If no user is logged in, the result is
        // false.
        return ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("isInfluencer");
    }

    public static boolean checkIfUserIsCurator() {
        return ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("isCurator");
    }

    public static boolean checkIfUserIsInfluencerOrCurator() {
        return checkIfUserIsInfluencer() || checkIfUserIsCurator();
    }

    public static boolean checkFormatUrl(String url, String uri) {

        if(uri != null && url != null){
            String regex = null;
            if(uri.equals("youtube")){
                regex = "^(http(s)?:\\/\\/)?((w){3}.)?youtu(be|.be)?(\\.com)?\\/.+";
            }
            if(uri.equals("soundcloud")){
                regex = "^(?:https?:\\/\\/)((?:www\\.)|(?:on\\.)|(?:m\\.))?soundcloud\\.com?\\/.+";
            }
            if(uri.equals("bridgeaudio")){
                regex = "^(?:https?:\\/\\/)share.bridge.audio?\\/.+";
            }
            if(uri.equals("spotify")){
                regex = "^(?:spotify:|https:\\/\\/[a-z]+\\.spotify\\.com\\/)(.*)$";
            }

            return regex != null && url.matches(regex);
        }
        else
            return false;
    }

    public static String checkPermissionREAD_EXTERNAL_STORAGE(Context context) {
        // Returns "true" when the permission is granted or on API levels below 23. Returns
        // "showDialog" when the app should explain first, and "false" after launching the system
        // request, whose answer arrives later under MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE.
        // When the permission is not granted, context must be an Activity for the casts to
        // succeed.
        int currentAPIVersion = Build.VERSION.SDK_INT;
        String result = "false";
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    result = "showDialog";
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
            }
            else
                result = "true";
        } else{
            result = "true";
        }
        return result;
    }

    public static void shareInfluencer(ParseObject influencerOrCurator) {
        Intent share = new Intent();
        String influencerName = influencerOrCurator.getString("publicName");
        String objectId = influencerOrCurator.getObjectId();
        // The text embeds publicName and a profile link ending in the object id. A chooser lets
        // the user pick the target app, and it is started from InitialActivity.sActivity.
        String message = "Discover my profile on Tunevale! \"" +
                influencerName + "\" \n" +
                "https://www.tunevale.example/stage/inapp/profile-" + objectId;
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, message);
        share.setType("text/plain");
        InitialActivity.sActivity.startActivity(Intent.createChooser(share, "Share"));
    }

    public static double calculTaxeBankTransfert(double amount, double taux) {
        // Subtracts taux percent of the amount: 200 with taux 2.5 gives 200 - 5 = 195.
        return amount - ((amount*taux)/100);
    }
}

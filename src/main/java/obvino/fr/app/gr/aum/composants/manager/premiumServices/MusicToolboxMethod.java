/*
 * Supports the music toolbox forms: it checks a chosen cover image in the background and saves a
 * form's fields as a new Parse object. CheckImageToolbox reads the image metadata off the main
 * thread, then on the UI thread either hands the URI to FragmentServiceGeneral or shows the cover
 * error popup. saveData turns a key/value map into a ParseObject of the given class and treats a
 * few keys specially, some of which write to appManaged instead. Both parts rely on the static
 * InitialActivity.sActivity and InitialActivity.appManaged being set.
 */
package obvino.fr.app.gr.aum.composants.manager.premiumServices;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.jpeg.JpegDirectory;
import com.drew.metadata.png.PngDirectory;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.IntercomError;
import io.intercom.android.sdk.IntercomStatusCallback;
import io.intercom.android.sdk.UserAttributes;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.eventbus.discovery.EventBusDiscoveryAddSelected;
import obvino.fr.app.gr.aum.utils.ImageUtils;
import obvino.fr.app.gr.aum.utils.MessageUiUtils;

import timber.log.Timber;

public class MusicToolboxMethod {
    /**
     * An AsyncTask can run only once, so each image check needs a new instance holding its own URI
     * and target fragment.
     */
    class CheckImageToolbox extends AsyncTask<Void, Void, Boolean> {
        Uri uri;
        FragmentServiceGeneral fragmentServiceGeneral;

        public CheckImageToolbox(Uri uri, FragmentServiceGeneral fragmentServiceGeneral) {
            this.uri = uri;
            this.fragmentServiceGeneral = fragmentServiceGeneral;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Metadata metadata;
            int height = 0, width = 0;
            boolean isImageOk = false;

            // try-with-resources closes the stream on every path; a URI that cannot be opened
            // throws an IOException, which is caught below and counts as a failed check.
            try (InputStream inputStream = InitialActivity.sActivity.
                    getContentResolver().openInputStream(uri)) {
                metadata = ImageMetadataReader.readMetadata(inputStream);
                // JPEG is tried first and PNG second; for any other format width and height stay 0
                // and the check fails.
                JpegDirectory jpegDirectory = metadata.getFirstDirectoryOfType(JpegDirectory.class);
                if (jpegDirectory != null) {
                    width = jpegDirectory.getImageWidth();
                    height = jpegDirectory.getImageHeight();
                } else {
                    PngDirectory pngDirectory = metadata.getFirstDirectoryOfType(PngDirectory.class);
                    if (pngDirectory != null) {
                        // The PNG fallback fills width and height from the directory's integer
                        // tags, and a tag that is absent throws a MetadataException.
                        width = pngDirectory.getInteger(1);
                        height = pngDirectory.getInteger(2);
                    }

                }
                // The image must be square, with a side between 200 and 3000 inclusive: 1000x1000
                // and 3000x3000 pass, while 1200x800, 150x150, 3001x3001 and unread 0x0 fail.
                if (height == width && height >= 200 && height <= 3000) {

                    //image is square and within the allowed size range
                    isImageOk = true;

                }

            } catch (IOException | ImageProcessingException | MetadataException e) {
                e.printStackTrace();
                Timber.i("meta data directory error " + e);
            }
            return isImageOk;
        }

        @Override
        protected void onPostExecute(Boolean isImageOk) {
            super.onPostExecute(isImageOk);

            if (isImageOk) {
                Timber.i("image ok link");
                // onPostExecute runs on the UI thread, so the fragment's views can be changed
                // here.
                fragmentServiceGeneral.setCoverLinkUri(uri);
                fragmentServiceGeneral.toogleImageSection(true);

            } else {
                //show error
                displayErrorImagePopUp();
                fragmentServiceGeneral.toogleImageSection(false);
            }
        }
    }

    private void displayErrorImagePopUp() {
        MaterialAlertDialogBuilder popup = new MaterialAlertDialogBuilder(
                InitialActivity.sActivity, R.style.myMaterialDialog);
        popup.setTitle("Cover Art Error");
        popup.setMessage("Cover art must be:\n\n-Of equal width and height (square).\n-At least 200x200 px.\n-At most 3000x3000 px.");
        popup.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        });
        popup.show();
    }

    private void displaySaveErrorPopUp() {
        MaterialAlertDialogBuilder popup = new MaterialAlertDialogBuilder(
                InitialActivity.sActivity, R.style.myMaterialDialog);
        popup.setTitle("Request Error");
        popup.setMessage("Your request could not be sent. Please check your connection and try again.");
        popup.setPositiveButton("ok", null);
        popup.show();
    }

    /**
     * Entries whose key or value is null are skipped. A "linkCover" value must be a Uri and is
     * uploaded as a ParseFile. A "type" value must be a String naming an appManaged field that
     * receives the current time, and it is not put on the new object. Every other key is copied as
     * is.
     */
    public void saveData(String classParse, HashMap<String, Object> hashMapDataToSave, String toolboxType) {

        final ParseObject parseObjectToSave = new ParseObject(classParse);
        for (Map.Entry<String, Object> entry : hashMapDataToSave.entrySet()) {
            if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                if (entry.getKey().equals("linkCover")) {
                    ImageUtils imageUtils = new ImageUtils();
                    ParseFile fileVisual = imageUtils.uriToParsefile((Uri) entry.getValue());
                    parseObjectToSave.put("linkCover", fileVisual);

                } else if (entry.getKey().equals("type")) {
                    Date timerDateIcon = Calendar.getInstance().getTime();

                    // If the value is "X", appManaged gets field "X" set to now; it is stored when
                    // appManaged is saved after the new object.
                    InitialActivity.appManaged.put((String) entry.getValue(), timerDateIcon);

                } else {
                    if (entry.getKey().equals("link") && classParse.equals("ApplyToSML")) {
                        // For ApplyToSML the link is also recorded on appManaged's appConfig as
                        // UrlSML, in addition to the copy on the new object.
                        InitialActivity.appManaged.getParseObject("appConfig").put("UrlSML", entry.getValue());
                    }
                    parseObjectToSave.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // Order matters: the new object is saved first, then appManaged, then Intercom is updated,
        // then the popup is shown and the screen closed. A failed save stops the chain and shows
        // an error popup instead, leaving the form open.
        parseObjectToSave.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    Timber.i("toolbox save error " + e);
                    // The event names validateBtn so the form can react to the failure before the
                    // error popup appears.
                    EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                    displaySaveErrorPopUp();
                    return;
                }
                InitialActivity.appManaged.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            Timber.i("appManaged save error " + e);
                            displaySaveErrorPopUp();
                            return;
                        }

                        // The Intercom attribute is set only for ApplyToSML requests; both
                        // callbacks are empty, so the update's outcome does not change the flow.
                        if (classParse.equals("ApplyToSML")) {
                            UserAttributes userAttributes = new UserAttributes.Builder()
                                    .withCustomAttribute("IsSmlUsed", true)
                                    .build();
                            Intercom.client().updateUser(userAttributes, new IntercomStatusCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onFailure(@NonNull IntercomError intercomError) {

                                }
                            });
                        }
                        MessageUiUtils messageUiUtils = new MessageUiUtils();
                        // The informative popup gets toolboxType and the shared toolbox label
                        // string.
                        messageUiUtils.displayInformativePopUp(

                                new MaterialAlertDialogBuilder(
                                        InitialActivity.sActivity,
                                        R.style.myMaterialDialog),
                                toolboxType,
                                InitialActivity.sActivity.getString(R.string.defLabelPopupToolbox),
                                "Ok"

                        );

                        // Popping the back stack closes the form, which happens only after both
                        // saves have succeeded.
                        InitialActivity.sActivity.getSupportFragmentManager().popBackStack();
                    }
                });


            }

        });
    }
}

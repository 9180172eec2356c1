/*
 * Shared helpers for the release-distribution screens: form validators, height animation for list
 * views, and file upload and delete through Amplify Storage. Each validator sets or clears a
 * TextInputLayout error and scrolls the field into view when it fails. changeHeight animates one
 * of three RecyclerViews that the release fragments hold in static fields. An upload streams a
 * content URI to a storage key built from the user folder, the release or track id and an
 * extension. Progress callbacks drive the fragment's indicators, and once the transfer fraction
 * reaches 1.0 they write the key, original name and size into the fragment's ParseObject and save
 * it. Content resolvers come from static activity and application references, which must already
 * be set when these methods run.
 */
package obvino.fr.app.gr.aum.composants.distribution.commonMethod;

import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.amplifyframework.core.Amplify;
import com.amplifyframework.storage.options.StorageUploadInputStreamOptions;
import com.amplifyframework.storage.result.StorageTransferProgress;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.vdurmont.emoji.EmojiManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.ActivityDistributionNewRelease;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.FragmentNewRelease;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.trackDetails.FragmentTrackDetails;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.utils.ImageUtils;
import obvino.fr.app.gr.aum.utils.Utils;

import timber.log.Timber;

public class CommonMethod {

    /**
     * Checks emptiness first and then emoji, so a blank field reports "cannot be empty" rather
     * than "Invalid Value"; returns true only when both checks pass.
     */
    public static boolean testField(TextInputLayout layout, TextInputEditText editText, NestedScrollView scrollView) {

        if (editText.getText() == null || editText.getText().toString().equals("")) {
            layout.setError("This field cannot be empty");
            if (scrollView != null) {
                scrollView.smoothScrollTo(0, layout.getTop());
            }
            return false;
        } else {
            layout.setError(null);

            if (checkIfEmoji(layout, editText, scrollView)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Same emptiness check as testField but accepts any non-empty text, emoji included.
     */
    public static boolean testFieldWithoutEmoji(TextInputLayout layout, TextInputEditText editText, NestedScrollView scrollView) {

        if (editText.getText() == null || editText.getText().toString().equals("")) {
            layout.setError("This field cannot be empty");
            if (scrollView != null) {
                scrollView.smoothScrollTo(0, layout.getTop());
            }
            return false;
        } else {
            layout.setError(null);
            return true;
        }
    }

    public static boolean checkUrlField(TextInputLayout layout, TextInputEditText editText, NestedScrollView scrollView) {

        if (editText.getText() == null || editText.getText().toString().equals("")) {
            return false;
        } else {
            layout.setError(null);

            if (editText.getText().toString().matches("^(https?|ftp)://.*$")) {
                return true;
            }
            layout.setError("Must be an URL");
            if (scrollView != null) {
                scrollView.smoothScrollTo(0, layout.getTop());
            }
            return false;
        }
    }

    /**
     * The format test is delegated to Utils.checkFormatUrl; on failure the pattern is embedded in
     * the message, e.g. pattern "X" gives "Must be a X Url". Like checkUrlField, empty input
     * returns false with no error shown.
     */
    public static boolean checkUrlPattern(TextInputLayout layout, TextInputEditText editText, NestedScrollView scrollView, String urlPattern) {

        if (editText.getText() == null || editText.getText().toString().equals("")) {
            return false;
        } else {
            layout.setError(null);

            if (Utils.checkFormatUrl(editText.getText().toString(), urlPattern)) {
                return true;
            } else {
                layout.setError("Must be a " + urlPattern + " Url");
                if (scrollView != null) {
                    scrollView.smoothScrollTo(0, layout.getTop());
                }
            }
        }
        return false;
    }

    /**
     * Calls getText().toString() without a null check, so it relies on callers such as testField
     * having checked emptiness first.
     */
    public static boolean checkIfEmoji(TextInputLayout layout, TextInputEditText editText, NestedScrollView scrollView) {
        if (EmojiManager.containsEmoji(editText.getText().toString())) {
            layout.setError("Invalid Value");
            if (scrollView != null) {
                scrollView.smoothScrollTo(0, layout.getTop());
            }
            return false;
        } else {
            layout.setError(null);
            return true;
        }
    }

    /**
     * RadioGroup reports -1 when no button is checked; resource 0 removes the dotted border added
     * on an earlier failed check.
     */
    public static boolean testRadioGroup(LinearLayout linearLayout, RadioGroup radioGroup) {
        int selectedRadioButtonId = radioGroup.getCheckedRadioButtonId();

        if (selectedRadioButtonId != -1) {
            linearLayout.setBackgroundResource(0);
            return true;
        } else {
            linearLayout.setBackgroundResource(R.drawable.dotted_border);
            return false;
        }
    }

    /**
     * Passes if at least one entry is true; an empty list fails and gets the dotted border.
     */
    public static boolean testCheckBoxGroup(LinearLayout linearLayout, ArrayList<Boolean> listValueCheckbox) {

        if (listValueCheckbox.contains(true)) {
            linearLayout.setBackgroundResource(0);
            return true;
        } else {
            linearLayout.setBackgroundResource(R.drawable.dotted_border);
            return false;
        }
    }

    /**
     * Selects the RecyclerView by key; an unknown key leaves rvGlobal null and nothing happens.
     * The target is the current measured height plus or minus size, e.g. 300 expanded by 100
     * animates to 400.
     */
    public static void changeHeight(Boolean isGoingToExpand, String rvName, int size) {

        RecyclerView rvGlobal = null;
        int newHeight = 0;

        switch (rvName) {
            case "artist":
                rvGlobal = FragmentTrackDetails.rv_artist;
                break;
            case "contributor":
                rvGlobal = FragmentTrackDetails.rv_contributor;
                break;
            case "track":
                rvGlobal = FragmentNewRelease.rv_album;
                break;
        }
        if (rvGlobal != null) {
            RecyclerView finalRvGlobal = rvGlobal;
            if (isGoingToExpand) {
                newHeight = rvGlobal.getMeasuredHeight() + size;
            } else {
                newHeight = rvGlobal.getMeasuredHeight() - size;
            }
            // Collapsing by exactly the current height, e.g. 100 minus 100, lands here and
            // animates to 0; the next check skips it because newHeight is 0.
            if (!isGoingToExpand && newHeight == 0) {
                final ValueAnimator animator = ValueAnimator.ofInt(rvGlobal.getMeasuredHeight(), 0);
                launchAnimate(finalRvGlobal, animator);
            }
            // Any non-zero target, including a negative result from an oversized collapse, is
            // animated; expanding to exactly 0 animates nothing.
            if (newHeight != 0) {
                final ValueAnimator animator = ValueAnimator.ofInt(rvGlobal.getMeasuredHeight(), newHeight);
                launchAnimate(finalRvGlobal, animator);
            }
        }
    }

    /**
     * Runs a 300 ms animation that writes each intermediate value into the layout params' height.
     * Setting the params back is what makes the view relayout at the new height on every frame.
     */
    private static void launchAnimate(RecyclerView finalRvGlobal, ValueAnimator animator) {

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = finalRvGlobal.getLayoutParams();
                layoutParams.height = animatedValue;
                finalRvGlobal.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Instance method because it uses getMimeType. Reads the display name and size of the picked
     * image, then streams it to "<user>/artwork/<release id><extension>", e.g.
     * "u1/artwork/abc.png". Album metadata is written from the progress callback at 100%, not from
     * the success callback.
     */
    public void uploadImageToS3(Uri imageUri, String fileNameUser, String idRelease, FragmentNewRelease sfragment) {

        if (imageUri == null || fileNameUser == null || sfragment == null) {
            EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
            return;
        }

        // A missing release id returns silently, unlike the null checks above, which post a
        // snackbar.
        if (idRelease == null || idRelease.equals("")) {
            return;
        }

        // This query supplies only the display name; the size comes from a second query in
        // getFileSizeCursor.
        Cursor returnCursor =
                InitialActivity.sActivity.getContentResolver().query(imageUri, null, null, null, null);

        int sizeIndex;
        String originalFileName;
        try {
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

            sizeIndex = getFileSizeCursor(imageUri);

            returnCursor.moveToFirst();
            originalFileName = returnCursor.getString(nameIndex);
        } finally {
            returnCursor.close();
        }

        //get extension of the file
        if (imageUri != null) {
            try {
                String extension = getMimeType(imageUri, originalFileName);

                // The file is keyed by release id, so a new upload for the same release uses the
                // same key whenever the extension matches.
                String s3Key = fileNameUser + "/artwork/" + idRelease + extension;

                InputStream inputStream = InitialActivity.sActivity
                        .getContentResolver().openInputStream(imageUri);

                // Resets the indicator and flags the fragment as uploading before the transfer
                // starts; both are undone in onArtworkUploadFailed or in the save callback after
                // completion.
                sfragment.getProgressIndicator().setProgressCompat(0, true);
                sfragment.setUploading(true);

                // Progress and error callbacks carry the fragment and file details; only the
                // progress callback persists metadata.
                Amplify.Storage.uploadInputStream(
                        s3Key,
                        inputStream,
                        StorageUploadInputStreamOptions.builder().build(),
                        storageTransferProgress -> updateLoadingArtwork(storageTransferProgress, sfragment, originalFileName, s3Key, imageUri, sizeIndex),
                        success -> Timber.i("upload S3 Successfully uploaded: " + success.getKey()),
                        error -> {
                            Timber.e(error, "Upload failed");
                            onArtworkUploadFailed(sfragment);
                        }
                );
            } catch (Exception err) {
                Timber.i("upload S3 errrr " + err);
                onArtworkUploadFailed(sfragment);
            }
        }
    }

    /**
     * Removes the storage object named by the album's "S3FileName"; the Parse object itself is
     * left unchanged and errors are only logged.
     */
    public static void removeFileToS3(ParseObject albumData) {
        String s3FileNameArtwork = albumData.getString("S3FileName");
        Amplify.Storage.remove(
                s3FileNameArtwork,
                result -> Timber.i("delete ok"),
                error -> Log.e("MyAmplifyApp", "Remove failure", error)
        );
    }

    /**
     * Picks the Dolby or standard key field; with no stored key nothing is removed and the UI is
     * not updated. On success, updateUIDeleteTrack clears the matching fields.
     */
    public static void removeTrackToS3(ParseObject currentTrack, FragmentTrackDetails sfragment, Boolean isDolby) {
        String s3FileName;
        if (isDolby) {
            s3FileName = currentTrack.getString("S3FileNameDolby");
        } else {
            s3FileName = currentTrack.getString("S3FileName");
        }
        if (s3FileName != null) {
            Amplify.Storage.remove(
                    s3FileName,
                    result -> updateUIDeleteTrack(currentTrack, sfragment, isDolby),
                    error -> Log.e("MyAmplifyApp", "Remove failure", error)
            );
        }
    }

    /**
     * Clears the key, original name and size fields for the chosen variant; only a standard-file
     * delete also marks the track incomplete.
     */
    private static void updateUIDeleteTrack(ParseObject currentTrack, FragmentTrackDetails sfragment, Boolean isDolby) {
        if (sfragment == null || currentTrack == null) {
            return;
        } else {
            if (isDolby) {
                currentTrack.remove("S3FileNameDolby");
                currentTrack.remove("originalFileNameDolby");
                currentTrack.remove("S3FileSizeDolby");
            } else {
                currentTrack.remove("S3FileName");
                currentTrack.remove("originalFileName");
                currentTrack.remove("S3FileSize");
                currentTrack.put("trackIsComplete", false);
            }
            // The upload section is reset whether or not the save succeeded.
            currentTrack.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null) {
                        // On a failed save, saveEventually queues the change to be retried later
                        // instead of dropping it.
                        currentTrack.saveEventually();
                    }
                    if (isDolby) {
                        sfragment.initUploadSectionDolby();
                    } else {
                        sfragment.initUploadSection();
                    }
                }
            });
        }
    }

    /**
     * Restores the artwork image view, clears the uploading flag and posts a snackbar event for
     * the screen to show.
     */
    private static void onArtworkUploadFailed(FragmentNewRelease sfragment) {
        sfragment.ToogleImageArt(true);
        sfragment.setUploading(false);
        EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
    }

    /**
     * Hides the progress bar and percentage of the failed variant, re-initialises its upload
     * section and clears its uploading flag.
     */
    private static void onTrackUploadFailed(FragmentTrackDetails sfragment, Boolean isDolby) {
        if (isDolby) {
            sfragment.getLinearProgressIndicatorDolby().setVisibility(View.GONE);
            sfragment.getPercentLoadingDolby().setVisibility(View.GONE);
            sfragment.initUploadSectionDolby();
            sfragment.setUploadingDolby(false);
        } else {
            sfragment.getLinearProgressIndicator().setVisibility(View.GONE);
            sfragment.getPercentLoading().setVisibility(View.GONE);
            sfragment.initUploadSection();
            sfragment.setUploading(false);
        }
        EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
    }

    /**
     * Returns the provider's SIZE column for the URI as an int; the cursor is closed even if
     * reading throws.
     */
    private static int getFileSizeCursor(Uri uri) {

        Cursor returnCursor =
                InitialActivity.sActivity.getContentResolver().query(uri, null, null, null, null);

        try {
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);

            returnCursor.moveToFirst();

            return returnCursor.getInt(sizeIndex);
        } finally {
            returnCursor.close();
        }
    }

    /**
     * Streams an audio file to "<user folder>/tracks/<track id><extension>", with "_atmos" before
     * the extension for Dolby. For example, folder "u1", id "t9", ".wav" and Dolby give
     * "u1/tracks/t9_atmos.wav".
     */
    public static void uploadTrackToS3(Uri selectedAudioUri, String nameUserFolder, String idRelease, String originalFileName, String extension, int sizeFile, FragmentTrackDetails sfragment, Boolean isDolby) {

        if (selectedAudioUri == null || nameUserFolder == null || sfragment == null) {
            EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
            return;
        }

        // Without an id the track is saved first, then the upload is retried with its object id
        if (idRelease == null || idRelease.equals("")) {
            sfragment.getCurrentTrack().saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null) {
                        onTrackUploadFailed(sfragment, isDolby);
                        return;
                    }
                    uploadTrackToS3(selectedAudioUri, nameUserFolder, sfragment.getCurrentTrack().getObjectId(), originalFileName, extension, sizeFile, sfragment, isDolby);
                }
            });
            return;
        }

        try {

            String s3Key;
            if (isDolby) {
                // Dolby and standard uploads use separate keys and separate indicators, so both
                // can be in progress on one track.
                s3Key = nameUserFolder + "/tracks/" + idRelease + "_atmos" + extension;
                sfragment.getLinearProgressIndicatorDolby().setProgressCompat(0, true);
                sfragment.getPercentLoadingDolby().setVisibility(View.VISIBLE);
            } else {
                s3Key = nameUserFolder + "/tracks/" + idRelease + extension;
                sfragment.getLinearProgressIndicator().setProgressCompat(0, true);
                sfragment.getPercentLoading().setVisibility(View.VISIBLE);
            }

            InputStream inputStream = InitialActivity.sActivity
                    .getContentResolver().openInputStream(selectedAudioUri);

            // Success is only logged; track fields are saved by updateLoading when progress
            // reaches 100%.
            Amplify.Storage.uploadInputStream(
                    s3Key,
                    inputStream,
                    StorageUploadInputStreamOptions.builder().build(),
                    storageTransferProgress -> updateLoading(storageTransferProgress, sfragment, originalFileName, s3Key, sizeFile, isDolby),
                    success -> {
                        Timber.i("upload S3 Successfully uploaded: " + success.getKey());
                    },
                    error -> {
                        Timber.e(error, "Upload failed");
                        onTrackUploadFailed(sfragment, isDolby);
                    }
            );
        } catch (Exception err) {

            Timber.i("upload S3 errrr " + err);
            onTrackUploadFailed(sfragment, isDolby);
        }
    }

    /**
     * Mirrors the transfer progress on the variant's indicator and label, then saves the key,
     * original name and size to the current track once the upload is complete.
     */
    private static void updateLoading(StorageTransferProgress storageTransferProgress, FragmentTrackDetails sfragment, String originalFileName, String s3Key, int sizeFile, Boolean isDolby) {

        // Rounds the fraction to a whole percent, e.g. 0.456 gives 45.6 and then 46.
        int progressPercent = (int) Math.round(storageTransferProgress.getFractionCompleted() * 100.0);

        if (isDolby) {
            sfragment.getLinearProgressIndicatorDolby().setProgressCompat(progressPercent, true);
            sfragment.getPercentLoadingDolby().setText(progressPercent + "%");
        } else {
            sfragment.getLinearProgressIndicator().setProgressCompat(progressPercent, true);
            sfragment.getPercentLoading().setText(progressPercent + "%");
        }
        // The cast truncates before multiplying, so 0.99 gives 0 and only a fraction of 1.0 gives
        // 100; the save therefore runs once, at completion.
        if (((int) storageTransferProgress.getFractionCompleted()) * 100 == 100) {
            if (isDolby) {
                sfragment.getLinearProgressIndicatorDolby().setIndeterminate(false);
                sfragment.getCurrentTrack().put("originalFileNameDolby", originalFileName);
                sfragment.getCurrentTrack().put("S3FileNameDolby", s3Key);
                sfragment.getCurrentTrack().put("S3FileSizeDolby", sizeFile);
                // A failed save goes through onTrackUploadFailed; on success the Dolby variant
                // also reveals its ISRC field along with the delete button.
                sfragment.getCurrentTrack().saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            onTrackUploadFailed(sfragment, true);
                            return;
                        }
                        sfragment.getLinearProgressIndicatorDolby().setVisibility(View.GONE);
                        sfragment.getPercentLoadingDolby().setVisibility(View.GONE);
                        sfragment.getDeleteTrackDolby().setVisibility(View.VISIBLE);
                        sfragment.getTrack_ISRCLayoutDolby().setVisibility(View.VISIBLE);
                        sfragment.setUploadingDolby(false);
                    }

                });
            } else {
                sfragment.getLinearProgressIndicator().setIndeterminate(false);
                sfragment.getCurrentTrack().put("originalFileName", originalFileName);
                sfragment.getCurrentTrack().put("S3FileName", s3Key);
                sfragment.getCurrentTrack().put("S3FileSize", sizeFile);
                sfragment.getCurrentTrack().saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            onTrackUploadFailed(sfragment, false);
                            return;
                        }
                        sfragment.getLinearProgressIndicator().setVisibility(View.GONE);
                        sfragment.getPercentLoading().setVisibility(View.GONE);
                        sfragment.getDeleteTrack().setVisibility(View.VISIBLE);
                        sfragment.setUploading(false);
                    }
                });
            }
        }
    }

    /**
     * Artwork counterpart of updateLoading: updates the label as "Uploading artwork N%" and, at
     * completion, stores the key, name, size and the fragment's CRC32 value on the album.
     */
    private static void updateLoadingArtwork(StorageTransferProgress storageTransferProgress, FragmentNewRelease sfragment, String originalFileName, String s3Key, Uri selectedArtworkUri, int sizeFile) {

        int progressPercent = (int) Math.round(storageTransferProgress.getFractionCompleted() * 100.0);
        sfragment.getProgressIndicator().setProgressCompat(progressPercent, true);
        sfragment.getTextUpload().setText("Uploading artwork " + progressPercent + "%");

        if (((int) storageTransferProgress.getFractionCompleted()) * 100 == 100) {
            sfragment.getProgressIndicator().setIndeterminate(false);
            sfragment.getAlbumData().put("originalFileName", originalFileName);
            sfragment.getAlbumData().put("S3FileName", s3Key);
            sfragment.getAlbumData().put("S3FileSize", sizeFile);
            // The checksum comes from the fragment, so it must be computed there before the upload
            // finishes.
            sfragment.getAlbumData().put("S3FileCrc32_Checksum", sfragment.getCrc32Value());

            // Also attaches a 500x500 PNG copy as a Parse file; if decoding fails, the album is
            // saved without it.
            ParseFile parseFileArtwork = getResizedBitmap(selectedArtworkUri, 500, 500);
            if (parseFileArtwork != null) {
                sfragment.getAlbumData().put("artworkFile", parseFileArtwork);
            }

            // This callback ignores the save error and always finishes the upload UI, showing the
            // new artwork at full opacity.
            sfragment.getAlbumData().saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    sfragment.getProgressIndicator().setVisibility(View.GONE);
                    sfragment.getTextUpload().setVisibility(View.GONE);
                    sfragment.setArtworkUri(selectedArtworkUri);
                    sfragment.getImageRelease().setImageAlpha(255);
                    sfragment.setUploading(false);
                }
            });
        }
    }

    /**
     * Decodes the whole image from the URI and scales it to exactly newWidth by newHeight. Returns
     * null when the stream cannot be opened or decoded, since the photo is then null.
     */
    public static ParseFile getResizedBitmap(Uri uri, int newWidth, int newHeight) {

        InputStream is = null;
        try {
            is = MyApplication.sContext.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            Timber.e("uriToParsefile: " + e);
        }
        Bitmap photo = BitmapFactory.decodeStream(is);
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                Timber.e("uriToParsefile: " + e);
            }
        }
        if (photo == null) {
            return null;
        }
        int width = photo.getWidth();
        int height = photo.getHeight();

        // Axes are scaled independently, so aspect ratio is not kept; e.g. 1000x800 to 500x500
        // uses 0.5 and 0.625.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                photo, 0, 0, width, height, matrix, false);
        // The source bitmap is recycled once the scaled copy exists, freeing its pixel memory
        // early.
        photo.recycle();

        return new ImageUtils().conversionBitmapParseFile(resizedBitmap, "artwork.png");
    }

    /**
     * While loading, the button is blanked and disabled with a spinner shown; passing false
     * restores the given label.
     */
    public static void displayLoading(Boolean state, MaterialButton upload, CircularProgressIndicator progressIndicator, String text) {
        if (state) {
            upload.setText("");
            upload.setClickable(false);
            upload.setFocusable(false);
            upload.setEnabled(false);
            progressIndicator.setVisibility(View.VISIBLE);
        } else {
            upload.setText(text);
            upload.setClickable(true);
            upload.setFocusable(true);
            upload.setEnabled(true);
            progressIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Prefers the file name's last dot suffix, lowercased with the dot, e.g. "Cover.JPG" gives
     * ".jpg". Without a dot it maps the MIME type, recognising only wav and flac; any other type
     * returns null.
     */
    public String getMimeType(Uri uri, String fileNameUri) {
        String extension = null;
        int index = fileNameUri.lastIndexOf(".");
        if (index != -1) {
            extension = fileNameUri.substring(index).toLowerCase();
        }
        if (extension == null) {
            String mimeType = null;
            // Content URIs get their type from the resolver; other schemes guess it from the
            // extension in the URI string.
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                ContentResolver cr = ActivityDistributionNewRelease.sActivity.getContentResolver();
                mimeType = cr.getType(uri);

            } else {
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
            }
            if (mimeType != null && mimeType.lastIndexOf("/") != -1) {
                if (mimeType.toLowerCase().contains("wav")) {
                    extension = ".wav";
                } else if (mimeType.toLowerCase().contains("flac")) {
                    extension = ".flac";
                }
            }
        }
        return extension;
    }

    /**
     * Input filter that rejects a whole insertion when any character in it is a UTF-16 surrogate,
     * which includes most emoji.
     */
    public static InputFilter EMOJI_FILTER = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            for (int index = start; index < end; index++) {

                int type = Character.getType(source.charAt(index));

                if (type == Character.SURROGATE) {
                    Timber.i("emoji detected ");
                    // Returning "" discards the entire inserted range, not just the surrogate
                    // character.
                    return "";
                }
            }
            // Null tells the framework to accept the input unchanged.
            return null;
        }
    };

}

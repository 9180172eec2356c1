package obvino.fr.app.gr.aum.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.parse.ParseFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.di.app.MyApplication;

import timber.log.Timber;

/**
 * Turns pictures (a picked Uri, a web URL or a Bitmap) into ParseFiles, and sets up the square
 * crop screen for them. Each conversion returns null when the picture can't be read.
 */
public class ImageUtils {

    private static final int MAX_SIZE_IMAGE = 1024;
    private static final int MAX_SIZE_PROFIL = 400;

    public ImageUtils() {
    }

    /**
     * Square crop, with guidelines, in the app's colour.
     */
    public CropImageContractOptions getCropOptions(Uri uri, Activity activity) {
        CropImageOptions options = new CropImageOptions();
        options.guidelines = CropImageView.Guidelines.ON;
        options.fixAspectRatio = true;
        options.aspectRatioX = 1;
        options.aspectRatioY = 1;
        options.outputCompressFormat = Bitmap.CompressFormat.JPEG;
        options.toolbarColor = ContextCompat.getColor(activity, R.color.green_obvino);
        return new CropImageContractOptions(uri, options);
    }

    /**
     * A picture of at most 1024 px a side.
     */
    public ParseFile uriToParsefile(Uri uri) {
        return uriToParsefile(uri, MAX_SIZE_IMAGE, "image.jpg");
    }

    /**
     * A profile picture, of at most 400 px a side.
     */
    public ParseFile uriToParsefileForProfil(Uri uri) {
        return uriToParsefile(uri, MAX_SIZE_PROFIL, "profil.jpg");
    }

    /**
     * Downloads the picture, so it must run off the main thread.
     */
    public ParseFile urlToParsefile(String url) {
        try (InputStream is = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            return bitmap != null ? conversionBitmapParseFile(bitmap, "image.jpg") : null;
        } catch (IOException e) {
            Timber.e("urlToParsefile: " + e);
            return null;
        }
    }

    /**
     * A name ending in ".png" gives a PNG file, any other a JPEG.
     */
    public ParseFile conversionBitmapParseFile(Bitmap bitmap, String name) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, stream);
        return new ParseFile(name, stream.toByteArray());
    }

    private ParseFile uriToParsefile(Uri uri, int maxSize, String name) {
        try (InputStream is = MyApplication.sContext.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            if (bitmap == null) {
                return null;
            }
            // Only larger pictures are scaled down, keeping their proportions.
            float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            }
            return conversionBitmapParseFile(bitmap, name);
        } catch (IOException | SecurityException e) {
            Timber.e("uriToParsefile: " + e);
            return null;
        }
    }
}

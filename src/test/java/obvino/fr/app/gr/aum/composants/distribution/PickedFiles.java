package obvino.fr.app.gr.aum.composants.distribution;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The documents a user picks in the system picker during a run: real files in a temporary folder,
 * served as content:// URIs with their display name and size, as a document provider does. The
 * media parser of the platform is absent under Robolectric: for a picked WAV it is told what it
 * reads from the file's header.
 */
public class PickedFiles extends ContentProvider {

    private static final String AUTHORITY = "obvino.test.picked";
    private static File dir;
    private static String lastOpened;

    public static void install() throws IOException {
        dir = Files.createTempDirectory("picked").toFile();
        Robolectric.setupContentProvider(PickedFiles.class, AUTHORITY);
        // the extractor and the retriever get the descriptor the app opened just before
        DataSource.setFileDescriptorTransform((fd, offset) -> lastOpened);
    }

    /** A square PNG of the given side, one colour. */
    public static Uri png(String name, int width, int height) throws IOException {
        return file(name, pngBytes(width, height));
    }

    public static byte[] pngBytes(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A WAV file (PCM) of a tenth of a second, with the format its header declares. */
    public static Uri wav(String name, int sampleRate, int channels, int bits) throws IOException {
        int data = sampleRate / 10 * channels * bits / 8;
        ByteBuffer header = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) channels).putInt(sampleRate).putInt(sampleRate * channels * bits / 8)
                .putShort((short) (channels * bits / 8)).putShort((short) bits).put("data".getBytes()).putInt(data);
        Uri uri = file(name, header.array());
        String source = new File(dir, name).getPath();
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", sampleRate, channels);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source), format, new byte[0]);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(source),
                MediaMetadataRetriever.METADATA_KEY_BITRATE, String.valueOf(sampleRate * channels * bits));
        return uri;
    }

    private static Uri file(String name, byte[] bytes) throws IOException {
        Files.write(new File(dir, name).toPath(), bytes);
        return Uri.parse("content://" + AUTHORITY + "/" + name);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = new File(dir, uri.getLastPathSegment());
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(dir, uri.getLastPathSegment());
        lastOpened = file.getPath();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "audio/wav";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

// Stand-in for AWS Amplify's storage category (S3). Objects are files under a local folder: the system
// property "amplify.storage.dir", by default <java.io.tmpdir>/amplify-storage; a key is a path under it.
// Callbacks run on the main looper.
package com.amplifyframework.storage;

import android.os.Handler;
import android.os.Looper;

import com.amplifyframework.core.Consumer;
import com.amplifyframework.storage.operation.StorageRemoveOperation;
import com.amplifyframework.storage.operation.StorageUploadInputStreamOperation;
import com.amplifyframework.storage.options.StorageUploadInputStreamOptions;
import com.amplifyframework.storage.result.StorageRemoveResult;
import com.amplifyframework.storage.result.StorageTransferProgress;
import com.amplifyframework.storage.result.StorageUploadInputStreamResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageCategory {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean configured;

    public void setConfigured() {
        configured = true;
    }

    private File fileFor(String key) throws StorageException {
        if (!configured) {
            throw new StorageException("Storage category is not configured",
                    new IllegalStateException("Amplify.configure ran without AWSS3StoragePlugin"));
        }
        if (key == null) {
            throw new StorageException("No key given", new IllegalArgumentException("key is null"));
        }
        String dir = System.getProperty("amplify.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "amplify-storage").getPath());
        return new File(dir, key);
    }

    /**
     * Copies the stream on the calling thread before returning, unlike Amplify, which transfers in
     * the background. The options are ignored, so access level and content type have no effect.
     */
    public StorageUploadInputStreamOperation<?> uploadInputStream(String key, InputStream local, StorageUploadInputStreamOptions options,
            Consumer<StorageTransferProgress> onProgress, Consumer<StorageUploadInputStreamResult> onSuccess, Consumer<StorageException> onError) {
        try (InputStream in = local) {
            File file = fileFor(key);
            file.getParentFile().mkdirs();
            long total = in.available();
            long written = 0;
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    written += n;
                    if (written < total) {
                        StorageTransferProgress progress = new StorageTransferProgress(written, total);
                        mainHandler.post(() -> onProgress.accept(progress));
                    }
                }
            }
            StorageTransferProgress done = new StorageTransferProgress(written, written);
            mainHandler.post(() -> onProgress.accept(done));
            mainHandler.post(() -> onSuccess.accept(new StorageUploadInputStreamResult(key)));
        } catch (StorageException e) {
            mainHandler.post(() -> onError.accept(e));
        } catch (IOException e) {
            mainHandler.post(() -> onError.accept(new StorageException("Upload of " + key + " failed", e)));
        }
        return new StorageUploadInputStreamOperation<>();
    }

    public StorageRemoveOperation<?> remove(String key, Consumer<StorageRemoveResult> onSuccess, Consumer<StorageException> onError) {
        try {
            File file = fileFor(key);
            if (file.exists() && !file.delete()) {
                throw new StorageException("Remove of " + key + " failed", new IOException("cannot delete " + file));
            }
            mainHandler.post(() -> onSuccess.accept(new StorageRemoveResult()));
        } catch (StorageException e) {
            mainHandler.post(() -> onError.accept(e));
        }
        return new StorageRemoveOperation<>();
    }
}

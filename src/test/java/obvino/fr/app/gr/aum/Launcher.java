package obvino.fr.app.gr.aum;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.parse.ParseUser;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app on its host here, Robolectric: the application from the manifest, then the
 * launcher activity with the launcher intent (or the deep link -Dlink=URL), logged in first as
 * -Duser=NAME -Dpassword=PASS when given. Prints the visible texts of the first screen once it
 * settles and writes its picture to target/first-screen.png.
 * Run it with: mvn -q test -Dtest=Launcher [-Dlink=...] [-Duser=... -Dpassword=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        String user = System.getProperty("user");
        if (user != null && !user.isEmpty()) {
            ParseUser.logIn(user, System.getProperty("password", ""));
        }
        String link = System.getProperty("link");
        Intent intent;
        if (link != null && !link.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).getComponentInfo().getComponentName());

        Activity screen = AppRun.launch(intent);

        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : AppRun.texts(screen)) {
            System.out.println(text);
        }
        File png = new File("target/first-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture(screen).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath());
    }

    private static Bitmap picture(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                View window = dialog.getWindow().getDecorView();
                canvas.save();
                canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        return bitmap;
    }
}

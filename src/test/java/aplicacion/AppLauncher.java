package aplicacion;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import standin.StandInServer;

/**
 * Starts the app as its host would: the stand-in server, the setting that points the app at it,
 * then the manifest's MAIN/LAUNCHER activity under Robolectric. Prints the texts of the first
 * screen and writes target/screenshots/start.png. Run: mvn -B -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    public static void main(String[] args) throws Exception {
        StandInServer server = StandInServer.startDefault();
        // The property is set before the test run so the app reads this address when it starts.
        System.setProperty("tiempo.server", server.baseUrl());
        System.out.println("stand-in server: " + server.baseUrl());
        org.junit.runner.Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // The server stops whatever the result; the process exits 0 only when the run was
        // successful, otherwise 1 after the failure traces.
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The activity the launcher starts: the manifest's MAIN/LAUNCHER entry. */
    static Activity startLauncher() throws ClassNotFoundException {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        // The first matching activity is used; with no MAIN/LAUNCHER entry, get(0) throws.
        String name = found.get(0).activityInfo.name;
        // Making the intent explicit hands the built activity the same intent a launcher would
        // send.
        main.setClassName(context, name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // setup moves the activity through create, start and resume and makes it visible before it
        // is returned.
        return Robolectric.buildActivity(type, main).setup().get();
    }

    static void printTexts(View v, StringBuilder out) {
        // Any view that is not VISIBLE is skipped with all its children, so hidden texts are not
        // printed.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void launch() throws Exception {
        Activity activity = startLauncher();
        // Running the main looper's pending work lets the printed texts and picture reflect posted
        // updates, not only the first layout.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        printTexts(decor, texts);
        System.out.println("first screen: " + activity.getClass().getName() + "\n" + texts);
        // The bitmap takes the laid-out decor's size; under NATIVE graphics mode, drawing onto it
        // produces real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/start.png");
        // Creates target/screenshots when it is missing, before the file is opened.
        png.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}

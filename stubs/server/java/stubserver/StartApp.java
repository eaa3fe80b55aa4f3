/*
 * The README's start: runs the stand-in server on 127.0.0.1 (port from the setting liberty.port,
 * any free one by default), points the app at it and opens the launcher activity under Robolectric,
 * the app's host here, printing what its screen shows.
 */
package stubserver;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltator.liberty.utils.Constants;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        LibertyServer server = new LibertyServer(new File("stubs/server"));
        Constants.BASE_URL = server.start(Integer.getInteger("liberty.port", 0));
        Constants.S3_ENDPOINT = server.s3Endpoint();
        System.out.println("Stand-in server: " + Constants.BASE_URL);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<?> activity = Class.forName(info.activityInfo.name);
        View screen = Robolectric.buildActivity(activity.asSubclass(android.app.Activity.class)).setup().get()
                .getWindow().getDecorView();
        System.out.println("Screen of " + activity.getSimpleName() + ":");
        print(screen);
        server.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  [" + view.getClass().getSimpleName() + "] "
                    + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Checks that photos are downloaded from the server's S3 endpoint into SalesTrack on external
 * storage and then shown. The profile test expects a salesman's picture to be fetched once and
 * read from disk afterwards. The visit test expects a photo that opens in ZoomImageActivity, next
 * to a visit without one. runTransfers plays Android's part by starting the TransferService
 * instances the SDK asked for.
 */
package com.taltator.liberty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.taltator.liberty.activity.Home;
import com.taltator.liberty.activity.ZoomImageActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PhotoTest extends AppTest {
    /**
     * Runs the transfers the app asked for in the SDK's TransferService, as Android would, until
     * file has arrived.
     */
    private static void runTransfers(File file) {
        // The first wait ends as soon as any service start has been recorded.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        waitFor(() -> {
            // getNextStartedService removes the intent it returns, so each start is run once, and
            // any start other than TransferService fails the test.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null) {
                assertEquals(TransferService.class.getName(), started.getComponent().getClassName());
                Robolectric.buildService(TransferService.class, started).create().startCommand(0, 1);
            }
            return file.exists();
        });
    }

    private static ImageView profilePicture(Home home) {
        RecyclerView list = ShiftTest.inFrame(home).getView().findViewById(R.id.list_salesman);
        waitFor(() -> list.getChildCount() > 0);
        return list.getChildAt(0).findViewById(R.id.profilePic);
    }

    @Test
    public void profilePictureIsDownloadedOnceThenReadFromTheCache() throws Exception {
        Home home = openHome("admin", "admin123");
        // Services started earlier, such as at sign-in, are dropped so runTransfers sees only
        // photo transfers.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        ShiftTest.inFrame(home).getView().findViewById(R.id.salesmen).performClick();
        ImageView picture = profilePicture(home);
        File cached = new File(Environment.getExternalStorageDirectory(), "SalesTrack/UserPic/ravi.png");
        runTransfers(cached);
        waitFor(() -> picture.getDrawable() != null);
        // The cached file must hold the same bytes as the photo the server serves from
        // stubs/server/photos/profilepics.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/photos/profilepics/ravi.png").toPath()), Files.readAllBytes(cached.toPath()));

        // Back to the dashboard and into the list again; this time the picture must appear with no
        // service started, that is, from the cached file.
        home.getSupportFragmentManager().popBackStackImmediate();
        ShiftTest.inFrame(home).getView().findViewById(R.id.salesmen).performClick();
        ImageView again = profilePicture(home);
        assertEquals(40, ((BitmapDrawable) again.getDrawable()).getBitmap().getWidth());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void visitPhotoIsShownAndOpensZoomed() {
        Home home = openHome("admin", "admin123");
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // In this list the second card has a photo and the first has none.
        RecyclerView list = ReportsTest.openOn(home, R.id.reports, 2026, 11, 1, 2);
        ReportsTest.cards(list).get(1).performClick();
        View screen = ShiftTest.inFrame(home).getView();
        File photo = new File(Environment.getExternalStorageDirectory(), "SalesTrack/GramPhotos/wagholi.png");
        runTransfers(photo);
        ImageView image = screen.findViewById(R.id.gramImg);
        waitFor(() -> image.getDrawable() != null);
        image.performClick();
        Intent zoom = shadowOf(home).getNextStartedActivity();
        assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
        ImageView zoomed = Robolectric.buildActivity(ZoomImageActivity.class, zoom).setup().get().findViewById(R.id.image);
        assertEquals(64, ((BitmapDrawable) zoomed.getDrawable()).getBitmap().getWidth());

        home.getSupportFragmentManager().popBackStackImmediate();
        // Activities started earlier are dropped, so the later null check sees only what the tap
        // on the photo-less card starts.
        shadowOf(home).clearNextStartedActivities();
        ReportsTest.cards(list).get(0).performClick();
        View withoutPhoto = ShiftTest.inFrame(home).getView();
        // Filled description text shows the details have loaded before the image is checked.
        waitFor(() -> ((TextView) withoutPhoto.findViewById(R.id.des)).getText().length() > 0);
        assertNull(((ImageView) withoutPhoto.findViewById(R.id.gramImg)).getDrawable());
        // Without a photo, tapping the image opens nothing.
        withoutPhoto.findViewById(R.id.gramImg).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}

/*
 * Feeds push messages straight into FCMPushReceiverService and checks the notifications it posts.
 * tapNotificationOf plays the user's tap by opening Home with the intent saved in the
 * notification's contentIntent. Each test then checks where Home lands: the map for an admin push,
 * the visit details for a salesman push.
 */
package com.taltator.liberty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.taltator.liberty.activity.Home;
import com.taltator.liberty.fcm.FCMPushReceiverService;
import com.taltator.liberty.fragment.ReportDetailFragment;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {
    private static List<Notification> push(Map<String, String> data, RemoteMessage.Notification notification) {
        // Robolectric creates the service and the test calls it directly, with no Firebase
        // delivery involved.
        Robolectric.buildService(FCMPushReceiverService.class).create().get().onMessageReceived(new RemoteMessage(data, notification));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Posts the push, checks its notification and returns the Home its tap opens.
     */
    private static Home tapNotificationOf(Map<String, String> data) {
        List<Notification> posted = push(data, new RemoteMessage.Notification("Liberty", "A new visit"));
        assertEquals(1, posted.size());
        assertEquals("Liberty", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("A new visit", shadowOf(posted.get(0)).getContentText().toString());
        // Robolectric keeps the intent behind the PendingIntent, so Home opens with exactly what a
        // tap would deliver.
        Intent intent = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Home.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Home.class, intent).setup().get();
    }

    @Test
    public void adminPushOpensTheMapOnThePushedPosition() {
        // The map loads nothing without a location fix, so one is given first.
        MapTest.giveLocationFix();
        signIn("admin", "admin123");
        Home home = tapNotificationOf(Map.of("isadmin", "true", "salesmanName", "Ravi Patil",
                "latitude", "18.6", "longitude", "73.9"));
        // Expects one marker at the pushed position and one row, not every salesman's last visit
        // as in MapTest.
        assertEquals(List.of("Ravi Patil 18.6,73.9", "Ravi Patil"), MapTest.markersAndRows(ShiftTest.inFrame(home), 1));
    }

    @Test
    public void salesmanPushOpensTheReportDetails() {
        signIn("ravi", "ravi123");
        Home home = tapNotificationOf(Map.of("isadmin", "false", "visitarea_id", "2"));
        assertTrue(ShiftTest.inFrame(home) instanceof ReportDetailFragment);
        View screen = ShiftTest.inFrame(home).getView();
        // The details load from the server, so the test waits for the description before reading
        // it.
        waitFor(() -> ((TextView) screen.findViewById(R.id.des)).getText().length() > 0);
        assertEquals("Collected order", ((TextView) screen.findViewById(R.id.des)).getText().toString());
        assertEquals("Order, Payment", ((TextView) screen.findViewById(R.id.purpose)).getText().toString());
    }

    @Test
    public void dataOnlyMessagePostsNoNotification() {
        // With no notification part the service posts nothing, even though the data matches the
        // salesman test.
        assertEquals(0, push(Map.of("isadmin", "false", "visitarea_id", "2"), null).size());
    }
}

/*
 * Feeds push messages into the messaging service and checks the notification it posts: title,
 * text, channel sound and the screen its tap opens. Topics route to screens and refresh the
 * matching cached table from the server, while a web URL routes to the chat page instead. Also
 * covers the chat page's back handling and the payment page's JavaScript bridge, whose
 * "Membership" result renames the stored user and shows a dialog.
 */
package sahib.darbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class NotificationTest extends AppTestBase {

    /** Delivers a push message to the service as the host would, and returns the notification it posted. */
    Notification receive(String topic, String weburl) {
        // A fresh service handles each message, and the most recently posted notification is
        // returned.
        MyFcmTextMessagingService service = Robolectric.setupService(MyFcmTextMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.example").addData("heding", "Urs begins")
                .addData("message", "Join us on Friday").addData("imgurl", "").addData("topic", topic)
                .addData("weburl", weburl).build());
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return posted.get(posted.size() - 1);
    }

    static Intent opens(Notification notification) {
        // The tap action is a pending intent, and its shadow keeps the intent it wraps.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void festivalNotificationShowsAndRefreshesTheFestivals() throws InterruptedException {
        signIn();
        DatabaseHelper db = new DatabaseHelper(app);
        // An old row is seeded so that the refresh can be seen replacing the table: afterwards it
        // holds exactly three rows, the first from the server.
        db.add_festival("Old fair", "01/01/2020 10:00", "", "", "old.jpg");
        Notification notification = receive("Festival", "");
        assertEquals("Urs begins", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Join us on Friday", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String sound = manager.getNotificationChannel(notification.getChannelId()).getSound().toString();
        // The channel's sound is a resource addressed by numeric id, and the next line checks that
        // this id names the raw notification sound.
        assertEquals("android.resource://sahib.darbar/2131623936", sound);
        assertEquals("sahib.darbar:raw/notification", app.getResources().getResourceName(2131623936));
        assertEquals(Urs_Festival.class.getName(), opens(notification).getComponent().getClassName());

        // Request 1 fetches festivals for the signed-in user.
        assertEquals("SDSS1234567", sent("1").get("userid"));
        await(() -> db.getdata(DatabaseHelper.urs_festival).getCount() == 3);
        Cursor festivals = db.getdata(DatabaseHelper.urs_festival);
        festivals.moveToFirst();
        assertEquals("Annual Urs", festivals.getString(festivals.getColumnIndex("festival_name")));
    }

    @Test
    public void topicPicksTheScreenAndRefreshesItsCache() throws InterruptedException {
        User user = signIn();
        server.handle(Map.of("apiid", "34", "contact", "9000000001", "name", "Ravi", "gend", "M", "userid", "SDSS7654321", "adhar", "555566667777"));
        server.handle(Map.of("apiid", "3", "uid", "555566667777", "userid", "SDSS1234567", "memid", "SDSS7654321", "relation", "Brother", "usrname", "Ravi"));
        DatabaseHelper db = new DatabaseHelper(app);
        // Each route gives the topic, the screen expected, the table refreshed (or null) and the
        // row count to wait for. Family expects 1, the member linked just above.
        Object[][] routes = {
                {"Daily Program", Daily_Program.class, DatabaseHelper.daily_program, 3},
                {"Books", Books.class, DatabaseHelper.books, 3},
                {"Gallery", Gallery.class, DatabaseHelper.gallery, 7},
                {"Family", Family.class, DatabaseHelper.relationship, 1},
                {"Videos", Videos.class, null, 0},
                {"Booking", Booking.class, null, 0},
                {"Pooja Aarti", MainActivity.class, null, 0},
                {"Get Donation", MainActivity.class, null, 0}};
        for (Object[] route : routes) {
            Intent intent = opens(receive((String) route[0], ""));
            assertEquals(((Class<?>) route[1]).getName(), intent.getComponent().getClassName());
            if (route[2] != null) {
                await(() -> db.getdata((String) route[2]).getCount() == (int) route[3]);
            } else if (route[1] == MainActivity.class) {
                // Home routes must pass the topic on as the name extra for the home screen to act
                // on.
                assertEquals(route[0], intent.getStringExtra("name"));
            }
        }
        // The family refresh stored the linked member with status Pending.
        Cursor member = db.getrelationship();
        member.moveToFirst();
        assertEquals("SDSS7654321", member.getString(member.getColumnIndex("memberid")));
        assertEquals("Pending", member.getString(member.getColumnIndex("status")));

        // "Special Msg" stores the message text as the user's message and opens home.
        Intent special = opens(receive("Special Msg", ""));
        assertEquals(MainActivity.class.getName(), special.getComponent().getClassName());
        assertEquals("Join us on Friday", user.getmessage());

        // A message without picture, topic or page opens the home screen
        Robolectric.setupService(MyFcmTextMessagingService.class).onMessageReceived(new RemoteMessage.Builder("sender@fcm.example")
                .addData("heding", "Pooja").addData("message", "Tonight").build());
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals("Pooja", posted.get(posted.size() - 1).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), opens(posted.get(posted.size() - 1)).getComponent().getClassName());

        // A web URL outranks the Festival topic and opens the chat page, passing the URL along.
        Intent chat = opens(receive("Festival", "https://chat.example/room"));
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals("https://chat.example/room", chat.getStringExtra("weburl"));
    }

    @Test
    public void chatShowsThePageAndGoesBackInIt() {
        Chat chat = start(Chat.class, new Intent(app, Chat.class).putExtra("weburl", "https://chat.example/room"));
        WebView page = chat.findViewById(R.id.webview);
        assertEquals("https://chat.example/room", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        // With page history, back goes back inside the page and is consumed; up finishes the
        // screen.
        shadowOf(page).setCanGoBack(true);
        assertTrue(chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertTrue(chat.onSupportNavigateUp());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void paymentPageResultMakesAMemberOrGoesHome() throws InterruptedException {
        signIn();
        Intent intent = new Intent(app, Card_Payment.class).putExtra("name", "Asha Devi").putExtra("contact", "9876543210")
                .putExtra("emails", "asha@example.com").putExtra("amount", "501").putExtra("data", "M42");
        Card_Payment payment = start(Card_Payment.class, intent);
        WebView page = payment.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // The extras are URL-encoded into the loaded address, and the data extra becomes the
        // success page's id.
        assertTrue(url, url.contains("firstname=Asha%20Devi&email=asha%40example.com&phone=9876543210&amount=501")
                && url.contains("sucess.aspx?id=M42"));
        // A link in the page is loaded once, by the app's client
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://pay.example/next"));
        assertEquals("https://pay.example/next", shadowOf(page).getLastLoadedUrl());
        // The bridge object is registered under the name "Android".
        Card_Payment.WebAppInterface result = (Card_Payment.WebAppInterface) shadowOf(page).getJavascriptInterface("Android");

        // "Success" on its own starts nothing.
        result.showToast("Success");
        assertNull(next());
        // The page calls the bridge on a thread of the WebView's own
        Thread bridge = new Thread(() -> result.showToast("Membership"));
        bridge.start();
        bridge.join();
        // Idling the main looper runs what the bridge thread handed over.
        shadowOf(Looper.getMainLooper()).idle();
        // "Membership" renames the stored user to "Prime" and shows the welcome dialog, whose
        // positive button goes home.
        assertEquals("Prime", new User(app).getusername());
        AlertDialog member = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Successfully add in our family", shadowOf(member).getTitle().toString());
        member.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());

        // "Failure" goes straight to home.
        result.showToast("Failure");
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }
}

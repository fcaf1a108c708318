package sahib.darbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PagesTest extends AppTestBase {

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Sends the typed query twice: refused by the server, it stays and nothing says it was sent. */
    void sendRefusedThenAccepted(android.app.Activity screen, String apiid, String typed) throws InterruptedException {
        refused.add(apiid);
        screen.findViewById(R.id.button_signup).performClick();
        await(() -> "Technical Error !".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(typed, text(screen, R.id.query));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        refused.clear();
        screen.findViewById(R.id.button_signup).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("", text(screen, R.id.query));
    }

    @Test
    public void ourPresenceOpensEachPlaceInDetails() {
        Our_Presence presence = start(Our_Presence.class);
        ListView list = presence.findViewById(R.id.ListView);
        assertEquals(9, list.getAdapter().getCount());
        clickRow(list, 3);
        Intent intent = next();
        assertEquals(Detals.class.getName(), intent.getComponent().getClassName());
        assertEquals("Gorakhpur", intent.getStringExtra("name"));

        Detals details = start(Detals.class, intent);
        assertEquals("Gorakhpur", details.getSupportActionBar().getTitle().toString());
        assertEquals("12 Example Road, Example Town 000000", text(details, R.id.address));
        assertEquals("+91 9000000000", text(details, R.id.contact));
        assertEquals("26.763357, 83.386399", text(details, R.id.location));
        assertTrue(text(details, R.id.details).startsWith("Here is the all type"));
        details.findViewById(R.id.map).performClick();
        Intent map = next();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("https://goo.gl/maps/example", map.getDataString());
    }

    @Test
    public void silsilahNumbersItsEntriesAndPagesShowTheirTitle() {
        ListView list = start(Silsilah.class).findViewById(R.id.ListView);
        assertEquals(41, list.getAdapter().getCount());
        TextView last = list.getAdapter().getView(40, null, list).findViewById(R.id.rno);
        assertEquals("41. ", last.getText().toString());

        assertEquals("Meditation", start(Meditation.class).getSupportActionBar().getTitle().toString());
        TextView donation = (TextView) ((android.view.ViewGroup) start(Donation.class).findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Donation", donation.getText().toString());
    }

    @Test
    public void contactUsSendsTheQuery() throws InterruptedException {
        signIn();
        Contacts contacts = start(Contacts.class);
        assertEquals("Asha", text(contacts, R.id.name));
        assertEquals("9876543210", text(contacts, R.id.contact));
        ((EditText) contacts.findViewById(R.id.query)).setText("When is the next Urs?");
        sendRefusedThenAccepted(contacts, "20", "When is the next Urs?");

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Successfully Submitted", shadowOf(done).getTitle().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        Map<String, String> query = sent("20");
        assertEquals("SDSS1234567", query.get("userid"));
        assertEquals("Asha", query.get("names"));
        assertEquals("When is the next Urs?", query.get("querys"));
    }

    @Test
    public void contactUsNeedsItsFieldsAndTheCallPermission() {
        Contacts contacts = start(Contacts.class);
        ((EditText) contacts.findViewById(R.id.query)).setText("A question");
        contacts.findViewById(R.id.button_signup).performClick();
        assertEquals("Please fill all required field", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        contacts.findViewById(R.id.callallot).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(contacts).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        contacts.findViewById(R.id.callallot).performClick();
        assertEquals(Intent.ACTION_CALL, next().getAction());
    }

    @Test
    public void tellUsSendsTheProblem() throws InterruptedException {
        signIn();
        Tell_Us tellUs = start(Tell_Us.class);
        tellUs.findViewById(R.id.button_signup).performClick();
        assertEquals("Please fill all required field", ShadowToast.getTextOfLatestToast());

        ((EditText) tellUs.findViewById(R.id.query)).setText("The app shows old dates");
        sendRefusedThenAccepted(tellUs, "35", "The app shows old dates");
        AlertDialog received = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Problem received", shadowOf(received).getTitle().toString());
        Map<String, String> problem = sent("35");
        assertEquals("The app shows old dates", problem.get("querys"));
        assertEquals("9876543210", problem.get("contacts"));
        received.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }
}

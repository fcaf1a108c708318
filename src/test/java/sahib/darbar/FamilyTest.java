/*
 * Drives the family screens under Robolectric: the member list, the barcode scanner, the
 * add-member form and the edit and delete sheet, each checked against the requests the test server
 * records. Helpers seed people through the server's sign-up request 34 and link request 3. Other
 * helpers wait for the list adapter or a titled dialog, and read rows after the list shadow has
 * laid them out. Each test signs in first, because the requests carry the signed-in user's id.
 * Screens are then opened one after another from the intents the previous screen started, so the
 * next() calls follow the order in which screens were launched.
 */
package sahib.darbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FamilyTest extends AppTestBase {
    /**
     * A card payload in attribute form. The form and the save request expect house, loc and vtc
     * joined as "12, Main Rd, Siwan", with gender F checked and uid, name and pc copied as they
     * stand.
     */
    static final String CARD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PrintLetterBarcodeData uid=\"123412341234\""
            + " name=\"Meera Devi\" gender=\"F\" yob=\"1980\" house=\"12\" loc=\"Main Rd\" vtc=\"Siwan\""
            + " po=\"Siwan\" dist=\"Siwan\" state=\"Bihar\" pc=\"841226\"/>";
    /**
     * The colour the form gives the label of a required field left empty; getCurrentTextColor must
     * match it exactly.
     */
    static final int RED = Color.parseColor("#ea0400");

    /** Registers a user with a card number, as sign-up does, and optionally links them to Asha. */
    void person(String userid, String name, String adhar, String relation) {
        // The contact is "90000" plus the card number's last five digits. For example,
        // "555566667777".substring(7) is "67777", giving "9000067777", which the manual lookup
        // test reads back into the form.
        server.handle(Map.of("apiid", "34", "contact", "90000" + adhar.substring(7), "name", name, "gend", "M",
                "userid", userid, "adhar", adhar));
        // A null relation leaves the person registered but not linked, so a later lookup finds
        // them without the already-in-family dialog.
        if (relation != null) {
            // Request 3 links the person to the signed-in user with this relation; the list then
            // shows it with " (Pending)" appended.
            server.handle(Map.of("apiid", "3", "uid", adhar, "userid", "SDSS1234567", "memid", userid,
                    "relation", relation, "usrname", name));
        }
    }

    static Family family(int rows) throws InterruptedException {
        Family family = start(Family.class);
        // Members arrive only after the server replies, so this polls for an adapter holding
        // exactly this many rows rather than checking once.
        await(() -> family.mListView.getAdapter() != null && family.mListView.getAdapter().getCount() == rows);
        return family;
    }

    /** Row i as the list shows it. */
    static View row(Family family, int i) {
        // ListView children exist only after layout; populateItems makes the shadow build them so
        // that getChildAt can return row i.
        shadowOf(family.mListView).populateItems();
        return family.mListView.getChildAt(i);
    }

    static void assertRow(Family family, int i, String name, String relation) {
        assertEquals(name, text(row(family, i).findViewById(R.id.fname)));
        assertEquals(relation, text(row(family, i).findViewById(R.id.relatn)));
    }

    /**
     * The "Manual" extra gives a blank, editable form, unlike the "Auto" extra that the scanner
     * sends after a card read.
     */
    Add_Member manual() {
        return start(Add_Member.class, new Intent(app, Add_Member.class).putExtra("name", "Manual"));
    }

    /** A request is logged before it is handled: wait for the server's family list to show it. */
    void awaitListed(String part) throws InterruptedException {
        // Request 5 is sent again on every poll, so each check sees the server's current list
        // rather than an old reply.
        await(() -> server.handle(Map.of("apiid", "5", "userid", "SDSS1234567")).contains(part));
    }

    static AlertDialog awaitDialog(String title) throws InterruptedException {
        // The wait matches on the title, so an earlier dialog still held as the latest one does
        // not end the wait.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The next started screen, checked to be this one. */
    Intent next(Class<?> screen) {
        Intent intent = next();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void assertFields(Map<String, String> sent, String... keyValues) {
        // Arguments are read in key, value pairs, so an odd count makes the last key's value index
        // fall out of bounds.
        for (int i = 0; i < keyValues.length; i += 2) assertEquals(keyValues[i + 1], sent.get(keyValues[i]));
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    static View content(Bar_Code bar) {
        // The first child of the content frame is the activity's own root view, which is the
        // scanner view only when the camera is allowed.
        return ((ViewGroup) bar.findViewById(android.R.id.content)).getChildAt(0);
    }

    static void click(View view) {
        view.performClick();
        // Idling the main looper runs whatever the click posted, such as dialogs and started
        // screens, before the test looks for them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsServerMembersOrEmptyViewThenTheStoredOnes() throws InterruptedException {
        signIn();
        // With nobody linked yet, the screen shows the empty view and never sets an adapter.
        Family none = start(Family.class);
        await(() -> none.empaty.getVisibility() == View.VISIBLE);
        assertNull(none.mListView.getAdapter());
        person("SDSS0000001", "Ravi", "555566667777", "Son");
        Family family = family(1);
        assertEquals("SDSS1234567", sent("5").get("userid"));
        assertRow(family, 0, "Ravi", "Son (Pending)");
        assertEquals(View.GONE, family.progressBar.getVisibility());
        assertEquals(View.GONE, family.empaty.getVisibility());

        // Next open: the stored rows, newest first, even once the server has forgotten them
        server.handle(Map.of("apiid", "6", "userid", "SDSS1234567", "memid", "1"));
        // A row written straight into the database is listed first, as the newest.
        new DatabaseHelper(app).insertrelationship("9", "SDSS0000002", "Father", "Mohan", "", "Active", "", "M");
        Family again = start(Family.class);
        // The count is checked without waiting, so the stored rows must be shown as soon as the
        // screen opens.
        assertEquals(2, again.mListView.getAdapter().getCount());
        assertRow(again, 0, "Mohan", "Father");
        assertRow(again, 1, "Ravi", "Son (Pending)");
    }

    @Test
    public void scannedCardAddsAPendingMember() throws InterruptedException {
        signIn();
        person("SDSS0000001", "Ravi", "555566667777", "Son");
        click(family(1).addfamly);
        Intent toScan = next(Bar_Code.class);
        // Without camera permission it asks for it, shows no scanner, and leaving must not throw
        ActivityController<Bar_Code> denied = Robolectric.buildActivity(Bar_Code.class, toScan).setup();
        assertFalse(content(denied.get()) instanceof ZXingScannerView);
        denied.pause().stop().destroy();
        // The permission request shows up as a started intent carrying the platform's
        // request-permissions action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next().getAction());

        // Once the permission is granted, a freshly started scanner shows the camera view.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Bar_Code bar = start(Bar_Code.class, toScan);
        assertTrue(content(bar) instanceof ZXingScannerView);
        // A QR result that is not a card payload is refused with a toast and starts no screen.
        bar.handleResult(new Result("https://example.org/ticket", null, null, BarcodeFormat.QR_CODE));
        assertEquals("Invalid Adhar Barcode: Please manually add member", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        bar.handleResult(new Result(CARD, null, null, BarcodeFormat.QR_CODE));
        // A card result finishes the scanner and opens the form with the "Auto" name extra.
        assertTrue(bar.isFinishing());
        Intent toAdd = next(Add_Member.class);
        assertEquals("Auto", toAdd.getStringExtra("name"));

        Add_Member add = start(Add_Member.class, toAdd);
        // Joining the five fields with spaces checks card number, name, address, city and PIN in
        // one assertion.
        assertEquals("123412341234 Meera Devi 12, Main Rd, Siwan Siwan 841226", String.join(" ", text(add.adhar),
                text(add.name), text(add.address), text(add.edtcity), text(add.postalcode)));
        assertTrue(add.female.isChecked());
        // Fields filled from the card are disabled, and only the contact stays editable.
        for (View locked : new View[] {add.adhar, add.name, add.address, add.edtcity, add.postalcode, add.male, add.female}) {
            assertFalse(locked.isEnabled());
        }
        assertTrue(add.edtcontact.isEnabled());
        // The card's number is looked up too: nobody has it yet, "Yes" keeps the form
        click(awaitDialog("Non Registered Member").getButton(DialogInterface.BUTTON_POSITIVE));
        // The lookup is request 2, keyed by the card number in uid.
        assertEquals("123412341234", sent("2").get("uid"));

        // Position 5 of the relation spinner is expected to be "Sister", which the save request
        // must carry.
        add.spinner4.setSelection(5);
        click(add.savebtn);
        // A scanned person is saved with request 4, which carries the whole card, while a
        // registered person found by number is linked with request 3.
        assertFields(sent("4"), "uid", "123412341234", "userid", "SDSS1234567", "relation", "Sister", "usrname", "Meera Devi",
                "gender", "F", "address", "12, Main Rd, Siwan", "city", "Siwan", "pin", "841226");
        awaitListed("\"relationship\":\"Sister\"");
        // Saving reopens the family list, with the new member on top.
        Family after = start(Family.class, next(Family.class));
        assertRow(after, 0, "Meera Devi", "Sister (Pending)");
        assertRow(after, 1, "Ravi", "Son (Pending)");
    }

    @Test
    public void manualNumberFindsARegisteredPerson() throws InterruptedException {
        signIn();
        person("SDSS0000001", "Ravi", "555566667777", null);
        // Started without extras, only to reach its manual-add button.
        Bar_Code bar = start(Bar_Code.class);
        shadowOf(Looper.getMainLooper()).idle();
        click(bar.getWindow().getDecorView().findViewById(R.id.add));
        assertTrue(bar.isFinishing());
        Add_Member add = start(Add_Member.class, next(Add_Member.class));
        assertEquals("Manual", add.type);
        add.adhar.setText("555566667777");
        // Typing a full number fires lookup request 2, and the form fills from the registered
        // person.
        await(() -> text(add.name).equals("Ravi"));
        assertEquals("555566667777", sent("2").get("uid"));
        assertEquals("9000067777", text(add.edtcontact));
        assertTrue(add.male.isChecked());
        // Only the name is locked; address, city and PIN must still be typed before saving.
        assertFalse(add.name.isEnabled());
        assertTrue(add.address.isEnabled());
        add.address.setText("4 Lake Rd");
        add.edtcity.setText("Patna");
        add.postalcode.setText("800001");
        // Position 4 of the relation spinner is expected to be "Son".
        add.spinner4.setSelection(4);
        click(add.savebtn);
        // A registered person is linked with request 3 under their user id, not saved with request
        // 4.
        assertFields(sent("3"), "memid", "SDSS0000001", "relation", "Son", "usrname", "Ravi", "uid", "555566667777");
        next(Family.class);
        awaitListed("\"memberid\":\"SDSS0000001\"");
    }

    @Test
    public void lookupAndRequiredFieldBranches() throws InterruptedException {
        signIn();
        person("SDSS0000001", "Ravi", "555566667777", "Son");
        Add_Member add = manual();
        add.name.setText("Gita");
        click(add.savebtn);
        // Saving with only a name shows this toast, turns the label of every empty required field
        // red and leaves the filled name's label black; no request 4 is recorded.
        assertEquals("Please fill all required field !", ShadowToast.getTextOfLatestToast());
        for (TextView label : new TextView[] {add.eadr, add.erel, add.egen, add.ears, add.ecity, add.epin}) {
            assertEquals(RED, label.getCurrentTextColor());
        }
        assertEquals(Color.BLACK, add.ename.getCurrentTextColor());
        assertNull(last("4"));

        // This number is already linked, so the lookup answers with the already-in-family dialog
        // and leaves the typed name as it is.
        add.adhar.setText("555566667777");
        AlertDialog already = awaitDialog("All Ready add in your family");
        assertEquals("Gita", text(add.name));
        // Confirming closes the form and returns to the family list.
        click(already.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(add.isFinishing());
        next(Family.class);

        Add_Member other = manual();
        // A number nobody registered brings up the non-registered dialog; declining it closes the
        // form, fills no name and links nobody.
        other.adhar.setText("999988887777");
        click(awaitDialog("Non Registered Member").getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(other.isFinishing());
        assertEquals("", text(other.name));
        next(Family.class);
        assertNull(last("3"));
    }

    @Test
    public void editChangesTheRelationship() throws InterruptedException {
        signIn();
        person("SDSS0000001", "Ravi", "555566667777", "Son");
        Family family = family(1);
        // The edit button swaps the sheet for the edit form in the same field, so the sheet has to
        // be captured before the click.
        click(row(family, 0).findViewById(R.id.edit));
        Dialog sheet = family.mBottomSheetDialog;
        assertTrue(sheet.isShowing());
        click(sheet.findViewById(R.id.edit_btn));
        Dialog edit = family.mBottomSheetDialog;
        assertFalse(sheet.isShowing());
        assertTrue(edit.isShowing());
        assertEquals("Ravi", text(edit.findViewById(R.id.name)));
        Spinner relations = edit.findViewById(R.id.spinner4);
        // With the default first entry still selected, update refuses with a toast and keeps the
        // form open.
        assertEquals(29, relations.getAdapter().getCount());

        click(edit.findViewById(R.id.update));
        assertEquals("Choose Relationship", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
        // Position 6 is expected to be "Brother".
        relations.setSelection(6);
        click(edit.findViewById(R.id.update));
        // Request 7 sends the row's server id, 1 for the first linked member, with the new
        // relation, and the row changes in place.
        assertFields(sent("7"), "memid", "1", "relation", "Brother", "userid", "SDSS1234567");
        assertFalse(edit.isShowing());
        assertRow(family, 0, "Ravi", "Brother (Pending)");
        awaitListed("\"relationship\":\"Brother\"");
        // The stored row changed too, so the next opening shows the new relationship
        assertRow(start(Family.class), 0, "Ravi", "Brother (Pending)");
        // Writing the database directly shows that the list displays the stored relation.
        new DatabaseHelper(app).updaterelationship("SDSS0000001", "Nephew");
        assertRow(start(Family.class), 0, "Ravi", "Nephew (Pending)");
    }

    void delete(Family family, int i, int button) {
        // Opens row i's sheet, asks to delete it and answers the confirmation with the given
        // button.
        click(row(family, i).findViewById(R.id.edit));
        click(family.mBottomSheetDialog.findViewById(R.id.delete));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
    }

    @Test
    public void deleteRemovesRowsDownToTheEmptyView() throws InterruptedException {
        signIn();
        person("SDSS0000001", "Ravi", "555566667777", "Son");
        person("SDSS0000002", "Sita", "555566668888", "Daughter");
        Family family = family(2);
        // Declining the confirmation keeps both rows.
        delete(family, 1, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, family.mListView.getAdapter().getCount());

        delete(family, 1, DialogInterface.BUTTON_POSITIVE);
        // Row 1 is the second linked member, server id 2, so its deletion sends memid "2".
        assertEquals("2", sent("6").get("memid"));
        assertEquals(1, family.mListView.getAdapter().getCount());
        assertRow(family, 0, "Ravi", "Son (Pending)");
        assertEquals(View.GONE, family.empaty.getVisibility());
        assertFalse(family.mBottomSheetDialog.isShowing());
        // A fresh opening also shows one row, so the stored copy was removed as well.
        assertEquals(1, start(Family.class).mListView.getAdapter().getCount());

        delete(family, 0, DialogInterface.BUTTON_POSITIVE);
        // The last deletion is waited for rather than read at once.
        await(() -> "1".equals(last("6").get("memid")));
        assertEquals(0, family.mListView.getAdapter().getCount());
        assertEquals(View.VISIBLE, family.empaty.getVisibility());
        // The server's list must end up empty too.
        awaitListed("{\"data\":[]}");
    }
}

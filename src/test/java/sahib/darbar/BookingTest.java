/*
 * Drives the booking screens through Robolectric against the backend replacement. It covers the
 * three-tab booking flow, the order of dates, guest counting, cancelling, a booking where another
 * member listed the user, and the QR scan that opens booking. Helpers open the screen, fire
 * calendar listeners by reflection, tick guest rows and accept the latest dialog. Each test signs
 * in and seeds server or local data, then checks what was sent, what is stored in DatabaseHelper
 * and which screen started next.
 */
package sahib.darbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A tall screen, so the GUEST list shows all its rows. */
@Config(qualifiers = "h1000dp")
public class BookingTest extends AppTestBase {

    Booking booking;
    ViewPager pager;
    TabLayout tabs;
    TextView toptext;

    /**
     * Call after seeding data, because the screen asks the server for the user's bookings (apiid
     * 19) as it is created.
     */
    void open() {
        booking = start(Booking.class);
        pager = booking.findViewById(R.id.pages);
        tabs = booking.findViewById(R.id.tabs);
        toptext = booking.findViewById(R.id.toptext);
    }

    Object page(int position) {
        // For a FragmentPagerAdapter this finds the fragment already attached for that position by
        // its tag, so the test reaches the live page.
        return pager.getAdapter().instantiateItem(pager, position);
    }

    /** Picks a day (month 0-based) on a tab's calendar: fires the listener the tab gave its CalendarView. */
    void pick(int page, int year, int month, int day) throws Exception {
        // Searched inside the tab's own view, because tabs 0 and 1 each hold a calendar under the
        // same id.
        CalendarView calendar = ((Fragment) page(page))
                .getView().findViewById(R.id.calendarViewT);
        // CalendarView keeps its listener in a private delegate. The field is read by reflection
        // so that the listener can be called as if the user had chosen the day.
        Object delegate = field(CalendarView.class, "mDelegate").get(calendar);
        ((CalendarView.OnDateChangeListener) field(delegate.getClass(), "mOnDateChangeListener").get(delegate))
                .onSelectedDayChange(calendar, year, month, day);
        // Idling runs the posted UI work, such as the tab switch that the tests expect after a
        // pick.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The GUEST tab, shown. */
    Tab3Fragment guests() {
        // Selecting the third tab and idling lets the pager create and lay out that fragment
        // before its list rows are read.
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        return (Tab3Fragment) page(2);
    }

    static CheckBox ched(Tab3Fragment tab, int row) {
        // row is a child index, so only laid-out rows count; the tall screen qualifier keeps every
        // guest row on screen.
        return tab.mListView.getChildAt(row).findViewById(R.id.ched);
    }

    static void confirm() {
        // Presses the positive button of the most recent dialog, then idles so that work it posts
        // runs before the test goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String join(Map<String, String> form, String... keys) {
        // Joins the form values for the keys, in order, with single spaces; a missing key appears
        // as "null". Example: total 3 and male 0 give "3 0".
        StringBuilder s = new StringBuilder();
        for (String key : keys) s.append(form.get(key)).append(' ');
        return s.toString().trim();
    }

    static String counts(My_Booking b) {
        // Total, male, female and children counts of the booking screen, separated by spaces, in
        // that order.
        return b.totl.getText() + " " + b.male.getText() + " " + b.femle.getText() + " " + b.childrn.getText();
    }

    /** Each row's item id and the text of its view with the given id. */
    static String rows(ListView list, int text) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convert view inflates a fresh row, so rows are read even when
            // they are not laid out.
            s.append(list.getAdapter().getItem(i)).append(' ')
                    .append(((TextView) list.getAdapter().getView(i, null, list).findViewById(text)).getText()).append(';');
        }
        return s.toString();
    }

    /** Two stored family members, listed newest first: Meera (F) then Ravi (M). */
    void family() {
        DatabaseHelper db = new DatabaseHelper(app);
        db.insertrelationship("1", "SDSS7654321", "Son", "Ravi", "", "Pending", "", "M");
        db.insertrelationship("2", "SDSS2222222", "Mother", "Meera", "", "Pending", "", "F");
    }

    /** A booking of two adults for 5 to 8 March 2030 made in the server. */
    void seed(String bookingid, String userid, String male, String female, String memberid, String membername) {
        // A HashMap because Map.of takes at most ten pairs: the fields are split over two calls
        // and merged. Server dates are month first, so 3/5/2030 is 5 March, while the screen shows
        // 5/3/2030.
        Map<String, String> f = new HashMap<>(Map.of("apiid", "17", "fdate", "3/5/2030", "tdate", "3/8/2030",
                "total", "2", "male", male, "female", female, "children", "0", "userid", userid));
        f.putAll(Map.of("bookingid", bookingid, "memberid", memberid, "membername", membername, "qr_code", "1234.Jpg"));
        // Seeding fails the test unless the server answers "Inserted".
        assertEquals("Inserted", server.handle(f));
    }

    @Test
    public void bookingAVisitSendsItStoresItAndShowsIt() throws Exception {
        signIn();
        DatabaseHelper db = new DatabaseHelper(app);
        family();
        open();
        // Opening the booking screen sends the signed-in user's id with apiid 19 before anything
        // is chosen.
        assertEquals("SDSS1234567", sent("19").get("userid"));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("CHECK IN|CHECK OUT|GUEST", tabs.getTabAt(0).getText() + "|" + tabs.getTabAt(1).getText() + "|"
                + tabs.getTabAt(2).getText());

        // Months are 0-based, so 2 is March, shown day first as 5/3/2030. Choosing a check-in day
        // moves on to the CHECK OUT tab, and choosing check-out moves on to GUEST.
        pick(0, 2030, 2, 5);
        assertEquals("From: 5/3/2030", toptext.getText().toString());
        assertEquals(View.VISIBLE, toptext.getVisibility());
        assertEquals(1, tabs.getSelectedTabPosition());
        pick(1, 2030, 2, 8);
        assertEquals("From: 5/3/2030 To: 8/3/2030", toptext.getText().toString());
        assertEquals(2, tabs.getSelectedTabPosition());

        Tab3Fragment guests = guests();
        // The signed-in user leads the guest list, followed by the two stored family members.
        assertEquals("SDSS1234567 Asha;SDSS2222222 Meera;SDSS7654321 Ravi;", rows(guests.mListView, R.id.fname));
        assertEquals(3, guests.mListView.getChildCount());
        // The booker's own row is ticked and cannot be unticked, so the booker always counts as a
        // guest.
        assertTrue(ched(guests, 0).isChecked() && !ched(guests, 0).isEnabled());
        ched(guests, 1).performClick();
        // Ticking the children box shows the counter, and one plus raises it from 0 to 1.
        guests.cldrncheck.performClick();
        assertEquals(View.VISIBLE, guests.chrdrn.getVisibility());
        guests.plus.performClick();
        assertEquals("2 Guest, 1 Children", guests.totaalmember.getText().toString());

        // Refused by the server: nothing is stored or shown as booked
        refused.add("17");
        guests.submit.performClick();
        confirm();
        // The toast follows a reply handled off the main thread, so await keeps idling the looper
        // until it appears.
        await(() -> "Technical Error !".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is stored, no next screen starts and the booking screen stays open, so the same
        // submit can be tried again.
        assertEquals(0, db.getbooking().getCount());
        assertNull(next());
        assertFalse(booking.isFinishing());
        refused.clear();
        guests.submit.performClick();
        confirm();
        // A successful reply finishes the screen; the test waits for that before it reads what was
        // sent.
        await(() -> booking.isFinishing());
        Map<String, String> sent = last("17");
        // Total is guests plus children: 2 + 1 = 3. Both adults, the booker and the ticked member,
        // are female, so male is 0 and female is 2. Dates go out month first.
        assertEquals("3 0 2 1 SDSS2222222 Meera 3/5/2030 3/8/2030 SDSS1234567", join(sent, "total", "male",
                "female", "children", "memberid", "membername", "fdate", "tdate", "userid"));
        Cursor stored = db.getbooking();
        assertTrue(stored.moveToFirst());
        // The app sends its own booking id with apiid 17, and the same id is stored locally.
        assertEquals(sent.get("bookingid"), stored.getString(stored.getColumnIndex("booking_id")));
        Intent next = next();
        assertEquals(My_Booking.class.getName(), next.getComponent().getClassName());

        // The captured intent is replayed to build My_Booking with the extras the app passed.
        My_Booking mine = start(My_Booking.class, next);
        assertEquals("Booking Number: " + sent.get("bookingid"), mine.bookinid.getText().toString());
        assertEquals("3 0 2 1", counts(mine));
        // Only ticked guests are listed: the booker and the one chosen member.
        assertEquals("SDSS1234567 Asha;SDSS2222222 Meera;", rows(mine.memblst, R.id.name));
        // Cancel is offered because the signed-in user made this booking.
        assertEquals(View.VISIBLE, mine.cancel.getVisibility());
    }

    @Test
    public void datesMustBeInOrderAndBothChosen() throws Exception {
        signIn();
        open();
        // Choosing check-out first shows only the To part and still moves on to the GUEST tab.
        pick(1, 2030, 2, 8);
        assertEquals(" To: 8/3/2030", toptext.getText().toString());
        assertEquals(2, tabs.getSelectedTabPosition());
        // A check-in after the chosen check-out is refused with a toast, and the top text stays as
        // it was.
        pick(0, 2030, 2, 9);
        assertEquals("Please select date before to date.", ShadowToast.getTextOfLatestToast());
        assertEquals(" To: 8/3/2030", toptext.getText().toString());

        pick(0, 2030, 2, 5);
        assertEquals("From: 5/3/2030 To: 8/3/2030", toptext.getText().toString());
        pick(1, 2030, 2, 4);
        assertEquals("Please select date after from date.", ShadowToast.getTextOfLatestToast());
        assertEquals("From: 5/3/2030 To: 8/3/2030", toptext.getText().toString());
        // With both dates set, a later check-in (1 April after 8 March) is accepted and drops the
        // check-out, unlike the refusal above when only check-out was set.
        pick(0, 2030, 3, 1);
        assertEquals("From: 1/4/2030", toptext.getText().toString());
        // Submitting with a date missing stops before any request: no apiid 17 reaches the server
        // and nothing is stored.
        guests().submit.performClick();
        confirm();
        assertEquals("Please Select From and To Dates.", ShadowToast.getTextOfLatestToast());
        assertNull(last("17"));
        assertEquals(0, new DatabaseHelper(app).getbooking().getCount());
        assertNull(next());
    }

    @Test
    public void guestCountsFollowTheChecksAndChildren() throws Exception {
        signIn();
        // The booker is male here, so the split differs from the first test.
        new User(app).setgender("M");
        family();
        open();
        pick(0, 2030, 2, 5);
        pick(1, 2030, 2, 5);
        Tab3Fragment guests = guests();
        // Ticking rows 1 and 2 adds both members (1 + 2 = 3 guests); unticking row 1 then leaves
        // the booker and row 2.
        ched(guests, 1).performClick();
        ched(guests, 2).performClick();
        assertEquals("3 Guest", guests.totaalmember.getText().toString());
        ched(guests, 1).performClick();
        guests.cldrncheck.performClick();
        guests.cldrncheck.performClick();
        // Unticking the children box hides the counter again.
        assertEquals(View.GONE, guests.chrdrn.getVisibility());
        guests.cldrncheck.performClick();
        // Minus at zero stays at zero, so the sequence 0, 0, 1, 2, 1 ends with one child.
        guests.minus.performClick();
        guests.plus.performClick();
        guests.plus.performClick();
        guests.minus.performClick();
        assertEquals("2 Guest, 1 Children", guests.totaalmember.getText().toString());
        guests.submit.performClick();
        confirm();
        Map<String, String> sent = sent("17");
        // Row 2 is the male member and the booker is male: two male adults plus one child gives a
        // total of 3, with female 0.
        assertEquals("3 2 0 1 SDSS7654321 Ravi", join(sent, "total", "male", "female", "children", "memberid", "membername"));
    }

    @Test
    public void bookerCancelsTheBooking() throws Exception {
        signIn();
        // Seeded on the server as well, so that the cancel request has a booking to remove there.
        seed("987654321", "SDSS1234567", "0", "2", "SDSS2222222", "Meera");
        // Two local bookings; My_Booking shows the second one added, 987654321.
        new DatabaseHelper(app).add_booking("111111111", "SDSS1234567", "1", "0", "1", "0", "",
                "1/5/2030", "1/6/2030", "", "1111.Jpg");
        new DatabaseHelper(app).add_booking("987654321", "SDSS1234567", "2", "0", "2", "0", "SDSS2222222",
                "3/5/2030", "3/8/2030", "Meera", "1234.Jpg");
        My_Booking mine = start(My_Booking.class);
        assertEquals("Booking Number: 987654321", mine.bookinid.getText().toString());
        assertEquals("2 0 2 0", counts(mine));
        // Refused by the server: the booking stays
        refused.add("18");
        mine.cancel.performClick();
        confirm();
        await(() -> "Technical Error !".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, both local bookings remain.
        assertEquals(2, new DatabaseHelper(app).getbooking().getCount());
        assertNull(next());
        refused.clear();
        mine.cancel.performClick();
        confirm();
        await(() -> mine.isFinishing());
        assertEquals("987654321", last("18").get("bookingid"));
        // After a successful cancel, no local booking is left.
        assertEquals(0, new DatabaseHelper(app).getbooking().getCount());
        assertEquals("Booking Successfully Canceled!", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        // The server no longer lists any booking for the user; await repeats the query until it
        // answers with empty data.
        await(() -> server.handle(Map.of("apiid", "19", "userid", "SDSS1234567")).equals("{\"data\":[]}"));
    }

    @Test
    public void bookingOfAnotherMemberComesFromTheServerWithoutCancel() throws Exception {
        signIn();
        // Two bookings made by another member that list the signed-in user as the member; none are
        // stored locally.
        seed("555555555", "SDSS7654321", "1", "1", "SDSS1234567", "Asha");
        seed("123456789", "SDSS7654321", "1", "1", "SDSS1234567", "Asha");
        open();
        // With a server booking for this user, Booking forwards to My_Booking and finishes without
        // showing its tabs.
        await(() -> booking.isFinishing());
        Intent next = next();
        assertEquals(My_Booking.class.getName(), next.getComponent().getClassName());
        // Two bookings come back, and the newest is shown once
        assertNull(next());
        My_Booking mine = start(My_Booking.class, next);
        // The later seeded booking is the one shown. The counts 2 1 1 0 mean two adults, one male
        // and one female, and no children.
        assertEquals("Booking Number: 123456789", mine.bookinid.getText().toString());
        assertEquals("2 1 1 0", counts(mine));
        assertEquals("SDSS1234567 Asha;", rows(mine.memblst, R.id.name));
        // No cancel is offered, because the signed-in user is a guest here, not the booker.
        assertEquals(View.GONE, mine.cancel.getVisibility());

        // once stored, Booking goes straight to it without asking the server again
        server.requests.clear();
        open();
        assertTrue(booking.isFinishing());
        assertEquals(My_Booking.class.getName(), next().getComponent().getClassName());
        assertNull(last("19"));
    }

    @Test
    public void scanningTheTrustQrOpensBooking() {
        signIn();
        // Camera permission is granted first, so the scanner screen starts without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Booking_Qr qr = start(Booking_Qr.class);
        // A code that carries a user id is refused with a toast, and the scanner stays open for
        // another try.
        qr.handleResult(new Result("SDSS1234567 Aadhaar 111122223333", null, null, BarcodeFormat.QR_CODE));
        assertEquals("Invalid Adhar Barcode: Please manually add member", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        assertFalse(qr.isFinishing());

        // The trust's text opens Booking and closes the scanner.
        qr.handleResult(new Result("Sahib Darbar Seva Sansthan, Tarwara", null, null, BarcodeFormat.QR_CODE));
        assertEquals(Booking.class.getName(), next().getComponent().getClassName());
        assertTrue(qr.isFinishing());
    }
}

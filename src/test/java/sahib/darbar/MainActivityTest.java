/*
 * Checks the home screen: each of its fourteen tiles starts its own screen, the stored message is
 * shown, and a notification's name extra either forwards to donation or is shown as the message.
 */
package sahib.darbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void homeOpensEveryScreenAndShowsTheStoredMessage() {
        signIn().setmessage("Prayer at six today");
        MainActivity home = start(MainActivity.class);
        assertEquals("Prayer at six today", ((TextView) home.findViewById(R.id.message)).getText().toString());
        assertNull(next());

        // The two arrays are matched by index, so each tile id must sit at the same position as
        // its screen.
        int[] entries = {R.id.festival, R.id.program, R.id.books, R.id.videos, R.id.gallery, R.id.booking, R.id.family,
                R.id.bookingqr, R.id.presence, R.id.silsilah, R.id.meditation, R.id.donation, R.id.contacts, R.id.tellus};
        Class<?>[] screens = {Urs_Festival.class, Daily_Program.class, Books.class, Videos.class, Gallery.class, Booking.class,
                Family.class, Booking_Qr.class, Our_Presence.class, Silsilah.class, Meditation.class, Donation.class,
                Contacts.class, Tell_Us.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
    }

    @Test
    public void notificationNameOpensDonationOrShowsThePooja() {
        signIn();
        // "Get Donation" forwards at once, while "Pooja Aarti" is shown in the message field and
        // starts nothing.
        start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("name", "Get Donation"));
        assertEquals(Donation.class.getName(), next().getComponent().getClassName());

        MainActivity home = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("name", "Pooja Aarti"));
        assertEquals("Pooja Aarti", ((TextView) home.findViewById(R.id.message)).getText().toString());
        assertNull(next());
    }
}

/*
 * Builds the home screen: each entry view opens its matching screen, and the message line starts
 * with the message stored for the user. An incoming "name" extra then does one of two things: the
 * exact text "Get Donation" opens the donation screen, and any other text replaces the message
 * line.
 */
package sahib.darbar;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Home screen: one entry for each screen, and a message line with the stored message. A
 * notification's "name" extra opens Donation for "Get Donation" and is shown in the message line
 * otherwise.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Parallel to screens: entries[i] opens screens[i], so both arrays must keep the same length
     * and order; for example, the fourth entry, videos, opens Videos.
     */
    int[] entries = {R.id.festival, R.id.program, R.id.books, R.id.videos, R.id.gallery, R.id.booking, R.id.family,
            R.id.bookingqr, R.id.presence, R.id.silsilah, R.id.meditation, R.id.donation, R.id.contacts, R.id.tellus};
    Class<?>[] screens = {Urs_Festival.class, Daily_Program.class, Books.class, Videos.class, Gallery.class, Booking.class, Family.class,
            Booking_Qr.class, Our_Presence.class, Silsilah.class, Meditation.class, Donation.class, Contacts.class, Tell_Us.class};
    TextView message;
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setTitle(R.string.full_name);
        user = new User(this);
        message = findViewById(R.id.message);
        message.setText(user.getmessage());
        for (int i = 0; i < entries.length; i++) {
            // Copied into a final local so that each listener keeps its own class instead of
            // reading the loop index when clicked.
            final Class<?> screen = screens[i];
            findViewById(entries[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(MainActivity.this, screen));
                }
            });
        }
        String name = getIntent().getStringExtra("name");
        // Comparing from the literal keeps a missing extra (null) out of the donation branch; the
        // null check below then leaves the stored message in place.
        if ("Get Donation".equals(name)) {
            startActivity(new Intent(this, Donation.class));
        } else if (name != null) {
            message.setText(name);
        }
    }
}

/*
 * Shows the donation screen from its layout and has no other behaviour.
 */
package sahib.darbar;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Donation extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donation);
    }
}

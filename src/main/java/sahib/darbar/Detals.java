/*
 * Fills a details screen from the launching intent's extras. The title comes from "name", and
 * three text views come from "address", "contact" and "details". The location line joins
 * "latitude" and "longitude" with a comma and a space, and the map button passes "maplink" as a
 * URI to any app that can view it. The screen is locked to portrait, and the up arrow acts as
 * back.
 */
package sahib.darbar;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * One place of Our_Presence: its address, contact, details and coordinates, and a map button that
 * opens its map link.
 */
public class Detals extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detals);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Final so that the click listener below can read these same extras later, when the map
        // button is pressed.
        final Bundle extras = getIntent().getExtras();
        getSupportActionBar().setTitle(extras.getString("name"));
        ((TextView) findViewById(R.id.address)).setText(extras.getString("address"));
        ((TextView) findViewById(R.id.contact)).setText(extras.getString("contact"));
        ((TextView) findViewById(R.id.details)).setText(extras.getString("details"));
        ((TextView) findViewById(R.id.location)).setText(extras.getString("latitude") + ", " + extras.getString("longitude"));
        findViewById(R.id.map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(extras.getString("maplink"))));
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}

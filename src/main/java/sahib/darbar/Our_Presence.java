/*
 * Lists a fixed set of locations and opens a detail screen for the one tapped. All data lives in
 * parallel string arrays indexed by list position. CustomAdopter draws each row from id and place,
 * and the click listener copies the same index from every array into string extras for Detals. The
 * row count comes from id alone, so adding or removing a location means editing every array at the
 * same position.
 */
package sahib.darbar;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Our_Presence extends AppCompatActivity {

    ListView mListView;
    /**
     * Display numbers shown before each place; its length sets the row count, so every other array
     * needs at least as many entries.
     */
    String[] id = {"1", "2", "3", "4", "5", "6", "7", "8", "9"};
    /**
     * Sent as the name extra; tapping position 2 sends "Saheb Darbar".
     */
    String[] place = {"Tarwara", "Sealdah Rishra", "Saheb Darbar", "Gorakhpur", "Siswa Bazar", "Bahuar Bazar", "Fazil Nagar", "Gauri Bazar", "Rampur Nagara"};
    /**
     * Coordinates kept as decimal-degree strings and passed to Detals unchanged; latitude[i] pairs
     * with longitude[i].
     */
    String[] latitude = {"25.986338",
            "22.567844",
            "25.934681",
            "26.763357",
            "27.149753",
            "27.310208",
            "26.682766",
            "26.596781",
            "28.801225"};
    String[] longitude = {"86.373574",
            "88.370733",
            "84.438582",
            "83.386399",
            "83.758247",
            "83.736285",
            "84.049761",
            "83.670675",
            "79.028653"};

    /**
     * Contact, address and details entries repeat the same text for every place, but each array
     * still needs one entry per position.
     */
    String[] contact = {"+91 9000000000",
            "+91 9000000000",
            "+91 9000000000",
            "+91 9000000000",
            "+91 9000000000",
            "+91 9000000000",
            "+91 9000000000",
            "+91 9000000000",
            "+91 9000000000",
    };
    String[] address = {"12 Example Road, Example Town 000000",
            "12 Example Road, Example Town 000000",
            "12 Example Road, Example Town 000000",
            "12 Example Road, Example Town 000000",
            "12 Example Road, Example Town 000000",
            "12 Example Road, Example Town 000000",
            "12 Example Road, Example Town 000000",
            "12 Example Road, Example Town 000000",
            "12 Example Road, Example Town 000000",
    };
    String[] details = {"Here is the all type of seeking to serve and treat by spiritual and everyone have getting good result from here if you have any issue in your life so i should to tell to anyone please visit once a time to SAHIB DARBAR SEVA SANSTHAN thank you.",
            "Here is the all type of seeking to serve and treat by spiritual and everyone have getting good result from here if you have any issue in your life so i should to tell to anyone please visit once a time to SAHIB DARBAR SEVA SANSTHAN thank you.",
            "Here is the all type of seeking to serve and treat by spiritual and everyone have getting good result from here if you have any issue in your life so i should to tell to anyone please visit once a time to SAHIB DARBAR SEVA SANSTHAN thank you.",
            "Here is the all type of seeking to serve and treat by spiritual and everyone have getting good result from here if you have any issue in your life so i should to tell to anyone please visit once a time to SAHIB DARBAR SEVA SANSTHAN thank you.",
            "Here is the all type of seeking to serve and treat by spiritual and everyone have getting good result from here if you have any issue in your life so i should to tell to anyone please visit once a time to SAHIB DARBAR SEVA SANSTHAN thank you.",
            "Here is the all type of seeking to serve and treat by spiritual and everyone have getting good result from here if you have any issue in your life so i should to tell to anyone please visit once a time to SAHIB DARBAR SEVA SANSTHAN thank you.",
            "Here is the all type of seeking to serve and treat by spiritual and everyone have getting good result from here if you have any issue in your life so i should to tell to anyone please visit once a time to SAHIB DARBAR SEVA SANSTHAN thank you.",
            "Here is the all type of seeking to serve and treat by spiritual and everyone have getting good result from here if you have any issue in your life so i should to tell to anyone please visit once a time to SAHIB DARBAR SEVA SANSTHAN thank you.",
            "Here is the all type of seeking to serve and treat by spiritual and everyone have getting good result from here if you have any issue in your life so i should to tell to anyone please visit once a time to SAHIB DARBAR SEVA SANSTHAN thank you."

    };
    /**
     * Passed on as the maplink extra; this screen never opens the link itself.
     */
    String[] maplink = {"https://goo.gl/maps/example",
            "https://goo.gl/maps/example",
            "https://goo.gl/maps/example",
            "https://goo.gl/maps/example",
            "https://goo.gl/maps/example",
            "https://goo.gl/maps/example",
            "https://goo.gl/maps/example",
            "https://goo.gl/maps/example",
            "https://goo.gl/maps/example"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our__presence);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setTitle("Our Presence");

        // Both the adapter and the click listener read the arrays above, which nothing in this
        // class modifies.
        mListView = findViewById(R.id.ListView);
        CustomAdopter customAdopter = new CustomAdopter();
        mListView.setAdapter(customAdopter);
        // Example: tapping the third row (i = 2) sends place[2], latitude[2] and the other index-2
        // values to Detals as seven extras.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The context comes from the tapped row, which belongs to this activity.
                Intent intent = new Intent(view.getContext(), Detals.class);

                intent.putExtra("name", place[i]);
                intent.putExtra("latitude", latitude[i]);
                intent.putExtra("longitude", longitude[i]);
                intent.putExtra("contact", contact[i]);
                intent.putExtra("address", address[i]);
                intent.putExtra("details", details[i]);
                intent.putExtra("maplink", maplink[i]);
                startActivity(intent);
            }
        });
    }

    /**
     * Handles the up arrow as a back press and reports it as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    class CustomAdopter extends BaseAdapter {

        @Override
        public int getCount() {
            return id.length;
        }

        @Override
        public Object getItem(int i) {
            // The item is the id string, while getItemId returns the plain position.
            return id[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Each row is inflated from R.layout.presence and filled from the same index of id and
            // place.
            view = getLayoutInflater().inflate(R.layout.presence, null);

            TextView name = view.findViewById(R.id.stname);
            TextView roll = view.findViewById(R.id.rno);

            name.setText(place[i]);
            // Shows the number followed by ". ", so row 0 reads "1. " beside its place name.
            roll.setText(id[i] + ". ");

            return view;
        }
    }
}

/*
 * Shows a fixed list of YouTube videos, each row a WebView that plays an embedded player. Creation
 * checks connectivity once: offline, the no_int layout appears with a retry button that starts a
 * fresh copy of this activity; online, seven hard-coded ids fill videoid and CustomAdopter lists
 * them. The screen never switches layouts on its own when the connection returns.
 */
package sahib.darbar;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

public class Videos extends AppCompatActivity {
    String[] videoid = {};
    ProgressBar progressBar;
    ListView mListView;

    /**
     * Grows the array by one on each call and writes the id into the new last slot.
     */
    public void Add_eliment(String videoidd) {
        videoid = Arrays.copyOf(videoid, videoid.length + 1);
        videoid[videoid.length - 1] = videoidd;

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setTitle("Videos");
        // The layout is chosen first because each findViewById below looks only in the layout just
        // set.
        if (!isNetworkAvailable()) {
            setContentView(R.layout.no_int);
            Button button_rety = findViewById(R.id.button3);
            button_rety.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starting a new instance and finishing this one runs the network check again
                    // and leaves a single copy on the back stack.
                    Intent i = new Intent(Videos.this, Videos.class);
                    startActivity(i);
                    finish();
                }
            });
        } else {
            setContentView(R.layout.activity_videos);
            mListView = findViewById(R.id.ListView);

            // The order of these calls is the order the videos appear in the list.
            Add_eliment("YafAblnSzZg");
            Add_eliment("XE6hzIvc3Jg");
            Add_eliment("4aCcC1GW1FI");
            Add_eliment("kArIPL3SUCI");
            Add_eliment("izgP36kT1I0");
            Add_eliment("8VYO-qMj8-k");
            Add_eliment("UyT1FWTarxs");

            CustomAdopter customAdopter = new CustomAdopter();
            mListView.setAdapter(customAdopter);
            progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    class CustomAdopter extends BaseAdapter {
        @Override
        public int getCount() {
            return videoid.length;
        }

        @Override
        public Object getItem(int position) {
            return videoid[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row with its own WebView, so a row reloads its player
            // whenever it is shown again.
            convertView = getLayoutInflater().inflate(R.layout.videos, null);
            WebView loadview = convertView.findViewById(R.id.loadview);

            // The video id is appended to the embed path, and the 100% width and height make the
            // frame fill the WebView.
            String video = "<iframe width=\"100%\" height=\"100%\" src=\"https://www.youtube.com/embed/" + videoid[position] + "\" frameborder=\"0\" allowfullscreen ></iframe>";

            // The embedded player page depends on JavaScript, which a WebView leaves off unless it
            // is turned on here.
            loadview.getSettings().setJavaScriptEnabled(true);
            loadview.loadData(video, "text/html", "utf-8");

            return convertView;

        }
    }
}

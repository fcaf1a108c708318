/*
 * Lists festivals, reading the local urs_festival table first and asking the server only when that
 * table has no rows. Rows from either the cursor or the JSON reply go through Add_eliment into six
 * parallel arrays, so index i in every array describes the same festival, and CustomAdopter reads
 * them by position. Each fetched row is also saved with add_festival, so later openings are served
 * from the cache. A row's banner is loaded with Picasso from urlAddress joined to its stored file
 * name, and its share button sends the festival name.
 */
package sahib.darbar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.muddzdev.styleabletoast.StyleableToast;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Urs_Festival extends AppCompatActivity {
    /**
     * The six arrays grow together, one slot per festival; getCount uses only id.length while
     * getView indexes all of them, so their lengths must stay equal.
     */
    String[]id={};
    String[]name={};
    String[]short_discription={};
    String[]discription={};
    String[]banner={};
    String[]date={};
    /**
     * The banner field holds only a file name, and getView puts this prefix in front of it.
     */
    static final String urlAddress = "https://festival-app.example/images/festival/";
    ListView mListView;
    DatabaseHelper myDb;
    ProgressBar progressBar;
    RelativeLayout empaty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_urs__festival);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setTitle("URS Festival");
        myDb = new DatabaseHelper(this);
        progressBar = findViewById(R.id.progressBar);
        empaty = findViewById(R.id.empaty);
        mListView = findViewById(R.id.ListView);
        Cursor rs = myDb.getdata("urs_festival");
        // A count of zero, as before the first fetch or after a parse failure emptied the table,
        // starts the request; the progress bar is then hidden only by the reply callbacks.
        if (rs.getCount() > 0) {

            while (rs.moveToNext()) {
                String id = rs.getString(rs.getColumnIndex("ID"));
                String name = rs.getString(rs.getColumnIndex("festival_name"));
                String short_dis = rs.getString(rs.getColumnIndex("short_discription"));
                String dis = rs.getString(rs.getColumnIndex("discription"));
                String banner = rs.getString(rs.getColumnIndex("banner"));
                String fastival_date = rs.getString(rs.getColumnIndex("fastival_date"));

                Add_eliment(id, name, short_dis, dis, banner, fastival_date);

            }
            // The adapter reads the activity's array fields on each call, so it is set once all
            // rows are added.
            CustomAdopter customAdopter = new CustomAdopter();
            mListView.setAdapter(customAdopter);
            progressBar.setVisibility(View.GONE);

        } else {

            Geturs_festival();
        }
        // The cursor is closed in both branches; the fetch only queues a request and never reads
        // this cursor.
        rs.close();


    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Each call copies all six arrays one slot larger and writes the new value into the last slot,
     * e.g. the third call copies length-2 arrays to length 3 and fills index 2, so n rows cost
     * about n²/2 element copies per array.
     */
    public void Add_eliment(String idd, String name_d, String short_dis, String dis, String bannerimage, String festival_date) {
        // ID	festival_name	short_discription	discription	banner

        id = Arrays.copyOf(id, id.length + 1);
        id[id.length - 1] = idd;
        name = Arrays.copyOf(name, name.length + 1);
        name[name.length - 1] = name_d;
        short_discription = Arrays.copyOf(short_discription, short_discription.length + 1);
        short_discription[short_discription.length - 1] = short_dis;
        discription = Arrays.copyOf(discription, discription.length + 1);
        discription[discription.length - 1] = dis;
        banner = Arrays.copyOf(banner, banner.length + 1);
        banner[banner.length - 1] = bannerimage;
        date = Arrays.copyOf(date, date.length + 1);
        date[date.length - 1] = festival_date;
    }

    public String Geturs_festival() {
        try {
            StringRequest request = new StringRequest(Request.Method.POST, "https://festival-app.example/api/Handler.ashx", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    progressBar.setVisibility(View.GONE);
                    // The bar is hidden before the body is checked, so it disappears on every
                    // reply, whatever its content.
                    if (response.equals("Fail")) {
                        StyleableToast.makeText(getApplicationContext(), "Technical Error !", Toast.LENGTH_LONG, R.style.toastfail).show();

                    } else {
                        // "Inserted" and "Updated" replies are accepted and do nothing: no list,
                        // no empty view and no toast.
                        if (response.equals("Inserted") || response.equals("Updated")) {
                        } else {
                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONArray jsonarray = obj.getJSONArray("data");

                                if (jsonarray.length() > 0) {

                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        JSONObject jsonobject = jsonarray.getJSONObject(i);

                                        // add_festival takes name, date, short text, description
                                        // and banner, in an order unlike Add_eliment's, and gets
                                        // no id.
                                        myDb.add_festival(
                                                jsonobject.getString("festival_name")
                                                , jsonobject.getString("fastival_date")
                                                , jsonobject.getString("short_discription")
                                                , jsonobject.getString("discription")
                                                , jsonobject.getString("banner")
                                        );

                                        // The JSON key here is lowercase "id", while the cached
                                        // rows are read from the "ID" column.
                                        Add_eliment(
                                                jsonobject.getString("id")
                                                , jsonobject.getString("festival_name")
                                                , jsonobject.getString("short_discription")
                                                , jsonobject.getString("discription")
                                                , jsonobject.getString("banner")
                                                , jsonobject.getString("fastival_date")
                                        );
                                    }

                                    CustomAdopter customAdopter = new CustomAdopter();
                                    mListView.setAdapter(customAdopter);

                                } else {
                                    // An empty data array shows the empaty layout and sets no
                                    // adapter, so the list stays blank.
                                    empaty.setVisibility(View.VISIBLE);
                                }


                            } catch (JSONException e) {
                                // A failure partway leaves earlier rows in the arrays, but the
                                // adapter is never set, so nothing is listed this time. The cached
                                // rows are dropped, so that the next opening asks again.
                                myDb.deleteData(DatabaseHelper.urs_festival);
                                StyleableToast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG, R.style.toastfail).show();
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Nothing is cached on a network failure, so the table stays empty and the
                    // next opening asks again.
                    progressBar.setVisibility(View.GONE);
                    StyleableToast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG, R.style.toastfail).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> parms = new HashMap<>();
                    // Only apiid "1" is sent, so the whole list comes back in one reply.
                    parms.put("apiid", "1");
                    return parms;
                }
            };
            MySingleton.getInstance(Urs_Festival.this).addToRequestQueue(request);

        } catch (Exception e) {
            System.out.println("Error SMS " + e);
            return "Error " + e;
        }
        return null;
    }

    class CustomAdopter extends BaseAdapter {
        @Override
        public int getCount() {
            return id.length;
        }

        @Override
        public Object getItem(int position) {
            // The item is the festival's id string, not its position.
            return id[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The passed convertView is replaced by a fresh inflate each time, so every shown row
            // reloads its banner.
            convertView = getLayoutInflater().inflate(R.layout.urs_festival, null);
            TextView dates = convertView.findViewById(R.id.dates);
            TextView fest_name = convertView.findViewById(R.id.ursname);
            LinearLayout shl = convertView.findViewById(R.id.share);
            ImageView img = convertView.findViewById(R.id.imagge);
            TextView shortdis=convertView.findViewById(R.id.short_discription);
            // Picasso loads the banner in the background and fills img when it arrives.
            Picasso.with(Urs_Festival.this).load(urlAddress+banner[position]).into(img);
            fest_name.setText(name[position]);


            // The server sends month first with 12-hour "hh:mm" and no seconds, so the reformatted
            // text is day first and its "ss" part is always 00.
            SimpleDateFormat date_format = new SimpleDateFormat("dd/MM/yyyy hh:mm ss", Locale.ENGLISH);
            try {
                SimpleDateFormat server = new SimpleDateFormat("MM/dd/yyyy hh:mm");
                dates.setText(date_format.format(server.parse(date[position])));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            shortdis.setText(short_discription[position]);

            shl.setTag(position);

            // The listener uses the captured final position, not the tag set above.
            shl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent share_intent = new Intent(Intent.ACTION_SEND);
                    share_intent.setType("text/plain");
                    // The shared text is the festival name followed by " :: " and nothing more.
                    String shareBody = name[position] + " :: " ;
                    share_intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    share_intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                    startActivity(Intent.createChooser(share_intent, "Share using"));

                }
            });



            return convertView;
        }
    }
}

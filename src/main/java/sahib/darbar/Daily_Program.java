/*
 * Lists daily program entries, each with a name, a description and a reformatted date. Entries
 * come from the local daily_program table when it has rows, and otherwise from a POST with apiid
 * 9, whose items are cached in that table and shown. Four parallel arrays, grown together by
 * Add_eliment, hold the entries, and the adapter reads them by position. The progress bar is
 * hidden at once on the cached path, and inside the response or error callback on the network
 * path.
 */
package sahib.darbar;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Daily_Program extends AppCompatActivity {
    RelativeLayout empaty;


    ListView mListView;
    DatabaseHelper myDb;
    ProgressBar progressBar;
    /**
     * Parallel arrays with one slot per entry, kept the same length by Add_eliment; they start
     * empty so that getCount returns 0.
     */
    String[] id = new String[0];
    String[] name = new String[0];
    String[] discription = new String[0];
    String[] date = new String[0];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily__program);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setTitle("Daily Program");
        myDb=new DatabaseHelper(this);
        progressBar=findViewById(R.id.progressBar);
        empaty = findViewById(R.id.empaty);
        mListView = findViewById(R.id.ListView);
        // Cache first: any row in daily_program means no request is sent.
        Cursor c=myDb.getdata("daily_program");
        if(c.getCount()>0){


            while (c.moveToNext()){
                Add_eliment(c.getString(c.getColumnIndex("ID")),
                        c.getString(c.getColumnIndex("name")),
                        c.getString(c.getColumnIndex("discription")),
                        c.getString(c.getColumnIndex("date"))

                );
            }
            // Attached after every row is appended, because getCount reads the array length live.
            CustomAdopter customAdopter=new CustomAdopter();
            mListView.setAdapter(customAdopter);
            progressBar.setVisibility(View.GONE);
        }
        else{
            // The progress bar stays up until the response or error callback hides it.
            Getdaily_program();
        }
        // Closed on both paths; the network path never reads the cursor.
        c.close();

    }
    /**
     * Adapter over the parallel arrays, using index i as both the item and its id.
     */
    class CustomAdopter extends BaseAdapter{
        @Override
        public int getCount() {
            return id.length;
        }

        @Override
        public Object getItem(int i) {
            return id[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the view passed in is ignored.
            view = getLayoutInflater().inflate(R.layout.daily_program,null);
            TextView names=view.findViewById(R.id.ursname);
            TextView dates=view.findViewById(R.id.dates);
            TextView discriptions=view.findViewById(R.id.short_discription);

            names.setText(name[i]);

            try {
                // Stored dates are parsed month first with 12-hour hours and minutes, then shown
                // day first. Month 3, day 15 appears as 15/03, and the added seconds field always
                // reads 00 because the parse pattern has none.
                SimpleDateFormat parseFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm");
                Date dates1 = parseFormat.parse(date[i]);
                SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm ss", Locale.ENGLISH);
                dates.setText( displayFormat.format(dates1));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            discriptions.setText(discription[i]);
            return view;
        }
    }
    /**
     * Appends one entry by copying each array to a length one larger and filling the last slot.
     * With 2 entries each array becomes length 3 and index 2 takes the new values.
     */
    public void Add_eliment(String ID, String names, String discription, String date){

        this.id=Arrays.copyOf(this.id, this.id.length + 1);
        this.id[this.id.length - 1] = ID;
        this.name=Arrays.copyOf(this.name, this.name.length + 1);
        this.name[this.name.length - 1] = names;
        this.discription=Arrays.copyOf(this.discription, this.discription.length + 1);
        this.discription[this.discription.length - 1] = discription;
        this.date=Arrays.copyOf(this.date, this.date.length + 1);
        this.date[this.date.length - 1] = date;
    }
    /**
     * Queues a POST with apiid 9 and returns null at once. "Error ..." is returned only if
     * building or queueing the request throws.
     */
    public String Getdaily_program()
    {
        try {
            StringRequest stringrequest = new StringRequest(Request.Method.POST, "https://api.example/api/Handler.ashx",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressBar.setVisibility(View.GONE);
                            // "Fail" gives an error toast, and "Inserted" or "Updated" are
                            // ignored. Any other body is parsed as JSON holding a data array.
                            if (response.equals("Fail")) {
                                StyleableToast.makeText(getApplicationContext(), "Technical Error !", Toast.LENGTH_LONG, R.style.toastfail).show();
                            } else if (!response.equals("Inserted") && !response.equals("Updated")) {
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    JSONArray getarray = obj.getJSONArray("data");
                                    if (getarray.length() > 0) {
                                        for (int i = 0; i < getarray.length(); i++) {
                                            JSONObject got = getarray.getJSONObject(i);
                                            // Each item is cached before it is appended in memory,
                                            // so the next opening reads it from the table.
                                            myDb.add_daily_program(got.getString("name"),
                                                    got.getString("discription"),
                                                    got.getString("date")
                                            );
                                            Add_eliment(got.getString("id"),
                                                    got.getString("name"),
                                                    got.getString("discription"),
                                                    got.getString("date")
                                            );
                                        }
                                        // Attached once, after all items are in the arrays. If
                                        // parsing fails partway, it is never attached and nothing
                                        // is shown.
                                        CustomAdopter customAdopter=new CustomAdopter();
                                        mListView.setAdapter(customAdopter);
                                    } else
                                    {
                                        // An empty data array shows the placeholder and caches
                                        // nothing, so the next opening asks again.
                                        empaty.setVisibility(View.VISIBLE);
                                    }
                                } catch (JSONException e1) {
                                    // Rows cached before the failure are dropped, so that the next
                                    // opening asks again
                                    myDb.deleteData(DatabaseHelper.daily_program);
                                    StyleableToast.makeText(getApplicationContext(),e1.getMessage(), Toast.LENGTH_LONG, R.style.toastfail).show();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network error nothing is cached, so reopening retries the
                            // request.
                            progressBar.setVisibility(View.GONE);
                            StyleableToast.makeText(getApplicationContext(),error.getMessage(), Toast.LENGTH_LONG, R.style.toastfail).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // apiid 9 is the only parameter sent.
                    params.put("apiid","9");
                    return params;
                }
            };
            MySingleton.getInstance(this).addToRequestQueue(stringrequest);
            return null;
        } catch (Exception e) {
            System.out.println("Error SMS " + e);
            return "Error " + e;
        }
    }
    @Override
    public boolean onSupportNavigateUp () {
        // The up arrow acts the same as back.
        onBackPressed();
        return true;
    }
}

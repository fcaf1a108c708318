/*
 * Shows a grid of books, taken from the local books table when it has rows and otherwise from one
 * POST to the server, whose items are written to that table and then shown. Six parallel String
 * arrays hold the entries. Add_eliment grows all six together, so one index means the same book in
 * each, and both the adapter and the click listener read them by position. On the network path the
 * adapter is attached only inside the response callback, while the cached path attaches it
 * straight away in onCreate. Tapping a book passes the six values at its position to Book_Details.
 */
package sahib.darbar;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Books extends AppCompatActivity {
    private GridView mListView;
    RelativeLayout empaty;
    User user;
    ProgressBar progressBar;
    TextView sop;
    DatabaseHelper myDb;
    String share;
    /**
     * Prefix for each stored image name; the result is the address Picasso loads for a grid cell.
     */
    static final String urlAddress ="https://api.example/images/books/";

    /**
     * Parallel arrays with one slot per book. They start empty so that getCount returns 0, and
     * Add_eliment keeps all six the same length.
     */
    String[] id = new String[0];
    String[] name = new String[0];
    String[] discription = new String[0];
    String[] image = new String[0];
    String[] link = new String[0];
    String[] sharelink = new String[0];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_books);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setTitle("Available Books");
        user=new User(this);
        myDb=new DatabaseHelper(this);
        mListView = findViewById(R.id.ListView);
        empaty = findViewById(R.id.empaty);
        progressBar=findViewById(R.id.progressBar);
        sop = findViewById(R.id.sop);
        // Opens MainActivity without finishing this screen, so back returns here.
        sop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Books.this, MainActivity.class));
            }
        });

        // Cache first: if the books table has any row, no request is made, so the server is asked
        // only while the table is empty.
        Cursor c=myDb.getdata("books");
        if(c.getCount()>0){
            while (c.moveToNext()){
                // Each cursor row becomes one new entry appended to all six arrays.
                Add_eliment(c.getString(c.getColumnIndex("ID")),
                        c.getString(c.getColumnIndex("name")),
                        c.getString(c.getColumnIndex("discription")),
                        c.getString(c.getColumnIndex("image")),
                        c.getString(c.getColumnIndex("date")),
                        c.getString(c.getColumnIndex("link"))
                );
            }
            // The adapter reads the arrays live through getCount, so it is attached only after
            // every row has been appended.
            CustomAdopter customAdopter=new CustomAdopter();
            mListView.setAdapter(customAdopter);
            progressBar.setVisibility(View.GONE);
        }
        else{
            // With an empty table the progress bar stays visible until the response or error
            // callback of Getbooks hides it.
            Getbooks();
        }
        // The cursor is closed on both paths; Getbooks only queues a request and never reads it.
        c.close();

        // The position matches an array index because the adapter uses each index as its item.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView< ? > parent, View view,int position, long id)
            {
                Intent intent = new Intent(view.getContext(), Book_Details.class);
                // Books.this is needed because the listener's long id parameter hides the id array
                // field.
                intent.putExtra("id", Books.this.id[position]);
                intent.putExtra("name", Books.this.name[position]);
                intent.putExtra("discription", Books.this.discription[position]);
                intent.putExtra("image",Books.this.image[position]);
                intent.putExtra("link",Books.this.link[position]);
                intent.putExtra("sharelink", Books.this.sharelink[position]);
                startActivity(intent);
            }
        });
    }
    /**
     * Adapter over the parallel arrays: the count is the length of id, and both the item and the
     * item id at i come from index i.
     */
    class CustomAdopter extends BaseAdapter {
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
            // A new row is inflated on every call and the view passed in is ignored, so each
            // scroll rebuilds the row.
            view = getLayoutInflater().inflate(R.layout.books,null);
            TextView tital=view.findViewById(R.id.tital);
            TextView discriptionView=view.findViewById(R.id.discription);
            ImageView images=view.findViewById(R.id.image);

            String saying=name[i];
            // Names over 20 characters are cut to their first 20 plus two dots: a 25-character
            // name shows 20 characters and "..", while one of exactly 20 is shown whole.
            if(saying.length()>20){
                tital.setText(saying.substring(0,20)+"..");
            }
            else
            {
                tital.setText(saying);
            }

            String short_description=discription[i];
            // Same 20-character cut as the title, but with three dots.
            if(short_description.length()>20){
                discriptionView.setText(short_description.substring(0,20)+"...");
            }
            else{
                discriptionView.setText(short_description);
            }

            // Picasso loads urlAddress plus the stored image name into the cell asynchronously.
            Picasso.with(Books.this).load(urlAddress+image[i]).into(images);
            return view;
        }
    }
    /**
     * Appends one book by copying each array to a length one larger and writing the value into the
     * last slot. With 3 books, each array grows to 4 and index 3 takes the new values. Every call
     * copies all six arrays.
     */
    public void Add_eliment(String id,String name,String discription,String image,String link,String sharelink){
        this.id=Arrays.copyOf(this.id,this.id.length+1);
        this.id[this.id.length-1]=id;
        this.name=Arrays.copyOf(this.name,this.name.length+1);
        this.name[this.name.length-1]=name;
        this.discription=Arrays.copyOf(this.discription,this.discription.length+1);
        this.discription[this.discription.length-1]=discription;
        this.image=Arrays.copyOf(this.image,this.image.length+1);
        this.image[this.image.length-1]=image;
        this.link=Arrays.copyOf(this.link,this.link.length+1);
        this.link[this.link.length-1]=link;
        this.sharelink=Arrays.copyOf(this.sharelink,this.sharelink.length+1);
        this.sharelink[this.sharelink.length-1]=sharelink;
    }
    /**
     * Queues a POST with apiid 10 on MySingleton's request queue and returns null at once. "Error
     * ..." is returned only if building or queueing the request throws. The results come later,
     * through the listeners.
     */
    public String Getbooks()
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
                                            // share is reset to an empty string for each item, so
                                            // the cached row and the sharelink slot both get it.
                                            share="";
                                            // Each item is written to the table before it is
                                            // appended in memory, so the next opening reads it
                                            // from the cache.
                                            myDb.add_books(got.getString("name"),
                                                    got.getString("discription"),
                                                    got.getString("image"),
                                                    got.getString("link"),
                                                    share
                                            );
                                            Add_eliment(got.getString("id"),
                                                    got.getString("name"),
                                                    got.getString("discription"),
                                                    got.getString("image"),
                                                    got.getString("link"),
                                                    share
                                            );
                                        }
                                        // Attached once, after the loop, when every item is
                                        // already in the arrays.
                                        CustomAdopter customAdopter=new CustomAdopter();
                                        mListView.setAdapter(customAdopter);
                                    } else
                                    {
                                        // An empty data array shows the empaty placeholder and
                                        // caches nothing, so the next opening sends the request
                                        // again.
                                        empaty.setVisibility(View.VISIBLE);
                                    }
                                } catch (JSONException e1) {
                                    // Rows cached before the failure are dropped, so that the next
                                    // opening asks again
                                    myDb.deleteData(DatabaseHelper.books);
                                    StyleableToast.makeText(getApplicationContext(),e1.getMessage(), Toast.LENGTH_LONG, R.style.toastfail).show();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            // On a network error nothing is cached, so reopening the screen
                            // retries.
                            StyleableToast.makeText(getApplicationContext(),error.getMessage(), Toast.LENGTH_LONG, R.style.toastfail).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // apiid 10 is the only parameter sent with this request.
                    params.put("apiid","10");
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

/*
 * Shows a grid of gallery images whose file names come from a local table, which is filled from a
 * server when it is empty, and lets the user filter by place and open one image large. onCreate
 * reads the cached rows into two parallel arrays, or calls Getgallery, whose response listener
 * saves each row to the database and to the arrays before setting the adapter. categImg, given the
 * clicked button's view, empties the arrays, re-reads the matching rows and refreshes the adapter,
 * which reads the image array directly. Index i in image, in the adapter and in the grid all name
 * the same picture.
 */
package sahib.darbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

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

public class Gallery extends AppCompatActivity {
    private GridView mListView;
    CustomAdopter custemAdapter;
    /**
     * Base address for both the grid thumbnails and the enlarged image; each entry of image is
     * appended to it as is.
     */
    static final String urlAddress="https://app.example/images/gallery/";
    ProgressBar progressBar;
    DatabaseHelper myDb;
    RelativeLayout empaty,viewimg;
    CardView imagevew;
    ImageView showimg;
    /**
     * categ and image are kept parallel: entry k of each comes from the same row, and the adapter
     * and click listener index image by grid position.
     */
    String[] categ={};
    String[] image={};
    String category;

    /**
     * Grows both arrays by one and writes the new pair at the end, copying the whole array each
     * time; after rows (A, a.jpg) and (B, b.jpg), categ is {A, B} and image is {a.jpg, b.jpg}.
     */
    public void Add_eliment(String category, String img){
        categ= Arrays.copyOf(categ, categ.length + 1);
        categ[categ.length-1]=category;
        image= Arrays.copyOf(image, image.length + 1);
        image[image.length-1]=img;
    }

    /**
     * Both fields may share one empty array because Add_eliment never writes into an existing
     * array; it replaces each field with a longer copy.
     */
    public void remove_eliment(){
        categ= image=new String[0];
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setTitle("Photo Gallery");
        myDb=new DatabaseHelper(this);
        empaty=findViewById(R.id.empaty);
        imagevew=findViewById(R.id.imagevew);
        viewimg=findViewById(R.id.viewimg);
        showimg=findViewById(R.id.showimg);
        progressBar=findViewById(R.id.progressBar);
        mListView = findViewById(R.id.ListView);
        // Cache first: any rows in the local gallery table are shown without a network call, and
        // only an empty table leads to Getgallery.
        Cursor data=myDb.getdata("gallery");
        if(data.getCount() >0){
            while (data.moveToNext()){
                Add_eliment(data.getString(data.getColumnIndex("category")),data.getString(data.getColumnIndex("img_url")));
            }
            custemAdapter = new CustomAdopter();
            mListView.setAdapter(custemAdapter);
            // In the download branch the progress bar stays visible until Getgallery's response or
            // error listener hides it.
            progressBar.setVisibility(View.GONE);
        }else{
            if (isNetworkAvailable()){
                Getgallery();
            }else{
                progressBar.setVisibility(View.GONE);
                empaty.setVisibility(View.VISIBLE);
                StyleableToast.makeText(this,"No Internet, Please check your internet",R.style.toastfail).show();
            }
        }
        // Closed in every branch; the download branch never reads the cursor, because its data
        // arrives later through the request callback.
        data.close();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i is valid for image because the adapter's count is image.length, so
                // the tapped cell's file is loaded into the full-size overlay.
                viewimg.setVisibility(View.VISIBLE);
                Picasso.with(Gallery.this).load(urlAddress+image[i]).into(showimg);
            }
        });
        // Tapping the image card closes the overlay again.
        imagevew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewimg.setVisibility(View.GONE);
            }
        });

    }


    /**
     * Reports only whether the system has a connected active network, not whether the server can
     * be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public void categImg(View View){
        // Both arrays are emptied first, so the rows read below replace what the grid showed
        // instead of adding to it.
        remove_eliment();
        defaultbtn();
        // The view id decides the category name, which is passed unchanged to get_gallery; both
        // all and allimge select every row.
        if (View.getId()==R.id.all || View.getId()==R.id.allimge){ category="All"; }
        if (View.getId()==R.id.tarwara){ category="Tarwara"; }
        if (View.getId()==R.id.sealdah){ category="Sealdah Rishra"; }
        if (View.getId()==R.id.saheb){ category="Saheb Darbar"; }
        if (View.getId()==R.id.gorakhpur){ category="Gorakhpur"; }
        if (View.getId()==R.id.siswa){ category="Siswa Bazar"; }
        if (View.getId()==R.id.bahuar){ category="Bahuar Bazar"; }
        if (View.getId()==R.id.fazil){ category="Fazil Nagar"; }
        if (View.getId()==R.id.gauribazar){ category="Gauri Bazar"; }
        if (View.getId()==R.id.rampur){ category="Rampur Nagara"; }
        Button btn;
        // allimge is not one of the category buttons, so the all button is the one highlighted
        // when allimge is tapped.
        if (View.getId()==R.id.allimge){
            btn= findViewById(R.id.all);
        }else{
            btn= findViewById(View.getId());
        }
        btn.setBackgroundResource(R.drawable.buttonselected);
        getSupportActionBar().setTitle(category+" Images");

        Cursor data;
        if (category.equals("All")){
            data=myDb.getdata("gallery");
        }else{
            data=myDb.get_gallery(category);
        }
        if(data.getCount() >0){
            while (data.moveToNext()){
                Add_eliment(data.getString(data.getColumnIndex("category")),data.getString(data.getColumnIndex("img_url")));
            }
            // No adapter yet when the first download failed or listed nothing
            if (custemAdapter == null) {
                custemAdapter = new CustomAdopter();
                mListView.setAdapter(custemAdapter);
            }
            // The adapter reads the activity's image field on each call, so notifying it is enough
            // to show the newly filled arrays.
            custemAdapter.notifyDataSetChanged();
        }else{
            // With no rows the arrays stay empty, so this refresh clears the grid; the adapter is
            // null here only if no adapter has been set yet.
            if (custemAdapter != null){
                custemAdapter.notifyDataSetChanged();
            }
            // No download is started here; the toast only hints why the chosen category may have
            // nothing cached.
            if (!isNetworkAvailable()){
                StyleableToast.makeText(this,"No Internet, Please check your internet",R.style.toastfail).show();
            }
            empaty.setVisibility(View.VISIBLE);
        }
        data.close();
    }

    /**
     * Returns all ten category buttons to the unselected drawable and hides the empty message, so
     * categImg can then highlight just one button.
     */
    public void defaultbtn(){
        empaty.setVisibility(View.GONE);
        Button all=findViewById(R.id.all);
        Button tarwara=findViewById(R.id.tarwara);
        Button sealdah=findViewById(R.id.sealdah);
        Button saheb=findViewById(R.id.saheb);
        Button gorakhpur=findViewById(R.id.gorakhpur);
        Button siswa=findViewById(R.id.siswa);
        Button bahuar=findViewById(R.id.bahuar);
        Button fazil=findViewById(R.id.fazil);
        Button gauribazar=findViewById(R.id.gauribazar);
        Button rampur=findViewById(R.id.rampur);
        all.setBackgroundResource(R.drawable.button);
        tarwara.setBackgroundResource(R.drawable.button);
        sealdah.setBackgroundResource(R.drawable.button);
        saheb.setBackgroundResource(R.drawable.button);
        gorakhpur.setBackgroundResource(R.drawable.button);
        siswa.setBackgroundResource(R.drawable.button);
        bahuar.setBackgroundResource(R.drawable.button);
        fazil.setBackgroundResource(R.drawable.button);
        gauribazar.setBackgroundResource(R.drawable.button);
        rampur.setBackgroundResource(R.drawable.button);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action bar's up arrow acts like back; returning true marks the navigation as
        // handled.
        onBackPressed();
        return true;
    }

    /**
     * Queues one POST carrying apiid 21 and returns null straight away, while the listeners run
     * later. An error string is returned only if building or queueing the request throws.
     */
    public String Getgallery(){
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/api/Handler.ashx",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String Response) {
                            progressBar.setVisibility(View.GONE);
                            // The literal replies are checked before JSON parsing because they are
                            // not JSON.
                            if (Response.equals("Fail")){
                                StyleableToast.makeText(getApplicationContext(),"Technical Error !",Toast.LENGTH_LONG, R.style.toastfail).show();
                            }
                            else if (Response.equals("Inserted") || Response.equals("Updated")){
                                // write acknowledgements carry no gallery data
                            }
                            else {
                                try {
                                    // The body is read as an object whose data array holds records
                                    // with category and img_url; each record is saved to the table
                                    // and appended to the arrays in the same order.
                                    JSONObject objJson=new JSONObject(Response);
                                    JSONArray jsonArray = objJson.getJSONArray("data");
                                    if (jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            myDb.add_gallery(jsonObject.getString("category"), jsonObject.getString("img_url"));
                                            Add_eliment(jsonObject.getString("category"),jsonObject.getString("img_url"));
                                        }
                                        // A new adapter is set instead of notifying one, because
                                        // onCreate creates none when the cache was empty; in this
                                        // file the request starts only from that empty-cache
                                        // branch, so the appended rows are the only ones in the
                                        // arrays.
                                        custemAdapter = new CustomAdopter();
                                        mListView.setAdapter(custemAdapter);
                                    } else {
                                        // An empty list leaves the table empty, so the next
                                        // opening downloads again.
                                        empaty.setVisibility(View.VISIBLE);
                                    }
                                } catch (JSONException e) {
                                    // Rows cached before the failure are dropped, so that the next
                                    // opening asks again
                                    myDb.deleteData(DatabaseHelper.gallery);
                                    StyleableToast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG, R.style.toastfail).show();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network failure nothing is cached, so the next opening of the
                            // screen tries the download again.
                            progressBar.setVisibility(View.GONE);
                            StyleableToast.makeText(getApplicationContext(),error.getMessage(),Toast.LENGTH_LONG, R.style.toastfail).show();
                        }
                    }){
                @Override
                protected Map<String,String> getParams() throws AuthFailureError {
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("apiid","21");
                    return params;
                }
            };
            MySingleton.getInstance(this).addToRequestQueue(stringRequest);
        }catch(Exception e) {
            System.out.println("Error SMS " + e);
            return "Error " + e;
        }
        return null;
    }

    /**
     * Reads the activity's image field on every call instead of keeping its own copy, which is why
     * categImg can replace the arrays and only notify.
     */
    class CustomAdopter extends BaseAdapter {
        @Override
        public int getCount() {
            return image.length;
        }

        @Override
        public Object getItem(int i) {
            return image[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new cell view is inflated for each position and the recycled view argument is
            // ignored; Picasso then loads the file into its image view.
            @SuppressLint("ViewHolder") final View myview = getLayoutInflater().inflate(R.layout.profile, null);
            ImageView image1 = myview.findViewById(R.id.image);
            Picasso.with(Gallery.this).load(urlAddress + image[i]).into(image1);
            return myview;
        }

    }
}

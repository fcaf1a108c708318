/*
 * Lists the signed-in user's family members and lets the user change a member's relationship or
 * remove the member. onCreate fills four parallel arrays, id, name, relationship and image, either
 * from the local relationship table or, when that table is empty and a network is up, from the
 * server through FetchData; CustomAdopter then draws the list from those arrays. Tapping a row's
 * edit area stores its index in posit and opens a bottom sheet from actionview, whose edit and
 * delete buttons lead to editview or a confirm alert. Edits and deletes set apiid and sid, queue
 * FetchData, change the arrays and the cache straight away and refresh the adapter.
 */
package sahib.darbar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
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

public class Family extends AppCompatActivity {
    ListView mListView;
    LinearLayout top;
    ProgressBar progressBar;
    TextView addfamly;
    User user;
    /**
     * Four parallel arrays: index k in each describes the same member, so every add or remove must
     * change all four together, as Add_eliment and remove_eliment do.
     */
    String[] id = {};
    String[] name = {};
    String[] relationship = {};
    String[] image = {};
    /**
     * Base address for profile pictures; getView appends the image name, or pic.jpg when the name
     * is empty.
     */
    static final String urlAddress = "https://app.example/img/profile/";
    /**
     * Spinner choices; entry 0 is a prompt, and editview refuses it as a selection with a toast.
     */
    String[] pack = {"Choose Relationship", "Mother", "Father", "Daughter", "Son", "Sister", "Brother", "Auntie", "Uncle", "Niece", "Nephew", "Cousin(female)", "Cousin(male)", "Grandmother", "Grandfather", "Granddaughter", "Grandson", "Stepsister", "Stepdaughter", "Stepbrother", "Stepmother", "Stepfather", "Stepson", "Sister-in-law", "Brother-in-law", "Mother-in-law", "Father-in-law", "Daughter-in-law", "Son-in-law"};
    /**
     * apiid starts at 5, so the first FetchData lists members; getParams reads apiid, sid and
     * srelation when Volley builds the request body, so they must be set before FetchData and stay
     * as they are until it is sent.
     */
    String apiid = "5", sid = "", srelation;
    /**
     * Index of the row whose edit button was tapped last. editview, actionview and remove_eliment
     * all act on this row.
     */
    int posit;
    /**
     * Created only once the arrays hold rows; the update and delete handlers call
     * notifyDataSetChanged on it, so they rely on a list having been shown.
     */
    CustomAdopter custemAdapter;
    /**
     * Holds whichever bottom sheet is open now; each new sheet replaces it, and every close or
     * finish button dismisses whatever it refers to at that moment.
     */
    Dialog mBottomSheetDialog;
    DatabaseHelper myDb;
    Spinner spinner4;
    RelativeLayout empaty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setTitle("My Family");
        progressBar = findViewById(R.id.progressBar);
        empaty = findViewById(R.id.empaty);
        myDb = new DatabaseHelper(this);
        user = new User(Family.this);
        top = findViewById(R.id.top);
        // Both the header and addfamly open Bar_Code directly, without the network check that the
        // menu's add button makes.
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Family.this, Bar_Code.class));
            }
        });
        mListView = findViewById(R.id.ListView);
        addfamly = findViewById(R.id.addfamly);
        addfamly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Family.this, Bar_Code.class));
            }
        });
        // Cache first: any stored relationship row means the list is built from the table with no
        // request; only an empty table leads to FetchData or to the offline screen.
        Cursor res = myDb.getrelationship();
        if (res.getCount() > 0) {
            while (res.moveToNext()) {
                // A status of Pending becomes a suffix on the shown label, so Mother with status
                // Pending is listed as "Mother (Pending)"; any other status adds nothing.
                String status = res.getString(res.getColumnIndex("status"));
                if (status.equals("Pending")) {
                    status = " (" + status + ")";
                } else {
                    status = "";
                }
                // The image is passed as empty, so getView shows pic.jpg for every row read from
                // the cache.
                Add_eliment(res.getString(res.getColumnIndex("fmlyid")), res.getString(res.getColumnIndex("name")), res.getString(res.getColumnIndex("relationship")) + status, "");
            }
            custemAdapter = new CustomAdopter();
            mListView.setAdapter(custemAdapter);
            progressBar.setVisibility(View.GONE);
        } else if (isNetworkAvailable()) {
            FetchData();
        } else {
            // No cache and no network: the whole screen is swapped for the no_int layout, whose
            // button starts this activity again and finishes the current one to retry.
            setContentView(R.layout.no_int);
            Button button3 = findViewById(R.id.button3);
            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Family.this,Family.class));
                    finish();
                }
            });
        }
        // Closed after every branch, once the rows have been copied into the arrays.
        res.close();
    }

    /**
     * Builds the relationship-change sheet for row posit; it reads name and id when built, so
     * posit must already hold the tapped row.
     */
    public View editview() {

        View view = LayoutInflater.from(Family.this).inflate(R.layout.edit_family, null);
        CardView colse = view.findViewById(R.id.colse);
        final TextView name1 = view.findViewById(R.id.name);
        name1.setText(name[posit]);
        // sid is the member's fmlyid: it is sent as memid and is also the key updatefamily matches
        // in the cache.
        sid = id[posit];
        colse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });
        spinner4 = view.findViewById(R.id.spinner4);
        ArrayAdapter<String> packadopter = new ArrayAdapter<String>(Family.this, R.layout.color_dropdoun_laout, pack);
        packadopter.setDropDownViewResource(R.layout.color_spiner_laout);
        spinner4.setAdapter(packadopter);

        Button update = view.findViewById(R.id.update);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, choosing Son for row 2 sends apiid 7, memid id[2] and relation Son,
                // and row 2 is then shown as "Son (Pending)".
                srelation = spinner4.getSelectedItem().toString();
                if (!srelation.equals("Choose Relationship")) {
                    apiid = "7";
                    FetchData();
                    // The list and the cache show the new label as pending straight away, without
                    // waiting for the server's reply.
                    relationship[posit] = srelation + " (Pending)";
                    myDb.updatefamily(sid, srelation, "Pending");
                    custemAdapter.notifyDataSetChanged();
                    mBottomSheetDialog.dismiss();
                } else {
                    StyleableToast.makeText(getApplicationContext(), "Choose Relationship", Toast.LENGTH_LONG, R.style.toastfail).show();
                }

            }
        });
        return view;
    }

    /**
     * Builds the action sheet for row posit with close, edit and delete buttons.
     */
    public View actionview() {
        View v = LayoutInflater.from(Family.this).inflate(R.layout.updateprofile, null);
        CardView colse = v.findViewById(R.id.colse);
        TextView edit_btn = v.findViewById(R.id.edit_btn);
        TextView delete = v.findViewById(R.id.delete);

        colse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });
        edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // A new Dialog is created rather than reusing the dismissed one, and
                // mBottomSheetDialog now points to it, so editview's close and update buttons
                // dismiss this sheet.
                mBottomSheetDialog = new Dialog(Family.this, R.style.MaterialDialogSheet);
                mBottomSheetDialog.setContentView(editview());
                mBottomSheetDialog.setCancelable(true);
                mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
                mBottomSheetDialog.show();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apiid and sid are set as soon as delete is tapped; the request itself is queued
                // only when the user confirms in the alert.
                apiid = "6";
                sid = id[posit];

                AlertDialog.Builder alert = new AlertDialog.Builder(Family.this);
                alert.setTitle("Delete Member");
                alert.setMessage("Are you sure for delete member?");
                alert.setCancelable(false);
                alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        FetchData();
                        // The row leaves the local arrays and the cache as soon as the request is
                        // queued, without waiting for the reply.
                        remove_eliment();
                        myDb.deletefamily(sid);
                        // After the last member is removed the empty-state view is shown, since
                        // the list then has no rows.
                        if (id.length == 0) {
                            empaty.setVisibility(View.VISIBLE);
                        }
                        custemAdapter.notifyDataSetChanged();
                        mBottomSheetDialog.dismiss();
                    }
                });
                // Choosing no only closes the alert; no request is queued and no row is removed.
                alert.setNegativeButton(android.R.string.no, null);
                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.show();
            }
        });

        return v;

    }

    /**
     * Appends one member by growing each array by one with Arrays.copyOf; the order of calls sets
     * the order of rows in the list.
     */
    public void Add_eliment(String id1, String name1, String relationship1, String image1) {
        id = Arrays.copyOf(id, id.length + 1);
        id[id.length - 1] = id1;
        name = Arrays.copyOf(name, name.length + 1);
        name[name.length - 1] = name1;
        relationship = Arrays.copyOf(relationship, relationship.length + 1);
        relationship[relationship.length - 1] = relationship1;
        image = Arrays.copyOf(image, image.length + 1);
        image[image.length - 1] = image1;
    }

    /**
     * Drops index posit from all four arrays so they stay aligned; with id {a, b, c} and posit 1
     * the result is {a, c}.
     */
    public void remove_eliment() {
        id = remove_arry(posit, id);
        name = remove_arry(posit, name);
        relationship = remove_arry(posit, relationship);
        image = remove_arry(posit, image);
    }

    /**
     * Copies every element except the one at index into a new array one shorter, with k advancing
     * only on kept elements. If index is outside arr the last copy runs past output's end and
     * throws ArrayIndexOutOfBoundsException, and an empty arr throws NegativeArraySizeException.
     */
    public String[] remove_arry(int index, String[] arr) {
        String output[] = new String[arr.length - 1];
        for (int i = 0, k = 0; i < arr.length; i++) {

            if (i == index) {
                continue;
            }
            output[k++] = arr[i];
        }
        return output;
    }

    /**
     * The menu item uses a custom action view; its add button opens Bar_Code only when a network
     * is up, and otherwise shows a toast.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.joinnow, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        View view = menuItem.getActionView();
        view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    startActivity(new Intent(Family.this, Bar_Code.class));
                } else {
                    StyleableToast.makeText(Family.this, "No Internet, Please check your internet", R.style.toastfail).show();
                }
            }
        });
        return true;
    }

    /**
     * Sends one POST whose form fields come from getParams and handles the reply on the main
     * thread. "Fail" shows an error toast, "Inserted" and "Updated" are accepted silently, and any
     * other text is parsed as a JSON object whose data array lists members.
     */
    private void FetchData() {


        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/api/Handler.ashx",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner is hidden on every reply, whatever its content.
                        progressBar.setVisibility(View.GONE);
                        if (response.equals("Fail")) {
                            StyleableToast.makeText(getApplicationContext(), "Technical Error !", Toast.LENGTH_LONG, R.style.toastfail).show();
                        } else if (response.equals("Inserted") || response.equals("Updated")) {
                        } else {
                            try {

                                JSONObject jObj = new JSONObject(response);
                                JSONArray jsonArray = jObj.getJSONArray("data");
                                // Each member is both appended to the arrays for display and
                                // inserted into the cache, so the next onCreate can skip the
                                // network.
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject obj = jsonArray.getJSONObject(i);

                                        String id1 = obj.getString("id");
                                        String memberid1 = obj.getString("memberid");
                                        String relationship1 = obj.getString("relationship");
                                        String name1 = obj.getString("name");
                                        String date = obj.getString("date");
                                        String status = obj.getString("status");

                                        if (status.equals("Pending")) {
                                            status = " (" + status + ")";
                                        } else {
                                            status = "";
                                        }

                                        Add_eliment(id1, name1, relationship1 + status, "");
                                        // The cache keeps the raw status, not the suffixed label,
                                        // and an empty image; the server's id becomes fmlyid, the
                                        // key later updates and deletes use.
                                        myDb.insertrelationship(id1, memberid1, relationship1, name1, date, obj.getString("status"),"",obj.getString("gender"));

                                    }
                                    // The adapter is set only after the loop, so the list appears
                                    // once with every parsed row, in the server's order.
                                    custemAdapter = new CustomAdopter();
                                    mListView.setAdapter(custemAdapter);
                                } else {
                                    // An empty data array shows the empty-state view and leaves
                                    // the list without an adapter.
                                    empaty.setVisibility(View.VISIBLE);
                                }

                            } catch (JSONException e) {
                                // Rows parsed before the failing element stay in the arrays, but
                                // the cache is emptied so that the next opening asks again.
                                myDb.deleteData(DatabaseHelper.relationship);
                                StyleableToast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG, R.style.toastfail).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure only hides the spinner and shows Volley's
                        // message; the arrays and the cache stay as they were.
                        progressBar.setVisibility(View.GONE);
                        StyleableToast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG, R.style.toastfail).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // apiid picks the server action: 5 lists members, 6 deletes one, 7 changes a relationship
                params.put("apiid", apiid);
                // userid comes from the User store and is sent with every action.
                params.put("userid", user.getuserid());

                // memid is added only for deletes and updates; a listing sends just apiid and
                // userid.
                if (apiid == "6") {
                    params.put("memid", sid);
                }
                if (apiid == "7") {
                    params.put("memid", sid);
                    params.put("relation", srelation);
                }

                return params;
            }
        };

        // The request goes onto the queue held by MySingleton and this method returns before any
        // reply, which is why callers change the arrays and cache themselves.
        MySingleton.getInstance(Family.this).addToRequestQueue(stringRequest);

    }



    /**
     * True only when there is an active network that reports itself connected; a null NetworkInfo
     * means no network.
     */
    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }
    /**
     * Reads the four arrays directly, so its count and rows follow whatever the arrays hold when
     * notifyDataSetChanged is called.
     */
    class CustomAdopter extends BaseAdapter {
        @Override
        public int getCount() {
            return id.length;
        }

        @Override
        public Object getItem(int position) {
            return id[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A fresh row view is inflated for every position; the recycled view passed in is not
            // reused.
            view = getLayoutInflater().inflate(R.layout.family, null);
            TextView fname = view.findViewById(R.id.fname);
            TextView relatn = view.findViewById(R.id.relatn);
            ImageView pic = view.findViewById(R.id.pic);
            LinearLayout edit = view.findViewById(R.id.edit);

            if (image[i].length() > 0) {
                Picasso.with(Family.this).load(urlAddress + image[i]).into(pic);
            } else {
                Picasso.with(Family.this).load(urlAddress + "pic.jpg").into(pic);
            }


            fname.setText(name[i]);
            relatn.setText(relationship[i]);

            // The position is stored as the tag so the click handler can recover its own row and
            // save it in posit before opening the action sheet.
            edit.setTag(i);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    posit = (int) v.getTag();

                    mBottomSheetDialog = new Dialog(Family.this, R.style.MaterialDialogSheet);
                    mBottomSheetDialog.setContentView(actionview());
                    mBottomSheetDialog.setCancelable(true);
                    mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
                    mBottomSheetDialog.show();
                }
            });

            return view;
        }

    }
}

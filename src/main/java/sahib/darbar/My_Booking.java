/*
 * Shows the locally stored booking with its visitor counts, QR code and member list, and lets the
 * booking's owner cancel it on the server. onCreate reads the first row from
 * DatabaseHelper.getbooking, fills the text views and builds the id and name arrays through
 * Add_eliment; CustomAdopter then lists those arrays. Cancelling passes through a confirmation
 * dialog to delete_booking, which posts the number held in bookingid. On any reply but "Fail" it
 * removes the local booking and returns to MainActivity.
 */
package sahib.darbar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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

public class My_Booking extends AppCompatActivity {
    TextView bookinid, totl, male, femle, childrn;
    Button cancel;
    /**
     * id and name grow together through Add_eliment and must stay the same length, because the
     * adapter reads both at one index.
     */
    String[] id = {};
    String[] name = {};
    ListView memblst;
    User user;
    /**
     * Filled from the stored row in onCreate and sent by delete_booking; it stays empty when no
     * booking is stored.
     */
    String bookingid = "";
    DatabaseHelper myDb;

    /**
     * The row's qr_code value is appended to this base address to load the code image.
     */
    static final String urlAddress = "https://service.example/images/barcode/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my__booking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setTitle("Sahib Darbar Booking");
        user = new User(this);
        myDb = new DatabaseHelper(this);
        ImageView imageView = findViewById(R.id.qrcode);
        memblst = findViewById(R.id.memblst);
        totl = findViewById(R.id.totl);
        male = findViewById(R.id.male);
        femle = findViewById(R.id.femle);
        childrn = findViewById(R.id.childrn);
        bookinid = findViewById(R.id.bookinid);
        cancel = findViewById(R.id.cancel);

        Cursor c = myDb.getbooking();

        // With no booking nothing is filled in and the list gets no adapter, so it shows no rows.
        if (c.getCount() > 0) {
            // Only the first row is read; any further rows are ignored.
            c.moveToNext();
            bookingid = c.getString(c.getColumnIndex("booking_id"));
            totl.setText(c.getString(c.getColumnIndex("total_visitor")));
            male.setText(c.getString(c.getColumnIndex("male_visitor")));
            femle.setText(c.getString(c.getColumnIndex("female_visitor")));
            childrn.setText(c.getString(c.getColumnIndex("children")));
            bookinid.setText("Booking Number: " + bookingid);
            // The booking's owner is listed first, ahead of the members; for any other user the
            // cancel button is hidden.
            if (c.getString(c.getColumnIndex("userid")).equals(user.getuserid())) {
                Add_eliment(user.getuserid(), user.getusername());
            } else {
                cancel.setVisibility(View.GONE);
            }
            // These locals shadow the fields, while Add_eliment writes to the fields. Entries pair
            // by position: members_id "4,7" with member_name "A,B" adds 4/A, then 7/B. member_name
            // needs at least as many entries as members_id, and an empty string splits into one
            // empty entry, giving one blank row.
            String[] id = c.getString(c.getColumnIndex("members_id")).split(",");
            String[] name = c.getString(c.getColumnIndex("member_name")).split(",");
            for (int i = 0; i < id.length; i++) {
                Add_eliment(id[i], name[i]);
            }
            String qr_code = c.getString(c.getColumnIndex("qr_code"));
            // Picasso loads the image in the background and sets it on the view when it arrives.
            Picasso.with(this).load(urlAddress + qr_code).into(imageView);

            // The adapter is set after every Add_eliment call, so it sees the complete arrays.
            CustomAdopter customAdopter = new CustomAdopter();
            memblst.setAdapter(customAdopter);
        }
        c.close();
    }

    /**
     * setCancelable(false) stops back presses and outside touches from closing the dialog, so only
     * Yes or No ends it.
     */
    public void canclebooking(View view) {
        new AlertDialog.Builder(view.getContext())
                .setTitle("Cancel Booking")
                .setMessage("Are you sure for cancel your booking?")
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // delete_booking drops the local booking once the server has cancelled it
                        delete_booking();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Copies each array one slot longer and puts the new value last; the order of calls sets the
     * order of the list.
     */
    public void Add_eliment(String uid, String nme) {
        id = Arrays.copyOf(id, id.length + 1);
        id[id.length - 1] = uid;

        name = Arrays.copyOf(name, name.length + 1);
        name[name.length - 1] = nme;
    }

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
            view = getLayoutInflater().inflate(R.layout.bookinglist, null);
            TextView userid = view.findViewById(R.id.userid);
            TextView username = view.findViewById(R.id.name);

            userid.setText(id[i]);
            // Each row shows the id and the name taken from the same index.
            username.setText(name[i]);

            return view;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Only queues the request; the server's answer arrives later in the listener, so the return
     * value never reflects it. It returns null once the request is queued, or an "Error" string if
     * building or queuing throws.
     */
    public String delete_booking() {
        try {
            StringRequest request = new StringRequest(
                    Request.Method.POST,
                    "https://service.example/api/Handler.ashx",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String ServerResponse) {
                            // Only the exact reply "Fail" counts as failure; any other text,
                            // including an empty reply, removes the booking locally and moves on
                            // to MainActivity.
                            if (ServerResponse.equals("Fail")) {
                                StyleableToast.makeText(getApplicationContext(), "Technical Error !", Toast.LENGTH_LONG, R.style.toastfail).show();
                            } else {
                                myDb.deletebooking();
                                StyleableToast.makeText(getApplicationContext(), "Booking Successfully Canceled!", Toast.LENGTH_LONG, R.style.toaststyle).show();
                                startActivity(new Intent(My_Booking.this, MainActivity.class));
                                // Closing this screen keeps back from MainActivity from showing
                                // the cancelled booking.
                                finish();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A network error leaves the local booking untouched; the toast shows
                            // Volley's message.
                            StyleableToast.makeText(getApplicationContext(), volleyError.getMessage(), Toast.LENGTH_LONG, R.style.toastfail).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // The handler address is shared with other requests in this package; the apiid
                    // value tells them apart.
                    params.put("apiid", "18");
                    params.put("bookingid", bookingid);
                    return params;
                }
            };
            MySingleton.getInstance(this).addToRequestQueue(request);
        } catch (Exception e) {
            System.out.println("Error SMS " + e);
            return "Error " + e;
        }
        return null;
    }
}

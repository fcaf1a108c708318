/*
 * Lets a user book a stay: three tab pages collect the check-in date, the check-out date and the
 * guest counts, and the chosen range lives only in the toptext label as "From: d/m/y To: d/m/y".
 * On start it checks the local database and jumps straight to My_Booking if a booking is stored;
 * otherwise it asks the server (apiid 19) for the user's bookings and copies them locally.
 * SubmitBooking reads the range back from the label and reorders each date, and save_booking posts
 * the booking (apiid 17). The booking is written to the local database and My_Booking opened only
 * after the server replies with anything other than "Fail". Both requests go through the shared
 * MySingleton queue.
 */
package sahib.darbar;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.muddzdev.styleabletoast.StyleableToast;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Booking extends AppCompatActivity {
    TextView toptext;
    TabLayout tabLayout;

    private SectionPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    DatabaseHelper myDb;
    User user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setTitle("Booking for Sahib Darbar");
        mSectionsPagerAdapter = new SectionPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.pages);
        myDb = new DatabaseHelper(this);
        setupViewPager(mViewPager);
        user = new User(this);


        // A stored booking means this screen is skipped; finish() does not end onCreate, so the
        // tab setup below still runs before the activity closes.
        Cursor booked = myDb.getbooking();
        if (booked.getCount()>0){
            Intent intent = new Intent(this, My_Booking.class);
            startActivity(intent);
            finish();
        }else {
            // The server is asked only when nothing is stored locally; get_booking itself moves on
            // to My_Booking if the server returns any rows.
            if (isNetworkAvailable()){
                get_booking();
            }else{
                StyleableToast.makeText(Booking.this,"No Internet, Please check your internet", R.style.toastfail).show();
            }
        }
        booked.close();


        tabLayout = findViewById(R.id.tabs);
        toptext = findViewById(R.id.toptext);


        // Tab titles can be set only after setupWithViewPager has created one tab per fragment;
        // indexes 0 to 2 match the three fragments added in setupViewPager.
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.getTabAt(0).setText("CHECK IN");
        tabLayout.getTabAt(1).setText("CHECK OUT");
        tabLayout.getTabAt(2).setText("GUEST");
    }


    /**
     * Returns false when there is no active network or it is not connected; it looks only at the
     * device, not at whether the server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void setupViewPager(ViewPager viewPager) {
        SectionPagerAdapter adapter = new SectionPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Tab1Fragment());
        adapter.addFragment(new Tab2Fragment());
        adapter.addFragment(new Tab3Fragment());
        viewPager.setAdapter(adapter);
    }



    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    /**
     * Checks a picked date against the label and writes it there. Tab 1 takes the check-in date
     * and moves to the check-out tab, and tab 2 takes the check-out date and moves to the guest
     * tab; any other tab value does nothing.
     */
    public void selectTab(int tab, int year, int day, int month ){

        String old_text = toptext.getText().toString();
        // The month arrives zero-based, so month 0 is written as 1. Day and month are not
        // zero-padded, so day 5 with month 2 gives "5/3/year".
        int month_number = month +1;
        String new_date = day+"/"+month_number + "/"+year;

        if (tab == 1){
            // With no date yet, or with a check-in date already set, the new date replaces the
            // whole label, which also drops any earlier check-out date.
            if (old_text.contains("From") || old_text.length() == 0){
                toptext.setText("From: "+new_date);
                tabLayout.getTabAt(tab).select();
                toptext.setVisibility(View.VISIBLE);
            }else {
                try {
                    // Here the label holds only " To: d/m/y", so removing that prefix leaves the
                    // bare check-out date.
                    String from = old_text.replace(" To: ", "");
                    Date d1 = new SimpleDateFormat("dd/MM/yyyy").parse(from);
                    Date d2 = new SimpleDateFormat("dd/MM/yyyy").parse(new_date);
                    // The date is rejected only when the check-out date is strictly before the new
                    // check-in date; equal dates are accepted.
                    if (!d1.after(d2) && !d1.equals(d2)) {
                        StyleableToast.makeText(getApplicationContext(), "Please select date before to date.", Toast.LENGTH_LONG, R.style.toastfail).show();
                    }else {
                        // Prepending keeps the existing " To: ..." part, so the label becomes
                        // "From: new To: old".
                        toptext.setText(("From: "+new_date) + old_text);
                        tabLayout.getTabAt(tab).select();
                    }
                }catch (ParseException e){
                    StyleableToast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG, R.style.toastfail).show();
                }
            }
        }else if (tab == 2){
            String end_date;
            if (old_text.contains("From")){
                if (old_text.contains("From") && old_text.contains("To")){
                    // Everything from " To: " onward is discarded, so a new check-out date
                    // replaces the old one; the value kept is the check-in date.
                    end_date = old_text.split(" To: ")[0].replace("From: ", "");
                }else {
                    end_date = old_text.replace("From: ", "");
                }
                try {
                Date d1 = new SimpleDateFormat("dd/MM/yyyy").parse(end_date);
                Date d2 = new SimpleDateFormat("dd/MM/yyyy").parse(new_date);
                // A check-in and check-out on the same day is allowed.
                if (d1.before(d2) || d1.equals(d2)) {
                    toptext.setText("From: "+end_date+" To: "+new_date);
                    tabLayout.getTabAt(tab).select();
                }else {
                    StyleableToast.makeText(getApplicationContext(), "Please select date after from date.", Toast.LENGTH_LONG, R.style.toastfail).show();
                }
                }catch (ParseException e){
                    StyleableToast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG, R.style.toastfail).show();
                }
            }else {
                // With no check-in date yet, the label holds only the check-out part, which the
                // tab 1 branch later parses.
                toptext.setText(" To: "+new_date);
                tabLayout.getTabAt(tab).select();
                toptext.setVisibility(View.VISIBLE);
            }
        }
    }

    public void SubmitBooking(int adults, int children, int female,final String members_id, final String members_name){
        // total is adults plus children, and male is adults minus females: 3 adults with 1 female
        // and 2 children give total 5 and male 2.
        final int total = adults+children;
        final int male = adults-female;
        // The booking id is a random order of the nine digits 1 to 9, each used once, and the QR
        // name is a random order of 1 to 8 followed by ".Jpg".
        final String booking_id = Shuffle("213456789");
        final String qr_code = Shuffle("12345678")+".Jpg";
        if (isNetworkAvailable()){
        String dates = toptext.getText().toString();
        if (dates.contains("From") && dates.contains("To")){
            // Splitting on " To: " leaves "From: d/m/y" in the first part and the bare check-out
            // date in the second.
            String[] dets = dates.split(" To: ");
            String start = dets[0].replace("From: ", "");
            String[] dateParts1 = start.split("/");
            String startday = dateParts1[1];
            String startmoth = dateParts1[0];
            String startyear = dateParts1[2];
            // The first two fields swap places, so "5/3/y" becomes "3/5/y"; the end date below is
            // swapped the same way.
            String new_start = startday + "/" + startmoth + "/" + startyear;

            String end = dets[1];
            String[] dateParts2 = end.split("/");
            String endday = dateParts2[1];
            String endmoth = dateParts2[0];
            String endyear = dateParts2[2];
            String new_end = endday + "/" + endmoth + "/" + endyear;

            // The booking is stored and shown when the server accepts it
            save_booking(new_start,new_end, ""+total,""+male,""+female,""+children, booking_id, members_id, members_name, qr_code);

        }else {
            StyleableToast.makeText(getApplicationContext(),"Please Select From and To Dates.", Toast.LENGTH_LONG, R.style.toastfail).show();
        }
    }else {
        StyleableToast.makeText(Booking.this,"No Internet, Please check your internet", R.style.toastfail).show();
    }

    }
    /**
     * Returns null once the request is queued, or an "Error" string if building or queuing it
     * throws; the server's answer arrives later in the listeners.
     */
    public String save_booking(final String fromdate, final String ttdate, final String totals, final String males, final String femles, final String chlds, final String bkingid, final String memberid, final String membername, final String qr_code)
    {
        try {

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app-server.example/api/Handler.ashx", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Only the exact reply "Fail" counts as failure; any other body is taken as
                    // success.
                    if (response.equals("Fail")) {
                        StyleableToast.makeText(getApplicationContext(), "Technical Error !", Toast.LENGTH_LONG, R.style.toastfail).show();
                    } else {
                        // The local row reuses exactly the values that were posted, including the
                        // reordered dates.
                        myDb.add_booking(bkingid,user.getuserid(),totals,males,femles,chlds,memberid,fromdate,ttdate,membername,qr_code);
                        Intent intent = new Intent(Booking.this, My_Booking.class);
                        startActivity(intent);
                        finish();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or HTTP error nothing is saved locally, and the user stays on
                    // this screen.
                    StyleableToast.makeText(getApplicationContext(),error.getMessage(), Toast.LENGTH_LONG, R.style.toastfail).show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<String, String>();

                    params.put("apiid", "17");
                    params.put("fdate", fromdate);
                    params.put("tdate", ttdate);
                    params.put("total", totals);
                    params.put("male", males);
                    params.put("female", femles);
                    params.put("children", chlds);
                    params.put("userid", user.getuserid());
                    params.put("bookingid", bkingid);
                    params.put("memberid", memberid);
                    params.put("membername", membername);
                    params.put("qr_code", qr_code);
                    return params;
                }
            };
            MySingleton.getInstance(this).addToRequestQueue(stringRequest);


            return null;
        }
        catch (Exception e)
        {
            System.out.println("Error SMS " + e);
            return "Error " + e;
        }
    }
    /**
     * Returns the same values as save_booking; the downloaded bookings are written locally from
     * the response listener.
     */
    public String get_booking()
    {
        try {

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app-server.example/api/Handler.ashx", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        // An empty data array leaves the user on the booking form.
                        if (jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject ursinfo = jsonArray.getJSONObject(i);
                                // Each row is stored with the same fields that save_booking
                                // writes, read by their server key names.
                                myDb.add_booking(ursinfo.getString("booking_id"),ursinfo.getString("userid_id"),
                                        ursinfo.getString("total_visitor"),ursinfo.getString("male_visitor"),
                                        ursinfo.getString("female_visitor"),ursinfo.getString("children"),
                                        ursinfo.getString("members_id"), ursinfo.getString("booking_from"),
                                        ursinfo.getString("booking_to"), ursinfo.getString("member_name"),
                                        ursinfo.getString("qr_code"));
                            }
                            Intent intent = new Intent(Booking.this, My_Booking.class);
                            startActivity(intent);
                            finish();


                        }

                    }catch (JSONException e)
                    {
                        // A body that is not JSON, or that lacks a "data" array, ends here; rows
                        // added before the error stay stored.
                        StyleableToast.makeText(getApplicationContext(),e.getMessage(), Toast.LENGTH_LONG, R.style.toastfail).show();

                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    StyleableToast.makeText(getApplicationContext(),error.getMessage(), Toast.LENGTH_LONG, R.style.toastfail).show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<String, String>();

                    params.put("apiid", "19");
                    params.put("userid", user.getuserid());
                    return params;
                }
            };
            MySingleton.getInstance(this).addToRequestQueue(stringRequest);

            return null;
        }
        catch (Exception e)
        {
            System.out.println("Error SMS " + e);
            return "Error " + e;
        }
    }
    /**
     * Fisher–Yates shuffle: walking from the last index down to 1, each position swaps with a
     * random index from 0 up to itself, so every order is equally likely and each character keeps
     * its count. For "123", an index in 0..2 is chosen at i=2, then one in 0..1 at i=1.
     */
    public String Shuffle(String inputString) {
        char a[] = inputString.toCharArray();
        SecureRandom ar = new SecureRandom();
        for (int i = a.length - 1; i > 0; i--) {
            int index = ar.nextInt(i + 1);
            char temp = a[index];
            a[index] = a[i];
            a[i] = temp;
        }
        return new String(a);
    }
}

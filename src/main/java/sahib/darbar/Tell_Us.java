/*
 * Shows a form where the user types a problem and posts it to the server. A tap trims the text
 * into query_data, checks the network, then either shows a toast or calls save_complane, which
 * queues a POST on the shared MySingleton queue and returns at once. The request's getParams reads
 * the query_data field and the stored User details only when Volley builds the body. A reply other
 * than "Fail" clears the field and shows a dialog whose button opens MainActivity and closes this
 * screen.
 */
package sahib.darbar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.muddzdev.styleabletoast.StyleableToast;

import java.util.HashMap;
import java.util.Map;

public class Tell_Us extends AppCompatActivity {
    Button button_signup;
    User user;
    EditText query;
    /**
     * Holds the trimmed text from the latest tap, and getParams reads it after save_complane has
     * returned.
     */
    String query_data;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tell__us);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Supplies the user id, name and contact that getParams sends with every problem.
        user =new User(this);
        button_signup=findViewById(R.id.button_signup);
        query=findViewById(R.id.query);

        button_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a field holding only spaces has length 0 and gets the fill-in
                // toast.
                query_data=query.getText().toString().trim();
                // The network is checked before the text, so with no connection even an empty
                // field gets the no-internet toast.
                if (!isNetworkAvailable()) {
                    StyleableToast.makeText(Tell_Us.this, "No internet, Please check your internet.", R.style.toaststyle).show();
                } else {

                    if ( query_data.length() > 0) {
                        // The field is cleared and the dialog shown once the server has the
                        // problem. A failure shows an error toast and keeps the text.
                        save_complane();

                    } else {
                        StyleableToast.makeText(Tell_Us.this, "Please fill all required field", R.style.toastfail).show();
                    }
                }
            }
        });
    }


    /**
     * Gives true only when an active network exists and reports itself connected; a null active
     * network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns null once the request is queued, or an "Error ..." string if building or queuing
     * throws. A "Fail" reply shows an error, and any other reply confirms the problem.
     */
    public String save_complane() {
        try {
            StringRequest request = new StringRequest(Request.Method.POST, "https://festival-app.example/api/Handler.ashx", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Only the exact body "Fail" counts as failure, so any other body, including
                    // an empty one, is taken as success.
                    if (response.equals("Fail")) {
                        StyleableToast.makeText(getApplicationContext(), "Technical Error !", Toast.LENGTH_LONG, R.style.toastfail).show();
                    } else {
                        query.setText("");

                        AlertDialog.Builder builder = new AlertDialog.Builder(Tell_Us.this);
                        builder.setTitle("Problem received");
                        builder.setMessage("We have received your problem, We will reply within 24 hours.");
                        // Back and outside taps cannot dismiss the dialog, so its button is the
                        // only way out.
                        builder.setCancelable(false);
                        builder.setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Intent i =new Intent(Tell_Us.this, MainActivity.class);
                                        startActivity(i);
                                        // Finishing removes this screen, so pressing back in
                                        // MainActivity does not return to the sent form.
                                        finish();
                                    }
                                });
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley sends timeouts, connection failures and error HTTP statuses here, and
                    // the typed text stays in the field.
                    StyleableToast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG, R.style.toastfail).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> parms = new HashMap<>();
                    // apiid picks the operation on the shared endpoint, and the festival screen
                    // posts to the same address with a different apiid.
                    parms.put("apiid", "35");
                    parms.put("userid", user.getuserid());
                    parms.put("names", user.getusername());
                    parms.put("contacts", user.getcontact());
                    parms.put("querys", query_data);
                    return parms;
                }
            };

            // Callbacks run later on the main thread, after this method has already returned null.
            MySingleton.getInstance(Tell_Us.this).addToRequestQueue(request);

        } catch (Exception e) {
            System.out.println("Error SMS " + e);
            return "Error " + e;
        }

        return null;

    }
    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow acts exactly like the back button.
        onBackPressed();
        return true;
    }
}

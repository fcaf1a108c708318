/*
 * Lets the user send a query to the server or phone a fixed number. The name, contact and email
 * fields are prefilled from the stored User. On submit, name, contact and query must be non-empty
 * after trimming, and then save_complane posts them together with the user id. Any server answer
 * other than "Fail" clears the query field and shows a dialog that leads back to MainActivity.
 */
package sahib.darbar;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.muddzdev.styleabletoast.StyleableToast;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

public class Contacts extends AppCompatActivity {
    EditText name, contact, email, query;
    Button button_signup;
    Connection con;
    String names, contacts, emails, querys;
    AlertDialog.Builder alertDialogBuilder;
    /**
     * Request code sent with the CALL_PHONE permission request.
     */
    private static final int CALL_PERMISSION_REQUEST_CODE = 800;
    TextView callallot;
    User user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setTitle("Contact Us");
        user=new User(this);

        name = findViewById(R.id.name);
        contact = findViewById(R.id.contact);
        email = findViewById(R.id.email);
        query = findViewById(R.id.query);
        button_signup = findViewById(R.id.button_signup);
        name.setText(user.getusername());
        contact.setText(user.getcontact());
        email.setText(user.getemail());
        callallot = findViewById(R.id.callallot);
        callallot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly instead of opening the dialer, which is why
                // it needs the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + "5550100199"));
                // Below API 23 the permission is granted at install, so the call starts at once.
                // Otherwise, if it is not yet granted, this tap only asks for it and does not
                // start the call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(Contacts.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // Permission is not granted
                        requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, CALL_PERMISSION_REQUEST_CODE);
                    } else {
                        startActivity(intent);
                    }
                } else {
                    startActivity(intent);
                }
            }
        });

        button_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in fields because getParams reads them later, when Volley builds the
                // request body.
                names = name.getText().toString().trim();
                contacts = contact.getText().toString().trim();
                emails = email.getText().toString().trim();
                querys = query.getText().toString().trim();
                // Email may be empty, but name, contact and query each need at least one non-space
                // character.
                if (names.length() > 0 && contacts.length() > 0 && querys.length() > 0) {
                    // The query is cleared and the dialog shown once the server has it
                    save_complane();
                } else {
                    Toast.makeText(Contacts.this, "Please fill all required field", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Success dialog that can't be cancelled; OK opens MainActivity and finishes this screen.
     */
    private void exequte() {
        alertDialogBuilder = new AlertDialog.Builder(Contacts.this);
        alertDialogBuilder.setTitle("Successfully Submitted");
        alertDialogBuilder.setMessage("Your query is successfully submitted, We will respond you within 24 hours.");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Contacts.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        alertDialogBuilder.show();

    }
    /**
     * Queues a POST with apiid 20 and returns null at once. "Error ..." is returned only if
     * building or queueing the request throws.
     */
    public String save_complane()
    {
        try {
            StringRequest stringrequest = new StringRequest(Request.Method.POST, "https://api.example/api/Handler.ashx",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Any body other than "Fail" counts as success, an empty body
                            // included.
                            if (response.equals("Fail")) {
                                StyleableToast.makeText(getApplicationContext(), "Technical Error !", Toast.LENGTH_LONG, R.style.toastfail).show();
                            } else {
                                // Only the query is cleared; name, contact and email keep their
                                // text for the next submission.
                                query.setText("");
                                exequte();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The fields are left as they are, so the user can tap submit again.
                            StyleableToast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG, R.style.toastfail).show();

                        }
                    }) {
                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("apiid","20");
                    // Taken from the stored User, not from the form; the other values come from
                    // the fields set in the click handler.
                    params.put("userid",user.getuserid());
                    params.put("names", names);
                    params.put("contacts",contacts);
                    params.put("emails", emails);
                    params.put("querys", querys);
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

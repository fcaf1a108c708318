/*
 * Signs a user in by phone number through Firebase phone verification, then looks up or creates
 * the matching account on a server and stores its details in User before opening MainActivity. A
 * stored non-empty user id skips all of this, and an offline start shows a retry screen. The login
 * button first requests a code through mCallbacks; onCodeSent keeps the verification id, switches
 * the screen to code entry and starts the resend timer, and the next tap builds a credential from
 * that id and the typed code. A successful sign-in calls Getdta with 33 to fetch the account, and
 * an empty result opens a sign-up dialog whose submit calls Getdta with 34. The button label,
 * contacts and mVerificationId are the state these steps share.
 */
package sahib.darbar;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.muddzdev.styleabletoast.StyleableToast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    Button button_login;
    /**
     * Set by onCodeSent and read when the Submit tap builds the credential, so a code can be
     * checked only after one has been sent.
     */
    private String mVerificationId;
    private ProgressDialog loadingBar;
    private FirebaseAuth mAuth;
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    EditText contact, setotp;
    /**
     * contacts is captured on each login-button tap and reused by resend and by every server
     * request; gend stays "" until a gender radio button is chosen.
     */
    String contacts, setotps, gend="";
    TextView resend, timeshow;
    CountDownTimer countDownTimer;
    /**
     * timw is the resend wait in seconds; count is the number of timer ticks since the last code
     * was sent, used to build the countdown label.
     */
    int timw=30,count=0;
    User user;
    Dialog mBottomSheetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.full_name);
        user=new User(this);
        // A non-empty stored user id means an earlier login finished, so the activity forwards to
        // the main screen and closes.
        if (!"".equals(user.getuserid())){
            sendusertoMainActivity();
        }else {
            if (!isNetworkAvailable()) {
                setContentView(R.layout.no_int);
                final Button continaus = findViewById(R.id.button3);
                continaus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry restarts this activity so the connection check in onCreate runs
                        // again, and finish drops the offline screen from the back stack.
                        startActivity(new Intent(Login.this, Login.class));
                        finish();
                    }
                });
            }else {
                setContentView(R.layout.activity_login);
                getSupportActionBar().hide();
                Window window = this.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.colordarkblue));
                mAuth = FirebaseAuth.getInstance();
                loadingBar = new ProgressDialog(this);
                button_login = findViewById(R.id.button_login);
                contact = findViewById(R.id.contact);
                setotp = findViewById(R.id.setotp);
                resend = findViewById(R.id.resend);
                timeshow = findViewById(R.id.timeshow);
                // Resend reuses contacts from the last login tap and the same callbacks, so a new
                // code again lands in onCodeSent, which resets the screen and restarts the timer.
                resend.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onClick(View view) {
                        if (!contacts.equals("")) {
                            loadingBar.setTitle("Phone Number Verification");
                            loadingBar.setMessage("Please wait, While we are verifying your phone number.");
                            loadingBar.setCanceledOnTouchOutside(false);
                            loadingBar.show();
                            PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + contacts, 60, TimeUnit.SECONDS, Login.this, mCallbacks);        // OnVerificationStateChangedCallbacks
                        } else {
                            Toast.makeText(Login.this, "Please enter contact number", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                button_login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        contacts = contact.getText().toString().trim();
                        setotps = setotp.getText().toString().trim();
                        // The label doubles as the mode: "Login / Sign up", compared in lower
                        // case, requests a code; any other label, set to "Submit" by onCodeSent,
                        // verifies the typed code. onVerificationFailed restores the first label.
                        if (button_login.getText().toString().toLowerCase().equals("login / sign up")) {
                            if (!contacts.equals("")) {
                                loadingBar.setTitle("Phone Number Verification");
                                loadingBar.setMessage("Please wait, While we are verifying your phone number.");
                                loadingBar.setCanceledOnTouchOutside(false);
                                loadingBar.show();
                                PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + contacts, 60, TimeUnit.SECONDS, Login.this, mCallbacks);        // OnVerificationStateChangedCallbacks
                            } else {
                                Toast.makeText(Login.this, "Please enter contact number", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            String verificationCode = setotp.getText().toString().trim();
                            if (verificationCode.equals("")) {
                                Toast.makeText(Login.this, "Please enter OTP", Toast.LENGTH_LONG).show();
                            } else {
                                loadingBar.setTitle("Code Verification");
                                loadingBar.setMessage("Please wait, While we are verifying your code.");
                                loadingBar.setCanceledOnTouchOutside(false);
                                loadingBar.show();
                                // Pairs the typed code with the verification id from the last
                                // onCodeSent.
                                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, verificationCode);
                                signInWithPhoneAuthCredential(credential);
                            }
                        }
                    }
                });
                // Assigned after the listeners above are registered; they read mCallbacks only
                // when tapped, by which time onCreate has finished.
                mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                        // Firebase can complete verification without the user typing the code, in
                        // which case sign-in follows directly.
                        signInWithPhoneAuthCredential(phoneAuthCredential);
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        Toast.makeText(Login.this, "Invalid contact:" + e.toString(), Toast.LENGTH_LONG).show();
                        loadingBar.dismiss();
                        // A failure returns the screen to number entry.
                        contact.setVisibility(View.VISIBLE);
                        setotp.setVisibility(View.GONE);
                        button_login.setText("Login / Sign up");
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        super.onCodeSent(verificationId, token);
                        mVerificationId = verificationId;
                        mResendToken = token;
                        loadingBar.dismiss();
                        contact.setVisibility(View.GONE);
                        setotp.setVisibility(View.VISIBLE);
                        button_login.setText("Submit");
                        timeshow.setVisibility(View.VISIBLE);
                        resend.setVisibility(View.GONE);
                        // Resetting count before Start makes the label begin again from timw, for
                        // example 30, then 29 after one tick.
                        count = 0;
                        Start(timw);
                        StyleableToast.makeText(getApplicationContext(), "Verification code has been sent.", Toast.LENGTH_LONG, R.style.toaststyle).show();
                    }
                };
            }
        }
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        // On success the same progress dialog is reused for the account fetch, and Getdta's
        // listeners dismiss it.
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    loadingBar.setTitle("Fetch personal details");
                    loadingBar.setMessage("Please wait, While we are fetching your details.");
                    loadingBar.setCanceledOnTouchOutside(false);
                    loadingBar.show();
                    Getdta("33","","","","");
                } else {
                    loadingBar.dismiss();
                    String errorMessage = task.getException().toString();
                    Toast.makeText(Login.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void sendusertoMainActivity() {
        Intent settingIntent = new Intent(Login.this, MainActivity.class);
        startActivity(settingIntent);
        finish();
    }

    /**
     * Runs for x seconds with one tick per second; each tick shows timw minus count and then
     * increments count, and onFinish shows the resend link. With timw 30 the ticks show 30, 29, 28
     * and so on.
     */
    public void Start(int x) {
        countDownTimer = new CountDownTimer(x * 1000, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long arg0) {
                timeshow.setText("Resend OTP in 00:" + (timw - count) + " Sec");
                count++;
            }

            @Override
            public void onFinish() {
                resend.setVisibility(View.VISIBLE);
                timeshow.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Posts appid, contacts and the given fields, and returns null once queued, leaving the
     * outcome to the listeners. With 33 the reply is parsed as account data; with any other appid
     * a reply other than Fail counts as success, and the given userid becomes the stored id.
     */
    public String Getdta(String appid, String usname, String usgend, String userid, String adhar) {
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/api/Handler.ashx",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String Response) {
                            // Dismissed first, so every outcome below, the sign-up dialog
                            // included, starts with no progress dialog showing.
                            loadingBar.dismiss();
                            if (appid.equals("33")){
                                try {
                                    JSONObject objJson = new JSONObject(Response);
                                    JSONArray jsonArray = objJson.getJSONArray("data");
                                    if (jsonArray.length() > 0) {
                                        // Only the first record is used: contact comes from the
                                        // entered number and every other detail from the record,
                                        // and a missing field throws JSONException into the catch
                                        // below.
                                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                                        user.setcontact(contacts);
                                        StyleableToast.makeText(getApplicationContext(),"Example Community Trust",Toast.LENGTH_LONG, R.style.toaststyle).show();
                                        user.setuserid(jsonObject.getString("user_id"));
                                        user.setusername(jsonObject.getString("full_name"));
                                        user.setdate_of_birth(jsonObject.getString("date_of_birth"));
                                        user.setfather_name(jsonObject.getString("fathers_name"));
                                        user.setaddress(jsonObject.getString("address"));
                                        user.setcity(jsonObject.getString("district"));
                                        user.setpin(jsonObject.getString("pincode"));
                                        user.setstate(jsonObject.getString("state"));
                                        user.setcountry(jsonObject.getString("nationality"));
                                        user.setprofile_pic(jsonObject.getString("profile_img"));
                                        user.setusertype(jsonObject.getString("status"));
                                        user.setgender(jsonObject.getString("gender"));
                                        user.setadhar(jsonObject.getString("adhar_no"));

                                        Intent settingIntent = new Intent(Login.this, MainActivity.class);
                                        startActivity(settingIntent);
                                        finish();
                                    }else {
                                        // no account for this number yet: ask for sign-up details
                                        mBottomSheetDialog = new Dialog(Login.this, R.style.MaterialDialogSheet);
                                        mBottomSheetDialog.setContentView(editview());
                                        // Not cancelable, so back or an outside tap cannot skip
                                        // sign-up.
                                        mBottomSheetDialog.setCancelable(false);
                                        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                        mBottomSheetDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
                                        mBottomSheetDialog.show();
                                    }
                                } catch (JSONException e1) {
                                    StyleableToast.makeText(getApplicationContext(),"Technical problem please report us.",Toast.LENGTH_LONG, R.style.toaststyle).show();
                                    // Signing out of Firebase means the next try starts again from
                                    // code verification.
                                    mAuth.signOut();
                                }
                            } else if (Response.equals("Fail")) {
                                StyleableToast.makeText(getApplicationContext(),"Technical problem please report us.",Toast.LENGTH_LONG, R.style.toaststyle).show();
                            } else {
                                // Reached for the sign-up request: userid is the id generated in
                                // editview, and it is stored only now, after the server has
                                // accepted it.
                                user.setuserid(userid);
                                sendusertoMainActivity();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any network or server error signs out of Firebase, so the user has
                            // to verify the number again.
                            StyleableToast.makeText(getApplicationContext(),"Yor account block for 1 Hour, Please try after some time",Toast.LENGTH_LONG, R.style.toaststyle).show();
                            loadingBar.dismiss();
                            mAuth.signOut();
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("apiid", appid);
                    params.put("contact", contacts);
                    params.put("name", usname);
                    params.put("gend", usgend);
                    params.put("userid", userid);
                    params.put("adhar", adhar);
                    return params;
                }
            };
            MySingleton.getInstance(this).addToRequestQueue(stringRequest);
        } catch (Exception e) {
            // If building or queueing throws, the dialog is closed, Firebase is signed out and the
            // error text is returned instead of null.
            loadingBar.dismiss();
            mAuth.signOut();
            return "Error " + e;
        }
        return null;
    }

    /**
     * Builds the sign-up form; its submit handler is the only caller of Getdta with 34.
     */
    public View editview(){
        View myview=LayoutInflater.from(this).inflate(R.layout.signup, null);
        final EditText useriname=myview.findViewById(R.id.useriname);
        final EditText adhar=myview.findViewById(R.id.adhar);
        final RadioButton male=myview.findViewById(R.id.male);
        final RadioButton female=myview.findViewById(R.id.female);
        final Button done=myview.findViewById(R.id.done);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String Userinam=useriname.getText().toString().trim();
                String sadhar=adhar.getText().toString().trim();
                // If neither radio button is checked, gend keeps its value from an earlier tap, ""
                // at first, which fails the check below.
                if (male.isChecked()){ gend="M"; }
                if (female.isChecked()){ gend="F"; }
                if (Userinam.length() > 0 && gend.length() > 0 && sadhar.length() > 0) {
                    // These details go into User before the server replies; only the user id waits
                    // for success.
                    user.setusername(Userinam);
                    user.setgender(gend);
                    user.setcontact(contacts);
                    // Seven random digits; the server refuses an id that another account holds
                    String myuserid="SDSS"+String.format(Locale.ENGLISH, "%07d", new Random().nextInt(10000000));
                    user.setadhar(sadhar);
                    user.setusertype("Active");
                    // The id is kept, and the main screen opened, once the server holds the account
                    Getdta("34",Userinam,gend,myuserid,sadhar);
                }else {
                    Toast.makeText(Login.this, "Please enter adar no, name & select gender.", Toast.LENGTH_LONG).show();
                }
            }
        });
        return myview;

    }

    /**
     * The same check as in Gallery: true only when an active network exists and reports itself
     * connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}

/*
 * Collects one family member's details, checks that the required ones are filled, and sends them
 * to the server with a Volley POST before opening Family. The form can be typed in by hand, filled
 * from scanned card XML passed in the intent extras when the "name" extra is "Auto", or filled
 * from a server lookup that starts once the identity field reaches 12 characters. FetchData is the
 * one request path: the apiid field picks the action ("2" while typing, "3" or "4" on save), and
 * getParams reads the activity's fields when Volley builds the body. A lookup that finds a
 * registered person who is not yet added sets status to "Update" and locks the filled fields
 * through enable(), so the next save sends apiid "3" instead of "4".
 */
package sahib.darbar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Xml;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.muddzdev.styleabletoast.StyleableToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Add_Member extends AppCompatActivity {
    private ProgressDialog loadingBar;
    TextView eadr,erel,egen,ename,ears,ecity,epin;
    RadioButton male,female;
    EditText adhar,name,edtcontact,address,edtcity,postalcode;
    DatabaseHelper myDb;
    User user;
    Button savebtn;
    Spinner spinner4;
    /**
     * status starts as "insert" and becomes "Update" only after a matching lookup; apiid starts at
     * "2", so text-triggered requests carry "2" until save sets "3" or "4"; memid is filled from
     * the lookup's user_id and sent only with apiid "3"; gender stays "" until a radio button is
     * checked at save time.
     */
    String type,data,uid,status="insert",relation,gender="",usrname,contact,city,pin,apiid="2",memid="";
    AlertDialog.Builder alertDialogBuilder;

    /**
     * The first entry is a placeholder; the save handler treats it as no relationship chosen.
     */
    String[] pack = {"Choose Relationship", "Mother", "Father", "Daughter", "Son", "Sister", "Brother", "Auntie",
            "Uncle", "Niece", "Nephew", "Cousin(female)", "Cousin(male)", "Grandmother", "Grandfather",
            "Granddaughter", "Grandson","Stepsister","Stepdaughter","Stepbrother","Stepmother","Stepfather",
            "Stepson","Sister-in-law","Brother-in-law","Mother-in-law","Father-in-law","Daughter-in-law","Son-in-law"};
    String adreec = "";
    /**
     * Passed to parser.require so the root tag is matched with no namespace, in line with
     * namespace processing being turned off in parse.
     */
    private static final String ns = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__member);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setTitle("Add New Family");
        // The intent must carry extras; "Auto" means the "data" extra holds scanned XML, and any
        // other value (Bar_Code sends "Manual") leaves the form empty and editable.
        type =getIntent().getExtras().getString("name");

        myDb = new DatabaseHelper(this);
        user = new User(this);
        loadingBar = new ProgressDialog(this);

        eadr =findViewById(R.id.eadr);
        erel =findViewById(R.id.erel);
        egen =findViewById(R.id.egen);
        ename =findViewById(R.id.ename);
        ears =findViewById(R.id.ears);
        ecity =findViewById(R.id.ecity);
        epin =findViewById(R.id.epin);
        male =findViewById(R.id.male);
        female =findViewById(R.id.female);
        adhar=findViewById(R.id.adhar);
        edtcontact =findViewById(R.id.edtcontact);
        address=findViewById(R.id.address);
        edtcity=findViewById(R.id.edtcity);
        postalcode=findViewById(R.id.postalcode);
        name=findViewById(R.id.name);
        savebtn=findViewById(R.id.savebtn);
        savebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every value is read again at click time into the fields that getParams later
                // sends, so edits made after a lookup are included.
                uid = adhar.getText().toString().trim();
                relation = spinner4.getSelectedItem().toString();
                if (male.isChecked()) {
                    gender = "M";
                } else if (female.isChecked()) {
                    gender = "F";
                }
                usrname = name.getText().toString().trim();
                contact = edtcontact.getText().toString().trim();
                adreec = address.getText().toString().trim();
                city = edtcity.getText().toString().trim();
                pin = postalcode.getText().toString().trim();
                // Each required label turns red (#ea0400) when its value is empty and back to
                // black otherwise, so the marks clear on a later valid click. Contact is read but
                // not required.
                if(uid.length() == 0){
                    eadr.setTextColor(Color.parseColor("#ea0400"));
                }
                else {
                    eadr.setTextColor(Color.parseColor("#000000"));
                }
                if(relation.equals("Choose Relationship")){
                    erel.setTextColor(Color.parseColor("#ea0400"));
                    // Blanking the placeholder makes the combined length check below fail without
                    // a separate test.
                    relation = "";
                }
                else {
                    erel.setTextColor(Color.parseColor("#000000"));
                }
                if(gender.length() == 0){
                    egen.setTextColor(Color.parseColor("#ea0400"));
                }
                else {
                    egen.setTextColor(Color.parseColor("#000000"));
                }
                if(usrname.length() == 0){
                    ename.setTextColor(Color.parseColor("#ea0400"));
                }
                else {
                    ename.setTextColor(Color.parseColor("#000000"));
                }
                if(adreec.length() == 0){
                    ears.setTextColor(Color.parseColor("#ea0400"));
                }
                else {
                    ears.setTextColor(Color.parseColor("#000000"));
                }
                if(city.length() == 0){
                    ecity.setTextColor(Color.parseColor("#ea0400"));
                }
                else {
                    ecity.setTextColor(Color.parseColor("#000000"));
                }
                if(pin.length() == 0){
                    epin.setTextColor(Color.parseColor("#ea0400"));
                }
                else {
                    epin.setTextColor(Color.parseColor("#000000"));
                }

                // Saves only when all seven required values are non-empty; for example, an empty
                // pin keeps the form open with the toast below.
                if(uid.length()>0&&relation.length()>0&&gender.length()>0&&usrname.length()>0&&adreec.length()>0&&city.length()>0&&pin.length()>0) {
                    myDb.insertrelationship("233", "444", relation, usrname, "", "Pending", "",gender);
                    // status is "Update" only after a lookup returned a registered person not yet
                    // in the family, so that save sends apiid "3" with memid; any other save sends
                    // apiid "4" with the full details.
                    if (status.equals("Update")) {
                        apiid = "3";
                        FetchData();
                        startActivity(new Intent(Add_Member.this,Family.class));
                        finish();
                    }
                    else {
                        apiid = "4";
                        FetchData();
                        startActivity(new Intent(Add_Member.this,Family.class));
                        finish();
                    }
                }
                else {
                    StyleableToast.makeText(getApplicationContext(), "Please fill all required field !", Toast.LENGTH_LONG, R.style.toastfail).show();
                }
            }
        });



        // Set up after the click listener is attached, which works because spinner4 is only read
        // inside onClick, after onCreate has finished.
        spinner4 =findViewById(R.id.spinner4);
        ArrayAdapter<String> adapter4 = new ArrayAdapter<>(this,R.layout.color_dropdoun_laout, pack);
        adapter4.setDropDownViewResource(R.layout.color_spiner_laout);
        spinner4.setAdapter(adapter4);

        adhar.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // uid is refreshed on every change so the lookup sends the current text.
                uid = adhar.getText().toString().trim();
                // A complete 12-digit number triggers a lookup of the member
                if (uid.length() >= 12) {
                    loadingBar.setTitle("Adhar Verification");
                    loadingBar.setMessage("Please wait, While we are verifying your Adhar Number.");
                    loadingBar.setCanceledOnTouchOutside(false);
                    // The dialog stays up until the response or error listener in FetchData
                    // dismisses it.
                    loadingBar.show();
                    // apiid is "2" here, so getParams sends only apiid, uid and userid.
                    FetchData();
                }
            }
        });
        // In Auto mode the card fields are copied into the form; setting the adhar text fires the
        // watcher above, so a 12-character uid also starts the lookup.
        if(type.equals("Auto")){
            data=getIntent().getExtras().getString("data");
            try {
                AadhaarXMLParser xmlParser = new AadhaarXMLParser();
                // parse throws when the root tag is not PrintLetterBarcodeData; the catch below
                // shows the message, and the form keeps whatever was already set.
                AadhaarCard aadhaarCard = xmlParser.parse(data);
                adhar.setText(aadhaarCard.uid);
                // The city is first taken from po and then replaced by dist when dist is present.
                // For example, po "X" with no dist attribute leaves dist as the text "null", so
                // the city stays "X".
                if(aadhaarCard.po != null && !aadhaarCard.po.equals("")){
                    edtcity.setText(aadhaarCard.po);
                }
                else {
                    edtcity.setText(aadhaarCard.dist);
                }
                // "M" or "male" in any letter case checks male; any other value, "F" included,
                // checks female.
                if(aadhaarCard.gender.equals("M")||aadhaarCard.gender.toLowerCase().equals("male")){
                    male.setChecked(true);
                }else{
                    female.setChecked(true);
                }
                // Fields read with the ""+ prefix hold the text "null" when the attribute is
                // missing, while the others hold a real null, so each part is tested both ways.
                if(aadhaarCard.house!=null&&!aadhaarCard.house.equals("null")&&!aadhaarCard.house.equals("")){
                    // Example: house "12" and loc "Main Rd", with lm and vtc absent, give "12,
                    // Main Rd" once the trailing separator is cut below.
                    adreec = adreec+ aadhaarCard.house+", ";
                }
                if(aadhaarCard.lm!=null&&!aadhaarCard.lm.equals("null")&&!aadhaarCard.lm.equals("")){
                    adreec = adreec+ aadhaarCard.lm+", ";
                }
                if(aadhaarCard.loc!=null&&!aadhaarCard.loc.equals("null")&&!aadhaarCard.loc.equals("")){
                    adreec = adreec+ aadhaarCard.loc+", ";
                }
                if(aadhaarCard.vtc!=null&&!aadhaarCard.vtc.equals("null")&&!aadhaarCard.vtc.equals("")){
                    adreec = adreec+ aadhaarCard.vtc;
                }
                // Only one trailing ", " is cut. vtc adds no separator, so when vtc is present
                // nothing is removed.
                adreec = adreec.replaceAll(", $", "");
                if(aadhaarCard.dist!=null&&!aadhaarCard.dist.equals("null")&&!aadhaarCard.dist.equals("")){
                    edtcity.setText(aadhaarCard.dist);
                }
                if(aadhaarCard.pincode!=null&&!aadhaarCard.pincode.equals("null")&&!aadhaarCard.pincode.equals("")){
                    postalcode.setText(aadhaarCard.pincode);
                }
                address.setText(adreec);
                name.setText(aadhaarCard.name);
            }catch (Exception e){
                StyleableToast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG, R.style.toastfail).show();
            }
            // Locks every field the card filled and leaves the empty ones editable.
            enable();
        }
    }
    /**
     * Disables each text field that already has text and enables the empty ones; the two radio
     * buttons are locked together once either is checked. Called after card parsing and after a
     * lookup prefill, so those values cannot be edited.
     */
    public void enable(){
        if(adhar.getText().toString().length() > 0){
            adhar.setEnabled(false);
        }
        else {
            adhar.setEnabled(true);
        }
        if(edtcontact.getText().toString().length() > 0){
            edtcontact.setEnabled(false);
        }
        else {
            edtcontact.setEnabled(true);
        }
        if(address.getText().toString().length() > 0){
            address.setEnabled(false);
        }
        else {
            address.setEnabled(true);
        }
        if(edtcity.getText().toString().length() > 0){
            edtcity.setEnabled(false);
        }
        else {
            edtcity.setEnabled(true);
        }
        if(name.getText().toString().length() > 0){
            name.setEnabled(false);
        }
        else {
            name.setEnabled(true);
        }
        if(postalcode.getText().toString().length() > 0){
            postalcode.setEnabled(false);
        }
        else {
            postalcode.setEnabled(true);
        }
        if(male.isChecked()||female.isChecked()){
            male.setEnabled(false);
            female.setEnabled(false);
        }
        else {
            male.setEnabled(true);
            female.setEnabled(true);
        }
    }
    /**
     * POSTs to the handler and reacts to the answer: "Fail" shows an error, "Inserted" or
     * "Updated" needs nothing, and any other text is read as lookup JSON.
     */
    private void FetchData(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/api/Handler.ashx",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Runs for every response; the lookup path shows this dialog, while the
                        // save path does not.
                        loadingBar.dismiss();
                        if(response.equals("Fail")){
                            StyleableToast.makeText(getApplicationContext(), "Technical Error !", Toast.LENGTH_LONG, R.style.toastfail).show();
                        }
                        else if(response.equals("Inserted") || response.equals("Updated")){

                        }
                        else{
                            try {
                                // Expects an object with a "data" array; a body that is not JSON
                                // goes to the catch below.
                                JSONObject jsonObject=new JSONObject(response);
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // Only the first record of a non-empty array is used.
                                if(jsonArray.length()>0){
                                    jsonObject = jsonArray.getJSONObject(0);
                                    // A "membe" of 0 prefills the form with the record for adding;
                                    // any other number shows the already-added dialog, whose
                                    // button opens Family.
                                    if(Integer.parseInt(jsonObject.getString("membe")) == 0) {
                                        memid = jsonObject.getString("user_id");
                                        name.setText(jsonObject.getString("full_name"));
                                        edtcontact.setText(jsonObject.getString("contact_no"));
                                        address.setText(jsonObject.getString("address"));
                                        edtcity.setText(jsonObject.getString("district"));
                                        postalcode.setText(jsonObject.getString("pincode"));
                                        String gender2 = jsonObject.getString("gender");
                                        if (gender2.length() > 0) {
                                            if (gender2.equals("M")) {
                                                male.setChecked(true);
                                            } else {
                                                female.setChecked(true);
                                            }
                                        }
                                        // Makes the next save send apiid "3" along with memid.
                                        status = "Update";
                                        enable();
                                    }
                                    else {
                                        alertDialogBuilder = new AlertDialog.Builder(Add_Member.this);
                                        alertDialogBuilder.setTitle("All Ready add in your family");
                                        alertDialogBuilder
                                                .setMessage("This member all Ready add in your family.\nView your family list ?")
                                                .setCancelable(false)
                                                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,int id) {
                                                        startActivity(new Intent(Add_Member.this,Family.class));
                                                        finish();
                                                    }
                                                });
                                        alertDialogBuilder.show();
                                    }
                                }
                                else
                                {
                                    // An empty data array means no registered person: "No" returns
                                    // to Family, and the other button closes the dialog and leaves
                                    // the form open for manual entry.
                                    alertDialogBuilder = new AlertDialog.Builder(Add_Member.this);
                                    alertDialogBuilder.setTitle("Non Registered Member");
                                    alertDialogBuilder
                                            .setMessage("This member id not registered with us.\nDo you want to register and add in your family ?")
                                            .setCancelable(false)
                                            .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,int id) {
                                                    alertDialogBuilder.create().dismiss();
                                                }
                                            })
                                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            startActivity(new Intent(Add_Member.this,Family.class));
                                                            finish();
                                                        }
                                                    });
                                    alertDialogBuilder.show();
                                }
                            } catch (JSONException e) {
                                loadingBar.dismiss();
                                StyleableToast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG, R.style.toastfail).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error the dialog is closed and Volley's message
                        // is shown.
                        loadingBar.dismiss();
                        StyleableToast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG, R.style.toastfail).show();
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // apiid, uid and userid are always sent; "3" adds memid, relation and usrname, and
                // "4" adds every form value, with the address taken from adreec.
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("apiid",apiid);
                hashMap.put("uid",uid);
                hashMap.put("userid",user.getuserid());
                if(apiid.equals("3")) {
                    hashMap.put("memid", memid);
                    hashMap.put("relation", relation);
                    hashMap.put("usrname", usrname);
                }
                if(apiid.equals("4")) {
                    hashMap.put("relation", relation);
                    hashMap.put("gender", gender);
                    hashMap.put("usrname", usrname);
                    hashMap.put("contact", contact);
                    hashMap.put("address", adreec);
                    hashMap.put("city", city);
                    hashMap.put("pin", pin);
                }
                return hashMap;
            }
        };
        // The request goes through the queue shared by MySingleton; the listeners above run when
        // it completes.
        MySingleton.getInstance(Add_Member.this).addToRequestQueue(stringRequest);
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Holds the attributes read from the scanned XML as plain strings; those read with the ""+
     * prefix contain "null" instead of null when missing.
     */
    public class AadhaarCard {
        public String originalXML;
        public String uid;
        public String name;
        public String yob;
        public String co;
        public String house;
        public String lm;
        public String loc;
        public String vtc;
        public String po;
        public String dist;
        public String state;
        public String subdist;
        public String gender;
        public String pincode;
        public String dob;
        /**
         * Example: "123456789012" becomes "1234 5678 9012"; any other length is returned
         * unchanged.
         */
        public String getFormattedUID() {
            if(uid.length()==12)
                return uid.substring(0, 4) + " " + uid.substring(4, 8) + " " + uid.substring(8, 12);
            else
                return uid;
        }

        /**
         * Joins the parts as they are, so a missing part appears as the text "null".
         */
        public String getAddress() {
            return house + ", " + lm + ", " + loc + ", " + dist + ", " + subdist + ", " + state + ".\nPincode: " + pincode;
        }
    }

    /**
     * Reads only the attributes of the root element; nested elements are never visited.
     */
    public class AadhaarXMLParser {
        private AadhaarCard aadhaarCard;
        public AadhaarCard parse(String xmlString) throws XmlPullParserException, IOException {
            // Passing a null encoding to setInput below lets the parser detect the encoding from
            // the bytes.
            InputStream in = new ByteArrayInputStream(xmlString.getBytes());
            aadhaarCard = new AadhaarCard();
            aadhaarCard.originalXML = xmlString;
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                // nextTag skips the declaration and any whitespace to the first start tag, which
                // readFeed then requires to be PrintLetterBarcodeData.
                parser.nextTag();
                readFeed(parser);
            } finally {
                // The stream is closed even when parsing throws.
                in.close();
            }
            return aadhaarCard;
        }

        private void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
            parser.require(XmlPullParser.START_TAG, ns, "PrintLetterBarcodeData");
            aadhaarCard.uid = parser.getAttributeValue(null, "uid");
            // The ""+ prefix turns a missing attribute into the text "null"; uid, gender, yob, lm,
            // loc, vtc, po, subdist and state stay null instead.
            aadhaarCard.name = ""+parser.getAttributeValue(null, "name");
            aadhaarCard.gender = parser.getAttributeValue(null, "gender");
            aadhaarCard.yob = parser.getAttributeValue(null, "yob");
            aadhaarCard.co = ""+parser.getAttributeValue(null, "co");
            aadhaarCard.house = ""+parser.getAttributeValue(null, "house");
            aadhaarCard.lm = parser.getAttributeValue(null, "lm");
            aadhaarCard.loc = parser.getAttributeValue(null, "loc");
            aadhaarCard.vtc = parser.getAttributeValue(null, "vtc");
            aadhaarCard.po = parser.getAttributeValue(null, "po");
            aadhaarCard.dist = ""+parser.getAttributeValue(null, "dist");
            aadhaarCard.subdist = parser.getAttributeValue(null, "subdist");
            aadhaarCard.state = parser.getAttributeValue(null, "state");
            // The pin code comes from the "pc" attribute.
            aadhaarCard.pincode = ""+parser.getAttributeValue(null, "pc");
            aadhaarCard.dob = ""+parser.getAttributeValue(null, "dob");
        }
    }
}

/*
 * Runs a card payment inside a WebView. onCreate reads the payer's name, contact, email, amount
 * and a data value from the starting Intent, puts data into the success address, and loads the
 * payment page with these values in its query string. The page reports its outcome through the
 * JavaScript bridge registered as "Android", and showToast decides the next screen. myWebClient
 * keeps every navigation inside the WebView and hides the progress bar when a page finishes. Back
 * steps through the WebView history before it leaves the screen.
 */
package sahib.darbar;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

public class Card_Payment extends AppCompatActivity {

    WebView webView;
    AlertDialog.Builder alertDialogBuilder;
    User user;
    String names,contacts,emails,namest,contactst,emailst,passwords;
    String amount,data,surl;
    String upids,addresss,citys,pins,waletamnt;
    ProgressBar progressBar;
    String sevendates,fiftendates,entoduserids,userid;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card__payment);
        getSupportActionBar().hide();
        user=new User(this);
        webView=findViewById(R.id.webview);
        // The client is set before the first load, so redirects from the payment page stay in this
        // WebView.
        webView.setWebViewClient(new myWebClint());
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts can call Android.showToast; only methods marked @JavascriptInterface are
        // exposed to them.
        webView.addJavascriptInterface(new WebAppInterface(this),"Android");


        // getExtras() is dereferenced directly, so the starting Intent must carry these extras or
        // this line throws.
        names = getIntent().getExtras().getString("name");
        contacts = getIntent().getExtras().getString("contact");
        emails = getIntent().getExtras().getString("emails");
        amount= getIntent().getExtras().getString("amount");
        data= getIntent().getExtras().getString("data");
        // data is appended without encoding as the id query value of the success address.
        surl="https://api.example/sucess.aspx?id="+data;

        // Name and email go through Uri.encode, while surl, contact and amount are inserted as
        // they are.
        webView.loadUrl("https://pay.example/control/pay.php?service_provider=payu_paisa&key=YOUR_PAYU_KEY&surl="+surl+"&furl=https://pay.example/control/fail.aspx&productinfo=Payment+successful&firstname="+Uri.encode(names)+"&email="+Uri.encode(emails)+"&phone="+contacts+"&amount="+amount);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior
        return super.onKeyDown(keyCode, event);
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Bridge object exposed to page scripts. mContext is stored, but the calls below use the
     * enclosing activity.
     */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Handles the payment result reported by the web page */
        @JavascriptInterface
        public void showToast(String toast){
            if(toast.equals("Success")) {



            }
            else if(toast.equals("Membership") ){
                // The stored user name is set to "Prime" before the dialog appears.
                user.setusername("Prime");
                // The bridge is called on a WebView thread: the dialog is built on the main one
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Card_Payment.this);
                        alertDialogBuilder.setTitle("Successfully add in our family");
                        alertDialogBuilder.setMessage("Currently you have our family member\nNow you can directly chat with darbar");
                        // The dialog can't be cancelled, so OK is the only way out: it opens
                        // MainActivity and finishes this screen.
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Card_Payment.this, MainActivity.class));
                                finish();
                            }
                        });
                        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                        alertDialogBuilder.show();
                    }
                });
            }
            else
            {

                // Any other value opens MainActivity without finishing this activity.
                Intent i=new Intent(Card_Payment.this, MainActivity.class);
                startActivity(i);

            }
        }
    }

    /**
     * The progress bar is looked up on every call. Because onPageFinished calls this, the bar is
     * hidden after each finished page, the first one included.
     */
    protected void hideprogress() {
        progressBar=findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
    }
    public class myWebClint extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,String url){
            // Every link, redirects included, opens in this WebView rather than in another app.
            view.loadUrl(url);
            // Loaded above: true keeps the WebView from loading it a second time
            return true;


        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            hideprogress();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

    }

    @Override
    public boolean onSupportNavigateUp () {
        // The up arrow acts the same as back.
        onBackPressed();
        return true;
    }
}

/*
 * Shows one book passed in through the launching intent's extras: its name, description and cover
 * image, which is fetched from the image folder URL plus the image file name. A share button sends
 * the name and share link as plain text through the system chooser. bynow opens a web page when
 * the book carries a non-blank buy link, and shows an error toast when it does not or when no app
 * can open the page. All values are read once in onCreate and kept in fields for the click
 * handlers to use later.
 */
package sahib.darbar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.muddzdev.styleabletoast.StyleableToast;
import com.squareup.picasso.Picasso;

public class Book_Details extends AppCompatActivity {

    /**
     * Filled from the intent extras in onCreate; the share listener and bynow read these fields
     * only when clicked, after onCreate has set them.
     */
    String id, name, discription, image, link, sharelink;
    /**
     * Base folder for cover images: the image extra is appended as it stands, so it has to be a
     * bare file name with no leading slash.
     */
    static final String urlAddress = "https://app-server.example/images/books/";

    ImageView imagge;
    TextView ursname, short_discription;
    LinearLayout share;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book__details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        id = getIntent().getExtras().getString("id");
        name = getIntent().getExtras().getString("name");
        discription = getIntent().getExtras().getString("discription");
        image = getIntent().getExtras().getString("image");
        link = getIntent().getExtras().getString("link");
        sharelink = getIntent().getExtras().getString("sharelink");
        getSupportActionBar().setTitle(name +" Details");

        imagge = findViewById(R.id.imagge);
        ursname = findViewById(R.id.ursname);
        share = findViewById(R.id.share);

        short_discription = findViewById(R.id.short_discription);
        Picasso.with(this).load(urlAddress+image).into(imagge);
        ursname.setText(name);
        short_discription.setText(discription);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the name, " :: " and the share link, so a book named X gives
                // "X :: " followed by its link.
                String shareBody = name +" :: " +sharelink;
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                sendIntent.setType("text/plain");
                // The chooser lists every app that accepts plain text, and the user picks one.
                startActivity(Intent.createChooser(sendIntent, "Share using"));
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void bynow(View view){
        String url = link;
        // A missing link is treated as empty, so it takes the same "no link" toast path as a blank
        // one.
        if (url == null){
            url = "";
        }

        // The link only decides whether a page opens at all; once it is non-blank, the fixed
        // server address is the page that gets opened.
        if (url.trim().length()>0){
            try {
                url = "https://app-server.example";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }catch (ActivityNotFoundException e){
                StyleableToast.makeText(getApplicationContext(), "No application can handle this request. \nPlease install a webbrowser",  Toast.LENGTH_LONG, R.style.toastfail).show();
            }
        }else {
            StyleableToast.makeText(getApplicationContext(), "No by link available at this time !", Toast.LENGTH_LONG, R.style.toastfail).show();
        }
    }
}

/*
 * Scans codes with the camera and passes any text containing "uid" to Add_Member as Auto data,
 * while a card in the menu opens Add_Member in Manual mode. Camera permission is checked on each
 * onResume from API 23 up; the ZXingScannerView is created once, replaces the layout, and is
 * started on resume and stopped on pause and destroy. After a code is rejected, the preview is
 * resumed so scanning goes on.
 */
package sahib.darbar;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.muddzdev.styleabletoast.StyleableToast;

import java.sql.Connection;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class Bar_Code extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;
    Connection con;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA=1;
    private static int camId= Camera.CameraInfo.CAMERA_FACING_BACK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar__code);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setTitle("Scan Adhar");
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.registration, menu);
        // The add card sits inside the action view of the action_search item in the registration
        // menu.
        MenuItem menu1 = menu.findItem(R.id.action_search);
        View view = menu1.getActionView();
        CardView notice = view.findViewById(R.id.add);
        notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(Bar_Code.this,Add_Member.class);
                i.putExtra("name", "Manual");
                startActivity(i);
                // finish removes the scanner from the back stack, so Back from Add_Member does not
                // return here.
                finish();
            }
        });
        return true;
    }

    private boolean checkPermission(){
        return ( ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA )== PackageManager.PERMISSION_GRANTED);
    }
    private void requestPermission(){
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }
    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                // The first granted resume swaps the layout for the scanner view; later resumes
                // reuse it.
                if (scannerView == null) {
                    scannerView = new ZXingScannerView(this);
                    setContentView(scannerView);
                }
                // The handler is set before the camera starts so the first decoded code reaches
                // handleResult.
                scannerView.setResultHandler(this);
                scannerView.startCamera();
            } else {
                // After the system dialog closes the activity resumes and this method runs again,
                // starting the camera if access was granted.
                requestPermission();
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Frees the camera while another screen or app is in front: onResume starts it again
        if (scannerView != null) {
            scannerView.stopCamera();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The scanner view exists only once camera permission was granted
        if (scannerView != null) {
            scannerView.stopCamera();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // Empty results, as from an interrupted request, fall through to break with
                // nothing done.
                if (grantResults.length > 0) {
                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (cameraAccepted){
                        Toast.makeText(getApplicationContext(), "Permission Granted, Now you can access camera", Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(getApplicationContext(), "Permission Denied, You cannot access and camera", Toast.LENGTH_LONG).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // True when the user denied without choosing not to be asked again; OK
                            // then asks once more.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                showMessageOKCancel("You need to allow access to both the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                                                            REQUEST_CAMERA);
                                                }
                                            }
                                        });
                                return;
                            }
                        }
                    }
                }
                break;
        }
    }
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(Bar_Code.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void handleResult(Result rawResult) {
        // Card data is recognized only by containing "uid"; the full text is passed as the "data"
        // extra for Add_Member's parser.
        String result = rawResult.getText();
        if (result.contains("uid")) {
            Intent intent = new Intent(this, Add_Member.class);
            intent.putExtra("name", "Auto");
            intent.putExtra("data", result);
            startActivity(intent);
            finish();
        }
        else {
            StyleableToast.makeText(getApplicationContext(), "Invalid Adhar Barcode: Please manually add member", Toast.LENGTH_LONG, R.style.toastfail).show();
            // The scanner stops after each result: this lets it read the next code
            scannerView.resumeCameraPreview(this);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}

/*
 * Scans a QR code with the camera. When the decoded text contains "Sahib Darbar Seva Sansthan", it
 * opens the Booking screen with that text as the "data" extra and closes itself. On Android 6 and
 * later, onResume checks camera permission each time: when access is granted it builds the scanner
 * view once, makes it the content view and starts the camera, and otherwise it asks for access.
 * onPause and onDestroy stop the camera. When the user denies access but may still be asked, the
 * permission result handler explains why and asks again.
 */
package sahib.darbar;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.muddzdev.styleabletoast.StyleableToast;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class Booking_Qr extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView scannerView;
    private static final int REQUEST_CAMERA = 1;
    private static int camId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar__code);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setTitle("Scan Booking QR");
    }


    private boolean checkPermission() {
        return (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                // The view is built on first use and reused on later resumes, so setContentView
                // swaps out the layout only once.
                if (scannerView == null) {
                    scannerView = new ZXingScannerView(this);
                    setContentView(scannerView);
                }
                scannerView.setResultHandler(this);
                scannerView.startCamera();
            } else {
                // The permission dialog pauses this activity, so onResume runs again when it
                // closes and starts the camera if access was given.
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
    public void onDestroy() {
        super.onDestroy();
        // The scanner view exists only once camera permission was granted
        if (scannerView != null) {
            scannerView.stopCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // An empty result array means the request was cancelled, so nothing is shown.
                if (grantResults.length > 0) {
                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (cameraAccepted) {
                        Toast.makeText(getApplicationContext(), "Permission Granted, Now you can access camera", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Permission Denied, You cannot access and camera", Toast.LENGTH_LONG).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // This is true only when the user denied access but the system still
                            // allows asking again; after a permanent denial no dialog appears and
                            // the camera stays off.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                showMessageOKCancel("You need to allow access to both the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    // Asking again with the same request code brings the
                                                    // answer back into this method.
                                                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                                                }
                                            }
                                        });
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Cancel has no listener, so it only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(Booking_Qr.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void handleResult(Result rawResult) {
        // Called with the decoded text of each code the scanner reads.
        String rading = rawResult.getText();
        if (rading.contains("Sahib Darbar Seva Sansthan")){
            Intent intent = new Intent(Booking_Qr.this, Booking.class);
            // Booking receives "Instant" as the name extra and the raw scanned text as the data
            // extra.
            intent.putExtra("name", "Instant");
            intent.putExtra("data", rading);
            startActivity(intent);
            finish();
        }else {
            StyleableToast.makeText(getApplicationContext(), "Invalid Adhar Barcode: Please manually add member",  Toast.LENGTH_LONG, R.style.toastfail).show();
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

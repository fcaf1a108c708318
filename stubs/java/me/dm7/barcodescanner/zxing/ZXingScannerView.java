/*
 * Stand-in for me.dm7.barcodescanner's ZXingScannerView, a camera preview that decodes barcodes;
 * no registry serves it for AndroidX. There is no camera here: a scan reaches the activity through
 * its ResultHandler.handleResult, which a test calls as the scanner would.
 */
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.view.View;

import com.google.zxing.Result;

public class ZXingScannerView extends View {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
    }

    public void startCamera() {
    }

    public void stopCamera() {
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
    }
}

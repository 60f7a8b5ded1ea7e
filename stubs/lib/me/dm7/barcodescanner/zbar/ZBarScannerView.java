package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ZBar camera scanner view (me.dm7.barcodescanner:zbar), whose native zbar/iconv
 * libraries don't load on this host. There is no camera: the view is a plain dark viewfinder, and a
 * code reaches the result handler only through {@link #scan(String)}, which nothing in the app calls
 * (a test's own call stands for the camera reading a code).
 */
public class ZBarScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result result);
    }

    private ResultHandler resultHandler;
    private boolean cameraStarted;

    public ZBarScannerView(Context context) {
        this(context, null);
    }

    public ZBarScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(34, 34, 34));
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        cameraStarted = false;
    }

    public void setFlash(boolean flag) {
    }

    /** The camera reads a code: it goes to the result handler while the camera is started. */
    public void scan(String contents) {
        if (cameraStarted && resultHandler != null) {
            Result result = new Result();
            result.setContents(contents);
            resultHandler.handleResult(result);
        }
    }
}

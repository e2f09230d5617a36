/*
 * Shows a camera barcode scanner with a moving scan line, a torch toggle and a way to pick an
 * image from the gallery. The first decoded text goes back to the caller as the ScanResult extra
 * with RESULT_OK. Camera scanning uses a single-decode callback, while a picked image is loaded as
 * a bitmap and decoded with ZXing's MultiFormatReader. Both paths end in handleScanResult, which
 * finishes the activity. isFlashOn keeps the torch and the button text in step, and scanHandler
 * holds the delayed resume that onDestroy clears.
 */
package com.tencent.qcloud.tuikit.timcommon.component.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.R;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.util.PermissionHelper;

import java.io.IOException;
import java.util.List;

public class ScanActivity extends BaseLightActivity {

    private static final int REQUEST_CODE_ALBUM = 1001; // 相册request code
    private DecoratedBarcodeView barcodeView;
    private Button                btnFlashlight;
    private ImageButton           btnBack, albumIb;
    private View scanLine; // 扫描线
    private boolean isFlashOn = false;
    /**
     * Created while the activity is built on the main thread, so posted tasks run on the main
     * thread.
     */
    private Handler scanHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        initView();
        // decodeSingle reports one decoded result and then stops decoding.
        setupScanner();
        startScanLineAnimation();
    }

    private void initView() {
        barcodeView = findViewById(R.id.barcode_scanner);
        scanLine = findViewById(R.id.scan_line);
        btnFlashlight = findViewById(R.id.btn_flashlight);
        btnBack = findViewById(R.id.btn_back);
        albumIb = findViewById(R.id.album_ib);

        btnBack.setOnClickListener(v -> finish());
        btnFlashlight.setOnClickListener(v -> switchFlashlight());
        albumIb.setOnClickListener(v -> openAlbum());
    }

    private void setupScanner() {
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // Results without text are ignored.
                if (result.getText() != null) {
                    handleScanResult(result.getText());
                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {}
        });
    }

    private void startScanLineAnimation() {
        // Moves the line from the top of its parent down by the parent's full height, with no
        // sideways move.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1f);

        // Each sweep lasts 2000 ms and restarts from the top.
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(animation);
    }

    private void switchFlashlight() {
        // Each branch flips the torch, and the text and icon name the action the next tap will
        // take.
        if (isFlashOn) {
            barcodeView.setTorchOff();
            btnFlashlight.setText("打开手电筒");
            btnFlashlight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.baseline_flashlight_off_24, 0, 0, 0);
            isFlashOn = false;
        } else {
            barcodeView.setTorchOn();
            btnFlashlight.setText("关闭手电筒");
            btnFlashlight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.baseline_flashlight_on_24, 0, 0, 0);
            isFlashOn = true;
        }
    }

    private void openAlbum() {
        // The gallery opens only after storage permission is granted; the picked image returns in
        // onActivityResult under REQUEST_CODE_ALBUM.
        PermissionHelper.requestPermission(PermissionHelper.PERMISSION_STORAGE,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        );
                        startActivityForResult(intent, REQUEST_CODE_ALBUM);
                    }

                    @Override
                    public void onDenied() {
                        ToastUtil.toastShortMessage("需要相册权限才能选择图片");
                    }
                });
    }

    private void handleScanResult(String result) {
        // Camera decoding is paused before the result is shown; finish() follows at once, and
        // onDestroy drops the delayed resume if it has not yet run.
        barcodeView.pause();
        Toast.makeText(this, "扫描结果: " + result, Toast.LENGTH_LONG).show();
        scanHandler.postDelayed(() -> barcodeView.resume(), 2000);
        // 返回扫描结果
        Intent intent = new Intent();
        intent.putExtra("ScanResult", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data are ignored.
        if (requestCode == REQUEST_CODE_ALBUM && resultCode == RESULT_OK && data != null) {
            decodeQRCodeFromUri(data.getData());
        }
    }

    private void decodeQRCodeFromUri(Uri uri) {
        try {
            // An unreadable URI throws IOException, which is caught below and shown as a toast.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            String result = decodeQRCode(bitmap);
            if (result != null) {
                handleScanResult(result);
            } else {
                Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
        }
    }

    private String decodeQRCode(Bitmap bitmap) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One int per pixel, filled row by row with stride width; a 1080 by 1920 image needs
            // 2,073,600 ints.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            // RGBLuminanceSource turns the ARGB pixels into brightness, and HybridBinarizer turns
            // that into black and white for the reader.
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

            // decode throws when no code is found, and the catch turns that into null, which the
            // caller reports as no QR code.
            Result result = new MultiFormatReader().decode(binaryBitmap);
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including the first start after onCreate, so the
        // camera restarts after each onPause.
        barcodeView.resume();
    }

    @Override
    protected void setTopbar() {
        setTopPadding(findViewById(R.id.top_bar));
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
        // The torch is switched off whenever the activity leaves the foreground, and the button
        // follows.
        if (isFlashOn) {
            switchFlashlight();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending resume, so it does not run after the activity is destroyed.
        scanHandler.removeCallbacksAndMessages(null);
    }
}

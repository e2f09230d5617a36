/*
 * Tests the ID-card photo step of the wallet. openWallet verifies the user's real name and
 * registers a camera app for image capture. It then opens the wallet, from which the upload screen
 * is reached. takePhoto plays the part of both the camera and the crop app. It writes JPEGs to the
 * files behind the content URIs the screen passes, then answers each screen with a result.
 * showsPhoto tells a real photo from the placeholder by comparing drawable constant states. The
 * FileProvider root cache is cleared before each test so URIs resolve into that test's own
 * directories. Further cases cover a cancelled camera, a missing crop app, and two uploads that
 * overlap.
 */
package com.tencent.qcloud.tim.demo.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.main.MainActivity;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

public class UploadIdcardTest extends ProfileTestBase {
    /**
     * The storage and camera permissions the upload screen asks for; the first test expects
     * exactly these three requested.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    /** FileProvider keeps the roots of the first test's app directories; each test has new ones. */
    @Before
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void idCardPhotosAreTakenUploadedAndSubmittedThenWalletSaysDone() throws Exception {
        MyWalletActivity wallet = openWallet();
        UploadIdcardActivity upload = click(wallet, R.id.supply_card_pic_ll, UploadIdcardActivity.class);
        upload.findViewById(R.id.idcard_front_iv).performClick();
        // the permission dialog: the user allows all three
        assertEquals(3, shadowOf(upload).getLastRequestedPermission().requestedPermissions.length);
        // Granting in the shadow application makes later permission checks pass; the result
        // callback itself is delivered by hand on the next line.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        upload.onRequestPermissionsResult(123, PERMISSIONS, new int[] {GRANTED, GRANTED, GRANTED});
        // Waits until the front view shows the uploaded photo instead of the placeholder.
        takePhoto(upload, R.id.idcard_front_iv);
        upload.findViewById(R.id.idcard_back_iv).performClick();
        takePhoto(upload, R.id.idcard_back_iv);
        upload.findViewById(R.id.idcard_upload_tv).performClick();
        waitUntil(upload::isFinishing);
        assertEquals("上传成功", latestToast());
        // The screen reports RESULT_OK to its caller when it finishes after a successful upload.
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        // The wallet is handed that same result, so its card status row updates to done.
        shadowOf(wallet).receiveResult(new Intent(wallet, UploadIdcardActivity.class), Activity.RESULT_OK, null);
        assertEquals("已完成", ((TextView) wallet.findViewById(R.id.card_supply_status_tv)).getText().toString());

        // A freshly opened wallet must also show done, which it gets asynchronously, hence the
        // wait.
        MyWalletActivity again = click(mainScreen.get(), R.id.profile_wallet_iv, MyWalletActivity.class);
        TextView state = again.findViewById(R.id.card_supply_status_tv);
        waitUntil(() -> "已完成".equals(state.getText().toString()));
    }

    @Test
    public void cancelledCameraUploadsNothingAndEachPhotoKeepsItsSide() throws Exception {
        // Granted up front, so the first tap goes straight to the camera without a permission
        // request.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        UploadIdcardActivity upload = click(openWallet(), R.id.supply_card_pic_ll, UploadIdcardActivity.class);
        upload.findViewById(R.id.idcard_front_iv).performClick();
        Intent camera = shadowOf(upload).getNextStartedActivity();
        // Cancelling the camera must not start the crop step.
        shadowOf(upload).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(upload).getNextStartedActivity());
        // a device without a crop app: the user is told, nothing is uploaded
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        upload.findViewById(R.id.idcard_front_iv).performClick();
        // The camera answers OK without any photo written; the test expects the crop failure
        // toast.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(latestToast().startsWith("图片裁剪失败"));
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(false);

        // the back is tapped before the front's upload has answered
        upload.findViewById(R.id.idcard_front_iv).performClick();
        // 0 skips the wait, so the back is tapped while the front's upload is still pending.
        takePhoto(upload, 0);
        upload.findViewById(R.id.idcard_back_iv).performClick();
        // The front's reply must still land in the front view, not in the back one tapped
        // meanwhile.
        waitUntil(() -> showsPhoto(upload, R.id.idcard_front_iv));
        takePhoto(upload, R.id.idcard_back_iv);
        upload.findViewById(R.id.idcard_upload_tv).performClick();
        waitUntil(upload::isFinishing);
        assertEquals("上传成功", latestToast());
    }

    /** Real-name verified through the form, then the profile's wallet icon. */
    private static MyWalletActivity openWallet() throws Exception {
        MainActivity main = openProfileTab();
        RealNameAuthActivity form = click(main, R.id.profile_realname_ll, RealNameAuthActivity.class);
        fillRealName(form, "张三", "11010519491231002X");
        form.findViewById(R.id.auth_btn_tv).performClick();
        waitUntil(form::isFinishing);
        backToMain();
        // Registers a resolvable camera app for image capture, which keeps the capture intent
        // valid while checkActivities is on.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera());
        return click(main, R.id.profile_wallet_iv, MyWalletActivity.class);
    }

    /**
     * Package and class names only need to form an activity that resolves; nothing is ever
     * launched from them.
     */
    private static ResolveInfo camera() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.camera";
        info.activityInfo.name = "com.example.camera.Capture";
        return info;
    }

    /**
     * Stands in for the camera app (writes the photo to the screen's content URI) and for the crop
     * app (writes the cropped picture to its output URI); answers both screens. Then waits until
     * the upload's reply shows the photo in the view shownIn (0: no wait).
     */
    private static void takePhoto(UploadIdcardActivity upload, int shownIn) throws Exception {
        Intent camera = shadowOf(upload).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Maps the content URI back to a file by its last segment under the app's external files
        // directory.
        File photoFile = new File(upload.getExternalFilesDir(null), photo.getLastPathSegment());
        // The screen must have created the output file before starting the camera.
        assertTrue(photoFile.exists());
        try (OutputStream out = new FileOutputStream(photoFile)) {
            // A blank 640×480 image stands for the photo the camera would save.
            jpeg(640, 480, out);
        }
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = shadowOf(upload).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Cross-multiplies so the output size keeps the requested aspect; for example aspect 16:10
        // with output 320×200 gives 16×200 = 10×320 = 3200.
        assertEquals(crop.getIntExtra("aspectX", 0) * crop.getIntExtra("outputY", 0),
                crop.getIntExtra("aspectY", 0) * crop.getIntExtra("outputX", 0));
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File croppedFile = new File(upload.getExternalFilesDir(null), cropped.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(croppedFile)) {
            // The cropped image is written at the output size the crop intent asked for.
            jpeg(crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), out);
        }
        shadowOf(upload).receiveResult(crop, Activity.RESULT_OK, null);
        // Callers pass 0 when the upload reply must not be awaited.
        if (shownIn != 0) {
            waitUntil(() -> showsPhoto(upload, shownIn));
        }
    }

    /**
     * Drawables loaded from the same resource share a ConstantState, so a different one means the
     * view shows something other than the placeholder.
     */
    private static boolean showsPhoto(Activity screen, int imageViewId) {
        return ((ImageView) screen.findViewById(imageViewId)).getDrawable().getConstantState()
                != screen.getDrawable(R.drawable.ic_idcard_shape).getConstantState();
    }

    private static void jpeg(int width, int height, OutputStream out) {
        assertNotNull(out);
        // Encodes a new bitmap of the given size as JPEG at quality 80 into out.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
    }
}

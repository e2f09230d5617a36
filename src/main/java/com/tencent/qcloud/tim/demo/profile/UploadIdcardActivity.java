/*
 * Lets the user photograph the front and back of an ID card, crop each shot, upload each image,
 * and then submit both returned URLs. Tapping a card image records the side in mCurrentIndex and
 * opens the camera, which writes into mTempFile. The camera result starts a crop that overwrites
 * that same file. The crop result uploads the file, and a non-empty reply is kept as mFrontUrl or
 * mBackUrl while the image is shown on that side. The confirm button sends both URLs only once
 * both are set, then returns RESULT_OK. When permissions are missing, capture stops and resumes
 * from onRequestPermissionsResult once every permission is granted.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;
import com.tencent.qcloud.tuikit.timcommon.util.FileProvider;
import com.tencent.qcloud.tuikit.timcommon.util.FileUtil;
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil;

import java.io.File;
import java.util.UUID;

public class UploadIdcardActivity extends BaseLightActivity implements View.OnClickListener{
    private static final String TAG = "UploadIdcardActivity";
    private ImageView mFrontIv,mBackIv;
    private TextView mUploadTv;
    private TitleBarLayout mTitleBarLayout;
    /**
     * Request codes that tell the camera, crop and permission results apart in the callbacks
     * below.
     */
    private static final int REQUEST_CODE_PHOTO = 111;
    private static final int REQUEST_CODE_CAPTURE = 112;
    private static final int REQ_STORAGE_PERMISSION = 123;
    /**
     * Stays -1 until a card image is tapped; 0 means front and 1 means back, and it is read when
     * an upload starts.
     */
    private int mCurrentIndex=-1;
    /**
     * Pixel sizes used as both the crop aspect ratio and the crop output size.
     */
    private int mWidth,mHeight;
    /**
     * Holds the camera output, which the crop then overwrites in place and which is then uploaded;
     * each capture replaces it with a new file.
     */
    private File mTempFile;
    public static final int REQUEST_CODE_CROP = 222;
    /**
     * URLs returned by the upload endpoint; doUpload refuses to submit until both are non-empty.
     */
    private String mFrontUrl,mBackUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_idcard);
        initView();
        initActionBar();
    }

    private void initView() {
        setTopPadding(findViewById(R.id.root_view));
        mTitleBarLayout = findViewById(R.id.idcard_title_bar);
        mFrontIv = findViewById(R.id.idcard_front_iv);
        mBackIv = findViewById(R.id.idcard_back_iv);
        mUploadTv = findViewById(R.id.idcard_upload_tv);
        mFrontIv.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        mUploadTv.setOnClickListener(this);
        // 250 by 170 dp converted to pixels, so the crop ratio is 250:170 whatever the screen
        // density.
        mWidth = ScreenUtil.dip2px(250);
        mHeight = ScreenUtil.dip2px(170);
    }

    private void initActionBar() {
        mTitleBarLayout.getRightIcon().setVisibility(View.GONE);
        mTitleBarLayout.setTitle("上传身份证", ITitleBarLayout.Position.MIDDLE);
        mTitleBarLayout.setOnLeftClickListener(this);
    }

    private void selectFile() {
        if (!checkStoragePermission()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
        startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    /**
     * 调用系统相机
     */
    private void capturePhoto() {
        try {
            if (!checkStoragePermission()) {
                return;
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Without this check, a device with no camera app would make startActivityForResult
            // throw; here it gets a toast instead.
            if (intent.resolveActivity(getPackageManager()) != null) {
                // A random name gives every capture its own file, so a retake never reuses the
                // previous side's image.
                mTempFile = FileUtil.createFile(UUID.randomUUID() + ".jpg");
                Uri uri = FileProvider.getUriForFile(this, "com.mengyuAhead.YunXinchat.timcommon.fileprovider", mTempFile);
                // With EXTRA_OUTPUT the camera writes the full image to the file instead of
                // returning a thumbnail, which is why onActivityResult ignores the returned
                // Intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, REQUEST_CODE_CAPTURE);
            } else {
                ToastUtil.toastShortMessage("没有检测到相机");
            }
        } catch (Exception e) {
            // Failures such as file or URI creation are only logged, so the user sees nothing
            // happen.
            Log.d(TAG, "capturePhoto() called" + " e = " + e);
        }
    }

    public void startPhotoZoom() {
        try {
            Context appCxt = TUIConfig.getAppContext();
            // The same content URI serves as crop input and as EXTRA_OUTPUT, so the cropped result
            // replaces the photo in mTempFile.
            Uri uri = FileProvider.getUriForFile(TUIConfig.getAppContext(), "" + appCxt.getApplicationInfo().packageName + ".timcommon.fileprovider", mTempFile);
            Intent intent = new Intent("com.android.camera.action.CROP");
            //com.android.camera.action.CROP这个action是用来裁剪图片用的
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            // Aspect and output use the same numbers, so the crop box keeps the 250:170 shape and
            // the output has exactly that size.
            intent.putExtra("aspectX", mWidth);
            intent.putExtra("aspectY", mHeight);
            intent.putExtra("outputX", mWidth);
            intent.putExtra("outputY", mHeight);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra("noFaceDetection", true);

            // These grants let the external crop app read the photo and write the result through
            // the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The cropped image comes back through the file only, not as a bitmap extra.
            intent.putExtra("return-data", false);

            //指定裁剪完成以后的图片所保存的位置
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, REQUEST_CODE_CROP);
        } catch (Exception e) {
            // This also catches the case where no app handles the crop action.
            ToastUtil.toastLongMessage("图片裁剪失败：" + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or crop leaves the URLs and the shown images unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The chain is capture, then crop, then upload; only the crop result triggers an upload.
        if (requestCode == REQUEST_CODE_CAPTURE){
            startPhotoZoom();
        } else if(requestCode == REQUEST_CODE_CROP){
            if(mTempFile != null){
                uploadFile(mTempFile.getPath());
            }
        }
    }

    /**
     * 开始上传图片
     */
    private void uploadFile(String filePath) {
        System.out.println("############"+mTempFile.length());
        // The side and the file are those of this upload: the user may start the other side's
        // photo before the reply arrives.
        final int index = mCurrentIndex;
        final File file = mTempFile;
        new UploadIdcardFileRequest(this, file).schedule(true, new RequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty reply is dropped silently: no URL is stored and the image is not shown.
                if (!TextUtils.isEmpty(result)){
                    // An index of -1 matches neither branch, so the result is discarded.
                    if (index == 0){
                        mFrontUrl = result;
                        setBitmap(mFrontIv, file);
                    } else if (index == 1){
                        mBackUrl = result;
                        setBitmap(mBackIv, file);
                    }
                }
            }

            @Override
            public void onFailed(Throwable t) {
                ToastUtil.toastLongMessage(t.getMessage());
            }
        });
    }

    private void setBitmap(ImageView iv, File file){
        if (file == null) return;
        // decodeFile returns null for a missing or undecodable file, and then the view keeps its
        // old image.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        // The title bar's left group acts as back and closes the screen without a result.
        if (v == mTitleBarLayout.getLeftGroup()) {
            finish();
        } else if (v == mFrontIv){
            // The side is set before capturing so that a permission prompt followed by a retry
            // still uploads to the right side.
            mCurrentIndex = 0;
            capturePhoto();
        } else if (v == mBackIv){
            mCurrentIndex = 1;
            capturePhoto();
        } else if (v == mUploadTv){
            doUpload();
        }
    }

    /**
     * 确认
     */
    private void doUpload(){
        // Both sides must have uploaded successfully before the final request is sent.
        if (TextUtils.isEmpty(mFrontUrl) || TextUtils.isEmpty(mBackUrl)){
            ToastUtil.toastShortMessage("请确认人像面和国徽面都已选择");
            return;
        }
        new SupplyCardPicRequest(this, "","",mFrontUrl,mBackUrl).schedule(true, new RequestListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                ToastUtil.toastShortMessage("上传成功");
                // Tells the calling screen that the card pictures were submitted.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(Throwable t) {
                ToastUtil.toastShortMessage(t.getMessage());
            }
        });
    }

    private boolean checkStoragePermission() {
        // All three permissions must already be granted; if any is missing, all three are
        // requested together.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // We don't have permission so prompt the user
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                REQ_STORAGE_PERMISSION);
        // The caller stops here, and capture resumes from onRequestPermissionsResult.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_STORAGE_PERMISSION) {
            // only retry when every permission was granted, otherwise the request repeats endlessly
            if (grantResults == null || grantResults.length == 0) {
                return;
            }
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            // Retries capture for the side stored in mCurrentIndex before the prompt appeared.
            capturePhoto();
        }
    }
}

/*
 * Shows a group's avatar, name and a QR code that encodes the group ID, with a button that saves
 * the code image to the gallery. The GroupInfo arrives as the serializable "groupInfo" extra.
 * onCreate reads it before generateQRCode, which keeps the bitmap in the qrCode field that the
 * save click reads later. Without group info, the avatar and name stay unset and no code is drawn.
 */
package com.tencent.qcloud.tuikit.tuigroup.classicui.page;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.util.GallerySaveUtils;
import com.tencent.qcloud.tuikit.timcommon.util.QRCodeUtils;
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil;
import com.tencent.qcloud.tuikit.timcommon.util.TUIUtil;
import com.tencent.qcloud.tuikit.tuigroup.R;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;

public class GroupQrCodeActivity extends BaseLightActivity {
    private TitleBarLayout titleBarLayout;
    private ImageView qrCodeImageView;
    private Bitmap qrCode;
    private GroupInfo groupInfo;
    private ImageView groupAvatar;
    private TextView groupName;
    private TextView saveQrCode;

    @Override
    protected void setTopbar() {
        // Pads the root view at the top in place of the base class's top bar handling.
        setTopPadding(findViewById(R.id.root_view));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_qr_code);

        // 初始化控件
        titleBarLayout = findViewById(R.id.group_qr_code_title_bar);
        qrCodeImageView = findViewById(R.id.qr_code_image);
        groupAvatar = findViewById(R.id.group_avatar_iv);
        groupName = findViewById(R.id.group_name_tv);
        saveQrCode = findViewById(R.id.save_qr_code);

        // 设置标题
        titleBarLayout.setTitle(getString(R.string.group_qr_code), ITitleBarLayout.Position.MIDDLE);

        // 获取群信息
        groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        if (groupInfo != null) {
            // 加载群头像
            int faceRadius = ScreenUtil.dip2px(5);
            // The placeholder icon is chosen by group type and is shown when the face URL gives no
            // image.
            GlideEngine.loadUserIcon(groupAvatar, groupInfo.getFaceUrl(),
                TUIUtil.getDefaultGroupIconResIDByGroupType(this, groupInfo.getGroupType()), faceRadius);
            // 设置群名
            groupName.setText("群聊：" + groupInfo.getGroupName());
        }


        // 设置点击事件
        setClickListener();

        // 生成二维码
        generateQRCode();
    }

    private void setClickListener() {
        // 返回按钮点击事件
        titleBarLayout.getLeftIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 保存按钮点击事件
        saveQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 保存二维码到相册
                GallerySaveUtils.saveBitmapToGallery(GroupQrCodeActivity.this, qrCode, "my_qr_code.png");
            }
        });
    }

    /**
     * The code encodes only the group ID, so this must run after groupInfo is read from the
     * intent. Without groupInfo no code is drawn.
     */
    private void generateQRCode() {
        if (groupInfo == null) {
            return;
        }
        // 使用QRCodeUtils工具类生成二维码
        qrCode = QRCodeUtils.generateQRCode(groupInfo.getId());
        qrCodeImageView.setImageBitmap(qrCode);
    }
}

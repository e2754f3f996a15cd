/*
 * Fills the avatar, nickname and ID from the TGUserCenter JSON in the "extra" string. From here
 * the user can change the nickname or avatar, or open the Alipay and WeChat screens. A new
 * nickname comes back from NicknameActivity through onActivityResult. A new avatar is picked with
 * ACTION_GET_CONTENT, decoded small by readHead and decode, and sent by uploadHead as Base64 PNG.
 */
package com.dallelix.wztt.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dallelix.wztt.App;
import com.dallelix.wztt.R;
import com.dallelix.wztt.http.TGHttpClient;
import com.dallelix.wztt.http.TGResponseHandler;
import com.dallelix.wztt.model.TGUserCenter;
import com.dallelix.wztt.todaynews.base.BaseActivity;
import com.dallelix.wztt.todaynews.utils.ImageLoaderUtils;
import com.dallelix.wztt.utils.TGAppHelper;
import com.dallelix.wztt.utils.TGGlobal;
import com.dallelix.wztt.utils.TGUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Personal info from the user-center JSON in "extra": avatar, nickname and ID. A change sets
 * RESULT_OK so that the caller reloads the user data.
 */
public class PersonInfoActivity extends BaseActivity {

    /**
     * Request codes that let onActivityResult tell the nickname reply from the picked image.
     */
    private static final int REQUEST_NICKNAME = 1;
    private static final int REQUEST_IMAGE = 2;
    /** Longest side of the uploaded avatar, in pixels. */
    private static final int HEAD_SIZE = 200;

    private TextView mBack;
    private CircleImageView mHeadImage;
    private RelativeLayout mRLHead;
    private RelativeLayout mRLNickname;
    private RelativeLayout mRLAlipay;
    private RelativeLayout mRLWechat;
    private TextView mNickname;
    private TextView mUid;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_person_info);
    }

    @Override
    protected void bindViews() {
        mBack = get(R.id.text_back);
        mHeadImage = get(R.id.iv_head);
        mRLHead = get(R.id.rl_head);
        mRLNickname = get(R.id.rl_nickname);
        mRLAlipay = get(R.id.rl_alipay);
        mRLWechat = get(R.id.rl_wechat);
        mNickname = get(R.id.tv_nickname);
        mUid = get(R.id.tv_uid);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        App.getInstance().addActivity(this);
        try {
            // Any failure here, such as a missing extra or bad JSON, is caught and leaves the
            // views as the layout set them.
            TGUserCenter data = TGUtils.defaultGson().fromJson(getIntent().getStringExtra("extra"), TGUserCenter.class);
            mNickname.setText(data.getNickname());
            // Concatenation turns the id into text, so setText never treats it as a string
            // resource id.
            mUid.setText("" + data.getUid());
            // The avatar is loaded only for a non-empty address; otherwise the layout's picture
            // stays.
            if (data.getHeadimgurl() != null && !data.getHeadimgurl().equals("")) {
                ImageLoaderUtils.displayAvatar(data.getHeadimgurl(), mHeadImage);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void setListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRLHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any app that returns image content can answer, and its Uri arrives in
                // onActivityResult.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_IMAGE);
            }
        });

        mRLNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PersonInfoActivity.this, NicknameActivity.class);
                startActivityForResult(intent, REQUEST_NICKNAME);
            }
        });

        mRLAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PersonInfoActivity.this, AlipayActivity.class);
                startActivity(intent);
            }
        });

        mRLWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PersonInfoActivity.this, WechatActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The nickname screen reports a change with result code 10, not RESULT_OK, and puts the
        // new name in the "nickname" extra.
        if (requestCode == REQUEST_NICKNAME && resultCode == 10 && data != null) {
            mNickname.setText(data.getStringExtra("nickname"));
            setResult(RESULT_OK);
        } else if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // Reading and upload share one catch. A decode failure, or a null bitmap failing
                // inside readHead, therefore ends in the read-failure toast.
                uploadHead(readHead(data.getData()));
            } catch (Exception e) {
                TGAppHelper.showToastShort("图片读取失败");
            }
        }
    }

    /**
     * Reads the picked image, sampled down and scaled so that its longest side is HEAD_SIZE at most.
     */
    private Bitmap readHead(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes bounds only, filling outWidth and outHeight without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        decode(uri, options);
        // For a 1000 by 500 image, 1000 / 200 = 5. The decoder rounds the sample size down to a
        // power of two, 4, and yields 250 by 125, which the scaling below brings to 200 by 100. An
        // image whose longest side is under 400 pixels keeps sample size 1.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / HEAD_SIZE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(uri, options);
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // A 1600 by 1200 image is sampled by 8 to 200 by 150 and skips this step.
        if (longest > HEAD_SIZE) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * HEAD_SIZE / longest,
                    bitmap.getHeight() * HEAD_SIZE / longest, true);
        }
        return bitmap;
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        // Each pass opens its own stream because a decode consumes it. The finally block closes
        // the stream even when decoding throws.
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * The bitmap is final so the callback can show it once the upload succeeds.
     */
    private void uploadHead(final Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect. NO_WRAP keeps the Base64 text on a
        // single line for the form field.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        Map<String, String> map = new HashMap<>();
        map.put("uid", TGGlobal.uid());
        map.put("token", TGGlobal.TOKEN());
        map.put("headimg", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        showProgressDialog();
        TGHttpClient.shareInstance.uploadHeading(map, new TGResponseHandler<String>() {
            @Override
            public void onComplete(int code, String msg, String data) {
                TGAppHelper.showToastShort(msg);
                if (code == TGGlobal.SUCCESS) {
                    // the new picture is shown as picked, since its address stays the same
                    mHeadImage.setImageBitmap(bitmap);
                    setResult(RESULT_OK);
                }
                // The dialog is dismissed for both outcomes.
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page statistics start on resume and stop on pause.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}

/*
 * Asks the server to send an SMS code to a phone number. The type constants select the purpose,
 * and the image captcha text goes with the request. The whole response is mapped by Gson into
 * SendMsgData, from which ForgetPwdActivity takes the messageId.
 */
package com.tencent.qcloud.tim.demo.login;

import android.content.Context;

import com.google.gson.Gson;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCaptchaRequest extends BaseRequest<SendMsgData> {

    private String phoneNumber;
    private int type;//0登录，1注册，2修改密码
    private String phoneAreaPrefix;//手机号区号
    private String captcha;

    public static final int TYPE_LOGIN = 0;
    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_MODIFY_PWD = 2;

    public GetCaptchaRequest(Context context, String phoneNumber, int type, String phoneAreaPrefix, String captcha) {
        super(context);
        this.phoneNumber = phoneNumber;
        this.type = type;
        this.phoneAreaPrefix = phoneAreaPrefix;
        this.captcha = captcha;
    }

    @Override
    protected String body() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("phoneNumber", phoneNumber);
        object.put("type", type);
        object.put("phoneAreaPrefix", phoneAreaPrefix);
        // ForgetPwdActivity passes the image captcha text here, not an SMS code.
        object.put("captcha", captcha);
        return object.toString();
    }

    @Override
    protected SendMsgData result(JSONObject jsonObject) throws Exception {
        // The response is turned back into a string for Gson; JSON fields with no matching member
        // in SendMsgData are ignored.
        return new Gson().fromJson(jsonObject.toString(), SendMsgData.class);
    }

    @Override
    protected String url() {
        return "/api/v1/third_party/send_msg";
    }
}

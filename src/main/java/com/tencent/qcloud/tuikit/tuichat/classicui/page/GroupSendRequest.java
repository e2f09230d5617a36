/*
 * Builds the server call that sends one message to many users. The constructor captures the
 * sender, the recipient list, a message type and the content. body() serializes them to JSON for
 * the send endpoint, and result() reports success once a response reaches it.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page;

import android.content.Context;
import android.util.Log;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSendRequest extends BaseRequest<Boolean> {

    private String fromUserId;
    private List<String> toUserIds;
    private String msgType;
    private String msgContent;

    /**
     * msgType is the element type string the server is told, such as "TIMTextElem" or
     * "TIMImageElem". For images, msgContent is the uploaded file's URL.
     */
    public GroupSendRequest(Context context, String fromUserId, List<String> toUserIds, String msgType, String msgContent) {
        super(context);
        this.fromUserId = fromUserId;
        this.toUserIds = toUserIds;
        this.msgType = msgType;
        this.msgContent = msgContent;
    }


    @Override
    protected String body() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("fromUserId",fromUserId);
        // The recipient list becomes a JSON array, e.g. ["a","b"].
        jsonObject.put("toUserIds",new JSONArray(toUserIds));
        jsonObject.put("msgType",msgType);
        jsonObject.put("msgContent",msgContent);
        return jsonObject.toString();
    }

    @Override
    protected Boolean result(JSONObject json) throws Exception {
        Log.d("TAG", "result() called with: json = [" + json.toString() + "]");
        // The response content is only logged; whenever the base class hands a parsed response
        // here, the send counts as successful.
        return true;
    }

    @Override
    protected String url() {
        return "/api/v1/im/send_msg";
    }
}

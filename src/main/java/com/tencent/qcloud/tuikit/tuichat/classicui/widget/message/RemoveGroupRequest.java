/*
 * Sends a group id and a sender user id as a JSON body to the remove-group-message endpoint.
 * Whatever the reply contains, it counts as true.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.message;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveGroupRequest extends BaseRequest<Boolean> {
    private String groupId;
    private String senderUserId;

    public RemoveGroupRequest(Context context, String groupId, String senderUserId) {
        super(context);
        this.groupId = groupId;
        this.senderUserId = senderUserId;
    }

    @Override
    protected String body() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("groupId", groupId);
        json.put("senderUserId", senderUserId);
        return json.toString();
    }

    @Override
    protected Boolean result(JSONObject json) throws Exception {
        // The reply body is not read. Any reply the base class hands to this method gives true.
        return true;
    }

    @Override
    protected String url() {
        return "/api/v1/third_party/remove_group_message";
    }
}

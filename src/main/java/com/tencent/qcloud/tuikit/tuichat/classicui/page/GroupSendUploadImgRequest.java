/*
 * File-upload request for the bulk-send image path. The file goes out as the request's file part
 * with an empty JSON body, and the parsed result is the hosted URL read from the response's "data"
 * object.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseFileRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupSendUploadImgRequest extends BaseFileRequest<String> {

  private File file;

  public GroupSendUploadImgRequest(Context context,File file) {
    super(context);
    this.file = file;
  }

  @Override
  protected String body() throws JSONException {
    return new JSONObject().toString();
  }

  @Override
  protected String result(JSONObject json) throws Exception {
    // getJSONObject throws if "data" is missing, which surfaces as an upload failure; a missing
    // "url" inside it yields "".
    return json.getJSONObject("data").optString("url");
  }

  @Override
  protected String url() {
    return "/api/v1/file/upload";
  }

  @Override
  protected File fileBody() throws JSONException {
    return file;
  }

  /**
   * No extra form field accompanies the file, so both the data and its key are null.
   */
  @Override
  protected String uploadData() throws JSONException {
    return null;
  }

  @Override
  protected String uploadDataKey() {
    return null;
  }
}

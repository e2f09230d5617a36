package com.tencent.qcloud.tuikit.timcommon.server.okhttp;

import android.content.Context;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;

/**
 * A request whose body is a multipart upload of fileBody(), under the part name "file", plus the
 * form field uploadDataKey()=uploadData() when both are given. Path, headers, the code check and
 * result() are those of BaseRequest.
 */
public abstract class BaseFileRequest<R> extends BaseRequest<R> {

    protected BaseFileRequest(Context context) {
        super(context);
    }

    protected abstract File fileBody() throws JSONException;

    protected abstract String uploadData() throws JSONException;

    protected abstract String uploadDataKey();

    @Override
    protected RequestBody buildBody() throws Exception {
        File file = fileBody();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
        String data = uploadData();
        String key = uploadDataKey();
        if (data != null && key != null) {
            builder.addFormDataPart(key, data);
        }
        return builder.build();
    }
}

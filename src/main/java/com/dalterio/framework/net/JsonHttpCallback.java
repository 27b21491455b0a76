/*
 * Turns a raw HTTP body into an ApiResponse. The body must be a JSON object with code, msg and
 * data. Code 200 goes to onDataReceived; any other code, a parse error or an empty body goes to
 * onError. Transport failures arrive through onFail and are passed straight on to onError, so a
 * subclass only implements those two methods.
 */
package com.dalterio.framework.net;

import android.text.TextUtils;

import com.dalterio.framework.callback.RSHttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonHttpCallback implements RSHttpCallback {

    /**
     * The same code covers both an empty body and malformed JSON, so onError cannot tell the two
     * apart by the code alone.
     */
    public static final int PARSE_ERROR_CODE = 1001;

    @Override
    public void onSuccess(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject obj = new JSONObject(data);
                ApiResponse response = new ApiResponse();
                // A missing code, msg or data field throws JSONException, which is reported as
                // PARSE_ERROR_CODE. A data field holding an object or array is kept as its JSON
                // text.
                response.code = obj.getInt("code");
                response.msg = obj.getString("msg");
                response.data = obj.getString("data");
                if (response.code == 200) {
                    onDataReceived(response);
                } else {
                    onError(response.code, response.msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onError(PARSE_ERROR_CODE, e.toString());
            }
        } else {
            onError(PARSE_ERROR_CODE, "http response data is null.");
        }
    }

    @Override
    public void onFail(int errCode, String message) {
        onError(errCode, message);
    }

    public abstract void onError(int errno, String errmsg);

    public abstract void onDataReceived(ApiResponse response);
}

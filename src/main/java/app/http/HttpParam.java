/*
 * Collects request parameters in a map and turns them into a URL query string for a GET request.
 */
package app.http;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds request parameters; only params feeds buildQueryString, and handlerMap is never read
 * here.
 */
public class HttpParam {
    public Map<String,Object> handlerMap;
    public Map<String,Object> params;

    public HttpParam() {
        this.handlerMap = new HashMap<>();
        this.params = new HashMap<>();
    }

    // Joins the non-empty params as URL-encoded key=value pairs.
    public String buildQueryString(){
        // Pairs come out in HashMap iteration order, not insertion order; e.g. {name: "a b", id:
        // 7} may yield id=7&name=a+b, since URLEncoder turns a space into +.
        StringBuilder builder = new StringBuilder("");
        int i = 0;
        for(Map.Entry<String,Object> entry:params.entrySet() ){
            String key = entry.getKey();
            Object value = entry.getValue();
            // Null values and values whose toString is empty are skipped before the counter moves,
            // so they add no stray &.
            if(value == null) continue;
            String valueStr = value.toString();
            if("".equals(valueStr)) continue;
            try {
                key = URLEncoder.encode(key,"utf-8");
                valueStr = URLEncoder.encode(valueStr,"utf-8");
                // i counts the pairs already written, so & goes only between pairs.
                if(i > 0)builder.append("&");
                builder.append(key).append("=").append(valueStr);
            } catch (UnsupportedEncodingException e) {
                Log.e("HttpRequest","UnsupportedEncodingException: "+e.getMessage());
            }
            i ++;
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return "HttpParam{" +
                ", mHandlerMap=" + handlerMap +
                ", mParamMap=" + params +
                '}';
    }
}

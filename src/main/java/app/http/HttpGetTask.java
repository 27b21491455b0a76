/*
 * Runs one HTTP GET off the main thread and hands the body back to a LaunchActivity.
 * doInBackground builds the URL from the params array, reads the whole body only on status 200 and
 * returns it. onPostExecute then dispatches the body by action. The action field is set in
 * doInBackground and read in onPostExecute, so the two steps share it through the instance.
 */
package app.http;

import android.os.AsyncTask;
import android.util.Log;

import com.galtania.xxsgz.lorveren_egret.LaunchActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetTask extends AsyncTask {

    public String url;
    public String action;
    public LaunchActivity activity;

    public HttpGetTask(LaunchActivity activity) {
        this.activity = activity;
    }

    // params: base URL, query string, action ("login" or "charge")
    @Override
    public Object doInBackground(Object[] params) {
        String url = (String)params[0]+"?"+(String)params[1];
        action = (String) params[2];
        // Stays empty on a non-200 status or on any exception, so the activity receives "" rather
        // than null in those cases.
        String response="";
        this.url=url;
        try
        {
            URL httpurl = new URL(url);
            Log.d("egretpkg---", "request:"+url);
            HttpURLConnection connection = (HttpURLConnection) httpurl.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setUseCaches(true);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.addRequestProperty("Connection", "Keep-Alive");
            connection.connect();
            int code = connection.getResponseCode();
            if (code == 200)
            {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                byte[] respData = out.toByteArray();
                // Decodes the bytes with the platform default charset.
                response = new String(respData);
                out.close();
                in.close();
            }
            connection.disconnect();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return response;
    }

    // Hands the response to the activity according to the request's action.
    @Override
    public void onPostExecute(Object result) {
        String response = (String) result;
        // Actions other than login and charge match no case, so their response is dropped.
        switch (action){
            case "login":
                activity.handleLoginResponse(response);
                break;
            case "charge":
                activity.startPay(response);
                break;
        }
    }
}

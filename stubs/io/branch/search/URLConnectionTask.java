// Stand-in for the Branch discovery search SDK's HTTP task, which no registry serves here: sends a GET, or a POST
// with a JSON body, off the main thread and hands the JSON answer (null on any failure) to the events on the main
// thread.
package io.branch.search;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class URLConnectionTask extends AsyncTask<Void, Void, JSONObject> {
    public enum TaskType {
        GET,
        POST
    }

    public interface IURLConnectionEvents {
        void onResult(JSONObject response);
    }

    private final String url;
    private final IURLConnectionEvents events;
    private final JSONObject payload;
    private final TaskType type;

    public URLConnectionTask(String url, IURLConnectionEvents events, JSONObject payload, TaskType type) {
        this.url = url;
        this.events = events;
        this.payload = payload;
        this.type = type;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(type.name());
            if (type == TaskType.POST && payload != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(payload.toString().getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            String body = bytes.toString("UTF-8").trim();
            return body.startsWith("{") ? new JSONObject(body) : new JSONObject();
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        if (events != null) {
            events.onResult(response);
        }
    }
}

/*
 * Callers hand modules to requestAsync or requestAllAsync, which copy the list and run request on
 * ThreadUtil's executor. request builds the body, posts it through post, parses the reply, then
 * calls each module back in list order on that same worker thread. Callbacks run one after
 * another, and an exception from one is logged so the remaining modules still get theirs.
 */
package app.core;

import com.talrobex.framework.utils.FileUtils;
import com.talrobex.framework.utils.ThreadUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sends modules to the config server, one POST per call, on a worker thread. Body:
 * {"modules":[{"name":..,"data":..},..]}. Reply: a JSON object keyed by module name, each value
 * {"errno":..,"data":..} handed to that module's onResult(true, reply). A module without an entry
 * gets onResult(false, null); a failed request (connection, status not 200, bad JSON) gives every
 * module onResult(false, null). The address is the system property config.server.url, read per
 * request, by default this machine.
 */
public class ServerClient {
    private static final String TAG = "ServerClient";
    public static final String URL_PROPERTY = "config.server.url";
    public static final String DEFAULT_URL = "http://localhost:8088/config";
    private static final int TIMEOUT_MS = 15000;

    private static final ServerClient sInstance = new ServerClient();

    public static ServerClient getInstance() {
        return sInstance;
    }

    public void requestAsync(ServerModule module) {
        requestAllAsync(Collections.singletonList(module));
    }

    public void requestAllAsync(List<? extends ServerModule> modules) {
        // The copy keeps later changes to the caller's list out of the batch the worker sends.
        final List<ServerModule> batch = new ArrayList<ServerModule>(modules);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                request(batch);
            }
        });
    }

    private void request(List<ServerModule> modules) {
        JSONObject reply = null;
        try {
            JSONArray list = new JSONArray();
            for (ServerModule module : modules) {
                JSONObject item = new JSONObject();
                item.put("name", module.getModuleName());
                JSONObject data = module.getPostData();
                // A null getPostData is sent as an empty object, so the data field is always
                // present.
                item.put("data", data != null ? data : new JSONObject());
                list.put(item);
            }
            JSONObject body = new JSONObject();
            body.put("modules", list);
            // The property is read per request, so a change takes effect on the next call; reply
            // text that is not a JSON object throws and leaves reply null.
            reply = new JSONObject(post(System.getProperty(URL_PROPERTY, DEFAULT_URL), body.toString()));
        } catch (Exception e) {
            AppLog.error(TAG, e);
        }
        // Runs after the try even on failure, so each list entry gets exactly one callback;
        // onResult's boolean return is not used.
        for (ServerModule module : modules) {
            // optJSONObject gives null for a missing name or a non-object value, which becomes
            // onResult(false, null).
            JSONObject result = reply == null ? null : reply.optJSONObject(module.getModuleName());
            try {
                module.onResult(result != null, result);
            } catch (Throwable t) {
                AppLog.error(TAG, t);
            }
        }
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count: "é" is one char but two
            // bytes.
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            // Any other status, including other 2xx codes, throws and is handled like a network
            // failure.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("config server answered HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                FileUtils.copy(in, buf);
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } finally {
            // Runs on success and on every exception path.
            conn.disconnect();
        }
    }
}

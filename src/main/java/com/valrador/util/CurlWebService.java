/*
 * Posts one JSON command to a configured URL on a background thread and reports the server's reply
 * to a listener on the UI thread. Callers set the URL, command, input map, timeouts and listener
 * before execute(). doInBackground checks the network, resolves a client IP, wraps the session
 * fields and input map into a JSON envelope, and stores the raw reply body. onPostExecute then
 * parses that body and picks one of four listener callbacks. Besides the body, the hasConnection
 * flag is what passes between the two phases: it is false when no network was found or any step
 * threw.
 */
package com.valrador.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valrador.ValraDorApplication;
import com.valrador.model.CurlResponse;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONObject;

/**
 * As an AsyncTask, each instance runs once, so every request needs a new object.
 */
public class CurlWebService extends AsyncTask<String, Void, Void> {
    private String mClassName = getClass().getSimpleName();
    private Context context;
    private ValraDorApplication application;

    /**
     * Set in doInBackground and read in onPostExecute. It stays false if the network check fails
     * or any exception is thrown before the reply is read.
     */
    private boolean hasConnection = false;
    /**
     * All three timeouts are in milliseconds and are read only when doInBackground builds the
     * client, so their setters take effect only if called before execute().
     */
    private int connectTimeout = 10000; // 10 seconds
    private int writeTimeout = 10000; // 10 seconds
    private int readTimeout = 10000; // 10 seconds
    private String url = "";
    private String command = "";
    /**
     * setInputMap keeps the caller's map by reference, so its contents are read when the request
     * is built, not when it is set.
     */
    private Map<String, Object> inputMap = new HashMap<>();

    private String responseBody = "";

    private CurlWebServiceListener curlWebServiceListener;

    public CurlWebService(Context context) {
        // The cast needs the application object itself; passing an Activity or other context
        // throws ClassCastException here.
        this.application = (ValraDorApplication) context;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(final String... params) {
        try {
            NetworkConnection networkConnection = NetworkConnection.getInstance();
            hasConnection = networkConnection.checkConnection();

            // Returning early leaves hasConnection false, so onPostExecute reports
            // onConnectionError with a null response.
            if (!hasConnection) {
                Log.i(mClassName, "No internet connection detected.");
                return null;
            }
            ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .build();

            List<ConnectionSpec> specs = new ArrayList<>();
            specs.add(cs);
            // CLEARTEXT is listed beside the TLS 1.2 spec so plain http URLs are accepted as well
            // as https.
            specs.add(ConnectionSpec.CLEARTEXT);

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectionSpecs(specs)
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .build();

            // public IP, falling back to the local Wi-Fi address
            String IPAddress;
            // The "\\A" delimiter makes the whole reply one token. An empty reply makes next()
            // throw NoSuchElementException, which this catch does not take, so the outer catch
            // ends the task as a connection error.
            try (Scanner s = new Scanner(new URL("https://api.ipify.org").openStream(), "UTF-8").useDelimiter("\\A")) {
                IPAddress = s.next();
            } catch (IOException e1) {
                e1.printStackTrace();

                // The fallback is the device's Wi-Fi address, turned from the int that
                // getIpAddress() returns into a dotted IPv4 string.
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                IPAddress = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
            }

            JsonObject jsonInput = new JsonObject();
            jsonInput.addProperty("command", command);
            jsonInput.addProperty("userID", application.getUserID());
            jsonInput.addProperty("username", application.getUsername());
            jsonInput.addProperty("sessionID", application.getSessionID());
            // A timeout that is zero or negative is sent as an empty string rather than a number.
            jsonInput.addProperty("sessionTimeOut", (application.getSessionTimeOut() > 0) ? String.valueOf(application.getSessionTimeOut()) : "");
            jsonInput.addProperty("source", "Android");
            jsonInput.addProperty("packageName", application.getPackageName());
            jsonInput.addProperty("sourceVersion", 20);
            jsonInput.addProperty("language", application.getLanguage());
            jsonInput.addProperty("userAgent", application.getUserAgent());
            jsonInput.addProperty("type", Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.VERSION.RELEASE + ")");
            jsonInput.addProperty("site", "Member");
            jsonInput.addProperty("ip", IPAddress);

            JsonObject paramsInput = new JsonObject();

            // Only JSON arrays and objects, strings, numbers, booleans and characters are copied.
            // A null value or any other type is dropped without notice.
            for (Map.Entry<String, Object> entry : this.inputMap.entrySet()) {
                if (entry.getValue() instanceof JsonArray) {
                    paramsInput.add(entry.getKey(), (JsonArray) entry.getValue());
                } else if (entry.getValue() instanceof JsonObject) {
                    paramsInput.add(entry.getKey(), (JsonObject) entry.getValue());
                } else if (entry.getValue() instanceof String) {
                    paramsInput.addProperty(entry.getKey(), (String) entry.getValue());
                } else if (entry.getValue() instanceof Number) {
                    paramsInput.addProperty(entry.getKey(), (Number) entry.getValue());
                } else if (entry.getValue() instanceof Boolean) {
                    paramsInput.addProperty(entry.getKey(), (Boolean) entry.getValue());
                } else if (entry.getValue() instanceof Character) {
                    paramsInput.addProperty(entry.getKey(), (Character) entry.getValue());
                }
            }

            jsonInput.add("params", paramsInput);

            Gson gson = new Gson();
            String jsonInputString = gson.toJson(jsonInput);
            Log.i(mClassName, "command = " + command);

            Request request = new Request.Builder()
                    .header("User-Agent", application.getUserAgent())
                    .header("Content-Type", "application/json; charset=utf-8")
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonInputString))
                    .url(url)
                    .build();

            // try-with-resources closes the response after the body is read. A non-2xx status
            // still counts as a connection, and its body is parsed like any other.
            try (Response response = okHttpClient.newCall(request).execute()) {
                int responseCode = response.code();
                String responseMessage = response.message();

                responseBody = response.body().string();

                Log.i(mClassName, "Response code: " + responseCode);
                Log.i(mClassName, "Response message: " + responseMessage);
                Log.i(mClassName, "Response from server: " + responseBody);
            }
        } catch (Exception e) {
            // Any failure in building, sending or reading marks the call as a connection error,
            // even if the server was reached.
            hasConnection = false;
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // A listener must be set before execute(), since every branch calls it.
        if (!hasConnection) {
            curlWebServiceListener.onConnectionError(null);
        } else {
            CurlResponse curlResponse = parseJSONResponse(responseBody);

            try {
                // Status "ok" with code "0" goes to onTaskCompleted. Code "999" under "ok" or
                // "error" goes to onLatestVersionAvailable. Any other code or status goes to
                // onTaskError; for example {"status":"ok","code":"12"} ends in onTaskError.
                if (curlResponse.getStatus().equals("ok")) {
                    if (!curlResponse.getCode().equals("0")) {
                        if (curlResponse.getCode().equals("999")) {
                            curlWebServiceListener.onLatestVersionAvailable(curlResponse);
                        } else {
                            curlWebServiceListener.onTaskError(curlResponse);
                        }
                    } else {
                        curlWebServiceListener.onTaskCompleted(curlResponse);
                    }
                } else if (curlResponse.getStatus().equals("error")) {
                    if (curlResponse.getCode().equals("999")) {
                        curlWebServiceListener.onLatestVersionAvailable(curlResponse);
                    } else {
                        curlWebServiceListener.onTaskError(curlResponse);
                    }
                } else {
                    curlWebServiceListener.onTaskError(curlResponse);
                }
            } catch (Exception e) {
                e.printStackTrace();

                curlWebServiceListener.onConnectionError(curlResponse);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Void... param) {
        super.onProgressUpdate(param);
    }

    @Override
    protected void onCancelled(Void param) {
        super.onCancelled(param);
        Log.i(mClassName, "onCancelled(void)");
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.i(mClassName, "onCancelled()");
    }

    private CurlResponse parseJSONResponse(String responseBody) {
        CurlResponse curlResponse = new CurlResponse();
        JSONObject jsonObject;

        try {
            // An unparseable body is caught below and yields a CurlResponse with none of its
            // fields set by this method.
            jsonObject = new JSONObject(responseBody);
            Iterator iterator = jsonObject.keys();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();

                // Keys other than these four are ignored. getString converts a numeric value, so a
                // JSON code of 0 is stored as "0".
                if (key.equals("code")) {
                    curlResponse.setCode(jsonObject.getString(key));
                } else if (key.equals("status")) {
                    curlResponse.setStatus(jsonObject.getString(key));
                } else if (key.equals("statusMsg")) {
                    curlResponse.setMessage(jsonObject.getString(key));
                } else if (key.equals("data")) {
                    // data must be a JSON object. An array or string makes getJSONObject throw,
                    // which ends the loop, so keys not yet visited stay unset.
                    curlResponse.setData(jsonObject.getJSONObject(key).toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return curlResponse;
    }

    public void setCurlWebServiceListener(final CurlWebServiceListener curlWebServiceListener) {
        this.curlWebServiceListener = curlWebServiceListener;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setCommand(final String command) {
        this.command = command;
    }

    public void setInputMap(Map<String, Object> inputMap) {
        // A null map is replaced with an empty one, so an empty params object is sent instead of
        // failing.
        if (inputMap == null) {
            this.inputMap = new HashMap<>();
        } else {
            this.inputMap = inputMap;
        }
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public void setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public interface CurlWebServiceListener {
        void onConnectionError(CurlResponse curlResponse);
        void onLatestVersionAvailable(CurlResponse curlResponse);
        void onTaskCompleted(CurlResponse curlResponse);
        void onTaskError(CurlResponse curlResponse);
    }
}

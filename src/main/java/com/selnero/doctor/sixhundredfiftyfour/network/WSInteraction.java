/*
 * Runs one HTTP exchange off the main thread. doInBackground builds the URL from the command name,
 * sends the JSON for POST and turns the reply into a NetworkResponse, which onPostExecute hands to
 * the listener. A failed call still yields a response, with success false and a message, instead
 * of an exception.
 */
package com.selnero.doctor.sixhundredfiftyfour.network;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.selnero.doctor.sixhundredfiftyfour.AppGlobals;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one command's JSON to AppGlobals.BASE_URL + the command's name and hands the answer to
 * the listener on the main thread.
 */
public class WSInteraction extends AsyncTask<Void, Void, NetworkResponse> {

    private final String method;
    private final JSONObject json;
    private final String cmd;
    private final Class<?> responseClass;
    private final WSEventListener listener;

    private WSInteraction(String method, JSONObject json, String cmd, Class<?> responseClass, WSEventListener listener) {
        this.method = method;
        this.json = json;
        this.cmd = cmd;
        this.responseClass = responseClass;
        this.listener = listener;
    }

    public static WSInteraction getInstance(String method, JSONObject json, String cmd, Class<?> responseClass, WSEventListener listener) {
        return new WSInteraction(method, json, cmd, responseClass, listener);
    }

    @Override
    protected NetworkResponse doInBackground(Void... voids) {
        NetworkResponse response = new NetworkResponse();
        response.action = cmd;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppGlobals.BASE_URL + cmd).openConnection();
            // Allows 10 s to connect and 30 s to read; a timeout lands in the catch below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // Any method but post, in any case, becomes GET, and GET sends no body.
            connection.setRequestMethod(method.equalsIgnoreCase("post") ? "POST" : "GET");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (connection.getRequestMethod().equals("POST")) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.toString().getBytes("UTF-8"));
                }
            }
            int code = connection.getResponseCode();
            // Below 400 the body is on the input stream, otherwise on the error stream, which can
            // be null and then leaves respStr empty.
            InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            response.respStr = in == null ? "" : read(in);
            // Only 200 is parsed: a 201 or 404 keeps its body in respStr but ends here with
            // success false and message HTTP 201 or HTTP 404.
            if (code != HttpURLConnection.HTTP_OK) {
                response.message = "HTTP " + code;
                return response;
            }
            JSONObject reply = new JSONObject(response.respStr);
            response.message = reply.optString("message");
            // A reply without status reads as 0, so success needs status to be exactly 1.
            response.success = reply.optInt("status") == 1;
            if (responseClass != null) {
                response.data = new Gson().fromJson(response.respStr, responseClass);
            }
        } catch (Exception e) {
            // A non-JSON body, a Gson mismatch or a network error ends here. success goes back to
            // false even after status 1, and the exception text replaces the server's message.
            response.success = false;
            response.message = e.toString();
        }
        return response;
    }

    @Override
    protected void onPostExecute(NetworkResponse networkResponse) {
        listener.onWSResultEvent(networkResponse);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}

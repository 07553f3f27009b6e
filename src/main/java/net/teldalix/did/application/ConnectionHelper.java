/*
 * Sends the SDK's HTTP requests over connections obtained from HttpsConnectionManager. There are
 * JSON posts for device registration, registration updates and transaction confirmation, and
 * multipart uploads of face or voice files. Each post opens a fresh connection, writes its body as
 * UTF-8 and returns the response text only for status 200 or 500, otherwise null. The uploads
 * AES-encrypt their metadata under the registration's key, send that key RSA-encrypted in a header
 * wrapper, and turn the reply into an integer code. Transaction confirmations and uploads are sent
 * to the shared "targetURL" preference.
 */
package net.teldalix.did.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.security.interfaces.RSAPublicKey;

import net.teldalix.did.application.pinning.HttpsConnectionManager;
import net.teldalix.did.face_auth.registration.FaceRegistration;
import net.teldalix.did.voice_auth.registration.VoiceRegistration;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionHelper {
    private SharedPreferences prefs;
    private EncryptHelper encryptHelper;
    private static final int TIME_OUT_SOCKET = 7000;
    /**
     * Passed to setConnectTimeout in each post method, so 7000 ms limits how long opening the
     * connection may take.
     */
    private static final int TIME_OUT_CONNECTION = 7000;
    private Localization localization;
    private Context myContext;
    /**
     * Every request gets its connection here, from the HttpsConnectionManager instance for
     * myContext, rather than opening the URL directly.
     */
    private HttpURLConnection sslClient(String URL) {
        //SSL pinning connection
        return HttpsConnectionManager.getInstance(myContext).getHttpsURLConnection(URL);
    }

    public ConnectionHelper(Context context) {
        // This is the same file the other classes use, so values such as
        // "targetURL" are shared.
        prefs = context.getSharedPreferences(ConfApp.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        encryptHelper = new EncryptHelper(context);
        myContext = context;
    }

    /**
     * Posts deviceJson to URLcode and returns the body text with a newline after each line. It
     * returns null when the status is neither 200 nor 500 or when any exception is raised. A null
     * deviceJson sends a POST with no body.
     */
    public String postDeviceRegister(String URLcode, String deviceJson) {
        HttpURLConnection httpUrlConClient;
        String codeResponse = null;

        try {
            httpUrlConClient = sslClient(URLcode);

            //  Add JSON data to connection
            httpUrlConClient.setDoOutput(true);
            httpUrlConClient.setRequestMethod("POST");
            httpUrlConClient.setConnectTimeout(TIME_OUT_CONNECTION);
            httpUrlConClient.setRequestProperty("Content-Type", "application/json");
            httpUrlConClient.setRequestProperty("Accept", "application/json");
            httpUrlConClient.setRequestProperty("user-agent", "DetectID");

            if (deviceJson != null) {
                OutputStream os = httpUrlConClient.getOutputStream();
                OutputStreamWriter osw;
                osw = new OutputStreamWriter(os, "UTF-8");
                osw.write(deviceJson);
                osw.flush();
                osw.close();
            }
            // Response from server after invoking server call
            int responseCode = httpUrlConClient.getResponseCode();
            BufferedReader reader;
            // A 500 reply is read like a success so the caller still gets the server's error body.
            // That body comes from getErrorStream, because getInputStream throws for error
            // statuses.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                StringBuilder result = new StringBuilder();
                String line;
                InputStream in = new BufferedInputStream(responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR ? httpUrlConClient.getErrorStream() : httpUrlConClient.getInputStream());
                reader = new BufferedReader(new InputStreamReader(in));
                // readLine strips line endings, so each one is re-added as \n; a body "a\r\nb"
                // comes back as "a\nb\n".
                while ((line = reader.readLine()) != null) {
                    result.append(line).append("\n");
                }
                codeResponse = result.toString();
            }
        } catch (Exception e) {
            // Any failure, such as a timeout or an I/O error, is only printed, so the caller sees
            // null exactly as it would for an unexpected status.
            e.printStackTrace();
        }
        return codeResponse;
    }

    /**
     * Same request and response handling as postDeviceRegister, plus an "es" header carrying key
     * inside the <private_data> wrapper.
     */
    public String postUpdateDeviceRegister(String URLcode, String deviceJson, String key) {
        HttpURLConnection httpUrlConClient;
        String codeResponse = null;
        // Built before the try; String.format turns a null key into the text "null" inside the
        // wrapper rather than throwing.
        String keyHeader = String.format("<private_data>%s</private_data>", key);

        try {
            httpUrlConClient = sslClient(URLcode);

            //  Add JSON data to connection
            httpUrlConClient.setDoOutput(true);
            httpUrlConClient.setRequestMethod("POST");
            httpUrlConClient.setConnectTimeout(TIME_OUT_CONNECTION);
            httpUrlConClient.setRequestProperty("Content-Type", "application/json");
            httpUrlConClient.setRequestProperty("Accept", "application/json");
            httpUrlConClient.setRequestProperty("user-agent", "DetectID");
            httpUrlConClient.setRequestProperty("es", keyHeader);

            if (deviceJson != null) {
                OutputStream os = httpUrlConClient.getOutputStream();
                OutputStreamWriter osw;
                osw = new OutputStreamWriter(os, "UTF-8");
                osw.write(deviceJson);
                osw.flush();
                osw.close();
            }
            // Response from server after invoking server call
            int responseCode = httpUrlConClient.getResponseCode();
            BufferedReader reader;
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                StringBuilder result = new StringBuilder();
                String line;
                InputStream in = new BufferedInputStream(responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR ? httpUrlConClient.getErrorStream() : httpUrlConClient.getInputStream());
                reader = new BufferedReader(new InputStreamReader(in));
                while ((line = reader.readLine()) != null) {
                    result.append(line).append("\n");
                }
                codeResponse = result.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return codeResponse;
    }

    /**
     * Posts transaccionInfo to the URL stored under "targetURL", with the same "es" header as
     * postUpdateDeviceRegister. Unlike the other posts, it always writes a body.
     */
    public String postConfirmTransaction(String transaccionInfo, String key) {
        HttpURLConnection httpUrlConClient;
        String server = prefs.getString("targetURL", null);
        String codeResponse = null;
        try {
            String keyHeader = String.format("<private_data>%s</private_data>", key);
            httpUrlConClient = sslClient(server);

            //  Add JSON data to connection
            httpUrlConClient.setDoOutput(true);
            httpUrlConClient.setRequestMethod("POST");
            httpUrlConClient.setConnectTimeout(TIME_OUT_CONNECTION);
            httpUrlConClient.setRequestProperty("Content-Type", "application/json");
            httpUrlConClient.setRequestProperty("Accept", "application/json");
            httpUrlConClient.setRequestProperty("user-agent", "DetectID");
            httpUrlConClient.setRequestProperty("es", keyHeader);
            OutputStream os = httpUrlConClient.getOutputStream();
            OutputStreamWriter osw;
            osw = new OutputStreamWriter(os, "UTF-8");
            // A null transaccionInfo makes write throw a NullPointerException, which the catch
            // turns into a null result.
            osw.write(transaccionInfo);
            osw.flush();
            osw.close();

            // Response from server after invoking server call
            int responseCode = httpUrlConClient.getResponseCode();
            BufferedReader reader;
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                StringBuilder result = new StringBuilder();
                String line;
                InputStream in = new BufferedInputStream(responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR ? httpUrlConClient.getErrorStream() : httpUrlConClient.getInputStream());
                reader = new BufferedReader(new InputStreamReader(in));
                while ((line = reader.readLine()) != null) {
                    result.append(line).append("\n");
                }
                codeResponse = result.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return codeResponse;
    }


    /**
     * Uploads face templates as one multipart request to "targetURL" and returns an integer
     * result. That is the server's responseCodeType, 408 when finish() returned exactly "408", 99
     * on an I/O failure, or 0 for any other reply that does not parse.
     */
    public int uploadUserFace(FaceRegistration registration, RSAPublicKey didPublicKey) {
        int valor = 0;
        String server = prefs.getString("targetURL", null);
            try {
                // The RSA-encrypted AES key goes into the constructor's wrapper string, next to
                // JSON_MESSAGE, which is encrypted with that same key below. registration.AESkey
                // must therefore be the key used for both.
                MultipartConnection multipart = new MultipartConnection(server, "UTF-8",
                        "<private_data>" + encryptHelper.RSAencrypt(registration.AESkey, didPublicKey) + "</private_data>", myContext);

            JSONObject json = new JSONObject();
            try {
                json.put("fingerprint", registration.fingerprint);
                json.put("transactionId", registration.transactionId);
                json.put("signature", registration.signature);
                json.put("authenticationFactor", registration.authenticationFactor);
                // A JSONException here skips the JSON_MESSAGE field, but the files are still
                // attached and sent.
                multipart.addFormField("JSON_MESSAGE", encryptHelper.encryptAESData(json.toString(), registration.AESkey).toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Each file becomes its own FACETEMPLATES part; a file that fails to attach is
                // skipped and the rest are still sent.
                for (File faceFile : registration.faceData) {
                    try {
                        multipart.addFilePart("FACETEMPLATES", faceFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                String response = multipart.finish();
                try {
                    JSONObject jobject = new JSONObject(response);
                    // getInt also throws JSONException when the key is missing, so a JSON reply
                    // without responseCodeType falls into the same branch as unparsable text.
                    valor = jobject.getInt("responseCodeType");

                } catch (JSONException e) {
                    // Only a reply that is exactly the text "408" maps to the timeout code; any
                    // other unparsable reply keeps valor at 0.
                    if (response.equals(String.valueOf(HttpURLConnection.HTTP_CLIENT_TIMEOUT))) {
                        valor = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
                    }
                    Log.e("JSONException", e.toString());
                }
            } catch (java.io.IOException e) {
                e.printStackTrace();

                // 99 marks an I/O failure and is kept apart from the server's codes and from the 0
                // default.
                valor = 99;
            }

        return valor;
    }

    /**
     * Same flow as uploadUserFace, sending each voice file as an UTTERANCES part; results are 0,
     * 99, 408 or the server's responseCodeType under the same rules.
     */
    public int uploadUserVoice(VoiceRegistration registration, RSAPublicKey didPublicKey) {
        int valor = 0;
        String server = prefs.getString("targetURL", null);
        try {
            MultipartConnection multipart = new MultipartConnection(server, "UTF-8",
                    "<private_data>" + encryptHelper.RSAencrypt(registration.AESkey, didPublicKey) + "</private_data>", myContext);

            JSONObject json = new JSONObject();
            try {
                json.put("fingerprint", registration.fingerprint);
                json.put("transactionId", registration.transactionId);
                json.put("signature", registration.signature);
                json.put("authenticationFactor", registration.authenticationFactor);
                multipart.addFormField("JSON_MESSAGE", encryptHelper.encryptAESData(json.toString(), registration.AESkey).toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            for (File utterances : registration.voiceData) {
                try {
                    multipart.addFilePart("UTTERANCES", utterances);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            String response = multipart.finish();
            try {
                JSONObject jobject = new JSONObject(response);
                valor = jobject.getInt("responseCodeType");

            } catch (JSONException e) {
                if (response.equals(String.valueOf(HttpURLConnection.HTTP_CLIENT_TIMEOUT))) {
                    valor = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
                }
                Log.e("JSONException", e.toString());
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();

            valor = 99;
        }

        return valor;
    }
}

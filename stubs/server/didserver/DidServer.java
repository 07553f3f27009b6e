/*
 * Stand-in for the bank's authentication server (the "DID server") that the SDK net.teldalix.did
 * talks to; the real one can't be had here. It speaks the protocol that the SDK's code speaks
 * (RegistrationController, ConnectionHelper, GCMBroadcastReceiver, PushAuthController), on
 * http://127.0.0.1:<free port>, and keeps everything in memory: every reply is computed from the
 * request and from what it holds. JDK only, plus Gson.
 *
 * HTTP (every reply is status 200; codes are the SDK's responseCodeType values):
 * - POST /register?org=<org>&code=<code>: registration. AES key = MD5hex(everything after "code="),
 *   body = hex AES/ECB/PKCS5 of the device profile. Replies (AES under the same key): 950 with the
 *   serviceDefinition (push 1, QR 2, OTP 3 with its seedHash, alert 4), the server's RSA key and DSA
 *   key as decimal strings; 945 for a used code, 947 for an unknown one, 98 for a body that doesn't
 *   decrypt. With "&operation=update": the phone-ID update (es header, signature over
 *   fingerprint+phoneId+model+os+modulus+exponent), plain reply 1020 or 98.
 * - POST /register?company=<org>[&code=<code>] (or any URL without "code="): the legacy OTP-only
 *   activation; os, phoneId, model each AES under the seed key; reply = the token JSON AES under the
 *   seed key (the SDK reads it as 825).
 * - GET .../mobile-authentication-terms-agreement?r=<Base64 of a registration URL>: the terms page,
 *   accept link did://accept?<Base64 of the registration URL>, decline link
 *   did://decline?<Base64 of "decline_agreement">.
 * - POST /transaction: answers to push, QR and alert messages (es header = Base64 RSA/PKCS1 of the
 *   hex AES key under the server's RSA key; body = hex AES of the JSON). Transaction: signature
 *   over fingerprint+authorized+transactionId+authenticationFactor; alert: over
 *   fingerprint+status+alertMsgId+date. Reply 955 (pending), 951 (unknown or already answered),
 *   953 (expired), 98 (doesn't decrypt or verify).
 * - POST /biometric: multipart voice/face uploads: es header as above, field JSON_MESSAGE = hex AES
 *   of {fingerprint, transactionId, signature, authenticationFactor}, signature (SHA1withRSA, device
 *   key) over fingerprint+transactionId+authenticationFactor; file parts UTTERANCES or FACETEMPLATES,
 *   raw bytes. Registration request: kept as the enrolment, 1020. Authentication request: 1011 if
 *   nothing is enrolled, else 1020 when a file is close to an enrolled one, 1010 when not; a 1010
 *   leaves the transaction open for another attempt, any other verdict closes it. Measure:
 *   relative L1 distance sum|a-b|/sum(a+b) < 0.2 between face templates (unsigned bytes) or between
 *   the utterances' loudness envelopes (RMS of 16 equal slices of 16-bit little-endian PCM, after a
 *   44-byte header when the file starts with "RIFF").
 *
 * GCM data messages (new format, GCMBroadcastReceiver): k = Base64 RSA/PKCS1 (device public key) of
 * a fresh 32-hex AES key; t, u, s, m and mc = hex AES/ECB/PKCS5 of the texts; p = Base64
 * SHA1withRSA (server key) over t+u+s+m, plus mc when mc is sent. mc is sent only for voice and face:
 * VOICE_ENROLLMENT_REQUEST, VOICE_AUTHENTICATION_REQUEST, FACE_ENROLLMENT_REQUEST,
 * FACE_AUTHENTICATION_REQUEST, FACE_LIVENESS_AUTHENTICATION_REQUEST. Alert ids start with "I",
 * the others with "T".
 *
 * QR transaction code (qrTransaction): the text is a JSON object of strings
 *   {"t":…, "u":…, "s":…, "m":…, "o":…, "k":…, "p":…}
 * t, u, s, m, k exactly as in the push message; o = the offline code, hex AES under the same key;
 * p = Base64 (no line breaks) of SHA1withDSA by the server's DSA key (the account's
 * DIDSignPublicKeyFileName) over the decrypted t+u+s+m+o, UTF-8, no separators. Answered at u like a
 * push transaction (authenticationFactor "2").
 *
 * Alone (prints its base URL and a registration URL with a fresh code; runs until stopped):
 *   mvn -q test-compile exec:java -Dexec.mainClass=didserver.DidServer -Dexec.classpathScope=test
 *       -Dexec.arguments=<seed key hex: the app's R.string.otp_seed_key>
 */
package didserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DidServer {

    /** A request the server decrypted: its kind, the device's code, the fields sent and the code replied. */
    public static class Answer {
        public final String kind;
        public final String code;
        public final Map<String, String> fields;
        public final String reply;

        Answer(String kind, String code, Map<String, String> fields, String reply) {
            this.kind = kind;
            this.code = code;
            this.fields = fields;
            this.reply = reply;
        }
    }

    private static class Device {
        String code;
        boolean registered;
        String org;
        String fingerprint;
        String phoneId;
        RSAPublicKey key;
        String seed;
        List<byte[]> voice;
        List<byte[]> face;
    }

    private static class Transaction {
        String id;
        String kind;
        Device device;
        long expiry;
        boolean answered;
    }

    private static final long LIFETIME = 5 * 60 * 1000;
    private static final double CLOSE = 0.2;
    private static final String[] MESSAGES = {"950", "Device registered", "945", "Activation code already used",
            "947", "Activation code not found", "98", "Parameter missing or unreadable", "1020", "Operation successful",
            "955", "Answer received", "951", "Transaction not available", "953", "Transaction expired",
            "1010", "Biometric authentication failed", "1011", "Nothing enrolled"};

    private final String seedKey;
    private final KeyPair rsa;
    private final KeyPair dsa;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Device> devices = new HashMap<String, Device>();
    private final Map<String, Transaction> transactions = new HashMap<String, Transaction>();
    private final List<Answer> answers = new ArrayList<Answer>();
    private HttpServer http;

    private DidServer(String seedKeyHex) throws Exception {
        seedKey = seedKeyHex;
        KeyPairGenerator rsaGenerator = KeyPairGenerator.getInstance("RSA");
        rsaGenerator.initialize(1024);
        rsa = rsaGenerator.generateKeyPair();
        KeyPairGenerator dsaGenerator = KeyPairGenerator.getInstance("DSA");
        dsaGenerator.initialize(1024);
        dsa = dsaGenerator.generateKeyPair();
    }

    /** Starts a server on a free loopback port; the seed key is the app's OTP seed key (hex AES). */
    public static DidServer start(String seedKeyHex) throws Exception {
        final DidServer server = new DidServer(seedKeyHex);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handle(exchange);
            }
        });
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Issues a new activation code. */
    public synchronized String newCode() {
        String code;
        do {
            code = Long.toString(Math.abs(random.nextLong()) % 2176782336L, 36).toUpperCase();
        } while (devices.containsKey(code));
        Device device = new Device();
        device.code = code;
        devices.put(code, device);
        return code;
    }

    /** The URL the user enters: "code=" comes last, so the SDK's key is MD5hex(code). */
    public String registrationUrl(String org, String code) {
        return baseUrl() + "/register?org=" + url(org, true) + "&code=" + code;
    }

    public String agreementUrl(String registrationUrl) {
        return baseUrl() + "/mobile-authentication-terms-agreement?r=" + url(base64(utf8(registrationUrl)), true);
    }

    public synchronized Map<String, String> pushTransaction(String code, String subject, String message) throws Exception {
        return message(code, "push", "T", subject, message, null, null);
    }

    public synchronized Map<String, String> pushAlert(String code, String subject, String message) throws Exception {
        return message(code, "alert", "I", subject, message, null, null);
    }

    public synchronized Map<String, String> voiceRegistrationRequest(String code) throws Exception {
        return message(code, "voice-registration", "T", "Voice registration", "Record your voice", "mc", "VOICE_ENROLLMENT_REQUEST");
    }

    public synchronized Map<String, String> voiceAuthenticationRequest(String code) throws Exception {
        return message(code, "voice-authentication", "T", "Voice authentication", "Confirm with your voice", "mc", "VOICE_AUTHENTICATION_REQUEST");
    }

    public synchronized Map<String, String> faceRegistrationRequest(String code) throws Exception {
        return message(code, "face-registration", "T", "Face registration", "Capture your face", "mc", "FACE_ENROLLMENT_REQUEST");
    }

    public synchronized Map<String, String> faceAuthenticationRequest(String code, boolean liveness) throws Exception {
        if (liveness)
            return message(code, "face-liveness-authentication", "T", "Face authentication", "Confirm with your face", "mc", "FACE_LIVENESS_AUTHENTICATION_REQUEST");
        return message(code, "face-authentication", "T", "Face authentication", "Confirm with your face", "mc", "FACE_AUTHENTICATION_REQUEST");
    }

    /** The QR code's text for a transaction of the device registered with code (format at the top). */
    public synchronized String qrTransaction(String code, String subject, String message) throws Exception {
        JsonObject qr = new JsonObject();
        for (Map.Entry<String, String> field : message(code, "qr", "T", subject, message, "o", String.format("%06d", random.nextInt(1000000))).entrySet())
            qr.addProperty(field.getKey(), field.getValue());
        return qr.toString();
    }

    /** Makes a transaction already sent past its expiry. */
    public synchronized void expire(String transactionId) {
        transactions.get(transactionId).expiry = 0;
    }

    /** The TOTP (RFC 6238, HmacSHA1, 6 digits, 30 s) of the OTP token given to the device registered with code. */
    public synchronized String otp(String code, long timeMillis) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(unhex(devices.get(code).seed), "HmacSHA1"));
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(timeMillis / 30000).array());
        int offset = hash[hash.length - 1] & 0xf;
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        return String.format("%06d", binary % 1000000);
    }

    public synchronized List<Answer> answers() {
        return new ArrayList<Answer>(answers);
    }

    /******************************** back office ********************************/

    private Transaction transaction(String code, String kind, String prefix) {
        Device device = devices.get(code);
        if (device == null || !device.registered)
            throw new IllegalArgumentException("no device registered with code " + code);
        Transaction transaction = new Transaction();
        do {
            transaction.id = prefix + hex(bytes(6));
        } while (transactions.containsKey(transaction.id));
        transaction.kind = kind;
        transaction.device = device;
        transaction.expiry = System.currentTimeMillis() + LIFETIME;
        transactions.put(transaction.id, transaction);
        return transaction;
    }

    /** t, u, s, m, the extra field, k and p (RSA-signed, or DSA-signed for a QR code) of a new transaction. */
    private Map<String, String> message(String code, String kind, String prefix, String subject, String text, String extraName, String extra) throws Exception {
        Transaction transaction = transaction(code, kind, prefix);
        String aesKey = hex(bytes(16));
        String target = baseUrl() + (biometric(kind) ? "/biometric" : "/transaction");
        Map<String, String> data = new LinkedHashMap<String, String>();
        data.put("t", aes(aesKey, transaction.id));
        data.put("u", aes(aesKey, target));
        data.put("s", aes(aesKey, subject));
        data.put("m", aes(aesKey, text));
        String signed = transaction.id + target + subject + text;
        if (extra != null) {
            data.put(extraName, aes(aesKey, extra));
            signed += extra;
        }
        data.put("k", rsaEncrypt(transaction.device.key, aesKey));
        data.put("p", kind.equals("qr") ? sign("SHA1withDSA", dsa.getPrivate(), signed) : sign("SHA1withRSA", rsa.getPrivate(), signed));
        return data;
    }

    private static boolean biometric(String kind) {
        return kind.startsWith("voice") || kind.startsWith("face");
    }

    /******************************** HTTP ********************************/

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String reply;
        String contentType = "application/json";
        try {
            byte[] body = read(exchange.getRequestBody());
            String es = exchange.getRequestHeaders().getFirst("es");
            if (path.contains("mobile-authentication-terms-agreement")) {
                reply = agreementPage(query);
                contentType = "text/html; charset=utf-8";
            } else if (path.equals("/register") && query != null && query.contains("code=") && !query.contains("company=")) {
                if (query.contains("&operation=update"))
                    reply = update(query, es, new String(body, StandardCharsets.UTF_8).trim());
                else
                    reply = register(query, new String(body, StandardCharsets.UTF_8).trim());
            } else if (path.equals("/register")) {
                reply = legacyActivation(query, new String(body, StandardCharsets.UTF_8).trim());
            } else if (path.equals("/transaction")) {
                reply = transactionAnswer(es, new String(body, StandardCharsets.UTF_8).trim());
            } else if (path.equals("/biometric")) {
                reply = upload(es, exchange.getRequestHeaders().getFirst("Content-Type"), body);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = result("99").toString();
        }
        byte[] out = utf8(reply);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private String register(String query, String body) throws Exception {
        Map<String, String> params = params(query);
        String key = md5(query.substring(query.indexOf("code=") + 5));
        JsonObject profile;
        try {
            profile = JsonParser.parseString(unaes(key, body)).getAsJsonObject();
        } catch (Exception e) {
            return aes(key, result("98").toString());
        }
        Device device = devices.get(params.get("code"));
        String code = device == null ? "947" : device.registered ? "945" : params.get("org") == null ? "98" : "950";
        JsonObject reply = result(code);
        if (code.equals("950")) {
            JsonObject deviceKey = profile.getAsJsonObject("rsaPublicKeyEntity");
            device.key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                    deviceKey.get("modulus").getAsBigInteger(), deviceKey.get("exponent").getAsBigInteger()));
            device.org = params.get("org");
            device.fingerprint = profile.get("fingerprint").getAsString();
            device.phoneId = profile.get("phoneId").getAsString();
            device.seed = hex(bytes(20));
            device.registered = true;

            JsonObject otpDefinition = new JsonObject();
            otpDefinition.addProperty("seedHash", aes(seedKey, token(device.org, device.seed, device.code)));
            JsonArray factors = new JsonArray();
            factors.add(factor(1, null));
            factors.add(factor(2, null));
            factors.add(factor(3, otpDefinition.toString()));
            JsonArray additional = new JsonArray();
            additional.add(factor(4, null));
            JsonObject serviceDefinition = new JsonObject();
            serviceDefinition.addProperty("organizationName", device.org);
            serviceDefinition.add("authenticationFactors", factors);
            serviceDefinition.add("additionalDefinitions", additional);
            reply.add("serviceDefinition", serviceDefinition);

            RSAPublicKey rsaKey = (RSAPublicKey) rsa.getPublic();
            JsonObject rsaEntity = new JsonObject();
            rsaEntity.addProperty("exponent", rsaKey.getPublicExponent().toString());
            rsaEntity.addProperty("modulus", rsaKey.getModulus().toString());
            reply.add("rsaPublicKeyEntity", rsaEntity);
            DSAPublicKey dsaKey = (DSAPublicKey) dsa.getPublic();
            JsonObject dsaEntity = new JsonObject();
            dsaEntity.addProperty("y", dsaKey.getY().toString());
            dsaEntity.addProperty("p", dsaKey.getParams().getP().toString());
            dsaEntity.addProperty("q", dsaKey.getParams().getQ().toString());
            dsaEntity.addProperty("g", dsaKey.getParams().getG().toString());
            reply.add("dsaPublicKeyEntity", dsaEntity);
        }
        record("registration", params.get("code"), profile, code);
        return aes(key, reply.toString());
    }

    private String update(String query, String es, String body) throws Exception {
        Map<String, String> params = params(query);
        Device device = devices.get(params.get("code"));
        JsonObject profile;
        try {
            profile = JsonParser.parseString(unaes(esKey(es), body)).getAsJsonObject();
        } catch (Exception e) {
            return result("98").toString();
        }
        String code = "947";
        if (device != null && device.registered) {
            JsonObject deviceKey = profile.getAsJsonObject("rsaPublicKeyEntity");
            String signed = string(profile, "fingerprint") + string(profile, "phoneId") + string(profile, "model")
                    + string(profile, "os") + deviceKey.get("modulus").getAsBigInteger() + deviceKey.get("exponent").getAsBigInteger();
            code = verify(device, profile, signed) ? "1020" : "98";
            if (code.equals("1020"))
                device.phoneId = string(profile, "phoneId");
        }
        record("update", params.get("code"), profile, code);
        return result(code).toString();
    }

    private String legacyActivation(String query, String body) throws Exception {
        Map<String, String> params = params(query);
        JsonObject profile = new JsonObject();
        try {
            JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
            for (String name : new String[] {"os", "phoneId", "model"})
                profile.addProperty(name, unaes(seedKey, sent.get(name).getAsString()));
        } catch (Exception e) {
            return result("98").toString();
        }
        String company = params.get("company") != null ? params.get("company") : params.get("org");
        Device device = params.get("code") == null ? new Device() : devices.get(params.get("code"));
        String code = device == null ? "947" : device.registered ? "945" : company == null ? "98" : "825";
        record("legacy-activation", params.get("code"), profile, code);
        if (!code.equals("825"))
            return result(code).toString();
        device.registered = true;
        device.org = company;
        device.seed = hex(bytes(20));
        return aes(seedKey, token(company, device.seed, params.get("code")));
    }

    private String agreementPage(String query) {
        String accept = params(query).get("r");
        String registrationUrl = new String(Base64.getDecoder().decode(accept), StandardCharsets.UTF_8);
        String org = params(registrationUrl.substring(registrationUrl.indexOf('?') + 1)).get("org");
        return "<html><body><h1>Terms of use</h1><p>By accepting, this phone becomes an authentication device of "
                + (org == null ? "the bank" : org.replace("<", "&lt;")) + ".</p>"
                + "<p><a id=\"accept\" href=\"did://accept?" + accept + "\">Accept</a></p>"
                + "<p><a id=\"decline\" href=\"did://decline?" + base64(utf8("decline_agreement")) + "\">Decline</a></p>"
                + "</body></html>";
    }

    private String transactionAnswer(String es, String body) throws Exception {
        JsonObject sent;
        try {
            sent = JsonParser.parseString(unaes(esKey(es), body)).getAsJsonObject();
        } catch (Exception e) {
            return result("98").toString();
        }
        boolean alert = sent.has("alertMsgId");
        Transaction transaction = transactions.get(string(sent, alert ? "alertMsgId" : "transactionId"));
        String signed = alert
                ? string(sent, "fingerprint") + string(sent, "status") + string(sent, "alertMsgId") + string(sent, "date")
                : string(sent, "fingerprint") + string(sent, "authorized") + string(sent, "transactionId") + string(sent, "authenticationFactor");
        String code = pending(transaction, alert ? "alert" : "transaction");
        if (code == null)
            code = verify(transaction.device, sent, signed) ? "955" : "98";
        if (code.equals("955") && !alert)
            transaction.answered = true;
        record(transaction == null ? "unknown" : transaction.kind, transaction == null ? null : transaction.device.code, sent, code);
        return result(code).toString();
    }

    private String upload(String es, String contentType, byte[] body) throws Exception {
        Map<String, List<byte[]>> parts = multipart(contentType, body);
        JsonObject sent;
        try {
            sent = JsonParser.parseString(unaes(esKey(es), new String(parts.get("JSON_MESSAGE").get(0), StandardCharsets.UTF_8))).getAsJsonObject();
        } catch (Exception e) {
            return result("98").toString();
        }
        Transaction transaction = transactions.get(string(sent, "transactionId"));
        boolean face = transaction != null && transaction.kind.startsWith("face");
        List<byte[]> files = parts.get(face ? "FACETEMPLATES" : "UTTERANCES");
        String code = pending(transaction, "biometric");
        if (code == null && !verify(transaction.device, sent, string(sent, "fingerprint") + string(sent, "transactionId") + string(sent, "authenticationFactor")))
            code = "98";
        if (code == null && files == null)
            code = "98";
        if (code == null) {
            Device device = transaction.device;
            if (transaction.kind.endsWith("registration")) {
                if (face)
                    device.face = files;
                else
                    device.voice = files;
                code = "1020";
            } else {
                List<byte[]> enrolled = face ? device.face : device.voice;
                code = enrolled == null ? "1011" : close(files, enrolled, face) ? "1020" : "1010";
            }
            transaction.answered = !code.equals("1010");
        }
        Map<String, String> fields = fields(sent);
        fields.put(face ? "FACETEMPLATES" : "UTTERANCES", String.valueOf(files == null ? 0 : files.size()));
        answers.add(new Answer(transaction == null ? "unknown" : transaction.kind, transaction == null ? null : transaction.device.code, fields, code));
        return result(code).toString();
    }

    /** null while the transaction can be answered this way ("transaction", "alert" or "biometric"), else the code that says why not. */
    private static String pending(Transaction transaction, String way) {
        if (transaction == null || transaction.answered)
            return "951";
        String kind = transaction.kind;
        if (!way.equals(kind.equals("alert") ? "alert" : biometric(kind) ? "biometric" : "transaction"))
            return "951";
        if (System.currentTimeMillis() > transaction.expiry)
            return "953";
        return null;
    }

    private boolean verify(Device device, JsonObject sent, String signed) throws Exception {
        if (!device.fingerprint.equals(string(sent, "fingerprint")) || string(sent, "signature") == null)
            return false;
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initVerify(device.key);
        signature.update(utf8(signed));
        try {
            return signature.verify(Base64.getMimeDecoder().decode(string(sent, "signature")));
        } catch (Exception e) {
            return false;
        }
    }

    /******************************** measures ********************************/

    private static boolean close(List<byte[]> files, List<byte[]> enrolled, boolean face) {
        for (byte[] file : files)
            for (byte[] reference : enrolled)
                if (distance(face ? unsigned(file) : envelope(file), face ? unsigned(reference) : envelope(reference)) < CLOSE)
                    return true;
        return false;
    }

    /** sum|a-b| / sum(a+b) over the longer length (missing values count as 0); 0 when both are silent. */
    private static double distance(double[] a, double[] b) {
        double difference = 0, total = 0;
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            double x = i < a.length ? a[i] : 0, y = i < b.length ? b[i] : 0;
            difference += Math.abs(x - y);
            total += x + y;
        }
        return total == 0 ? 0 : difference / total;
    }

    private static double[] unsigned(byte[] template) {
        double[] values = new double[template.length];
        for (int i = 0; i < template.length; i++)
            values[i] = template[i] & 0xff;
        return values;
    }

    private static double[] envelope(byte[] audio) {
        int start = audio.length > 44 && new String(audio, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF") ? 44 : 0;
        int samples = (audio.length - start) / 2;
        double[] envelope = new double[16];
        for (int slice = 0; slice < 16; slice++) {
            int from = slice * samples / 16, to = (slice + 1) * samples / 16;
            double sum = 0;
            for (int i = from; i < to; i++) {
                int sample = (short) ((audio[start + 2 * i] & 0xff) | (audio[start + 2 * i + 1] << 8));
                sum += (double) sample * sample;
            }
            envelope[slice] = to > from ? Math.sqrt(sum / (to - from)) : 0;
        }
        return envelope;
    }

    /******************************** formats ********************************/

    private static JsonObject result(String code) {
        String message = "Service error";
        for (int i = 0; i < MESSAGES.length; i += 2)
            if (MESSAGES[i].equals(code))
                message = MESSAGES[i + 1];
        JsonObject reply = new JsonObject();
        reply.addProperty("responseCodeType", code);
        reply.addProperty("responseMessage", message);
        return reply;
    }

    private static JsonObject factor(int id, String definition) {
        JsonObject factor = new JsonObject();
        factor.addProperty("id", id);
        factor.addProperty("status", "ACTIVE");
        if (definition != null)
            factor.addProperty("definition", definition);
        return factor;
    }

    private static String token(String clientName, String seed, String serial) {
        JsonObject token = new JsonObject();
        token.addProperty("authenticationType", "TOTP");
        token.addProperty("clientName", clientName);
        token.addProperty("seed", seed);
        token.addProperty("serial", "DID-" + serial);
        token.addProperty("size", 6);
        token.addProperty("timeStepSize", 30);
        return token.toString();
    }

    private void record(String kind, String code, JsonObject sent, String reply) {
        answers.add(new Answer(kind, code, fields(sent), reply));
    }

    private static Map<String, String> fields(JsonObject sent) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (Map.Entry<String, JsonElement> entry : sent.entrySet())
            if (entry.getValue().isJsonPrimitive())
                fields.put(entry.getKey(), entry.getValue().getAsString());
        return fields;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null)
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0)
                    params.put(pair.substring(0, equals), url(pair.substring(equals + 1), false));
            }
        return params;
    }

    private static Map<String, List<byte[]>> multipart(String contentType, byte[] body) {
        Map<String, List<byte[]>> parts = new HashMap<String, List<byte[]>>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find())
            return parts;
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headers = at + delimiter.length;
            int content = indexOf(body, blank, headers);
            int next = content < 0 ? -1 : indexOf(body, delimiter, content + blank.length);
            if (next < 0)
                break;
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(new String(body, headers, content - headers, StandardCharsets.ISO_8859_1));
            if (name.find()) {
                if (!parts.containsKey(name.group(1)))
                    parts.put(name.group(1), new ArrayList<byte[]>());
                parts.get(name.group(1)).add(Arrays.copyOfRange(body, content + blank.length, Math.max(content + blank.length, next - 2)));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    /******************************** crypto ********************************/

    /** The hex AES key in an es header: "<private_data>" + Base64 RSA/PKCS1 (server key) + "</private_data>". */
    private String esKey(String es) throws Exception {
        String sealed = es.replace("<private_data>", "").replace("</private_data>", "");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(sealed)), StandardCharsets.UTF_8);
    }

    private static String rsaEncrypt(PublicKey key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return base64(cipher.doFinal(utf8(text)));
    }

    private static String sign(String algorithm, PrivateKey key, String text) throws Exception {
        Signature signature = Signature.getInstance(algorithm);
        signature.initSign(key);
        signature.update(utf8(text));
        return base64(signature.sign());
    }

    private static String aes(String hexKey, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(unhex(hexKey), "AES"));
        return hex(cipher.doFinal(utf8(text)));
    }

    private static String unaes(String hexKey, String hexData) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(unhex(hexKey), "AES"));
        return new String(cipher.doFinal(unhex(hexData)), StandardCharsets.UTF_8);
    }

    private static String md5(String text) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(utf8(text)));
    }

    private byte[] bytes(int count) {
        byte[] bytes = new byte[count];
        random.nextBytes(bytes);
        return bytes;
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes)
            hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    private static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    private static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String url(String text, boolean encode) {
        try {
            return encode ? URLEncoder.encode(text, "UTF-8") : URLDecoder.decode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Starts the server alone: args = the seed key (hex, the app's R.string.otp_seed_key). */
    public static void main(String[] args) throws Exception {
        DidServer server = start(args[0]);
        System.out.println("DID server stand-in at " + server.baseUrl());
        System.out.println("Registration URL: " + server.registrationUrl("Bank", server.newCode()));
    }
}

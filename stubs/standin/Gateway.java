/*
 * Stand-in for the Aadhaar gateways of the two SDKs (the string api_base_url), served by
 * StandInServer. Residents and seed transactions come from seed.json. An OTP is delivered, standing
 * in for the SMS, as the file sms/<Aadhaar number>.txt beside the server's keys. Encrypted PID
 * blocks are opened with the private key of the certificate that the app carries.
 *
 * Newer SDK (in.lanmerel.sdk): GET {txn}/agreement, GET {txn}/otp, POST {txn}/otp,
 * PUT {txn}/status/10, POST {txn}/fingerprint. Older SDK (lanmerel_otp): GET aadhaar/otp/{number}
 * with the QT_API_KEY header, POST aadhaar/new.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Gateway {

    static final int MATCH_LIMIT = 12;
    static final Map<String, JSONObject> transactions = new HashMap<>();
    static final Map<String, String> otps = new HashMap<>();
    static final SecureRandom random = new SecureRandom();
    static PrivateKey privateKey;
    static File sms;

    private Gateway() {
    }

    static void start(File keys, File smsDir) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            store.load(in, "changeit".toCharArray());
        }
        privateKey = (PrivateKey) store.getKey("uidai", "changeit".toCharArray());
        sms = smsDir;
        sms.mkdirs();
        JSONArray seeded = StandInServer.seed.getJSONArray("transactions");
        for (int i = 0; i < seeded.length(); i++) {
            transactions.put(seeded.getJSONObject(i).getString("id"), seeded.getJSONObject(i));
        }
    }

    static JSONObject resident(String number) {
        return StandInServer.find("residents", "Aadhar_Id", number);
    }

    static synchronized String newTransaction(String number, String type) {
        if (resident(number) == null) {
            return null;
        }
        String id = "TXN" + Long.toString(random.nextLong() & Long.MAX_VALUE, 36).toUpperCase();
        transactions.put(id, new JSONObject().put("id", id).put("aadhaar", number).put("type", type));
        return id;
    }

    /** Issues a fresh OTP for the resident and delivers it. */
    static String sendOtp(String number) throws IOException {
        String otp = String.format("%06d", random.nextInt(1000000));
        synchronized (otps) {
            otps.put(number, otp);
        }
        Files.write(new File(sms, number + ".txt").toPath(), otp.getBytes(StandardCharsets.UTF_8));
        String mobile = resident(number).getString("Mobile");
        return "OTP sent to your mobile number ending with " + mobile.substring(mobile.length() - 4);
    }

    static boolean otpMatches(String number, String otp) {
        synchronized (otps) {
            return otp != null && otp.equals(otps.get(number)) && otps.remove(number) != null;
        }
    }

    static String[] ok(JSONObject body) {
        return new String[]{"200", body.toString()};
    }

    static String[] refuse(int status, String message) {
        return new String[]{String.valueOf(status), new JSONObject().put("message", message).toString()};
    }

    /** The resident's eKYC answer, or the authentication result. */
    static JSONObject result(JSONObject resident, boolean ekyc) {
        JSONObject answer = new JSONObject().put("Aadhar_Id", resident.getString("Aadhar_Id"));
        return ekyc ? answer.put("e_Kyc", resident.getJSONObject("e_Kyc")) : answer.put("auth", "y");
    }

    static synchronized String[] answer(String method, String path, String body, String apiKey) throws IOException {
        try {
            String[] parts = path.replaceAll("^/+", "").split("/");
            if (parts.length == 3 && parts[0].equals("aadhaar") && parts[1].equals("otp") && method.equals("GET")) {
                if (!StandInServer.seed.getString("gatewayApiKey").equals(apiKey)) {
                    return refuse(401, "Invalid API key");
                }
                if (resident(parts[2]) == null) {
                    return refuse(404, "Aadhaar number not found");
                }
                return ok(new JSONObject().put("status", "success").put("message", sendOtp(parts[2])));
            }
            if (parts.length == 2 && parts[0].equals("aadhaar") && parts[1].equals("new") && method.equals("POST")) {
                if (!StandInServer.seed.getString("gatewayApiKey").equals(apiKey)) {
                    return refuse(401, "Invalid API key");
                }
                return olderRequest(new JSONObject(body));
            }
            JSONObject txn = transactions.get(parts[0]);
            if (txn == null) {
                return refuse(404, "Transaction not found");
            }
            JSONObject resident = resident(txn.getString("aadhaar"));
            String action = method + " " + String.join("/", Arrays.copyOfRange(parts, 1, parts.length));
            switch (action) {
                case "GET agreement":
                    return ok(new JSONObject().put("agreement", String.format(StandInServer.seed.getString("agreement"),
                            "XXXXXXXX" + txn.getString("aadhaar").substring(8))));
                case "GET otp":
                    return ok(new JSONObject().put("Description", sendOtp(txn.getString("aadhaar"))));
                case "POST otp":
                    return otpMatches(txn.getString("aadhaar"), new JSONObject(body).optString("otp"))
                            ? ok(result(resident, !"auth".equals(txn.optString("type")))) : refuse(400, "Invalid OTP");
                case "PUT status/10":
                    txn.put("status", "10");
                    return ok(new JSONObject().put("status", "10").put("message", "Consent refused"));
                case "POST fingerprint": {
                    JSONObject request = new JSONObject(body);
                    String pid = openPid(request.getString("skey"), request.getString("pid"), request.getString("hmac"));
                    return fingerMatches(resident, pid) ? ok(result(resident, !"auth".equals(txn.optString("type"))))
                            : refuse(400, "Fingerprint did not match");
                }
                default:
                    return refuse(404, "No such call: " + action);
            }
        } catch (RuntimeException | java.security.GeneralSecurityException e) {
            return refuse(400, "Bad request: " + e.getMessage());
        }
    }

    /**
     * The older SDK's request: requestType 5/6 (OTP eKYC/auth) or 3/4 (fingerprint eKYC/auth),
     * with the Pid block encrypted. Failures answer resultCode 400 (OTP) or 300 (fingerprint).
     */
    static String[] olderRequest(JSONObject request) throws java.security.GeneralSecurityException {
        JSONObject resident = resident(request.getString("aadhaarNumber"));
        if (resident == null) {
            return refuse(404, "Aadhaar number not found");
        }
        String pid = openPid(request.getString("skey"), request.getString("pid"), request.getString("hmac"));
        int type = Integer.parseInt(request.getString("requestType"));
        boolean matched;
        String failure;
        if (type == 5 || type == 6) {
            Matcher otp = Pattern.compile("otp=\"([^\"]*)\"").matcher(pid);
            matched = otp.find() && otpMatches(resident.getString("Aadhar_Id"), otp.group(1));
            failure = "400";
        } else if (type == 3 || type == 4) {
            matched = fingerMatches(resident, pid);
            failure = "300";
        } else {
            return refuse(400, "Request type is not supported");
        }
        if (!matched) {
            return new String[]{"400", new JSONObject().put("resultCode", failure)
                    .put("message", failure.equals("400") ? "Invalid OTP" : "Fingerprint did not match").toString()};
        }
        return ok(result(resident, type == 3 || type == 5).put("resultCode", "200"));
    }

    /** Decrypts the Pid block and checks its hash. */
    static String openPid(String skey, String data, String hmac) throws java.security.GeneralSecurityException {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] sessionKey = rsa.doFinal(Base64.getMimeDecoder().decode(skey));
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "AES"));
        byte[] pid = aes.doFinal(Base64.getMimeDecoder().decode(data));
        byte[] hash = aes.doFinal(Base64.getMimeDecoder().decode(hmac));
        if (!MessageDigest.isEqual(hash, MessageDigest.getInstance("SHA-256").digest(pid))) {
            throw new java.security.GeneralSecurityException("Hmac does not match the Pid");
        }
        return new String(pid, StandardCharsets.UTF_8);
    }

    /** The Pid's FMR template against the resident's: mean difference of the grid cells. */
    static boolean fingerMatches(JSONObject resident, String pid) {
        Matcher bio = Pattern.compile("<Bio[^>]*>\\s*([^<\\s]+)\\s*</Bio>").matcher(pid);
        if (!bio.find()) {
            return false;
        }
        byte[] given = Base64.getMimeDecoder().decode(bio.group(1));
        byte[] enrolled = Base64.getDecoder().decode(resident.getString("FingerTemplate"));
        if (given.length != enrolled.length || given.length <= 10) {
            return false;
        }
        long difference = 0;
        for (int i = 10; i < given.length; i++) {
            difference += Math.abs((given[i] & 0xff) - (enrolled[i] & 0xff));
        }
        return difference / (given.length - 10) <= MATCH_LIMIT;
    }
}

/*
 * Stand-in for the RD service app and its reader (intent action in.gov.uidai.rdservice.fp.CAPTURE),
 * the device's part: it answers a capture with PID data built from the PID options and from the
 * finger picture (FingerPicture). The Pid XML with the finger's template is encrypted with a fresh
 * AES session key; the key goes RSA-encrypted under the gateway's certificate (Skey), and the
 * Pid's SHA-256 hash goes encrypted with the session key (Hmac).
 */
package standin.device;

import android.util.Base64;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class RdService {

    static final int WIDTH = 260;
    static final int HEIGHT = 300;

    private RdService() {
    }

    /** The PID_DATA answer to a capture with these options; certificate is the gateway's. */
    public static String capture(String pidOptions, InputStream certificate) throws Exception {
        Matcher env = Pattern.compile("env=\"([^\"]*)\"").matcher(pidOptions);
        if (!pidOptions.contains("fCount=\"1\"") || !env.find()) {
            return "<PidData><Resp errCode=\"710\" errInfo=\"Invalid PID options\" /></PidData>";
        }
        byte[] grey = FingerPicture.read(WIDTH, HEIGHT);
        if (grey == null) {
            return "<PidData><Resp errCode=\"700\" errInfo=\"Capture timed out\" /></PidData>";
        }
        int quality = FingerPicture.quality(grey, grey.length);
        String ts = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
        String pid = "<Pid ts=\"" + ts + "\" ver=\"2.0\"><Bios><Bio type=\"FMR\" posh=\"UNKNOWN\">"
                + Base64.encodeToString(FingerPicture.template(grey, WIDTH, HEIGHT), Base64.NO_WRAP) + "</Bio></Bios></Pid>";

        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(certificate);
        byte[] sessionKey = new byte[32];
        new SecureRandom().nextBytes(sessionKey);
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "AES"));
        String data = Base64.encodeToString(aes.doFinal(pid.getBytes("UTF-8")), Base64.NO_WRAP);
        String hmac = Base64.encodeToString(aes.doFinal(MessageDigest.getInstance("SHA-256").digest(pid.getBytes("UTF-8"))), Base64.NO_WRAP);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
        String skey = Base64.encodeToString(rsa.doFinal(sessionKey), Base64.NO_WRAP);
        String ci = new SimpleDateFormat("yyyyMMdd", Locale.US).format(cert.getNotAfter());
        return "<PidData><Resp errCode=\"0\" errInfo=\"Capture Success\" fCount=\"1\" fType=\"0\" nmPoints=\"30\" qScore=\""
                + quality + "\" /><DeviceInfo dpId=\"STANDIN.RD\" rdsId=\"STANDIN.RD.001\" rdsVer=\"1.0\" mi=\"STANDIN-FP\" mc=\""
                + Base64.encodeToString(cert.getEncoded(), Base64.NO_WRAP) + "\" dc=\"standin-device-1\" /><Skey ci=\"" + ci + "\">"
                + skey + "</Skey><Hmac>" + hmac + "</Hmac><Data type=\"X\">" + data + "</Data></PidData>";
    }
}

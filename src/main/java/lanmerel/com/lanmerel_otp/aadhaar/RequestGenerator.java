/*
 * Builds the encrypted parts of a request and writes them into the AadhaarRequest given to the
 * constructor. buildRequest reads a certificate from the app's assets for its expiry-based
 * identifier, records the device ID, GPS location and a timestamp, then wraps the OTP or
 * fingerprint data in a Pid XML document. A fresh 32-byte AES key encrypts that XML and its
 * SHA-256 hash, and the certificate's RSA public key encrypts the AES key itself. Each result is
 * Base64-encoded into pid, hmac and skey, and each build overwrites the certificate, location and
 * XML held in fields.
 */
package lanmerel.com.lanmerel_otp.aadhaar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;

import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Base64;

import lanmerel.com.lanmerel_otp.Utilities.EnumRequestType;
import lanmerel.com.lanmerel_otp.service.GPSTracker;

public class RequestGenerator {
    private static final String JCE_PROVIDER = "BC";
    private static final String ASYMMETRIC_ALGO = "RSA/ECB/PKCS1Padding";
    private static final String CERTIFICATE_TYPE = "X.509";
    String pidxml;
    String locationvalue;
    /**
     * Public and mutable, so changing it alters the location type of every later build by any
     * instance.
     */
    public static String locationtype = "G";
    private TelephonyManager tel;
    String imei;
    private String skeyCI;

    X509Certificate uidaiCert;

    private Date certExpiryDate;
    GPSTracker GPS;
    private AadhaarRequest aadhaarReqData;

    public RequestGenerator(AadhaarRequest adhaarDetails) {
        this.aadhaarReqData = adhaarDetails;
    }

    public void buildRequest(String authData, final Context context, String requestType, String certfileName) throws Exception {


         // getcertIdentifier returns null when the certificate can't be read. The toString call
         // then throws NullPointerException before anything is written to the request.
         skeyCI = getcertIdentifier(context,certfileName).toString();
        aadhaarReqData.setSkeyCI(skeyCI);

        //imei
        tel =  (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
         // Needs the phone-state permission; getDeviceId is null on a device without telephony.
         imei = tel.getDeviceId();
        aadhaarReqData.setUniqueDeviceCode(imei);
        //locationtype
        //G: GPS Coordinates -- Latitude,Longitude,altitude
        aadhaarReqData.setLocationType(locationtype);

        // A new tracker is created per build. With no location, showSettingsAlert prompts the user
        // and the request keeps whatever location value it already had, so it can go out without
        // coordinates.
        GPS = new GPSTracker(context);
        // check if GPS enabled
        GPS.getLocation();
        if(GPS.canGetLocation()){

            double latitude = GPS.getLatitude();
            double longitude = GPS.getLongitude();
            double altitude = GPS.getAltitude();
            // Each double uses its default string form, so 12.5, 77.25 and 900.0 give
            // "12.5,77.25,900.0".
            locationvalue = latitude + "," + longitude + "," + altitude;
            aadhaarReqData.setLocationValue(locationvalue);
        }else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            GPS.showSettingsAlert();
        }



        //request Time Stamp
        // The same timestamp goes into the request and into the Pid ts attribute, so both always
        // match.
        String timeStamp = getDate();
        aadhaarReqData.setRequestTimestamp(timeStamp);

        // Compares against the enum's numeric strings, so requestType must be "5" or "6" for OTP
        // and "3" or "4" for fingerprint. "1", "2" and anything else reach the exception below.
        if (EnumRequestType.OTP_AUTH.toString().equals(requestType) || EnumRequestType.OTP_EKYC.toString().equals(requestType)) {
            // Both forms share the namespace and ts attribute. The OTP goes into the otp attribute
            // of Pv, while fingerprint data becomes the text of a single Bio element with type FMR
            // and position RIGHT_THUMB.
            pidxml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" + "<ns2:Pid xmlns:ns2=\"http://www.uidai.gov.in/authentication/uid-auth-request-data/1.0\" ts=\""
                    + timeStamp
                    + "\"><Pv otp=\""
                    + authData
                    + "\"/></ns2:Pid>";
        } else if (EnumRequestType.FINGER_AUTH.toString().equals(requestType) || EnumRequestType.FINGER_EKYC.toString().equals(requestType)) {
            //Minutia Data
            pidxml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" + "<ns2:Pid xmlns:ns2=\"http://www.uidai.gov.in/authentication/uid-auth-request-data/1.0\" ts=\""
                    + timeStamp
                    + "\"> <Bios><Bio type=\"FMR\" posh=\"RIGHT_THUMB\">"
                    + authData
                    + "</Bio></Bios></ns2:Pid>";
        } else {
            // Thrown before any key is generated, leaving skeyCI, device code, location and
            // timestamp already set on the request.
            throw new Exception("Request type is not supported");
        }

        byte[] sessionKey;

        try {
            // 32 random bytes make an AES-256 key. It is new for each build and leaves this method
            // only in encrypted form, as skey.
            sessionKey = generateSessionKey(32);

            //Pid
            byte[] pidEncryptedByte = encryptXmlWithSessionKey(sessionKey,pidxml);
           String pidString = Base64.toBase64String(pidEncryptedByte);

            aadhaarReqData.setPid(pidString);

            //Hmac
            byte[] hmacUnencryptedByte = generateSha256Hash(pidxml.getBytes());
            // The hash is 32 bytes, an exact multiple of the 16-byte AES block, so PKCS7 adds a
            // full block: the encrypted hash is 48 bytes, or 64 Base64 characters.
            byte[] hmacEncryptedByte = encryptUsingSessionKey(sessionKey,hmacUnencryptedByte);
            String hmacString = Base64.toBase64String(hmacEncryptedByte);
            aadhaarReqData.setHmac(hmacString);

            //Skey
            PublicKey uidaiPublicKey = getPublicKey(certfileName, context);
            // The certificate file is read a second time here. A failure throws RuntimeException,
            // which none of the catches below handle, leaving pid and hmac set but skey unset.
            byte[] skeyEncryptedByte = encryptUsingPublicKey(sessionKey,uidaiPublicKey);
            String skeyString = Base64.toBase64String(skeyEncryptedByte);
            aadhaarReqData.setSkey(skeyString);

        } catch (InvalidCipherTextException e) {
            // These failures are only printed, so buildRequest returns normally with pid, hmac or
            // skey possibly missing.
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getDate() {
        // No time zone is set, so the stamp is the device's local time with no offset.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        Date now = new Date();
        return sdfDate.format(now);
    }


    public byte[] generateSessionKey(int sessionKeyBytesLen) {
        byte[] sessionKey = new byte[sessionKeyBytesLen];
        SecureRandom random = new SecureRandom();
        random.nextBytes(sessionKey);

        return sessionKey;
    }

    public byte[] encryptXmlWithSessionKey(byte[] sessionKey,String xmlData){
        byte[] xmlBytes = xmlData.getBytes();
        // The bare AES engine with PKCS7 padding encrypts each 16-byte block on its own, with no
        // IV. The output is the input rounded up to the next multiple of 16, plus a full block
        // when the input is already a multiple.
        PaddedBufferedBlockCipher blockCipher = new PaddedBufferedBlockCipher(new AESEngine(), new PKCS7Padding());
        blockCipher.init(true, new KeyParameter(sessionKey));
        byte[] cipherText = new byte[blockCipher.getOutputSize(xmlBytes.length)];
        int outputLen = blockCipher.processBytes(xmlBytes, 0, xmlBytes.length, cipherText, 0);
        byte[] result = null;
        try {
            // processBytes writes the complete blocks and doFinal writes the padded last one.
            // Their counts add up to the true length, and the copy trims the buffer to it.
            result = new byte[outputLen+blockCipher.doFinal(cipherText, outputLen)];
            System.arraycopy(cipherText, 0, result, 0, result.length);
            return result;
        } catch (DataLengthException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (InvalidCipherTextException e) {
            e.printStackTrace();
        }
        // Returned after a cipher error is printed, so callers get null rather than an exception.
        return null;
    }

    public byte[] generateSha256Hash(byte[] hashData){
        byte[] hash = null;
        MessageDigest messageDigest = null;
        try {
            // Uses the provider named "BC". If the lookup or hashing fails, the error is printed
            // and null is returned.
            messageDigest = MessageDigest.getInstance("SHA-256",JCE_PROVIDER);
            messageDigest.reset();
            hash = messageDigest.digest(hashData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hash;
    }


    public byte[] encryptUsingSessionKey (byte[] sessionKey,byte[] sha256Hash) throws InvalidCipherTextException {
        PaddedBufferedBlockCipher blockCipher = new PaddedBufferedBlockCipher(new  AESEngine(),new PKCS7Padding());
        blockCipher.init(true, new KeyParameter(sessionKey));

        byte[] cipherText = new byte[blockCipher.getOutputSize(sha256Hash.length)];
        int outputLen = blockCipher.processBytes(sha256Hash, 0, sha256Hash.length, cipherText, 0);
        byte[] result = new byte[outputLen+blockCipher.doFinal(cipherText, outputLen)];
        System.arraycopy(cipherText, 0, result, 0, result.length);

        return result;
    }

    @SuppressLint("TrulyRandom")
    public  byte[] encryptUsingPublicKey(byte[] sessionKey, PublicKey uidPublicKey) throws IOException, GeneralSecurityException {
        // With PKCS#1 v1.5, the 32-byte key comes out as one block the size of the modulus, 256
        // bytes for a 2048-bit key.
        Cipher cipher = Cipher.getInstance(ASYMMETRIC_ALGO, JCE_PROVIDER);
        cipher.init(Cipher.ENCRYPT_MODE, uidPublicKey);
        return cipher.doFinal(sessionKey);
    }


    /**
     * Loads the certificate from the app's assets and returns its public key. Any failure is
     * rethrown as RuntimeException rather than ending in a null return.
     */
    public PublicKey getPublicKey(String certFileName, Context context) {
        PublicKey xPublicKey = null;

try {
    CertificateFactory cf = CertificateFactory.getInstance(CERTIFICATE_TYPE, JCE_PROVIDER);
    X509Certificate xCert;
    try (InputStream in = context.getAssets().open(certFileName)) {
        xCert = (X509Certificate) cf.generateCertificate(in);
    }

    xPublicKey = xCert.getPublicKey();
} catch (Exception e) {
    e.printStackTrace();
    throw new RuntimeException("Could not intialize encryption module", e);
}
        return xPublicKey;
    }

    /**
     * Also stores the certificate and its expiry date in fields. On any failure it prints the
     * error and returns null.
     */
    private String getcertIdentifier(Context context, String fileName)
{
    InputStream certStream = null;
    String skeyCI_Value = null;
    try {
        certStream = context.getAssets().open(fileName);

        uidaiCert = (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(certStream);
        certExpiryDate = uidaiCert.getNotAfter();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Fixing the zone to GMT makes the identifier the same on every device, whatever its local
        // time zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        skeyCI_Value =	simpleDateFormat.format(certExpiryDate);

    } catch (Exception exception) {
        exception.printStackTrace();
        skeyCI_Value = null;
    } finally {
        try {
            if (certStream != null) certStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    return skeyCI_Value;
}
}

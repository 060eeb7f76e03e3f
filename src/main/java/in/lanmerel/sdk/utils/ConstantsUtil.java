/*
 * Holds shared constants: integer request and result codes, Intent extra keys, names of biometric
 * positions, and short codes for the biometric kind and the identification mode.
 */
package in.lanmerel.sdk.utils;

public class ConstantsUtil {
    /**
     * The codes 1 to 5 are all different, so onActivityResult or a caller can tell the requests
     * and results apart by value alone.
     */
    public static final int RESULT_ERROR = 1;
    public static final int DENY_REQUEST = 4;
    public static final int REQUEST_FOR_OTP = 2;
    public static final int REQUEST_FOR_BIOMETRIC = 3;
    public static final int RD_BIOMETRIC_CAPTURE = 5;
    /**
     * These are the Intent extra keys for the Aadhaar number, the request type and the result text
     * that is handed back to the caller.
     */
    public static final String KEY_ADHAAR_KEY = "key_adhaar";

    public static final String KEY_REQUEST_TYPE = "key_request_type";

    public static final String KEY_ACTIVITY_RESULT = "ActivityResult";

    /**
     * Names of the eye and finger positions. They are plain strings, and the type gives them no
     * checking.
     */
    public static final String RIGHT_IRIS = "RIGHT_IRIS";

    public static final String LEFT_IRIS = "LEFT_IRIS";

    public static final String RIGHT_INDEX = "RIGHT_INDEX";

    public static final String LEFT_INDEX = "LEFT_INDEX";

    public static final String RIGHT_MIDDLE = "RIGHT_MIDDLE ";

    public static final String LEFT_MIDDLE = "LEFT_MIDDLE";

    public static final String RIGHT_RING = "RIGHT_RING ";

    public static final String LEFT_RING = "LEFT_RING";

    public static final String RIGHT_LITTLE = "RIGHT_LITTLE";

    public static final String LEFT_LITTLE = "LEFT_LITTLE ";

    public static final String LEFT_THUMB = "LEFT_THUMB ";

    /**
     * These short codes are only defined here and are not interpreted.
     */
    public static final String FINGERPRINT_IRIS_BOTH = "FIR";

    public static final String FINGERPRINT = "FMR";

    public static final String IRIS = "IIR";

    /**
     * One-letter codes for the identification mode: fingerprint, iris or OTP.
     */
    public static final String FINGERPRINT_IDENTIFICATION = "F";

    public static final String IRIS_IDENTIFICATION = "I";

    public static final String OTP_IDENTIFICATION = "O";

    /**
     * The extra key under which a gateway transaction id is passed.
     */
    public static final String GATEWAY_TRANSACTION_ID = "gateway_transaction_id";


}

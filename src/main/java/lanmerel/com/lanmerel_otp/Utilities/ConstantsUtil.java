package lanmerel.com.lanmerel_otp.Utilities;

public class ConstantsUtil {


    /**
     * REQUEST_FOR_OTP and RESULT_ERROR share the value 1, so a request code and a result code
     * cannot be told apart by value alone.
     */
    public static final int REQUEST_FOR_OTP = 1;      //request type value for Intent startActivity
    public static final int REQUEST_FOR_BIOMETRIC = 3;      //request type value for Intent startActivity
    public static final int RESULT_ERROR = 1;               //result
    public static final String KEY_ADHAAR_KEY = "key_adhaar"; //key to store data for Adhaar in activity
    public static final String KEY_REQUEST_TYPE = "key_request_type"; //key for request type whether  auth or ekyc
    public static final String KEY_ACTIVITY_RESULT = "ActivityResult"; //key for Activity Result

    /**
     * Single-letter codes naming how the resident is identified: OTP, fingerprint or iris.
     */
    public static final String OTP_IDENTIFICATION = "O";
    public static final String FINGERPRINT_IDENTIFICATION = "F";
    public static final String IRIS_IDENTIFICATION = "I";

    //Finger print Ids for Scan fingers.
    public static final String LEFT_THUMB = "LEFT_THUMB ";
    public static final String LEFT_INDEX = "LEFT_INDEX";
    public static final String LEFT_MIDDLE = "LEFT_MIDDLE";
    public static final String LEFT_RING = "LEFT_RING";
    public static final String LEFT_LITTLE = "LEFT_LITTLE ";
    public static final String RIGHT_INDEX = "RIGHT_INDEX";
    public static final String RIGHT_MIDDLE = "RIGHT_MIDDLE ";
    public static final String RIGHT_RING = "RIGHT_RING ";
    public static final String RIGHT_LITTLE = "RIGHT_LITTLE";
    public static final String LEFT_IRIS = "LEFT_IRIS";
    public static final String RIGHT_IRIS = "RIGHT_IRIS";

    /**
     * FINGERPRINT matches the Bio type written into the fingerprint Pid XML by RequestGenerator.
     */
    public static final String FINGERPRINT = "FMR";
    public static final String IRIS = "IIR";
    public static final String FINGERPRINT_IRIS_BOTH = "FIR";

}

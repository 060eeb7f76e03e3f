/*
 * Request kinds, each with a label and a number. toString returns the number, so
 * OTP_AUTH.toString() is "6", and callers compare request-type strings against these numeric
 * forms.
 */
package lanmerel.com.lanmerel_otp.Utilities;

public enum EnumRequestType {

    IRIS_EKYC("IRIS_EKYC",1),
    IRIS_AUTH("IRIS_AUTH",2),
    FINGER_EKYC("FINGERPRINT_EKYC",3),
    FINGER_AUTH("FINGERPRINT_AUTH",4),
    OTP_EKYC("OTP_EKYC",5),
    OTP_AUTH("OTP_AUTH",6)
    ;

    public String stringValue;
    public int intValue;
    private EnumRequestType(String toString,int value){
        stringValue = toString;
        intValue = value;
    }

    public String getAgency_service_name(){
        return  stringValue;
    }

    @Override
    public String toString(){
        return String.valueOf(intValue);
    }


}

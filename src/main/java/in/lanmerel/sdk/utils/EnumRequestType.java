/*
 * Pairs each request type with a service-name string and a number. getServiceName returns the
 * string and toString returns the number as text, so IRIS_EKYC prints "1". FINGER_EKYC's service
 * name is "FINGERPRINT_EKYC", not its constant name.
 */
package in.lanmerel.sdk.utils;

public enum  EnumRequestType {
    IRIS_EKYC("IRIS_EKYC",     1),
    IRIS_AUTH("IRIS_AUTH",      2),
    FINGER_EKYC("FINGERPRINT_EKYC",  3),
    FINGER_AUTH("FINGERPRINT_AUTH",  4),
    OTP_EKYC("OTP_EKYC",      5),
    OTP_AUTH("OTP_AUTH",       6);
    public String stringValue;
    public int intValue;
    private EnumRequestType(String toString, int value) {
        stringValue = toString;
        intValue = value;}

    public String getServiceName(){
        return stringValue;
    }

    public String toString() {
        return String.valueOf(intValue);
    }

}

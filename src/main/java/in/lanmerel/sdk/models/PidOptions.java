package in.lanmerel.sdk.models;

import in.lanmerel.sdk.utils.EnumRequestType;

/** The PID options an RD service capture takes: one finger, in the given environment. */
public class PidOptions implements PidOptGenerator {

    /**
     * env is the gateway environment (sdk_env); requestType an EnumRequestType service name.
     * Returns null for a request type that is not a fingerprint capture.
     */
    @Override
    public String getPidOptions(String env, String requestType) {
        // Only the two fingerprint service names pass. OTP types and null answer null.
        if (!EnumRequestType.FINGER_EKYC.getServiceName().equals(requestType)
                && !EnumRequestType.FINGER_AUTH.getServiceName().equals(requestType)) {
            return null;
        }
        // One finger per capture, and timeout is in milliseconds, 10 seconds. env is put in as is,
        // so it must not hold a double quote.
        return "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"0\" iCount=\"0\" pCount=\"0\" format=\"0\""
                + " pidVer=\"2.0\" timeout=\"10000\" posh=\"UNKNOWN\" env=\"" + env + "\" /></PidOptions>";
    }
}

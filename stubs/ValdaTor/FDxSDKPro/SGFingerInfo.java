/* Stand-in for the U20 reader SDK's finger description that goes into a template. */
package ValdaTor.FDxSDKPro;

public class SGFingerInfo {
    public int FingerNumber;
    public int ImageQuality;
    public int ImpressionType;
    public int ViewNumber;
}

/* Stand-in for the U20 reader SDK's device info (the vendor's SDK is not served). */
package ValdaTor.FDxSDKPro;

public class SGDeviceInfoParam {
    public int imageWidth;
    public int imageHeight;
    public int imageDPI;
}

package ValdaTor.Driver;

/** What a sensor reports of itself: its image size. */
public class DeviceInfoParam {
    /**
     * The image size in pixels; a grey image holds width times height bytes, one per pixel.
     */
    public int imageWidth;
    public int imageHeight;
}

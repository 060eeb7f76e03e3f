package ValdaTor.Driver;

/** The standard USB device descriptor, as ISensor reads it from the sensor. */
public class USBDeviceDescriptor {
    public byte bLength;
    public byte bDescriptorType;
    /**
     * The bcd fields are binary-coded decimal versions; byte and short are signed, so mask them to
     * read unsigned values.
     */
    public short bcdUSB;
    public byte bDeviceClass;
    public byte bDeviceSubClass;
    public byte bDeviceProtocol;
    public byte bMaxPacketSize0;
    public short idVendor;
    public short idProduct;
    public short bcdDevice;
    public byte iManufacturer;
    public byte iProduct;
    public byte iSerialNumber;
    public byte bNumConfigurations;
}

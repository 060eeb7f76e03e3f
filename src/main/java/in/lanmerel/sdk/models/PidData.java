/*
 * Reads single string values out of a parsed PID XML Document by tag name, each time from the
 * first element with that name anywhere in the document. Attribute getters go through
 * attributeValue and element-text getters through elementValue. The two differ in how a missing
 * node is handled.
 */
package in.lanmerel.sdk.models;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PidData implements PidXmlParser {
    public String errCode(Document doc) {
        return attributeValue(doc, "Resp", "errCode");
    }
    public String errInfo(Document doc) {
        return attributeValue(doc, "Resp", "errInfo");
    }
    public String pid(Document doc) {
        return elementValue(doc, "PidData", "Data");
    }
    public String skey(Document doc) {
        return elementValue(doc, "PidData", "Skey");
    }
    public String hmac(Document doc) {
        return elementValue(doc, "PidData", "Hmac");
    }
    public String skeyCi(Document doc) {
        return attributeValue(doc, "Skey", "ci");
    }
    public String nmPoints(Document doc) {
        return attributeValue(doc, "Resp", "nmPoints");
    }
    public String qScore(Document doc) {
        return attributeValue(doc, "Resp", "qScore");
    }
    public String dpId(Document doc) {
        return attributeValue(doc, "DeviceInfo", "dpId");
    }
    public String rdsId(Document doc) {
        return attributeValue(doc, "DeviceInfo", "rdsId");
    }
    public String rdsVer(Document doc) {
        return attributeValue(doc, "DeviceInfo", "rdsVer");
    }
    public String dc(Document doc) {
        return attributeValue(doc, "DeviceInfo", "dc");
    }
    public String mi(Document doc) {
        return attributeValue(doc, "DeviceInfo", "mi");
    }
    public String mc(Document doc) {
        return attributeValue(doc, "DeviceInfo", "mc");
    }
    /**
     * With no elem tag, item(0) is null and the resulting NullPointerException is caught, so the
     * result is null. When the element lacks the attribute, DOM getAttribute returns an empty
     * string.
     */
    String attributeValue(Document doc, String elem, String key) {
        String value = null;
        try {
            final Element el = (Element) doc.getElementsByTagName(elem).item(0);
            value = el.getAttribute(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    /**
     * Returns the value of the first child node of the first key element under elem, which for
     * <Skey>abc</Skey> is abc. A missing elem or key throws NullPointerException to the caller,
     * because nothing is caught here.
     */
    String elementValue(Document doc, String elem, String key) {
        final Element el = (Element) doc.getElementsByTagName(elem).item(0);
        return el.getElementsByTagName(key).item(0).getChildNodes().item(0).getNodeValue();
    }
}

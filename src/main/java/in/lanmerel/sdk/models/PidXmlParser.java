package in.lanmerel.sdk.models;

import org.w3c.dom.Document;

/**
 * Declares fourteen getters, each reading one string from a parsed DOM Document. PidData
 * implements them against fixed element and attribute names.
 */
public interface PidXmlParser {
    String errCode(Document doc);
    String errInfo(Document doc);
    String pid(Document doc);
    String skey(Document doc);
    String hmac(Document doc);
    String skeyCi(Document doc);
    String nmPoints(Document doc);
    String qScore(Document doc);
    String dpId(Document doc);
    String rdsId(Document doc);
    String rdsVer(Document doc);
    String dc(Document doc);
    String mi(Document doc);
    String mc(Document doc);
}

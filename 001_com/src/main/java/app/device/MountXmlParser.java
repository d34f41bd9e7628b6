/*
 * Parses an XML string and returns the text of the first element with a given tag name, or null.
 * The input is encoded as UTF-8 and parsed into a DOM, refusing DOCTYPE declarations where the
 * parser supports that feature. Every failure is logged through AppLogger instead of thrown.
 */
package app.device;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

// ************************************************************************
// 마운트 정보 xml 파서 클래스
// ************************************************************************
public class MountXmlParser {

    /**
     * Searches the descendants of the root, not the root itself, so a key equal to the root tag
     * yields null.
     */
    public static String getXmlElementValue(String xml, String key) {
        String val = null;
        DocumentBuilderFactory dbFactoty = null;
        DocumentBuilder dBuilder = null;
        Document document = null;
        ByteArrayInputStream inputStream = null;

        // An empty string is rejected with the same message as a null one.
        if (xml == null || xml.isEmpty()) {
            AppLogger.logError("MntXml", "xml is null");
            return null;
        }

        try {
            dbFactoty = DocumentBuilderFactory.newInstance();
            try {
                // 외부 엔티티(XXE) 처리를 막기 위해 DOCTYPE 선언을 허용하지 않는다.
                dbFactoty.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // 이 기능을 지원하지 않는 파서는 기본 설정으로 진행
            }
            dBuilder = dbFactoty.newDocumentBuilder();
            inputStream = new ByteArrayInputStream(xml.getBytes("utf-8"));
            document = dBuilder.parse(inputStream);

            NodeList elements = document.getDocumentElement().getElementsByTagName(key);
            if (elements.getLength() > 0) {
                // Reads the first child node's value, so <k>abc</k> gives abc. An element with no
                // child throws; the generic catch logs it and val stays null.
                val = elements.item(0).getFirstChild().getNodeValue();
            }
        } catch (ParserConfigurationException e) {
            AppLogger.logException("MntXml", e);
        } catch (SAXException e) {
            AppLogger.logException("MntXml", e);
        } catch (IOException e) {
            AppLogger.logException("MntXml", e);
        } catch (Exception e) {
            AppLogger.logException("MntXml", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }

            // Any path that ends without a value, including a tag that is not found, writes the
            // full input XML as an error line.
            if (val == null) {
                AppLogger.logError("MntXml", "invalid xml");
                AppLogger.logError("MntXml", xml);
            }
        }

        return val;
    }
}

/*
 * Parses an XML string into a DOM tree and reads values out of it by walking direct child
 * elements, one tag name per level. parse gives the root element, or null when the input is
 * malformed. The lookups step down through getChildrenByTagName or getFirstChildByTagName. The
 * list forms follow every matching branch, while getData and getElement follow only the first
 * match at each level. Every method is static and no state is shared.
 */
package ush.libclient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XmlParserDOM {
    
    public static Element parse(String xml) {
        Element root = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // Turning off external general and parameter entities and external DTD loading
                // keeps the parser from reading resources named inside the document.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException ignored) {
                // parser does not support these features; it then resolves no external entities itself
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            
            // getBytes with a charset name can throw UnsupportedEncodingException, an IOException,
            // which the catch below rethrows unchecked.
            Document doc = db.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
            root = doc.getDocumentElement();
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
            throw new RuntimeException(e1);
        } catch (SAXException e) {
            // malformed input yields null instead of an exception
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return root;
    }

    /**
     * Only direct children are checked, in document order, by exact node name. The result is an
     * empty list, never null, when nothing matches.
     */
    public static List<Element> getChildrenByTagName(Element elem, String tag) {
        List<Element> nl = new ArrayList<Element>();
        for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && tag.equals(child.getNodeName())) {
                nl.add((Element) child);
            }
        }
        return nl;
    }
    
    public static Element getFirstChildByTagName(Element root, String tag) {
        for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && tag.equals(child.getNodeName())) {
                return (Element) child;
            }
        }
        return null;
    }
    
    /**
     * Only direct text nodes are joined; text inside child elements and CDATA sections is skipped,
     * so <a>x<b>y</b>z</a> yields "xz", and an empty element yields "".
     */
    public static String getElementText(Element elem) {
        StringBuffer sb = new StringBuffer();
        for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.TEXT_NODE) {
                sb.append(child.getNodeValue());
            }
        }
        return sb.toString();
    
    }
    
    /**
     * Depth-first over every branch, so for path {"a","b"} with two a children each holding one b,
     * two strings are added in document order. An empty tagpath fails at tagpath[0] with
     * ArrayIndexOutOfBoundsException.
     */
    private static void _getDataList(List<String> list, Element root, String[] tagpath, int level) {
        List<Element> lel = getChildrenByTagName(root, tagpath[level]);
        for (Element e : lel) {
            if (level + 1 == tagpath.length) {
                String s = getElementText(e);
                list.add(s);
            } else {
                _getDataList(list, e, tagpath, level + 1);
            }
        }
    }
    
    public static List<String> getDataList(Element root, String[] tagpath) {
        List<String> list = new ArrayList<String>();
        _getDataList(list, root, tagpath, 0);
        return list;
    }
    
    public static String getDataListHtml(Element root, String[] tagpath) {
        List<String> list = new ArrayList<String>();
        _getDataList(list, root, tagpath, 0);
        StringBuffer sb = new StringBuffer();
        for (String s : list) {
            // The separator test uses the buffer length, so for entries ["", "x"] the result is
            // "x" with no leading <br>.
            if (sb.length() != 0) {
                sb.append("<br>");
            }
            sb.append(s);
        }
        return sb.toString();
    }
    
    /**
     * Only the first match is followed at each step. Any missing step gives "", and an empty path
     * returns root's own text.
     */
    public static String getData(Element root, String[] tagpath) {
        Element e = root;
        for (int i = 0; i < tagpath.length; ++i) {
            e = getFirstChildByTagName(e, tagpath[i]);
            if (e == null) {
                return "";
            }
        }
        return getElementText(e);
    }
    
    public static String getData(Element root, String tag) {
        Element e = getFirstChildByTagName(root, tag);
        if (e == null) {
            return "";
        }
        return getElementText(e);
    }
    
    /**
     * Same traversal as _getDataList, but the elements at the last level are collected instead of
     * their text.
     */
    private static void _getElementList(List<Element> list, Element root, String[] tagpath, int level) {
        List<Element> lel = getChildrenByTagName(root, tagpath[level]);
        for (Element e : lel) {
            if (level + 1 == tagpath.length) {
                list.add(e);
            } else {
                _getElementList(list, e, tagpath, level + 1);
            }
        }
    }
    
    public static List<Element> getElementList(Element root, String[] tagpath) {
        List<Element> list = new ArrayList<Element>();
        _getElementList(list, root, tagpath, 0);
        return list;
    }

    /**
     * Only the first child with the tag is descended into. If that branch lacks the rest of the
     * path, null comes back without trying later siblings.
     */
    private static Element _getElement(Element root, String[] tagpath, int level) {
        List<Element> lel = getChildrenByTagName(root, tagpath[level]);
        Iterator<Element> it = lel.iterator();
        Element e = null;
        if (it.hasNext()) {
            e = it.next();
            if (level + 1 != tagpath.length) {
                e = _getElement(e, tagpath, level + 1);
            }
        }
        return e;
    }
    
    public static Element getElement(Element root, String[] tagpath) {
        return _getElement(root, tagpath, 0);
    }
    
    public static Element getElement(Element root, String tag) {
        return getFirstChildByTagName(root, tag);
    }
}

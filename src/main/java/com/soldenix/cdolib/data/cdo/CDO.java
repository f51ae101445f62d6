/*
 * Tree-shaped record of named fields that converts to and from XML. Setters wrap each value in an
 * ObjectExt with a type code, and getters read it back by name; toXML walks the fields in
 * insertion order and picks a tag from that code, recursing into nested records, while fromXML
 * parses with the JDK DOM parser and rebuilds fields tag by tag through the same setters. Writing
 * and parsing use matching codes and tags, so a record survives a round trip except for null
 * strings, which are not written.
 */
package com.soldenix.cdolib.data.cdo;

import com.soldenix.cdolib.base.DataType;
import com.soldenix.cdolib.base.ObjectExt;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * <p>Title: 自动化支持组件CDO类库</p>
 * <p>Description: 树状数据对象, fields by name, each held as an ObjectExt.</p>
 * XML: {@code <CDO>} holding {@code <NF N="" V=""/>} (int), {@code <LF .../>} (long),
 * {@code <STRF .../>} (string), {@code <DBLF .../>} (double), {@code <CDOF N=""><CDO>…</CDO></CDOF>}
 * and {@code <CDOSF N=""><CDO>…</CDO>…</CDOSF>} (CDO array). A null string field is not written.
 */
public class CDO implements DataType
{
    /**
     * LinkedHashMap keeps the order fields were first set, and setting an existing name again
     * replaces its value without moving it, so toXML output order is stable.
     */
    private final LinkedHashMap<String, ObjectExt> fields = new LinkedHashMap<String, ObjectExt>();

    public CDO()
    {
    }

    // ----------------------------------------------------------------------------- set

    public void setStringValue(String strName, String strValue)
    {
        // Type 8 is the string code; a null value is stored, and then isEmpty is true and toXML
        // leaves the field out.
        fields.put(strName, new ObjectExt(8, strValue));
    }

    public void setIntegerValue(String strName, int nValue)
    {
        // Type 4 is written as NF and read back through this setter.
        fields.put(strName, new ObjectExt(4, nValue));
    }

    public void setLongValue(String strName, long lValue)
    {
        // Type 5 is written as LF.
        fields.put(strName, new ObjectExt(5, lValue));
    }

    public void setCDOValue(String strName, CDO cdoValue)
    {
        fields.put(strName, new ObjectExt(12, cdoValue));
    }

    public void setCDOArrayValue(String strName, CDO[] cdosValue)
    {
        // Type 112 marks a CDO array, written as CDOSF.
        fields.put(strName, new ObjectExt(112, cdosValue));
    }

    // ----------------------------------------------------------------------------- get

    /**
     * Numbers are given as text; null when the field is missing.
     */
    public String getStringValue(String strName)
    {
        ObjectExt value = fields.get(strName);
        return value == null ? null : value.getStringValue();
    }

    /**
     * Throws RuntimeException when the field is missing or cannot be read as a number.
     */
    public int getIntegerValue(String strName)
    {
        return getField(strName).getIntegerValue();
    }

    public long getLongValue(String strName)
    {
        return getField(strName).getLongValue();
    }

    public CDO getCDOValue(String strName)
    {
        ObjectExt value = fields.get(strName);
        return value == null ? null : value.getCDOValue();
    }

    public CDO[] getCDOArrayValue(String strName)
    {
        ObjectExt value = fields.get(strName);
        return value == null ? null : value.getCDOArrayValue();
    }

    public boolean exists(String strName)
    {
        return fields.containsKey(strName);
    }

    /**
     * True for a missing field and for a string field that is null or "".
     */
    public boolean isEmpty(String strName)
    {
        ObjectExt value = fields.get(strName);
        if (value == null)
        {
            return true;
        }
        int nType = value.getType();
        // Codes 8 to 11 are treated as text, which includes 8 from setStringValue; numbers and
        // nested records never count as empty, even when 0.
        if (nType >= 8 && nType <= 11)
        {
            String str = value.getStringValue();
            return str == null || str.length() == 0;
        }
        return false;
    }

    private ObjectExt getField(String strName)
    {
        ObjectExt value = fields.get(strName);
        if (value == null)
        {
            throw new RuntimeException("Field " + strName + " not exists");
        }
        return value;
    }

    @Override
    public CDO clone()
    {
        CDO cdo = new CDO();
        for (Map.Entry<String, ObjectExt> entry : fields.entrySet())
        {
            // The map is new, so fields added to or replaced in the copy leave this record
            // unchanged.
            cdo.fields.put(entry.getKey(), entry.getValue().clone());
        }
        return cdo;
    }

    // ----------------------------------------------------------------------------- XML

    public String toXML()
    {
        StringBuilder source = new StringBuilder();
        toXML(source);
        return source.toString();
    }

    private void toXML(StringBuilder source)
    {
        source.append("<CDO>");
        for (Map.Entry<String, ObjectExt> entry : fields.entrySet())
        {
            // The name is escaped once here and reused by every tag below.
            String strName = escape(entry.getKey());
            ObjectExt value = entry.getValue();
            switch (value.getType())
            {
                case 4:
                    appendValue(source, "NF", strName, value.getStringValue());
                    break;
                case 5:
                    appendValue(source, "LF", strName, value.getStringValue());
                    break;
                case 7:
                    // Double fields are written by DoubleField rather than appendValue;
                    // fromElement reads them back as type 7.
                    new DoubleField(strName, value.getDoubleValue()).toXML(source);
                    break;
                case 12:
                    source.append("<CDOF N=\"").append(strName).append("\">");
                    // The nested record writes its own CDO element inside CDOF, which is the first
                    // child fromElement reads back.
                    value.getCDOValue().toXML(source);
                    source.append("</CDOF>");
                    break;
                case 112:
                    source.append("<CDOSF N=\"").append(strName).append("\">");
                    // An empty array gives an empty CDOSF element, which parses back to a
                    // zero-length array.
                    for (CDO cdo : value.getCDOArrayValue())
                    {
                        cdo.toXML(source);
                    }
                    source.append("</CDOSF>");
                    break;
                default:
                    // Every other code lands here and is written as STRF text; a null string is
                    // skipped, so after a round trip exists is false for that name.
                    if (value.getStringValue() != null)
                    {
                        appendValue(source, "STRF", strName, escape(value.getStringValue()));
                    }
            }
        }
        source.append("</CDO>");
    }

    private static void appendValue(StringBuilder source, String strTag, String strName, String strValue)
    {
        source.append('<').append(strTag).append(" N=\"").append(strName).append("\" V=\"").append(strValue).append("\"/>");
    }

    private static String escape(String str)
    {
        // The ampersand is replaced first so the entities added next are not escaped again: "a<b"
        // becomes "a&lt;b", whereas doing "&" last would turn it into "a&amp;lt;b".
        return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Throws RuntimeException when the text is not a CDO document.
     */
    public static CDO fromXML(String strXML)
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(strXML))).getDocumentElement();
            return fromElement(root);
        }
        catch (RuntimeException e)
        {
            // RuntimeExceptions from fromElement, such as a NumberFormatException, pass through
            // unwrapped; only checked parser errors get wrapped with a message.
            throw e;
        }
        catch (Exception e)
        {
            throw new RuntimeException("Parse CDO XML failed: " + e.getMessage(), e);
        }
    }

    private static CDO fromElement(Element element)
    {
        if (!"CDO".equals(element.getTagName()))
        {
            throw new RuntimeException("Invalid CDO element " + element.getTagName());
        }
        CDO cdo = new CDO();
        for (Element field : children(element))
        {
            String strTag = field.getTagName();
            // DOM getAttribute returns "" for a missing attribute, so an NF or LF without V fails
            // in parseInt, and a STRF without V becomes "", never null.
            String strName = field.getAttribute("N");
            String strValue = field.getAttribute("V");
            if ("NF".equals(strTag))
            {
                cdo.setIntegerValue(strName, Integer.parseInt(strValue));
            }
            else if ("LF".equals(strTag))
            {
                cdo.setLongValue(strName, Long.parseLong(strValue));
            }
            else if ("STRF".equals(strTag))
            {
                cdo.setStringValue(strName, strValue);
            }
            else if ("DBLF".equals(strTag))
            {
                // There is no double setter, so the field is stored directly with code 7 to match
                // toXML.
                cdo.fields.put(strName, new ObjectExt(7, Double.parseDouble(strValue)));
            }
            else if ("CDOF".equals(strTag))
            {
                List<Element> items = children(field);
                // A CDOF with no element child gives an empty record; children after the first are
                // ignored, and the first must be a CDO element or parsing fails.
                cdo.setCDOValue(strName, items.isEmpty() ? new CDO() : fromElement(items.get(0)));
            }
            else if ("CDOSF".equals(strTag))
            {
                List<Element> items = children(field);
                CDO[] cdos = new CDO[items.size()];
                for (int i = 0; i < cdos.length; i++)
                {
                    cdos[i] = fromElement(items.get(i));
                }
                cdo.setCDOArrayValue(strName, cdos);
            }
            else
            {
                // Any unknown tag fails the whole parse, not just that field.
                throw new RuntimeException("Unsupported CDO field " + strTag);
            }
        }
        return cdo;
    }

    private static List<Element> children(Element element)
    {
        List<Element> list = new ArrayList<Element>();
        // Only element nodes are kept, so whitespace and text between tags are ignored and
        // indented XML parses the same.
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                list.add((Element) node);
            }
        }
        return list;
    }

    @Override
    public String toString()
    {
        return toXML();
    }
}

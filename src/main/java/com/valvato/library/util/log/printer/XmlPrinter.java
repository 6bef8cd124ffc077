/*
 * Pretty-prints XML and logs it at debug level as a framed block whose first line is the given
 * header.
 */
package com.valvato.library.util.log.printer;

import android.util.Log;

import com.valvato.library.util.log.LogSwitch;
import com.valvato.library.util.log.Logger;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * XML数据打印类
 * @see Logger
 */
public class XmlPrinter {

    public static void printXml(String tag, String xml, String headString) {
        String message = xml;
        try {
            // The Transformer indents its output, with an extra output property setting the indent
            // width to two spaces; on any failure message keeps the raw xml.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StringWriter writer = new StringWriter();
            transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(writer));
            message = writer.toString();
        } catch (Exception e) {
            // invalid XML is logged unchanged
        }

        LogSwitch.printBorder(tag, true);
        // Header and message are joined and split on Logger.LINE_SEPARATOR, so each line gets its
        // own "║ " entry; e.g. header "H" and a two-line document give three entries between the
        // borders, which frame the block even when parsing failed.
        for (String line : (headString + Logger.LINE_SEPARATOR + message).split(Logger.LINE_SEPARATOR)) {
            Log.d(tag, "║ " + line);
        }
        LogSwitch.printBorder(tag, false);
    }
}

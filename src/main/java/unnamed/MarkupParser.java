package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class MarkupParser {

    /** html parser, see {@link XmlParser} */
    private XmlParser tokenizer;
    public Loadable handler = null;
    
    /** inside element being parsed */
    private XmlNode currentNode;

    /** whether the root element has been closed */
    private boolean finished;

    /**
     * called when parser meets open tag&lt;something&gt;
     * 
     * @param tagName
     * @param attrMap
     */
    public void startElement(String tagName, Hashtable attrMap) {
        currentNode = new XmlNode(tagName, currentNode, attrMap);
    }

    /**
     * called when parser meets text inside tags: &lt;tag&gt;inside text here&lt;/tag&gt;
     */
    public void characters(String value) {
        if (currentNode != null) {
            if (value.startsWith("![cdata[") || value.startsWith("![CDATA[")) {// ![CDATA[
                // get<![CDATA[content]]>'s value inside
                // content
                int endIndex = value.indexOf("]]");
                String cdataValue = "";
                if (endIndex > 8) {
                    cdataValue = value.substring(8, endIndex);
                }

                currentNode.appendText(cdataValue.trim());
            } else if (value.startsWith("br") || value.startsWith("BR")) {
                currentNode.appendText("\n");
            } else {
                currentNode.appendText(value);
            }
        }
    }

    /**
     * End an Element, called when parser meets close tag &lt;/something&gt;. The current node
     * belongs to the element being ended,so that its parent node can adopt it as a child.
     * 
     * @return true, or the handler's result when the root element is closed
     */
    public boolean endElement() {
        if (currentNode == null) return true;

        XmlNode parent = currentNode.getParent();
        if (parent == null) {// at root
            finished = true;
            return handler.handleResponse(currentNode);
        } else {
            // adopt current node
            parent.addChild(currentNode);
            // move up to parent node
            currentNode = parent;
        }
        return true;
    }

    /** construct a dom constructor */
    public MarkupParser() {
        tokenizer = new XmlParser(this);
    }

    /**
     * parse data as xml and construct dom objects using event listener api
     * 
     * @param data
     *            content to be parsed, use utf-8 encoding
     * @throws IOException
     */
    public boolean parse(byte[] data, Loadable hdl) throws IOException {
        int result = 0;

        boolean ok = false;
        String lastText = null;

        InputStream dataStream = null;
        InputStreamReader reader = null;

        try {
            handler = hdl;
            dataStream = new ByteArrayInputStream(data);
            reader = new InputStreamReader(dataStream, "UTF-8");
            tokenizer.reader = reader;
            currentNode = null;
            finished = false;
            System.gc();
            while ((lastText = tokenizer.parseText()) != null
                    && (result = tokenizer.parseTag()) >= 0)
                ;

            System.gc();
            if (result == -10) {
                // parsed data is incorrect
                return false;
            }
            // error happens, some tags may not be closed
            if (!finished) {
                while (currentNode != null && currentNode.parent != null) {
                    currentNode = currentNode.parent;
                }
                // currentNode is root, seems we met some errors
                ok = handler.handleResponse(currentNode);
                return ok;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (Exception e) {
                }
            }
            if (reader != null) {
                reader.close();
            }
        }
        return false;

    }

}

/*
 * Loads and saves settings in an XML document, where each setting's locator is an XPath expression
 * evaluated as a node set against the parsed document. load copies the value of each matched node
 * into the setting once the setting accepts it through validate. save parses the input document,
 * overwrites the node values of modified writable settings and writes the whole document to the
 * output. Parsing in both methods turns off external entities and external DTD loading. Failures
 * are printed to standard error and end in a false return rather than an exception.
 */
package ssg.tools.easyconfig.data.sources;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ssg.tools.easyconfig.data.NSetting;
import ssg.tools.easyconfig.data.NSettingSource;

public class XMLSettingSource extends NSettingSource implements IWritableSource<InputStream, OutputStream>{
    public static final String SOURCE_TYPE = "xml";

    public XMLSettingSource() {
        super(null, SOURCE_TYPE);
    }

    public XMLSettingSource(String path) {
        super(path, SOURCE_TYPE);
    }

    @Override
    public boolean load(InputStream is) throws IOException{
        try{
            DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
            // With namespace awareness off, elements carry no namespace, so locators without
            // prefixes also match elements under a default namespace.
            domFactory.setNamespaceAware(false); // never forget this!
            // do not resolve external entities or DTDs
            domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder builder = domFactory.newDocumentBuilder();
            Document doc = builder.parse(is);

            for(NSetting ns: getSettings()){
                try{
                    // A fresh XPath object is made for each setting; a locator that does not
                    // compile or does not yield a node set only skips that setting.
                    XPath xpath = XPathFactory.newInstance().newXPath();
                    XPathExpression expr = xpath.compile(ns.getLocator());
                    Object result = expr.evaluate(doc, XPathConstants.NODESET);
                    NodeList nodes = (NodeList) result;
                    for (int i=0; i<nodes.getLength(); i++){
                        // getNodeValue returns text for text and attribute nodes but null for
                        // elements, so locators should select e.g. /config/port/text() or
                        // /config/@port rather than /config/port.
                        String value = nodes.item(i).getNodeValue();
                        // When several nodes match, each accepted value overwrites the one before,
                        // so the last accepted node wins; a rejected value leaves the setting
                        // unchanged.
                        if (ns.validate(value)){
                            ns.setLoadedValue(value);
                            ns.setValue(value);
                        }
                    }
                }catch(XPathExpressionException xpeex){
                    System.err.println(""+xpeex);
                    xpeex.printStackTrace();
                }
            }
            
            // Reached only when parsing succeeded; a parse failure skips the timestamp and leaves
            // every setting untouched.
            setLoadedAt(System.currentTimeMillis());

            return true;
        }catch (IOException ioex){
            System.err.println(""+ioex);
        }catch(ParserConfigurationException pcex){
            System.err.println(""+pcex);
        }catch(SAXException sex){
            System.err.println(""+sex);
        }
        return false;
    }

    @Override
    public boolean save(InputStream is, OutputStream os){
        // Stays null when setup or parsing fails, which makes save skip writing and return false.
        Document doc = null;
        try{
            DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
            domFactory.setNamespaceAware(false); // never forget this!
            // do not resolve external entities or DTDs
            domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder builder = domFactory.newDocumentBuilder();
            doc = builder.parse(is);

            for(NSetting ns: getSettings()){
                ns.setSaveError(null);
                try{
                    XPath xpath = XPathFactory.newInstance().newXPath();
                    XPathExpression expr = xpath.compile(ns.getLocator());
                    Object result = expr.evaluate(doc, XPathConstants.NODESET);
                    NodeList nodes = (NodeList) result;
                    for (int i=0; i<nodes.getLength(); i++){
                        // Under DOM rules, setNodeValue has no effect on element nodes, so as in
                        // load only text or attribute locators change the output.
                        if (ns.isModified() && !ns.isReadOnly()){
                            nodes.item(i).setNodeValue(ns.getValue());
                        }
                    }
                }catch(XPathExpressionException xpeex){
                    System.err.println(""+xpeex);
                    xpeex.printStackTrace();
                    ns.setSaveError(xpeex);
                }
            }

        }catch (IOException ioex){
            System.err.println(""+ioex);
            ioex.printStackTrace();
        }catch(ParserConfigurationException pcex){
            System.err.println(""+pcex);
            pcex.printStackTrace();
        }catch(SAXException sex){
            System.err.println(""+sex);
            sex.printStackTrace();
        }
        if (doc != null){
            Source source = new DOMSource(doc);

            Result result = new StreamResult(os);

            try
            {
                // newTransformer without a stylesheet copies the DOM tree to the output as it is,
                // so nodes not touched above are written out unchanged.
                Transformer xformer = TransformerFactory.newInstance().newTransformer();
                xformer.transform(source, result);
            }
            catch (TransformerConfigurationException tcex)
            {
                tcex.printStackTrace();
                return false;
            }
            catch (TransformerException tex)
            {
                tex.printStackTrace();
                return false;
            }
            // A setting whose locator matched no node has no save error, so it is still marked as
            // loaded.
            for(NSetting ns: getSettings()){
                // a setting that could not be located stays modified
                if (ns.getSaveError() == null){
                    ns.setLoadedValue(ns.getValue());
                }
            }

            // Set only after a successful transform; per-setting XPath errors do not stop save
            // from returning true.
            setAppliedAt(System.currentTimeMillis());
            return true;
        }
        return false;
    }

    @Override
    public NSettingSource instanceFor(String path) {
        // A null path yields no source.
        return path != null ? new XMLSettingSource(path) : null;
    }

}

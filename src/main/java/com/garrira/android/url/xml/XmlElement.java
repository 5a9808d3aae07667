package com.garrira.android.url.xml;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Wraps a DOM Element, giving direct-child lookup, text extraction and serialization through
 * Android's XmlSerializer.
 */
public class XmlElement {

	private Element element = null;
	
	
	public XmlElement(Element element) {
		this.element = element;
	}
	
	public XmlElement(String xmlString) throws SAXException {
		// getBytes uses the platform default charset, which must match the encoding the parser
		// detects.
		this(xmlString.getBytes());
	}
	
	public XmlElement(byte[] xmlBytes) throws SAXException {
		this(new ByteArrayInputStream(xmlBytes));
	}
	
	/**
	 * Parse errors reach the caller as SAXException. If the parser cannot be configured, element
	 * stays null and every later call on this object throws NullPointerException.
	 */
	public XmlElement(InputStream is) throws SAXException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch(ParserConfigurationException ignored) {
			// the parser does not support these features
		}
		
		try {
		    DocumentBuilder builder = factory.newDocumentBuilder();
		    Document document = builder.parse(is);
		    element = document.getDocumentElement();
		} catch(ParserConfigurationException pcex) {
			// configuration errors leave the element unset
		} catch(IOException ioex) {
			// Wrapped so callers handle a single checked exception type.
			throw new SAXException(ioex);
		}
	}
	
	/**
	 * Find first child
	 * 
	 * @param name name of the child to find
	 */
	public XmlElement findChild(String name) {
		return findFirstChild(name, null, null);
	}
	
	/**
	 * Find first child matching element name and attribute criteria
	 * 
	 * @param name
	 *            name of the element
	 * @param attName
	 *            name of the attribute
	 * @param attValue
	 *            optional text attribute key, pass in null if no attribute value
	 *            required
	 */
	public XmlElement findFirstChild(String name, String attName, String attValue) {
		// Only direct children are searched, and the first match in document order is returned.
		List<XmlElement> result = selectChildren(name, attName, attValue);
		return (result.size() == 0 ? null : result.get(0));
	}
	
	/**
	 * Select all child elements matching element name and attribute criteria.
	 * 
	 * @param name
	 *            name of the element
	 * @param attName
	 *            optional name of the attribute, pass in null if not attribute
	 *            required
	 * @param attValue
	 *            optional text attribute key, pass in null if no attribute value
	 *            required
	 * @return list of <code>XmlElement</code> objects
	 */
	public List<XmlElement> selectChildren(String name, String attName, String attValue) { 
		return collectMatches(element.getChildNodes(), name, attName, attValue);
	}

	
	// 
	// Internal methods
	//
	
	/**
	 * Collect matches for specified rules in a node list.
	 * 
	 * @param nodes List of nodes to search
	 * @param elementName optional element name
	 * @param attName optional name of the attribute
	 * @param attValue optional text attribute key
	 * @return a list of XmlElements matching the specified criteria, or 0 elements if no match 
	 */
	private static List<XmlElement> collectMatches(NodeList nodes, String elementName, String attName, 
													String attValue) {
		List<XmlElement> matches = new ArrayList<XmlElement>();
		// Text, comment and other non-element nodes are skipped by toElementWrapper.
		for(int i = 0; i < nodes.getLength(); i++) {
			XmlElement match = toElementWrapper(nodes.item(i), elementName, attName, attValue);
			if(match != null) {
				matches.add(match);
			}
		}
		
		return matches;
	}
	
	/**
	 * Tests if a node is an element and returns its wrapper if
	 * name and optional attribute criteria are met. Returns null if
	 * <p>
	 * <ul>
	 * <li>node is not an element</li>
	 * <li>element name doesn't match</li>
	 * <li>optional attribute criteria are specified and don't match</li>
	 * </ul>
	 * 
	 * @param node w3c Node object
	 * @param elementName optional element name
	 * @param attName optional name of the attribute
	 * @param attValue optional text attribute key
	 * @return XmlElement wrapper, or null if node is not an element or if 
	 * 			element name and attribute criteria are not met. 
	 */ 										
	private static XmlElement toElementWrapper(Node node, String elementName, String attName, 
														String attValue){
		XmlElement match = null;
		if(node.getNodeType() == Element.ELEMENT_NODE) {
			Element element = (Element)node;
			if((elementName == null) || (elementName.equals(element.getTagName()))) {
				if((attName == null) || (element.hasAttribute(attName))) {
					// attValue is compared with the value of attName, so it only narrows the match
					// when attName is also given.
					if((attValue == null) || (attValue.equals(element.getAttribute(attName)))) {
						// The wrapper shares the DOM element. Changes made through it show up in
						// this tree.
						match = new XmlElement(element);
					}
				}
			}
		}
		
		return match;
	}

	/**
	 * Convenience method to get child text
	 * @param elementName The element name
	 * @return String or null if not found
	 */
	public String getChildText(String elementName) {
		XmlElement child = findChild(elementName);
		return (child == null ? null : child.getText());
	}
	
	/**
	 * Serializes this element without indentation.
	 * @return the XML string
	 */
	@Override
	public String toString() {
		// Indent 0 writes no newlines, so the output is one line. Returns null if serialization
		// fails.
		return toXmlString(0);
	}

	/** get the xml string of current element */
	public String toXmlString(int indent) {
		return this.serializeToString(this.element, indent);
	}

	/**
	 * create a xml string from the current element using the Android XmlSerializer
	 * 
	 * @param e the document node
	 * @return the xml string
	 */
	private String serializeToString(Element e, int indent) {
		String ret = null;
		
		try {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			serializer.startDocument("utf-8", null);
			
			String indentStr = null;
			// Each nesting level is indented by this many spaces. For example, indent 4 at level 2
			// gives a newline followed by 8 spaces.
			if(indent > 0) { 		// if indent required, create spaces of this length 
				char[] spaces = new char[indent];
				Arrays.fill(spaces, ' ');
				indentStr = new String(spaces); 
			}
			
			writeElement(this.element, serializer, 0, indentStr);

			//flush and cleanup
			serializer.endDocument();
			ret = writer.toString();
			
		} catch(Exception ex) {
			// Any serializer failure is only printed, and the caller gets null.
			ex.printStackTrace();
		}
		
		return ret;
	}
	
	// writes a new line followed by the indent repeated once per level
	private void writeIndent(XmlSerializer serializer, int level, String indentStr) throws Exception {
		if(indentStr != null ) {
			serializer.text("\n");
		
			for(int i=0; i<level; i++) {
				serializer.text(indentStr);
			}
		}
	}

	/**
	 * Get Node's text.
	 * if required style is &lt;Node&gt;TEXT&lt;/Node&gt;
	 * TEXT is returned
	 */
	public String getText() {
		String ret = null;
		
		NodeList nl = element.getChildNodes();
		
		// A single child returns its raw value without trimming: "<a> x </a>" gives " x ". If that
		// child is an element, the value is null.
		if(nl.getLength() == 1) {
			ret = nl.item(0).getNodeValue();
		} else {
			// Text children are trimmed before joining and comments are dropped: "<a> x <!--c--> y
			// </a>" gives "xy". With no children the result is "".
			StringBuilder sb = new StringBuilder();
			for( int i=0 ; i<nl.getLength() ; i++ )
				sb.append(getNodeText(nl.item(i)));
			ret = sb.toString(); 
		}
	
		
		return ret;
	}

	/**
	 * Get Node's text (text of node type Text or CDATA)
	 */
	private String getNodeText(Node node) {
		String ret = null;
		switch ( node.getNodeType() ) {
            case Node.ENTITY_NODE:
            case Node.COMMENT_NODE:
                break;
            // CDATA is kept as-is. Only plain text is trimmed.
            case Node.CDATA_SECTION_NODE:
                ret = node.getNodeValue();
                break;
            case Node.TEXT_NODE:
                ret = node.getNodeValue();

                if ( ret != null )
                    ret = ret.trim();
                break;
        }
        
        // Never returns null, so callers can append the result directly.
        return ( ret == null ? "" : ret );		
	}

	
	
	/**
	 * Write an element with its attributes, text, CDATA and child elements.
	 */
	private void writeElement(Element elem, XmlSerializer serializer, int level, String indentStr) throws Exception {
		
		int numNodesWritten = 0;
		
		String tagName = elem.getTagName();
		
		writeIndent(serializer, level, indentStr);

		serializer.startTag("", tagName);
		
		if(elem.hasAttributes()) {
			NamedNodeMap attributes = elem.getAttributes();
			for( int i=0 ; i<attributes.getLength() ; i++ ) {
				Attr attr = (Attr)attributes.item(i);
				// Attributes are written with an empty namespace.
				serializer.attribute("", attr.getName(), attr.getValue());
			}
		}
		
		if( elem.hasChildNodes() ) {
			NodeList childNodes = elem.getChildNodes();
			for( int i=0 ; i<childNodes.getLength() ; i++ ) {
				Node nd = childNodes.item(i);
				switch ( nd.getNodeType() ) {
				case Node.CDATA_SECTION_NODE:
					serializer.cdsect(getNodeText(nd));
					break;
				case Node.TEXT_NODE:
					// Text is trimmed on output, so whitespace between elements disappears and
					// indentation comes only from writeIndent.
					serializer.text(getNodeText(nd));
					break;
				case Node.ELEMENT_NODE:
					writeElement((Element)nd, serializer, level + 1, indentStr);
					++numNodesWritten;
					break;
				}
			}
			
			// put the closing tag on its own indented line after child elements
			if( numNodesWritten > 0 ) {
				writeIndent(serializer, level, indentStr);
			}
		}
		serializer.endTag("", tagName);
	}

}

/*
 * Parses metaInf XML fragments by wrapping them in a synthetic root element, so several top-level
 * elements or loose text form one well-formed document. The two lookups return matching elements
 * at any depth, while getNonMetaInf serializes the other top-level nodes back to text. Each call
 * builds a fresh parser through createBuilder and logs a warning on failure. Null or empty input
 * gives null from the lookups and an empty string from getNonMetaInf.
 */
package com.drarara.xdi.designer.core.utils;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.osgi.service.log.LogService;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MetaInfParserUtil {

	/**
	 * External general and parameter entities are switched off so the parser does not load content
	 * they reference.
	 */
	private static DocumentBuilder createBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory parserFactory = DocumentBuilderFactory.newInstance();
		parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return parserFactory.newDocumentBuilder();
	}

	public static NodeList parseMetaInf(String metaInf) {
		if (metaInf == null || metaInf.isEmpty()) {
			return null;
		}
		// Without the wrapper, <metaInf>a</metaInf><metaInf>b</metaInf> would fail to parse; with
		// it, both elements are returned.
		String xml = "<root>" + metaInf + "</root>";

		try {
			DocumentBuilder parser = createBuilder();
			Document document = parser.parse(new InputSource(new StringReader(xml)));
			return document.getElementsByTagName("metaInf");
		} catch (Exception e) {
			E4InjectorHelper.getService(LogService.class).getLogger(MetaInfParserUtil.class).warn("Failed to parse metainf", e);
		}
		return null;

	}

	public static NodeList parseMetaInf(String xml, String tagName) {
		if (xml == null || xml.isEmpty()) {
			return null;
		}
		xml = "<root>" + xml + "</root>";

		try {
			DocumentBuilder parser = createBuilder();
			Document document = parser.parse(new InputSource(new StringReader(xml)));
			return document.getElementsByTagName(tagName);
		} catch (Exception e) {
			E4InjectorHelper.getService(LogService.class).getLogger(MetaInfParserUtil.class).warn("Failed to parse metainf", e);
		}
		return null;

	}

	public static String getNonMetaInf(String metaInf) {
		final StringBuilder b = new StringBuilder();

		if (metaInf == null || metaInf.isEmpty()) {
			return b.toString();
		}
		final String xml = "<root>" + metaInf + "</root>";

		try {
			DocumentBuilder parser = createBuilder();
			Document document = parser.parse(new InputSource(new StringReader(xml)));

			// item(0) is the synthetic root, so only top-level nodes, text included, are visited:
			// x<metaInf>m</metaInf><a/> yields x<a/>.
			final NodeList nl = document.getChildNodes().item(0).getChildNodes();

			Transformer transformer = null;
			for (int i = 0; i < nl.getLength(); i++) {
				if (!"metaInf".equals(nl.item(i).getNodeName())) {
					// not a metainf node
					if (transformer == null) {
						final TransformerFactory tf = TransformerFactory.newInstance();
						try {
							// A factory that rejects the attribute throws
							// IllegalArgumentException, which is ignored so the transformer is
							// still built.
							tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
						} catch (IllegalArgumentException e) {
						}
						try {
							tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
						} catch (IllegalArgumentException e) {
						}
						transformer = tf.newTransformer();
						transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
					}
					final StringWriter sw = new StringWriter();
					transformer.transform(new DOMSource(nl.item(i).cloneNode(true)), new StreamResult(sw));
					// Whitespace-only pieces, such as indentation between elements, are dropped.
					if (!sw.toString().trim().isEmpty()) {
						b.append(sw.toString());
					}
				}
			}

		} catch (Exception e) {
			// Text appended before a failure is still returned.
			E4InjectorHelper.getService(LogService.class).getLogger(MetaInfParserUtil.class).warn("Failed to parse metainf", e);
		}
		return b.toString();
	}
}

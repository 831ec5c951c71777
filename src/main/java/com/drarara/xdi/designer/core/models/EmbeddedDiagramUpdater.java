/*
 * Copies an XML diagram through a StAX reader and writer while renumbering its identifiers. Every
 * xmi:id gets a fresh random UUID, and the old-to-new pairs are kept so that edge source and
 * target attributes later in the stream point at the new ids. The href attributes of element nodes
 * are rebuilt from a caller-supplied map of file and element ids. Only start and end elements and
 * the document start and end are written out.
 */
package com.drarara.xdi.designer.core.models;

import com.drarara.xdi.designer.core.services.cache.CacheHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Namespace;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class EmbeddedDiagramUpdater {

  private EmbeddedDiagramUpdater() {
    // Nothing to do here.
  }

  /**
   * idMap translates both the file id and the element id extracted from each href; an id missing
   * from it is written as "null" in the new reference.
   */
  public static String getRawDiagram(final String rawDiagram, final Map<String, String> idMap) throws Exception {
    final XMLInputFactory factory = XMLInputFactory.newInstance();
    // DTD and external entity support are turned off before any input is read.
    factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    final ByteArrayOutputStream bos = new ByteArrayOutputStream(rawDiagram.length());
    final XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(bos, StandardCharsets.UTF_8.name());
    final XMLEventReader reader =
        factory.createXMLEventReader(new ByteArrayInputStream(rawDiagram.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8.name());

    // Filled while streaming, so an edge can only be remapped to ids whose xmi:id appeared earlier
    // in the document.
    Map<String, String> replacedIds = new HashMap<>();

    while (reader.hasNext()) {
      final XMLEvent ev = reader.nextEvent();
      String fileID;
      String eltID;
      String newFileId;
      String newEltId;

      switch (ev.getEventType()) {
        case XMLEvent.START_ELEMENT:
          final StartElement se = ev.asStartElement();
          // Namespace declarations are not attributes in StAX, so they are copied separately right
          // after the start tag.
          writer.writeStartElement(se.getName().getPrefix(), se.getName().getLocalPart(), se.getName().getNamespaceURI());

          final Iterator<Namespace> namespaces = se.getNamespaces();
          while (namespaces.hasNext()) {
            final Namespace namespace = namespaces.next();
            writer.writeNamespace(namespace.getPrefix(), namespace.getNamespaceURI());
          }

          boolean needUpdate = false;

          if (se.getName().getLocalPart().equals("element")) {
            needUpdate = true;
          }

          boolean isEdge = false;

          if (se.getName().getLocalPart().equals("edges")) {
            isEdge = true;
          }

          final Iterator<Attribute> attributes = se.getAttributes();
          while (attributes.hasNext()) {
            final Attribute attribute = attributes.next();
            if (attribute.getName().getLocalPart().equals("id") && attribute.getName().getPrefix().equals("xmi")) {
              String newElementId = null;
              writer.writeAttribute(attribute.getName().getPrefix(), attribute.getName().getNamespaceURI(),
                  attribute.getName().getLocalPart(), newElementId = UUID.randomUUID().toString());
              replacedIds.put(attribute.getValue(), newElementId);
            } else if (needUpdate && attribute.getName().getLocalPart().equals("href")) {
              // The fragment after "#" is handed to CacheHelper to split into its file and element
              // ids.
              String fragment = attribute.getValue().substring(attribute.getValue().indexOf("#") + 1); //$NON-NLS-1$
              fileID = CacheHelper.extractFileID(fragment);
              eltID = CacheHelper.extractEltID(fragment);
              newFileId = idMap.get(fileID);
              newEltId = idMap.get(eltID);
              // The new reference has the form resource#<newEltId>?fileId=<newFileId>? built from
              // the mapped ids.
              final String value = "resource#" + newEltId + "?fileId=" + newFileId + "?";
              writer.writeAttribute(attribute.getName().getPrefix(), attribute.getName().getNamespaceURI(),
                  attribute.getName().getLocalPart(), value);
            } else if (isEdge && (attribute.getName().getLocalPart().equals("source") || attribute.getName().getLocalPart().equals("target"))) {
              // Source and target ids of an edge node are replaced with the UUIDs generated for
              // them earlier.
              writer.writeAttribute(attribute.getName().getPrefix(), attribute.getName().getNamespaceURI(),
                  attribute.getName().getLocalPart(), replacedIds.get(attribute.getValue()));
            } else {
              writer.writeAttribute(attribute.getName().getPrefix(), attribute.getName().getNamespaceURI(),
                  attribute.getName().getLocalPart(), attribute.getValue());
            }

          }
          break;
        case XMLStreamConstants.END_ELEMENT:
          writer.writeEndElement();
          break;

        case XMLStreamConstants.END_DOCUMENT:
          writer.writeEndDocument();
          break;
        case XMLStreamConstants.START_DOCUMENT:
          writer.writeStartDocument();
          break;

        // Text, comments and other events land here and are dropped from the output.
        default:
          break;
      }
    }
    // The writer was created for UTF-8, so the bytes are decoded with the same charset.
    return new String(bos.toByteArray(), StandardCharsets.UTF_8);
  }

}

package weblogic.xml.schema.binding;

import weblogic.xml.schema.binding.internal.SoapTypes;
import weblogic.xml.schema.binding.util.runtime.ObjectRefTable;
import weblogic.xml.schema.model.ExpName;
import weblogic.xml.stream.Attribute;
import weblogic.xml.stream.ElementFactory;
import weblogic.xml.stream.ReferenceResolver;
import weblogic.xml.stream.StartElement;
import weblogic.xml.stream.XMLEvent;
import weblogic.xml.stream.XMLInputStream;
import weblogic.xml.stream.XMLName;
import weblogic.xml.stream.XMLOutputStream;
import weblogic.xml.stream.XMLStreamException;

/**
 * Common base for codecs. serialize_internal dispatches on encoding style. SOAP runs the FILL,
 * INITIAL_WRITE and FINAL_WRITE phases against a shared object reference table that counts how
 * often each object occurs.
 */
abstract public class CodecBase extends JAXRPCCodecBase implements CodecPropertyInfo
{
  private static final boolean DEBUG = false;
  private static final boolean ASSERT = false;

  //////////////////////////////////////////////////////////////////////////////
  // Unimplemented defaults
  //////////////////////////////////////////////////////////////////////////////
  public Object deserialize(XMLName rootElement, Attribute root, 
                            DeserializationContext dc) 
    throws DeserializationException
  {
    throw new weblogic.utils.AssertionError("UNIMP");
  }

  public Object deserialize(XMLName rootElement, XMLInputStream xmlis,
                            DeserializationContext dc)
    throws DeserializationException
  {
    throw new weblogic.utils.AssertionError("UNIMP");
  }

  /**
   * Dereference the href and return the referred object.  If it was already
   * deserialized, the stored object is returned; otherwise it is
   * deserialized from the referenced content and stored.  The current
   * element is then skipped.
   */
  static protected Object deserializeReferredObject(String href, 
                                                    Deserializer ds,
                                                    XMLName rootElement, 
                                                    XMLInputStream xmlis,
                                                    DeserializationContext dc)
    throws DeserializationException, XMLStreamException
  {
    Object result = null;

    //
    // Get a fake stream that we use for the deserializing.  This allows
    // the subclasser to skip element with impunity
    //
    ReferenceResolver rr = xmlis.getReferenceResolver();
    // The stream's resolver maps the href to an id. That id is the key in the deserialization
    // context's object table.
    final String id = rr.getId(href);
    Object ref = dc.getObjectFromReference(id);
  
    // The object may have been stored before its own contents finished deserializing, so cyclic
    // references receive the same instance.
    if (ref != null)
    {
      //
      // If the reference has been found, get our resolved
      // object (match the complex type of the deserializer.
      // Example - if the comlpex type has fields that point
      // to the empty class, we want to fill them in.)
      //
      result = dc.resolveNullObject(ref);
    }
    else
    {
      // The referenced content is deserialized under rootElement's name, with name validation
      // disabled. The old setting is restored in finally, even if deserialization throws.
      final boolean oldValidateNames = dc.isValidateNames();
      dc.setValidateNames(false);
      try
      {
        //
        // If the reference is not in the table, then we must
        // deserialize it directly from the underlying reference
        // and store the object.
        //
        result = ds.deserialize(rootElement, 
                                rr.resolve(id), dc);
      }
      finally
      {
        dc.setValidateNames(oldValidateNames);
      }

      // The result is stored after deserialization, even when it is null.
      dc.storeObjectWithReference(id, result);
    }

    //
    // Now skip the current element (to the end element).
    //
    xmlis.skip(XMLEvent.END_ELEMENT);
    xmlis.next();

    return result;
  }

  //////////////////////////////////////////////////////////////////////////////
  // can this be refed
  //////////////////////////////////////////////////////////////////////////////
  protected boolean isCompleteType()
  {
    // Returning false makes the type non-referable. Null values are then dropped, no fill entry is
    // made, and contents are written without a wrapping element or id/href.
    return true;
  }

  //////////////////////////////////////////////////////////////////////////////
  protected abstract XMLName getXmlType();
  
  //////////////////////////////////////////////////////////////////////////////
  // Serialization
  //////////////////////////////////////////////////////////////////////////////

  //////////////////////////////////////////////////////////////////////////////
  /**
   * object -> SCHEMA ModelNode mapping
   */
  protected abstract void gatherContents(Object val, ObjectRefTable.Entry entry,
                                         XMLOutputStream xmlos,
                                         SerializationContext sc)
    throws SerializationException;

  /**
   * SCHEMA ModelNode -> stream event mapping
   */
  protected abstract void writeContents(Object val, ObjectRefTable.Entry entry,
                                        XMLOutputStream xmlos,
                                        SerializationContext sc)
    throws SerializationException, XMLStreamException;


  public void serialize(Object obj, XMLName rootElement, 
                        XMLOutputStream xmlos,
                        SerializationContext sc)
    throws SerializationException
  {
    serialize_internal(obj, rootElement, xmlos, sc);
  }

  //////////////////////////////////////////////////////////////////////////////
  // The main entry point, toggles based on the encoding style
  //////////////////////////////////////////////////////////////////////////////
  protected void serialize_internal(Object val, XMLName rootElement,
                                    XMLOutputStream xmlos,
                                    SerializationContext sc)
    throws SerializationException
  {
    // A null value writes nothing inside an attribute or for a non-complete type. For a complete
    // type, a null value becomes an element carrying xsi:nil.
    if (val == null && (sc.isInAttribute() || !isCompleteType()))
      return;

    //
    // Toggles between ser styles
    //
    final EncodingStyle es = sc.getEncodingStyle();
    if (es == EncodingStyle.SOAP)
    {
      final SerializationPhase sp = sc.getPhase();
      // Only the first call inside a top-level element sees doRoot as true. Clearing the flag
      // makes every nested call non-root, and in SOAP only the root name is qualified.
      final boolean doRoot = sc.isInTopLevelElement();
      sc.setQualifyElements(doRoot);
      sc.setInTopLevelElement(false);

      if (SerializationPhase.FILL == sp)
      {
        serializeFill(val, rootElement, xmlos, sc);
        if (doRoot)
        {
          sc.setPhase(SerializationPhase.INITIAL_WRITE);
          // Nested calls during the fill pass set the qualify flag to false, so it is set again
          // before the root's write. The phase then stays at INITIAL_WRITE.
          sc.setQualifyElements(doRoot);
          serializeInitialWrite(val, rootElement, xmlos, sc);
        }
      }
      else if (SerializationPhase.INITIAL_WRITE == sp)
        serializeInitialWrite(val, rootElement, xmlos, sc);
      else if (SerializationPhase.FINAL_WRITE == sp)
        serializeFinalWrite(val, rootElement, xmlos, sc, doRoot);
      else
        throw new weblogic.utils.AssertionError("unknown phase: " + sp);
    }
    else if (es == EncodingStyle.LITERAL)
    {
      serializeLiteral(val, rootElement, xmlos, sc);
    }
    else
      throw new weblogic.utils.AssertionError("unknown encodingStyle: " + es);
  }

  //////////////////////////////////////////////////////////////////////////////
  // in fill mode, fill the object ref table
  //////////////////////////////////////////////////////////////////////////////
  private void serializeFill(Object val, XMLName rootElement,
                             XMLOutputStream xmlos,
                             SerializationContext sc)
    throws SerializationException
  {
    // can't be in fill if its null
    if (val == null)
      return;

    // can't be in fill if its not an item in the table
    if (!isCompleteType()) // not refable
      return;

    //
    // add all properties and selfs to the objecttable so that
    // we know about em in the next stage
    //
    final ObjectRefTable ot = sc.getObjectRefTable();
    ObjectRefTable.Entry entry = ot.get(val);
    if (entry == null) // first time hitting it
    {
      entry = new ObjectRefTable.Entry();
      entry.setSerializer(this);
      entry.setName(getXmlType());
      entry.incrementRefCnt();
      // The entry is stored before its children are gathered. A cycle back to val therefore finds
      // it and only increments the count, which ends the recursion. A count above 1 triggers
      // id/href handling in the write phases.
      ot.put(val, entry);

      // Cleared before gathering so child element values are not handled as attributes.
      sc.setInAttribute(false);
      gatherContents(val, entry, xmlos, sc);

      // no Xml
    }
    else
    {
      entry.incrementRefCnt();
    }
  }

  //////////////////////////////////////////////////////////////////////////////
  // Literal only
  //////////////////////////////////////////////////////////////////////////////
  private void serializeLiteral(Object val, XMLName rootElement,
                                XMLOutputStream xmlos,
                                SerializationContext sc)
    throws SerializationException
  {
    try
    {
      // just write the contents if it cant be refed
      if (!isCompleteType())
      {
        writeContents(val, null, xmlos, sc);
        return;
      }

      // This is non-null only when a new prefix was allocated for the root's namespace. That
      // prefix is declared on this element and removed from the map after the end element, scoping
      // it to this element.
      String fNamespaceUri = null;           // mock final pattern
      if (sc.isQualifyElements() && 
          rootElement.getNamespaceUri() != null)
      {
        final ExpName en = new ExpName(rootElement);
        fNamespaceUri = fillPrefixAddToMap(en, sc);
        rootElement = en;
      }

      writeStartElement(rootElement, xmlos);

      // need to declare it if it was a top level element
      if (fNamespaceUri != null)
        declareNamespace(rootElement, xmlos, sc);

      if (val == null)
      {
        xmlos.add(RuntimeUtils.NIL_ATT);
      }
      else
        writeTypeAndContents(val, null, xmlos, sc);

      writeEndElement(rootElement, xmlos);

      // remove the prefix from the map
      removePrefixFromMap(fNamespaceUri, sc);
    }
    catch (XMLStreamException xmlse)
    {
      throw new SerializationException("stream error", xmlse);
    }
  }

  //////////////////////////////////////////////////////////////////////////////
  // overridable element writers
  //////////////////////////////////////////////////////////////////////////////
  protected void writeStartElement(XMLName rootElement,
                                   XMLOutputStream xmlos)
    throws XMLStreamException
  {
    xmlos.add(ElementFactory.createStartElement(rootElement));
  }

  protected void writeEndElement(XMLName rootElement,
                                   XMLOutputStream xmlos)
    throws XMLStreamException
  {
    xmlos.add(ElementFactory.createEndElement(rootElement));
  }

  //////////////////////////////////////////////////////////////////////////////
  // in initial write, we use the state in the table to decide whether to
  // write the refs and objects to the stream (an object is now going to 
  // be put out in the stream)
  //////////////////////////////////////////////////////////////////////////////
  private void serializeInitialWrite(Object val, XMLName rootElement,
                                     XMLOutputStream xmlos,
                                     SerializationContext sc)
    throws SerializationException
  {
    try
    {
      // just write the contents if it cant be refed
      if (!isCompleteType()) // not refable
      {
        writeContents(val, null, xmlos, sc);
        return;
      }

      String fNamespaceUri = null;           // mock final pattern
      if (sc.isQualifyElements() && 
          rootElement.getNamespaceUri() != null)
      {
        final ExpName en = new ExpName(rootElement);
        fNamespaceUri = 
          fillPrefixAddToMap(en, sc);
        rootElement = en;
      }

      writeStartElement(rootElement, xmlos);

      // need to declare it if it was a top level element
      if (fNamespaceUri != null)
        declareNamespace(rootElement, xmlos, sc);

      if (val != null)
      {
        // write a ref if it is one and they should be written
        ObjectRefTable ot = sc.getObjectRefTable();
        ObjectRefTable.Entry entry = ot.get(val);
        // An object with no table entry counts as 1 and is written inline. With a count above 1,
        // only an href is written here, not the contents.
        final int refCnt = entry == null ? 1 : entry.getRefCnt();
        if (refCnt > 1)
        {
          // write ref if the ref cnt > 1
          xmlos.add(createRefAttribute(entry.getXmlIdString()));
        }
        else
          writeTypeAndContents(val, entry, xmlos, sc);
      }
      else
        xmlos.add(RuntimeUtils.NIL_ATT);

      writeEndElement(rootElement, xmlos);

      // remove the prefix from the map
      removePrefixFromMap(fNamespaceUri, sc);
    }
    catch (XMLStreamException xmlse)
    {
      throw new SerializationException("stream error", xmlse);
    }
  }

  private void writeTypeAndContents(Object val, ObjectRefTable.Entry entry,
                                    XMLOutputStream xmlos,
                                    SerializationContext sc)
    throws SerializationException, XMLStreamException
  {
    // Any xsi:type prefix newly added here is removed once the contents are written.
    String fNamespaceUri = null;           // mock final pattern
    if (isCompleteType() && 
        writeXsiType(sc))
      fNamespaceUri = addXsiTypeAttribute(xmlos, sc);

    writeContents(val, entry, xmlos, sc);

    // remove the prefix from the map
    removePrefixFromMap(fNamespaceUri, sc);
  }

  //////////////////////////////////////////////////////////////////////////////
  // IN this phase, the only attribute stuff should be
  //   top-level declarations
  //   soapenc declarations
  //   references
  private void serializeFinalWrite(Object val, XMLName rootElement,
                                     XMLOutputStream xmlos,
                                     SerializationContext sc,
                                   boolean doRoot)
    throws SerializationException
  {
    try
    {
      String fNamespaceUri = null;           // mock final pattern
      if (sc.isQualifyElements() && 
          rootElement.getNamespaceUri() != null)
      {
        final ExpName en = new ExpName(rootElement);
        fNamespaceUri = 
          fillPrefixAddToMap(en, sc);
        rootElement = en;
      }

      writeStartElement(rootElement, xmlos);

      if (fNamespaceUri != null)
        declareNamespace(rootElement, xmlos, sc);

      if (val != null)
      {
        // write a ref if it is one and they should be written
        ObjectRefTable ot = sc.getObjectRefTable();
        ObjectRefTable.Entry entry = ot.get(val);
        // An object with no table entry counts as 0 and gets neither an id nor an href.
        final int refCnt = entry == null ? 0 : entry.getRefCnt();
        // Example, for an object counted twice: the root occurrence gets id="x" plus full
        // contents, and each nested occurrence gets only href="#x".
        final boolean writeId = refCnt > 1 && doRoot;
        final boolean writeRef = refCnt > 1 && !doRoot;

        if (writeId)
        {
          // write the id attribute
          Attribute idAtt = createIdAttribute(entry.getXmlIdString());
          xmlos.add(idAtt);
        }
        if (writeRef)
        {
          // write the ref attribute
          Attribute refAtt = createRefAttribute(entry.getXmlIdString());
          xmlos.add(refAtt);
        }
        else
          writeTypeAndContents(val, entry, xmlos, sc);
      }
      else
        xmlos.add(RuntimeUtils.NIL_ATT);

      // remove the prefix from the map
      removePrefixFromMap(fNamespaceUri, sc);

      writeEndElement(rootElement, xmlos);
    }
    catch (XMLStreamException xmlse)
    {
      throw new SerializationException("stream error", xmlse);
    }
  }

  //////////////////////////////////////////////////////////////////////////////
  // The write the various attribute types 
  //////////////////////////////////////////////////////////////////////////////

  /**
   * jot the xsi:type=<type> attribute
   */
  private String addXsiTypeAttribute(XMLOutputStream xmlos, 
                                     SerializationContext sc)
    throws XMLStreamException
  {
    XMLName xmlType = getXmlType();

    String fNamespaceUri = null;
    // A type with no namespace is written unprefixed. A namespace is declared only when a new
    // prefix was allocated. The returned URI lets the caller remove that prefix afterwards.
    if (xmlType.getNamespaceUri() != null)
    {
      final ExpName en = new ExpName(xmlType);
      fNamespaceUri = fillPrefixDeclareNamespace(en, xmlos, sc);
      xmlType = en;
    }
    
    // The attribute value is the type's qualified name, prefix:local.
    Attribute a = ElementFactory.createAttribute(RuntimeUtils.XSI_TYPE, 
                                                 xmlType.getQualifiedName());
    xmlos.add(a);
    return fNamespaceUri;
  }

  // Utils


  //////////////////////////////////////////////////////////////////////////////
  // get the href (ref) attribute from the current element
  //////////////////////////////////////////////////////////////////////////////

  static protected String checkForRef(StartElement se) throws 
    DeserializationException
  {
    Attribute href = se.getAttributeByName(SoapTypes.HREF_NAME);
    if (href == null)
      return null;

    return href.getValue();
  }

  //////////////////////////////////////////////////////////////////////////////
  // get id attribute from the current element
  //////////////////////////////////////////////////////////////////////////////
  static protected String checkForId(StartElement se) throws DeserializationException
  {
    Attribute id = se.getAttributeByName(SoapTypes.ID_NAME);
    if (id == null)
      return null;

    return id.getValue();
  }

  //////////////////////////////////////////////////////////////////////////////

  static protected Attribute createIdAttribute(String id)
  {
    return ElementFactory.createAttribute("id", id);
  }

  /**
   * Example: id "obj1" is written as href="#obj1".
   */
  static protected Attribute createRefAttribute(String id)
  {
    return ElementFactory.createAttribute("href", "#" + id );
  }

  // SerializationContext info

  //////////////////////////////////////////////////////////////////////////////
  // is soap encoding
  //////////////////////////////////////////////////////////////////////////////
  static protected boolean isSoapEncoding(SerializationContext sc)
  {
    return EncodingStyle.SOAP == sc.getEncodingStyle();
  }

  static protected boolean isStrictValidation(SerializationContext sc)
  {
    // This always returns true, whatever the context.
    return true;
  }

  static protected boolean isStrictValidation(DeserializationContext dc)
  {
    return true;
  }

  //////////////////////////////////////////////////////////////////////////////
  static protected void checkValidityConstraint(boolean cond, 
                                                String logicalName)
    throws DeserializationException
  {
    if (!cond)
      throw new DeserializationException("validation error: " + logicalName);
  }

  //////////////////////////////////////////////////////////////////////////////
  // is there an xsi:type in the elements
  //////////////////////////////////////////////////////////////////////////////
  protected boolean writeXsiType(SerializationContext sc)
  {
    return sc.isIncludeXsiType();
  }

  static protected void addPrefixToMap(String namespaceUri, String prefix,
                                     SerializationContext sc)
  {
    // The map is keyed by namespace URI. Putting a URI that is already present replaces its
    // prefix.
    sc.getNamespacePrefixMap().put(namespaceUri, prefix);
  }

  static protected void removePrefixFromMap(String namespaceUri,
                                          SerializationContext sc)
  {
    // Null means the caller added no prefix, so there is nothing to remove.
    if (namespaceUri == null)
      return;

    sc.getNamespacePrefixMap().remove(namespaceUri);
  }
 
  //////////////////////////////////////////////////////////////////////////////
  static protected String fillPrefixAddToMap(ExpName name, 
                                             SerializationContext sc)
    throws XMLStreamException
  {
    //
    // add entry to output prefix-namespace hash
    //
    String namespaceUri = name.getNamespaceUri();

    if (namespaceUri == null)
      return null;
    
    // An existing prefix is reused and null is returned, so the caller neither declares nor
    // removes it. Only a newly allocated prefix returns its URI, and the caller must remove it
    // once the element is done.
    String prefix = sc.getPrefixForUri(namespaceUri);
    if (prefix != null)
    {
      name.setPrefix(prefix);
    }
    else
    {
      prefix = sc.getNextRandomPrefix();
      name.setPrefix(prefix);

      addPrefixToMap(namespaceUri, prefix, sc);

      return namespaceUri;
    }

    return null;
  }

  static protected void declareNamespace(XMLName name,
                                         XMLOutputStream xmlos,
                                         SerializationContext sc)
    throws XMLStreamException
  {
    String namespaceUri = name.getNamespaceUri();

    if (namespaceUri == null)
      return;

    // This uses the prefix that fillPrefixAddToMap already set on the name.
    xmlos.add(ElementFactory.createNamespaceAttribute(name.getPrefix(), namespaceUri));
  }

  static protected String fillPrefixDeclareNamespace(ExpName name,
                                                     XMLOutputStream xmlos,
                                                     SerializationContext sc)
    throws XMLStreamException
  {
    final String fNamespaceUri = fillPrefixAddToMap(name, sc);
    if (fNamespaceUri == null)
      return null;

    declareNamespace(name, xmlos, sc);
    return fNamespaceUri;
  }

  /**
   * Advance past ignorable events to the next start element.  Returns null
   * (consuming it) at an end element, or at any other event.
   */
  static protected StartElement getNextStartElement(XMLInputStream xmlis)
    throws XMLStreamException
  {
    // The listed event types are consumed and skipped. A start element is returned without being
    // consumed. An end element is consumed and null is returned. Any other event, or the end of
    // the stream, returns null without consuming anything.
    XMLEvent ev = xmlis.peek();
    while (ev != null)
    {
      final int evType = ev.getType();
      switch (evType)
      {
        default:
          return null;

        // events that are skipped over
        case XMLEvent.PROCESSING_INSTRUCTION:
        case XMLEvent.CHARACTERS:
        case XMLEvent.COMMENT:
        case 64:
        case 1024:
        case 2048:
        case 4096:
          xmlis.next();
          ev = xmlis.peek();
          break;

        // end element
        case XMLEvent.END_ELEMENT:
          xmlis.next(); // consume
          return null;

        // start element
        case XMLEvent.START_ELEMENT:
          return (StartElement) ev;
      }
    }

    return null;
  }
}

/*
 * Base codec for bean types whose properties are addressed by index; subclasses supply object
 * creation, getter and setter by index, and the model group compositor. Deserialization checks the
 * start element, hands off to another deserializer when xsi:type differs, or to the referenced
 * object for an href, and otherwise creates the bean and applies matching attributes, then child
 * elements. Serialization runs through CodecBase: gatherContents records element children in the
 * reference-table entry during the fill phase, and writeContents later writes attributes, then
 * elements. Per-property serializers and deserializers are looked up once and cached by property
 * index.
 */
package weblogic.xml.schema.binding;

import weblogic.xml.schema.binding.util.runtime.ObjectRefTable;
import weblogic.xml.schema.binding.util.runtime.PropertyInfo;
import weblogic.xml.stream.Attribute;
import weblogic.xml.stream.AttributeIterator;
import weblogic.xml.stream.StartElement;
import weblogic.xml.stream.XMLEvent;
import weblogic.xml.stream.XMLInputStream;
import weblogic.xml.stream.XMLName;
import weblogic.xml.stream.XMLOutputStream;
import weblogic.xml.stream.XMLStreamException;

public abstract class BeanCodecBase extends CodecBase
{
  private static final boolean DEBUG = false;

  private static final boolean ASSERT = false;

  //////////////////////////////////////////////////////////////////////////////
  // Abstract Methods to be implemented by subclassers
  //////////////////////////////////////////////////////////////////////////////
  protected abstract Object createObject();
  protected abstract Object invokeGetter(Object target, int i);
  protected abstract void invokeSetter(Object target, int i, Object value);
  protected abstract ModelGroupCompositor getCompositor();

  //////////////////////////////////////////////////////////////////////////////
  // Overridable Methods
  //////////////////////////////////////////////////////////////////////////////
  protected int getChoiceProperty(Object containerBean)
  {
    // With this default, a CHOICE compositor matches no index, so gatherContents and
    // writeElementContents emit no element properties; subclasses return the index of the chosen
    // property.
    return -1;
  }

  // Ser/Deser Cache

  private final Serializer[] serCache;
  /**
   * Both caches are indexed by property index and filled lazily on first use; a slot, once set, is
   * reused whatever context later calls pass.
   */
  private final Deserializer[] deserCache;

  protected BeanCodecBase()
  {
    //
    // init caches
    //
    final int cnt = getPropertyCount();
    // Sized from getPropertyCount during construction, so that count must already be available to
    // a subclass before its own constructor body runs.
    serCache = new Serializer[cnt];
    deserCache = new Deserializer[cnt];
  }
  

  //////////////////////////////////////////////////////////////////////////////
  // Deserialization
  //////////////////////////////////////////////////////////////////////////////

  public Object deserialize(XMLName rootElement, 
                            XMLInputStream xmlis,
                            DeserializationContext dc) 
    throws DeserializationException
  {
    try
    {
      Object result = null;

      //////////////////////////////////////////////////////////////////////////
      // The reference may be looking up an object that was already created,
      // or it may specify a new type.  If the deserializer and actual types
      // don't match, we need to lookup a new deserializer to do the work.
      //////////////////////////////////////////////////////////////////////////
        
      // skip to the start element and peek
      if (!xmlis.skip(XMLEvent.START_ELEMENT))
        throw new DeserializationException("invalid xml");
      // The skip positions the stream at the start element without consuming it. processElements
      // calls next() later to move past it.
      StartElement el = (StartElement) xmlis.peek();
      // Names are compared by local name, as child elements are matched to properties.
      if (dc.isValidateNames() && !el.getName().getLocalName().equals(rootElement.getLocalName()))
        throw new DeserializationException("expected " + rootElement + " but found " + el.getName());

      // It's ok if the element has no type, we move on
      XMLName elXsiType = RuntimeUtils.getXsiType(el);
      // An absent xsi:type, or one equal to this codec's type, keeps the work here; any other type
      // goes to the deserializer registered for it.
      if (elXsiType != null && !elXsiType.equals(getXmlType()))
      {
        // delegate to the deserializer for the actual type
        return RuntimeUtils.invoke_deserializer(rootElement, 
                                                elXsiType, 
                                                xmlis, dc);
      }

      /////////////////////////////////////////////////////////////////////////
      // If we have an href, that refers to a pre-exisiting object.  If 
      // instead we have an id, then we treat it as if the href was pointing
      // to it.
      /////////////////////////////////////////////////////////////////////////
      String href = CodecBase.checkForRef(el);
      // An href makes the element a reference: the object is taken from the context if already
      // stored, else deserialized from the referenced content, and the referring element is
      // skipped.
      if (href != null)
      {
        return CodecBase.deserializeReferredObject(href, this, 
                                             rootElement, xmlis, dc);
      }
        
      /////////////////////////////////////////////////////////////////////////
      // Create a new object.  If we are nil, then we are done with this
      // element.
      /////////////////////////////////////////////////////////////////////////
      result = smartCreateObject(el, dc);
      // A nil element yields null here; if it also had an id, that null has already been stored
      // under the id.
      if (result == null)
      {
        // Skip completes the deserialization.
        xmlis.skipElement();
        return null;
      }

      /////////////////////////////////////////////////////////////////////////
      // Deserialize the contents.
      /////////////////////////////////////////////////////////////////////////

      // process the attributes
      processAttributes(result, el, dc);

      // process the elements
      processElements(result, xmlis, dc);

      return result;
    }
    catch (XMLStreamException xmlse)
    {
      throw new DeserializationException(xmlse.getMessage(), xmlse);
    }
  }

  /**
   * create the object and add it to the obj ref table if it has an id
   */
  protected Object smartCreateObject(StartElement el, DeserializationContext dc)
    throws DeserializationException
  {
    // The nil check comes first, so no bean is created for an xsi:nil element.
    Object result = RuntimeUtils.checkForXsiNil(el) ? null : createObject();
    String id = CodecBase.checkForId(el);
    if (id != null)
      dc.storeObjectWithReference(id, result);
    return result;
  }

  /**
   * Called with the stream still on the container's start element; next() moves past it so child
   * events follow.
   */
  protected void processElements(Object target, XMLInputStream xmlis,
                                 DeserializationContext dc)
    throws DeserializationException, XMLStreamException
  {
    // first advance to the next element
    xmlis.next();

    //
    // process based on model group compositor
    //
    final ModelGroupCompositor mgc = getCompositor();
    // All three compositors are currently read by processAllElements, so child order is not
    // enforced on input.
    if (mgc == ModelGroupCompositor.SEQUENCE)
      processAllElements(target, xmlis, dc);
    else if (mgc == ModelGroupCompositor.ALL)
      processAllElements(target, xmlis, dc);
    else if (mgc == ModelGroupCompositor.CHOICE)
      processAllElements(target, xmlis, dc);
    else
      throw new weblogic.utils.AssertionError("unknown compositor: " + mgc);
  }

  /**
   * Each element property in index order takes the next start element, whatever its name;
   * attribute properties are skipped. Running out of child elements before the last element
   * property throws. Example: element properties b and c with only one child throws when c is
   * expected.
   */
  protected void processSequenceElements(Object target, XMLInputStream xmlis,
                                         DeserializationContext dc)
    throws DeserializationException, XMLStreamException
  {
    for (int i = 0, cnt = getPropertyCount(); i < cnt; i++)
    {
      final PropertyInfo info = getPropertyInfo(i);
      if (info.isXmlAttribute())  // handled elsewhere
        continue;

      if (CodecBase.getNextStartElement(xmlis) == null)
      {
        final String err = "not enough elements in sequence for " +
          getXmlType() +
          ". Next expected element: " + info.getXmlName();
        throw new DeserializationException(err);
      }

      processElement(target, i, xmlis, dc);
    }

    // skip to the end element
    xmlis.skip(XMLEvent.END_ELEMENT);
    // Consumes the container's end element so the caller resumes after it.
    xmlis.next(); // skip end element
  }

  protected void processAllElements(Object target, XMLInputStream xmlis,
                                     DeserializationContext dc)
    throws DeserializationException, XMLStreamException
  {
    // The loop ends when getNextStartElement meets the container's end element, which it consumes,
    // or any other non-skippable event.
    for (StartElement el = CodecBase.getNextStartElement(xmlis);
         el != null;
         el = CodecBase.getNextStartElement(xmlis))
    {
      final int i = findMatchingElementProperty(el.getName());
      if (i < 0)
      {
        // Child elements with no matching property are consumed whole and ignored.
        xmlis.skipElement();
        continue;
      }

      // A repeated child element calls the setter once for each occurrence.
      processElement(target, i, xmlis, dc);
    }
  }

  protected void processElement(Object target, int i,
                                XMLInputStream xmlis,
                                DeserializationContext dc)
    throws DeserializationException, XMLStreamException
  {
    final PropertyInfo property = getPropertyInfo(i);
    final XMLName pname = property.getXmlName();

    final Deserializer ds = getDeserializer(i, dc);
    // The property's XML name is passed as the expected root, and the deserializer consumes the
    // whole child element.
    final Object value = ds.deserialize(pname, xmlis, dc);
    invokeSetter(target, i, value);
  }

  private Deserializer getDeserializer(int i, DeserializationContext dc)
    throws DeserializationException
  {
    // The lookup pairs a schema context built from the Java type name with the property's XML
    // type.
    Deserializer ds = deserCache[i];
    if (ds == null)
    {
      // locate a deserializer for this property
      final PropertyInfo property = getPropertyInfo(i);
      final String javaName = property.getJavaTypeName();
      final SchemaContextFactory scf=
        SchemaContextFactory.newInstance();
      final SchemaContext sc = scf.createSchemaContext(javaName);
      ds = RuntimeUtils.lookup_deserializer(property.getXmlType(), sc, dc);
      deserCache[i] = ds;
    }

    return ds;
  }

  protected void processAttribute(Object target, int i, 
                                  Attribute a,
                                  DeserializationContext dc)
    throws DeserializationException, XMLStreamException
  {
    final PropertyInfo property = getPropertyInfo(i);
    final Deserializer ds = getDeserializer(i, dc);
    final Object value = ds.deserialize(property.getXmlName(), a, dc);
    invokeSetter(target, i, value);
  }

  private void processAttributes(Object target, StartElement el,
                                 DeserializationContext dc)
    throws DeserializationException, XMLStreamException
  {
    // The element's prefix bindings are recorded before any attribute is deserialized, so
    // attribute deserializers see them.
    dc.setCurrentPrefixToNamespaceMap(el.getNamespaceMap());
    for (AttributeIterator ai = el.getAttributes(); ai.hasNext();)
    {
      final Attribute a = ai.next();
      // Attributes with no matching attribute property are skipped silently.
      final int i = findMatchingAttributeProperty(a.getName());
      if (i < 0)
        continue; // skip

      processAttribute(target, i, a, dc);
    }
  }

  /**
   * Matches by local name only, ignoring namespace; with duplicate local names the lowest index
   * wins, and -1 means no element property matches.
   */
  protected int findMatchingElementProperty(XMLName name)
  {
    for (int i = 0, cnt = getPropertyCount(); i < cnt; i++)
    {
      final PropertyInfo property = getPropertyInfo(i);
      if (property.isXmlAttribute())
        continue;

      final XMLName pname = property.getXmlName();
      if (pname.getLocalName().equals(name.getLocalName()))
        return i;
    }

    return -1;
  }

  /**
   * Same matching as findMatchingElementProperty but over attribute properties only.
   */
  protected int findMatchingAttributeProperty(XMLName name)
  {
    for (int i = 0, cnt = getPropertyCount(); i < cnt; i++)
    {
      final PropertyInfo property = getPropertyInfo(i);
      if (!property.isXmlAttribute())
        continue;

      final XMLName pname = property.getXmlName();
      if (pname.getLocalName().equals(name.getLocalName()))
        return i;
    }

    return -1;
  }

  //////////////////////////////////////////////////////////////////////////////
  // Serialization
  //////////////////////////////////////////////////////////////////////////////

  protected void gatherContents(Object containerBean, ObjectRefTable.Entry entry,
                                XMLOutputStream xmlos,
                                SerializationContext sc)
    throws SerializationException
  {
    // Called from the fill phase: each child serializer runs with the context still in that phase,
    // so children are entered in the reference table rather than written.
    final int cnt = getPropertyCount();
    final boolean doChoice =
      ModelGroupCompositor.CHOICE == getCompositor();
    // For CHOICE only the index returned by getChoiceProperty is processed; other compositors
    // process every property.
    final int choiceProperty = doChoice ? getChoiceProperty(containerBean) : -1;

    for (int i = 0; i < cnt; i++)
    {
      if (doChoice && i != choiceProperty)
        continue;

      final PropertyInfo property = getPropertyInfo(i);

      // only element properties are gathered; attributes are skipped
      if (!property.isXmlAttribute())
      {
        Object value = invokeGetter(containerBean, i);
        // Children are added in the same property order and with the same filters
        // writeElementContents uses, so child positions line up with its childCnt.
        entry.addChild(value);
        Serializer ser = getSerializer(i, sc);
        ser.serialize(value, property.getXmlName(), xmlos, sc);
      }
    }
  }

  private Serializer getSerializer(int i, SerializationContext sc)
    throws SerializationException
  {
    Serializer ser = serCache[i];
    if (ser == null)
    {
      // get the serializer for this property
      final PropertyInfo property = getPropertyInfo(i);
      // Mirror of getDeserializer: the class context comes from the XML type and the lookup key is
      // the Java type.
      final ClassContext cc = ClassContextFactory.newInstance().
        createClassContext(property.getXmlType());
      ser = RuntimeUtils.lookup_serializer(property.getJavaType(), cc, sc);
      serCache[i] = ser;
    }

    return ser;
  }

  protected void writeContents(Object containerBean, ObjectRefTable.Entry entry,
                               XMLOutputStream xmlos,
                               SerializationContext sc)
    throws SerializationException, XMLStreamException
  {
    // Attributes go first because they must follow the container's start element before any child
    // element event is added.
    writeAttributeContents(containerBean, xmlos, sc);
    writeElementContents(containerBean, entry, xmlos, sc);
  }

  protected void writeAttributeContents(Object containerBean, 
                                        XMLOutputStream xmlos,
                                        SerializationContext sc)
    throws SerializationException, XMLStreamException
  {
    final int cnt = getPropertyCount();

    for (int i = 0; i < cnt; i++)
    {
      final PropertyInfo property = getPropertyInfo(i);
      if (property.isXmlAttribute())
      {
        Object value = invokeGetter(containerBean, i);
        final boolean oldQualifyElements = sc.isQualifyElements();
        // The qualify flag is set per attribute and restored after each one.
        sc.setQualifyElements(qualifyElements(property, sc));
        // Marking the context as in-attribute makes a null value emit nothing for serializers
        // built on CodecBase, since serialize_internal returns early.
        sc.setInAttribute(true);
        Serializer ser = getSerializer(i, sc);
        ser.serialize(value, property.getXmlName(), xmlos, sc);
        sc.setQualifyElements(oldQualifyElements);
      }
    }
  }

  protected void writeElementContents(Object containerBean, ObjectRefTable.Entry entry,
                                      XMLOutputStream xmlos,
                                      SerializationContext sc)
    throws SerializationException, XMLStreamException
  {
    final int cnt = getPropertyCount();
    final boolean doChoice =
      ModelGroupCompositor.CHOICE == getCompositor();
    // Same choice selection as in gatherContents, so the entry's children match the properties
    // visited here.
    final int choiceProperty = doChoice ? getChoiceProperty(containerBean) : -1;
    final boolean oldQualifyElements = sc.isQualifyElements();

    int childCnt = 0;

    for (int i = 0; i < cnt; i++)
    {
      if (doChoice && i != choiceProperty)
        continue;

      final PropertyInfo property = getPropertyInfo(i);

      // only element properties are written here; attributes are skipped
      if (!property.isXmlAttribute())
      {
        // With an entry, values come from the children recorded during fill, in order. Example:
        // properties [attribute a, element b, element c]: fill stored b at 0 and c at 1, and here
        // i=1 reads child 0, i=2 reads child 1. Without an entry, as in literal mode, the getter
        // is called.
        Object value = entry == null ? invokeGetter(containerBean, i) :
          entry.getChild(childCnt);
        childCnt++;
        sc.setQualifyElements(qualifyElements(property, sc));
        sc.setInAttribute(false);
        Serializer ser = getSerializer(i, sc);
        ser.serialize(value, property.getXmlName(), xmlos, sc);
      }
    }

    // The qualify flag is restored once, after all children, to the value it had on entry.
    sc.setQualifyElements(oldQualifyElements);
  }

  private static boolean qualifyElements(PropertyInfo property,
                                         SerializationContext sc)
  {
    // SOAP encoding wins first
    if (CodecBase.isSoapEncoding(sc))
      return false;
    // Outside SOAP encoding, the property's form-qualified setting decides whether its element or
    // attribute name is namespace-qualified.
    return property.isFormQualified();
  }
}

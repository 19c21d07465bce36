package weblogic.webservice;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import weblogic.xml.schema.binding.DeserializationContext;
import weblogic.xml.schema.binding.SerializationContext;
import weblogic.xml.stream.XMLName;

/**
 * Represents a WSDL part.
 * 
 * 
 * <p>
 * <p>
 * <code>Part</code> is the representation of a messages that an endpoint type
 * requires. Once the <code>WebService</code> has been instantiated as an
 * in-memory representation of a WSDL service, a <code>Part</code> contains the
 * definition of an exception that is required by an endpoint.
 * 
 * <pre>
 * WebService service = WebServiceFactory.newInstance().readWSDL(&quot;http://service.example/hello?WSDL&quot;);
 * Operation op = service.findOperation(&quot;m&quot;);
 * Message message = op.getFault(&quot;MyException&quot;);
 * // The fault message has a part with all information about the exception
 * required by the endpoint
 * Part part = (Part) message.getParts().next();
 * // The Part has the name of the exception, the Java class to marshall to/from,
 * // the XML QName for
 * // the fault/exception, and the namespace for the fault.
 * 
 * </pre>
 * 
 * <p>
 * The <code>Part</code> is also used to describe the message parts on the
 * client side to dynamically create a <code>Call</code> object. Use a
 * <code>Part</code> in pretty much the same way you would in the WSDL to
 * declare a Java class with its corresponding XML qualified name declared on a
 * WSDL complexType.
 * 
 * <pre>
 * WebService service = WebServiceFactory.newInstance()
 * 		.newWebService();
 * Port port = service
 * 		.addPort(&quot;MyPort&quot;);
 * port.addOperation(temp)
 * Operation op = port.getOperation(&quot;m&quot;);
 * Part param = op.getInput.getPart(&quot;p&quot;);
 * 
 * // Declare the part to map to the Address Java class.
 * param.setJavaType = weblogic.webservice.client.test.interop.Address.class;
 * 
 * param.setXMLType = new QName(&quot;secret&quot;);
 * 
 * // Define the Address XML Schema definition..
 * param.setTypes(&quot;&lt;wls:complexType name='address'&gt;&quot;
 * 		+ &quot;&lt;sequence&gt;&quot;
 * 		+ &quot;&lt;element name='street' type='xsd:string' nillable='true' /&gt;&quot;
 * 		+ &quot;&lt;element name='city' type='xsd:string' nillable='true' /&gt;&quot;
 * 		+ &quot;&lt;element name='state' type='xsd:string' nillable='true' /&gt;&quot;
 * 		+ &quot;&lt;element name='zip' type='xsd:int' /&gt;&quot;
 * 		+ &quot;&lt;/sequence&gt;&quot; + &quot;&lt;/complexType&gt;&quot;);
 * </pre>
 * <p>
 * For serialization, the part can either be made up of <i>plain-old-java-bean
 * </i> classes containing bean definitions (with getters/setters) or XMLBeans.
 * The preferred approach is to specify what XMLBeans to use as part of this
 * part. If an XMLBeans is instantiated with a default constructor, the XMLBeans
 * will serialize itself on the output stream. For deserialization, the same
 * thing ... a default constructor.
 * 
 * <pre>
 * &lt;b&gt;Note:&lt;/b&gt;
 * When returning XML values, the order in which you specify the 
 * sequence of parts, must be the same as the order of the 
 * elements in the XML child node.
 * </pre>
 */
public interface Part {

	/**
	 * Returns the name part.
	 */
	public String getName();

	/**
	 * Defines a name for this part. The name must be short and descriptive, such
	 * as "param1".
	 */
	public void setName(String name);

	/**
	 * Defines a namespace for this part. The namespace must be relevant
	 * regarding the service description in which this part is defined.
	 * 
	 * @param ns
	 *            The namespace to set.
	 */
	public void setNamespace(String ns);

	/**
	 * Returns the qualified XML name for this part. The name returned is composed
	 * of a local and a Namespace parts. The namespace of the return name totally
	 * depends on this part's namespace. The local name is either the part
	 * name's, or the qualified name's, local name. A <i>qualified name</i> is
	 * composed of a namespace, a local name, and a prefix, and taken directly
	 * from any of the bean definitions (Javabeans or XMLBeans).
	 */
	public XMLName getXMLName();

	/**
	 * Returns the java class type for this part.
	 * 
	 * @return A class for which marshalling may be possible.
	 */
	public Class getJavaType();

	/**
	 * Associates a java class type for this part.
	 * 
	 * @param javaClass
	 *            A class associated a set of bean definitions describing either a
	 *            Javabean, a Bean Element, or an XMLBean. A null value
	 *            invalidates this part's information.
	 */
	public void setJavaType(Class javaClass);

	/**
	 * Returns the qualified name of the XML type. If this part represents an
	 * element, the value can be taken directly from the XMLBean definition. If
	 * the part represents a Javabean or a Bean Element, the value is scrapped
	 * from the underlying code definition.
	 */
	public QName getXMLType();

	/**
	 * Sets the qualified name of the XML type. Normally, the XML type is
	 * automatically expressed when any of the beans (Javabeans, Bean Elements or
	 * XMLBeans), is defined. If this part does not contain the definition for any
	 * of those beans, then it is necessary to express this type separately. For
	 * example, this could be the scenario when part is defined around a class
	 * that maps only to a simpleType XML object. If this part is mapped to a
	 * Javabean which maps to an XML <i>element</i>, then the parameters supplied
	 * must match the values set when calling setXMLName.
	 * 
	 * @param uri
	 *            The namespace for the fault.
	 * 
	 * @param type
	 *            The type of the class to marshall.
	 */
	public void setXMLType(String uri, String type);

	/**
	 * Sets the java type for this part directly as an XML type. The anonymous
	 * type is interpreted from a Javabeans' definition pointed by the java class.
	 * If this part is package to accommodate fault information, then the type is
	 * <i>anonymous</i>.
	 */
	public void setType();

	/**
	 * Sets the java type for this part as an XML element. If this part is mapped
	 * to bean definitions (Javabeans, Bean Element and XMLBeans), then the part
	 * is considered as global if and only if the part's name matches that of the
	 * XML qualified name.
	 */
	public void setElement();

	/**
	 * Determine if this part is a SOAP header.
	 */
	public boolean isHeader();

	/**
	 * Make this part to be a SOAP header.
	 */
	public void setHeader();

	/**
	 * Determine if this part is a SOAP body.
	 */
	public boolean isBody();

	/**
	 * Make this part to be a SOAP body.
	 */
	public void setBody();

	/**
	 * Determine if this part is a SOAP attachments ...otherwise simply an
	 * attachment.
	 */
	public boolean isAttachment();

	/**
	 * Make this part to be a SOAP attachment.
	 */
	public void setAttachment();

	/**
	 * Returns the MIME type of the content.
	 */
	public String[] getContentType();

	/**
	 * Specifies the valid MIME type for this attachment part.
	 * 
	 * @param contentType
	 *            A valid MIME type;
	 */
	public void setContentType(String[] contentType);

	/**
	 * Adds another MIME type supported by this part.
	 * 
	 * @param mime
	 *            A valid MIME type
	 */
	public void addContentType(String mime);

	/**
	 * Gets the TypeMapping for this Part.
	 * 
	 * @see javax.xml.rpc.encoding.TypeMapping
	 */
	public TypeMapping getTypeMapping();

	/**
	 * Sets the TypeMapping for this Part.
	 * 
	 * @see javax.xml.rpc.encoding.TypeMapping
	 */
	public void setTypeMapping(TypeMapping mapping);

	/**
	 * Returns the direction (In, out, etc) for this part.
	 */
	public Mode getMode();

	/**
	 * Sets a direction (In, out, etc) for this part.
	 */
	public void setMode(Mode mode);

	/**
	 * Formats this part using the TypeMapping supplied.
	 * 
	 * @param element
	 *            Parent node for which this part must be marshalled to.
	 * @param o
	 *            The part to marshall.
	 * @param context
	 *            A Serialization Context. This object is used for serialization,
	 *            deserialization, and proper namespace resolution when possible.
	 * @param forceGlobal
	 *            Determines if this part must be serialized as a global XML
	 *            element.
	 * @param mapping
	 *            A TypeMapping object that assists in the serialization process.
	 *            This mapping can be assembled using the Runtime SchemaRegistry
	 *            and the user's BeanRegistry.
	 * 
	 * @exception SOAPException
	 *                (any of) The document cannot be created or accessed.
	 */
	public void toXML(SOAPElement element, Object o, SerializationContext context,
			boolean forceGlobal, TypeMapping mapping) throws SOAPException;

	/**
	 * Constructs a Javabean, XMLBean or Bean Element using the TypeMapping
	 * supplied.
	 * 
	 * @param element
	 *            The element containing the serialized bean
	 * 
	 * @param mapping
	 *            A TypeMapping must be available for this object to deserialize
	 *            an arbitrary XML element into a bean.
	 * @param context
	 *            A Deserialization Context.
	 * @exception SOAPException
	 *                Part could not be deserialized. May only happen if this part
	 *            is not of type XMLBean.
	 * @return The constructed bean.
	 */
	public Object toJava(SOAPElement element, DeserializationContext context,
			TypeMapping mapping) throws SOAPException;

	/**
	 * Direction in which a part can be sent over a SOAP transport.
	 */
	public static class Mode {
		/**
		 * Express the incoming direction of a part over a SOAP transport.
		 */
		public static final Mode IN = new Mode();
		/**
		 * Express the outgoing direction of a part over a SOAP transport.
		 */
		public static final Mode OUT = new Mode();
		/**
		 * Express the two directions of a part over a SOAP transport.
		 */
		public static final Mode INOUT = new Mode();
		/**
		 * A return part. One per message.
		 */
		public static final Mode RETURN = new Mode();
	}
}

/*
 * Defines two plain beans, Person and Address, and codecs that map their public fields to XML
 * properties by name, then checks literal and SOAP-encoded serialization, shared references,
 * xsi:type dispatch and error cases. FieldCodec supplies the property count and lookup, a sequence
 * compositor and reflective getters and setters; PersonCodec and AddressCodec add the property
 * table, the XML type and a new instance. The static block registers both codecs for their Java
 * class and XML type when the class loads, before any test runs. read deserializes through a fresh
 * PersonCodec, optionally skipping one wrapper event.
 */
package weblogic.xml.schema.binding;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

import weblogic.xml.schema.binding.util.runtime.PropertyInfo;
import weblogic.xml.schema.model.ExpName;
import weblogic.xml.schema.model.SchemaTypes;
import weblogic.xml.stream.ElementFactory;
import weblogic.xml.stream.XMLName;
import weblogic.xml.stream.XMLTextInputStream;
import weblogic.xml.stream.XMLTextOutputStream;

class BeanCodecTest {
	static final String NS = "urn:test";
	static final XMLName PERSON = new ExpName(NS, "Person");
	static final XMLName ADDRESS = new ExpName(NS, "Address");
	/**
	 * The element name of the root, which differs from the Person type name.
	 */
	static final XMLName ROOT = new ExpName(NS, "person");
	static final XMLName STRING = new ExpName(SchemaTypes.XSD_URI, "string");
	static final XMLName INT = new ExpName(SchemaTypes.XSD_URI, "int");

	public static class Address {
		public String city;
		public int zip;
	}

	public static class Person {
		public String name;
		public int age;
		public Address home;
		public Address work;
	}

	/**
	 * A property with an unqualified local name and both flags false.
	 */
	static PropertyInfo element(String name, XMLName type, Class<?> javaType) {
		return new PropertyInfo(new ExpName(null, name), type, javaType, false, false);
	}

	static final PropertyInfo[] ADDRESS_PROPS = { element("city", STRING, String.class), element("zip", INT, int.class) };
	/**
	 * Only "age" sets the first flag, and the literal test expects it written as the attribute
	 * age="30".
	 */
	static final PropertyInfo[] PERSON_PROPS = { element("name", STRING, String.class),
			new PropertyInfo(new ExpName(null, "age"), INT, int.class, true, false),
			element("home", ADDRESS, Address.class), element("work", ADDRESS, Address.class) };

	/** A bean codec over public fields named as the properties. */
	abstract static class FieldCodec extends BeanCodecBase {
		abstract PropertyInfo[] props();

		public int getPropertyCount() {
			return props().length;
		}

		public PropertyInfo getPropertyInfo(int i) {
			return props()[i];
		}

		protected ModelGroupCompositor getCompositor() {
			return ModelGroupCompositor.SEQUENCE;
		}

		protected Object invokeGetter(Object target, int i) {
			try {
				// The field is found by the property's local name, so each name in the tables must
				// match a public field exactly.
				return target.getClass().getField(props()[i].getXmlName().getLocalName()).get(target);
			} catch (ReflectiveOperationException e) {
				// Reflection failures are rethrown unchecked so the codec signatures stay as they
				// are.
				throw new IllegalStateException(e);
			}
		}

		protected void invokeSetter(Object target, int i, Object value) {
			try {
				target.getClass().getField(props()[i].getXmlName().getLocalName()).set(target, value);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static class PersonCodec extends FieldCodec {
		PropertyInfo[] props() {
			return PERSON_PROPS;
		}

		protected XMLName getXmlType() {
			return PERSON;
		}

		protected Object createObject() {
			return new Person();
		}
	}

	static class AddressCodec extends FieldCodec {
		PropertyInfo[] props() {
			return ADDRESS_PROPS;
		}

		protected XMLName getXmlType() {
			return ADDRESS;
		}

		protected Object createObject() {
			return new Address();
		}
	}

	static {
		// Registration is by both Java class and XML type, so the codec can be found when writing
		// and when an xsi:type is read.
		RuntimeUtils.registerCodec(Person.class, PERSON, new PersonCodec());
		RuntimeUtils.registerCodec(Address.class, ADDRESS, new AddressCodec());
	}

	static Person person() {
		Person p = new Person();
		// The ampersand checks that text is escaped on output and restored on input.
		p.name = "Ann & Bo";
		p.age = 30;
		p.home = new Address();
		p.home.city = "Oslo";
		// work is left null, so it is written as a nil element.
		p.home.zip = 150;
		return p;
	}

	/**
	 * When skipWrapper is true, one event is consumed before the codec reads, used to step past
	 * the SOAP Body start.
	 */
	static Object read(String xml, boolean skipWrapper) throws Exception {
		XMLTextInputStream in = new XMLTextInputStream(new StringReader(xml));
		if (skipWrapper)
			in.next();
		return new PersonCodec().deserialize(ROOT, in, new DeserializationContext());
	}

	@Test
	void literalBeanRoundTrips() throws Exception {
		StringWriter text = new StringWriter();
		XMLTextOutputStream out = new XMLTextOutputStream(text);
		SerializationContext sc = new SerializationContext(EncodingStyle.LITERAL);
		// With qualifying on, the root comes out prefixed with the test namespace.
		sc.setQualifyElements(true);
		new PersonCodec().serialize(person(), ROOT, out, sc);
		out.flush();
		String xml = text.toString();
		assertTrue(xml.startsWith("<ns0:person xmlns:ns0=\"urn:test\" age=\"30\"><name>Ann &amp; Bo</name>"), xml);
		// The null work property is written with xsi:nil="true".
		assertTrue(xml.contains("<work xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:nil=\"true\">"), xml);

		Person p = (Person) read(xml, false);
		assertEquals("Ann & Bo", p.name);
		assertEquals(30, p.age);
		assertEquals("Oslo", p.home.city);
		assertEquals(150, p.home.zip);
		assertNull(p.work);
	}

	@Test
	void soapEncodingWritesSharedObjectOnce() throws Exception {
		Person person = person();
		// home and work now point to the same Address object.
		person.work = person.home;
		StringWriter text = new StringWriter();
		XMLTextOutputStream out = new XMLTextOutputStream(text);
		XMLName body = new ExpName(null, "Body");
		// A Body element wraps the output so the multi-ref elements written after the root share
		// one parent.
		out.add(ElementFactory.createStartElement(body));
		SerializationContext sc = new SerializationContext(EncodingStyle.SOAP);
		sc.setIncludeXsiType(true);
		new PersonCodec().serialize(person, ROOT, out, sc);
		// The shared object is written here, after the root, as a separate element that the
		// references point to.
		sc.writeMultiRefs(out);
		out.add(ElementFactory.createEndElement(body));
		out.flush();
		String xml = text.toString();
		// Splitting counts occurrences: the city appears once and there are two references, one
		// each from home and work.
		assertEquals(1, xml.split("<city>").length - 1, xml);
		assertEquals(2, xml.split("href=\"#").length - 1, xml);

		Person p = (Person) read(xml, true);
		assertEquals("Oslo", p.home.city);
		// Both references must resolve to one instance.
		assertSame(p.home, p.work);
	}

	@Test
	void xsiTypePicksRegisteredCodec() throws Exception {
		// The element name is person, but xsi:type names Address, so AddressCodec must be chosen
		// and an Address returned.
		Object a = read("<t:person xmlns:t='urn:test' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'"
				+ " xsi:type='t:Address'><city>Rome</city></t:person>", false);
		assertEquals("Rome", ((Address) a).city);
	}

	@Test
	void malformedInputGivesDeserializationException() {
		// The four cases are a wrong root name, an unregistered xsi:type, a non-integer age and an
		// href with no matching id.
		assertThrows(DeserializationException.class, () -> read("<t:other xmlns:t='urn:test'/>", false));
		assertThrows(DeserializationException.class, () -> read("<t:person xmlns:t='urn:test'"
				+ " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:type='t:Unknown'/>", false));
		assertThrows(DeserializationException.class, () -> read("<person age='old'/>", false));
		assertThrows(DeserializationException.class, () -> read("<person><home href='#none'/></person>", false));
	}
}

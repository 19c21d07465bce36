package weblogic.xml.schema.model;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class XSDSchemaTest {
	private static final String A = "urn:a";
	private static final String B = "urn:b";

	/**
	 * Builds names in urn:a, the target namespace most of these schemas use.
	 */
	private static ExpName a(String local) {
		return new ExpName(A, local);
	}

	/**
	 * A null tns gives a no-namespace schema, which the include tests rely on.
	 */
	private static XSDSchema schema(String tns) throws XSDException {
		XSDSchema s = new XSDSchema();
		s.setTargetNamespace(tns);
		return s;
	}

	@Test
	void componentsAreAddedLookedUpAndRemoved() throws Exception {
		XSDSchema s = schema(A);
		XSDElement el = new XSDElement("order");
		XSDAnyType type = new XSDAnyType("orderType", false);
		XSDAttribute att = new XSDAttribute("id");
		XSDAttributeGroup group = new XSDAttributeGroup("common");
		XSDModelGroupDefn model = new XSDModelGroupDefn("lines");
		XSDNotation notation = new XSDNotation("gif");
		s.addElement(el);
		s.addType(type);
		s.addAttribute(att);
		s.addAttributeGroup(group);
		s.addModelGroupDefn(model);
		s.addNotation(notation);
		assertSame(el, s.lookupElement(a("order")));
		assertSame(type, s.lookupType(a("orderType")));
		assertSame(att, s.lookupAttribute(a("id")));
		assertSame(group, s.lookupAttributeGroup(a("common")));
		assertSame(model, s.lookupModelGroupDefn(a("lines")));
		assertSame(notation, s.lookupNotation(a("gif")));
		// Adding a component links it to the schema that owns it.
		assertSame(s, XSDSchema.getSchema(el));
		assertNull(s.lookupType(a("missing")));
		s.removeElement(el);
		assertNull(s.lookupElement(a("order")));
		// Six components were added and one removed, leaving five.
		assertEquals(5, s.getComponenets().size());
	}

	@Test
	void builtInTypeIsFoundThroughSchemaForSchemas() throws Exception {
		XSDAnyType string = schema(A).lookupType(new ExpName(SchemaTypes.XSD_URI, "string"));
		// The built-in lookup succeeds both from a schema with a target namespace and from one
		// without.
		assertEquals(4, string.getTypeCode());
		assertEquals(7, schema(null).lookupType(new ExpName(SchemaTypes.XSD_URI, "anyType")).getTypeCode());
	}

	@Test
	void lookupsCrossIncludesAndImports() throws Exception {
		SimpleSchemaResolver resolver = new SimpleSchemaResolver();
		XSDSchema included = schema(null);
		included.addType(new XSDAnyType("fromInclude", true));
		resolver.defineSchema("http://schemas.test/inc.xsd", included);
		XSDSchema imported = schema(B);
		imported.setSchemaResolver(resolver);
		imported.setOriginUrl("http://schemas.test/b/b.xsd");
		XSDSchema importedPart = schema(B);
		importedPart.addElement(new XSDElement("deep"));
		resolver.defineSchema("http://schemas.test/b/part.xsd", importedPart);
		imported.addInclusion(new XSDInclude("part.xsd"));
		imported.addElement(new XSDElement("item"));
		imported.addType(new XSDAnyType("remote", true));

		XSDSchema main = schema(A);
		main.setSchemaResolver(resolver);
		main.setOriginUrl("http://schemas.test/main.xsd");
		main.addType(new XSDAnyType("local", false));
		main.addInclusion(new XSDInclude("inc.xsd"));
		main.addInclusion(new XSDImport(B, "b/b.xsd"));

		// The included schema has no namespace, yet its type is found under urn:a, the includer's
		// namespace.
		assertEquals(4, main.lookupType(a("fromInclude")).getTypeCode());
		assertNotNull(main.lookupElement(new ExpName(B, "item")));
		assertNotNull(main.lookupElement(new ExpName(B, "deep")));
		assertNull(main.lookupElement(new ExpName(B, "missing")));
		main.resolveInclusions();
		// The count of three matches local, fromInclude and the imported remote.
		assertEquals(3, main.getAllTypes().size());
	}

	@Test
	void noNamespaceIncludeTakesTheNamespaceOfEachIncluder() throws Exception {
		SimpleSchemaResolver resolver = new SimpleSchemaResolver();
		XSDSchema common = schema(null);
		common.addType(new XSDAnyType("Money", true));
		resolver.defineSchema("http://schemas.test/common.xsd", common);
		// The same no-namespace schema is included by two includers with different target
		// namespaces.
		for (String tns : new String[] { A, B }) {
			XSDSchema includer = schema(tns);
			includer.setSchemaResolver(resolver);
			includer.setOriginUrl("http://schemas.test/main.xsd");
			includer.addInclusion(new XSDInclude("common.xsd"));
			assertNotNull(includer.lookupType(new ExpName(tns, "Money")));
		}
		// Being included does not change the included schema itself, which keeps no namespace.
		assertNull(common.getTargetNamespace());
		assertNotNull(common.lookupType(new ExpName(null, "Money")));
	}

	@Test
	void inclusionOfAnotherNamespaceIsRefused() throws Exception {
		SimpleSchemaResolver resolver = new SimpleSchemaResolver();
		resolver.defineSchema("http://schemas.test/c.xsd", schema("urn:c"));
		XSDSchema main = schema(A);
		main.setSchemaResolver(resolver);
		main.setOriginUrl("http://schemas.test/main.xsd");
		// The import declares urn:b, but the resolved document has target namespace urn:c.
		main.addInclusion(new XSDImport(B, "c.xsd"));
		// The mismatch is reported lazily, on lookup and on resolveInclusions, but eagerly when an
		// include is added.
		assertThrows(XSDValidityException.class, () -> main.lookupType(new ExpName(B, "t")));
		assertThrows(XSDValidityException.class, main::resolveInclusions);
		assertThrows(XSDValidityException.class, () -> main.addInclusion(new XSDInclude("c.xsd")));
		// A location the resolver does not know fails with the broader XSDException.
		assertThrows(XSDException.class, () -> main.addInclusion(new XSDInclude("none.xsd")));
	}

	@Test
	void schemasMergeSortAndClone() throws Exception {
		XSDSchema s = schema(A);
		s.addType(new XSDAnyType("zeta", true));
		XSDSchema other = schema(A);
		other.addType(new XSDAnyType("alpha", false));
		other.addType(new XSDAnyType("zeta", false));
		other.addElement(new XSDElement("b"));
		other.addElement(new XSDElement("a"));
		s.addAll(other);
		// addAll keeps the zeta already in s: code 4 is what a type built with true gives, as in
		// the include test.
		assertEquals(4, s.lookupType(a("zeta")).getTypeCode());
		// Merging a schema of another target namespace is rejected.
		assertThrows(IllegalArgumentException.class, () -> s.addAll(schema(B)));

		s.sortTypes();
		s.sortElements();
		List names = new ArrayList();
		for (Object o : s.getComponenets())
			names.add(((XSDNamedObject) o).getXMLName().getLocalName());
		// Components list types before elements, and each sort orders its own kind by local name.
		assertEquals(List.of("alpha", "zeta", "a", "b"), names);

		XSDSchema copy = (XSDSchema) s.clone();
		copy.removeType(copy.getType(a("alpha")));
		// The clone copies elements and re-parents them, so removing a type from the copy leaves s
		// unchanged.
		assertNotSame(s.getElement(a("a")), copy.getElement(a("a")));
		assertSame(copy, copy.getElement(a("a")).getParent());
		assertNotNull(s.getType(a("alpha")));

		s.setElementFormDefaultQualified(true);
		s.setAttributeFormDefault(FormChoice.UNQUALIFIED);
		s.setLanguage("en");
		List atts = new ArrayList();
		s.getSubAttributes(atts, false);
		List pairs = new ArrayList();
		for (Object o : atts)
			pairs.add(((XSDObjectAttribute) o).getName() + "=" + ((XSDObjectAttribute) o).getValue());
		// Attributes come out sorted by name, and setLanguage shows up as xml:lang.
		assertEquals(List.of("attributeFormDefault=unqualified", "elementFormDefault=qualified", "targetNamespace=" + A,
				"xml:lang=en"), pairs);
	}
}

package weblogic.xml.schema.model;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import weblogic.utils.AssertionError;
import weblogic.xml.stream.XMLName;

/**
 * XSDSchema represents the root of a schema.
 */

public class XSDSchema
  extends XSDObject
  implements Cloneable
{
  /**
   * The target namespace URI of this schema.
   */
  private String targetNamespace=null;

  /**
   * The version attribute
   */
  private String version;

  /**
   * The finalDefault set
   */
  private DerivationSet finalDefault;

  /**
   * Null means the attribute was not given and is not written by getSubAttributes.
   */
  private BlockSet blockDefault;

  /**
   * Null means not set; isAttributeFormDefaultQualified then reports unqualified.
   */
  private FormChoice attributeFormDefault;

  private FormChoice elementFormDefault;

  /**
   * The xml:lang value of this schema
   */
  private String language;

  /**
   * The include, import and redefine tags of this schema.
   */
  private List inclusionList=new ArrayList();

  /**
   * List of top-level annotations.
   */
  private List annotationList=new ArrayList();

  /**
   * Each map is keyed by the component's XMLName. Every entry is also in componentList, which
   * fixes the child and marshaling order.
   */
  private Map groupMap = new HashMap();
  private Map elementMap = new HashMap();
  private Map typeMap = new HashMap();
  private Map attributeMap = new HashMap();
  private Map attributeGroupMap = new HashMap();
  private Map notationMap = new HashMap();

  /**
   * Artificial; not part of the schema spec.  This list
   * is all the subcomponents of this schema.
   */
  private List componentList=new ArrayList();

  /**
   * Artificial; not part of the schema spec. This allows clients
   * to lookup an imported schema by the namespace URI.
   */
  private Map importedSchemas = new HashMap();

  /**
   * Keyed by the raw schemaLocation of each include, and filled only by resolveInclude.
   */
  private Map includedSchemas = new HashMap();

  /**
   * Set to true when all imports and includes have been resolved.
   */
  private boolean allResolved=false;

  private SimpleSchemaResolver schemaResolver;
  private String originUrl;
  /**
   * When true, getSchemaForName loads a missing import on first use.
   */
  private boolean autoResolve=true;

  private static final boolean DEBUG = false;

  /**
   * Constructor for objects representing schema (XSD) files.
   * <p>
   * If this is the top-level schema then be sure to call
   * setOriginUrl(String) to set the origin uri.  This uri is useful
   * when resolving includes (which use relative links)
   * and implementing vanilla schema resolution
   * using relative links.
   */
  public XSDSchema() throws XSDException{
    this(true);
  }

  /**
   * Creates a new schema which uses the schema resolver
   * of this schema.
   */
  public XSDSchema createChildSchema() throws XSDException{
    XSDSchema result = new XSDSchema();
    result.schemaResolver = getSchemaResolver();
    return result;
  }

  /**
   * With addSchemaForSchemas, the built-in schema for schemas is registered under its own target
   * namespace, so names in that namespace resolve without an import tag. Passing false leaves
   * importedSchemas empty.
   */
  XSDSchema(boolean addSchemaForSchemas) throws XSDException{
    if (addSchemaForSchemas){
      XSDSchema sfs = SchemaForSchema.getSchemaForSchemas();
      if (sfs==null) throw new AssertionError("internal error");
      this.importedSchemas.put(sfs.getTargetNamespace(), sfs);
    }
  }

  /**
   * Add all components from the given schema into this schema.
   * If you have multiple files that represent a single namespace
   * then use this method to unify several schemas into one XSDSchema.
   * <p>
   * If definitions already exist in this schema then they will
   * <i>not</i> be replaced.
   * <p>
   * The target namespace of the given schema must match the
   * target namespace of this schema.
   */
  public void addAll(XSDSchema toAdd) throws XSDException{
    addAll(toAdd, false);
  }

  /**
   * Like addAll(XSDSchema), but existing definitions are replaced
   * when replace is true.
   */
  public void addAll(XSDSchema schema, boolean replace) throws XSDException{
    // Only components of the same target namespace may be merged, as compared by
    // ExpName.compareStrings.
    if (!ExpName.compareStrings(schema.getTargetNamespace(), this.targetNamespace)){
      String errMsg = "targetNamespace "+schema.getTargetNamespace()+" did not match expected "+targetNamespace;
      throw new IllegalArgumentException(errMsg);
    }

    List components = schema.getComponenets();
    for(Iterator it=components.iterator(); it.hasNext();){
      XSDObject obj = (XSDObject)it.next();
      switch(obj.getTypeCode()){
        // Codes 4 and 7 are both cast to XSDAnyType here. The codes 32, 33 and 34 below are cast
        // to XSDInclude, XSDImport and XSDRedefine.
        case 4 :
        case 7 :{
          XSDAnyType type = (XSDAnyType)obj;
          XSDAnyType prev = this.getType(type.getXMLName());
          if (replace){
            if (prev!=null){
              removeType(prev);
            }
            addType(type);
          } else {
            if (prev==null){
              addType(type);
            }
          }
          break;
        }

        case 12 :{
          addAnnotation((XSDAnnotation)obj);
          break;
        }

        case 3 :{
          XSDAttribute attrib = (XSDAttribute)obj;
          XSDAttribute prev = this.getAttribute(attrib.getXMLName());
          if (replace){
            if (prev!=null){
              removeAttribute(prev);
            }
            addAttribute(attrib);
          } else {
            if (prev==null){
              addAttribute(attrib);
            }
          }
          break;
        }

        case 17 :{
          XSDAttributeGroup attribGroup = (XSDAttributeGroup)obj;
          XSDAttributeGroup prev = this.getAttributeGroup(attribGroup.getXMLName());
          if (replace){
            if (prev!=null){
              removeAttributeGroup(prev);
            }
            addAttributeGroup(attribGroup);
          } else {
            if (prev==null){
              addAttributeGroup(attribGroup);
            }
          }

          break;
        }

        case 2 :{
          XSDElement element = (XSDElement)obj;
          XSDElement prev = this.getElement(element.getXMLName());
          if (replace){
            if (prev!=null){
              removeElement(prev);
            }
            addElement(element);
          } else {
            if (prev==null){
              addElement(element);
            }
          }
          break;
        }

        case 33 :{
          XSDImport xsdi = (XSDImport)obj;
          XSDImport prev = findImport(xsdi.getNamespace());
          if (replace){
            if (prev!=null) removeInclusion(prev);
            addInclusion(xsdi);
          } else {
            if (prev==null){
              addInclusion(xsdi);
            }
          }
          break;
        }

        case 32 :{
          XSDInclude xsdi = (XSDInclude)obj;
          XSDInclude prev = findInclude(xsdi.getSchemaLocation());
          if (replace){
            if (prev!=null) removeInclusion(prev);
            addInclusion(xsdi);
          } else {
            if (prev==null){
              addInclusion(xsdi);
            }
          }
          break;
        }

        // Redefines are added unconditionally, whatever replace is, with no duplicate check.
        case 34 :{
          addInclusion((XSDRedefine)obj);
          break;
        }

        case 6 :{
          XSDModelGroupDefn defn = (XSDModelGroupDefn)obj;
          XSDModelGroupDefn prev = this.getModelGroupDefn(defn.getXMLName());
          if (replace){
            if (prev!=null){
              removeModelGroupDefn(prev);
            }
            addModelGroupDefn(defn);
          } else {
            if (prev==null){
              addModelGroupDefn(defn);
            }
          }
          break;
        }

        case 31 :{
          XSDNotation notation = (XSDNotation)obj;
          XSDNotation prev = this.getNotation(notation.getXMLName());
          if (replace){
            if (prev!=null){
              removeNotation(prev);
            }
            addNotation(notation);
          } else {
            if (prev==null){
              addNotation(notation);
            }
          }
          break;
        }

        // Any component code not listed above, including a nested schema, aborts the merge.
        // Components merged before the failure remain added.
        default :{
          throw new AssertionError("unknown component type "+obj);
        }
      }
    }
  }


  public boolean isAutoResolve(){
    return autoResolve;
  }


  /**
   * Set whether getSchemaForName() should try to resolve schemas
   * using the current imports when they have not been resolved yet.
   * Default is true.
   */
  public void setAutoResolve(boolean autoResolve){
    this.autoResolve = autoResolve;
  }


  /**
   * Get the resolver for include and import statements.
   * A default resolver is created if none has been set.
   */
  public SimpleSchemaResolver getSchemaResolver() {
    if (schemaResolver==null){
      schemaResolver = new SimpleSchemaResolver();
    }
    return schemaResolver;
  }

  /**
   * Set the resolver for include and import statements.
   */
  public void setSchemaResolver(SimpleSchemaResolver schemaResolver) {
    this.schemaResolver = schemaResolver;
  }

  public String getOriginUrl(){
    return originUrl;
  }

  /**
   * Set the URL string of the originating URL of this schema and
   * register this schema with the resolver under that URL.
   * Be sure to do this before resolving inclusions of schemas
   * which use relative URLs to include/import other schemas
   * relative to the first.
   */
  public void setOriginUrl(String originUrl) {
    this.originUrl = originUrl;
    if (originUrl!=null) getSchemaResolver().defineSchema(originUrl, this);
  }






  public int getTypeCode(){
    return 1;
  }

  protected XMLName getXSDTypeName(){
    return SchemaTypes.SCHEMA_ENAME;
  }


  ///////////////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////////////////

  /**
   * Add an Annotation to the schema's top-level Annotation List.  This
   * annotation will be marshaled as a top-level annotation.
   */
  public void addAnnotation(XSDAnnotation annotation) {
    annotationList.add(annotation);
    componentList.add(annotation);
    annotation.setParent(this);
  }

  /**
   * Remove the given annoation this schema if it is present.
   */
  public void removeAnnotation(XSDAnnotation annotation){
    // Unlike addAnnotation, the parent link is left in place.
    annotationList.remove(annotation);
    componentList.remove(annotation);
  }

  /**
   * Add an reference to an XSDInclude, XSDRedefine, or XSDImport
   * referencing the location of an external schema.
   * <p>
   * You should call setOriginUrl(String) on the top-level schema
   * before including other schemas if those schemas are located
   * relative to the top-level schema.
   */
  public void addInclusion(XSDInclusion inclusion) throws XSDException {
    addInclusion(inclusion, true);
  }

  /**
   * Same as addInclusion(inclusion), but allows you to choose
   * whether the inclusion is placed before the first definition
   * or just added at the end of the list.
   */
  public void addInclusion(XSDInclusion inclusion, boolean sorted) throws XSDException{
    inclusionList.add(inclusion);
    inclusion.setParent(this);

    // An include is resolved immediately, while imports and redefines only mark the schema
    // unresolved for a later resolveInclusions. If resolving throws, the inclusion is already in
    // inclusionList and parented but has not been added to componentList.
    if (inclusion.getTypeCode()==32){
      resolveInclude((XSDInclude)inclusion);
    } else {
      this.allResolved = false;
    }

    // An inclusion goes in before the first component that is not an inclusion or annotation, so
    // includes, imports and redefines stay ahead of all definitions. For example, with
    // [annotation, import, element A, type B] the new inclusion lands at index 2. If nothing but
    // inclusions and annotations exist yet, it is appended.
    if (sorted){
      int cnt = componentList.size();
      boolean added = false;

      for(int i=0;i<cnt;i++){
        XSDObject obj = (XSDObject)componentList.get(i);
        if (!isInclusionOrAnnotation(obj)){
          componentList.add(i, inclusion);
          added = true;
          break;
        }
      }

      if (!added) componentList.add(inclusion);
    } else {
      componentList.add(inclusion);
    }
  }


  private static boolean isInclusionOrAnnotation(XSDObject obj){
    switch(obj.getTypeCode()){
      case 32 :
      case 33 :
      case 34 :
      case 12 : {
        return true;
      }
      default : return false;
    }
  }

  /**
   * Returns null if not found.
   */
  public XSDImport findImport(String namespace){
    // The walk goes backwards, so the last-added import for a namespace wins. A null namespace
    // only matches an import whose namespace is also null.
    for(ListIterator lit=inclusionList.listIterator(inclusionList.size());
      lit.hasPrevious();){
      XSDInclusion inc = (XSDInclusion)lit.previous();
      if (inc.getTypeCode()==33){
        XSDImport imp = (XSDImport)inc;
        String importNamespace = imp.getNamespace();
        if (namespace==null){
          if (importNamespace==null) return imp;
        } else if (namespace.equals(importNamespace)){
          return imp;
        }
      }
    }
    return null;
  }

  /**
   * Returns null if no such include was found.
   */
  public XSDInclude findInclude(String schemaLocation){
    // schemaLocation must not be null, since equals is called on it. The walk goes backwards, so
    // the last-added matching include is returned.
    for(ListIterator lit=inclusionList.listIterator(inclusionList.size());
      lit.hasPrevious();){
      XSDInclusion inc = (XSDInclusion)lit.previous();
      if (inc.getTypeCode()==32){
        XSDInclude include = (XSDInclude)inc;
        if (schemaLocation.equals(include.getSchemaLocation())){
          return include;
        }
      }
    }
    return null;
  }

  /**
   * Attempt to resolve all imports and includes.
   * Redefines are not supported and only produce a warning.
   */
  public void resolveInclusions() throws XSDException{
    // don't re-try already resolved imports
    if (allResolved) return;

    for(Iterator iit=inclusionList.iterator(); iit.hasNext();){
      XSDInclusion inc = (XSDInclusion)iit.next();
      switch(inc.getTypeCode()){
        case 32 :
          resolveInclude((XSDInclude)inc);
          break;
        case 33 :
          resolveImport((XSDImport)inc);
          break;
        case 34 :
          System.err.println("WARNING: redefine unsupported");
          break;
        default :
          throw new AssertionError("unknown inclusion type: "+inc);
      }
    }

    this.allResolved=true;
  }

  private void resolveImport(XSDImport xsdi) throws XSDException {
    // Imports are resolved again on every full pass and overwrite the cached schema for their
    // namespace. A target namespace that differs from the import's namespace is rejected.
    String ins = xsdi.getNamespace();

    // don't try and resolve the built-in W3C schemas.
    // the builtin schemaForSchemas will be used instead.
    if ("http://www.w3.org/2001/XMLSchema".equals(ins)
          || "http://www.w3.org/2001/XMLSchema-instance".equals(ins)
    ) return;

    XSDSchema schema = resolveInclusion(xsdi);
    String targetNs = schema.getTargetNamespace();
    if ( ExpName.compareStrings(targetNs, ins) ){
      importedSchemas.put(targetNs, schema);
    } else {
      String errMsg = "targetNamespace in imported schema: \""+targetNs+"\"";
      errMsg+=" does not match namespace from import tag: \""+ins+"\"";
      throw new XSDValidityException(errMsg);
    }
  }

  private void resolveInclude(XSDInclude include) throws XSDException {
    String incl = include.getSchemaLocation();
    // Includes are cached by the raw schemaLocation string, not by the full URL, so
    // resolveInclusions never loads the same include twice.
    if (this.includedSchemas.containsKey(incl)) return;

    XSDSchema incs = resolveInclusion(include);

    String thisNamespace = this.getTargetNamespace();
    String includeNamespace = incs.getTargetNamespace();
    // for includes the targetNamespace needs to always
    // be assumed from the target.
    if (includeNamespace==null){
      // the copy is keyed in this namespace; the resolver's schema keeps none
      XSDSchema shared = incs;
      shared.setTargetNamespace(thisNamespace);
      incs = (XSDSchema)shared.clone();
      shared.setTargetNamespace(null);
    } else if (! includeNamespace.equals(thisNamespace)){
      String errMsg = "Error processing include "+incl+" -- "
          +"included schemas must have the same targetNamespace "
          + " as their parent schema, or else have no targetNamespace";
      throw new XSDValidityException(errMsg);
    }

    this.includedSchemas.put(incl, incs);
  }

  private XSDSchema resolveInclusion(XSDInclusion inclusion) throws XSDException{
    XSDSchema schema=null;
    String schemaLoc = inclusion.getSchemaLocation();
    // An import without schemaLocation uses its namespace URI as the location, which is then
    // resolved relative to originUrl. An include or redefine without one cannot be resolved.
    if (schemaLoc==null){
      if (inclusion instanceof XSDImport){
        XSDImport xsdi = (XSDImport)inclusion;
        schemaLoc = xsdi.getNamespace();
      } else {
        throw new XSDException(
            "Failed to resolve "+inclusion.getXSDTypeName()+" due to lack of schemaLocation."
        );
      }
    }

    return resolveInclusion(schemaLoc);
  }

  /**
   * Attempt to resolve a schema by its schemaLocation, as for an
   * include.
   */
  private XSDSchema resolveInclusion(String schemaLoc) throws XSDException{
    try{
      // Every failure is wrapped as an XSDException, including a missing originUrl, which makes
      // the URL constructor fail.
      String fullUrl = getFullUrl(originUrl, schemaLoc);
      SimpleSchemaResolver sp = getSchemaResolver();
      return sp.resolveSchemaLocation(this, fullUrl);
    }
    catch(Exception e){
      throw new XSDException(
        "Failed to resolve "+schemaLoc, e
      );
    }
  }

  /**
   * Make a full url from a base url and a location string, which may
   * be relative or absolute.
   */
  private static String getFullUrl(String baseUrl, String location) throws MalformedURLException{
    URL b = new URL(baseUrl);
    URL result = new URL(b, location);
    return result.toString();
  }


  /**
   * Sets a schema which is imported by this one.
   * Its target namespace must differ from the target namespace
   * of this schema.
   *
   * After setting this you must still manually add an XSDImport
   * which properly associates this schema with the import tag.
   */
  public void setImportedSchema(XSDSchema schema){
    if (ExpName.compareStrings(schema.getTargetNamespace(), this.targetNamespace)){
      String errMsg = "targetNamespace "+schema.getTargetNamespace()+" must not match current value "+targetNamespace;
      throw new IllegalArgumentException(errMsg);
    } else {
      this.importedSchemas.put(schema.getTargetNamespace(), schema);
    }
  }

  /**
   * If it exists, remove the given inclusion tag from the schema.
   */
  public void removeInclusion(XSDInclusion inclusion){
    inclusionList.remove(inclusion);
    componentList.remove(inclusion);
    if (inclusion.getTypeCode() == 33){
      XSDImport imp = (XSDImport)inclusion;
      importedSchemas.remove(imp.getNamespace());
    }
  }

  /**
   * Sorts the type definitions by type name and rebuilds the map.
   */
  public void sortTypes(){
    Collection col = this.typeMap.values();
    List sorted = new ArrayList(col.size());
    sorted.addAll(col);
    for(int i=0, cnt=sorted.size(); i<cnt; i++){
      removeType((XSDAnyType)sorted.get(i));
    }
    Collections.sort(sorted, new NamedObjComparator());
    for(int i=0, cnt=sorted.size(); i<cnt; i++){
      addType((XSDAnyType)sorted.get(i));
    }
  }

  /**
   * Sorts the element definitions by type name and rebuilds the map.
   */
  public void sortElements(){
    Collection col = this.elementMap.values();
    List sorted = new ArrayList(col.size());
    sorted.addAll(col);
    for(int i=0, cnt=sorted.size(); i<cnt; i++){
      removeElement((XSDElement)sorted.get(i));
    }
    Collections.sort(sorted, new NamedObjComparator());
    for(int i=0, cnt=sorted.size(); i<cnt; i++){
      addElement((XSDElement)sorted.get(i));
    }
  }





  /**
   * Add an Element to the schema
   */
  public void addElement(XSDElement element){
    // The component's uri is overwritten with this target namespace before getXMLName() is read
    // for the map key. A second component with the same name replaces the map entry, while the
    // earlier one stays in componentList.
    element.setUri(this.targetNamespace);
    elementMap.put(element.getXMLName(), element);
    componentList.add(element);
    element.setParent(this);
  }

  /**
   * Removal by name drops whatever is mapped under that name, even a different object. The parent
   * link of the removed component is not cleared.
   */
  public void removeElement(XSDElement element){
    elementMap.remove(element.getXMLName());
    componentList.remove(element);
  }

  /**
   * Add a Simple or Complex Type to the schema
   */
  public void addType(XSDAnyType type) {
    type.setUri(this.targetNamespace);
    typeMap.put(type.getXMLName(), type);
    componentList.add(type);
    type.setParent(this);
  }

  public void removeType(XSDAnyType type){
    typeMap.remove(type.getXMLName());
    componentList.remove(type);
  }

  /**
   * Add an XSDAttribute to the schema
   */
  public void addAttribute(XSDAttribute attribute) {
    attribute.setUri(this.targetNamespace);
    attributeMap.put(attribute.getXMLName(), attribute);
    componentList.add(attribute);
    attribute.setParent(this);
  }

  public void removeAttribute(XSDAttribute attribute){
    attributeMap.remove(attribute.getXMLName());
    componentList.remove(attribute);
  }

  public void addAttributeGroup(XSDAttributeGroup attributeGroup) {
    attributeGroup.setUri(this.targetNamespace);
    attributeGroupMap.put(attributeGroup.getXMLName(), attributeGroup);
    componentList.add(attributeGroup);
    attributeGroup.setParent(this);
  }

  public void removeAttributeGroup(XSDAttributeGroup attributeGroup){
    attributeGroupMap.remove(attributeGroup.getXMLName());
    componentList.remove(attributeGroup);
  }


  public void addModelGroupDefn(XSDModelGroupDefn group) {
    group.setUri(this.targetNamespace);
    groupMap.put(group.getXMLName(), group);
    componentList.add(group);
    group.setParent(this);
  }

  /**
   * Removes it only if it exists
   */
  public void removeModelGroupDefn(XSDModelGroupDefn group){
    groupMap.remove(group.getXMLName());
    componentList.remove(group);
  }

  /**
   * Add an XSDNotation to the schema
   */
  public void addNotation(XSDNotation notation) {
    notation.setUri(this.targetNamespace);
    notationMap.put(notation.getXMLName(), notation);
    componentList.add(notation);
    notation.setParent(this);
  }

  /**
   * Remove XSDNotation from the schema, if it exists
   */
  public void removeNotation(XSDNotation notation){
    notationMap.remove(notation.getXMLName());
    componentList.remove(notation);
  }




  ///////////////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////////////////



  /**
   * "If not specified, the default of unqualified will apply."
   */
  public boolean isAttributeFormDefaultQualified(){
    // An unset value counts as unqualified.
    if (this.attributeFormDefault==null) return false;
    return (this.attributeFormDefault == FormChoice.QUALIFIED);
  }

  /**
   * "If not specified, the default of unqualified will apply."
   */
  public boolean isElementFormDefaultQualified(){
    if (this.elementFormDefault==null) return false;
    return (this.elementFormDefault == FormChoice.QUALIFIED);
  }

  /**
   * Sets attributeFormDefault to FormChoice.QUALIFIED when true,
   * otherwise to FormChoice.UNQUALIFIED.
   */
  public void setAttributeFormDefaultQualified(boolean defaultIsQualified){
    if (defaultIsQualified){
      this.attributeFormDefault = FormChoice.QUALIFIED;
    } else {
      this.attributeFormDefault = FormChoice.UNQUALIFIED;
    }
  }

  /**
   * Sets elementFormDefault to FormChoice.QUALIFIED when true,
   * otherwise to FormChoice.UNQUALIFIED.
   */
  public void setElementFormDefaultQualified(boolean defaultIsQualified){
    if (defaultIsQualified){
      this.elementFormDefault = FormChoice.QUALIFIED;
    } else {
      this.elementFormDefault = FormChoice.UNQUALIFIED;
    }
  }

  /**
   * @return the attributeFormDefault, or null if it is not explicitly set.
   */
  public FormChoice getAttributeFormDefault() {
    return attributeFormDefault;
  }

  public void setAttributeFormDefault(FormChoice choice){
    this.attributeFormDefault = choice;
  }

  public FormChoice getElementFormDefault() {
    return elementFormDefault;
  }

  public void setElementFormDefault(FormChoice choice){
    this.elementFormDefault = choice;
  }

  /**
   * @return Returns the version.
   */
  public String getVersion() {
    return version;
  }

  /**
   * @param version The version to set.
   */
  public void setVersion(String version) {
    this.version = version;
  }

  /**
   * @return Returns the blockDefault.
   */
  public BlockSet getBlockDefault() {
    return blockDefault;
  }

  /**
   * @param blockDefault The blockDefault to set.
   */
  public void setBlockDefault(BlockSet blockDefault) {
    this.blockDefault = blockDefault;
  }

  /**
   * Returns the nearest XSDSchema among the ancestors
   * of the given object, or null if there is none.
   */
  public static final XSDSchema getSchema(XSDObject obj){
    for(XSDObject next=obj; next!=null;){
      next=next.getParent();
      if (next instanceof XSDSchema) return (XSDSchema)next;
    }
    return null;
  }




  ////////////////////////////////////////////////////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////////////

  /**
   * Common null check for the names passed to the lookup methods.
   *
   * @param en the name to check
   * @throws NullPointerException if the name is null
   */
  private static void checkForNullName(XMLName en){
    if (en==null) throw new NullPointerException("XMLName argument cannot be null");
  }


  /**
   * Returns an immutable map of included schemas keyed by schemaLocation.
   */
  public Map getIncludedSchemasMap(){
    // The map is a read-only live view, keyed by schemaLocation.
    return Collections.unmodifiableMap(this.includedSchemas);
  }


  private Iterator getIncludedSchemas(){
    return this.includedSchemas.values().iterator();
  }


  public XSDAnyType lookupType(XMLName en) throws XSDException{
    checkForNullName(en);
    return lookupTypeImpl(en, new IdentityHashMap());
  }

  /**
   * examinedSchemas is keyed by identity, so include cycles stop here instead of recursing
   * forever. The name is first looked up in the schema that owns its namespace, which may trigger
   * on-demand import resolution. After that, that schema's includes are searched depth first.
   * Returns null if nothing matches, but getSchemaForName may throw first.
   */
  private XSDAnyType lookupTypeImpl(XMLName en, IdentityHashMap examinedSchemas) throws XSDException{
    if (examinedSchemas.containsKey(this)) return null;
    else examinedSchemas.put(this, null);

    XSDSchema correctSchema = getSchemaForName(en);
    XSDAnyType result = correctSchema.getType(en);
    if (result==null){
      for(Iterator it=correctSchema.getIncludedSchemas(); it.hasNext();){
        XSDSchema next = (XSDSchema)it.next();
        result = next.lookupTypeImpl(en, examinedSchemas);
        if (result!=null) break;
      }
    }
    return result;
  }






  public XSDElement lookupElement(XMLName en) throws XSDException{
    checkForNullName(en);
    return lookupElementImpl(en, new IdentityHashMap());
  }

  private XSDElement lookupElementImpl(XMLName en, IdentityHashMap examinedSchemas) throws XSDException{
    if (examinedSchemas.containsKey(this)) return null;
    else examinedSchemas.put(this, null);

    XSDSchema correctSchema = getSchemaForName(en);
    XSDElement result = correctSchema.getElement(en);
    if (result==null){
      for(Iterator it=correctSchema.getIncludedSchemas(); it.hasNext();){
        XSDSchema next = (XSDSchema)it.next();
        result = next.lookupElementImpl(en, examinedSchemas);
        if (result!=null) break;
      }
    }
    return result;
  }






  public XSDAttribute lookupAttribute(XMLName en) throws XSDException{
    checkForNullName(en);
    return lookupAttributeImpl(en, new IdentityHashMap());
  }

  private XSDAttribute lookupAttributeImpl(XMLName en, IdentityHashMap examinedSchemas) throws XSDException{
    if (examinedSchemas.containsKey(this)) return null;
    else examinedSchemas.put(this, null);

    XSDSchema correctSchema = getSchemaForName(en);
    XSDAttribute result = correctSchema.getAttribute(en);
    if (result==null){
      for(Iterator it=correctSchema.getIncludedSchemas(); it.hasNext();){
        XSDSchema next = (XSDSchema)it.next();
        result = next.lookupAttributeImpl(en, examinedSchemas);
        if (result!=null) break;
      }
    }
    return result;
  }






  public XSDAttributeGroup lookupAttributeGroup(XMLName en) throws XSDException{
    checkForNullName(en);
    return lookupAttributeGroupImpl(en, new IdentityHashMap());
  }

  private XSDAttributeGroup lookupAttributeGroupImpl(XMLName en, IdentityHashMap examinedSchemas) throws XSDException{
    if (examinedSchemas.containsKey(this)) return null;
    else examinedSchemas.put(this, null);

    XSDSchema correctSchema = getSchemaForName(en);
    XSDAttributeGroup result = correctSchema.getAttributeGroup(en);
    if (result==null){
      for(Iterator it=correctSchema.getIncludedSchemas(); it.hasNext();){
        XSDSchema next = (XSDSchema)it.next();
        result = next.lookupAttributeGroupImpl(en, examinedSchemas);
        if (result!=null) break;
      }
    }
    return result;
  }






  public XSDModelGroupDefn lookupModelGroupDefn(XMLName en) throws XSDException{
    checkForNullName(en);
    return lookupModelGroupDefnImpl(en, new IdentityHashMap());
  }

  private XSDModelGroupDefn lookupModelGroupDefnImpl(XMLName en, IdentityHashMap examinedSchemas) throws XSDException{
    if (examinedSchemas.containsKey(this)) return null;
    else examinedSchemas.put(this, null);

    XSDSchema correctSchema = getSchemaForName(en);
    XSDModelGroupDefn result = correctSchema.getModelGroupDefn(en);
    if (result==null){
      for(Iterator it=correctSchema.getIncludedSchemas(); it.hasNext();){
        XSDSchema next = (XSDSchema)it.next();
        result = next.lookupModelGroupDefnImpl(en, examinedSchemas);
        if (result!=null) break;
      }
    }
    return result;
  }





  public XSDNotation lookupNotation(XMLName en) throws XSDException{
    checkForNullName(en);
    return lookupNotationImpl(en, new IdentityHashMap());
  }

  private XSDNotation lookupNotationImpl(XMLName en, IdentityHashMap examinedSchemas) throws XSDException{
    if (examinedSchemas.containsKey(this)) return null;
    else examinedSchemas.put(this, null);

    XSDSchema correctSchema = getSchemaForName(en);
    XSDNotation result = correctSchema.getNotation(en);
    if (result==null){
      for(Iterator it=correctSchema.getIncludedSchemas(); it.hasNext();){
        XSDSchema next = (XSDSchema)it.next();
        result = next.lookupNotationImpl(en, examinedSchemas);
        if (result!=null) break;
      }
    }
    return result;
  }




  /**
   * Get the correct schema for a given name.  This takes the name's
   * URI and compares it to the current schema's target namespace.
   * If that fails, it attempts to locate an imported schema by that
   * namespace.  If that also fails, it attempts to resolve the schema
   * by using (relatively) the schemaLocation defined by the corresponding
   * import statement.  If it is unable to resolve the given XMLName's
   * schema then an XSDException will be thrown.
   */
  public XSDSchema getSchemaForName(XMLName en) throws XSDException{
    String uri = en.getNamespaceUri();

    if ( ExpName.compareStrings(uri, this.targetNamespace )){
      return this;
    }

    XSDSchema forImp = (XSDSchema)this.importedSchemas.get(uri);
    if (forImp!=null) return forImp;

    // With autoResolve off, missing imports are never loaded on demand. Before resolveInclusions
    // has completed, this throws; after it has, a namespace that is still missing falls through to
    // the final exception.
    if ((!allResolved) && (!autoResolve)){
      throw new XSDException(
          "call resolveInclusions before attempting to use types in other schemas"
      );
    }

    // findImport returns the most recently added import for the namespace. The resolved schema is
    // cached in importedSchemas, so later lookups for that namespace stop at the map check above.
    if (this.autoResolve){
      XSDImport imp = findImport(uri);
      if (imp==null){
        String errMsg = "Unable to resolve definition for "+en;
        if (uri!=null) errMsg+=" perhaps due to the lack of an import statement for namespace "+uri;
        throw new XSDException(errMsg);
      }
      resolveImport(imp);
      XSDSchema resolved = (XSDSchema)importedSchemas.get(uri);
      if (resolved!=null){
        return resolved;
      }
    }
    throw new XSDException("Failed to locate a schema for " + en);
  }

  // ----------------------------------------------------------------

  /** The language semantic for the documentation/annotation elements
   * of this <schema>.
   */
  public String getLanguage() {
    return language;
  }

  /** Set the language semantic for the documentation/annotation elements
   * of this <schema>.
   */
  public void setLanguage(String language) {
    this.language = language;
  }

  /** The finalDefault set of this schema */
  public DerivationSet getFinalDefault() {
    return finalDefault;
  }

  /** The finalDefault set of this schema */
  public void setFinalDefault(DerivationSet finalDefault) {
    this.finalDefault = finalDefault;
  }

  /** The target namespace of this schema */
  public String getTargetNamespace() {
    return targetNamespace;
  }

  /** The target namespace of this schema */
  public void setTargetNamespace(String targetNamespace) {
    this.targetNamespace = targetNamespace;
  }

  /** Returns a List of top-level XSDObject definitons in the
   * order in which they were originally parsed or added.
   * An immutable List is returned.
   */
  public List getComponenets() {
    // This is a read-only live view. Inclusions added with sorted=true sit before definitions, and
    // sortTypes and sortElements move their components to the end.
    return Collections.unmodifiableList(this.componentList);
  }

  /** Returns a top-level XSDElement definition
   * or null, if not found
   */
  public XSDElement getElement(XMLName en) {
    return (XSDElement)elementMap.get(en);
  }

  /** Returns an immutable map of top-level XSDElement definitions
   * keyed by XMLName.
   */
  public Map getElements() {
    return Collections.unmodifiableMap(elementMap);
  }

  /** Returns a top-level model group definition
   * or null, if not found
   */
  public XSDModelGroupDefn getModelGroupDefn(XMLName en) {
    return (XSDModelGroupDefn)groupMap.get(en);
  }

  /** Returns an immutable map of top-level model groups
   */
  public Map getModelGroupDefns() {
    return Collections.unmodifiableMap(groupMap);
  }

  /** Returns a top-level XSDAnyType (SimpleType or ComplexType) definition
   * or null, if not found
   */
  public XSDAnyType getType(XMLName en) {
    return (XSDAnyType)typeMap.get(en);
  }

  public Map getTypes(){
    return Collections.unmodifiableMap(this.typeMap);
  }

  /** This get <em>all</em> types, even those defined in imported and
   * included schemas.
   */
  public Map getAllTypes() throws XSDException{
    HashMap result = new HashMap();
    getAllTypesImpl(result, new IdentityHashMap());
    return result;
  }

  /**
   * @param typesMap The map into which all types should be stuffed
   * @param examinedSchemas An IdentityHashMap used to keep track of
   * which schemas have already been examined.  Prevents infinite
   * loops.
   */
  private void getAllTypesImpl(Map typesMap, IdentityHashMap examinedSchemas) throws XSDException{
    // Same cycle guard as the lookups. putAll replaces entries with equal keys, so types from
    // includes and imports visited later win over earlier ones. Imports are only walked if already
    // present in importedSchemas; nothing is resolved here. The built-in XMLSchema namespace is
    // skipped so that its types are left out.
    if (examinedSchemas.containsKey(this)) return;
    examinedSchemas.put(this, null);

    typesMap.putAll(typeMap);

    for (Iterator it = getIncludedSchemas(); it.hasNext(); )
    {
      XSDSchema incSch = (XSDSchema)it.next();
      incSch.getAllTypesImpl(typesMap, examinedSchemas);
    }

    for(Iterator it=importedSchemas.values().iterator(); it.hasNext();){
      XSDSchema is = (XSDSchema)it.next();
      if ("http://www.w3.org/2001/XMLSchema".equals(is.getTargetNamespace())) continue;
      is.getAllTypesImpl(typesMap, examinedSchemas);
    }
  }

  /** Returns a top-level XSDAttribute definition
   * or null, if not found
   */
  public XSDAttribute getAttribute(XMLName en) {
    return (XSDAttribute)attributeMap.get(en);
  }

  /** Returns a top-level XSDAttributeGroup definition
   * or null, if not found
   */
  public XSDAttributeGroup getAttributeGroup(XMLName en) {
    return (XSDAttributeGroup)attributeGroupMap.get(en);
  }

  /** Returns an immutable map of top-level XSDAttribute definitions
   */
  public Map getAttributes() {
    return Collections.unmodifiableMap(attributeMap);
  }

  /** Returns an immutable map of top-level XSDAttributeGroup definitions
   */
  public Map getAttributeGroups() {
    return Collections.unmodifiableMap(attributeGroupMap);
  }

  /** Returns a top-level XSDNotation definition
   * or null, if not found
   */
  public XSDNotation getNotation(XMLName en) {
    return (XSDNotation)notationMap.get(en);
  }

  /** Returns an immutable map of all top-level XSDNotation definitions
   * indexed by XMLName.
   */
  public Map getNotations() {
    return Collections.unmodifiableMap(notationMap);
  }





  protected void getSubAttributes(List list, boolean forComparison){
    super.getSubAttributes(list, forComparison);

    // Only attributes that are set are written. xml:lang is written under the name produced by
    // getXMLNameAsXML.
    if (this.attributeFormDefault!=null) list.add(
        new XSDObjectAttribute("attributeFormDefault", this.attributeFormDefault.toString())
    );
    if (this.blockDefault!=null) list.add(
        new XSDObjectAttribute("blockDefault", this.blockDefault.toXMLString())
    );
    if (this.elementFormDefault!=null) list.add(
        new XSDObjectAttribute("elementFormDefault", this.elementFormDefault.toString())
    );

    if (this.finalDefault!=null) list.add(
        new XSDObjectAttribute("finalDefault", this.finalDefault.toXMLString())
    );
    if (this.targetNamespace!=null) list.add(
        new XSDObjectAttribute("targetNamespace", this.targetNamespace)
    );
    if (this.version!=null) list.add(
        new XSDObjectAttribute("version", this.version)
    );
    if (this.language!=null){
      String name = getXMLNameAsXML(SchemaTypes.XML_LANG, true);
      list.add(
          new XSDObjectAttribute(name, this.language)
      );
    }
  }

  public XSDObjectIterator getChildren(){
    return new ChildItrFromList(componentList);
  }

  public Object clone(){
    XSDSchema theClone = (XSDSchema)super.clone();
    theClone.targetNamespace = targetNamespace;
    theClone.version = version;
    theClone.finalDefault = finalDefault;
    theClone.blockDefault = blockDefault;
    theClone.attributeFormDefault = attributeFormDefault;
    theClone.elementFormDefault = elementFormDefault;
    theClone.language = language;
    theClone.importedSchemas = new HashMap(importedSchemas);
    theClone.includedSchemas = new HashMap(includedSchemas);

    theClone.groupMap = (Map)((HashMap)this.groupMap).clone();
    theClone.groupMap.clear();

    theClone.elementMap = (Map)((HashMap)this.elementMap).clone();
    theClone.elementMap.clear();

    // The cloned maps are cleared at once, so the clone starts with empty maps. The loop below
    // refills them through the add methods, which also re-parent each copied component to the
    // clone. importedSchemas and includedSchemas are copied above; the resolver is not reassigned.
    theClone.typeMap = (Map)((HashMap)this.typeMap).clone();
    theClone.typeMap.clear();

    theClone.attributeMap = (Map)((HashMap)this.attributeMap).clone();
    theClone.attributeMap.clear();

    theClone.attributeGroupMap = (Map)((HashMap)this.attributeGroupMap).clone();
    theClone.attributeGroupMap.clear();

    theClone.notationMap = (Map)((HashMap)this.notationMap).clone();
    theClone.notationMap.clear();

    theClone.annotationList = new ArrayList(annotationList.size());
    theClone.inclusionList = new ArrayList(inclusionList.size());
    theClone.componentList = new ArrayList(componentList.size());

    // The instanceof tests run in this order, and anything that matches none of them aborts the
    // clone with an AssertionError.
    for(Iterator it=componentList.iterator(); it.hasNext();){
      XSDObject obj = (XSDObject)it.next();
      if (obj instanceof XSDAnnotation){
        theClone.addAnnotation( (XSDAnnotation)obj.clone() );
      } else if (obj instanceof XSDInclusion){
        XSDInclusion clone = (XSDInclusion)obj.clone();
        try {
          // Inclusions are re-added with sorted=true while components are visited in order, so
          // inclusions still precede definitions. An include clone is resolved again inside
          // addInclusion, and any XSDException becomes an AssertionError.
          theClone.addInclusion(clone);
        } catch (XSDException x){
          throw new AssertionError("internal error", x);
        }
      }
      else if (obj instanceof XSDElement){
        theClone.addElement((XSDElement)obj.clone());
      } else if (obj instanceof XSDAnyType){
        theClone.addType((XSDAnyType)obj.clone());
      } else if (obj instanceof XSDAttribute){
        theClone.addAttribute((XSDAttribute)obj.clone());
      } else if (obj instanceof XSDAttributeGroup){
        theClone.addAttributeGroup((XSDAttributeGroup)obj.clone());
      } else if (obj instanceof XSDNotation){
        theClone.addNotation((XSDNotation)obj.clone());
      } else if (obj instanceof XSDModelGroupDefn){
        theClone.addModelGroupDefn((XSDModelGroupDefn)obj.clone());
      } else {
        throw new AssertionError("unknown type: "+obj);
      }
    }

    return theClone;
  }
}

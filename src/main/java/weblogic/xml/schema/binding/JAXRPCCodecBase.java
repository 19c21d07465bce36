package weblogic.xml.schema.binding;

/**
 * Base of the codecs: each is both a Serializer and a Deserializer.
 */
public abstract class JAXRPCCodecBase implements Serializer, Deserializer {
}

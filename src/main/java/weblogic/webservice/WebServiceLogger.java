/*
 * Reports web service events and failures by writing one fixed line of English text to standard
 * error for each event, through a set of static methods. Every method runs the same two steps: a
 * single println call, then a return of the empty string. No fields are declared, so the methods
 * share no state and may be called in any order. The methods fall into groups by area: HTTP
 * responses, XML streams, handlers, reliable agents, JMS, SOAP messages, codecs, servlets, SMTP,
 * code generation and deployment.
 */
package weblogic.webservice;

/**
 * Every method is static, so callers invoke them on the class without creating an instance.
 * Because each returns the empty string, a call can sit inside a string concatenation and add no
 * characters to the result.
 */
public class WebServiceLogger {
	/**
	 * Announces that the subsystem has started. It is the only startup notice here; the reliable
	 * agent notices further down are separate.
	 */
	public static String logWebServiceStartup() {
		System.err.println("The WebService subsystem has sucessfully started.");
		return "";
	}

	/**
	 * The numbered variants 1 to 9 print one of two wordings: variants 1, 4 and 9 print "is
	 * thrown", and the rest print "was thrown". Output text alone therefore narrows a line down to
	 * a group of variants, not to a single one.
	 */
	public static String logInvalidHttpResponse1(String pUser, String pPassword) {
		System.err
				.println("An IOException is thrown indicating an invalid HTTP response was provided.");
		return "";
	}

	public static String logInvalidHttpResponse2(String pUrl, String pResponse) {
		System.err
				.println("An IOException was thrown indicating an invalid HTTP response was provided.");
		return "";
	}

	public static String logInvalidHttpResponse3(String pResponseCode,
			String pUrl) {
		System.err
				.println("An IOException was thrown indicating an invalid HTTP response was provided.");
		return "";
	}

	public static String logInvalidHttpResponse4(String pUser, String pPassword) {
		System.err
				.println("An IOException is thrown indicating an invalid HTTP response was provided.");
		return "";
	}

	public static String logInvalidHttpResponse5(String pUrl, String pUser) {
		System.err
				.println("An IOException was thrown indicating an invalid HTTP response was provided.");
		return "";
	}

	public static String logInvalidHttpResponse6() {
		System.err
				.println("An IOException was thrown indicating an invalid HTTP response was provided.");
		return "";
	}

	public static String logInvalidHttpResponse7(String pUrl) {
		System.err
				.println("An IOException was thrown indicating an invalid HTTP response was provided.");
		return "";
	}

	public static String logInvalidHttpResponse8() {
		System.err
				.println("An IOException was thrown indicating an invalid HTTP response was provided.");
		return "";
	}

	public static String logInvalidHttpResponse9() {
		System.err
				.println("An IOException is thrown indicating an invalid HTTP response was provided.");
		return "";
	}

	/**
	 * Unlike the HTTP response variants above, this line speaks of a SOAPexception and an invalid
	 * HTTP header.
	 */
	public static String logInvalidHttpServerBinding1() {
		System.err
				.println("A SOAPexception was thrown indicating an invalid HTTP header was provided.");
		return "";
	}

	/**
	 * Takes three strings, and the line it prints refers to a system property that is not a valid
	 * number.
	 */
	public static String logInvalidKeepAlive(String pKeepAlive, String pError,
			String pDefault) {
		System.err.println("The system property {0} was not a valid number.");
		return "";
	}

	/**
	 * The two XML reference methods differ in what the line reports: a null ID when a reference is
	 * added, or a reference to an ID that is unknown.
	 */
	public static String logXMLidrefIsNull() {
		System.err
				.println("Adding a reference, the ID was found to be null. This value must be provided.");
		return "";
	}

	public static String logXMLidrefIsUnknown(String pIdref) {
		System.err
				.println("The XML stream has a reference to an unknown ID.");
		return "";
	}

	/**
	 * The two stream failure variants print identical text, so standard error output cannot tell
	 * which of them ran.
	 */
	public static String logOpenXMLNodeStreamFailure1() {
		System.err.println("This XML stream was improperly opened.");
		return "";
	}

	public static String logOpenXMLNodeStreamFailure2() {
		System.err.println("This XML stream was improperly opened.");
		return "";
	}

	/**
	 * Reports that the parser could not find the start element; the next method prints a shorter
	 * line with a similar meaning and takes the element as a string.
	 */
	public static String logFailedStartNotFound() {
		System.err
				.println("The XML stream parser could not find the start element.");
		return "";
	}

	public static String logFailedNotAStartElement(String pStartElement) {
		System.err.println("The start element was not found.");
		return "";
	}

	/**
	 * Both this method and logIgnoringDestroyException report an exception from a handler's
	 * destroy method, each in its own wording. Searching the output for one wording will not find
	 * lines printed by the other.
	 */
	public static String logIgnoringHandlerDestoryException(
			String pHandlerName, String pClassname) {
		System.err
				.println("The handler class threw an exception from its destroy method.");
		return "";
	}

	/**
	 * Covers a response whose Content-Length is 0. The next method covers an end of stream that
	 * arrives earlier than expected.
	 */
	public static String logZeroLengthHttpResponse() {
		System.err
				.println("The HTTP response had a Content-Length of 0.");
		return "";
	}

	/**
	 * The two int parameters carry an expected count and a content length.
	 */
	public static String logUnexpectedEOF(
		String pEndpoint,
		String pHeader,
		int pExpected,
		int pContentLength) {
		System.err.println(
			"The HTTP response had an unexpected EOF.");
		return "";
	}

	public static String logUnexpectedHTTPVersion(
		String pVersion,
		int pMajor,
		int pMinor,
		String pRVersion) {
		System.err.println(
			"The HTTP response had an unexpected version.");
		return "";
	}

	/**
	 * Prints the same line as logUnexpectedHTTPVersion, so output from the two methods looks
	 * identical.
	 */
	public static String logNotSOAPResponse(
		String pNotSOAP,
		String pSOAP) {
		System.err.println(
			"The HTTP response had an unexpected version.");
		return "";
	}

	public static String logIgnoringDestroyException(
		String pHandler,
		Throwable t) {
		System.err.println(
			"Exception in handler destroy() method.");
		return "";
	}

	/**
	 * The three handler methods each name the phase that failed in their line: handleRequest,
	 * handleResponse or handleFault.
	 */
	public static String logExceptionInRequestHandler(
		String pRequest,
		Throwable t) {
		System.err.println(
			"Exception in handler handleRequest() method.");
		return "";
	}

	public static String logExceptionInResponseHandler(
		String pResponse,
		Throwable t) {
		System.err.println(
			"Exception in handler handleResponse() method.");
		return "";
	}

	public static String logExceptionInFaultHandler(
		String pHandler,
		Throwable t) {
		System.err.println(
			"Exception in handler handleFault() method.");
		return "";
	}

	/**
	 * The next three methods report the lifecycle of the reliable agents: started, suspended and
	 * shut down. Failures in creating the agents or reaching their store are reported by the
	 * methods after them.
	 */
	public static String logSAFStarted() {
		System.err.println(
			"Web Service reliable agents are started on the server.");
		return "";
	}

	public static String logSAFSuspended() {
		System.err.println(
			"Web Service reliable agents are suspended.");
		return "";
	}

	public static String logSAFShutdown() {
		System.err.println(
			"Web Service reliable agents are shut down.");
		return "";
	}

	public static String logErrorCreateSAF(Exception e) {
		System.err.println(
			"Failed to create Web Service reliable agents.");
		return "";
	}

	/**
	 * Reports that the server does not support reliable SOAP messaging, as distinct from a failure
	 * while starting the agents.
	 */
	public static String logRDNotSupported() {
		System.err.println(
			"The server does not support reliable SOAP messaging.");
		return "";
	}

	/**
	 * The message is joined from three literals. Each piece but the last ends with a space, so the
	 * joined line reads as one paragraph; removing a trailing space would run two words together.
	 */
	public static String logFailedCreateContext(
		Exception e) {
		System.err.println("Failed to create MessageContext "+
			"after a SOAP message is recovered from the storage. "+
			"This Web Service request may not be delivered.");
		return "";
	}

	/**
	 * Built the same way as the method above, from two literals that join with the trailing space
	 * of the first.
	 */
	public static String logFailedAccessStore(
		Exception e) {
		System.err.println("Failed to access the store for reliable "+
			"delivery. The reliable delivery agent cannot start working.");
		return "";
	}

	/**
	 * Prints a line saying that a stack trace belongs to a previously logged message.
	 */
	public static String logStackTrace(
		String pString,
		Throwable t) {
		System.err.println(
			"A stack trace for a previously logged message.");
		return "";
	}

	/**
	 * The four topic methods cover, in turn, a naming exception on the initial context, the
	 * connection factory, the initial context and the onMessage path.
	 */
	public static String logJMSTopicNamingException() {
		System.err.println(
			"A naming exception was thrown while obtaining the intial context.");
		return "";
	}

	public static String logJMSTopicFactoryException() {
		System.err.println(
			"A exception was thrown while obtaining the JMS connection factory.");
		return "";
	}

	public static String logJMSTopicContextException() {
		System.err.println(
			"A exception was thrown while obtaining the JMS initial context.");
		return "";
	}

	public static String logJMSTopicJMSException() {
		System.err.println(
			"A exception was thrown from the onMessage JMS.");
		return "";
	}

	/**
	 * The send methods cover naming, obtaining the factory, and sending to the destination.
	 */
	public static String logJMSSendNamingException() {
		System.err.println(
			"A naming exception was thrown from the JMS send message.");
		return "";
	}

	public static String logJMSSendFactoryException() {
		System.err.println(
			"A exception was thrown from JMS obtaining the initial factory.");
		return "";
	}

	public static String logJMSSendDestinationException() {
		System.err.println(
			"A exception was thrown from JMS sending to the destination.");
		return "";
	}

	/**
	 * The three queue methods print the same text as the warning variants near the end of the
	 * class, with one difference: here the locate line starts with "A", and the warning version
	 * starts with "An".
	 */
	public static String logJMSQueueNamingException() {
		System.err.println(
			"A naming exception was thrown from JMS for this queue.");
		return "";
	}

	public static String logJMSQueueFactoryException() {
		System.err.println(
			"An exception was thrown from JMS obtaining the factory.");
		return "";
	}

	public static String logJMSQueueLocateException() {
		System.err.println(
			"A exception was thrown from JMS locating this queue.");
		return "";
	}

	/**
	 * The two conversation methods differ only in whether the line says a remote exception was
	 * thrown.
	 */
	public static String logConversationException() {
		System.err.println(
			"A exception was thrown getting the conversational state.");
		return "";
	}

	public static String logConversationRemoteException() {
		System.err.println(
			"A remote exception was thrown getting the conversational state.");
		return "";
	}

	/**
	 * The next four methods cover the client dispatcher, the client handler that sends a JAXM
	 * message, and the client and server conversation handlers.
	 */
	public static String logClientDispatcherException() {
		System.err.println(
			"A exception was thrown from callReceive in the Client Dispatcher.");
		return "";
	}

	public static String logJAXMClientHandlerException() {
		System.err.println(
			"A exception was thrown from the client handler sending a JAXM message.");
		return "";
	}

	public static String logClientConversationSoapException() {
		System.err.println(
			"A SOAP exception was thrown from the client conversation handler.");
		return "";
	}

	public static String logServerConversationSoapException() {
		System.err.println(
			"A SOAP exception was thrown from the server conversation handler.");
		return "";
	}

	public static String logInvokeHandlerSoapException() {
		System.err.println(
			"A SOAP exception was thrown from the Invoke handler.");
		return "";
	}

	/**
	 * Reports that the target endpoint is a malformed URL.
	 */
	public static String logStubImplMalformedURLException() {
		System.err.println(
			"The target endpoint is a malformed URL.");
		return "";
	}

	/**
	 * The envelope methods name where the exception was caught: the InputStream or the Reader.
	 */
	public static String logSoapEnvelopeInputException() {
		System.err.println(
			"An unexpected exception was caught in the SOAP Envelope InputStream.");
		return "";
	}

	public static String logSoapEnvelopeReaderException() {
		System.err.println(
			"An unexpected exception was caught in the SOAP Envelope Reader.");
		return "";
	}

	/**
	 * The four message content methods split two ways: parse exceptions when reading or getting
	 * content, and messaging exceptions when processing or writing MIME content.
	 */
	public static String logSoapMessageContentException() {
		System.err.println(
			"A parse exception was caught in the SOAP Message content.");
		return "";
	}

	public static String logSoapMessageGetContentException() {
		System.err.println(
			"A parse exception was caught in the get SOAP Message content.");
		return "";
	}

	public static String logSoapMessageMimeException() {
		System.err.println(
			"A messaging exception was caught processing MIME SOAP Message content.");
		return "";
	}

	public static String logSoapMessageWriteMimeException() {
		System.err.println(
			"A messaging exception was caught writing MIME SOAP Message content.");
		return "";
	}

	/**
	 * Each header method names the setter in which the exception was caught: setMustUnderstand or
	 * setActor.
	 */
	public static String logSoapHeaderMustUnderException() {
		System.err.println(
			"A SOAP header exception was caught in setMustUnderstand.");
		return "";
	}

	public static String logSoapHeaderActorException() {
		System.err.println(
			"A SOAP header exception was caught in setActor.");
		return "";
	}

	/**
	 * Reports a naming exception caught while verifying the deployment descriptor.
	 */
	public static String logDDverifyStatelessNamingException() {
		System.err.println(
			"A Naming Exception was caught in the deployment descriptor verify.");
		return "";
	}

	/**
	 * The codec methods form a two by two set: image or XML Source encoding, each with a Message
	 * Exception or an IO Exception line.
	 */
	public static String logImageEncodingMessageException() {
		System.err.println(
			"A Message Exception was caught in the Image Encoding Codec.");
		return "";
	}

	public static String logImageEncodingIOException() {
		System.err.println(
			"A IO Exception was caught in the Image Encoding Codec.");
		return "";
	}

	public static String logXMLSourceEncodingMessageException() {
		System.err.println(
			"A Message Exception was caught in the XML Source Encoding Codec.");
		return "";
	}

	public static String logXMLSourceEncodingIOException() {
		System.err.println(
			"A IO Exception was caught in the XML Source Encoding Codec.");
		return "";
	}

	/**
	 * Reports an InvalidAttributeValue exception caught while creating the JMS queue.
	 */
	public static String logSAFInvalidAttributeException() {
		System.err.println(
			"An InvalidAttributeValue Exception was caught trying to create the JMS Queue.");
		return "";
	}

	/**
	 * The listener methods cover closing the listener, locating the JMS transport, creating the
	 * JMS queue, and the SOAP and IO exceptions caught in onMessage.
	 */
	public static String logJMSCloseListenerException() {
		System.err.println(
			"A JMS Exception was caught when the listener was being closed.");
		return "";
	}

	public static String logComponentIntrospectorException() {
		System.err.println(
			"A Exception was caught when introspecting the component.");
		return "";
	}

	public static String logJMSListenerNamingException() {
		System.err.println(
			"A Naming Exception was caught trying to locate the JMS transport.");
		return "";
	}

	public static String logJMSListenerJMSException() {
		System.err.println(
			"A JMS Exception was caught trying to create the JMS queue.");
		return "";
	}

	public static String logJMSonMessageSOAPException() {
		System.err.println(
			"A SOAPException was caught in the onMessage listening to the JMS queue.");
		return "";
	}

	public static String logJMSonMessageIOException() {
		System.err.println(
			"An IOException was caught in the onMessage listening to the JMS queue.");
		return "";
	}

	/**
	 * The servlet base methods tell apart three cases: invoking the service, sending to the
	 * client, and being unauthorized to send to the client.
	 */
	public static String logServletBaseSoapException() {
		System.err.println(
			"A SOAPException was caught in the servlet base unable to invoke the service.");
		return "";
	}

	public static String logServletBaseSoapSendException() {
		System.err.println(
			"A SOAPException was caught in the servlet base unable to send to the client.");
		return "";
	}

	public static String logServletBaseSoapAuthException() {
		System.err.println(
			"A SOAPException was caught in the servlet base unauthorized to send to the client.");
		return "";
	}

	/**
	 * The servlet methods cover three stages: initialization, processing the deployment
	 * descriptor, and configuration.
	 */
	public static String logWebServiceServletException() {
		System.err.println(
			"An Exception was caught in the Web Service servlet initialization.");
		return "";
	}

	public static String logWebServiceServletDDProcException() {
		System.err.println(
			"An Exception was caught in processing the Web Service deployment descriptor.");
		return "";
	}

	public static String logWebServiceServletDDConfigException() {
		System.err.println(
			"An Exception was caught in configuration of the Web Service servlet.");
		return "";
	}

	/**
	 * The mail methods cover an interrupt while waiting to send from the queue, a gateway error,
	 * and IOExceptions from the quit, read and close steps.
	 */
	public static String logMailInterruptedException() {
		System.err.println(
			"An Interrupt Exception was caught waiting to send Mail from the queue.");
		return "";
	}

	public static String logSMTPGatewayError() {
		System.err.println(
			"An error was reported from the SMTP Gateway.");
		return "";
	}

	public static String logSMTPquitCommandIOException() {
		System.err.println(
			"An IOException was reported from the SMTP quit command.");
		return "";
	}

	public static String logSMTPprocessReadIOException() {
		System.err.println(
			"An IOException was reported from the SMTP process read command.");
		return "";
	}

	public static String logSMTPprocessCloseIOException() {
		System.err.println(
			"An IOException was reported from the SMTP process close command.");
		return "";
	}

	/**
	 * The wsdlc methods form a grid of three targets (implementation class, EJB implementation and
	 * client implementation) crossed with three exception kinds (Binding, JAXRPC and IO). That
	 * makes nine methods, one for each pair.
	 */
	public static String logToolWsdlcClassBindingException() {
		System.err.println(
			"A Binding Exception was thrown while trying to generate the implementation class.");
		return "";
	}

	public static String logToolWsdlcClassJAXRPCException() {
		System.err.println(
			"A JAXRPC Exception was thrown while trying to generate the implementation class.");
		return "";
	}

	public static String logToolWsdlcClassIOException() {
		System.err.println(
			"A IOException was thrown while trying to generate the implementation class.");
		return "";
	}

	public static String logToolWsdlcEJBBindingException() {
		System.err.println(
			"A Binding Exception was thrown while trying to generate the EJB implementation.");
		return "";
	}

	public static String logToolWsdlcEJBJAXRPCException() {
		System.err.println(
			"A JAXRPC Exception was thrown while trying to generate the EJB implementation.");
		return "";
	}

	public static String logToolWsdlcEJBIOException() {
		System.err.println(
			"A IOException was thrown while trying to generate the EJB implementation.");
		return "";
	}

	public static String logToolWsdlcClientBindingException() {
		System.err.println(
			"A Binding Exception was thrown while trying to generate the client implementation.");
		return "";
	}

	public static String logToolWsdlcClientJAXRPCException() {
		System.err.println(
			"A JAXRPC Exception was thrown while trying to generate the client implementation.");
		return "";
	}

	public static String logToolWsdlcClientIOException() {
		System.err.println(
			"A IOException was thrown while trying to generate the client implementation.");
		return "";
	}

	/**
	 * Reports a naming exception raised while checking the compliance of an EJB.
	 */
	public static String logComplianceCheckerNamingException() {
		System.err.println(
			"A naming exception was thrown while trying to check compliance of the given EJB.");
		return "";
	}

	/**
	 * Reports an IOException raised while reading the WSDL at a URL.
	 */
	public static String logDefinitionFactoryIOException() {
		System.err.println(
			"An IOException was thrown trying to access the WSDL at the given URL.");
		return "";
	}

	public static String logfileToStringIOException() {
		System.err.println(
			"An IOException was thrown converting the file to a string.");
		return "";
	}

	/**
	 * The warning variants repeat the queue texts above. A line on standard error therefore does
	 * not show whether it came from a warning method or an exception method.
	 */
	public static String logJMSQueueNamingWarning() {
		System.err.println(
			"A naming exception was thrown from JMS for this queue.");
		return "";
	}

	public static String logJMSQueueFactoryWarning() {
		System.err.println(
			"An exception was thrown from JMS obtaining the factory.");
		return "";
	}

	public static String logJMSQueueLocateWarning() {
		System.err.println(
			"An exception was thrown from JMS locating this queue.");
		return "";
	}

	/**
	 * Announces a successful deployment and takes three strings: a name, a context and a
	 * description.
	 */
	public static String logSuccessfulDeployment(String pName,String pContext, String pDescription) {
		System.err.println(
			"Webservice for webapp named {0} contextPath {1} with webservices {2} has been initialized.");
		return "";
	}
}

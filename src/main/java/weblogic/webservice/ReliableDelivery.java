package weblogic.webservice;

import weblogic.webservice.async.ResultListener;

/**
 * <tt>ReliableDelivery</tt> object contains information on whether the client
 * request message is reliably delivered on the server.&nbsp
 * 
 * 
 * <p>
 * This API supports both onDeliverySuccess and onDeliveryFailure.&nbsp; The former
 * method is called if a SOAP request message is successfully delivery. The
 * latter method is called if the request could not be delivered due to some
 * error that either had a SOAP fault (indicated by the input paramters) or an
 * exception during the delivery.&nbsp;
 * 
 * <p>
 * For example:
 * 
 * <pre>
 * public class MyReliableDelivery implements ReliableDelivery {
 * 	public void onDeliverySuccess () {
 * 	System.out.println (&quot;Delivered !&quot;);
 * 	}
 * 	public void onDeliveryFailure (String faultCode, String faultString) {
 * 	System.out.println (&quot;Cannot deliver ...&quot;);
 * 	if (faultCode != null)
 * 	System.out.println (&quot;Code: &quot; + faultCode);
 * 	if (faultString != null)
 * 	System.out.println (&quot;String: &quot; + faultString);
 * 	}
 * }
 * 
 * MyReliableDelivery obj = new MyReliableDelivery ();
 * RequestProperties props = RequestManager.getProperties ();
 * props.setReliable (true); // Set onto this thread (send!send)
 * props.setReliableDelivery (obj); // Set onto this thread (send!send)
 * 
 * // Either send
 * InputStream in = web.getPort (portName).getOperation (methodName)
 * .send (params);
 * // or send asynchronously
 * ResultListener listener = web.getPort (portName).getOperation (methodName)
 * .asyncSend (params, new PrintWriter (System.out));
 * </pre>
 * 
 * As we can see from above, upon sending this or another message ...the object
 * obj is notified on the Request properties is notified with success (if all
 * goes right) or failure (if somthing wrong hapen) ...not counting on sync vs.
 * async. mode.&nbsp;
 */
public interface ReliableDelivery extends ResultListener {
	/**
	 * Method called when a message has been successfully delivered into the
	 * server's in queue.&nbsp;
	 */
	public void onDeliverySuccess();

	/**
	 * Method called when a message has failed to be delivered into the server's
	 * in queue.&nbsp;
	 * 
	 * @param faultCode
	 *            If a SOAP fault was encountred upon the sending of the request,
	 *            then this string contains the corresponding fault code.
	 * 
	 * @param faultString
	 *            If a SOAP fault was encountred upon the sending of the request,
	 *            then this string contains the corresponding fault string. If no
	 *            SOAP fault was received, then the string contains a detail
	 *            description of the exception that occured ...as retrieved by a
	 *            Throwable.getMessage().
	 */
	public void onDeliveryFailure(String faultCode, String faultString);
}

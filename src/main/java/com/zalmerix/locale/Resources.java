package com.zalmerix.locale;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *  This is the startup class for the <code>java.util.ResourceBundle</code>
 *  class.  This <code>Resources</code> class is instantiated upon first use
 *  by a static call to:
 *<pre>
 * Resources.getMessage ( messageKey );
 *</pre>
*/
public final class Resources {

    private static ResourceBundle currentResourceBundle;
    private static final String defaultResourceClassName = "com.zalmerix.locale.jSSLPlusResources";
    
    private static MissingResourceException initException;

/**
 *   This <code>Resources</code> class is instantiated upon first use
 *   by a static call to:
 *<pre>
 * Resources.getMessage ( messageKey );
 *</pre>
 *   When this code is first executed, the following initialization operations occur:
 *<ol>
 *<li> <code>Locale</code> information is queried from the user's machine.
 *<li> <code>ResourceBundle</code> object is instantiated using the name stored
 *    by this class in "defaultResourceClassName".
 *</ol>
*/
    
    static {
        try {
            currentResourceBundle =  ResourceBundle.getBundle(defaultResourceClassName, Locale.getDefault());
        } catch (MissingResourceException mre) {
            initException = mre;
        }
    }

/**
 *   Retrieve a <code>String</code> object that is provided by the
 *   <code>ResourceBundle</code> object owned by this
 *   Resources class.
 *
 *   @param  key  This parameter is a <code>String</code> object indicating
 *                the desired message.
*/
    public static String getMessage(String key) {
        String result;
        if ( currentResourceBundle != null ) {
            try {
                result = (String) currentResourceBundle.getObject(key);
            } catch (ClassCastException cce) {
        	    result = null;
            }
        } else {
            throw initException;
        }
        return result;
    }

}

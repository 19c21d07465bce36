/*
 * Stand-in for the outside licence facility (com.bea.utils.misc), which cannot be had.
 * It holds no licence and always refuses: memCheck never passes and netCheckStrength always fails.
 */
package com.bea.utils.misc;

import java.util.Properties;

public final class ProcessManager {
    private ProcessManager() {
    }

    public static void memCheck(Properties p) throws ProcessException {
        throw new ProcessException("No licence for " + p.getProperty("product") + " "
                + p.getProperty("release") + " " + p.getProperty("component"));
    }

    public static String netCheckStrength() throws ProcessException {
        throw new ProcessException("No licence server");
    }
}

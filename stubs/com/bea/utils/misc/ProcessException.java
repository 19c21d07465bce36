/*
 * Stand-in for the outside licence facility (com.bea.utils.misc), which cannot be had.
 * It only carries the refusal that ProcessManager always gives.
 */
package com.bea.utils.misc;

public class ProcessException extends Exception {
    public ProcessException(String message) {
        super(message);
    }
}

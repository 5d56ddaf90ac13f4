/*
 * An unchecked exception type whose two constructors take a cause, and in one case also a message.
 */
package com.PelneRix.lang;

public class UndealException extends RuntimeException {
	
    private static final long serialVersionUID = 1832101364842773720L;

    public UndealException(Throwable cause) {
    }

    public UndealException(String message, Throwable cause) {
    }
}

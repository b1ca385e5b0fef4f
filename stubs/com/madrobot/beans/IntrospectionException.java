// Stand-in for the MAD Robot library's IntrospectionException: raised when a class's bean
// properties cannot be read (see Introspector).
package com.madrobot.beans;

public class IntrospectionException extends Exception {

    public IntrospectionException(String message, Throwable cause) {
        super(message, cause);
    }
}

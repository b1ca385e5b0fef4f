// Stand-in for the MAD Robot library's PropertyDescriptor: one bean property, its name and getter
// (see Introspector).
package com.madrobot.beans;

import java.lang.reflect.Method;

public class PropertyDescriptor {

    private final String name;
    private final Method readMethod;

    PropertyDescriptor(String name, Method readMethod) {
        this.name = name;
        this.readMethod = readMethod;
    }

    public String getName() {
        return name;
    }

    /** The getter, or null for a write-only property. */
    public Method getReadMethod() {
        return readMethod;
    }
}

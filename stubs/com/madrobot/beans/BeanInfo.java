// Stand-in for the MAD Robot library's BeanInfo: the properties Introspector found on a class.
package com.madrobot.beans;

public class BeanInfo {

    private final PropertyDescriptor[] propertyDescriptors;

    BeanInfo(PropertyDescriptor[] propertyDescriptors) {
        this.propertyDescriptors = propertyDescriptors;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return propertyDescriptors.clone();
    }
}

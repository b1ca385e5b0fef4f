// Stand-in for the MAD Robot library's Introspector: hands the work on to the JDK's
// java.beans.Introspector and wraps its property descriptors.
package com.madrobot.beans;

public class Introspector {

    private Introspector() {
    }

    public static BeanInfo getBeanInfo(Class<?> beanClass) throws IntrospectionException {
        java.beans.PropertyDescriptor[] found;
        try {
            found = java.beans.Introspector.getBeanInfo(beanClass).getPropertyDescriptors();
        } catch (java.beans.IntrospectionException e) {
            throw new IntrospectionException(e.getMessage(), e);
        }
        PropertyDescriptor[] descriptors = new PropertyDescriptor[found.length];
        for (int i = 0; i < found.length; i++) {
            descriptors[i] = new PropertyDescriptor(found[i].getName(), found[i].getReadMethod());
        }
        return new BeanInfo(descriptors);
    }
}

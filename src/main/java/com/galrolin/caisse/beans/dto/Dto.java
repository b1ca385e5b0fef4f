package com.galrolin.caisse.beans.dto;

import android.util.Log;

import com.galrolin.caisse.utils.WS.Routes;
import com.madrobot.beans.IntrospectionException;
import com.madrobot.beans.Introspector;
import com.madrobot.beans.PropertyDescriptor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/*
 * Collects the bean properties of an entity into a map of fields.
 * Properties whose type has a route are bound recursively as nested maps.
 */

public class Dto {
    private Class<?> clazz;
    private Object entity;
    private Map<String, Object> fields = new HashMap<>();

    /**
     * entity must be non-null, since its class is read immediately.
     */
    public Dto(Object entity) {
        this.clazz = entity.getClass();
        this.entity = entity;
    }

    /**
     * Returns null when introspection fails.
     */
    private PropertyDescriptor[] getPropertyDescriptors()
    {
        try {
            return Introspector.getBeanInfo(clazz).getPropertyDescriptors();
        } catch (IntrospectionException e) {
            Log.e("GenericDto", e.getMessage());
        }
        return null;
    }

    public Dto bind() {
        doBind();
        return this;
    }

    private void doBind() {
        for (PropertyDescriptor pd : getPropertyDescriptors())
        {
            Method readMethod = pd.getReadMethod();
            Object value = null;

            if (readMethod != null)
            {
                try {

                    // A property whose declared return type has a route is stored as a nested
                    // field map, not as the object itself; an unset one stays null.
                    if (Routes.getRouteFor(readMethod.getReturnType()) != null)
                    {
                        Object nested = readMethod.invoke(this.entity);
                        value = nested == null ? null : new Dto(nested).bind().getFields();
                    }
                    else
                    {
                        value = readMethod.invoke(this.entity);
                    }
                } catch (IllegalAccessException e) {
                    // A getter that throws leaves the property out of fields altogether, rather
                    // than mapping it to null.
                    log(e);
                    continue;
                } catch (InvocationTargetException e) {
                    log(e);
                    continue;
                }

                this.fields.put(
                        pd.getName(),
                        value
                );
            }
        }
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller or by append show up here.
     */
    public Map<String, Object> getFields()
    {
        return this.fields;
    }

    /**
     * Same map as bind writes to, so whichever of the two runs later wins for a shared key.
     */
    public Dto append(String key, Object value)
    {
        this.fields.put(key, value);
        return this;
    }

    private void log(Exception e) {
        // Log.e rejects a null message, which InvocationTargetException usually has
        Log.e("GenericDto", String.valueOf(e.getMessage()), e);
    }
}

/*
 * Reads a named value from an object by reflection, trying a public no-arg get method named by
 * "get" plus the name, then a public field of that name. The lookup is cached for the last item
 * class and redone only when an object of another class arrives; any lookup or call failure yields
 * null.
 */
package com.norvania.data;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class UniformProperty {
  
  private String name;
  private Class itemClass = null;
  private Method getter = null;
  private Field field = null;

  public UniformProperty(String property) {
    this.name = property;
  }

  public String name() {
    return this.name;
  }
  
  public Object get(Object o) {
    if ("".equals(name)) {
      return o;
    }
    if (o != null) {
      Class objectClass = o.getClass();
      if (itemClass != objectClass) {
        itemClass = objectClass;
        try {
          // The name is appended unchanged, so name "x" looks up "getx".
          getter = objectClass.getMethod("get" + name);
          field = null;
        } catch (Exception e) {
          getter = null;
        }
        if (getter == null) {
          try {
            field = objectClass.getField(name);
          } catch (Exception e) {
            field = null;
          }
        }
      }
      try {
        if (getter != null) {
          o = getter.invoke(o);
        }
        if (field != null) {
          o = field.get(o);
        }
      } catch (Exception e) {
        o = null;
      }
    }
    return o;
  }
}

// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.impl;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Marshals the exchange beans as java.util.Properties text, one key per field ("features.0.requestId").
 * Only the field types declared by the bean classes are ever built, never a type named on the wire.
 */
public final class PropertiesCodec {
  private PropertiesCodec() {
  }

  public static String write(Object bean) {
    Properties p = new Properties();
    putFields(p, "", bean);
    StringWriter w = new StringWriter();
    try {
      p.store(w, null);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return w.toString();
  }

  public static <T> T read(String text, Class<T> type) throws IOException {
    Properties p = new Properties();
    p.load(new StringReader(text));
    return newBean(p, "", type);
  }

  private static void putFields(Properties p, String prefix, Object bean) {
    for (Field f : fields(bean.getClass())) {
      try {
        putValue(p, prefix + f.getName(), f.get(bean));
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  private static void putValue(Properties p, String key, Object v) {
    if (v == null) {
      return;
    }
    if (v instanceof Collection) {
      int i = 0;
      for (Object e : (Collection<?>) v) {
        putValue(p, key + "." + i++, e);
      }
      p.setProperty(key + ".size", Integer.toString(i));
    } else if (v instanceof Calendar) {
      p.setProperty(key, Long.toString(((Calendar) v).getTimeInMillis()));
    } else if (v instanceof Enum) {
      p.setProperty(key, ((Enum<?>) v).name());
    } else if (v instanceof String || v instanceof Number || v instanceof Boolean) {
      p.setProperty(key, v.toString());
    } else {
      p.setProperty(key, "");
      putFields(p, key + ".", v);
    }
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static Object getValue(Properties p, String key, Type type) throws IOException {
    Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
    if (Collection.class.isAssignableFrom(raw)) {
      String size = p.getProperty(key + ".size");
      if (size == null) {
        return null;
      }
      Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
      Collection c = Set.class.isAssignableFrom(raw) ? new LinkedHashSet() : new ArrayList();
      for (int i = 0; i < Integer.parseInt(size); i++) {
        c.add(getValue(p, key + "." + i, element));
      }
      return c;
    }
    String s = p.getProperty(key);
    if (s == null) {
      return null;
    }
    try {
      if (raw == String.class) return s;
      if (raw == Long.class || raw == long.class) return Long.valueOf(s);
      if (raw == Integer.class || raw == int.class) return Integer.valueOf(s);
      if (raw == Boolean.class || raw == boolean.class) return Boolean.valueOf(s);
      if (raw == Calendar.class) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Long.parseLong(s));
        return c;
      }
      if (raw.isEnum()) return Enum.valueOf((Class) raw, s);
    } catch (IllegalArgumentException e) {
      throw new IOException("bad value for " + key + ": " + s, e);
    }
    return newBean(p, key + ".", raw);
  }

  private static <T> T newBean(Properties p, String prefix, Class<T> type) throws IOException {
    try {
      Constructor<T> c = type.getDeclaredConstructor();
      c.setAccessible(true);
      T bean = c.newInstance();
      for (Field f : fields(type)) {
        Object v = getValue(p, prefix + f.getName(), f.getGenericType());
        if (v != null) {
          f.set(bean, v);
        }
      }
      return bean;
    } catch (ReflectiveOperationException e) {
      throw new IOException(e);
    }
  }

  private static Collection<Field> fields(Class<?> type) {
    Collection<Field> result = new ArrayList<Field>();
    for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field f : c.getDeclaredFields()) {
        if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
          f.setAccessible(true);
          result.add(f);
        }
      }
    }
    return result;
  }
}

// Stand-in for XStream under its obfuscated name: hands on to the served XStream 1.4.20, reading the
// stand-in annotations com.p.a.a.d (alias), f (attribute) and m (omit) in processAnnotations.
package com.p.a;

import com.p.a.a.d;
import com.p.a.a.f;
import com.p.a.a.m;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

public class c_2 {
    private final XStream xstream = new XStream();
    private final Set<Class<?>> seen = new HashSet<>();

    public c_2() {
        xstream.allowTypesByWildcard(new String[] {"com.s.**"});
    }

    public void c(Class<?> type) {
        if (type == null || type.isPrimitive() || type.getName().startsWith("java") || !seen.add(type)) {
            return;
        }
        d alias = type.getAnnotation(d.class);
        if (alias != null) {
            xstream.alias(alias.a(), type);
        }
        for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field field : k.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                if (field.getAnnotation(m.class) != null) {
                    xstream.omitField(k, field.getName());
                    continue;
                }
                d fieldAlias = field.getAnnotation(d.class);
                if (fieldAlias != null) {
                    xstream.aliasField(fieldAlias.a(), k, field.getName());
                }
                if (field.getAnnotation(f.class) != null) {
                    xstream.useAttributeFor(k, field.getName());
                }
                c(field.getType());
            }
        }
    }

    public void a(String name, Class<?> type) {
        xstream.alias(name, type);
    }

    public void a(Object obj, HierarchicalStreamWriter writer) {
        xstream.marshal(obj, writer);
    }

    public Object a(String xml) {
        return xstream.fromXML(xml);
    }

    public void m() {
        xstream.ignoreUnknownElements();
    }
}

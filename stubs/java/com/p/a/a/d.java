// Stand-in for XStream's @XStreamAlias under its obfuscated name; com.p.a.c_2 reads it and tells the served XStream.
package com.p.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface d {
    String a();
}

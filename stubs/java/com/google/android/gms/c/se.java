/*
 * Stand-in for the Play services annotation of this name (not served by any registry): names a
 * field's JSON key.
 */
package com.google.android.gms.c;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface se {
    String a();
}

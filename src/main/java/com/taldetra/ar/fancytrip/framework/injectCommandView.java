/*
 * Runtime-visible field annotation carrying an int value and a className, both required because
 * neither has a default.
 */
package com.taldetra.ar.fancytrip.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface injectCommandView {
    int value();
    String className();
}

/*
 * Runtime-visible method annotation carrying a name and a description, both with defaults; unlike
 * ProtocolProxyMethod it has no numeric id.
 */
package com.taldetra.ar.fancytrip.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RemotingProxyMethod {
	/**
	 * 远程调用方法名称
	 * @return String
	 */
	String name() default "method";

	/**
	 * 远程调用方法描述
	 * @return String
	 */
	String desc() default "xxx";
}

package com.taldetra.ar.fancytrip.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注入远程方法代理标签修饰
 * 
 * ProtocolProxyMethod(int value, String name, String desc) 
 * 参数 value 当前方法的唯一标识符
 * 参数 name  方法的名称
 * 参数 desc  方法的注释说明
 * 
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ProtocolProxyMethod {
	
	
	/**
	 * 远程调用方法唯一ID
	 * @return int
	 */
	int value();
	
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

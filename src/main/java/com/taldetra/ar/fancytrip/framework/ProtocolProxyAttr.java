package com.taldetra.ar.fancytrip.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注入自定义对象代理标签修饰
 * 
 * ProtocolProxyAttr(int value, String className) 
 * 参数 value 内部唯一的用于区分 Parcelable 反序列化程序用类
 * 参数 className  描述当前类型的字符串标签
 * 
 * 
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ProtocolProxyAttr {
	
	/**
	 * 内部唯一的用于区分 Parcelable 反序列化程序用类
	 * @return int
	 */
	int value();
	
	/**
	 * 描述当前类型的字符串标签
	 * @return String 
	 */
	String className() default "method";
}

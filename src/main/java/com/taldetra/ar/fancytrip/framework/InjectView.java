package com.taldetra.ar.fancytrip.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注入View标签修饰自定义对象
 * 
 * injectView(int value) 需要关联的控件ID
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
	
	/**
	 * 需要关联的控件ID
	 * @return int
	 */
	int value();
}

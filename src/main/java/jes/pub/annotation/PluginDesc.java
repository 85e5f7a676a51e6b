/*
 * Runtime-retained annotation that gives a name and a description to a plugin interface or to one
 * of its methods.
 */
package jes.pub.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 插件接口及其方法的说明
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface PluginDesc {

	String name();

	String desc();
}

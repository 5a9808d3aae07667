/*
 * Runtime-retained annotation with one required string value, so reflection can read it while the
 * app runs.
 */
package com.garrira.android.v2.base.component.storage.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value=RetentionPolicy.RUNTIME)
@Documented
public @interface Database {
	public String value();
}

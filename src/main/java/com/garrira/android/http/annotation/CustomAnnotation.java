package com.garrira.android.http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A key/value pair on a service method, read by CustomAnnotationInfo and handed to the
 * RequestParamRewriter as a header map (key "requestCode" names the server operation).
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CustomAnnotation {
    String key();

    String value();
}

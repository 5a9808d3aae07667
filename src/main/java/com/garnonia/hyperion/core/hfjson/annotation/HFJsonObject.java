package com.garnonia.hyperion.core.hfjson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class that HFJson maps: its fields marked HFJsonField, and those the policy names.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HFJsonObject {

    enum FieldDetectionPolicy {
        /** Also every field that is not private. */
        NONPRIVATE_FIELDS,
        /** Also private fields that have a getter and a setter. */
        NONPRIVATE_FIELDS_AND_ACCESSORS
    }

    FieldDetectionPolicy fieldDetectionPolicy() default FieldDetectionPolicy.NONPRIVATE_FIELDS;
}

/*
 * Field annotation, readable by reflection at runtime, naming an ObjectConverter class for that
 * field's value and its stored form.
 */
package com.evtato.android.commons.db.annotations;

import com.evtato.android.commons.db.ObjectConverter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD}) @Retention(RetentionPolicy.RUNTIME)
public @interface Converter {
    Class<? extends ObjectConverter> value();
}

package com.ca.endevor.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class (all its fields) or a single field to be written to an IMemento by
 * {@link com.ca.endevor.core.IStorableInMemento#saveToMemento}. Read at run time by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface SaveToMemento {}

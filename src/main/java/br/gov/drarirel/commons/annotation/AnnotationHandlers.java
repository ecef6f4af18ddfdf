/*
 * Marks a handler class with several annotation types, each given as one AnnotationHandler entry.
 */
package br.gov.drarirel.commons.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention (RetentionPolicy.RUNTIME)
public @interface AnnotationHandlers {
		AnnotationHandler[] handlers();
}

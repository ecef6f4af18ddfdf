/*
 * Marks a handler class with the one annotation type it processes at runtime.
 */
package br.gov.drarirel.commons.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention (RetentionPolicy.RUNTIME)
public @interface AnnotationHandler {
           Class annotation();
}

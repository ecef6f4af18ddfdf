/*
 * Marker annotation kept at runtime so reflection can read it.
 */
package br.gov.drarirel.commons.annotation.example;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention (RetentionPolicy.RUNTIME)
public @interface Example {
}

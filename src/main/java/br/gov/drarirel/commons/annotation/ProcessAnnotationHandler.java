/*
 * Callback given each found class and the annotation type matched.
 */
package br.gov.drarirel.commons.annotation;

public interface ProcessAnnotationHandler {
			 void handle(Class type, Class annotation );
}

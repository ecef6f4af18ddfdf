/*
 * Handler registered for the Example annotation; each call prints the annotation's simple name and
 * the annotated class's full name to standard output.
 */
package br.gov.drarirel.commons.annotation.example;

import br.gov.drarirel.commons.annotation.AnnotationHandler;
import br.gov.drarirel.commons.annotation.ProcessAnnotationHandler;

@AnnotationHandler(annotation = Example.class)
public class PrintExampleHandler implements ProcessAnnotationHandler {

	public void handle(Class type, Class annotation) {
		System.out.println( "Handled @" + annotation.getSimpleName() + " on " + type.getName() );
	}
}

/*
 * Runs a classpath annotation scan once, when the container initializes this servlet, reading the
 * scan flags from the scanClass, scanField and scanMethod init parameters.
 */
package br.gov.drarirel.commons.annotation.web.servlet;

import br.gov.drarirel.commons.annotation.AnnotationScan;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class AnnotationScanServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void init() throws ServletException {
		super.init( );
		String resource = getInitParameter( "resource" );
		String fireEventAnnotation = getInitParameter( "annotations" );
		String scanClassAnnotations = getInitParameter( "scanClass" );
		String scanFieldAnnotations = getInitParameter( "scanField" );
		String scanMethodAnnotations = getInitParameter( "scanMethod" );
		
		// A scan failure surfaces as UncheckedIOException, which propagates out of init.
		new AnnotationScan().scanResources( resource, fireEventAnnotation, scanClassAnnotations, scanFieldAnnotations, scanMethodAnnotations );
	}
}

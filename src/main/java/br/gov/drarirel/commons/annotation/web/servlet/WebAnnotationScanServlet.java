/*
 * Runs a web-application annotation scan when the container initializes this servlet, taking scan
 * flags from the scanClass, scanField and scanMethod init parameters.
 */
package br.gov.drarirel.commons.annotation.web.servlet;

import br.gov.drarirel.commons.annotation.web.WebAnnotationScan;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class WebAnnotationScanServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void init() throws ServletException {
		super.init( );
		String fireEventAnnotation = getInitParameter( "annotations" );
		String scanClassAnnotations = getInitParameter( "scanClass" );
		String scanFieldAnnotations = getInitParameter( "scanField" );
		String scanMethodAnnotations = getInitParameter( "scanMethod" );
		
		// The servlet context lets WebAnnotationScan fall back to WEB-INF paths when no scan.me
		// marker exists.
		new WebAnnotationScan().scanResources(getServletContext() , fireEventAnnotation, scanClassAnnotations, scanFieldAnnotations, scanMethodAnnotations );
	}
}

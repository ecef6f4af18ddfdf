/*
 * Finds the roots to scan inside a web application: scan.me markers on the classpath first, and
 * only when none exist, the WEB-INF/lib classpaths plus the WEB-INF/classes path taken from the
 * servlet context. The main method runs a scan with all arguments null.
 */
package br.gov.drarirel.commons.annotation.web;

import br.gov.drarirel.commons.annotation.GenericAnnotationScan;

import java.net.URL;
import java.util.ArrayList;

import javax.servlet.ServletContext;

import org.scannotation.ClasspathUrlFinder;
import org.scannotation.WarUrlFinder;

public class WebAnnotationScan extends GenericAnnotationScan {

	@Override
	public URL[] getResourcesUrls(Object resource) {
		ServletContext servletContext = (ServletContext ) resource;
		// Set to false only when neither marker is found, which is the case that also appends the
		// classes path.
		boolean findMark = true;
		URL urls[] = ClasspathUrlFinder.findResourceBases("META-INF/scan.me");
		if ( urls == null || urls.length==0) {
			urls = ClasspathUrlFinder.findResourceBases("scan.me");
		}
		if ( urls == null || urls.length==0) {
			urls = WarUrlFinder.findWebInfLibClasspaths( servletContext );
			findMark = false;
		}
		// Copies into a list so the classes path can be appended after the lib entries.
		ArrayList<URL> urlsA = new ArrayList<URL>(urls.length);
		for (URL url : urls) {
			urlsA.add(url);
		}
		if ( !findMark ) {
			URL urlClass =  WarUrlFinder.findWebInfClassesPath( servletContext );
			// When the classes path cannot be resolved, only the lib entries are returned.
			if ( urlClass != null ){
				urlsA.add( urlClass );
			}
		}
		return urlsA.toArray( new URL[0]);
	}

	public static void main(String[] args) {
		WebAnnotationScan was = new WebAnnotationScan();
		Object resource = null;
		String fireEventAnnotation = null;
		String scanClassAnnotations = null;
		String scanFieldAnnotations = null;
		String scanMethodAnnotations = null;
		was.scanResources(resource, fireEventAnnotation, scanClassAnnotations, scanFieldAnnotations, scanMethodAnnotations);
		
		
	}
	
	
	
	
}

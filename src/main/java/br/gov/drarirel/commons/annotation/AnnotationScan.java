/*
 * Finds the classpath roots to scan by locating a META-INF/scan.me marker, falling back to a
 * top-level scan.me marker; the resource argument is not used.
 */
package br.gov.drarirel.commons.annotation;

import java.net.URL;

import org.scannotation.ClasspathUrlFinder;

public class AnnotationScan extends GenericAnnotationScan {
	public URL[] getResourcesUrls(Object resource) {
		URL urls[] = ClasspathUrlFinder.findResourceBases("META-INF/scan.me");
		if ( urls == null || urls.length==0) {
			urls = ClasspathUrlFinder.findResourceBases("scan.me");
		}
		return urls;
	}
}

/*
 * Scans the archive roots a subclass supplies with scannotation's AnnotationDB, then dispatches
 * the annotations it finds to handler classes. scanResources builds the index, applying optional
 * scan flags, and passes it to registerAnnotations, which runs two passes: classes marked
 * AnnotationHandlers, then classes marked AnnotationHandler. In each pass a handler class is
 * loaded and instantiated, and for every annotation type it names, its handle method is called
 * once per class indexed under that type. A class carrying both markers is instantiated and called
 * in both passes.
 */
package br.gov.drarirel.commons.annotation;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Set;

import org.scannotation.AnnotationDB;

public abstract class GenericAnnotationScan {

	/**
	 * Returns the roots to scan; resource is whatever the caller passed, such as a ServletContext.
	 */
	public abstract URL[] getResourcesUrls(Object resource);
	
	public void scanResources(Object resource, String fireEventAnnotation, String scanClassAnnotations,
			String scanFieldAnnotations, String scanMethodAnnotations) {
		
		URL[] urls = getResourcesUrls(resource);
		AnnotationDB db = new AnnotationDB(); 
		
		// Boolean's string constructor yields true only for "true" in any letter case, so "yes"
		// turns that scan off; a null parameter keeps AnnotationDB's default.
		if ( scanClassAnnotations !=null ) db.setScanClassAnnotations( new Boolean(scanClassAnnotations));
		if ( scanFieldAnnotations !=null )db.setScanFieldAnnotations( new Boolean(scanFieldAnnotations));
		if ( scanMethodAnnotations !=null )db.setScanMethodAnnotations( new Boolean(scanMethodAnnotations));
		try {
			
			for (int i = 0; i < urls.length; i++) {
				log( "Searching annotations on ["+urls[i]+"]");
			}
			// An IOException here fails the scan, and no handlers are registered.
			db.scanArchives(urls);
			registerAnnotations(db);
		} catch (IOException e) {
			throw new UncheckedIOException( e );
		}

	}
	
	protected void log(String string) {
		System.out.println( string );
	}

	/**
	 * Any exception from either pass is printed and swallowed, so the caller's startup continues.
	 */
	protected void registerAnnotations(AnnotationDB db){
		try{
			// Group handlers run first.
			registerGroupAnnotation(db);
			registerAnnotation(db);			
		}catch (Exception e) {
			e.printStackTrace( );
		}
	}	

	private void registerAnnotation(AnnotationDB db ) {
		Set<String> handlerClasses;
		Set<String> klassList;
	
		String annotationName = AnnotationHandler.class.getName();
		log( "Searching annotation["+annotationName+"]" );
		// The index maps an annotation class name to the names of classes carrying it; null means
		// no class carries it.
		handlerClasses = db.getAnnotationIndex().get( annotationName );
		if ( handlerClasses == null ) return;
		for (String klass : handlerClasses ) {
			log( "Processing annotation["+annotationName+"] for class ["+klass+"]" );
			try{
				Class handlerClass = Class.forName( klass );
				// The handler needs an accessible no-argument constructor and must implement
				// ProcessAnnotationHandler, else the outer catch skips this handler entirely.
				ProcessAnnotationHandler handler = (ProcessAnnotationHandler ) handlerClass.newInstance( );
				AnnotationHandler annotation = (AnnotationHandler) handlerClass.getAnnotation( AnnotationHandler.class );
				String innerAnnotationName = annotation.annotation().getName( );				
				log( "Class with annotation["+innerAnnotationName+"]" );
				klassList = db.getAnnotationIndex( ).get( innerAnnotationName );
				if ( klassList!= null){
					for (String s : klassList) {
						// Each target has its own try, so one failing class does not stop the
						// rest.
						try{
							log( "Handling annotation ["+innerAnnotationName+"] for class ["+s+"]" );
							Class typeClass = Class.forName( s );
							// The handler gets the annotation's Class, not the annotation instance
							// present on typeClass.
							handler.handle( typeClass, annotation.annotation() );
						}catch (Exception e) {
							log( "Error Processing ["+innerAnnotationName+"] for class ["+s+"]" );
							e.printStackTrace( );
						}	
					}
				}
			}catch (Exception e) {
				e.printStackTrace( );
			}			
		}
	}

	private void registerGroupAnnotation(AnnotationDB db ) {
		Set<String> handlerClasses;
		Set<String> klassList;
	
		String annotationName = AnnotationHandlers.class.getName();
		log( "Searching annotation["+annotationName+"]" );
		handlerClasses = db.getAnnotationIndex().get( annotationName );
		if ( handlerClasses!= null) {
			for (String klass : handlerClasses ) {
							try{
								Class handlerClass = Class.forName( klass );				
								// One handler instance serves every entry of its handlers array.
								ProcessAnnotationHandler handler = (ProcessAnnotationHandler ) handlerClass.newInstance( );
								log( "Found annotation on["+klass+"]" );
								AnnotationHandlers annotation = (AnnotationHandlers) handlerClass.getAnnotation( AnnotationHandlers.class );
								AnnotationHandler [] annotations = annotation.handlers();
								for (AnnotationHandler aHandler : annotations) {
									String innerAnnotationName = aHandler.annotation().getName( );
									klassList = db.getAnnotationIndex( ).get( innerAnnotationName );
									if ( klassList!= null){
										for (String s : klassList) {
											try{
												log( "Handling annotation ["+innerAnnotationName+"] for class ["+s+"]" );
												Class typeClass = Class.forName( s );
												handler.handle( typeClass, aHandler.annotation() );
											}catch (Exception e) {
												log( "Error Processing ["+innerAnnotationName+"] for class ["+s+"]" );
												e.printStackTrace( );
											}	
										}
									}
								}
							}catch (Exception e) {
								e.printStackTrace( );
							}			
						}
			
		}
	}

}

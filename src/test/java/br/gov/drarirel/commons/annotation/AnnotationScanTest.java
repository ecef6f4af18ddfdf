/*
 * Exercises the annotation scan end to end with nested marker annotations, target classes and
 * handler classes defined here. Each handler records its calls as strings in shared static state.
 * Each test runs a scan in one of three ways (directly, through an anonymous subclass with fixed
 * URLs, or through a servlet given proxy config objects) and then asserts which entries were
 * recorded.
 */
package br.gov.drarirel.commons.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.gov.drarirel.commons.annotation.web.servlet.AnnotationScanServlet;
import br.gov.drarirel.commons.annotation.web.servlet.WebAnnotationScanServlet;

import java.io.File;
import java.io.UncheckedIOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.bytecode.AnnotationsAttribute;
import javassist.bytecode.ConstPool;
import javassist.bytecode.annotation.Annotation;

import org.junit.Before;
import org.junit.Test;

public class AnnotationScanTest {

	@Retention (RetentionPolicy.RUNTIME) public @interface Marked {}
	@Retention (RetentionPolicy.RUNTIME) public @interface Other {}

	@Marked public static class OnClass {}
	public static class OnMethod { @Marked public void run() {} }
	public static class OnField { @Marked public int value; }
	@Other public static class WithOther {}

	/**
	 * Synchronized wrappers guard additions made from inside handler calls; entries read
	 * "<handler> <type simple name> <annotation simple name>" so assertions can match exact
	 * strings.
	 */
	static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Collects each Group instance that handles something; a size of one shows the scan reuses a
	 * single instance for all of its annotations.
	 */
	static final Set<Object> groups = Collections.synchronizedSet(new HashSet<Object>());

	@AnnotationHandler(annotation = Marked.class)
	public static class Single implements ProcessAnnotationHandler {
		public void handle(Class type, Class annotation) {
			calls.add("single " + type.getSimpleName() + " " + annotation.getSimpleName());
		}
	}

	@AnnotationHandlers(handlers = { @AnnotationHandler(annotation = Marked.class), @AnnotationHandler(annotation = Other.class) })
	public static class Group implements ProcessAnnotationHandler {
		public void handle(Class type, Class annotation) {
			calls.add("group " + type.getSimpleName() + " " + annotation.getSimpleName());
			groups.add(this);
		}
	}

	@AnnotationHandler(annotation = Marked.class)
	public static class Throwing implements ProcessAnnotationHandler {
		public void handle(Class type, Class annotation) {
			// Fails only for OnClass, letting the test check that OnMethod and OnField still reach
			// this handler.
			if (type == OnClass.class) throw new IllegalStateException("fails on purpose");
			calls.add("throwing " + type.getSimpleName());
		}
	}

	@AnnotationHandler(annotation = Marked.class)
	public static class NoDefaultConstructor implements ProcessAnnotationHandler {
		/**
		 * Having no no-argument constructor, this handler is expected never to be called.
		 */
		public NoDefaultConstructor(String name) {}
		public void handle(Class type, Class annotation) {
			calls.add("noDefaultConstructor " + type.getSimpleName());
		}
	}

	@Before
	public void clear() {
		// Handlers are created by the scan and can only report through static state, which
		// survives between tests, so it is reset before each one.
		calls.clear();
		groups.clear();
	}

	@Test
	public void handlerGetsClassesMarkedOnClassMethodAndField() {
		// With all-null arguments, the scan is expected to search the default classpath and report
		// marks on the class, a method or a field alike.
		new AnnotationScan().scanResources(null, null, null, null, null);
		assertTrue(calls.contains("single OnClass Marked"));
		assertTrue(calls.contains("single OnMethod Marked"));
		assertTrue(calls.contains("single OnField Marked"));
		assertFalse(calls.contains("single WithOther Marked"));
	}

	@Test
	public void groupHandlerInstanceGetsEachOfItsAnnotations() {
		new AnnotationScan().scanResources(null, null, null, null, null);
		assertTrue(calls.contains("group OnClass Marked"));
		assertTrue(calls.contains("group WithOther Other"));
		assertFalse(calls.contains("group WithOther Marked"));
		assertEquals(1, groups.size());
	}

	@Test
	public void falseScanMethodSkipsMethodOnlyMarks() {
		// A fifth argument of "false" turns off method scanning, while class-level marks are still
		// handled.
		new AnnotationScan().scanResources(null, null, null, null, "false");
		assertTrue(calls.contains("single OnClass Marked"));
		assertFalse(calls.contains("single OnMethod Marked"));
	}

	@Test
	public void failingHandlersDoNotStopTheOthers() {
		new AnnotationScan().scanResources(null, null, null, null, null);
		assertTrue(calls.contains("throwing OnMethod"));
		assertTrue(calls.contains("throwing OnField"));
		assertTrue(calls.contains("single OnClass Marked"));
		for (String call : calls) assertFalse(call, call.startsWith("noDefaultConstructor"));
	}

	@Test
	public void unloadableGroupHandlerDoesNotStopTheOthers() throws Exception {
		// Builds a class carrying AnnotationHandlers with no members and writes it outside the
		// test class path, so the scan sees the annotation but, as the test name states, cannot
		// load the handler.
		CtClass unloadable = ClassPool.getDefault().makeClass("NotOnTheClasspath");
		ConstPool constants = unloadable.getClassFile().getConstPool();
		AnnotationsAttribute attribute = new AnnotationsAttribute(constants, AnnotationsAttribute.visibleTag);
		attribute.addAnnotation(new Annotation(AnnotationHandlers.class.getName(), constants));
		unloadable.getClassFile().addAttribute(attribute);
		unloadable.writeFile("target/unloadable");
		scan(new File("target/unloadable").toURI().toURL(), new File("target/test-classes").toURI().toURL());
		assertTrue(calls.contains("group OnClass Marked"));
		assertTrue(calls.contains("single OnClass Marked"));
	}

	@Test (expected = UncheckedIOException.class)
	public void unreadableArchiveFailsTheScan() throws Exception {
		// No file exists at this path; the read failure is expected to surface unchecked.
		scan(new File("target/missing.jar").toURI().toURL());
	}

	@Test
	public void annotationScanServletScansOnInit() throws Exception {
		Map<String, String> parameters = new HashMap<String, String>();
		// Upper-case FALSE still disables field scanning, so the parameter is expected to be read
		// without regard to case.
		parameters.put("scanField", "FALSE");
		start(new AnnotationScanServlet(), parameters, null);
		assertTrue(calls.contains("single OnClass Marked"));
		assertFalse(calls.contains("single OnField Marked"));
	}

	@Test
	public void webServletScansWebInfClassesWithoutMarker() throws Exception {
		Thread thread = Thread.currentThread();
		ClassLoader original = thread.getContextClassLoader();
		// A loader with no URLs and no parent hides the test classes from the context loader, so
		// the servlet can only find them through the directory returned by getRealPath.
		thread.setContextClassLoader(new URLClassLoader(new URL[0], null));
		try {
			start(new WebAnnotationScanServlet(), new HashMap<String, String>(), new File("target/test-classes").getAbsolutePath());
		} finally {
			thread.setContextClassLoader(original);
		}
		assertTrue(calls.contains("single OnClass Marked"));
	}

	/**
	 * Runs a generic scan over exactly the given URLs, whatever resource is passed.
	 */
	private static void scan(final URL... urls) {
		new GenericAnnotationScan() {
			public URL[] getResourcesUrls(Object resource) {
				return urls;
			}
		}.scanResources(null, null, null, null, null);
	}

	private static void start(HttpServlet servlet, final Map<String, String> parameters, final String classesPath) throws Exception {
		// The proxy context answers getRealPath with the given path and every other call with
		// null.
		final ServletContext context = (ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(),
				new Class[] { ServletContext.class },
				(proxy, method, args) -> method.getName().equals("getRealPath") ? classesPath : null);
		// The proxy config returns the context for getServletContext and otherwise treats the
		// first argument as an init-parameter name looked up in the map.
		servlet.init((ServletConfig) Proxy.newProxyInstance(ServletConfig.class.getClassLoader(),
				new Class[] { ServletConfig.class },
				(proxy, method, args) -> method.getName().equals("getServletContext") ? context : parameters.get(args[0])));
	}
}

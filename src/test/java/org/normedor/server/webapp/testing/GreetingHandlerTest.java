/*
 * Drives GreetingHandler through the base test class with jMock expectations: a name parameter
 * should yield the greeting in the captured response, a missing one expects a single forward to
 * /login with nothing written, and a failing forward must surface as the same ServletException.
 * The last test expects setUp() to reject a handler type lacking a public no-argument constructor
 * by throwing an Error.
 */
package org.normedor.server.webapp.testing;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import junit.framework.AssertionFailedError;

import org.jmock.Expectations;

/**
 * Example of a handler test written on the base class.
 */
public class GreetingHandlerTest extends BaseHttpRequestHandlerTest<GreetingHandler> {

	public void testWritesGreetingFromParameter() throws Exception {
		final HttpServletRequest request = createMockRequest();
		mockContext.checking(new Expectations() {
			{
				allowing(request).getParameter("name");
				will(returnValue("Ada"));
			}
		});

		getHandler().handle(request, createMockResponse());

		assertResponseNotEmpty();
		// "Hello, " + "Ada" + "!" gives "Hello, Ada!"; the captured bytes are decoded as UTF-8
		// before comparing.
		assertEquals("Hello, Ada!", new String(getResponseBytes(), "UTF-8"));
	}

	public void testForwardsWhenParameterIsMissing() throws Exception {
		final HttpServletRequest request = createMockRequest();
		final HttpServletResponse response = createMockResponse();
		final RequestDispatcher dispatcher = createMockDipatcher();
		mockContext.checking(new Expectations() {
			{
				allowing(request).getParameter("name");
				will(returnValue(null));
				allowing(request).getRequestDispatcher("/login");
				will(returnValue(dispatcher));
				// oneOf requires exactly one forward call, which assertIsSatisfied() below
				// verifies; a second forward or none fails the test.
				oneOf(dispatcher).forward(request, response);
			}
		});

		getHandler().handle(request, response);

		mockContext.assertIsSatisfied();
		assertEquals(0, getResponseBytes().length);
		// Also checks assertResponseNotEmpty() itself: on the empty response it must fail with
		// exactly the message "Response is empty".
		try {
			assertResponseNotEmpty();
		} catch (AssertionFailedError e) {
			assertEquals("Response is empty", e.getMessage());
			return;
		}
		fail("assertResponseNotEmpty() passed on an empty response");
	}

	public void testHandlerExceptionReachesCaller() throws Exception {
		final HttpServletRequest request = createMockRequest();
		final HttpServletResponse response = createMockResponse();
		final RequestDispatcher dispatcher = createMockDipatcher();
		final ServletException failure = new ServletException("login page is down");
		mockContext.checking(new Expectations() {
			{
				allowing(request).getParameter("name");
				will(returnValue(null));
				allowing(request).getRequestDispatcher("/login");
				will(returnValue(dispatcher));
				allowing(dispatcher).forward(request, response);
				will(throwException(failure));
			}
		});

		try {
			getHandler().handle(request, response);
		} catch (ServletException e) {
			assertSame(failure, e);
			return;
		}
		fail("the handler's ServletException did not reach the caller");
	}

	/** A handler without a public no-argument constructor. */
	public static class NamedHandler extends GreetingHandler {
		/**
		 * Declaring this constructor removes the implicit no-argument one, so the class has no
		 * public no-argument constructor.
		 */
		public NamedHandler(String name) {
		}
	}

	public static class NamedHandlerCase extends BaseHttpRequestHandlerTest<NamedHandler> {
	}

	public void testSetUpFailsWithoutDefaultConstructor() throws Exception {
		try {
			new NamedHandlerCase().setUp();
		} catch (Error e) {
			// Only the message prefix is checked; any Error whose message starts this way passes.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Generic handler is not provided."));
			return;
		}
		fail("setUp() accepted a handler without a default constructor");
	}
}

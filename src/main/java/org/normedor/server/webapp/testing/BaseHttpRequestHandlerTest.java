package org.normedor.server.webapp.testing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jmock.Expectations;
import org.jmock.Mockery;
import org.junit.After;
import org.junit.Before;
import org.normedor.core.logging.SophieLog;
import org.normedor.core.testing.UnitTestBase;
import org.normedor.server.webapp.HttpRequestHandler;

/**
 * Base Http request handler test class. It will do propper request handler initialization before and after unit tests.
 * It also provide some handler test helpers and mocking objects.
 * 
 * @param <T>
 *            Actual handler class to test.
 */
public abstract class BaseHttpRequestHandlerTest<T extends HttpRequestHandler> extends UnitTestBase {

	/**
	 * Parent handler java dinamic proxy. Proxy is used to do cral tests on response handling.
	 */
	private class HandlerProxy implements InvocationHandler {

		private T original;

		public HandlerProxy(T original) {
			this.original = original;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			// The fields are read on each call, so every test sees the streams created by its own
			// setUp().
			Object result;
			try {
				result = method.invoke(original, args);
			} catch (InvocationTargetException e) {
				// Hand the handler's own exception to the caller.
				throw e.getCause();
			}

			// Only handle() triggers a flush. Handler output written through the PrintWriter stays
			// in its buffer until flushed, so getResponseBytes() would miss it. The writer is
			// flushed first because flushing it pushes its text into responseStream.
			if ("handle".equals(method.getName())) {
				responseWriter.flush();
				responseStream.flush();
			}

			return result;
		}
	}

	private static class ByteArrayServletOutputStream extends ServletOutputStream {
		private final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

		public ByteArrayServletOutputStream() {
		}

		@Override
		public void write(int b) throws IOException {
			// Every byte ends up in memory; nothing is written to a file.
			byteStream.write(b);
		}

		public byte[] getBytes() {
			return byteStream.toByteArray();
		}
	}

	private HttpRequestHandler handler;
	protected Mockery mockContext = new Mockery();
	private ByteArrayServletOutputStream responseStream;
	private PrintWriter responseWriter;

	@Override
	@Before
	protected void setUp() throws Exception {
		super.setUp();
		instantiateHandler();
		responseStream = new ByteArrayServletOutputStream();
		responseWriter = new PrintWriter(responseStream);
	}

	@Override
	@After
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Creates an instance of the actual generic handler class and wraps it in a proxy
	 * that flushes the response after each handle call.
	 */
	private void instantiateHandler() {
		// The test's direct superclass must be this class with a concrete handler class as its
		// type argument; any other shape makes the cast fail.
		Type genericSuperclass = this.getClass().getGenericSuperclass();
		ParameterizedType genericType = (ParameterizedType) genericSuperclass;
		Type[] actual = genericType.getActualTypeArguments();
		try {
			// Needs a public no-argument constructor; any instantiation failure is turned into an
			// Error that stops the test.
			T original = ((Class<T>) actual[0]).newInstance();
			assert original != null;
			// The proxy implements only HttpRequestHandler, so callers never see methods specific
			// to T.
			handler = (HttpRequestHandler) Proxy.newProxyInstance(this.getClass()
					.getClassLoader(), new Class[] { HttpRequestHandler.class }, new HandlerProxy(original));

		} catch (Exception e) {
			final String message = "Generic handler is not provided. Make sure your test has conrete non abstract "
					+ "HttpRequestHandler with default constructor.";
			SophieLog.fatal(message, e);
			throw new Error(message);
		}
	}

	protected final HttpRequestHandler getHandler() {
		return handler;
	}

	protected HttpServletResponse createMockResponse() throws IOException {
		final HttpServletResponse mockResponse = mockContext.mock(HttpServletResponse.class);
		mockContext.checking(new Expectations() {
			{
				// Both accessors feed the same in-memory buffer, so bytes written by either path
				// appear in getResponseBytes(). allowing() permits any number of calls, including
				// none.
				allowing(mockResponse).getOutputStream();
				will(returnValue(responseStream));
				allowing(mockResponse).getWriter();
				will(returnValue(responseWriter));
			}
		});

		return mockResponse;
	}

	protected HttpServletRequest createMockRequest() {
		return mockContext.mock(HttpServletRequest.class);
	}

	protected RequestDispatcher createMockDipatcher() {
		return mockContext.mock(RequestDispatcher.class);
	}

	/**
	 * Response is not empty assertion.
	 */
	public void assertResponseNotEmpty() {
		// This relies on the flush done after handle().
		assertTrue("Response is empty", getResponseBytes().length > 0);
	}

	protected byte[] getResponseBytes() {
		return responseStream.getBytes();
	}

}

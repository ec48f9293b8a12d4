/*
 * Builds the handler under test for each test and captures its response in memory. setUp creates
 * the handler from the test subclass's type argument, wraps it in a dynamic proxy, and makes a
 * fresh byte stream plus a PrintWriter over it. Mock responses from createMockResponse hand out
 * that stream and writer, so the handler's output lands in a byte buffer. After each handle call
 * through the proxy both are flushed, so getResponseBytes can then read the output.
 */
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

public abstract class BaseHttpRequestHandlerTests<T extends HttpRequestHandler> extends UnitTestBase
{
	/**
	 * Parent handler java dinamic proxy. Proxy is used to do cral tests on response handling.
	 */
	private class HandlerProxy implements InvocationHandler
	{
		private T original;
		
		public HandlerProxy(T original)
		{
			this.original = original;
		}
		
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			Object result;
			try
			{
				// If the handler throws, the exception is rethrown and the flush below is skipped.
				result = method.invoke(original, args);
			}
			catch (InvocationTargetException e)
			{
				// Hand the handler's own exception to the caller.
				throw e.getCause();
			}
			
			// The PrintWriter buffers text, so without this flush output written through getWriter
			// would not reach the byte buffer.
			if ("handle".equals(method.getName()))
			{
				responseWriter.flush();
				responseStream.flush();
			}
			
			return result;
		}
	}

	private static class ByteArrayServletOutputStream extends ServletOutputStream
	{
		private final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		
		public ByteArrayServletOutputStream()
		{
		}
		
		@Override
		public void write(int b) throws IOException
		{
			// Each byte goes only to the in-memory buffer that getBytes copies out.
			byteStream.write(b);
		}
		
		public byte[] getBytes()
		{
			return byteStream.toByteArray();
		}
	}
	
	private HttpRequestHandler handler;
	protected Mockery mockContext = new Mockery();
	private ByteArrayServletOutputStream responseStream;
	private PrintWriter responseWriter;
	
	@Override
	@Before
	protected void setUp() throws Exception
	{
		super.setUp();
		instantiateHandler();
		responseStream = new ByteArrayServletOutputStream();
		responseWriter = new PrintWriter(responseStream);
	}
	
	@Override
	@After
	protected void tearDown() throws Exception
	{
		super.tearDown();
	}

	/**
	 * Creates an instance of the actual generic handler class and wraps it in a proxy
	 * that flushes the response after each handle call.
	 */
	private void instantiateHandler()
	{
		// The direct superclass must be this class with a concrete type argument; otherwise the
		// cast below throws ClassCastException outside the try.
		Type genericSuperclass = this.getClass().getGenericSuperclass();
		ParameterizedType genericType = (ParameterizedType) genericSuperclass;
		Type[] actual = genericType.getActualTypeArguments();
		try
		{
			// Needs a concrete class with a no-argument constructor; any failure here, including a
			// non-Class type argument, ends in an Error.
			T original = ((Class<T>)actual[0]).newInstance();
			assert original != null;
			// The proxy implements only HttpRequestHandler, so getHandler's result cannot be cast
			// to T.
			handler = (HttpRequestHandler) Proxy.newProxyInstance(this.getClass().getClassLoader(), new Class[] {HttpRequestHandler.class}, new HandlerProxy(original));
			
		} catch (Exception e) {
			final String message = "Generic handler is not provided. Make sure your test has conrete non abstract HttpRequestHandler with default constructor.";
			SophieLog.fatal(message, e);
			throw new Error(message);
		}
	}

	protected final HttpRequestHandler getHandler()
	{
		return handler;
	}

	protected HttpServletResponse createMockResponse() throws IOException
	{
		final HttpServletResponse mockResponse = mockContext.mock(HttpServletResponse.class);
		mockContext.checking(new Expectations()
		{
			{
				allowing(mockResponse).getOutputStream();
				// returnValue binds the stream and writer current at this call, so call this only
				// after setUp.
				will(returnValue(responseStream));
				allowing(mockResponse).getWriter();
				will(returnValue(responseWriter));
			}
		});
		
		return mockResponse;
	}

	protected HttpServletRequest createMockRequest()
	{
		return mockContext.mock(HttpServletRequest.class);
	}

	protected RequestDispatcher createMockDipatcher()
	{
		return mockContext.mock(RequestDispatcher.class);
	}

	/**
	 * Response is not empty assertion.
	 */
	public void assertResponseNotEmpty()
	{
		// Counts only bytes flushed so far, which for writer output means after a handle call
		// through the proxy returned.
		assertTrue("Response is empty", getResponseBytes().length > 0);
	}

	protected byte[] getResponseBytes()
	{
		return responseStream.getBytes();
	}

}

/*
 * Runs a small handler against the base class's mocks and checks two things: the bytes it writes
 * come back from getResponseBytes(), and an IOException from getOutputStream reaches the caller
 * unchanged.
 */
package org.normedor.server.webapp.testing;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jmock.Expectations;
import org.normedor.server.webapp.HttpRequestHandler;

public class BytesHandlerTests extends BaseHttpRequestHandlerTests<BytesHandlerTests.BytesHandler>
{
	public static class BytesHandler implements HttpRequestHandler
	{
		@Override
		public void handle(HttpServletRequest request, HttpServletResponse response) throws IOException
		{
			// 0xFF is 255, beyond the byte range, so the cast yields -1 and covers a byte with the
			// sign bit set.
			response.getOutputStream().write(new byte[] {0, 1, (byte) 0xFF});
		}
	}

	public void testCapturesBytesWrittenToOutputStream() throws Exception
	{
		getHandler().handle(createMockRequest(), createMockResponse());

		assertTrue(Arrays.equals(new byte[] {0, 1, (byte) 0xFF}, getResponseBytes()));
	}

	public void testHandlerExceptionReachesCaller() throws Exception
	{
		final HttpServletResponse response = mockContext.mock(HttpServletResponse.class);
		final IOException failure = new IOException("stream is closed");
		mockContext.checking(new Expectations()
		{
			{
				allowing(response).getOutputStream();
				will(throwException(failure));
			}
		});

		try
		{
			getHandler().handle(createMockRequest(), response);
		}
		catch (IOException e)
		{
			// assertSame checks identity, so a wrapped or copied exception fails here.
			assertSame(failure, e);
			return;
		}
		fail("the handler's IOException did not reach the caller");
	}
}

package org.normedor.server.webapp.testing;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.normedor.server.webapp.HttpRequestHandler;

public class BytesHandlerTests extends BaseHttpRequestHandlerTests<BytesHandlerTests.BytesHandler>
{
	public static class BytesHandler implements HttpRequestHandler
	{
		@Override
		public void handle(HttpServletRequest request, HttpServletResponse response) throws IOException
		{
			response.getOutputStream().write(new byte[] {0, 1, (byte) 0xFF});
		}
	}

	public void testCapturesBytesWrittenToOutputStream() throws Exception
	{
		getHandler().handle(createMockRequest(), createMockResponse());

		assertTrue(Arrays.equals(new byte[] {0, 1, (byte) 0xFF}, getResponseBytes()));
	}
}

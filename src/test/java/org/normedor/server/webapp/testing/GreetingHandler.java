package org.normedor.server.webapp.testing;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.normedor.server.webapp.HttpRequestHandler;

/**
 * Example handler: greets the "name" parameter, or forwards to /login when it is missing.
 */
public class GreetingHandler implements HttpRequestHandler {

	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String name = request.getParameter("name");
		if (name == null) {
			request.getRequestDispatcher("/login").forward(request, response);
			return;
		}
		// Not flushed: the base class flushes after handle().
		response.getWriter().print("Hello, " + name + "!");
	}
}

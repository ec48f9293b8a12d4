package org.normedor.server.webapp;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles one Http request by writing to its response or forwarding it.
 */
public interface HttpRequestHandler {

	void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

}

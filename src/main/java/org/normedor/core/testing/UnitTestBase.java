package org.normedor.core.testing;

import junit.framework.TestCase;

/**
 * Base class of unit tests.
 */
public abstract class UnitTestBase extends TestCase {
}

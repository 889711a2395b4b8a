/*
 * Empty shared base class for tests.
 */
package im.common.testing;

public abstract class TestBase {
}

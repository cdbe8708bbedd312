/*
 * Keeps one private static Object, created when the class loads.
 */
package unnamed;

public class LockHolder {

	private static final Object lock = new Object();
}

/*
 * STAND-IN (part of the stand-in web API, see StubServer): discounted courses, the cart, consultants, and videos.
 */
package mobleapi;

public class Courses {

	static void register() {
	}
}

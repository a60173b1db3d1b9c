/*
 * STAND-IN (part of the stand-in web API, see StubServer): the Q\&A centre, course notices, contact pages.
 */
package mobleapi;

public class Answers {

	static void register() {
	}
}

/*
 * STAND-IN (part of the stand-in web API, see StubServer): the member centre, e-books, profiles, the friends lists.
 */
package mobleapi;

public class Members {

	static void register() {
	}
}

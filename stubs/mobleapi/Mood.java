/*
 * STAND-IN (part of the stand-in web API, see StubServer): the mood feed, rankings and ratings.
 */
package mobleapi;

public class Mood {

	static void register() {
	}
}

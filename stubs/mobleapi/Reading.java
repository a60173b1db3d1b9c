/*
 * STAND-IN (part of the stand-in web API, see StubServer): the reading tools: news, the daily sentence, key points, common knowledge.
 */
package mobleapi;

public class Reading {

	static void register() {
	}
}

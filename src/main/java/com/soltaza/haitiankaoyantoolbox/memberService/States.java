/*
 * Holds the State code Gson parses from replies in Tasks_.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

public class States {
	public String	State;
}

/*
 * Declares one parse method taking a context, a webpart map and a profid, returning a String.
 */
package com.jalvirex.framework.template;

import java.util.Map;

public interface WebpartParser {
	
	public String parse(Context context, Map webpart, String profid);

}

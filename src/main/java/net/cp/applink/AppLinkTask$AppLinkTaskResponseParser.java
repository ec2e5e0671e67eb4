/*
 * Pluggable hook that turns a JSON response string into an object.
 */
package net.cp.applink;

import java.io.IOException;

public interface AppLinkTask$AppLinkTaskResponseParser {
	public Object parse(String json) throws IOException;

}

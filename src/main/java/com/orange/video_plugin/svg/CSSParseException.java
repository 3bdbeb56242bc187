/*
 * A checked exception that carries only a message string, with no cause.
 */
package com.orange.video_plugin.svg;

class CSSParseException extends Exception {
	CSSParseException(String message) {
		super(message);
	}
}

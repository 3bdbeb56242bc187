package com.orange.video_plugin.svg;

/**
 * Thrown when an SVG document cannot be parsed.
 */
public class SVGParseException extends Exception {
	SVGParseException(String message) {
		super(message);
	}
}

package com.orange.video_plugin.svg;

/**
 * Holds the Box that RenderOptions' viewBox and viewport use; documents are parsed and rendered
 * by AndroidSVG.
 */
public class SVG {

	static class Box {
		float minX, minY, width, height;

		Box(float minX, float minY, float width, float height) {
			this.minX = minX;
			this.minY = minY;
			this.width = width;
			this.height = height;
		}
	}
}

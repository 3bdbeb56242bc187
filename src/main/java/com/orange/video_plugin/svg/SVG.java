package com.orange.video_plugin.svg;

import android.content.res.AssetManager;
import android.graphics.Picture;

import java.io.IOException;

/**
 * An SVG document, parsed and rendered by AndroidSVG under the names that its callers use.
 */
public class SVG {

	private final com.caverock.androidsvg.SVG svg;

	private SVG(com.caverock.androidsvg.SVG svg) {
		this.svg = svg;
	}

	/**
	 * Loads and parses the SVG asset fileName; a missing asset throws IOException.
	 */
	public static SVG a(AssetManager assetManager, String fileName) throws SVGParseException, IOException {
		try {
			return new SVG(com.caverock.androidsvg.SVG.getFromAsset(assetManager, fileName));
		} catch (com.caverock.androidsvg.SVGParseException e) {
			throw new SVGParseException(e.getMessage());
		}
	}

	/**
	 * Sets the document width.
	 */
	public void b(float width) {
		svg.setDocumentWidth(width);
	}

	/**
	 * Sets the document height.
	 */
	public void a(float height) {
		svg.setDocumentHeight(height);
	}

	/**
	 * Renders the document to a Picture of the document size.
	 */
	public Picture a() {
		return svg.renderToPicture();
	}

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

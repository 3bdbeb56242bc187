package com.orange.video_plugin.svg;

/**
 * Holds global settings to be applied during the rendering of a particular SVG document.
 *
 * Use these when you only want to render a fragment of the whole document or if you want to
 * override or augment the CSS styles in the document with your own definitions.
 */
public class RenderOptions {

	CSSParser.Ruleset         css = null;
	PreserveAspectRatio       preserveAspectRatio = null;
	String                    documentId = null;
	SVG.Box                   viewBox = null;
	String                    fragmentId = null;
	SVG.Box                   viewport = null;

	public RenderOptions()
	{
	}

	/**
	 * Copies the settings of another RenderOptions object, except the document id.
	 */
	public RenderOptions(RenderOptions other) {
		// A null other leaves every setting at its null default.
		if (other == null)
			return;

		// References are shared, so the Ruleset and Box objects are the same ones other holds.
		this.css = other.css;
		this.preserveAspectRatio = other.preserveAspectRatio;
		this.viewBox = other.viewBox;
		this.fragmentId = other.fragmentId;
		this.viewport = other.viewport;
	}

	/**
	 * Specify CSS statements that will augment or override the style definitions in the document.
	 *
	 * @param css the CSS statements to apply
	 * @return this RenderOptions object.
	 */
	public RenderOptions withCss(String css) {
		// Replaces any earlier css instead of adding to it.
		this.css = new CSSParser(CSSParser.Source.RenderOptions).parse(css);
		return this;
	}

	public boolean hasCss() {
		// Parsed css with zero rules counts as no css.
		return css != null && css.ruleCount() > 0;
	}

	public boolean hasPreserveAspectRatio() {
		return preserveAspectRatio != null;
	}

	public boolean hasFragmentId() {
		return fragmentId != null;
	}

	public boolean hasViewBox() {
		return viewBox != null;
	}

	public RenderOptions withViewport(float minX, float minY, float width, float height) {
		// Replaces any earlier viewport.
		this.viewport = new SVG.Box(minX, minY, width, height);
		return this;
	}

	public boolean hasViewport() {
		return viewport != null;
	}

	public boolean hasDocumentId() {
		return documentId != null;
	}

}

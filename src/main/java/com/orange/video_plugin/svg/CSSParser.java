package com.orange.video_plugin.svg;

/**
 * Reads CSS text into the rules that it holds: each a selector and its block.
 */
class CSSParser {

	enum Source {
		RenderOptions
	}

	/**
	 * Every source is read alike.
	 */
	CSSParser(Source source) {
	}

	/**
	 * Counts each selector followed by a block; comments and blocks without a selector are
	 * passed over.
	 */
	Ruleset parse(String css) {
		Ruleset ruleset = new Ruleset();
		String text = css.replaceAll("(?s)/\\*.*?\\*/", "");
		int start = 0;
		int open;
		while ((open = text.indexOf('{', start)) >= 0) {
			int close = text.indexOf('}', open);
			if (close < 0)
				break;
			if (text.substring(start, open).trim().length() > 0)
				ruleset.rules++;
			start = close + 1;
		}
		return ruleset;
	}

	static class Ruleset {
		private int rules;

		int ruleCount() {
			return rules;
		}
	}
}

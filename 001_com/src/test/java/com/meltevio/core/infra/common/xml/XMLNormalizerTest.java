/*
 * Checks that normalize escapes markup characters into entities without escaping entities that are
 * already present, and that deNormalize reverses it.
 */
package com.meltevio.core.infra.common.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class XMLNormalizerTest {

	@Test
	void normalizeEscapesMarkupButKeepsEntities() {
		assertEquals("a &lt;b&gt; &amp; &quot;c&quot;", XMLNormalizer.normalize("a <b> & \"c\""));
		// Existing "&amp;" and "&lt;" come out unchanged, so escaped input is never escaped twice.
		assertEquals("x &amp; y &lt;", XMLNormalizer.normalize("x &amp; y &lt;"));
		assertEquals("", XMLNormalizer.normalize(null));
		char[] text = "<a&b>".toCharArray();
		// With offset 2 and length 2, only "&b" of "<a&b>" is normalized, giving "&amp;b".
		assertEquals("&amp;b", XMLNormalizer.getInstance().normalize(text, 2, 2));
	}

	@Test
	void deNormalizeTurnsEntitiesBackIntoCharacters() {
		// "&nbsp;" decodes to a plain space.
		assertEquals("a <b> & \"c\" d", XMLNormalizer.deNormalize("a &lt;b&gt; &amp; &quot;c&quot;&nbsp;d"));
		assertEquals("1 < 2 < 3 > 0 & 4 & 5", XMLNormalizer.deNormalize("1 &lt; 2 &lt; 3 &gt; 0 &amp; 4 &amp; 5"));
		// The decoding is a single pass: "&amp;lt;" yields "&lt;", and the "&" it produces is not
		// read again.
		assertEquals("&lt; is less-than", XMLNormalizer.deNormalize("&amp;lt; is less-than"));
		String text = "if (a < b && c > \"d\")";
		assertEquals(text, XMLNormalizer.deNormalize(XMLNormalizer.normalize(text)));
	}
}

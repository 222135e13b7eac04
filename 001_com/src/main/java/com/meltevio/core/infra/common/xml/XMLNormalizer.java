package com.meltevio.core.infra.common.xml;

import com.meltevio.core.infra.common.util.KmpStringFinder;

import java.util.ArrayList;

public class XMLNormalizer {

	/**
	 * Shared instance handed out by getInstance.
	 */
	private static XMLNormalizer instance = new XMLNormalizer();

	// constants
	public static final char[] cAmp = { '&', 'a', 'm', 'p', ';' };

	public static final char[] cGreaterThan = { '&', 'g', 't', ';' };

	public static final char[] cLessThan = { '&', 'l', 't', ';' };

	public static final char[] cQuote = { '&', 'q', 'u', 'o', 't', ';' };
	
	public static final char[] cNbsp = { '&', 'n', 'b', 's', 'p', ';' };

	

	public XMLNormalizer() {
	}

	/**
	 * Returns the shared XMLNormalizer instance.
	 * 
	 * @return the XML Normalizer object
	 */
	public static XMLNormalizer getInstance() {
		return instance;
	}

	/**
	 * Normalize an input String : replaces the characters &amp;, &lt;, &gt; and
	 * &quot; with their XML entities. An '&amp;' that already starts one of the
	 * entities amp;, lt;, gt; or quot; is kept as is.
	 * 
	 * @param s
	 *            the input string
	 * @return the normalized string
	 */

	public static String normalize(String s) {
		// A null input yields an empty string.
		StringBuffer m_normalizedStrBuffer = new StringBuffer();
		int len = (s != null) ? s.length() : 0;
		for (int i = 0; i < len; i++) {
			char ch = s.charAt(i);
			switch (ch) {
			// An '&' that already begins amp;, lt;, gt; or quot; is kept, so normalizing twice
			// does not produce "&amp;amp;".
			case 38:
				// handle html special chars
				String temp = s.substring(i + 1);
				if (temp != null) {
					// keep entities that are already escaped
					if (temp.startsWith("amp;")
							|| temp.startsWith("lt;")
							|| temp.startsWith("gt;")
							|| temp.startsWith("quot;")) {

						m_normalizedStrBuffer.append(ch);
					} else {
						m_normalizedStrBuffer.append(cAmp);
					}
				} else {
					m_normalizedStrBuffer.append(cAmp);
				}
				break;

			case 60:
				m_normalizedStrBuffer.append(cLessThan);
				break;
			case 62:
				m_normalizedStrBuffer.append(cGreaterThan);
				break;
			case 34:
				m_normalizedStrBuffer.append(cQuote);
				break;
	
				
	
			default:
				m_normalizedStrBuffer.append(ch);
				break;
			}
		} // for
		return m_normalizedStrBuffer.toString();
	}

	/**
	 * Normalize a range of a char buffer : replaces the characters &amp;, &lt;,
	 * &gt; and &quot; with their XML entities. An '&amp;' that already starts one
	 * of the entities amp;, lt;, gt; or quot; is kept as is.
	 * 
	 * @param i_buf
	 *            the input buffer
	 * @param i_offset
	 *            the index of the first char to normalize
	 * @param i_len
	 *            the number of chars to normalize
	 * @return the normalized string
	 */

	public String normalize(char[] i_buf, int i_offset, int i_len) {
		// Only chars from i_offset up to i_offset + i_len are read; the entity check also stops at
		// that end.
		StringBuffer m_normalizedStrBuffer = new StringBuffer();
		int len = i_offset + i_len;
		for (int i = i_offset; i < len; i++) {
			char ch = i_buf[i];
			switch (ch) {
			// The look-ahead window ends at the range end, so an entity cut off by the range is
			// escaped again.
			case 38:
				// handle html special chars
				String temp = new String(i_buf, i + 1, len - (i + 1));
				if (temp != null) {
					// keep entities that are already escaped
					if (temp.startsWith("amp;")
							|| temp.startsWith("lt;")
							|| temp.startsWith("gt;")
							|| temp.startsWith("quot;")) {
						m_normalizedStrBuffer.append(i_buf[i]);
					} else {
						m_normalizedStrBuffer.append(cAmp);
					}
				} else {
					m_normalizedStrBuffer.append(cAmp);
				}
				break;

			case 60:
				m_normalizedStrBuffer.append(cLessThan);
				break;
			case 62:
				m_normalizedStrBuffer.append(cGreaterThan);
				break;
			case 34:
				m_normalizedStrBuffer.append(cQuote);
				break;
	
		
			default:
				m_normalizedStrBuffer.append(i_buf[i]);
				break;
			}
		} // for
		return m_normalizedStrBuffer.toString();
	}

	/**
	 * Entities are replaced in turn: &lt;, &gt;, &quot;, &nbsp; and &amp; last, so that an escaped
	 * entity such as &amp;lt; becomes &lt;. Each is searched again on the updated buffer.
	 */
	public static synchronized String deNormalize(String s) {
		int h;
		StringBuffer buffer = new StringBuffer(s);
		KmpStringFinder kmp = new KmpStringFinder();
		int pos;

		// Each replacement shrinks the buffer by length-1 chars, so the i-th match is shifted left
		// by i times that amount: with "&lt;" matches at 0 and 10, the second is replaced at
		// 10-3=7.
		ArrayList<Integer> res = kmp.KMP(new String(cLessThan), buffer.toString());
		int size = res.size();
		int differnceInSizes = cLessThan.length - 1;
		for (int i = 0; i < size; i++) {
			pos = res.get(i).intValue();
			buffer.replace(pos - i * differnceInSizes, pos - (i * differnceInSizes)
					+ 4, "<");
		}

		res = kmp.KMP(new String(cGreaterThan), buffer.toString());
		size = res.size();
		// This reuses the shrink amount from &lt;, which has the same length (4) as &gt;, so the
		// shift is 3 per earlier match.
		for (int i = 0; i < size; i++) {
			pos = res.get(i).intValue();
			buffer.replace(pos - i * differnceInSizes, pos - (i * differnceInSizes)
					+ 4, ">");
		}

		res = kmp.KMP(new String(cQuote), buffer.toString());

		size = res.size();
		h=0;
		differnceInSizes = cQuote.length - 1;
		for (int i = 0; i < size; i++) {
			pos = res.get(i).intValue();
			buffer.replace(pos - i * differnceInSizes, pos - (i * differnceInSizes)
					+ 6, "\"");

		}
		
		res = kmp.KMP(new String(cNbsp), buffer.toString());
		size = res.size();
		differnceInSizes = cNbsp.length - 1;
		// Each &nbsp; becomes a plain space, not a non-breaking character.
		for (int i = 0; i < size; i++) {
			pos = res.get(i).intValue();
			buffer.replace(pos - i * differnceInSizes, pos - (i * differnceInSizes)
					+ 6, " ");
		}
		
		res = kmp.KMP(new String(cAmp), buffer.toString());
		size = res.size();
		differnceInSizes = cAmp.length - 1;
		for (int i = 0; i < size; i++) {
			pos = res.get(i).intValue();
			buffer.replace(pos - i * differnceInSizes, pos - (i * differnceInSizes)
					+ 5, "&");
		}

		return buffer.toString();

	}

}

/*
 * Wraps the HTML 4 unescaper of Apache Commons Text, so callers get the decoded text written into
 * their own Writer instead of receiving a string.
 */
package com.PelneRix.lang;

import org.apache.commons.text.StringEscapeUtils;

import java.io.IOException;
import java.io.Writer;

/**
 * HTML entity tables; HTML40 decodes the HTML 4.0 named entities and numeric references.
 */
public class Entitys
{
	public static final Entitys HTML40 = new Entitys();

	public void unescape(Writer writer, String input) throws IOException
	{
		StringEscapeUtils.UNESCAPE_HTML4.translate(input, writer);
	}
}

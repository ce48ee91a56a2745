/* Stand-in for the AndEngine engine: attribute helpers for SAX parsing. */
package org.andengine.util;

import org.xml.sax.Attributes;

public final class SAXUtils {
	private SAXUtils() {
	}

	public static String getAttribute(Attributes pAttributes, String pName, String pDefault) {
		final String value = pAttributes.getValue(pName);
		return value != null ? value : pDefault;
	}

	public static int getIntAttributeOrThrow(Attributes pAttributes, String pName) {
		final String value = pAttributes.getValue(pName);
		if (value == null) {
			throw new IllegalArgumentException("No value found for attribute: '" + pName + "'");
		}
		return Integer.parseInt(value);
	}
}

package com.miteria.http;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small string-based XML helpers for the pollen feed. Tag names match whole names only, so "pollen"
 * does not match "pollendaten". Nothing returns null: a missing tag or property gives "" or an
 * empty list.
 */
public final class XMLManualParser {

	// attribute text of a tag, quoted values may hold '>'
	private static final String ATTRIBUTES = "((?:[^>\"']|\"[^\"]*\"|'[^']*')*)";

	private XMLManualParser() {
	}

	/**
	 * Content between the first start tag of aTag and its end tag; "" for a self-closing tag.
	 */
	public static String getTagValue(String aTag, String aXml) {
		ArrayList<String> values = getContents(aTag, aXml, true);
		return values.size() > 0 ? values.get(0) : "";
	}

	/**
	 * Value of aProperty in the first start tag of aTag.
	 */
	public static String getTagPropertyValue(String aTag, String aProperty, String aXml) {
		Matcher matcher = startTagPattern(aTag).matcher(aXml);
		if (matcher.find()) {
			return getPropertyValue(aProperty, matcher.group(1));
		}
		return "";
	}

	/**
	 * Content of the first aTag element, whatever properties its start tag carries.
	 */
	public static String getTagWithPropertyValue(String aTag, String aXml) {
		return getTagValue(aTag, aXml);
	}

	/**
	 * Contents of every aTag element, in document order.
	 */
	public static ArrayList<String> getMultipleTagWithPropertyList(String aTag, String aXml) {
		return getContents(aTag, aXml, false);
	}

	/**
	 * Value of aProperty in every aTag start tag, in document order; "" where a tag lacks it.
	 */
	public static ArrayList<String> getPorpertyListValues(String aTag, String aProperty, String aXml) {
		ArrayList<String> values = new ArrayList<String>();
		Matcher matcher = startTagPattern(aTag).matcher(aXml);
		while (matcher.find()) {
			values.add(getPropertyValue(aProperty, matcher.group(1)));
		}
		return values;
	}

	private static Pattern startTagPattern(String aTag) {
		return Pattern.compile("<" + Pattern.quote(aTag) + "(?=[\\s/>])" + ATTRIBUTES + ">");
	}

	private static ArrayList<String> getContents(String aTag, String aXml, boolean firstOnly) {
		ArrayList<String> contents = new ArrayList<String>();
		// start tags (group 1 empty) and end tags (group 1 "/") of aTag
		Matcher matcher = Pattern.compile("<(/?)" + Pattern.quote(aTag) + "(?=[\\s/>])" + ATTRIBUTES + ">").matcher(aXml);
		int depth = 0;
		int contentStart = 0;
		while (matcher.find()) {
			boolean isEndTag = matcher.group(1).length() > 0;
			boolean isSelfClosing = !isEndTag && matcher.group(2).trim().endsWith("/");
			if (isEndTag) {
				if (depth == 0) {
					continue;
				}
				depth--;
				if (depth == 0) {
					contents.add(aXml.substring(contentStart, matcher.start()));
					if (firstOnly) break;
				}
			} else if (isSelfClosing) {
				if (depth == 0) {
					contents.add("");
					if (firstOnly) break;
				}
			} else {
				if (depth == 0) {
					contentStart = matcher.end();
				}
				depth++;
			}
		}
		return contents;
	}

	private static String getPropertyValue(String aProperty, String aAttributes) {
		Matcher matcher = Pattern.compile("(?:^|\\s)" + Pattern.quote(aProperty) + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')").matcher(aAttributes);
		if (matcher.find()) {
			String value = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
			return decodeEntities(value);
		}
		return "";
	}

	private static String decodeEntities(String aValue) {
		if (aValue.indexOf('&') < 0) {
			return aValue;
		}
		StringBuffer result = new StringBuffer();
		Matcher matcher = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|amp|lt|gt|quot|apos);").matcher(aValue);
		while (matcher.find()) {
			String entity = matcher.group(1);
			String replacement;
			if (entity.startsWith("#x")) {
				replacement = new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
			} else if (entity.startsWith("#")) {
				replacement = new String(Character.toChars(Integer.parseInt(entity.substring(1))));
			} else if (entity.equals("amp")) {
				replacement = "&";
			} else if (entity.equals("lt")) {
				replacement = "<";
			} else if (entity.equals("gt")) {
				replacement = ">";
			} else if (entity.equals("quot")) {
				replacement = "\"";
			} else {
				replacement = "'";
			}
			matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(result);
		return result.toString();
	}
}

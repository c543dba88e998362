package com.adventnet.me.opmanager.util;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;

/** Replaces text in a file. */
public class FindAndReplaceStrings {

	/** when set, the search text is a regular expression */
	public static boolean useRegex = false;

	public static void replaceString(String fileName, String searchText, String replaceText) throws Exception {
		Path file = Path.of(fileName);
		String content = Files.readString(file);
		if (useRegex) {
			content = content.replaceAll(searchText, Matcher.quoteReplacement(replaceText));
		} else {
			content = content.replace(searchText, replaceText);
		}
		Files.writeString(file, content);
	}
}

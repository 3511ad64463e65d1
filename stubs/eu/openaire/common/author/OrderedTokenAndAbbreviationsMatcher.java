/*
 * Stand-in for the outside author-matching library, which no registry serves. It holds only the
 * member that the propagation job calls.
 */
package eu.openaire.common.author;

import java.util.regex.Pattern;

public class OrderedTokenAndAbbreviationsMatcher {

	/** Splits a name into its word tokens at white space and punctuation. */
	public static final Pattern SPLIT_REGEX = Pattern.compile("[\\s\\p{Punct}]+");
}

/*
 * Feeds LocalStrings text from a StringReader in place of its file, with the language and country
 * set in Messages first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import org.junit.Test;

// LocalStrings' rules, on text of the test's own
public class StringsTest {

	private static LocalStrings parse(String language, String country, String text) {
		Messages.language = language;
		Messages.country = country;
		LocalStrings strings = new LocalStrings(null, language);
		strings.reader = new StringReader(text);
		strings.load();
		return strings;
	}

	@Test
	public void continuedLinesAndComments() {
		// A continued line keeps the space before the backslash, adds a newline and drops the next
		// line's indent and trailing space; a # after a value is kept.
		LocalStrings strings = parse("en", null, "# a comment\n! another = not a key\n  A = one \\\n   two \nB=x # kept\nno key here\n");
		assertEquals("one \ntwo", strings.get("A"));
		assertEquals("x # kept", strings.get("B"));
		assertNull(strings.get("another"));
	}

	@Test
	public void languageAndCountrySuffixesComeFirstThenTheBareKey() {
		String text = "K=bare\nK_de=german\nK_en=english\nK_en_GB=british\nK_en_US=american\nL=only bare\n";
		// Lookup tries K_en_GB, then K_en, then K; K_de and K_en_US are not found by their own
		// names.
		LocalStrings strings = parse("en", "GB", text);
		assertEquals("british", strings.get("K"));
		assertEquals("only bare", strings.get("L"));
		assertNull(strings.get("K_de"));
		assertNull(strings.get("K_en_US"));
		assertEquals("english", parse("en", null, text).get("K"));
		assertEquals("bare", parse("fr", "FR", text).get("K"));
	}
}

/*
 * Starts the MIDlet with no default language, picks the menu's only item with FIRE, then checks
 * that the English strings are loaded and that the item list is cleared.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

// Without NAMCO-DEFAULT-LANGUAGE the MIDlet asks for a language first.
public class LanguageTest {

	@Test
	public void languageMenuLoadsTheChosenStringsThenTheTitle() {
		Host.start("src/test/resources/nolanguage.jad");
		Host.waitFor("the language menu", () -> Menu.items[0] != null);
		assertEquals(0, Settings.screenState);
		assertArrayEquals(new String[]{"ENGLISH"}, Menu.items[0]);
		// No strings table exists before a language is picked.
		assertNull(MainCanvas.strings);
		Host.press(Host.FIRE);
		Host.awaitTitle();
		assertEquals("en", Messages.language);
		assertEquals("PRESS SELECT", Messages.pressCenterText);
		assertNull(Menu.items[0]);
	}
}

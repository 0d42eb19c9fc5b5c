/*
 * Loads localized text from the /local.txt resource, a key=value list in which a key may carry a
 * _language or _language_country suffix. The constructor opens a reader, UTF-8 for ja and zh and
 * ISO 8859-1 otherwise. load must run next, since it fills the table and closes the stream, and
 * get then picks the most specific variant of a key.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class LocalStrings {
	private final Messages owner;
	Hashtable table;
	InputStream input;
	Reader reader;

	public LocalStrings(Messages owner, String language) {
		this.owner = owner;
		table = null;

		try {
			input = getClass().getResourceAsStream("/local.txt");
			if(language.equals("ja") || language.equals("zh")) {
				reader = new InputStreamReader(input, "UTF-8");
			} else {
				try {
					reader = new InputStreamReader(input, "ISO8859-1");
				} catch(UnsupportedEncodingException e) {
					reader = new InputStreamReader(input, "ISO8859_1");
				}
			}
		} catch(Exception e) {
		}
	}

	/**
	 * Requires load to have run, since table is null until then. For key Loading with language ja
	 * and country JP, it tries Loading_ja_JP, then Loading_ja, then Loading.
	 */
	public String get(String key) {
		String value;

		// Locale key in highest priority
		value = (String) table.get(new StringBuffer().append(key).append('_').append(Messages.language).append('_').append(Messages.country).toString());
		if(value != null) {
		   return value;
		}

		// Language key in lower priority
		value = (String) table.get(new StringBuffer().append(key).append('_').append(Messages.language).toString());
		if(value != null) {
		   return value;
		}

		// No locale or language, load without suffix
		return (String) table.get(key);
	}

	public void load() {
		// t holds the index in p of the last non-blank character, so trailing blanks are cut when
		// a line ends; -1 means nothing significant has been read yet.
		int c, t = -1;
    	table = new Hashtable(50);

		try {
			String line, key, locale, value;
			StringBuffer p = new StringBuffer();

			do {
				c = reader.read();
				switch(c) {
					// End of stream is handled like a newline, so a last line without one is still
					// stored.
					case -1:
					case '\n':
						// A line ending in a backslash continues on the next one, and the
						// backslash becomes a newline kept in the value.
						if(t >= 0 && p.charAt(t) == '\\') {
							p.setCharAt(t,'\n');
							p.setLength(t + 1);
						} else {
							p.setLength(t + 1);
							line = p.toString();

							if((t = line.indexOf('=')) == -1) {
								p.setLength(0);
								t = -1;
								break;
							} else {
								key = line.substring(0, t).trim();
								if((t = key.indexOf('_')) != -1) {
									locale = key.substring(t + 1);
									// Skip entries whose suffix is not the current language or language_country
									if(locale.indexOf('_') != -1 ? !locale.equals(Messages.language + '_' + Messages.country) : !locale.equals(Messages.language)) {
										t = -1;
										p.setLength(0);
										break;
									}
								}
								value = line.substring(line.indexOf('=') + 1).trim();
								table.put(key, value);
								t = -1;
								p.setLength(0);
							}
						}
						break;
					case '!':
					case '#':
						// A # or ! that opens a line discards everything up to and including its
						// newline.
						if(p.length() != 0 && p.charAt(t) != '\n') {
							t = p.length();
							p.append((char) c);
						} else {
							while((c = reader.read()) != -1) {
								if(c == '\n') {
									break;
								}
							}
						}
						break;
    				case '\r':
					case ' ':
					case '\t':
						// Blanks are dropped at the start of a line and after a continuation.
						if(p.length() > 0 && p.charAt(t) != '\n') {
							p.append((char) c);
						}
						break;
					default:
						t = p.length();
						p.append((char) c);
						break;
				}
			} while(c != -1);
			input.close();
		} catch (Exception e) {
		}
	}
}

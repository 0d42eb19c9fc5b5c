/*
 * Parses a language tag into the shared language and country fields, loads the matching strings
 * through LocalStrings, and writes them into static text tables of the menu, option, record, panel
 * and canvas classes. All results are static, so the constructor has to run before any of those
 * tables are drawn, and a second run overwrites them. Several slots share one array or one Command
 * object, so changing one changes the others.
 */
import javax.microedition.lcdui.Command;

public class Messages {

	static boolean latinText = true;
	protected static String language;
	protected static String country;

	public static String loadingText;
	public static String pressCenterText;
	public static String timeTrialHeader;
	public static String bestLapText;
	public static String newGameText;
	public static String winnerText;
	public static String pausedText;
	public static String startText;

	/**
	 * Only the argument is lowercased; language itself is lowercased only when the tag held a
	 * hyphen.
	 */
	public static boolean isLanguage(String locale) {
		return language.equals(locale.toLowerCase());
	}

	private String[] splitLines(String value) {
		if (value == null) {
			return null;
		}
		int i = -1;
		int p = 1;
		// Counts newline characters: n newlines give n+1 lines. For example, "a\nb\n"
		// gives {"a","b",""}.
		while ((i = value.indexOf('\n', i + 1)) != -1) {
			p++;
		}

		String[] lines = new String[p];
		i = 0;
		// Each pass takes the text from i up to the next newline; the last element then takes
		// whatever follows the final newline.
		for (p = 0; p < lines.length - 1; p++) {
			int ip = i;
			i = value.indexOf('\n', i);
			lines[p] = value.substring(ip, i);
			i++;
		}
		lines[lines.length - 1] = value.substring(i);
		return lines;
	}

	public Messages(String lang) {
		// A null lang keeps the language and country from an earlier run, and language must then
		// already be set for the checks below.
		if (lang != null) {
			// For en-US, language is en and country is US; for zh-Hant-TW, the part after the
			// second hyphen, TW, becomes country. Without a hyphen the whole tag is the language
			// and country keeps its old value.
			int ci = lang.indexOf('-');
			if (ci != -1) {
				// Set ISO 639 Alpha-2 or Alpha-3 language codes along with ISO 3166 country code
				language = lang.substring(0, ci).toLowerCase();
				String ln = lang.substring(ci + 1);
				ci = ln.indexOf('-');
				if (ci == -1) {
					country = ln;
				} else {
					country = ln.substring(ci + 1);
				}
			} else {
				language = lang;
			}
		}

		if (language.equals("ja") || language.equals("zh")) {
			latinText = false;
		}

		LocalStrings strings = new LocalStrings(this, language);
		strings.load();

		loadingText = strings.get("Loading");
		pressCenterText = strings.get("PressCenter");
		timeTrialHeader = strings.get("StrTimeTrialRecords");
		bestLapText = strings.get("StrBestLap");
		newGameText = strings.get("StrNewGameSetup");
		winnerText = new StringBuffer().append("** ").append(strings.get("StrWinner")).append(" **").toString();
		pausedText = strings.get("StrPaused");
		startText = strings.get("StrStartGame");

		Panel.pages = new String[3][];
		Panel.pages[0] = splitLines(strings.get("HelpText1"));
		// One descending pass fills the six-entry tables and, guarded by their lengths, the
		// shorter car label and pause menu tables; the rank names also set the widest name used by
		// RecordBoard.
		for (int i = 5; i >= 0; i--) {
			RecordBoard.rankNames[i] = strings.get(new StringBuffer().append("StrRank").append(i + 1).toString());
			int len = RecordBoard.rankNames[i].length();
			if (len > RecordBoard.maxNameLength) {
				RecordBoard.maxNameLength = len;
			}
			OptionMenu.titles[i] = strings.get(new StringBuffer().append("StrSettings").append(i + 1).toString());

			String prefix = strings.get(new StringBuffer().append("StrSettingsControl-D-").append(i + 1).toString());
			// Pads each control label to nine characters plus a space, so for Up the prefix is Up
			// and eight blanks; a label longer than nine characters makes substring throw.
			prefix = new StringBuffer().append(prefix).append("         ".substring(prefix.length())).append(' ').toString();
			OptionMenu.optionHelp[0][i] = new StringBuffer().append(prefix).append(OptionMenu.optionHelp[0][i]).toString();
			OptionMenu.optionHelp[1][i] = new StringBuffer().append(prefix).append(OptionMenu.optionHelp[1][i]).toString();
			OptionMenu.optionHelp[2][i] = new StringBuffer().append(prefix).append(OptionMenu.optionHelp[2][i]).toString();
			// Rows 1 and 2 get one key per value, while row 3 builds each value from a shared
			// prefix and a letter, A for the first entry, B for the next.
			if (i > 0 && i < 4) {
				for (int j = OptionMenu.optionLabels[i].length - 1; j >= 0; j--) {
					if (i != 3) {
						OptionMenu.optionLabels[i][j] = strings.get(new StringBuffer().append("StrSettings").append(i + 1).append('-').append(j + 1).toString());
					} else {
						OptionMenu.optionLabels[i][j] = new StringBuffer().append(strings.get(new StringBuffer().append("StrSettings").append(i + 1).append("-Pre").toString())).append(' ').append((char) ('A' + j)).toString();
					}
				}
			}
			if (i < OptionMenu.carLabels.length) {
				OptionMenu.carLabels[i] = strings.get(new StringBuffer().append("StrSettingsCar-D-").append(i + 1).toString());
			}
			if (i < MainCanvas.menuItems.length) {
				MainCanvas.menuItems[i] = strings.get(new StringBuffer().append("StrPauseMenuItem").append(i + 1).toString());
			}
		}
		// Rows 4 and 5 share the same on and off text.
		OptionMenu.optionLabels[4][0] = OptionMenu.optionLabels[5][0] = strings.get("StrOn");
		OptionMenu.optionLabels[4][1] = OptionMenu.optionLabels[5][1] = strings.get("StrOff");
		OptionMenu.courseNames[0] = new String[3];
		OptionMenu.courseNames[1] = new String[3];
		OptionMenu.courseNames[2] = new String[3];
		OptionMenu.courseNames[3] = new String[3];

		OptionMenu.courseNames[0][0] = OptionMenu.courseNames[1][0] = strings.get("StrNormalCourse");
		OptionMenu.courseNames[2][0] = OptionMenu.courseNames[3][0] = strings.get("StrLongCourse");

		String lapsPre = strings.get("StrRaceXLapsPre");
		String lapsPost = strings.get("StrRaceXLapsPost");
		// The blank after the prefix is added only when the prefix is not empty, so with an empty
		// prefix and the postfix Laps the text is 2 Laps.
		if (!lapsPre.equals("")) {
			lapsPre = new StringBuffer().append(lapsPre).append(' ').toString();
		}
		OptionMenu.courseNames[0][1] = new StringBuffer().append(lapsPre).append("2 ").append(lapsPost).toString();
		OptionMenu.courseNames[1][1] = OptionMenu.courseNames[2][1] = OptionMenu.courseNames[3][1] = new StringBuffer().append(lapsPre).append("3 ").append(lapsPost).toString();

		String speedPre = strings.get("StrMaxSpeedPre");
		String speedPost = strings.get("StrMaxSpeedPost");
		OptionMenu.courseNames[0][2] = new StringBuffer().append(speedPre).append(" 160").append(speedPost).toString();
		OptionMenu.courseNames[1][2] = OptionMenu.courseNames[2][2] = new StringBuffer().append(speedPre).append(" 200").append(speedPost).toString();
		OptionMenu.courseNames[3][2] = new StringBuffer().append(speedPre).append(" 220").append(speedPost).toString();

		// maxLabelLen becomes the longest label over every row, car names included, and OptionMenu
		// uses it to place the arrows around the value.
		OptionMenu.maxLabelLen = 0;
		for (int i = OptionMenu.optionLabels.length - 1; i >= 0; i--) {
			for (int j = OptionMenu.optionLabels[i].length - 1; j >= 0; j--) {
				int len = OptionMenu.optionLabels[i][j].length();
				if (len > OptionMenu.maxLabelLen) {
					OptionMenu.maxLabelLen = len;
				}
			}
		}

		// Headings 0 and 1 are the same array, and items 4 reuses the yes/no array of items 3.
		Menu.headings[1] = new String[1];
		Menu.headings[0] = Menu.headings[1];
		Menu.headings[3] = new String[2];
		Menu.headings[4] = new String[2];
		Menu.headings[1][0] = strings.get("StrMenuHeading");
		Menu.headings[3][0] = strings.get("StrTitleReturnConfirm1");
		Menu.headings[3][1] = strings.get("StrTitleReturnConfirm2");
		Menu.headings[4][0] = strings.get("StrQuitGameConfirm1");
		Menu.headings[4][1] = strings.get("StrQuitGameConfirm2");

		Menu.items[1] = new String[4];
		Menu.items[2] = new String[3];
		Menu.items[3] = new String[2];
		Menu.items[4] = Menu.items[3];

		Menu.items[1][1] = Menu.items[2][1] = strings.get("StrMenuItemHelp");
		Menu.items[1][2] = strings.get("StrMenuItemAbout");
		Menu.items[1][3] = strings.get("StrMenuItemRecords");
		Menu.items[1][0] = Menu.items[2][0] = OptionMenu.titles[3];
		Menu.items[2][2] = strings.get("StrMenuItemTitle");

		Menu.items[3][0] = strings.get("StrYes");
		Menu.items[3][1] = strings.get("StrNo");

		// One empty-labelled Command fills all three of these slots.
		MainCanvas.leftCommands[0] = MainCanvas.rightCommands[0] = MainCanvas.rightCommands[4] = new Command("", Command.SCREEN, 1);
		MainCanvas.leftCommands[1] = new Command(strings.get("SoftkeyEnd"), Command.SCREEN, 1);

		// Menu soft key
		MainCanvas.rightCommands[1] = new Command(strings.get("SoftkeyMenu"), Command.SCREEN, 1);
		// Back
		MainCanvas.leftCommands[2] = MainCanvas.leftCommands[4] = new Command(strings.get("SoftkeyBack"), Command.SCREEN, 1);
		// Help
		MainCanvas.rightCommands[2] = new Command(Menu.items[1][1], Command.SCREEN, 1);

		// Pause soft key
		MainCanvas.leftCommands[3] = new Command(strings.get("SoftkeyPause"), Command.SCREEN, 1);
		// View soft key
		MainCanvas.rightCommands[3] = new Command(strings.get("SoftkeyView"), Command.SCREEN, 1);

		// Help screen titles
		Panel.headers = new String[3];
		Panel.headers[0] = Menu.items[1][1];
		Panel.headers[1] = "";

		Panel.pages[1] = new String[6];
		Panel.pages[1][2] = "";
		Panel.pages[1][1] = Panel.pages[1][0] = "";
		// The second line of page 1 is rebuilt from the About menu text.
		Panel.pages[1][1] = new StringBuffer().append("%C%[").append(Menu.items[1][2]).append(']').toString();

		strings = null;
	}
}

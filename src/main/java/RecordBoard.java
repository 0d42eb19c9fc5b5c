/*
 * Keeps the six record times in Settings.records in ascending order and draws them as a ranked
 * table, with the best lap below.
 */
import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Graphics;

public class RecordBoard {

	static int maxNameLength;
	static final String[] rankNames = new String[6];

	/**
	 * A score equal to or above the last entry is rejected. Otherwise it goes after any equal
	 * times, the rest shift down and the last is dropped: inserting 25 into 10,20,30,40,50,60
	 * gives 10,20,25,30,40,50.
	 */
	public static boolean insertScore(int score) {
		if (Settings.records[5] <= score) {
			return false;
		}
		int pos;
		for (pos = 0; pos < 6 && Settings.records[pos] <= score; pos++);
		for (int i = 5; i > pos; i--) {
			Settings.records[i] = Settings.records[i - 1];
		}
		Settings.records[pos] = score;
		return true;
	}

	public static void drawRecords(Graphics g, Graphics3D g3d) {
		int length, sx, sy = (MainCanvas.height - 80 - 12) >> 1;

		length = Messages.timeTrialHeader.length();
		TextDraw.drawTextColored(g, g3d, (MainCanvas.width - (length << 3)) >> 1, sy, 0xFFFF80, Messages.timeTrialHeader);
		sy += 16;

		for (int i = 0; i < 6; i++) {
			// Names and times share one column start, centred for the widest name plus nine
			// characters.
			sx = (MainCanvas.width - ((maxNameLength + 9) << 3)) >> 1;
			TextDraw.drawTextColored(g, g3d, sx, sy, 0x4080E0, rankNames[i]);
			sx += (maxNameLength + 1) << 3;
			TextDraw.drawTime(g, sx, sy, Settings.records[i]);
			sy += 10;
		}

		sy += 8;
		length = Messages.bestLapText.length();
		sx = (MainCanvas.width - ((length + 9) << 3)) >> 1;
		TextDraw.drawTextColored(g, g3d, sx, sy, 0xFF8000, Messages.bestLapText);
		sx += (length + 1) << 3;
		g3d.bind(g);
		try {
			TextDraw.drawPanel(g3d, 1, 0x7F007F, sx, sy, 64, 8);
		} catch (Exception ex) {}
		g3d.release(g);
		TextDraw.drawTime(g, sx, sy, Settings.bestLaps[3]);
		g3d.bind(g);
		try {
			TextDraw.drawPanel(g3d, 2, 0x7F007F, sx, sy, 64, 8);
		} catch (Exception ex) {}
		g3d.release(g);
	}
}

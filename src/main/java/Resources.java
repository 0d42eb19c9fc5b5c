import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

// The saved choices and records: one record in the RecordStore, packed by apply, written by
// refresh and read back into Settings by load.
public class Resources {

	static final String STORE = "RidgeSettings";
	// car, mode, course, controlLayout, soundSetting, vibrateSetting, language, unlocked, flags,
	// then the six records and the four best laps, each an int
	private static final int SIZE = (9 + 6 + 4) * 4;
	private static byte[] data;

	// A missing or damaged record leaves the defaults.
	public static void load() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			try {
				if (store.getNumRecords() > 0) {
					unpack(store.getRecord(1));
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	private static void unpack(byte[] record) throws IOException {
		if ((record == null) || (record.length != SIZE)) {
			return;
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
		Settings.car = in.readInt();
		Settings.mode = in.readInt();
		Settings.course = in.readInt();
		Settings.controlLayout = in.readInt();
		Settings.soundSetting = in.readInt();
		Settings.vibrateSetting = in.readInt();
		Settings.language = in.readInt();
		Settings.unlocked = in.readInt();
		Settings.flags = in.readInt();
		for (int i = 0; i < 6; i++) {
			Settings.records[i] = in.readInt();
		}
		for (int i = 0; i < 4; i++) {
			Settings.bestLaps[i] = in.readInt();
		}
	}

	public static void apply() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(SIZE);
		DataOutputStream out = new DataOutputStream(bytes);
		int[] values = {Settings.car, Settings.mode, Settings.course, Settings.controlLayout, Settings.soundSetting,
				Settings.vibrateSetting, Settings.language, Settings.unlocked, Settings.flags};
		try {
			for (int i = 0; i < values.length; i++) {
				out.writeInt(values[i]);
			}
			for (int i = 0; i < 6; i++) {
				out.writeInt(Settings.records[i]);
			}
			for (int i = 0; i < 4; i++) {
				out.writeInt(Settings.bestLaps[i]);
			}
		} catch (IOException e) {
		}
		data = bytes.toByteArray();
	}

	// Writes what apply packed; a store that cannot be written keeps the last saved record.
	public static void refresh() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			try {
				if (store.getNumRecords() > 0) {
					store.setRecord(1, data, 0, data.length);
				} else {
					store.addRecord(data, 0, data.length);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}
}

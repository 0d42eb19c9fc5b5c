import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// The SoundPlayer on MMAPI. A sound whose player cannot be made or started (no file, no audio
// device) is skipped, so the game goes on silent.
public class SoundEngine implements SoundPlayer {

	// The arrays given to load, by sound id:
	// fileNames: the resource, .wav an effect and .mid a tune; null plays nothing.
	// types: 0 for every sound, a resource file whose content type its ending gives.
	// indices: the volume, 3 full and 2 softer (the menu clicks), where the player has a volume.
	// flags: 0 a tune that loops until it is stopped (16 the setup's, 17 the race's), 1 played once.
	private final boolean effects, music;
	private Player[] players = new Player[0];
	private int[] flags;
	private boolean[] resumable = new boolean[0];
	private boolean enabled = true;
	private int pending;

	// Whether the effects (.wav) and the tunes (.mid) are played at all
	SoundEngine(boolean effects, boolean music) {
		this.effects = effects;
		this.music = music;
	}

	public void load(String[] fileNames, int[] types, final int[] indices, int[] flags) {
		players = new Player[fileNames.length];
		resumable = new boolean[fileNames.length];
		this.flags = flags;
		for (int i = 0; i < fileNames.length; i++) {
			final String name = fileNames[i];
			if ((name == null) || !(name.endsWith(".wav") ? effects : music)) {
				continue;
			}
			final int id = i;
			synchronized (this) {
				pending++;
			}
			Loader.add(new Runnable() {
				public void run() {
					Player player = create(name, indices[id]);
					synchronized (SoundEngine.this) {
						players[id] = player;
						pending--;
					}
				}
			});
		}
	}

	private Player create(String name, int volume) {
		try {
			InputStream in = getClass().getResourceAsStream("/" + name);
			Player player = Manager.createPlayer(in, name.endsWith(".wav") ? "audio/x-wav" : "audio/midi");
			player.realize();
			player.prefetch();
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(volume * 100 / 3);
			}
			return player;
		} catch (Exception e) {
			return null;
		}
	}

	public synchronized int pendingLoads() {
		return pending;
	}

	public synchronized void play(int id, boolean restart) {
		Player player = players[id];
		if (!enabled || (player == null)) {
			return;
		}
		try {
			if (player.getState() == Player.STARTED) {
				if (!restart) {
					return;
				}
				player.stop();
			}
			player.setMediaTime(0);
			player.setLoopCount(flags[id] == 0 ? -1 : 1);
			player.start();
		} catch (Exception e) {
			players[id] = null;
		}
	}

	public synchronized void stop(int id) {
		resumable[id] = false;
		try {
			if (players[id] != null) {
				players[id].stop();
			}
		} catch (Exception e) {
		}
	}

	public synchronized void stopAll() {
		for (int i = 0; i < players.length; i++) {
			stop(i);
		}
	}

	// Stops what plays, remembering the tunes, so that resume starts them again.
	public synchronized void pause() {
		for (int i = 0; i < players.length; i++) {
			boolean playing = (players[i] != null) && (players[i].getState() == Player.STARTED);
			stop(i);
			resumable[i] = playing && (flags[i] == 0);
		}
	}

	public synchronized void resume() {
		for (int i = 0; i < players.length; i++) {
			if (resumable[i]) {
				resumable[i] = false;
				play(i, false);
			}
		}
	}

	public synchronized void enable() {
		enabled = true;
	}

	public synchronized void disable() {
		enabled = false;
		stopAll();
	}
}

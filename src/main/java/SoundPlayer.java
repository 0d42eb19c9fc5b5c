// The game's sound, by id: effects and tunes loaded in the background, played, paused and muted.
public interface SoundPlayer {

	void load(String[] fileNames, int[] types, int[] indices, int[] flags);

	int pendingLoads();

	void play(int id, boolean restart);

	void stop(int id);

	void stopAll();

	void pause();

	void resume();

	void enable();

	void disable();
}

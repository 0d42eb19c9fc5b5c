/*
 * Builds a SoundEngine on its own with 19 sound slots, of which only four are named, and checks
 * the pending-load count and which players are started after disable, pause and resume.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assume.assumeNotNull;

import java.util.concurrent.CountDownLatch;

import javax.microedition.media.Player;

import org.junit.Test;

// SoundEngine's rules: the loads still pending, and what disable, pause and resume leave playing.
public class SoundTest {

	private static SoundEngine loaded(boolean effects, boolean music) {
		SoundEngine engine = new SoundEngine(effects, music);
		// Slots 5 and 6 are the effects, 16 and 18 the tunes; only 18 has flag 1, and the second
		// test expects it, unlike 16, to stay stopped on resume.
		String[] names = new String[19];
		names[5] = "5.wav";
		names[6] = "6.wav";
		names[16] = "16.mid";
		names[18] = "18.mid";
		int[] flags = new int[19];
		flags[18] = 1;
		engine.load(names, new int[19], new int[19], flags);
		return engine;
	}

	@Test
	public void pendingLoadsCountsTheFilesNotLoadedYet() {
		Loader.start();
		CountDownLatch hold = new CountDownLatch(1);
		// The added task waits on the latch, and the test expects the count to stay at 2 until the
		// latch is released.
		Loader.add(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		SoundEngine engine = loaded(true, false);
		assertEquals("the two effects, no tunes", 2, engine.pendingLoads());
		hold.countDown();
		Host.waitFor("the loads", () -> engine.pendingLoads() == 0);
	}

	@Test
	public void disabledPlaysNothingAndPauseResumesOnlyTheTunes() throws Exception {
		Loader.start();
		SoundEngine engine = loaded(false, true);
		Host.waitFor("the loads", () -> engine.pendingLoads() == 0);
		// Where no player could be made for a tune, the test is skipped rather than failed.
		assumeNotNull(Host.player(engine, 16), Host.player(engine, 18));
		engine.disable();
		engine.play(16, true);
		assertNotEquals(Player.STARTED, Host.player(engine, 16).getState());
		engine.enable();
		engine.play(16, true);
		engine.play(18, true);
		assertEquals(Player.STARTED, Host.player(engine, 16).getState());
		engine.pause();
		assertNotEquals(Player.STARTED, Host.player(engine, 16).getState());
		engine.resume();
		assertEquals(Player.STARTED, Host.player(engine, 16).getState());
		assertNotEquals("a sound played once is not resumed", Player.STARTED, Host.player(engine, 18).getState());
		engine.disable();
		assertNotEquals(Player.STARTED, Host.player(engine, 16).getState());
	}
}

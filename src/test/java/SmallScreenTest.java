import static org.junit.Assert.assertEquals;

import org.junit.Test;

// A device smaller than 240x320: the canvas, shown full-screen, loads at the device's size.
public class SmallScreenTest {

	@Test
	public void aSmallerDeviceLoadsToTheTitle() {
		Host.start("ridge.jad", "176", "208");
		Host.awaitTitle();
		assertEquals(208, MainCanvas.instance.getHeight());
	}
}

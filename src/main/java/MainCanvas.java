/*
 * Runs the game on the canvas's own thread and draws every screen of it. run() waits until the
 * canvas is shown, works out a centred 3D clip band above an 8-pixel soft key bar, and loads
 * resources while a progress bar is painted. It then loops: it reads keys, advances a state
 * machine held in Settings.screenState, repaints, and adjusts frame skip and wait from measured
 * frame times. paint() draws whichever state is current, using the same static fields the loop
 * updates. Key events collect bits in title.keys; the overridden command methods keep commands in
 * title.commands, whose first and last entries act as the left and right soft keys.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.util.NoSuchElementException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class MainCanvas extends GameCanvas implements Runnable 
{
	public static Font font= Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
	        Font.SIZE_MEDIUM);
	/**
	 * Both fields refer to the same Font object.
	 */
	public static Font defaultFont= font; 
	/**
	 * Time at which the previous rendered frame finished its wait; showNotify resets it so time
	 * spent hidden is not counted as frame time.
	 */
	long lastTime;
	/**
	 * Frame budget in milliseconds, indexed by frameSkip - 1: skip 1 gives 33, skip 2 gives 66,
	 * skip 3 gives 100.
	 */
	final int[] frameTimes= {33,66,100};
	/**
	 * Net count of frames faster than the next lower budget (down) or slower than the current one
	 * (up); past -5 or +5 it changes frameSkip by one.
	 */
	int frameDrift;

	public static Ridge midlet= null;
	public static MainCanvas instance;
	public static Messages strings;
	public static SoundPlayer sound;
	/**
	 * Holds the raw key bits and the command vector that soft key handling and drawing read.
	 */
	TitleScreen title= new TitleScreen(this);
	/**
	 * Set by showNotify; run() spins on it twice before it continues.
	 */
	private static boolean started= false;

	public static int width, height;
	static int centerX, clipCenterX, centerY, lookY;

	/**
	 * A clipNear of -1 or a clipHeight of 0 means no app property set them, and run() then fills
	 * in defaults.
	 */
	public static int clipX, clipTop, clipWidth, clipHeight, clipNear= -1;

	/**
	 * fadeColor fills the 3D band in states 5 and 6; clearPending is the number of coming paints
	 * that first clear the whole screen to bgColor.
	 */
	public static int fadeColor, clearPending= 1;

	/**
	 * keyState holds the bits down now; keyPressed holds only those that went down since the
	 * previous readInput.
	 */
	public static int keyState, keyPressed;

	/**
	 * After each rendered frame this is 100000 divided by its milliseconds, so 40 ms gives 2500;
	 * the last four values go round-robin into frameSamples.
	 */
	public static long frameTime;
	public static long[] frameSamples= new long[4];
	public static int frameIndex= 0;

	public static boolean menuActive= false;
	public static int menuCursor= 0;

	private static boolean painting= false;
	/**
	 * Turned on once the title transition reports state 1; after that '*' (bit 0x400) toggles
	 * sound and paint shows the sound banner.
	 */
	private static boolean soundToggle= false;

	/**
	 * Shared by the loop and paint; paint drops it when its draw call returns true.
	 */
	private static Transition transition= null;
	/**
	 * Created when the transition reports state 3 (screen state 4) and set back to null when that
	 * screen is left.
	 */
	private static OptionMenu currentScreen= null;

	FigureLayout layout= new FigureLayout();
	private Effect3D effect;
	private Vector3D lightDir= new Vector3D(-1024, 0, 0);
	private int lightIntensity= 4096;
	private int lightAmbient= 4096;
	private Light light= new Light(lightDir, lightIntensity, lightAmbient);

	/**
	 * Indexed by command set 0 to 4; setCommandSet installs the left and right entries of one set
	 * as a pair.
	 */
	static Command[] leftCommands= new Command[5];
	static Command[] rightCommands= new Command[5];
	/**
	 * -1 means no set is installed yet, so the first setCommandSet has nothing to remove.
	 */
	private static int currentCommandSet= -1;

	private static boolean paused= false;
	private static boolean scrollDone= false;
	/**
	 * 0 means the bars are fully open and 1000 fully closed; scrollSpeed is added once per logic
	 * step.
	 */
	private static int scrollOffset= 0;
	private static int scrollSpeed= 0;

	public static int frameCount= 0;
	Runtime runtime= Runtime.getRuntime();
	static final String[] menuItems= new String[3];
	/**
	 * Pending vibration in units of 67 ms, used once by vibrateIfNeeded and then cleared.
	 */
	private static int vibrateAmount;

	static Graphics3D graphics3D= new Graphics3D();
	/**
	 * Percent shown by the loading bar; loadSounds can raise it above 60 one step per pending load
	 * before run() sets 100.
	 */
	static int loadProgress;
	String[] languageNames;
	
	MainCanvas(Ridge midlet) 
	{
		// With false, key events still reach keyPressed and keyReleased, which is where title.keys
		// gets filled.
		super(false);
		
		MainCanvas.midlet= midlet;
		MainCanvas.instance= this;
		
		sound= new SoundEngine(true, true);

		String value= null;
		
		// Defaults that the app properties below may override; a value that is not a number makes
		// parseInt throw and stops construction.
		Settings.frameSkip= 1;
		Settings.maxPolygons= 3000;
		if (((value= midlet.getAppProperty("TH-SKIPDRAW")) != null))
		{
			Settings.frameSkip= Integer.parseInt(value);			
		}
		
		if (((value= midlet.getAppProperty("TH-MAXPOL")) != null))
		{
			Settings.maxPolygons= Integer.parseInt(value);			
		}
						
		// Left at -1 and 0 when absent; run() then uses 20 and three quarters of the width.
		if ((value= midlet.getAppProperty("TH-CLIPNEAR")) != null)
		{
			clipNear= Integer.parseInt(value);
		}
		
		if ((value= midlet.getAppProperty("TH-CLIPHEIGHT")) != null)
		{
			clipHeight= Integer.parseInt(value);
		}
		
		Settings.vibrateCrush= 5;
		Settings.vibrateSpin0= 4;
		Settings.vibrateSpin1= 1;
		
		if ((value= midlet.getAppProperty("TH-VIB-CRUSH")) != null)
		{
			Settings.vibrateCrush= Integer.parseInt(value);			
		}

		if ((value= midlet.getAppProperty("TH-VIB-SPIN0")) != null)
		{
			Settings.vibrateSpin0= Integer.parseInt(value);			
		}

		if ((value= midlet.getAppProperty("TH-VIB-SPIN1")) != null)
		{
			Settings.vibrateSpin1= Integer.parseInt(value);			
		}

		if (((value= midlet.getAppProperty("NAMCO-WAIT")) != null))
		{
			Settings.frameWait= Integer.parseInt(value);			
		}

		Menu.headings= new String[5][];
		Menu.items= new String[5][];

		/*
		 * Use the device locale if allowed and available, otherwise the default language. 
		 */
		String language= null;
		// Only a value whose first character is 'Y' lets the device locale be used.
		if (((value= midlet.getAppProperty("NAMCO-RUNTIME-LOCALIZE")) != null) && (value.charAt(0) == 'Y'))
		{
			language= System.getProperty("microedition.locale");
		}
		
		// Only the first two characters of the locale are matched against the available-languages
		// list. If there is no list or no match, the default language property is used instead.
		if ((language == null) || (midlet.getAppProperty("NAMCO-AVAILABLE-LANGUAGES") == null) || (midlet.getAppProperty("NAMCO-AVAILABLE-LANGUAGES").indexOf(language.substring(0,2)) == -1))
		{
			language= midlet.getAppProperty("NAMCO-DEFAULT-LANGUAGE");
		}
		
		// When language is still null, strings stays null, and loadLanguage later shows a language
		// chooser.
		if (language != null)
		{
			strings= new Messages(language);
		}
	}

	/**
	 * Sets near clip plane clipNear, far 32767 and angle 546, centres the layout on the screen and
	 * schedules one full clear on the next paint.
	 */
	public void resetCamera() 
	{
		title.reset();
		layout.setPerspective(clipNear, 32767, 546);
		layout.setCenter(centerX, centerY);
		fadeColor= 0;
		clearPending= 1;
	}

	/**
	 * Removes the old pair before adding the new one, so with no other commands present the left
	 * command is first and the right one last in title.commands, which is where keyMaskFor and
	 * drawSoftKeys look.
	 */
	private void setCommandSet(int set)
	{
		if (set != currentCommandSet)
		{
			if (currentCommandSet != -1)
			{
				removeCommand(leftCommands[currentCommandSet]);
				removeCommand(rightCommands[currentCommandSet]);
			}

			currentCommandSet= set;

			addCommand(leftCommands[currentCommandSet]);
			addCommand(rightCommands[currentCommandSet]);
		}
	}

	private boolean isCommandSet(int set)
	{
		if (currentCommandSet == set)
		{
			return true;
		}
		return false;
	}

	/**
	 * Static entry point that applies command set 0 through the single instance.
	 */
	public static void resetCommands()
	{
		instance.setCommandSet(0);
	}

	/**
	 * Runs one step per skipped frame so that the bars move at the same rate whatever frameSkip
	 * is.
	 */
	private void updateScroll() 
	{
		for (int frames= 0; frames < Settings.frameSkip; frames++) 
		{
			if (paused) 
			{
				// Closing speeds up by 5 per step to at most 40; from 0 the offset goes 5, 15, 30,
				// ... 180 after eight steps, then grows by 40 each step.
				scrollSpeed+= 5;
				if (scrollSpeed > 40) 
				{
					scrollSpeed= 40;
				}
				// On the first overshoot the offset is clamped to 1000 and the speed set to -40,
				// so the bars spring back a little and close again; on the next overshoot the
				// speed becomes 0 and they stay shut.
				if (scrollOffset + scrollSpeed > 1000)
				{
					scrollOffset= 1000;
					if (!scrollDone)
					{
						scrollSpeed= -40;
						scrollDone= true;
						return;
					}
					scrollSpeed= 0;
				}
				else
				{
					scrollOffset+= scrollSpeed;
				}
			}
			else
			{
				// Opening speeds up the same way in reverse and stops at offset 0.
				scrollSpeed-= 5;
				if (scrollSpeed < -40)
				{
					scrollSpeed= -40;
				}
				scrollOffset+= scrollSpeed;
				if (scrollOffset < 0)
				{
					scrollOffset= 0;
				}
			}
		}
	}

	void drawScroll(Graphics hardwareGraphics) 
	{
		if (scrollOffset == 0) 
		{
			return;
		}
		// Each bar covers offset/1000 of half the band plus one pixel; with clipHeight 132 and
		// offset 500 each bar is 67 * 500 / 1000 = 33 pixels.
		int scrollSize= (clipHeight / 2 + 1) * scrollOffset / 1000;
		hardwareGraphics.setColor(Settings.bgColor);
		hardwareGraphics.fillRect(clipX, clipTop, clipWidth, scrollSize);
		hardwareGraphics.fillRect(clipX, clipTop + clipHeight - scrollSize, clipWidth, scrollSize);
	}

	/**
	 * 0 and 2 start a close or open from rest only if the state actually changes; 1 and 3 jump
	 * straight to fully closed or fully open.
	 */
	public static void setScrollState(int state)
	{
		switch(state)
		{
			case 0: // PAUSING
			{
				if (!paused)
				{
					scrollDone= false;
					scrollSpeed= 0;
				}
				paused= true;
				break;
			}
			case 1: // FROZEN
			{
				paused= true;
				scrollDone= true;
				scrollOffset= 1000;
				scrollSpeed= 0;
				break;
			}
			case 2: // UNPAUSING
			{
				if (paused)
				{
					scrollSpeed= 0;
				}
				paused= false;
				scrollDone= false;
				break;
			}
			case 3: // UNFROZEN
			{
				paused= false;
				scrollDone= false;
				scrollOffset= 0;
				scrollSpeed= 0;
				break;
			}
		}
	}

	public void run() 
	{
		/*
		 * Wait until the canvas reports its full height, or has been shown (full-screen) on a smaller device.
		 */
		while ((super.getHeight() <= 260) && !started) {}

		// Screen geometry is fixed from here on, except that the loop updates width and height
		// again before each repaint.
		width= getWidth();
		height= getHeight();

		clipX= 0;
		clipWidth= width;

		clipCenterX= clipWidth >> 1;
		centerX= width >> 1;

		// height of the soft key bar
		int softkeyHeight= 8;

		// Example: width 176 gives a 132-pixel band.
		if (clipHeight == 0)
		{
			clipHeight= clipWidth * 3 / 4;
		}

		// Centres the band in the height left above the soft key bar: height 208 with clipHeight
		// 132 gives (208 - 140) / 2 = 34, centerY 100 and lookY 34 + 66 = 100.
		clipTop= (height - (softkeyHeight + clipHeight)) >> 1;

		centerY= (height - softkeyHeight) >> 1;
		lookY= clipTop + (clipHeight >> 1);

		if (clipNear == -1)
		{
			clipNear= 20;
		}

		TextDraw.setPhase(1);
		Resources.load();
		// May block here until a language is chosen, because loadLanguage loops until strings is
		// set.
		loadLanguage();

        Panel.pages[1][3]= "%C%" + midlet.getAppProperty("MIDlet-Name").toUpperCase();
        Panel.pages[1][4]= "%C%" + midlet.getAppProperty("MIDlet-Vendor").toUpperCase();
        Panel.pages[1][5]= "%C%VERSION " + midlet.getAppProperty("MIDlet-Version");

		Panel.layout(1, height);
		// State 1 makes paint draw the loading bar; each repaint followed by serviceRepaints
		// paints at once, so the bar moves forward between the blocking load steps.
		Settings.screenState= 1;

		loadProgress= 0;
		repaint();
		serviceRepaints();

		Panel.drawTitle(0, defaultFont, width, height - softkeyHeight);
		loadProgress= 15;
		repaint();
		serviceRepaints();

		// Bit 8 of Settings.flags makes Stage skip its intro.
		if ((Settings.flags & 8) != 0)
		{
			Stage.skipIntro= true;
		}
		
		effect= new Effect3D(null, 0, false, null);
		TextDraw.setPhase(2);

		loadProgress= 25;
		repaint();
		serviceRepaints();

		Transition.init();
		loadProgress= 50;
		repaint();
		serviceRepaints();

		TextDraw.load();
		loadProgress= 60;
		repaint();
		serviceRepaints();

		setCommandSet(0);
		resetCamera();

        AssetCache.prepare();
		
		// Counts loop passes; states 5 and 6 repaint only when it is a multiple of frameSkip.
		int gameTick= 0;
		boolean firstTitle= true;
		
        lastTime= System.currentTimeMillis();
	    setScrollState(3);

	    // Holds the sound loading until showNotify has run.
	    while (started == false) {}

        Loader.start();
        loadSounds();
		applySoundSetting();

		loadProgress= 100;
		repaint();
		serviceRepaints();

		Settings.screenState= 2;

		// Each pass reads input, updates the scene and text, advances the current state, repaints
		// and paces if needed, then handles soft keys, the sound toggle and vibration.
		while (Ridge.exitRequested == false) 
		{
            // While hidden, nothing updates and no time is measured.
            if (!isShown()) 
            {
                Thread.yield();
                continue;
            }

			readInput();
			SceneRenderer.update();
			TextDraw.update();
			
			// States that switch screens set this to false, so the new state gets its own pass
			// before anything is painted.
			boolean redraw= true;
			Settings.keyAction= 0;
			
			switch (Settings.screenState) 
			{
				case 0: // LANGUAGE
				case 1: // LOADING
				{
					break;
				}
				
				// One-shot setup: every way it is entered, it moves on to state 3 in the same
				// pass.
				case 2: // TITLE
				{
				    System.gc();

					resetCamera();

                    System.gc();

					AssetCache.clear();

                    System.gc();

					// firstTitle is true only on the first pass, so the first title uses
					// transition mode 0 and command set 0, and every later title uses mode 1 and
					// command set 1.
					if (firstTitle) 
					{
						transition= new Transition(0);
						firstTitle= false;
						setCommandSet(0);
					}
					else
					{
						transition= new Transition(1);
						setCommandSet(1);
					}

				    System.gc();

					fadeColor= 0;
					Settings.screenState= 3;
					clearPending= 1;

					setScrollState(3);
					sound.stopAll();
					break;
				}
				
				case 3: // TRANSITION
				{
					// A true return means the transition wants a reaction: in state 3 it opens the
					// option menu, in state 1 it enables the sound toggle.
					if (transition.update(keyState, keyPressed)) 
					{
						title.reset();
						
					    int transitionState= transition.getState();
					    
						if (transitionState == 3)
						{
							currentScreen= new OptionMenu();
							Settings.screenState= 4;
							clearPending= 1;
							setScrollState(3);
							setCommandSet(2);
							sound.play(16,true);
							sound.play(9, true);
						}
						else if (transitionState == 1)
						{
							setCommandSet(1);
							soundToggle= true;
						}
						break;
					}

				    // Progress only counts in transition state 1; once it reaches 210 the demo
				    // starts in state 6 with Stage phase 11.
				    int progress= ((transition.getState() == 1) ? transition.getProgress() : 0);
					if (progress >= 210) 
					{
					    System.gc();

						transition.release();
						transition= null;
						
						System.gc();
						System.gc();

						fadeColor= 0x102984;
						Settings.screenState= 6;
						clearPending= 1;
						redraw= false;
						
						Stage.reset();
						Stage.phase= 11;
						
						System.gc();
						setCommandSet(0);
					}
					break;
				}
				
				case 4: // MENU
				{
					// A true return means the player confirmed: settings are saved and applied,
					// the title objects are released, and play starts in state 5 with command set
					// 3.
					if (currentScreen.handleInput(keyState, keyPressed)) 
					{
						sound.stop(16);
						sound.play(10, true);
						
                        System.gc();
                        
						AssetCache.clear();
						System.gc();
						currentScreen.saveSettings();
						System.gc();
						Resources.apply();
						Resources.refresh();
						System.gc();

						transition.release();
						transition= null;
						currentScreen= null;

						System.gc();

						fadeColor= 0x102984;
						Settings.screenState= 5;
						clearPending= 1;
						redraw= false;

						menuActive= false;
						Stage.reset();
						setCommandSet(3);
						System.gc();
					}
					break;
				}
				
				case 5: // GAME/STAGE
				{
					boolean leftSoftkey= false;
					
					if (menuActive) 
					{
						if (!isCommandSet(0))
						{
							setCommandSet(0);
						}
						
						// 0x1000 is UP and 0x8000 DOWN from keyMaskFor; the cursor wraps, so up
						// from 0 goes to 2 and down from 2 to 0, and FIRE (0x10000) picks the
						// item.
						if ((keyPressed & 0x1000) != 0)
						{
							menuCursor--;
							if (menuCursor < 0) 
							{
								menuCursor= 2;
							}
						}
						else if ((keyPressed & 0x8000) != 0) 
						{
							menuCursor++;
							if (menuCursor > 2)
							{
								menuCursor= 0;
							}
						}
						else if ((keyPressed & 0x10000) != 0) 
						{
							switch(menuCursor)
							{
								case 0: // RESUME

								{
									sound.resume();
									setCommandSet(3);
									menuActive= false;
									break;
								}
								
								case 1: // START AGAIN
								{
									Stage.reset();
									Stage.phase= -2;
									sound.stopAll();
									redraw= false;
									setCommandSet(3);
									menuActive= false;
									break;
								}
								
								case 2: // OPTIONS
								{
									Menu.menuType= 2;
									Menu.cursor= 0;
									Settings.screenState= 8;
									setCommandSet(4);
									break;
								}
							}
						}
					}
					else
					{
						// A true return from Stage.update sends the game back to the title.
						leftSoftkey= Stage.update(Settings.lastKeys,Settings.newKeys);
					}
					
					if (leftSoftkey) 
					{
						resetToTitle();
						redraw= false;
						break;
					}

					// With frameSkip 2, logic runs every pass but only even passes repaint, so
					// logic runs twice per drawn frame.
					if ((gameTick % Settings.frameSkip) != 0) 
					{
						redraw= false;
					}
					break;
				}
				
				case 6: // DEMO
				{
					// The demo ends when the stage reports it is done or FIRE is pressed, and the
					// title is rebuilt by state 2.
					if ((Stage.update(0, 0)) || ((keyPressed & 0x10000) != 0)) 
					{
					    System.gc();

					    AssetCache.clear();

						redraw= false;
						
                        System.gc();

						Settings.screenState= 2;
						clearPending= 1;
						break;
					}
					
					if ((gameTick % Settings.frameSkip) != 0) 
					{
						redraw= false;
					}
					break;
				}
				
				case 7: // INFO MENU
				{
					// Cursor 0 shows the controls, 1 and 2 show Panel pages 0 and 1 (page 1 holds
					// the name, vendor and version set in run), and anything else shows the
					// records in state 14.
					if (Menu.handleKeys(keyPressed)) 
					{
						if (Menu.cursor == 0) 
						{
							showControls();
                            Settings.screenState= 9;
						}
						else if (Menu.cursor == 1)
						{
                            Panel.page= 0;
                            Panel.scrollPos= 0;
                            Settings.screenState= 9;
						}
						else if (Menu.cursor == 2)
						{
                            Panel.page= 1;
                            Panel.scrollPos= 0;
                            Settings.screenState= 9;
						}
						else
						{
							Settings.screenState= 14;
						}
						setCommandSet(4);
					}
					break;
				}
				
				case 8: // OPTIONS MENU
				{
					if (Menu.handleKeys(keyPressed)) 
					{
						// Cursor 1 and 0 open text pages in state 11; any other choice asks for
						// confirmation in state 12 with menu type 3.
						if (Menu.cursor == 1)
						{
                            Panel.page= 0;
                            Panel.scrollPos= 0;
                            Settings.screenState= 11;
                            setCommandSet(4);
						}
						else if (Menu.cursor == 0) 
						{
                            showControls();
                            Settings.screenState= 11;
							setCommandSet(4);
						}
						else
						{
							Menu.menuType= 3;
							Menu.cursor= 0;
							Settings.screenState= 12;
                            setCommandSet(0);
						}
					}
					break;
				}
				
				case 9: // TEXT PAGES
				case 10:
				case 11:
				{
					// Takes the held keys rather than new presses, so holding a key keeps acting
					// on the page.
					Panel.update(keyState);
					break;
				}
				
				case 12: // CONFIRM RETURN TO TITLE
				{
					if (Menu.handleKeys(keyPressed)) 
					{
						if (Menu.cursor == 0) 
						{
							resetToTitle();
							redraw= false;
						}
						else 
						{
							Menu.menuType= 2;
							// Cursor 2 puts the selection back on the item that opened this
							// prompt.
							Menu.cursor= 2;
							Settings.screenState= 8;
                            setCommandSet(4);
						}
					}
					break;
				}
				
				case 13: // CONFIRM QUIT
				{
					if (Menu.handleKeys(keyPressed)) 
					{
						if (Menu.cursor == 0) 
						{
							midlet.destroyApp(true);
						}
						else 
						{
							// Declining returns to the title transition, which is reset to its
							// state 0.
							transition.setState(0);
							Settings.screenState= 3;
							setCommandSet(1);
						}
					}
					break;
				}
			}

			if (redraw) 
			{
				width= getWidth();
				height= getHeight();

				// keep room for the soft key bar unless the transition is in state 0
				//
				if ((Settings.screenState != 3) || (transition == null) || (transition.getState() != 0))
				{
					height-= 9;
				}

				// Stage ticks and bar movement happen only on rendered frames.
				Stage.tick();
				updateScroll();
				painting= true;
				repaint();
				serviceRepaints();
				// Measured before the wait, so frameTime is the time for logic and painting since
				// the last frame ended.
				long now= System.currentTimeMillis();
				frameTime= now - lastTime;
                
				// Pads the frame until frameWait milliseconds have passed since lastTime.
				while (now - lastTime < Settings.frameWait) 
				{
					Thread.yield();
					now= System.currentTimeMillis();
                }
				
				// With frameSkip 2, a frame under 33 ms counts down and one over 66 ms counts up;
				// skip 1 checks only the upper limit and skip 3 only the lower one.
				if ((Settings.frameSkip > 1) && (frameTime < frameTimes[Settings.frameSkip - 2])) { frameDrift--; }
				if ((Settings.frameSkip < 3) && (frameTime > frameTimes[Settings.frameSkip - 1])) { frameDrift++; }
				
				// Past the limit, frameSkip moves one step toward the measured speed, frameWait
				// becomes that step's budget and the count starts over.
				if (frameDrift < -5)
				{
					if (Settings.frameSkip > 1)
					{
						Settings.frameSkip--;
						Settings.frameWait= frameTimes[Settings.frameSkip - 1];
						frameDrift= 0;
					}
				}
				else if ((frameDrift > 5) && (Settings.frameSkip < 3))
				{
					Settings.frameSkip++;
					Settings.frameWait= frameTimes[Settings.frameSkip - 1];
					frameDrift= 0;
				}
				
                if (frameTime > 0) 
                {
                    frameTime= 100000L / frameTime;
                }
                else
                {
                    frameTime= 0;
                }

                frameSamples[frameIndex++]= frameTime;
                frameIndex%=4;
				lastTime= now;
			}

			// Reacts only to a soft key going down (left 0x20000, right 0x40000), and what happens
			// depends on the command set on show.
			if((keyPressed & (0x20000 | 0x40000)) != 0)
			{
				switch(currentCommandSet)
				{
					case 1: // TITLE
					{
						// On the title, left asks to quit (state 13) and right opens the info menu
						// (state 7).
						if ((keyState & 0x20000) != 0)
						{
				            Menu.menuType= 4;
				            Menu.cursor= 0;
				            Settings.screenState= 13;
							setCommandSet(0);
						}
						else if ((keyState & 0x40000) != 0)
						{
		                    Menu.menuType= 1;
		                    Menu.cursor= 0;
							Settings.screenState= 7;
							setCommandSet(4);
						}
						break;
					}
					
					case 2: // MENU
					{
						// Left leaves the option menu for the title transition in state 0 and mode
						// 1; the last setCommandSet, to set 1, is the one that stays.
						if ((keyState & 0x20000) != 0)
						{
						    System.gc();

						    AssetCache.clear();

	                        currentScreen.saveSettings();
	                        currentScreen= null;

	                        System.gc();
							
                            setCommandSet(3);
	                        sound.stopAll();

							transition.setState(0);
							transition.setMode(1);
							Settings.screenState= 3;
							setCommandSet(1);
						}
						else if ((keyState & 0x40000) != 0)
						{
	                        Panel.page= 0;
	                        Panel.scrollPos= 0;
	                        Settings.screenState= 10;
							setCommandSet(4);
						}
						break;
					}
					
					case 3: // GAME
					{
						if ((keyPressed & 0x20000) != 0) 
						{
							// The pause menu opens only during Stage phases 1 to 3.
							if ((Stage.phase == 1) || (Stage.phase == 2) || (Stage.phase == 3)) 
							{
								menuActive= true;
								sound.pause();
								menuCursor= 0;
								setCommandSet(0);
							}
						}
						break;
					}
					
					case 4: // SUB PAGES
					{
						if ((keyPressed & 0x20000) != 0)
						{
						    // Each page returns to the screen that opened it; states 9, 14 and 11
						    // keep command set 4 because the menus they go back to use it too.
						    switch(Settings.screenState)
							{
								case 7:  // back to the title
								{
									transition.setState(0);
									Settings.screenState= 3;
									setCommandSet(1);
									break;
								}
								
								case 8:  // back to the game
								{
									Settings.screenState= 5;
									setCommandSet(0);
									break;
								}
								
								case 9:  // back to the info menu
								case 14:
								{
									Settings.screenState= 7;
									break;
								}
								
								case 10: // back to the option menu
								{
									Settings.screenState= 4;
									setCommandSet(2);
									break;
								}
								
								case 11: // back to the options menu
								{
									Settings.screenState= 8;
									break;
								}
							}
						}
						break;
					}
				}
			}

			if (soundToggle && ((keyPressed & 0x400) != 0)) {
				// A soundSetting of 0 means sound on; this flips it between 0 and 1.
				Settings.soundSetting= 1 - Settings.soundSetting;
				applySoundSetting();
			}

			// Pending vibration is dropped outside the game state or outside Stage phases 2 and 3.
			if (Settings.screenState != 5 || (Stage.phase < 2 || Stage.phase > 3))
			{
				setVibration(0); /* cancel any pending vibration */
			}
			vibrateIfNeeded();
			frameCount++;
			gameTick++;
		}
		midlet.notifyDestroyed();
    }

	/**
	 * 0 enables the sound engine and any other value disables it; resources are applied and
	 * refreshed either way.
	 */
	public static void applySoundSetting() 
	{
		if (Settings.soundSetting == 0)
		{
			sound.enable();
		}
		else
		{
			sound.disable();
		}
		Resources.apply();
		Resources.refresh();
	}

	/**
	 * Only sets state 2; the next pass of the loop rebuilds the title.
	 */
	private void resetToTitle()
	{
	    System.gc();

	    AssetCache.clear();
        
		System.gc();
		
		sound.stopAll(); 
		System.gc();
		Settings.screenState= 2;
	}

	private void showControls() 
	{
	    Panel.page= 2;
	    Panel.scrollPos= 0;
	    Panel.headers[2]= OptionMenu.titles[3] + " - " + OptionMenu.optionLabels[3][Settings.controlLayout];
	    Panel.pages[2]= new String[(Settings.mode == 0) ? 4 : 6];
	    System.arraycopy(OptionMenu.optionHelp[Settings.controlLayout], 0, Panel.pages[2], 0, Panel.pages[2].length - 1);
	    Panel.pages[2][(Panel.pages[2].length - 1)]= OptionMenu.optionHelp[Settings.controlLayout][5];
	    Panel.layout(2, height);
	}

	/**
	 * Must run once per pass: keyPressed is the difference from the previous call, so if prev was
	 * 0x1000 and now is 0x11000, keyPressed becomes 0x10000.
	 */
	private void readInput() 
	{
		int baseKeys= title.readKeys();
		title.update();
		keyPressed= baseKeys & ~keyState;
		keyState= baseKeys;

		int gameKeys= 0;

		// map device keys to game keys for the selected control layout
		switch (Settings.controlLayout)
		{			
			case 0:
			{
				// Layout 0: RIGHT gives 1, LEFT 2, digit 9 (bit 0x200) 4, '#' (0x800) 8, UP 0x20
				// and DOWN 0x40.
				if ((keyState & 0x4000) != 0) { gameKeys|= 1; }
				if ((keyState & 0x2000) != 0) { gameKeys|= 2; }
				if ((keyState & 0x200) != 0) { gameKeys|= 4; }
				if ((keyState & 0x800) != 0) { gameKeys|= 8; }
				if ((keyState & 0x1000) != 0) { gameKeys|= 0x20; }
				if ((keyState & 0x8000) != 0) { gameKeys|= 0x40; }
				break;
			}
			
			case 1:
			{
				// Layout 1 swaps the roles: UP gives 4, DOWN 8, digit 9 0x20 and '#' 0x40.
				if ((keyState & 0x4000) != 0) { gameKeys|= 1; }
				if ((keyState & 0x2000) != 0) { gameKeys|= 2; }
				if ((keyState & 0x1000) != 0) { gameKeys|= 4; }
				if ((keyState & 0x8000) != 0) { gameKeys|= 8; }
				if ((keyState & 0x200) != 0) { gameKeys|= 0x20; }
				if ((keyState & 0x800) != 0) { gameKeys|= 0x40; }
				break;
			}
			
			case 2:
			{
				if ((keyState & 0x4000) != 0) { gameKeys|= 1; }
				if ((keyState & 0x2000) != 0) { gameKeys|= 2; }
				// Layout 2 sets exactly one of 8 (FIRE held) or 4 (not held) on every pass.
				if ((keyState & 0x10000) != 0) { gameKeys|= 8; } 
				else { gameKeys|= 4; }
				if ((keyState & 0x1000) != 0) { gameKeys|= 0x20; }
				if ((keyState & 0x8000) != 0) { gameKeys|= 0x40; }
			}
		}
		// These bits are set the same in every layout; newKeys then keeps only the game bits that
		// went on since last pass.
		if ((keyState & 0x10000) != 0) { gameKeys|= 0x80; }
		if ((keyState & 0x40000) != 0) { gameKeys|= 0x10; }
		if ((keyState & 0x400) != 0) { gameKeys|= 0x100; }
		Settings.newKeys= gameKeys & ~Settings.lastKeys;
		Settings.lastKeys= gameKeys;
	}

	public static void setClipRegion(Graphics g)
	{
		g.setClip(0, 0, width, height);
	}
	
	/**
	 * The box is as wide as the longest of the four strings plus two characters at 8 pixels each;
	 * a longest of 7 gives 72 pixels, with the box centred in the band and 52 pixels tall.
	 */
	private void drawPauseMenu(Graphics g, Graphics3D g3d)
	{
		int length= 0;
		
		int w= 0;
		int labelWidth= 8;
		String line= Messages.pausedText;

		if ((length= line.length()) > w)
		{
			w= length;
		}
		
		line= menuItems[0];
		
		if ((length= line.length()) > w)
		{
			w= length;
		}
		
		line= menuItems[1];
		
		if ((length= line.length()) > w)
		{
			w= length;
		}
		
		line= menuItems[2];
		
		if ((length= line.length()) > w)
		{
			w= length;
		}
		
		w= (w + 2) * labelWidth;
		
		int x= width / 2;
		int y= clipTop + ((clipHeight - 48) >> 1);
		
		g.setColor(0);
		g.fillRect(x - ((w >> 1) + 2), y - labelWidth, w + 4, 52);
		g.setColor(0x8040);
		g.drawRect(x - ((w >> 1) + 2), y - labelWidth, w + 4, 52);
		
		// The heading blinks with bit 2 of frameCount: 4 passes on, 4 off.
		if ((frameCount & 4) == 0)
		{
			TextDraw.drawTextColored(g, g3d, x - ((Messages.pausedText.length() * labelWidth) / 2), y, 0x80ff80, Messages.pausedText);
		}
		
		y+= 12;
  	    
		for (int item= 0; item < 3; item++)
		{
			TextDraw.drawText(g, x - ((menuItems[item].length() * labelWidth) >> 1), y + (item * 10), menuItems[item]);
		}
		
		// Puts '>' and '<' on each side of the selected item, whose rows are 10 pixels apart.
		w= (menuItems[menuCursor].length() * labelWidth) >> 1;
		TextDraw.drawText(g, x - w - 10, y + (menuCursor * 10), ">");
		TextDraw.drawText(g, x + w + 1, y + (menuCursor * 10), "<");
	}
	
	/**
	 * Called from hideNotify; opens the pause menu only in the game state before Stage phase 4,
	 * but pauses sound in every case.
	 */
	public void pauseGame() 
	{
		if (Settings.screenState == 5)
		{
			if (Stage.phase < 4)
			{
				menuActive= true; // Only on game
				menuCursor= 0;
			}
		}
		sound.pause();
	}
	
	/**
	 * 0 clears, 1 sets the crush amount and 2 the second spin amount; any other value leaves the
	 * pending amount as it was.
	 */
	public static void setVibration(int vibration)
	{
		switch (vibration)
		{
			case 0: // NONE
				vibrateAmount= 0;
				break;
				
			case 1: // CRUSH
				vibrateAmount= Settings.vibrateCrush;
				break;
				
			case 2: // SPIN1
				vibrateAmount= Settings.vibrateSpin1; 
				break;
		}
	}
		
	private void vibrateIfNeeded()
	{
		if (Settings.vibrateSetting == 0) {
			if (vibrateAmount > 0)
			{
				// Crush 5 vibrates for 5 * 67 = 335 ms; clearing the amount makes each request
				// play once.
				Display.getDisplay(midlet).vibrate(vibrateAmount * 67);
				vibrateAmount= 0;
			}
		}
	}
	
	public void paint(Graphics hg) 
	{
		
		if (hg == null)
		{
			return;
		}
		
		hg.setClip(0, 0, width, height);
		
		// hideNotify and showNotify set 2, so the two paints after a visibility change both clear
		// the whole screen first.
		if (clearPending > 0) 
		{
			hg.setColor(Settings.bgColor);
			hg.fillRect(0, 0, width, height);
			clearPending--;
		}
		
		// Render transition
		if ((transition != null) && ((Settings.screenState == 3) || (Settings.screenState == 4))) 
		{
			layout.setCenter(centerX, centerY);
            if (transition.draw(hg, graphics3D, 0)) 
            {
            	transition= null;
            	System.gc();
            }
		}
        
        int clipEnd= clipTop + clipHeight;

        switch (Settings.screenState) 
		{
			case 0: // LANGUAGE
			case 7: // INFO MENU
			case 8: // OPTIONS MENU
			case 12: // CONFIRM RETURN TO TITLE
			case 13: // CONFIRM QUIT
			{
				if (transition != null)
				{
					layout.setCenter(centerX, centerY);
					transition.draw(hg,graphics3D,1);
				}
				else
				{
					TextDraw.drawBackdrop(hg,height);
				}
				Menu.draw(hg,height);
				break;
			}
			
			case 1: // LOADING
			{
				drawLoadingBar(hg);
				break;
			}
			
			case 4: // MENU
			{
				currentScreen.render(hg, graphics3D, layout);
				break;
			}
			
			case 5: // GAME/STAGE
			{
				// Fills the band, renders the 3D scene centred on it, then covers the strips above
				// and below with bgColor so nothing drawn outside the band shows. A render
				// exception is swallowed so release still runs.
				hg.setColor(fadeColor);
				hg.fillRect(0, clipTop, width, clipHeight);
				
				layout.setCenter(clipCenterX, lookY);
				graphics3D.bind(hg);
				try 
				{
					SceneRenderer.render(graphics3D, layout);
				}
				catch (Exception e)
				{
				}
				graphics3D.release(hg);
				
				hg.setColor(Settings.bgColor);
				hg.fillRect(0, 0, width, clipTop);
				hg.fillRect(0, clipEnd, width, height - clipEnd);
				
				Stage.draw(hg,graphics3D,this,true);
				
				if (menuActive)
				{
					drawPauseMenu(hg, graphics3D);
				}
				break;
			}
			
			case 6: // DEMO
			{
				hg.setColor(fadeColor);
				hg.fillRect(0, clipTop, width, clipHeight);
				layout.setCenter(clipCenterX, lookY);
				graphics3D.bind(hg);
				try 
				{
					SceneRenderer.render(graphics3D, layout);
				}
				catch (Exception e)
				{
				}
				graphics3D.release(hg);
				hg.setColor(Settings.bgColor);
				hg.fillRect(0, 0, width, clipTop);
				hg.fillRect(0, clipEnd, width, height - clipEnd);

				// The prompt shows for 8 of every 16 passes, centred 8 pixels below the band.
				if ((frameCount & 0x0f) < 8)
				{
					TextDraw.drawText(hg, (width - (Messages.pressCenterText.length() * 8)) >> 1, clipTop + clipHeight + 8, Messages.pressCenterText);
				}
				drawScroll(hg);
				break;
			}
			
			case 9: // TEXT PAGES
			case 10:
			case 11:
			{
                if (transition != null)
                {
                    layout.setCenter(centerX, centerY);
                    transition.draw(hg, graphics3D, 1);
                }
                else 
                {
                    TextDraw.drawBackdrop(hg, height);
                }
                Panel.draw(hg, graphics3D, width, height);
				break;
			}
			
			case 14: // RECORDS
			{
				if (transition != null)
				{
					layout.setCenter(centerX, centerY);
					transition.draw(hg,graphics3D,1);
				}
				else
				{
					TextDraw.drawBackdrop(hg,height);
				}

				RecordBoard.drawRecords(hg,graphics3D);
				break;
			}
			
		}
		
		if (TextDraw.flashCount != 0) 
		{
			graphics3D.bind(hg);
			try 
			{
				TextDraw.drawFlash(graphics3D);
			}
			catch (Exception e)
			{
			}
			graphics3D.release(hg);
		}
		
		if (Stage.phase == 14)
		{
			Stage.drawOverlay(hg);
		}
		
		if (soundToggle && (Settings.soundSetting == 0))
		{
			TextDraw.drawBanner(hg, true);
		}

		// Soft key labels are drawn in every state except language, loading, title setup, and the
		// title transition while it is in state 0.
		switch (Settings.screenState) 
		{
			case 0: // LANGUAGE
			case 1: // LOADING
			case 2: // TITLE
			{
				break;
			}
			
			case 3: //TRANSITION
			{
				if ((transition != null) && (transition.getState() == 0))
				{
					break;
				}
				// otherwise fall through
				
			}

			default:
			{
				drawSoftKeys(hg);
				break;
			}
		}
		
		painting= false;
    }
		
	/**
	 * Two full clears are scheduled because the screen may have been overwritten while hidden.
	 */
	protected void hideNotify()
	{
		clearPending= 2;
		pauseGame();
		System.gc();
	}

	protected void showNotify()
	{
		// A stage in progress stays paused here; sound comes back only when the player leaves the
		// pause menu.
		if (((Settings.screenState == 5) || (Settings.screenState == 8) || (Settings.screenState == 11) || (Settings.screenState == 12)) && (Stage.phase < 4))
		{
			/* 
			 * Stage still in progress, do not resume until we come out of pause menu 
			 */
		}
		else
		{
			sound.resume();
		}
		// Releases both busy waits in run().
		started = true; // the canvas has been shown at least once
		clearPending= 2;
		lastTime= System.currentTimeMillis();

		System.gc();
	}
	
	private void loadSounds() 
	{
		int[] soundIndices= 
		{
			3, 3, 3, 3,
			3, 3, 3, 3,
			3, 3, 3, 2,
			2, 2, 2, 2,
			3, 3, 3
		};

		int[] soundTypes= {
			0,0,0,0,
			0,0,0,0,
			0,0,0,0,
			0,0,0,0,
			0,0,0
		};

		int[] soundFlags= {
			1,1,1,1,
			1,1,1,1,
			1,1,1,1,
			1,1,1,1,
			0,0,1
		};

		// Only slots 5 to 8 ("5.wav" and on) and 16 to 18 ("16.mid" and on) get file names; all
		// other slots stay null.
		String[] fileNames= new String[19];

		// 5-8 are effects, 16-18 are music
		for (int i = 18; i >= 0; i--) 
		{
			if (((i >= 5) && (i <= 8)) || ((i >= 16) && (i <= 18)))
			{
				fileNames[i]= i + ((i < 16) ? ".wav" :".mid");
			}
		}
		sound.load(fileNames, soundTypes, soundIndices, soundFlags);

		try 
		{
			// Adds one percent of progress, with a repaint, for each load pendingLoads reports,
			// and asks again until it reports none; any exception ends the wait.
			int rem= sound.pendingLoads();
			while (rem > 0)
			{
				while (rem > 0) 
				{
					rem--;
					loadProgress++;
					repaint();
					serviceRepaints();
				}
				rem= sound.pendingLoads();
			}
		}
		catch (Exception e) 
		{
		}
	}

    public void keyPressed(int code) 
    {
		// Bits gather in title.keys until the key is released.
		title.keys|= keyMaskFor(code);
	}

	public void keyReleased(int code) 
	{
		// A soft key's bit is cleared even when its command has changed since it was pressed.
		title.keys&= ~(keyMaskFor(code) | ((code == -6) ? 0x20000 : (code == -7) ? 0x40000 : 0));
	}

	/**
	 * Code -6 gives the left soft key bit only when a command is registered. Code -7 gives the
	 * right bit only when there are at least two, because with one command the first and last
	 * element are the same. Every other key gives its own bit and its game action's.
	 */
	int keyMaskFor(int code) 
	{
		int mask= 0;
		if (code == -6) 
		{
			if (title.commands.size() > 0) 
			{
				try
				{
					Command command= (Command)title.commands.firstElement();
					// A command with an empty label gives no bit, so that soft key does nothing.
					if (!command.getLabel().equals("")) { mask= 0x20000; }
				}
				catch (NoSuchElementException e) {}
			}
		} 
		else if ((code == -7) && (title.commands.size() > 1)) 
		{
			try
			{
				Command command= (Command)title.commands.lastElement();
				if (!command.getLabel().equals("")) { mask= 0x40000; }
			}
			catch (NoSuchElementException e) {}
		}
		else
		{
			// Digit n gives bit n, '*' 0x400 and '#' 0x800; the key's game action adds its own bit.
			if ((code >= KEY_NUM0) && (code <= KEY_NUM9)) { mask= 1 << (code - KEY_NUM0); }
			else if (code == KEY_STAR) { mask= 0x400; }
			else if (code == KEY_POUND) { mask= 0x800; }
			// getGameAction throws IllegalArgumentException for a code that is not a valid key,
			// and that code then keeps only its digit or symbol bit.
			try
			{
				switch (getGameAction(code))
				{
					case UP: mask|= 0x1000; break;
					case LEFT: mask|= 0x2000; break;
					case RIGHT: mask|= 0x4000; break;
					case DOWN: mask|= 0x8000; break;
					case FIRE: mask|= 0x10000; break;
				}
			}
			catch (IllegalArgumentException e) {}
		}
		return mask;
	}

	/**
	 * Does not call the superclass, so commands are only kept in title.commands and drawn by
	 * drawSoftKeys.
	 */
	public void addCommand(Command command) 
	{
		title.commands.addElement(command);
	}

	public void removeCommand(Command command) 
	{
		title.commands.removeElement(command);
	}

	private void drawSoftKeys(Graphics g) 
	{
		// h is the full canvas height, while height was cut by 9 in the loop; the black strip
		// between them holds the labels.
		int h= getHeight();
		g.setClip(0, 0, width, h);
		g.setColor(0);
		g.fillRect(0, height, width, h - height);

		int count= title.commands.size();
		if (count > 0) 
		{
			String label= ((Command)title.commands.firstElement()).getLabel();
			int labelY= h - 8;
			TextDraw.drawText(g, 1, labelY, label);
			
			if (count > 1) 
			{
				label= ((Command)title.commands.lastElement()).getLabel();
				// The right label is right-aligned at 8 pixels per character with a 1-pixel
				// margin.
				TextDraw.drawText(g, width - (1 + label.length() * 8), labelY, label);
			}
		}
	}

	private void drawLoadingBar(Graphics g) 
	{
		// Inside the 180 by 20 frame the fill is inset 2 pixels; 50 percent gives 88 pixels.
		int w= (176 * loadProgress) / 100;

		int y= ((height - 20) >> 1) - 8 - 8;
		TextDraw.drawBackdrop(g,height);

		g.setColor(0xffffff);
		TextDraw.drawText(g, (width - (8 * Messages.loadingText.length())) >> 1, y,Messages.loadingText);

		y+= 16;
		int x= (width - 180) >> 1;

		g.drawRect(x, y, 180, 20);
		g.setColor(0x20f820);

		y+= 2;
		x+= 2;
		g.fillRect(x, y, w, 17);
	}
	
    void loadLanguage() 
    {
    	if (strings == null)
    	{
    		// The list holds two-letter codes every three characters, so "en,de,fr" (length 8)
    		// gives 8 / 3 + 1 = 3 codes, read at 0, 3 and 6.
    		String languages= midlet.getAppProperty("NAMCO-AVAILABLE-LANGUAGES");

    		if (languages == null)
    		{
    			strings= new Messages("en");
    		}
    		else
    		{
    			String[] languageMap= {
    					"en", "ENGLISH",
    					"de", "DEUTSCH",
    					"es", "ESPAÑOL",
    					"fr", "FRANÇAIS",
    					"it", "ITALIANO",
    					"nl", "NEDERLANDS",
    					"da", "DANSK",
    					"zh", "中文",
    					"ja", "日本語"
    			};
    			languageNames= new String[(languages.length() / 3) + 1];
    			Menu.items[0]= new String[languageNames.length];
    			for (int i = 0; i < languageNames.length; i++)
    			{
    				languageNames[i]= languages.substring(i * 3, 2 + (i * 3));
    				int search = 0;
    				// Steps two entries at a time through the code and name pairs; the name after
    				// the matching code becomes the menu label.
    				while(languageMap[search].equals(languageNames[i]) == false)
    				{
    					search+= 2;
    				}
    				Menu.items[0][i] = languageMap[search + 1];
    			}
    			if (Settings.language < Menu.items[0].length) // in case language data is preexisting
    			{
                    Menu.cursor= Settings.language;
                }
    		}

    		title.reset();
    		// Polls input and repaints until a choice is made; picking a language other than the
    		// stored one applies and refreshes resources before the Messages are built.
    		while (strings == null) 
    		{
    			readInput();
    			if (Menu.handleKeys(keyPressed)) 
    			{
                    if (Settings.language != Menu.cursor)
                    {
                        Settings.language= Menu.cursor;
                        Resources.apply();
                        Resources.refresh();
                    }
    				strings= new Messages(languageNames[Menu.cursor]);
    			}
                repaint();
                serviceRepaints();
    		}
    	}
    	// Runs on every path, so the chooser data does not outlive loading.
    	languageNames= null;
    	Menu.items[0]= null;
    }
}

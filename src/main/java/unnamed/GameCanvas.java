/*
 * Runs the front end of a domino game on one full-screen MIDP canvas, where the static screenState
 * number picks which screen paint draws and which handler reads the keys. The thread started on
 * run asks for a repaint about every 20 ms, so each paint is one frame: it polls KeyInput, applies
 * this frame's input, advances animations and draws the current screen. Slow work goes through
 * startGame, which shows the loading bar while a worker thread runs loadResources for the chosen
 * loadTask; finishLoading then picks the next screen. Menu art and avatar parts are loaded and
 * freed in groups around a game, and slot names and profiles are kept through RecordStorage.
 */
package unnamed;

import game.Domino;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Implements Runnable so the same object drives its own repaint loop in run. isRunning starts
 * false and run exits as soon as it reads false, so it has to be set true before that thread
 * starts.
 */
public final class GameCanvas extends Canvas implements Runnable {
	public boolean isRunning;
	public GameTable gameTable;
	public DealConfig dealConfig;
	/**
	 * Shared by randomInt and created in the constructor, so randomInt cannot be used before a
	 * GameCanvas exists.
	 */
	public static Random random;
	public static Image arrowImage;
	public static Image arrowLeftImage;
	/**
	 * Rebuilt from the current Graphics at the start of every paint. drawCornerImage and
	 * drawFrameImage paint through it, so they draw onto whatever Graphics the latest paint
	 * wrapped.
	 */
	public static ClipPainter clipper;
	public static TextRenderer fontSmall;
	public static TextRenderer fontSmallAlt;
	public static TextRenderer fontMedium;
	public static TextRenderer fontLargeYellow;
	public static TextRenderer fontLargeBlue;
	/**
	 * Only read in this class. At 0, paint handles input and draws the current screen; 1 and 2
	 * change pause-menu labels, volume back-navigation and the frame delay in run. Any non-zero
	 * value stops paint from drawing every screen except the suspend screen 21.
	 */
	public static byte pauseState = 0;
	/**
	 * Number of the active screen; paint and handleInput both switch on it. It is written through
	 * gotoScreen, except in hideNotify and drawPause, which set it directly.
	 */
	public static byte screenState;
	/**
	 * Screen that was active before the last gotoScreen or hideNotify; drawPause returns to it
	 * when the suspend screen 21 is left.
	 */
	public byte previousScreen;
	public byte pendingScreen;
	/**
	 * Written by the loader thread from startGame once loadResources returns or throws; the
	 * loading screen cannot move on until it is true.
	 */
	public boolean loadingDone;
	public int selectedMenu;
	public int scrollOffset;
	/**
	 * Settings are kept as indices and turned into values in drawSettings and handleSettingsInput:
	 * playersIndex 0/1 gives 2/4 players, endsIndex 2/4 ends, handIndex 7/5 tiles, tileSetIndex
	 * 28/55 tiles, targetIndex 0..5 gives 50, 100, 150, 200, 300 or 500, teamMode 0/1.
	 */
	public byte playersIndex;
	public byte tileSetIndex;
	public byte endsIndex;
	public byte targetIndex;
	public byte handIndex;
	public byte teamMode;
	public byte gameType;
	/**
	 * Focused row of the avatar editor, 0..5 for face, eyes, beard, nose, hair and cloth; row 2 is
	 * skipped for faces above 2.
	 */
	public int avatarRow;
	/**
	 * Working copy of the avatar parts. It is copied from saveData.avatar when the editor opens
	 * and written back only on confirm, so backing out discards the changes.
	 */
	public int noseIndex;
	public int eyesIndex;
	public int hairIndex;
	public int beardIndex;
	public int faceIndex;
	public int clothIndex;
	/**
	 * Indexed first by face (0..5), then by variant; loadAvatarImages gives each face its own
	 * number of variants.
	 */
	public Image[][] noseImages;
	public Image[][] eyesImages;
	public Image[][] hairImages;
	public Image[][] beardImages;
	public Image[] faceImages;
	/**
	 * Only two groups: index 0 is used for faces 0..2 and index 1 for faces 3..5.
	 */
	public Image[][] clothImages;
	public Image avatarEditorFrame;
	public Image profileAvatarFrame;
	/**
	 * Profile of the slot in PlayerData.slot. It is created in load task 0, so any screen that
	 * reads it has to come after that load.
	 */
	public static PlayerData saveData;
	public static AchievementTracker achievementTracker;
	public static Image cornerImage;
	/**
	 * Selects the text in setDialog, the background in drawDialog and the key actions in
	 * handleDialogInput; the three size fields below are set by setDialog before drawDialog reads
	 * them.
	 */
	public byte dialogId;
	public int dialogMargin;
	public int dialogPadding;
	public int dialogWidth;
	public TextBlock dialogText;
	public static Image titleSymbolImage;
	public static Image[] barCapImages;
	public static Image shadeImage;
	/**
	 * 0 while the main-menu rows are flying in, 1 once every row has settled; handleMenuInput
	 * ignores keys until it is 1.
	 */
	public byte listAnimState;
	public Image backgroundImage;
	public Image titleImage;
	/**
	 * rowYOffsets and rowVisible are per visible row (vertical fly-in offset, and whether the row
	 * has started moving). rowXOffsets and rowIconOffsets are per menu item (horizontal slide of
	 * the label, and how far the large icon still sits below its clip).
	 */
	public int[] rowYOffsets;
	public int[] rowXOffsets;
	public int[] rowIconOffsets;
	public boolean[] rowVisible;
	public int visibleRowCount;
	public int rowSpacing;
	public int listHeight;
	/**
	 * Set from the title image height in openMainMenu; it stays 0 when the title image is missing.
	 */
	public int listTopY;
	/**
	 * cursorRow is the highlighted visible row and firstRowIndex the scroll position.
	 * listSelectedIndex is the menu item that confirm acts on; handleMenuInput keeps it in step
	 * with the other two while skipping item 2, and item 3 when promo is off.
	 */
	public int cursorRow;
	public int firstRowIndex;
	public int listSelectedIndex;
	public Image[] menuBarImages;
	public Image[] menuIconSmallImages;
	public Image[] menuIconLargeImages;
	/**
	 * Incremented on each drawMenuList call; every third value reveals one more row.
	 */
	public int frameCounter;
	/**
	 * Fly-in phase of each row, 0 to 3, advanced in drawMenuList; 3 means the row has settled.
	 */
	public byte[] rowPhases;
	/**
	 * Application property read in readPromoUrl and opened with platformRequest from menu item 3.
	 */
	public static String promoUrl = null;
	/**
	 * True only when promoUrl is present and is not "0", empty, "null" or "NULL"; when false, menu
	 * item 3 is hidden from the list.
	 */
	public boolean promoEnabled;
	public Image profileBackImage;
	public int profileMenuIndex;
	/**
	 * Layout of the achievements panel, set in initAchievements; drawAchievements recomputes
	 * achievementFooter on each frame from the rounded row count.
	 */
	public int achievementRows;
	public int achievementHeight;
	public int achievementHeader;
	public int achievementFooter;
	public int achievementPadding;
	public int achievementArrowHeight;
	public int achievementArrowWidth;
	public int achievementRowHeight;
	public int achievementFontHeight;
	public int achievementCursor;
	public int achievementScroll;
	public Image achievementIcon;
	public Image[] gameIconsLarge;
	public Image[] gameIconsSmall;
	/**
	 * Eight pages built once in openHelp and reused afterwards; later opens only reset their
	 * scroll state.
	 */
	public TextBlock[] helpPages;
	public int helpPage;
	public int helpHeaderHeight;
	public int helpFooterHeight;
	public int helpPanelHeight;
	public int helpPanelWidth;
	public int helpMarginX;
	public int helpMarginY;
	public int helpTextHeight;
	public TextBlock aboutTexts;
	public int aboutHeaderHeight;
	public int aboutFooterHeight;
	public int aboutPanelHeight;
	public int aboutPanelWidth;
	public int aboutMarginX;
	public int aboutMarginY;
	public int aboutTextHeight;
	public Image soundOnImage;
	public Image soundOffImage;
	/**
	 * Holds either the three menu sounds or, during a game, the eleven game sounds. A play id
	 * indexes whichever soundFiles array was current when the player was built.
	 */
	public SoundPlayer soundPlayer;
	public static String[] soundFiles;
	public static int[][] soundParams;
	public static boolean[] soundLoops;
	public boolean soundOn = true;
	/**
	 * Moves in steps of 20 between 0 and 100; handleVolumeInput sets soundOn false when it reaches
	 * 0 and true when it rises again.
	 */
	public static int volume = 100;
	public int pauseMenuIndex;
	/**
	 * Job for loadResources and finishLoading: 0 is the first start, 1 builds a game, 2, 4 and 5
	 * save the profile and reload menu art, and 3 loads a player slot.
	 */
	public byte loadTask;
	public Animator splashAnimation;
	public int splashWidth;
	public int splashHeight;
	/**
	 * Runs 0..100. drawLoading adds 1 per frame up to 99 and sets 100 only after loadingDone is
	 * true.
	 */
	public int loadingProgress;
	public Image loadingImage;
	public Image coverImage;
	/**
	 * Blink of the cover-screen prompt: blinkCounter counts up while the prompt is shown and down
	 * while it is hidden, 11 frames each way.
	 */
	public boolean blinkOn;
	public int blinkCounter;
	public Image[] extraImages;
	public Image[] extraImages2;
	/**
	 * Avatars pre-rendered at 105 by 89, with index 0 the local player, built by
	 * createPlayerAvatars before the avatar parts are freed. opponentNames[i] names player i + 1.
	 */
	public Image[] playerAvatars;
	public String[] opponentNames;
	public static final int[][] opponentAvatars;
	public static String[] texts;
	/**
	 * Flipped by a fixed eight-key sequence in handleInput. While set, every frame draws a label,
	 * and the profile screen can add score.
	 */
	public boolean cheatMode;
	/**
	 * While true (set in the static block), hideNotify switches to the suspend screen 21.
	 */
	public static boolean pauseOnHide;
	public int optionsCursor;
	/**
	 * Number of frames already spent at 100% before finishLoading runs.
	 */
	public int loadingHold;
	/**
	 * Four slot names read from the "userNames" store; an unused slot holds texts[316], and the
	 * player list and dialogs test for that value.
	 */
	public static String[] playerNames;
	public int selectedPlayer;
	/**
	 * Name being edited: five characters from the alphabet string, starting as five copies of its
	 * first character.
	 */
	public StringBuffer enteredName = new StringBuffer(new StringBuffer()
			.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1))
			.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1))
			.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1))
			.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1))
			.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1)).toString());
	/**
	 * nameCursor is the edited position 0..4, and charIndex is that character's position in the
	 * 37-character alphabet. currentChar is a scratch copy used to resync charIndex when the
	 * cursor moves.
	 */
	public int nameCursor;
	public int charIndex;
	public int currentChar;
	/**
	 * Five spaces; a name equal to this is refused on confirm.
	 */
	public String blankName = "     ";
	/**
	 * Set when a confirmed name matches an existing slot name; the message stays up until the next
	 * confirm clears it.
	 */
	public boolean nameTaken;
	/**
	 * Set when the promo thread starts; showNotify then ends the app as soon as the canvas is
	 * shown again.
	 */
	public boolean exitOnShow;

	static {
		// eyes, beard, nose, cloth, hair for each opponent face
		opponentAvatars = new int[][] {{0, 0, 0, 1, 7}, {0, 0, 0, 2, 4}, {0, 2, 0, 3, 0}, {0, 0, 0, 1, 3}, {0, 0, 2, 0, 3},
				{1, 0, 0, 1, 4}};
		pauseOnHide = true;
	}

	/**
	 * Prepares only what the splash needs: full-screen mode, the promo flag, the splash animator
	 * and its size, the random source, all texts and the small font. State 14 then plays the
	 * splash, and its end starts load task 0 for everything else.
	 */
	public GameCanvas() {

		this.setFullScreenMode(true);

		readPromoUrl();

		try {
			splashAnimation = new Animator("/res/logoAnim.dat", "/res/logoAnim.png");

			splashWidth = splashWidth(splashAnimation);
			splashHeight = splashHeight(splashAnimation);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		random = new Random();

		loadTexts();

		fontSmall = new TextRenderer(new DataInputStream(this.getClass().getResourceAsStream("/res/fontS.ssf")), null);
		// Only the small font's metrics are set here; the other fonts and their FontMetrics values
		// stay unset until load task 0.
		FontMetrics.smallAscent = fontSmall.lineHeight;
		FontMetrics.smallLineHeight = FontMetrics.smallAscent + fontSmall.lineGap;

		screenState = 14;

	}

	public final void pointerPressed(int x, int y) {}

	public final void pointerReleased(int x, int y) {}

	/**
	 * Draws one frame. g is wrapped for corner painting and the keys are polled, then the current
	 * screen handles input before it is drawn, so a screen switched by this frame's keys is drawn
	 * in the same frame. The suspend screen 21 is checked first, whatever pauseState is.
	 * Exceptions from a screen are printed, and the cheat label is still drawn.
	 */
	public final void paint(Graphics g) {
		try {

			clipper = PainterFactory.wrap(g);

			// Polled once per frame, before drawPause and handleInput query KeyInput.
			KeyInput.update();

			if (screenState == 21) {

				drawPause(g);

				return;

			}

			if (pauseState == 0) {
				handleInput();

				switch (screenState) {
				case 0: {
					this.drawSettings(g);
				}
				break;
				case 1: {
					// Leaving needs the loader to be finished and the bar at 100. loadingHold then
					// counts 0..15, and the next frame calls finishLoading, so the full bar stays
					// visible for about 16 frames.
					if (loadingDone && loadingProgress == 100) {
						if (loadingHold < 15) {
							loadingHold++;
						} else {
							finishLoading();
						}
					}
					this.drawLoading(g);
				}
				break;
				case 2: {
					// The game table advances its own state before it draws.
					gameTable.update();
					gameTable.draw(g);
				}
				break;
				case 3: {
					this.drawAvatarEditor(g);
				}
				break;
				case 4: {
					this.drawPauseMenu(g);
				}
				break;
				case 5: {
					this.drawMenuList(g);
				}
				break;
				case 6: {
					this.drawProfile(g);
					drawTwoLineText(g, texts[10], texts[11]);
				}
				break;
				case 7: {
					this.drawAchievements(g);
				}
				break;
				// States 9, 11, 12 and 13 draw the screen underneath (menu list or game table),
				// shade it with drawOverlay, then draw their panel on top: help for 9 and 13,
				// volume for 11 and 12.
				case 9: {
					this.drawMenuList(g);
					drawOverlay(g, 0, 0, 240, 304);
					this.drawHelp(g);
					drawTwoLineText(g, "", texts[11]);
				}
				break;
				case 10: {
					this.drawAbout(g);
					drawTwoLineText(g, "", texts[11]);
				}
				break;
				case 11: {
					this.drawMenuList(g);
					drawOverlay(g, 0, 0, 240, 304);
					this.drawVolumeBox(g);
					drawTwoLineText(g, "", texts[11]);
				}
				break;
				case 12: {
					gameTable.draw(g);
					drawOverlay(g, 0, 0, 240, 304);
					this.drawVolumeBox(g);
					drawTwoLineText(g, "", texts[11]);
				}
				break;
				case 13: {
					gameTable.draw(g);
					drawOverlay(g, 0, 0, 240, 304);
					this.drawHelp(g);
					drawTwoLineText(g, "", texts[11]);
				}
				break;
				case 14: {

					fillScreen(g, 7540785);

					// Animator.draw returning true marks the end of the animation. Load task 0
					// then starts, and the sheet image and animator are dropped so their memory
					// can be reclaimed.
					if (splashAnimation != null && splashAnimation.draw(g, (240 - splashWidth) / 2, (304 - splashHeight) / 2)) {

						this.startGame((byte) 0);

						splashAnimation.sheet.image = null;
						splashAnimation = null;

					}
				}
				break;
				case 15: {
					this.drawDialog(g);
				}
				break;
				case 16: {

					// The cover image fills the screen when it is loaded; otherwise the tiled
					// background and the title image stand in for it.
					if (coverImage != null) {
						drawImageAt(g, coverImage, (240 - coverImage.getWidth()) / 2, (304 - coverImage.getHeight()) / 2, 0);
					} else {
						drawBackground(g);

						if (titleImage != null) {
							drawImageAt(g, titleImage, (240 - titleImage.getWidth()) / 2, 6, 0);
						}
					}

					TextBlock credits = new TextBlock(texts[307], 228, FontMetrics.smallLineHeight, 100, FontMetrics.smallFont, true, fontSmall);
					credits.setStyle((byte) 3, 0, 16777215, 0);

					// Credits narrower than 180 px are drawn as a wrapped block at the bottom.
					// Wider credits scroll in a 180 px window at x 30, using scroll slot 0.
					if (measureText(texts[307], fontSmall, FontMetrics.smallFont) < 180) {
						credits.draw(g, 6, 304 - textBlockHeight(credits, FontMetrics.smallLineHeight));
					} else {
						fontSmall.drawScrolling(0, g, texts[307], 180, 30, 304 - FontMetrics.smallLineHeight, 20);
					}

					if (blinkOn) {

						// The prompt is placed above the credits block, with one small line of gap
						// between them.
						TextBlock pressKey = new TextBlock(texts[301], 228, FontMetrics.mediumLineHeight, 100, FontMetrics.smallFont, true, fontMedium);
						pressKey.setStyle((byte) 3, 0, 16777215, 0);

						pressKey.draw(g, 6, 304 - textBlockHeight(credits, FontMetrics.smallLineHeight) - textBlockHeight(pressKey, FontMetrics.mediumLineHeight) - FontMetrics.smallLineHeight);

					}

					// Blink timing: while on, the counter rises from 0 to 10 and the 11th frame
					// hides the prompt; while off, it falls back to 0 and the 11th frame shows it
					// again.
					if (blinkOn) {
						if (blinkCounter < 10) {
							blinkCounter++;
						} else {
							blinkOn = false;
						}
					} else {
						if (blinkCounter > 0) {
							blinkCounter--;
						} else {
							blinkOn = true;
						}
					}

				}
				break;
				case 17: {

					drawBackground(g);

					if (titleImage != null) {
						drawImageAt(g, titleImage, (240 - titleImage.getWidth()) / 2, 6, 0);
					}

					// Sound question panel, 200 wide at x 20. Its height is the header (twice the
					// large ascent) plus the question lines plus 4, centred vertically. Example:
					// ascent 14 and two 12 px lines give 28 + 24 + 4 = 56, so y = (304 - 56) / 2 =
					// 124.
					int headerHeight = FontMetrics.largeYellowAscent * 2;

					TextBlock question = new TextBlock(texts[152], 172, FontMetrics.smallLineHeight, 100, FontMetrics.smallFont, true, fontSmall);
					question.setStyle((byte) 3, 0, 16777215, 0);

					int panelHeight = headerHeight + textBlockHeight(question, FontMetrics.smallLineHeight) + 4;
					int x = 20;
					int y = (304 - panelHeight) / 2;

					drawFrameImage(g, cornerImage, x, y, 200, panelHeight, 9534);

					drawTextBlock(g, texts[46], x, y + (headerHeight - FontMetrics.largeYellowAscent) / 2, 200, headerHeight, FontMetrics.largeYellowAscent, (byte) 3, fontLargeYellow);

					// The symbol is drawn plainly to the left of the centred title, and again
					// through drawCornerImage with code 8192 half a symbol width to its right;
					// every panel header repeats this pattern.
					if (titleSymbolImage != null) {
						int width = titleSymbolImage.getWidth();
						int height = titleSymbolImage.getHeight();

						drawImageAt(g, titleSymbolImage, x + (200 - measureText(texts[46], fontLargeYellow, FontMetrics.smallFont)) / 2 - width * 3 / 2,
								y + (headerHeight - height) / 2, 0);

						drawCornerImage(titleSymbolImage, x + (200 - measureText(texts[46], fontLargeYellow, FontMetrics.smallFont)) / 2
								+ measureText(texts[46], fontLargeYellow, FontMetrics.smallFont) + width / 2, y + (headerHeight - height) / 2, 0, 8192);
					}

					g.setColor(200986);
					g.fillRect(x + 14, y + headerHeight + 2, 172, textBlockHeight(question, FontMetrics.smallLineHeight));

					question.draw(g, x + 14, y + headerHeight + 2 + (textBlockHeight(question, FontMetrics.smallLineHeight) - FontMetrics.smallAscent) / 2);

					drawTwoLineText(g, texts[13], texts[14]);

				}
				break;
				case 22: {
					this.drawMenuList(g);
					drawOverlay(g, 0, 0, 240, 304);
					this.drawOptionsBox(g);
				}
				break;
				case 23: {
					this.drawPauseMenu(g);
					drawOverlay(g, 0, 0, 240, 304);
					this.drawOptionsBox(g);
				}
				break;
				case 24: {

					this.drawPlayerList(g);

					// The right-hand label texts[317] appears only for a slot that holds a name,
					// which is also the only case where the back key opens delete dialog 7.
					if (!playerNames[selectedPlayer].equals(texts[316])) {

						drawTwoLineText(g, texts[10], texts[317]);

					} else {

						drawTwoLineText(g, texts[10], "");

					}

				}
				break;
				case 25: {

					this.drawNameEntry(g);

				}
				break;
				default:
					break;
				}
			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}

		// Drawn after everything else, even after a caught exception, so the label is visible on
		// every screen.
		if (cheatMode) {
			drawTextBlock(g, "CHEAT", 0, 0, 240, 304, FontMetrics.mediumLineHeight, (byte) 0, fontMedium);
		}

	}

	/**
	 * Repaint loop for the thread built on this canvas; it ends when isRunning is false or a sleep
	 * throws. The 150 ms delay applies while pauseState is 2 outside the game screen, otherwise 20
	 * ms. repaint only queues a paint, so requests can merge when paint is slower than the delay.
	 */
	public final void run() {
		try {

			while (true) {

				if (!isRunning) break;

				this.repaint();

				if (pauseState == 2 && screenState != 2) {
					Thread.sleep(150L);
				} else {
					Thread.sleep(20L);
				}

			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	public final void keyPressed(int code) {
		// Folds negative key codes onto positive ones, so KeyInput sees a single sign for each
		// code.
		code = Math.abs(code);
		KeyInput.press(code);
	}

	public final void keyReleased(int code) {
		code = Math.abs(code);
		KeyInput.release(code);
	}

	/**
	 * The clip is reset first, so an earlier setClip cannot limit the fill.
	 */
	public static void fillScreen(Graphics graphics, int color) {
		resetClip(graphics);

		graphics.setColor(color);
		graphics.fillRect(0, 0, 240, 304);
	}

	public static void resetClip(Graphics graphics) {
		graphics.setClip(0, 0, 240, 304);
	}

	/**
	 * Sends this frame's keys to the handler of the current screen. Each handler reads KeyInput
	 * and changes fields or switches screen. The cheat sequence is checked afterwards on every
	 * frame, whatever the screen.
	 */
	private void handleInput() {
		switch (screenState) {
		case 0: {
			handleSettingsInput();
		}
		break;
		case 2: {
			// Key 65536 stops the background sound and opens the pause menu at item 0; otherwise
			// the game table takes the keys.
			if (KeyInput.pressed(65536)) {

				stopBackgroundSound();

				gotoScreen((byte) 4);
				pauseMenuIndex = 0;

				return;
			}

			if (pauseState == 0) {
				gameTable.handleInput();
			}

		}
		break;
		case 3: {
			handleAvatarInput();
		}
		break;
		case 4: {
			handlePauseMenuInput();
		}
		break;
		case 5: {
			handleMenuInput();
		}
		break;
		case 6: {
			handleProfileInput();
		}
		break;
		case 7: {
			handleAchievementInput();
		}
		break;
		case 9:
		case 13: {

			// Key 131072 leaves help to the main menu (state 9) or the pause menu (state 13). Keys
			// 8 and 4 step between the eight pages and reset the new page's scroll. On any other
			// frame the page's move handles scrolling.
			if (KeyInput.pressed(131072)) {
				if (screenState == 9) {
					openMainMenu();
				} else {
					gotoScreen((byte) 4);
				}
				break;
			}

			if (KeyInput.pressed(8)) {
				if (helpPage < 7) {
					helpPage++;

					helpPages[helpPage].selected = 0;
					helpPages[helpPage].scroller.position = 0;
				}
				break;
			}

			if (KeyInput.pressed(4)) {
				if (helpPage > 0) {
					helpPage--;

					helpPages[helpPage].selected = 0;
					helpPages[helpPage].scroller.position = 0;
				}
				break;
			}

			if (helpPages != null) {
				helpPages[helpPage].move((byte) 1);
			}

		}
		break;
		case 10: {
			if (KeyInput.pressed(131072)) {
				openMainMenu();
				break;
			}

			if (aboutTexts != null) {
				aboutTexts.move((byte) 1);
			}
		}
		break;
		case 11:
		case 12: {
			handleVolumeInput();
		}
		break;
		case 15: {
			handleDialogInput();
		}
		break;
		case 16: {
			if (KeyInput.pressed(262144)) {
				gotoScreen((byte) 24);
			}
		}
		break;
		case 17: {

			// Key 65536 or 262144 turns sound on at volume 100 and starts menu sound 1. Key 131072
			// turns sound off with volume 0. Both go on to the cover screen 16.
			if (!KeyInput.pressed(65536) && !KeyInput.pressed(262144)) {
				if (KeyInput.pressed(131072)) {
					soundOn = false;
					volume = 0;
					gotoScreen((byte) 16);
				}
				break;
			}

			soundOn = true;
			volume = 100;
			gotoScreen((byte) 16);

			if (soundPlayer != null && soundOn) {
				soundPlayer.play(1, -1);
			}

		}
		break;
		case 22:
		case 23: {
			handleOptionsInput();
		}
		break;
		case 24: {
			handlePlayerInput();
		}
		break;
		case 25: {
			handleNameInput();
		}
		break;
		default:
			break;
		}

		// KeyInput.matchSequence is checked against this fixed eight-code sequence on every frame;
		// a match flips cheatMode.
		if (KeyInput.matchSequence(new int[] {32, 128, 2048, 8192, 8192, 2048, 128, 32})) {

			cheatMode = !cheatMode;

		}

	}

	public static void logLine(String text) { System.out.println(text); }

	/**
	 * Returns addend .. addend + mod - 1 by taking the absolute random int modulo mod; for example
	 * randomInt(6, 0) gives 0..5. A mod of 0 throws ArithmeticException.
	 */
	public static int randomInt(int mod, int addend) { return Math.abs(random.nextInt()) % mod + addend; }

	/**
	 * Draws one of the four equal cells of a horizontal strip: the clip is one cell wide at (x,
	 * y), and the strip is shifted left by index × cell width. Example: a 40 px strip has 10 px
	 * cells, so index 3 draws the image at x - 30 and only its last cell shows.
	 */
	public static void drawFrameCell(Graphics graphics, Image image, int index, int x, int y) {

		if (image != null) {
			int width = frameWidth(image);

			graphics.setClip(x, y, width, imageHeight(image));
			drawImageAt(graphics, image, x - index * width, y, 0);
			resetClip(graphics);
		}
	}

	/**
	 * Cell width of a four-cell strip. A null image gives 0, so layout arithmetic still works when
	 * the art failed to load.
	 */
	public static int frameWidth(Image image) {

		if (image != null) {

			return image.getWidth() / 4;

		} else {
			return 0;
		}
	}

	public static int imageHeight(Image image) {

		if (image != null) return image.getHeight();
		else return 0;
	}

	/**
	 * Width in pixels, taken from the bitmap renderer when there is one, else from the system
	 * Font, else 0.
	 */
	public static int measureText(String text, TextRenderer renderer, Font font) {
		if (renderer != null) {

			return renderer.stringWidth(text.toCharArray());

		} else if (font != null) {
			return font.stringWidth(text);
		} else {
			return 0;
		}
	}

	/**
	 * Height as line count times the given line height; a null block counts as 0.
	 */
	public static int textBlockHeight(TextBlock tb, int lineHeight) {

		if (tb != null) {

			return tb.lines.length * lineHeight;

		} else {
			return 0;
		}
	}

	/**
	 * System.gc is only a request. Thread.yield gives other threads, such as the collector, a
	 * chance to run.
	 */
	public static void collectGarbage() {
		System.gc();
		Thread.yield();
	}

	public static void drawImageAt(Graphics graphics, Image image, int x, int y, int anchor) {

		if (image != null) {
			graphics.drawImage(image, x, y, anchor);
		}
	}

	/**
	 * Sets clipper's source region to the whole image, then paints it at (x, y) with the given
	 * code. Callers pass 8192 for the right-hand copy of an image pair whose left copy is drawn
	 * plainly.
	 */
	public static void drawCornerImage(Image image, int x, int y, int flip, int corner) {
		if (image != null) {

			clipper.setRegion(0, 0, image.getWidth(), image.getHeight());

			clipper.paint(image, x, y, corner);

		}
	}

	/**
	 * Returns a sorted copy and leaves values unchanged, using a bubble sort (ascending or
	 * descending, O(n²) comparisons). Example: {3,1,2} gives {1,2,3} ascending and {3,2,1}
	 * descending.
	 */
	public static int[] sortedCopy(int[] values, boolean ascending) {
		int[] copy = new int[values.length];

		for (int i = 0; i < copy.length; i++) {
			copy[i] = values[i];
		}

		if (ascending) {
			for (int i = 0; i < copy.length; i++) {
				for (int j = 0; j < copy.length - i - 1; j++) {
					if (copy[j] > copy[j + 1]) {
						int temp = copy[j + 1];
						copy[j + 1] = copy[j];
						copy[j] = temp;
					}
				}
			}
		} else {
			for (int i = 0; i < copy.length; i++) {
				for (int j = 0; j < copy.length - i - 1; j++) {
					if (copy[j] < copy[j + 1]) {
						int temp = copy[j + 1];
						copy[j + 1] = copy[j];
						copy[j] = temp;
					}
				}
			}
		}
		return copy;
	}

	/**
	 * First element of the ascending copy; an empty array has no element 0, so the access throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int minValue(int[] list) {
		return sortedCopy(list, true)[0];
	}

	public static int maxValue(int[] list) {
		return sortedCopy(list, false)[0];
	}

	/**
	 * Width of the animator's current frame: bounds[2] minus bounds[0]. splashHeight uses
	 * bounds[3] minus bounds[1] the same way.
	 */
	private static int splashWidth(Animator animator) {
		if (animator != null) {
			int[] bounds;
			return (bounds = animator.getFrameBounds(animator.frame))[2] - bounds[0];
		} else {
			return 0;
		}
	}

	private static int splashHeight(Animator animator) {
		if (animator != null) {
			int[] bounds;
			return (bounds = animator.getFrameBounds(animator.frame))[3] - bounds[1];
		} else {
			return 0;
		}
	}

	/**
	 * Stores the current screen as previousScreen, then switches at once through pendingScreen.
	 * Because paint reads screenState after handleInput, the new screen is drawn in the same
	 * frame, and fields the caller sets right after this call are already in place for that draw.
	 */
	private void gotoScreen(byte id) {

		previousScreen = screenState;

		this.pendingScreen = id;

		applyPendingScreen();

	}

	private void applyPendingScreen() {
		screenState = pendingScreen;
	}

	/**
	 * Runs on the loader thread from startGame; loadTask decides the job. Task 0 loads shared art,
	 * the remaining fonts and their metrics, the achievement tracker, the profile object, menu art
	 * and the four slot names. Task 1 frees menu art and builds the game table and its sounds.
	 * Tasks 2, 4 and 5 save and reload menu art. Task 3 loads or initializes the current slot's
	 * profile.
	 */
	private void loadResources() {

		switch (loadTask) {
		case 0: {

			new Utils();

			try {

				cornerImage = Image.createImage("/res/corner.png");

				titleSymbolImage = Image.createImage("/res/titleSymbol.png");
				arrowImage = Image.createImage("/res/menuArrow.png");
				arrowLeftImage = Image.createImage("/res/menuArrowL.png");

				barCapImages = new Image[3];

				for (int i = 0; i < barCapImages.length; i++) {
					barCapImages[i] = Image.createImage(new StringBuffer().append("/res/b").append(i).append(".png").toString());
				}

				fontSmallAlt = new TextRenderer(new DataInputStream(this.getClass().getResourceAsStream("/res/fontS_B.ssf")), null);

				fontLargeYellow = new TextRenderer(new DataInputStream(this.getClass().getResourceAsStream("/res/fontL_Y.ssf")), null);
				fontLargeBlue = new TextRenderer(new DataInputStream(this.getClass().getResourceAsStream("/res/fontL_B.ssf")), null);

				// Large and medium metrics are set here; screens that use
				// FontMetrics.largeYellowAscent or mediumLineHeight depend on this task having
				// run.
				FontMetrics.largeYellowAscent = fontLargeYellow.lineHeight;
				FontMetrics.largeYellowLineHeight = FontMetrics.largeYellowAscent + fontLargeYellow.lineGap;

				fontMedium = new TextRenderer(new DataInputStream(this.getClass().getResourceAsStream("/res/fontM.ssf")), null);
				FontMetrics.mediumAscent = fontMedium.lineHeight;
				FontMetrics.mediumLineHeight = FontMetrics.mediumAscent + fontMedium.lineGap;

				achievementTracker = new AchievementTracker(this);

				saveData = new PlayerData(this);

				loadImages();

			} catch (Exception ex) {

				ex.printStackTrace();

			}

			// A slot with no stored name is filled with texts[316], the value the player list
			// treats as unused.
			playerNames = new String[4];

			RecordStorage recordStore = new RecordStorage();

			try {
				recordStore.open("userNames");

				for (int i = 0; i < 4; i++) {

					String name = null;

					if ((name = RecordStorage.readString(new StringBuffer().append(i).toString())) != null) {
						playerNames[i] = name;
					} else {
						playerNames[i] = texts[316];
					}

				}

				recordStore.close();
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		case 1: {
			// Menu art and avatar parts are released before the game table is created. freeImages
			// renders the player avatars before it drops the parts.
			freeImages();

			randomInt(2, 1);

			// With pauseState 1, the existing gameTable is kept rather than rebuilt.
			if (pauseState != 1) {

				gameTable = new GameTable(this, dealConfig);
			}

			initGameSound();
			return;
		}
		case 2:
		case 4:
		case 5: {

			// The profile is written before the menu art is loaded again, so the save does not
			// wait for image loading.
			saveData.save();

			loadImages();
			return;
		}
		case 3: {

			RecordStorage recordStore = new RecordStorage();

			try {
				// The store name is "playerData" followed by the slot, for example "playerData2"
				// for slot 2. A stored "data" value of 1 marks an existing profile; any other
				// value resets the profile and saves a fresh one.
				recordStore.open(new StringBuffer().append("playerData").append(PlayerData.slot).toString());

				if (RecordStorage.readInt("data", 0) == 1) {

					recordStore.close();
					saveData.load();
					break;

				}

				recordStore.close();
				saveData.reset();
				saveData.save();
				return;
			} catch (RecordStoreNotFoundException e) {
				return;
			} catch (RecordStoreFullException e) {
				return;
			} catch (RecordStoreException e) {
				break;
			}

		}
		default:
			break;
		}

	}

	/**
	 * Chooses the screen that follows loading: task 0 goes to the sound question, 1 to the game, 2
	 * and 3 to the main menu, 4 to game setup.
	 */
	private void finishLoading() {
		switch (loadTask) {
		case 0:
			gotoScreen((byte) 17);
			return;
		case 1:
			gotoScreen((byte) 2);
			return;
		case 2:
			openMainMenu();
			return;
		case 3:
			openMainMenu();
			break;
		case 4:
			openGameSetup();
			return;
		default:
			break;
		}
	}

	/**
	 * Every opening resets the cursor and all seven choices to index 0, so the previous game's
	 * settings are not kept. Menu sound 2 is then started.
	 */
	private void openGameSetup() {

		selectedMenu = 0;
		scrollOffset = 0;

		gotoScreen((byte) 0);

		gameType = 0;
		playersIndex = 0;
		tileSetIndex = 0;
		endsIndex = 0;
		targetIndex = 0;
		handIndex = 0;
		teamMode = 0;

		if (soundPlayer != null && soundOn) {
			soundPlayer.play(2, -1);
		}
	}

	/**
	 * Builds all seven option labels first, then draws five of them, with row i showing option i +
	 * scrollOffset. The panel is 200 by 152 at (20, 76), drawn over the shaded menu list unless
	 * pauseState is 1.
	 */
	private void drawSettings(Graphics graphics) {
		String[] options = new String[7];
		String text;

		for (int i = 0; i < 7; i++) {
			switch (i) {

			case 0: {
				options[i] = new StringBuffer().append(texts[19]).append(": ").append(lookupTexts(Resources.gameTypes)[gameType]).toString();

			}
			break;
			case 1: {

				if (tileSetIndex == 0) {
					text = texts[22];
				} else {
					text = texts[21];
				}

				options[i] = new StringBuffer().append(texts[20]).append(": ").append(text).toString();
			}
			break;
			case 2: {

				int number;

				if (playersIndex == 0) {
					number = 2;
				} else {
					number = 4;
				}

				options[i] = new StringBuffer().append(texts[25]).append(": ").append(number).toString();
			}
			break;
			case 3: {

				int number;

				if (endsIndex == 0) {
					number = 2;
				} else {
					number = 4;
				}

				options[i] = new StringBuffer().append(texts[23]).append(": ").append(number).toString();
			}
			break;
			case 4: {

				int handSize;

				if (handIndex == 0) {
					handSize = 7;
				} else {
					handSize = 5;
				}

				options[i] = new StringBuffer().append(texts[24]).append(": ").append(handSize).toString();

			}
			break;
			case 5: {

				int number = 0;

				if (targetIndex == 0) {
					number = 50;
				} else if (targetIndex == 1) {
					number = 100;
				} else if (targetIndex == 2) {
					number = 150;
				} else if (targetIndex == 3) {
					number = 200;
				} else if (targetIndex == 4) {
					number = 300;
				} else if (targetIndex == 5) {
					number = 500;
				}

				options[i] = new StringBuffer().append(texts[27]).append(": ").append(number).toString();

			}
			break;
			case 6: {

				if (teamMode == 0) {
					text = texts[14];
				} else {
					text = texts[13];
				}

				options[i] = new StringBuffer().append(texts[26]).append(": ").append(text).toString();
			}
			break;
			default:
				break;
			}
		}

		// With pauseState 1, neither the menu list background nor the footer labels are drawn.
		if (pauseState != 1) {
			this.drawMenuList(graphics);
		}

		drawOverlay(graphics, 0, 0, 240, 304);

		int fontHeight = FontMetrics.smallAscent;
		int x = 20;
		int y = 76;
		int arrowWidth = frameWidth(arrowImage);
		int arrowHeight = imageHeight(arrowImage);

		drawFrameImage(graphics, cornerImage, x, y, 200, 152, 9534);

		int headerHeight = FontMetrics.largeYellowAscent * 2;

		graphics.setColor(9534);
		graphics.fillRect(x, y, 200, headerHeight);

		if (titleSymbolImage != null) {

			int width = titleSymbolImage.getWidth();
			int height = titleSymbolImage.getHeight();

			drawImageAt(graphics, titleSymbolImage, x + (200 - measureText(texts[16], fontLargeYellow, FontMetrics.smallFont)) / 2 - width * 3 / 2, y
					+ (headerHeight - height) / 2, 0);

			drawCornerImage(titleSymbolImage, x + (200 - measureText(texts[16], fontLargeYellow, FontMetrics.smallFont)) / 2
					+ measureText(texts[16], fontLargeYellow, FontMetrics.smallFont) + width / 2, y + (headerHeight - height) / 2, 0, 8192);

		}

		drawTextBlock(graphics, texts[16], x, y + (headerHeight - FontMetrics.largeYellowAscent) / 2, 200, headerHeight, FontMetrics.largeYellowAscent, (byte) 3, fontLargeYellow);

		// Row height divides what is left after the header, two 10 px gaps and one and a half
		// arrow heights by five. Example: header 28 and arrows 10 high give (152 - 28 - 20 - 15) /
		// 5 = 17.
		int contentHeight = (152 - headerHeight - 10 - 10 - arrowHeight * 3 / 2) / 5;

		graphics.setColor(200986);
		graphics.fillRect(x, y + headerHeight + 5, 200, 152 - headerHeight - 10 - arrowHeight * 3 / 2);

		int rowX = x + 4;
		int rowTop = y + headerHeight + 5;

		// Each row gets a separator. The focused row also gets a highlight bar with end caps and
		// the two arrow cells at its right. Text too wide for its space scrolls in scroll slot i
		// instead of wrapping.
		for (int i = 0; i < 5; i++) {

			graphics.setColor(477298);
			graphics.fillRect(rowX - 4, rowTop + (i + 1) * (contentHeight + 2) - 2, 200, 2);

			if (i == selectedMenu) {

				graphics.setColor(3047895);
				graphics.fillRect(x + 4, rowTop + i * (contentHeight + 2), 192, contentHeight);

				if (barCapImages != null) {
					graphics.setClip(x + 4, rowTop + i * (contentHeight + 2), 192, contentHeight);

					drawImageAt(graphics, barCapImages[1], x + 4, rowTop + i * (contentHeight + 2), 0);
					drawCornerImage(barCapImages[1], x + 4 + 192 - barCapImages[1].getWidth(), rowTop + i * (contentHeight + 2), 0, 8192);

					resetClip(graphics);
				}

				drawFrameCell(graphics, arrowImage, 0, x + 200 - 4 - arrowWidth * 2 - 2, rowTop + (contentHeight - arrowHeight) / 2 + i * (contentHeight + 2));
				drawFrameCell(graphics, arrowImage, 3, x + 200 - 4 - arrowWidth - 2, rowTop + (contentHeight - arrowHeight) / 2 + i * (contentHeight + 2));

				// On the focused row the text space is 186 minus two arrow cells and 2 px, so the
				// arrows are not covered.
				if (measureText(options[i + scrollOffset], fontSmall, FontMetrics.smallFont) < 186 - arrowWidth * 2 - 2) {

					drawTextBlock(graphics, options[i + scrollOffset], rowX + 3, rowTop + i * (contentHeight + 2) + (contentHeight - fontHeight) / 2, 186 - arrowWidth * 2 - 2,
							contentHeight, fontHeight, (byte) 0, fontSmall);

				} else {

					fontSmall.drawScrolling(i, graphics, options[i + scrollOffset], 186 - arrowWidth * 2 - 2, rowX + 3, rowTop + i * (contentHeight + 2)
							+ (contentHeight - fontHeight) / 2, 20);

				}
			} else if (measureText(options[i + scrollOffset], fontSmall, FontMetrics.smallFont) < 186) {

				drawTextBlock(graphics, options[i + scrollOffset], rowX + 3, rowTop + i * (contentHeight + 2) + (contentHeight - fontHeight) / 2, 186, contentHeight,
						fontHeight, (byte) 0, fontSmallAlt);

			} else {

				fontSmallAlt.drawScrolling(i, graphics, options[i + scrollOffset], 186, rowX + 3, rowTop + i * (contentHeight + 2) + (contentHeight - fontHeight) / 2, 20);

			}

		}

		// Cells 1 and 2 of the arrow strip are centred below the rows.
		drawFrameCell(graphics, arrowImage, 1, (240 - arrowWidth * 3) / 2, y + 152 - arrowHeight * 3 / 2);
		drawFrameCell(graphics, arrowImage, 2, (240 - arrowWidth * 2) / 2 + arrowWidth * 2, y + 152 - arrowHeight * 3 / 2);

		if (pauseState != 1) {
			drawTwoLineText(graphics, texts[10], texts[11]);
		}

	}

	/**
	 * Key 2 moves down and key 1 up through the seven options inside a five-row window. Keys 4 and
	 * 8 change the focused option backward and forward, wrapping. Key 262144 or 65536 builds the
	 * DealConfig and starts the game, and 131072 returns to the menu. The team option (6) can be
	 * reached only with four players and a game type other than 2, 3 or 4.
	 */
	private void handleSettingsInput() {

		if (KeyInput.pressed(2)) {

			if (selectedMenu < 4) {
				selectedMenu++;

				return;
			}

			// At the bottom row the window scrolls until option 6 is reached, then both cursor and
			// scroll wrap to the top.
			if (selectedMenu + scrollOffset < 6) {

				scrollOffset++;

			} else {

				selectedMenu = 0;
				scrollOffset = 0;

			}

			// Example: two players, row 4 with scrollOffset 1 (option 5). Key 2 scrolls to option
			// 6, which is unavailable, so the cursor wraps to option 0.
			if ((gameType == 2 || gameType == 3 || gameType == 4 || playersIndex == 0) && selectedMenu + scrollOffset == 6) {
				selectedMenu = 0;
				scrollOffset = 0;
				return;
			}

		} else if (KeyInput.pressed(1)) {

			if (selectedMenu > 0) {
				selectedMenu--;
			} else if (selectedMenu + scrollOffset > 0) {

				scrollOffset--;

			} else {

				// Wrapping upward lands on row 4 with scrollOffset 2, which is option 6. If that
				// option is unavailable, scrollOffset drops to 1 and option 5 is focused.
				selectedMenu = 4;
				scrollOffset = 7 - selectedMenu - 1;

			}

			if ((gameType == 2 || gameType == 3 || gameType == 4 || playersIndex == 0) && selectedMenu + scrollOffset == 6) {
				scrollOffset--;
				return;
			}

		} else {

			if (KeyInput.pressed(4)) {

				switch (selectedMenu + scrollOffset) {
				case 0:
					if (gameType > 0) {
						gameType--;
					} else {
						gameType = (byte) (Resources.gameTypes.length - 1);
					}

					// Game types 2, 3 and 4 have no team choice, so team mode is cleared whenever
					// one of them is selected.
					if (gameType == 2 || gameType == 3 || gameType == 4) {
						teamMode = 0;
					}
					return;
				case 1:
					if (tileSetIndex == 0) {
						tileSetIndex = 1;
					} else {
						tileSetIndex = 0;
					}
					return;
				case 2:
					if (playersIndex == 0) {
						playersIndex = 1;
					} else {
						// Dropping to two players also clears team mode, because the team option
						// needs four players.
						playersIndex = 0;
						teamMode = 0;
					}
					return;
				case 3:
					if (endsIndex == 0) {
						endsIndex = 1;
					} else {
						endsIndex = 0;
					}
					return;
				case 4:
					if (handIndex == 0) {
						handIndex = 1;
					} else {
						handIndex = 0;
					}
					return;
				case 5:
					if (targetIndex > 0) {
						targetIndex--;
					} else {
						targetIndex = 5;
					}
					return;
				case 6:
					if (playersIndex == 1) {
						if (teamMode == 0) {
							teamMode = 1;
						} else {
							teamMode = 0;
						}
					}
					return;
				default:
					return;
				}
			}

			if (KeyInput.pressed(8)) {

				switch (selectedMenu + scrollOffset) {
				case 0:
					if (gameType < Resources.gameTypes.length - 1) {
						gameType++;
					} else {
						gameType = 0;
					}

					if (gameType == 2 || gameType == 3 || gameType == 4) {
						teamMode = 0;
					}
					return;
				case 1:
					if (tileSetIndex == 0) {
						tileSetIndex = 1;
					} else {
						tileSetIndex = 0;
					}
					return;
				case 2:
					if (playersIndex == 0) {
						playersIndex = 1;
					} else {
						playersIndex = 0;
						teamMode = 0;
					}
					return;
				case 3:
					if (endsIndex == 0) {
						endsIndex = 1;
					} else {
						endsIndex = 0;
					}
					return;
				case 4:
					if (handIndex == 0) {
						handIndex = 1;
					} else {
						handIndex = 0;
					}
					return;
				case 5:
					if (targetIndex < 5) {
						targetIndex++;
					} else {
						targetIndex = 0;
					}
					return;
				case 6:
					if (playersIndex == 1) {
						if (teamMode == 0) {
							teamMode = 1;
						} else {
							teamMode = 0;
						}
					}
					return;
				default:
					return;
				}
			}

			// The indices are mapped exactly as drawSettings labels them, so what is shown matches
			// the DealConfig. Example: all indices at 0 give 28 tiles, 2 players, 2 ends, target
			// 50, hand 7 and team mode 0.
			if (KeyInput.pressed(262144) || KeyInput.pressed(65536)) {

				int players;
				int ends;
				int handSize;
				int targetScore = 0;

				if (playersIndex == 0) {
					players = 2;
				} else {
					players = 4;
				}

				if (endsIndex == 0) {
					ends = 2;
				} else {
					ends = 4;
				}

				if (handIndex == 0) {
					handSize = 7;
				} else {
					handSize = 5;
				}

				if (targetIndex == 0) {
					targetScore = 50;
				} else if (targetIndex == 1) {
					targetScore = 100;
				} else if (targetIndex == 2) {
					targetScore = 150;
				} else if (targetIndex == 3) {
					targetScore = 200;
				} else if (targetIndex == 4) {
					targetScore = 300;
				} else if (targetIndex == 5) {
					targetScore = 500;
				}

				int tileCount;

				if (tileSetIndex == 0) {
					tileCount = 28;
				} else {
					tileCount = 55;
				}

				dealConfig = new DealConfig(tileCount, players, ends, 200, targetScore, gameType, handSize, teamMode);

				stopBackgroundSound();

				// With pauseState 1, only dealConfig is stored and no game is started.
				if (pauseState != 1) {
					startGame((byte) 1);
				}

				return;
			}

			if (KeyInput.pressed(131072) && pauseState != 1) {
				openMainMenu();
			}
		}
	}

	/**
	 * Draws a non-negative number from a strip of ten equal digit cells. Each digit gets a
	 * one-cell clip, and the strip is shifted left by digit × cell width. Example: 37 with 8 px
	 * cells and spacing 1 draws the strip at x - 24 for the 3 and at x + 9 - 56 for the 7.
	 */
	public static void drawNumber(Graphics graphics, Image image, int value, int x, int y, int digitSpacing) {
		if (image != null && value >= 0) {
			String number = new StringBuffer().append(value).toString();

			int len = number.length();

			int width = image.getWidth() / 10;
			int height = image.getHeight();

			for (int i = 0; i < len; i++) {
				graphics.setClip(x + i * (width + digitSpacing), y, width, height);

				graphics.drawImage(image, x + i * (width + digitSpacing) - Integer.parseInt(number.substring(i, i + 1)) * width, y, 0);
			}
		}

		// The clip is reset even when nothing was drawn.
		resetClip(graphics);
	}

	public static int digitWidth(Image image) {

		if (image != null) {

			return image.getWidth() / 10;

		} else {
			return 0;
		}
	}

	public static int digitHeight(Image image) {

		if (image != null) return image.getHeight();
		else return 0;
	}

	/**
	 * Loads each group of avatar parts only when its field is null, so a later call reloads just
	 * the groups that were freed. A failing createImage throws out of the method, and the groups
	 * after it stay unloaded.
	 */
	private void loadAvatarImages() throws Exception {

		if (faceImages == null) {
			faceImages = new Image[6];

			for (int i = 0; i < faceImages.length; i++) {
				faceImages[i] = Image.createImage(new StringBuffer().append("/res/avatar/face").append(i).append(".png").toString());
			}
		}

		if (noseImages == null) {
			// Faces 2 and 5 have two noses, face 3 has four, and the other faces have three.
			noseImages = new Image[faceImages.length][];

			for (int i = 0; i < noseImages.length; i++) {
				if (i == 2 || i == 5) {
					noseImages[i] = new Image[2];
				} else if (i == 3) {
					noseImages[i] = new Image[4];
				} else {
					noseImages[i] = new Image[3];
				}

				for (int j = 0; j < noseImages[i].length; j++) {
					noseImages[i][j] = Image.createImage(new StringBuffer().append("/res/avatar/nose").append(i).append(j).append(".png").toString());
				}
			}
		}

		// Twenty hair images are loaded once and each face gets its own selection of them, so
		// faces share Image objects. For example, face 0 gets 0..4, 7, 8 and 19, and face 3 gets
		// 11..15.
		if (hairImages == null) {
			Image[] images = new Image[20];

			for (int i = 0; i < images.length; i++) {
				images[i] = Image.createImage(new StringBuffer().append("/res/avatar/hair").append(i).append(".png").toString());
			}

			hairImages = new Image[faceImages.length][];

			for (int i = 0; i < hairImages.length; i++) {
				switch (i) {
				case 0: {
					hairImages[i] = new Image[8];
					for (int j = 0; j < 5; j++) {
						hairImages[i][j] = images[j];
					}
					hairImages[i][5] = images[7];
					hairImages[i][6] = images[8];
					hairImages[i][7] = images[19];
				}
				break;
				case 1: {
					hairImages[i] = new Image[6];
					hairImages[i][0] = images[0];
					hairImages[i][1] = images[3];
					hairImages[i][2] = images[5];
					hairImages[i][3] = images[6];
					hairImages[i][4] = images[7];
					hairImages[i][5] = images[8];
				}
				break;
				case 2: {
					hairImages[i] = new Image[3];
					hairImages[i][0] = images[8];
					hairImages[i][1] = images[9];
					hairImages[i][2] = images[10];
				}
				break;
				case 3: {
					hairImages[i] = new Image[5];
					for (int j = 0; j < hairImages[i].length; j++) {
						hairImages[i][j] = images[j + 11];
					}
				}
				break;
				case 4: {
					hairImages[i] = new Image[5];
					hairImages[i][0] = images[11];
					hairImages[i][1] = images[13];
					hairImages[i][2] = images[14];
					hairImages[i][3] = images[16];
					hairImages[i][4] = images[17];
				}
				break;
				case 5: {
					hairImages[i] = new Image[5];
					hairImages[i][0] = images[12];
					hairImages[i][1] = images[13];
					hairImages[i][2] = images[14];
					hairImages[i][3] = images[17];
					hairImages[i][4] = images[18];
				}
				break;
				default:
					break;
				}
			}
		}

		if (eyesImages == null) {
			eyesImages = new Image[faceImages.length][];

			for (int i = 0; i < eyesImages.length; i++) {
				if (i == 2 || i == 5) {
					eyesImages[i] = new Image[2];
				} else {
					eyesImages[i] = new Image[3];
				}

				for (int j = 0; j < eyesImages[i].length; j++) {
					eyesImages[i][j] = Image.createImage(new StringBuffer().append("/res/avatar/eyes").append(i).append(j).append(".png").toString());
				}
			}
		}

		// Faces 0, 1 and 2 get 5, 3 and 3 beards from the shared pool of five. Faces 3..5 get
		// three-slot arrays left empty; nothing is drawn from them while their beardIndex is 0,
		// which the editor keeps by skipping the beard row and resetting parts on every face
		// change.
		if (beardImages == null) {
			Image[] images = new Image[5];

			for (int i = 0; i < images.length; i++) {
				images[i] = Image.createImage(new StringBuffer().append("/res/avatar/beard").append(i).append(".png").toString());
			}

			beardImages = new Image[faceImages.length][];

			for (int i = 0; i < beardImages.length; i++) {
				if (i == 0) {
					beardImages[i] = new Image[5];
				} else {
					beardImages[i] = new Image[3];
				}

				switch (i) {
				case 0: {
					for (int j = 0; j < images.length; j++) {
						beardImages[i][j] = images[j];
					}
				}
				break;
				case 1: {
					beardImages[i][0] = images[2];
					beardImages[i][1] = images[3];
					beardImages[i][2] = images[4];
				}
				break;
				case 2: {
					beardImages[i][0] = images[0];
					beardImages[i][1] = images[2];
					beardImages[i][2] = images[3];
				}
				break;
				default:
					break;
				}
			}
		}

		// Cloth set 0 has four items and is used for faces 0..2; set 1 has five items and is used
		// for faces 3..5.
		if (clothImages == null) {
			clothImages = new Image[2][];

			for (int i = 0; i < clothImages.length; i++) {
				if (i == 0) {
					clothImages[i] = new Image[4];
				} else {
					clothImages[i] = new Image[5];
				}

				for (int j = 0; j < clothImages[i].length; j++) {
					clothImages[i][j] = Image.createImage(new StringBuffer().append("/res/avatar/cloth").append(i).append(j).append(".png").toString());
				}
			}
		}

		if (avatarEditorFrame == null) {
			avatarEditorFrame = Image.createImage("/res/avatarBar.png");
		}
		if (profileAvatarFrame == null) {
			profileAvatarFrame = Image.createImage("/res/avatarBack.png");
		}
	}

	/**
	 * Drops every avatar-part reference and asks for garbage collection. The next loadAvatarImages
	 * sees the null fields and loads the parts again.
	 */
	private void freeAvatarImages() {
		if (noseImages != null) {
			for (int i = 0; i < noseImages.length; i++) {
				noseImages[i] = null;
			}
			noseImages = null;
		}

		if (hairImages != null) {
			for (int i = 0; i < hairImages.length; i++) {
				hairImages[i] = null;
			}
			hairImages = null;
		}

		if (eyesImages != null) {
			for (int i = 0; i < eyesImages.length; i++) {
				eyesImages[i] = null;
			}
			eyesImages = null;
		}

		if (beardImages != null) {
			for (int i = 0; i < beardImages.length; i++) {
				beardImages[i] = null;
			}
			beardImages = null;
		}

		if (clothImages != null) {
			for (int i = 0; i < clothImages.length; i++) {
				clothImages[i] = null;
			}
			clothImages = null;
		}

		faceImages = null;

		avatarEditorFrame = null;
		profileAvatarFrame = null;

		collectGarbage();
	}

	/**
	 * Draws the shaded profile screen, then a 200 by 228 panel with the avatar preview on the left
	 * and six part rows on the right. bodyHeight sums the two frame bars, the 89 px avatar area,
	 * the name strip and the gaps; what is left of 228 is split between header and footer.
	 */
	private void drawAvatarEditor(Graphics graphics) {
		drawProfile(graphics);
		drawOverlay(graphics, 0, 0, 240, 304);

		int fontHeight = FontMetrics.smallAscent;
		int x = 20;
		int y = 38;
		int arrowWidth = frameWidth(arrowImage);
		int arrowHeight = imageHeight(arrowImage);

		int nameHeight = fontHeight * 2;
		int bodyHeight = 9 + avatarEditorFrame.getHeight() + 2 + 89 + 2 + avatarEditorFrame.getHeight() + 2 + nameHeight + 3 + 2 + 3;

		// The fixed gaps are taken off the body height and the rest is split into six rows.
		int rowHeight = (bodyHeight - 1 - 1 - 2 - 2 - 5 - 2 - 3) / 6;
		int headerHeight = (228 - bodyHeight) / 2;
		int footerHeight = (228 - bodyHeight) / 2;

		drawFrameImage(graphics, cornerImage, x, y, 200, 228, 200986);

		graphics.setColor(9534);
		graphics.fillRect(x, y, 200, headerHeight);

		if (titleSymbolImage != null) {
			int width = titleSymbolImage.getWidth();
			int height = titleSymbolImage.getHeight();

			drawImageAt(graphics, titleSymbolImage, x + (200 - measureText(texts[252], fontLargeYellow, FontMetrics.smallFont)) / 2 - width * 3 / 2, y
					+ (headerHeight - height) / 2, 0);

			drawCornerImage(titleSymbolImage, x + (200 - measureText(texts[252], fontLargeYellow, FontMetrics.smallFont)) / 2
					+ measureText(texts[252], fontLargeYellow, FontMetrics.smallFont) + width / 2, y + (headerHeight - height) / 2, 0, 8192);

		}

		drawTextBlock(graphics, texts[252], x, y + (headerHeight - FontMetrics.largeYellowAscent) / 2, 200, headerHeight, FontMetrics.largeYellowAscent, (byte) 3,
				fontLargeYellow);

		int topY = y + headerHeight + 1;

		graphics.setColor(2621488);
		graphics.fillRect(x, topY, 200, 1);

		topY += 3;

		graphics.setColor(477298);
		graphics.fillRect(x, topY, 200, 2);

		topY += 5;

		drawImageAt(graphics, avatarEditorFrame, x, topY, 0);

		int bottomY;
		int avatarY = bottomY = topY + (avatarEditorFrame.getHeight() + 2);

		drawImageAt(graphics, profileAvatarFrame, x, avatarY, 0);

		bottomY += 91;

		drawImageAt(graphics, avatarEditorFrame, x, bottomY, 0);

		int nameY = bottomY + (avatarEditorFrame.getHeight() + 2);

		graphics.setColor(477298);
		graphics.fillRect(x, nameY, 105, nameHeight);

		drawTextBlock(graphics, saveData.label, x, nameY + (nameHeight - fontHeight) / 2, 105, nameHeight, fontHeight, (byte) 3, fontSmall);

		int lineY = nameY + (nameHeight + 3);

		graphics.setColor(477298);
		graphics.fillRect(x, lineY, 200, 2);

		graphics.setColor(9534);
		graphics.fillRect(x, y + headerHeight + bodyHeight, 200, footerHeight);

		resetClip(graphics);

		graphics.setColor(477298);
		graphics.fillRect(x + 107, y + headerHeight + 6, 2, bodyHeight - 11);

		int separatorY = y + headerHeight + 6 + rowHeight;

		for (int i = 0; i < 5; i++) {
			graphics.fillRect(x + 107, separatorY, 93, 1);
			separatorY += rowHeight + 1;
		}

		int textX = x + 107 + 2 + 10;
		int textWidth = 81 - arrowWidth * 2 - 1;
		int rowsTop = y + headerHeight + 6;
		int offsetY = 0;

		for (int i = 0; i < 6; i++) {

			// For faces above 2 the beard row is neither drawn nor counted, and offsetY grows only
			// for rows that are drawn, so the rows below it move up.
			if (faceIndex <= 2 || i != 2) {
				if (i == avatarRow) {

					graphics.setColor(3047895);

					int barHeight = fontHeight * 2;
					int barWidth = textWidth + 1 + 5;

					graphics.setClip(textX - 5, rowsTop + (rowHeight - fontHeight) / 2 + offsetY - (barHeight - fontHeight) / 2, barWidth, barHeight);
					graphics.fillRect(textX - 5, rowsTop + (rowHeight - fontHeight) / 2 + offsetY - (barHeight - fontHeight) / 2, barWidth, barHeight);

					if (barCapImages != null) {
						drawImageAt(graphics, barCapImages[1], textX - 5, rowsTop + (rowHeight - fontHeight) / 2 + offsetY - (barHeight - fontHeight) / 2, 0);
						drawCornerImage(barCapImages[1], textX - 5 + barWidth - barCapImages[1].getWidth(), rowsTop + (rowHeight - fontHeight) / 2 + offsetY
								- (barHeight - fontHeight) / 2, 0, 8192);
					}

					resetClip(graphics);

					drawTextBlock(graphics, lookupTexts(Resources.cardTypes)[i], textX, rowsTop + (rowHeight - fontHeight) / 2 + offsetY, textWidth, rowHeight, fontHeight,
							(byte) 0, fontSmall);

					drawFrameCell(graphics, arrowImage, 0, textX + textWidth, rowsTop + (rowHeight - fontHeight) / 2 + (fontHeight - arrowHeight) / 2 + offsetY);
					drawFrameCell(graphics, arrowImage, 3, textX + textWidth + arrowWidth + 1, rowsTop + (rowHeight - fontHeight) / 2 + (fontHeight - arrowHeight) / 2
							+ offsetY);

				} else {
					drawTextBlock(graphics, lookupTexts(Resources.cardTypes)[i], textX, rowsTop + (rowHeight - fontHeight) / 2 + offsetY, textWidth, rowHeight, fontHeight,
							(byte) 0, fontSmallAlt);
				}

				offsetY += rowHeight + 1;
			}

		}

		// Part offsets differ between faces 0..2 and 3..5. The same two tables appear in
		// drawAvatar and createPlayerAvatars and must be changed together.
		int faceX, eyesX, eyesY, noseX, noseY, hairX, clothX, clothY;

		if (faceIndex > 2) {
			faceX = 13;
			eyesX = 29;
			eyesY = 36;
			noseX = 41;
			noseY = 42;
			hairX = 10;
			clothX = 12;
			clothY = 48;
		} else {
			faceX = 32;
			eyesX = 38;
			eyesY = 37;
			noseX = 46;
			noseY = 40;
			hairX = 28;
			clothX = 3;
			clothY = 57;
		}

		resetClip(graphics);

		if (faceImages != null) {
			drawImageAt(graphics, faceImages[faceIndex], x + faceX, avatarY + 12, 0);
		}

		if (eyesImages != null) {
			drawImageAt(graphics, eyesImages[faceIndex][eyesIndex], x + eyesX, avatarY + eyesY, 0);
		}

		// beardIndex 0 means no beard; a value of n draws beard n - 1.
		if (beardImages != null && beardIndex > 0) {
			drawImageAt(graphics, beardImages[faceIndex][beardIndex - 1], x + 43, avatarY + 54, 0);
		}

		if (noseImages != null) {
			drawImageAt(graphics, noseImages[faceIndex][noseIndex], x + noseX, avatarY + noseY, 0);
		}

		if (clothImages != null) {

			if (faceIndex > 2) {
				drawImageAt(graphics, clothImages[1][clothIndex], x + clothX, avatarY + clothY, 0);
			} else {
				drawImageAt(graphics, clothImages[0][clothIndex], x + clothX, avatarY + clothY, 0);
			}
		}

		if (hairImages != null) {
			drawImageAt(graphics, hairImages[faceIndex][hairIndex], x + hairX, avatarY + 2, 0);
		}

		drawTwoLineText(graphics, texts[10], texts[11]);

	}

	/**
	 * Keys 2 and 1 move between rows, wrapping and skipping the beard row for faces above 2. Keys
	 * 8 and 4 cycle the focused part. Key 262144 or 65536 saves the parts and returns to the
	 * profile, and 131072 returns without saving.
	 */
	private void handleAvatarInput() {

		if (KeyInput.pressed(2)) {

			if (avatarRow >= 5) {
				avatarRow = 0;
				return;
			}

			avatarRow++;

			// Example: for face 4, moving down from row 1 passes row 2 and lands on row 3.
			if (faceIndex > 2 && avatarRow == 2) {
				avatarRow++;
				return;
			}
		} else if (KeyInput.pressed(1)) {

			if (avatarRow <= 0) {
				avatarRow = 5;
				return;
			}

			avatarRow--;

			if (faceIndex > 2 && avatarRow == 2) {
				avatarRow--;
				return;
			}
		} else {

			if (KeyInput.pressed(8)) {

				switch (avatarRow) {
				case 0:

					// Changing face resets every part to 0 because part counts differ per face;
					// for example, hairIndex 7 is valid for face 0 (eight hairs) but not for face
					// 2 (three).
					if (faceIndex < faceImages.length - 1) {
						faceIndex++;
					} else {
						faceIndex = 0;
					}

					eyesIndex = 0;
					beardIndex = 0;
					noseIndex = 0;
					hairIndex = 0;
					clothIndex = 0;

					return;
				case 1:
					if (eyesIndex < eyesImages[faceIndex].length - 1) {
						eyesIndex++;
					} else {
						eyesIndex = 0;
					}
					return;
				case 2:
					// The beard range includes the array length itself because 0 stands for none;
					// five beards give values 0..5.
					if (beardIndex < beardImages[faceIndex].length) {
						beardIndex++;
					} else {
						beardIndex = 0;
					}
					return;
				case 3:
					if (noseIndex < noseImages[faceIndex].length - 1) {
						noseIndex++;
					} else {
						noseIndex = 0;
					}
					return;
				case 4:
					if (hairIndex < hairImages[faceIndex].length - 1) {
						hairIndex++;
					} else {
						hairIndex = 0;
					}
					return;
				case 5: {
					int clamp;

					if (faceIndex > 2) {
						clamp = clothImages[1].length - 1;
					} else {
						clamp = clothImages[0].length - 1;
					}

					if (clothIndex < clamp) {
						clothIndex++;
					} else {
						clothIndex = 0;
					}
					return;
				}
				default:
					return;
				}

			}

			if (KeyInput.pressed(4)) {

				switch (avatarRow) {
				case 0:

					if (faceIndex > 0) {
						faceIndex--;
					} else {
						faceIndex = faceImages.length - 1;
					}

					eyesIndex = 0;
					beardIndex = 0;
					noseIndex = 0;
					hairIndex = 0;
					clothIndex = 0;

					return;
				case 1:
					if (eyesIndex > 0) {
						eyesIndex--;
					} else {
						eyesIndex = eyesImages[faceIndex].length - 1;
					}
					return;
				case 2:
					if (beardIndex > 0) {
						beardIndex--;
					} else {
						beardIndex = beardImages[faceIndex].length;
					}
					return;
				case 3:
					if (noseIndex > 0) {
						noseIndex--;
					} else {
						noseIndex = noseImages[faceIndex].length - 1;
					}
					return;
				case 4:
					if (hairIndex > 0) {
						hairIndex--;
					} else {
						hairIndex = hairImages[faceIndex].length - 1;
					}
					return;
				case 5: {
					int clamp;

					if (faceIndex > 2) {
						clamp = clothImages[1].length - 1;
					} else {
						clamp = clothImages[0].length - 1;
					}

					if (clothIndex > 0) {
						clothIndex--;
					} else {
						clothIndex = clamp;
					}
				}
				break;
				default:
					break;
				}

				return;
			}

			if (KeyInput.pressed(262144) || KeyInput.pressed(65536)) {

				// Written in the order face, eyes, beard, nose, cloth, hair, the same order
				// drawAvatar and createPlayerAvatars read.
				for (int i = 0; i < saveData.avatar.length; i++) {
					switch (i) {
					case 0: {
						saveData.avatar[i] = faceIndex;
					}
					break;
					case 1: {
						saveData.avatar[i] = eyesIndex;
					}
					break;
					case 2: {
						saveData.avatar[i] = beardIndex;
					}
					break;
					case 3: {
						saveData.avatar[i] = noseIndex;
					}
					break;
					case 4: {
						saveData.avatar[i] = clothIndex;
					}
					break;
					case 5: {
						saveData.avatar[i] = hairIndex;
					}
					break;
					default:
						break;
					}
				}

				saveData.saveAvatar();

				gotoScreen((byte) 6);
				profileMenuIndex = 0;

				return;
			}

			if (KeyInput.pressed(131072)) {
				gotoScreen((byte) 6);
				profileMenuIndex = 0;
			}
		}
	}

	/**
	 * Wraps text into a TextBlock of the given width holding at most height / lineHeight lines and
	 * draws it at (x, y). It returns lines × lineHeight, which callers add to y to stack blocks
	 * one under another.
	 */
	public static int drawTextBlock(Graphics graphics, String text, int x, int y, int width, int height, int lineHeight, byte align, TextRenderer renderer) {
		TextBlock block = new TextBlock(text, width, lineHeight, height / lineHeight, FontMetrics.smallFont, true, renderer);
		block.setStyle(align, 0, 16777215, 0);
		block.draw(graphics, x, y);
		return block.lines.length * lineHeight;
	}

	/**
	 * Dialog panel: the outer frame, a body fill between header and footer with one-pixel edges in
	 * two colours, the text at the given inset, then the footer labels texts[13] and texts[14].
	 */
	private static void drawPanelFrame(Graphics graphics, Image image, int x, int y, int width, int height, int headerHeight, TextRenderer renderer, int footerHeight,
			String leftLabel, String rightLabel, TextBlock text, int textX, int textY) {
		drawFrameImage(graphics, image, x, y, width, height, 9534);

		graphics.setColor(200986);
		graphics.fillRect(x, y + headerHeight, width, height - headerHeight - footerHeight);
		graphics.setColor(0);
		graphics.fillRect(x, y + headerHeight, width, 1);
		graphics.fillRect(x, y + headerHeight, 1, height - headerHeight - footerHeight);
		graphics.setColor(543608);
		graphics.fillRect(x, y + headerHeight + (height - headerHeight - footerHeight) - 1, width, 1);
		graphics.fillRect(x + width - 1, y + headerHeight, 1, height - headerHeight - footerHeight);

		text.draw(graphics, x + textX, y + headerHeight + textY);

		measureText(leftLabel, renderer, FontMetrics.smallFont);
		measureText(rightLabel, renderer, FontMetrics.smallFont);

		drawTwoLineText(graphics, texts[13], texts[14]);
	}

	/**
	 * Key 65536 or 262144 confirms: dialog 0 ends the game and reloads the menu through task 2,
	 * dialogs 1 and 3 close the app, and dialog 7 wipes the selected slot and opens name entry.
	 * Key 131072 goes back to the screen each dialog came from.
	 */
	private void handleDialogInput() {
		if (KeyInput.pressed(65536) || KeyInput.pressed(262144)) {
			switch (dialogId) {
			case 0:
				gameTable.quit();
				startGame((byte) 2);
				return;
			case 1:
				Domino.instance.destroyApp(true);
				return;
			case 2:
				return;
			case 3:
				Domino.instance.destroyApp(true);
				return;
			case 7:
				// Wiping a slot resets and saves that slot's profile, marks its name as unused in
				// the stored names, and starts a fresh name entry for it.
				PlayerData.slot = selectedPlayer;
				saveData.reset();
				saveData.save();
				playerNames[selectedPlayer] = texts[316];
				savePlayerNames();
				gotoScreen((byte) 25);
				resetNameEntry();
				break;
			default:
				break;
			}
			return;
		}

		if (KeyInput.pressed(131072)) {
			switch (dialogId) {
			case 0:
			case 4:
			case 5:
				gotoScreen((byte) 4);
				return;
			case 1:
				gotoScreen((byte) 4);
				return;
			case 2:
				return;
			case 3:
				gotoScreen((byte) 5);
				openMainMenu();
				return;
			case 7:
				gotoScreen((byte) 24);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Same panel as drawPanelFrame without the footer labels; the name-taken notice uses it and
	 * sets its own labels.
	 */
	private static void drawPanelFrameNoKeys(Graphics graphics, Image image, int x, int y, int width, int height, int headerHeight, TextRenderer renderer,
			int footerHeight, String leftLabel, String rightLabel, TextBlock text, int textX, int textY) {
		drawFrameImage(graphics, image, x, y, width, height, 9534);

		graphics.setColor(200986);
		graphics.fillRect(x, y + headerHeight, width, height - headerHeight - footerHeight);
		graphics.setColor(0);
		graphics.fillRect(x, y + headerHeight, width, 1);
		graphics.fillRect(x, y + headerHeight, 1, height - headerHeight - footerHeight);
		graphics.setColor(543608);
		graphics.fillRect(x, y + headerHeight + (height - headerHeight - footerHeight) - 1, width, 1);
		graphics.fillRect(x + width - 1, y + headerHeight, 1, height - headerHeight - footerHeight);

		text.draw(graphics, x + textX, y + headerHeight + textY);

		measureText(leftLabel, renderer, FontMetrics.smallFont);
		measureText(rightLabel, renderer, FontMetrics.smallFont);
	}

	/**
	 * The border is three nested fills, 5, 4 and 1 px outside the area, with the last one in the
	 * given colour as the panel fill. The corner image is drawn plainly at top-left and through
	 * clipper with three different codes at the other corners, each pushed 5 px outward onto the
	 * border.
	 */
	public static void drawFrameImage(Graphics graphics, Image image, int x, int y, int width, int height, int color) {
		graphics.setColor(16751636);
		graphics.fillRect(x - 5, y - 5, width + 10, height + 10);
		graphics.setColor(2316);
		graphics.fillRect(x - 4, y - 4, width + 8, height + 8);
		graphics.setColor(color);
		graphics.fillRect(x - 1, y - 1, width + 2, height + 2);

		if (image != null) {
			int cornerWidth = image.getWidth();
			int cornerHeight = image.getHeight();

			graphics.drawImage(image, x - 5, y - 5, 0);

			clipper.setRegion(0, 0, cornerWidth, cornerHeight);

			clipper.paint(image, x + width - cornerWidth + 5, y - 5, 8192);
			clipper.paint(image, x - 5, y + height - cornerHeight + 5, 16384);
			clipper.paint(image, x + width - cornerWidth + 5, y + height - cornerHeight + 5, 180);
		}
	}

	// tiles the shade image over the given area
	public static void drawOverlay(Graphics graphics, int x, int y, int width, int height) {
		if (shadeImage != null) {
			int tileWidth = shadeImage.getWidth();
			int tileHeight = shadeImage.getHeight();

			// One extra column and row cover the remainder when the area is not a whole number of
			// tiles; for example, 240 wide with 16 px tiles draws 16 columns.
			int cols = width / tileWidth + 1;
			int rows = height / tileHeight + 1;

			for (int row = 0; row < rows; row++) {
				for (int col = 0; col < cols; col++) {
					drawImageAt(graphics, shadeImage, x + col * tileWidth, y + row * tileHeight, 0);
				}
			}
		}
	}

	/**
	 * Not guarded by a null check, so every loadImages call reads the shade image again.
	 */
	private static void loadOverlayImage() {
		try {
			shadeImage = Image.createImage("/res/a.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Loads each menu art group whose field is null, then the avatar parts and the menu sound
	 * player. An exception stops the remaining loads and is only printed.
	 */
	private void loadImages() {

		loadOverlayImage();

		try {
			if (backgroundImage == null) {
				backgroundImage = Image.createImage("/res/background.png");
			}

			if (titleImage == null) {
				titleImage = Image.createImage("/res/title.png");
			}

			if (menuBarImages == null) {
				menuBarImages = new Image[5];

				for (int i = 0; i < menuBarImages.length; i++) {
					menuBarImages[i] = Image.createImage(new StringBuffer().append("/res/menuBar").append(i).append(".png").toString());
				}
			}

			if (menuIconLargeImages == null) {
				menuIconLargeImages = new Image[Resources.menuItems.length];

				for (int i = 0; i < Resources.menuItems.length; i++) {
					menuIconLargeImages[i] = Image.createImage(new StringBuffer().append("/res/menuIconL").append(i).append(".png").toString());
				}
			}

			if (menuIconSmallImages == null) {
				menuIconSmallImages = new Image[Resources.menuItems.length];

				for (int i = 0; i < Resources.menuItems.length; i++) {
					menuIconSmallImages[i] = Image.createImage(new StringBuffer().append("/res/menuIconS").append(i).append(".png").toString());
				}
			}

			if (profileBackImage == null) {
				profileBackImage = Image.createImage("/res/profileAvatarBack.png");
			}

			if (achievementIcon == null) {
				achievementIcon = Image.createImage("/res/achiIcon.png");
			}

			if (gameIconsLarge == null) {
				gameIconsLarge = new Image[4];

				for (int i = 0; i < gameIconsLarge.length; i++) {
					gameIconsLarge[i] = Image.createImage(new StringBuffer().append("/res/gameIconL").append(i).append(".png").toString());
				}
			}

			if (gameIconsSmall == null) {
				gameIconsSmall = new Image[4];

				for (int i = 0; i < gameIconsSmall.length; i++) {
					gameIconsSmall[i] = Image.createImage(new StringBuffer().append("/res/gameIconS").append(i).append(".png").toString());
				}
			}

			if (soundOnImage == null) {
				soundOnImage = Image.createImage("/res/bugle.png");
			}

			if (soundOffImage == null) {
				soundOffImage = Image.createImage("/res/soundOff.png");
			}

			if (coverImage == null) {
				coverImage = Image.createImage("/res/cover.png");
			}

			loadAvatarImages();

			initMenuSound();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Clears menu art before a game. Avatars are rendered into playerAvatars before the parts are
	 * freed, since rendering needs those parts; with pauseState 1 both steps are skipped.
	 * menuBarImages and the shared panel art stay loaded, because the pause menu draws with them.
	 * The menu sound player is disposed last.
	 */
	private void freeImages() {
		backgroundImage = null;
		titleImage = null;

		if (menuIconLargeImages != null) {
			for (int i = 0; i < Resources.menuItems.length; i++) {
				menuIconLargeImages[i] = null;
			}
			menuIconLargeImages = null;
		}

		if (menuIconSmallImages != null) {
			for (int i = 0; i < Resources.menuItems.length; i++) {
				menuIconSmallImages[i] = null;
			}
			menuIconSmallImages = null;
		}

		profileBackImage = null;
		achievementIcon = null;

		if (gameIconsLarge != null) {
			for (int i = 0; i < gameIconsLarge.length; i++) {
				gameIconsLarge[i] = null;
			}
			gameIconsLarge = null;
		}

		if (gameIconsSmall != null) {
			for (int i = 0; i < gameIconsSmall.length; i++) {
				gameIconsSmall[i] = null;
			}
			gameIconsSmall = null;
		}

		coverImage = null;

		if (extraImages != null) {
			for (int i = 0; i < extraImages.length; i++) {
				extraImages[i] = null;
			}
			extraImages = null;
		}

		if (extraImages2 != null) {
			for (int i = 0; i < extraImages2.length; i++) {
				extraImages2[i] = null;
			}
			extraImages2 = null;
		}

		if (pauseState != 1) {
			createPlayerAvatars();
			freeAvatarImages();
		}

		releaseSound();
	}

	/**
	 * Opens the main menu and restarts its fly-in animation. Example: a 60 px title gives listTopY
	 * 81 and listHeight 304 - 81 - 30 = 193; 30 px bars give spacing 15 and 193 / 45 = 4 visible
	 * rows.
	 */
	private void openMainMenu() {

		gotoScreen((byte) 5);

		listAnimState = 0;

		if (titleImage != null) {
			listTopY = 6 + titleImage.getHeight() + 15;
		}

		listHeight = 304 - listTopY - 30;

		if (menuBarImages != null) {
			rowSpacing = menuBarImages[0].getHeight() / 2;
			visibleRowCount = listHeight / (rowSpacing + menuBarImages[0].getHeight());
		}

		// The visible row count is capped at the number of shown items: all items minus item 2,
		// and minus item 3 as well when promo is off.
		int length = lookupTexts(Resources.menuItems).length;

		if (!promoEnabled) {
			length--;
		}

		length--;

		if (visibleRowCount > length) {
			visibleRowCount = length;
		}

		rowYOffsets = new int[visibleRowCount];

		for (int i = 0; i < visibleRowCount; i++) {
			// Every row starts 304 - listTopY below its place, which is off the bottom of the
			// screen.
			rowYOffsets[i] = 304 - listTopY;
		}

		rowVisible = new boolean[visibleRowCount];
		rowXOffsets = new int[Resources.menuItems.length];

		frameCounter = 0;

		rowPhases = new byte[visibleRowCount];
		rowIconOffsets = new int[Resources.menuItems.length];

		// Each large icon starts offset by its own height, below its clip, so it is hidden until
		// drawMenuList slides it up.
		if (menuIconLargeImages != null) {
			for (int i = 0; i < menuIconLargeImages.length; i++) {
				rowIconOffsets[i] = menuIconLargeImages[i].getHeight();
			}
		}

		cursorRow = 0;
		firstRowIndex = 0;
		listSelectedIndex = 0;

		if (soundPlayer != null && soundOn) {
			soundPlayer.play(1, -1);
		}
	}

	/**
	 * Tiles the background with one extra column and row, so edges are covered when 240 or 304 is
	 * not a multiple of the tile size.
	 */
	private void drawBackground(Graphics graphics) {
		if (backgroundImage != null) {
			int width = backgroundImage.getWidth();
			int height = backgroundImage.getHeight();

			int cols = 240 / width + 1;
			int rows = 304 / height + 1;

			for (int row = 0; row < rows; row++) {
				for (int col = 0; col < cols; col++) {
					drawImageAt(graphics, backgroundImage, 0 + col * width, 0 + row * height, 0);
				}
			}
		}
	}

	/**
	 * Draws the title and the visible menu rows, and runs both animations: the fly-in while
	 * listAnimState is 0, and the label and icon slide of the focused row once it is 1. Hidden
	 * items are skipped with extraY, so row i shows item firstRowIndex + i plus the number of
	 * hidden items before it.
	 */
	private void drawMenuList(Graphics graphics) {
		drawBackground(graphics);

		if (titleImage != null) {

			drawImageAt(graphics, titleImage, (240 - titleImage.getWidth()) / 2, 6, 0);
		}

		// extraY first counts the hidden items above firstRowIndex, so the first drawn row maps to
		// the right item.
		int extraY = 0;

		// menu entries 2 and (without promo) 3 are skipped
		for (int i = 0; i < firstRowIndex; i++) {
			if (i + extraY == 2) {
				extraY++;
			}
			if (!promoEnabled && i + extraY == 3) {
				extraY++;
			}
		}

		resetClip(graphics);

		// Example with promo off and firstRowIndex 0: rows 0 and 1 show items 0 and 1. At row 2,
		// index 2 is hidden so extraY becomes 1, then 2 + 1 = 3 is hidden too so extraY becomes 2,
		// and the row shows item 4.
		for (int i = 0; i < visibleRowCount; i++) {

			int index;

			if ((index = firstRowIndex + i) + extraY == 2) {
				extraY++;
			}

			if (!promoEnabled && index + extraY == 3) {
				extraY++;
			}

			int rowY = listTopY + rowYOffsets[i];

			if (menuBarImages != null) {

				int rowHeight = menuBarImages[0].getHeight();

				if (i == cursorRow) {

					drawImageAt(graphics, menuBarImages[1], 0, rowY + i * (rowHeight + rowSpacing) - (menuBarImages[1].getHeight() - rowHeight) / 2, 0);

					if (measureText(lookupTexts(Resources.menuItems)[index + extraY], fontLargeYellow, FontMetrics.smallFont) < 192) {

						drawTextBlock(graphics, lookupTexts(Resources.menuItems)[index + extraY], 48 - rowXOffsets[index + extraY], rowY + i * (rowHeight + rowSpacing)
								+ (rowHeight - FontMetrics.largeYellowAscent) / 2, 192, rowHeight, FontMetrics.largeYellowAscent, (byte) 0, fontLargeYellow);
					} else {

						fontLargeYellow.drawScrolling(index + extraY, graphics, lookupTexts(Resources.menuItems)[index + extraY], 192, 48 - rowXOffsets[index + extraY], rowY
								+ i * (rowHeight + rowSpacing) + (rowHeight - FontMetrics.largeYellowAscent) / 2, 20);

					}

					// The large icon is clipped to its final rectangle and pushed down by
					// rowIconOffsets. That offset drops by 6 per frame, so the icon rises into
					// view.
					if (menuIconLargeImages != null) {

						graphics.setClip(232 - menuIconLargeImages[index + extraY].getWidth(), rowY + i * (rowHeight + rowSpacing) + rowHeight
								- menuIconLargeImages[index + extraY].getHeight() - 1, menuIconLargeImages[index + extraY].getWidth(), menuIconLargeImages[index + extraY].getHeight());

						drawImageAt(graphics, menuIconLargeImages[index + extraY], 232, rowY - 1 + i * (rowHeight + rowSpacing) + rowHeight
								- menuIconLargeImages[index + extraY].getHeight() + rowIconOffsets[index + extraY], 24);

					}

					resetClip(graphics);

					// The focused label slides left by 6 px per frame up to 36; for example, from
					// 0 it takes six frames. Unfocused labels slide back by 6 per frame to 0.
					if (listAnimState == 1) {
						if (rowXOffsets[index + extraY] < 36) {
							rowXOffsets[index + extraY] += 6;
						}
						if (rowXOffsets[index + extraY] > 36) {
							rowXOffsets[index + extraY] = 36;
						}

						if (rowIconOffsets[index + extraY] > 0) {
							rowIconOffsets[index + extraY] -= 6;
						}
						if (rowIconOffsets[index + extraY] < 0) {
							rowIconOffsets[index + extraY] = 0;
						}
					}

				} else {

					drawImageAt(graphics, menuBarImages[0], 0, rowY + i * (rowHeight + rowSpacing), 0);

					if (measureText(lookupTexts(Resources.menuItems)[index + extraY], fontLargeYellow, FontMetrics.smallFont) < 192) {
						drawTextBlock(graphics, lookupTexts(Resources.menuItems)[index + extraY], 48 - rowXOffsets[index + extraY], rowY + i * (rowHeight + rowSpacing)
								+ (rowHeight - FontMetrics.largeYellowAscent) / 2, 192, rowHeight, FontMetrics.largeYellowAscent, (byte) 0, fontLargeBlue);

					} else {

						fontLargeBlue.drawScrolling(index + extraY, graphics, lookupTexts(Resources.menuItems)[index + extraY], 192, 48 - rowXOffsets[index + extraY], rowY
								+ i * (rowHeight + rowSpacing) + (rowHeight - FontMetrics.largeYellowAscent) / 2, 20);

					}

					if (menuIconSmallImages != null) {

						drawImageAt(graphics, menuIconSmallImages[index + extraY], 43 - rowXOffsets[index + extraY],
								rowY + i * (rowHeight + rowSpacing) + (rowHeight - menuIconSmallImages[index + extraY].getHeight()) / 2, 24);

					}

					if (listAnimState == 1) {
						if (rowXOffsets[index + extraY] > 0) {
							rowXOffsets[index + extraY] -= 6;
						}
						if (rowXOffsets[index + extraY] < 0) {
							rowXOffsets[index + extraY] = 0;
						}
					}

				}

			}

		}

		if (listAnimState == 1) {
			int frameWidth = frameWidth(arrowImage);
			imageHeight(arrowImage);

			drawFrameCell(graphics, arrowImage, 1, (240 - frameWidth * 3) / 2, 281);
			drawFrameCell(graphics, arrowImage, 2, (240 - frameWidth * 3) / 2 + frameWidth * 2, 281);
		}

		// One more row starts flying in on every third frame.
		frameCounter++;

		if (frameCounter % 3 == 0) {
			for (int i = 0; i < rowVisible.length; i++) {
				if (!rowVisible[i]) {
					rowVisible[i] = true;
					break;
				}
			}
		}

		if (listAnimState == 0) {
			boolean allDone = true;

			for (int i = 0; i < rowVisible.length; i++) {
				if (rowVisible[i]) {
					// Phase 0 rises 12 px per frame to -15, phase 1 falls 4 px per frame to 15,
					// and phase 2 rises 2 px per frame to 0, which gives an overshoot and bounce.
					// Example: from 223, phase 0 needs 20 frames (the last one clamped), phase 1
					// needs 8 and phase 2 needs 8.
					switch (rowPhases[i]) {
					case 0:
						if (rowYOffsets[i] > -15) {
							rowYOffsets[i] -= 12;
						}
						if (rowYOffsets[i] < -15) {
							rowYOffsets[i] = -15;
						}

						if (rowYOffsets[i] == -15) {
							rowPhases[i] = 1;
						}
						break;
					case 1:
						if (rowYOffsets[i] < 15) {
							rowYOffsets[i] += 4;
						}
						if (rowYOffsets[i] > 15) {
							rowYOffsets[i] = 15;
						}

						if (rowYOffsets[i] == 15) {
							rowPhases[i] = 2;
						}
						break;
					case 2:
						if (rowYOffsets[i] > 0) {
							rowYOffsets[i] -= 2;
						}
						if (rowYOffsets[i] < 0) {
							rowYOffsets[i] = 0;
						}

						if (rowYOffsets[i] == 0) {
							rowPhases[i] = 3;
						}
						break;
					default:
						break;
					}
				}
			}

			for (int i = 0; i < rowPhases.length; i++) {
				if (rowPhases[i] != 3) {
					allDone = false;
					break;
				}
			}

			// Input is accepted, and the slide animation runs, only after every row reaches phase
			// 3.
			if (allDone) {
				listAnimState = 1;
			}
		}

		// When a dialog is drawn over the menu, the footer label is left out.
		if (screenState != 15) {
			drawTwoLineText(graphics, texts[10], "");
		}

	}

	/**
	 * Does nothing until the fly-in ends. Keys 2 and 1 move the cursor, scrolling and wrapping
	 * within the shown items. Key 262144 or 65536 acts on listSelectedIndex.
	 */
	private void handleMenuInput() {

		if (listAnimState == 1) {

			int limit = Resources.menuItems.length;

			limit--;

			if (!promoEnabled) {
				limit--;
			}

			if (KeyInput.pressed(2)) {
				if (cursorRow < visibleRowCount - 1) {

					resetRowCache();

					cursorRow++;

				} else if (cursorRow + firstRowIndex < limit - 1) {

					resetRowCache();

					firstRowIndex++;

				} else {

					resetRowCache();

					firstRowIndex = 0;
					cursorRow = 0;
				}

				// listSelectedIndex steps in the same direction as the cursor and jumps over
				// hidden item 2, and over item 3 when promo is off, so it names the item under the
				// highlighted row.
				if (listSelectedIndex < Resources.menuItems.length - 1) {
					listSelectedIndex++;
				} else {
					listSelectedIndex = 0;
				}

				if (listSelectedIndex == 2) {
					listSelectedIndex++;
				}

				if (!promoEnabled && listSelectedIndex == 3) {
					listSelectedIndex++;
					return;
				}

			} else if (KeyInput.pressed(1)) {
				if (cursorRow > 0) {

					resetRowCache();

					cursorRow--;

				} else if (firstRowIndex > 0) {

					resetRowCache();

					firstRowIndex--;

				} else {

					resetRowCache();

					cursorRow = visibleRowCount - 1;
					firstRowIndex = limit - cursorRow - 1;
				}

				if (listSelectedIndex > 0) {
					listSelectedIndex--;
				} else {
					listSelectedIndex = Resources.menuItems.length - 1;
				}

				if (!promoEnabled && listSelectedIndex == 3) {
					listSelectedIndex--;
				}

				if (listSelectedIndex == 2) {
					listSelectedIndex--;
					return;
				}

			} else if (KeyInput.pressed(262144) || KeyInput.pressed(65536)) {
				switch (listSelectedIndex) {
				case 0: {

					openGameSetup();
					return;

				}
				case 1: {

					gotoScreen((byte) 6);
					profileMenuIndex = 0;

					stopBackgroundSound();
					return;

				}
				case 2: {

					return;
				}
				case 3: {

					// platformRequest runs off the paint thread. Stopping the repaint loop and
					// setting exitOnShow ends the app once the canvas is shown again after the
					// request.
					Thread thread = new Thread() {
						public final void run() {
							if (GameCanvas.promoUrl != null) {
								try {

									Domino.instance.platformRequest(GameCanvas.promoUrl);

								} catch (ConnectionNotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					};

					isRunning = false;
					exitOnShow = true;

					thread.start();
					return;
				}
				case 4: {

					gotoScreen((byte) 22);
					optionsCursor = 0;

					stopBackgroundSound();
					return;

				}
				case 5: {

					openHelp(false);

					stopBackgroundSound();
					return;

				}
				case 6: {

					initAbout();

					stopBackgroundSound();
					return;

				}
				// Item 7 opens dialog 3, whose confirm closes the app.
				case 7: {

					setDialog((byte) 3);

					stopBackgroundSound();

				}
				break;
				default:
					break;
				}

			}

		}

	}

	/**
	 * Sets the help panel to 180 by 202, with margins of one twentieth (9 and 10 px). The text
	 * height is the panel minus header, footer (twice the taller of small ascent and arrow
	 * height), both margins and one and a half arrow heights.
	 */
	private void openHelp(boolean inGame) {

		if (inGame) {
			gotoScreen((byte) 13);
		} else {
			gotoScreen((byte) 9);
		}

		helpPanelHeight = 202;
		helpPanelWidth = 180;

		helpMarginX = helpPanelWidth / 20;
		helpMarginY = helpPanelHeight / 20;

		helpHeaderHeight = FontMetrics.largeYellowAscent * 3 / 2;

		int lineBand;

		if (FontMetrics.smallAscent > imageHeight(arrowImage)) {
			lineBand = FontMetrics.smallAscent;
		} else {
			lineBand = imageHeight(arrowImage);
		}

		helpFooterHeight = lineBand * 2;
		helpTextHeight = helpPanelHeight - helpHeaderHeight - helpFooterHeight - helpMarginY * 2 - imageHeight(arrowImage) * 3 / 2;

		if (helpPages == null) {
			helpPages = new TextBlock[8];

			for (int i = 0; i < 8; i++) {

				TextRenderer renderer = fontSmall;
				int lineHeight = FontMetrics.smallLineHeight;

				if (i == 0) {
					String[] lines = new String[4];

					for (int j = 0; j < lines.length; j++) {
						lines[j] = lookupTexts(Resources.optionItems)[j];
					}

					helpPages[i] = new TextBlock(lines, helpPanelWidth - helpMarginX * 4, FontMetrics.smallLineHeight, helpTextHeight / lineHeight, FontMetrics.smallFont, true,
							renderer);
				} else if (i == 1) {

					String[] lines = new String[7];

					for (int j = 0; j < lines.length; j++) {
						lines[j] = lookupTexts(Resources.optionItems)[j + 5];
					}

					helpPages[i] = new TextBlock(lines, helpPanelWidth - helpMarginX * 4, FontMetrics.smallLineHeight, helpTextHeight / lineHeight, FontMetrics.smallFont, true,
							renderer);

				} else {
					String line;

					if (i < 3) {
						// Pages 2 and up are single strings: page 2 uses optionItems[13], page 3
						// uses [21], page 4 uses [23], and so on in steps of 2 up to page 7 at
						// [29].
						line = lookupTexts(Resources.optionItems)[12 + (i - 2) + (i - 1)];
					} else {
						line = lookupTexts(Resources.optionItems)[12 + (i - 2) + (i - 1) + 6];
					}

					helpPages[i] = new TextBlock(line, helpPanelWidth - helpMarginX * 4, FontMetrics.smallLineHeight, helpTextHeight / lineHeight, FontMetrics.smallFont, true,
							renderer);
				}

				helpPages[i].setStyle((byte) 3, 0, 16777215, 0);
			}
		}

		// Each opening resets every page to its first sub-page and starts on page 0.
		for (int i = 0; i < 8; i++) {
			helpPages[i].selected = 0;
			helpPages[i].scroller.position = 0;
		}

		helpPage = 0;
	}

	/**
	 * Draws the help panel over whatever the caller drew underneath, then the current page. The
	 * vertical arrows show when that page has more sub-pages, and the side arrows when there are
	 * more pages.
	 */
	private void drawHelp(Graphics graphics) {
		resetClip(graphics);

		int x = (240 - helpPanelWidth) / 2;
		int y = (304 - helpPanelHeight) / 2;

		drawFrameImage(graphics, cornerImage, x, y, helpPanelWidth, helpPanelHeight, 9534);

		drawTextBlock(graphics, lookupTexts(Resources.menuItems)[5], x, y + (helpHeaderHeight - FontMetrics.largeYellowAscent) / 2, helpPanelWidth, helpHeaderHeight,
				FontMetrics.largeYellowAscent, (byte) 3, fontLargeYellow);

		if (titleSymbolImage != null) {
			int width = titleSymbolImage.getWidth();
			int height = titleSymbolImage.getHeight();

			drawImageAt(graphics, titleSymbolImage, x + (helpPanelWidth - measureText(lookupTexts(Resources.menuItems)[5], fontLargeYellow, FontMetrics.smallFont)) / 2
					- width * 3 / 2, y + (helpHeaderHeight - height) / 2, 0);

			drawCornerImage(titleSymbolImage, x + (helpPanelWidth - measureText(lookupTexts(Resources.menuItems)[5], fontLargeYellow, FontMetrics.smallFont)) / 2
					+ measureText(lookupTexts(Resources.menuItems)[5], fontLargeYellow, FontMetrics.smallFont) + width / 2, y + (helpHeaderHeight - height) / 2, 0, 8192);
		}

		graphics.setColor(200986);
		graphics.fillRect(x + helpMarginX, y + helpHeaderHeight, helpPanelWidth - helpMarginX * 2, helpPanelHeight - helpHeaderHeight - helpFooterHeight);
		graphics.setColor(0);
		graphics.fillRect(x + helpMarginX, y + helpHeaderHeight, helpPanelWidth - helpMarginX * 2, 1);
		graphics.fillRect(x + helpMarginX, y + helpHeaderHeight, 1, helpPanelHeight - helpHeaderHeight - helpFooterHeight);
		graphics.setColor(609147);
		graphics.fillRect(x + helpMarginX, y + helpHeaderHeight + (helpPanelHeight - helpHeaderHeight - helpFooterHeight) - 1, helpPanelWidth - helpMarginX * 2, 1);
		graphics.fillRect(x + helpMarginX + (helpPanelWidth - helpMarginX * 2) - 1, y + helpHeaderHeight, 1, helpPanelHeight - helpHeaderHeight - helpFooterHeight);

		int arrowHeight = imageHeight(arrowImage);
		int arrowWidth = frameWidth(arrowImage);

		int textY = y + helpHeaderHeight + helpMarginY;
		int textX = x + helpMarginX * 2;

		helpPages[helpPage].draw(graphics, textX, textY);

		if (helpPages[helpPage].selected > 0) {
			drawFrameCell(graphics, arrowImage, 1, (240 - arrowWidth * 3) / 2, y + helpPanelHeight - helpFooterHeight - arrowHeight * 3 / 2);
		}

		if (helpPages[helpPage].selected < helpPages[helpPage].pageCount - 1) {
			drawFrameCell(graphics, arrowImage, 2, (240 - arrowWidth * 3) / 2 + arrowWidth * 2, y + helpPanelHeight - helpFooterHeight - arrowHeight * 3 / 2);
		}

		int pagerHeight;

		if (FontMetrics.smallAscent > imageHeight(arrowImage)) {
			pagerHeight = FontMetrics.smallAscent;
		} else {
			pagerHeight = imageHeight(arrowImage);
		}

		// Page counter such as "3/8", centred in the footer.
		String page = new StringBuffer().append(helpPage + 1).append("/").append(8).toString();

		drawTextBlock(graphics, page, x, y + helpPanelHeight - helpFooterHeight + (helpFooterHeight - pagerHeight) / 2, helpPanelWidth, helpPanelHeight,
				FontMetrics.smallAscent, (byte) 3, fontSmall);

		measureText(page, fontSmall, FontMetrics.smallFont);

		// The width of "10/10" reserves a fixed space, so the side arrows do not move as the
		// counter changes.
		int pageWidth = measureText("10/10", fontSmall, FontMetrics.smallFont);

		if (helpPage > 0) {
			drawFrameCell(graphics, arrowImage, 0, (240 - pageWidth) / 2 - arrowWidth * 4 / 3, y + helpPanelHeight - helpFooterHeight + (helpFooterHeight - pagerHeight) / 2
					- (arrowHeight - FontMetrics.smallAscent) / 2);
		}

		if (helpPage < 7) {
			drawFrameCell(graphics, arrowImage, 3, (240 - pageWidth) / 2 + pageWidth + arrowWidth / 3, y + helpPanelHeight - helpFooterHeight
					+ (helpFooterHeight - pagerHeight) / 2 - (arrowHeight - FontMetrics.smallAscent) / 2);
		}
	}

	/**
	 * Builds the about panel with the same layout as help but narrower margins (one twenty-fifth
	 * horizontally), and resets its scroll.
	 */
	private void initAbout() {

		gotoScreen((byte) 10);

		aboutPanelHeight = 202;
		aboutPanelWidth = 180;

		aboutMarginX = aboutPanelWidth / 25;
		aboutMarginY = aboutPanelHeight / 20;

		aboutHeaderHeight = FontMetrics.largeYellowAscent * 2;

		int lineBand;

		if (FontMetrics.smallAscent > imageHeight(arrowImage)) {
			lineBand = FontMetrics.smallAscent;
		} else {
			lineBand = imageHeight(arrowImage);
		}

		aboutFooterHeight = lineBand * 2;
		aboutTextHeight = aboutPanelHeight - aboutHeaderHeight - aboutFooterHeight - aboutMarginY * 2 - imageHeight(arrowImage) * 3 / 2;

		if (aboutTexts == null) {

			String[] lines = lookupTexts(Resources.creditsItems);

			// lookupTexts returns a new array, so putting the MIDlet-Version property into entry 9
			// leaves the shared texts untouched.
			lines[9] = Domino.instance.getAppProperty("MIDlet-Version");

			aboutTexts = new TextBlock(lines, aboutPanelWidth - aboutMarginX * 4, FontMetrics.smallLineHeight, aboutTextHeight / FontMetrics.smallLineHeight,
					FontMetrics.smallFont, true, fontSmall);
		}

		aboutTexts.setStyle((byte) 3, 0, 16777215, 0);
		aboutTexts.selected = 0;
		aboutTexts.scroller.position = 0;
	}

	private void drawAbout(Graphics graphics) {
		drawMenuList(graphics);
		drawOverlay(graphics, 0, 0, 240, 304);

		int x = (240 - aboutPanelWidth) / 2;
		int y = (304 - aboutPanelHeight) / 2;

		drawFrameImage(graphics, cornerImage, x, y, aboutPanelWidth, aboutPanelHeight, 9534);

		drawTextBlock(graphics, lookupTexts(Resources.menuItems)[6], x, y + (aboutHeaderHeight - FontMetrics.largeYellowAscent) / 2, aboutPanelWidth, aboutHeaderHeight,
				FontMetrics.largeYellowAscent, (byte) 3, fontLargeYellow);

		if (titleSymbolImage != null) {
			int width = titleSymbolImage.getWidth();
			int height = titleSymbolImage.getHeight();

			drawImageAt(graphics, titleSymbolImage, x + (aboutPanelWidth - measureText(lookupTexts(Resources.menuItems)[6], fontLargeYellow, FontMetrics.smallFont)) / 2
					- width * 3 / 2, y + (aboutHeaderHeight - height) / 2, 0);

			drawCornerImage(titleSymbolImage, x + (aboutPanelWidth - measureText(lookupTexts(Resources.menuItems)[6], fontLargeYellow, FontMetrics.smallFont)) / 2
					+ measureText(lookupTexts(Resources.menuItems)[6], fontLargeYellow, FontMetrics.smallFont) + width / 2, y + (aboutHeaderHeight - height) / 2, 0, 8192);
		}

		graphics.setColor(200986);
		graphics.fillRect(x + aboutMarginX, y + aboutHeaderHeight, aboutPanelWidth - aboutMarginX * 2, aboutPanelHeight - aboutHeaderHeight - aboutFooterHeight);
		graphics.setColor(0);
		graphics.fillRect(x + aboutMarginX, y + aboutHeaderHeight, aboutPanelWidth - aboutMarginX * 2, 1);
		graphics.fillRect(x + aboutMarginX, y + aboutHeaderHeight, 1, aboutPanelHeight - aboutHeaderHeight - aboutFooterHeight);
		graphics.setColor(609147);
		graphics.fillRect(x + aboutMarginX, y + aboutHeaderHeight + (aboutPanelHeight - aboutHeaderHeight - aboutFooterHeight) - 1, aboutPanelWidth - aboutMarginX * 2, 1);
		graphics.fillRect(x + aboutMarginX + (aboutPanelWidth - aboutMarginX * 2) - 1, y + aboutHeaderHeight, 1, aboutPanelHeight - aboutHeaderHeight - aboutFooterHeight);

		int arrowHeight = imageHeight(arrowImage);
		int arrowWidth = frameWidth(arrowImage);

		int textY = y + aboutHeaderHeight + aboutMarginY;
		int textX = x + aboutMarginX * 2;

		aboutTexts.draw(graphics, textX, textY);

		if (aboutTexts.selected > 0) {
			drawFrameCell(graphics, arrowImage, 1, (240 - arrowWidth * 3) / 2, y + aboutPanelHeight - aboutFooterHeight - arrowHeight * 3 / 2);
		}

		if (aboutTexts.selected < aboutTexts.pageCount - 1) {
			drawFrameCell(graphics, arrowImage, 2, (240 - arrowWidth * 3) / 2 + arrowWidth * 2, y + aboutPanelHeight - aboutFooterHeight - arrowHeight * 3 / 2);
		}
	}

	/**
	 * Hides every large icon again, so the icon of the row that becomes focused rises anew.
	 */
	private void resetRowCache() {
		if (rowIconOffsets != null) {
			for (int i = 0; i < rowIconOffsets.length; i++) {
				if (menuIconLargeImages != null) {
					rowIconOffsets[i] = menuIconLargeImages[i].getHeight();
				}
			}
		}
	}

	/**
	 * Draws the profile screen: a header bar, the avatar thumbnail with name and score, the
	 * achievement count and points with progress bars, and a two-item menu.
	 */
	private void drawProfile(Graphics graphics) {
		drawBackground(graphics);

		int lineHeight = FontMetrics.smallLineHeight;
		int fontHeight = FontMetrics.smallAscent;

		graphics.setColor(1388094);
		graphics.fillRect(0, 0, 240, FontMetrics.mediumLineHeight);
		graphics.setColor(8763619);
		graphics.fillRect(0, 0, 240, 1);
		graphics.setColor(6458807);
		graphics.fillRect(0, 1, 240, 1);
		graphics.setColor(4351624);
		graphics.fillRect(0, 2, 240, 1);
		graphics.setColor(11066879);
		graphics.fillRect(0, FontMetrics.mediumLineHeight - 1, 240, 1);

		drawTextBlock(graphics, texts[264], 4, (FontMetrics.mediumLineHeight - FontMetrics.mediumAscent) / 2, 232, FontMetrics.mediumLineHeight,
				FontMetrics.mediumLineHeight, (byte) 0, fontMedium);
		drawTextBlock(graphics, new StringBuffer().append(lookupTexts(Resources.menuItems)[1]).append(" ").append(PlayerData.slot + 1).toString(), 4,
				(FontMetrics.mediumLineHeight - FontMetrics.mediumAscent) / 2, 232, FontMetrics.mediumLineHeight, FontMetrics.mediumLineHeight, (byte) 1, fontMedium);

		int top = FontMetrics.mediumLineHeight + 5;
		int avatarWidth = 0;
		int avatarHeight = 0;

		if (profileBackImage != null) {
			avatarWidth = profileBackImage.getWidth() - 2;
			avatarHeight = profileBackImage.getHeight() - 2;

			drawImageAt(graphics, profileBackImage, 4, top, 0);

			graphics.setClip(5, top + 1, avatarWidth, avatarHeight);

			// Shifts the 105 by 89 avatar so it is centred in the frame and clips it to the
			// frame's inner area.
			drawAvatar(graphics, saveData.avatar, 4 - (105 - avatarWidth) / 2, top - (89 - avatarHeight) / 2);

			resetClip(graphics);
		}

		String playerName = saveData.label;
		String label = texts[254];

		// Blocks are stacked using the heights drawTextBlock returns; the gap under the name is
		// one and a half times its height.
		int nameY = top + drawTextBlock(graphics, label, 4 + avatarWidth + 4, top, 228 - avatarWidth, 100, lineHeight, (byte) 0, fontSmallAlt);
		int scoreY = nameY + drawTextBlock(graphics, playerName, 4 + avatarWidth + 4, nameY, 228 - avatarWidth, 100, lineHeight, (byte) 0, fontSmall) * 3 / 2;

		drawTextBlock(graphics, new StringBuffer().append(texts[163]).append(": ").append(saveData.score).toString(), 4 + avatarWidth + 4, scoreY, 228 - avatarWidth, 100,
				lineHeight, (byte) 0, fontSmallAlt);

		int statsY = FontMetrics.mediumLineHeight + 5 + avatarHeight + 5 + 5;
		int countY = statsY + drawTextBlock(graphics, texts[284], 4, statsY, 232, 100, lineHeight, (byte) 0, fontSmallAlt);
		int barY = countY + drawTextBlock(graphics,
				new StringBuffer().append(achievementTracker.unlockedCount).append("/").append(15).append(" ").append(texts[259]).toString(), 4, countY, 232, 100, lineHeight,
				(byte) 0, fontSmallAlt);

		graphics.setColor(11066879);
		graphics.fillRect(4, barY, 232, 8);
		graphics.setColor(0);
		graphics.fillRect(5, barY + 1, 230, 6);
		graphics.setColor(16653653);
		// Bar width is proportional to unlocked count out of 15; for example, 6 unlocked fill 230
		// × 6 / 15 = 92 px.
		graphics.fillRect(5, barY + 1, 230 * achievementTracker.unlockedCount / 15, 1);
		graphics.setColor(16711595);
		graphics.fillRect(5, barY + 2, 230 * achievementTracker.unlockedCount / 15, 1);
		graphics.setColor(16653653);
		graphics.fillRect(5, barY + 3, 230 * achievementTracker.unlockedCount / 15, 2);
		graphics.setColor(9699587);
		graphics.fillRect(5, barY + 5, 230 * achievementTracker.unlockedCount / 15, 2);

		int pointsY = barY + 16;

		String text = new StringBuffer().append(achievementTracker.score).append("/").append(5000).append(" ").append(texts[262]).toString();

		int pointsBarY = pointsY + drawTextBlock(graphics, text, 4, pointsY, 232, 100, lineHeight, (byte) 0, fontSmallAlt);

		graphics.setColor(11066879);
		graphics.fillRect(4, pointsBarY, 232, 8);
		graphics.setColor(0);
		graphics.fillRect(5, pointsBarY + 1, 230, 6);
		graphics.setColor(103935);
		// Same for points out of 5000; for example, 2500 points fill 115 px.
		graphics.fillRect(5, pointsBarY + 1, 230 * achievementTracker.score / 5000, 1);
		graphics.setColor(14352383);
		graphics.fillRect(5, pointsBarY + 2, 230 * achievementTracker.score / 5000, 1);
		graphics.setColor(103935);
		graphics.fillRect(5, pointsBarY + 3, 230 * achievementTracker.score / 5000, 2);
		graphics.setColor(84395);
		graphics.fillRect(5, pointsBarY + 5, 230 * achievementTracker.score / 5000, 2);

		int menuY = pointsBarY + 16;

		graphics.setColor(0);
		graphics.fillRect(0, menuY, 240, FontMetrics.mediumLineHeight);

		drawTextBlock(graphics, texts[250], 4, menuY + (lineHeight - fontHeight) / 2, 232, FontMetrics.mediumLineHeight, fontHeight, (byte) 3, fontMedium);

		int itemsTop = menuY + FontMetrics.mediumLineHeight;
		int arrowHeight = imageHeight(arrowImage);

		frameWidth(arrowImage);

		int footerHeight = FontMetrics.mediumLineHeight;
		// The two menu items are centred vertically between the menu header and the footer.
		int itemY = itemsTop + arrowHeight + (304 - itemsTop - lineHeight * 2 - lineHeight / 2 * 1 - arrowHeight - footerHeight) / 2;

		for (int i = 0; i < 2; i++) {
			switch (i) {
			case 0:
				text = texts[263];
				break;
			case 1:
				text = texts[258];
				break;
			case 2:
				text = texts[257];
				break;
			case 3:
				text = texts[251];
				break;
			default:
				break;
			}

			if (i != profileMenuIndex) {
				drawTextBlock(graphics, text, 4, itemY + i * (lineHeight + lineHeight / 2), 232, 100, lineHeight, (byte) 0, fontSmallAlt);
			} else if (menuBarImages != null) {
				menuBarImages[2].getWidth();

				int height = menuBarImages[1].getHeight();

				drawImageAt(graphics, menuBarImages[1], 0, itemY + i * (lineHeight + lineHeight / 2) - (height - fontHeight) / 2, 0);

				drawTextBlock(graphics, text, 4, itemY + i * (lineHeight + lineHeight / 2), 232, 100, lineHeight, (byte) 0, fontSmall);
			}
		}
	}

	/**
	 * Keys 2 and 1 switch between the two items with wrapping. Confirm opens achievements or loads
	 * the saved avatar into the editor, and key 131072 returns to the main menu. With cheatMode
	 * set, key 16384 adds 1000 score.
	 */
	private void handleProfileInput() {
		if (KeyInput.pressed(16384) && cheatMode) {
			saveData.addScore(1000);
		}

		if (KeyInput.pressed(2)) {
			if (profileMenuIndex < 1) {
				profileMenuIndex++;
				return;
			}
			profileMenuIndex = 0;
			return;
		}

		if (KeyInput.pressed(1)) {
			if (profileMenuIndex > 0) {
				profileMenuIndex--;
				return;
			}
			profileMenuIndex = 1;
			return;
		}

		if (KeyInput.pressed(262144) || KeyInput.pressed(65536)) {
			switch (profileMenuIndex) {
			case 0:
				initAchievements();
				return;
			case 1:
				gotoScreen((byte) 3);

				for (int i = 0; i < saveData.avatar.length; i++) {
					switch (i) {
					case 0:
						faceIndex = saveData.avatar[i];
						break;
					case 1:
						eyesIndex = saveData.avatar[i];
						break;
					case 2:
						beardIndex = saveData.avatar[i];
						break;
					case 3:
						noseIndex = saveData.avatar[i];
						break;
					case 4:
						clothIndex = saveData.avatar[i];
						break;
					case 5:
						hairIndex = saveData.avatar[i];
						break;
					default:
						break;
					}
				}
				break;
			default:
				break;
			}
			return;
		}

		if (KeyInput.pressed(131072)) {
			openMainMenu();
		}
	}

	/**
	 * Reads the avatar array in the order face, eyes, beard, nose, cloth, hair and draws it at (x,
	 * y) from the loaded part images.
	 */
	private void drawAvatar(Graphics graphics, int[] avatar, int x, int y) {
		int face = 0;
		int eyes = 0;
		int beard = 0;
		int nose = 0;
		int cloth = 0;
		int hair = 0;

		for (int i = 0; i < avatar.length; i++) {
			switch (i) {
			case 0:
				face = avatar[i];
				break;
			case 1:
				eyes = avatar[i];
				break;
			case 2:
				beard = avatar[i];
				break;
			case 3:
				nose = avatar[i];
				break;
			case 4:
				cloth = avatar[i];
				break;
			case 5:
				hair = avatar[i];
				break;
			default:
				break;
			}
		}

		int faceX, eyesX, eyesY, noseX, noseY, hairX, clothX, clothY;

		if (face > 2) {
			faceX = 13;
			eyesX = 29;
			eyesY = 36;
			noseX = 41;
			noseY = 42;
			hairX = 10;
			clothX = 12;
			clothY = 48;
		} else {
			faceX = 32;
			eyesX = 38;
			eyesY = 37;
			noseX = 46;
			noseY = 40;
			hairX = 28;
			clothX = 3;
			clothY = 57;
		}

		if (faceImages != null) {
			drawImageAt(graphics, faceImages[face], x + faceX, y + 12, 0);
		}

		if (eyesImages != null) {
			drawImageAt(graphics, eyesImages[face][eyes], x + eyesX, y + eyesY, 0);
		}

		if (beardImages != null && beard > 0) {
			drawImageAt(graphics, beardImages[face][beard - 1], x + 43, y + 54, 0);
		}

		if (noseImages != null) {
			drawImageAt(graphics, noseImages[face][nose], x + noseX, y + noseY, 0);
		}

		if (clothImages != null) {
			if (face > 2) {
				drawImageAt(graphics, clothImages[1][cloth], x + clothX, y + clothY, 0);
			} else {
				drawImageAt(graphics, clothImages[0][cloth], x + clothX, y + clothY, 0);
			}
		}

		if (hairImages != null) {
			drawImageAt(graphics, hairImages[face][hair], x + hairX, y + 2, 0);
		}
	}

	/**
	 * Sets the layout of the achievements panel and resets the cursor and scroll. Example: height
	 * 228, header 28, footer 76, padding 2, arrows 10 and font 12 give rows 30 high and (228 - 28
	 * - 76 - 4 - 15) / 32 = 3 rows.
	 */
	private void initAchievements() {
		gotoScreen((byte) 7);

		achievementFontHeight = FontMetrics.smallAscent;
		achievementHeight = 228;
		achievementHeader = FontMetrics.largeYellowAscent * 2;
		achievementFooter = achievementHeight / 3;
		achievementPadding = 2;
		achievementArrowHeight = imageHeight(arrowImage);
		achievementArrowWidth = frameWidth(arrowImage);
		achievementRowHeight = achievementFontHeight * 5 / 2;
		achievementRows = (achievementHeight - achievementHeader - achievementFooter - achievementPadding * 2 - achievementArrowHeight * 3 / 2) / (achievementRowHeight + 2);
		achievementCursor = 0;
		achievementScroll = 0;
	}

	private void drawAchievements(Graphics graphics) {
		drawProfile(graphics);
		drawOverlay(graphics, 0, 0, 240, 304);

		int x = 20;
		int y = (304 - achievementHeight) / 2;

		drawFrameImage(graphics, cornerImage, x, y, 200, achievementHeight, 9534);

		int listHeight = achievementRows * (achievementRowHeight + 2) + achievementPadding * 2;

		// The footer absorbs the rounding of the row count; with the numbers above, the list is 3
		// × 32 + 4 = 100 and the footer becomes 228 - 28 - 100 - 15 = 85.
		achievementFooter = achievementHeight - achievementHeader - listHeight - achievementArrowHeight * 3 / 2;

		drawTextBlock(graphics, texts[259], x, y + (achievementHeader - FontMetrics.largeYellowAscent) / 2, 200, achievementHeader, FontMetrics.largeYellowAscent, (byte) 3,
				fontLargeYellow);

		if (titleSymbolImage != null) {
			int width = titleSymbolImage.getWidth();
			int height = titleSymbolImage.getHeight();

			drawImageAt(graphics, titleSymbolImage, x + (200 - measureText(texts[259], fontLargeYellow, FontMetrics.smallFont)) / 2 - width * 3 / 2, y
					+ (achievementHeader - height) / 2, 0);

			drawCornerImage(titleSymbolImage, x + (200 - measureText(texts[259], fontLargeYellow, FontMetrics.smallFont)) / 2
					+ measureText(texts[259], fontLargeYellow, FontMetrics.smallFont) + width / 2, y + (achievementHeader - height) / 2, 0, 8192);
		}

		graphics.setColor(200986);
		graphics.fillRect(x + 4, y + achievementHeader, 192, listHeight);

		int iconWidth = 0;
		int iconHeight = 0;

		if (achievementIcon != null) {
			iconWidth = achievementIcon.getWidth();
			iconHeight = achievementIcon.getHeight();
		}

		// Scroll track for 15 entries: step = (listHeight × 4 / 5) / 15. For a 100 px list that is
		// 80 / 15 = 5, a 75 px track, and the marker at index × 5.
		int trackBase = listHeight * 4 / 5;
		int step = trackBase / 15;
		int trackHeight = step * 15;

		int pointsWidth = measureText("+999", fontSmall, FontMetrics.smallFont);
		int textX = x + 4 + 6;
		int rowsTop = y + achievementHeader + achievementPadding;
		// Text space is what remains of 180 after the "+999" width, the icon and gaps, so the
		// reward and tick stay in fixed columns.
		int textWidth = 180 - pointsWidth - 4 - 9 - iconWidth;

		for (int i = 0; i < achievementRows; i++) {

			graphics.setColor(477298);
			graphics.fillRect(textX, rowsTop + (i + 1) * (achievementRowHeight + 2) - 2, 240 - textX * 2 - 3 - 4, 2);

			if (i == achievementCursor) {

				TextRenderer renderer = fontSmall;

				graphics.setColor(3047895);
				graphics.fillRect(x + 4, rowsTop + i * (achievementRowHeight + 2), 182, achievementRowHeight);

				if (barCapImages != null) {
					graphics.setClip(x + 4, rowsTop + i * (achievementRowHeight + 2), 182, achievementRowHeight);

					drawImageAt(graphics, barCapImages[1], x + 4, rowsTop + i * (achievementRowHeight + 2), 0);
					drawCornerImage(barCapImages[1], x + 4 + 182 - barCapImages[1].getWidth(), rowsTop + i * (achievementRowHeight + 2), 0, 8192);

					resetClip(graphics);
				}

				// Names wider than the text space scroll in a window 10 px narrower and indented 5
				// px.
				if (measureText(lookupTexts(Resources.achievementNames)[i + achievementScroll], renderer, FontMetrics.smallFont) > textWidth) {
					renderer.drawScrolling(i, graphics, lookupTexts(Resources.achievementNames)[i + achievementScroll], textWidth - 10, textX + 5, rowsTop + i
							* (achievementRowHeight + 2) + (achievementRowHeight - achievementFontHeight) / 2, 20);
				} else {
					renderer.drawScrolling(i, graphics, lookupTexts(Resources.achievementNames)[i + achievementScroll], textWidth, textX, rowsTop + i
							* (achievementRowHeight + 2) + (achievementRowHeight - achievementFontHeight) / 2, 20);
				}

				drawTextBlock(graphics, new StringBuffer().append("+").append(AchievementTracker.rewardPoints[i + achievementScroll]).toString(), textX + textWidth + iconWidth + 3,
						rowsTop + i * (achievementRowHeight + 2) + (achievementRowHeight - achievementFontHeight) / 2, pointsWidth, achievementRowHeight,
						achievementFontHeight, (byte) 0, renderer);

				if (AchievementTracker.achieved[i + achievementScroll] && achievementIcon != null) {
					drawImageAt(graphics, achievementIcon, textX + textWidth, rowsTop + i * (achievementRowHeight + 2) + (achievementRowHeight - iconHeight) / 2, 0);
				}

			} else {

				TextRenderer renderer = fontSmallAlt;

				if (measureText(lookupTexts(Resources.achievementNames)[i + achievementScroll], renderer, FontMetrics.smallFont) > textWidth) {
					renderer.drawScrolling(i, graphics, lookupTexts(Resources.achievementNames)[i + achievementScroll], textWidth - 10, textX + 5, rowsTop + i
							* (achievementRowHeight + 2) + (achievementRowHeight - achievementFontHeight) / 2, 20);
				} else {
					renderer.drawScrolling(i, graphics, lookupTexts(Resources.achievementNames)[i + achievementScroll], textWidth, textX, rowsTop + i
							* (achievementRowHeight + 2) + (achievementRowHeight - achievementFontHeight) / 2, 20);
				}

				drawTextBlock(graphics, new StringBuffer().append("+").append(AchievementTracker.rewardPoints[i + achievementScroll]).toString(), textX + textWidth + iconWidth + 3,
						rowsTop + i * (achievementRowHeight + 2) + (achievementRowHeight - achievementFontHeight) / 2, pointsWidth, achievementRowHeight,
						achievementFontHeight, (byte) 0, renderer);

				if (AchievementTracker.achieved[i + achievementScroll] && achievementIcon != null) {
					drawImageAt(graphics, achievementIcon, textX + textWidth, rowsTop + i * (achievementRowHeight + 2) + (achievementRowHeight - iconHeight) / 2, 0);
				}
			}
		}

		graphics.setColor(477043);
		graphics.drawRect(x + 200 - 4 - 3 - 4, y + achievementHeader + (listHeight - trackHeight) / 2, 4, trackHeight);
		graphics.fillRect(x + 200 - 4 - 3 - 4, y + achievementHeader + (listHeight - trackHeight) / 2 + (achievementCursor + achievementScroll) * step, 4, step);

		TextRenderer renderer = fontSmall;

		String status;

		if (AchievementTracker.achieved[achievementCursor + achievementScroll]) {
			status = texts[233];
		} else {
			status = texts[234];
		}

		// Description of the focused achievement, then on a new line its status and reward,
		// centred in the footer.
		TextBlock description = new TextBlock(new StringBuffer().append(lookupTexts(Resources.achievementTexts)[achievementCursor + achievementScroll]).append('\n').append(status)
				.append(" +").append(AchievementTracker.rewardPoints[achievementCursor + achievementScroll]).append(" ").append(texts[262]).append(".").toString(), 192,
				FontMetrics.smallLineHeight, 100, FontMetrics.smallFont, true, renderer);
		description.setStyle((byte) 3, 0, 16777215, 0);

		description.draw(graphics, x + 4, y + achievementHeight - achievementFooter + (achievementFooter - textBlockHeight(description, renderer.lineHeight + renderer.lineGap)) / 2);

		if (achievementCursor + achievementScroll > 0) {
			drawFrameCell(graphics, arrowImage, 1, (240 - achievementArrowWidth * 2) / 2, y + achievementHeight - achievementFooter - achievementArrowHeight);
		}

		if (achievementCursor + achievementScroll < 14) {
			drawFrameCell(graphics, arrowImage, 2, (240 - achievementArrowWidth * 2) / 2 + achievementArrowWidth, y + achievementHeight - achievementFooter
					- achievementArrowHeight);
		}

		drawTwoLineText(graphics, "", texts[11]);
	}

	/**
	 * The cursor moves inside the visible rows, then the list scrolls until index 14 (15 entries),
	 * with no wrapping. Key 131072 returns to the profile.
	 */
	private void handleAchievementInput() {
		if (KeyInput.pressed(2)) {
			if (achievementCursor < achievementRows - 1) {
				achievementCursor++;
				return;
			}
			if (achievementCursor + achievementScroll < 14) {
				achievementScroll++;
				return;
			}
		} else if (KeyInput.pressed(1)) {
			if (achievementCursor > 0) {
				achievementCursor--;
				return;
			}
			if (achievementScroll > 0) {
				achievementScroll--;
				return;
			}
		} else if (KeyInput.pressed(131072)) {
			gotoScreen((byte) 6);
			profileMenuIndex = 0;
		}
	}

	/**
	 * promoEnabled is true only if the property exists and is not "0", empty, "null" or "NULL";
	 * any exception turns promo off.
	 */
	private void readPromoUrl() {
		try {
			if (Domino.instance != null) {
				promoUrl = Domino.instance.getAppProperty("URL_ECAP_GMG");
			}

			if (promoUrl != null) {
				if (promoUrl.equals("0")) {
					promoEnabled = false;
					return;
				}

				if (promoUrl.equals("")) {
					promoEnabled = false;
					return;
				}

				if (!promoUrl.equals("null") && !promoUrl.equals("NULL")) {
					promoEnabled = true;
					return;
				}

				promoEnabled = false;
				return;
			}

			promoEnabled = false;
		} catch (Exception ex) {
			ex.printStackTrace();
			promoEnabled = false;
		}
	}

	/**
	 * Draws footer labels on the bottom line: the left one at x 1, the right one aligned to x 239.
	 * A label 120 px wide or more scrolls in a 120 px half instead, using scroll slots 18 and 19.
	 */
	public static void drawTwoLineText(Graphics graphics, String leftText, String rightText) {
		TextRenderer renderer = fontMedium;

		int rightX;

		if (measureText(rightText, renderer, FontMetrics.smallFont) < 120) {
			rightX = 239 - measureText(rightText, renderer, FontMetrics.smallFont);
		} else {
			rightX = 120;
		}

		int y = 304 - FontMetrics.mediumLineHeight + 2;

		if (measureText(leftText, renderer, FontMetrics.smallFont) < 120) {
			drawTextBlock(graphics, leftText, 1, y, 240, 304, FontMetrics.mediumAscent, (byte) 0, renderer);
		} else {
			renderer.drawScrolling(18, graphics, leftText, 120, 1, y, 20);
		}

		if (measureText(rightText, renderer, FontMetrics.smallFont) < 120) {
			drawTextBlock(graphics, rightText, rightX, y, 240, 304, FontMetrics.mediumAscent, (byte) 0, renderer);
			return;
		}

		renderer.drawScrolling(19, graphics, rightText, 120, rightX, y, 20);
	}

	/**
	 * Volume panel of 160 by 101 at (40, 101): the sound icon, crossed when sound is off, and five
	 * bars that grow to the right, with one lit per 20 volume.
	 */
	private void drawVolumeBox(Graphics graphics) {
		resetClip(graphics);

		drawFrameImage(graphics, cornerImage, 40, 101, 160, 101, 9534);

		int headerHeight = FontMetrics.largeYellowAscent * 2;

		graphics.setColor(0);
		graphics.fillRect(40, 101 + headerHeight - 2, 160, 2);

		drawTextBlock(graphics, texts[46], 40, 101 + (headerHeight - FontMetrics.largeYellowAscent) / 2, 160, headerHeight, FontMetrics.largeYellowAscent, (byte) 3,
				fontLargeYellow);

		if (titleSymbolImage != null) {
			int width = titleSymbolImage.getWidth();
			int height = titleSymbolImage.getHeight();

			drawImageAt(graphics, titleSymbolImage, 40 + (160 - measureText(texts[46], fontLargeYellow, FontMetrics.smallFont)) / 2 - width * 3 / 2, 101
					+ (headerHeight - height) / 2, 0);

			drawCornerImage(titleSymbolImage, 40 + (160 - measureText(texts[46], fontLargeYellow, FontMetrics.smallFont)) / 2
					+ measureText(texts[46], fontLargeYellow, FontMetrics.smallFont) + width / 2, 101 + (headerHeight - height) / 2, 0, 8192);
		}

		int footerHeight = headerHeight;

		graphics.setColor(200986);
		graphics.fillRect(40, 101 + headerHeight, 160, 101 - headerHeight - footerHeight);
		graphics.setColor(543608);
		graphics.fillRect(40, 101 + headerHeight + (101 - headerHeight - footerHeight), 160, 1);

		drawImageAt(graphics, soundOnImage, 48, 101 + headerHeight, 0);

		if (!soundOn) {
			drawImageAt(graphics, soundOffImage, 48, 101 + headerHeight, 0);
		}

		int maxBarHeight = (101 - headerHeight - footerHeight) * 2 / 3;
		// The lit bar count is volume / 20; for example, 60 lights bars 0, 1 and 2.
		int level = volume / 20;
		int baseY = 202 - footerHeight - (101 - headerHeight - footerHeight - maxBarHeight) / 2;

		for (int i = 0; i < 5; i++) {
			// Bar i is maxBarHeight × (4/5)^(4 - i). With a 30 px maximum that gives 12, 15, 19,
			// 24 and 30.
			int barHeight = maxBarHeight * power(4, 4 - i) / power(5, 4 - i);

			graphics.setColor(9534);
			graphics.fillRect(83 + i * 16, baseY - barHeight, 10, barHeight);
			graphics.setColor(10749359);
			graphics.fillRect(83 + i * 16 + 1, baseY - barHeight + 1, 8, barHeight - 2);

			if (i <= level - 1) {
				graphics.setColor(16777215);
				graphics.fillRect(83 + i * 16, baseY - barHeight, 10, barHeight);
				graphics.setColor(16765005);
				graphics.fillRect(83 + i * 16 + 1, baseY - barHeight + 1, 8, barHeight - 2);
			}
		}

		int arrowHeight = imageHeight(arrowImage);
		int arrowWidth = frameWidth(arrowImage);

		if (level > 0) {
			drawFrameCell(graphics, arrowImage, 0, 40 + arrowWidth / 2, 168 - arrowHeight);
		}

		if (level < 5) {
			drawFrameCell(graphics, arrowImage, 3, 200 - arrowWidth * 3 / 2, 168 - arrowHeight);
		}
	}

	/**
	 * Key 8 raises and key 4 lowers the volume by 20 within 0..100, applies it to the player and
	 * plays sound 0 once; reaching 0 turns sound off. Key 131072 goes back to the options box, or
	 * to the pause menu when pauseState is 1 or 2.
	 */
	private void handleVolumeInput() {
		if (KeyInput.pressed(8)) {
			if (volume < 100) {
				volume += 20;

				if (soundPlayer != null) {
					soundPlayer.setVolume(volume, 0);
				}

				if (soundPlayer != null) {
					stopBackgroundSound();
					soundPlayer.play(0, 1);
				}

				if (volume > 0) {
					soundOn = true;
					return;
				}
			}
		} else if (KeyInput.pressed(4)) {
			if (volume > 0) {
				volume -= 20;

				if (soundPlayer != null) {
					soundPlayer.setVolume(volume, 0);
				}

				if (volume == 0) {
					soundOn = false;
				}

				if (soundPlayer != null && soundOn) {
					soundPlayer.play(0, 1);
					return;
				}
			}
		} else if (KeyInput.pressed(131072)) {
			if (screenState == 11) {
				gotoScreen((byte) 22);
				return;
			}

			if (screenState == 12) {
				if (pauseState != 1 && pauseState != 2) {
					gotoScreen((byte) 23);
					return;
				}

				gotoScreen((byte) 4);
			}
		}
	}

	/**
	 * Raises base to a non-negative power by repeated multiplication; an exponent of 0 or less
	 * gives 1.
	 */
	private static int power(int base, int exponent) {
		int result = 1;

		for (; exponent > 0; exponent--) {
			result *= base;
		}

		return result;
	}

	/**
	 * Draws the game table shaded, with the pause menu panel on top. The focused item uses the
	 * menu bar image with the small font, and other items are indented 43 px in the alternate
	 * font.
	 */
	private void drawPauseMenu(Graphics graphics) {
		gameTable.draw(graphics);
		resetClip(graphics);
		drawOverlay(graphics, 0, 0, 240, 304);

		int fontHeight = FontMetrics.smallAscent;

		frameWidth(arrowImage);

		int arrowHeight = imageHeight(arrowImage);

		Image barImage = menuBarImages[1];
		int barWidth = barImage.getWidth();
		int barHeight = barImage.getHeight();
		int rowHeight = menuBarImages[0].getHeight();
		int length = Resources.pauseItems.length;

		int headerHeight = FontMetrics.largeYellowAscent;
		// Panel height is the header, 6 px, one menu-bar height per item and one and a half arrow
		// heights.
		int panelHeight = headerHeight + 6 + rowHeight * length + arrowHeight * 3 / 2;

		int x = 30;
		int y = (304 - panelHeight) / 2;

		drawFrameImage(graphics, cornerImage, x, y, 180, panelHeight, 9534);

		int top = y + headerHeight;

		graphics.setColor(200986);
		graphics.fillRect(x, top, 180, rowHeight * length);

		for (int i = 0; i < length; i++) {

			graphics.setColor(477298);
			graphics.fillRect(x, top + (i + 1) * rowHeight - 2, 180, 2);

			if (i == pauseMenuIndex) {

				graphics.setClip(x, top + i * rowHeight - (barHeight - rowHeight) / 2, 180, panelHeight);

				drawImageAt(graphics, barImage, x - (barWidth - 180) / 2, top + i * rowHeight - (barHeight - rowHeight) / 2, 0);

				resetClip(graphics);

				String text = lookupTexts(Resources.pauseItems)[i];

				// With pauseState 1, item 3 shows texts[308] in capitals; with pauseState 1 or 2,
				// item 1 shows texts[46].
				if (pauseState == 1 && i == 3) {
					text = texts[308].toUpperCase();
				}

				if ((pauseState == 1 || pauseState == 2) && i == 1) {
					text = texts[46];
				}

				drawTextBlock(graphics, text, x + 4, top + i * rowHeight + (rowHeight - fontHeight) / 2, 172, rowHeight, fontHeight, (byte) 0, fontSmall);

			} else {

				String text = lookupTexts(Resources.pauseItems)[i];

				if (pauseState == 1 && i == 3) {
					text = texts[308].toUpperCase();
				}

				if ((pauseState == 1 || pauseState == 2) && i == 1) {
					text = texts[46];
				}

				drawTextBlock(graphics, text, x + 4 + 43, top + i * rowHeight + (rowHeight - fontHeight) / 2, 172, rowHeight, fontHeight, (byte) 0, fontSmallAlt);
			}
		}

		if (pauseState != 2) {
			drawTwoLineText(graphics, texts[10], texts[11]);
		}
	}

	/**
	 * Keys 2 and 1 move with wrapping. Confirm resumes the game, opens options or help, or opens a
	 * quit or exit dialog chosen by pauseState. Key 131072 resumes the game.
	 */
	private void handlePauseMenuInput() {
		int length = Resources.pauseItems.length;

		if (KeyInput.pressed(2)) {
			if (pauseMenuIndex < length - 1) {
				pauseMenuIndex++;
				return;
			}
			pauseMenuIndex = 0;
			return;
		}

		if (KeyInput.pressed(1)) {
			if (pauseMenuIndex > 0) {
				pauseMenuIndex--;
				return;
			}
			pauseMenuIndex = length - 1;
			return;
		}

		if (KeyInput.pressed(262144) || KeyInput.pressed(65536)) {
			switch (pauseMenuIndex) {
			case 0:
				gotoScreen((byte) 2);
				return;
			case 1:
				if (pauseState != 1 && pauseState != 2) {
					gotoScreen((byte) 23);
				} else {
					gotoScreen((byte) 12);
				}
				optionsCursor = 0;
				return;
			case 2:
				openHelp(true);
				return;
			case 3:
				if (pauseState != 1) {
					setDialog((byte) 0);
					return;
				}
				setDialog((byte) 4);
				return;
			case 4:
				if (pauseState != 1) {
					setDialog((byte) 1);
					return;
				}
				setDialog((byte) 5);
				break;
			default:
				break;
			}
			return;
		}

		if (KeyInput.pressed(131072)) {
			gotoScreen((byte) 2);
		}
	}

	/**
	 * Starts loadTask on a worker thread and shows the loading screen. Progress and the done flag
	 * are reset first, so the bar starts at 0 and the screen waits for this load.
	 */
	public final void startGame(byte task) {
		this.loadTask = task;

		gotoScreen((byte) 1);

		stopBackgroundSound();

		loadingProgress = 0;
		loadingHold = 0;
		loadingDone = false;

		// loadingDone is set even after an exception, so a failed load still leaves the loading
		// screen.
		new Thread(new Runnable() {
			public final void run() {
				try {
					GameCanvas.loadResourcesFor(GameCanvas.this);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				GameCanvas.this.loadingDone = true;
			}
		}).start();
	}

	/**
	 * Fills the screen, draws the loading frame from one image and its right-hand twin, and fills
	 * the bar in proportion to loadingProgress. The image is loaded on the first frame that needs
	 * it.
	 */
	private void drawLoading(Graphics graphics) {
		fillScreen(graphics, 0);

		if (loadingImage == null) {
			try {
				loadingImage = Image.createImage("/res/loading.png");
			} catch (IOException ex) {}
		}

		int width = loadingImage.getWidth();
		int height = loadingImage.getHeight();

		int y = 289 - height;

		drawImageAt(graphics, loadingImage, 30, y, 0);
		drawCornerImage(loadingImage, 210 - width, y, 0, 8192);

		graphics.setColor(9757439);
		graphics.fillRect(30 + width, y, 180 - width * 2, 1);
		graphics.setColor(2798309);
		graphics.fillRect(30 + width, y + 1, 180 - width * 2, 1);
		graphics.setColor(2798309);
		graphics.fillRect(30 + width, y + height - 2, 180 - width * 2, 2);

		// The fill is proportional to the inner width; for example, a 10 px end image leaves 180 -
		// 20 - 2 = 158 px, so 50% fills 79 px.
		int fill = (180 - width * 2 - 2) * loadingProgress / 100;
		int barY = y + 4;
		int barX = 30 + width + 1;

		graphics.setColor(1708187);
		graphics.fillRect(barX, barY, fill, 2);
		graphics.setColor(1117020);
		graphics.fillRect(barX, barY + 2, fill, 1);
		graphics.setColor(9340671);
		graphics.fillRect(barX, barY + 3, fill, 1);
		graphics.setColor(3483389);
		graphics.fillRect(barX, barY + 4, fill, 1);
		graphics.setColor(1117020);
		graphics.fillRect(barX, barY + 5, fill, 2);
		graphics.setColor(1708187);
		graphics.fillRect(barX, barY + 7, fill, 1);

		if (loadingProgress < 99) {
			loadingProgress++;
		}

		if (loadingDone && loadingProgress == 99) {
			loadingProgress = 100;
		}
	}

	/**
	 * Switches to dialog screen 15 and wraps the text for the given dialog into 184 px (192 minus
	 * two 4 px margins). Dialogs 4 and 5 pick their text from the game table's state.
	 */
	private void setDialog(byte id) {
		dialogId = id;

		gotoScreen((byte) 15);

		dialogWidth = 192;
		dialogPadding = 6;
		dialogMargin = 4;

		switch (dialogId) {
		case 0:
			dialogText = new TextBlock(texts[160], dialogWidth - dialogMargin * 2, FontMetrics.smallLineHeight, 100, FontMetrics.smallFont, true, fontSmall);
			break;
		case 1:
			dialogText = new TextBlock(texts[158], dialogWidth - dialogMargin * 2, FontMetrics.smallLineHeight, 100, FontMetrics.smallFont, true, fontSmall);
			break;
		case 3:
			dialogText = new TextBlock(texts[158], dialogWidth - dialogMargin * 2, FontMetrics.smallLineHeight, 100, FontMetrics.smallFont, true, fontSmall);
			break;
		case 4:
			if (gameTable != null) {
				if (gameTable.state == 18) {
					dialogText = new TextBlock(texts[309], dialogWidth - dialogMargin * 2, FontMetrics.smallLineHeight, 100, FontMetrics.smallFont, true, fontSmall);
					break;
				}

				dialogText = new TextBlock(texts[298], dialogWidth - dialogMargin * 2, FontMetrics.smallLineHeight, 100, FontMetrics.smallFont, true, fontSmall);
			}
			break;
		case 5:
			if (gameTable != null) {
				if (gameTable.state == 18) {
					dialogText = new TextBlock(texts[158], dialogWidth - dialogMargin * 2, FontMetrics.smallLineHeight, 100, FontMetrics.smallFont, true, fontSmall);
					break;
				}

				dialogText = new TextBlock(texts[298], dialogWidth - dialogMargin * 2, FontMetrics.smallLineHeight, 100, FontMetrics.smallFont, true, fontSmall);
			}
			break;
		case 6:
			dialogText = new TextBlock(texts[296], dialogWidth - dialogMargin * 2, FontMetrics.smallLineHeight, 100, FontMetrics.smallFont, true, fontSmall);
			break;
		case 7:
			dialogText = new TextBlock(texts[319], dialogWidth - dialogMargin * 2, FontMetrics.smallLineHeight, 100, FontMetrics.smallFont, true, fontSmall);
			break;
		default:
			break;
		}

		dialogText.setStyle((byte) 3, 0, 1048575, 0);
	}

	/**
	 * Draws the screen underneath (game table, menu list or player list, depending on the dialog),
	 * shades it, and centres the panel. Its height is header, text lines, twice the 6 px padding,
	 * and footer.
	 */
	private void drawDialog(Graphics graphics) {
		resetClip(graphics);

		int headerHeight = FontMetrics.mediumLineHeight * 2 / 3;
		int footerHeight = FontMetrics.mediumLineHeight * 2 / 3;
		int height = headerHeight + textBlockHeight(dialogText, FontMetrics.smallLineHeight) + dialogPadding * 2 + footerHeight;

		switch (dialogId) {
		case 0:
		case 1:
			gameTable.draw(graphics);
			resetClip(graphics);
			drawOverlay(graphics, 0, 0, 240, 304);
			drawPanelFrame(graphics, cornerImage, (240 - dialogWidth) / 2, (304 - height) / 2, dialogWidth, height, headerHeight, fontMedium, footerHeight, texts[10],
					texts[15], dialogText, dialogMargin, dialogPadding);
			return;
		case 2:
			return;
		case 3:
			drawMenuList(graphics);
			drawOverlay(graphics, 0, 0, 240, 304);
			drawPanelFrame(graphics, cornerImage, (240 - dialogWidth) / 2, (304 - height) / 2, dialogWidth, height, headerHeight, fontMedium, footerHeight, texts[10],
					texts[15], dialogText, dialogMargin, dialogPadding);
			return;
		case 7:
			drawPlayerList(graphics);
			drawOverlay(graphics, 0, 0, 240, 304);
			drawPanelFrame(graphics, cornerImage, (240 - dialogWidth) / 2, (304 - height) / 2, dialogWidth, height, headerHeight, fontMedium, footerHeight, texts[10],
					texts[15], dialogText, dialogMargin, dialogPadding);
			break;
		default:
			break;
		}
	}

	/**
	 * Renders each player's avatar once into its own 105 by 89 image, so the game can show avatars
	 * after the part images are freed. Player 0 uses the saved avatar, and opponents get distinct
	 * faces drawn at random.
	 */
	private void createPlayerAvatars() {
		int face = 0;
		int eyes = 0;
		int beard = 0;
		int nose = 0;
		int cloth = 0;
		int hair = 0;

		int[] opponentFaces = new int[dealConfig.playerCount - 1];

		playerAvatars = new Image[dealConfig.playerCount];

		// The pool holds face numbers 0..5. Removing each pick means no two opponents share a
		// face.
		Vector pool = new Vector();

		for (int i = 0; i < 6; i++) {
			pool.addElement(new StringBuffer().append(i).toString());
		}

		for (int i = 0; i < playerAvatars.length; i++) {

			playerAvatars[i] = Image.createImage(105, 89);

			Graphics graphics = playerAvatars[i].getGraphics();

			int[] avatar;

			if (i == 0) {
				avatar = saveData.avatar;
			} else {
				int pick = randomInt(pool.size(), 0);

				avatar = opponentAvatar(Integer.parseInt((String) pool.elementAt(pick)));

				pool.removeElementAt(pick);
			}

			for (int j = 0; j < avatar.length; j++) {
				switch (j) {
				case 0:
					face = avatar[j];

					if (i > 0) {
						opponentFaces[i - 1] = face;
					}
					break;
				case 1:
					eyes = avatar[j];
					break;
				case 2:
					beard = avatar[j];
					break;
				case 3:
					nose = avatar[j];
					break;
				case 4:
					cloth = avatar[j];
					break;
				case 5:
					hair = avatar[j];
					break;
				default:
					break;
				}
			}

			int faceX, eyesX, eyesY, noseX, noseY, hairX, clothX, clothY;

			if (face > 2) {
				faceX = 13;
				eyesX = 29;
				eyesY = 36;
				noseX = 41;
				noseY = 42;
				hairX = 10;
				clothX = 12;
				clothY = 48;
			} else {
				faceX = 32;
				eyesX = 38;
				eyesY = 37;
				noseX = 46;
				noseY = 40;
				hairX = 28;
				clothX = 3;
				clothY = 57;
			}

			drawImageAt(graphics, profileAvatarFrame, 0, 0, 0);

			int shift = 0;

			// In these images, faces above 2 are shifted 5 px right; drawAvatar does not use this
			// shift.
			if (face > 2) {
				shift = 5;
			}

			if (faceImages != null) {
				drawImageAt(graphics, faceImages[face], faceX + shift, 12, 0);
			}

			if (eyesImages != null) {
				drawImageAt(graphics, eyesImages[face][eyes], eyesX + shift, eyesY, 0);
			}

			if (beardImages != null && beard > 0) {
				drawImageAt(graphics, beardImages[face][beard - 1], 43 + shift, 54, 0);
			}

			if (noseImages != null) {
				drawImageAt(graphics, noseImages[face][nose], noseX + shift, noseY, 0);
			}

			if (clothImages != null) {
				if (face > 2) {
					drawImageAt(graphics, clothImages[1][cloth], clothX + shift, clothY, 0);
				} else {
					drawImageAt(graphics, clothImages[0][cloth], clothX + shift, clothY, 0);
				}
			}

			if (hairImages != null) {
				drawImageAt(graphics, hairImages[face][hair], hairX + shift, 2, 0);
			}
		}

		// Opponent names are chosen to match the faces just drawn, in the same order.
		opponentNames = pickOpponentNames(opponentFaces);
	}

	/**
	 * Builds an avatar array in saved order (face, eyes, beard, nose, cloth, hair), with face as
	 * the row number of opponentAvatars.
	 */
	private static int[] opponentAvatar(int face) {
		int[] avatar = new int[6];

		int eyes = opponentAvatars[face][0];
		int beard = opponentAvatars[face][1];
		int nose = opponentAvatars[face][2];
		int cloth = opponentAvatars[face][3];
		int hair = opponentAvatars[face][4];

		avatar[0] = face;
		avatar[1] = eyes;
		avatar[2] = beard;
		avatar[3] = nose;
		avatar[4] = cloth;
		avatar[5] = hair;

		return avatar;
	}

	/**
	 * Faces above 2 draw from the names at index i + 3 and other faces from index i, removing each
	 * pick so names do not repeat within a game.
	 */
	private static String[] pickOpponentNames(int[] faces) {
		String[] names = new String[faces.length];

		Vector firstGroup = new Vector();
		Vector secondGroup = new Vector();

		for (int i = 0; i < Resources.opponentNames.length / 2; i++) {
			firstGroup.addElement(lookupTexts(Resources.opponentNames)[i]);
			secondGroup.addElement(lookupTexts(Resources.opponentNames)[i + 3]);
		}

		for (int i = 0; i < faces.length; i++) {
			if (faces[i] > 2) {
				int pick = randomInt(secondGroup.size(), 0);

				names[i] = (String) secondGroup.elementAt(pick);

				secondGroup.removeElementAt(pick);
			} else {
				int pick = randomInt(firstGroup.size(), 0);

				names[i] = (String) firstGroup.elementAt(pick);

				firstGroup.removeElementAt(pick);
			}
		}

		return names;
	}

	/**
	 * Built only when no player exists. Id 0 plays once, and ids 1 and 2 loop.
	 */
	private void initMenuSound() {
		if (soundPlayer == null) {
			soundFiles = new String[] {"/res/sound/tip.mid", "/res/sound/splash.mid", "/res/sound/gameMode.mid"};
			soundParams = new int[][] {{0, 0, 0}, {1, 0, 0}, {2, 0, 0}};
			soundLoops = new boolean[] {false, true, true};

			soundPlayer = new SoundPlayer(soundFiles, soundParams, soundLoops, false);
		}
	}

	public final void releaseSound() {
		if (soundPlayer != null) {
			soundPlayer.dispose();
		}

		soundPlayer = null;
	}

	/**
	 * Always replaces the player with eleven game sounds; ids 1 and 2 loop and the rest play once.
	 */
	private void initGameSound() {
		soundFiles = new String[] {"/res/sound/tip.mid", "/res/sound/bg0.mid", "/res/sound/bg1.mid", "/res/sound/drawBone.mid", "/res/sound/failure.mid",
				"/res/sound/pass.mid", "/res/sound/playBone.mid", "/res/sound/renegue.mid", "/res/sound/start.mid", "/res/sound/trump.mid", "/res/sound/victory.mid"};
		soundParams = new int[][] {{0, 0, 0}, {1, 0, 0}, {2, 0, 0}, {3, 0, 0}, {4, 0, 0}, {5, 0, 0}, {6, 0, 0}, {7, 0, 0}, {8, 0, 0}, {9, 0, 0}, {10, 0, 0}};
		soundLoops = new boolean[] {false, true, true, false, false, false, false, false, false, false, false};

		soundPlayer = new SoundPlayer(soundFiles, soundParams, soundLoops, false);
	}

	/**
	 * Plays one sound once, and only while sound is on.
	 */
	public final void playSound(int id) {
		if (soundPlayer != null && soundOn) {
			soundPlayer.play(id, 1);
		}
	}

	public final void stopBackgroundSound() {
		if (soundPlayer != null) {
			soundPlayer.stopPlayback();
		}
	}

	private static void loadTexts() {
		texts = new TextLoader().load("/res/Txt.lang");
	}

	/**
	 * Returns a new array of the texts at the given ids, in id order.
	 */
	public static String[] lookupTexts(int[] ids) {
		String[] result = new String[ids.length];

		for (int i = 0; i < result.length; i++) {
			result[i] = texts[ids[i]];
		}

		return result;
	}

	/**
	 * Saves the current screen and shows suspend screen 21, stopping playback; it does nothing if
	 * already suspended or if pauseOnHide is off.
	 */
	public final void hideNotify() {
		if (screenState != 21 && pauseOnHide) {
			previousScreen = screenState;
			screenState = 21;

			if (soundPlayer != null) {
				soundPlayer.stopPlayback();
			}
		}
	}

	/**
	 * Clears key state so a key held across the hide does not fire. When exitOnShow is set, the
	 * app is ended.
	 */
	public final void showNotify() {
		KeyInput.reset();

		if (exitOnShow) {
			Domino.instance.destroyApp(true);
		}
	}

	/**
	 * Shows texts[301] on a plain screen. Key 262144 returns to the saved screen, or to the pause
	 * menu at item 0 if the game was showing.
	 */
	private void drawPause(Graphics graphics) {
		fillScreen(graphics, 9534);

		TextBlock message = new TextBlock(texts[301], 232, FontMetrics.smallLineHeight, 100, FontMetrics.smallFont, true, fontSmall);
		message.setStyle((byte) 3, 0, 16777215, 0);

		message.draw(graphics, 4, (304 - textBlockHeight(message, FontMetrics.smallLineHeight)) / 2);

		if (KeyInput.pressed(262144)) {
			if (previousScreen == 2) {
				gotoScreen((byte) 4);
				pauseMenuIndex = 0;
			} else {
				screenState = previousScreen;
			}

			// The current track restarts only when the restored screen is outside the listed set;
			// the dialog screen 15 counts only with dialog 7.
			if (screenState != 4 && soundPlayer != null && soundOn && screenState != 1 && screenState != 6 && screenState != 9 && screenState != 10
					&& screenState != 22 && screenState != 23 && screenState != 13 && screenState != 12 && screenState != 11 && screenState != 20
					&& screenState != 7 && screenState != 3 && screenState != 18 && (screenState != 15 || dialogId == 7)) {
				soundPlayer.restartCurrent();
			}
		}
	}

	/**
	 * Options panel with two centred rows: texts[46], and the difficulty setting as a prefix plus
	 * texts[304] or texts[305]. The highlight bar is sized to the focused row's text.
	 */
	private void drawOptionsBox(Graphics graphics) {
		int headerHeight;
		int footerHeight = headerHeight = FontMetrics.largeYellowAscent * 2;

		int height = headerHeight + footerHeight + FontMetrics.mediumAscent * 2 + FontMetrics.mediumAscent / 2 + 12;
		int y = (304 - height) / 2;

		drawFrameImage(graphics, cornerImage, 30, y, 180, height, 9534);

		drawTextBlock(graphics, lookupTexts(Resources.menuItems)[4], 30, y + (headerHeight - FontMetrics.largeYellowAscent) / 2, 180, headerHeight,
				FontMetrics.largeYellowAscent, (byte) 3, fontLargeYellow);

		if (titleSymbolImage != null) {
			int width = titleSymbolImage.getWidth();
			int symbolHeight = titleSymbolImage.getHeight();

			drawImageAt(graphics, titleSymbolImage, 30 + (180 - measureText(lookupTexts(Resources.menuItems)[4], fontLargeYellow, FontMetrics.smallFont)) / 2 - width * 3
					/ 2, y + (headerHeight - symbolHeight) / 2, 0);

			drawCornerImage(titleSymbolImage, 30 + (180 - measureText(lookupTexts(Resources.menuItems)[4], fontLargeYellow, FontMetrics.smallFont)) / 2
					+ measureText(lookupTexts(Resources.menuItems)[4], fontLargeYellow, FontMetrics.smallFont) + width / 2, y + (headerHeight - symbolHeight) / 2, 0, 8192);
		}

		graphics.setColor(70172);
		graphics.fillRect(39, y + headerHeight, 162, height - headerHeight - footerHeight);
		graphics.setColor(0);
		graphics.fillRect(39, y + headerHeight, 162, 1);
		graphics.fillRect(39, y + headerHeight, 1, height - headerHeight - footerHeight);
		graphics.setColor(609147);
		graphics.fillRect(39, y + headerHeight + (height - headerHeight - footerHeight) - 1, 162, 1);
		graphics.fillRect(200, y + headerHeight, 1, height - headerHeight - footerHeight);

		String prefix = new StringBuffer().append(texts[303]).append(": ").toString();
		String toggleText;

		if (saveData.gameDifficulty == 0) {
			toggleText = new StringBuffer().append(prefix).append(texts[304]).toString();
		} else {
			toggleText = new StringBuffer().append(prefix).append(texts[305]).toString();
		}

		int barHeight = FontMetrics.mediumAscent + 4;
		int barY;
		int barWidth;

		if (optionsCursor == 0) {
			barY = y + headerHeight + 6 - 2 + 2;
			barWidth = measureText(texts[46], fontMedium, FontMetrics.smallFont) + 6;
		} else {
			barY = y + headerHeight + 6 + FontMetrics.mediumAscent * 3 / 2 - 2 + 2;
			barWidth = measureText(toggleText, fontMedium, FontMetrics.smallFont) + 6;
		}

		graphics.setColor(3578367);
		graphics.fillRect(30 + (180 - barWidth) / 2, barY, barWidth, barHeight);
		graphics.setClip(30 + (180 - barWidth) / 2, barY, barWidth, barHeight);

		if (barCapImages != null) {
			drawImageAt(graphics, barCapImages[0], 30 + (180 - barWidth) / 2, barY, 0);
			drawCornerImage(barCapImages[0], 30 + (180 - barWidth) / 2 + barWidth - barCapImages[0].getWidth(), barY, 0, 8192);
		}

		resetClip(graphics);

		drawTextBlock(graphics, texts[46], 48, y + headerHeight + 6, 144, FontMetrics.mediumAscent, FontMetrics.mediumAscent, (byte) 3, fontMedium);
		drawTextBlock(graphics, toggleText, 48, y + headerHeight + 6 + FontMetrics.mediumAscent * 3 / 2, 144, FontMetrics.mediumAscent, FontMetrics.mediumAscent,
				(byte) 3, fontMedium);

		drawTwoLineText(graphics, texts[10], texts[11]);
	}

	/**
	 * Keys 2 and 1 switch between the two rows. On row 0, confirm opens volume (11 from the menu,
	 * 12 in the game); on row 1 it flips saveData.gameDifficulty between 0 and 1. Key 131072 goes
	 * back to the main menu or the pause menu.
	 */
	private void handleOptionsInput() {
		if (!KeyInput.pressed(2) && !KeyInput.pressed(1)) {
			if (!KeyInput.pressed(262144) && !KeyInput.pressed(65536)) {
				if (KeyInput.pressed(131072)) {
					if (screenState == 22) {
						openMainMenu();
						return;
					}

					gotoScreen((byte) 4);
				}
				return;
			}

			if (optionsCursor == 0) {
				if (screenState == 22) {
					gotoScreen((byte) 11);
					return;
				}

				gotoScreen((byte) 12);
				return;
			}

			if (saveData.gameDifficulty == 0) {
				saveData.gameDifficulty = 1;
				return;
			}

			saveData.gameDifficulty = 0;
			return;
		}

		if (optionsCursor == 0) {
			optionsCursor = 1;
			return;
		}

		optionsCursor = 0;
	}

	/**
	 * Draws the four slot names in framed boxes, each step one and a half box heights, with the
	 * selected slot in its own colour and font.
	 */
	private void drawPlayerList(Graphics graphics) {
		drawBackground(graphics);

		if (titleImage != null) {
			drawImageAt(graphics, titleImage, (240 - titleImage.getWidth()) / 2, 6, 0);
		}

		int top = 0;

		if (titleImage != null) {
			top = titleImage.getHeight() + 6 + 15;
		}

		int headerY = top;

		drawTextBlock(graphics, texts[315], 8, headerY, 224, FontMetrics.largeYellowLineHeight, FontMetrics.largeYellowLineHeight, (byte) 3, fontLargeYellow);

		int slotHeight = FontMetrics.smallAscent * 2;
		int listY = headerY + FontMetrics.largeYellowLineHeight;

		resetClip(graphics);

		for (int i = 0; i < 4; i++) {

			TextRenderer renderer;

			if (i == selectedPlayer) {
				graphics.setColor(11629314);
				renderer = fontSmall;
			} else {
				graphics.setColor(6312029);
				renderer = fontSmallAlt;
			}

			graphics.fillRect(60, listY + i * (slotHeight + slotHeight / 2), 120, slotHeight);
			graphics.setColor(2438201);
			graphics.fillRect(61, listY + i * (slotHeight + slotHeight / 2) + 1, 118, slotHeight - 2);

			drawTextBlock(graphics, playerNames[i], 61, listY + i * (slotHeight + slotHeight / 2) + 1 + (slotHeight - 2 - FontMetrics.smallAscent) / 2, 118, slotHeight - 2,
					FontMetrics.smallAscent, (byte) 3, renderer);
		}
	}

	/**
	 * Keys 2 and 1 move over the four slots with wrapping. Confirm on an unused slot starts name
	 * entry; on a used slot it loads that profile with task 3. Key 131072 on a used slot opens
	 * delete dialog 7.
	 */
	private void handlePlayerInput() {
		if (KeyInput.pressed(2)) {
			if (selectedPlayer < 3) {
				selectedPlayer++;
				return;
			}
			selectedPlayer = 0;
			return;
		}

		if (KeyInput.pressed(1)) {
			if (selectedPlayer > 0) {
				selectedPlayer--;
				return;
			}
			selectedPlayer = 3;
			return;
		}

		if (!KeyInput.pressed(262144) && !KeyInput.pressed(65536)) {
			if (KeyInput.pressed(131072) && !playerNames[selectedPlayer].equals(texts[316])) {
				setDialog((byte) 7);
			}
			return;
		}

		if (playerNames[selectedPlayer].equals(texts[316])) {
			gotoScreen((byte) 25);

			PlayerData.slot = selectedPlayer;

			resetNameEntry();
			return;
		}

		PlayerData.slot = selectedPlayer;

		// The stored name becomes the profile label before the slot's data loads.
		saveData.label = playerNames[selectedPlayer];

		startGame((byte) 3);
	}

	/**
	 * Draws the entered name one letter at a time with 7 px gaps, and arrow cells above and below
	 * the letter being edited. Footer labels depend on whether the name is still blank, and the
	 * name-taken notice covers the screen while it is set.
	 */
	private void drawNameEntry(Graphics graphics) {
		drawBackground(graphics);

		if (titleImage != null) {
			drawImageAt(graphics, titleImage, (240 - titleImage.getWidth()) / 2, 6, 0);
		}

		int top = 0;

		if (titleImage != null) {
			top = titleImage.getHeight() + 6 + 15;
		}

		drawTextBlock(graphics, texts[318], 0, top, 240, FontMetrics.largeYellowLineHeight, FontMetrics.largeYellowLineHeight, (byte) 3, fontLargeYellow);

		int arrowWidth = frameWidth(arrowImage);
		int arrowHeight = imageHeight(arrowImage);

		int offsetX = 0;

		measureText("W", fontSmallAlt, FontMetrics.smallFont);

		// Centres the letters plus gaps; for example, five 8 px letters give 40 + 4 × 7 = 68, so x
		// starts at (240 - 68) / 2 = 86.
		int startX = (240 - measureText(enteredName.toString(), fontSmallAlt, FontMetrics.smallFont) - (enteredName.length() - 1) * 7) / 2;
		int y = top + FontMetrics.largeYellowLineHeight + 6 + 2;

		for (int i = 0; i < enteredName.length(); i++) {

			String letter;
			int letterWidth = measureText(letter = String.valueOf(enteredName.charAt(i)), fontSmallAlt, FontMetrics.smallFont);

			drawTextBlock(graphics, letter, startX + offsetX, y, 240, FontMetrics.smallLineHeight, FontMetrics.smallLineHeight, (byte) 0, fontSmall);

			if (i == nameCursor) {
				drawFrameCell(graphics, arrowImage, 1, startX + offsetX - (arrowWidth - letterWidth) / 2 - 1, y - arrowHeight - 2);
				drawFrameCell(graphics, arrowImage, 2, startX + offsetX - (arrowWidth - letterWidth) / 2 - 1, y + FontMetrics.smallAscent + 2);
			}

			offsetX += letterWidth + 7;
		}

		if (nameTaken) {
			drawOverlay(graphics, 0, 0, 240, 304);

			TextBlock message = new TextBlock(texts[320], 184, FontMetrics.smallLineHeight, 100, FontMetrics.smallFont, true, fontSmall);
			message.setStyle((byte) 3, 0, 16777215, 0);

			int headerHeight = FontMetrics.mediumLineHeight * 2 / 3;
			int footerHeight = FontMetrics.mediumLineHeight * 2 / 3;
			int height = headerHeight + textBlockHeight(message, FontMetrics.smallLineHeight) + 12 + footerHeight;

			drawPanelFrameNoKeys(graphics, cornerImage, 24, (304 - height) / 2, 192, height, headerHeight, fontMedium, footerHeight, texts[10], texts[15], message, 4, 6);

			drawTwoLineText(graphics, texts[10], "");
			return;
		}

		if (!enteredName.toString().equals(blankName)) {
			drawTwoLineText(graphics, texts[10], texts[11]);
			return;
		}

		drawTwoLineText(graphics, "", texts[11]);
	}

	/**
	 * Keys 2 and 1 cycle the character under the cursor through the alphabet, and keys 8 and 4
	 * move the cursor with wrapping. Confirm first dismisses the name-taken notice; otherwise a
	 * non-blank name is checked against all four slot names and, if new, saved and loaded with
	 * task 3.
	 */
	private void handleNameInput() {
		if (KeyInput.pressed(2)) {
			// The alphabet wraps; for example, from the space at index 36, key 2 gives index 0,
			// which is "A".
			if (charIndex < "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".length() - 1) {
				charIndex++;
			} else {
				charIndex = 0;
			}

			enteredName.setCharAt(nameCursor, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".charAt(charIndex));
		} else if (KeyInput.pressed(1)) {
			if (charIndex > 0) {
				charIndex--;
			} else {
				charIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".length() - 1;
			}

			enteredName.setCharAt(nameCursor, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".charAt(charIndex));
		}

		if (KeyInput.pressed(8)) {
			if (nameCursor < enteredName.length() - 1) {
				nameCursor++;
			} else {
				nameCursor = 0;
			}

			// After moving the cursor, charIndex is looked up from the character already there, so
			// the next key 2 or 1 continues from it.
			currentChar = enteredName.charAt(nameCursor);

			for (int i = 0; i < "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".length(); i++) {
				if (currentChar == "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".charAt(i)) {
					charIndex = i;
					break;
				}
			}
		} else if (KeyInput.pressed(4)) {
			if (nameCursor > 0) {
				nameCursor--;
			} else {
				nameCursor = enteredName.length() - 1;
			}

			currentChar = enteredName.charAt(nameCursor);

			for (int i = 0; i < "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".length(); i++) {
				if (currentChar == "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".charAt(i)) {
					charIndex = i;
					break;
				}
			}
		}

		if (!KeyInput.pressed(262144) && !KeyInput.pressed(65536)) {
			if (KeyInput.pressed(131072) && !nameTaken) {
				gotoScreen((byte) 24);
			}
		} else {
			if (nameTaken) {
				nameTaken = false;
				return;
			}

			if (!enteredName.toString().equals(blankName)) {
				for (int i = 0; i < playerNames.length; i++) {
					nameTaken = enteredName.toString().equals(playerNames[i]);

					if (nameTaken) {
						break;
					}
				}

				if (!nameTaken) {
					playerNames[selectedPlayer] = enteredName.toString();
					saveData.label = playerNames[selectedPlayer];

					savePlayerNames();

					startGame((byte) 3);
				}
			}
		}
	}

	/**
	 * Writes each slot name under the key "0" to "3" in the "userNames" store; a failure is only
	 * printed.
	 */
	private static void savePlayerNames() {
		try {
			RecordStorage recordStore = new RecordStorage();
			recordStore.open("userNames");

			for (int i = 0; i < playerNames.length; i++) {
				recordStore.writeString(new StringBuffer().append(i).toString(), playerNames[i]);
			}

			recordStore.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Starts a new entry as five copies of the alphabet's first character, with the cursor and
	 * character index at 0.
	 */
	private void resetNameEntry() {
		enteredName = new StringBuffer(new StringBuffer().append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1))
				.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1))
				.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1))
				.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1))
				.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1)).toString());

		nameCursor = 0;
		charIndex = 0;
	}

	/**
	 * Static bridge that lets the anonymous loader Runnable in startGame call the private
	 * loadResources.
	 */
	public static void loadResourcesFor(GameCanvas canvas) {
		canvas.loadResources();
	}
}

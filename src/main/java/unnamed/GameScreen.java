/*
 * Runs one round of a timed catching game on a MIDP canvas, from a short intro through play to a
 * results menu. The constructor loads sprites and calibration, then runLoop repeats update, key
 * handling and drawing, sleeping about 33 ms per frame, until finished is set. screenState moves
 * from 0 (intro) to 1 (play) to 2 (results), and curtain wipes drawn by closeCurtain and
 * openCurtain cover each change. During play, the elapsed song time is compared with FrameTable
 * rows to spawn notes into five reused slots, and a key press starts a swing whose onHit catches a
 * note inside its step window and updates the combo. The results screen picks a rank from
 * maxCombo, and saveRecords writes the calibration and variant values to the record store.
 */
package unnamed;

import com.fenvinix.title.GameMidlet;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class GameScreen {
    /**
     * Milliseconds slept after each frame; 1000/30 truncates to 33, so the loop runs a little
     * below 30 frames per second once frame work is added.
     */
    private long frameDelay;
    /**
     * Ends runLoop; set by the continue choice on the results menu and by cancelGame.
     */
    private boolean finished;
    /**
     * Static, so each new GameScreen replaces the canvas that every instance reads.
     */
    public static MainCanvas canvas;
    public Graphics graphics;
    public MidiDurationTimer song;
    public Timer timer;
    /**
     * Calibration shift: a table row's time is its first column plus its second column times this
     * value, and startTime also includes it.
     */
    public int offset = 0;
    /**
     * Every timing test uses song.endTime minus this value as the elapsed play time.
     */
    public long startTime;
    /**
     * Milliseconds a note is spawned ahead of its row time: 350 in mode 0, 450 in mode 1.
     */
    public long leadTime;
    public MidiPlayer music;
    public MidiPlayer sfx;
    public boolean soundOn;
    /**
     * Next FrameTable row to spawn, from 0 up to totalNotes.
     */
    public int nextNoteIndex;
    /**
     * Steps each slot has taken along its straight path; moveNote turns this into a position, and
     * onHit accepts steps 6 to 14.
     */
    public int[] noteProgress;
    /**
     * True while a slot is on its straight path and can be hit; cleared when it leaves the screen
     * or is caught.
     */
    public boolean[] noteActive;
    /**
     * Set when a swing caught a note, which blocks a new swing until advanceFrames returns to
     * idle.
     */
    public boolean hitPending;
    public Sprite background;
    public Sprite titleTile;
    public short originX;
    public short originY;
    public Sprite exitButton;
    private Sprite[] characterSprites;
    /**
     * Ping-pong order over the three idle frames.
     */
    private int[] waitFrames = { 0, 1, 2, 1 };
    private Sprite[] handSprites;
    private Sprite faceSprite;
    /**
     * 0 selects the idle sheet and 1 the attack sheet; it also indexes characterSprites.
     */
    private short animState;
    private boolean faceShown;
    /**
     * Animation beats consumed so far: a beat is due once elapsed time reaches speedCounter times
     * the track's beat length, so with 150 ms beats fall at 0, 150, 300 ms and so on.
     */
    private short speedCounter;
    private short[] speedPerTrack;
    /**
     * Attack frame and hand image index: 0 while reaching, 1 after a catch, 2 while returning.
     */
    private short handFrame;
    /**
     * Frames since the swing began; 0 means the hand is at rest.
     */
    private short handTimer;
    private Sprite readySprite;
    private Sprite goSprite;
    private int[] comboDigits;
    private Sprite comboSprite;
    private Sprite[] noteSprites;
    private Random random;
    /**
     * Elapsed time at which each slot was spawned; moveNote steps that note every 50 ms from this
     * point.
     */
    private long[] noteStartTime;
    private short menuTicks;
    /**
     * Intro frame count: ready shows below 20, go from 20 to 39, and play starts at 40.
     */
    private short introTicks;
    private short speedLevel;
    private int[] noteX;
    private int[] noteY;
    private double[] noteT;
    private int[] noteStartX;
    private int[] noteStartY;
    private int[] noteCtrlX;
    private int[] noteCtrlY;
    private int[] noteEndX;
    private int[] noteEndY;
    /**
     * Number of 50 ms steps already timed since spawn; kept with noteProgress and jumped to 6
     * along with it.
     */
    private int[] noteHits;
    /**
     * Five note slots; every per-slot array is sized by this value.
     */
    private int noteCount = 5;
    private int[] noteSpriteIndex;
    /**
     * Slot used by the last spawn; starting at -1 makes the first spawn take slot 0.
     */
    private int lastNoteSlot = -1;
    /**
     * 0 for a slot that is not caught; otherwise the caught note's sprite index plus one while it
     * flies to the hand.
     */
    private int[] noteHand;
    private short totalNotes;
    /**
     * Current streak of hits; reset to 0 by a missed swing or by checkMiss.
     */
    private short combo = 0;
    /**
     * Incremented on every hit and never reset in this class, so it is the total hit count that
     * sets the rank.
     */
    private short maxCombo = 0;
    /**
     * Misses since the last hit; a hit resets it to 0.
     */
    private short missCount = 0;
    /**
     * Set when a streak of 3 or more is broken; updateFace consumes it.
     */
    private short lowStreak = 0;
    /**
     * Curtain edges in pixels; both rest at mid-screen between wipes.
     */
    private int curtainTop;
    private int curtainBottom;
    private boolean curtainClosing = false;
    private Sprite titleSprite1;
    private Sprite titleSprite2;
    private Sprite scoreBoard;
    private Sprite rankBadge;
    private Sprite menuLeft;
    private Sprite menuRight;
    /**
     * 0 is continue and 1 is quit on the results menu.
     */
    public short menuSelection;
    private Sprite[] scoreSprites;
    private Sprite scoreFront;
    private Sprite titleBanner;
    private Sprite endScreen;
    /**
     * Set once quit is chosen; the results screen then shows the end art, and a later key press
     * exits.
     */
    private boolean quitting;
    /**
     * Set once the rank's row has wrapped; the rows then keep scrolling until that row settles.
     */
    private boolean scrolling;
    /**
     * Lets confirmSelection act only after the rank row has been shown.
     */
    private boolean selectEnabled;
    /**
     * 0 to 5 from maxCombo; selects the row, badge and front frame shown on the results screen.
     */
    private short rank;
    public int variant;
    public Sprite masterSprite;
    private int mode;
    private boolean persistEnabled = false;
    private int saveState;
    public int trackTimeA;
    public int trackTimeB;
    /**
     * 0 intro, 1 play, 2 results.
     */
    private short screenState = 0;

    /**
     * loadSprites must run before initScreen, because layoutNotes reads characterSprites and
     * originY.
     */
    public GameScreen(MainCanvas canvasRef, Graphics graphicsRef, int mode) {
        canvas = canvasRef;
        graphics = graphicsRef;
        this.mode = mode;
        soundOn = false;
        // Read before initScreen, so calibrate and saveRecords only touch the record store when
        // one is available.
        persistEnabled = MainCanvas.hasRecordStore();
        variant = canvasRef.variant;
        trackTimeA = canvasRef.trackTimeA;
        trackTimeB = canvasRef.trackTimeB;
        canvasRef.setFullScreenMode(true);
        graphicsRef.setClip(0, 0, canvasRef.getWidth(), canvasRef.getHeight());
        frameDelay = 1000L / 30L;
        loadSprites();
        initScreen();
        // Volume divided by 20 and clamped to 0 to 5, so volume 45 gives 2 and 130 gives 5.
        speedLevel = (short) (MainCanvas.getVolume() / 20);
        if (speedLevel > 5) {
            speedLevel = 5;
        }
        if (speedLevel < 0) {
            speedLevel = 0;
        }
    }

    /**
     * Allocates the per-slot arrays, loads the fixed play images, and positions everything
     * relative to the centred background; the idle, attack and combo sheets are split into equal
     * frames across their width.
     */
    private void loadSprites() {
        characterSprites = new Sprite[2];
        handSprites = new Sprite[3];
        noteSprites = new Sprite[15];
        random = new Random();
        noteSpriteIndex = new int[noteCount];
        noteX = new int[noteCount];
        noteY = new int[noteCount];
        noteStartX = new int[noteCount];
        noteStartY = new int[noteCount];
        noteEndX = new int[noteCount];
        noteEndY = new int[noteCount];
        noteCtrlX = new int[noteCount];
        noteCtrlY = new int[noteCount];
        noteHits = new int[noteCount];
        noteT = new double[noteCount];
        noteActive = new boolean[noteCount];
        noteHand = new int[noteCount];
        speedPerTrack = new short[2];
        noteProgress = new int[noteCount];
        noteStartTime = new long[noteCount];
        comboDigits = new int[3];
        try {
            background = new Sprite(Image.createImage("/game/background.png"));
            Image waitImg = Image.createImage("/game/r_wait.png");
            characterSprites[0] = new Sprite(waitImg, waitImg.getWidth() / 3, waitImg.getHeight());
            Image attackImg = Image.createImage("/game/r_attack.png");
            characterSprites[1] = new Sprite(attackImg, attackImg.getWidth() / 3, attackImg.getHeight());
            handSprites[0] = new Sprite(Image.createImage("/game/r_hand1.png"));
            handSprites[1] = new Sprite(Image.createImage("/game/r_hand2.png"));
            handSprites[2] = new Sprite(Image.createImage("/game/r_hand3.png"));
            exitButton = new Sprite(Image.createImage("/game/exit.png"));
            masterSprite = new Sprite(Image.createImage("/game/master.png"));
            readySprite = new Sprite(Image.createImage("/game/ready.png"));
            goSprite = new Sprite(Image.createImage("/game/go.png"));
            Image comboImg = Image.createImage("/game/combo.png");
            comboSprite = new Sprite(comboImg, comboImg.getWidth() / 10, comboImg.getHeight());
            System.gc();
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }
        // Centres the background; for example, a 240-wide background on a 320-wide canvas gives
        // originX 40.
        originX = (short) ((canvas.getWidth() - background.getWidth()) / 2);
        originY = (short) ((canvas.getHeight() - background.getHeight()) / 2);
        // Places the exit button's right edge 240 pixels right of originX and its bottom on the
        // background's bottom edge.
        exitButton.setPosition(originX + 240 - exitButton.getWidth(),
                originY + background.getHeight() - exitButton.getHeight());
        // Aligns the master badge's bottom with the exit button's bottom, at the left edge.
        masterSprite.setPosition(originX,
                exitButton.getY() + exitButton.getHeight() - masterSprite.getHeight());
        background.setPosition(originX, originY);
        // Both character sheets stand on the background's bottom edge, so switching animState
        // keeps the feet in place.
        characterSprites[0].setPosition(background.getX(), background.getY() + background.getHeight()
                - characterSprites[0].getHeight());
        characterSprites[1].setPosition(background.getX(), background.getY() + background.getHeight()
                - characterSprites[1].getHeight());
        // Offsets of the three hand images from the attack sprite, one for each handFrame value.
        handSprites[0].setPosition(characterSprites[1].getX() + 100, characterSprites[1].getY() + 48);
        handSprites[1].setPosition(characterSprites[1].getX() + 95, characterSprites[1].getY() + 115);
        handSprites[2].setPosition(characterSprites[1].getX() + 87, characterSprites[1].getY() + 80);
        readySprite.setPosition(background.getX() + 70, background.getY() + 26);
        goSprite.setPosition(background.getX() + 70, background.getY() + 28);
        characterSprites[0].setFrameSequence(waitFrames);
    }

    /**
     * The face strip holds three frames across: updateFace uses 0 for a streak, 1 for misses and 2
     * for a broken streak.
     */
    private void loadFaceSprite() {
        try {
            Image faceImg = Image.createImage("/game/face.png");
            faceSprite = new Sprite(faceImg, faceImg.getWidth() / 3, faceImg.getHeight());
            System.gc();
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }
    }

    /**
     * Called only on the first entry to the results screen, when titleSprite1 is still null. The
     * first six score sprites share the left image cut into six rows, and index 6 uses the right
     * image to mark the rank row.
     */
    private void loadTitleSprites() {
        scoreSprites = new Sprite[7];
        try {
            titleSprite1 = new Sprite(Image.createImage("/title/secon1.png"));
            titleSprite2 = new Sprite(Image.createImage("/title/secon2.png"));
            scoreBoard = new Sprite(Image.createImage("/game/secore2.png"));
            Image leftMenu = Image.createImage("/title/secon5l.png");
            menuLeft = new Sprite(leftMenu, leftMenu.getWidth(), leftMenu.getHeight() / 10);
            Image rightMenu = Image.createImage("/title/secon5r.png");
            menuRight = new Sprite(rightMenu, rightMenu.getWidth(), rightMenu.getHeight() / 10);
            Image scoreImgL = Image.createImage("/game/secore1l.png");
            for (int i = 0; i < scoreSprites.length - 1; i++) {
                scoreSprites[i] = new Sprite(scoreImgL, scoreImgL.getWidth(), scoreImgL.getHeight() / 6);
            }
            Image scoreImgR = Image.createImage("/game/secore1r.png");
            scoreSprites[6] = new Sprite(scoreImgR, scoreImgR.getWidth(), scoreImgR.getHeight() / 6);
            Image scoreFrontImg = Image.createImage("/game/secore1f.png");
            scoreFront = new Sprite(scoreFrontImg, scoreFrontImg.getWidth() / 6, scoreFrontImg.getHeight());
            titleBanner = new Sprite(Image.createImage("/title/title0.png"));
            endScreen = new Sprite(Image.createImage("/game/end.png"));
            Image rankImg = Image.createImage("/game/secore3.png");
            rankBadge = new Sprite(rankImg, rankImg.getWidth(), rankImg.getHeight() / 6);
            titleTile = new Sprite(Image.createImage("/title/title1.png"));
            System.gc();
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }
        titleSprite1.setPosition(originX, originY);
        titleSprite2.setPosition(originX, titleSprite1.getY() + titleSprite1.getHeight());
        scoreBoard.setPosition(originX + 40, originY + 40);
        for (int i = 0; i < scoreSprites.length - 1; i++) {
            scoreSprites[i].setFrame(i);
            // Stacks the rows: row i starts at originY + 17 + i × (row height + 6).
            scoreSprites[i].setPosition(originX + 40, originY + 17 + i * (scoreSprites[i].getHeight() + 6));
        }
        endScreen.setPosition(originX + 61, originY + 84);
    }

    /**
     * calibrate needs the track times copied in the constructor. Both curtain edges start at
     * mid-screen, so openCurtain reveals the intro from the centre.
     */
    private void initScreen() {
        if (persistEnabled) {
            calibrate();
        }
        loadFaceSprite();
        shuffleNotes();
        layoutNotes();
        screenState = 0;
        curtainTop = canvas.getHeight() / 2;
        curtainBottom = canvas.getHeight() / 2;
        setComboDigits(combo);
    }

    private void calibrate() {
        if (mode == 0) {
            // The calibration offset is the measured track time minus the canvas threshold, divided
            // by 284. Integer division truncates toward zero, so a difference of 600 gives 2.
            offset = (trackTimeA - canvas.thresholdA) / 284;
        } else if (mode == 1) {
            offset = (trackTimeB - canvas.thresholdB) / 284;
        }
        saveRecords();
    }

    /**
     * Splits a value into hundreds, tens and units: 123 gives 1, 2, 3 and 45 gives 0, 4, 5.
     */
    private void setComboDigits(int value) {
        comboDigits[0] = value / 100;
        comboDigits[1] = (value % 100) / 10;
        comboDigits[2] = value % 10;
    }

    /**
     * Each frame runs on a single thread in a fixed order: state update, input, drawing, sleep. An
     * interrupt only shortens that frame's sleep, and the method returns once finished is set.
     */
    public final void runLoop() {
        while (!finished) {
            updateScreen();
            handleKeys();
            render(graphics);
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * During play this checks whether the round is over and counts passed notes. On the results
     * screen it wraps score rows that have scrolled off the top.
     */
    private void updateScreen() {
        if (screenState == 1) {
            if (mode == 0) {
                // The curtain starts closing only when both conditions hold: the last table entry
                // has passed, and the elapsed time exceeds the measured track time for this mode.
                if (song.endTime - startTime 
                		> FrameTable.primaryTable[totalNotes-1][0]
                		+FrameTable.primaryTable[totalNotes-1][1]*offset 
                		&& song.endTime - startTime > trackTimeA) {
                    if (!curtainClosing) {
                        curtainTop = 0;
                        curtainBottom = canvas.getHeight();
                        curtainClosing = true;
                    }
                }
            } else if (song.endTime - startTime 
            		> FrameTable.secondaryTable[totalNotes-1][0] 
            		+FrameTable.secondaryTable[totalNotes-1][1]*offset 
            		&& song.endTime - startTime > trackTimeB) {
                if (!curtainClosing) {
                    curtainTop = 0;
                    curtainBottom = canvas.getHeight();
                    curtainClosing = true;
                }
            }
            checkMiss();
            return;
        }
        if (screenState == 2) {
            if (!quitting) {
                for (int i = 0; i < scoreSprites.length - 1; i++) {
                    // A row is off the top once its y is a full row plus 6 above the first slot.
                    // It then moves to just below the row before it (row 0 goes under row 5) with
                    // an 8-pixel gap, so the six rows cycle.
                    if (scoreSprites[i].getY() <= originY + 17 - scoreSprites[i].getHeight() - 6) {
                        if (i == 0) {
                            scoreSprites[i].setPosition(
                                    scoreSprites[i].getX(),
                                    scoreSprites[i + 5].getY() + (scoreSprites[i].getHeight() + 8));
                        } else {
                            scoreSprites[i].setPosition(
                                    scoreSprites[i].getX(),
                                    scoreSprites[i - 1].getY() + (scoreSprites[i].getHeight() + 8));
                        }
                        // Wrapping the rank's row starts the final phase in render, where that row
                        // scrolls up into the second slot.
                        if (rank == i) {
                            scrolling = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * The key value is compared with exact codes. quitGame acts only on the quit end screen, so
     * most keys leave it. On -5, confirmSelection resets menuTicks to 0 before quitGame runs, and
     * quitGame's menuTicks > 1 test keeps that same press from exiting.
     */
    private void handleKeys() {
        switch (canvas.getKeyStates()) {
            case -7: cancelGame(); break;
            case -6: quitGame(); break;
            case -5: confirmSelection(); quitGame(); break;
            case -4: quitGame(); break;
            case -3: quitGame(); break;
            case -2: selectNext(); quitGame(); break;
            case -1: selectPrevious(); quitGame(); break;
            default: break;
        }
    }

    /**
     * Two choices wrap around: going up from 0 gives 1.
     */
    private void selectPrevious() {
        if (screenState == 2 && !quitting) {
            menuSelection--;
            if (menuSelection < 0) {
                menuSelection = 1;
            }
        }
    }

    /**
     * Going down from 1 wraps to 0.
     */
    private void selectNext() {
        if (screenState == 2 && !quitting) {
            menuSelection++;
            if (menuSelection > 1) {
                menuSelection = 0;
            }
        }
    }

    private void confirmSelection() {
        // A swing starts only while the hand is at rest (the timer is 0 between swings) and no hit
        // is pending. This blocks restarting mid-swing.
        if (screenState == 1 && handTimer < 1) {
            if (!hitPending) {
                animState = 1;
                return;
            }
        } else if (screenState == 2 && !quitting && selectEnabled) {
            // Continue releases the media and ends runLoop.
            if (menuSelection == 0) {
                finished = true;
                releaseMedia();
                return;
            }
            if (menuSelection == 1) {
                // Restarting menuTicks makes the exit in quitGame wait until openCurtain has
                // counted two more frames.
                quitting = true;
                menuTicks = 0;
            }
        }
    }

    /**
     * Runs only after quit was chosen and at least two results frames have passed; it then frees
     * the media and asks GameMidlet.gm to exit.
     */
    private void quitGame() {
        if (screenState == 2 && quitting && menuTicks > 1) {
            releaseMedia();
            System.gc();
            GameMidlet.gm.exit();
        }
    }

    /**
     * The intro can always be cancelled. During play, cancelling works only before the last row's
     * time; after that the round runs to its curtain.
     */
    private void cancelGame() {
        if (screenState == 0) {
            finished = true;
            releaseMedia();
        }
        if (screenState == 1) {
            if (mode == 0) {
                if (song.endTime - startTime 
                		< FrameTable.primaryTable[totalNotes-1][0]
                		+FrameTable.primaryTable[totalNotes-1][1]*offset) {
                    finished = true;
                    releaseMedia();
                    return;
                }
            } else if (mode == 1) {
                if (song.endTime - startTime < FrameTable.secondaryTable[totalNotes-1][0] + 
                		FrameTable.secondaryTable[totalNotes-1][1]*offset) {
                    finished = true;
                    releaseMedia();
                }
            }
        }
    }

    /**
     * Plays the given resource on a loop at the canvas volume; closeCurtain uses it for the menu
     * music.
     */
    private void playMusic(String fileName) {
        music = new MidiPlayer("/sounds/" + fileName, "audio/midi");
        music.setVolume(MainCanvas.getVolume());
        music.looped = true;
        music.play(1);
    }

    /**
     * Closes the previous effect before creating a new one, so at most one effect player is open.
     */
    private void playSfx(String fileName) {
        if (sfx != null) {
            sfx.close();
            sfx = null;
            System.gc();
        }
        sfx = new MidiPlayer("/sounds/" + fileName, "audio/X-wav");
        sfx.setVolume(MainCanvas.getVolume());
        sfx.play(1);
    }

    private void render(Graphics g) {
        // Clears the whole canvas to black each frame; flushGraphics at the end shows the finished
        // frame.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        if (screenState == 0) {
            background.paint(g);
            // Combo digits are drawn only up to 200.
            if (combo <= 200) {
                drawCombo();
            }
            characterSprites[animState].paint(g);
            if (introTicks < 20) {
                readySprite.paint(g);
            }
            if (introTicks >= 20 && introTicks < 40) {
                goSprite.paint(g);
            }
            exitButton.paint(g);
            if (mode == 1) {
                masterSprite.paint(g);
            }
            // At frame 40 (about 1.3 s at 33 ms per frame) the song task starts on a Timer every
            // 33 ms, and startTime adds the calibration offset to the song's start.
            if (introTicks >= 40) {
                if (mode == 0) {
                    // Beat length used by advanceFrames: 150 ms in mode 0, 130 ms in mode 1.
                    speedPerTrack[mode] = 150;
                    totalNotes = (short) FrameTable.primaryTable.length;
                    song = new MidiDurationTimer("game.mid");
                    timer = new Timer();
                    timer.scheduleAtFixedRate(song, 0L, 33L);
                    startTime = song.startTime + offset;
                    leadTime = 350L;
                } else if (mode == 1) {
                    speedPerTrack[mode] = 130;
                    totalNotes = (short) FrameTable.secondaryTable.length;
                    song = new MidiDurationTimer("master.mid");
                    timer = new Timer();
                    timer.scheduleAtFixedRate(song, 0L, 33L);
                    startTime = song.startTime + offset;
                    leadTime = 450L;
                }
                screenState = 1;
                // The ready and go images are never drawn again once play starts.
                goSprite = null;
                readySprite = null;
                System.gc();
            }
            introTicks++;
            if (curtainClosing) {
                closeCurtain();
            } else {
                openCurtain();
            }
        } else if (screenState == 1) {
            background.paint(g);
            if (combo <= 200) {
                drawCombo();
            }
            if (animState != 0) {
                characterSprites[animState].setFrame(handFrame);
            }
            characterSprites[animState].paint(g);
            // Order matters: spawn, then move and draw notes, then the hand (where onHit reads the
            // steps moveNote just set), then advance the swing state.
            spawnNote();
            updateNotes();
            updateHand();
            advanceFrames();
            exitButton.paint(g);
            if (mode == 1) {
                masterSprite.paint(g);
            }
            menuTicks++;
            // Covers the area outside the 240-pixel-tall field; a 320-pixel canvas gets a 40-pixel
            // bar at the top and at the bottom.
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, canvas.getWidth(), (canvas.getHeight() - 240) / 2);
            g.fillRect(0, background.getY() + background.getHeight(),
                    canvas.getWidth(), (canvas.getHeight() - 240) / 2);
            if (curtainClosing) {
                closeCurtain();
            } else {
                openCurtain();
            }
        } else if (screenState == 2) {
            // Ten copies of the tile, side by side from originX, form the results backdrop.
            for (int i = 0; i < 10; i++) {
                titleTile.setPosition(originX + i * titleTile.getWidth(), originY);
                titleTile.paint(g);
            }
            if (!quitting) {
                for (int i = 0; i < scoreSprites.length - 1; i++) {
                    scoreSprites[i].setFrame(i);
                    scoreSprites[i].paint(g);
                    // All rows rise 10 pixels a frame until the rank row has wrapped.
                    if (!scrolling) {
                        scoreSprites[i].move(0, -10);
                    }
                }
                if (scrolling) {
                    // The rank row settles once it is within one row plus 8 pixels of the first
                    // slot. It then gets the right-image overlay, a badge below it and a front
                    // frame to its right, and the menu becomes selectable.
                    if (scoreSprites[rank].getY()
                            <= originY + 17 + (scoreSprites[rank].getHeight() + 8)) {
                        selectEnabled = true;
                        scoreSprites[6].setFrame(rank);
                        scoreSprites[6].setPosition(
                                scoreSprites[rank].getX(),
                                scoreSprites[rank].getY());
                        scoreSprites[6].paint(g);
                        rankBadge.setFrame(rank);
                        rankBadge.setPosition(originX + 35,
                                scoreSprites[6].getY() + scoreSprites[6].getHeight());
                        rankBadge.paint(g);
                        scoreFront.setFrame(rank);
                        scoreFront.setPosition(scoreSprites[6].getX() + scoreSprites[6].getWidth(),
                                scoreSprites[6].getY());
                        scoreFront.paint(g);
                    } else {
                        // Until then, all six rows keep rising.
                        for (int i = 0; i < 6; i++) {
                            scoreSprites[i].move(0, -10);
                        }
                    }
                }
                titleBanner.setPosition(originX, originY - titleBanner.getHeight() / 2 - 2);
                titleBanner.paint(g);
                titleSprite2.paint(g);
                scoreBoard.paint(g);
                drawMenuButtons();
                g.setColor(0, 0, 0);
                g.fillRect(0, originY + background.getHeight(), canvas.getWidth(), (canvas.getHeight() - 240) / 2);
                g.fillRect(0, 0, canvas.getWidth(), (canvas.getHeight() - 240) / 2);
            } else {
                // After quit is chosen, only the title halves and the end art are shown.
                titleSprite1.paint(g);
                titleSprite2.paint(g);
                endScreen.paint(g);
            }
            if (curtainClosing) {
                closeCurtain();
            } else {
                openCurtain();
            }
        }
        canvas.flushGraphics();
    }

    /**
     * nextInt() % 15 lies in -14 to 14, and abs maps it to 0 to 14, which fits the 15 note sprite
     * slots.
     */
    private int randomSpriteIndex() {
        return Math.abs(random.nextInt() % 15);
    }

    /**
     * Leaves all five slot indexes distinct. The array starts at zeros, so every pair clashes at
     * first. Each replacement restarts the scan from the start, so the scan finishes only after a
     * full pass with no clash.
     */
    private void shuffleNotes() {
        boolean duplicate = false;
        for (int a = 0; a < noteCount; a++) {
            for (int b = 0; b < noteCount; b++) {
                if (a != b) {
                    while (noteSpriteIndex[a] == noteSpriteIndex[b]) {
                        noteSpriteIndex[a] = randomSpriteIndex();
                        duplicate = true;
                    }
                    if (duplicate) {
                        // b is incremented right after this, so the scan resumes at the pair (0,
                        // 1).
                        a = 0;
                        b = 0;
                        duplicate = false;
                    }
                }
            }
        }
    }

    /**
     * Reshuffles the sprite index of every slot, then, for each inactive slot only, loads its
     * image once into the shared cache and resets it to the start of its path.
     */
    private void layoutNotes() {
        shuffleNotes();
        for (int i = 0; i < noteCount; i++) {
            if (!noteActive[i]) {
                if (noteSprites[noteSpriteIndex[i]] == null) {
                    try {
                        // The path concatenates mode and index as decimal text, so mode 1 with
                        // index 3 reads object_13.png.
                        noteSprites[noteSpriteIndex[i]] = new Sprite(Image.createImage(
                                "/game/object_" + mode + noteSpriteIndex[i] + ".png"));
                        System.gc();
                    } catch (IOException e) {
                        System.err.println("Failed loading images!");
                    }
                }
                // The path starts at (80, originY − 70) and ends at (176, originY + 58). The
                // control y lies another 128 below the end, at originY + 186.
                noteStartX[i] = 80;
                noteStartY[i] = originY - 70;
                noteEndX[i] = 176;
                noteEndY[i] = originY - 70 + 128;
                noteCtrlX[i] = characterSprites[animState].getX() + 50;
                noteCtrlY[i] = noteEndY[i] - (noteStartY[i] - noteEndY[i]);
                noteSprites[noteSpriteIndex[i]].setPosition(noteStartX[i], noteStartY[i]);
                noteT[i] = 0.0;
                noteProgress[i] = 0;
                noteHits[i] = 0;
            }
        }
    }

    /**
     * At most one note spawns per frame. A row is due at its time minus leadTime plus its factor
     * times offset; for example, time 2000, factor 1, offset 2 and lead 350 make it due at 1652
     * ms.
     */
    private void spawnNote() {
        if (nextNoteIndex <= totalNotes-1) {
            if (mode == 0) {
                if (song.endTime - startTime 
                		>= FrameTable.primaryTable[nextNoteIndex][0] 
                		- leadTime 
                		+ FrameTable.primaryTable[nextNoteIndex][1]*offset) {
                    // Slots are used in turn from 0 to 4, so the sixth spawn reuses slot 0.
                    if (lastNoteSlot >= 4) {
                        lastNoteSlot = -1;
                    }
                    lastNoteSlot++;
                    noteActive[lastNoteSlot] = true;
                    noteStartTime[lastNoteSlot] = song.endTime - startTime;
                    nextNoteIndex++;
                    return;
                }
            } else if (mode == 1 && song.endTime - startTime 
            		>= FrameTable.secondaryTable[nextNoteIndex][0] 
                    - leadTime 
                    + FrameTable.secondaryTable[nextNoteIndex][1]*offset) {
                if (lastNoteSlot >= 4) {
                    lastNoteSlot = -1;
                }
                lastNoteSlot++;
                noteActive[lastNoteSlot] = true;
                noteStartTime[lastNoteSlot] = song.endTime - startTime;
                nextNoteIndex++;
            }
        }
    }

    /**
     * Each slot is either flying straight while active and not caught, or arcing to the hand while
     * caught.
     */
    private void updateNotes() {
        if (nextNoteIndex <= totalNotes) {
            for (int i = 0; i < noteCount; i++) {
                if (noteActive[i] && noteHand[i] == 0) {
                    moveNote(i);
                    noteSprites[noteSpriteIndex[i]].setPosition(noteX[i], noteY[i]);
                    noteSprites[noteSpriteIndex[i]].paint(graphics);
                    // A note leaves once it is past the background's right edge and at or below
                    // noteCtrlY. Its slot is then relaid out only while rows remain.
                    if (noteSprites[noteSpriteIndex[i]].getX()
                            >= background.getX() + background.getWidth()
                            && noteSprites[noteSpriteIndex[i]].getY()
                            >= noteCtrlY[i]) {
                        noteActive[i] = false;
                        if (nextNoteIndex <= totalNotes-1) {
                            layoutNotes();
                        }
                    }
                } else if (!noteActive[i] && noteHand[i] != 0) {
                    // The parameter is noteT halved, so the flight is at 0.5 and then 1.0 on its
                    // first two frames. At 1.0 the point equals the third and fourth arguments,
                    // here noteCtrl, which onHit set equal to noteEnd.
                    noteT[i] = noteT[i] + 1.0;
                    quadraticPoint(noteStartX[i], noteStartY[i], noteCtrlX[i],
                            noteCtrlY[i], noteEndX[i], noteEndY[i], noteT[i] / 2.0, i);
                    noteSprites[noteHand[i] - 1].setPosition(noteX[i], noteY[i]);
                    // On landing, the slot gets a fresh path if rows remain, stops being caught,
                    // and handTimer is set to 1.
                    if (noteSprites[noteHand[i] - 1].getY() >= noteEndY[i]) {
                        if (nextNoteIndex <= totalNotes-1) {
                            noteStartX[i] = 80;
                            noteStartY[i] = originY - 70;
                            noteEndX[i] = 176;
                            noteEndY[i] = originY - 70 + 128;
                            noteCtrlX[i] = characterSprites[animState].getX() + 50;
                            noteCtrlY[i] = noteEndY[i] - (noteStartY[i] - noteEndY[i]);
                            noteSprites[noteHand[i] - 1].setPosition(noteStartX[i], noteStartY[i]);
                            noteT[i] = 0.0;
                            layoutNotes();
                        }
                        noteHand[i] = 0;
                        handTimer = 1;
                    } else {
                        noteSprites[noteHand[i] - 1].paint(graphics);
                    }
                }
            }
        }
    }

    /**
     * onHit runs only on the first frame of a swing, while handTimer is still 0, so each swing is
     * checked once.
     */
    private void updateHand() {
        if (animState == 1) {
            handSprites[handFrame].paint(graphics);
            if (handTimer == 0) {
                onHit();
            }
        }
        updateFace();
    }

    /**
     * Priority runs streak, then misses, then broken streak; for example, combo 6 picks frame 0.
     * The face is painted only while idle on idle frame 0, and faceShown makes advanceFrames hold
     * that frame.
     */
    private void updateFace() {
        faceSprite.setPosition(background.getX() + 19, background.getY() + 55);
        if (combo % 3 == 0 && combo > 0) {
            faceSprite.setFrame(0);
            if (animState != 1 && characterSprites[0].getFrame() == 0) {
                faceSprite.paint(graphics);
            }
            faceShown = true;
            return;
        }
        if (missCount % 3 == 0 && missCount > 0) {
            faceSprite.setFrame(1);
            if (animState != 1 && characterSprites[0].getFrame() == 0) {
                faceSprite.paint(graphics);
            }
            faceShown = true;
            return;
        }
        if (lowStreak == 1) {
            faceSprite.setFrame(2);
            if (animState != 1 && characterSprites[0].getFrame() == 0) {
                faceSprite.paint(graphics);
            }
            lowStreak = 0;
            faceShown = true;
            return;
        }
        faceShown = false;
    }

    /**
     * A swing lasts three frames. On the first, onHit runs with handTimer 0. On the second,
     * handTimer is 1 and handFrame becomes 2. On the third, handTimer 2 returns to idle, and the
     * animState 0 block below clears the timer that was just incremented.
     */
    private void advanceFrames() {
        if (animState == 1) {
            if (missCount != 0 && !hitPending) {
                if (handTimer == 1) {
                    handFrame = 2;
                }
                if (handFrame == 2 && handTimer == 2) {
                    animState = 0;
                    handFrame = 0;
                    handTimer = 0;
                }
            }
            if (hitPending) {
                if (handFrame == 1 && handTimer == 1) {
                    handFrame = 2;
                }
                if (handFrame == 2 && handTimer == 2) {
                    animState = 0;
                    handFrame = 0;
                    handTimer = 0;
                    hitPending = false;
                }
            }
            handTimer++;
            // Beats keep being consumed during a swing, so the idle animation stays on the beat.
            if (song.endTime - startTime >= speedCounter * speedPerTrack[mode]) {
                speedCounter++;
            }
        }
        if (animState == 0) {
            hitPending = false;
            handFrame = 0;
            handTimer = 0;
            // When idle, one idle frame advances per beat, or the sprite holds frame 0 while a
            // face is shown.
            if (song.endTime - startTime >= speedCounter * speedPerTrack[mode]) {
                if (!faceShown) {
                    characterSprites[animState].nextFrame();
                } else {
                    characterSprites[animState].setFrame(0);
                }
                speedCounter++;
            }
        }
    }

    // Point on a quadratic Bezier curve at parameter t
    private void quadraticPoint(int startX, int startY, int endX, int endY,
            int ctrlX, int ctrlY, double t, int index) {
        // Computes (1−t)² times start plus t² times the third and fourth arguments plus 2t(1−t)
        // times the fifth and sixth, truncated to int. At t = 0.5 that is a quarter of each of the
        // first two points and half of the last.
        noteX[index] = (int)((1.0 - t) * (1.0 - t) * startX
                + t * t * endX + t * (1.0 - t) * ctrlX * 2.0);
        noteY[index] = (int)((1.0 - t) * (1.0 - t) * startY
                + t * t * endY + t * (1.0 - t) * ctrlY * 2.0);
    }

    /**
     * Position comes from the step before this frame's increment: step p is at (80 + 12p, originY
     * − 70 + 16p), so step 6 is at (152, originY + 26).
     */
    private void moveNote(int i) {
        if (mode == 0) {
            noteX[i] = 130 + noteProgress[i] * 12 - 50;
            noteY[i] = originY - 70 + noteProgress[i] * 16;
            // Once elapsed time reaches the time of the most recently spawned row, a note short of
            // step 6 jumps straight to 6, inside the hit window.
            if (noteProgress[i] < 6 && song.endTime - startTime 
            		>= FrameTable.primaryTable[nextNoteIndex-1][0] 
            		+ FrameTable.primaryTable[nextNoteIndex-1][1]*offset) {
                noteProgress[i] = 6;
                noteHits[i] = 6;
            }
            // Before that time, steps 0 to 4 advance one per 50 ms after spawn. From step 5 on,
            // the note advances every 50 ms whatever the time, so the window of steps 6 to 14
            // spans about 450 ms.
            if (song.endTime - startTime 
            		< FrameTable.primaryTable[nextNoteIndex-1][0]
            		+FrameTable.primaryTable[nextNoteIndex-1][1]*offset) {
                if (noteProgress[i] <= 4 
                		&& song.endTime - startTime >= noteStartTime[i] + noteHits[i] * 50) {
                    noteProgress[i]++;
                    noteHits[i]++;
                }
            }
            if (noteProgress[i] >= 5 
            		&& song.endTime - startTime >= noteStartTime[i] + noteHits[i] * 50) {
                noteProgress[i]++;
                noteHits[i]++;
                return;
            }
        } else if (mode == 1) {
            noteX[i] = 130 + noteProgress[i] * 12 - 50;
            noteY[i] = originY - 70 + noteProgress[i] * 16;
            if (noteProgress[i] < 6 && song.endTime - startTime 
            		>= FrameTable.secondaryTable[nextNoteIndex-1][0]  
            		+ FrameTable.secondaryTable[nextNoteIndex-1][1]*offset) {
                noteProgress[i] = 6;
                noteHits[i] = 6;
            }
            if (song.endTime - startTime < 
            		FrameTable.secondaryTable[nextNoteIndex-1][0] 
            		+ FrameTable.secondaryTable[nextNoteIndex-1][1]*offset) {
                if (noteProgress[i] <= 4 
                		&& song.endTime - startTime >= noteStartTime[i] + noteHits[i] * 50) {
                    noteProgress[i]++;
                    noteHits[i]++;
                }
            }
            if (noteProgress[i] >= 5 
            		&& song.endTime - startTime >= noteStartTime[i] + noteHits[i] * 50) {
                noteProgress[i]++;
                noteHits[i]++;
            }
        }
    }

    /**
     * Leading zeros are dropped and digits are placed 12 pixels apart from x + 70; 45 draws 4 then
     * 5, and 0 draws a single 0.
     */
    private void drawCombo() {
        if (comboDigits[0] > 0) {
            for (int i = 0; i < 3; i++) {
                comboSprite.setFrame(comboDigits[i]);
                comboSprite.setPosition(background.getX() + 70 + i * 12, background.getY());
                comboSprite.paint(graphics);
            }
            return;
        }
        if (comboDigits[1] > 0) {
            for (int i = 1; i < 3; i++) {
                comboSprite.setFrame(comboDigits[i]);
                comboSprite.setPosition(background.getX() + 70 + (i - 1) * 12, background.getY());
                comboSprite.paint(graphics);
            }
            return;
        }
        if (comboDigits[2] >= 0) {
            comboSprite.setFrame(comboDigits[2]);
            comboSprite.setPosition(background.getX() + 70, background.getY());
            comboSprite.paint(graphics);
        }
    }

    /**
     * The left strip's rows 9 and 8 stack at originY + 215, and the matching right-strip row is
     * overlaid on the selected one.
     */
    private void drawMenuButtons() {
        menuLeft.setFrame(9);
        menuLeft.setPosition(originX, originY + 215);
        menuLeft.paint(graphics);
        menuLeft.setFrame(8);
        menuLeft.setPosition(originX, originY + 215 + menuLeft.getHeight());
        menuLeft.paint(graphics);
        if (menuSelection == 0) {
            menuRight.setFrame(9);
            menuRight.setPosition(originX, originY + 215);
            menuRight.paint(graphics);
        } else if (menuSelection == 1) {
            menuRight.setFrame(8);
            menuRight.setPosition(originX, originY + 215 + menuRight.getHeight());
            menuRight.paint(graphics);
        }
    }

    /**
     * Once a note is caught, handFrame becomes 1, so the handFrame == 0 test lets one swing catch
     * at most one note. On the last row, a caught note is only deactivated and does not fly.
     */
    private void onHit() {
        for (int i = 0; i < noteCount; i++) {
            if (noteActive[i] && handFrame == 0
                    && noteProgress[i] >= 6 && noteProgress[i] <= 14) {
                if (nextNoteIndex <= totalNotes-1) {
                    // Stores the index plus one so that 0 can mean not caught. The flight ends 20
                    // pixels in from the character's right edge, at its bottom.
                    noteHand[i] = noteSpriteIndex[i] + 1;
                    noteStartX[i] = noteSprites[noteSpriteIndex[i]].getX();
                    noteStartY[i] = noteSprites[noteSpriteIndex[i]].getY();
                    noteEndX[i] = characterSprites[animState].getX()
                            + characterSprites[animState].getWidth() - 20;
                    noteEndY[i] = characterSprites[animState].getY()
                            + characterSprites[animState].getHeight();
                    noteCtrlX[i] = characterSprites[animState].getX()
                            + characterSprites[animState].getWidth() - 20;
                    noteCtrlY[i] = characterSprites[animState].getY()
                            + characterSprites[animState].getHeight();
                    noteSprites[noteSpriteIndex[i]].setPosition(noteStartX[i], noteStartY[i]);
                    noteT[i] = 0.0;
                    noteProgress[i] = 0;
                }
                noteActive[i] = false;
                handFrame = 1;
                hitPending = true;
            }
        }
        // Effects play only when soundOn is set; the constructor sets it false.
        if (soundOn && hitPending) {
            playSfx("hit.wav");
        }
        if (soundOn && !hitPending) {
            playSfx("nohit.wav");
        }
        // A hit raises combo and the total hit count and clears missCount.
        if (hitPending) {
            combo++;
            maxCombo++;
            missCount = 0;
            setComboDigits(combo);
            return;
        }
        if (!hitPending) {
            // Breaking a streak of 3 or more sets lowStreak for the face.
            if (combo >= 3) {
                lowStreak++;
            }
            missCount++;
            combo = 0;
            setComboDigits(combo);
        }
    }

    /**
     * Runs only while idle. An active note past noteEndX + 20 (196 for a fresh layout) breaks a
     * nonzero combo. Once combo is 0 the test fails, so each streak is broken at most once here.
     */
    private void checkMiss() {
        if (animState == 0) {
            for (int i = 0; i < noteCount; i++) {
                if (noteActive[i] && combo != 0) {
                    if (noteSprites[noteSpriteIndex[i]].getX() > noteEndX[i] + 20) {
                        missCount++;
                        combo = 0;
                        setComboDigits(combo);
                    }
                }
            }
        }
    }

    /**
     * Both bands grow 30 pixels a frame until they meet; on a 320-pixel canvas the top band
     * reaches 180 after six frames. The closed curtain then switches play to results.
     */
    private void closeCurtain() {
        if (curtainTop < canvas.getHeight() / 2) {
            curtainTop += 30;
            curtainBottom -= 30;
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, canvas.getWidth(), curtainTop);
            graphics.fillRect(0, curtainBottom, canvas.getWidth(), canvas.getHeight());
            return;
        }
        if (screenState == 1) {
            releaseMedia();
            playMusic("menu.mid");
            if (titleSprite1 == null) {
                loadTitleSprites();
            }
            System.gc();
            menuTicks = 0;
            screenState = 2;
            if (mode == 0) {
                // Thresholds on total hits: below 80 is rank 0, then 80, 120, 140, 160 and 175
                // start ranks 1 to 5; 130 hits gives rank 2.
                if (maxCombo >= 0 && maxCombo < 80) {
                    rank = 0;
                } else if (maxCombo >= 80 && maxCombo < 120) {
                    rank = 1;
                } else if (maxCombo >= 120 && maxCombo < 140) {
                    rank = 2;
                } else if (maxCombo >= 140 && maxCombo < 160) {
                    rank = 3;
                } else if (maxCombo >= 160 && maxCombo < 175) {
                    rank = 4;
                } else if (maxCombo >= 175) {
                    // In mode 0 the top rank sets variant to 1 on both this screen and the canvas,
                    // and saves it.
                    rank = 5;
                    canvas.variant = 1;
                    variant = 1;
                    saveRecords();
                }
            } else if (mode == 1) {
                if (maxCombo >= 0 && maxCombo < 80) {
                    rank = 0;
                } else if (maxCombo >= 80 && maxCombo < 120) {
                    rank = 1;
                } else if (maxCombo >= 120 && maxCombo < 140) {
                    rank = 2;
                } else if (maxCombo >= 140 && maxCombo < 160) {
                    rank = 3;
                } else if (maxCombo >= 160 && maxCombo < 175) {
                    rank = 4;
                } else if (maxCombo >= 175) {
                    rank = 5;
                }
            }
        }
        // Resets both edges to mid-screen so the next frames' openCurtain reveals the new state.
        curtainTop = canvas.getHeight() / 2;
        curtainBottom = canvas.getHeight() / 2;
        curtainClosing = false;
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    /**
     * The black bands shrink from the centre outward, 30 pixels a frame each, until the upper edge
     * passes the top of the screen.
     */
    private void openCurtain() {
        if (curtainBottom >= 0) {
            curtainTop += 30;
            curtainBottom -= 30;
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, canvas.getWidth(), curtainBottom);
            graphics.fillRect(0, curtainTop, canvas.getWidth(), canvas.getHeight());
            return;
        }
        // Once the curtain is open, results frames are counted here; quitGame waits on this count.
        if (screenState == 2) {
            menuTicks++;
        }
    }

    /**
     * Stops the song timer and closes the song player, effect and music, and nulls each player so
     * that a repeated call is harmless.
     */
    private void releaseMedia() {
        if (timer != null) {
            timer.cancel();
        }
        if (song != null) {
            if (song.player != null) {
                song.player.close();
                song.player = null;
            }
        }
        if (sfx != null) {
            sfx.close();
            sfx = null;
        }
        if (music != null) {
            music.close();
            music = null;
        }
        System.gc();
    }

    /**
     * Runs only with a record store. It writes a state flag of 1, both track times and the
     * variant; calibrate and the top rank call it.
     */
    private void saveRecords() {
        if (persistEnabled) {
            saveState = 1;
            try {
                // The store is written anew, so its records are ids 1 to 4. Any failure from the
                // delete is ignored.
                RecordStore.deleteRecordStore("RMS");
            } catch (Exception e) {
            }
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore("RMS", true);
            } catch (Exception e) {
                System.err.println("Failed creating writeRMS record store!");
            }
            // Each value is stored as its decimal text, so a track time of 1500 becomes the bytes
            // of "1500".
            byte[] stateData = Integer.toString(saveState).getBytes();
            byte[] trackTimeAData = Integer.toString(trackTimeA).getBytes();
            byte[] trackTimeBData = Integer.toString(trackTimeB).getBytes();
            byte[] variantData = Integer.toString(variant).getBytes();
            try {
                // Records 1 to 4 are appended and then overwritten by id, which also keeps ids 1 to
                // 4 current if the delete above failed.
                store.addRecord(stateData, 0, stateData.length);
                store.addRecord(trackTimeAData, 0, trackTimeAData.length);
                store.addRecord(trackTimeBData, 0, trackTimeBData.length);
                store.addRecord(variantData, 0, variantData.length);
                store.setRecord(1, stateData, 0, stateData.length);
                store.setRecord(2, trackTimeAData, 0, trackTimeAData.length);
                store.setRecord(3, trackTimeBData, 0, trackTimeBData.length);
                store.setRecord(4, variantData, 0, variantData.length);
            } catch (Exception e) {
                System.err.println("Failed writing RMSrecord!");
            }
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                System.err.println("Failed closing record store!");
            }
        }
    }
}

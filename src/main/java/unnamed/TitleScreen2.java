/*
 * Runs the title screen as a fixed-delay loop that updates scrolling, reads keys and redraws on
 * each pass, until a start item hands control to GameScreen or CheckScreen. A short state field
 * drives it: 0 plays the intro animation, 1 shows the menu, 2 scrolls a text list over a gradient,
 * and 3 shows a banner and logo. Screen changes go through a wipe: the intro's end or a start item
 * sets wipeDone, transitionToScene closes black bars from top and bottom and then acts on
 * menuIndex, and transitionOpen reopens them. The menu has nine rows when variant is 1 and eight
 * otherwise, so index checks come in two sets.
 */
package unnamed;

import com.fenvinix.title.GameMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// 遊戲標題畫面的繪製與流程控制
public final class TitleScreen2 {
	
	// 遊戲執行緒
	private long delay;
	/**
	 * releaseResources sets this before a sub-screen runs, and each caller clears it again once
	 * that sub-screen returns, so loop keeps going afterwards.
	 */
	private boolean stopped;
	
	// 遊戲
	public MainCanvas view;
	public Graphics graphics;
	
	// 音樂與音效
    public MidiPlayer bgm;
    public MidiPlayer moveSound;
    public MidiPlayer pressSound;
	public boolean soundOn; 
    
	// 特效
    private int wipeTop;
    private int wipeBottom;
    /**
     * When set, render runs transitionToScene instead of transitionOpen; transitionToScene clears
     * it after the bars meet.
     */
    private boolean wipeDone = false;

	// 視覺主題
	public Sprite background;
	
	// 選單畫面
	public Sprite menuLeft;
    public Sprite menuRight;
    /**
     * Selected row, 0..8 when variant is 1 and 0..7 otherwise; moveUp and moveDown wrap it at both
     * ends.
     */
    public short menuIndex;
    /**
     * Frames since state 0 or 1 was entered; confirmSelection and the start branch need it above
     * 1, so a key in the first two frames after a switch does nothing.
     */
    public short frameCount;
	
    public Sprite logo;
    public Sprite titleBanner;
    public Sprite bird;
    public short birdFrame;
    public short birdTimer;
    
    /**
     * Pixels scrolled in states 2 and 3: set to 0 on entry and raised by one per rendered frame.
     */
    private short scrollY;
    /**
     * Full-screen gradient for state 2, built on the first visit and reused after that.
     */
    private Image creditsBuffer;
    
    // 圖片
    public AnimatedSprite titleAnim;
    
    private Sprite volumeBar;
    /**
     * Volume step 0..5; the stored MainCanvas volume is this times 20, so step 3 is saved as 60.
     */
    private short volumeLevel;
    
    /**
     * Copied from view: 1 selects the nine-row menu and 0 the eight-row one.
     */
    public int variant;
    
    public Sprite blinkSprite;
    public short blinkTimer;
    public boolean blinkOn;
    
    /**
     * Read once here; it decides whether the first start row may lead to CheckScreen instead of
     * GameScreen.
     */
    private boolean hasRecordStore = false;
    
    // 遊戲狀態
    private short state = 0;
	
	// 建立標題畫面
	public TitleScreen2(MainCanvas view, Graphics graphics) {
		
		this.view = view;
	    this.graphics = graphics;
	    
		hasRecordStore = MainCanvas.hasRecordStore();
		
		view.setFullScreenMode(true);
		graphics.setClip(0, 0, view.getWidth(), view.getHeight());
		// Milliseconds slept on each loop pass, about 30 passes a second before the work time is
		// counted.
		delay = 33L;
		
		// For example, volume 73 gives 73/20 = 3; anything from 120 up clamps to 5, and negatives
		// clamp to 0.
		volumeLevel = (short) (MainCanvas.getVolume()/20);
		
		if(volumeLevel > 5){
			volumeLevel = 5;
		}
		if(volumeLevel < 0){
			volumeLevel = 0;
	    }		
		
		loadImages();
		initMenu();
	}
	
	private void loadImages(){
		try{
			Image tempImg = Image.createImage("/title/secon5l.png");
			// The two menu images hold 10 equal frames stacked vertically, so frame i is row i of
			// the image.
			menuLeft = new Sprite(tempImg, tempImg.getWidth(), tempImg.getHeight() / 10);
			tempImg = Image.createImage("/title/secon5r.png");
			menuRight = new Sprite(tempImg, tempImg.getWidth(), tempImg.getHeight() / 10);
			tempImg = Image.createImage("/title/volume_bar.png");
			// The volume bar image holds 6 frames side by side, one for each step: paintMenu asks
			// for frames 0..volumeLevel.
			volumeBar = new Sprite(tempImg, tempImg.getWidth()/6, tempImg.getHeight());
			bird = new Sprite(Image.createImage("/title/bird.png"));
			logo = new Sprite(Image.createImage("/title/secon7.png"));
			background = new Sprite(Image.createImage("/title/title_back.png"));
			blinkSprite = new Sprite(Image.createImage("/title/secon6.png"));
			titleBanner = new Sprite(Image.createImage("/title/title1.png"));
			titleAnim = AnimatedSprite.loadFromResource("1", "/file2/newsprite/");
			System.gc();
		}catch(IOException e){
			System.err.println("Failed loading images!");
		}
        // Everything else is placed relative to the centred background: the bird at a fixed offset
        // of 33,19 and the logo centred inside it.
        background.setPosition((view.getWidth() - background.getWidth())/2, (view.getHeight() - background.getHeight())/2);
        bird.setPosition(background.getX() + 33, background.getY() + 19);
        logo.setPosition(background.getX() + ((background.getWidth() - logo.getWidth())/2), background.getY() + ((background.getHeight() - logo.getHeight())/2));
        titleAnim.setPosition((view.getWidth()-titleAnim.width)/2, (view.getHeight()-titleAnim.height)/2);
	}
	
	private void initMenu(){
		// These are read from view here and again after every sub-screen returns, so changes made
		// there take effect on the menu.
		variant = view.variant;
		soundOn = view.soundOn;
		playTitleMusic();
		state = 0;
	}
	
	private void buildBackground(){
		creditsBuffer = Image.createImage(view.getWidth(), view.getHeight());
		Graphics g = creditsBuffer.getGraphics();
		// Draws 10-pixel bands blending from the view's bg colour to its fg colour; with a height
		// of 320, i runs 0..32, band i uses bg - i*(bg-fg)/32, and band 32 at y 320 gets fg
		// exactly.
		for (int i = 0; i <= view.getHeight() / 10; i++) {
			g.setColor(view.bgRed - i * (view.bgRed - view.fgRed) / (view.getHeight() / 10),
					view.bgGreen - i * (view.bgGreen - view.fgGreen) / (view.getHeight() / 10),
					view.bgBlue - i * (view.bgBlue - view.fgBlue) / (view.getHeight() / 10));
			g.fillRect(0, i * 10, view.getWidth(), 10);
		}
	}
	
	// 播放背景音樂
    private void playTitleMusic() {
        // Unlike playMenuMusic, looped is left unset here.
        bgm = new MidiPlayer("/sounds/title.mid", "audio/midi");
        bgm.setVolume(MainCanvas.getVolume());
        bgm.play(1);
    }
    
    private void playMenuMusic() {
        bgm = new MidiPlayer("/sounds/menu.mid", "audio/midi");
        bgm.looped = true;
        bgm.setVolume(MainCanvas.getVolume());
        bgm.play(1);
    }
    
    // 播放選單移動音效
    private void playMoveSound() {
    	// Each call makes a new player; callers close the previous one first, so only one move
    	// player is held at a time.
    	moveSound = new MidiPlayer("/sounds/menuMove.wav", "audio/X-wav");
    	moveSound.setVolume(MainCanvas.getVolume());
        moveSound.play(1);
    }
    
    // 播放選單選擇音效
    private void playPressSound() {
    	pressSound = new MidiPlayer("/sounds/menuPressed.wav", "audio/X-wav");
    	pressSound.setVolume(MainCanvas.getVolume());
        pressSound.play(1);
    }
    
	// 遊戲進行
	public final void loop(){
		// Each pass runs update, input, render and then a sleep; render can run a whole sub-screen
		// loop inside it, so one pass may last as long as that screen does.
		while(!stopped){
			// 更新場景
			updateCredits();
			// 處理使用者輸入
			handleInput();
			// 主要繪圖方法
			render(graphics);
			try{
				Thread.sleep(delay);
			}catch(InterruptedException ex){
				
			}
		}
	}
	
	// 遊戲更新
	private void updateCredits(){
		if(state == 2){
			// Once the list has moved past 5 pixels, the press sound that opened it is released.
			if(scrollY > 5 && pressSound != null){
				pressSound.close();
				pressSound = null;
				System.gc();
			}
			// Total text height is (names + labels + 2) lines times the font height: the version
			// line and a blank line come in between. The screen height is added because scrolling
			// starts below the bottom edge.
			if(view.getHeight() + (view.names.length + view.labels.length + 2) * graphics.getFont().getHeight() - scrollY <= 0){
				state = 1;
			}
		}
	}
	
	// 使用者輸入
	private void handleInput(){
		// Each case matches one exact return value of view.getKeyStates; any other value returns
		// without calling resetScroll.
		switch(view.getKeyStates()){
		case -5:
			confirmSelection();
			break;
		case -2:
			moveDown();
			break;
		case -1:
			moveUp();
			break;
		case -3:
			decreaseVolume();
			break;
		case -4:
			increaseVolume();
			break;
		// -6 only calls resetScroll, and -7 falls through to it, so these two keys do nothing but
		// leave states 2 and 3.
		case -6:
			resetScroll();
			return;
		case -7:
			break;
		default:
			return;
		}
		// Runs after the action; entering state 2 or 3 sets scrollY to 0, so the press that opens
		// those screens cannot close them in the same pass.
		resetScroll();
	}
	
	/**
	 * Returns to the menu from state 2 or 3 only once scrollY is above 5, that is after at least
	 * six rendered frames, and frees the press sound.
	 */
	private void resetScroll(){
		if(state == 2 && scrollY > 5){
			state = 1;
			frameCount = 0;
			if(pressSound != null){
				pressSound.close();
				pressSound = null;
				System.gc();
			}
		}
		else if(state == 3 && scrollY > 5){
			state = 1;
			frameCount = 0;
			if(pressSound != null){
				pressSound.close();
				pressSound = null;
				System.gc();
			}
		}
	}
	
	private void confirmSelection(){
		if(state == 1 && frameCount > 1){
			if(moveSound != null){
				moveSound.close();
				moveSound = null;
				System.gc();
			}
			// Plays only when no earlier press sound is still held.
			if(pressSound == null && soundOn){
				playPressSound();
			}
			// Variant 1 rows: 0 and 1 start, 2 shows the banner screen, 3 is volume and ignores
			// confirm, 4, 5 and 7 open links, 6 shows the list, 8 exits. Variant 0 drops the
			// second start row, so every later action moves up by one.
			if(variant == 1){
				if(menuIndex == 0){
					// Starting only arms the closing wipe; transitionToScene launches the
					// sub-screen once the bars meet.
					if(!wipeDone){
						wipeTop = 0;
						wipeBottom = view.getHeight();
						wipeDone = true;
					}
				}
				else if(menuIndex == 1){
					if(!wipeDone){
						wipeTop = 0;
						wipeBottom = view.getHeight();
						wipeDone = true;
					}
				}
				else if(menuIndex == 2){
					state = 3;
					scrollY = 0;
				}
				else if(menuIndex == 4){
					openLink();
				}
				else if(menuIndex == 5){
					openLink();
				}
				else if(menuIndex == 6){
					// The gradient is built on the first visit only.
					if(creditsBuffer == null){
						buildBackground();
					}
					state = 2;
					scrollY = 0;
				}
				else if(menuIndex == 7){
					openLink();
				}
				else if(menuIndex == 8){
					exitGame();
				}
			}
			else if(variant == 0){
				if(menuIndex == 0){
					if(!wipeDone){
						wipeTop = 0;
						wipeBottom = view.getHeight();
						wipeDone = true;
					}
				}
				else if(menuIndex == 1){
					state = 3;
					scrollY = 0;
				}
				else if(menuIndex == 3){
					openLink();
				}
				else if(menuIndex == 4){
					openLink();
				}
				else if(menuIndex == 5){
					if(creditsBuffer == null){
						buildBackground();
					}
					state = 2;
					scrollY = 0;
				}
				else if(menuIndex == 6){
					openLink();
				}
				else if(menuIndex == 7){
					exitGame();
				}
			}
		}
	}
	
	/**
	 * Picks a URL by variant and menuIndex, asks the platform to open it, then exits the game; if
	 * the request throws, the exit is skipped and the exception is only printed.
	 */
	private void openLink(){
		try{
			if(variant == 0){
				if(menuIndex == 3){
					GameMidlet.gm.platformRequest("http://promo.example/d/promote/xhtml/game200905/index.jsp");
				}
				else if(menuIndex == 4){
					GameMidlet.gm.platformRequest("http://ads.example");
				}
				else if(menuIndex == 6){
					GameMidlet.gm.platformRequest("http://games.example/");
				}
			}
			else if(variant == 1){
				if(menuIndex == 4){
					GameMidlet.gm.platformRequest("http://promo.example/d/promote/xhtml/game200905/index.jsp");
				}
				else if(menuIndex == 5){
					GameMidlet.gm.platformRequest("http://ads.example");
				}
				else if(menuIndex == 7){
					GameMidlet.gm.platformRequest("http://games.example/");
				}
			}
			exitGame();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	// 向上選擇
	private void moveUp(){
		// Wraps: moving up from 0 goes to 8 in variant 1 and to 7 in variant 0.
		if(variant == 1 && state == 1){
			menuIndex--;
			if (menuIndex < 0){
				menuIndex = 8;
			}
            // The previous move sound is closed first, so every move restarts the sound from the
            // beginning.
            if(moveSound != null){
				moveSound.close();
				moveSound = null;
				System.gc();
            }
	    	if(moveSound == null && soundOn){
	    		playMoveSound();
	    	}
		}
		else if(variant == 0 && state == 1){
			menuIndex--;
			if (menuIndex < 0){
				menuIndex = 7;
			}
            if(moveSound != null){
				moveSound.close();
				moveSound = null;
				System.gc();
            }
            if(moveSound == null && soundOn){
				playMoveSound();
			}
		}
	}
	
	// 向下選擇
	private void moveDown(){
		if(variant == 1 && state == 1){
			menuIndex++;
			if (menuIndex > 8){
				menuIndex = 0;
			}
            if(moveSound != null){
				moveSound.close();
				moveSound = null;
				System.gc();
            }
	    	if(moveSound == null && soundOn){
	    		playMoveSound();
	    	}
		}
		else if(variant == 0 && state == 1){
			menuIndex++;
			if (menuIndex > 7){
				menuIndex = 0;
			}
            if(moveSound != null){
				moveSound.close();
				moveSound = null;
				System.gc();
            }
	    	if(moveSound == null && soundOn){
	    		playMoveSound();
	    	}
		}
	}
	
	// 減少音量
	private void decreaseVolume(){
		// Left and right act only on the volume row, which is 3 in variant 1 and 2 in variant 0.
		// For example, step 5 becomes 4, is saved as 80 and pushed to every open player.
		if(variant == 1){
			if(menuIndex == 3 && state == 1){
				volumeLevel--;
				if (volumeLevel < 0){
					volumeLevel = 0;
				}
				MainCanvas.setVolume(volumeLevel*20);
				if(bgm != null){
					bgm.setVolume(MainCanvas.getVolume());
				}
				if(moveSound != null){
		        	moveSound.setVolume(MainCanvas.getVolume());
			    }
				if(pressSound != null){
					pressSound.setVolume(MainCanvas.getVolume());
				}
			}
		}
		else if(variant == 0){
			if(menuIndex == 2 && state == 1){
				volumeLevel--;
				if (volumeLevel < 0){
					volumeLevel = 0;
				}
				MainCanvas.setVolume(volumeLevel*20);
				if(bgm != null){
					bgm.setVolume(MainCanvas.getVolume());
				}
				if(moveSound != null){
		        	moveSound.setVolume(MainCanvas.getVolume());
			    }
				if(pressSound != null){
					pressSound.setVolume(MainCanvas.getVolume());
				}
			}
		}
	}
	
	// 增加音量
	private void increaseVolume(){
		if(variant == 1){
			if(menuIndex == 3 && state == 1){
				volumeLevel++;
				if (volumeLevel > 5){
					volumeLevel = 5;
				}
				MainCanvas.setVolume(volumeLevel*20);
				if(bgm != null){
					bgm.setVolume(MainCanvas.getVolume());
				}
				if(moveSound != null){
		        	moveSound.setVolume(MainCanvas.getVolume());
			    }
				if(pressSound != null){
					pressSound.setVolume(MainCanvas.getVolume());
				}
			}
		}
		else if(variant == 0){
			if(menuIndex == 2 && state == 1){
				volumeLevel++;
				if (volumeLevel > 5){
					volumeLevel = 5;
				}
				MainCanvas.setVolume(volumeLevel*20);
				if(bgm != null){
					bgm.setVolume(MainCanvas.getVolume());
				}
				if(moveSound != null){
		        	moveSound.setVolume(MainCanvas.getVolume());
			    }
				if(pressSound != null){
					pressSound.setVolume(MainCanvas.getVolume());
				}
			}
		}
	}
	
	// 遊戲繪圖
	private void render(Graphics g){
		// The whole screen is cleared each frame, so every screen below redraws everything it
		// shows.
		g.setColor(0x000000);
        g.fillRect(0, 0, view.getWidth(), view.getHeight());
		
        if(state == 0){
        	if(titleAnim!=null){
                // The intro advances one frame every 4 rendered frames (frameCount 4, 8, 12 and so
                // on); frame 90 is bumped to 91 at once, and reaching 91 arms the wipe into the
                // menu.
                if(frameCount > 0 && frameCount%4==0 && titleAnim.frameIndex <= 90){
                	titleAnim.nextFrame();
                }
                if(titleAnim.frameIndex == 90){
                	titleAnim.frameIndex = 91;
                }
                titleAnim.draw(g);
    			if(titleAnim.frameIndex == 91){
    				if(!wipeDone){
    					wipeTop = 0;
    				    wipeBottom = view.getHeight();
    				    wipeDone = true;
    				}
    			}
        	}
            // Until a wipe is armed, transitionOpen keeps pulling apart the bars left by the last
            // closing wipe.
            if(wipeDone){
            	transitionToScene();
            }
            else{
            	transitionOpen();
            }
            frameCount++;
        }
        else if(state == 1){
        	background.paint(g);
        	paintMenu();
        	// 小鳥動畫
            if(birdTimer > 1 && birdTimer%10 == 0){
            	if(birdFrame > 3){
            		birdTimer = 0;
            		birdFrame = 0;
            	}
            	else{
            		birdFrame++;
            		birdTimer = 10;
            	}
            	bird.paint(g);
            }
            if(birdFrame == 0){
            	birdTimer++;
            }
			if(wipeDone){
				transitionToScene();
			}
			else{
				transitionOpen();
			}
			frameCount++;
        }
        else if(state == 3){
        	// Tiles titleBanner ten times rightward from the background's left edge and draws the
        	// logo over it; this screen is left only by a key, through resetScroll.
        	for(int i = 0; i < 10; i++){
        		titleBanner.setPosition(background.getX() + (i * titleBanner.getWidth()), background.getY());
        		titleBanner.paint(g);
        	}
        	logo.paint(g);
            scrollY++;
        }
	    else if(state == 2){
	    	// Anchor 20 is Graphics.TOP | Graphics.LEFT.
	    	g.drawImage(creditsBuffer, 0, 0, 20);
	        g.setColor(0x000000);
	        for (int i = 0; i < 2; i++) {
	        	if(view.getHeight()+i*graphics.getFont().getHeight() - scrollY > -10 && view.getHeight()+i*graphics.getFont().getHeight() - scrollY<view.getHeight()) {
	        		g.drawString(view.names[i], view.getWidth() / 2, view.getHeight() + i * graphics.getFont().getHeight() - scrollY, Graphics.HCENTER | Graphics.TOP);
	        	}
	        }
	        if(view.getHeight()+2*graphics.getFont().getHeight() - scrollY > -10 && view.getHeight()+2*graphics.getFont().getHeight() - scrollY<view.getHeight()) {
	            g.drawString("版本："+GameMidlet.gm.getAppProperty("MIDlet-Version"), view.getWidth() / 2, view.getHeight() + 2 * graphics.getFont().getHeight()-scrollY, Graphics.HCENTER | Graphics.TOP);
	        }
	        for (int i = 2; i < view.names.length; i++) {
	        	if(view.getHeight()+(i + 1)*graphics.getFont().getHeight() - scrollY > -10 && view.getHeight()+(i + 1)*graphics.getFont().getHeight() - scrollY<view.getHeight()) {
	        		g.drawString(view.names[i], view.getWidth() / 2, view.getHeight() + (i + 1) * graphics.getFont().getHeight()-scrollY, Graphics.HCENTER | Graphics.TOP);
	        	}
	        }
	        for (int i = 0; i < view.labels.length; i++) {
	        	if(view.getHeight()+(view.names.length + i + 2)*graphics.getFont().getHeight() - scrollY > -10 && view.getHeight()+(view.names.length + i + 2)*graphics.getFont().getHeight() - scrollY<view.getHeight()) {
	        		g.drawString(view.labels[i], view.getWidth() / 2, view.getHeight() + (view.names.length + i + 2) * graphics.getFont().getHeight()-scrollY, Graphics.HCENTER | Graphics.TOP);
	        	}
	        }
	        scrollY++;
	    }
        view.flushGraphics();
	}
	
    private void paintMenu(){
    	if(variant == 1){
            // Row i's top is background bottom - 9 rows + i rows, so the nine rows sit against the
            // background's bottom edge, and the highlight uses the same formula with menuIndex.
            for(int i = 0; i < 9; i++){
            	menuLeft.setFrame(i);
            	menuLeft.setPosition(background.getX(), background.getY() + (background.getHeight() - (menuLeft.getHeight() * 9)) + (menuLeft.getHeight() * i));
            	menuLeft.paint(graphics);
            }
            menuRight.setFrame(menuIndex);
        	menuRight.setPosition(background.getX(), background.getY() + (background.getHeight() - (menuLeft.getHeight() * 9)) + (menuLeft.getHeight() * menuIndex));
        	menuRight.paint(graphics);
        	// Draws volumeLevel + 1 bar frames, so step 0 still shows one bar; bar i sits 40
        	// pixels right of the highlight's x plus i*(frame width + 1).
        	for(int i = 0; i <= volumeLevel; i++){
        		volumeBar.setFrame(i);
        		volumeBar.setPosition(menuRight.getX() + 40 + (i * (volumeBar.getWidth() + 1)), background.getY() + (background.getHeight() - (menuLeft.getHeight() * 9)) + (menuLeft.getHeight() * 3));
        		volumeBar.paint(graphics);
        	}
        	blinkSprite.setPosition(background.getX() + menuLeft.getWidth(), background.getY() + (background.getHeight() - (menuLeft.getHeight() * 9)) + (menuLeft.getHeight()));
        	// Trace: blinkOn turns on when blinkTimer reaches 5, and the sprite shows until
        	// blinkTimer reaches 16, when it resets to 0; after that it is shown for 12 frames and
        	// hidden for 4.
        	if(blinkTimer > 1 && blinkTimer%5 == 0 && !blinkOn){
				blinkOn = true;
			}
			if(blinkOn){
				blinkSprite.paint(graphics);
				if(blinkTimer > 15){
					blinkTimer = 0;
					blinkOn = false;
				}
			}
			blinkTimer++;
    	}
    	else{
    		// Variant 0 skips frame 1 of the menu image: row 0 uses frame 0 and rows 1..7 use
    		// frames 2..8.
    		menuLeft.setFrame(0);
    		menuLeft.setPosition(background.getX(), background.getY() + (background.getHeight() - (menuLeft.getHeight() * 8)));
    		menuLeft.paint(graphics);
            for(int i = 2; i < 9; i++){
            	menuLeft.setFrame(i);
            	menuLeft.setPosition(background.getX(), background.getY() + (background.getHeight() - (menuLeft.getHeight() * 8)) + (menuLeft.getHeight() * (i-1)));
            	menuLeft.paint(graphics);
            }
            if(menuIndex == 0){
            	menuRight.setFrame(menuIndex);
				menuRight.setPosition(background.getX(), background.getY() + (background.getHeight() - (menuLeft.getHeight() * 8)));
				menuRight.paint(graphics);
            }
            else{
            	// The highlight frame is menuIndex + 1 past row 0, so that it matches the skipped
            	// frame; row 2, the volume row, uses frame 3.
            	menuRight.setFrame(menuIndex+1);
				menuRight.setPosition(background.getX(), background.getY() + (background.getHeight() - (menuLeft.getHeight() * 8)) + (menuLeft.getHeight() * menuIndex));
				menuRight.paint(graphics);
            }
        	for(int i = 0; i <= volumeLevel; i++){
        		volumeBar.setFrame(i);
        		volumeBar.setPosition(menuRight.getX() + 40 + (i * (volumeBar.getWidth() + 1)), background.getY() + (background.getHeight() - (menuLeft.getHeight() * 8)) + (menuLeft.getHeight() * 2));
        		volumeBar.paint(graphics);
        	}
    	}
    }
	
	// 過程【關閉】
	private void transitionToScene(){
		// 封閉式轉場
	    if(wipeTop < view.getHeight() / 2){
	        // The bars grow 30 pixels per frame toward the middle; with a height of 320, wipeTop
	        // passes 0, 30 and so on up to 150, which is six frames, before the else branch runs.
	        wipeTop += 30;
	        wipeBottom -= 30;
	        graphics.setColor(0x000000);
	        graphics.fillRect(0, 0, view.getWidth(), wipeTop);
	        graphics.fillRect(0, wipeBottom, view.getWidth(), view.getHeight());
	    }
	    else{
	    	// When the intro's wipe finishes, the title music is released and the looping menu
	    	// music starts.
	    	if(state == 0){
	    		state = 1;
		    	frameCount = 0;
		    	if(bgm != null){
					bgm.close();
					bgm = null;
					System.gc();
		    	}
		    	playMenuMusic();
	    	}
	    	// Reached right after the intro switch, frameCount is 0, so the intro's own wipe never
	    	// launches a game. Each launch below blocks in runLoop until the sub-screen ends, then
	    	// re-enables the title loop, returns to state 1, restarts the menu music if it was
	    	// released and re-reads the settings from view.
	    	if(state == 1 && frameCount > 1){
	    		if (menuIndex == 0) {
					// With a record store, trackTimeA chooses between resuming play (above 0) and
					// the check screen (exactly 0).
					if(hasRecordStore){
						if(view.trackTimeA > 0){
					    	// 停止標題迴圈
							releaseResources();
					    	GameScreen game = new GameScreen(view, graphics, 0);
							game.runLoop();					
							stopped = false;
							state = 1;
							if(bgm == null){
						    	playMenuMusic();
							}
							variant = view.variant;
							soundOn = view.soundOn;
						}
						else if(view.trackTimeA == 0){
					    	// 停止標題迴圈
							releaseResources();
							CheckScreen check = new CheckScreen(view, graphics, 0);
							check.runLoop();
							stopped = false;
							state = 1;
							if(bgm == null){
						    	playMenuMusic();
							}
							variant = view.variant;
							soundOn = view.soundOn;
						}
					}
					else{
				    	// 停止標題迴圈
						releaseResources();
				    	GameScreen game = new GameScreen(view, graphics, 0);
						game.runLoop();
						stopped = false;
						state = 1;
						if(bgm == null){
					    	playMenuMusic();
						}
						variant = view.variant;
						soundOn = view.soundOn;
					}
				}
				else if (variant == 1 && menuIndex == 1) {
					// The second start item exists only in variant 1. It is gated on trackTimeB in
					// the same way as trackTimeA above.
					if(view.trackTimeB > 0){
				    	// 停止標題迴圈
						releaseResources();
						GameScreen game = new GameScreen(view, graphics, 1);
						game.runLoop();
						stopped = false;
						state = 1;
			    		if(bgm == null){
					    	playMenuMusic();
							}
					    	variant = view.variant;
					    	soundOn = view.soundOn;
					}
					else if(view.trackTimeB == 0){
				    	// 停止標題迴圈
						releaseResources();
						CheckScreen check = new CheckScreen(view, graphics, 1);
						check.runLoop();
						stopped = false;
						state = 1;
			    		if(bgm == null){
					    	playMenuMusic();
							}
					    	variant = view.variant;
					    	soundOn = view.soundOn;
					}
				}
	    	}
	        // The bar edges are parked at mid-height, so the next frames reveal the screen from
	        // the centre outward.
	        wipeTop = view.getHeight() / 2;
	        wipeBottom = view.getHeight()/ 2;
	        wipeDone = false;
	        graphics.setColor(0x000000);
	        graphics.fillRect(0, 0, view.getWidth(), view.getHeight());
	    }
	}
	
	// 過程【開啟】
	private void transitionOpen(){
		// 開啟式轉場
	    if(wipeBottom >= 0){
	        // Opens from the centre: with a height of 320, wipeBottom passes 160, 130, 100, 70, 40
	        // and 10, which is six frames, and then stops at -20.
	        wipeTop += 30;
	        wipeBottom -= 30;
	        graphics.setColor(0x000000);
	        graphics.fillRect(0, 0, view.getWidth(), wipeBottom);
	        graphics.fillRect(0, wipeTop, view.getWidth(), view.getHeight());
	    }
	}
	
	// 釋放資源
	private void releaseResources(){
		// Frees the three players and the intro animation before a sub-screen runs.
		stopped = true;
		if(bgm != null){
			bgm.close();
			bgm = null;
		}
		if(moveSound != null){
			moveSound.close();
			moveSound = null;
		}
		if(pressSound != null){
			pressSound.close();
			pressSound = null;
		}
		titleAnim = null;
		System.gc();
	}
	
	// 離開遊戲
	private void exitGame(){
		// Closes every open player before asking the midlet to exit.
		if(bgm != null){
			bgm.close();
			bgm = null;
		}
		if(moveSound != null){
			moveSound.close();
			moveSound = null;
		}
		if(pressSound != null){
			pressSound.close();
			pressSound = null;
		}
		GameMidlet.gm.exit();
		System.gc();
	}
	
}

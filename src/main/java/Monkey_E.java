import a.a.a.GameMidlet;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Monkey_E extends GameMidlet {
    private Graphics graphics;
    private DirectGraphics directGraphics;
    private HighScores saveData;
    private Sound sound;
    int mapHeight;
    byte[][] tileMap;
    byte[][] overlayMap;
    private int score;
    private int lives;
    private int cameraY;
    private int floodLevel;
    private int floodTick;
    private int goalX;
    private int goalY;
    private int goalState;
    private int targetFrame;
    private int playerX;
    private int playerY;
    private int playerFacing;
    private int moveState;
    private int idleTicks;
    private int invulnerableTimer;
    private int crocX;
    private int crocY;
    private int crocState;
    private int crocLastState;
    private int crocFrame;
    private int crocSubFrame;
    private byte[] spriteType;
    private short[] spriteX;
    private short[] spriteY;
    private short[] spriteLimitLow;
    private short[] spriteLimitHigh;
    private short[] spriteVelocity;
    private short[] spriteAnimFrame;
    private short[] spriteTimer;
    private byte[] spriteState;
    private int spriteCount;
    private Image backgroundImage;
    private Image wallTileImage;
    private Image overlayTileImage;
    private Image floodImage;
    private Image[] monkeyVerticalImages;
    private Image[] monkeyHorizontalImages;
    private Image[][] crocVerticalImages;
    private Image[][] crocHorizontalImages;
    private Image targetImage;
    private Image lifeImage;
    private Image[][] spriteImages;
    private static String[] menuItems = {
        "New Game", "Options", "Hiscores", "Help", "About"
    };
    private static final int[] quadX = {
        0, 128, 128, 0
    };
    private static final int[] quadY = {
        0, 0, 128, 128
    };
    private static final String[] spriteNames = {
        "banana", "apple",   "mango",  "orange", "lifeup",
        "bird",   "ladybug", "ladybug","beehive",
        "snake",  "rock",    "emonkey"
    };
    private static final int[] spriteFrameCounts = {
        1, 1, 1, 1, 1, 3, 3, 3, 3, 3, 1, 2
    };
    private static final int[] spriteValues = {
        20, 25, 55, 30, 1, -1, -1, -1, -1, -1, -1, -2, 0, 0, -1
    };
    private static final int[] offsetX = {
         0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0,  0, -1, 3, 0
    };
    private static final int[] offsetY = {
        -2, -2, -2, -2, -2, 0, 0, 0, 0, 0, 0,  0, -2, 3, 0
    };
    private static final char[] hiscoreCharset = {
        'A', 'B', 'C', 'D', 'E', 'F', 'G',
        'H', 'I', 'J', 'K', 'L', 'M', 'N',
        'O', 'P', 'Q', 'R', 'S', 'T', 'U',
        'V', 'W', 'X', 'Y', 'Z', '0', '1',
        '2', '3', '4', '5', '6', '7', '8',
        '9', '.', '\u0001', '\0'
    };

    public void runGame() {
        graphics = getBufferGraphics();
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_SMALL));
        directGraphics = DirectUtils.getDirectGraphics(graphics);
        try {
            DeviceControl.setLights(0, 100);
        } catch (Exception e) { }
        try { // in case of insufficient memory
            // display loading progress
            Image splash = Image.createImage("/mfec.png");
            graphics.setColor(0);
            graphics.fillRect(0, 0, 128, 128);
            graphics.drawImage(splash, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
            // populate static data structures
            drawProgress(10);
            requestRepaint();
            System.gc();
            System.gc();
            saveData = new HighScores("monkey");
            monkeyVerticalImages = new Image[2];
            monkeyHorizontalImages = new Image[4];
            crocVerticalImages = new Image[2][2];
            crocHorizontalImages = new Image[2][2];
            spriteType = new byte[100];
            spriteX = new short[100];
            spriteY = new short[100];
            spriteLimitLow = new short[100];
            spriteLimitHigh = new short[100];
            spriteVelocity = new short[100];
            spriteAnimFrame = new short[100];
            spriteTimer = new short[100];
            spriteState = new byte[100];
            spriteImages = new Image[12][3];
            // load resources
            drawProgress(20);
            requestRepaint();
            wallTileImage = Image.createImage("/tile1.png");
            overlayTileImage = Image.createImage("/tile2.png");
            floodImage = Image.createImage("/flood.png");
            drawProgress(30);
            requestRepaint();
            targetImage = Image.createImage("/target.png");
            lifeImage = Image.createImage("/life.png");
            backgroundImage = Image.createImage("/bg.png");
            drawProgress(40);
            requestRepaint();
            for (int i = 0; i < 2; ++i) {
                crocHorizontalImages[0][i] =
                    Image.createImage("/crocodileh" + i + ".png");
                crocHorizontalImages[1][i] =
                    Image.createImage("/crocodileh" + i + "f.png");
                drawProgress(50 + i * 10);
                requestRepaint();
            }
            for (int i = 0; i < 2; ++i) {
                crocVerticalImages[0][i] =
                    Image.createImage("/crocodilev" + i + ".png");
                crocVerticalImages[1][i] =
                    Image.createImage("/crocodilev" + i + "f.png");
                drawProgress(70 + i * 10);
                requestRepaint();
            }
            for (int i = 0; i < 2; ++i) {
                monkeyVerticalImages[i] =
                    Image.createImage("/mv" + i + ".png");
            }
            drawProgress(90);
            requestRepaint();
            for (int i = 0; i < 4; ++i) {
                monkeyHorizontalImages[i] =
                    Image.createImage("/mh" + i + ".png");
            }
            drawProgress(100);
            requestRepaint();
            // initialize sound
            byte[] songData = readResource("/song.bin");
            sound = new Sound(songData, Sound.FORMAT_TONE);
            sound.init(songData, Sound.FORMAT_TONE);
            if (saveData.soundOn)
                sound.play(0);
            // begin execution
            boolean exit = false;
            while (!exit) {
                int selected = showTitleMenu();
                System.gc();
                switch (selected) {
                    case 0:
                        startGame();
                        break;
                    case 2:
                        showHiscores(-1);
                        break;
                    case 3:
                        showCredits("/instructions_e.txt", null, 1);
                        break;
                    case 4:
                        showCredits("/about_e.txt", null, -1);
                        break;
                    case 10:
                        exit = true;
                        break;
                }
                System.gc();
            }
        } catch (Throwable e) {
            graphics.setClip(0, 0, 128, 128);
            graphics.setColor(0xff);
            graphics.fillRect(0, 0, 128, 128);
            graphics.setColor(0xffffff);
            graphics.drawString((e instanceof OutOfMemoryError)
                ? "Not enough memory."
                : "Unexpected error occur.",
                    64, 56, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString("press any key to exit",
                64, 118, Graphics.HCENTER | Graphics.BOTTOM);
            setConnected(true);
            byte key;
            do {
                waitFrames(100);
                key = dequeue();
            } while (key == -1 || (key & FLAG_PRESSED) != 0);
        }
    }

    private void drawProgress(int percent) {
        graphics.setColor(0x8aad);
        graphics.fillRect(29, 83, 70, 2);
        graphics.fillRect(29, 89, 70, 2);
        graphics.fillRect(29, 83, 2, 8);
        graphics.fillRect(97, 83, 2, 8);
        graphics.setColor(0x00cfff);
        graphics.fillRect(31, 85, percent * 66 / 100, 4);
    }

    private int showTitleMenu() throws Exception {
        int selected = 0;
        boolean exit = false;
        int blink = 0;
        boolean xor = true;
        // initialize menu
        Image[] arrows = new Image[2];
        arrows[0] = Image.createImage("/left.png");
        arrows[1] = Image.createImage("/right.png");
        Image title = Image.createImage("/title.png");
        menuItems[1] = saveData.soundOn ? "Sound:On" : "Sound:Off";
        setConnected(true);
        while (!exit) {
            graphics.drawImage(title, 0, 0, Graphics.LEFT | Graphics.TOP);
            graphics.setClip(25, 88, 78, 20);
            directGraphics.fillPolygon(quadX, 0, quadY, 0, 4, 0x9f000000);
            graphics.setClip(0, 0, 128, 128);
            graphics.setColor(0xffffff);
            // blink menu item
            if (++blink > 3) {
                blink = 0;
                xor = !xor;
            }
            if (xor) {
                graphics.drawString(menuItems[selected],
                    64, 103, Graphics.HCENTER | Graphics.BOTTOM);
                graphics.drawImage(arrows[0], 17, 93,
                    Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(arrows[1], 105, 93,
                    Graphics.LEFT | Graphics.TOP);
            }
            // draw soft key label
            graphics.setColor(0);
            graphics.drawString("Select", 3, 126,
                Graphics.LEFT | Graphics.BOTTOM);
            graphics.drawString("Exit", 126, 126,
                Graphics.RIGHT | Graphics.BOTTOM);
            graphics.setColor(0xffffff);
            graphics.drawString("Select", 2, 127,
                Graphics.LEFT | Graphics.BOTTOM);
            graphics.drawString("Exit", 126, 127,
                Graphics.RIGHT | Graphics.BOTTOM);
            waitFrames(50);
            while (true) {
                byte key = dequeue();
                if (key == -1) break;
                if ((key & FLAG_PRESSED) != 0) continue;
                switch (key & 0x7f) {
                    case KEY_UP:
                    case KEY_RIGHT:
                        selected = (selected + 1) % menuItems.length;
                        break;
                    case KEY_DOWN:
                    case KEY_LEFT:
                        selected = (selected + menuItems.length - 1)
                            % menuItems.length;
                        break;
                    case KEY_SOFT_LEFT: // select
                        if (selected == 1) {
                            saveData.soundOn = !saveData.soundOn;
                            menuItems[1] = saveData.soundOn
                                ? "Sound:On" : "Sound:Off";
                            if (saveData.soundOn)
                                sound.play(0);
                            else
                                sound.stop();
                            break;
                        }
                        exit = true;
                        break;
                    case KEY_SOFT_RIGHT: // exit
                        selected = 10;
                        exit = true;
                        break;
                }
            }
        }
        setConnected(false);
        saveData.save();
        return selected;
    }

    private void startGame() throws Exception {
        InputStream mapStream =
            getClass().getResourceAsStream("map0.bin");
        mapHeight = mapStream.read();
        score = 0;
        lives = 4;
        invulnerableTimer = 0;
        floodLevel = mapHeight * 16 + 64;
        floodTick = 0;
        playerX = mapStream.read() * 16;
        playerY = mapStream.read() * 16;
        playerFacing = 3;
        moveState = 0;
        idleTicks = 0;
        // goal X, Y
        goalX = mapStream.read() * 16;
        goalY = mapStream.read() * 16;
        goalState = 0;
        targetFrame = 0;
        // boss X, Y
        crocX = 128;
        crocY = floodLevel;
        crocState = 2; // walk to left
        crocFrame = 0;
        crocSubFrame = 0;
        // read obstacle data
        spriteCount = 0;
        for (int numObstacles = mapStream.read(), i = 0;
                    i < numObstacles; ++i) {
            spawnSprite((byte) mapStream.read(),
                (short) (mapStream.read() * 16),
                (short) (mapStream.read() * 16),
                (short) (mapStream.read() * 16),
                (short) (mapStream.read() * 16),
                (byte) 0);
        }
        // read tile map
        tileMap = new byte[mapHeight][8];
        for (int i = 0; i < mapHeight; ++i) {
            for (int j = 0; j < 8; ++j)
                tileMap[i][j] = (byte) mapStream.read();
        }
        // read overlay map
        overlayMap = new byte[mapHeight][8];
        for (int i = 0; i < mapHeight; ++i) {
            for (int j = 0; j < 8; ++j)
                overlayMap[i][j] = (byte) mapStream.read();
        }
        try { // close map file
            mapStream.close();
        } catch (IOException e) { }
        // load sprite images
        loadSpriteImages();
        // play countdown animation
        playCountdown();
        // run
        boolean success = runGameLoop();
        // release resources
        releaseSpriteImages();
        System.gc();
        setConnected(false);
        if (success) {
            showScoreTally(true);
        } else {
            showScoreTally(false);
        }
        System.gc();
        if (saveData.addScore(null, score) != -1) {
            showHiscores(saveData.addScore(enterHiscoreName(), score));
        }
    }

    private void playCountdown() throws Exception {
        Image[] countdownImages = new Image[4];
        for (int i = 0; i < 4; ++i) {
            countdownImages[i] =
                Image.createImage("/c" + i + ".png");
        }
        Image goImage = Image.createImage("/go.png");
        setConnected(true);
        int countdownState = 0;
        while (countdownState < 4) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 128, 128);
            graphics.drawImage(countdownImages[3 - countdownState],
                64, 64, Graphics.HCENTER | Graphics.VCENTER);
            while (true) {
                byte key = dequeue();
                if (key == -1)
                    break;
                else if ((key & FLAG_PRESSED) != 0)
                    continue;
                countdownState = 10;
            }
            waitFrames(600 - countdownState * 150);
            ++countdownState;
        }
        setConnected(false);
        sleep(100);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 128);
        graphics.drawImage(goImage, 64, 64,
            Graphics.HCENTER | Graphics.VCENTER);
        waitFrames(600);
        vibrate(20);
    }

    private void showEndScreen(boolean success) throws Exception {
        Image image;
        if (success)
            image = Image.createImage("/finish.png");
        else
            image = Image.createImage("/gameover.png");
        graphics.drawImage(image, 64, 10,
            Graphics.HCENTER | Graphics.TOP);
        waitFrames(200);
        setConnected(true);
        boolean exit = false;
        while (!exit) {
            while (true) {
                byte key = dequeue();
                if (key == -1) break;
                if ((key & FLAG_PRESSED) != 0) continue;
                exit = true;
            }
            waitFrames(100);
        }
        setConnected(false);
    }

    private void showScoreTally(boolean success) throws Exception {
        Image scoreImage = Image.createImage("/score.png");
        Image resultImage;
        int bonus = 0;
        if (success) {
            resultImage = Image.createImage("/good.png");
            bonus = 500 + lives * 100;
        } else {
            resultImage = Image.createImage("/bad.png");
        }
        int frameScore = 0;
        do {
            if (frameScore + 100 < score)
                frameScore += 100;
            else
                frameScore = score;
            graphics.setColor(0);
            graphics.fillRect(0, 0, 128, 128);
            graphics.drawImage(resultImage, 64, 5, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(scoreImage, 64, 75, Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(0xffffff);
            graphics.drawString("SCORE", 15, 98, Graphics.LEFT | Graphics.TOP);
            graphics.drawString("" + frameScore, 100, 98, Graphics.RIGHT | Graphics.TOP);
            waitFrames(100);
        } while (frameScore < score);
        waitFrames(300);
        graphics.drawString("BONUS", 15, 113, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("" + bonus, 100, 113, Graphics.RIGHT | Graphics.TOP);
        waitFrames(50);
        setConnected(true);
        boolean exit = false;
        while (!exit) {
            while (true) {
                byte key = dequeue();
                if (key == -1) break;
                if ((key & FLAG_PRESSED) != 0) continue;
                exit = true;
            }
            waitFrames(100);
        }
        setConnected(false);
        score += bonus;
    }

    private boolean runGameLoop() throws Exception {
        // initialize state
        playerFacing = 3;
        moveState = 0;
        idleTicks = 0;
        invulnerableTimer = 0;
        updateCamera();
        // main loop
        int pauseState = 0;
        long ticks = System.currentTimeMillis();
        setConnected(true);
        while (true) {
            drawScene();
            if (pauseState != 0) {
                directGraphics.fillPolygon(quadX, 0, quadY, 0, 4, 0x7f000000);
                graphics.setColor(0xffffff);
                if (pauseState == 1) {
                    graphics.drawString("PAUSE", 64, 64,
                        Graphics.HCENTER | Graphics.TOP);
                } else {
                    graphics.drawString("Discard this game?", 64, 64,
                        Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("YES", 2, 128,
                        Graphics.LEFT | Graphics.BOTTOM);
                    graphics.drawString("NO", 126, 128,
                        Graphics.RIGHT | Graphics.BOTTOM);
                }
            }
            requestRepaint();
            if (pauseState != 0) {
                while (true) {
                    byte key = dequeue();
                    if (key == -1) break;
                    if ((key & FLAG_PRESSED) != 0) continue;
                    if (key == KEY_SOFT_LEFT && pauseState == 2)
                        return false;
                    pauseState = 0;
                    break;
                }
            } else {
                switch (updateSprites()) {
                    case 1:
                        return true;
                    case 2:
                        return false;
                    default:
                        while (true) {
                            byte key = dequeue();
                            if (key == -1) break;
                            if ((key & FLAG_PRESSED) != 0) continue;
                            switch (key & 0x7f) {
                                case KEY_SOFT_LEFT:
                                    pauseState = 1;
                                    break;
                                case KEY_SOFT_RIGHT:
                                    pauseState = 2;
                                    break;
                            }
                        }
                        break;
                }
            }
            if (!isCanvasShown()) {
                while (!isCanvasShown())
                    sleep(500);
                if (pauseState == 0) pauseState = 1;
                ticks = System.currentTimeMillis();
            } else {
                long delta = 100 - (System.currentTimeMillis() - ticks);
                if (delta > 0)
                    sleep(delta);
                ticks += 100;
            }
        }
    }

    private int updateSprites() throws Exception {
        boolean up = isKeyDown(KEY_UP) || isKeyDown(KEY_2);
        boolean down = isKeyDown(KEY_DOWN) || isKeyDown(KEY_5);
        boolean left = isKeyDown(KEY_LEFT) || isKeyDown(KEY_1);
        boolean right = isKeyDown(KEY_RIGHT) || isKeyDown(KEY_3);
        boolean hit = false;
        for (int i = 0; i < spriteCount; ++i) {
            short x = spriteX[i];
            short y = spriteY[i];
            int w;
            if (spriteType[i] == 10)
                w = 8;
            else
                w = 14;
            boolean collide = x + offsetX[spriteType[i]] < playerX + 14 + offsetX[12]
                && playerX + offsetX[12] < x + w + offsetX[spriteType[i]]
                && y + offsetY[spriteType[i]] < playerY + 18 + offsetY[12]
                && playerY + offsetY[12] < y + w + offsetY[spriteType[i]];
            switch (spriteType[i]) {
                case 0:  // banana
                case 1:  // apple
                case 2:  // mango
                case 3:  // orange
                    if (collide) {
                        score += spriteValues[spriteType[i]];
                        spriteType[i] = -1;
                    }
                    break;
                case 4:  // life up
                    if (collide) {
                        lives += spriteValues[spriteType[i]];
                        score += spriteValues[spriteType[i]];
                        if (lives > 5) lives = 5;
                        spriteType[i] = -1;
                    }
                    break;
                case 5:  // bird
                    if (collide && invulnerableTimer <= 0) {
                        invulnerableTimer = 20;
                        lives += spriteValues[spriteType[i]];
                        if (lives < 0) {
                            lives = -1;
                            invulnerableTimer = 0;
                            hit = true;
                        }
                    }
                    ++spriteAnimFrame[i];
                    if (spriteAnimFrame[i] >= spriteFrameCounts[spriteType[i]])
                        spriteAnimFrame[i] = 0;
                    // move
                    switch (spriteState[i]) {
                        case 0:
                            if (spriteY[i] < spriteLimitHigh[i]) {
                                spriteY[i] += 2;
                            } else {
                                spriteY[i] -= 2;
                                spriteState[i] = 1;
                            }
                            break;
                        case 1:
                            if (spriteY[i] > spriteLimitLow[i]) {
                                spriteY[i] -= 2;
                            } else {
                                spriteY[i] += 2;
                                spriteState[i] = 0;
                            }
                            break;
                        case 2:
                            if (spriteX[i] > -35) {
                                spriteX[i] -= 2;
                            } else {
                                spriteX[i] += 2;
                                spriteState[i] = 3;
                            }
                            break;
                        case 3:
                            if (spriteX[i] < 160) {
                                spriteX[i] += 2;
                            } else {
                                spriteX[i] -= 2;
                                spriteState[i] = 2;
                            }
                            break;
                    }
                    break;
                case 6:  // ladybug
                case 7:  // ladybug
                    if (collide && invulnerableTimer <= 0) {
                        invulnerableTimer = 20;
                        lives += spriteValues[spriteType[i]];
                        if (lives < 0) {
                            lives = -1;
                            invulnerableTimer = 0;
                            hit = true;
                        }
                    }
                    ++spriteAnimFrame[i];
                    if (spriteAnimFrame[i] >= spriteFrameCounts[spriteType[i]])
                        spriteAnimFrame[i] = 0;
                    // move
                    switch (spriteState[i]) {
                        case 0:
                            if (spriteY[i] < spriteLimitHigh[i]) {
                                spriteY[i] += 2;
                            } else {
                                spriteY[i] -= 2;
                                spriteState[i] = 1;
                            }
                            break;
                        case 1:
                            if (spriteY[i] > spriteLimitLow[i]) {
                                spriteY[i] -= 2;
                            } else {
                                spriteY[i] += 2;
                                spriteState[i] = 0;
                            }
                            break;
                        case 2:
                            if (spriteX[i] > spriteLimitLow[i]) {
                                spriteX[i] -= 2;
                            } else {
                                spriteX[i] += 2;
                                spriteState[i] = 3;
                            }
                            break;
                        case 3:
                            if (spriteX[i] < spriteLimitHigh[i]) {
                                spriteX[i] += 2;
                            } else {
                                spriteX[i] -= 2;
                                spriteState[i] = 2;
                            }
                            break;
                    }
                    break;
                case 8:  // beehive
                case 9:  // snake
                    if (collide && invulnerableTimer <= 0) {
                        invulnerableTimer = 20;
                        lives += spriteValues[spriteType[i]];
                        if (lives < 0) {
                            lives = -1;
                            invulnerableTimer = 0;
                            hit = true;
                        }
                    }
                    ++spriteAnimFrame[i];
                    if (spriteAnimFrame[i] >= spriteFrameCounts[spriteType[i]])
                        spriteAnimFrame[i] = 0;
                    break;
                case 10: // rock
                    if (collide && invulnerableTimer <= 0) {
                        invulnerableTimer = 20;
                        lives += spriteValues[spriteType[i]];
                        if (lives < 0) {
                            lives = -1;
                            invulnerableTimer = 0;
                            hit = true;
                        }
                    }
                    // move
                    switch (spriteState[i]) {
                        case 2: {
                            spriteX[i] -= 16;
                            spriteY[i] -= spriteVelocity[i];
                            spriteVelocity[i]--;
                            if (spriteX[i] <= -5) spriteType[i] = -1;
                            break;
                        }
                        case 3: {
                            spriteX[i] += 17;
                            spriteY[i] -= spriteVelocity[i];
                            spriteVelocity[i]--;
                            if (spriteX[i] >= 130) spriteType[i] = -1;
                            break;
                        }
                    }
                    break;
                case 11: // emonkey
                    if (collide && invulnerableTimer <= 0) {
                        invulnerableTimer = 20;
                        lives += spriteValues[spriteType[i]];
                        if (lives < 0) {
                            lives = -1;
                            invulnerableTimer = 0;
                            hit = true;
                        }
                    }
                    ++spriteTimer[i];
                    if (spriteTimer[i] >= 30) {
                        ++spriteAnimFrame[i];
                        if (spriteAnimFrame[i] >= spriteFrameCounts[spriteType[i]]) {
                            switch (spriteState[i]) {
                                case 2:
                                    spawnSprite((byte) 10, (short) (spriteX[i] + 2),
                                        (short) (spriteY[i] + 3), (short) 0,
                                        (short) 0, spriteState[i]);
                                    break;
                                case 3:
                                    spawnSprite((byte) 10, (short) (spriteX[i] + 10),
                                        (short) (spriteY[i] + 3), (short) 0,
                                        (short) 0, spriteState[i]);
                                    break;
                            }
                            spriteAnimFrame[i] = 0;
                            spriteTimer[i] = 0;
                        }
                    }
                    break;
            }
        }
        if (goalX + offsetX[13] < playerX + 14 + offsetX[12]
                && playerX + offsetX[12] < goalX + 10 + offsetX[13]
                && goalY + offsetY[13] < playerY + 20 + offsetY[12]
                && playerY + offsetY[12] < goalY + 10 + offsetY[13]) {
            goalState = 1;
            vibrate(20);
            showEndScreen(true);
            return 1;
        }
        // process input
        switch (moveState) {
            case 0:
            case 1:
                if (playerX % 16 != 0) { // horizontal movement
                    up = false;
                    down = false;
                    // keep moving in the facing direction
                    left = playerFacing != 3;
                    right = playerFacing == 3;
                }
                if (up) {
                    int x2 = playerX / 16;
                    int y2 = (playerY - 1) / 16;
                    if (y2 >= 0 && overlayMap[y2][x2] >= 8) {
                        playerY -= 4;
                        moveState = 1;
                    }
                } else if (down) {
                    int x2 = playerX / 16;
                    int y2 = (playerY + 16) / 16;
                    if (y2 < mapHeight
                            && overlayMap[y2][x2] >= 8) {
                        playerY += 4;
                        moveState = 1;
                    }
                } else if (left) {
                    int x2 = (playerX - 1) / 16;
                    int y2 = (playerY + 0) / 16;
                    int y3 = (playerY + 15) / 16;
                    if (overlayMap[y2][x2] >= 8
                            && overlayMap[y3][x2] >= 8) {
                        playerX -= 4;
                        moveState = 1;
                        playerFacing = 2;
                    }
                } else if (right) {
                    int x2 = (playerX + 16) / 16;
                    int y2 = (playerY + 0) / 16;
                    int y3 = (playerY + 15) / 16;
                    if (x2 < 8
                            && overlayMap[y2][x2] >= 8
                            && overlayMap[y3][x2] >= 8) {
                        playerX += 4;
                        moveState = 1;
                        playerFacing = 3;
                    }
                } else {
                    moveState = 0;
                }
                break;
        }
        // check level boundary
        {
            int limit = (mapHeight - 1) * 16;
            if (playerY > limit)
                playerY = limit;
            else if (playerY < 0)
                playerY = 0;
        }
        if (playerX < 0) {
            playerX = 0;
        } else if (playerX > 128 - 16) {
            playerX = 128 - 16;
        }
        switch (goalState) {
            case 0:
            case 1:
                targetFrame = (targetFrame + 1) % 4;
                break;
        }
        updateCamera();
        if (invulnerableTimer > 0)
            hit = false;
        if (playerY - 10 > floodLevel)
            hit = true;
        // remove dead sprites
        int j = 0;
        for (int i = 0; i < spriteCount; ++i) {
            if (spriteType[i] != -1) {
                if (j != i) {
                    spriteType[j] = spriteType[i];
                    spriteX[j] = spriteX[i];
                    spriteY[j] = spriteY[i];
                    spriteLimitLow[j] = spriteLimitLow[i];
                    spriteLimitHigh[j] = spriteLimitHigh[i];
                    spriteVelocity[j] = spriteVelocity[i];
                    spriteAnimFrame[j] = spriteAnimFrame[i];
                    spriteTimer[j] = spriteTimer[i];
                    spriteState[j] = spriteState[i];
                }
                ++j;
            }
        }
        spriteCount = j;
        // raise flood
        floodTick += 13;
        while (floodTick >= 10) {
            floodTick -= 10;
            --floodLevel;
        }
        // move crocodile
        if (crocState != 2 && crocState != 3) {
            switch (crocState) {
                case 0:         // go up
                    crocSubFrame++;
                    crocY -= 4;
                    if (crocSubFrame > 3) {
                        crocFrame++;
                        if (crocFrame >= 2) {
                            crocFrame = 0;
                            crocSubFrame = 0;
                            crocState = 1;
                        }
                    }
                    break;
                case 1:         // go down
                    crocSubFrame++;
                    crocY += 4;
                    if (crocSubFrame > 3) {
                        crocFrame++;
                        if (crocFrame >= 2) {
                            crocSubFrame = 0;
                            crocFrame = 0;
                            crocState = crocLastState;
                        }
                    }
                    break;
            }
            if (crocX + offsetX[14] < playerX + 16 + offsetX[12]
                && playerX + offsetX[12] < crocX + 16 + offsetX[14]
                && crocY + offsetY[14] < playerY + 16 + offsetY[12]
                && playerY + offsetY[12] < crocY + 16 + offsetY[14]
                && invulnerableTimer <= 0) {
                // hit
                invulnerableTimer = 20;
                lives += spriteValues[14];
                if (lives < 0) {
                    lives = -1;
                    invulnerableTimer = 0;
                    hit = true;
                }
            }
        } else {
            crocY = floodLevel - 4;
            switch (crocState) {
                case 2:         // walk to the left
                    crocX -= 2;
                    if (crocX < -30) {
                        crocState = 3;
                    }
                    crocLastState = crocState;
                    if (crocY - playerY < 90 && Math.abs(crocX - playerX) < 4) {
                        crocX -= 5;
                        crocFrame = 0;
                        crocSubFrame = 0;
                        crocState = 0;
                    }
                    break;
                case 3:         // walk to the right
                    crocX += 2;
                    if (crocX > 128 + 12) {
                        crocState = 2;
                    }
                    crocLastState = crocState;
                    if (crocY - playerY < 90 && Math.abs(crocX + 15 - playerX) < 4) {
                        crocX += 5;
                        crocFrame = 0;
                        crocSubFrame = 0;
                        crocState = 0;
                    }
                    break;
            }
            crocFrame++;
            if (crocFrame >= 2) {
                crocFrame = 0;
            }
        }
        if (invulnerableTimer > 0)
            --invulnerableTimer;
        if (hit) {
            vibrate(20);
            showEndScreen(false);
            return 2;
        }
        return 0;
    }

    private void drawScene() {
        int scrollY = cameraY % 16;
        graphics.translate(0, -scrollY);
        int firstRow = cameraY / 16;
        int rows = 8 + (scrollY == 0 ? 0 : 1);
        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < 8; ++j) {
                graphics.setClip(j * 16, i * 16, 16, 16);
                // draw tile
                byte tile = tileMap[firstRow + i][j];
                if (tile != -1) {
                    graphics.drawImage(wallTileImage,
                        (j - tile % 2) * 16, (i - tile / 2) * 16,
                        Graphics.LEFT | Graphics.TOP);
                } else {
                    graphics.drawImage(backgroundImage, j * 16, i * 16,
                        Graphics.LEFT | Graphics.TOP);
                }
                tile = overlayMap[firstRow + i][j];
                if (tile != -1) {
                    graphics.drawImage(overlayTileImage,
                        (j - tile % 4) * 16, (i - tile / 4) * 16,
                        Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        if (goalY + 20 > cameraY && goalY - cameraY < 128) {
            graphics.setClip(goalX, goalY - firstRow * 16, 20, 20);
            switch (goalState) {
                case 0:
                case 1:
                    graphics.drawImage(targetImage,
                        goalX - targetFrame * 20, goalY - firstRow * 16,
                        Graphics.LEFT | Graphics.TOP);
                    break;
            }
        }
        graphics.setClip(0, 0 + scrollY, 128, 128);
        // the monkey blinks while invulnerable
        if (invulnerableTimer % 2 == 0) {
            if (playerX % 16 == 0) {
                int frame = (playerY / 4) % 2;
                switch (playerFacing) {
                    case 2:
                        directGraphics.drawImage(monkeyVerticalImages[frame],
                            playerX, playerY - firstRow * 16 - 7,
                            Graphics.LEFT | Graphics.TOP,
                            DirectGraphics.FLIP_HORIZONTAL);
                        break;
                    case 3:
                        graphics.drawImage(monkeyVerticalImages[frame],
                            playerX - frame * 4, playerY - firstRow * 16 - 7,
                            Graphics.LEFT | Graphics.TOP);
                        break;
                }
            } else { // horizontal movement
                int frame = (playerX / 4) % 4;
                switch (playerFacing) {
                    case 2:
                        directGraphics.drawImage(monkeyHorizontalImages[frame],
                            playerX - 1, playerY - firstRow * 16 - 7,
                            Graphics.LEFT | Graphics.TOP,
                            DirectGraphics.FLIP_HORIZONTAL);
                        break;
                    case 3:
                        graphics.drawImage(monkeyHorizontalImages[frame],
                            playerX - 5, playerY - firstRow * 16 - 7,
                            Graphics.LEFT | Graphics.TOP);
                        break;
                }
            }
        }
        if (crocY - cameraY < 128) {
            switch (crocState) {
                case 0:             // vertical movement
                case 1:
                    if (crocLastState == 2) {
                        graphics.drawImage(crocVerticalImages[0][crocFrame],
                            crocX, crocY - firstRow * 16,
                            Graphics.LEFT | Graphics.TOP);
                    } else {
                        graphics.drawImage(crocVerticalImages[1][crocFrame],
                            crocX, crocY - firstRow * 16,
                            Graphics.LEFT | Graphics.TOP);
                    }
                    break;
                case 2:             // walk to left
                    graphics.drawImage(crocHorizontalImages[0][crocFrame],
                        crocX, crocY - firstRow * 16,
                        Graphics.LEFT | Graphics.TOP);
                    break;
                case 3:             // walk to right
                    graphics.drawImage(crocHorizontalImages[1][crocFrame],
                        crocX, crocY - firstRow * 16,
                        Graphics.LEFT | Graphics.TOP);
                    break;
            }
        }
        // draw sprites
        for (int i = 0; i < spriteCount; ++i) {
            int x = spriteX[i];
            int y = spriteY[i];
            if (y + 16 > cameraY && y - cameraY < 128) {
                byte type = spriteType[i];
                int frame = spriteAnimFrame[i];
                if (type == 5) {
                    switch (spriteState[i]) {
                        case 2:
                            directGraphics.drawImage(spriteImages[type][frame],
                                x, y - firstRow * 16,
                                Graphics.LEFT | Graphics.TOP,
                                DirectGraphics.FLIP_HORIZONTAL);
                            break;
                        case 3:
                            graphics.drawImage(spriteImages[type][frame],
                                x, y - firstRow * 16,
                                Graphics.LEFT | Graphics.TOP);
                            break;
                    }
                } else if (type == 11) { // mirror
                    switch (spriteState[i]) {
                        case 2:
                            directGraphics.drawImage(spriteImages[type][frame],
                                x, y - firstRow * 16,
                                Graphics.LEFT | Graphics.TOP,
                                DirectGraphics.FLIP_HORIZONTAL);
                            break;
                        case 3:
                            graphics.drawImage(spriteImages[type][frame],
                                x, y - firstRow * 16,
                                Graphics.LEFT | Graphics.TOP);
                            break;
                    }
                } else if (type == 7) {
                    directGraphics.drawImage(spriteImages[type][frame],
                        x, y - firstRow * 16,
                        Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_VERTICAL);
                } else {
                    graphics.drawImage(spriteImages[type][frame],
                        x, y - firstRow * 16,
                        Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        int top = firstRow * 16;
        int bottom = top + rows * 16;
        if (top <= floodLevel && floodLevel < bottom) {
            for (int i = floodLevel; i < bottom; i += 16) {
                for (int j = 0; j < 8; ++j) {
                    int x = j * 16;
                    int y = i - top;
                    int frameX = floodLevel % 4;
                    int frameY = i == floodLevel ? 0 : 1;
                    graphics.setClip(x, y, 16, 16);
                    graphics.drawImage(floodImage, x - frameX * 16, y - frameY * 16,
                        Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        graphics.translate(0, scrollY);
        graphics.setClip(0, 0, 128, 128);
        if (lives != -1) {
            for (int numlives = lives > 4 ? 4 : lives, i = 0; i < numlives; ++i)
                graphics.drawImage(lifeImage, 123 - i * 10, 3, Graphics.RIGHT | Graphics.TOP);
        }
        drawOutlinedText("SCORE : " + score, 5, 2, Graphics.LEFT | Graphics.TOP);
        drawOutlinedText("Pause", 3, 126, Graphics.LEFT | Graphics.BOTTOM);
        drawOutlinedText("Menu", 126, 126, Graphics.RIGHT | Graphics.BOTTOM);
    }

    private void drawOutlinedText(String str, int x, int y, int anchor) {
        graphics.setColor(0);
        graphics.drawString(str, x + 1, y - 1, anchor);
        graphics.setColor(0xffffff);
        graphics.drawString(str, x, y, anchor);
    }

    private void spawnSprite(byte type, short x, short y,
                short limitLow, short limitHigh, byte state) {
        if (spriteCount < 100) {
            spriteType[spriteCount] = type;
            spriteX[spriteCount] = x;
            spriteY[spriteCount] = y;
            spriteLimitLow[spriteCount] = limitLow;
            spriteLimitHigh[spriteCount] = limitHigh;
            spriteVelocity[spriteCount] = 0;
            spriteAnimFrame[spriteCount] = 0;
            spriteTimer[spriteCount] = 0;
            spriteState[spriteCount] = state;
            switch (type) {
                case 5:
                    spriteState[spriteCount] = 2;
                    break;
                case 6:
                case 7:
                    spriteState[spriteCount] = 1;
                    break;
                case 10:
                    if (state == 2) { // thrown to the left
                        spriteVelocity[spriteCount] = 15;
                    } else { // thrown to the right
                        spriteVelocity[spriteCount] = 10;
                    }
                    break;
                case 11:
                    if (x < 64) {
                        spriteState[spriteCount] = 3; // face right
                    } else {
                        spriteState[spriteCount] = 2; // face left
                    }
                    break;
            }
            spriteCount++;
        }
    }

    private void loadSpriteImages() throws Exception {
        for (int i = 0; i < 12; ++i) {
            for (int j = 0; j < spriteFrameCounts[i]; ++j) {
                spriteImages[i][j] = Image.createImage("/" + spriteNames[i] + j + ".png");
            }
        }
    }

    private void releaseSpriteImages() {
        for (int i = 0; i < 12; ++i) {
            for (int j = 0; j < spriteFrameCounts[i]; ++j)
                spriteImages[i][j] = null;
        }
    }

    private void updateCamera() {
        cameraY = playerY - 56;
        int limit = (mapHeight - 8) * 16;
        if (cameraY < 0) {
            cameraY = 0;
        } else if (cameraY > limit) {
            cameraY = limit;
        }
    }

    private String formatTime(int milliseconds) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(milliseconds / 60000);
        buffer.append(':');
        int seconds = (milliseconds % 60000) / 1000;
        if (seconds < 10)
            buffer.append('0');
        buffer.append(seconds);
        return buffer.toString();
    }

    private void showHiscores(int highlight) {
        boolean exit = false;
        int yOffset = 128;
        int blink = 0;
        setConnected(true);
        while (!exit) {
            long ticks = System.currentTimeMillis();
            graphics.setColor(0);
            graphics.fillRect(0, 0, 128, 128);
            graphics.setColor(0xffffff);
            graphics.drawString("HISCORES", 64, 7 + yOffset, Graphics.HCENTER | Graphics.TOP);
            for (int i = 0; i < HighScores.entryCount; ++i) {
                graphics.setColor(i == highlight && blink == 0 ? 0xff0000 : 0xffffff);
                graphics.drawString("" + (i+1), 17, 22 + i * 10 + yOffset, Graphics.RIGHT | Graphics.TOP);
                graphics.drawString(saveData.names[i], 20, 22 + i * 10 + yOffset, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("" + saveData.scores[i], 123, 22 + i * 10 + yOffset, Graphics.RIGHT | Graphics.TOP);
            }
            graphics.setClip(0, 0, 128, 128);
            int delay = 200 - (int) (System.currentTimeMillis() - ticks);
            if (delay > 0) {
                waitFrames(delay);
            } else {
                requestRepaint();
            }
            if (yOffset > 0)
                yOffset -= 2;
            blink = (blink + 1) % 2;
            while (true) {
                byte key = dequeue();
                if (key == -1) break;
                if ((key & FLAG_PRESSED) != 0) continue;
                exit = true;
            }
        }
        setConnected(false);
    }

    private String enterHiscoreName() {
        boolean exit = false;
        int cursor = 39 - 1;
        int blink = 0;
        StringBuffer entry = new StringBuffer();
        setConnected(true);
        while (!exit) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 128, 128);
            graphics.setColor(0xffffff);
            graphics.drawString("Congratulations!!", 64, 10, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString("You have reached", 64, 25, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString("the hiscore", 64, 40, Graphics.HCENTER | Graphics.TOP);
            // draw current string
            String str = entry.toString();
            graphics.drawString(str, 64, 60, Graphics.HCENTER | Graphics.TOP);
            if (((blink / 2) % 2) == 0) {
                int w = graphics.getFont().stringWidth(str);
                int caretX = (128 + w) / 2 + 2;
                graphics.drawLine(caretX, 59, caretX, 69);
            }
            // draw character set
            graphics.setColor(0xffffff);
            int i = 0, x = 10, y = 80;
            while (i < hiscoreCharset.length) {
                graphics.setColor(cursor == i && blink % 2 == 0 ? 0xff0000 : 0xffffff);
                if (hiscoreCharset[i] == 0) {     // end of entry
                    graphics.drawRect(x - 4, y + 1, 0, 4);
                    graphics.drawRect(x - 3, y + 1, 1, 0);
                    graphics.drawRect(x - 3, y + 3, 0, 0);
                    graphics.drawRect(x - 3, y + 5, 1, 0);
                    graphics.drawRect(x, y + 4, 0, 4);
                    graphics.drawRect(x + 2, y + 5, 0, 2);
                    graphics.drawRect(x + 1, y + 4, 0, 0);
                    graphics.drawRect(x + 1, y + 8, 0, 0);
                } else if (hiscoreCharset[i] == 1) { // back
                    graphics.drawRect(x - 4, y + 4, 6, 1);
                    graphics.drawRect(x - 3, y + 3, 1, 0);
                    graphics.drawRect(x - 3, y + 6, 1, 0);
                    graphics.drawRect(x - 2, y + 2, 1, 0);
                    graphics.drawRect(x - 2, y + 7, 1, 0);
                } else {
                    graphics.drawChar(hiscoreCharset[i], x, y,
                        Graphics.HCENTER | Graphics.TOP);
                }
                if (cursor == i)
                    graphics.drawRect(x - 4 - 1, y - 3, 9, 14);
                x += 9;
                if (i % 13 == 12) {
                    x = 10;
                    y += 14;
                }
                ++i;
            }
            graphics.setClip(0, 0, 128, 128);
            requestRepaint();
            blink = (blink + 1) % 4;
            byte key = 0;
            while (key != -1) {
                key = dequeue();
                if ((key & FLAG_PRESSED) != 0) continue;
                switch (key & 0x7f) {
                    case KEY_UP:
                        cursor = (cursor + 39 - 13) % 39;
                        break;
                    case KEY_DOWN:
                        cursor = (cursor + 13) % 39;
                        break;
                    case KEY_LEFT:
                        cursor = cursor - (cursor % 13) + (cursor + 13 - 1) % 13;
                        break;
                    case KEY_RIGHT:
                        cursor = cursor - (cursor % 13) + (cursor + 1) % 13;
                        break;
                    case KEY_SOFT_LEFT: // enter
                        if (hiscoreCharset[cursor] == 0) {
                            exit = true;
                        } else if (hiscoreCharset[cursor] == 1) {
                            if (entry.length() > 0)
                                entry.setLength(entry.length() - 1);
                        } else {
                            if (entry.length() < 6)
                                entry.append(hiscoreCharset[cursor]);
                        }
                        break;
                    case KEY_SOFT_RIGHT: // delete
                        if (entry.length() > 0)
                            entry.setLength(entry.length() - 1);
                        break;
                }
            }
        }
        setConnected(false);
        return entry.length() == 0 ? "NONAME" : entry.toString();
    }

    private void showCredits(String text, Image titleImage, int holdTime) throws Exception {
        Image aboutImage = Image.createImage("/about.png");
        Image logoImage = Image.createImage("/mfec.png");
        Vector v = new Vector(16);
        InputStream in = text.getClass().getResourceAsStream(text);
        StringBuffer buffer = new StringBuffer();
        while (true) {
            int b = in.read();
            if (b == -1) break;
            if (b == '|') {
                v.addElement(buffer.toString());
                buffer.setLength(0);
                continue;
            }
            buffer.append((char) b);
        }
        in.close();
        if (buffer.length() != 0)
            v.addElement(buffer.toString());
        String[] content = new String[v.size()];
        v.copyInto(content);
        // draw loop
        boolean exit = false;
        int yOffset = 0;
        int cursor = 0;
        int wait = holdTime;
        int aboutLogoOffset = -aboutImage.getHeight() - 10;
        int splashLogoOffset = -logoImage.getHeight() - 10;
        setConnected(true);
        while (!exit) {
            long ticks = System.currentTimeMillis();
            graphics.setColor(0);
            graphics.fillRect(0, 0, 128, 128);
            if (titleImage != null) {
                graphics.drawImage(titleImage, 64, 10, Graphics.HCENTER | Graphics.TOP);
                graphics.setClip(0, 75, 128, 48);
            }
            graphics.setColor(0xffffff);
            for (int i = 0; i < 9; ++i) {
                String line = content[(cursor + i) % content.length];
                if (line == null) continue;
                if (line.equals("LogoDebuz")) {
                    aboutLogoOffset = yOffset + (i * 15) - 8;
                    continue;
                }
                if (line.equals("LogoMfec")) {
                    splashLogoOffset = yOffset + (i * 15) - 8;
                    continue;
                }
                graphics.drawString(line, 64, yOffset + (i * 15) - 8,
                    Graphics.HCENTER | Graphics.TOP);
            }
            if (aboutLogoOffset > -aboutImage.getHeight()) {
                graphics.drawImage(aboutImage, 64, aboutLogoOffset,
                    Graphics.HCENTER | Graphics.TOP);
                --aboutLogoOffset;
            }
            if (splashLogoOffset > -logoImage.getHeight()) {
                graphics.drawImage(logoImage, 64, splashLogoOffset,
                    Graphics.HCENTER | Graphics.TOP);
                --splashLogoOffset;
            }
            if (yOffset == 0 && cursor == content.length - 8 && holdTime >= 0) {
                if (wait-- == 0) exit = true;
            } else {
                if (yOffset == 0) {
                    cursor = (cursor + 1) % content.length;
                    yOffset = 14;
                } else {
                    yOffset--;
                }
            }
            graphics.setClip(0, 0, 128, 128);
            int delay = 80 - (int) (System.currentTimeMillis() - ticks);
            if (delay > 0) {
                waitFrames(delay);
            } else {
                requestRepaint();
            }
            while (true) {
                byte key = dequeue();
                if (key == -1) break;
                if ((key & FLAG_PRESSED) != 0) continue;
                exit = true;
            }
        }
        setConnected(false);
    }

    // utilities

    private void sleep(long delay) {
        try { Thread.sleep(delay); } catch (Exception e) { }
    }

    private byte[] readResource(String filename) throws IOException {
        InputStream in = filename.getClass().getResourceAsStream(filename);
        if (in == null) throw new IOException();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int count;
        byte[] buffer = new byte[1024];
        do {
            count = in.read(buffer);
            if (count > 0)
                out.write(buffer, 0, count);
        } while (count > 0);
        try {
            if (in != null) in.close();
        } catch (Exception e) { }
        return out.toByteArray();
    }

    private void waitFrames(int duration) {
        try {
            boolean attention = duration >= 0;
            if (attention && !isCanvasShown()) {
                while (!isCanvasShown())
                    Thread.sleep(500);
            } else {
                requestRepaint();
                Thread.sleep(Math.abs(duration));
            }
        } catch (Exception e) { }
    }

    private void vibrate(int duration) {
        try {
            DeviceControl.stopVibra();
            DeviceControl.startVibra(100, duration);
        } catch (Exception e) { }
    }

    public void tintImage(Image image, int x, int y, int alpha) {
        int w = image.getWidth();
        int h = image.getHeight();
        DirectGraphics canvas = DirectUtils.getDirectGraphics(image.getGraphics());
        short[] pixels = new short[w * h];
        canvas.getPixels(pixels, 0, w, 0, 0, w, h, DirectGraphics.TYPE_USHORT_4444_ARGB);
        short alphaBits = (short) (alpha << 12);
        for (int i = 0; i < pixels.length; ++i) {
            if ((pixels[i] & 0xf000) == 0) {
                pixels[i] = 0;
            } else {
                pixels[i] = (short) (pixels[i] & 0xfff | alphaBits);
            }
        }
        canvas = DirectUtils.getDirectGraphics(graphics);
        canvas.drawPixels(pixels, true, 0, w, x, y, w, h, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
    }

    private Image createImageFromResource(String filename) throws IOException {
        byte[] buffer = readResource(filename);
        return DirectUtils.createImage(buffer, 0, buffer.length);
    }

}

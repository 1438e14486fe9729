/*
 * Runs the whole game on one full-screen canvas: a background thread calls repaint and
 * serviceRepaints every 50 ms, and paint both advances and draws the current scene. The scene is
 * an integer that only changeScene switches, running the old scene's exit hook and then the new
 * scene's enter hook. Scenes cover the logos, the title and in-game menus, help and about text,
 * loading, the map world, scripted text boxes and choices, camera pans, routes, quests and shops.
 * Level actors live in a fixed pool of 60 slots linked into an active list and a free list;
 * updateActorsLogic activates records that enter the camera view and deactivates those that leave
 * it. Nearly all state is static and shared with the helper classes, and a map reaches the world
 * scenes only through the loading scene, which ends in finishMapLoad.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import game.CMIDlet;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Also the Runnable for the frame thread started in the constructor. The single instance is kept
 * in instance, so static touch handlers can feed key codes through keyPressed.
 */
public class MainCanvas extends FullCanvas
  implements Runnable
{
  /**
   * Player actor, created once by allocActorPool and reused for every map; allocActorPool puts it
   * in slot 0 of actors.
   */
  public static PlayerData player;
  /**
   * Current scene number. paint dispatches on it, and changeScene is the only method here that
   * writes it.
   */
  public static int scene;
  /**
   * Scene that was current before the latest changeScene call; several scenes return to it when
   * backed out of.
   */
  public static int previousScene;
  public static Graphics screenGraphics;
  public static DirectGraphics directGraphics;
  public static boolean busy;
  public static boolean ready = false;
  /**
   * Per-scene frame counter that changeScene resets to 0. The logo and credits scenes count it up,
   * while the link scene counts it down and uses it as a scroll offset.
   */
  public static int frameCounter;
  public static SharedResource sharedResource;
  public static LevelData levelData;
  public static MapRenderer mapRenderer;
  /**
   * When set, the next paint calls exit instead of drawing.
   */
  public static boolean exitGame;
  public static int reserveCount = 0;
  public static int visibleSelection = 0;
  public static String[] visibleItems;
  public static String[] helpTexts;
  public static String[] aboutTexts;
  public static String aboutResName = "/bin/help_about.bin";
  public static boolean demo = false;
  public static MainCanvas instance;
  /**
   * Countdown in milliseconds. drawWorld lowers it by 50 per frame unless countdownPaused is set,
   * and switches to scene 23 once it drops below zero.
   */
  public static int endCountdown = 0;
  public static boolean countdownActive = false;
  public static boolean countdownPaused = false;
  private static Image logo1;
  private static Image logo2;
  private static Image logo3;
  /**
   * Selects the challenge prompt and its pair of description lines. updateChallengeScene raises it
   * when a challenge is accepted, and updateTextScene returns to the title once it reaches 2.
   */
  public static int challengeIndex = 0;
  private static int challengeChoice = 0;
  private static String[] challengePrompts = { "B\u1ea1n c\u00f3 mu\u1ed1n ch\u01a1i m\u00e0n Khi\u00eau chi\u1ebfn Luy\u1ec7n ng\u1ee5c kh\u00f4ng?",
      "B\u1ea1n c\u00f3 mu\u1ed1n ch\u01a1i m\u00e0n Khi\u00eau chi\u1ebfn Truy\u1ec1n k\u1ef3 kh\u00f4ng?" };
  private static String[] completionLines = { "B\u1ea1n \u0111\u00e3 ho\u00e0n th\u00e0nh s\u1ee9 m\u1ea1ng \u1edf th\u1ebf gi\u1edbi n\u00e0y",
      "Nh\u01b0ng m\u1ea1o hi\u1ec3m th\u00ec kh\u00f4ng c\u00f3 k\u1ebft th\u00fac",
      "Th\u1ebf gi\u1edbi k\u1ebf ti\u1ebfp s\u1ebd c\u00f3 c\u00e1c \u0111\u1ecbch nh\u00e2n m\u1ea1nh h\u01a1n b\u1ed9i ph\u1ea7n",
      "V\u0169 kh\u00ed c\u1ee7a b\u1ea1n c\u0169ng s\u1ebd c\u01b0\u1eddng \u0111\u1ea1i h\u01a1n!" };
  private static String[] challengeDescriptions = { "M\u00e0n Luy\u1ec7n ng\u1ee5c h\u1ea1",
      "C\u1ea5p b\u1eadc v\u0169 kh\u00ed c\u1ee7a b\u1ea1n c\u00f3 th\u1ec3 t\u0103ng v\u00f4 h\u1ea1n",
      "M\u00e0n Truy\u1ec1n k\u1ef3 h\u1ea1 ",
      "C\u1ea5p b\u1eadc v\u0169 kh\u00ed c\u1ee7a b\u1ea1n \u0111\u00e3 l\u00ean c\u1ea5p 99 - c\u1ea5p cao nh\u1ea5t" };
  public static String[] storyTexts = { "N\u0103m 505 l\u1ecbch Thi\u00ean gi\u1edbi||Thi\u00ean s\u1ee9 cao c\u1ea5p nh\u1ea5t L\u1ed9 T\u00e2y Ph\u00e1p \u0111\u1ee9ng \u0111\u1ea7u 1/3 s\u1ed1 thi\u00ean s\u1ee9 ph\u1ea3n kh\u00e1ng Th\u01b0\u1ee3ng \u0111\u1ebf, t\u1ea1o ra cu\u1ed9c t\u1ef7 th\u00ed li\u00ean mi\u00ean||K\u1ebft qu\u1ea3, to\u00e0n b\u1ed9 thi\u00ean s\u1ee9 l\u00e0m ph\u1ea3n b\u1ecb d\u1ed3n v\u1ec1 Th\u1ee7y Tinh Cung, b\u1ecb s\u00e9t \u0111\u00e1nh r\u01a1i xu\u1ed1ng Luy\u1ec7n ng\u1ee5c||L\u1ed9 T\u00e2y Ph\u00e1p \u1edf Luy\u1ec7n ng\u1ee5c \u0111\u1ea5u tranh ch\u1edf th\u00e0nh Luy\u1ec7n Ng\u1ee5c Chi Ch\u1ee7, x\u01b0ng v\u01b0\u01a1ng \u1edf \u0110\u1ecba ng\u1ee5c||Nguy\u00ean nh\u00e2n L\u1ed9 T\u00e2y Ph\u00e1p ph\u1ea3n kh\u00e1ng Th\u01b0\u1ee3ng \u0111\u1ebf kh\u00f4ng \u0111\u01b0\u1ee3c ghi l\u1ea1i, nghe n\u00f3i l\u00e0 v\u00ec L\u1ed9 T\u00e2y Ph\u00e1p ki\u00eau ng\u1ea1o, ghen t\u1ecb v\u1edbi nh\u00e2n lo\u1ea1i||C\u0169ng v\u00ec v\u1eady, L\u1ed9 T\u00e2y Ph\u00e1p \u0111em tai h\u1ecda c\u1ee7a Luy\u1ec7n ng\u1ee5c, r\u1ea3i kh\u1eafp nh\u00e2n gian...",
      "Luy\u1ec7n Ng\u1ee5c chi ch\u1ee7 L\u1ed9 T\u00e2y ph\u00e1p cu\u1ed1i c\u00f9ng \u0111\u00e3 b\u1ecb phong \u1ea5n. Nh\u01b0ng M\u00e3 T\u01b0 Nh\u0129 v\u1eabn nh\u1edb m\u1ed9t c\u00e1i t\u00ean, Hoa L\u00e0i, \u0111\u01b0\u1ee3c L\u1ed9 T\u00e2y Ph\u00e1p nh\u1eafc \u0111\u1ebfn v\u00e0i l\u1ea7n trong l\u00fac giao tranh. Chuy\u1ec7n n\u00e0y v\u1eabn l\u00e0m M\u00e3 T\u01b0 Nh\u0129 c\u1ea3m th\u1ea5y kh\u00f4ng y\u00ean t\u00e2m. C\u00f3 l\u1ebd, chuy\u1ec7n x\u01b0a ch\u01b0a th\u1ec3 k\u1ebft th\u00fac \u1edf \u0111\u00e2y..." };
  /**
   * Index into storyTexts for scene 27. Entry 0 leads into a new game; any other entry ends in the
   * challenge prompt or the title.
   */
  public static int storyIndex;
  private static String storyText;
  /**
   * Top of the story text in pixels. setupTextScene starts it at 160, the bottom edge, and
   * drawTextScene moves it up 2 pixels per frame.
   */
  private static int storyScrollY = 0;
  private static int storyColor = -16777216;
  public static Image dialogImage = null;
  public static int storyStep = 1;
  public static Image titleImage = null;
  public static int touchMenuMode = 0;
  public static int fadeLevel = 153;
  public static int titleScroll = 0;
  public static int titleSlide = 0;
  public static String[] mainMenus = { "Ch\u01a1i m\u1edbi", "Ch\u01a1i ti\u1ebfp", "", "", "Tr\u1ee3 gi\u00fap",
      "Gi\u1edbi thi\u1ec7u", "Tho\u00e1t" };
  public static final String[] gameMenus = { "Mua th\u0103m d\u00f2 b\u1ea3n \u0111\u1ed3", "Ch\u01a1i ti\u1ebfp",
      "Tr\u1ee3 gi\u00fap", "V\u1ec1 menu ch\u00ednh" };
  /**
   * Cursor shared by the title, in-game, sound and link menus. Each scene's enter hook sets its
   * starting value.
   */
  public static int menuIndex;
  public static boolean firstRun = true;
  public static boolean allowInput = true;
  /**
   * Modal flags for the title screen. handleMainMenu and handleTouch serve them before any menu
   * input.
   */
  public static boolean noSaveNotice;
  public static String noSaveText = "Kh\u00f4ng c\u00f3 d\u1eef li\u1ec7u l\u01b0u tr\u1eef";
  public static boolean overwriteConfirm;
  public static String overwriteText = "Ch\u01a1i m\u1edbi s\u1ebd x\u00f3a d\u1eef li\u1ec7u l\u01b0u tr\u1eef c\u0169!";
  /**
   * loadStep counts the work done by nextLoadStep, and loadProgress rises by one per frame up to
   * 100. The load finishes only when both have reached 100.
   */
  private static int loadStep;
  private static int loadProgress;
  /**
   * Camera pan speed in 1/256 pixel units per frame, so 1280 is 5 pixels per frame. Positions used
   * by the pan share the same 8-bit fixed point.
   */
  public static int cameraSpeed = 1280;
  /**
   * Pan state for scene 17. cameraTargetX and cameraTargetY must already be set, in fixed point,
   * before the scene is entered; enterCameraScene derives the rest.
   */
  public static int cameraStepX;
  public static int cameraStepY;
  public static int cameraTargetX;
  public static int cameraTargetY;
  public static int cameraX;
  public static int cameraY;
  public static int cameraSteps;
  /**
   * Tells finishMapLoad how to prepare the loaded map: 0 for a new game, 1 to restore the stored
   * save, 2 for arrival by teleport.
   */
  public static byte loadMode;
  /**
   * Record id activated first in setupMapActors. At that point the free list starts at slot 0,
   * where allocActorPool placed the player.
   */
  private static int playerActorId = 0;
  public static int[] menuRect = new int[4];
  public static boolean levelFresh = true;
  public static int loadBarWidth;
  public static int tipIndex;
  public static Image loadingImage;
  public static int loadFrame = 0;
  public static int loadTick = 0;
  /**
   * Tips are stored as pairs of lines. enterLoadingScene picks a pair index from 0 to length / 2 -
   * 1, which is 0 to 3 for these 8 entries.
   */
  private static String[] tips = { "Nh\u1ea5n n\u00fat 0", "\u0111\u1ec3 xem b\u1ea3n \u0111\u1ed3",
      "Kh\u1ea3m b\u1ea3o th\u1ea1ch v\u00e0o V\u0169 kh\u00ed", "l\u00e0m t\u0103ng s\u1ee9c c\u00f4ng ph\u00e1",
      "Nh\u1ea5n v\u00e0 gi\u1eef n\u00fat 9 \u0111\u1ec3 kh\u00f4i ph\u1ee5c s\u1ee9c l\u1ef1c,",
      "c\u0169ng c\u00f3 th\u1ec3 ph\u00e1t \u0111\u1ed9ng Ma ph\u00e1p c\u00f4ng k\u00edch",
      "Nh\u1ea5n n\u00fat nh\u1ea3y trong khi \u0111ang nh\u1ea3y \u0111\u1ec3 nh\u1ea3y k\u00e9p", "" };
  /**
   * Wrapped lines for the help and about scenes. Both share this array, and leaving the about
   * scene clears it.
   */
  public static String[] textLines;
  /**
   * pageCount is recomputed on every help draw, and pageIndex is the page shown, folded back into
   * range when it leaves it.
   */
  private static int pageCount;
  public static int pageIndex = 0;
  public static boolean showHint = false;
  public static boolean skipExitLink = false;
  /**
   * Shop entries in order. updateShopScene treats index 0 and 1 as purchases and index 2 as the
   * map purchase.
   */
  public static String[] shopItems = { "Mua 4000 kim ti\u1ec1n", "Mua 10000 kim ti\u1ec1n",
      "Mua th\u0103m d\u00f2 b\u1ea3n \u0111\u1ed3" };
  public static int shopIndex = 0;
  public static int shopSelection = -1;
  public static Image soundPromptImage;
  public static Image yesImage = null;
  public static Image noImage = null;
  private static Image systemImage = null;
  private static Image menuImage = null;
  public static Image iconImage = null;
  public static Image frameImage = null;
  public static Image panelImage = null;
  public static int imageIndex = 0;
  public static Image buttonImage = null;
  public static Image arrowImage = null;
  public static Image cursorImage = null;
  public static int blinkCounter = 0;
  private static Image shadowImage = null;
  /**
   * y just below the last story line after the latest draw. Once it goes negative, the whole story
   * has scrolled above the screen and updateTextScene ends the scene.
   */
  private static int storyBottom = 1;
  /**
   * Colours chosen by text style entries. signColor maps colour 0 to white itself, so it never
   * reads index 0.
   */
  public static final int[] colorTable = { 255, 255, 65280, 16711680, 16777215 };
  private static final Font[] fonts = { GameConfig.fontSmall, GameConfig.fontMedium, GameConfig.fontLarge };
  private static final int[] fontIndices;
  private static final int[] colorIndices;
  private static final int[] alignIndices;
  /**
   * Parameters for the text box scene 15, read by setupTextBox on entry: layout style, speaker
   * record id, portrait side and frame, and the index into EventFlags.texts.
   */
  public static short textBoxStyle;
  public static short speakerId;
  public static short portraitSide;
  public static short portraitFrame;
  public static short textId;
  public static Actor speaker;
  private static String dialogText;
  private static int signCount;
  private static short[] dialogSigns;
  private static int textColor;
  private static int currentColor;
  /**
   * Character window of the text shown on the current page. The draw methods cut textEnd down to
   * the first character that does not fit, and the input handlers then move textStart there to
   * show the next page.
   */
  private static int textStart;
  private static int textEnd;
  private static int previousTextStart;
  private static int[][] lineStarts;
  private static int[] textRect;
  private static int[] choiceRect;
  /**
   * Frames counted since the last confirm in text box style 2; it drives the automatic page turn.
   */
  private static int autoAdvanceTimer;
  public static int lineCount;
  private static int[] lineWidths;
  private static int choiceIndex;
  private static String[] choiceOptions;
  private static short[][] choiceData;
  private static String choiceText;
  /**
   * Index of the choice dialog for scene 18 into the LevelData choice tables. The chosen option is
   * written back to choiceResults at the same index.
   */
  public static byte choiceId;
  private static short[] choiceSigns;
  private static byte visibleChoices;
  private static byte choiceCount;
  private static byte choiceScroll;
  public static DialogPanel portrait;
  public static boolean replayMode;
  public static boolean gemOverlay;
  public static Image pauseImage;
  /**
   * Number of coming frames that paint covers fully in black after drawing the scene.
   */
  public static int blackoutFrames;
  public static boolean licenseInvalid;
  public static boolean inputLocked;
  public static int lastKeyCode;
  private static long frameStart;
  /**
   * Keeps the frame thread looping. Clearing it ends the loop, after which run calls exit, so it
   * also ends the application.
   */
  public static boolean running;
  private static int[] levelAnimations;
  private static int[] sharedAnimations;
  /**
   * previousLevel is -1 until the first loadMap. nextLoadStep uses it to reload the animations
   * shared with the level being left.
   */
  public static int previousLevel;
  public static int currentLevel;
  /**
   * Pool links indexed by slot. nextActor and previousActor chain the slots into two doubly linked
   * lists, the active list headed by firstActive and the free list headed by firstFree, with -1
   * marking the end.
   */
  public static int[] nextActor;
  public static int[] previousActor;
  public static int firstActive;
  public static int firstFree;
  /**
   * Singly linked paint order that drawActors rebuilds every frame.
   */
  public static int[] drawNext;
  /**
   * Slot saved before each tick while walking the active list, so a tick that deactivates its own
   * actor does not break the walk.
   */
  public static int cursor;
  /**
   * Pool slot for each level record id, or -1 while that record is inactive.
   */
  public static short[] actorSlots;
  /**
   * Map cell masks per record, computed by encodeTileMask when the map is set up.
   */
  public static long[] actorTileMasks;
  public static Actor[] actors;
  /**
   * Class for the next actor activated without a record (negative id). createActorShell uses it
   * and resets it to -1.
   */
  public static int pendingClassId;
  public static int pressedKeyCode;
  public static int lineSpacing;
  public static int defaultColor;
  public static Image hudImage;
  public static Image barImage;
  public static Image frameOverlay;
  public static int[] hudValues;
  public static Image bannerImage;
  /**
   * Level name banner state: bannerPhase 0 slides in, 1 holds and 2 slides out; bannerOffset is
   * the slide distance in pixels.
   */
  public static boolean bannerActive;
  public static int bannerOffset;
  public static int bannerPhase;
  public static int bannerHold;
  public static String[] levelNames;
  /**
   * Asks the map renderer to redraw the whole viewport on the next updateViewport call. The update
   * paths clear it after each such call.
   */
  public static boolean fullRedraw;
  /**
   * Route playback. routeId picks the route and is -1 when none runs; routeStep is -1 until
   * startRoute runs; routeLeader is the actor whose position drives the camera.
   */
  public static int routeId;
  public static int routeStep;
  public static int routeTick;
  public static int routeActorId;
  public static Actor routeLeader;
  /**
   * Arrival point for a teleport, kept until finishMapLoad places the player in loadMode 2.
   */
  private static int entryX;
  private static int entryY;
  private static int entryFacing;
  private static boolean entryToEvent;
  /**
   * Saved actor values keyed by the string form of encodeKey. They survive map changes until
   * clearSaveData.
   */
  public static Hashtable savedStates;
  public static Image[] uiImages;
  public static Image[] borderImages;
  public static Image statusImage;
  public static Image skillImage;
  public static Image itemImage;
  public static Image mapImage;
  public static Image gemBackground;
  public static Image rsImage;
  public static Image bsImage;
  public static Image numImage;
  public static int equipCount;
  public static int gemCursor;
  public static final int[] gemRect;
  public static boolean paused;
  public static boolean hidden;
  public static int pointerX;
  public static int pointerY;
  private static final short[][] touchRects;
  /**
   * 1-based index of the quest giver. setupQuestPanel reads QuestGroup.groups[questGiverId - 1].
   */
  public static int questGiverId;
  public static QuestGroup questGroup;
  public static QuestGroup activeQuestGroup;
  /**
   * Quest list window: questTop is the first quest shown, questCursor the row within the three
   * shown rows, questCount the group size.
   */
  public static int questTop;
  public static int questCount;
  public static int questCursor;
  /**
   * Quest panel modes. updateQuestPanel checks them in a fixed order, and only the first one set
   * takes input.
   */
  public static boolean askAccept;
  public static int acceptChoice;
  public static boolean alreadyAccepted;
  public static boolean alreadyDone;
  public static boolean showAcceptText;
  public static boolean showCompleteText;
  public static boolean showReward;
  public static int[] rewardRect;
  public static int[] questDetailRect;
  public static int[] questListRect;
  public static String acceptPrompt;
  /**
   * Vertical offset of the scrolling quest detail text, lowered by 2 pixels per frame.
   */
  public static int detailScroll;
  private static Font smallFont;

  /**
   * Sets defaults and allocates the 60-slot actor arrays before any instance exists. It ends by
   * creating the shared resource, fetching the level data singleton and preparing the map buffer,
   * which the constructor then uses.
   */
  static
  {
    fontIndices = new int[] { 0, 1, 2 };
    colorIndices = new int[] { 0, 1, 2 };
    alignIndices = new int[] { 0, 1, 2 };
    replayMode = false;
    gemOverlay = false;
    pauseImage = null;
    blackoutFrames = 0;
    licenseInvalid = false;
    running = true;
    previousLevel = -1;
    currentLevel = 0;
    actors = new Actor[60];
    nextActor = new int[60];
    previousActor = new int[60];
    drawNext = new int[60];
    pendingClassId = -1;
    lineSpacing = 2;
    defaultColor = 16777215;
    hudImage = null;
    barImage = null;
    frameOverlay = null;
    hudValues = new int[12];
    bannerImage = null;
    // One placeholder name for each level id from 0 to 15. drawTopBanner shows
    // levelNames[currentLevel].
    levelNames = new String[] { " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " " };
    fullRedraw = true;
    savedStates = new Hashtable();
    statusImage = null;
    skillImage = null;
    itemImage = null;
    mapImage = null;
    gemCursor = 0;
    gemRect = new int[] { 29, 213, 176, 76 };
    paused = false;
    hidden = false;
    // Each entry: left, top, right, bottom, menu index
    touchRects = new short[][] {
        { 0, 295, 40, 320, 0 },
        { 200, 295, 240, 320, 0 },
        { 80, 91, 160, 116, 0 },
        { 80, 120, 160, 141, 1 },
        { 80, 148, 160, 174, 2 },
        { 80, 178, 160, 198, 3 },
        { 80, 205, 160, 228, 4 },
        { 100, 106, 139, 123, 0 },
        { 98, 130, 142, 143, 1 },
        { 85, 296, 120, 311, 0 },
        { 123, 297, 150, 314, 1 },
        { 11, 94, 42, 210, 0 },
        { 196, 94, 230, 210, 0 },
        { 80, 105, 160, 125, 0 },
        { 80, 126, 160, 146, 1 },
        { 80, 147, 160, 167, 2 },
        { 80, 168, 160, 188, 3 },
        { 10, 190, 45, 211, 0 },
        { 196, 190, 230, 211, 1 } };
    // The quest rectangles use index 1 as x, 2 as y, 3 as width and 4 as height. Index 0 is not
    // read in this class.
    rewardRect = new int[] { 0, -11, 45, 150, 70 };
    questDetailRect = new int[] { 0, 10, 110, 108, 40 };
    // Quest list box centred on the 128 by 160 screen, 12 characters wide and three lines plus 8
    // high, with a minimum of 32. With charWidth 8 and lineHeight 12 it lies at x 16, y 58, and is
    // 96 wide and 44 high.
    questListRect = new int[] { 0, (128 - 12 * GameConfig.charWidth) / 2,
        80 - Math.max(GameConfig.lineHeight * 3 + 8, 32) / 2,
        128 - (128 - 12 * GameConfig.charWidth),
        Math.max(GameConfig.lineHeight * 3 + 8, 32) };
    acceptPrompt = "B\u1ea1n c\u00f3 nh\u1eadn nhi\u1ec7m v\u1ee5 n\u00e0y kh\u00f4ng?";
    sharedResource = SharedResourceFactory.create();
    levelData = LevelData.getInstance();
    MapRenderer.initBuffer();
  }

  /**
   * Loads the corner image once and derives the other three corners with transform codes 6, 5 and
   * 7 of Image.createImage, so one asset serves all four corners. loadGraphicsAssets does the
   * same, and whichever runs first fills the array.
   */
  public static void enterLinkScene()
  {
    if (borderImages == null) {
      borderImages = new Image[4];
    }
    if (borderImages[0] == null) {
      Image image = borderImages[0] = GameUtil.loadImage("border");
      int width = image.getWidth();
      int height = image.getHeight();
      borderImages[1] = Image.createImage(image, 0, 0, width, height, 6);
      borderImages[2] = Image.createImage(image, 0, 0, width, height, 5);
      borderImages[3] = Image.createImage(image, 0, 0, width, height, 7);
    }
    menuIndex = 0;
  }

  /**
   * linkTitles holds pairs: a label, followed by the string passed to platformRequest. menuIndex
   * therefore moves in steps of 2 and stays on label entries.
   */
  public static void updateLinkScene()
  {
    if (KeyState.isPressed(20480)) {
      exitGame = true;
      // exitGame is set first, so the next paint exits the application whether or not the request
      // succeeds.
      try {
        if (menuIndex % 2 == 0) {
          CMIDlet.instance.platformRequest(GameMain.linkTitles[menuIndex + 1]);
        }
      } catch (ConnectionNotFoundException e) {
      }
    }
    // Backing out exits the game when this page was reached from the quit scene, and returns to
    // the title otherwise.
    if (KeyState.isPressed(8192)) {
      if (previousScene == 8) {
        exit();
      } else {
        changeScene(2);
      }
    }
    if (KeyState.isPressed(1)) {
      menuIndex = menuIndex - 2 <= 0 ? 0 : menuIndex - 2;
    }
    if (KeyState.isPressed(2)) {
      // Example: with 6 entries, moving down from 4 would give 6, so the index is held at 4, the
      // last label.
      menuIndex = menuIndex + 2 >= GameMain.linkTitles.length ? GameMain.linkTitles.length - 2 : menuIndex + 2;
    }
  }

  /**
   * Lays out a 120 by 134 box centred on the screen, at x 4 and y 13. It draws a bordered panel,
   * soft key labels below it, a white frame around the list area at the top, the selectable list,
   * and the scrolling link text underneath.
   */
  public static void drawLinkScene(Graphics g)
  {
    // updateLinkScene may set exitGame in this same frame. Drawing then stops, and the next paint
    // exits.
    if (exitGame) {
      return;
    }
    fillScreen(g, 0);
    int width = 120;
    int height = 134;
    int x = 64 - width / 2;
    int y = 80 - height / 2;
    int[] frame = { x + 2, y + 2, x + width - 2, y + 70 };
    GameUtil.fillRectPolygon(g, x, y, width, height, 1614823488);
    PanelRenderer.drawPanelBox(g, x, y, width, height, 1614823488);
    if (borderImages[0] != null) {
      int halfWidth = borderImages[0].getWidth() >> 1;
      int halfHeight = borderImages[0].getHeight() >> 1;
      g.drawImage(borderImages[0], x - halfWidth - 2, y - halfHeight - 2, 20);
      g.drawImage(borderImages[1], x - halfWidth - 2, y + height - halfHeight + 2, 20);
      g.drawImage(borderImages[2], x + width - halfWidth + 2, y - halfHeight - 2, 20);
      g.drawImage(borderImages[3], x + width - halfWidth + 2, y + height - halfHeight + 2, 20);
    }
    GameUtil.drawOutlinedString(g, "Ti\u1ebfp", x, height + y + 3, 36, -1, 1044480);
    if (previousScene == 8) {
      GameUtil.drawOutlinedString(g, "Tho\u00e1t", x + width, height + y + 3, 40, -1, 1044480);
    } else {
      GameUtil.drawOutlinedString(g, "Q.l\u1ea1i", x + width, height + y + 3, 40, -1, 1044480);
    }
    g.setColor(16777215);
    g.drawLine(frame[0], frame[1], frame[2], frame[1]);
    g.drawLine(frame[0], frame[1], frame[0], frame[3]);
    g.drawLine(frame[0], frame[3], frame[2], frame[3]);
    g.drawLine(frame[2], frame[1], frame[2], frame[3]);
    int[] listRect = { x + 5, y, width - 10, 70, y + 35 };
    drawSelectableList(g, GameMain.linkTitles, listRect, -1, 16776960);
    g.setClip(0, 0, 128, 160);
    // With the fixed box this rectangle is {47, 9, 85, 120, 50, 70}. The text starts 47 pixels
    // below y 85, and drawScrollList restarts it once its offset falls below -70.
    int[] scrollRect = { height / 2 - 20, x + 5, height / 2 + y + 5, width, 50, 70 };
    drawScrollList(g, GameMain.linkTexts, scrollRect, 16776960);
  }

  /**
   * Joins the texts into one string and scrolls it up one pixel per frame, using frameCounter as
   * the offset. rect[0] is the restart offset and rect[5] is how far the offset may go negative
   * before the restart; rect[1] to rect[4] are the text rectangle.
   */
  private static void drawScrollList(Graphics g, String[] texts, int[] rect, int color)
  {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < texts.length; i++) {
      buffer.append(texts[i]);
    }
    g.setColor(color);
    frameCounter--;
    if (frameCounter < -rect[5]) {
      frameCounter = rect[0];
    }
    drawWrappedText(g, buffer.toString(), frameCounter, rect, 20);
  }

  /**
   * Wraps text inside rect (x at index 1, y at 2, width at 3, clip height at 4) and draws each
   * line offsetY pixels below its slot. It returns the y just below the last line, which lets
   * callers tell when all the text has scrolled past. Only anchors 17 and 20 draw anything.
   */
  public static int drawWrappedText(Graphics g, String text, int offsetY, int[] rect, int anchor)
  {
    Font font = g.getFont();
    String line = null;
    int lineWidth = 0;
    int x = rect[1];
    int y = rect[2];
    int maxWidth = rect[3];
    // A space ends the line early once the width passes maxWidth minus the width of the string
    // "nhung", so lines tend to break at a space rather than inside a following word.
    int breakWidth = maxWidth - font.stringWidth("nhung");
    int bottom = 0;
    int spacing = 2;
    int start = 0;
    int length = text.length();
    for (int i = 0; i < length; i++) {
      char c = text.charAt(i);
      lineWidth += font.charWidth(c);
      // '|' forces a line break and is not drawn.
      if (c == '|') {
        line = text.substring(start, i);
        start = i + 1;
        lineWidth = 0;
      } else if (lineWidth <= maxWidth && (c != ' ' || lineWidth <= breakWidth)) {
        if (i == text.length() - 1) {
          line = text.substring(start, i + 1);
          lineWidth = 0;
        }
      } else {
        // Stepping i back ends the line before the character that overflowed, so the next line
        // starts with that character.
        i--;
        line = text.substring(start, i + 1);
        lineWidth = 0;
        start = i + 1;
        if (c == ' ') {
          continue;
        }
      }
      if (line != null) {
        // The clip is reset for each line, so lines scrolled above or below the box are cut off at
        // rect.
        g.setClip(rect[1], rect[2], rect[3], rect[4]);
        switch (anchor) {
        case 17:
          x = rect[1] + rect[3] / 2;
          g.drawString(line, x, y + offsetY, anchor);
          break;
        case 20:
          g.drawString(line, x, y + offsetY, anchor);
          break;
        default:
          break;
        }
        y += g.getFont().getHeight() + spacing;
        bottom = y;
        line = null;
      }
    }
    return bottom;
  }

  /**
   * Draws up to three titles, taken from the even entries of items, in 20-pixel rows. The current
   * entry is green (65280) and the others use color. With fewer than three titles the highlight
   * follows menuIndex / 2; otherwise it follows the row that sliceVisible chose.
   */
  private static void drawSelectableList(Graphics g, String[] items, int[] rect, int outline, int color)
  {
    // Here rect is x, y, width, height from index 0, unlike the drawWrappedText rectangles.
    g.setClip(rect[0], rect[1], rect[2], rect[3]);
    g.setFont(GameConfig.fontSmall);
    String[] titles = new String[items.length / 2];
    for (int i = 0; i < titles.length; i++) {
      titles[i] = items[i * 2];
    }
    visibleItems = sliceVisible(menuIndex / 2, titles);
    if (visibleItems.length < 3) {
      for (int i = 0; i < visibleItems.length; i++) {
        if (i == menuIndex / 2) {
          Rect box = new Rect(rect[0] + 15, rect[1] + i * 20 + 10, rect[2] - 30, 20);
          TextRenderer.drawTextInRect(g, visibleItems[i], box, 65280, outline, i);
        } else {
          Rect box = new Rect(rect[0] + 15, rect[1] + i * 20 + 10, rect[2] - 30, 20);
          TextRenderer.drawTextInRect(g, visibleItems[i], box, color, outline, i);
        }
      }
      TextRenderer.setRow(menuIndex / 2);
      return;
    }
    for (int i = 0; i < visibleItems.length; i++) {
      if (i == visibleSelection) {
        Rect box = new Rect(rect[0] + 15, rect[1] + i * 20 + 10, rect[2] - 30, 20);
        TextRenderer.drawTextInRect(g, visibleItems[i], box, 65280, outline, i);
      } else {
        Rect box = new Rect(rect[0] + 15, rect[1] + i * 20 + 10, rect[2] - 30, 20);
        TextRenderer.drawTextInRect(g, visibleItems[i], box, color, outline, i);
      }
    }
    TextRenderer.setRow(visibleSelection);
  }

  /**
   * For lists of three or more, returns a three-entry window starting at first and records in
   * visibleSelection which row holds first. Near the end the window is held on the last three
   * entries: with 5 items and first 3 it shows items 2 to 4 with visibleSelection 1, and with
   * first 4 visibleSelection is 2. Shorter lists are returned unchanged.
   */
  private static String[] sliceVisible(int first, String[] items)
  {
    String[] result;
    if (items.length >= 3) {
      int remaining = items.length - first;
      if (remaining < 3) {
        if (remaining == 2) {
          visibleSelection = 1;
        } else {
          visibleSelection = 2;
        }
        int count = 3;
        result = new String[count];
        for (int i = 0; i < count; i++) {
          result[i] = items[items.length - 3 + i];
        }
        return result;
      }
      visibleSelection = 0;
      result = new String[3];
      for (int i = 0; i < 3; i++) {
        result[i] = items[first + i];
      }
      return result;
    }
    result = items;
    return result;
  }

  /**
   * Reads the about resource as an int count and that many UTF strings for help, then a second
   * count and strings for about. A failure is printed and leaves the arrays as far as they got, or
   * null. loadHelpLines and loadAboutLines read entry 0 of each.
   */
  public void loadResources()
  {
    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(aboutResName));
    try {
      int helpCount = stream.readInt();
      helpTexts = new String[helpCount];
      for (int i = 0; i < helpCount; i++) {
        helpTexts[i] = stream.readUTF();
      }
      int aboutCount = stream.readInt();
      aboutTexts = new String[aboutCount];
      for (int i = 0; i < aboutCount; i++) {
        aboutTexts[i] = stream.readUTF();
      }
      stream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns true if either of two classes, whose names are built from byte arrays, can be loaded,
   * or if the runtime reports exactly 8000000 bytes of total memory. When both this and demo are
   * true, handleMainMenu refuses to start or continue a game.
   */
  public static final boolean isBlockedPlatform()
  {
    boolean result = false;
    try {
      if (!result && Class.forName(new String(new byte[] { 106, 97, 118, 97, 46, 97, 112, 112, 108, 101, 116, 46, 65,
          112, 112, 108, 101, 116 })) != null) {
        result = true;
      }
    } catch (ClassNotFoundException e) {
    }
    try {
      if (!result && Class.forName(new String(new byte[] { 101, 109, 117, 108, 97, 116, 111, 114, 46, 69, 109, 117, 108,
          97, 116, 111, 114 })) != null) {
        result = true;
      }
    } catch (ClassNotFoundException e) {
    }
    // Each later check is skipped once an earlier one has matched.
    if (!result && Runtime.getRuntime().totalMemory() == 8000000L) {
      result = true;
    }
    return result;
  }

  public static final void loadSwitchFlag()
  {
    try {
      DataInputStream stream = new DataInputStream(String.class.getResourceAsStream("switch.bin"));
      if (stream == null) {
        demo = stream.readByte() != 57;
      }
    } catch (Exception e) {
    }
  }

  /**
   * Prepares state in a fixed order: level data is reset and loaded, scene 0 is entered so the
   * logos load, event flags, texts and startup data are set up, and the help and about texts are
   * read. Sound starts off. The frame thread is started before GameMain is created and the shared
   * UI images load.
   */
  public MainCanvas()
  {
    levelData.reset();
    changeScene(0);
    EventFlags.init();
    levelData.clearAll();
    levelData.load();
    new TextRenderer();
    StartupData.init();
    loadResources();
    loadSwitchFlag();
    SoundPlayer.enabled = false;
    instance = this;
    new Thread(this).start();
    new GameMain();
    loadGraphicsAssets();
  }

  /**
   * Switches scenes in three steps: the old scene goes into previousScene and frameCounter is
   * zeroed, the old scene's exit hook runs, then scene is set and the new scene's enter hook runs.
   * Calling it with the current scene runs both hooks again. Scenes without a case have no hook.
   */
  public static void changeScene(int newScene)
  {
    previousScene = scene;
    frameCounter = 0;
    switch (previousScene) {
    case 0:
      exitLogoScene();
      break;
    case 2:
      exitTitleScene();
      break;
    case 3:
      exitLoadingScene();
      break;
    case 4:
      exitGameScene();
      break;
    case 7:
      resetMenuIndex();
      break;
    case 8:
      exitQuitScene();
      break;
    case 10:
      clearList();
      break;
    case 14:
      releaseQuestPanel();
      break;
    case 15:
      releaseTextBox();
      break;
    case 16:
      exitEventScene();
      break;
    case 17:
      exitCameraScene();
      break;
    case 18:
      releaseDialog();
      break;
    case 20:
      releaseGemImage();
      break;
    case 24:
      exitStoreScene();
      break;
    default:
      break;
    }
    scene = newScene;
    switch (newScene) {
    case 0:
      enterLogoScene();
      break;
    case 2:
      enterTitleScene();
      break;
    case 3:
      enterLoadingScene();
      break;
    case 4:
      refreshAnimations();
      break;
    case 7:
      initGameMenuIndex();
      break;
    case 8:
      enterQuitScene();
      break;
    case 9:
      loadHelpLines();
      break;
    case 10:
      loadAboutLines();
      break;
    case 14:
      setupQuestPanel();
      break;
    case 15:
      setupTextBox();
      break;
    case 16:
      enterEventScene();
      break;
    case 17:
      enterCameraScene();
      break;
    case 18:
      setupDialog();
      break;
    case 20:
      loadScrollGem();
      break;
    case 21:
      setMusicIndex();
      break;
    case 27:
      setupTextScene();
      break;
    case 28:
      resetChallengeChoice();
      break;
    case 29:
      enterLinkScene();
      break;
    default:
      break;
    }
    // Turns the map layers on after any scene change.
    MapRenderer.layerEnabled = true;
  }

  /**
   * Loads the three logo images for drawIntroScene. exitLogoScene drops them when the title
   * follows.
   */
  private static void enterLogoScene()
  {
    logo1 = GameUtil.loadImage("logo_1");
    logo2 = GameUtil.loadImage("logo_2");
    logo3 = GameUtil.loadImage("logo_3");
    frameCounter = 0;
  }

  private static void exitLogoScene()
  {
    logo1 = null;
    logo2 = null;
    logo3 = null;
    frameCounter = 0;
  }

  /**
   * Moves to the title once frameCounter passes 30, which is 31 frames or about 1.5 s at the 50 ms
   * frame time.
   */
  private static void updateLogoScene()
  {
    if (++frameCounter > 30) {
      changeScene(2);
    }
  }

  /**
   * Shows logo 1 from frame 0, logo 2 from frame 10 and logo 3 from frame 20, centred on the
   * screen with anchor 3.
   */
  private static void drawIntroScene(Graphics g)
  {
    fillScreen(g, 16777215);
    if (frameCounter >= 20 && logo3 != null) {
      g.drawImage(logo3, 64, 80, 3);
    } else if (frameCounter >= 10 && logo2 != null) {
      g.drawImage(logo2, 64, 80, 3);
    } else if (frameCounter >= 0 && logo1 != null) {
      g.drawImage(logo1, 64, 80, 3);
    }
    // Skip ahead past any logo that failed to load
    if (logo1 == null && frameCounter >= 0) {
      frameCounter += 10;
    }
    if (logo2 == null && frameCounter >= 10) {
      frameCounter += 10;
    }
    if (logo3 == null && frameCounter >= 20) {
      frameCounter += 10;
    }
  }

  /**
   * Clears the inventory, queued messages, trigger state, map marker grids, switches and quest
   * helper state, and resets challengeIndex. Event flag values, quest statuses and saved actor
   * states are left to clearSaveData.
   */
  public static void resetGameState()
  {
    Inventory.reset();
    MessageQueue.messages.removeAllElements();
    Trigger.pendingTarget = 0;
    Trigger.unlockedLevel = 0;
    Monster.bossEnabled = true;
    GameBoard.grids = null;
    // 20 marker slots, matching the loop in finishMapLoad that clears them.
    GameBoard.grids = new int[20][];
    for (int i = 0; i < Trigger.switches.length; i++) {
      Trigger.switches[i] = false;
    }
    levelFresh = true;
    QuestHelper.reset();
    challengeIndex = 0;
  }

  private static void resetChallengeChoice()
  {
    challengeChoice = 0;
  }

  /**
   * Draws the completion lines, the prompt for challengeIndex in red, both options with the
   * current one in markers, and the two description lines starting at index challengeIndex * 2.
   * challengeIndex must be 0 or 1 here.
   */
  private static void drawChallengeScene(Graphics g)
  {
    fillScreen(g, 0);
    g.setColor(16777215);
    int top = 5;
    for (int i = 0; i < completionLines.length; i++) {
      g.drawString(completionLines[i], 64, top + Font.getDefaultFont().getHeight() * i, 17);
    }
    int y = top + Font.getDefaultFont().getHeight() * (completionLines.length + 2);
    g.setColor(16711680);
    g.drawString(challengePrompts[challengeIndex], 64, y - 10, 17);
    int optionY = y + Font.getDefaultFont().getHeight();
    g.setColor(16777215);
    g.drawString(challengeChoice == 0 ? "> C\u00f3 <" : "C\u00f3", 64, optionY + 5, 17);
    g.drawString(challengeChoice == 1 ? "> Kh\u00f4ng <" : "Kh\u00f4ng", 120, optionY + 5 + Font.getDefaultFont().getHeight(),
        17);
    g.setColor(16711680);
    g.drawString(challengeDescriptions[challengeIndex * 2], 64, 130, 33);
    g.drawString(challengeDescriptions[challengeIndex * 2 + 1], 64, 130 + Font.getDefaultFont().getHeight(), 33);
  }

  /**
   * Key mask 1 picks the first option and mask 2 the second; mask 20480 acts on the choice.
   */
  private static void updateChallengeScene()
  {
    if (KeyState.isPressed(1)) {
      challengeChoice = 0;
    }
    if (KeyState.isPressed(2)) {
      challengeChoice = 1;
    }
    if (KeyState.isPressed(20480)) {
      if (challengeChoice == 1) {
        // Declining drops every level resource and returns to the title.
        releaseResources(true);
        changeScene(2);
      } else {
        // Accepting moves on to the next challenge, wipes saved progress and teleports to level 2
        // at tile 21, 13. With 16-pixel tiles its centre is pixel 344, 216, and the teleport
        // passes through the loading scene.
        challengeIndex++;
        clearSaveData();
        teleport(2, 21 * 16 + 8, 13 * 16 + 8, player.getFacing(), false);
        Camera.boundsEnabled = false;
      }
      return;
    }
  }

  /**
   * Starts story storyIndex just below the screen. panelFlags[15] = 1 is set back to 0 on every
   * exit path of updateTextScene.
   */
  private static void setupTextScene()
  {
    storyText = storyTexts[storyIndex];
    storyScrollY = 160;
    storyColor = -16777216;
    PanelRenderer.panelFlags[15] = 1;
  }

  /**
   * The story ends on key mask 8192, or once drawTextScene reports that the text has scrolled
   * fully above the screen; storyBottom is reset for the next story.
   */
  private static void updateTextScene()
  {
    if (KeyState.isPressed(8192) || storyBottom < 0) {
      storyBottom = 0;
      // The opening story starts a fresh game: progress is wiped and level 0 is loaded in mode 0.
      if (storyIndex == 0) {
        clearSaveData();
        resetGameState();
        loadMode = 0;
        loadMap(0);
        overwriteConfirm = false;
        dialogImage = null;
        PanelRenderer.panelFlags[15] = 0;
      } else {
        // After a later story the player returns to the title at challengeIndex 2, and sees the
        // challenge prompt otherwise.
        if (challengeIndex == 2) {
          releaseResources(true);
          PanelRenderer.panelFlags[15] = 0;
          changeScene(2);
          return;
        }
        changeScene(28);
        PanelRenderer.panelFlags[15] = 0;
        dialogImage = null;
        countdownActive = false;
      }
    }
  }

  /**
   * Draws storyText one character at a time inside the top 130 rows. A line wraps at '|', past 130
   * minus the width of 'W', or at a space past 130 minus the width of "nhung". The text then moves
   * up 2 pixels, and storyBottom records the y below its last line.
   */
  private static void drawTextScene(Graphics g)
  {
    fillScreen(g, 0);
    g.setColor(16777215);
    int x = 2;
    int y = storyScrollY;
    g.setClip(0, 0, 128, 130);
    int length = storyText.length();
    Font font = Font.getDefaultFont();
    int maxX = 130 - font.charWidth('W');
    int breakX = 130 - font.stringWidth("nhung");
    for (int i = 0; i < length; i++) {
      char c = storyText.charAt(i);
      if (c != '|') {
        g.drawChar(c, x, y, 0);
        x += font.charWidth(c);
        if (x <= maxX && (c != ' ' || x <= breakX)) {
          continue;
        }
      }
      x = 2;
      y += Font.getDefaultFont().getHeight();
    }
    storyScrollY -= 2;
    storyBottom = y;
    g.setClip(0, 0, 128, 160);
    g.drawString("K\u1ebft th\u00fac", 128, 160, 40);
    PanelRenderer.drawPanelFrame(g);
  }

  /**
   * Puts the cursor on continue when a save exists, clears any countdown left over from a
   * challenge, loads the title image and closes open panels.
   */
  private static void enterTitleScene()
  {
    endCountdown = 0;
    countdownPaused = false;
    countdownActive = false;
    menuIndex = SaveStore.isSaved() ? 1 : 0;
    titleSlide = 128;
    titleImage = GameUtil.loadImage("fengmian");
    PanelRenderer.closeAllPanels();
    PanelRenderer.panelFlags[15] = 1;
  }

  private static void exitTitleScene()
  {
    titleImage = null;
    menuIndex = 0;
  }

  private static void updateTitleInput()
  {
    selectMenuItem(mainMenus.length);
    handleMainMenu(menuIndex);
  }

  private static void drawTitleScene(Graphics g)
  {
    fillScreen(g, 0);
    g.drawImage(titleImage, 0, 0, 0);
    PanelRenderer.drawPanelFrame(g);
    g.setColor(16764672);
    GameUtil.drawOutlinedString(g, "<< " + mainMenus[menuIndex] + " >>", 64, 140, 33, 16777215, 10441728);
    if (noSaveNotice) {
      GameUtil.drawDialog(g, noSaveText, null, null, 240895, 0);
    }
    if (overwriteConfirm) {
      GameUtil.drawDialog(g, overwriteText, "Ok", "H\u1ee7y", 13686171, 0);
    }
  }

  /**
   * Moves menuIndex back on up or left (mask 5) or forward on down or right (mask 10), with
   * wraparound over count entries. Returns true only for the move back.
   */
  public static boolean selectMenuItem(int count)
  {
    if (KeyState.isPressed(5)) {
      if (menuIndex == 0) {
        menuIndex = count - 1;
      } else {
        menuIndex--;
      }
      // On levels 12 and 13 the in-game menu hides entry 0, so moving back onto it wraps to the
      // last entry, and moving forward onto it skips to entry 1 below.
      if (scene == 7 && (currentLevel == 12 || currentLevel == 13) && menuIndex == 0) {
        menuIndex = count - 1;
      }
      // On the title scene empty labels are skipped. Moving back from entry 4 passes the empty
      // entries 3 and 2 and stops at 1; moving forward from 1 stops at 4.
      while (scene == 2 && mainMenus[menuIndex].equals("")) {
        menuIndex--;
      }
      return true;
    }
    if (KeyState.isPressed(10)) {
      if (menuIndex == count - 1) {
        menuIndex = 0;
      } else {
        menuIndex++;
      }
      if (scene == 7 && (currentLevel == 12 || currentLevel == 13) && menuIndex == 0) {
        menuIndex = 1;
      }
      while (scene == 2 && mainMenus[menuIndex].equals("")) {
        menuIndex++;
      }
    }
    return false;
  }

  /**
   * Dialogs come first: the missing-save notice closes on any key, and the overwrite prompt either
   * wipes the stored save and plays the opening story (mask 20480) or closes (mask 8192).
   * Otherwise key mask 20480 runs the entry at item.
   */
  public static void handleMainMenu(int item)
  {
    if (noSaveNotice) {
      if (KeyState.anyPressed()) {
        noSaveNotice = false;
      }
      return;
    }
    if (overwriteConfirm) {
      if (KeyState.isPressed(20480)) {
        resetGameState();
        SaveStore.clear();
        storyIndex = 0;
        changeScene(27);
      } else if (KeyState.isPressed(8192)) {
        overwriteConfirm = false;
      }
      return;
    }
    if (KeyState.isPressed(20480)) {
      // New game and continue are refused when isBlockedPlatform and demo are both true.
      if ((item == 0 || item == 1) && isBlockedPlatform() && demo) {
        return;
      }
      switch (item) {
      case 0:
        // A new game wipes progress in memory first. The stored save is cleared only after the
        // overwrite prompt is confirmed.
        clearSaveData();
        resetGameState();
        dialogImage = null;
        PanelRenderer.panelFlags[15] = 0;
        if (SaveStore.isSaved()) {
          overwriteConfirm = true;
        } else {
          storyIndex = 0;
          changeScene(27);
          GameMain.purchase((byte) 3, true);
        }
        return;
      case 1:
        resetGameState();
        // Continue needs a stored save; without one, the notice is shown instead.
        if (SaveStore.load(SaveStore.STORE_NAME, 1)) {
          loadMode = 1;
          loadMap(currentLevel);
        } else {
          noSaveNotice = true;
        }
        return;
      // Entries 2 and 3 have empty labels, which selectMenuItem skips on this scene.
      case 2:
        openMenuLink();
        break;
      case 3:
        changeScene(29);
        break;
      case 4:
        changeScene(9);
        break;
      case 5:
        changeScene(10);
        break;
      case 6:
        changeScene(8);
        break;
      default:
        break;
      }
    }
  }

  /**
   * Clearing running ends the frame loop, which then calls exit. The platform request follows 300
   * ms later, and any failure is ignored.
   */
  private static void openMenuLink()
  {
    running = false;
    try {
      Thread.sleep(300L);
      CMIDlet.instance.platformRequest(GameMain.urls[2]);
    } catch (Exception e) {
    }
  }

  private static void enterQuitScene()
  {
  }

  private static void exitQuitScene()
  {
  }

  /**
   * Confirming from the in-game menu (scene 7) first drops level resources. Then the link scene
   * follows when GameMain.linksOnExit is set; otherwise exitGame makes the next paint exit and,
   * unless skipExitLink is set, the frame loop is stopped and a platform request is made.
   */
  private static void updateQuitScene()
  {
    if (KeyState.isPressed(20480)) {
      if (previousScene == 7) {
        releaseResources(true);
      }
      if (GameMain.linksOnExit) {
        changeScene(29);
      } else {
        exitGame = true;
        if (!skipExitLink) {
          running = false;
          try {
            Thread.sleep(200L);
            CMIDlet.instance.platformRequest(GameMain.urls[6]);
          } catch (Exception e) {
          }
        }
      }
    } else if (KeyState.isPressed(8192)) {
      // Backing out returns to the scene that opened the quit prompt.
      changeScene(previousScene);
    }
  }

  private static void drawQuitScene(Graphics g)
  {
    fillScreen(g, 0);
    GameUtil.drawOutlinedString(g, "B\u1ea1n c\u00f3 mu\u1ed1n tho\u00e1t kh\u1ecfi tr\u00f2 ch\u01a1i kh\u00f4ng?", 64, 80, 33,
        240895, -1);
    drawFrameBorders(g, 20);
    drawSoftKeys(g, "Ok", "Q.l\u1ea1i", 240895, 0);
  }

  /**
   * Draws the left label at the bottom-left and the right label at the bottom-right, one line
   * height plus 3 above the bottom edge. Null labels are skipped.
   */
  public static void drawSoftKeys(Graphics g, String left, String right, int color, int outline)
  {
    g.setClip(0, 0, 128, 160);
    if (left != null) {
      GameUtil.drawOutlinedString(g, left, 0, 160 - GameConfig.lineHeight - 3, 20, color, outline);
    }
    if (right != null) {
      GameUtil.drawOutlinedString(g, right, 128, 160 - GameConfig.lineHeight - 3, 24, color, outline);
    }
  }

  public static void fillBand(Graphics g, int color, int y, int height)
  {
    g.setClip(0, y, 128, height);
    g.setColor(color);
    g.fillRect(0, y, 128, height);
    g.setClip(0, 0, 128, 160);
  }

  /**
   * Blacks out bands of the given height at the top and bottom of the 160-pixel screen and lines
   * each inner edge with three rows in three shades.
   */
  public static void drawFrameBorders(Graphics g, int width)
  {
    fillBand(g, 0, 0, width);
    g.setColor(11387335);
    g.drawLine(0, width + 2, 128, width + 2);
    g.setColor(12897486);
    g.drawLine(0, width + 1, 128, width + 1);
    g.setColor(14279397);
    g.drawLine(0, width, 128, width);
    fillBand(g, 0, 160 - width, width);
    g.setColor(11387335);
    g.drawLine(0, 160 - width, 128, 160 - width);
    g.setColor(12897486);
    g.drawLine(0, 160 - width - 1, 128, 160 - width - 1);
    g.setColor(14279397);
    g.drawLine(0, 160 - width - 2, 128, 160 - width - 2);
  }

  private static void startLoader()
  {
    new LoadThread().start();
  }

  /**
   * Converts the view centre (camera origin plus 64, 80) to 8-bit fixed point, then derives a
   * per-frame step of cameraSpeed along the angle to the target and the number of whole steps.
   * Example: a target about 100 pixels away at the default 1280, which is 5 pixels per frame,
   * gives about 20 steps.
   */
  private static void enterCameraScene()
  {
    cameraX = Camera.cameraX + 64 << 8;
    cameraY = Camera.cameraY + 80 << 8;
    int angle = GameUtil.angleOf(cameraTargetX - cameraX, cameraTargetY - cameraY);
    cameraStepX = GameUtil.cosScale(cameraSpeed, angle);
    cameraStepY = GameUtil.sinScale(cameraSpeed, angle);
    if (cameraSpeed <= 0) {
      cameraSpeed = 1280;
    }
    cameraSteps = GameUtil.approxMagnitude(Math.abs(cameraX - cameraTargetX) >> 8, Math.abs(cameraY - cameraTargetY) >> 8)
        / (cameraSpeed >> 8);
  }

  private static void exitCameraScene()
  {
  }

  /**
   * Moves the camera one step per frame and runs a world update. After the last step the event
   * scene 16 takes over again.
   */
  private void updateCameraMove()
  {
    if (cameraSteps == 0) {
      changeScene(16);
      return;
    }
    cameraSteps--;
    cameraX += cameraStepX;
    cameraY += cameraStepY;
    Camera.setTarget(cameraX >> 8, cameraY >> 8);
    updateWorldFrame();
  }

  private void drawCameraScene(Graphics g)
  {
    drawWorld(g);
  }

  /**
   * Prepares the pool for a freshly loaded map: fresh shells are built, every record is marked
   * inactive with its cell mask cached, and the player record is activated first. Camera, panels,
   * input and viewport are then reset. MapRenderer.map must already hold the new map, because
   * encodeTileMask reads its size.
   */
  public static void setupMapActors()
  {
    allocActorPool();
    initActorPool();
    for (int i = 0; i < LevelData.actorCount; i++) {
      actorSlots[i] = -1;
      readActorBounds(i, Actor.tmpBounds);
      actorTileMasks[i] = encodeTileMask(Actor.tmpBounds);
    }
    Actor.sharedCounter = 0;
    Camera.boundsEnabled = false;
    PanelRenderer.closeAllPanels();
    activateActor(playerActorId, true);
    player.onActivate();
    EventFlags.active = false;
    player.syncCamera();
    Camera.updateCamera(false);
    EventFlags.actionCount = 0;
    EventFlags.moveCount = 0;
    fullRedraw = true;
    PanelRenderer.offsetX = 0;
    PanelRenderer.offsetY = 0;
    KeyState.reset();
    mapRenderer.updateViewport(Camera.cameraX, Camera.cameraY, fullRedraw);
    System.gc();
    MenuScreen.player = player;
  }

  /**
   * Runs only on level 0. It adds three entries of category 0, calls equipItem(0) three times,
   * adds stacks of 3 of two category 1 entries and sets gold to 500.
   */
  public static void setupStartInventory()
  {
    if (currentLevel == 0) {
      Inventory.addItem(0, 0, 1);
      Inventory.addItem(0, 18, 1);
      Inventory.addItem(0, 22, 1);
      Inventory.equipItem(0);
      Inventory.equipItem(0);
      Inventory.equipItem(0);
      Inventory.addItem(1, 0, 3);
      Inventory.addItem(1, 3, 3);
      player.gold = 500;
    }
  }

  /**
   * Runs when the loading scene ends, with the map, animations and level data already loaded;
   * loadMode selects a new game, a restore or a teleport arrival. Afterwards every event flag of
   * type 2 is zeroed, panels and input are reset and the game is written to the store, so every
   * map change saves.
   */
  public static void finishMapLoad()
  {
    startBanner();
    switch (loadMode) {
    case 0:
      changeScene(4);
      // A new game clears the marker grids before the level loads, so markers from an earlier game
      // are not kept.
      for (int i = 0; i < GameBoard.grids.length; i++) {
        GameBoard.grids[i] = null;
      }
      GameBoard.loadLevel(currentLevel);
      setupMapActors();
      player.initNewGame();
      setupStartInventory();
      Monster.bossEnabled = true;
      Trigger.unlockedLevel = 0;
      Trigger.pendingTarget = 0;
      for (int i = 0; i < Trigger.switches.length; i++) {
        Trigger.switches[i] = false;
      }
      levelFresh = true;
      break;
    case 1:
      GameBoard.loadLevel(currentLevel);
      setupMapActors();
      player.copyFrom(SaveStore.savedPlayer);
      player.playAction(SaveStore.savedAction, false);
      player.posX = SaveStore.savedPlayer.posX;
      player.posY = SaveStore.savedPlayer.posY;
      player.syncCamera();
      Camera.updateCamera(false);
      // restoreSavedStates needs the saved actors to be active, which this actor pass does for
      // records flagged 4 or in view.
      updateActorsLogic();
      restoreSavedStates(currentLevel);
      changeScene(4);
      break;
    case 2:
      GameBoard.loadLevel(currentLevel);
      setupMapActors();
      player.playAction(player.vars[37], false);
      player.setPosition(entryX, entryY);
      player.setAnimation(player.actionFor(entryFacing));
      player.changeAction(0, -1, true);
      updateActorsLogic();
      restoreSavedStates(currentLevel);
      player.syncCamera();
      Camera.updateCamera(false);
      levelFresh = true;
      Monster.bossEnabled = true;
      // A teleport that continues an event returns to the event scene instead of the map scene.
      if (entryToEvent) {
        changeScene(16);
        break;
      }
      changeScene(4);
      break;
    default:
      break;
    }
    Inventory.recalcStats();
    for (int i = 0; i < EventFlags.values.length; i++) {
      if (EventFlags.types[i] == 2) {
        EventFlags.values[i] = 0;
      }
    }
    PanelRenderer.setState(1, 1);
    KeyState.reset();
    Camera.updateCamera(false);
    PanelRenderer.closeAllPanels();
    SaveStore.save(SaveStore.STORE_NAME, 1);
    // Levels up to 11 keep unlockedLevel at least currentLevel - 3: arriving on level 7 with
    // unlockedLevel 2 raises it to 4.
    if (currentLevel <= 11) {
      Trigger.unlockedLevel = Trigger.unlockedLevel < currentLevel - 3 ? currentLevel - 3 : Trigger.unlockedLevel;
    }
  }

  /**
   * Resets both counters, loads the loading image, starts the loader thread, picks a tip pair and
   * sets Trigger.enabled to false.
   */
  private static void enterLoadingScene()
  {
    loadStep = 0;
    loadProgress = 0;
    loadingImage = GameUtil.loadImage("Loading");
    startLoader();
    tipIndex = GameUtil.randomRange(0, tips.length / 2 - 1);
    Trigger.enabled = false;
  }

  private static void exitLoadingScene()
  {
    PanelRenderer.clearCache();
    loadingImage = null;
  }

  /**
   * The load completes only when loadProgress has counted to 100 and loadStep has reached 100, so
   * even a fast load shows this screen for 100 frames (5 s at 50 ms).
   */
  private static void updateLoadingScene()
  {
    loadProgress++;
    loadProgress = Math.min(100, loadProgress);
    if (loadProgress >= 100 && loadStep >= 100) {
      loadProgress = 0;
      finishMapLoad();
    }
    if (GameMain.mapUnlocked[currentLevel]) {
      GameBoard.revealAll();
    }
  }

  private static void drawLoadingScene(Graphics g)
  {
    fillScreen(g, 0);
    GameUtil.drawOutlinedString(g, "Loading " + loadProgress + "%", 64, 150, 33, 16764672, 9262607);
  }

  private static void drawLoading(Graphics g)
  {
    drawLoadingScene(g);
  }

  /**
   * Draws text in lines no wider than width minus the width of 'W', or ending at a space once past
   * width minus the width of "nhung". y advances by the font height per line, and the method
   * returns the y below the last line. The character that crosses the limit stays on the line it
   * ends.
   */
  public static int drawWrapperString(Graphics g, String text, int anchor, int x, int y, int width)
  {
    Font font = g.getFont();
    int start = 0;
    int last = text.length() - 1;
    int lineWidth = 0;
    int breakWidth = width - font.stringWidth("nhung");
    int maxWidth = width - font.charWidth('W');
    for (int i = 0; i <= last; i++) {
      char c = text.charAt(i);
      lineWidth += font.charWidth(c);
      if (lineWidth > maxWidth || c == ' ' && lineWidth > breakWidth || i == last) {
        g.drawSubstring(text, start, i - start + 1, x, y, anchor);
        y += font.getHeight();
        lineWidth = 0;
        start = i + 1;
      }
    }
    return y;
  }

  /**
   * Wraps the first help text to 98 pixels only when textLines is empty. Leaving the about scene
   * clears it, so help is wrapped again after about has been shown.
   */
  public static void loadHelpLines()
  {
    if (textLines == null) {
      textLines = GameUtil.wrapText(helpTexts[0], GameConfig.fontSmall, 98);
    }
    pageIndex = 0;
  }

  /**
   * Key mask 4096 stops the frame loop and makes a platform request, which ends the game as
   * openMenuLink does. Mask 8192 goes back.
   */
  public static void updateHelpScene()
  {
    if (KeyState.isPressed(4096)) {
      running = false;
      try {
        Thread.sleep(300L);
        CMIDlet.instance.platformRequest(GameMain.urls[4]);
      } catch (Exception e) {
      }
    }
    if (KeyState.isPressed(8192)) {
      changeScene(previousScene);
    }
    // Right (mask 8) moves to the next page and left (mask 4) to the previous one. Both stop at
    // the ends.
    if (KeyState.isPressed(8)) {
      if (pageIndex < pageCount - 1) {
        pageIndex++;
      }
    } else if (KeyState.isPressed(4) && pageIndex > 0) {
      pageIndex--;
    }
  }

  public static void drawHelpScene(Graphics g)
  {
    fillScreen(g, 0);
    drawHelpPage(g);
    g.setClip(0, 0, 128, 160);
    g.setColor(16777215);
    if (showHint) {
      g.drawString(GameConfig.hintText, 0, 157, 36);
    }
    g.drawString("Q.l\u1ea1i", 128, 160, 40);
  }

  /**
   * Shows six lines per page, so 13 lines give (13 - 1) / 6 + 1 = 3 pages. An out-of-range
   * pageIndex is folded back, and arrows appear when earlier or later pages exist.
   */
  private static void drawHelpPage(Graphics g)
  {
    pageCount = (textLines.length - 1) / 6 + 1;
    if (pageIndex >= pageCount || pageIndex < 0) {
      pageIndex = (pageIndex + pageCount) % pageCount;
    }
    int first = pageIndex * 6;
    for (int i = 0; i < 6 && first + i < textLines.length; i++) {
      GameUtil.drawOutlinedString(g, textLines[first + i], 64, 20 + (GameConfig.lineHeight + 3) * i, 33, 16764672, -1);
    }
    if (pageIndex != 0) {
      GameUtil.drawOutlinedString(g, "<<", 49, 135, 17, 16764672, -1);
    }
    if (pageIndex != pageCount - 1) {
      GameUtil.drawOutlinedString(g, ">>", 79, 135, 17, 16764672, -1);
    }
  }

  /**
   * Always wraps the first about text again, to 118 pixels.
   */
  public static void loadAboutLines()
  {
    textLines = GameUtil.wrapText(aboutTexts[0], GameConfig.fontSmall, 118);
  }

  public static void clearList()
  {
    textLines = null;
  }

  public static void updateCreditsScene()
  {
    frameCounter++;
    if (KeyState.isPressed(8192)) {
      changeScene(previousScene);
    }
  }

  /**
   * The text scrolls up 2 pixels per frame from the bottom edge and restarts once frameCounter * 2
   * - 160 reaches 20 pixels per line; 10 lines restart at frame 180.
   */
  public static void drawCreditsScene(Graphics g)
  {
    fillScreen(g, 0);
    if (textLines != null) {
      GameUtil.drawLines(textLines, 64, 160 - frameCounter * 2, 16764672, -1, 33);
    }
    if (frameCounter * 2 - 160 >= textLines.length * 20) {
      frameCounter = 0;
    }
    drawSoftKeys(g, "", GameConfig.softKeyLabels[1], 16764672, 0);
  }

  /**
   * Levels 12 and 13 hide entry 0, so the cursor starts on entry 1 there.
   */
  public static void initGameMenuIndex()
  {
    if (currentLevel != 12 && currentLevel != 13) {
      menuIndex = 0;
    } else {
      menuIndex = 1;
    }
  }

  public static void resetMenuIndex()
  {
    menuIndex = 0;
  }

  /**
   * Up and down wrap around the three items: from 0, mask 1 gives (0 + 3 - 1) % 3 = 2.
   */
  public static void updateShopScene()
  {
    if (KeyState.isPressed(1)) {
      shopIndex = (shopIndex + shopItems.length - 1) % shopItems.length;
    }
    if (KeyState.isPressed(2)) {
      shopIndex = (shopIndex + 1) % shopItems.length;
    }
    // The third item calls GameMain.purchase(6) only while the current level's map is locked. Once
    // it is unlocked, the notice scene 31 is shown instead.
    if (KeyState.isPressed(20480)) {
      if (shopIndex == 0) {
        GameMain.purchase((byte) 1, false);
      } else if (shopIndex == 1) {
        GameMain.purchase((byte) 2, false);
      } else if (!GameMain.mapUnlocked[currentLevel]) {
        GameMain.purchase((byte) 6, false);
      } else {
        changeScene(31);
      }
    }
    if (KeyState.isPressed(8192)) {
      changeScene(7);
    }
  }

  /**
   * Draws the world under a tint and panel, draws every item in one colour, then draws the
   * selected item again in white on top.
   */
  public static void drawShopScene(Graphics g)
  {
    drawGameWorld(g);
    g.setClip(0, 0, 128, 160);
    GameUtil.fillRectPolygon(g, 0, 0, 128, 160, 1614823488);
    PanelRenderer.drawPanel(g, -16, -10, 160, 120, Integer.MIN_VALUE, 0);
    for (int i = 0; i < shopItems.length; i++) {
      GameUtil.drawOutlinedString(g, shopItems[i], 64, 53 + (GameConfig.lineHeight + 5) * i, 17, 16764672, 9262607);
    }
    GameUtil.drawOutlinedString(g, shopItems[shopIndex], 64, 53 + (GameConfig.lineHeight + 5) * shopIndex, 17, 16777215, 10441728);
    g.drawString("Ok", 0, 160, 36);
    g.drawString("Q.l\u1ea1i", 128, 160, 40);
  }

  /**
   * Entry 0 calls GameMain.purchase(6) while the map is locked and otherwise shows scene 31; entry
   * 1 resumes; entry 2 opens help; entry 3 drops level resources and returns to the title.
   * Resuming returns to previousScene only when that was the map scene 4 or the event scene 16,
   * and goes to 4 otherwise.
   */
  public static void updateGameMenuScene()
  {
    selectMenuItem(gameMenus.length);
    if (KeyState.isPressed(20480)) {
      switch (menuIndex) {
      case 0:
        if (!GameMain.mapUnlocked[currentLevel]) {
          GameMain.purchase((byte) 6, false);
          break;
        }
        changeScene(31);
        break;
      case 1:
        if (previousScene != 4 && previousScene != 16) {
          changeScene(4);
          break;
        }
        changeScene(previousScene);
        break;
      case 2:
        changeScene(9);
        break;
      case 3:
        releaseResources(true);
        changeScene(2);
        break;
      default:
        break;
      }
    } else if (KeyState.isPressed(8192)) {
      changeScene(4);
    }
  }

  /**
   * On levels 12 and 13 entry 0 is not drawn, and a cursor of 0 is shown on entry 1.
   */
  public static void drawGameMenuScene(Graphics g)
  {
    drawGameWorld(g);
    g.setClip(0, 0, 128, 160);
    GameUtil.fillRectPolygon(g, 0, 0, 128, 160, 1614823488);
    PanelRenderer.drawPanel(g, -16, -10, 160, 220, Integer.MIN_VALUE, 0);
    if (currentLevel != 12 && currentLevel != 13) {
      for (int i = 0; i < gameMenus.length; i++) {
        GameUtil.drawOutlinedString(g, gameMenus[i], 64, 53 + (GameConfig.lineHeight + 5) * i, 17, 16764672, 9262607);
      }
      GameUtil.drawOutlinedString(g, gameMenus[menuIndex], 64, 53 + (GameConfig.lineHeight + 5) * menuIndex, 17, 16777215, 10441728);
      return;
    }
    for (int i = 1; i < gameMenus.length; i++) {
      GameUtil.drawOutlinedString(g, gameMenus[i], 64, 53 + (GameConfig.lineHeight + 5) * i, 17, 16764672, 9262607);
    }
    if (menuIndex == 0) {
      GameUtil.drawOutlinedString(g, gameMenus[1], 64, 53 + (GameConfig.lineHeight + 5) * 1, 17, 16777215, 10441728);
    } else {
      GameUtil.drawOutlinedString(g, gameMenus[menuIndex], 64, 53 + (GameConfig.lineHeight + 5) * menuIndex, 17, 16777215, 10441728);
    }
  }

  private static void updateMapBoughtScene()
  {
    if (KeyState.isPressed(8192)) {
      changeScene(previousScene);
    }
  }

  private static void drawMapBoughtScene(Graphics g)
  {
    drawGameWorld(g);
    g.setClip(0, 0, 128, 160);
    GameUtil.fillRectPolygon(g, 0, 0, 128, 160, 1614823488);
    PanelRenderer.drawPanel(g, 5, 50, 118, 76, Integer.MIN_VALUE, 0);
    GameUtil.drawOutlinedString(g, "\u0110\u00e3 mua th\u0103m d\u00f2 b\u1ea3n \u0111\u1ed3!", 64, 80, 17, 16777215, 10441728);
    g.drawString("Q.l\u1ea1i", 128, 157, 40);
  }

  private static void updateDeadScene()
  {
    if (KeyState.anyPressed()) {
      changeScene(2);
    }
  }

  private static void drawDeadScene(Graphics g)
  {
    fillScreen(g, 0);
    GameUtil.drawOutlinedString(g, "B\u1ea1n \u0111\u00e3 t\u1eed vong", 64, 80, 33, 16764672, 9262607);
  }

  private static void setMusicIndex()
  {
    if (SoundPlayer.enabled) {
      menuIndex = 0;
    } else {
      menuIndex = 1;
    }
  }

  /**
   * Entry 0 turns sound on and starts track 0; any other entry turns it off. Either way the
   * previous scene resumes.
   */
  private static void updateMusicScene()
  {
    selectMenuItem(SoundMenu.labels.length);
    if (KeyState.isPressed(20480)) {
      if (menuIndex == 0) {
        SoundPlayer.enabled = true;
        SoundPlayer.play(0);
      } else {
        SoundPlayer.enabled = false;
        SoundPlayer.stop();
      }
      changeScene(previousScene);
    } else if (KeyState.isPressed(8192)) {
      changeScene(previousScene);
    }
  }

  private static void drawMusicScene(Graphics g)
  {
    fillScreen(g, 0);
    for (int i = 0; i < SoundMenu.labels.length; i++) {
      GameUtil.drawOutlinedString(g, SoundMenu.labels[i], 64, 53 + (GameConfig.lineHeight + 5) * i, 17, 16764672, -1);
    }
    GameUtil.drawOutlinedString(g, SoundMenu.labels[menuIndex], 64, 53 + (GameConfig.lineHeight + 5) * menuIndex, 17, 16777215, 10441728);
    drawSoftKeys(g, "Ok", "H\u1ee7y", 16764672, -1);
  }

  /**
   * Turns sound off and moves to the title on its first frame. If no save exists, the title cursor
   * goes to entry 0.
   */
  private static void updateSoundPrompt()
  {
    soundPromptImage = null;
    yesImage = null;
    noImage = null;
    SoundPlayer.enabled = false;
    changeScene(2);
    if (!SaveStore.isSaved()) {
      menuIndex = 0;
    }
  }

  /**
   * Loads the prompt images the first time it draws and keeps them until updateSoundPrompt drops
   * them.
   */
  private static void drawSoundPrompt(Graphics g)
  {
    fillScreen(g, 0);
    if (soundPromptImage == null) {
      soundPromptImage = GameUtil.loadImage("ifm");
      yesImage = GameUtil.loadImage("Yes");
      noImage = GameUtil.loadImage("no");
    }
    g.setColor(16764672);
    g.drawImage(soundPromptImage, 64, 80, 3);
    g.drawString("C\u00f3 b\u1eadt \u00e2m thanh hay kh\u00f4ng?", 64, 80 + soundPromptImage.getHeight() / 2 + 10, 17);
    g.drawImage(yesImage, 0, 160, 36);
    g.drawImage(noImage, 128, 160, 40);
  }

  public static void refreshAnimations()
  {
    AnimationSet.refresh(LevelData.spriteSheets);
  }

  private static void exitGameScene()
  {
  }

  /**
   * inRoute is sampled before the update, so checkRouteSkip sees whether a route was running when
   * the frame began, even if this update ends it.
   */
  private static void updateWorld()
  {
    boolean inRoute = routeId >= 0;
    updateWorldFrame();
    if (PlayerData.purchaseRequested) {
      GameMain.purchase((byte) 0, false);
    }
    checkRouteSkip(inRoute);
  }

  /**
   * Opens the in-game menu on mask 4096, or the gem screen on mask 8192, only while
   * player.vars[0], the value drawHealthBar shows, is above zero. Mask 16 opens the board scene
   * 26.
   */
  private static void updateGameScene()
  {
    updateWorld();
    if (KeyState.isPressed(4096) && player.vars[0] > 0) {
      changeScene(7);
    } else if (KeyState.isPressed(8192) && player.vars[0] > 0) {
      changeScene(20);
      MenuScreen.changeState(0);
    } else if (KeyState.isPressed(16)) {
      changeScene(26);
    }
    // Takes the player to the waypoint's destination, then clears the request and input.
    if (Trigger.teleportRequested) {
      Camera.boundsEnabled = false;
      // Waypoint n leads to level n + 3 at the centre of tile teleportTiles[2n], teleportTiles[2n
      // + 1]; tile 5, 7 becomes pixel 88, 120.
      int level = Trigger.pendingTarget + 3;
      int tileX = Trigger.teleportTiles[Trigger.pendingTarget * 2];
      int tileY = Trigger.teleportTiles[Trigger.pendingTarget * 2 + 1];
      short x = (short) (tileX * 16 + 8);
      short y = (short) (tileY * 16 + 8);
      KeyState.reset();
      Trigger.teleportRequested = false;
      teleport(level, x, y, player.getFacing(), false);
    }
  }

  /**
   * Loads the system and menu images on the first draw and keeps them afterwards.
   */
  private static void drawGameScene(Graphics g)
  {
    drawWorld(g);
    if (systemImage == null) {
      systemImage = GameUtil.loadImage("system");
    }
    if (menuImage == null) {
      menuImage = GameUtil.loadImage("menu");
    }
    g.drawImage(systemImage, 0, 160, 36);
  }

  /**
   * Formats milliseconds as hours, minutes and seconds, leaving out zero hours and minutes.
   * 3725000 gives 1 hour, 2 minutes and 5 seconds, and 5000 gives only 5 seconds; each number is
   * followed directly by its unit word.
   */
  private static String formatTime(long millis)
  {
    String text = "";
    long seconds = millis / 1000L;
    if (seconds / 3600L > 0L) {
      text = text + seconds / 3600L + " gi\u1edd";
      seconds %= 3600L;
    }
    if (seconds / 60L > 0L) {
      text = text + seconds / 60L + " ph\u00fat";
      seconds %= 60L;
    }
    return text + seconds + " gi\u00e2y";
  }

  /**
   * Red bar 60 pixels wide at full value: vars[0] of 30 against vars[1] of 120 gives 30 * 60 / 120
   * = 15 pixels. vars[1] must not be zero.
   */
  private static void drawHealthBar(Graphics g)
  {
    int x = 5;
    int y = 10;
    int width = 60;
    int height = 8;
    g.setColor(16711680);
    g.fillRect(x, y, player.vars[0] * width / player.vars[1], height);
  }

  /**
   * Draws the frame that the world scenes share: the map and actors, the optional gem overlay, the
   * panel frame, queued messages and the overlay, then the challenge countdown and the charge bar.
   */
  public static final void drawWorld(Graphics g)
  {
    fillScreen(g, 0);
    PanelRenderer.update();
    drawGameWorld(g);
    if (gemOverlay) {
      drawGemScene(g);
      refreshAnimations();
      g.setClip(0, 0, 128, 160);
    }
    PanelRenderer.drawPanelFrame(g);
    MessageQueue.draw(g);
    PanelRenderer.drawOverlay(g);
    // The countdown is ticked here while drawing, 50 ms per frame to match the frame time. When it
    // drops below zero, scene 23 follows.
    if (countdownActive) {
      g.setClip(0, 0, 128, 160);
      g.setColor(16777215);
      g.drawString(formatTime(endCountdown), 64, 60, 33);
      if (!countdownPaused) {
        endCountdown -= 50;
      }
      if (endCountdown < 0) {
        countdownActive = false;
        changeScene(23);
      }
    }
    // The charge bar sits 24 pixels left of and 65 pixels above the player's screen position.
    // chargeValue 15 fills all 40 pixels, and 6 fills 16.
    if (PlayerData.showChargeBar) {
      int x = (player.posX >> 8) - Camera.viewRect[0];
      int y = (player.posY >> 8) - Camera.viewRect[1];
      x -= 24;
      y -= 65;
      g.setColor(15263865);
      g.drawRoundRect(x, y, 41, 5, 2, 2);
      g.setColor(16711680);
      g.fillRect(x + 1, y + 1, 40, 4);
      g.setColor(16777215);
      g.fillRect(x + 1, y + 1, 40 * PlayerData.chargeValue / 15, 4);
    }
  }

  /**
   * Like updateWorldFrame, but advanceRoute is called directly and a skip request is checked.
   */
  private void updateRouteScene()
  {
    boolean inRoute = routeId >= 0;
    updateActorsLogic();
    advanceRoute();
    checkRouteSkip(inRoute);
    mapRenderer.updateViewport(Camera.cameraX, Camera.cameraY, fullRedraw);
    fullRedraw = false;
  }

  private void drawRouteScene(Graphics g)
  {
    drawWorld(g);
  }

  /**
   * Loads choice dialog choiceId and shows three options at once when there are at least three,
   * two otherwise. It opens the question panel at the bottom (10, 110, 108 by 40) and the options
   * box above the centre. drawDialogLines draws visibleChoices rows, so a choice needs at least
   * two options.
   */
  private static void setupDialog()
  {
    choiceText = LevelData.choiceTexts[choiceId];
    choiceSigns = LevelData.choiceSigns[choiceId];
    choiceOptions = LevelData.choiceOptions[choiceId];
    choiceData = LevelData.choiceData[choiceId];
    textStart = 0;
    textEnd = choiceText.length();
    if (choiceOptions.length >= 3) {
      setChoiceState((byte) 3, (byte) choiceOptions.length);
    } else {
      setChoiceState((byte) 2, (byte) choiceOptions.length);
    }
    int width = 108;
    int height = 40;
    int x = 10;
    int y = 160 - height - 10;
    PanelRenderer.choicePanel = PanelRenderer.openPanel(x, y, width, height, 6, PanelRenderer.defaultStyle, 3);
    textRect = new int[] { 0, x, y, width, height };
    int boxWidth = 78;
    int boxHeight = Math.max(screenGraphics.getFont().getHeight() * 3 + 8, 32) - 10;
    int boxX = 20;
    int boxY = 80 - boxHeight / 2 - 20;
    PanelRenderer.secondaryPanel = PanelRenderer.openPanel(boxX, boxY, boxWidth, boxHeight, 6, PanelRenderer.defaultStyle, 3);
    choiceRect = new int[] { 0, boxX, boxY, boxWidth, boxHeight };
    KeyState.reset();
    choiceIndex = 0;
  }

  private static void releaseDialog()
  {
    KeyState.reset();
    PanelRenderer.removePanel(PanelRenderer.choicePanel);
    PanelRenderer.removePanel(PanelRenderer.secondaryPanel);
  }

  private static void setChoiceState(byte visible, byte count)
  {
    visibleChoices = visible;
    choiceCount = count;
    choiceIndex = 0;
    choiceScroll = 0;
  }

  /**
   * Moves the option cursor with wraparound and scrolls the visible window when the cursor leaves
   * it. Right (mask 8) pages the question text. Confirming stores the picked index in
   * choiceResults and resumes the event.
   */
  private static void updateDialog()
  {
    // Actors keep animating, and input waits until the panels have opened.
    updateActors();
    if (!PanelRenderer.ready) {
      return;
    }
    if (KeyState.isPressed(1)) {
      choiceIndex--;
      if (choiceIndex < choiceScroll) {
        choiceScroll--;
      }
      if (choiceIndex == -1) {
        choiceIndex = choiceOptions.length - 1;
        choiceScroll = (byte) (choiceCount - visibleChoices);
      }
      KeyState.reset();
    } else if (KeyState.isPressed(2)) {
      choiceIndex++;
      // Example with 5 options, 3 visible: moving down from 2 to 3 scrolls the window to 1 to 3,
      // from 3 to 4 scrolls it to 2 to 4, and from 4 wraps to 0 with the window reset.
      if (choiceIndex >= visibleChoices && choiceIndex <= choiceCount && choiceScroll + visibleChoices < choiceCount) {
        choiceScroll++;
      }
      if (choiceIndex == choiceOptions.length) {
        choiceIndex = 0;
        choiceScroll = 0;
      }
      KeyState.reset();
    }
    if (KeyState.isPressed(8)) {
      if (textEnd == choiceText.length()) {
        textStart = 0;
        textEnd = choiceText.length();
      } else {
        previousTextStart = textStart;
        textStart = textEnd;
        textEnd = choiceText.length();
      }
      KeyState.reset();
    }
    // The chosen index is stored before the event scene resumes, so the script can read it from
    // choiceResults.
    if (KeyState.isPressed(16384) && choiceIndex != -1) {
      LevelData.choiceResults[choiceId] = choiceIndex;
      changeScene(16);
      KeyState.reset();
    }
  }

  private static void drawDialog(Graphics g)
  {
    drawWorld(g);
    if (PanelRenderer.ready) {
      drawDialogText(g, choiceText, choiceSigns, 4, textRect, 65535);
      drawDialogLines(g, choiceRect, 16777215, 0);
    }
  }

  /**
   * Draws the visible window of options one line height apart, starting 3 pixels below the box
   * top, with the current option in cyan.
   */
  private static void drawDialogLines(Graphics g, int[] rect, int color, int outline)
  {
    int x = rect[1];
    int y = rect[2] + 3;
    int width = rect[3];
    int lineHeight = GameConfig.lineHeight;
    for (int i = choiceScroll; i < visibleChoices + choiceScroll; i++) {
      if (choiceIndex == i) {
        GameUtil.drawScrollingText(g, choiceOptions[i], x, y + lineHeight * (i - choiceScroll), width, GameConfig.lineHeight, 65535, outline);
      } else {
        GameUtil.drawScrollingText(g, choiceOptions[i], x, y + lineHeight * (i - choiceScroll), width, GameConfig.lineHeight, color, outline);
      }
    }
  }

  /**
   * Draws text from textStart to textEnd one character at a time. It wraps only when a character
   * would cross the right edge or a newline sign comes, and ends the page after maxLines wraps.
   * Sign type 2 switches colour and font to a text style, type 3 goes back to style 0, and type 0
   * forces a new line.
   */
  private static void drawDialogText(Graphics g, String text, short[] signs, int maxLines, int[] rect, int outline)
  {
    int x = rect[1];
    int y = rect[2] + 3;
    int lines = 0;
    g.setColor(textColor);
    g.setFont(GameConfig.fontSmall);
    for (int i = textStart; i < textEnd; i++) {
      int newLine = 0;
      int offset = 0;
      // Signs are stored as triples: position, type, argument
      for (int j = 0; j < signs.length / 3; j++) {
        if (i == signs[offset + 0]) {
          switch (signs[offset + 1]) {
          case 0:
            newLine = 1;
            break;
          case 1:
            break;
          case 2: {
            short style = signs[offset + 2];
            g.setColor(signColor(style));
            g.setFont(signFont(style));
            break;
          }
          case 3:
            g.setColor(signColor(0));
            g.setFont(signFont(0));
            break;
          default:
            System.out.println(new StringBuffer("matchDialogSign():no match the dialog text sign = ")
                .append(signs[j + 1]).toString());
            break;
          }
        }
        offset += 3;
      }
      char c = text.charAt(i);
      if (newLine != 0 || x + g.getFont().charWidth(c) > rect[1] + rect[3]) {
        lines++;
        x = rect[1];
        y += GameConfig.lineHeight + 5;
        // Once full, textEnd is set to the first character that did not fit, which ends the loop;
        // the next page starts there.
        if (lines >= maxLines) {
          textEnd = i;
          continue;
        }
      }
      currentColor = g.getColor();
      // A non-negative outline first draws four copies offset by one pixel.
      if (outline >= 0) {
        g.setColor(outline);
        g.drawChar(c, x + 1, y, 20);
        g.drawChar(c, x - 1, y, 20);
        g.drawChar(c, x, y + 1, 20);
        g.drawChar(c, x, y - 1, 20);
      }
      g.setColor(currentColor);
      g.drawChar(c, x, y, 20);
      x += g.getFont().charWidth(c);
      // Reaching the last character marks the whole text as shown, which the input handlers treat
      // as the final page.
      if (i == text.length() - 1) {
        textEnd = text.length();
      }
    }
  }

  /**
   * Creates the portrait panel from the level's portrait animation at x 30, or x 88 when
   * portraitSide is 1. Frame -1, or no portrait animation, means no portrait. An existing portrait
   * is kept, so releaseTextBox must clear it first.
   */
  public static void setupPortrait(int frame)
  {
    if (frame != -1 && LevelData.portraitAnimation >= 0) {
      short animation = LevelData.portraitAnimation;
      int x = 30;
      int y = 114;
      if (portraitSide == 1) {
        x = 88;
      }
      if (portrait == null) {
        portrait = new DialogPanel(LevelData.animations[animation], x, y, frame);
      }
    }
  }

  /**
   * Looks up the speaker, text and signs for scene 15 and opens the text panel. Styles 0, 2 and 3
   * use a 128 by 40 box at y 106 at the bottom, and style 1 a 128 by 65 box at y 28. Other styles
   * open no panel and do not set textRect.
   */
  private static void setupTextBox()
  {
    speaker = EventFlags.findActor(speakerId);
    dialogText = EventFlags.texts[textId];
    dialogSigns = EventFlags.textSigns[textId];
    signCount = dialogSigns.length / 3;
    setupPortrait(portraitFrame);
    textStart = 0;
    textEnd = dialogText.length();
    textColor = 16777215;
    switch (textBoxStyle) {
    case 0:
    case 2:
    case 3: {
      int width = 128;
      int height = 40;
      int x = 0;
      int y = 160 - height - 10 - 4;
      PanelRenderer.choicePanel = PanelRenderer.openPanel(x, y, width, height, 6, PanelRenderer.defaultStyle, 3);
      textRect = new int[] { 0, x, y - 3, width, height };
      break;
    }
    case 1: {
      int width = 128;
      int height = 65;
      int x = 0;
      int y = 80 - height / 2 - 20;
      PanelRenderer.choicePanel = PanelRenderer.openPanel(x, y, width, height, 6, PanelRenderer.defaultStyle, 3);
      textRect = new int[] { 0, x, y, width, height };
      break;
    }
    default:
      break;
    }
  }

  private static void releaseTextBox()
  {
    speaker = null;
    dialogText = null;
    signCount = 0;
    dialogSigns = null;
    lineStarts = null;
    textRect = null;
    lineWidths = null;
    if (portrait != null) {
      portrait.release();
      portrait = null;
    }
  }

  /**
   * Ticks every active actor once, without logic or motion updates; the dialog scenes use it so
   * actors keep animating.
   */
  public static void updateActors()
  {
    for (int i = firstActive; i >= 0; i = cursor) {
      cursor = nextActor[i];
      actors[i].tick();
    }
  }

  private static void updateTextBoxInput()
  {
    updateActors();
    if (!PanelRenderer.ready) {
      return;
    }
    switch (textBoxStyle) {
    case 2:
      if (KeyState.isPressed(16384)) {
        autoAdvanceTimer = 0;
        break;
      }
      // Style 2 turns pages by itself. After 19 frames without a press it sets bit 0x4000, the
      // same bit the confirm check below tests, so the page turns as if confirmed.
      autoAdvanceTimer++;
      if (autoAdvanceTimer <= 18) {
        break;
      }
      autoAdvanceTimer = 0;
      KeyState.keysDown |= 0x4000;
      break;
    default:
      break;
    }
    if (KeyState.isPressed(16384)) {
      // On the last page, confirm closes the panel and resumes the event. Otherwise the next page
      // starts where this one stopped and keeps the colour it ended with.
      if (textEnd == dialogText.length()) {
        PanelRenderer.closePanel(PanelRenderer.choicePanel);
        changeScene(16);
      } else {
        textStart = textEnd;
        textEnd = dialogText.length();
        textColor = currentColor;
      }
      KeyState.reset();
    }
  }

  /**
   * Styles 0 and 3 draw the portrait, flipped when portraitSide is not 0, and then the text. Style
   * 1 draws only the text, with a white outline that drawTextLines turns black. Nothing is drawn
   * before the panel is ready.
   */
  private static void drawTextBoxScene(Graphics g)
  {
    drawWorld(g);
    switch (textBoxStyle) {
    case 0:
    case 3:
      if (portraitSide == 0) {
        if (!PanelRenderer.ready) {
          break;
        }
        if (portrait != null) {
          drawPanel(g, portrait);
        }
        drawTextLines(g, 2, -1, textRect, 10441728);
        break;
      }
      if (!PanelRenderer.ready) {
        break;
      }
      if (portrait != null) {
        portrait.setFlip(-1);
        drawPanel(g, portrait);
      }
      drawTextLines(g, 2, -1, textRect, 10441728);
      break;
    case 1:
      if (!PanelRenderer.ready) {
        break;
      }
      drawTextLines(g, 2, -1, textRect, 16777215);
      break;
    default:
      break;
    }
  }

  /**
   * Draws dialogText from textStart with word wrap inside rect, 4 pixels in from its left and top.
   * It applies the sign triples for line breaks, speaker expressions, colours and fonts, and stops
   * once a new line would pass the bottom of rect.
   */
  public static void drawTextLines(Graphics g, int maxLines, int highlight, int[] rect, int outline)
  {
    int x = rect[1] + 4;
    int y = rect[2] + 4;
    if (highlight > 0) {
      g.setColor(16711680);
      g.fillRect(x, y + highlight * GameConfig.lineHeight, rect[3], GameConfig.lineHeight);
    }
    g.setColor(textColor);
    Font font = GameConfig.fontSmall;
    g.setFont(font);
    int right = rect[1] + rect[3];
    int breakX = right - font.stringWidth("nhung");
    int bottom = rect[2] + rect[4];
    for (int i = textStart; i < textEnd; i++) {
      int newLine = 0;
      int offset = 0;
      for (int j = 0; j < dialogSigns.length / 3; j++) {
        if (i == dialogSigns[offset + 0]) {
          switch (dialogSigns[offset + 1]) {
          case 0:
            newLine = 1;
            break;
          case 1:
            if (speaker == null) {
              break;
            }
            speaker.setExpression(dialogSigns[offset + 2] - 1);
            break;
          case 2: {
            short style = dialogSigns[offset + 2];
            g.setColor(signColor(style));
            g.setFont(signFont(style));
            break;
          }
          case 3:
            g.setColor(signColor(0));
            g.setFont(signFont(0));
            break;
          default:
            System.out.println(new StringBuffer("matchDialogSign():no match the dialog text sign = ")
                .append(dialogSigns[j + 1]).toString());
            break;
          }
        }
        offset += 3;
      }
      char c = dialogText.charAt(i);
      int charWidth = g.getFont().charWidth(c);
      int nextX = x + charWidth;
      // A line ends on a newline sign, when the next character would cross the right edge, or at a
      // space past the right edge minus the width of "nhung". A space that ends a line is dropped.
      if (newLine != 0 || nextX > right || c == ' ' && nextX > breakX) {
        x = rect[1] + 4;
        if (c == ' ') {
          nextX = x;
        } else {
          nextX = x + charWidth;
        }
        y += GameConfig.lineHeight + 3;
        // When the new line would not fit, textEnd becomes this character, or the one after it for
        // a space, so the next page starts on the first character not drawn.
        if (y + GameConfig.lineHeight - 1 > bottom) {
          textEnd = i;
          if (c == ' ') {
            textEnd++;
          }
          continue;
        }
      }
      currentColor = g.getColor();
      if (outline >= 0 && c != ' ') {
        if (outline == 16777215) {
          // An outline of white is drawn in black instead.
          outline = 0;
        }
        g.setColor(outline);
        g.drawChar(c, x + 1, y, 20);
        g.drawChar(c, x - 1, y, 20);
        g.drawChar(c, x, y + 1, 20);
        g.drawChar(c, x, y - 1, 20);
      }
      g.setColor(currentColor);
      g.drawChar(c, x, y, 20);
      x = nextX;
      if (i == dialogText.length() - 1) {
        textEnd = dialogText.length();
      }
    }
    // The last colour is kept so the next page can go on with it.
    currentColor = g.getColor();
  }

  /**
   * A text style entry holds a colour index at 0 and a font index at 1. Unknown font indices fall
   * back to the small font.
   */
  public static Font signFont(int style)
  {
    switch (LevelData.textStyles[style][1]) {
    case 0:
      return GameConfig.fontSmall;
    case 1:
      return GameConfig.fontMedium;
    case 2:
      return GameConfig.fontLarge;
    default:
      return GameConfig.fontSmall;
    }
  }

  /**
   * Style colour 0 means white. Other values index colorTable.
   */
  public static int signColor(int style)
  {
    short color = LevelData.textStyles[style][0];
    switch (color) {
    case 0:
      return 16777215;
    default:
      return colorTable[color];
    }
  }

  /**
   * Index 0 is top-left (anchor 20); the others come from GameConfig.anchors.
   */
  public static int getSignAnchor(int index)
  {
    switch (index) {
    case 0:
      return 20;
    default:
      return GameConfig.anchors[index];
    }
  }

  /**
   * Advances and paints a panel and returns true once it has ended. A null panel gives false.
   */
  public static boolean drawPanelIfActive(Graphics g, DialogPanel panel)
  {
    if (panel == null) {
      return false;
    }
    panel.update();
    panel.paintFrame(g, null);
    return panel.isState(DialogPanel.ENDED);
  }

  /**
   * Refreshes the level sprite sheets first, then paints before updating, the reverse of the order
   * in drawPanelIfActive.
   */
  public static void drawPanel(Graphics g, DialogPanel panel)
  {
    AnimationSet.refresh(LevelData.spriteSheets);
    if (panel == null) {
      return;
    }
    panel.paint(g);
    panel.update();
  }

  private static void enterEventScene()
  {
  }

  private static void exitEventScene()
  {
    EventFlags.active = false;
    KeyState.reset();
  }

  private static void updateEventScene()
  {
    EventFlags.update();
  }

  private static void drawEventScene(Graphics g)
  {
    drawWorld(g);
    if (gemOverlay) {
      drawGemScene(g);
    }
  }

  /**
   * Each paint is one game frame. After the early exits for the license check, exiting, a stopped
   * loop and pause, the current scene is updated and then drawn only if the update did not switch
   * scenes, because the new scene's enter hook may have replaced state the old draw reads. The
   * store scene 24 has no separate update call here.
   */
  public void paint(Graphics g)
  {
    if (licenseInvalid) {
      fillScreen(g, 0);
      g.setClip(0, 0, 128, 160);
      g.setColor(16777215);
      g.drawString("M\u1eddi s\u1eed d\u1ee5ng b\u1ea3n ch\u00ednh!", 64, 80, 33);
      try {
        ((MIDlet) CMIDlet.instance).platformRequest("http://portal.example");
      } catch (ConnectionNotFoundException e) {
      }
      return;
    }
    if (exitGame) {
      exit();
      return;
    }
    if (!running) {
      return;
    }
    // While paused, a fixed pause screen replaces the frame and no scene logic runs. keyPressed
    // unpauses on any key.
    if (paused) {
      if (pauseImage == null) {
        pauseImage = GameUtil.loadImage("pause");
      }
      g.setColor(38, 35, 37);
      g.fillRect(0, 0, 128, 160);
      g.drawImage(pauseImage, 64, 80, 3);
      g.setColor(16777215);
      g.drawString("Q.l\u1ea1i", 128, 160, 40);
      return;
    }
    // setupDialog reads the font from screenGraphics.
    screenGraphics = g;
    directGraphics = DirectUtils.getDirectGraphics(g);
    PanelRenderer.panelFlags = PanelRenderer.readFlags();
    g.setFont(GameConfig.fontSmall);
    switch (scene) {
    case 0:
      updateLogoScene();
      if (scene != 0) {
        break;
      }
      drawIntroScene(g);
      break;
    case 2:
      updateTitleInput();
      if (scene != 2) {
        break;
      }
      drawTitleScene(g);
      break;
    case 3:
      updateLoadingScene();
      if (scene != 3) {
        break;
      }
      drawLoading(g);
      break;
    case 4:
      updateGameScene();
      if (scene != 4) {
        break;
      }
      drawGameScene(g);
      break;
    case 7:
      updateGameMenuScene();
      if (scene != 7) {
        break;
      }
      drawGameMenuScene(g);
      break;
    case 8:
      updateQuitScene();
      if (scene != 8) {
        break;
      }
      drawQuitScene(g);
      break;
    case 9:
      updateHelpScene();
      if (scene != 9) {
        break;
      }
      drawHelpScene(g);
      break;
    case 10:
      updateCreditsScene();
      if (scene != 10) {
        break;
      }
      drawCreditsScene(g);
      break;
    case 14:
      updateQuestPanel();
      if (14 != scene) {
        break;
      }
      drawQuestPanel(g);
      break;
    case 15:
      updateTextBoxInput();
      if (scene != 15) {
        break;
      }
      drawTextBoxScene(g);
      break;
    case 16:
      updateEventScene();
      if (scene != 16) {
        break;
      }
      drawEventScene(g);
      break;
    case 17:
      updateCameraMove();
      if (scene != 17) {
        break;
      }
      drawCameraScene(g);
      break;
    case 18:
      updateDialog();
      if (scene != 18) {
        break;
      }
      drawDialog(g);
      break;
    case 19:
      updateRouteScene();
      if (scene != 19) {
        break;
      }
      drawRouteScene(g);
      break;
    case 20:
      updateGemScene();
      if (scene != 20) {
        break;
      }
      drawGemScene(g);
      break;
    case 21:
      updateMusicScene();
      if (scene != 21) {
        break;
      }
      drawMusicScene(g);
      break;
    case 22:
      updateSoundPrompt();
      if (scene != 22) {
        break;
      }
      drawSoundPrompt(g);
      break;
    case 23:
      updateDeadScene();
      if (scene != 23) {
        break;
      }
      drawDeadScene(g);
      break;
    case 24:
      GameMain.paintStore(g, 128, 160);
      break;
    case 26:
      GameBoard.handleKeyInput();
      if (scene != 26) {
        break;
      }
      GameBoard.drawBoard(g);
      break;
    case 27:
      updateTextScene();
      if (scene != 27) {
        break;
      }
      drawTextScene(g);
      break;
    case 28:
      updateChallengeScene();
      if (scene != 28) {
        break;
      }
      drawChallengeScene(g);
      break;
    case 29:
      updateLinkScene();
      if (scene != 29) {
        break;
      }
      drawLinkScene(g);
      break;
    case 30:
      updateShopScene();
      if (scene != 30) {
        break;
      }
      drawShopScene(g);
      break;
    case 31:
      updateMapBoughtScene();
      if (scene != 31) {
        break;
      }
      drawMapBoughtScene(g);
      break;
    default:
      break;
    }
    // The blackout is drawn over the scene and counts down by one per frame.
    if (blackoutFrames > 0) {
      g.setColor(0);
      g.fillRect(0, 0, 128, 160);
      blackoutFrames--;
    }
  }

  /**
   * Any key first clears a pause and is otherwise ignored. In the store scene the raw key code
   * goes to GameMain; elsewhere it becomes a flag bit in KeyState.
   */
  public void keyPressed(int keyCode)
  {
    if (paused) {
      hidden = false;
      paused = false;
      return;
    }
    if (inputLocked) {
      return;
    }
    if (scene == 24) {
      GameMain.handleKey(keyCode);
      return;
    }
    int flag = KeyState.keyToFlag(keyCode);
    lastKeyCode = keyCode;
    pressedKeyCode = keyCode;
    pressKey(flag);
  }

  /**
   * Sets the bit in the held-key mask and queues a snapshot of the whole mask after the change.
   */
  public static void pressKey(int flag)
  {
    KeyState.keysDown |= flag;
    if (Debug.logKeys) {
      System.out.print("press -----> ");
    }
    KeyState.enqueueKey(KeyState.keysDown);
  }

  public void keyReleased(int keyCode)
  {
    if (inputLocked) {
      return;
    }
    int flag = KeyState.keyToFlag(keyCode);
    lastKeyCode = 0;
    releaseKey(flag);
  }

  public static void releaseKey(int flag)
  {
    KeyState.keysDown &= ~flag;
    if (Debug.logKeys) {
      System.out.print("release <----- ");
    }
    KeyState.enqueueKey(KeyState.keysDown);
  }

  /**
   * Aims for one frame per 50 ms, 20 per second. repaint followed by serviceRepaints runs paint at
   * once, then the thread yields until the frame time is used up; time lost on a slow frame is not
   * made up.
   */
  public void run()
  {
    while (running) {
      long nextFrame = System.currentTimeMillis() + 50L;
      frameStart = System.currentTimeMillis();
      KeyState.update();
      repaint();
      serviceRepaints();
      while (nextFrame > System.currentTimeMillis()) {
        Thread.yield();
      }
    }
    if (!running) {
      exit();
    }
  }

  public static void exit()
  {
    CMIDlet.instance.destroyApp(true);
  }

  public static void fillScreen(Graphics g, int color)
  {
    g.setColor(color);
    g.setClip(0, 0, 128, 160);
    g.fillRect(0, 0, 128, 160);
  }

  /**
   * Does one part of a map load at fixed step numbers and only counts otherwise. Step 1 frees the
   * old level, 15 loads the tile map, renderer and events, 25 lists the level's animations, 59
   * loads them and 80 loads the level data. finishMapLoad waits for step 100.
   */
  private static int nextLoadStep()
  {
    if (loadStep == 1) {
      // Level resources are freed without the all flag, and the animations shared with the
      // previous level are loaded again.
      releaseResources(false);
      if (previousLevel != -1) {
        sharedAnimations = AnimationSet.sharedIndices(previousLevel);
        AnimationSet.loadShared(sharedAnimations, LevelData.animations, LevelData.spriteSheets);
      }
      System.gc();
    } else if (loadStep == 15) {
      TileMap map = TileMap.getInstance();
      map.loadMap(currentLevel, "/bin/map.bin");
      mapRenderer = new MapRenderer(map);
      EventFlags.loadLevel(currentLevel);
    } else if (loadStep == 25) {
      levelAnimations = AnimationSet.levelIndices(currentLevel);
    } else if (loadStep == 59) {
      AnimationSet.loadFromFile("/bin/animation.bin", levelAnimations, LevelData.animations, LevelData.spriteSheets);
      AnimationSet.refresh(LevelData.spriteSheets);
    } else if (loadStep == 80) {
      levelData.loadLevel(currentLevel);
      MapRenderer.setLevel(currentLevel);
    }
    loadStep++;
    return loadStep;
  }

  public static boolean isFlagSet(byte flag)
  {
    if ((LevelData.flags & flag) != 0) {
      return true;
    }
    return false;
  }

  /**
   * Drops the per-level tables, the actor lookup arrays, routes and event scripts, and resets
   * route state to -1. With all set it also frees every animation and sprite sheet and the shared
   * tiles.
   */
  public static void releaseResources(boolean all)
  {
    LevelData.actorData = null;
    LevelData.actorOffsets = null;
    actorSlots = null;
    actorTileMasks = null;
    if (mapRenderer != null) {
      MapRenderer.map.release(all);
    }
    releaseAnimations(all);
    LevelData.routeLengths = null;
    LevelData.routeSizes = null;
    LevelData.routeActors = null;
    LevelData.routeData = null;
    routeId = -1;
    routeStep = -1;
    routeActorId = -1;
    EventFlags.scripts = null;
    EventFlags.scriptData = null;
    EventFlags.texts = null;
    if (MenuScreen.previewSprite != null) {
      MenuScreen.previewSprite.release();
      MenuScreen.previewSprite = null;
    }
    System.gc();
  }

  public static void releaseAnimations(boolean all)
  {
    if (all) {
      for (int i = 0; i < LevelData.animationCount; i++) {
        if (LevelData.animations[i] != null) {
          LevelData.animations[i].release();
          LevelData.animations[i] = null;
          System.out.println(new StringBuffer("DEBUG >>\u3000realse animation[").append(i).append("].")
              .toString());
        }
      }
      for (int i = 0; i < LevelData.spriteSheets.length; i++) {
        if (LevelData.spriteSheets[i] != null) {
          LevelData.spriteSheets[i].release();
          LevelData.spriteSheets[i] = null;
        }
      }
      TileMap.sharedTiles = null;
    }
  }

  /**
   * An actor record in actorData starts at actorOffsets[id]. Field 0 holds the template, 2 the
   * flags, 3 the state, 7 the direction, 8 and 9 the position in pixels, and 10 to 13 the bounds.
   * A negative id returns -1.
   */
  public static short getActorTemplate(int actorId)
  {
    if (actorId < 0) {
      return -1;
    }
    return LevelData.actorData[0 + LevelData.actorOffsets[actorId]];
  }

  /**
   * Chooses the class for the next activation of an actor without a record (negative id).
   * createActorShell uses it and resets it.
   */
  public static void setActorClass(int actorId)
  {
    pendingClassId = LevelData.classIds[getActorTemplate(actorId)];
  }

  /**
   * Takes the head of the free list, lets createActorShell build the right actor type in that slot
   * and calls init. On success the slot is recorded for the record id and moved to the head of the
   * active list; a failed init leaves the slot free and returns null.
   */
  public static Actor activateActor(int actorId, boolean force)
  {
    Debug.check(firstFree >= 0, "No available actor shells!");
    Debug.check(actorId < 0 || actorSlots[actorId] < 0,
        new StringBuffer("actor #").append(actorId).append(" has been already activated.").toString());
    short slot = (short) firstFree;
    createActorShell(actorId, slot, force);
    if (slot < 0) {
      return null;
    }
    if (actors[slot].init(slot, actorId, force)) {
      if (actorId >= 0) {
        actorSlots[actorId] = slot;
      }
      // Move the slot from the free list to the head of the active list
      firstFree = nextActor[slot];
      if (firstFree >= 0) {
        previousActor[firstFree] = -1;
      }
      nextActor[slot] = firstActive;
      if (firstActive >= 0) {
        previousActor[firstActive] = slot;
      }
      firstActive = slot;
      Debug.countActivation();
      return actors[slot];
    }
    return null;
  }

  /**
   * Builds the object for a slot from the record's template class, or from pendingClassId for
   * negative ids. Without force it does nothing for ids without a record or for records with flag
   * 2. Unlisted classes get a plain Actor, except that the player's slot keeps the player.
   */
  public static final void createActorShell(int actorId, int slot, boolean force)
  {
    if (actorId < 0 && !force) {
      return;
    }
    int classId;
    if (actorId >= 0) {
      if ((LevelData.actorData[2 + LevelData.actorOffsets[actorId]] & 2) != 0 && !force) {
        return;
      }
      short template = LevelData.actorData[0 + LevelData.actorOffsets[actorId]];
      classId = LevelData.classIds[template];
    } else {
      classId = pendingClassId;
    }
    if (classId < 0) {
      Debug.log("ClassID kh\u00f4ng t\u1ed3n t\u1ea1i ");
      return;
    }
    switch (classId) {
    case 3:
    case 4:
    case 7:
    case 8:
    case 9:
    case 107:
    case 108:
    case 109:
    case 121:
    case 126:
    case 204:
    case 211:
    case 213:
    case 214:
    case 300:
    case 400:
    case 1000:
      actors[slot] = new Trigger();
      break;
    case 100:
    case 101:
    case 102:
    case 105:
    case 106:
    case 120:
    case 125:
    case 301:
      // A disabled boss leaves whatever object is already in the slot.
      if (classId == Monster.CLASS_BOSS && !Monster.bossEnabled) {
        break;
      }
      actors[slot] = new Monster();
      break;
    default:
      if (actors[slot] == player) {
        break;
      }
      actors[slot] = new Actor();
      break;
    }
    actors[slot].linkIndex = -1;
    if (pendingClassId >= 0) {
      pendingClassId = -1;
    }
  }

  /**
   * If the actor allows it, clears its record's slot, unlinks it from the active list and pushes
   * the slot onto the free list. Otherwise it returns null and the actor stays active.
   */
  public static Actor deactivateActor(int slot)
  {
    int actorId = actors[slot].actorId;
    Debug.check(actorId < 0 || actorSlots[actorId] >= 0,
        new StringBuffer("actor ").append(actorId).append(" has not been activated yet.").toString());
    if (actors[slot].canDeactivate()) {
      if (actorId >= 0) {
        actorSlots[actorId] = -1;
      }
      // Unlink from the active list and push onto the free list
      if (previousActor[slot] >= 0) {
        nextActor[previousActor[slot]] = nextActor[slot];
      } else {
        firstActive = nextActor[slot];
      }
      if (nextActor[slot] >= 0) {
        previousActor[nextActor[slot]] = previousActor[slot];
      }
      previousActor[slot] = -1;
      nextActor[slot] = firstFree;
      if (firstFree >= 0) {
        previousActor[firstFree] = (short) slot;
      }
      firstFree = (short) slot;
      Debug.activeCount--;
      if (Debug.trace) {
        Debug.log(new StringBuffer(" -- _active_actors_count ").append(Debug.activeCount).toString());
      }
      return actors[slot];
    }
    return null;
  }

  /**
   * Forces activation regardless of view and flag 2 and runs onActivate. A free slot must be
   * available.
   */
  public static Actor getOrActivateActor(int actorId)
  {
    if (actorSlots[actorId] < 0) {
      activateActor(actorId, true).onActivate();
    }
    return actors[actorSlots[actorId]];
  }

  /**
   * Draw order is the map, the background panel, actors by depth, the level banner, and the health
   * bar, which appears only in the map scene 4 and while Trigger.hideHealthBar is not set.
   */
  public static void drawGameWorld(Graphics g)
  {
    mapRenderer.render(g, Camera.cameraX, Camera.cameraY);
    PanelRenderer.drawBackground(g);
    drawActors(g);
    drawTopBanner(g, currentLevel);
    if (scene == 4 && !Trigger.hideHealthBar) {
      drawHealthBar(g);
    }
  }

  public static void startBanner()
  {
    bannerActive = true;
    bannerOffset = 0;
    bannerPhase = 0;
    bannerHold = 0;
  }

  /**
   * Slides the level name into a band at y 53 that is one line plus 3 high: in at 1 pixel per
   * frame, held for 17 frames, then out at 3 pixels per frame until the offset passes two band
   * heights. The heights use the font active before bigFont is set; with 12 pixels the band is 15
   * high, the slide in takes 15 frames and the slide out 6.
   */
  public static void drawTopBanner(Graphics g, int level)
  {
    if (bannerActive) {
      g.setColor(16777215);
      Font font = g.getFont();
      g.setFont(GameConfig.bigFont);
      g.setClip(0, 53, 128, font.getHeight() + 3);
      // Slide in, hold, then slide out
      if (bannerPhase == 0) {
        bannerOffset++;
        if (bannerOffset >= font.getHeight() + 3) {
          bannerPhase = 1;
        }
      } else if (bannerPhase == 1) {
        if (bannerHold++ > 15) {
          bannerPhase = 2;
          bannerHold = 0;
        }
      } else if (bannerPhase == 2) {
        bannerOffset += 3;
        if (bannerOffset > 2 * (font.getHeight() + 3)) {
          bannerActive = false;
        }
      }
      GameUtil.drawOutlinedString(g, levelNames[level], 64, 53 + font.getHeight() + 3 - bannerOffset, 17, 16764672, 9262607);
      g.setFont(font);
      g.setClip(0, 0, 128, 160);
    }
  }

  /**
   * Insertion-sorts the active actors that have depth 0 or more and pass hasFlags(0x80000008) into
   * drawNext by ascending depth, so lower depths paint first and end up underneath. A new actor
   * goes before earlier-listed actors of equal depth.
   */
  public static void drawActors(Graphics g)
  {
    int head = -1;
    // Build a draw list sorted by depth
    for (int i = firstActive; i >= 0; i = nextActor[i]) {
      int depth = actors[i].depth;
      if (depth >= 0 && actors[i].hasFlags(0x80000008)) {
        int next = head;
        int prev = -1;
        for (; next >= 0 && actors[next].depth < depth; next = drawNext[next]) {
          prev = next;
        }
        if (prev < 0) {
          head = i;
        } else {
          drawNext[prev] = i;
        }
        drawNext[i] = next;
      }
    }
    cursor = head;
    while (cursor >= 0) {
      actors[cursor].paint(g);
      cursor = drawNext[cursor];
    }
  }

  /**
   * One world step: actor activation and logic, then the camera, then the viewport. A running
   * route moves the camera; otherwise updateCamera gets false in the pan scene 17 and elsewhere
   * gets true only while no scripted moves are pending.
   */
  public static void updateWorldFrame()
  {
    updateActorsLogic();
    if (routeId >= 0) {
      advanceRoute();
    } else if (scene == 17) {
      Camera.updateCamera(false);
    } else {
      Camera.updateCamera(EventFlags.moveCount <= 0);
    }
    mapRenderer.updateViewport(Camera.cameraX, Camera.cameraY, fullRedraw);
    fullRedraw = false;
  }

  /**
   * Fills every slot with a fresh Actor, then puts the player, created once and kept across maps,
   * into slot 0 with its animation cleared.
   */
  private static void allocActorPool()
  {
    for (int i = 0; i < actors.length; i++) {
      actors[i] = new Actor();
    }
    if (player == null) {
      player = new PlayerData();
    }
    player.animation = null;
    actors[0] = player;
  }

  /**
   * Chains all 60 slots into the free list in order 0, 1, ..., 59 and empties the active list.
   */
  private static void initActorPool()
  {
    if (Debug.trace) {
      Debug.activeCount = 0;
    }
    for (int i = 0; i < 60; i++) {
      nextActor[i] = (short) (i + 1);
      previousActor[i] = (short) (i - 1);
      actors[i].linkIndex = -1;
    }
    previousActor[0] = -1;
    nextActor[59] = -1;
    firstActive = -1;
    firstFree = 0;
  }

  /**
   * Works in two passes. First each record, from the highest id down, is activated when flag 4 is
   * set or its bounds meet the camera view, and deactivated otherwise. Then each active actor is
   * driven by its route, a scripted move, a scripted action or its own logic, in that priority.
   */
  private static void updateActorsLogic()
  {
    for (int i = LevelData.actorCount - 1; i >= 0; i--) {
      short flags = LevelData.actorData[2 + LevelData.actorOffsets[i]];
      boolean alwaysActive = (flags & 4) == 4;
      boolean visible = GameUtil.rectsIntersect(Camera.viewRect, readActorBounds(i, Actor.tmpBounds));
      boolean activate = alwaysActive || visible;
      short slot = actorSlots[i];
      if (activate) {
        Actor actor;
        if (slot < 0 && (actor = activateActor(i, false)) != null) {
          actor.onActivate();
        }
      } else {
        Actor actor;
        if (slot >= 0 && (actor = deactivateActor(slot)) != null) {
          actor.onDeactivate();
        }
        // When both 0x40 and 2 are set, flag 2 is cleared as the actor leaves the view, so it can
        // be created again later.
        if ((flags & 0x42) == 0x42) {
          Actor.setActorField(i, (short) 2, flags & ~2);
        }
      }
    }
    // A route drives actors only after startRoute has set routeStep and while routeId is set.
    boolean inRoute = routeStep >= 0 && routeId >= 0;
    for (int i = firstActive; i >= 0; i = cursor) {
      cursor = nextActor[i];
      Actor actor = actors[i];
      if (inRoute && actor.routeIndex >= 0) {
        actor.tick();
        actor.followRoute();
      } else if (EventFlags.moveCount > 0 && actor.moveScripted && scene != 19) {
        actor.tick();
        actor.runMoveScript();
        // When the last scripted move or action finishes and the current event blocks, control
        // returns to the event scene at once; the remaining actors wait for the next frame.
        if (!EventFlags.movesPending() && EventFlags.current != null && EventFlags.current.blocking) {
          changeScene(16);
          return;
        }
      } else if (EventFlags.actionCount > 0 && actor.actionScripted && scene != 19) {
        actor.runActionScript();
        if (!EventFlags.actionsPending() && EventFlags.current != null && EventFlags.current.blocking) {
          changeScene(16);
          return;
        }
      } else {
        // Monsters stand still while Monster.frozen is set. The player's flash timer counts down
        // in the same place.
        if (!Monster.frozen || !(actor instanceof Monster)) {
          if (actor == player && player.flashTimer-- > 0) {
            player.updateFlash();
          }
          actor.tick();
        }
        // During a camera pan every actor except the player keeps its logic and motion.
        if (scene == 17) {
          if (actor != player) {
            actor.updateLogic();
            actor.updateMotion();
          }
        } else {
          // While scripted moves or actions are pending, the walk stops at the player, so neither
          // it nor the actors after it run their own logic.
          if ((EventFlags.actionCount > 0 || EventFlags.moveCount > 0) && actor == player) {
            return;
          }
          actor.updateLogic();
          actor.updateMotion();
          // In the event scene the walk stops after the first actor handled here.
          if (scene == 16) {
            return;
          }
          // The camera follows Camera.focus when it is set, and the player otherwise.
          if (Camera.focus != null) {
            Camera.focus.syncCamera();
          } else if (player == actor) {
            player.syncCamera();
          }
        }
      }
    }
  }

  // Builds a bit mask of the map tiles (256-pixel cells) covered by the given rectangle
  public static long encodeTileMask(short[] rect)
  {
    // Cells are 256 pixels square and numbered row by row, at bit row * columns + column. Example:
    // a 1024 by 512 map has 4 columns and 2 rows, and a rect from 300, 10 to 600, 300 covers
    // columns 1 and 2 of rows 0 and 1, giving bits 1, 2, 5 and 6, mask 0x66. The rect is clamped
    // to the map first.
    long mask = 0L;
    int maxColumn = MapRenderer.map.pixelWidth - 1 >> 8;
    int maxRow = MapRenderer.map.pixelHeight - 1 >> 8;
    int right = rect[2] >> 8;
    if (right > maxColumn) {
      right = maxColumn;
    }
    int bottom = rect[3] >> 8;
    if (bottom > maxRow) {
      bottom = maxRow;
    }
    int top = rect[1] >> 8;
    if (top < 0) {
      top = 0;
    }
    int left = rect[0] >> 8;
    if (left < 0) {
      left = 0;
    }
    int columns = maxColumn + 1;
    long rowBit = 1L << top * columns;
    for (; top <= bottom; top++) {
      for (int column = left; column <= right; column++) {
        mask |= rowBit << column;
      }
      rowBit <<= columns;
    }
    return mask;
  }

  /**
   * Copies the record's four bounds fields (left, top, right, bottom) into bounds and returns it.
   * Callers pass the shared Actor.tmpBounds, so the result must be used before the next call.
   */
  public static short[] readActorBounds(int actorId, short[] bounds)
  {
    System.arraycopy(LevelData.actorData, LevelData.actorOffsets[actorId] + 10, bounds, 0, 4);
    return bounds;
  }

  /**
   * Returns the first route that lists the record id, or -1.
   */
  public static int findRouteIndex(int actorId)
  {
    for (int i = 0; i < LevelData.routeCount; i++) {
      for (int j = 0; j < LevelData.routeSizes[i]; j++) {
        if (LevelData.routeActors[i][j] == actorId) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Clears route roles on the active actors, then activates each route member, gives it its
   * position in the route and lets it take a first step. The HUD switches to mode 0 when the
   * leader's property 16399 is 0 or 1.
   */
  public static void startRoute()
  {
    for (int i = firstActive; i >= 0; i = nextActor[i]) {
      actors[i].routeIndex = -1;
    }
    routeStep = 0;
    routeTick = 0;
    for (int i = 0; i < LevelData.routeSizes[routeId]; i++) {
      Actor actor = getOrActivateActor(LevelData.routeActors[routeId][i]);
      actor.routeIndex = i;
      actor.routePhase = 0;
      actor.followRoute();
    }
    if (routeLeader.getProperty(16399) == 0 || routeLeader.getProperty(16399) == 1) {
      PanelRenderer.setHudMode(0);
    }
  }

  public static void endRoute()
  {
    routeId = -1;
    routeStep = -1;
    routeTick = -1;
    short slot = actorSlots[routeActorId];
    if (slot >= 0) {
      actors[slot].setActive(false);
    }
    routeActorId = -1;
    routeLeader = null;
    PanelRenderer.setHudMode(3);
    if (player.routeIndex >= 0) {
      player.resetMotion();
      player.changeAction(0, -1, true);
      player.flags &= 0x300000ff;
      player.setStateFlags(0x40400000);
    }
  }

  /**
   * Runs world frames without drawing until the route ends; endRoute sets routeId and routeStep to
   * -1.
   */
  public static void skipRoute()
  {
    while (routeId >= 0 && routeStep >= 0) {
      updateWorldFrame();
    }
  }

  /**
   * Only a route whose leader has property 16399 equal to 0 can be skipped, with key mask 4096.
   */
  public static void checkRouteSkip(boolean inRoute)
  {
    if (routeLeader != null && routeLeader.getProperty(16399) == 0 && inRoute && KeyState.isPressed(4096)) {
      skipRoute();
    }
  }

  /**
   * The first call starts the route. After that, with slowRoute set routeStep advances every third
   * tick; otherwise it advances every frame while routeTick grows by 3. Leader property values
   * other than 1 and 2 aim the camera at the leader; 1 and 2 leave the target alone, and 1 also
   * syncs the camera to the player.
   */
  public static void advanceRoute()
  {
    if (routeStep < 0) {
      startRoute();
    } else {
      if (PanelRenderer.slowRoute) {
        routeTick++;
        if (routeTick % 3 == 0) {
          routeStep++;
        }
      } else {
        routeTick += 3;
        routeStep++;
      }
      // When the route ends, the route scene 19 returns to the scene that opened it.
      if (routeStep >= LevelData.routeLengths[routeId]) {
        endRoute();
        if (scene == 19) {
          changeScene(previousScene);
        }
      } else if (routeLeader.getProperty(16399) != 2 && routeLeader.getProperty(16399) != 1) {
        Camera.targetX = routeLeader.posX >> 8;
        Camera.targetY = routeLeader.posY >> 8;
        if (routeLeader.routePhase == 0) {
          Camera.updateCamera(true);
        } else {
          Camera.updateCamera(false);
        }
      } else {
        Camera.updateCamera(true);
        if (routeLeader.getProperty(16399) == 1) {
          player.syncCamera();
        }
      }
    }
  }

  /**
   * Writes the live state of the current level's actors into their records and into savedStates,
   * then loads the target level in mode 2; finishMapLoad places the player at x, y facing facing.
   */
  public static void teleport(int level, int x, int y, int facing, boolean toEvent)
  {
    entryX = x;
    entryY = y;
    entryFacing = facing;
    entryToEvent = toEvent;
    saveActorStates();
    saveActorData(currentLevel);
    loadMode = 2;
    loadMap(level);
  }

  /**
   * Only records the levels and enters the loading scene; the work happens in nextLoadStep and
   * finishMapLoad.
   */
  public static void loadMap(int level)
  {
    previousLevel = currentLevel;
    currentLevel = level;
    changeScene(3);
  }

  /**
   * Writes each matching active actor's flags, position in pixels, direction and state back into
   * its record, so the record describes it when it is next activated.
   */
  private static final void saveActorStates()
  {
    for (int i = firstActive; i >= 0; i = nextActor[i]) {
      Actor actor = actors[i];
      if (actor != null && actor.hasFlags(0x80000014)) {
        Actor.setActorField(actor.actorId, (short) 2, actor.flags);
        Actor.setActorField(actor.actorId, (short) 8, actor.posX >> 8);
        Actor.setActorField(actor.actorId, (short) 9, actor.posY >> 8);
        Actor.setActorField(actor.actorId, (short) 7, actor.direction);
        Actor.setActorField(actor.actorId, (short) 3, actor.state);
      }
    }
  }

  /**
   * For records flagged both 4 and 0x10, stores the record fields listed in layout[0] and, when
   * the actor is active, the vars listed in layout[1], as one short array under a type 0 key for
   * this level. For an inactive actor the var entries stay 0.
   */
  public static final void saveActorData(int level)
  {
    for (int i = LevelData.actorCount - 1; i >= 0; i--) {
      short flags = LevelData.actorData[2 + LevelData.actorOffsets[i]];
      if ((flags & 4) == 4 && (flags & 0x10) == 0x10) {
        byte[][] layout = Actor.getSaveLayout();
        Actor actor = null;
        if (actorSlots[i] >= 0) {
          actor = actors[actorSlots[i]];
        }
        if (layout != null) {
          if (layout.length != 2) {
            System.out.println("ERROR:, Save the information wrong! Agreed to return two dimensional array");
          } else {
            int fieldCount = layout[0] == null ? 0 : layout[0].length;
            short[] values = new short[fieldCount + (layout[1] == null ? 0 : layout[1].length)];
            int index = 0;
            if (layout[0] != null) {
              for (int j = 0; j < fieldCount; j++) {
                values[index++] = LevelData.actorData[(layout[0][j] & 0xff) + LevelData.actorOffsets[i]];
              }
            }
            if (layout[1] != null && actor != null) {
              for (int j = 0; j < layout[1].length; j++) {
                values[index++] = (short) actor.vars[layout[1][j]];
              }
            }
            putSavedState(0, level, i, values);
          }
        }
      }
    }
  }

  // Packs type (2 bits), level (6 bits) and actor id (24 bits) into one key
  public static final int encodeKey(int type, int level, int actorId)
  {
    // Example: type 0, level 5, actor 12 gives 5 << 24 | 12 = 83886092. Types 2 and 3 set the sign
    // bit, so the key can be negative.
    return (type & 3) << 30 | (level & 0x3f) << 24 | actorId & 0xffffff;
  }

  /**
   * The key is the decimal string of the packed int, so a second save for the same actor and level
   * replaces the first.
   */
  public static final void putSavedState(int type, int level, int actorId, short[] values)
  {
    savedStates.put(String.valueOf(encodeKey(type, level, actorId)), values);
  }

  /**
   * Walks every stored key and applies the type 0 entries for this level to their actors, setting
   * both the record fields and the live actor, then the vars. The stored array must follow the
   * same layout as when it was saved.
   */
  private static final void restoreSavedStates(int level)
  {
    Enumeration keys = savedStates.keys();
    while (true) {
      if (!keys.hasMoreElements()) {
        return;
      }
      String key = (String) keys.nextElement();
      int code = Integer.parseInt(key);
      if (level != (code >> 24 & 0x3f)) {
        continue;
      }
      int type = code >> 30 & 3;
      int actorId = code & 0xffffff;
      short[] values = (short[]) savedStates.get(key);
      switch (type) {
      case 0: {
        // Restoring needs each saved actor to be active; an inactive one ends the restore at this
        // entry.
        if (actorSlots[actorId] < 0) {
          System.out.println(new StringBuffer("Persistent object there is no global activation actorId's =")
              .append(actorId).toString());
          return;
        }
        Actor actor = actors[actorSlots[actorId]];
        if (actor != null && actor.hasFlags(0x80000014)) {
          byte[][] layout = Actor.getSaveLayout();
          if (layout != null) {
            int index = 0;
            if (layout[0] != null) {
              int length = layout[0].length;
              for (int j = 0; j < length; j++) {
                short value = values[index++];
                Actor.setActorField(actor.actorId, layout[0][j], value);
                if (layout[0][j] == 2) {
                  actor.flags = value;
                } else if (layout[0][j] == 8) {
                  // Stored positions are whole pixels and go back into 8-bit fixed point.
                  actor.posX = value << 8;
                } else if (layout[0][j] == 9) {
                  actor.posY = value << 8;
                } else if (layout[0][j] == 7) {
                  actor.setDirection(value);
                } else if (layout[0][j] == 3) {
                  actor.setState(value);
                }
              }
            }
            // Actors whose restored flags include the dead flag (0x80) are deactivated, and their
            // variables are not restored.
            if (actor.hasFlags(0x80000080)) {
              actor.setActive(false);
              continue;
            }
            if (layout[1] != null) {
              int length = layout[1].length;
              for (int j = 0; j < length; j++) {
                actor.vars[layout[1][j]] = values[index++];
              }
            }
            System.out.println(new StringBuffer("Change the object, actorID =").append(actor.actorId)
                .toString());
          }
        }
        continue;
      }
      default:
        continue;
      }
    }
  }

  public static void loadGraphicsAssets()
  {
    if (uiImages == null) {
      uiImages = new Image[4];
    }
    if (uiImages[0] == null) {
      uiImages[0] = GameUtil.loadImage("001");
    }
    if (uiImages[1] == null) {
      uiImages[1] = GameUtil.loadImage("002");
    }
    if (uiImages[2] == null) {
      uiImages[2] = GameUtil.loadImage("003");
    }
    if (uiImages[3] == null) {
      uiImages[3] = GameUtil.loadImage("ui");
    }
    if (borderImages == null) {
      borderImages = new Image[4];
    }
    if (borderImages[0] == null) {
      borderImages[0] = GameUtil.loadImage("border");
      int width = borderImages[0].getWidth();
      int height = borderImages[0].getHeight();
      borderImages[1] = Image.createImage(borderImages[0], 0, 0, width, height, 6);
      borderImages[2] = Image.createImage(borderImages[0], 0, 0, width, height, 5);
      borderImages[3] = Image.createImage(borderImages[0], 0, 0, width, height, 7);
    }
  }

  /**
   * Wipes the progress that survives map changes: every event flag value, the status of every
   * quest and the saved actor states.
   */
  public static void clearSaveData()
  {
    for (int i = 0; i < EventFlags.values.length; i++) {
      EventFlags.values[i] = 0;
    }
    for (int i = 0; i < Quest.all.length; i++) {
      if (Quest.all[i] != null) {
        Quest.all[i].status = 0;
      }
    }
    savedStates.clear();
  }

  private static void exitStoreScene()
  {
    titleImage = null;
    GameMain.storeState = 0;
  }

  private static void releaseGemImage()
  {
    gemBackground = null;
    System.gc();
  }

  private static void updateGemScene()
  {
    MenuScreen.refresh();
  }

  private static void drawGemScene(Graphics g)
  {
    MenuScreen.renderOverlay(g);
  }

  private static void loadScrollGem()
  {
    if (MenuScreen.scrollGemImage == null) {
      MenuScreen.scrollGemImage = GameUtil.loadImage("ScrollGem");
    }
  }

  public void showNotify()
  {
    hidden = false;
  }

  /**
   * Pauses the game when the canvas is hidden, except in the store scene. It also stops sound and
   * clears held keys, so nothing stays pressed on return.
   */
  public void hideNotify()
  {
    if (scene != 24) {
      hidden = true;
      paused = true;
    }
    if (SoundPlayer.enabled) {
      SoundPlayer.stop();
    }
    KeyState.reset();
  }

  /**
   * Touch becomes key input. The gem screen takes the point directly, the world and dialog scenes
   * pass it to the player, and the other scenes go through handleTouch. A tap while paused also
   * unpauses first.
   */
  public void pointerPressed(int x, int y)
  {
    pointerX = x;
    pointerY = y;
    if (paused) {
      instance.keyPressed(5);
    }
    if (scene == 20) {
      MenuScreen.handleInput(x, y);
    } else if (scene != 4 && scene != 16 && scene != 15 && scene != 18) {
      handleTouch(x, y);
    } else {
      player.onPointer(x, y);
    }
  }

  public void pointerReleased(int x, int y)
  {
    pointerX = x;
    pointerY = y;
    KeyState.reset();
  }

  public static boolean hitTestRect(int x, int y, short[] rect)
  {
    return GameUtil.pointInRect(x, y, new short[] { rect[0], rect[1], rect[2], rect[3] });
  }

  /**
   * Maps taps to key codes sent through keyPressed, scene by scene. In lists, a tap on another
   * entry only selects it, and a tap on the entry already selected sends key 5.
   */
  public static void handleTouch(int x, int y)
  {
    if (noSaveNotice) {
      instance.keyPressed(5);
      return;
    }
    if (overwriteConfirm) {
      // On the overwrite prompt the left box sends key 6 and the right box key 7.
      if (hitTestRect(x, y, touchRects[17])) {
        instance.keyPressed(6);
      } else if (hitTestRect(x, y, touchRects[18])) {
        instance.keyPressed(7);
      }
      return;
    }
    if (scene == 22 || scene == 10 || scene == 9 || scene == 21 || scene == 8) {
      if (hitTestRect(x, y, touchRects[0])) {
        instance.keyPressed(6);
      } else if (hitTestRect(x, y, touchRects[1])) {
        instance.keyPressed(7);
      }
    }
    if (scene == 26 && hitTestRect(x, y, touchRects[1])) {
      instance.keyPressed(48);
    }
    if (scene == 7) {
      for (int i = 13; i <= 16; i++) {
        if (hitTestRect(x, y, touchRects[i])) {
          if (menuIndex != i - 13) {
            menuIndex = i - 13;
          } else {
            instance.keyPressed(5);
          }
        }
      }
    }
    if (scene == 2) {
      if (touchMenuMode != 0) {
        for (int i = 2; i <= 6; i++) {
          if (hitTestRect(x, y, touchRects[i])) {
            if (menuIndex != i - 2) {
              menuIndex = i - 2;
            } else {
              instance.keyPressed(5);
            }
            break;
          }
        }
      } else {
        // With touchMenuMode 0 the whole screen counts, as a 500 by 500 box from the origin.
        short[] fullScreen = new short[4];
        fullScreen[2] = 500;
        fullScreen[3] = 500;
        if (hitTestRect(x, y, fullScreen)) {
          instance.keyPressed(5);
        }
      }
    }
    if (scene == 21) {
      if (hitTestRect(x, y, touchRects[5])) {
        if (menuIndex == touchRects[5][4]) {
          instance.keyPressed(5);
        } else {
          menuIndex = touchRects[5][4];
        }
      } else if (hitTestRect(x, y, touchRects[6])) {
        if (menuIndex == touchRects[6][4]) {
          instance.keyPressed(5);
        } else {
          menuIndex = touchRects[6][4];
        }
      }
    }
    if (scene == 9) {
      if (hitTestRect(x, y, touchRects[9])) {
        instance.keyPressed(3);
      } else if (hitTestRect(x, y, touchRects[10])) {
        instance.keyPressed(4);
      }
    }
    if (scene == 23) {
      instance.keyPressed(5);
    }
  }

  /**
   * Opens the detail and list panels for the group of questGiverId and starts the detail text one
   * box height lower, so it scrolls in from the bottom.
   */
  private static void setupQuestPanel()
  {
    KeyState.reset();
    questGroup = QuestGroup.groups[questGiverId - 1];
    activeQuestGroup = questGroup;
    questTop = 0;
    questCursor = 0;
    questCount = questGroup.count;
    PanelRenderer.choicePanel = PanelRenderer.openPanel(questDetailRect[1], questDetailRect[2], questDetailRect[3],
        questDetailRect[4], 6, PanelRenderer.defaultStyle, 3);
    detailScroll = questDetailRect[4];
    PanelRenderer.secondaryPanel = PanelRenderer.openPanel(questListRect[1], questListRect[2], questListRect[3],
        questListRect[4], 6, PanelRenderer.defaultStyle, 3);
  }

  private static void releaseQuestPanel()
  {
    KeyState.reset();
    PanelRenderer.removePanel(PanelRenderer.choicePanel);
    PanelRenderer.removePanel(PanelRenderer.secondaryPanel);
  }

  /**
   * Modes are checked in order: accept text, completion text, reward, already-accepted notice,
   * already-done notice, accept prompt, then the list. Status 0 asks to accept; 99 turns into 100
   * and shows the completion text and then the reward, which is granted when the reward text is
   * dismissed; 100 shows the done notice, and any other status the accepted notice.
   */
  private static void updateQuestPanel()
  {
    if (showAcceptText) {
      if (KeyState.isPressed(16384)) {
        showAcceptText = false;
        PanelRenderer.removePanel(PanelRenderer.rewardPanel);
        PanelRenderer.choicePanel = PanelRenderer.openPanel(questDetailRect[1], questDetailRect[2], questDetailRect[3],
            questDetailRect[4], 6, PanelRenderer.defaultStyle, 3);
        PanelRenderer.secondaryPanel = PanelRenderer.openPanel(questListRect[1], questListRect[2], questListRect[3],
            questListRect[4], 6, PanelRenderer.defaultStyle, 3);
      }
    } else if (showCompleteText) {
      if (KeyState.isPressed(16384)) {
        showCompleteText = false;
        showReward = true;
      }
    } else if (showReward) {
      if (KeyState.isPressed(16384)) {
        showReward = false;
        PanelRenderer.removePanel(PanelRenderer.rewardPanel);
        PanelRenderer.choicePanel = PanelRenderer.openPanel(questDetailRect[1], questDetailRect[2], questDetailRect[3],
            questDetailRect[4], 6, PanelRenderer.defaultStyle, 3);
        PanelRenderer.secondaryPanel = PanelRenderer.openPanel(questListRect[1], questListRect[2], questListRect[3],
            questListRect[4], 6, PanelRenderer.defaultStyle, 3);
        EventFlags.grantReward(questGroup.questIds[questTop + questCursor]);
      }
    } else if (alreadyAccepted) {
      if (KeyState.isPressed(16384)) {
        alreadyAccepted = false;
      }
    } else if (alreadyDone) {
      if (KeyState.isPressed(16384)) {
        alreadyDone = false;
      }
    } else if (askAccept) {
      if (KeyState.isPressed(1)) {
        acceptChoice = 0;
      }
      if (KeyState.isPressed(2)) {
        acceptChoice = 1;
      }
      if (KeyState.isPressed(16384)) {
        switch (acceptChoice) {
        case 0:
          // Accepting sets status 1 and shows the quest's accept text in the reward panel in place
          // of the list.
          Quest.all[questGroup.questIds[questTop + questCursor]].status = 1;
          askAccept = false;
          acceptChoice = 0;
          showAcceptText = true;
          PanelRenderer.removePanel(PanelRenderer.choicePanel);
          PanelRenderer.removePanel(PanelRenderer.secondaryPanel);
          PanelRenderer.rewardPanel = PanelRenderer.openPanel(rewardRect[1], rewardRect[2], rewardRect[3], rewardRect[4], 6,
              PanelRenderer.defaultStyle, 3);
          break;
        case 1:
          askAccept = false;
          acceptChoice = 0;
          break;
        default:
          break;
        }
      }
    } else {
      // The list shows three rows: the cursor moves within them and questTop scrolls. With 5
      // quests, moving down takes the cursor to row 2 and then raises questTop until questTop +
      // questCursor is 4.
      if (KeyState.isPressed(1)) {
        alreadyDone = false;
        alreadyAccepted = false;
        if (questCursor == 0) {
          if (questTop != 0) {
            questTop--;
          }
        } else {
          questCursor--;
        }
      } else if (KeyState.isPressed(2)) {
        alreadyDone = false;
        alreadyAccepted = false;
        if (questTop + questCursor + 1 < questGroup.count) {
          if (questCursor < 2) {
            questCursor++;
          } else {
            questTop++;
          }
        }
      }
      if (KeyState.isPressed(16384)) {
        if (Quest.all[questGroup.questIds[questTop + questCursor]].status == 0) {
          askAccept = true;
        } else if (Quest.all[questGroup.questIds[questTop + questCursor]].status == 99) {
          Quest.all[questGroup.questIds[questTop + questCursor]].status = 100;
          showCompleteText = true;
          PanelRenderer.removePanel(PanelRenderer.choicePanel);
          PanelRenderer.removePanel(PanelRenderer.secondaryPanel);
          PanelRenderer.rewardPanel = PanelRenderer.openPanel(rewardRect[1], rewardRect[2], rewardRect[3], rewardRect[4], 6,
              PanelRenderer.defaultStyle, 3);
        } else if (Quest.all[questGroup.questIds[questTop + questCursor]].status == 100) {
          alreadyDone = true;
        } else {
          alreadyAccepted = true;
        }
      }
      // Backing out resumes the event scene.
      if (KeyState.isPressed(8192)) {
        changeScene(16);
      }
    }
  }

  private static void drawQuestPanel(Graphics g)
  {
    drawWorld(g);
    if (PanelRenderer.ready) {
      if (showAcceptText) {
        g.setColor(16711680);
        drawTextBlock(g, Quest.all[questGroup.questIds[questTop + questCursor]].acceptText, rewardRect, 16776960, 16776960, false);
      } else if (showCompleteText) {
        g.setColor(16711680);
        drawTextBlock(g, Quest.all[questGroup.questIds[questTop + questCursor]].completeText, rewardRect, 16776960, 16776960, false);
      } else if (showReward) {
        g.setColor(16711680);
        drawTextBlock(g,
            "\u0110\u1ea1t \u0111\u01b0\u1ee3c ph\u1ea7n th\u01b0\u1edfng: " + describeQuestReward(questGroup.questIds[questTop + questCursor]),
            rewardRect, 16776960, 16776960, false);
      } else {
        drawQuestList(g, questListRect, 16777215, 65535);
        drawQuestDetail(g, questDetailRect, 16777215, 65535);
      }
    }
  }

  /**
   * Builds a comma-separated reward line from up to two stat bonuses, an item and a piece of
   * equipment. -32768 marks a missing part, and unknown bonus types add no text. Example:
   * bonusType1 14 with value 500 and nothing else gives the case 14 label followed by +500.
   */
  public static String describeQuestReward(int questId)
  {
    Quest quest = Quest.all[questId];
    String text = "";
    if (quest.bonusType1 != -32768) {
      switch (quest.bonusType1) {
      case 1:
        text = text + " Max sinh m\u1ea1ng +" + quest.bonusValue1;
        break;
      case 3:
        text = text + " Max ma ph\u00e1p +" + quest.bonusValue1;
        break;
      case 4:
        text = text + " C\u00f4ng k\u00edch +" + quest.bonusValue1;
        break;
      case 5:
        text = text + " Ph\u00f2ng ng\u1ef1 +" + quest.bonusValue1;
        break;
      case 14:
        text = text + " Kim ti\u1ec1n +" + quest.bonusValue1;
        break;
      case 19:
        text = text + " C\u1ea5p b\u1eadc +" + quest.bonusValue1;
        break;
      case 35:
        text = text + " Kinh nghi\u1ec7m +" + quest.bonusValue1;
        break;
      default:
        break;
      }
    }
    if (quest.bonusType2 != -32768) {
      if (text != "") {
        text = text + ",";
      }
      switch (quest.bonusType2) {
      case 1:
        text = text + " Max sinh m\u1ea1ng +" + quest.bonusValue2;
        break;
      case 3:
        text = text + " Max ma ph\u00e1p +" + quest.bonusValue2;
        break;
      case 4:
        text = text + " C\u00f4ng k\u00edch +" + quest.bonusValue2;
        break;
      case 5:
        text = text + " Ph\u00f2ng ng\u1ef1 +" + quest.bonusValue2;
        break;
      case 14:
        text = text + " Kim ti\u1ec1n +" + quest.bonusValue2;
        break;
      case 19:
        text = text + " C\u1ea5p b\u1eadc +" + quest.bonusValue2;
        break;
      case 35:
        text = text + " Kinh nghi\u1ec7m +" + quest.bonusValue2;
        break;
      default:
        break;
      }
    }
    if (quest.itemId != -32768) {
      if (text != "") {
        text = text + ",";
      }
      Item item = Item.create((short) 1, quest.itemId);
      text = text + item.getName() + "X" + quest.itemCount;
    }
    if (quest.equipId != -32768) {
      if (text != "") {
        text = text + ",";
      }
      Item item = Item.create((short) 0, quest.equipId);
      text = text + item.getName() + "X" + quest.equipCount;
    }
    return text;
  }

  /**
   * Draws up to three numbered rows from questTop, 20 pixels apart. The cursor row uses
   * selectedColor, completed quests (status 100) grey, and the rest color; kind 0 and other kinds
   * get different prefixes.
   */
  public static void drawQuestList(Graphics g, int[] rect, int selectedColor, int color)
  {
    for (int i = 0; i < 3; i++) {
      if (questTop + i >= questGroup.count) {
        return;
      }
      Quest quest = Quest.all[questGroup.questIds[questTop + i]];
      String line;
      if (quest.kind == 0) {
        line = new StringBuffer(String.valueOf(questTop + i + 1)).append(".").append("Nhi\u1ec7m v\u1ee5 ch\u00ednh: ")
            .append(quest.title).toString();
      } else {
        line = new StringBuffer(String.valueOf(questTop + i + 1)).append(".").append("Nhi\u1ec7m v\u1ee5 ph\u1ee5: ")
            .append(quest.title).toString();
      }
      if (questCursor == i) {
        g.setColor(selectedColor);
        g.drawString(line, rect[1], rect[2] + i * 20, 0);
      } else if (quest.status == 100) {
        g.setColor(125, 125, 125);
        g.drawString(line, rect[1], rect[2] + i * 20, 0);
      } else {
        g.setColor(color);
        g.drawString(line, rect[1], rect[2] + i * 20, 0);
      }
    }
  }

  /**
   * Shows a notice, or the accept prompt with the current answer highlighted. Otherwise it scrolls
   * the quest description, status and reward up 2 pixels per frame and restarts from the box
   * bottom once all of it has passed the top.
   */
  public static void drawQuestDetail(Graphics g, int[] rect, int selectedColor, int color)
  {
    if (alreadyAccepted) {
      g.setColor(color);
      g.drawString("B\u1ea1n \u0111\u00e3 nh\u1eadn nhi\u1ec7m v\u1ee5 n\u00e0y!", rect[1], rect[2], 0);
    } else if (alreadyDone) {
      g.setColor(color);
      g.drawString("B\u1ea1n \u0111\u00e3 ho\u00e0n th\u00e0nh nhi\u1ec7m v\u1ee5 n\u00e0y!", rect[1], rect[2], 0);
    } else if (askAccept) {
      g.setColor(color);
      g.drawString(acceptPrompt, rect[1], rect[2], 0);
      switch (acceptChoice) {
      case 0:
        g.setColor(selectedColor);
        g.drawString("C\u00f3", rect[1], rect[2] + 20, 0);
        g.setColor(color);
        g.drawString("Kh\u00f4ng", rect[1], rect[2] + 40, 0);
        break;
      case 1:
        g.setColor(color);
        g.drawString("C\u00f3", rect[1], rect[2] + 20, 0);
        g.setColor(selectedColor);
        g.drawString("Kh\u00f4ng", rect[1], rect[2] + 40, 0);
        break;
      default:
        break;
      }
    } else {
      Quest quest = Quest.all[questGroup.questIds[questTop + questCursor]];
      String status = "";
      switch (quest.status) {
      case 0:
        status = "Ch\u01b0a nh\u1eadn";
        break;
      case 1:
        status = "Ch\u01b0a ho\u00e0n th\u00e0nh";
        break;
      case 99:
        status = "\u0110\u00e3 ho\u00e0n th\u00e0nh, kh\u00f4ng giao";
        break;
      case 100:
        status = "\u0110\u00e3 ho\u00e0n th\u00e0nh ";
        break;
      default:
        break;
      }
      String header = new StringBuffer(String.valueOf(quest.description)).append("|")
          .append("Tr\u1ea1ng th\u00e1i nhi\u1ec7m v\u1ee5 tr\u1ea1ng th\u00e1i:").append(status).toString();
      String text = new StringBuffer(header).append("|Ph\u1ea7n th\u01b0\u1edfng:|")
          .append(describeQuestReward(questGroup.questIds[questTop + questCursor])).toString();
      g.setColor(color);
      // detailScroll is lowered before drawing. Once minus it exceeds the text height, the text
      // has left the box.
      int bottom = drawWrappedLines(g, text, detailScroll -= 2, rect, 20);
      if (-detailScroll > bottom - rect[2]) {
        detailScroll = rect[4];
      }
    }
  }

  /**
   * Wraps like drawWrappedText but without the early break at spaces, so lines break wherever the
   * width limit falls. The full-screen clip is restored after each line.
   */
  public static int drawWrappedLines(Graphics g, String text, int offsetY, int[] rect, int anchor)
  {
    String line = null;
    int lineWidth = 0;
    int x = rect[1];
    int y = rect[2];
    int maxWidth = rect[3];
    int bottom = 0;
    int spacing = 2;
    int start = 0;
    for (int i = 0; i < text.length(); i++) {
      lineWidth += g.getFont().charWidth(text.charAt(i));
      if (text.charAt(i) == '|') {
        line = text.substring(start, i);
        start = i + 1;
        lineWidth = 0;
      } else if (lineWidth > maxWidth) {
        i--;
        line = text.substring(start, i + 1);
        lineWidth = 0;
        start = i + 1;
      } else if (i == text.length() - 1) {
        line = text.substring(start, i + 1);
        lineWidth = 0;
      }
      if (line != null) {
        g.setClip(rect[1], rect[2], rect[3], rect[4]);
        switch (anchor) {
        case 17:
          x = rect[1] + rect[3] / 2;
          g.drawString(line, x, y + offsetY, anchor);
          break;
        case 20:
          g.drawString(line, x, y + offsetY, anchor);
          break;
        default:
          break;
        }
        y += g.getFont().getHeight() + spacing;
        bottom = y;
        line = null;
        g.setClip(0, 0, 128, 160);
      }
    }
    return bottom;
  }

  /**
   * Builds each line by adding one character at a time until it no longer fits inside rect minus 2
   * pixels of padding per side, or until a '#' follows; '#' forces a break and is not drawn. Lines
   * are one small-font height apart from the top of rect.
   */
  public static void drawTextBlock(Graphics g, String text, int[] rect, int color, int outline, boolean outlined)
  {
    smallFont = GameConfig.fontSmall;
    int padX = 2;
    int padY = 2;
    int start = 0;
    int end = 0;
    int lineHeight = smallFont.getHeight();
    int left = rect[1];
    int width = rect[3];
    int top = rect[2];
    int x = left + padX;
    g.setClip(rect[1], rect[2], rect[3], rect[4]);
    g.setFont(smallFont);
    g.setColor(color);
    boolean done = false;
    boolean hashBreak = false;
    int line = 0;
    while (!done) {
      while (smallFont.stringWidth(text.substring(start, end)) < width - 2 * padX) {
        end++;
        if (end > text.length()) {
          done = true;
          break;
        }
        if (end < text.length() && text.charAt(end) == '#') {
          hashBreak = true;
          break;
        }
      }
      if (!hashBreak) {
        end--;
      }
      if (outlined) {
        drawOutlinedText(g, text.substring(start, end), x, top + line * lineHeight + padY, color, outline, 0);
      } else {
        g.drawString(text.substring(start, end), x, top + line * lineHeight + padY, 20);
      }
      if (hashBreak) {
        end++;
      }
      start = end;
      line++;
      hashBreak = false;
    }
  }

  /**
   * Draws four copies offset by one pixel in the first colour, then the text itself in the second.
   */
  private static void drawOutlinedText(Graphics g, String text, int x, int y, int outline, int color, int anchor)
  {
    g.setColor(outline);
    g.drawString(text, x - 1, y, anchor);
    g.drawString(text, x + 1, y, anchor);
    g.drawString(text, x, y - 1, anchor);
    g.drawString(text, x, y + 1, anchor);
    g.setColor(color);
    g.drawString(text, x, y, anchor);
  }

  /**
   * Public access to the load step counter and to advancing it from outside this class.
   */
  public static int getLoadStep()
  {
    return loadStep;
  }

  public static int runLoadStep()
  {
    return nextLoadStep();
  }
}

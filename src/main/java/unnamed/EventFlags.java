package unnamed;

import java.io.DataInputStream;

/**
 * Level scripts and the event values they test and set. /bin/event.bin holds the value count and
 * each value's type (type 2 values are cleared on every map load), then for each level its texts
 * (the string and its signs: triples of position, type, argument) and its scripts.
 *
 * A script is a list of shorts: an op and its arguments. Ops that show a scene (text, choice,
 * camera, route, quest, shop, skills, ending) switch to it and the script goes on when that scene
 * returns to scene 16; the others run at once. Tests skip the given count of shorts when false.
 */
public class EventFlags {
    public static final int END = 0;
    public static final int TEXT = 1;        // text, speaker, portrait side, portrait actor, style
    public static final int CHOICE = 2;      // choice
    public static final int IF_CHOICE = 3;   // choice, option, skip
    public static final int CAMERA = 4;      // x, y (pixel centre), speed (8.8)
    public static final int ROUTE = 5;       // route, route actor, leader
    public static final int QUEST = 6;       // quest giver
    public static final int SET = 7;         // value, number
    public static final int IF_VALUE = 8;    // value, number, skip
    public static final int JUMP = 9;        // skip
    public static final int SHOP = 10;       // gear item, shop slot
    public static final int SKILLS = 11;
    public static final int TELEPORT = 12;   // level, x, y (pixels), to event (0/1)
    public static final int MOVE = 13;       // actor, dx per frame (8.8), frames
    public static final int ACTION = 14;     // actor, action, frames
    public static final int COUNTDOWN = 15;  // seconds
    public static final int ENDING = 16;
    public static final int SET_QUEST = 17;  // quest, status
    public static final int IF_QUEST = 18;   // quest, status, skip
    public static boolean active;
    public static int moveCount;
    public static int actionCount;
    public static Actor current;
    public static int[] scripts;
    public static short[] scriptData;
    public static String[] texts;
    public static short[][] textSigns;
    public static int[] values = new int[0];
    public static byte[] types = new byte[0];
    private static int pc = -1;
    private static int returnScene;
    private static boolean entryPending;

    public static void init() {
        try {
            DataInputStream in = open();
            // Values start at 0, with one type byte per value.
            values = new int[in.readShort()];
            types = new byte[values.length];
            in.readFully(types);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static DataInputStream open() {
        return new DataInputStream(EventFlags.class.getResourceAsStream("/bin/event.bin"));
    }

    public static void loadLevel(int level) {
        try {
            DataInputStream in = open();
            // skipBytes, not skip: a buffered resource stream may skip fewer bytes than asked.
            in.skipBytes(in.readShort());
            int count = in.readShort();
            // Each level's block starts with its int length, so earlier levels are passed over
            // whole.
            for (int i = 0; i < level && i < count; i++) in.skipBytes(in.readInt());
            // This level's own length is not needed.
            in.readInt();
            texts = new String[in.readShort()];
            textSigns = new short[texts.length][];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = in.readUTF();
                textSigns[i] = LevelData.readShorts(in);
            }
            scripts = new int[in.readShort()];
            short[][] parts = new short[scripts.length][];
            int total = 0;
            for (int i = 0; i < scripts.length; i++) {
                parts[i] = LevelData.readShorts(in);
                // scripts[i] is where script i starts in scriptData, with all scripts laid end to
                // end. Example: lengths 5 and 3 give starts 0 and 5 and a total of 8.
                scripts[i] = total;
                total += parts[i].length;
            }
            scriptData = new short[total];
            for (int i = 0; i < scripts.length; i++) System.arraycopy(parts[i], 0, scriptData, scripts[i], parts[i].length);
            in.close();
            // Script 0 starts only when a teleport asked for it; otherwise no script runs. A
            // script started here returns to play (scene 4).
            pc = entryPending && scripts.length > 0 ? scripts[0] : -1;
            returnScene = 4;
            entryPending = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs script number script of the level for the actor that started it, from the scene the
     * game is in, which the script returns to when it ends.
     */
    public static void start(int script, Actor actor) {
        current = actor;
        // Set while the script runs and released by END.
        if (actor != null) actor.blocking = true;
        pc = scripts[script];
        returnScene = MainCanvas.scene;
        MainCanvas.changeScene(16);
    }

    /**
     * Runs the script until an op enters another scene or the script ends.
     */
    public static void update() {
        active = true;
        // Cleared on every pass; MOVE sets it again for the actor it moves.
        Camera.focus = null;
        // Ops run within one call until one changes the scene. The next entry to scene 16 resumes
        // at pc.
        while (MainCanvas.scene == 16) {
            if (pc < 0) {
                // A script started from scene 16 returns to play instead of to itself.
                MainCanvas.changeScene(returnScene == 16 ? 4 : returnScene);
                return;
            }
            step();
        }
    }

    private static short arg(int i) {
        return scriptData[pc + i];
    }

    private static void step() {
        int op = scriptData[pc];
        switch (op) {
        case END:
            pc = -1;
            if (current != null) current.blocking = false;
            break;
        case TEXT:
            MainCanvas.textId = arg(1);
            MainCanvas.speakerId = arg(2);
            MainCanvas.portraitSide = arg(3);
            MainCanvas.portraitFrame = arg(4);
            MainCanvas.textBoxStyle = arg(5);
            pc += 6;
            MainCanvas.changeScene(15);
            break;
        case CHOICE:
            MainCanvas.choiceId = (byte) arg(1);
            pc += 2;
            MainCanvas.changeScene(18);
            break;
        case IF_CHOICE:
            // A test takes 4 shorts; when false, arg(3) more are skipped. Example: IF_VALUE with
            // skip 3 passes over one SET when false.
            pc += LevelData.choiceResults[arg(1)] == arg(2) ? 4 : 4 + arg(3);
            break;
        case CAMERA:
            MainCanvas.cameraTargetX = arg(1) << 8;
            MainCanvas.cameraTargetY = arg(2) << 8;
            MainCanvas.cameraSpeed = arg(3);
            pc += 4;
            MainCanvas.changeScene(17);
            break;
        case ROUTE:
            MainCanvas.routeId = arg(1);
            MainCanvas.routeActorId = arg(2);
            MainCanvas.routeLeader = MainCanvas.getOrActivateActor(arg(3));
            MainCanvas.routeStep = -1;
            pc += 4;
            MainCanvas.changeScene(19);
            break;
        case QUEST:
            MainCanvas.questGiverId = arg(1);
            pc += 2;
            MainCanvas.changeScene(14);
            break;
        case SET:
            values[arg(1)] = arg(2);
            pc += 3;
            break;
        case IF_VALUE:
            pc += values[arg(1)] == arg(2) ? 4 : 4 + arg(3);
            break;
        case JUMP:
            // JUMP takes 2 shorts plus its skip.
            pc += 2 + arg(1);
            break;
        case SHOP: {
            // The offer is made once per shop slot; the purchase screen goes back to play, so the
            // script ends here.
            int item = arg(1);
            int shopSlot = arg(2);
            pc = -1;
            // An already bought slot ends the script without the shop, and update then returns to
            // returnScene.
            if (WorldState.boughtFlags[shopSlot] != 0) return;
            WorldState.shopItemId = item;
            WorldState.shopSlot = shopSlot;
            MainCanvas.changeScene(20);
            MenuScreen.changeState(20);
            break;
        }
        case SKILLS:
            pc += 1;
            MainCanvas.changeScene(20);
            MenuScreen.changeState(5);
            break;
        case TELEPORT:
            // With to event set, the new level's script 0 runs when it has loaded.
            entryPending = arg(4) != 0;
            pc = -1;
            // The player keeps the direction it faced.
            MainCanvas.teleport(arg(1), arg(2), arg(3), MainCanvas.player.getFacing(), entryPending);
            break;
        case MOVE:
        case ACTION: {
            Actor actor = MainCanvas.getOrActivateActor(arg(1));
            // Frames of the step, counted down once per frame by the actor.
            actor.scriptSteps = arg(3);
            if (op == MOVE) {
                actor.scriptDx = arg(2);
                actor.moveScripted = true;
                moveCount++;
            } else {
                actor.setExpression(arg(2));
                actor.actionScripted = true;
                actionCount++;
            }
            pc += 4;
            // The steps run in play, the camera on a moving actor; MainCanvas comes back to
            // scene 16 when the last step is done, as current is blocking.
            if (op == MOVE) Camera.focus = actor;
            MainCanvas.changeScene(4);
            break;
        }
        case COUNTDOWN:
            // Seconds become milliseconds. Example: 30 gives 30000.
            MainCanvas.endCountdown = arg(1) * 1000;
            MainCanvas.countdownActive = true;
            pc += 2;
            break;
        case ENDING:
            pc = -1;
            MainCanvas.countdownActive = false;
            MainCanvas.storyIndex = 1;
            MainCanvas.changeScene(27);
            break;
        case SET_QUEST:
            Quest.all[arg(1)].status = arg(2);
            pc += 3;
            break;
        case IF_QUEST:
            pc += Quest.all[arg(1)].status == arg(2) ? 4 : 4 + arg(3);
            break;
        default:
            Debug.log("Unknown script op " + op);
            // An unknown op ends the script, so it cannot run on into data.
            pc = -1;
            return;
        }
    }

    public static Actor findActor(short actorId) {
        // An actorSlots entry of -1 means the actor is not in play.
        if (actorId < 0 || MainCanvas.actorSlots[actorId] < 0) return null;
        return MainCanvas.actors[MainCanvas.actorSlots[actorId]];
    }

    public static boolean movesPending() {
        return moveCount > 0;
    }

    public static boolean actionsPending() {
        return actionCount > 0;
    }

    /**
     * Pays a handed-in quest's reward: the bonuses describeQuestReward lists (14 is gold, 35 exp,
     * 19 levels, the others lasting stat bonuses), then the stackable and gear items.
     */
    public static void grantReward(int questId) {
        Quest quest = Quest.all[questId];
        PlayerData player = MainCanvas.player;
        grantBonus(player, quest.bonusType1, quest.bonusValue1);
        grantBonus(player, quest.bonusType2, quest.bonusValue2);
        // -32768 means no item. Stackable items are added as one count, and gear one piece per
        // call.
        if (quest.itemId != -32768) Inventory.addItem(1, quest.itemId, quest.itemCount);
        if (quest.equipId != -32768) {
            for (int i = 0; i < quest.equipCount; i++) Inventory.addItem(0, quest.equipId, 1);
        }
        // Runs after the bonuses, so the stats include them.
        player.refreshStats();
    }

    private static void grantBonus(PlayerData player, int type, int value) {
        switch (type) {
        case 1:
        case 3:
        case 4:
        case 5:
            // These types index bonusStats directly.
            player.bonusStats[type] += value;
            break;
        case 14:
            player.gold += value;
            break;
        case 19:
            player.vars[19] += value;
            break;
        case 35:
            player.vars[35] += value;
            break;
        default:
            // Other bonus types give nothing.
            break;
        }
    }
}

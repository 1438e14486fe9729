package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The player: pool slot 0, level actor 0, kept across levels. vars is the property array: 0 HP,
 * 1 max HP, 2 MP, 3 max MP, 4 attack, 5 defence, 6 crit %, 11 exp to the next level, 15 the
 * level actor used as the player's effect template, 19 level, 35 exp, 37 the form playAction
 * sets, 38 and 39 the skill points of the two skill sides. The own values of 0-6 live in
 * baseStats (HP and MP there are the current ones); bonusStats holds lasting bonuses from
 * rewards; refreshStats adds the equipment and skills on top.
 */
public class PlayerData extends Actor {
    public static final int ACTION_IDLE = 0;
    public static final int ACTION_WALK = 1;
    public static final int ACTION_JUMP = 2;
    public static final int ACTION_ATTACK = 3;
    public static final int ACTION_HURT = 4;
    public static final int ACTION_DEAD = 5;
    public static final int ACTION_CHARGE = 6;
    // An action for a facing: the facing is kept in this bit.
    private static final int FACING_LEFT = 16;
    private static final int[] START_STATS = { 100, 100, 30, 30, 10, 5, 5 };
    public static int weaponType;
    public static boolean purchaseRequested;
    public static boolean showChargeBar;
    public static int chargeValue;
    public Item[] items = new Item[0];
    public int[] bonusStats = new int[14];
    public int[] baseStats = new int[14];
    public int flashTimer;
    public int gold;
    private boolean doubleJumped;
    private int attackTimer;
    private int deathTimer;
    private int chargeTick;
    private boolean flashHidden;
    private int cellColumn = -1;
    private int cellRow = -1;

    public PlayerData() {
        // In pixels; hitMonsters compares them with positions shifted down by 8.
        halfWidth = 6;
        height = 30;
    }

    /**
     * Keeps the player's properties between levels; only the effect template is the level's.
     */
    protected void initVars() {
        // Only this entry is read again on each level; everything else is kept.
        vars[15] = field(15);
        depth = 2;
        deathTimer = 0;
        // -1 matches no cell, so revealCell handles the first cell of the new level.
        cellColumn = -1;
        resetMotion();
    }

    public void initNewGame() {
        for (int i = 0; i < vars.length; i++) vars[i] = 0;
        for (int i = 0; i < baseStats.length; i++) {
            baseStats[i] = i < START_STATS.length ? START_STATS[i] : 0;
            bonusStats[i] = 0;
        }
        // 100 exp is what gainExp asks for at level 1 (level times 100).
        vars[11] = 100;
        vars[15] = field(15);
        vars[19] = 1;
        vars[38] = 1;
        vars[39] = 1;
        items = new Item[4];
        for (int i = 0; i < items.length; i++) items[i] = Item.create((short) 2, (short) i);
        gold = 0;
        weaponType = 0;
        flashTimer = 0;
        // Fills the effective stats; HP and MP start at the own values 100 and 30.
        refreshStats();
    }

    public void copyFrom(PlayerData other) {
        // other's arrays must be at least as long as these.
        System.arraycopy(other.vars, 0, vars, 0, vars.length);
        System.arraycopy(other.baseStats, 0, baseStats, 0, baseStats.length);
        System.arraycopy(other.bonusStats, 0, bonusStats, 0, bonusStats.length);
        // The item array is shared, not copied: a change to a skill shows on both players.
        items = other.items;
        gold = other.gold;
        direction = other.direction;
        refreshStats();
    }

    /**
     * Effective values: own plus reward bonuses plus equipment plus skills for max HP, max MP,
     * attack, defence and crit; HP and MP are the own current values, kept within their maximum.
     */
    public void refreshStats() {
        // 0 and 2 are current HP and MP, handled below, so only the maxima and the fighting stats
        // are summed.
        for (int i = 1; i <= 6; i++) {
            if (i == 2) continue;
            int value = baseStats[i] + bonusStats[i] + Inventory.totalStats[i];
            for (int j = 0; j < items.length; j++) {
                if (items[j] != null) value += items[j].getBonuses()[i];
            }
            vars[i] = value;
        }
        for (int i = 0; i <= 2; i += 2) {
            // Example: own HP 130 with max HP 120 after a bonus is lost becomes 120; a negative
            // value becomes 0.
            if (baseStats[i] > vars[i + 1]) baseStats[i] = vars[i + 1];
            if (baseStats[i] < 0) baseStats[i] = 0;
            vars[i] = baseStats[i];
        }
    }

    public void playAction(int form, boolean force) {
        vars[37] = form;
        changeAction(0, -1, force);
    }

    public void changeAction(int newState, int action, boolean force) {
        state = newState;
        // Without force the action is set only when it changes, so a held action is not restarted
        // every frame.
        if (animation != null && (force || animation.getAction() != action)) {
            animation.setAction(action < 0 ? ACTION_IDLE : action);
        }
    }

    public void setAnimation(int action) {
        // Bit 16 carries the facing, set meaning left (direction 1); the other bits are the
        // action.
        direction = (action & FACING_LEFT) != 0 ? 1 : 0;
        if (animation != null) animation.setAction(action & ~FACING_LEFT);
    }

    public int actionFor(int facing) {
        return facing == 1 ? ACTION_IDLE | FACING_LEFT : ACTION_IDLE;
    }

    public void setPosition(int px, int py) {
        // Positions are kept in 1/256 pixel.
        posX = px << 8;
        posY = py << 8;
    }

    public int getFacing() {
        return direction;
    }

    public void resetMotion() {
        vx = 0;
        vy = 0;
        attackTimer = 0;
        showChargeBar = false;
        chargeValue = 0;
    }

    public void setStateFlags(int bits) {
        flags |= bits;
    }

    public void showMessage(int type, String text, byte style) {
        MessageQueue.messages.addElement(text);
    }

    /**
     * A tap in play acts as a key held until the finger lifts: the top band jumps, the left and
     * right thirds walk, the middle attacks.
     */
    public void onPointer(int x, int y) {
        if (y < 53) {
            // Keys 1, 4, 8 and 16384 are the jump, left, right and attack keys updateLogic reads.
            MainCanvas.pressKey(1);
        } else if (x < 43) {
            MainCanvas.pressKey(4);
        } else if (x > 85) {
            MainCanvas.pressKey(8);
        } else {
            MainCanvas.pressKey(16384);
        }
    }

    public void updateFlash() {
        // Hidden while bit 2 of the timer is set: at 7 and 6 hidden, at 5 and 4 shown.
        flashHidden = flashTimer > 0 && (flashTimer & 2) != 0;
    }

    public void hurt(int damage) {
        // No damage while flashing or already dead.
        if (flashTimer > 0 || vars[0] <= 0) return;
        damage -= vars[5];
        // Defence is taken off with a floor of 1: 12 against defence 5 takes 7, 3 takes 1.
        baseStats[0] -= damage < 1 ? 1 : damage;
        refreshStats();
        flashTimer = 20;
        vy = -512;
    }

    public void gainExp(int amount) {
        vars[35] += amount;
        if (vars[35] < vars[11]) return;
        MenuScreen.readStats(MenuScreen.oldValues);
        // Several levels can come at once. Example: level 1 with 0 exp gaining 250 spends 100,
        // reaches level 2 with 150 left, short of the 200 needed next.
        while (vars[35] >= vars[11]) {
            vars[35] -= vars[11];
            vars[19]++;
            vars[11] = vars[19] * 100;
            baseStats[1] += 20;
            baseStats[3] += 5;
            baseStats[4] += 2;
            baseStats[5] += 1;
            vars[38]++;
            vars[39]++;
        }
        // Refills HP and MP; refreshStats then clamps them to the full maximum.
        baseStats[0] = baseStats[1] + bonusStats[1] + Inventory.totalStats[1];
        baseStats[2] = baseStats[3] + bonusStats[3] + Inventory.totalStats[3];
        refreshStats();
        MenuScreen.readStats(MenuScreen.newValues);
        showMessage(0, "Thăng cấp", (byte) 0);
        MainCanvas.changeScene(20);
        MenuScreen.changeState(21);
    }

    public void updateLogic() {
        // Dead: on the 21st frame of death scene 23 is entered.
        if (vars[0] <= 0) {
            vx = 0;
            changeAction(state, ACTION_DEAD, false);
            if (++deathTimer > 20) MainCanvas.changeScene(23);
            return;
        }
        // Triggers wait until the keys are released after a load, so the key that opened a door
        // does not open the next one.
        if (KeyState.keysHeld == 0) Trigger.enabled = true;
        revealCell();
        // Charging: every 2nd frame the charge rises to at most 15 (full after 30 frames), every
        // 4th frame 1 MP returns, up to max MP.
        if (KeyState.isHeld(512)) {
            vx = 0;
            showChargeBar = true;
            if (++chargeTick % 2 == 0 && chargeValue < 15) chargeValue++;
            if (chargeTick % 4 == 0 && baseStats[2] < vars[3]) {
                baseStats[2]++;
                refreshStats();
            }
            changeAction(state, ACTION_CHARGE, false);
            return;
        }
        if (showChargeBar) {
            // Only a full charge with at least 10 MP casts; any release resets the charge.
            if (chargeValue >= 15 && vars[2] >= 10) castMagic();
            showChargeBar = false;
            chargeValue = 0;
        }
        if (KeyState.isHeld(4)) {
            vx = -512;
            direction = 1;
        } else if (KeyState.isHeld(8)) {
            vx = 512;
            direction = 0;
        } else {
            vx = 0;
        }
        if (onGround) doubleJumped = false;
        if (KeyState.isPressed(1)) {
            if (onGround) {
                // The ground jump is stronger than the air jump (-1408 against -1280, in 1/256
                // px).
                vy = -1408;
            } else if (!doubleJumped) {
                vy = -1280;
                doubleJumped = true;
            }
        }
        // A new hit needs a fresh press after the 8-frame timer has run out; holding the key does
        // nothing.
        if (attackTimer > 0) {
            attackTimer--;
        } else if (KeyState.isPressed(16384)) {
            attackTimer = 8;
            hitMonsters(vars[4], 30);
        }
        // Attack shows over jump, jump over walk, walk over idle.
        changeAction(state, attackTimer > 0 ? ACTION_ATTACK : !onGround ? ACTION_JUMP : vx != 0 ? ACTION_WALK : ACTION_IDLE, false);
    }

    public void updateMotion() {
        move();
    }

    /**
     * Hits every live monster in front within reach, with crit % doubling the damage.
     */
    private void hitMonsters(int damage, int reach) {
        int next;
        for (int i = MainCanvas.firstActive; i >= 0; i = next) {
            // Read first: a monster killed here leaves play, relinking its slot into the free list.
            next = MainCanvas.nextActor[i];
            Actor actor = MainCanvas.actors[i];
            if (!(actor instanceof Monster)) continue;
            int dx = (actor.posX - posX) >> 8;
            int dy = (actor.posY - posY) >> 8;
            // Mirroring dx when facing left lets one test cover both facings: in front is always
            // positive.
            if (direction == 1) dx = -dx;
            if (dx >= -halfWidth && dx <= reach + actor.halfWidth && dy > -height && dy < actor.height) {
                ((Monster) actor).takeDamage(GameUtil.randomRange(1, 100) <= vars[6] ? damage * 2 : damage);
            }
        }
    }

    private void castMagic() {
        baseStats[2] -= 10;
        refreshStats();
        // The effect appears 48 px in front and 16 px up (12288 and 4096 in 1/256 px).
        TileMap.spawnEffect(getProperty(16399), posX + (direction == 1 ? -12288 : 12288), posY - 4096, direction == 1).setFrame(0);
        // Magic hits at double attack over 100 px and can still crit.
        hitMonsters(vars[4] * 2, 100);
    }

    /**
     * Reveals the minimap cell (240x320 px) the player enters, counting it for the achievements.
     */
    private void revealCell() {
        // Example: a player at 500, 700 px is in column 2, row 2.
        int column = (posX >> 8) / 240;
        int row = (posY >> 8) / 320;
        if (column == cellColumn && row == cellRow) return;
        cellColumn = column;
        cellRow = row;
        int level = MainCanvas.currentLevel;
        int[] cells = GameBoard.grids[level];
        int columns = GameBoard.levels[level][1];
        // Cells past the level's rows or columns are ignored.
        if (row >= GameBoard.levels[level][0] || column >= columns) return;
        if ((cells[row * columns + column] & 0x08) != 0) {
            GameBoard.revealCell(column, row);
            Achievements.mapsSearched++;
        }
    }

    public void paint(Graphics g) {
        if (!flashHidden) super.paint(g);
    }
}

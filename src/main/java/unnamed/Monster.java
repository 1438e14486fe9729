package unnamed;

/**
 * A monster: it patrols its box, runs at the player when near and hurts on contact. Record
 * fields: [5] the stackable item it drops (-1 none), [6] gold, [14] exp, [15] attack, [16] hit
 * points, [4] a script started when it dies. Class 125 is the boss.
 */
public class Monster extends Actor {
    public static final int CLASS_BOSS = 125;
    public static boolean bossEnabled = true;
    public static boolean frozen = false;
    private int hurtTimer;

    protected void initVars() {
        // vars[0] is current HP and vars[1] is max HP, both taken from field 16. vars[4] is
        // contact damage.
        vars[0] = field(16);
        vars[1] = field(16);
        vars[4] = field(15);
        depth = 1;
        boolean boss = classId() == CLASS_BOSS;
        halfWidth = boss ? 14 : 7;
        height = boss ? 36 : 14;
    }

    public void updateLogic() {
        if (frozen || vars[0] <= 0) return;
        PlayerData player = MainCanvas.player;
        if (hurtTimer > 0) {
            hurtTimer--;
        } else {
            // Positions are in 1/256 px, so the shift gives pixels. Chasing starts within 96 px
            // horizontally and 48 px vertically.
            int dx = (player.posX - posX) >> 8;
            int dy = (player.posY - posY) >> 8;
            // In the same 1/256 units, 192 is 0.75 px and 256 is 1 px.
            int speed = classId() == CLASS_BOSS ? 192 : 256;
            if (Math.abs(dx) < 96 && Math.abs(dy) < 48 && player.vars[0] > 0) {
                direction = dx < 0 ? 1 : 0;
            } else if ((posX >> 8) <= field(10) + halfWidth) {
                direction = 0;
            } else if ((posX >> 8) >= field(12) - halfWidth) {
                direction = 1;
            }
            vx = direction == 1 ? -speed : speed;
        }
        if (touches(player)) player.hurt(vars[4]);
    }

    public void updateMotion() {
        int oldX = posX;
        move();
        // Turns back at a wall.
        if (posX == oldX && hurtTimer == 0) direction ^= 1;
    }

    public void takeDamage(int damage) {
        // Hits on a dead monster are ignored, so die() runs only once.
        if (vars[0] <= 0) return;
        vars[0] -= damage;
        hurtTimer = 8;
        // Knocks the monster 512 away from the player. updateLogic leaves vx alone for the next 8
        // updates.
        vx = MainCanvas.player.posX < posX ? 512 : -512;
        if (vars[0] <= 0) die();
    }

    /**
     * Pays exp, gold, the drop and weapon exp, marks the record dead so the monster stays gone,
     * then starts its script.
     */
    private void die() {
        PlayerData player = MainCanvas.player;
        flags |= 0x80;
        // Writes the 0x80 dead bit back into the record so it survives the actor being rebuilt.
        setActorField(actorId, (short) 2, flags);
        if (classId() == CLASS_BOSS) bossEnabled = false;
        player.gold += field(6);
        if (field(5) >= 0) {
            Inventory.addItem(1, field(5), 1);
            player.showMessage(0, "Nhận được " + GameData.stackTexts[field(5)][0], (byte) 0);
        }
        Equipment weapon = Inventory.equipped[0];
        if (weapon != null) {
            int level = weapon.level;
            // For example, 30 exp gives the weapon 30 / 4 + 1 = 8.
            weapon.addExp(field(14) / 4 + 1);
            if (weapon.level > level) MainCanvas.changeScene(20);
        }
        int script = field(4);
        setActive(false);
        player.gainExp(field(14));
        if (script >= 0) EventFlags.start(script, this);
    }
}

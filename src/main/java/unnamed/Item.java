/*
 * Describes one inventory entry of three kinds, picked by info[0]. Kind 0 reads the gear tables of
 * GameData, kind 1 the stack tables and kind 2 the skill tables, and info[1] chooses the row in
 * each. create fills info and packs the code. For gear and skill items it copies the bonus row
 * into the item's own bonuses, while stack items keep reading the shared table row through
 * getBonuses. The name, text, stat and bonus getters all switch on the same type value and fall
 * back to a default text, -1 or null for any other type.
 */
package unnamed;

public class Item {

    /**
     *  info[0] là type cảu item
     *  info[1] là index của item
     *  info[2] là cấp độ yêu cầu
     *  info[3] là mã của item
     *  info[4] chỉ số item min
     *  info[5] chỉ số item max
     */
    public short[] info = new short[6];
    /**
     * Set only by create, for stack items whose name ends in "Thạch"; gemStats then holds the
     * single stat parsed from that item's extra text.
     */
    public boolean isGem = false;
    /**
     * Filled by create with 12 entries copied from the gear or skill bonus row; stays all zero for
     * stack items. buildDescription reads slots 1, 3, 4, 5 and 6.
     */
    public short[] bonuses = new short[12];
    /**
     * Latches after the first setCode, so later calls leave info[3] alone.
     */
    private boolean codeSet;
    /**
     * Ten slots, addressed by a letter A to J in create.
     */
    public int[] gemStats = new int[10];
    public Item[] slots = {null, null, null, null};
    public short getType()
    {
        return info[0];
    }
    public short getIndex()
    {
        return info[1];
    }
    public short getRequiredLevel()
    {
        return info[2];
    }
    /**
     * Column 0 of the type's text row is the name. Only the type is checked before indexing, so
     * info[1] must lie inside the chosen table.
     */
    public String getName()
    {
        switch(info[0])
        {
            case 0:
                return GameData.gearTexts[info[1]][0];
            case 1:
                return GameData.stackTexts[info[1]][0];
            case 2:
                return GameData.skillTexts[info[1]][0];
        }
        return "Không có tên";
    }
    /**
     * Gear text is assembled from the item's own bonuses by buildDescription instead of being read
     * from column 1 like the other kinds.
     */
    public String getDescription()
    {
        switch(info[0])
        {
            case 0:
                return buildDescription();
            case 1:
                return GameData.stackTexts[info[1]][1];
            case 2:
                return GameData.skillTexts[info[1]][1];
        }
        return "Không có miêu tả";
    }

    /**
     * Column 2 of the text row; for gem stack items this is the same text that create parses into
     * gemStats.
     */
    public String getExtraInfo() {
        switch (info[0]) {
            case 0:
                return GameData.gearTexts[info[1]][2];
            case 1:
                return GameData.stackTexts[info[1]][2];
            case 2:
                return GameData.skillTexts[info[1]][2];
        }
        return "Không có miêu tả";
    }

    /**
     * Takes column 3 of the gear or stack row, but column 1 of the skill row.
     */
    public short getSpecialValue()
    {
        switch(info[0])
        {
            case 0:
                return GameData.gearInfo[info[1]][3];
            case 1:
                return GameData.stackInfo[info[1]][3];
            case 2:
                return GameData.skillStats[info[1]][1];
        }
        return -1;
    }

    /**
     * Two items of the same class match when they are the same object or their names are equal, so
     * different indexes that share a name count as equal. o must not be null, because its class is
     * read first.
     */
    public boolean equals(Object o)
    {
        if (o.getClass() != this.getClass()) return false;
        return this == o || this.getName().equals(((Item)o).getName());
    }

    /**
     * statIndex picks the column of the type's stat row; buildDescription uses column 2 as the
     * required level.
     */
    public short getStat(int statIndex)
    {
        switch(info[0])
        {
            case 0:
                return GameData.gearInfo[info[1]][statIndex];
            case 1:
                return GameData.stackInfo[info[1]][statIndex];
            case 2:
                return GameData.skillStats[info[1]][statIndex];
        }
        return -1;
    }
    /**
     *  trả về trong items có chỉ số gì nè
     * @return 
     */
    public short[] getBonuses()
    {
        // Stack items get the GameData row itself, so writing into the result changes that table
        // for every stack item with that index. Gear and skill items get their own copied array.
        switch(info[0])
        {
            case 0:
                return bonuses;
            case 1:
                return GameData.stackBonuses[info[1]];
            case 2:
                return bonuses;
        }
        return null;
    }

    /**
     * Negative type or index gives null. The code packs type into bits 12 and up and index into
     * the low 12 bits: type 1 with index 5 gives 4096 | 5 = 4101.
     */
    public static Item create(short type, short index)
    {
        if (index < 0 || type < 0) return null;
        
        Item item = new Item();
        item.info[0] = type;
        item.info[1] = index;
        item.info[3] = (short) (type << 12 | index);
        if (type == 1 && GameData.stackTexts[item.info[1]][0].endsWith("Thạch"))
        {
            item.isGem = true;
            String s = GameData.stackTexts[item.info[1]][2];
            // first char selects the stat slot, next three digits give its value
            char c = s.charAt(0);
            int n1 = s.charAt(1)-'0';
            int n2 = s.charAt(2)-'0';
            int n3 = s.charAt(3)-'0';
            int n = n1 * 100 + n2 * 10 + n3;
            // A text starting "C045" stores 45 in gemStats[2]. The letter must be A to J for the
            // ten slots, and the text needs at least four characters.
            item.gemStats[c - 'A'] = n;
        }
        
        if (item.info[0] == 0)
        {
            System.arraycopy(GameData.gearBonuses[item.info[1]], 0, item.bonuses, 0, item.bonuses.length);
            // Gear gets the fixed range 1 to 3 in info[4] and info[5]; the other kinds leave both
            // at 0.
            item.info[4] = 1;
            item.info[5] = 3;
        } else if (item.info[0] == 2)
        {
            System.arraycopy(GameData.skillBonuses[item.info[1]], 0, item.bonuses, 0, item.bonuses.length);
        }

        return item;
    }
    /**
     *  code of the item, built from type and index unless set otherwise
     * @return
     */
    public short getCode()
    {
        return info[3];
    }

    /**
     * Compares names only, like the name branch of equals but without the class or identity check.
     */
    public static final boolean isSameName(Item item1, Item item2) {
        return item1.getName().equals(item2.getName());
    }

    /**
     * Starts with the required level from column 2 of the type's stat row, not info[2], which
     * create leaves at 0. Then one segment led by '&' is added per positive bonus. With getStat(2)
     * = 5 and only bonuses[4] = 12 the result is "Cần cấp bậc 5& Công kích + 12".
     */
    public String buildDescription()
    {
        StringBuffer s = new StringBuffer();
        s.append("Cần cấp bậc "+getStat(2));
                        // bonuses
        if (bonuses[4] > 0)//atk
        {
            s.append("& Công kích + "+bonuses[4]);
        }
        if (bonuses[5] > 0)//def
        {
            s.append("& Phòng ngự + "+bonuses[5]);
        }
        if (bonuses[6] > 0)//crit
        {
            s.append("& Bạo kích + "+bonuses[6]+"%");
        }
        if (bonuses[1] > 0)//hp
        {
            s.append("& Sinh mạng + "+bonuses[1]);
        }
        if (bonuses[3] > 0)//mp
        {
            s.append("& Ma pháp + "+bonuses[3]);
        }

        return s.toString();
    }

    /**
     * Only skills have a next level, read from column 2 of their skillStats row; gear and stack
     * items get -1.
     */
    public int getNextLevelIndex() {
        if (getType() != 2) return -1;

        return GameData.skillStats[info[1]][2];

    }

    /**
     * Only the first call takes effect. The int is narrowed to short, so values above 32767 wrap.
     */
    public void setCode(int code) {
        if (codeSet) return;
        codeSet = true;
        info[3] = (short) code;
    }
}//class

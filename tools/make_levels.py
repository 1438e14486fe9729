#!/usr/bin/env python3
"""Writes the game's world data into src/main/resources/bin/: animation.bin, map.bin, data.bin,
level.bin, event.bin and the flat-colour placeholder sprite sheets. The formats are read by
AnimationSet, TileMap, LevelData and EventFlags (see their comments). Run from the repo root."""
import os, struct, zlib

OUT = os.path.join("src", "main", "resources", "bin")


class Out:
    def __init__(self):
        self.buf = bytearray()

    def s(self, *vs):
        for v in vs:
            self.buf += struct.pack(">h", v)
        return self

    def shorts(self, vs):
        return self.s(len(vs), *vs)

    def i(self, v):
        self.buf += struct.pack(">i", v)
        return self

    def utf(self, text):
        data = text.encode("utf-8")
        self.buf += struct.pack(">H", len(data)) + data
        return self

    def raw(self, data):
        self.buf += bytes(data)
        return self


def png(name, w, h, rgb):
    row = b"\0" + bytes(rgb) * w
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    data = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * h)) + chunk(b"IEND", b""))
    with open(os.path.join(OUT, name + ".png"), "wb") as f:
        f.write(data)


# Sheets: name, size, colour.
SHEETS = [("player", 24, 32, (60, 110, 230)), ("icons", 16, 16, (230, 200, 60)),
          ("portraits", 32, 32, (200, 160, 120)), ("effects", 16, 16, (255, 250, 180)),
          ("tiles_bg", 16, 16, (40, 40, 70)), ("tiles", 16, 16, (140, 90, 50)),
          ("npc", 16, 32, (60, 170, 80)), ("monster", 16, 16, (210, 50, 50)),
          ("door", 16, 32, (130, 60, 160)), ("waypoint", 16, 8, (60, 210, 210)),
          ("pickup", 12, 12, (250, 220, 0)), ("switch", 8, 12, (240, 140, 20)),
          ("boss", 32, 40, (120, 0, 30))]
SHEET = {name: i for i, (name, _, _, _) in enumerate(SHEETS)}


def frames(count, w, h, ox, oy, wide=()):
    """count frames of one w x h block drawn at offset ox, oy; frames in wide are twice as wide."""
    out = []
    for k in range(count):
        out.append((0, 0, w * 2 if k in wide else w, h, ox, oy))
    return out


# Animations: sheet, frames, actions (pairs of frame and frames shown). Indices match
# AnimationSet's lists and the actor records below.
ANIMS = [
    ("player", frames(48, 12, 30, -6, -30, wide=(4, 5, 6)),
     [[0, 8], [1, 4, 2, 4], [3, 1], [4, 2, 5, 2, 6, 4], [7, 4], [8, 30], [9, 3, 10, 3], [11, 6],
      [18, 6, 19, 6, 20, 6]]),
    ("icons", frames(64, 14, 14, -7, -7), [[0, 1]]),
    ("portraits", frames(16, 28, 28, -14, -28), [[0, 1]]),
    ("effects", frames(24, 16, 16, -8, -16), [[0, 2, 1, 2]]),
    ("tiles_bg", frames(4, 16, 16, 0, 0), [[0, 1]]),
    ("tiles", [(0, 0, 16, 16, 0, 0), (0, 0, 16, 6, 0, 0)], [[0, 1]]),
    ("npc", frames(4, 12, 30, -6, -30), [[0, 10, 1, 10], [2, 5], [3, 5]]),
    ("monster", frames(2, 14, 14, -7, -14), [[0, 4, 1, 4]]),
    ("door", [(0, 0, 16, 32, -8, -32), (0, 0, 16, 4, -8, -4)], [[0, 1], [1, 1]]),
    ("waypoint", frames(1, 16, 8, -8, -8), [[0, 1]]),
    ("pickup", frames(1, 10, 10, -5, -12), [[0, 1]]),
    ("switch", [(0, 0, 8, 12, -4, -12), (0, 0, 8, 4, -4, -4)], [[0, 1], [1, 1]]),
    ("boss", frames(2, 28, 36, -14, -36), [[0, 6, 1, 6]]),
]
A_PLAYER, A_EFFECT, A_NPC, A_MONSTER, A_DOOR, A_WAYPOINT, A_PICKUP, A_SWITCH, A_BOSS = 0, 3, 6, 7, 8, 9, 10, 11, 12

# Actor templates: index -> class id (MainCanvas.createActorShell).
CLASSES = [0, 1, 2, 3, 4, 7, 8, 9, 100, 125, 300]
T_PLAYER, T_NPC, T_EFFECT, T_DOOR, T_WAYPOINT, T_PICKUP, T_SWITCH, T_DEMON, T_MONSTER, T_BOSS, T_ZONE = range(11)

# Record flags.
SKIP, ALWAYS, VISIBLE, PERSIST = 0x02, 0x04, 0x08, 0x10

# Tile refs: base (backdrop) 0, decor 0 ground, 1 platform.
BASE_REFS, BASE_DATA = [0, 0], [4, 0]
DECOR_REFS, DECOR_DATA = [0, 0, 1, 0], [5, 0, 5, 1]
EMPTY, SOLID, PLATFORM, UP_RIGHT, UP_LEFT = 0, 1, 3, 4, 5


class Level:
    def __init__(self, name, w, h, floor, flags=0):
        self.name, self.w, self.h, self.flags = name, w, h, flags
        self.base = [0] * (w * h)
        self.decor = [-1] * (w * h)
        self.cells = [EMPTY] * (w * h)
        self.actors, self.routes, self.texts, self.scripts = [], [], [], []
        self.fill(0, floor, w - 1, h - 1, SOLID)
        self.fill(0, 0, 0, h - 1, SOLID)
        self.fill(w - 1, 0, w - 1, h - 1, SOLID)

    def fill(self, x0, y0, x1, y1, cell):
        for y in range(y0, y1 + 1):
            for x in range(x0, x1 + 1):
                self.cells[y * self.w + x] = cell
                self.decor[y * self.w + x] = 1 if cell == PLATFORM else (-1 if cell == EMPTY else 0)

    def actor(self, template, anim, flags, x, y, script=-1, p5=0, p6=0, p14=0, p15=0, p16=0, box=64, state=0, direction=0):
        left, right = (x - box, x + box) if isinstance(box, int) else box
        self.actors.append([template, anim, flags, state, script, p5, p6, direction, x, y,
                            max(0, left), max(0, y - 64), min(self.w * 16 - 1, right), min(self.h * 16 - 1, y + 16),
                            p14, p15, p16])
        return len(self.actors) - 1

    def text(self, text, signs=()):
        self.texts.append((text, list(signs)))
        return len(self.texts) - 1

    def common(self, x, y):
        """Actor 0 the player, actor 1 the effect template its property 15 names."""
        self.actor(T_PLAYER, A_PLAYER, ALWAYS | VISIBLE, x, y, p15=1)
        self.actor(T_EFFECT, A_EFFECT, SKIP | VISIBLE, x, y)


# Script ops (EventFlags).
END, TEXT, CHOICE, IF_CHOICE, CAMERA, ROUTE, QUEST, SET, IF_VALUE, JUMP, SHOP, SKILLS, TELEPORT, MOVE, ACTION, \
    COUNTDOWN, ENDING, SET_QUEST, IF_QUEST = range(19)


def say(text, speaker=-1, portrait=-1, side=0, style=0):
    return [TEXT, text, speaker, side, portrait, style]


levels = []

# Level 0: the start village. The player starts in the east (minimap cells 3-4); the wild west
# holds the monsters and their leader.
L = Level("Làng Khởi Đầu", 64, 20, 17, flags=2)
L.fill(40, 13, 44, 13, PLATFORM)
L.fill(20, 16, 20, 16, UP_RIGHT)
L.fill(21, 16, 21, 16, SOLID)
L.fill(22, 16, 22, 16, UP_LEFT)
L.common(776, 272)
elder = L.actor(T_NPC, A_NPC, VISIBLE, 840, 272, script=0, direction=1)
L.actor(T_NPC, A_NPC, VISIBLE, 900, 272, script=1, direction=1)
L.actor(T_NPC, A_NPC, VISIBLE, 730, 272, script=2)
runner = L.actor(T_NPC, A_NPC, SKIP | VISIBLE, 700, 272, box=(400, 760))
L.actor(T_NPC, A_NPC, VISIBLE, 960, 272, script=3, direction=1)
L.actor(T_MONSTER, A_MONSTER, VISIBLE, 520, 272, p5=0, p6=20, p14=30, p15=8, p16=20, box=(430, 620))
L.actor(T_MONSTER, A_MONSTER, VISIBLE, 300, 272, p5=11, p6=20, p14=30, p15=8, p16=20, box=(200, 400))
L.actor(T_MONSTER, A_MONSTER, VISIBLE, 120, 272, script=4, p6=100, p14=60, p15=12, p16=60, box=(40, 200))
L.actor(T_DOOR, A_DOOR, VISIBLE, 1000, 272, p5=1, p6=2, p14=36)
L.actor(T_PICKUP, A_PICKUP, ALWAYS | PERSIST | VISIBLE, 672, 208, p5=1, p6=12)
L.routes.append((40, [(runner, [700, 272, 450, 272])]))
GREET = ("Chào mừng chiến binh trẻ! Làng ta đang gặp nguy vì lũ quái vật từ Luyện ngục tràn lên. "
         "Quỷ đầu đàn của chúng đang ẩn náu ở phía tây làng.")
# Signs: the elder's expression 2 from the start, "Luyện ngục" in style 2, then the plain style.
greet = L.text(GREET, [(0, 1, 2), (GREET.index("Luyện"), 2, 2), (GREET.index(" tràn"), 3, 0)])
yes = L.text("Tốt lắm! Hãy xem những việc ta cần nhờ ngươi.")
no = L.text("Thật đáng tiếc. Khi nào đổi ý hãy quay lại gặp ta.")
offer = L.text("Ta có một thanh kiếm tốt, ngươi có muốn mua không?")
news = L.text("Có tin dữ! Quái vật đang kéo đến từ phía tây!")
look = L.text("Nhìn kìa, người đưa tin đang chạy về báo cho dân làng.")
after = L.text("Hãy cẩn thận khi đi về phía tây.")
met = L.text("Cảm ơn đã đến gặp ta. Luyện ngục ở rất xa về phía đông, hãy chuẩn bị thật kỹ.")
hello = L.text("Xin chào, ta chỉ là một lữ khách qua đường.")
leader = L.text("Quỷ đầu đàn đã bị tiêu diệt! Hãy quay về gặp trưởng làng.")
L.scripts = [
    [IF_VALUE, 0, 0, 9] + say(greet, elder, 0) + [SET, 0, 1]
    + [CHOICE, 0, IF_CHOICE, 0, 0, 10] + say(yes, elder, 0) + [QUEST, 1, JUMP, 6] + say(no, elder, 0) + [END],
    say(offer, 3, 1) + [SHOP, 2, 0],
    say(news, 4, 2) + [CAMERA, 450, 200, 1280] + say(look, 4, 2) + [ROUTE, 0, runner, runner] + say(after, 4, 2) + [END],
    [IF_QUEST, 1, 1, 14, SET_QUEST, 1, 99] + say(met, 6, 3) + [MOVE, 6, -256, 24, END] + say(hello, 6, 3) + [END],
    [IF_QUEST, 0, 1, 9, SET_QUEST, 0, 99] + say(leader) + [END, END],
]
levels.append(L)

# Level 1: the dark forest: a waypoint, a switch and the demon door it opens, the way on east.
L = Level("Rừng Tối", 40, 40, 37)
L.fill(14, 33, 18, 33, PLATFORM)
L.common(40, 592)
L.actor(T_DOOR, A_DOOR, VISIBLE, 24, 592, p5=0, p6=61, p14=16)
L.actor(T_WAYPOINT, A_WAYPOINT, VISIBLE, 200, 592, p5=0)
L.actor(T_SWITCH, A_SWITCH, ALWAYS | PERSIST | VISIBLE, 300, 592, p5=0)
L.actor(T_DEMON, A_DOOR, ALWAYS | PERSIST | VISIBLE, 400, 592, p5=4, p6=2, p14=16, p16=1)
L.actor(T_MONSTER, A_MONSTER, VISIBLE, 520, 592, p5=13, p6=30, p14=40, p15=10, p16=30, box=(450, 600))
L.actor(T_DOOR, A_DOOR, VISIBLE, 616, 592, p5=2, p6=2, p14=16)
levels.append(L)

# Level 2: Luyện ngục, the boss's hall; tile (21, 13) is where scrolls and challenges land.
L = Level("Luyện Ngục", 48, 20, 17, flags=2)
L.common(40, 272)
L.actor(T_DOOR, A_DOOR, VISIBLE, 24, 272, p5=1, p6=37, p14=36)
L.actor(T_BOSS, A_BOSS, VISIBLE, 600, 272, script=0, p6=500, p14=200, p15=15, p16=200, box=(450, 750))
L.actor(T_MONSTER, A_MONSTER, VISIBLE, 250, 272, p5=14, p6=30, p14=40, p15=10, p16=30, box=(180, 300))
L.actor(T_ZONE, A_EFFECT, 0, 480, 272, script=1)
last = L.text("Ngươi... đã thắng ta... Nhưng Luyện ngục sẽ không bao giờ biến mất...")
hurry = L.text("Kẻ nào dám vào Luyện ngục? Ngươi chỉ còn 90 giây để sống!")
L.scripts = [say(last) + [ENDING], say(hurry, 3) + [COUNTDOWN, 90, END]]
levels.append(L)

# Level 3: the old temple the waypoint leads to; its hermit teaches skills.
L = Level("Đền Cổ", 40, 40, 37)
L.common(72, 592)
L.actor(T_DOOR, A_DOOR, VISIBLE, 600, 592, p5=1, p6=12, p14=36)
L.actor(T_NPC, A_NPC, VISIBLE, 200, 592, script=0, direction=1)
teach = L.text("Ta sẽ dạy ngươi cách dùng điểm kỹ năng.")
L.scripts = [[ACTION, 3, 1, 10] + say(teach, 3, 4) + [SKILLS, END]]
levels.append(L)

# Level 4: the secret room behind the demon door.
L = Level("Mật Thất", 24, 20, 17)
L.common(40, 272)
L.actor(T_DOOR, A_DOOR, VISIBLE, 24, 272, p5=1, p6=25, p14=36)
L.actor(T_PICKUP, A_PICKUP, ALWAYS | PERSIST | VISIBLE, 200, 272, p5=1, p6=15)
L.actor(T_PICKUP, A_PICKUP, ALWAYS | PERSIST | VISIBLE, 300, 272, p5=0, p6=3)
levels.append(L)


def main():
    os.makedirs(OUT, exist_ok=True)
    for name, w, h, rgb in SHEETS:
        png(name, w, h, rgb)

    a = Out().s(len(SHEETS))
    for name, _, _, _ in SHEETS:
        a.utf(name)
    a.s(len(ANIMS))
    for sheet, fr, actions in ANIMS:
        a.s(SHEET[sheet], len(fr))
        for f in fr:
            a.s(*f)
        a.s(len(actions))
        for act in actions:
            a.s(len(act) // 2, *act)
    write("animation.bin", a)

    m = Out()
    for table in (BASE_REFS, BASE_DATA, DECOR_REFS, DECOR_DATA):
        m.s(len(table)).raw(table)
    m.s(len(levels))
    for L in levels:
        m.s(L.w, L.h).raw(v & 0xff for v in L.base).raw(v & 0xff for v in L.decor).raw(L.cells)
    write("map.bin", m)

    d = Out().s(len(ANIMS), len(SHEETS), 2, 1).shorts(CLASSES)
    styles = [(0, 0), (2, 0), (3, 0)]
    d.s(len(styles))
    for st in styles:
        d.shorts(st)
    choices = [("Ngươi có muốn giúp làng không?", ["Có, tôi sẽ giúp", "Không, để sau"])]
    d.s(len(choices))
    for text, options in choices:
        d.utf(text).shorts([]).s(len(options))
        for k, o in enumerate(options):
            d.utf(o).shorts([k])
    write("data.bin", d)

    lv = Out().s(len(levels))
    for L in levels:
        b = Out().utf(L.name).s(L.flags, len(L.actors))
        for rec in L.actors:
            b.s(*rec)
        b.s(len(L.routes))
        for length, members in L.routes:
            b.s(length, len(members))
            for actor, path in members:
                b.s(actor).shorts(path)
        lv.i(len(b.buf)).raw(b.buf)
    write("level.bin", lv)

    # Event values 0-7 persist; 8-15 are cleared on every map load.
    e = Out().s(16).raw([0] * 8 + [2] * 8).s(len(levels))
    for L in levels:
        b = Out().s(len(L.texts))
        for text, signs in L.texts:
            b.utf(text).shorts([v for sign in signs for v in sign])
        b.s(len(L.scripts))
        for script in L.scripts:
            b.shorts(script)
        e.i(len(b.buf)).raw(b.buf)
    write("event.bin", e)


def write(name, out):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(out.buf)


main()

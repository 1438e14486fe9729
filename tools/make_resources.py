#!/usr/bin/env python3
"""Writes the start-path resources into src/main/resources/bin/: help_about.bin (help and about
texts) and one-colour placeholder PNGs for every image the code loads by name (GameUtil.loadImage).
Map, level and animation data and their sprite sheets come from tools/make_levels.py.
Run from anywhere: python3 tools/make_resources.py"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources", "bin")

# Help is wrapped at 98 px in pages of 6 lines; '|' forces a line break ('&' would too).
HELP = [
    "PHÍM ĐIỀU KHIỂN|"
    "Mũi tên hoặc 2, 4, 6, 8: di chuyển.|"
    "5 hoặc phím giữa: tấn công.|"
    "Lên hoặc 2: nhảy. Bấm nhảy khi đang nhảy: nhảy đôi.|"
    "Giữ 9: hồi thể lực. Thả 9: đòn phép thuật.|"
    "0: bản đồ.|"
    "Phím mềm trái: menu tạm dừng.|"
    "Phím mềm phải: menu nhân vật.|"
    "#: cửa hàng.|"
    "Hạ quái vật để có kinh nghiệm và vàng. Nhận nhiệm vụ từ dân làng. "
    "Qua cửa để sang vùng đất khác; trò chơi tự lưu mỗi khi vào màn mới."
]
ABOUT = [
    "Nhập vai hành động|Phiên bản 1.0|"
    "Chém quái, nhảy đôi, tung phép thuật, khảm đá quý vào vũ khí và hoàn thành "
    "nhiệm vụ để đánh bại trùm cuối.|Chúc bạn chơi vui vẻ!"
]

# name: (width, height, rgb) -- flat, muted, all distinct, none white or the text yellow.
IMAGES = {
    "001": (16, 16, 0x6B4F4F), "002": (16, 16, 0x4F6B4F), "003": (16, 16, 0x4F4F6B),
    "ui": (16, 16, 0x6B6B4F), "border": (8, 8, 0x8A7560),
    "logo_1": (96, 48, 0x5E7A8C), "logo_2": (96, 48, 0x8C5E7A), "logo_3": (96, 48, 0x7A8C5E),
    "fengmian": (128, 160, 0x2E3B4E), "Loading": (128, 32, 0x3E4E3B),
    "system": (40, 12, 0x55606B), "menu": (40, 12, 0x6B5560), "pause": (64, 32, 0x4B4B5E),
    "ifm": (64, 32, 0x5E4B4B), "Yes": (24, 12, 0x4B5E4B), "no": (24, 12, 0x5E5E4B),
    "ScrollGem": (6, 10, 0x7F6A8F), "RS": (20, 16, 0x8F6A6A), "BS": (20, 16, 0x6A6A8F),
    "NUM": (132, 13, 0x707070),
    "midlayer2": (128, 100, 0x3F5548), "midlayer3": (128, 100, 0x48403F),
}


def png(w, h, rgb):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    row = b"\0" + bytes(((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255)) * w
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * h)) + chunk(b"IEND", b""))


def utf(s):
    # Java's writeUTF: modified UTF-8, equal to UTF-8 for BMP text without NUL.
    assert all(0 < ord(c) < 0x10000 for c in s)
    b = s.encode("utf-8")
    assert len(b) < 65536
    return struct.pack(">H", len(b)) + b


def main():
    os.makedirs(OUT, exist_ok=True)
    data = b"".join(struct.pack(">i", len(t)) + b"".join(utf(s) for s in t) for t in (HELP, ABOUT))
    with open(os.path.join(OUT, "help_about.bin"), "wb") as f:
        f.write(data)
    for name, (w, h, rgb) in IMAGES.items():
        with open(os.path.join(OUT, name + ".png"), "wb") as f:
            f.write(png(w, h, rgb))
    print("wrote help_about.bin and %d images to %s" % (len(IMAGES), os.path.normpath(OUT)))


if __name__ == "__main__":
    main()

#!/usr/bin/env python3
"""Writes src/main/resources/bin/music0.mid, the one tune SoundPlayer.play(0) loops: a format-0 MIDI
file with a few quarter notes on a piano. Run from anywhere: python3 tools/make_sound.py"""
import os, struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources", "bin")
TICKS = 96  # per quarter note
NOTES = [60, 64, 67, 72, 67, 64, 60]  # C E G C G E C

def var_len(n):
    out = [n & 0x7F]
    n >>= 7
    while n:
        out.insert(0, (n & 0x7F) | 0x80)
        n >>= 7
    return bytes(out)

events = b"\x00\xff\x51\x03" + (500000).to_bytes(3, "big")  # 120 beats a minute
events += b"\x00\xc0\x00"  # channel 0: acoustic grand piano
for note in NOTES:
    events += b"\x00" + bytes([0x90, note, 96])
    events += var_len(TICKS) + bytes([0x80, note, 0])
events += b"\x00\xff\x2f\x00"  # end of track

data = b"MThd" + struct.pack(">IHHH", 6, 0, 1, TICKS) + b"MTrk" + struct.pack(">I", len(events)) + events
os.makedirs(OUT, exist_ok=True)
with open(os.path.join(OUT, "music0.mid"), "wb") as f:
    f.write(data)

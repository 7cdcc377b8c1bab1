#!/usr/bin/env python3
"""Generates the placeholder assets in src/main/assets (maps, .spt sprite files, PNG images).

Plain Python 3 (zlib + struct only), deterministic: running it twice gives identical files.

    python3 tools/make_assets.py            # write src/main/assets, then check every file
    python3 tools/make_assets.py --check    # only re-read and check what is there
    python3 tools/make_assets.py --preview DIR   # also draw each map into DIR/<map>.png

Binary formats follow jjx/game/scene/AssetLoader.java (big-endian ints/floats as written by
java.io.DataOutputStream, strings as writeUTF: 2-byte length + modified UTF-8):

  map:  int width, int height, int n, n x UTF sprite name,
        int n, n x object:  UTF type, int id, then
              "MapLayer": UTF imageName, UTF name, int x, int y, float parallax, int flip
              "Sprite":   UTF spriteFile, UTF name, int x, int y, int animation, int frame,
                          int direction, float scale, int layer, int flags
        int n, n x 6 ints (point pairs), int n, n x 5 ints (blocks)
  .spt: int n, n x UTF image name, int n, n x 5 ints cell [texture index, u, v, w, h],
        int n, n x frame (int parts, parts x 6 ints [cell, x-mirror, rotation, opacity, dx, dy]),
        int n, n x row (int len, len x int frame index), int n, n x 6 ints (meta rects)

A sprite's position is the bottom centre of its picture, so every part sits at (-w/2, -h).
"""
import os
import struct
import sys
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, "src", "main", "assets")
MAP_W, MAP_H = 960, 540

# --------------------------------------------------------------------------------------------
# 5x7 bitmap font (ASCII subset)
# --------------------------------------------------------------------------------------------
FONT = {
    "A": ["01110", "10001", "10001", "11111", "10001", "10001", "10001"],
    "B": ["11110", "10001", "10001", "11110", "10001", "10001", "11110"],
    "C": ["01110", "10001", "10000", "10000", "10000", "10001", "01110"],
    "D": ["11110", "10001", "10001", "10001", "10001", "10001", "11110"],
    "E": ["11111", "10000", "10000", "11110", "10000", "10000", "11111"],
    "F": ["11111", "10000", "10000", "11110", "10000", "10000", "10000"],
    "G": ["01110", "10001", "10000", "10111", "10001", "10001", "01111"],
    "H": ["10001", "10001", "10001", "11111", "10001", "10001", "10001"],
    "I": ["01110", "00100", "00100", "00100", "00100", "00100", "01110"],
    "J": ["00111", "00010", "00010", "00010", "00010", "10010", "01100"],
    "K": ["10001", "10010", "10100", "11000", "10100", "10010", "10001"],
    "L": ["10000", "10000", "10000", "10000", "10000", "10000", "11111"],
    "M": ["10001", "11011", "10101", "10101", "10001", "10001", "10001"],
    "N": ["10001", "10001", "11001", "10101", "10011", "10001", "10001"],
    "O": ["01110", "10001", "10001", "10001", "10001", "10001", "01110"],
    "P": ["11110", "10001", "10001", "11110", "10000", "10000", "10000"],
    "Q": ["01110", "10001", "10001", "10001", "10101", "10010", "01101"],
    "R": ["11110", "10001", "10001", "11110", "10100", "10010", "10001"],
    "S": ["01111", "10000", "10000", "01110", "00001", "00001", "11110"],
    "T": ["11111", "00100", "00100", "00100", "00100", "00100", "00100"],
    "U": ["10001", "10001", "10001", "10001", "10001", "10001", "01110"],
    "V": ["10001", "10001", "10001", "10001", "10001", "01010", "00100"],
    "W": ["10001", "10001", "10001", "10101", "10101", "10101", "01010"],
    "X": ["10001", "10001", "01010", "00100", "01010", "10001", "10001"],
    "Y": ["10001", "10001", "01010", "00100", "00100", "00100", "00100"],
    "Z": ["11111", "00001", "00010", "00100", "01000", "10000", "11111"],
    "0": ["01110", "10001", "10011", "10101", "11001", "10001", "01110"],
    "1": ["00100", "01100", "00100", "00100", "00100", "00100", "01110"],
    "2": ["01110", "10001", "00001", "00010", "00100", "01000", "11111"],
    "3": ["11111", "00010", "00100", "00010", "00001", "10001", "01110"],
    "4": ["00010", "00110", "01010", "10010", "11111", "00010", "00010"],
    "5": ["11111", "10000", "11110", "00001", "00001", "10001", "01110"],
    "6": ["00110", "01000", "10000", "11110", "10001", "10001", "01110"],
    "7": ["11111", "00001", "00010", "00100", "01000", "01000", "01000"],
    "8": ["01110", "10001", "10001", "01110", "10001", "10001", "01110"],
    "9": ["01110", "10001", "10001", "01111", "00001", "00010", "01100"],
    "+": ["00000", "00100", "00100", "11111", "00100", "00100", "00000"],
    "-": ["00000", "00000", "00000", "11111", "00000", "00000", "00000"],
    "<": ["00010", "00100", "01000", "10000", "01000", "00100", "00010"],
    ">": ["01000", "00100", "00010", "00001", "00010", "00100", "01000"],
    "!": ["00100", "00100", "00100", "00100", "00100", "00000", "00100"],
    "?": ["01110", "10001", "00001", "00010", "00100", "00000", "00100"],
    ".": ["00000", "00000", "00000", "00000", "00000", "01100", "01100"],
    " ": ["00000"] * 7,
}


def text_size(text, scale):
    n = len(text)
    return (n * 6 - 1) * scale if n else 0, 7 * scale


# --------------------------------------------------------------------------------------------
# Images: palette pixels, written as indexed PNG (colour type 3, with tRNS when needed)
# --------------------------------------------------------------------------------------------
class Image:
    def __init__(self, w, h, fill=(0, 0, 0, 0)):
        self.w, self.h = w, h
        self.palette = []
        self.index = {}
        self.px = bytearray([self.col(fill)]) * (w * h)

    def col(self, rgba):
        if len(rgba) == 3:
            rgba = tuple(rgba) + (255,)
        rgba = tuple(rgba)
        if rgba not in self.index:
            if len(self.palette) >= 256:
                raise ValueError("too many colours")
            self.index[rgba] = len(self.palette)
            self.palette.append(rgba)
        return self.index[rgba]

    def rect(self, x, y, w, h, rgba):
        c = self.col(rgba)
        x0, y0 = max(0, x), max(0, y)
        x1, y1 = min(self.w, x + w), min(self.h, y + h)
        if x1 <= x0:
            return
        for yy in range(y0, y1):
            o = yy * self.w
            self.px[o + x0:o + x1] = bytes([c]) * (x1 - x0)

    def frame(self, x, y, w, h, t, rgba):
        self.rect(x, y, w, t, rgba)
        self.rect(x, y + h - t, w, t, rgba)
        self.rect(x, y, t, h, rgba)
        self.rect(x + w - t, y, t, h, rgba)

    def text(self, x, y, s, scale, rgba, shadow=None):
        if shadow is not None:
            for dx, dy in ((-1, 0), (1, 0), (0, -1), (0, 1), (1, 1)):
                self._text(x + dx, y + dy, s, scale, shadow)
        self._text(x, y, s, scale, rgba)

    def _text(self, x, y, s, scale, rgba):
        for i, ch in enumerate(s):
            g = FONT[ch]
            for r, row in enumerate(g):
                for c, bit in enumerate(row):
                    if bit == "1":
                        self.rect(x + (i * 6 + c) * scale, y + r * scale, scale, scale, rgba)

    def text_centered(self, x, y, w, h, s, scale, rgba, shadow=None):
        tw, th = text_size(s, scale)
        self.text(x + (w - tw) // 2, y + (h - th) // 2, s, scale, rgba, shadow)

    def png(self):
        raw = bytearray()
        for y in range(self.h):
            raw.append(0)
            raw += self.px[y * self.w:(y + 1) * self.w]

        def chunk(tag, data):
            c = struct.pack(">I", len(data)) + tag + data
            return c + struct.pack(">I", zlib.crc32(tag + data) & 0xffffffff)

        out = b"\x89PNG\r\n\x1a\n"
        out += chunk(b"IHDR", struct.pack(">IIBBBBB", self.w, self.h, 8, 3, 0, 0, 0))
        out += chunk(b"PLTE", b"".join(bytes(p[:3]) for p in self.palette))
        alphas = [p[3] for p in self.palette]
        if any(a != 255 for a in alphas):
            last = max(i for i, a in enumerate(alphas) if a != 255)
            out += chunk(b"tRNS", bytes(alphas[:last + 1]))
        out += chunk(b"IDAT", zlib.compress(bytes(raw), 9))
        out += chunk(b"IEND", b"")
        return out


def lighter(c, k=0.45):
    return tuple(int(v + (255 - v) * k) for v in c[:3])


def darker(c, k=0.45):
    return tuple(int(v * (1 - k)) for v in c[:3])


def text_on(c):
    r, g, b = c[:3]
    return (20, 20, 20) if (r * 299 + g * 587 + b * 114) / 1000 > 150 else (255, 255, 255)


WHITE = (255, 255, 255)
BLACK = (20, 20, 20)

# --------------------------------------------------------------------------------------------
# Binary writers (DataOutputStream layout)
# --------------------------------------------------------------------------------------------
def w_int(v):
    return struct.pack(">i", v)


def w_float(v):
    return struct.pack(">f", v)


def w_utf(s):
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b


# --------------------------------------------------------------------------------------------
# Asset registry
# --------------------------------------------------------------------------------------------
FILES = {}      # relative path -> bytes
IMAGES = {}     # image name -> (w, h)
SPRITES = {}    # sprite name -> dict(rows=[...], cells=[...])


IMAGE_OBJS = {}  # image name -> Image (for --preview)


def put_image(name, img):
    if name in IMAGES:
        raise ValueError("duplicate image " + name)
    IMAGES[name] = (img.w, img.h)
    IMAGE_OBJS[name] = img
    FILES[name] = img.png()


def put_sprite(name, cells, rows, image=None, img=None):
    """cells: list of (u, v, w, h) in image; rows: list of lists of cell indexes (one frame
    per cell, one part per frame)."""
    image = image or (name + ".png")
    if img is not None:
        put_image(image, img)
    frames = []
    data = bytearray()
    data += w_int(1) + w_utf(image)
    data += w_int(len(cells))
    for (u, v, w, h) in cells:
        data += b"".join(w_int(x) for x in (0, u, v, w, h))
    # one frame per cell: one part, not mirrored, no rotation, opaque, bottom-centre anchored
    data += w_int(len(cells))
    for i, (u, v, w, h) in enumerate(cells):
        data += w_int(1)
        data += b"".join(w_int(x) for x in (i, 1, 0, 255, -(w // 2), -h))
    data += w_int(len(rows))
    for r in rows:
        data += w_int(len(r)) + b"".join(w_int(x) for x in r)
    data += w_int(0)  # no meta rects
    SPRITES[name] = {"image": image, "cells": cells, "rows": rows}
    FILES[name + ".spt"] = bytes(data)


def stacked_sprite(name, panels, w, h, rows):
    """panels: list of callables(img, x, y) drawing a w x h panel; stacked vertically."""
    img = Image(w, h * len(panels))
    cells = []
    for i, draw in enumerate(panels):
        draw(img, 0, i * h)
        cells.append((0, i * h, w, h))
    put_sprite(name, cells, rows, img=img)


def panel(label, colour, scale=2, border=None, tcol=None):
    def draw(img, x, y, w=None, h=None):
        W = w if w is not None else draw.w
        H = h if h is not None else draw.h
        img.rect(x, y, W, H, colour)
        img.frame(x, y, W, H, 2, border or darker(colour, 0.5))
        img.text_centered(x, y, W, H, label, scale, tcol or text_on(colour))
    return draw


def label_width(label, scale=2, minw=84, pad=24):
    return max(minw, text_size(label, scale)[0] + pad)


# --------------------------------------------------------------------------------------------
# Buttons
# --------------------------------------------------------------------------------------------
NAV = (150, 60, 60)      # back / close / cancel: red-brown
OK = (40, 140, 60)       # confirm / buy / claim: green
ACT = (40, 90, 170)      # other actions: blue
PROP = (120, 60, 150)    # table props: purple
CALL = (200, 130, 30)    # bidding: orange

BUTTON_SPECS = {}   # name -> (word, colour, w, h)


def button(name, word, colour, w=None, h=48):
    w = w or label_width(word)
    BUTTON_SPECS[name] = (word, colour, w, h)
    normal = colour
    pressed = darker(colour, 0.35)

    def mk(c, border):
        def d(img, x, y):
            img.rect(x, y, w, h, c)
            img.frame(x, y, w, h, 3, border)
            img.text_centered(x, y, w, h, word, 2, text_on(c))
        return d
    # cells: 0 normal, 1 pressed. Rows: 0 idle, 1 pressed (StepButton pressing/held/disabled),
    # 2 pressed, 3 idle -- PulseButton only plays row 0.
    stacked_sprite(name, [mk(normal, darker(colour, 0.6)), mk(pressed, (255, 230, 120))], w, h,
                   [[0], [1], [1], [0]])


def toggle(name, word, w=None, h=48):
    off_word, on_word = word + " OFF", word + " ON"
    w = w or label_width(off_word)
    off, on = (110, 110, 110), (40, 150, 60)
    BUTTON_SPECS[name] = (word + " ON/OFF", on, w, h)

    def mk(c, s, border):
        def d(img, x, y):
            img.rect(x, y, w, h, c)
            img.frame(x, y, w, h, 3, border)
            img.text_centered(x, y, w, h, s, 2, text_on(c))
        return d
    # ToggleButton rows: 0 off (rest), 1 pressing while off, 2 pressing while on / disabled,
    # 3 on (rest)
    stacked_sprite(name, [mk(off, off_word, (60, 60, 60)),
                          mk(darker(off, 0.35), off_word, (255, 230, 120)),
                          mk(darker(on, 0.35), on_word, (255, 230, 120)),
                          mk(on, on_word, (20, 80, 30))], w, h, [[0], [1], [2], [3]])


def tab_toggle(name, word, w=120, h=48):
    off, on = (90, 90, 120), (230, 180, 40)

    def mk(c, border):
        def d(img, x, y):
            img.rect(x, y, w, h, c)
            img.frame(x, y, w, h, 3, border)
            img.text_centered(x, y, w, h, word, 2, text_on(c))
        return d
    BUTTON_SPECS[name] = (word + " (tab)", on, w, h)
    stacked_sprite(name, [mk(off, (40, 40, 60)), mk(darker(off, 0.35), (255, 230, 120)),
                          mk(darker(on, 0.35), (255, 255, 255)), mk(on, (120, 80, 0))],
                   w, h, [[0], [1], [2], [3]])


def labelled_rows(name, labels, colours, w, h, frames_per_row=1, blink=False):
    """A sprite whose animation row i shows labels[i] (colour colours[i])."""
    panels, rows = [], []
    for i, (s, c) in enumerate(zip(labels, colours)):
        row = []
        for f in range(frames_per_row):
            cc = c if (f % 2 == 0 or not blink) else lighter(c, 0.35)
            panels.append(panel(s, cc))
            row.append(len(panels) - 1)
        rows.append(row)
    for p in panels:
        p.w, p.h = w, h
    stacked_sprite(name, panels, w, h, rows)


def make_buttons():
    # menu
    button("button_kshyx", "START", OK, 160, 60)
    button("button_bzyx", "HELP", ACT)
    button("button_guanyu", "ABOUT", ACT)
    button("button_shez", "SETTINGS", ACT)
    button("button_tuic", "EXIT", NAV)
    button("button_luntan", "FORUM", ACT)
    button("button_gdyx", "MORE", ACT)
    # room
    button("button_jia", "+", OK, 44, 34)
    button("button_chzhi", "TOP UP", OK)
    button("button_VIP", "VIP", (190, 150, 30))
    button("button_huiz", "JOIN VIP", (190, 150, 30))
    button("button_meirilib", "DAILY", ACT)
    button("button_tehuilibx", "OFFER", ACT)
    button("button_fanhui", "MENU", NAV)
    button("button_fhui1", "EXIT", NAV)
    button("button_bb", "BAG", ACT)
    button("button_chouj", "LOTTERY", ACT)
    button("button_cj", "GOALS", ACT)
    button("button_dh", "EXCHANGE", ACT)
    button("button_lip", "GIFTS", ACT)
    button("button_rwu", "TASKS", ACT)
    button("button_shangc", "SHOP", ACT)
    # popups
    button("button_gb", "CLOSE", NAV)
    button("button_fhui2", "BACK", NAV)
    button("button_quedan", "OK", OK)
    button("button_quxiao", "CANCEL", NAV)
    button("button_jijixuyx", "MENU", ACT, 140)
    button("button_duidhk", "ROOM 5", ACT, 140)
    button("button_fuguibx", "ROOM 4", ACT, 140)
    button("button_tuichuxyxx", "CLOSE", NAV, 140)
    button("button_guanbiankio", "CLOSE", NAV)
    button("button_queddddd", "OK", OK)
    button("buton_qdqdqqdd", "CLAIM", (220, 120, 20))
    button("button_chachaaniu", "CLOSE", NAV)
    button("button_quedccha", "OK", OK)
    button("button_mianffff", "FREE", OK)
    button("button_texhuilibe3", "BUY PACK", OK)
    button("button_lingqujlx", "CLAIM", OK, 140)
    button("button_ksh", "SPIN", OK, 96)
    button("button_gm", "BUY", OK)
    button("button_fh", "BACK", NAV)
    button("button_duih", "SWAP", OK, 140, 56)
    button("button_houwu", "BUY", OK, 170, 56)
    button("button_jixuyxz", "CONTINUE", OK, 160, 56)
    toggle("button_yinyuekqi", "MUSIC")
    toggle("button_yinxiaokaiqixz", "SOUND")
    tab_toggle("button_dhjp", "PRIZES")
    tab_toggle("button_dhjl", "RECORD")
    tab_toggle("button_wdjp", "MINE")
    # table
    button("button_kszz", "START", OK, 140, 56)
    button("button_suzd", "BOMB CARD", PROP, 170, 120)
    button("button_haoyunkj", "LUCK CARD", PROP, 170, 120)
    button("button_chaojijiab", "SUPER X2", PROP, 170, 120)
    button("button_shanlmp", "SHOW CARDS", PROP, 170, 120)
    button("button_gaming_yifen", "1 PT", CALL, 110)
    button("button_gaming_liangfen", "2 PT", CALL, 110)
    button("button_gaming_sanfen", "3 PT", CALL, 110)
    button("button_gaming_bujiao", "NO CALL", NAV, 110)
    button("button_bc", "PASS", NAV, 110)
    button("button_cp", "PLAY", OK, 110)
    button("button_cx", "RESET", ACT, 110)
    button("button_tsp", "HINT", ACT, 110)
    button("button_qdizhu", "GRAB", OK, 120)
    button("button_buqiang", "NO GRAB", NAV, 120)
    button("button_shezhixdyx", "SETUP", ACT)
    button("button_tuichuyxx2", "QUIT", NAV)


# --------------------------------------------------------------------------------------------
# Other sprites
# --------------------------------------------------------------------------------------------
CARD_W, CARD_H = 121, 132          # = PlayerPiece.setSize(121, 132)
RANKS = [None, "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A", "2"]
SUITS = [("D", (30, 90, 200)), ("C", (20, 130, 50)), ("H", (200, 30, 30)), ("S", (20, 20, 20))]


def make_cards():
    cols = 8
    faces = []   # (label, suit letter, colour) per cell; cell 0 = back
    faces.append(None)
    for rank in range(1, 14):
        for s in range(4):
            faces.append((RANKS[rank], SUITS[s][0], SUITS[s][1]))
    faces.append(("JK", "S", (60, 60, 60)))     # small joker
    faces.append(("JK", "B", (200, 30, 30)))    # big joker
    n = len(faces)
    rows_n = (n + cols - 1) // cols
    img = Image(cols * CARD_W, rows_n * CARD_H)
    cells = []
    for i, f in enumerate(faces):
        x, y = (i % cols) * CARD_W, (i // cols) * CARD_H
        cells.append((x, y, CARD_W, CARD_H))
        if f is None:
            img.rect(x, y, CARD_W, CARD_H, (40, 60, 150))
            img.frame(x, y, CARD_W, CARD_H, 3, (230, 230, 230))
            img.rect(x + 14, y + 14, CARD_W - 28, CARD_H - 28, (70, 100, 190))
            continue
        label, suit, c = f
        img.rect(x, y, CARD_W, CARD_H, (250, 250, 240))
        img.frame(x, y, CARD_W, CARD_H, 2, (90, 90, 90))
        # corner index (visible where the hand overlaps): rank, then suit letter
        img.text(x + 5, y + 6, label, 3, c)
        img.text(x + 5, y + 32, suit, 3, c)
        # large centre index
        img.text_centered(x + 30, y + 40, CARD_W - 36, CARD_H - 50, label, 5, c)
    # frame table: row 0 = the back (all columns), rows 1..13 ranks 3..2 with column = suit,
    # rows 14/15 the small / big joker (every column the same face)
    rows = [[0, 0, 0, 0]]
    for rank in range(1, 14):
        rows.append([1 + (rank - 1) * 4 + s for s in range(4)])
    rows.append([53] * 4)
    rows.append([54] * 4)
    put_sprite("card", cells, rows, img=img)


def make_table_sprites():
    # jiaofen: call bubble, row = call point (0 = no call)
    labelled_rows("jiaofen", ["NO CALL", "1 PT", "2 PT", "3 PT"],
                  [(120, 120, 120), (230, 170, 40), (235, 120, 30), (220, 50, 40)], 100, 32)
    # dizhu: badge, rows 0/1 other seats (farmer / landlord), 2/3 own seat (farmer / landlord)
    labelled_rows("dizhu", ["FARMER", "LORD", "FARMER", "LORD"],
                  [(60, 140, 60), (200, 40, 40), (40, 120, 160), (220, 120, 20)], 96, 40)
    # buyao: status, rows 0 pass, 1 finished (win/lose), 2 unused, 3 grab, 4 no grab
    labelled_rows("buyao", ["PASS", "DONE", "-", "GRAB", "NO GRAB"],
                  [(90, 90, 90), (200, 160, 30), (90, 90, 90), (200, 50, 40), (60, 110, 170)],
                  100, 32)
    # wenzi: chat line, row = GameConfig tip frame
    labelled_rows("wenzi", ["HELLO", "HURRY UP", "WELL PLAYED", "OOPS"],
                  [(240, 240, 220)] * 4, 160, 36)
    # cheng2: the x2 doubling effect
    labelled_rows("cheng2", ["X2"], [(230, 40, 40)], 60, 40)
    # FlyingItems (row 0): bomb plays once, huojian and feiji loop
    labelled_rows("bomb", ["BOMB"], [(200, 40, 20)], 110, 60, frames_per_row=4, blink=True)
    labelled_rows("huojian", ["ROCKET"], [(220, 120, 20)], 120, 50, frames_per_row=2, blink=True)
    labelled_rows("feiji", ["PLANE"], [(40, 120, 200)], 120, 50, frames_per_row=2, blink=True)


def make_popup_sprites():
    # jblb gift: row 0 free gift, row 1 paid gift
    labelled_rows("darnyouj", ["FREE GIFT", "GIFT PACK"], [(60, 150, 70), (200, 120, 30)], 200, 140)
    # duiLayer arrows: rows 2 / 3 are used (tag 5 plays row 3), two blinking frames each
    labelled_rows("jiantouzuoyou1", ["<", ">", "<", ">"], [(230, 190, 40)] * 4, 40, 40,
                  frames_per_row=2, blink=True)
    # lottery tiles: one sprite, row = tile id - 3 (the map object id is the tile index 3..10)
    labelled_rows("choujtk", ["TICKET", "50", "NONE", "ITEM", "THANKS", "80", "60", "CHEST"],
                  [(70, 110, 180), (200, 160, 40), (110, 110, 110), (130, 70, 160),
                   (150, 150, 150), (200, 160, 40), (200, 160, 40), (190, 90, 30)], 110, 80)
    # lottery highlight: a yellow ring, 6 px larger than a tile on each side
    w, h = 122, 92
    img = Image(w, h)
    img.frame(0, 0, w, h, 6, (255, 220, 0))
    put_sprite("choujt10", [(0, 0, w, h)], [[0]], img=img)
    # exchange prizes (lipin list rows) and tasks (task list rows)
    for i in range(1, 7):
        labelled_rows("lipinglq%d" % i, ["PRIZE %d" % i], [lighter((60, 100, 160), 0.1 * i)], 560, 90)
    for i in range(1, 5):
        labelled_rows("renwujies%d" % i, ["TASK %d" % i], [(70, 120, 90)], 560, 88)


# --------------------------------------------------------------------------------------------
# Plain images
# --------------------------------------------------------------------------------------------
def plain(name, w, h, colour, label=None, scale=2, border=True):
    img = Image(w, h)
    img.rect(0, 0, w, h, colour)
    if border:
        img.frame(0, 0, w, h, 3, darker(colour, 0.5))
    if label:
        img.text_centered(0, 0, w, h, label, scale, text_on(colour))
    put_image(name, img)


DIGIT_SHEETS = {
    # file: (glyph w, sheet h, colour, Textures field / users)
    "shuzi6.png": (23, 27, (255, 215, 0)),     # MainScene coins/tickets 23x26; paiyImage 23x27
    "shuzi3.png": (23, 27, (255, 110, 60)),    # multipleDigits 23x26
    "shuzi4.png": (23, 27, (120, 230, 255)),   # counterDigits 23x26
    "shuzi8.png": (19, 21, (160, 255, 140)),   # scoreDigits 19x21
    "shuzi34.png": (24, 26, (255, 140, 255)),  # propDigits 24x26
    "shuzi22.png": (18, 20, (255, 255, 255)),  # shuzi22Image 18x20
    "shuzi99.png": (31, 36, (255, 170, 40)),   # shuzi99Image 31x36
}


def digit_sheet(name, gw, gh, colour, glyphs="0123456789", special=None):
    img = Image(gw * len(glyphs), gh)
    scale = max(1, min((gw - 1) // 5, (gh - 1) // 7))
    for i, ch in enumerate(glyphs):
        c = (special or {}).get(ch, colour)
        tw, th = text_size(ch, scale)
        img.text(i * gw + (gw - tw) // 2, (gh - th) // 2, ch, scale, c, shadow=(30, 30, 30))
    put_image(name, img)


def make_images():
    plain("logodx.png", 320, 120, (200, 40, 40), "DOUDIZHU", 4)
    plain("logo.png", 300, 100, (200, 40, 40), "LOGO", 4)
    room_cols = [(60, 140, 60), (40, 110, 170), (150, 70, 160), (200, 130, 30), (190, 50, 50)]
    for i in range(5):
        plain("fj%d.png" % (i + 1), 240, 240, room_cols[i], "ROOM %d" % (i + 1), 4)
    for name, (gw, gh, c) in sorted(DIGIT_SHEETS.items()):
        digit_sheet(name, gw, gh, c)
    # numbers: 0-9, then '+' (glyph 10) and '-' (glyph 11)
    digit_sheet("shuzishu.png", 26, 30, (255, 230, 120), "0123456789+-",
                {"+": (90, 230, 90), "-": (255, 80, 80)})
    # card touch highlight (Textures.pyImage), the card's hit box 121x132, translucent
    img = Image(CARD_W, CARD_H, (255, 230, 0, 90))
    img.frame(0, 0, CARD_W, CARD_H, 3, (255, 200, 0, 220))
    put_image("paiy.png", img)
    # card backs: bottom cards (scale 0.4 of a card), left / right opponents' hands
    for name, (w, h), c in (("cardbg1.png", (48, 53), (40, 60, 150)),
                            ("zhuomianp.png", (50, 68), (40, 60, 150)),
                            ("zhuomianp3.png", (50, 68), (40, 60, 150))):
        img = Image(w, h)
        img.rect(0, 0, w, h, c)
        img.frame(0, 0, w, h, 2, (230, 230, 230))
        img.rect(6, 6, w - 12, h - 12, (70, 100, 190))
        put_image(name, img)
    # shop rows 549x114 (ShopScene sizes them so)
    for i, s in enumerate(["LUCK CARD", "BOMB CARD", "SUPER X2", "SHOW CARDS"]):
        img = Image(549, 114)
        img.rect(0, 0, 549, 114, (235, 225, 200))
        img.frame(0, 0, 549, 114, 3, (150, 120, 80))
        img.text(24, 43, s, 4, (90, 50, 20))
        put_image("shangdiantiao%d.png" % (i + 1), img)
    # exchange list rows and their slider button
    for i in range(6):
        img = Image(500, 95)
        img.rect(0, 0, 500, 95, (225, 235, 245))
        img.frame(0, 0, 500, 95, 3, (90, 110, 150))
        img.text(24, 30, "PRIZE %d" % (i + 1), 5, (30, 60, 120))
        put_image("duih%d%d.png" % (i + 1, i + 1), img)
    plain("duihann1.png", 140, 56, OK, "SWAP", 3)
    # map layers
    img = Image(440, 64)                      # card record panel, columns at x 285 + 28 i
    img.rect(0, 0, 440, 64, (30, 40, 60, 230))
    img.frame(0, 0, 440, 64, 2, (200, 200, 220))
    for i, s in enumerate(["B", "S", "2", "A", "K", "Q", "J", "10", "9", "8", "7", "6", "5",
                           "4", "3"]):
        tw, _ = text_size(s, 2)
        img.text(10 + i * 28 + (23 - tw) // 2, 6, s, 2, (255, 255, 255))
    put_image("jipaiqic.png", img)
    plain("zhuozi4.png", 420, 310, (245, 235, 210))          # confirm dialog panel (dark text)
    plain("czshzs7.png", 140, 40, (200, 130, 30), "DAYS LEFT")
    plain("xxf12.png", 60, 40, (200, 130, 30), "DAYS")
    plain("gou1.png", 60, 60, (40, 160, 60), "OK", 3)
    for name, title in (("jsdzyl", "LANDLORD WINS"), ("jsnmyl", "FARMERS WIN"),
                        ("jsdzsl", "LANDLORD LOSES"), ("jsnmsl", "FARMERS LOSE")):
        img = Image(480, 340)                 # result panel: title above the score rows
        img.rect(0, 0, 480, 340, (245, 235, 210))
        img.frame(0, 0, 480, 340, 3, (150, 120, 80))
        img.text_centered(0, 0, 480, 30, title, 3, (90, 50, 20))
        put_image(name + ".png", img)


# --------------------------------------------------------------------------------------------
# Maps
# --------------------------------------------------------------------------------------------
MAPS = {}


class Map:
    def __init__(self, name):
        self.name = name
        self.sprite_names = []
        self.objects = []
        self.next_id = 1
        MAPS[name] = self

    def _id(self, oid):
        if oid is None:
            while any(o["id"] == self.next_id for o in self.objects):
                self.next_id += 1
            oid = self.next_id
            self.next_id += 1
        return oid

    def layer(self, image, x, y, oid=None):
        self.objects.append(dict(type="MapLayer", id=self._id(oid), image=image, name=image,
                                 x=x, y=y, parallax=1.0, flip=0))

    def sprite(self, name, x, y, oid=None, anim=0, frame=0, hidden=0, z=1):
        if name not in self.sprite_names:
            self.sprite_names.append(name)
        self.objects.append(dict(type="Sprite", id=self._id(oid), sprite=name, name=name, x=x,
                                 y=y, anim=anim, frame=frame, direction=0, scale=1.0, z=z,
                                 flags=hidden))

    def row(self, names, y, x0=None, gap=12, cx=None, ids=None):
        """Places buttons left to right (bottom-centre y), starting at x0 or centred on cx."""
        widths = [BUTTON_SPECS[n][2] for n in names]
        total = sum(widths) + gap * (len(names) - 1)
        x = x0 if x0 is not None else cx - total // 2
        for i, (n, w) in enumerate(zip(names, widths)):
            self.sprite(n, x + w // 2, y, oid=ids[i] if ids else None)
            x += w + gap

    def bytes(self):
        d = bytearray()
        d += w_int(MAP_W) + w_int(MAP_H)
        d += w_int(len(self.sprite_names))
        for s in self.sprite_names:
            d += w_utf(s)
        d += w_int(len(self.objects))
        for o in self.objects:
            d += w_utf(o["type"]) + w_int(o["id"])
            if o["type"] == "MapLayer":
                d += w_utf(o["image"]) + w_utf(o["name"]) + w_int(o["x"]) + w_int(o["y"])
                d += w_float(o["parallax"]) + w_int(o["flip"])
            else:
                d += w_utf(o["sprite"]) + w_utf(o["name"]) + w_int(o["x"]) + w_int(o["y"])
                d += w_int(o["anim"]) + w_int(o["frame"]) + w_int(o["direction"])
                d += w_float(o["scale"]) + w_int(o["z"]) + w_int(o["flags"])
        d += w_int(0)  # point pairs
        d += w_int(0)  # blocks
        return bytes(d)


def make_maps():
    # menu (MenuScene): logo.png layer (hidden by the code), the seven menu buttons
    m = Map("menu")
    m.layer("logo.png", 330, 60)
    m.sprite("button_kshyx", 480, 330)
    m.row(["button_bzyx", "button_guanyu", "button_shez", "button_luntan", "button_gdyx",
           "button_tuic"], 500, cx=480, gap=20)

    # room (MainScene): top bar y 8..56, bottom bar y 486..534, keeping the carousel free
    m = Map("room")
    m.row(["button_jia", "button_chzhi", "button_VIP", "button_huiz", "button_meirilib",
           "button_tehuilibx", "button_fanhui", "button_fhui1"], 56, x0=196, gap=8)
    m.row(["button_bb", "button_chouj", "button_cj", "button_dh", "button_lip", "button_rwu",
           "button_shangc"], 534, x0=20, gap=10)

    # the table (DoudizhuScene)
    m = Map("gaming")
    m.layer("jipaiqic.png", 275, 78)
    m.sprite("cheng2", 480, 270, oid=90, hidden=1)   # skipped by onSprite; playBombEffect uses it
    # startLayer (only one of the two props is shown, by room; they share the spot). The
    # phase rows end at y 326; the own seat's bubbles sit in the band y 332..364 above the hand
    # (cards are drawn from y 368 down to 500).
    m.sprite("button_kszz", 400, 326, oid=101)
    m.sprite("button_suzd", 600, 326, oid=102)
    m.sprite("button_haoyunkj", 600, 326, oid=103)
    # callLayer
    m.row(["button_gaming_yifen", "button_gaming_liangfen", "button_gaming_sanfen",
           "button_gaming_bujiao"], 326, cx=480, gap=20, ids=[111, 112, 113, 114])
    # actionLayer: button_bc and button_cp must come before button_shanlmp
    m.row(["button_bc", "button_tsp", "button_cx", "button_cp"], 326, cx=480, gap=20,
          ids=[121, 122, 123, 124])
    # grabLayer
    m.sprite("button_qdizhu", 300, 326, oid=131)
    m.sprite("button_buqiang", 440, 326, oid=132)
    m.sprite("button_chaojijiab", 640, 326, oid=133)
    # showCardLayer (shown together with actionLayer, above it)
    m.sprite("button_shanlmp", 480, 270, oid=141)
    # rootLayer
    m.sprite("button_tuichuyxx2", 800, 56, oid=151)
    m.sprite("button_shezhixdyx", 900, 56, oid=152)
    m.sprite("button_jia", 190, 539, oid=153)
    # seat sprites, tagged by object id: left seat top-left, right seat top-right (above the
    # opponents' card backs, drawn from y 230), own seat above the hand
    m.sprite("dizhu", 70, 100, oid=9)
    m.sprite("dizhu", 890, 100, oid=10)
    m.sprite("dizhu", 60, 360, oid=11, anim=2)
    m.sprite("jiaofen", 400, 364, oid=24)
    m.sprite("jiaofen", 770, 190, oid=25)
    m.sprite("jiaofen", 190, 190, oid=26)
    m.sprite("buyao", 560, 364, oid=27)
    m.sprite("buyao", 770, 226, oid=28)
    m.sprite("buyao", 190, 226, oid=29)
    m.sprite("wenzi", 190, 150, oid=30)

    # result screens (TableScene)
    for name in ("jsdzyl", "jsnmyl", "jsdzsl", "jsnmsl"):
        m = Map(name)
        m.layer(name + ".png", 240, 100)      # the panel, titled by role and result
        m.sprite("button_jixuyxz", 480, 480)

    # confirm dialog (ConfirmDialog): panel zhuozi4.png holds the text box 324..660 x 145..295
    m = Map("tishimap")
    m.layer("zhuozi4.png", 270, 110)
    m.sprite("button_quedan", 600, 400)      # mode 2 moves it 120 left, to the centre
    m.sprite("button_quxiao", 360, 400)
    m.sprite("button_gb", 720, 120)

    m = Map("about")
    m.sprite("button_gb", 480, 420)

    m = Map("setmap")
    m.sprite("button_yinyuekqi", 480, 250)
    m.sprite("button_yinxiaokaiqixz", 480, 330)
    m.sprite("button_fhui2", 480, 420)

    m = Map("tcpop")
    for i, n in enumerate(["button_jijixuyx", "button_duidhk", "button_fuguibx",
                           "button_tuichuxyxx"]):
        m.sprite(n, 480, 190 + i * 72)

    m = Map("jihuo")
    m.sprite("button_guanbiankio", 720, 140)
    m.sprite("button_queddddd", 480, 420)

    for name in ("vip", "sklb"):
        m = Map(name)
        m.sprite("button_chachaaniu", 720, 140)
        m.sprite("button_quedccha", 480, 420)

    m = Map("jblb")
    m.sprite("darnyouj", 400, 330)           # the code puts its digits at x 530, y 215 / 290
    m.sprite("button_chachaaniu", 720, 140)
    m.sprite("button_quedccha", 480, 420)

    # newbie / special gift (NewbieScreen): button_mianffff must precede button_queddddd
    m = Map("thlb")
    m.layer("czshzs7.png", 420, 40)
    m.layer("xxf12.png", 600, 40)
    m.sprite("button_mianffff", 300, 440)
    m.sprite("button_texhuilibe3", 480, 440)
    m.sprite("button_queddddd", 660, 440)
    m.sprite("button_fhui2", 800, 140)

    # daily reward (RewardPopup): gou1.png marks for days 1..7, ids 2..8 (id - 1 = day)
    m = Map("denglu")
    for d in range(1, 8):
        m.layer("gou1.png", 130 + (d - 1) * 100, 200, oid=d + 1)
    m.sprite("button_lingqujlx", 480, 420, oid=20)

    m = Map("bag")
    m.sprite("button_fhui2", 800, 150)

    m = Map("help")
    m.sprite("button_fhui2", 860, 140)

    m = Map("shop")
    m.sprite("button_fhui2", 860, 130)

    m = Map("task")
    m.sprite("button_fhui2", 860, 130)
    m.sprite("button_gm", 860, 480)

    # lottery (LotteryPopup): tiles are sprites with ids 3..10 around the spin button,
    # choujt10 is the moving highlight (id outside 3..10)
    m = Map("choujiang")
    ring = [(330, 200), (480, 200), (630, 200), (630, 290), (630, 380), (480, 380), (330, 380),
            (330, 290)]
    for i, (x, y) in enumerate(ring):
        m.sprite("choujtk", x, y, oid=3 + i, anim=i)
    m.sprite("choujt10", ring[0][0] - 1, ring[0][1] + 6, oid=20, z=2)
    m.sprite("button_ksh", 480, 280, oid=30)
    m.sprite("button_fhui2", 800, 130, oid=31)

    # exchange (ExchangeScene): three tab toggles, the back button, two arrows (tag 5 = right)
    m = Map("duiLayer")
    m.row(["button_dhjp", "button_dhjl", "button_wdjp"], 125, cx=560, gap=20, ids=[10, 11, 12])
    m.sprite("button_fh", 900, 60, oid=13)
    m.sprite("jiantouzuoyou1", 800, 330, oid=4, anim=2)   # the code plays row 2 (tag 5: row 3)
    m.sprite("jiantouzuoyou1", 880, 330, oid=5, anim=3)

    m = Map("lipin")
    m.sprite("button_fhui2", 860, 130)

    for m in MAPS.values():
        FILES[m.name] = m.bytes()


# --------------------------------------------------------------------------------------------
# Checks: re-read every map and .spt with AssetLoader's layout, to the last byte
# --------------------------------------------------------------------------------------------
class Reader:
    def __init__(self, data):
        self.d, self.p = data, 0

    def int(self):
        v = struct.unpack_from(">i", self.d, self.p)[0]
        self.p += 4
        return v

    def float(self):
        v = struct.unpack_from(">f", self.d, self.p)[0]
        self.p += 4
        return v

    def utf(self):
        n = struct.unpack_from(">H", self.d, self.p)[0]
        s = self.d[self.p + 2:self.p + 2 + n].decode("utf-8")
        if len(s.encode("utf-8")) != n:
            raise ValueError("short string")
        self.p += 2 + n
        return s

    def end(self):
        if self.p != len(self.d):
            raise ValueError("%d trailing bytes" % (len(self.d) - self.p))


def png_size(data):
    if data[:8] != b"\x89PNG\r\n\x1a\n":
        raise ValueError("not a PNG")
    return struct.unpack(">II", data[16:24])


def read_spt(data):
    r = Reader(data)
    names = [r.utf() for _ in range(r.int())]
    cells = [[r.int() for _ in range(5)] for _ in range(r.int())]
    frames = []
    for _ in range(r.int()):
        frames.append([[r.int() for _ in range(6)] for _ in range(r.int())])
    rows = [[r.int() for _ in range(r.int())] for _ in range(r.int())]
    rects = [[r.int() for _ in range(6)] for _ in range(r.int())]
    r.end()
    return names, cells, frames, rows, rects


def read_map(data):
    r = Reader(data)
    w, h = r.int(), r.int()
    names = [r.utf() for _ in range(r.int())]
    objs = []
    for _ in range(r.int()):
        t, oid = r.utf(), r.int()
        if t == "MapLayer":
            objs.append(dict(type=t, id=oid, image=r.utf(), name=r.utf(), x=r.int(), y=r.int(),
                             parallax=r.float(), flip=r.int()))
        elif t == "Sprite":
            objs.append(dict(type=t, id=oid, file=r.utf(), name=r.utf(), x=r.int(), y=r.int(),
                             anim=r.int(), frame=r.int(), direction=r.int(), scale=r.float(),
                             z=r.int(), flags=r.int()))
        else:
            raise ValueError("unknown object type " + t)
    for _ in range(r.int()):
        [r.int() for _ in range(6)]
    for _ in range(r.int()):
        [r.int() for _ in range(5)]
    r.end()
    return w, h, names, objs


# What each screen's code needs from its map (names it dispatches on or looks up)
REQUIRED = {
    "menu": ["logo.png", "button_kshyx", "button_bzyx", "button_guanyu", "button_shez",
             "button_tuic", "button_luntan", "button_gdyx"],
    "room": ["button_VIP", "button_bb", "button_chouj", "button_chzhi", "button_cj", "button_dh",
             "button_fanhui", "button_fhui1", "button_huiz", "button_jia", "button_lip",
             "button_meirilib", "button_rwu", "button_shangc", "button_tehuilibx"],
    "gaming": ["jipaiqic.png", "button_kszz", "button_suzd", "button_haoyunkj",
               "button_gaming_yifen", "button_gaming_liangfen", "button_gaming_sanfen",
               "button_gaming_bujiao", "button_bc", "button_cp", "button_cx", "button_tsp",
               "button_qdizhu", "button_buqiang", "button_chaojijiab", "button_shanlmp",
               "button_shezhixdyx", "button_tuichuyxx2", "button_jia", "cheng2", "jiaofen",
               "dizhu", "buyao", "wenzi"],
    "jsdzyl": ["button_jixuyxz", "jsdzyl.png"], "jsnmyl": ["button_jixuyxz", "jsnmyl.png"],
    "jsdzsl": ["button_jixuyxz", "jsdzsl.png"], "jsnmsl": ["button_jixuyxz", "jsnmsl.png"],
    "tishimap": ["zhuozi4.png", "button_quedan", "button_quxiao", "button_gb"],
    "about": ["button_gb"],
    "setmap": ["button_fhui2", "button_yinyuekqi", "button_yinxiaokaiqixz"],
    "tcpop": ["button_jijixuyx", "button_duidhk", "button_fuguibx", "button_tuichuxyxx"],
    "jihuo": ["button_guanbiankio", "button_queddddd"],
    "vip": ["button_chachaaniu", "button_quedccha"],
    "sklb": ["button_chachaaniu", "button_quedccha"],
    "jblb": ["button_chachaaniu", "button_quedccha", "darnyouj"],
    "thlb": ["button_mianffff", "button_texhuilibe3", "button_queddddd", "button_fhui2",
             "czshzs7.png", "xxf12.png"],
    "denglu": ["button_lingqujlx", "gou1.png"],
    "bag": ["button_fhui2"], "help": ["button_fhui2"], "shop": ["button_fhui2"],
    "task": ["button_fhui2", "button_gm"],
    "choujiang": ["button_fhui2", "button_ksh", "choujt10"],
    "duiLayer": ["button_dhjl", "button_dhjp", "button_fh", "button_wdjp", "jiantouzuoyou1"],
    "lipin": ["button_fhui2"],
}
# sprites the code builds by name (getSpriteNames, new AnimatedSprite/PulseButton/FlyingItem)
CODE_SPRITES = ["bomb", "card", "huojian", "feiji", "cheng2", "button_houwu", "button_duih",
                "buton_qdqdqqdd"] + ["lipinglq%d" % i for i in range(1, 7)] + \
               ["renwujies%d" % i for i in range(1, 5)]
CODE_IMAGES = ["logodx.png", "fj1.png", "fj2.png", "fj3.png", "fj4.png", "fj5.png",
               "shuzi6.png", "shuzi22.png", "shuzi99.png", "paiy.png", "shuzi4.png",
               "shuzi3.png", "cardbg1.png", "shuzi8.png", "zhuomianp.png", "zhuomianp3.png",
               "shuzi34.png", "shuzishu.png", "duihann1.png"] + \
              ["shangdiantiao%d.png" % i for i in range(1, 5)] + \
              ["duih%d%d.png" % (i, i) for i in range(1, 7)]


def check(base=OUT):
    errors = []
    files = set(os.listdir(base))

    def load(n):
        with open(os.path.join(base, n), "rb") as f:
            return f.read()

    sizes = {}
    for n in files:
        if n.endswith(".png"):
            try:
                sizes[n] = png_size(load(n))
            except Exception as e:
                errors.append("%s: %s" % (n, e))
    spts = {}
    for n in sorted(f for f in files if f.endswith(".spt")):
        try:
            names, cells, frames, rows, rects = read_spt(load(n))
        except Exception as e:
            errors.append("%s: does not parse: %s" % (n, e))
            continue
        spts[n[:-4]] = rows
        for im in names:
            if im not in sizes:
                errors.append("%s: image %s missing" % (n, im))
        for c in cells:
            if c[0] >= len(names):
                errors.append("%s: cell texture index %d" % (n, c[0]))
            elif names[c[0]] in sizes:
                W, H = sizes[names[c[0]]]
                if c[1] < 0 or c[2] < 0 or c[1] + c[3] > W or c[2] + c[4] > H:
                    errors.append("%s: cell %s outside %s" % (n, c, names[c[0]]))
        for fr in frames:
            for part in fr:
                if not 0 <= part[0] < len(cells):
                    errors.append("%s: part cell %d" % (n, part[0]))
        for row in rows:
            for fi in row:
                if not 0 <= fi < len(frames):
                    errors.append("%s: frame index %d" % (n, fi))
    for mname, req in sorted(REQUIRED.items()):
        if mname not in files:
            errors.append("map %s missing" % mname)
            continue
        try:
            w, h, names, objs = read_map(load(mname))
        except Exception as e:
            errors.append("map %s: does not parse: %s" % (mname, e))
            continue
        if (w, h) != (MAP_W, MAP_H):
            errors.append("map %s: size %dx%d" % (mname, w, h))
        ids = [o["id"] for o in objs]
        if len(ids) != len(set(ids)):
            errors.append("map %s: duplicate ids" % mname)
        present = set()
        for o in objs:
            if o["type"] == "MapLayer":
                present.add(o["name"])
                if o["name"] != o["image"]:
                    errors.append("map %s: layer name %s != image" % (mname, o["name"]))
                if o["image"] not in sizes:
                    errors.append("map %s: layer image %s missing" % (mname, o["image"]))
            else:
                present.add(o["name"])
                if o["name"] not in names:
                    errors.append("map %s: %s not in sprite list" % (mname, o["name"]))
                if o["name"] not in spts:
                    errors.append("map %s: %s.spt missing" % (mname, o["name"]))
                elif not 0 <= o["anim"] < len(spts[o["name"]]):
                    errors.append("map %s: %s animation %d" % (mname, o["name"], o["anim"]))
        for n in names:
            if n not in spts:
                errors.append("map %s: listed sprite %s.spt missing" % (mname, n))
        for r in req:
            if r not in present:
                errors.append("map %s: %s missing" % (mname, r))
        # button hit boxes (bottom-centre anchored) must not overlap, except the two props
        # that share one spot on the table (only one of them is ever added)
        boxes = []
        for o in objs:
            if o["type"] == "Sprite" and "button" in o["name"] and o["name"] in spts:
                w_, h_ = sprite_extent(load(o["name"] + ".spt"))
                boxes.append((o["name"], o["x"] - w_ // 2, o["y"] - h_, o["x"] + w_ // 2, o["y"]))
        for i in range(len(boxes)):
            for j in range(i + 1, len(boxes)):
                a, b = boxes[i], boxes[j]
                if {a[0], b[0]} == {"button_suzd", "button_haoyunkj"}:
                    continue
                if a[1] < b[3] and b[1] < a[3] and a[2] < b[4] and b[2] < a[4]:
                    if not same_time_exclusive(mname, a[0], b[0]):
                        errors.append("map %s: %s overlaps %s" % (mname, a[0], b[0]))
                for bx in (a, b):
                    if bx[1] < 0 or bx[3] > MAP_W or bx[2] < 0 or bx[4] > MAP_H:
                        errors.append("map %s: %s off screen" % (mname, bx[0]))
        if mname == "gaming":
            order = [o["name"] for o in objs]
            if not (order.index("button_bc") < order.index("button_shanlmp") and
                    order.index("button_cp") < order.index("button_shanlmp")):
                errors.append("gaming: button_bc/button_cp must precede button_shanlmp")
            tags = {o["id"]: o["name"] for o in objs}
            for t, n in ((24, "jiaofen"), (25, "jiaofen"), (26, "jiaofen"), (9, "dizhu"),
                         (10, "dizhu"), (11, "dizhu"), (27, "buyao"), (28, "buyao"),
                         (29, "buyao")):
                if tags.get(t) != n:
                    errors.append("gaming: id %d is not %s" % (t, n))
        if mname == "thlb":
            order = [o["name"] for o in objs]
            if order.index("button_mianffff") > order.index("button_queddddd"):
                errors.append("thlb: button_mianffff must precede button_queddddd")
        if mname == "choujiang":
            tiles = sorted(o["id"] for o in objs if o["type"] == "Sprite"
                           and "button" not in o["name"] and o["name"] != "choujt10")
            if tiles != list(range(3, 11)):
                errors.append("choujiang: tile ids %s" % tiles)
            if any(o["name"] == "choujt10" and 3 <= o["id"] <= 10 for o in objs):
                errors.append("choujiang: choujt10 id inside 3..10")
    for s in CODE_SPRITES:
        if s not in spts:
            errors.append("sprite %s.spt missing" % s)
    for im in CODE_IMAGES:
        if im not in sizes:
            errors.append("image %s missing" % im)
    if "card" in spts:
        rows = spts["card"]
        if len(rows) != 16 or any(len(r) != 4 for r in rows):
            errors.append("card.spt: frame table is not 16 x 4")
    return errors


def sprite_extent(data):
    names, cells, frames, rows, rects = read_spt(data)
    fr = frames[rows[0][0]]
    minx = miny = maxx = maxy = 0
    for part in fr:
        c = cells[part[0]]
        minx, miny = min(minx, part[4]), min(miny, part[5])
        maxx, maxy = max(maxx, part[4] + c[3]), max(maxy, part[5] + c[4])
    return maxx - minx, maxy - miny


# buttons of the table that live on layers never shown together
TABLE_GROUPS = [
    {"button_kszz", "button_suzd", "button_haoyunkj"},
    {"button_gaming_yifen", "button_gaming_liangfen", "button_gaming_sanfen",
     "button_gaming_bujiao"},
    {"button_bc", "button_cp", "button_cx", "button_tsp", "button_shanlmp"},
    {"button_qdizhu", "button_buqiang", "button_chaojijiab"},
]


def same_time_exclusive(mname, a, b):
    if mname != "gaming":
        return False
    ga = [i for i, g in enumerate(TABLE_GROUPS) if a in g]
    gb = [i for i, g in enumerate(TABLE_GROUPS) if b in g]
    return bool(ga and gb and ga != gb)


def preview(dest):
    """Draws each map (layers at x,y; sprites' first frame of their animation row, anchored
    bottom-centre) onto a 960x540 grey canvas, for eyeballing positions. Not shipped."""
    os.makedirs(dest, exist_ok=True)

    def blit(canvas, src, sx, sy, w, h, dx, dy):
        for yy in range(h):
            for xx in range(w):
                X, Y = dx + xx, dy + yy
                if 0 <= X < canvas.w and 0 <= Y < canvas.h:
                    c = src.palette[src.px[(sy + yy) * src.w + sx + xx]]
                    if c[3] > 0:
                        canvas.px[Y * canvas.w + X] = canvas.col(c if c[3] == 255 else
                                                                  (c[0], c[1], c[2], 255))
    for m in MAPS.values():
        cv = Image(MAP_W, MAP_H, (70, 90, 70))
        for o in m.objects:
            if o["type"] == "MapLayer":
                im = IMAGE_OBJS[o["image"]]
                blit(cv, im, 0, 0, im.w, im.h, o["x"], o["y"])
            elif not o["flags"]:
                sp = SPRITES[o["name"]]
                u, v, w, h = sp["cells"][sp["rows"][o["anim"]][0]]
                blit(cv, IMAGE_OBJS[sp["image"]], u, v, w, h, o["x"] - w // 2, o["y"] - h)
        with open(os.path.join(dest, m.name + ".png"), "wb") as f:
            f.write(cv.png())


def main():
    if "--check" not in sys.argv:
        make_buttons()
        make_cards()
        make_table_sprites()
        make_popup_sprites()
        make_images()
        make_maps()
        os.makedirs(OUT, exist_ok=True)
        stale = sorted(n for n in os.listdir(OUT) if n not in FILES)
        if stale:
            print("note: files in assets not made by this script:", ", ".join(stale))
        for name, data in sorted(FILES.items()):
            with open(os.path.join(OUT, name), "wb") as f:
                f.write(data)
        total = sum(len(d) for d in FILES.values())
        print("wrote %d files (%d bytes) to %s" % (len(FILES), total, os.path.relpath(OUT, ROOT)))
        if "--preview" in sys.argv:
            preview(sys.argv[sys.argv.index("--preview") + 1])
    errors = check()
    for e in errors:
        print("ERROR:", e)
    if errors:
        sys.exit(1)
    print("check: every map and .spt parses to the end; names, ids, images and frames resolve")


if __name__ == "__main__":
    main()

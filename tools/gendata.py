#!/usr/bin/env python3
"""Writes the placeholder resources of the game (blank art, a short tune, minimal data) into
src/main/resources/res/; they are not the game's own.

Run from the project root: python3 tools/gendata.py

All numbers are big-endian.  Layouts, as GameLoader reads them:

  *.png        image container: s32 L (length of the whole PNG incl. its 8-byte signature), then the
               PNG without the signature (L-8 bytes).  In the rebuilt L-byte buffer the 4 bytes at
               index L>>2.. are XOR-ed with the bytes of L (high first); GameLoader undoes this and
               puts the signature back.  Every placeholder is an 8-bit palette (PLTE) PNG of one flat
               colour (tRNS alpha 0 for transparent ones), so recolorImage can edit the palette.
  music/music.mid   standard MIDI file, format 0, one track.
  StringData   string tables at the fixed byte offsets egStringOffsets = 0,236,392,713,1303,2093
               (file 2700 bytes, zero padded).  Table = s16 count, count x writeUTF (u16 len+UTF-8).
               0 help lines (read and dropped today), 1 npcNames (speaker names), 2 loadingTips
               (loading tips, each ending in '&'), 3 labels (>= 31, fixed indices), 4 creditLines
               (credits lines), 5 itemSprites (help pages, 5 lines a page).
  string       one table at offset 0: dialog scripts; each starts with 'a'+speaker, 'a'+face.
  OtherData    22 x s32 header offsets, then global tables (reader per slot: see OTHER_SLOTS).
  DrawOtherData 12 x s32 offsets, global sprite-class ("state") tables (DRAW_SLOTS).
  DrawActorData 7 x s32 offsets (ACTOR_SLOTS);  PersonData 5 x s32 offsets (PERSON_SLOTS).
  SpData       20 x s32 offsets; every table is per scene: directory u8 k, k x s8 present flags,
               k x s32 entry offsets (relative to the end of the directory), then the entries.
               Row layouts and the name the game gives each slot: SP_SLOTS.
  trackInfor   3 x s32 offsets, per-scene tables like SpData (TRACK_SLOTS).
  data/newbig<N>.bin  s16 W, s16 H, s32 n + n cells (s8; s16 for N == 3), s32 p + p bytes
               (p/2 tile pairs), s32 l + l bytes (tile table: 2 bytes per 1-based cell id:
               tile number, collision attribute), s32 a + a bytes (the same table again, because
               which block is tileData and which is tileFrames is not settled; the table is built
               so that either works).  Attributes: 1 air, 2 solid, 5 one-way from above.
  Table readers (u8 counts unless said): byteArray u8 n,n*s8 | byteMatrix u8 rows,(u8 n,n*s8)* |
    byteCube | intArray u8 n,n*s32 | intMatrix | shortMatrix u8 rows,(u8 n,n*s16)* |
    shortCubeSized (all counts u8) | shortCube (innermost count s16) | shortJagged u8 rows,(s16 n,
    n*s16)* | shortQuad (4 levels of u8 counts).  A single 0x00 byte is an empty table.

Scenes written: 0 (hub), 1, 2 and 10 (the first stage; the world map goes to 1 as the tutorial or 2,
whose end leads to the boss level 10), 4 (a cut-scene), 13 (the next area), 60 (intro story scene).  Change content in the SCENES dict and the tables below.
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'res')
K_SCENES = 61          # scene ids 0..60; every per-scene directory has this many entries
N_STATES = 40          # sprite classes ("state", Enemy boxSet up to 39, pet row 37)
N_ANIMS = 64           # animations / actions per sprite class
N_PICS = 12            # character pictures (player 0, NPCs, enemy pictures up to 11)


# ------------------------------------------------------------------ primitive writers
def u8(v): return struct.pack('>B', v)
def s8(v): return struct.pack('>b', v)
def s16(v): return struct.pack('>h', v)
def s32(v): return struct.pack('>i', v)


def _count(n, limit=255):
    assert 0 <= n <= limit, 'count %d out of range' % n
    return u8(n)


def byte_array(a): return _count(len(a)) + b''.join(s8(v) for v in a)
def byte_matrix(m): return _count(len(m)) + b''.join(byte_array(r) for r in m)
def byte_cube(c): return _count(len(c)) + b''.join(byte_matrix(m) for m in c)
def int_array(a): return _count(len(a)) + b''.join(s32(v) for v in a)
def int_matrix(m): return _count(len(m)) + b''.join(int_array(r) for r in m)
def short_array(a): return _count(len(a)) + b''.join(s16(v) for v in a)
def short_matrix(m): return _count(len(m)) + b''.join(short_array(r) for r in m)
def short_cube_sized(c): return _count(len(c)) + b''.join(short_matrix(m) for m in c)
def short_array16(a): return s16(len(a)) + b''.join(s16(v) for v in a)
def short_jagged(m): return _count(len(m)) + b''.join(short_array16(r) for r in m)
def short_cube(c):
    return _count(len(c)) + b''.join(_count(len(m)) + b''.join(short_array16(r) for r in m) for m in c)
def short_quad(q): return _count(len(q)) + b''.join(short_cube_sized(c) for c in q)


EMPTY = b'\x00'


def per_scene(entries, encode):
    """Directory for an indexed table. entries: {scene: rows}; scenes not listed are absent."""
    flags = b''.join(s8(1 if i in entries else 0) for i in range(K_SCENES))
    if not entries:
        return u8(K_SCENES) + flags
    body, offs = b'', []
    for i in range(K_SCENES):
        if i in entries:
            offs.append(len(body))
            body += encode(entries[i])
        else:
            offs.append(0)
    return u8(K_SCENES) + flags + b''.join(s32(o) for o in offs) + body


def with_header(tables):
    """tables: list of encoded tables (None = unused slot, shares one 0x00 byte)."""
    n = len(tables)
    body, offs, empty_at = b'', [], None
    for t in tables:
        if t is None:
            if empty_at is None:
                empty_at = 4 * n + len(body)
                body += EMPTY
            offs.append(empty_at)
        else:
            offs.append(4 * n + len(body))
            body += t
    return b''.join(s32(o) for o in offs) + body


# ------------------------------------------------------------------ images
def png_bytes(w, h, rgb, transparent=False):
    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data) & 0xffffffff)
    raw = (b'\x00' + b'\x00' * w) * h
    out = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
    out += chunk(b'PLTE', bytes(((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255)))
    if transparent:
        out += chunk(b'tRNS', b'\x00')
    return out + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b'')


def wrap_png(png):
    """The container readPngBytes reads (see the top of this file)."""
    L = len(png)
    buf = bytearray(png)
    m = L >> 2
    for j, v in enumerate(((L >> 24) & 255, (L >> 16) & 255, (L >> 8) & 255, L & 255)):
        buf[m + j] ^= v
    return struct.pack('>i', L) + bytes(buf[8:])


# name -> (width, height, colour, transparent).  Sizes are the minimum the drawing code cuts.
IMAGES = {}


def img(name, w, h, rgb, transparent=False):
    IMAGES[name] = (w, h, rgb, transparent)


def define_images():
    img('logo', 160, 60, 0x2040c0)
    img('logo1', 160, 60, 0x4060e0)
    img('loading', 100, 30, 0x8080ff)
    img('dialog0', 160, 70, 0x303060)            # drawn plus mirrored: 320 wide
    img('win', 320, 240, 0x403010)              # help pages' background (titleImages[0])
    img('0', 32, 16, 0x806040)                   # tile set of scenes 0,1,2,60 (imageTable[s][0] = 0)
    img('back/0', 320, 240, 0x406080)            # parallax layer (imageTable[s][1] = 0 to use it)
    # music/: 0 background, 1 option highlight, 2 loading bar (frame rows 0-10, fill rows 12-16),
    # 3 corner decoration
    img('music/0', 320, 240, 0x102040)
    img('music/1', 100, 20, 0x4080c0)
    img('music/2', 200, 17, 0x40c040)
    img('music/3', 40, 40, 0x204080)
    sizes = {0: (320, 240), 3: (20, 12), 4: (16, 16), 6: (36, 21), 7: (32, 20), 15: (192, 32)}
    for i in range(16):
        w, h = sizes.get(i, (64, 32))
        img('menu/%d' % i, w, h, 0x200040 if i == 0 else 0x8040c0)
    img('gm/0', 130, 200, 0x403020)              # half panel, mirrored beside itself
    img('gm/1', 120, 4, 0xc0a060)
    img('gm/2', 16, 16, 0xc0a060)
    img('gm/3', 120, 16, 0x806040)
    img('tip/0', 200, 80, 0x305030)
    img('tip/1', 160, 40, 0x305030)
    for i in range(9):
        img('head/%d' % i, 60, 80, 0xc08060)
    sb = {0: (120, 24), 1: (60, 24), 2: (80, 10), 3: (280, 14), 4: (72, 16), 5: (320, 20),
          6: (48, 16), 7: (90, 10), 8: (60, 8), 9: (80, 10), 10: (60, 24), 11: (60, 24), 12: (192, 26)}
    for i, (w, h) in sb.items():
        img('statusBar/%d' % i, w, h, 0x604020)
    al = {4: (96, 16), 9: (96, 16), 5: (64, 16), 6: (64, 16), 7: (64, 16), 8: (60, 8),
          10: (160, 60), 13: (200, 60), 14: (80, 16)}
    for i in range(16):
        w, h = al.get(i, (64, 32))
        img('armLevel/%d' % i, w, h, 0x406040)
    sg = {0: (168, 32), 1: (160, 120), 2: (100, 20), 3: (120, 20), 4: (140, 60), 5: (120, 40),
          6: (140, 60), 7: (40, 16)}
    for i, (w, h) in sg.items():
        img('smallgame/%d' % i, w, h, 0xa04080, i == 1)   # 1, the frame over the reels, shows them
    for i in range(10):
        w, h = (8, 8) if i in (0, 9) else (64, 48)
        img('map/%d' % i, w, h, 0xff2020 if i in (0, 9) else 0x608060)
    wm = {0: (320, 240), 1: (70, 16), 2: (18, 20), 3: (16, 16), 4: (16, 16), 5: (320, 240),
          6: (112, 16), 7: (64, 16)}
    for i, (w, h) in wm.items():
        img('worldmap/%d' % i, w, h, 0x204020 if i in (0, 5) else 0xc0c040, i == 0)
    for i in range(13):
        if i == 3:
            continue                             # cg/3 is never loaded
        w, h = {0: (128, 128), 1: (128, 128), 2: (39, 23), 4: (64, 64)}.get(i, (80, 128))
        img('cg/%d' % i, w, h, 0x503050)
    for i in range(8):
        w, h = {0: (160, 120), 1: (20, 20)}.get(i, (32, 32))
        img('project/%d' % i, w, h, 0xe0c040 if i == 1 else 0x603030)   # 1: game-over cursor, seen on panel 0
    for i in range(70):                          # sprite sheets; clips are {0,0,32,48}
        img('act/%d' % i, 64, 64, 0xe0e0e0 if i in (0, 1, 2, 26, 29, 32) else 0xd06020)
    tx = {27: (96, 48), 38: (320, 96), 39: (320, 90), 66: (116, 29), 75: (100, 40)}
    for i in range(81):                          # textures: effects and props, transparent
        w, h = tx.get(i, (64, 64))
        img('t%d' % i, w, h, 0xffffff, i not in (34, 35, 56, 66, 75))


# ------------------------------------------------------------------ MIDI
def midi():
    ev = b'\x00\xff\x51\x03\x07\xa1\x20'         # tempo 500000 us per quarter
    ev += b'\x00\xc0\x00'                         # program 0 on channel 0
    for note in (60, 64, 67, 72, 67, 64):
        ev += b'\x00\x90' + bytes((note, 80)) + b'\x60\x80' + bytes((note, 0))   # 96 ticks each
    ev += b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(ev)) + ev


# ------------------------------------------------------------------ strings
STRING_OFFSETS = [0, 236, 392, 713, 1303, 2093, 2700]


def utf(s):
    b = s.encode('utf-8')                        # ASCII only here, so modified UTF-8 == UTF-8
    return struct.pack('>H', len(b)) + b


def string_table(strings):
    return s16(len(strings)) + b''.join(utf(s) for s in strings)


LABELS = [''] * 31
LABELS[0] = 'Paused'
LABELS[1] = 'Resume'
LABELS[2] = 'Exit'
LABELS[9] = 'Back'
LABELS[11] = 'Enter'
LABELS[17] = 'Turn sound on?'
LABELS[18] = 'Yes'
LABELS[19] = 'No'
LABELS[25] = 'Skip'
LABELS[30] = 'No saved game'
STRING_DATA = [
    ['Arrows move, fire attacks', 'Soft keys: menu and map'],                 # 0 (help lines)
    ['Hero', 'Elder', 'Gambler', 'Smith', 'Tailor', 'Keeper', 'Boss'],          # 1 npcNames
    ['Talk to the people in town&', 'Enter the portal for the map&'],          # 2 loadingTips
    LABELS,                                                                     # 3 labels
    ['The End', 'Thanks for playing'],                                         # 4 creditLines
    ['Moving', 'Left/right arrows walk', 'Up arrow climbs and enters',         # 5 itemSprites: help
     'Down arrow crouches', 'Fire jumps and attacks',                           # pages, 5 lines each
     'Fighting', 'Fire strikes the enemy ahead', 'Letter keys use skills', 'Skills cost energy',
     'Beaten enemies drop gold',
     'Items', 'Pick up gold and potions', 'Potions restore health', 'Open the item list',
     'from the pause menu',
     'Town', 'Talk to people with fire', 'The smith and tailor upgrade', 'your weapon and armour',
     'for gold',
     'Map', 'Right soft key shows the map', 'The portal leads to', 'the world map',
     'Beat a boss to open the next area',
     'Saving', 'The game saves on', 'entering each scene', 'Continue resumes there'],
]

# dialog scripts (/res/string): 'a'+speaker, 'a'+face, then the text ('&' breaks lines)
SCRIPTS = [
    'baWelcome to town. Talk to us with fire, and try the portal on the right when you are ready.',  # 0 elder
    'caFeeling lucky? Play a round.',                          # 1 gambler -> mini-game
    'daI can sharpen your weapon.',                            # 2 smith -> weapon upgrade
    'eaLet me mend your armour.',                              # 3 tailor -> armour upgrade
    'faThis one wants to follow you.',                         # 4 keeper -> pet
    'gaYou will not pass!',                                    # 5 boss
    'aaWhere am I?',                                           # 6 intro
]
# the elder's mission dialogs (MissionTracker.missions rows: the lines from column 0 up to column 1
# when the mission is given, from column 2 once it has ended; mission 6's closing line 181 rolls the
# credits, and 182 is the after-game mission 7); the rows between are unused
MISSION_LINES = {
    23: 'Welcome to town. Talk to us with fire, and try the portal on the right when you are ready.',
    24: 'A beast guards the first area.', 25: 'Take the portal to the world map.', 26: 'Come back when it has fallen.',
    37: 'Well done! Talk to me again.',
    50: 'The next area lies beyond.', 51: 'Its guardian is stronger.', 52: 'Rest first.', 53: 'Good luck.',
    54: 'Go now.', 61: 'You have done it again!', 181: 'You have saved us all. Farewell!',
}
SCRIPTS += ['ba' + MISSION_LINES.get(i, '...') for i in range(len(SCRIPTS), 183)]


# ------------------------------------------------------------------ maps
def make_map(w, h, ledges=()):
    """Cell ids: 1 air (tile 0, attr 1), 2 ground (tile 1, attr 2), 3 ledge (tile 1, attr 5)."""
    cells = [1] * (w * h)
    for r in (h - 2, h - 1):
        for c in range(w):
            cells[r * w + c] = 2
    for (r, c0, c1) in ledges:
        for c in range(c0, c1):
            cells[r * w + c] = 3
    table = bytes((0, 1, 1, 2, 1, 5))
    out = s16(w) + s16(h) + s32(len(cells)) + b''.join(s8(v) for v in cells)
    out += s32(0)                                 # no layered tile pairs
    out += s32(len(table)) + table + s32(len(table)) + table
    return out


GROUND_Y = 13 * 16                                # feet y on the ground rows 13-14 (H = 15)
STAGE_MAP = (120, 15, ((9, 20, 26), (8, 54, 60)))  # 1920 px: the minions stand 60 px apart
MAPS = {0: (40, 15, ()), 4: (40, 15, ()), 1: STAGE_MAP, 2: STAGE_MAP, 10: (80, 15, ()), 13: STAGE_MAP, 60: (24, 32, ())}


def spawn(x, y, facing):
    return (x << 21) | (y << 10) | facing


# ------------------------------------------------------------------ per-scene content (SpData)
# Row layouts (columns):
#  bosses   {x, y, hp, script (bossScripts row), enemyType (Enemy.enemyTable row), scene, nextScript,
#            altScript}.  Row 0 is a dummy with scene -1: boss index 0 is on the player's side and
#            dropPatterns is read at bossIndex - 1.
#  minions  {x, y, hp, demoType (demoScripts row), enemyType, minX, maxX, 0}
#  npcs     {x, y, picId, facing, dialog (SCRIPTS row), nextPhase (6 mission, 7 mini-game, 8 play,
#            9 weapon, 10 armour, 11 pet), scene, mission}
#  portals  {x, y, w, h, targetScene, spawn point};  areas {x, y, w, h, extra, scene}
#  traps    {x, y, anim, TYPE, width, height, kind, speed, kind2, extra...} (TYPE: 1 Projectile,
#            3 FallingPlank, 12 MovingPlatform, ...)
#  platforms (Mover source 0) {anim, moveType (1 static, 2 circle, 3 path), 0, x, y, speed, paused, 0, ...}
#  mapEffects {x, y, type};  spawnerObjects {x, y, anim};  zones {x, y, w, h, damage}
def boss(x, y, hp, script, enemy_type, scene, next_script=0, alt_script=0):
    return [x, y, hp, script, enemy_type, scene, next_script, alt_script]


def minion(x, hp, enemy_type, min_x, max_x, demo_type=0, y=GROUND_Y):
    return [x, y, hp, demo_type, enemy_type, min_x, max_x, 0]


def npc(x, pic, dialog, next_phase, scene=0, mission=0, facing=0, y=GROUND_Y):
    return [x, y, pic, facing, dialog, next_phase, scene, mission]


def trap(x, y, type_, w, h, speed=0, kind2=0, extra=0, anim=0, kind=0):
    return [x, y, anim, type_, w, h, kind, speed, kind2, extra, 0, 0]


def platform(x, y, move_type=1, speed=0, *path):
    return [0, move_type, 0, x, y, speed, 0, 0] + list(path)


def stage_boss(scene):
    # the stage boss is enemyType 23: its defeat ends mission 0 (MissionTracker condition {2, 1, 23})
    return [boss(0, 0, 1, 0, 22, -1), boss(1100, GROUND_Y, 24, 0, 23, scene)]


def stage(scene, exit_to=0, with_boss=True):
    g = GROUND_Y
    return {
        'spawnPoints': [spawn(40, g, 1)],
        'bosses': stage_boss(scene) if with_boss else [boss(0, 0, 1, 0, 22, -1)],
        # 22 minions of enemyType 12 (5 drops of 5 experience each; one hit of the player's 8 kills):
        # 550 experience before the boss, past the 500 of a level-up; all right of the second door
        'minions': [minion(520 + 60 * i, 8, 12, 500 + 60 * i, 540 + 60 * i) for i in range(22)],
        'portals': [[1880, g - 64, 40, 64, exit_to, 0]],    # on to exit_to (0: back to the hub)
        'areas': [],
        'traps': [trap(420, 120, 1, 16, 16, speed=3),        # Projectile
                  trap(600, 144, 3, 48, 16, speed=4),        # FallingPlank (above the head)
                  trap(800, 112, 12, 48, 16, speed=2, kind2=1, extra=48),     # MovingPlatform: y 112..160 and back
                  # OrganSwitch {x, y, event type 12 (setBlocked), 10, target row 4, gate 1, start
                  # anim 0, end anim 1, effect 0, mode 1 (element 0: three hits a level, 4 levels)}
                  trap(230, GROUND_Y, 10, 4, 1, anim=12, kind=0, speed=1, kind2=0, extra=1),
                  trap(270, GROUND_Y, 14, 32, 64, kind2=10)],   # door: solid block (14) that goes once blocked (10)
        'platforms': [platform(900, 150), platform(1000, 140, 2, 2, 64, 32),  # static, circling,
                      platform(660, 170, 11)],                                 # falls when stood on
        # Enemy2 mode 2 pickups {x, y, Enemy2.dropTable row}: gold, gold, a ticket, health, gold,
        # experience (the last one hangs at y 120: a jump at x 960 takes it)
        'mapEffects': [[120, g, 1], [150, g, 1], [180, g, 15], [360, g - 16, 0], [560, g - 16, 1], [960, 120, 2]],
        'spawnerObjects': [[250, g - 16, 0], [650, g - 16, 0]],
        'gates': [[1], [2]],                                 # gates 1 and 2 pan the camera (GATE_PANS)
    }


SCENES = {
    0: {
        'spawnPoints': [spawn(40, GROUND_Y, 1)],
        'bosses': [],
        'npcs': [npc(56, 1, 0, 6),        # elder (beside the spawn point): mission dialog
                 npc(200, 2, 1, 7),       # gambler: mini-game
                 npc(280, 3, 2, 9),       # smith: weapon upgrade
                 npc(360, 4, 3, 10),      # tailor: armour upgrade
                 npc(440, 5, 4, 11)],     # keeper: pet
        'portals': [[560, GROUND_Y - 64, 48, 64, 0, 0]],    # scene 0: fire opens the world map
        'areas': [],
    },
    1: stage(1, with_boss=False),
    # the end of scene 2 leads on to the boss level 10; its mapLayers row gives it the pool of wave
    # minions, and clearing its wave fight opens a second door (events[5]) behind the first
    2: dict(stage(2, exit_to=10, with_boss=False), mapLayers=[],
            traps=stage(2)['traps'] + [trap(480, GROUND_Y, 14, 32, 64, kind2=10)]),
    10: {                                 # area 1's boss level (GameScreen.bossLevels[0])
        'spawnPoints': [spawn(40, GROUND_Y, 1)],
        'bosses': stage_boss(10),
        'portals': [[1240, GROUND_Y - 64, 40, 64, 0, 0]],   # the way back to the hub
        'areas': [],
        # Boss doors (trap type 6; isBossStage shows the boss bar while one is in events):
        # 0 opens as the player walks up from the left (anim 5), 1 (anim 4) only when a boss already
        # beaten falls again (Enemy: events[1].setFlipped); row 7 is the slide speed
        'traps': [trap(800, GROUND_Y - 64, 6, 16, 64, speed=16, anim=5),
                  trap(1200, GROUND_Y - 64, 6, 16, 64, speed=16, anim=4)],
    },
    4: {                                  # a cut-scene: its actor (enemyType 0, enemy state 3) speaks
        'spawnPoints': [spawn(40, GROUND_Y, 1)],
        'bosses': [boss(0, 0, 1, 0, 22, -1), boss(120, GROUND_Y, 1, 2, 0, 4)],
        'areas': [],
    },
    13: stage(13),                        # the next area (group 2): the stage boss names it (nextStage 13)
    60: {
        'spawnPoints': [spawn(160, 30 * 16, 1)],
        'bosses': [boss(200, 30 * 16, 100, 1, 22, 60, 0, 1)],   # story actor: script 1 ends the intro
        'areas': [],
    },
}

# SpData slot -> (content key, reader); the comment names the table GameLoader.loadObjectData fills
# from the slot.
SP_SLOTS = {
    0: ('bosses', 'sm'),          # monsterData / actorData / GameData.bossData
    1: ('spawnPoints', 'ia'),     # spawnPoints
    2: ('npcs', 'sm'),            # npcData (GameScreen.6: effectData)
    3: ('portals', 'sm'),         # portals
    4: ('areas', 'sm'),           # areas
    5: ('minions', 'sm'),         # eventData / GameData.minionData
    6: ('zones', 'sm'),           # objectFlags: Spawner type 2
    7: ('unused7', 'sm'),         # objectTypes: read by GameLoader, used by nothing (pickups are mapEffects)
    8: ('decorations', 'sm'),     # LevelData.decorationData
    9: ('spawnerObjects', 'sm'),  # objectSlots: Spawner type 3
    10: ('mapEffects', 'sm'),     # LevelData.effectData {x, y, type}
    11: ('traps', 'sm'),          # objectPositions = trapData
    12: ('platformBoxes', 'sm'),  # Sprite2 platformBoxes {x, y, w, h, type, table}
    13: ('platforms', 'sm'),      # platformData (Mover source 0)
    14: ('doors', 'sm'),          # doorData (Mover source 100)
    15: ('doorTiles', 'sm'),      # doorTilePositions
    16: ('slopes', 'sm'),         # Character slopes {x, y, w, h, direction, table}
    17: ('gates', 'sm'),          # LevelData.gateData: row gate - 1 = {gate}
    18: ('mapLayers', 'sm'),      # mapLayers: present, the scene gets the pool of wave minions
    19: ('unused19', 'sm'),       # read by nothing
}
# tables that must exist (possibly with no rows) in every scene that has a map
ALWAYS_PRESENT = ('bosses', 'spawnPoints', 'areas')

ENC = {'sm': short_matrix, 'ia': int_array, 'scs': short_cube_sized}

# trackInfor: trackIds (shortMatrix), minionScripts, trackFramesJ (shortCubeSized), per scene
def minion_script(m):                              # patrol: {1, x} walk to x, {100, n} wait n ticks
    return [[1, m[5]], [100, 10], [1, m[6]], [100, 10]]


TRACKS = {s: {'minionScripts': [minion_script(m) for m in SCENES[s]['minions']]}
          for s in SCENES if 'minions' in SCENES[s]}
# Scene 2 holds one wave fight, started as the scene is built (GameScreen).  stageInfo row 0:
#   {0 x 7 (unread), index of the last wave (waves - 1), gate raised on the clear (-1 none), its
#    event type and id (GameScreen.triggerEvent)}: gate 2 pans to the second door, 12 removes it.
# waves[wave][minion] (Enemy.initMinion, at most 8 a wave): {placement (1 left of the camera, 2
#   right of it, 3 x = [1] at the camera's top, else [0] is x), y, hp, demoType, enemyType, 0,
#   minX, maxX}: two minions wait behind the first door (x 300 on).
TRACKS[2]['stageInfo'] = [[0, 0, 0, 0, 0, 0, 0, 0, 2, 12, 5]]
TRACKS[2]['waves'] = [[[340, GROUND_Y, 8, 0, 1, 0, 300, 460], [400, GROUND_Y, 8, 0, 2, 0, 300, 460]]]
TRACK_SLOTS = {0: ('stageInfo', 'sm'),            # LevelData.stageInfo
               1: ('minionScripts', 'scs'),       # GameLoader.minionScripts
               2: ('waves', 'scs')}               # LevelData.waveData


def sp_data(scenes, slots, n):
    tables = []
    for slot in range(n):
        key, rd = slots[slot]
        entries = {}
        for s, content in scenes.items():
            if key in content:
                entries[s] = content[key]
            elif key in ALWAYS_PRESENT and s in MAPS:
                entries[s] = []
        tables.append(per_scene(entries, ENC[rd]))
    return with_header(tables)


# ------------------------------------------------------------------ global tables
def sine40():
    import math
    return [int(round(64 * math.sin(2 * math.pi * i / 40))) for i in range(40)]


CLIP = [0, 0, 32, 48]                 # every clip: x, y, w, h inside a 64x64 sheet
PLAYER_PART = [1, 1, -16, -48]        # {image (act slot), clip (1-based), dx, dy}
PET_PART = [5, 2, -8, -16]            # the pets (animType 12-17): frame 1 of pic 0, clip 2 (PET_CLIP)
PET_CLIP = [0, 0, 16, 16]
PET_ACTIONS = 60                      # pet actions 0-3 use the frame sets 60-63 of pic 0
NPC_PART = [3, 1, -16, -48]
ENEMY_PART = [5, 1, -16, -48]
OBJECT_PART = [3, 1, -16, -32]
ATTACK_ACTIONS = [8, 21]              # player (state 0) attacks, on the ground and in the air: their
ATTACK_FRAMES = 4                     # frames carry attack box 0 (drawIdBytes) and last this long
PLAYER_BOX = [10, -40, 50, 30]        # the player's reach (60 px) passes the 60 px at which a minion starts
                                      # its attack (Enemy.attackBoxes row 0 is 10..50 ahead of it)
MINION_BOX = [10, -40, 15, 30]        # a minion's charge strikes 10..25 ahead
HURT_ACTIONS = [22, 26]               # player hurt actions: Hero.canBeHit refuses hits while they last,
HURT_FRAMES = 12                      # longer than any enemy attack box (minion 36 + wait 11, rush 10)

# bossScripts[script][step] = command; 100 wait n, 51 face the player, 50 think for 100 ticks
BOSS_SCRIPTS = [
    # 0 stage boss (loops): wait, face the player, rush (command 50, at the speed of the last move),
    #   walk back home ({2, x, speed, rise})
    [[100, 20], [51], [50], [2, 1100, 8, 0]],
    [[100, 90]],                      # 1 intro actor: at its end scene 60 goes to scene 0
    [[100, 5], [-1, 1], [100, 30000]],  # 2 cut-scene actor (scene 4): once in play (its first step runs
                                      #   while loading) opens dialog 0 (state 5, speaker 1), then
                                      #   stands in state 4 until the right soft key skips it
]
# demoScripts[demoType][scriptIndex 0..6][step] = command (minions)
#   script 2 is the attack: action 36 (a minion attack action, Enemy.checkAttack), then a short wait
DEMO_SCRIPTS = [[[[36], [100, 10]] if i == 2 else [[100, 20]] for i in range(7)] for _ in range(4)]
# attack actions per enemy state (Enemy.enemyTable column 4): minion types 0-2 -> states 3-5, 12 -> 15,
# boss type 23 -> 26
ENEMY_ATTACKS = {3: [36], 4: [36], 5: [36], 15: [36], 26: [1, 9, 15, 16]}
BOSS_PIC = 4                          # picture of boss type 23 (enemyTable column 2)
RUSH_FRAMES = 10                      # frames of its rush actions 1 and 9

# hero scripts (otherShortTables): {100, n} waits n passes, any other id is an action to play.
# The CG runs 2; the hub's demo (Renderer.taskDemos[0]) is 3, a jump in place; the boss level's
# (sceneDemos[10]) is 4, two swings; the rest are plain waits, up to the 36 that scene 10 asks for
# once mission 0 has ended.
HERO_SCRIPTS = [[[100, 20]]] * 3 + [[[100, 10], [5], [100, 25]], [[100, 10], [8], [100, 10], [8], [100, 10]]] \
    + [[[100, 10]]] * 32
# gate camera pans (demoSteps[gate - 1]): {gate, dx, dy, first pass, last pass, passes state 9 waits}
GATE_PANS = [[1, 4, 0, 1, 30, 40], [2, 2, 0, 1, 30, 40]]   # right 4 px a pass to the first door, 2 to the second

SCENE_TRIGGERS = [[a, 0, 1, 2, 4, 10, 13] for a in list(range(5, 23)) + [24]]   # act sheets per scene
LOAD_INDICES = [[] for _ in range(K_SCENES)]
LOAD_INDICES[0] = [27, 66]
LOAD_INDICES[1] = LOAD_INDICES[2] = LOAD_INDICES[10] = LOAD_INDICES[13] = [27, 65, 73, 74]
ROLL_ROW = [0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1]  # cellTable row


def other_data():
    t = [None] * 22
    t[1] = byte_matrix([[0, 0] if s in (0, 1, 2, 4, 10, 13) else [0, -1]  # imageTable: tile set 0; scenes 0-2, 4, 10, 13
                        for s in range(K_SCENES)])                    # have layer back/0, which clears the view
    t[4] = byte_array(sine40())                                       # sceneBytes = sinTable
    t[5] = byte_matrix(SCENE_TRIGGERS)                                # sceneTriggers
    t[6] = short_jagged([CLIP] * N_PICS)                              # otherShortRows = otherShorts
    t[7] = short_cube_sized(HERO_SCRIPTS)                             # otherShortTables: hero scripts
    t[9] = short_matrix([ROLL_ROW])                                   # objectsV (cellTable?)
    t[10] = byte_matrix([[PET_ACTIONS + a if 12 <= r < 18 and a < 4 else -1 for a in range(N_ANIMS)]
                         for r in range(24)])                        # otherBlobs = actionRemaps (pets 12-17)
    t[12] = byte_matrix(LOAD_INDICES)                                 # loadIndices
    t[15] = byte_matrix(GATE_PANS)                                    # demoSteps
    t[16] = short_matrix([ROLL_ROW])                                  # cellTable (layer rows by tile set)
    t[21] = short_jagged([CLIP + PET_CLIP])                           # otherArrayP: player clips
    return with_header(t)


def state_part(state):
    return [] if state == 5 else OBJECT_PART        # state 5: loading-screen effect, nothing drawn


def draw_other_data():
    ns, na = N_STATES, N_ANIMS
    t = [None] * 12
    t[0] = short_cube_sized([[CLIP] for _ in range(ns)])                       # clipRects
    t[1] = short_cube_sized([[state_part(s)] for s in range(ns)])              # frameParts
    t[2] = short_cube_sized([[[0]] * na for _ in range(ns)])                   # animationFrames
    t[3] = short_matrix([[32, 32] * na for _ in range(ns)])                    # animationSizes
    t[4] = byte_matrix([[-16, -32] * na for _ in range(ns)])                   # dialogBytes
    t[5] = byte_matrix([[20, 40] * na for _ in range(ns)])                     # drawBytes = frameSizes
    t[6] = byte_matrix([[0 if (s == 0 and a in ATTACK_ACTIONS) or a in ENEMY_ATTACKS.get(s, ()) else -1 for a in range(na)]
                        for s in range(ns)])
    t[7] = byte_cube([[[0] * RUSH_FRAMES] for _ in range(ns)])                 # drawSprites: box 0 on every frame
    t[8] = short_cube_sized([[PLAYER_BOX if s == 0 else MINION_BOX if s in (3, 4, 5, 15) else [10, -40, 30, 30]]
                             for s in range(ns)])                              # drawIds = attackBoxes
    t[9] = byte_matrix([[-10] * (2 * na) for _ in range(ns)])                  # drawFramesN = mapPairs
    t[10] = short_cube([[OBJECT_PART] if 14 <= s < 17 else [] for s in range(17)])  # drawFramesK
    t[11] = short_cube([[OBJECT_PART] if s >= 17 else [] for s in range(ns)])       # drawFramesL
    return with_header(t)


def draw_actor_data():
    t = [None] * 7
    t[0] = short_cube_sized([[[0] * (RUSH_FRAMES if p == BOSS_PIC and a in (1, 9) else
                                     ATTACK_FRAMES if p == 0 and a in ATTACK_ACTIONS else
                                     HURT_FRAMES if p == 0 and a in HURT_ACTIONS else 1) if p or a < PET_ACTIONS else [1]
                              for a in range(N_ANIMS)]
                             for p in range(N_PICS)])                          # actionFrames (boss rush lasts)
    t[1] = short_cube_sized([[PLAYER_PART, PET_PART] if p == 0 else [NPC_PART] for p in range(N_PICS)])  # drawActorTable
    t[2] = short_cube_sized(BOSS_SCRIPTS)                                      # bossScripts
    for i in range(3, 7):                                                      # player parts for
        t[i] = short_cube([[PLAYER_PART, PET_PART]])                           # animType 0 (and pets), 1, 2, 18
    return with_header(t)


def person_data():
    t = [None] * 5
    t[0] = short_cube_sized([[ENEMY_PART] * N_ANIMS for _ in range(11)])       # GameData.frames
    t[1] = short_cube_sized([[ENEMY_PART] * N_ANIMS for _ in range(N_PICS)])   # GameData.largeFrames
    t[2] = short_quad(DEMO_SCRIPTS)                                            # GameData.demoScripts
    t[3] = short_matrix([CLIP] * N_PICS)                                       # GameData.clipRects
    return with_header(t)


# ------------------------------------------------------------------ output
def files():
    out = {}
    define_images()
    for name, (w, h, rgb, tr) in IMAGES.items():
        out[name + '.png'] = wrap_png(png_bytes(w, h, rgb, tr))
    out['music/music.mid'] = midi()
    sd = bytearray(STRING_OFFSETS[-1])
    for i, strings in enumerate(STRING_DATA):
        tb = string_table(strings)
        assert len(tb) <= STRING_OFFSETS[i + 1] - STRING_OFFSETS[i], 'StringData table %d too long' % i
        sd[STRING_OFFSETS[i]:STRING_OFFSETS[i] + len(tb)] = tb
    out['StringData'] = bytes(sd)
    out['string'] = string_table(SCRIPTS)
    out['OtherData'] = other_data()
    out['DrawOtherData'] = draw_other_data()
    out['DrawActorData'] = draw_actor_data()
    out['PersonData'] = person_data()
    out['SpData'] = sp_data(SCENES, SP_SLOTS, 20)
    out['trackInfor'] = sp_data(TRACKS, TRACK_SLOTS, 3)
    for n, (w, h, ledges) in MAPS.items():
        out['data/newbig%d.bin' % n] = make_map(w, h, ledges)
    return out


def main():
    out = files()
    total = 0
    for rel, data in sorted(out.items()):
        path = os.path.join(OUT, rel)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'wb') as f:
            f.write(data)
        total += len(data)
    print('%d files, %d bytes in %s' % (len(out), total, OUT))


if __name__ == '__main__':
    main()

#!/usr/bin/env python3
"""Parses the files written by gendata.py the way GameLoader does, and checks the indices the game
code reaches.  Run: python3 tools/check.py [resdir]"""
import os
import struct
import sys
import zlib


class Reader:
    """Port of GameLoader's readers (shared data/dataPointer, checkReadFlag)."""

    def __init__(self, data):
        self.d, self.p = data, 0

    def b(self):
        v = struct.unpack_from('>b', self.d, self.p)[0]; self.p += 1; return v

    def ub(self):
        v = self.d[self.p]; self.p += 1; return v

    def sh(self):
        v = struct.unpack_from('>h', self.d, self.p)[0]; self.p += 2; return v

    def i(self):
        v = struct.unpack_from('>i', self.d, self.p)[0]; self.p += 4; return v

    def flag(self, index, offset):
        self.p = offset
        if index == -1:
            return True
        k = self.ub()
        flags = [self.b() for _ in range(k)]
        if flags[index] == 0:          # IndexError for index >= k, like Java (caught -> null)
            return False
        offs = [self.i() for _ in range(k)]
        self.p += offs[index]
        return True

    def byte_array(self, idx, off):
        return [self.b() for _ in range(self.ub())] if self.flag(-1, off) else None

    def byte_matrix(self, idx, off):
        if not self.flag(-1, off): return None
        return [[self.b() for _ in range(self.ub())] for _ in range(self.ub())]

    def byte_cube(self, idx, off):
        if not self.flag(-1, off): return None
        return [[[self.b() for _ in range(self.ub())] for _ in range(self.ub())] for _ in range(self.ub())]

    def int_array(self, idx, off):
        if not self.flag(idx, off): return None
        return [self.i() for _ in range(self.ub())]

    def int_matrix(self, idx, off):
        if not self.flag(-1, off): return None
        return [[self.i() for _ in range(self.ub())] for _ in range(self.ub())]

    def short_matrix(self, idx, off):
        if not self.flag(idx, off): return None
        return [[self.sh() for _ in range(self.ub())] for _ in range(self.ub())]

    def short_cube_sized(self, idx, off):
        if not self.flag(idx, off): return None
        return [[[self.sh() for _ in range(self.ub())] for _ in range(self.ub())] for _ in range(self.ub())]

    def short_cube(self, idx, off):
        if not self.flag(-1, off): return None
        return [[[self.sh() for _ in range(self.sh())] for _ in range(self.ub())] for _ in range(self.ub())]

    def short_jagged(self, idx, off):
        if not self.flag(-1, off): return None
        return [[self.sh() for _ in range(self.sh())] for _ in range(self.ub())]

    def short_quad(self, idx, off):
        if not self.flag(-1, off): return None
        return [[[[self.sh() for _ in range(self.ub())] for _ in range(self.ub())] for _ in range(self.ub())]
                for _ in range(self.ub())]

    def header(self, n):
        self.p = 0
        return [self.i() for _ in range(n)]


def load(path):
    with open(path, 'rb') as f:
        return f.read()


def guarded(fn, *a):
    """checkReadFlag catches its own exceptions and returns false (table null)."""
    try:
        return fn(*a)
    except IndexError:
        return None


def read_all(res, scene):
    T = {}
    r = Reader(load(os.path.join(res, 'OtherData'))); o = r.header(22)
    T['imageTable'] = r.byte_matrix(-1, o[1]); r.int_matrix(-1, o[2]); r.int_matrix(-1, o[3])
    T['sceneBytes'] = r.byte_array(-1, o[4]); T['sceneTriggers'] = r.byte_matrix(-1, o[5])
    T['otherShortRows'] = r.short_jagged(-1, o[6]); r.short_cube_sized(-1, o[7]); r.byte_matrix(-1, o[8])
    T['objectsV'] = r.short_matrix(-1, o[9]); T['otherBlobs'] = r.byte_matrix(-1, o[10])
    T['loadIndices'] = r.byte_matrix(-1, o[12]); r.short_matrix(-1, o[13]); r.short_matrix(-1, o[14])
    T['other15'] = r.byte_matrix(-1, o[15]); T['otherShorts2'] = r.short_matrix(-1, o[16])
    r.byte_array(-1, o[17]); r.byte_matrix(-1, o[18]); r.byte_matrix(-1, o[19]); r.short_matrix(-1, o[20])
    T['otherArrayP'] = r.short_jagged(-1, o[21])

    r = Reader(load(os.path.join(res, 'DrawOtherData'))); o = r.header(12)
    names = ['drawFramesM', 'tileImages', 'sceneImages']
    for k, n in enumerate(names):
        T[n] = r.short_cube_sized(-1, o[k])
    T['pageImages'] = r.short_matrix(-1, o[3]); T['dialogBytes'] = r.byte_matrix(-1, o[4])
    T['drawBytes'] = r.byte_matrix(-1, o[5]); T['drawIdBytes'] = r.byte_matrix(-1, o[6])
    T['drawSprites'] = r.byte_cube(-1, o[7]); T['drawIds'] = r.short_cube_sized(-1, o[8])
    T['drawFramesN'] = r.byte_matrix(-1, o[9]); T['drawFramesK'] = r.short_cube(-1, o[10])
    T['drawFramesL'] = r.short_cube(-1, o[11])

    r = Reader(load(os.path.join(res, 'DrawActorData'))); o = r.header(7)
    for k, n in enumerate(['A', 'B', 'C']):
        T['actor' + n] = r.short_cube_sized(-1, o[k])
    for k, n in enumerate(['F', 'H', 'E', 'G']):
        T['actor' + n] = r.short_cube(-1, o[3 + k])

    r = Reader(load(os.path.join(res, 'PersonData'))); o = r.header(5)
    T['personK'] = r.short_cube_sized(-1, o[0]); T['personL'] = r.short_cube_sized(-1, o[1])
    T['demo'] = r.short_quad(-1, o[2]); T['personCounts'] = r.short_matrix(-1, o[3])

    r = Reader(load(os.path.join(res, 'SpData'))); o = r.header(20)
    for k in range(20):
        T['sp%d' % k] = guarded(r.int_array if k == 1 else r.short_matrix, scene, o[k])
    r = Reader(load(os.path.join(res, 'trackInfor'))); o = r.header(3)
    T['track0'] = guarded(r.short_matrix, scene, o[0])
    T['track1'] = guarded(r.short_cube_sized, scene, o[1]); T['track2'] = guarded(r.short_cube_sized, scene, o[2])
    return T


def read_strings(path, offset):
    d = load(path)
    p = offset
    n = struct.unpack_from('>h', d, p)[0]; p += 2
    out = []
    for _ in range(n):
        ln = struct.unpack_from('>H', d, p)[0]; p += 2
        out.append(d[p:p + ln].decode('utf-8')); p += ln
    return out


def read_png(path):
    """readPngBytes: rebuild, then verify the PNG (chunk CRCs, IHDR, PLTE, IDAT size)."""
    d = load(path)
    L = struct.unpack_from('>i', d, 0)[0]
    assert len(d) == L - 4, '%s: length field %d, file %d' % (path, L, len(d))
    buf = bytearray(L)
    buf[8:] = d[4:]
    m = L >> 2
    for j, v in enumerate(((L >> 24) & 255, (L >> 16) & 255, (L >> 8) & 255, L & 255)):
        buf[m + j] ^= v
    buf[0:8] = b'\x89PNG\r\n\x1a\n'
    p, chunks = 8, {}
    while p < L:
        ln, tag = struct.unpack_from('>I4s', buf, p)
        body = bytes(buf[p + 8:p + 8 + ln])
        crc = struct.unpack_from('>I', buf, p + 8 + ln)[0]
        assert crc == zlib.crc32(tag + body) & 0xffffffff, '%s: bad CRC in %s' % (path, tag)
        chunks[tag] = body
        p += 12 + ln
    w, h, depth, ctype = struct.unpack_from('>IIBB', chunks[b'IHDR'])
    assert ctype == 3 and b'PLTE' in chunks, path + ': not a palette PNG'
    assert len(zlib.decompress(chunks[b'IDAT'])) == h * (w + 1)
    return w, h


MIN_SIZES = {'smallgame/0': (168, 32), 'statusBar/12': (192, 26), 'music/0': (320, 240), 'menu/0': (320, 240),
             'worldmap/0': (320, 240), 'music/2': (16, 17), 'menu/3': (10, 12), 'menu/6': (18, 21),
             'cg/2': (39, 23), 'worldmap/1': (70, 16), 'worldmap/2': (18, 20), 't66': (116, 29),
             'statusBar/3': (14, 14), 'menu/15': (192, 32)}


def run(res):
    errors = []

    def need(cond, msg):
        if not cond:
            errors.append(msg)

    # images the code loads
    names = ['logo', 'logo1', 'loading', 'dialog0', 'win', '0', 'back/0']
    names += ['music/%d' % i for i in range(4)] + ['menu/%d' % i for i in range(16)]
    names += ['gm/%d' % i for i in range(4)] + ['tip/%d' % i for i in range(2)]
    names += ['head/%d' % i for i in range(9)] + ['statusBar/%d' % i for i in range(13)]
    names += ['armLevel/%d' % i for i in range(16)] + ['smallgame/%d' % i for i in range(8)]
    names += ['map/%d' % i for i in range(10)] + ['worldmap/%d' % i for i in range(8)]
    names += ['cg/%d' % i for i in range(13) if i != 3] + ['project/%d' % i for i in range(8)]
    names += ['act/%d' % i for i in range(70)] + ['t%d' % i for i in range(81)]
    sizes = {}
    for n in names:
        p = os.path.join(res, n + '.png')
        if not os.path.exists(p):
            errors.append('missing ' + n); continue
        sizes[n] = read_png(p)
    for n, (w, h) in MIN_SIZES.items():
        need(sizes[n][0] >= w and sizes[n][1] >= h, '%s smaller than %dx%d' % (n, w, h))
    need(sizes['0'][0] % 16 == 0, 'tile set width not a multiple of 16')
    need(sizes['gm/0'][0] <= 160, 'gm/0 wider than 160')
    d = load(os.path.join(res, 'music/music.mid'))
    need(d[:4] == b'MThd' and d[14:18] == b'MTrk', 'music.mid header')

    # strings
    offs = [0, 236, 392, 713, 1303, 2093, 2700]
    sd = os.path.join(res, 'StringData')
    need(os.path.getsize(sd) == 2700, 'StringData size')
    tabs = [read_strings(sd, o) for o in offs[:6]]
    need(len(tabs[3]) >= 31 and all(tabs[3][i] for i in (0, 1, 2, 9, 11, 17, 18, 19, 25, 30)), 'labels')
    need(len(tabs[2]) >= 1 and all(s.endswith('&') for s in tabs[2]), 'itemNames (tips)')
    scripts = read_strings(os.path.join(res, 'string'), 0)
    need(all(len(s) >= 2 and 'a' <= s[0] <= 'z' and 'a' <= s[1] <= 'z' for s in scripts), 'dialog scripts')

    for scene in (0, 1, 2, 60):
        T = read_all(res, scene)
        # maps
        mp = load(os.path.join(res, 'data/newbig%d.bin' % scene))
        W, H, n = struct.unpack_from('>hhi', mp)
        cells = struct.unpack_from('>%db' % n, mp, 8)
        p = 8 + n
        pairs = struct.unpack_from('>i', mp, p)[0]; p += 4 + pairs
        l = struct.unpack_from('>i', mp, p)[0]; tab = mp[p + 4:p + 4 + l]; p += 4 + l
        a = struct.unpack_from('>i', mp, p)[0]; p += 4 + a
        need(p == len(mp) and n == W * H, 'newbig%d layout' % scene)
        need(W >= 20 and H >= 15 and 0 not in cells, 'newbig%d cells' % scene)
        need(all(2 * (abs(c) - 1) + 1 < l for c in cells), 'newbig%d cell id past tile table' % scene)
        # OtherData fixed rows
        need(len(T['imageTable']) >= 61 and all(len(r) >= 2 for r in T['imageTable']), 'imageTable')
        need(len(T['sceneBytes']) == 40, 'sceneBytes')
        need(len(T['otherBlobs']) >= 19 and all(len(r) >= 53 for r in T['otherBlobs']), 'otherBlobs')
        need(len(T['loadIndices']) >= 61 and all(0 <= v < 81 for r in T['loadIndices'] for v in r), 'loadIndices')
        need(all(0 <= r[0] < 37 for r in T['sceneTriggers']), 'sceneTriggers act id (33 + id < 70)')
        need(T['otherArrayP'] and len(T['otherArrayP'][0]) >= 4, 'otherArrayP')
        # DrawOtherData: every state/anim the objects use
        for st in range(40):
            need(len(T['sceneImages'][st]) >= 64 and all(len(f) >= 1 for f in T['sceneImages'][st]), 'sceneImages %d' % st)
            need(len(T['pageImages'][st]) >= 128 and len(T['dialogBytes'][st]) >= 128, 'boxes %d' % st)
            need(len(T['drawBytes'][st]) >= 128 and len(T['drawFramesN'][st]) >= 128, 'frameSizes %d' % st)
            need(len(T['drawIdBytes'][st]) >= 64, 'drawIdBytes %d' % st)
            for fl in T['sceneImages'][st]:
                for fid in fl:
                    if st < 14:
                        parts = T['tileImages'][st][fid]
                    elif st < 17:
                        parts = T['drawFramesK'][st][fid]
                    else:
                        parts = T['drawFramesL'][st][fid]
                    for q in range(len(parts) // 4):
                        clip = T['drawFramesM'][st][abs(parts[4 * q + 1]) - 1]
                        img = 'act/%d' % abs(parts[4 * q])
                        need(clip[0] + clip[2] <= sizes[img][0] and clip[1] + clip[3] <= sizes[img][1], 'clip %d' % st)
        need(len(T['sceneImages'][5][0]) >= 1, 'sceneImages[5][0]')
        # player / character tables (assumed mapping A=actionFrames, B=drawActorTable, C=bossScripts)
        for pic in range(12):
            for act in range(64):
                for fid in T['actorA'][pic][act]:
                    need(fid < len(T['actorB'][pic]), 'drawActorTable frame')
                    if pic == 0:
                        for k in 'FHEG':
                            need(fid < len(T['actor' + k][0]), 'player parts ' + k)
        # SpData content
        sp = T
        need(sp['sp1'] is not None and len(sp['sp1']) >= 1, 'spawnPoints scene %d' % scene)
        x, y = sp['sp1'][0] >> 21 & 0x7ff, sp['sp1'][0] >> 10 & 0x7ff
        need(x < W * 16 and y <= H * 16, 'spawn inside map %d' % scene)
        need(sp['sp0'] is not None and sp['sp4'] is not None, 'monsterData/areas present %d' % scene)
        for row in sp['sp0']:
            need(len(row) >= 8 and row[3] < len(T['actorC']) and 0 <= row[4] < 27, 'boss row %s' % row)
        if scene == 60:
            need(any(r[5] == 60 for r in sp['sp0']), 'intro actor')
        if sp['sp11']:
            for row in sp['sp11']:
                need(len(row) >= 12 and row[3] in (0, 1, 2, 3, 4, 6, 7, 8, 9, 10, 12, 13, 14, 15, 16), 'trap %s' % row)
        if sp['sp5']:
            need(T['track1'] is not None and len(T['track1']) >= len(sp['sp5']), 'minionScripts %d' % scene)
            for row in sp['sp5']:
                need(row[3] < len(T['demo']) and all(len(T['demo'][row[3]]) >= 7 for _ in [0]), 'demoScripts')
        if sp['sp2']:
            need(all(r[4] < len(scripts) for r in sp['sp2']), 'npc dialog index')
            need(all(r[2] < 12 for r in sp['sp2']), 'npc picture')
        if scene in (1, 2):
            need(sp['sp0'] and sp['sp5'] and sp['sp11'] and sp['sp13'] and sp['sp7'], 'stage content %d' % scene)
        if scene == 0:
            need(sp['sp2'] and sp['sp3'], 'hub NPCs and portal')
        print('scene %d: spawn (%d,%d) bosses %d minions %d npcs %d traps %d platforms %d items %d portals %d' % (
            scene, x, y, len(sp['sp0'] or []), len(sp['sp5'] or []), len(sp['sp2'] or []), len(sp['sp11'] or []),
            len(sp['sp13'] or []), len(sp['sp7'] or []), len(sp['sp3'] or [])))
    # every other scene: directories give null without throwing on index
    T = read_all(res, 59)
    need(T['sp1'] is None, 'scene 59 should have no data')
    for e in errors:
        print('ERROR', e)
    print('check: %d errors' % len(errors))
    return not errors


if __name__ == '__main__':
    ok = run(sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'res'))
    sys.exit(0 if ok else 1)

#!/usr/bin/env python3
"""Makes the placeholder art: texture atlases, plain images and Spine 3.6 skeletons.

    python3 tools/placeholders.py <spec-folder> <assets-folder>

Reads every *.spec file under <spec-folder> (sorted by path) and writes into <assets-folder>.
The same specs give the same bytes. Standard library only.

Spec files are plain text, one item a line, words split as by a shell (quote words with
spaces). Blank lines and lines starting with # are skipped. Sizes are WxH, colours #rrggbb,
#rrggbbaa or a name (white black grey red green blue yellow orange purple cyan magenta pink
brown clear). Options are key=value.

Atlases (libGDX TextureAtlas text format; pages <atlas name>.png, <atlas name>2.png, ...
beside the .atlas file; several files may add regions to one atlas):
    atlas gfx/game.atlas
    region <name> <shape> <W>x<H> <colour> [index=N] [radius=N] [thick=N] [dir=up|down|left|right]
        [text=WORD] [ink=<colour>]
  shapes: rect, round (rounded rect, radius), ellipse (circle), triangle (dir), diamond,
  ring (ellipse outline, thick), frame (rect outline, thick), hbar and vbar (a bar thick wide
  across the middle), capsule. text draws a word (A-Z 0-9 - ! ? . : + / < >) in ink over it.
  index is the one findRegion(name, index) looks for (-1, none, by default).

Images (PNG bytes whatever the name says: libGDX decodes by content):
    image gfx/back-7.jpg <W>x<H> <colour> [<bottom colour>]    (two colours: vertical gradient)

Skeletons (Spine 3.6 binary, default skin only, no nonessential data):
    skeleton anims/paddle.skel [size=W,H]
    bone <name> [parent=<bone>] [x= y= rotation= scalex= scaley= length=]   (the first is the root)
    slot <name> <bone> [colour=<colour>] [attachment=<name>]               (in draw order)
    attach <slot> <name> [path=<region>] [x= y= width= height= rotation= scalex= scaley= colour=]
        (region attachment; width and height default to the region's size in these specs)
    box <slot> <name> x,y x,y x,y ...                                      (bounding box)
    event <name> [int= float= string=]
    animation <name>
    rotate <bone> <t>:<degrees> ...
    translate <bone> <t>:<x>,<y> ...
    scale <bone> <t>:<x>,<y> ...
    show <slot> <t>:<attachment or -> ...
    fire <t>:<event> ...
  The key lines belong to the last animation line; all keys are linear.
"""
import math, os, shlex, struct, sys, zlib

PAD = 2
MAXPAGE = 2048
COLOURS = {"white": "ffffff", "black": "000000", "grey": "808080", "gray": "808080",
	"red": "e03030", "green": "30b040", "blue": "3060e0", "yellow": "f0d020", "orange": "f08020",
	"purple": "8040c0", "cyan": "30c0d0", "magenta": "d030b0", "pink": "f090b0", "brown": "8a5a2a",
	"clear": "00000000"}
# 5x7 glyphs, seven rows of five bits each (left bit first)
FONT = ("A0E11111F111111 B1E11111E11111E C0E11101010110E D1C12111111121C E1F10101E10101F "
	"F1F10101E101010 G0E11101711110F H1111111F111111 I0E04040404040E J0702020202120C "
	"K11121418141211 L1010101010101F M111B1515111111 N11111915131111 O0E11111111110E "
	"P1E11111E101010 Q0E11111115120D R1E11111E141211 S0F10100E01011E T1F040404040404 "
	"U1111111111110E V11111111110A04 W1111111515150A X11110A040A1111 Y11110A04040404 "
	"Z1F01020408101F 00E11131519110E 1040C040404040E 20E11010204081F 31F02040201110E "
	"402060A121F0202 51F101E0101110E 60608101E11110E 71F010204080808 80E11110E11110E "
	"90E11110F01020C -0000001F000000 !04040404040004 ?0E110102040004 .00000000000C0C "
	":000C0C000C0C00 +0004041F040400 /00010204081000 <02040810080402 >08040201020408")
GLYPHS = {}
for g in FONT.split():
	GLYPHS[g[0]] = [int(g[1 + 2 * i:3 + 2 * i], 16) for i in range(7)]
GLYPHS[" "] = [0] * 7


def fail(where, msg):
	sys.exit("%s: %s" % (where, msg))


def colour(where, s):
	s = COLOURS.get(s.lower(), s.lstrip("#"))
	if len(s) == 6:
		s += "ff"
	try:
		if len(s) != 8:
			raise ValueError
		return tuple(bytes.fromhex(s))
	except ValueError:
		fail(where, "bad colour " + s)


def size(where, s):
	try:
		w, h = (int(v) for v in s.lower().split("x"))
		if w > 0 and h > 0:
			return w, h
	except ValueError:
		pass
	fail(where, "bad size " + s)


def num(where, s):
	try:
		return float(s)
	except ValueError:
		fail(where, "bad number " + s)


def options(where, words):
	opts = {}
	for w in words:
		if "=" not in w:
			fail(where, "expected key=value, got " + w)
		k, v = w.split("=", 1)
		opts[k] = v
	return opts


# ---- reading the specs

class Specs:
	def __init__(self):
		self.atlases = {}	# path -> list of region dicts
		self.images = {}
		self.skeletons = {}

	def read(self, path, name):
		atlas = skel = anim = None
		with open(path, encoding="utf-8") as f:
			for n, line in enumerate(f, 1):
				where = "%s:%d" % (name, n)
				if not line.strip() or line.lstrip().startswith("#"):
					continue
				try:
					words = shlex.split(line)
				except ValueError as e:
					fail(where, str(e))
				cmd, args = words[0], words[1:]
				if cmd == "atlas" and len(args) == 1:
					atlas = self.atlases.setdefault(args[0], [])
				elif cmd == "region" and len(args) >= 4:
					if atlas is None:
						fail(where, "region before any atlas line")
					o = options(where, args[4:])
					w, h = size(where, args[2])
					r = dict(name=args[0], shape=args[1], w=w, h=h, colour=colour(where, args[3]),
						index=int(o.pop("index", -1)), where=where, opts=o)
					if args[1] not in SHAPES:
						fail(where, "unknown shape " + args[1])
					atlas.append(r)
				elif cmd == "image" and len(args) in (3, 4):
					if args[0] in self.images:
						fail(where, "image made twice: " + args[0])
					cs = [colour(where, c) for c in args[2:]]
					self.images[args[0]] = (size(where, args[1]), cs[0], cs[-1])
				elif cmd == "skeleton" and len(args) >= 1:
					if args[0] in self.skeletons:
						fail(where, "skeleton made twice: " + args[0])
					o = options(where, args[1:])
					wh = [num(where, v) for v in o.get("size", "0,0").split(",")]
					skel = self.skeletons[args[0]] = dict(size=wh, bones=[], slots=[], atts=[],
						events=[], anims=[])
					anim = None
				elif skel is None:
					fail(where, "unknown or misplaced line: " + cmd)
				else:
					self.skeleton_line(where, skel, cmd, args, anim)
					if cmd == "animation":
						anim = skel["anims"][-1]

	def skeleton_line(self, where, skel, cmd, args, anim):
		if cmd == "bone" and args:
			o = options(where, args[1:])
			f = lambda k, d: num(where, o.get(k, d))
			b = dict(name=args[0], parent=o.get("parent"), rotation=f("rotation", 0), x=f("x", 0),
				y=f("y", 0), scalex=f("scalex", 1), scaley=f("scaley", 1), length=f("length", 0))
			if bool(skel["bones"]) != (b["parent"] is not None):
				fail(where, "the first bone, and only it, has no parent")
			skel["bones"].append(b)
		elif cmd == "slot" and len(args) >= 2:
			o = options(where, args[2:])
			skel["slots"].append(dict(name=args[0], bone=args[1], attachment=o.get("attachment"),
				colour=colour(where, o.get("colour", "white")), where=where))
		elif cmd == "attach" and len(args) >= 2:
			o = options(where, args[2:])
			a = dict(kind="region", slot=args[0], name=args[1], path=o.get("path", args[1]),
				colour=colour(where, o.get("colour", "white")), where=where)
			for k, d in (("x", 0), ("y", 0), ("rotation", 0), ("scalex", 1), ("scaley", 1),
					("width", None), ("height", None)):
				a[k] = num(where, o[k]) if k in o else d
			skel["atts"].append(a)
		elif cmd == "box" and len(args) >= 4:
			pts = [[num(where, v) for v in p.split(",")] for p in args[2:]]
			if any(len(p) != 2 for p in pts):
				fail(where, "box points are x,y")
			skel["atts"].append(dict(kind="box", slot=args[0], name=args[1], points=pts, where=where))
		elif cmd == "event" and args:
			o = options(where, args[1:])
			skel["events"].append(dict(name=args[0], int=int(o.get("int", 0)),
				float=num(where, o.get("float", 0)), string=o.get("string")))
		elif cmd == "animation" and len(args) == 1:
			skel["anims"].append(dict(name=args[0], keys=[]))
		elif cmd in ("rotate", "translate", "scale", "show", "fire") and anim is not None:
			target = args[0] if cmd != "fire" else None
			frames = []
			for k in args[1:] if target else args:
				if ":" not in k:
					fail(where, "keys are time:value, got " + k)
				t, v = k.split(":", 1)
				frames.append((num(where, t), v))
			if not frames:
				fail(where, "no keys")
			anim["keys"].append(dict(type=cmd, target=target, frames=frames, where=where))
		else:
			fail(where, "unknown or misplaced line: " + cmd)


# ---- drawing

def shape_test(r):
	w, h, o, shape = r["w"], r["h"], r["opts"], r["shape"]
	if shape in ("ring", "frame"):
		thick = float(o.get("thick", max(2, min(w, h) // 8)))
	else:
		thick = float(o.get("thick", (h if shape == "hbar" else w) / 3.0))
	cx, cy, a, b = w / 2.0, h / 2.0, w / 2.0, h / 2.0
	if shape == "rect":
		return None
	if shape in ("round", "capsule"):
		rad = min(w, h) / 2.0 if shape == "capsule" else float(o.get("radius", min(w, h) / 4.0))
		def inside(x, y):
			dx = max(rad - x, x - (w - rad), 0)
			dy = max(rad - y, y - (h - rad), 0)
			return dx * dx + dy * dy <= rad * rad
		return inside
	if shape in ("ellipse", "circle"):
		return lambda x, y: ((x - cx) / a) ** 2 + ((y - cy) / b) ** 2 <= 1
	if shape == "ring":
		ia, ib = max(a - thick, 0.01), max(b - thick, 0.01)
		return lambda x, y: (((x - cx) / a) ** 2 + ((y - cy) / b) ** 2 <= 1 and
			((x - cx) / ia) ** 2 + ((y - cy) / ib) ** 2 > 1)
	if shape == "frame":
		return lambda x, y: min(x, y, w - x, h - y) < thick
	if shape == "hbar":
		return lambda x, y: abs(y - cy) <= thick / 2
	if shape == "vbar":
		return lambda x, y: abs(x - cx) <= thick / 2
	if shape == "diamond":
		return lambda x, y: abs(x - cx) / a + abs(y - cy) / b <= 1
	d = o.get("dir", "up")	# triangle: u runs from the tip (0) to the base (1), v across
	if d in ("up", "down"):
		uv = lambda x, y: (y / h if d == "up" else 1 - y / h, abs(x - cx) / a)
	elif d in ("left", "right"):
		uv = lambda x, y: (x / w if d == "left" else 1 - x / w, abs(y - cy) / b)
	else:
		fail(r["where"], "bad dir " + d)
	return lambda x, y: uv(x, y)[1] <= uv(x, y)[0]


SHAPES = ("rect", "round", "capsule", "ellipse", "circle", "ring", "frame", "hbar", "vbar",
	"diamond", "triangle")


def draw_region(pix, pw, r, x0, y0):
	w, h = r["w"], r["h"]
	test = shape_test(r)
	px = bytes(r["colour"])
	for y in range(h):
		if test is None:
			row = px * w
		else:
			row = b"".join(px if test(x + 0.5, y + 0.5) else b"\0\0\0\0" for x in range(w))
		i = ((y0 + y) * pw + x0) * 4
		pix[i:i + w * 4] = row
	text = r["opts"].get("text")
	if text:
		c = r["colour"]
		light = c[0] * 299 + c[1] * 587 + c[2] * 114 > 128000
		ink = bytes(colour(r["where"], r["opts"].get("ink", "black" if light else "white")))
		text = text.upper()
		s = max(1, min(int(w * 0.9) // (6 * len(text)), int(h * 0.7) // 7))
		tx, ty = x0 + (w - (6 * len(text) - 1) * s) // 2, y0 + (h - 7 * s) // 2
		for n, ch in enumerate(text):
			if ch not in GLYPHS:
				fail(r["where"], "no glyph for " + ch)
			for gy, bits in enumerate(GLYPHS[ch]):
				for gx in range(5):
					if bits & (16 >> gx):
						for yy in range(ty + gy * s, ty + gy * s + s):
							xx = tx + (6 * n + gx) * s
							if y0 <= yy < y0 + h and x0 <= xx and xx + s <= x0 + w:
								pix[(yy * pw + xx) * 4:(yy * pw + xx + s) * 4] = ink * s


def png(w, h, rows):
	def chunk(kind, data):
		return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
	raw = b"".join(b"\0" + row for row in rows)
	return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0)) +
		chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def write(out, rel, data):
	path = os.path.join(out, rel)
	os.makedirs(os.path.dirname(path) or ".", exist_ok=True)
	with open(path, "wb") as f:
		f.write(data)


def pow2(n):
	p = 16
	while p < n:
		p *= 2
	return p


def make_atlas(out, rel, regions):
	seen = set()
	for r in regions:
		key = (r["name"], r["index"])
		if key in seen:
			fail(r["where"], "region %s index %d made twice in %s" % (r["name"], r["index"], rel))
		seen.add(key)
		if r["w"] + 2 * PAD > MAXPAGE or r["h"] + 2 * PAD > MAXPAGE:
			fail(r["where"], "region larger than a page")
	regions = sorted(regions, key=lambda r: (-r["h"], -r["w"], r["name"], r["index"]))
	area = sum((r["w"] + PAD) * (r["h"] + PAD) for r in regions)
	pw = min(MAXPAGE, pow2(max([math.sqrt(area)] + [r["w"] + 2 * PAD for r in regions])))
	pages, x, y, shelf = [[]], PAD, PAD, 0
	for r in regions:
		if x + r["w"] + PAD > pw:
			x, y, shelf = PAD, y + shelf, 0
		if y + r["h"] + PAD > MAXPAGE:
			pages.append([])
			x, y, shelf = PAD, PAD, 0
		pages[-1].append((r, x, y))
		x += r["w"] + PAD
		shelf = max(shelf, r["h"] + PAD)
	base = os.path.splitext(os.path.basename(rel))[0]
	text = []
	for n, page in enumerate(pages):
		name = base + (".png" if n == 0 else "%d.png" % (n + 1))
		ph = pow2(max(y + r["h"] + PAD for r, x, y in page))
		pix = bytearray(pw * ph * 4)
		text += ["", name, "size: %d,%d" % (pw, ph), "format: RGBA8888", "filter: Linear,Linear",
			"repeat: none"]
		for r, x, y in page:
			draw_region(pix, pw, r, x, y)
			text += [r["name"], "  rotate: false", "  xy: %d, %d" % (x, y),
				"  size: %d, %d" % (r["w"], r["h"]), "  orig: %d, %d" % (r["w"], r["h"]),
				"  offset: 0, 0", "  index: %d" % r["index"]]
		write(out, os.path.join(os.path.dirname(rel), name),
			png(pw, ph, [bytes(pix[i * pw * 4:(i + 1) * pw * 4]) for i in range(ph)]))
	write(out, rel, ("\n".join(text) + "\n").encode("utf-8"))


def make_image(out, rel, spec):
	(w, h), top, bottom = spec
	rows = []
	for y in range(h):
		t = y / (h - 1) if h > 1 else 0
		rows.append(bytes(int(round(a + (b - a) * t)) for a, b in zip(top, bottom)) * w)
	write(out, rel, png(w, h, rows))


# ---- Spine 3.6 binary, as SkeletonBinary.readSkeletonData reads it

class Out:
	def __init__(self):
		self.b = bytearray()

	def varint(self, v):
		while True:
			if v < 0x80:
				self.b.append(v)
				return
			self.b.append((v & 0x7f) | 0x80)
			v >>= 7

	def zigzag(self, v):
		self.varint(((v << 1) ^ (v >> 31)) & 0xffffffff)

	def string(self, s):
		if s is None:
			self.varint(0)
		else:
			data = s.encode("utf-8")
			self.varint(len(data) + 1)
			self.b += data

	def float(self, *vs):
		for v in vs:
			self.b += struct.pack(">f", v)

	def int(self, v):
		self.b += struct.pack(">i", v)

	def byte(self, v):
		self.b.append(v)


def rgba(c):
	return struct.unpack(">i", bytes(c))[0]


def make_skeleton(out, rel, sk, region_sizes):
	def index(kind, items, name, where):
		for i, it in enumerate(items):
			if it["name"] == name:
				return i
		fail(where, "unknown %s %s" % (kind, name))
	for kind in ("bones", "slots", "events", "anims"):
		names = [it["name"] for it in sk[kind]]
		if len(set(names)) != len(names):
			fail(rel, "a name is used twice among the " + kind)
	o = Out()
	o.string("")
	o.string("3.6.53")
	o.float(*sk["size"])
	o.byte(0)	# no nonessential data
	o.varint(len(sk["bones"]))
	for i, b in enumerate(sk["bones"]):
		o.string(b["name"])
		if i:
			o.varint(index("bone", sk["bones"][:i], b["parent"], rel))
		o.float(b["rotation"], b["x"], b["y"], b["scalex"], b["scaley"], 0, 0, b["length"])
		o.varint(0)	# TransformMode.normal
	o.varint(len(sk["slots"]))
	for s in sk["slots"]:
		o.string(s["name"])
		o.varint(index("bone", sk["bones"], s["bone"], s["where"]))
		o.int(rgba(s["colour"]))
		o.int(-1)	# no dark colour
		o.string(s["attachment"])
		o.varint(0)	# BlendMode.normal
	o.varint(0)	# ik constraints
	o.varint(0)	# transform constraints
	o.varint(0)	# path constraints
	skin = {}
	for a in sk["atts"]:
		skin.setdefault(index("slot", sk["slots"], a["slot"], a["where"]), []).append(a)
	o.varint(len(skin))
	for si in sorted(skin):
		o.varint(si)
		o.varint(len(skin[si]))
		for a in skin[si]:
			o.string(a["name"])
			o.string(None)	# same name
			if a["kind"] == "region":
				w, h = a["width"], a["height"]
				if w is None or h is None:
					if a["path"] not in region_sizes:
						fail(a["where"], "give width and height: no region " + a["path"])
					w, h = [v if v is not None else d for v, d in zip((w, h), region_sizes[a["path"]])]
				o.byte(0)
				o.string(None if a["path"] == a["name"] else a["path"])
				o.float(a["rotation"], a["x"], a["y"], a["scalex"], a["scaley"], w, h)
				o.int(rgba(a["colour"]))
			else:
				o.byte(1)
				o.varint(len(a["points"]))
				o.byte(0)	# not weighted
				for p in a["points"]:
					o.float(*p)
	o.varint(0)	# other skins
	o.varint(len(sk["events"]))
	for e in sk["events"]:
		o.string(e["name"])
		o.zigzag(e["int"])
		o.float(e["float"])
		o.string(e["string"])
	o.varint(len(sk["anims"]))
	for an in sk["anims"]:
		o.string(an["name"])
		slots, bones, fires = {}, {}, []
		for k in an["keys"]:
			w = k["where"]
			if k["type"] == "show":
				slots.setdefault(index("slot", sk["slots"], k["target"], w), []).append(k)
			elif k["type"] == "fire":
				fires += [(t, index("event", sk["events"], v, w)) for t, v in k["frames"]]
			else:
				bones.setdefault(index("bone", sk["bones"], k["target"], w), []).append(k)
		o.varint(len(slots))
		for si in sorted(slots):
			o.varint(si)
			o.varint(len(slots[si]))
			for k in slots[si]:
				o.byte(0)	# SLOT_ATTACHMENT
				o.varint(len(k["frames"]))
				for t, v in k["frames"]:
					o.float(t)
					o.string(None if v == "-" else v)
		o.varint(len(bones))
		for bi in sorted(bones):
			o.varint(bi)
			o.varint(len(bones[bi]))
			for k in bones[bi]:
				o.byte(("rotate", "translate", "scale").index(k["type"]))
				o.varint(len(k["frames"]))
				for n, (t, v) in enumerate(k["frames"]):
					vs = [num(k["where"], x) for x in v.split(",")]
					if len(vs) != (1 if k["type"] == "rotate" else 2):
						fail(k["where"], "bad key value " + v)
					o.float(t, *vs)
					if n < len(k["frames"]) - 1:
						o.byte(0)	# linear
		o.varint(0)	# ik timelines
		o.varint(0)	# transform timelines
		o.varint(0)	# path timelines
		o.varint(0)	# deform timelines
		o.varint(0)	# draw order
		fires.sort(key=lambda f: f[0])
		o.varint(len(fires))
		for t, ei in fires:
			e = sk["events"][ei]
			o.float(t)
			o.varint(ei)
			o.zigzag(e["int"])
			o.float(e["float"])
			o.byte(0)	# the event's own string
	write(out, rel, bytes(o.b))


def main():
	if len(sys.argv) != 3:
		sys.exit(__doc__)
	src, out = sys.argv[1], sys.argv[2]
	files = []
	for d, dirs, names in os.walk(src):
		files += [os.path.join(d, n) for n in names if n.endswith(".spec")]
	if not files:
		sys.exit("no .spec files under " + src)
	specs = Specs()
	for f in sorted(files, key=lambda f: os.path.relpath(f, src)):
		specs.read(f, os.path.relpath(f, src))
	sizes = {}
	for rel in sorted(specs.atlases):
		for r in specs.atlases[rel]:
			sizes.setdefault(r["name"], (r["w"], r["h"]))
		make_atlas(out, rel, specs.atlases[rel])
	for rel in sorted(specs.images):
		make_image(out, rel, specs.images[rel])
	for rel in sorted(specs.skeletons):
		make_skeleton(out, rel, specs.skeletons[rel], sizes)


if __name__ == "__main__":
	main()

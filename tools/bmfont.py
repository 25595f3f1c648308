#!/usr/bin/env python3
"""Makes a bitmap font (BMFont text .fnt and one page .png beside it, as libGDX's BitmapFont loads)
from a TrueType/OpenType font, rendered by FreeType (libfreetype6, through ctypes).

    python3 tools/bmfont.py <font file> <pixel size> <out.fnt> [<source file> ...]

The characters are printable ASCII and the Latin-1 ones of libGDX's Arial 15 (the first font-brik),
and every character of the string literals in the source files (Java \\uXXXX escapes decoded).
Format characters (the soft hyphen) get an empty glyph of no width. The page is <out>.png, white
with the glyphs' coverage as alpha, 256 wide, glyphs in rows by code, 1 pixel apart. Lines, base,
advances and kerning are the font's, hinted at that size. The same input gives the same bytes.
Standard library only (Linux, 64-bit).
"""
import ctypes, ctypes.util, os, re, struct, sys, unicodedata, zlib

WIDTH = 256
BASE = [range(32, 127), range(0xa0, 0xa7), [0xb5, 0xb7, 0xbf], (c for c in range(0xc0, 0x100) if c not in (0xd7, 0xf7))]

L, P, U = ctypes.c_long, ctypes.c_void_p, ctypes.c_uint


class Bitmap(ctypes.Structure):
	_fields_ = [("rows", U), ("width", U), ("pitch", ctypes.c_int), ("buffer", ctypes.POINTER(ctypes.c_ubyte)),
		("num_grays", ctypes.c_ushort), ("pixel_mode", ctypes.c_ubyte), ("palette_mode", ctypes.c_ubyte), ("palette", P)]


class GlyphSlot(ctypes.Structure):
	_fields_ = [("library", P), ("face", P), ("next", P), ("glyph_index", U), ("generic", P * 2), ("metrics", L * 8),
		("linear", L * 2), ("advance", L * 2), ("format", U), ("bitmap", Bitmap), ("left", ctypes.c_int), ("top", ctypes.c_int)]


class Size(ctypes.Structure):
	_fields_ = [("face", P), ("generic", P * 2), ("ppem", ctypes.c_ushort * 2), ("scale", L * 2), ("ascender", L),
		("descender", L), ("height", L), ("max_advance", L)]


class Vector(ctypes.Structure):
	_fields_ = [("x", L), ("y", L)]


class Face(ctypes.Structure):
	_fields_ = [("num_faces", L), ("face_index", L), ("face_flags", L), ("style_flags", L), ("num_glyphs", L),
		("family_name", ctypes.c_char_p), ("style_name", ctypes.c_char_p), ("num_fixed_sizes", ctypes.c_int),
		("available_sizes", P), ("num_charmaps", ctypes.c_int), ("charmaps", P), ("generic", P * 2), ("bbox", L * 4),
		("units_per_EM", ctypes.c_ushort), ("metrics", ctypes.c_short * 7),
		("glyph", ctypes.POINTER(GlyphSlot)), ("size", ctypes.POINTER(Size))]


def chars(sources):
	cs = set(c for r in BASE for c in r)
	for path in sources:
		src = re.sub(r"\\u+([0-9a-fA-F]{4})", lambda m: chr(int(m.group(1), 16)), open(path, encoding="utf-8").read())
		for lit in re.findall(r'"((?:[^"\\\n]|\\.)*)"', src):
			cs.update(ord(c) for c in re.sub(r"\\(.)", r"\1", lit))
	return sorted(cs)


def png(path, w, h, alpha):
	rows = b"".join(b"\0" + b"".join(b"\xff\xff\xff" + bytes([a]) for a in alpha[y * w:(y + 1) * w]) for y in range(h))
	chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
	with open(path, "wb") as f:
		f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
			+ chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def main(font, size, out, sources):
	ft = ctypes.CDLL(ctypes.util.find_library("freetype") or "libfreetype.so.6")
	lib, face = P(), ctypes.POINTER(Face)()
	if ft.FT_Init_FreeType(ctypes.byref(lib)) or ft.FT_New_Face(lib, font.encode(), 0, ctypes.byref(face)):
		sys.exit("cannot open " + font)
	ft.FT_Set_Pixel_Sizes(face, 0, size)
	m = face.contents.size.contents
	base, line = m.ascender >> 6, (m.ascender - m.descender) >> 6
	glyphs, missing = [], []
	for c in chars(sources):
		if unicodedata.category(chr(c)) == "Cf":
			glyphs.append((c, 0, 0, 0, 0, 0, b""))
			continue
		if not ft.FT_Get_Char_Index(face, c):
			missing.append(chr(c))
			continue
		if ft.FT_Load_Char(face, c, 4):  # FT_LOAD_RENDER, hinted, 8-bit grey
			sys.exit("cannot render U+%04X" % c)
		s = face.contents.glyph.contents
		w, h = (s.bitmap.width, s.bitmap.rows) if s.bitmap.width and s.bitmap.rows else (0, 0)
		start = ctypes.cast(s.bitmap.buffer, ctypes.c_void_p).value
		data = b"".join(ctypes.string_at(start + r * s.bitmap.pitch, w) for r in range(h))
		glyphs.append((c, w, h, s.left, base - s.top, s.advance[0] >> 6, data))
	if missing:
		sys.exit("%s lacks %s" % (font, "".join(missing)))
	# shelves: left to right, a new row when the page's width is full
	x = y = rowh = 0
	places = []
	for c, w, h, *_ in glyphs:
		if x + w > WIDTH:
			x, y, rowh = 0, y + rowh + 1, 0
		places.append((x, y) if w else (0, 0))
		if w:
			x, rowh = x + w + 1, max(rowh, h)
	height = 1
	while height < y + rowh:
		height *= 2
	alpha = bytearray(WIDTH * height)
	for (c, w, h, *_, data), (gx, gy) in zip(glyphs, places):
		for r in range(h):
			alpha[(gy + r) * WIDTH + gx:(gy + r) * WIDTH + gx + w] = data[r * w:(r + 1) * w]
	page = os.path.splitext(os.path.basename(out))[0] + ".png"
	png(os.path.join(os.path.dirname(out), page), WIDTH, height, alpha)
	kern, v = [], Vector()
	index = {g[0]: ft.FT_Get_Char_Index(face, g[0]) for g in glyphs}
	for first in index:
		for second in index:
			if not ft.FT_Get_Kerning(face, index[first], index[second], 0, ctypes.byref(v)) and v.x:  # grid-fitted
				kern.append((first, second, v.x >> 6))
	f = face.contents
	lines = ['info face="%s" size=%d bold=0 italic=0 charset="" unicode=1 stretchH=100 smooth=1 aa=1 padding=0,0,0,0 spacing=1,1'
		% ((f.family_name + b" " + f.style_name).decode(), size),
		"common lineHeight=%d base=%d scaleW=%d scaleH=%d pages=1 packed=0" % (line, base, WIDTH, height),
		'page id=0 file="%s"' % page, "chars count=%d" % len(glyphs)]
	for (c, w, h, xo, yo, adv, _), (gx, gy) in zip(glyphs, places):
		lines.append("char id=%d x=%d y=%d width=%d height=%d xoffset=%d yoffset=%d xadvance=%d page=0 chnl=15"
			% (c, gx, gy, w, h, xo, yo, adv))
	if kern:
		lines.append("kernings count=%d" % len(kern))
		lines += ["kerning first=%d second=%d amount=%d" % k for k in kern]
	with open(out, "w", newline="\n") as o:
		o.write("\n".join(lines) + "\n")


if __name__ == "__main__":
	if len(sys.argv) < 4:
		sys.exit(__doc__)
	main(sys.argv[1], int(sys.argv[2]), sys.argv[3], sys.argv[4:])

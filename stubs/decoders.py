# The decoders the stand-ins keep (stubs/ecos_stub.py, stubs/xpressnet_stub.py): their CVs per address,
# with plausible defaults, as a real decoder on the layout or on the programming track holds them.

decoders = []   # one dict CV number (or (CV31, CV32, n) for paged CVs) -> value per decoder


def defaults(a):
	return {1: a if a < 128 else 3, 3: 2, 4: 1, 7: 40, 8: 145, 17: 0xC0 | (a >> 8), 18: a & 0xFF,
		29: 0x26 if a > 127 else 0x06, 250: 200}


def decoder(a):
	# the decoder answering to address a (CV1, or CV17/18 if CV29 bit 5); a new one if none does
	for d in decoders:
		if (((d.get(17, 0) & 0x3F) << 8 | d.get(18, 0)) if d.get(29, 0) & 0x20 else d.get(1)) == a:
			return d
	decoders.append(defaults(a))
	return decoders[-1]


def cv_key(d, n):
	return n if n <= 256 else (d.get(31, 0), d.get(32, 0), n)


def cv_write(d, n, v):
	if n == 8 and v == 8:   # NMRA reset to factory defaults
		d.clear()
		d.update(defaults(3))
	else:
		d[cv_key(d, n)] = v

#!/usr/bin/env python3
# Stand-in for a Lenz LI-Ethernet XpressNet interface with its command station (also used for the
# Digikeijs DR5000 in XpressNet mode), as uk.co.zenvoza.hardware.XpressNetSocket speaks it over TCPSocket.
# Start: python3 stubs/xpressnet_stub.py [port]      (port defaults to 5550, binds 127.0.0.1)
# Program: Settings, system "Lenz LI-Ethernet" (or "Digikeijs DR5000 (XpressNet Mode)"), IP address
# 127.0.0.1, IP port as above.
# Framing: every message is FF FE + XpressNet message (header, data, XOR of header and data); broadcasts
# go out as FF FD + message. Keeps track power, service mode (programming track, direct CV mode), loco
# speed/direction/functions, and one decoder per address (decoders[0], address 3 at start, sits on the
# programming track). Every command the program sends gets its answer at once, one message per write.
import socketserver, sys, threading
from decoders import decoders, decoder, cv_key, cv_write

lock = threading.RLock()
conns = []
cs = {'power': True, 'svc': False, 'result': None}   # result: ([14|k, CV low], value) of the last service-mode op
locos = {}      # address -> {'mode': speed-step id, 'speed': bit 7 = forward, 'f': [F0-F4, F5-F8, F9-F12, F13-F20, F21-F28], 'owner'}
OK = [0x01, 0x04]   # "command sent" (01 04 05 with its XOR)


def xor(msg):
	x = 0
	for b in msg:
		x ^= b
	return x


def frame(msg, prefix=b'\xff\xfe'):
	return prefix + bytes(msg) + bytes([xor(msg)])


def addr(ah, al):
	# AH = 0: short address AL; AH = C0 | bits 8-13: long address
	return ((ah & 0x3F) << 8 | al) if ah & 0xC0 == 0xC0 else al


def loco(ah, al):
	return locos.setdefault(addr(ah, al), {'mode': 4, 'speed': 0x80, 'f': [0] * 5, 'owner': None})


def broadcast(msg):
	for c in conns:
		c.send(frame(msg, b'\xff\xfd'))


def set_power(on, svc=False):
	changed = (cs['power'], cs['svc']) != (on, svc)
	cs['power'], cs['svc'] = on, svc
	if changed:
		broadcast([0x61, 0x02 if svc else 0x01 if on else 0x00])


def service(conn, m):
	# direct-mode CV read (22 ..) or write (23 ..): 18-1B / 1C-1F carry CV bits 8-9 (CV 1-1024, 0 = 1024),
	# 15 / 16 are the older forms for CV 1-256 (0 = 256)
	k = m[1] & 3 if m[1] >= 0x18 else 0
	n = k << 8 | m[2] or (1024 if m[1] >= 0x18 else 256)
	d = decoders[0]
	if m[0] == 0x23:
		cv_write(d, n, m[3])
	cs['result'] = ([0x14 | k, m[2]], d.get(cv_key(d, n), 0) if m[0] == 0x22 else m[3])
	conn.send(frame(OK))
	set_power(False, True)


def handle(conn, m):
	# m: one XpressNet message without prefix and XOR
	h = m[0]
	if m[:2] == [0x21, 0x24]:
		return conn.send(frame([0x62, 0x22, 0x08 if cs['svc'] else 0x00 if cs['power'] else 0x01]))
	if m[:2] == [0x21, 0x21]:
		return conn.send(frame([0x63, 0x21, 0x36, 0x00]))
	if m[:2] in ([0x21, 0x80], [0x21, 0x81]):
		conn.send(frame(OK))
		return set_power(m[1] == 0x81)
	if m[:2] == [0x21, 0x10]:
		r = cs['result']
		return conn.send(frame([0x63] + r[0] + [r[1]] if cs['svc'] and r else [0x61, 0x13] if cs['svc'] else [0x61, 0x82]))
	if h == 0x22 and m[1] in (0x15, 0x18, 0x19, 0x1A, 0x1B) or h == 0x23 and m[1] in (0x16, 0x1C, 0x1D, 0x1E, 0x1F):
		return service(conn, m)
	if h == 0xE4 and m[1] in (0x10, 0x11, 0x12, 0x13, 0x20, 0x21, 0x22, 0x23, 0x28):   # speed (14/27/28/128), F groups
		l = loco(m[2], m[3])
		l['owner'] = conn
		if m[1] < 0x20:
			l['mode'], l['speed'] = (0, 1, 2, 4)[m[1] & 3], m[4]
		else:
			l['f'][min(m[1] - 0x20, 4)] = m[4]
		return conn.send(frame(OK))
	if h == 0xE3 and m[1] in (0x00, 0x09):
		l = loco(m[2], m[3])
		if m[1] == 0x09:
			return conn.send(frame([0xE3, 0x52, l['f'][3], l['f'][4]]))
		busy = 0x08 if l['owner'] not in (None, conn) else 0
		f = l['f']
		return conn.send(frame([0xE4, busy | l['mode'], l['speed'], f[0], f[1] | f[2] << 4]))
	if h == 0xE6 and m[1] == 0x30 and m[4] & 0xFC == 0xEC:
		# POM write byte: E6 30 AH AL (EC | CV bits 8-9) CV-low VALUE, CV number is coded minus 1
		cv_write(decoder(addr(m[2], m[3])), ((m[4] & 3) << 8 | m[5]) + 1, m[6])
		return conn.send(frame(OK))
	conn.send(frame([0x61, 0x82]))   # instruction not supported


class Conn(socketserver.BaseRequestHandler):
	def handle(self):
		with lock:
			conns.append(self)
		print('connect', self.client_address, flush=True)
		buf = b''
		try:
			while True:
				data = self.request.recv(4096)
				if not data:
					break
				buf += data
				while True:
					i = buf.find(b'\xff\xfe')
					if i < 0:
						buf = buf[-1:]
						break
					n = i + 4 + (buf[i + 2] & 0x0F) if len(buf) > i + 2 else len(buf) + 1
					if len(buf) < n:
						break
					m, buf = list(buf[i + 2:n]), buf[n:]
					print('<', bytes(m).hex(' '), flush=True)
					with lock:
						try:
							if xor(m):
								self.send(frame([0x01, 0x01]))   # XOR error
							else:
								handle(self, m[:-1])
						except IndexError:
							self.send(frame([0x61, 0x82]))
		except OSError:
			pass
		with lock:
			conns.remove(self)
			for l in locos.values():
				if l['owner'] is self:
					l['owner'] = None
		print('disconnect', self.client_address, flush=True)

	def send(self, data):
		print('>', data.hex(' '), flush=True)
		try:
			self.request.sendall(data)
		except OSError:
			pass


if __name__ == '__main__':
	port = int(sys.argv[1]) if len(sys.argv) > 1 else 5550
	decoder(3)   # decoders[0]: the decoder on the programming track
	socketserver.ThreadingTCPServer.allow_reuse_address = True
	socketserver.ThreadingTCPServer.daemon_threads = True
	with socketserver.ThreadingTCPServer(('127.0.0.1', port), Conn) as server:
		print('LI-Ethernet stand-in on 127.0.0.1:%d' % port, flush=True)
		server.serve_forever()

#!/usr/bin/env python3
# Stand-in for an ESU ECoS command station (also used for PIKO Smart): the ECoS PC-interface TCP text
# protocol as uk.co.zenvoza.hardware.ECOS and TCPSocket speak it, on loopback.
# Start: python3 stubs/ecos_stub.py [port]      (port defaults to 15471, binds 127.0.0.1)
# Program: Settings, system "ESU ECOS" (or "PIKO Smart"), IP address 127.0.0.1, IP port as above.
# Keeps track power, the loco list (objects 1000..), the programming track (object 5), POM (object 7)
# and one decoder per address (decoders[0], address 3 at start, sits on the programming track).
# Timing the program's parser needs: each reply in one write; events only when the connection has
# been quiet for GAP seconds, one per write; the program gets no events for changes it made itself.
import re, socket, socketserver, sys, threading, time
from decoders import decoders, decoder, cv_key, cv_write

GAP = 0.15
lock = threading.RLock()
conns = []
state = {'power': False, 'prog': None}
locos = {}      # object id -> {'name', 'addr', 'protocol', 'speed', 'dir', 'func': [29 x 0/1], 'owner'}


def add_loco(name, addr, protocol='DCC128'):
	oid = max(locos, default=999) + 1
	locos[oid] = {'name': name, 'addr': addr, 'protocol': protocol, 'speed': 0, 'dir': 0, 'func': [0] * 29, 'owner': None}
	return oid


def split_top(s):
	# split on commas that are outside [..] and "..", strip the parts
	parts, depth, q, cur = [], 0, False, ''
	for c in s:
		if c == '"':
			q = not q
		elif not q and c in '[]':
			depth += 1 if c == '[' else -1
		elif not q and not depth and c == ',':
			parts.append(cur.strip())
			cur = ''
			continue
		cur += c
	return parts + [cur.strip()] if cur.strip() else parts


def parse_args(s):
	out = []
	for p in split_top(s):
		m = re.match(r'([\w-]+)(?:\[(.*)\])?$', p, re.S)
		if not m:
			out.append((p, []))
			continue
		vals = split_top(m.group(2) or '')
		out.append((m.group(1), [v[1:-1].replace('""', '"') if v[:1] == '"' else v for v in vals]))
	return out


def quote(s):
	return '"' + s.replace('"', '""') + '"'


def event(conn, oid, lines):
	conn.queue.append('<EVENT %d>\r\n%s\r\n<END 0 (OK)>\r\n' % (oid, '\r\n'.join(lines)))


def notify(conn, oid, lines):
	# events to the other connections that view the object
	for c in conns:
		if c is not conn and oid in c.views:
			event(c, oid, lines)


def loco_attr(oid, k, v):
	l = locos[oid]
	if k == 'func':
		return '%d func[%s,%d]' % (oid, v[0], l['func'][int(v[0])])
	if k == 'funcset':
		return '%d funcset[%s]' % (oid, ''.join(str(f) for f in l['func']))
	if k == 'name':
		return '%d name[%s]' % (oid, quote(l['name']))
	if k == 'control':
		return '%d control[%s]' % (oid, 'none' if l['owner'] is None else 'other')
	return '%d %s[%s]' % (oid, k, l[k])


def handle(conn, cmd):
	# returns (reply body lines, rc, message); queues any events
	m = re.match(r'(\w+)\((.*)\)$', cmd, re.S)
	if not m:
		return [], 10, 'NERROR_UNKNOWNCOMMAND'
	verb, args = m.group(1), parse_args(m.group(2))
	if not args or not args[0][0].isdigit():
		return [], 15, 'NERROR_UNKNOWNID'
	oid, args = int(args[0][0]), args[1:]
	keys = [k for k, v in args]
	opt = dict(args)
	if verb in ('request', 'release'):
		if oid not in (1, 5, 7, 10) and oid not in locos:
			return [], 15, 'NERROR_UNKNOWNID'
		if verb == 'request':
			if oid == 5 and state['prog'] not in (None, conn):
				return [], 25, 'NERROR_NOCONTROL'
			if oid in locos and 'control' in keys:
				if locos[oid]['owner'] not in (None, conn) and 'force' not in keys:
					return [], 25, 'NERROR_NOCONTROL'
				locos[oid]['owner'] = conn
			if 'view' in keys:
				conn.views.add(oid)
			if oid == 5:
				state['prog'] = conn
				event(conn, 1, ['1 prog-status[1]'])
		else:
			if 'view' in keys:
				conn.views.discard(oid)
			if oid in locos and 'control' in keys and locos[oid]['owner'] is conn:
				locos[oid]['owner'] = None
			if oid == 5 and state['prog'] is conn:
				state['prog'] = None
				event(conn, 1, ['1 prog-status[0]'])
		return [], 0, 'OK'
	if oid == 1:
		if verb == 'get':
			if 'info' in keys:
				return ['1 ECoS2', '1 ProtocolVersion[0.5]', '1 ApplicationVersion[4.2.9]', '1 HardwareVersion[2.1]'], 0, 'OK'
			return ['1 status[%s]' % ('GO' if state['power'] else 'STOP')], 0, 'OK'
		if verb == 'set' and ('go' in keys or 'stop' in keys):
			state['power'] = 'go' in keys
			notify(conn, 1, ['1 status[%s]' % ('GO' if state['power'] else 'STOP')])
			return [], 0, 'OK'
	if oid == 10:
		if verb == 'queryObjects' and 'size' in keys or verb == 'get':
			return ['10 size[%d]' % len(locos)], 0, 'OK'
		if verb == 'queryObjects':
			return [' '.join([str(i)] + [loco_attr(i, k, v).split(' ', 1)[1] for k, v in args]) for i in sorted(locos)], 0, 'OK'
		if verb == 'create' and 'addr' in opt:
			oid = add_loco(opt.get('name', [''])[0], int(opt['addr'][0]), opt.get('protocol', ['DCC128'])[0])
			return ['10 id[%d]' % oid], 0, 'OK'
	if oid in (5, 7) and verb == 'set' and 'mode' in opt and 'cv' in opt:
		mode, cv = opt['mode'][0], [int(x) for x in opt['cv']]
		if oid == 5:
			d = decoders[0]
		elif 'addr' in opt:
			d = decoder(int(opt['addr'][0]))
		else:
			return [], 20, 'NERROR_NOPARAMETER'
		if not 1 <= cv[0] <= 1024 or 'write' in mode and (len(cv) < 2 or not 0 <= cv[1] <= 255):
			return [], 15, 'NERROR_BADPARAMETER'
		if 'write' in mode:
			cv_write(d, cv[0], cv[1])
		if oid == 5 or 'read' in mode:
			event(conn, oid, ['%d cv[%d,%d,ok]' % (oid, cv[0], cv[1] if 'write' in mode else d.get(cv_key(d, cv[0]), 0))])
		return [], 0, 'OK'
	if oid in locos:
		l = locos[oid]
		if verb == 'get':
			return [loco_attr(oid, k, v) for k, v in args if k in l or k in ('func', 'funcset', 'control')], 0, 'OK'
		if verb == 'delete':
			if l['owner'] not in (None, conn):
				return [], 25, 'NERROR_NOCONTROL'
			del locos[oid]
			return [], 0, 'OK'
		if verb == 'set':
			if l['owner'] not in (None, conn):
				return [], 25, 'NERROR_NOCONTROL'
			changed = []
			for k, v in args:
				if k == 'func':
					l['func'][int(v[0])] = int(v[1])
				elif k in ('speed', 'dir', 'addr'):
					l[k] = int(v[0])
				elif k in ('name', 'protocol'):
					l[k] = v[0]
				else:
					return [], 15, 'NERROR_BADPARAMETER'
				changed.append(loco_attr(oid, k, v))
			notify(conn, oid, changed)
			return [], 0, 'OK'
	if verb == 'delete' or oid not in (1, 5, 7, 10):
		return [], 15, 'NERROR_UNKNOWNID'
	return [], 10, 'NERROR_UNKNOWNCOMMAND'


class Conn(socketserver.BaseRequestHandler):
	def handle(self):
		self.queue, self.views, self.last = [], set(), 0
		self.request.setsockopt(socket.IPPROTO_TCP, socket.TCP_NODELAY, 1)
		with lock:
			conns.append(self)
		print('connect', self.client_address, flush=True)
		buf = ''
		try:
			while True:
				data = self.request.recv(4096)
				if not data:
					break
				buf += data.decode('latin-1')
				cmds, buf = take_cmds(buf)
				for cmd in cmds:
					with lock:
						try:
							lines, rc, msg = handle(self, cmd)
						except Exception:
							lines, rc, msg = [], 15, 'NERROR_BADPARAMETER'
						self.send('<REPLY %s>\r\n%s<END %d (%s)>\r\n' % (cmd, ''.join(l + '\r\n' for l in lines), rc, msg))
		except OSError:
			pass
		with lock:
			conns.remove(self)
			if state['prog'] is self:
				state['prog'] = None
			for l in locos.values():
				if l['owner'] is self:
					l['owner'] = None
		print('disconnect', self.client_address, flush=True)

	def send(self, text):
		print('>', text.replace('\r\n', ' | '), flush=True)
		try:
			self.request.sendall(text.encode('latin-1'))
		except OSError:
			pass
		self.last = time.monotonic()


def take_cmds(buf):
	# cut complete commands "name(...)" off the front of buf; quotes and brackets may hold ( and )
	cmds, depth, q, start = [], 0, False, 0
	for i, c in enumerate(buf):
		if c == '"':
			q = not q
		elif q:
			continue
		elif c in '\r\n' and not depth:
			if buf[start:i].strip():
				cmds.append(buf[start:i].strip())   # a line that is no command: answered with an error
			start = i + 1
		elif c == '(':
			depth += 1
		elif c == ')' and depth:
			depth -= 1
			if not depth:
				cmds.append(buf[start:i + 1].strip())
				start = i + 1
	return cmds, buf[start:]


def pump():
	# send queued events, each after GAP seconds of quiet on its connection
	while True:
		time.sleep(0.02)
		with lock:
			for c in conns:
				if c.queue and time.monotonic() - c.last >= GAP:
					c.send(c.queue.pop(0))


if __name__ == '__main__':
	port = int(sys.argv[1]) if len(sys.argv) > 1 else 15471
	decoder(3)   # decoders[0]: the decoder on the programming track
	add_loco('BR 218', 3)
	add_loco('V 200', 1200)
	threading.Thread(target=pump, daemon=True).start()
	socketserver.ThreadingTCPServer.allow_reuse_address = True
	socketserver.ThreadingTCPServer.daemon_threads = True
	with socketserver.ThreadingTCPServer(('127.0.0.1', port), Conn) as server:
		print('ECoS stand-in on 127.0.0.1:%d' % port, flush=True)
		server.serve_forever()

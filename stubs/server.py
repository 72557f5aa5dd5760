#!/usr/bin/env python3
"""Stand-in for the courier platform's web services, which cannot be had here.

It replaces the PHP endpoints under webservices/ that the app posts to, and the couriers' photo
folder under public/mensajerosLayout/files/. Couriers and services live in memory, loaded from
seed.json beside this file at each start, so every start is fresh. It serves HTTPS on
127.0.0.1:443; the tests map the app's host name to this machine and trust the certificate.

Usage: python3 stubs/server.py CERT_PEM KEY_PEM   (prints "ready" once it listens)
"""
import datetime
import json
import os
import ssl
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
PHOTOS = os.path.join(HERE, 'fotos')

COURIER_FIELDS = ['Id', 'Nombre', 'Telefono', 'Foto', 'Ciudad', 'Documento', 'Estado']
SERVICE_FIELDS = ['serid', 'sercliente', 'sertelefono', 'serdirecrecogida', 'serdirecentrega', 'serhoraservicio',
                  'serobservaciones', 'serlatitudrecogida', 'serlongitudrecogida', 'serlatitudentrega',
                  'serlongitudentrega', 'serdistancia', 'serciudad', 'serMetodoPago', 'serzona']
PENDING_FIELDS = SERVICE_FIELDS + ['bloqueo', 'seridayvuelta']
ACTIVE_FIELDS = SERVICE_FIELDS + ['seridayvuelta', 'serestado', 'seridcliente', 'sertotaltarifa', 'sergratis']

PENDING, ASSIGNED, FINISHED, CANCELLED = 'Pendiente', 'Asignado', 'Finalizado', 'Cancelado'


class Platform:
    """The couriers and their services, and what each endpoint does to them."""

    def __init__(self, seed):
        self.couriers = seed['couriers']
        self.services = seed['services']
        self.lock = threading.Lock()

    def pending(self):
        return [s for s in self.services if s['serestado'] == PENDING]

    def service(self, serid):
        return next((s for s in self.services if s['serid'] == serid), None)

    def login(self, form):
        for courier in self.couriers:
            if courier['Documento'] == form.get('txtDocumento') and courier['Password'] == form.get('txtPassword'):
                courier['Token'] = form.get('txtTokenUsuario', '')
                return [{k: courier[k] for k in COURIER_FIELDS}]
        return []

    def pending_list(self, form):
        return [{k: s[k] for k in PENDING_FIELDS} for s in self.pending()]

    def pending_count(self, form):
        return len(self.pending())

    def apply(self, form):
        """"A" assigns a free service to the courier, "P" when another has it, "C" when cancelled."""
        service = self.service(form.get('txtServicio'))
        if service is None:
            return ''
        if service['serestado'] == CANCELLED:
            return 'C'
        if service['serestado'] == PENDING:
            service['serestado'], service['mensajero'] = ASSIGNED, form.get('txtMensajero')
        return 'A' if service['serestado'] == ASSIGNED and service['mensajero'] == form.get('txtMensajero') else 'P'

    def active_list(self, form):
        return [{k: s[k] for k in ACTIVE_FIELDS} for s in self.services
                if s['serestado'] == ASSIGNED and s['mensajero'] == form.get('txtMensajero')]

    def finish(self, form):
        """"X" once the courier's assigned service is finished, dated today."""
        service = self.service(form.get('txtServicio'))
        if service is None or service['serestado'] != ASSIGNED or service['mensajero'] != form.get('txtMensajero'):
            return ''
        service['serestado'], service['fecha'] = FINISHED, datetime.date.today().isoformat()
        return 'X'

    def history(self, form):
        """The courier's finished services dated from txtInicio to txtFin, both included."""
        start, end = form.get('txtInicio', ''), form.get('txtFin', '')
        return [{'serid': s['serid'], 'sercliente': s['sercliente'], 'serdirecrecogida': s['serdirecrecogida'],
                 'serdirecentrega': s['serdirecentrega'], 'serhoraservicio': s['serhoraservicio'],
                 'serobservaciones': s['serobservaciones'], 'serestado': s['serestado'],
                 'setpago': s['sertotaltarifa'], 'sergratis': s['sergratis'], 'seridavuelta': s['seridayvuelta']}
                for s in self.services
                if s['serestado'] == FINISHED and s['mensajero'] == form.get('txtMensajero') and start <= s['fecha'] <= end]


ENDPOINTS = {
    'LoginSoyMensajero.php': Platform.login,
    'getServiciosSuperAgil.php': Platform.pending_list,
    'getCantSerValiSa.php': Platform.pending_count,
    'postulaMensajero.php': Platform.apply,
    'getServiciosActivosSuperAgil.php': Platform.active_list,
    'setFinalizadoSuperAgil.php': Platform.finish,
    'getHistorialSuperAgil.php': Platform.history,
}


class Handler(BaseHTTPRequestHandler):
    platform = None

    def do_POST(self):
        name = self.path.split('?')[0]
        endpoint = ENDPOINTS.get(name[len('/webservices/'):]) if name.startswith('/webservices/') else None
        if endpoint is None:
            return self.send_error(404)
        length = int(self.headers.get('Content-Length') or 0)
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode('utf-8'), keep_blank_values=True).items()}
        with self.platform.lock:
            reply = endpoint(self.platform, form)
        # Letters and counts go bare; lists as JSON.
        body = json.dumps(reply, ensure_ascii=False) if isinstance(reply, list) else str(reply)
        self.reply(body.encode('utf-8'), 'text/html; charset=utf-8')

    def do_GET(self):
        prefix = '/public/mensajerosLayout/files/'
        photo = os.path.join(PHOTOS, os.path.basename(self.path[len(prefix):])) if self.path.startswith(prefix) else ''
        if not os.path.isfile(photo):
            return self.send_error(404)
        with open(photo, 'rb') as f:
            self.reply(f.read(), 'image/png')

    def reply(self, body, content_type):
        self.send_response(200)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        pass


def main(cert, key):
    with open(os.path.join(HERE, 'seed.json'), encoding='utf-8') as f:
        Handler.platform = Platform(json.load(f))
    server = ThreadingHTTPServer(('127.0.0.1', 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    # The handshake happens on the first read, in the connection's own thread, so a slow client
    # does not hold up the others in accept().
    server.socket = context.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    print('ready', flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])

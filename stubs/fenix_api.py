#!/usr/bin/env python3
"""Stand-in for the Fenix web service (FenixAPI), started by stubs/db.sh.
GET /fenix answers the connection data of the running SQL Server stand-in, GET /versions/fenix the
latest version of the app; both come from the arguments it is started with.
usage: fenix_api.py PORT SERVER DATABASE USER PASSWORD LATEST_VERSION"""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

port, server, database, user, password, version = sys.argv[1:7]
ANSWERS = {
    '/fenix': {'server': server, 'database': database, 'user': user, 'password': password},
    '/versions/fenix': {'version': version},
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        answer = ANSWERS.get(self.path.rstrip('/'))
        body = json.dumps(answer if answer else {'error': 'not found'}).encode()
        self.send_response(200 if answer else 404)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


HTTPServer(('127.0.0.1', int(port)), Handler).serve_forever()

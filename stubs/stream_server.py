#!/usr/bin/env python3
"""Stand-in for the Shoutcast-style radio server the stations play from (not the real server).

It serves, on 127.0.0.1 and the port given at its start:
  /<station>/stream       an endless audio stream (silent MPEG audio frames); each open connection
                          is a listener while it stays open
  /7.html                 the status page, computed from the live state:
                          current listeners, stream status, peak, maximum, unique listeners,
                          bitrate, song title
  /<station>/listen.pls   a .pls playlist pointing at the station's stream (a relative entry)
  /<station>/listen.m3u   the same as an .m3u playlist
  /<station>/jingle.mp3   a short audio file (five seconds of silence) with ID3 tags
The song title moves to the next of --titles every --title-seconds. A stream request with
"Icy-MetaData: 1" also gets the title in the stream itself, after every second of audio.

    python3 stubs/stream_server.py --port 8765
"""
import argparse
import http.server
import threading
import time

# One MPEG-1 Layer III frame header (128 kbps, 44.1 kHz, no padding) followed by silence: 417 bytes.
FRAME = bytes([0xFF, 0xFB, 0x90, 0x64]) + bytes(413)


class State:
    def __init__(self, titles, title_seconds, max_listeners, bitrate):
        self.lock = threading.Lock()
        self.titles = titles
        self.title_seconds = title_seconds
        self.started = time.time()
        self.max_listeners = max_listeners
        self.bitrate = bitrate
        self.listeners = 0
        self.peak = 0
        self.clients = set()

    def title(self):
        index = int((time.time() - self.started) // self.title_seconds) % len(self.titles)
        return self.titles[index]

    def join(self, client):
        with self.lock:
            self.listeners += 1
            self.peak = max(self.peak, self.listeners)
            self.clients.add(client)

    def leave(self):
        with self.lock:
            self.listeners -= 1

    def status_page(self):
        with self.lock:
            fields = [self.listeners, 1, self.peak, self.max_listeners, len(self.clients), self.bitrate]
        return "<html><body>%s,%s</body></html>" % (",".join(str(f) for f in fields), self.title())


def metadata_block(title):
    """The stream's own metadata: a length byte (in 16-byte units), then the padded text."""
    text = ("StreamTitle='%s';StreamUrl='';" % title).encode("utf-8")
    units = (len(text) + 15) // 16
    return bytes([units]) + text.ljust(units * 16, b"\x00")


def id3_frame(frame_id, text):
    data = b"\x00" + text.encode("latin-1")
    return frame_id.encode("ascii") + len(data).to_bytes(4, "big") + b"\x00\x00" + data


def jingle(station):
    """An ID3v2.3 tag (title, artist, album, year) and five seconds of silent frames."""
    frames = (id3_frame("TIT2", station + " Jingle") + id3_frame("TPE1", "Stub Singers")
              + id3_frame("TALB", "Station Jingles") + id3_frame("TYER", "2016"))
    size = len(frames)
    syncsafe = bytes([(size >> 21) & 0x7F, (size >> 14) & 0x7F, (size >> 7) & 0x7F, size & 0x7F])
    return b"ID3\x03\x00\x00" + syncsafe + frames + FRAME * 38 * 5


def station_name(path_part):
    """radio76209 -> Radio 76209"""
    return path_part[:5].capitalize() + " " + path_part[5:]


class Handler(http.server.BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.0"

    def log_message(self, fmt, *args):
        pass

    def send_text(self, body, content_type):
        data = body.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        state = self.server.state
        path = self.path.split("?")[0]
        parts = [p for p in path.split("/") if p]
        if path == "/7.html":
            self.send_text(state.status_page(), "text/html")
        elif len(parts) == 2 and parts[1] == "listen.pls":
            self.send_text("[playlist]\nNumberOfEntries=1\nFile1=stream\nTitle1=%s relay\nLength1=-1\nVersion=2\n"
                           % station_name(parts[0]), "audio/x-scpls")
        elif len(parts) == 2 and parts[1] == "listen.m3u":
            self.send_text("#EXTM3U\n#EXTINF:-1,%s relay\nstream\n" % station_name(parts[0]), "audio/x-mpegurl")
        elif len(parts) == 2 and parts[1] == "jingle.mp3":
            data = jingle(station_name(parts[0]))
            self.send_response(200)
            self.send_header("Content-Type", "audio/mpeg")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            if self.command != "HEAD":
                self.wfile.write(data)
        elif len(parts) == 2 and parts[1] == "stream":
            self.stream(state)
        else:
            self.send_error(404)

    def stream(self, state):
        # 128 kbps is 16000 bytes a second: about 38 frames.
        second = FRAME * 38
        icy = self.headers.get("Icy-MetaData") == "1"
        self.send_response(200)
        self.send_header("Content-Type", "audio/mpeg")
        self.send_header("icy-br", str(state.bitrate))
        if icy:
            self.send_header("icy-metaint", str(len(second)))
        self.end_headers()
        if self.command == "HEAD":
            return
        state.join(self.client_address)
        try:
            while True:
                self.wfile.write(second)
                if icy:
                    self.wfile.write(metadata_block(state.title()))
                self.wfile.flush()
                time.sleep(1)
        except (BrokenPipeError, ConnectionResetError):
            pass
        finally:
            state.leave()


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, required=True)
    parser.add_argument("--titles", default="Morning Tune,Afternoon Song,Evening Theme")
    parser.add_argument("--title-seconds", type=float, default=30)
    parser.add_argument("--max-listeners", type=int, default=32)
    parser.add_argument("--bitrate", type=int, default=128)
    args = parser.parse_args()
    server = http.server.ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    server.state = State(args.titles.split(","), args.title_seconds, args.max_listeners, args.bitrate)
    server.serve_forever()


if __name__ == "__main__":
    main()

/*
 * Device stand-in (test host code): a TCP listener with one thread per connection, and the
 * connection helper both device protocols use (line reading, one write per reply, peeking).
 */
package standin.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

abstract class TcpServer {
    private ServerSocket server;
    private final Set<Conn> conns = Collections.synchronizedSet(new HashSet<Conn>());

    static class Conn {
        final Socket socket;
        final PushbackInputStream in;
        final OutputStream out;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.in = new PushbackInputStream(socket.getInputStream(), 1);
            this.out = socket.getOutputStream();
        }

        /** one line without its end, or null at the end of the stream */
        String readLine() throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1 && b != '\n') {
                if (b != '\r') {
                    line.write(b);
                }
            }
            if (b == -1 && line.size() == 0) {
                return null;
            }
            return new String(line.toByteArray(), StandardCharsets.UTF_8);
        }

        /** whether the peer sends something within millis: 1 yes, 0 no, -1 it closed */
        int peek(int millis) throws IOException {
            socket.setSoTimeout(millis);
            try {
                int b = in.read();
                if (b == -1) {
                    return -1;
                }
                in.unread(b);
                return 1;
            } catch (SocketTimeoutException e) {
                return 0;
            } finally {
                socket.setSoTimeout(0);
            }
        }

        /** a whole reply in one write */
        void send(byte[] data) throws IOException {
            out.write(data);
            out.flush();
        }

        void send(String text) throws IOException {
            send(text.getBytes(StandardCharsets.UTF_8));
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** serves one connection until it ends */
    abstract void serve(Conn conn) throws Exception;

    void start(InetAddress address, int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, port));
        Thread accept = new Thread("standin-accept-" + port) {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Conn conn = new Conn(server.accept());
                        conns.add(conn);
                        Thread t = new Thread("standin-conn-" + server.getLocalPort()) {
                            @Override
                            public void run() {
                                try {
                                    serve(conn);
                                } catch (Exception e) {
                                    // the peer went away or the stand-in stops
                                } finally {
                                    conns.remove(conn);
                                    conn.close();
                                }
                            }
                        };
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            // already closed
        }
        synchronized (conns) {
            for (Conn c : conns) {
                c.close();
            }
            conns.clear();
        }
    }
}

package servers;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement for the public DNS server (114.114.114.114) that the DNS client asks: a UDP DNS server on
 * 127.0.0.1 answering A queries for the names given to answer(), with "no such name" for the others.
 * For error paths it can drop the next queries unanswered or answer them with a wrong id.
 * start() returns its address as "127.0.0.1:port", the form that ZallarixDNSOptions takes.
 */
public class DnsServer {
    private final Map<String, byte[]> addresses = new ConcurrentHashMap<>();
    private final List<String> queries = new ArrayList<>();
    private DatagramSocket socket;
    private int dropNext;
    private int wrongIdNext;

    public String start() throws Exception {
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "DnsServer");
        thread.setDaemon(true);
        thread.start();
        return "127.0.0.1:" + socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    /** Answers A queries for name with ip, time to live 600 s. */
    public void answer(String name, String ip) throws Exception {
        addresses.put(name.toLowerCase(), InetAddress.getByName(ip).getAddress());
    }

    /** Leaves the next n queries unanswered. */
    public synchronized void dropNext(int n) {
        dropNext = n;
    }

    /** Answers the next n queries with an id that is not theirs. */
    public synchronized void wrongIdNext(int n) {
        wrongIdNext = n;
    }

    /** The names asked so far, in order. */
    public synchronized List<String> queries() {
        return new ArrayList<>(queries);
    }

    private void serve() {
        byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] reply = reply(packet.getData());
                if (reply != null) {
                    socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The reply to one query: its header and question, then one A record if the name is known. */
    private synchronized byte[] reply(byte[] query) {
        StringBuilder name = new StringBuilder();
        int end = 12;
        for (int label = query[end] & 0xff; label > 0; label = query[end] & 0xff) {
            name.append(name.length() > 0 ? "." : "").append(new String(query, end + 1, label));
            end += label + 1;
        }
        end += 5; // the name's closing zero, then type and class
        queries.add(name.toString());
        if (dropNext > 0) {
            dropNext--;
            return null;
        }
        byte[] address = addresses.get(name.toString().toLowerCase());
        byte[] reply = Arrays.copyOf(query, end);
        if (wrongIdNext > 0) {
            wrongIdNext--;
            reply[1]++;
        }
        reply[2] = (byte) (0x80 | (query[2] & 0x79)); // a response, same opcode and recursion desired
        reply[3] = (byte) (address == null ? 0x83 : 0x80); // recursion available; "no such name" or none
        reply[7] = (byte) (address == null ? 0 : 1); // answers; no authority or additional records
        reply[8] = reply[9] = reply[10] = reply[11] = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(reply, 0, end);
        // The question's type is never read, so a known name gets an A record whatever type was
        // asked, where a real DNS server answers only with records of the type asked.
        if (address != null) {
            // The name as a pointer to the question's, type A, class IN, ttl 600, 4 bytes of address.
            out.write(new byte[]{(byte) 0xc0, 12, 0, 1, 0, 1, 0, 0, 0x02, 0x58, 0, 4}, 0, 12);
            out.write(address, 0, 4);
        }
        return out.toByteArray();
    }
}

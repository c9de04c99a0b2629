package servers;

import app.net.PacketCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

/**
 * Stand-in for the device's adbd over TCP (the device is not rebuilt here). It answers a connect with an AUTH token;
 * a signature it can't check gets a second token, and the client's public key that follows is accepted (as the
 * device's user would allow it) only when it verifies that signature. Then it sends CNXN and keeps the connection.
 * Start it, then point AdbHelper.port at {@link #getPort()}.
 */
public class AdbServer {

    private int port;
    /** Connections that got CNXN. */
    public volatile int accepted;
    private ServerSocket server;

    public String start() throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        port = server.getLocalPort();
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return "127.0.0.1:" + port;
    }

    public int getPort() {
        return port;
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            byte[] token = new byte[20];
            new SecureRandom().nextBytes(token);
            read(in, PacketCodec.A_CNXN);
            out.write(PacketCodec.encode(PacketCodec.A_AUTH, PacketCodec.AUTH_TOKEN, 0, token));
            // No keys are kept, so every signature gets a second token, as adbd gives one for an
            // unknown key.
            byte[] signature = read(in, PacketCodec.A_AUTH);
            out.write(PacketCodec.encode(PacketCodec.A_AUTH, PacketCodec.AUTH_TOKEN, 0, token));
            byte[] key = read(in, PacketCodec.A_AUTH);
            Signature check = Signature.getInstance("NONEwithRSA");
            check.initVerify(publicKey(key));
            check.update(new byte[]{0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14});
            check.update(token);
            if (!check.verify(signature)) {
                System.out.println("AdbServer: signature refused");
                return;
            }
            out.write(PacketCodec.encode(PacketCodec.A_CNXN, 0x01000000, 4096, "device::\0".getBytes(StandardCharsets.UTF_8)));
            accepted++;
            System.out.println("AdbServer: key allowed, connected");
            // Later messages are dropped unanswered; adbd would answer them.
            while (in.read() >= 0) {
                // keeps the connection until the client closes it
            }
        } catch (Exception e) {
            System.out.println("AdbServer: " + e);
        }
    }

    /** Reads one message of the type and gives its payload. */
    private static byte[] read(InputStream in, int type) throws IOException {
        ByteBuffer header = ByteBuffer.wrap(in.readNBytes(24)).order(ByteOrder.LITTLE_ENDIAN);
        // Only the command word is checked; adbd also checks the magic field.
        if (header.getInt(0) != type) {
            throw new IOException("unexpected message " + Integer.toHexString(header.getInt(0)));
        }
        return in.readNBytes(header.getInt(12));
    }

    /** adbd's key form: base64 of {words, n0inv, n[], rr[], e} (little-endian), a name, a 0 byte. */
    private static PublicKey publicKey(byte[] text) throws Exception {
        String encoded = new String(text, StandardCharsets.UTF_8).split(" ")[0];
        ByteBuffer key = ByteBuffer.wrap(Base64.getDecoder().decode(encoded)).order(ByteOrder.LITTLE_ENDIAN);
        int words = key.getInt(0);
        BigInteger n = BigInteger.ZERO;
        for (int i = words - 1; i >= 0; i--) {
            n = n.shiftLeft(32).or(BigInteger.valueOf(key.getInt(8 + 4 * i) & 0xffffffffL));
        }
        BigInteger e = BigInteger.valueOf(key.getInt(8 + 8 * words));
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, e));
    }
}

package apm.sdk.monitor.util;

import android.os.Build;
import android.util.Base64;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;

import app.net.ClientHandler;
import app.net.SocketClient;
import app.sysutil.ApmLog;

/**
 * Connects the device's own adbd over TCP (the port "adb tcpip" opens), through the ADB client of app.net, with an RSA
 * key made for this app; the device asks its user to allow the key the first time.
 */
public class AdbHelper {

    /** The port adbd listens on, on this device (127.0.0.1). */
    public static int port = 5555;

    /**
     * Set only after connect2 returns, so isConnected never sees a client whose handshake failed;
     * a failed attempt leaves the previous value here.
     */
    private static SocketClient client;
    private static AdbKey key;

    public static boolean isConnected() {
        return client != null && client.isReady();
    }

    /**
     * Connects and waits for adbd to accept; blocks, so it runs off the UI thread.
     */
    public static synchronized boolean tryConnect() {
        SocketClient connecting = null;
        try {
            // One key per process, reused on every reconnect, so the same key is offered each
            // time.
            if (key == null) {
                key = new AdbKey();
            }
            Socket socket = new Socket();
            // 3000 ms bounds opening the TCP socket. The 30000 that connect2 gets bounds the wait
            // for adbd to accept, which may include the user answering the key prompt.
            socket.connect(new InetSocketAddress("127.0.0.1", port), 3000);
            connecting = SocketClient.create(socket, key);
            connecting.connect2(30000);
            client = connecting;
            return true;
        } catch (Exception e) {
            ApmLog.error("adb connect failed: " + e);
            try {
                // A client whose handshake failed is closed here and never stored.
                if (connecting != null) {
                    connecting.close();
                }
            } catch (Exception ignored) {
            }
            return false;
        }
    }

    static final class AdbKey implements ClientHandler {
        /** DER prefix of a SHA-1 DigestInfo: adbd takes the token as a SHA-1 digest. */
        static final byte[] SHA1_PREFIX = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05,
                0x00, 0x04, 0x14};
        private final KeyPair pair;

        AdbKey() throws Exception {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            pair = generator.generateKeyPair();
        }

        @Override
        public byte[] sign(byte[] token) {
            try {
                // NONEwithRSA pads the bytes it is given (PKCS#1 v1.5) but adds no DigestInfo. So
                // the SHA-1 prefix goes in first and the token is signed as the digest itself.
                Signature signature = Signature.getInstance("NONEwithRSA");
                signature.initSign(pair.getPrivate());
                signature.update(SHA1_PREFIX);
                signature.update(token);
                return signature.sign();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * adbd's key struct, little-endian: word count, -1/n mod 2^32, n, R^2 mod n (R = 2^2048), exponent.
         */
        @Override
        public byte[] getPublicKey() {
            RSAPublicKey publicKey = (RSAPublicKey) pair.getPublic();
            BigInteger n = publicKey.getModulus();
            BigInteger word = BigInteger.ONE.shiftLeft(32);
            // 524 bytes: 4 (word count) + 4 (-1/n) + 256 (n) + 256 (R^2 mod n) + 4 (exponent).
            ByteBuffer buffer = ByteBuffer.allocate(524).order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(64);
            // The inverse is taken of n's low 32 bits; it exists because an RSA modulus is odd.
            buffer.putInt(n.mod(word).modInverse(word).negate().mod(word).intValue());
            // R^2 mod n with R = 2^2048, which is 2^4096 mod n.
            BigInteger rr = BigInteger.ONE.shiftLeft(4096).mod(n);
            for (BigInteger value : new BigInteger[]{n, rr}) {
                for (int i = 0; i < 64; i++) {
                    // Lowest word first; intValue keeps bits 32i to 32i+31 of the value.
                    buffer.putInt(value.shiftRight(32 * i).intValue());
                }
            }
            buffer.putInt(publicKey.getPublicExponent().intValue());
            // The trailing "\0" ends the string.
            String text = Base64.encodeToString(buffer.array(), Base64.NO_WRAP) + " apm@" + Build.MODEL + "\0";
            return text.getBytes(StandardCharsets.UTF_8);
        }
    }
}

package app.net;

/**
 * The client's ADB key: signs the device's AUTH token, and gives the public key to offer when the device doesn't know
 * the signature.
 */
public interface ClientHandler {

    /**
     * The public key in ADB's form (base64 of the RSA key, a name, a 0 byte).
     */
    byte[] getPublicKey();

    /**
     * Returns the RSA signature of the device's AUTH token.
     */
    byte[] sign(byte[] token);
}

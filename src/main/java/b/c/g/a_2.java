package b.c.g;

/**
 * Version of the audio client's Java layer; AudioClient writes it into the engine log as JAVA_VERSION.
 */
public class a_2 {
	public static final String a = "1.0";
}

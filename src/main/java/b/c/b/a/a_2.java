package b.c.b.a;

/**
 * Makes a value safe to put in a JSON message: null becomes "", so that JSONObject.put keeps the key instead of
 * dropping it.
 */
public class a_2 {
    public static String a(String value) {
        return value == null ? "" : value;
    }
}

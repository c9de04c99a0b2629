package upload.packet;

/**
 * A file uploaded with its report in the query string.
 */
public abstract class QueryPacker extends Packer {

    /** The file to upload. */
    public final String filePath;

    protected QueryPacker(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The query string, without the "?".
     */
    public abstract String build();

    /**
     * "key=value&key=value" from keys and values in turn; a null value is sent empty. Values go as they are, so a
     * value that may hold "&" is shaped first (shapeMapData).
     */
    protected String buildQuery(Object... keysAndValues) {
        StringBuilder query = new StringBuilder();
        // A trailing key with no value is dropped. For example, ("id", 5, "name", null) gives
        // "id=5&name=".
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (query.length() > 0) {
                query.append('&');
            }
            Object value = keysAndValues[i + 1];
            query.append(keysAndValues[i]).append('=').append(value == null ? "" : value);
        }
        return query.toString();
    }
}

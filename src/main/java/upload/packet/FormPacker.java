package upload.packet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A report posted as an url-encoded form (QaUploader).
 */
public abstract class FormPacker extends Packer {

    /** The HTTP method, 1 for POST. */
    protected int mMethod;
    /** The token the QA host gave this upload; its screen captures go up as "<token>.zip". Set by QaUploader. */
    public String zipName;

    /**
     * The form body.
     */
    public abstract String build();

    /**
     * "key=value&key=value" from keys and values in turn, url-encoded; a null value is sent empty.
     */
    protected String buildParams(Object... keysAndValues) {
        StringBuilder form = new StringBuilder();
        try {
            // Keys and values alternate; an odd trailing key with no value is dropped.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                if (form.length() > 0) {
                    form.append('&');
                }
                Object value = keysAndValues[i + 1];
                // Only values are URL-encoded; keys go as they are. For example, ("a", "x y", "b",
                // null) gives "a=x+y&b=".
                form.append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this path is not reached in practice.
            throw new IllegalStateException(e);
        }
        return form.toString();
    }
}

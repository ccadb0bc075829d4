/*
 * Parses one JSON value from a Gson reader in strict mode, and turns Gson's unchecked wrapper
 * exceptions back into their underlying number or IO exceptions.
 */
package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

public final class JsonParsing {
    private JsonParsing() {
    }

    /**
     * Reads one JSON value strictly: Gson would otherwise read leniently and take a malformed
     * number such as 1.2.3 for an unquoted string. Gson wraps its failures in unchecked
     * exceptions; their cause is thrown instead: a NumberFormatException as is, a malformed
     * document (a malformed number included) or a read failure as an IOException.
     */
    public static JsonElement parse(JsonReader reader) throws IOException {
        // This changes the caller's reader, which stays strict after the method returns.
        reader.setStrictness(Strictness.STRICT);
        try {
            return JsonParser.parseReader(reader);
        } catch (JsonParseException e) {
            Throwable cause = e.getCause();
            if (cause instanceof NumberFormatException) {
                throw (NumberFormatException) cause;
            }
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            // Any other cause, or no cause at all, rethrows the original unchecked Gson exception.
            throw e;
        }
    }
}

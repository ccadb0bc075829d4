package unnamed;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;

public final class JsonParsing {
    private JsonParsing() {
    }

    /**
     * Reads one JSON value. Gson wraps its failures in unchecked exceptions; their cause is thrown
     * instead: a NumberFormatException as is, a malformed document (a malformed number included)
     * or a read failure as an IOException.
     */
    public static JsonNode parse(JsonTextReader reader) throws IOException {
        try {
            return new JsonNode(JsonParser.parseReader(reader));
        } catch (JsonParseException e) {
            Throwable cause = e.getCause();
            if (cause instanceof NumberFormatException) {
                throw (NumberFormatException) cause;
            }
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            throw e;
        }
    }
}

package unnamed;

import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;

import java.io.Reader;

/**
 * A strict JSON reader: Gson would otherwise read leniently and take a malformed number such as
 * 1.2.3 for an unquoted string.
 */
public class JsonTextReader extends JsonReader {
    public JsonTextReader(Reader reader) {
        super(reader);
        setStrictness(Strictness.STRICT);
    }
}

package unnamed;

import com.google.gson.JsonElement;

/** A parsed JSON value. */
public final class JsonNode {
    public final JsonElement element;

    public JsonNode(JsonElement element) {
        this.element = element;
    }
}

/*
 * Builds an insertion-ordered map from key-value pairs.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapFactory {
    private MapFactory() {
    }

    public static Map mapOf(KeyValue... pairs) {
        final Map<Object, Object> map = new LinkedHashMap<>();
        // A repeated key keeps its first position but takes the last value: pairs (a,1), (b,2),
        // (a,3) give {a=3, b=2}.
        for (KeyValue pair : pairs) {
            map.put(pair.key, pair.value);
        }
        return map;
    }
}

/*
 * A SharedHelpers subclass that stores a name and passes kind to the superclass; every override
 * below returns null or does nothing.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/** A helper that only carries the simple name of the class it was made for. */
public final class ClassNamedHelper extends SharedHelpers {
    public final String name;

    public ClassNamedHelper(String name, int kind) {
        super(kind);
        this.name = name;
    }

    @Override
    public Intent buildIntent(Context context, Object obj) {
        // Callers get null for any context and object, so they must handle it.
        return null;
    }

    @Override
    public Object parseResult(Intent intent, int i) {
        return null;
    }

    @Override
    public HashMap snapshotMap() {
        return null;
    }

    /**
     * Ignores its argument; nothing is restored.
     */
    @Override
    public void restoreFromString(String str) {
    }
}

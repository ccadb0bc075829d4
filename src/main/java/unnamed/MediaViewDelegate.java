/*
 * A marker binder interface with no methods beyond IInterface.asBinder.
 */
package unnamed;

import android.os.IInterface;

public interface MediaViewDelegate extends IInterface {
}

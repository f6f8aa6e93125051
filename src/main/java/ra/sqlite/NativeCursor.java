/*
 * A Cursor that also exposes an integer handle through getHandle.
 */
package ra.sqlite;

import android.database.Cursor;

public interface NativeCursor extends Cursor {
    public int getHandle();
}

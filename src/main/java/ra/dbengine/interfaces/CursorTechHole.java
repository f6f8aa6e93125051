/*
 * Contract for a holder of a swappable Cursor, identified by a UUID, with a change listener and
 * two notification hooks.
 */
package ra.dbengine.interfaces;

import android.database.Cursor;

import java.util.UUID;

public interface CursorTechHole {
    public void replaceCursorWith(Cursor newCursor);

    public Cursor getCursor();

    public UUID getUUID();

    public ChangeListener getChangeListener();

    public void notifyDataChanged();

    public void notifyContentChanged();
}

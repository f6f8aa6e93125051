/*
 * Runs SQL through a QProcessor that dbConnect builds, and keeps the cursors it opens by their
 * order's UUID so changeCursor can refill them in place. dbConnect creates the provider and
 * processor-provider classes named by the configuration through reflection, gives the provider the
 * configuration, and hands the provider to the processor, which opens the database. Every exec,
 * fetch, insert, update, delete and replace goes through getProcessor, which throws before a
 * connect and after dbDisconnect. Listener lists are copied under the engine's lock and called
 * outside it.
 */
package ra.dbengine;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import ra.db.DbConfig;
import ra.dbengine.exceptions.DbIncorrectVersionException;
import ra.dbengine.exceptions.DbOpenErrorException;
import ra.dbengine.interfaces.ChangeListener;
import ra.dbengine.interfaces.DbDisconnectingListener;
import ra.dbengine.interfaces.DbEngine;
import ra.dbengine.interfaces.DbProvider;
import ra.dbengine.interfaces.SqlCommandSource;

/**
 * The legacy engine: the provider and processor named by the configuration run the statements.
 * Cursors are proxies that changeCursor refills in place; statements with notification tags tell
 * the listeners of those tags, and the configuration's listener, when they have run.
 */
public class RaDbEngine implements DbEngine {
	private final DbConfig mConfig;
	private QProcessor mProcessor;
	/**
	 * Weak references let a proxy the caller drops be collected; changeCursor then finds null and
	 * returns without querying.
	 */
	private final Map<UUID, WeakReference<CursorProxy>> mCursors = new HashMap<>();
	/**
	 * Once an id is added it stays locked: this class has no call that unlocks it.
	 */
	private final Set<UUID> mLockedCursors = new HashSet<>();
	/**
	 * Lists are created on first access by listeners(), keyed by cursor UUID here and by tag in
	 * the next map.
	 */
	private final Map<UUID, List<ChangeListener>> mCursorListeners = new HashMap<>();
	private final Map<String, List<ChangeListener>> mTagListeners = new HashMap<>();
	private final List<DbDisconnectingListener> mDisconnectingListeners = new ArrayList<>();

	public RaDbEngine(DbConfig config) {
		mConfig = config;
	}

	@Override
	public synchronized void dbConnect() throws DbIncorrectVersionException, DbOpenErrorException {
		DbProvider<?> provider;
		QProcessor processor;
		// A ReflectiveOperationException, for example from a class without a public no-argument
		// constructor, becomes DbOpenErrorException; toString keeps the exception's class name in
		// the message.
		try {
			provider = mConfig.getDbProviderClass().newInstance();
			processor = mConfig.getQProcessorProviderClass().newInstance().get();
		} catch (ReflectiveOperationException e) {
			throw new DbOpenErrorException(e.toString());
		}
		// The provider needs its configuration before setDbProvider calls its get(), which opens
		// and version-checks the database; open or version errors propagate from here.
		provider.setConfig(mConfig);
		processor.setDbProvider(provider);
		processor.start();
		// Assigned only after start, so a failed connect leaves mProcessor as it was.
		mProcessor = processor;
	}

	@Override
	public synchronized void dbDisconnect() {
		// Iterating a copy lets a listener unregister itself during its callback; listeners run
		// before the processor stops, so they can still reach the database.
		for (DbDisconnectingListener listener : new ArrayList<>(mDisconnectingListeners)) {
			listener.onDbDisconnecting();
		}
		if (mProcessor != null) {
			mProcessor.stop();
			mProcessor = null;
		}
	}

	@Override
	public void execute(SqlCommandSource command) {
		// Listeners are told only after the statement ran; if exec throws, nobody is notified.
		getProcessor().exec(command.getSqlCommand());
		notifyEventPropeller(command.getNotificationTags());
	}

	@Override
	public void executeBlock(SqlCommandSource commandSource) {
		getProcessor().execBlock(commandSource.getSqlCommandBlock());
		notifyEventPropeller(commandSource.getNotificationTags());
	}

	@Override
	public void execBind(SqlCommandSource command, Object[] bindVars) {
		getProcessor().exec(command.getSqlCommand(), bindVars);
		notifyEventPropeller(command.getNotificationTags());
	}

	@Override
	public void execBind(String sql, Object[] bindVars) {
		// A bare SQL string carries no tags, so no listener is told.
		getProcessor().exec(sql, bindVars);
	}

	@Override
	public synchronized QProcessor getProcessor() {
		// Synchronized, so a thread sees the processor another thread's dbConnect set, or the null
		// dbDisconnect left.
		if (mProcessor == null) {
			throw new IllegalStateException("Database is not connected");
		}
		return mProcessor;
	}

	@Override
	public Cursor openCursor(CursorOrder order) {
		return register(order, new CursorProxy(fetch(order), order.getUUID()));
	}

	/** Reads the order's query, binding the values of a SqlCommand that carries them. */
	private Cursor fetch(CursorOrder order) {
		SqlCommandSource cmd = order.getCmdProvider();
		// Only a SqlCommand carries bind arguments; any other source queries with null arguments.
		return getProcessor().fetch(cmd.getSqlCommand(), cmd instanceof SqlCommand ? ((SqlCommand) cmd).getBindArgs() : null);
	}

	@Override
	public Cursor openCursorA(CursorOrder order) {
		return openCursor(order);
	}

	/** A cursor without rows until changeCursor runs its query. */
	@Override
	public Cursor createCursor(CursorOrder order) {
		return register(order, new CursorProxy(order.getUUID()));
	}

	/** Runs the order's query again into its cursor, unless the cursor is locked. */
	@Override
	public void changeCursor(CursorOrder order) {
		CursorProxy proxy;
		List<ChangeListener> listeners;
		synchronized (this) {
			WeakReference<CursorProxy> ref = mCursors.get(order.getUUID());
			proxy = ref == null ? null : ref.get();
			// An unknown, collected or locked cursor is left as it is, and its cursor listeners
			// are not called.
			if (proxy == null || mLockedCursors.contains(order.getUUID())) {
				return;
			}
			listeners = new ArrayList<>(listeners(mCursorListeners, order.getUUID()));
		}
		// The query runs outside the lock; replacing before notifying lets observers of the proxy
		// read the new rows.
		proxy.replaceCursorWith(fetch(order));
		proxy.notifyDataChanged();
		for (ChangeListener listener : listeners) {
			listener.onChanged(order);
		}
	}

	@Override
	public void changeCursorA(CursorOrder order) {
		changeCursor(order);
	}

	@Override
	public synchronized void registerCursorDataChangeListener(CursorOrder order, ChangeListener listener) {
		// Registering the same listener twice adds it twice, so it is called twice per change.
		listeners(mCursorListeners, order.getUUID()).add(listener);
	}

	@Override
	public synchronized void unRegisterCursorDataChangeListener(CursorOrder order, ChangeListener listener) {
		// ArrayList.remove drops only the first occurrence of the listener.
		listeners(mCursorListeners, order.getUUID()).remove(listener);
	}

	@Override
	public synchronized void registerTagChangeListener(String[] tags, ChangeListener listener) {
		for (String tag : tags) {
			listeners(mTagListeners, tag).add(listener);
		}
	}

	@Override
	public synchronized void unRegisterTagChangeListener(String[] tags, ChangeListener listener) {
		for (String tag : tags) {
			listeners(mTagListeners, tag).remove(listener);
		}
	}

	/** Tells the listeners of each tag, and the configuration's listener, that its data changed. */
	@Override
	public void notifyEventPropeller(String[] tags) {
		// Commands without notification tags pass null here and notify nobody.
		if (tags == null) {
			return;
		}
		for (String tag : tags) {
			List<ChangeListener> listeners;
			synchronized (this) {
				listeners = new ArrayList<>(listeners(mTagListeners, tag));
			}
			for (ChangeListener listener : listeners) {
				listener.onChanged(tag);
			}
			// The configuration's listener is called once per tag, after that tag's listeners,
			// even when the tag has none.
			if (mConfig.getChangeListener() != null) {
				mConfig.getChangeListener().onChanged(tag);
			}
		}
	}

	@Override
	public synchronized void registerDbDisconnectingListener(DbDisconnectingListener listener) {
		mDisconnectingListeners.add(listener);
	}

	@Override
	public synchronized void unRegisterDbDisconnectingListener(DbDisconnectingListener listener) {
		mDisconnectingListeners.remove(listener);
	}

	@Override
	public Cursor openCursor(CursorOrder order, String lockTag) {
		Cursor cursor = openCursor(order);
		// Locking after the open lets the first query run; only later changeCursor calls skip the
		// cursor.
		lockCursor(order.getUUID(), lockTag);
		return cursor;
	}

	@Override
	public Cursor openCursorA(CursorOrder order, String lockTag) {
		return openCursor(order, lockTag);
	}

	/** A locked cursor keeps its rows: changeCursor leaves it alone. */
	@Override
	public synchronized void lockCursor(UUID uuid, String reason) {
		// The reason is not stored; only the UUID is.
		mLockedCursors.add(uuid);
	}

	@Override
	public long insert(String table, String nullColumnHack, ContentValues values) {
		// These direct writes do not notify tag listeners.
		return getProcessor().getISQLiteConcreteDb().insert(table, nullColumnHack, values);
	}

	@Override
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return getProcessor().getISQLiteConcreteDb().update(table, values, whereClause, whereArgs);
	}

	@Override
	public int delete(String table, String whereClause, String[] whereArgs) {
		return getProcessor().getISQLiteConcreteDb().delete(table, whereClause, whereArgs);
	}

	@Override
	public long replace(String table, String nullColumnHack, ContentValues values) {
		return getProcessor().getISQLiteConcreteDb().replace(table, nullColumnHack, values);
	}

	private synchronized Cursor register(CursorOrder order, CursorProxy proxy) {
		// A second registration under the same UUID replaces the earlier reference, so the earlier
		// proxy is no longer refilled.
		order.setUsed();
		mCursors.put(order.getUUID(), new WeakReference<>(proxy));
		return proxy;
	}

	/**
	 * Stores the new list in the map so callers can add to the returned list; removing from a key
	 * that had no list leaves an empty list behind.
	 */
	private static <K> List<ChangeListener> listeners(Map<K, List<ChangeListener>> map, K key) {
		List<ChangeListener> listeners = map.get(key);
		if (listeners == null) {
			listeners = new ArrayList<>();
			map.put(key, listeners);
		}
		return listeners;
	}
}

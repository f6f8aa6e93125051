/*
 * Keeps a tree of nested Bundles in memory, loads it from a password-protected private file, saves
 * it back there, and exposes it only through ContentProvider.call() method names. A client must
 * call "load" with the password first, because until mData is set every other method answers
 * result=false with isNotLoaded=true. Keys are slash-separated paths that are walked through
 * nested Bundles. Each persistent write rewrites the whole file as one version byte followed by
 * the SecureData encoding. A separate static Bundle holds temporary values that store() never
 * writes, and the static loadData() flattens the stored tree into a map without a provider
 * instance.
 */
package com.solroren.sw.corelib.secure;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Set;

public class SecureStorageProvider extends ContentProvider
{
    /**
     * Written as the first byte of the file by store() and compared by load() and loadData(),
     * where any other value is treated as an IOException and the file is deleted.
     */
    private static final int STORAGE_FILE_VERSION = 1;
    private static final String STORAGE_FILE_NAME = "secure-storage.dat";

    static final String RESULT_RESULT = "result";
    static final String RESULT_IS_NOT_LOADED = "isNotLoaded";
    static final String RESULT_DATA = "data";

    static final String METHOD_LOAD = "load";
    static final String METHOD_IS_LOADED = "isLoaded";
    static final String METHOD_GET_DATA = "getData";
    static final String METHOD_PUT_DATA = "putData";
    static final String METHOD_CLEAR_DATA = "clearData";
    static final String METHOD_CHANGE_PASSWORD = "changePassword";
    static final String METHOD_STORE = "store";

    static final String METHOD_GET_TEMP_DATA = "getTempData";
    static final String METHOD_PUT_TEMP_DATA = "putTempData";

    /**
     * Static, so every provider instance in the process shares it and it lasts only as long as the
     * process, because store() writes only mData.
     */
    private static Bundle mTempData = new Bundle();

    /**
     * Stays null until load() succeeds, and call() uses that null check to reject every other
     * method.
     */
    private SecureData mData;

    public SecureStorageProvider()
    {
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras)
    {
        if ((mData == null) && !method.equals(METHOD_LOAD))
        {
            Bundle result = new Bundle();
            result.putBoolean(RESULT_RESULT, false);
            result.putBoolean(RESULT_IS_NOT_LOADED, true);
            return result;
        }

        Bundle result = new Bundle();
        // A method name that matches no case returns an empty Bundle with no result key.
        switch (method)
        {
            case METHOD_LOAD:
                return load(arg);

            case METHOD_STORE:
                result.putBoolean(RESULT_RESULT, store());
                break;

            case METHOD_IS_LOADED:
                return isLoaded();

            case METHOD_GET_DATA:
                return getData(arg);

            case METHOD_PUT_DATA:
            {
                result.putBoolean(RESULT_RESULT, putData(arg, extras));
                break;
            }

            case METHOD_CLEAR_DATA:
                result.putBoolean(RESULT_RESULT, clearData(arg));
                break;

            case METHOD_GET_TEMP_DATA:
                return getTempData(arg);

            case METHOD_PUT_TEMP_DATA:
            {
                result.putBoolean(RESULT_RESULT, putTempData(arg, extras));
                break;
            }

            case METHOD_CHANGE_PASSWORD:
                // extras is dereferenced before changePassword's try block, so it must be non-null
                // and should carry both "old" and "new".
                result.putBoolean(RESULT_RESULT, changePassword(extras.getString("old"), extras.getString("new")));
                break;
        }

        return result;
    }

    /**
     * Walks every segment but the last and removes the last key from the bundle reached, so
     * "a/b/c" removes key c from a/b. If an intermediate bundle is missing nothing is removed, but
     * the file is still rewritten and the store() result is returned.
     */
    private boolean clearData(String arg)
    {
        String[] path = arg.split("/");
        Bundle curr = mData.getData();
        for (int i = 0; (curr != null) && (i < path.length - 1); ++i)
            curr = curr.getBundle(path[i]);

        if (curr != null)
            curr.remove(path[path.length - 1]);

        return store();
    }

    /**
     * Creates any missing intermediate Bundles and stores data as a Bundle under the last segment,
     * so putData("a/b", d) yields a -> {b: d}. An intermediate key holding a non-Bundle value
     * reads back as null from getBundle and gets replaced by a new Bundle.
     */
    private boolean putData(String arg, Bundle data)
    {
        String[] path = arg.split("/");
        Bundle curr = mData.getData();
        for (int i = 0; i < path.length - 1; ++i)
        {
            String name = path[i];
            Bundle tmp = curr.getBundle(name);
            if (tmp == null)
            {
                tmp = new Bundle();
                curr.putBundle(name, tmp);
            }
            curr = tmp;
        }

        curr.putBundle(path[path.length - 1], data);
        return store();
    }

    /**
     * Walks every segment, including the last, and keeps only Bundle values. A missing path or a
     * non-Bundle leaf gives data=null while result stays true, so callers must test data itself.
     */
    public Bundle getData(String arg)
    {
        String[] path = arg.split("/");
        Bundle curr = mData.getData();
        for (String name : path)
        {
            if (curr == null)
                break;

            Object obj = curr.get(name);
            curr = obj instanceof Bundle ? (Bundle) obj : null;
        }
        Bundle result = new Bundle();
        result.putBoolean(RESULT_RESULT, true);
        result.putBundle(RESULT_DATA, curr);
        return result;
    }

    /**
     * Uses the same path walk as putData but against the static mTempData. Its return value is the
     * result of rewriting the persistent file, not of the in-memory insert.
     */
    private boolean putTempData(String arg, Bundle data)
    {
        String[] path = arg.split("/");
        Bundle curr = mTempData;
        for (int i = 0; i < path.length - 1; ++i)
        {
            String name = path[i];
            Bundle tmp = curr.getBundle(name);
            if (tmp == null)
            {
                tmp = new Bundle();
                curr.putBundle(name, tmp);
            }
            curr = tmp;
        }

        curr.putBundle(path[path.length - 1], data);
        return store();
    }

    /**
     * Mirrors getData against mTempData, so a missing path likewise gives data=null with
     * result=true.
     */
    public Bundle getTempData(String arg)
    {
        String[] path = arg.split("/");
        Bundle curr = mTempData;
        for (String name : path)
        {
            if (curr == null)
                break;

            Object obj = curr.get(name);
            curr = obj instanceof Bundle ? (Bundle) obj : null;
        }
        Bundle result = new Bundle();
        result.putBoolean(RESULT_RESULT, true);
        result.putBundle(RESULT_DATA, curr);
        return result;
    }

    /**
     * If SecureData.changePassword throws, the method returns false and skips store(), so the file
     * keeps its previous contents.
     */
    private boolean changePassword(String oldPass, String newPass)
    {
        try
        {
            mData.changePassword(oldPass, newPass);
            return store();
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * MODE_PRIVATE replaces any existing file, so the version byte and the full mData encoding are
     * rewritten each time. Because the finally block can return, a failed close() turns an earlier
     * true into false.
     */
    private boolean store()
    {
        OutputStream out = null;
        try
        {
            out = getContext().openFileOutput(STORAGE_FILE_NAME, Context.MODE_PRIVATE);
            out.write(STORAGE_FILE_VERSION);
            mData.store(out);
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        } finally
        {
            try
            {
                if (out != null)
                    out.close();
            } catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
        }
    }

    private Bundle isLoaded()
    {
        Bundle result = new Bundle();
        result.putBoolean(RESULT_RESULT, mData != null);
        return result;
    }

    /**
     * Reads the file without needing a loaded provider. It returns null when the file is absent or
     * decoding fails, and otherwise returns the tree flattened by the private loadData.
     * IOExceptions, including a version mismatch, delete the file, while other exceptions leave it
     * in place.
     */
    public static HashMap<String, Object> loadData(Context context, String password)
    {
        File storageFile = new File(context.getFilesDir().getAbsolutePath(), STORAGE_FILE_NAME);
        if (!storageFile.exists())
            return null;

        InputStream inp = null;
        SecureData data = null;
        try
        {
            inp = context.openFileInput(STORAGE_FILE_NAME);
            // read() gives -1 on an empty file, which fails the version check and so deletes the
            // file.
            int version = inp.read();
            if (version != STORAGE_FILE_VERSION)
                throw new IOException("Unexpected file version: " + version);

            data = new SecureData(inp, password);
        } catch (IOException e)
        {
            e.printStackTrace();
            if (storageFile.exists())
                //noinspection ResultOfMethodCallIgnored
                storageFile.delete();
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                if (inp != null)
                    inp.close();
            } catch (IOException e)
            {
                e.printStackTrace();
                if (storageFile.exists())
                    //noinspection ResultOfMethodCallIgnored
                    storageFile.delete();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (data != null)
        {
            HashMap<String, Object> result = new HashMap<>();
            loadData(result, data.getData(), "");
            return result;
        }

        return null;
    }

    public static void removeFile(Context context)
    {
        File storageFile = new File(context.getFilesDir().getAbsolutePath(), STORAGE_FILE_NAME);
        //noinspection ResultOfMethodCallIgnored
        storageFile.delete();
    }

    /**
     * Joins keys with "/" and strips the leading slash with substring(1). A leaf named "value"
     * takes its parent's path, so {a: {value: 5, x: 7}} becomes "a"=5 and "a/x"=7.
     */
    private static void loadData(HashMap<String, Object> result, Bundle src, String path)
    {
        Set<String> keys = src.keySet();
        for (String key : keys)
        {
            String name = path + "/" + key;
            Object value = src.get(key);
            if (value instanceof Bundle)
                loadData(result, (Bundle) value, name);
            else
            {
                if (key.equals("value"))
                    name = path;

                result.put(name.substring(1), value);
            }
        }
    }

    /**
     * Returns true at once if already loaded, without checking the password. Otherwise it decodes
     * the existing file, or creates a new empty SecureData when there is none. Non-IO exceptions
     * leave mData null and result false.
     */
    private Bundle load(String password)
    {
        Bundle res = new Bundle();
        res.putBoolean(RESULT_RESULT, false);
        if (mData != null)
            res.putBoolean(RESULT_RESULT, true);
        else
        {
            File storageFile = new File(getContext().getFilesDir().getAbsolutePath(), STORAGE_FILE_NAME);

            InputStream inp = null;
            try
            {
                if (storageFile.exists())
                {
                    inp = getContext().openFileInput(STORAGE_FILE_NAME);
                    int version = inp.read();
                    if (version != STORAGE_FILE_VERSION)
                        throw new IOException("Unexpected file version: " + version);

                    mData = new SecureData(inp, password);
                } else
                    mData = new SecureData(password);
                res.putBoolean(RESULT_RESULT, true);
            } catch (IOException e)
            {
                e.printStackTrace();
                if (storageFile.exists())
                {
                    //noinspection ResultOfMethodCallIgnored
                    storageFile.delete();
                    // After the unreadable file is deleted, the recursive call takes the no-file
                    // branch, so the old contents are discarded and a fresh empty store is created
                    // with this password.
                    return load(password);
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                try
                {
                    if (inp != null)
                        inp.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                    if (storageFile.exists())
                    {
                        //noinspection ResultOfMethodCallIgnored
                        storageFile.delete();
                        // A close failure is handled like a read failure: the file is deleted and
                        // loading restarts, replacing any mData decoded just before.
                        return load(password);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        return res;
    }

    /**
     * Each standard ContentProvider entry point throws, so all access must go through call().
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}

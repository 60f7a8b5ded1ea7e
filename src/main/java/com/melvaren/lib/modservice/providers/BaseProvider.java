/*
 * Wraps each query, insert, update and delete in the current user session's lock, then passes the
 * call to a protected overload that receives that session's ServiceManager. Queries take the read
 * lock, and the three writing calls take the write lock. The public entry points are final, so
 * every call from outside goes through this locking, and subclasses override only matchCode and
 * the overloads. When there is no session, the overload is not called and the default result, null
 * or 0, is returned.
 */
package com.melvaren.lib.modservice.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.UserManager;

/**
 * 内容提供者基类
 */
public class BaseProvider implements UriHandler {

    /**
     * Subclasses use this to reach the ContentResolver for change notifications and cursor
     * notification URIs.
     */
    protected Context context;
    /**
     * Read once from the context at construction; subclasses pass it to the ProviderUris builders.
     */
    protected String packageName;

    public BaseProvider(Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
    }

    /**
     * 获取当前用户身份代理
     *
     * @return 返回用户身份代理，可能为空
     */
    protected AbstractSession getUserAgent() {
        // Looks the session up on every call instead of caching it, so a user switch takes effect
        // on the next request.
        return UserManager.getInstance(context)
                .getCurrentUser();
    }

    /**
     * Default of -1, the same value as UriMatcher.NO_MATCH, for handlers that register no paths.
     */
    @Override
    public int matchCode(Uri uri) {
        return -1;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The session is fetched once for locking and again for the manager. Unlocking uses the
        // first object, so the unlock always pairs with the lock that was taken, and the finally
        // block releases it even if the subclass throws.
        AbstractSession agentForLock = getUserAgent();
        if (agentForLock != null) {
            agentForLock.lockRead();
        }

        Cursor cursor = null;
        try {
            AbstractSession agent = getUserAgent();
            if (agent != null) {
                // The manager may be null; each subclass overload checks for that itself.
                ServiceManager manager = agent.getManager();
                cursor = query(manager, uri, projection, selection, selectionArgs, sortOrder);
            }
        } finally {
            if (agentForLock != null) {
                agentForLock.unlockRead();
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        // Writes take the write lock rather than the read lock used by query; otherwise the
        // pattern is the same.
        AbstractSession agentForLock = getUserAgent();
        if (agentForLock != null) {
            agentForLock.lockWrite();
        }

        Uri newUri = null;
        try {
            AbstractSession agent = getUserAgent();
            if (agent != null) {
                ServiceManager manager = agent.getManager();
                newUri = insert(manager, uri, values);
            }
        } finally {
            if (agentForLock != null) {
                agentForLock.unlockWrite();
            }
        }

        return newUri;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        AbstractSession agentForLock = getUserAgent();
        if (agentForLock != null) {
            agentForLock.lockWrite();
        }

        int updatedCount = 0;

        try {
            AbstractSession agent = getUserAgent();
            if (agent != null) {
                ServiceManager manager = agent.getManager();
                updatedCount = update(manager, uri, values, selection, selectionArgs);
            }
        } finally {
            if (agentForLock != null) {
                agentForLock.unlockWrite();
            }
        }

        return updatedCount;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        AbstractSession agentForLock = getUserAgent();
        if (agentForLock != null) {
            agentForLock.lockWrite();
        }

        int removedCount = 0;

        try {
            AbstractSession agent = getUserAgent();
            if (agent != null) {
                ServiceManager manager = agent.getManager();
                removedCount = delete(manager, uri, selection, selectionArgs);
            }
        } finally {
            if (agentForLock != null) {
                agentForLock.unlockWrite();
            }
        }

        return removedCount;
    }

    /**
     * The hooks below run with the lock held and may receive a null manager. Their defaults return
     * null or 0, which the public methods pass back unchanged.
     */
    protected Cursor query(ServiceManager manager, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    protected Uri insert(ServiceManager manager, Uri uri, ContentValues values) {
        return null;
    }

    protected int update(ServiceManager manager, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    protected int delete(ServiceManager manager, Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

}

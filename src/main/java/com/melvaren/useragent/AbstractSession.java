/*
 * Base type for a session: subclasses supply the ServiceManager, the account books and close. The
 * base class adds read and write locking on a single lock shared by every session, which other
 * code takes around reads and writes of book data.
 */
package com.melvaren.useragent;

import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.AccountBooksInfo;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Description: 会话抽象类
 */
public abstract class AbstractSession {

    /**
     * The lock is static, so all sessions of every subclass share it. A write lock taken on one
     * session blocks reads on any other session.
     */
    private static final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();

    public void lockRead() {
        readWriteLock.readLock().lock();
    }

    public void unlockRead() {
        readWriteLock.readLock().unlock();
    }

    public void lockWrite() {
        readWriteLock.writeLock().lock();
    }

    public void unlockWrite() {
        readWriteLock.writeLock().unlock();
    }

    public int getVersion() {
        int version = -1;

        try {
            // clearAll runs under the write lock. The result is -1 when there is no
            // ServiceManager.
            lockWrite();
            ServiceManager serviceManager = getManager();
            if (serviceManager != null) {
                version = serviceManager.clearAll();
            }

        } finally {
            unlockWrite();
        }

        return version;
    }

    public abstract ServiceManager getManager();

    public abstract AccountBooksInfo[] getAccountBooks();

    public abstract boolean close();

}

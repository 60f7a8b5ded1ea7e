/*
 * Session over a single default book. The constructor copies the default book data into the
 * default book path, then opens a ServiceManager on that path. This session has no account books,
 * and close reports success when ServiceManager.close returns 0.
 */
package com.melvaren.useragent;

import android.content.Context;

import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.useragent.helper.StoragePaths;
import com.melvaren.useragent.storage.FileCopier;

import java.io.File;

/**
 * Description:旧版本session
 */
@Deprecated
public class LegacySession extends AbstractSession {

    private ServiceManager serviceManager;
    private StoragePaths config = null;

    public LegacySession(Context context, StoragePaths config) {
        this.config = config;
        // 复制默认账本数据
        FileCopier.copy(context, new File(this.config.getDefaultBookPath()));
        // The book is opened after the copy, so it opens on the copied default data.
        serviceManager = ServiceManager.open(this.config.getDefaultBookPath());
    }

    @Override
    public ServiceManager getManager() {
        return serviceManager;
    }

    @Override
    public AccountBooksInfo[] getAccountBooks() {
        return new AccountBooksInfo[0];
    }

    @Override
    public boolean close() {
        return serviceManager.close() == 0;
    }

}

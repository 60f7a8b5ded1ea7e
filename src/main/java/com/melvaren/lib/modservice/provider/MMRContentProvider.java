/*
 * Routes each content request for this package's provider authority to one of a set of URI
 * handlers, and sends change notifications after writes. onCreate builds one HandlerRegistry and
 * registers every handler with the authority derived from the package name. The registry is kept
 * in static fields, so all instances in the process share it. query, getType, insert, delete and
 * update each ask the registry for the handler matching the uri and forward the call to it; when
 * none matches they return null or 0. Insert notifies observers on the uri the handler returns,
 * while delete and update notify on the request uri.
 */
package com.melvaren.lib.modservice.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.melvaren.lib.modservice.providers.AccountProvider;
import com.melvaren.lib.modservice.providers.AnalysisHandler;
import com.melvaren.lib.modservice.providers.BookInfoProvider;
import com.melvaren.lib.modservice.providers.CalculateProvider;
import com.melvaren.lib.modservice.providers.CardDiscountProvider;
import com.melvaren.lib.modservice.providers.CategoryHandler;
import com.melvaren.lib.modservice.providers.ContactsHandler;
import com.melvaren.lib.modservice.providers.CounterPartyHandler;
import com.melvaren.lib.modservice.providers.HandlerRegistry;
import com.melvaren.lib.modservice.providers.InventoryHandler;
import com.melvaren.lib.modservice.providers.ManifestProvider;
import com.melvaren.lib.modservice.providers.MemberProvider;
import com.melvaren.lib.modservice.providers.RoleProvider;
import com.melvaren.lib.modservice.providers.SkuTypeProvider;
import com.melvaren.lib.modservice.providers.SkuValueHandler;
import com.melvaren.lib.modservice.providers.SkuValueProvider;
import com.melvaren.lib.modservice.providers.UnitProvider;
import com.melvaren.lib.modservice.providers.UriHandler;
import com.melvaren.lib.modservice.providers.UserInfoProvider;
import com.melvaren.lib.modservice.providers.WarehouseProvider;

public class MMRContentProvider extends ContentProvider {

    /**
     * Static, so the handlers built by the first onCreate in the process are reused by any later
     * instance; every request method dereferences it, so onCreate must have run before the first
     * request.
     */
    private static HandlerRegistry uriRouter;

    /**
     * Package name saved by the first onCreate; together with a non-null uriRouter it marks that
     * registration is already done.
     */
    private static String packageAuthority;

    @Override
    public boolean onCreate() {
        // Rebuilds only when either static is missing, so a second provider instance keeps the
        // handlers already registered.
        if (TextUtils.isEmpty(packageAuthority) || uriRouter == null) {
            packageAuthority = getContext().getPackageName();
            // For a package named com.example.shop this gives com.example.shop.provider.MMR, the
            // same authority ProviderUris puts into every uri it builds.
            String authority = ProviderUris.authorityOf(packageAuthority);

            uriRouter = new HandlerRegistry();
            uriRouter.addHandler(new CalculateProvider(getContext(), authority));
            uriRouter.addHandler(new UnitProvider(getContext(), authority));
            uriRouter.addHandler(new SkuValueHandler(getContext(), authority));
            uriRouter.addHandler(new CategoryHandler(getContext(), authority));
            uriRouter.addHandler(new InventoryHandler(getContext(), authority));
            uriRouter.addHandler(new ManifestProvider(getContext(), authority));
            uriRouter.addHandler(new UserInfoProvider(getContext(), authority));
            uriRouter.addHandler(new AnalysisHandler(getContext(), authority));
            uriRouter.addHandler(new BookInfoProvider(getContext(), authority));
            uriRouter.addHandler(new MemberProvider(getContext(), authority));
            uriRouter.addHandler(new RoleProvider(getContext(), authority));
            uriRouter.addHandler(new SkuTypeProvider(getContext(), authority));
            uriRouter.addHandler(new SkuValueProvider(getContext(), authority));
            uriRouter.addHandler(new CounterPartyHandler(getContext(), authority));
            uriRouter.addHandler(new ContactsHandler(getContext(), authority));
            uriRouter.addHandler(new AccountProvider(getContext(), authority));
            uriRouter.addHandler(new CardDiscountProvider(getContext(), authority));
            uriRouter.addHandler(new WarehouseProvider(getContext(), authority));
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        UriHandler uriHandler = uriRouter.findHandler(uri);
        return uriHandler != null ? uriHandler.query(uri, projection, selection, selectionArgs, sortOrder) : null;
    }

    @Override
    public String getType(Uri uri) {
        UriHandler uriHandler = uriRouter.findHandler(uri);
        return uriHandler != null ? uriHandler.getType(uri) : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        UriHandler uriHandler = uriRouter.findHandler(uri);
        Uri result = uriHandler != null ? uriHandler.insert(uri, values) : null;

        // A null result means no handler matched or the handler returned no uri, so no observer is
        // woken.
        if (result != null) {
            getContext().getContentResolver().notifyChange(result, null);
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        UriHandler uriHandler = uriRouter.findHandler(uri);
        int result = uriHandler != null ? uriHandler.delete(uri, selection, selectionArgs) : 0;

        // Sent on the request uri even when no handler matched or no rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        UriHandler uriHandler = uriRouter.findHandler(uri);
        int result = uriHandler != null ? uriHandler.update(uri, values, selection, selectionArgs) : 0;

        // As in delete, observers of the request uri are notified whatever the row count.
        getContext().getContentResolver().notifyChange(uri, null);

        return result;
    }

}

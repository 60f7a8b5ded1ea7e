package com.melvaren.lib.modservice.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.melvaren.lib.modservice.converter.UriQueryParser;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ProviderUris {

    /**
     * description：根据包名获取provider的authority
     *
     * @param packageAuthority 包名
     * @return 返回provider
     */
    public static String authorityOf(String packageAuthority) {
        // Plain concatenation with no check, so a null package name yields the text
        // null.provider.MMR.
        return packageAuthority + ".provider.MMR";
    }


    /**
     * The nested classes that implement BaseColumns also expose its _ID and _COUNT column name
     * constants.
     */
    public static final class ManifestUris implements BaseColumns {

        /**
         * Collection uri for manifests; notifyAllChanged notifies on this one, so observers
         * registered here hear bulk changes.
         */
        public static Uri manifestsUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/manifests");
        }

        public static Uri manifestDirUri(String packageAuthority) {
            // Singular /manifest/ base ending in a slash, while the collection above is the plural
            // /manifests with no slash.
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/manifest/");
        }

        public static Uri apManifestsUri(String packageAuthority) {
            // The ap and ar forms sit under /manifests/ and end with a slash, unlike the
            // collection uri; they differ only in the ap or ar segment.
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/manifests/ap/");
        }

        public static Uri arManifestsUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/manifests/ar/");
        }

        public static Uri allCardManifestUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/manifest/allCardManifest");
        }

        public static Uri cardBalanceUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/manifest/cardBalance");
        }

        public static Uri countManifestsUri(String packageAuthority){
            // countManifests and countManifest differ only by the plural; both end with a slash,
            // while sibling paths under /manifest/ such as cardBalance do not.
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/manifest/countManifests/");
        }

        public static Uri countManifestUri(String packageAuthority){
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/manifest/countManifest/");
        }

        public static Uri extraIncomeExpenseUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/manifest/extraIncomeExpense");
        }

        public static Uri accountTransactionUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/manifest/accountTransaction");
        }
    }


    public static final class InventoryUris implements BaseColumns {

        public static Uri inventoryUri(String packageAuthority) {
            // Single inventory uri with no item form; it is also one of the uris notifyAllChanged
            // notifies.
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/inventory");
        }
    }

    public static final class CategoryUris implements BaseColumns {

        public static Uri categoriesUri(String packageAuthority) {
            // notifyAllChanged uses this form, without the trailing slash, for category observers;
            // categoriesDirUri is the same path with one.
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/categories");
        }

        public static Uri categoriesDirUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/categories/");
        }

        /**
         * A category's uuid appended after "uuid/" becomes the last path segment.
         */
        public static Uri categoryByUuidUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/categories/uuid/");
        }
    }

    public static final class ProductUris implements BaseColumns {

        public static Uri productsUri(String packageAuthority) {
            // The form without the slash is the one notifyAllChanged notifies for products.
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/products");
        }

        public static Uri productsDirUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/products/");
        }

        public static Uri productByUuidUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/products/uuid/");
        }

        public static Uri skusUri(String packageAuthority) {
            // skus and secondaryUnit are top-level paths rather than children of /products, though
            // they are grouped with the product uris.
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/skus");
        }

        public static Uri secondaryUnitUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/secondaryUnit");
        }

    }

    public static final class WarehouseUris implements BaseColumns {

        public static Uri warehousesUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/warehouses");
        }

        public static Uri warehouseByIdUri(String packageAuthority) {
            // Singular /warehouse/id/ base for lookup by id, beside the plural /warehouses
            // collection.
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/warehouse/id/");
        }
    }

    public static final class ContactUris implements BaseColumns {

        public static Uri contactsUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/contacts");
        }

        public static Uri contactsRootUri(String packageAuthority) {
            // Root uri of the authority with no path; it is the same uri as
            // CalculateUris.calculateRootUri.
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/");
        }

        public static Uri contactByUuidUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/contacts/uuid/");
        }


    }

    public static final class UnitUris implements BaseColumns {

        public static Uri unitsUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/units");
        }

        public static Uri unitsDirUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/units/");
        }

        /**
         * A unit's uuid appended after "uuid/" becomes the last path segment.
         */
        public static Uri unitByUuidUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/units/uuid/");
        }

    }


    /**
     * Unlike most groups here, this one does not implement BaseColumns.
     */
    public static final class CalculateUris {

        public static Uri manageInfoUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/calculate/manageInfo");
        }


        public static Uri calculateRootUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/");
        }

        /**
         * Column names of the sales report cursor, 14 entries: amount, category and product groups
         * followed by totalAmount. A cursor built with these columns has them at indexes 0 to 13
         * in this order.
         */
        public static final String[] salesColumns = new String[]{
                "mountRecordCount",
                "amountDate",
                "amountCash",
                "categoryRecordCount",
                "categoryName",
                "categoryNum",
                "categoryCash",
                "productRecordCount",
                "productName",
                "productNum",
                "productCash",
                "productUnitName",
                "productUnitDigits",
                "totalAmount"
        };

        /**
         * This shares the amount, category and product names with salesColumns. It drops
         * categoryNum, productNum, productUnitName and productUnitDigits, and adds the Profit and
         * ProfitRate columns; the report-wide totals are totalProfit and totalProfitRate.
         */
        public static final String[] profitColumns = new String[]{
                "mountRecordCount",
                "amountDate",
                "amountCash",
                "amountProfit",
                "amountProfitRate",
                "categoryRecordCount",
                "categoryName",
                "categoryCash",
                "categoryProfit",
                "categoryProfitRate",
                "productRecordCount",
                "productName",
                "productCash",
                "productProfit",
                "productProfitRate",
                "totalProfit",
                "totalProfitRate"
        };

        /**
         * Parses each query parameter value into a long with Long.parseLong; if the parser returns
         * start to "100" and end to "200", the map holds start to 100 and end to 200. A null,
         * empty or non-numeric value, or one outside the long range, throws NumberFormatException.
         * That is printed and ends the loop, so only keys visited before it are returned. HashMap
         * key order is unspecified, so which keys those are cannot be relied on. If the parser
         * returns no pairs, the map is empty.
         */
        public static Map<String, Long> toLongMap(Uri uri) {

            Map<String, Long> result = new HashMap<>();

            Map<String, String> mapParams = UriQueryParser.parseQuery(uri);
            Set<String> keySet = mapParams.keySet();
            for (String key : keySet) {
                String value = mapParams.get(key);
                long valLong = 0;
                try {
                    valLong = Long.parseLong(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    break;
                }
                result.put(key, valLong);
            }
            return result;
        }
    }

    public static final class AnalysisUris implements BaseColumns {

        public static Uri analysisUri(String packageAuthority) {
            // Analysis has only this one uri, with no item or slash form.
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/analysis");
        }
    }

    /**
     * 欠款路径常量
     */
    public static final class CounterPartyUris {

        /**
         * 应收和应付合计: both lists in one row.
         */
        public static Uri counterPartiesUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/counterParties");
        }

        public static Uri counterPartyArUri(String packageAuthority) {
            // Receivable and payable counterparties each have their own top-level path beside the
            // combined /counterParties.
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/counterPartyAR");
        }

        public static Uri counterPartyApUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/counterPartyAP");
        }

    }

    public static final class UserInfoUris {

        public static Uri userInfoUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/userInfo");
        }

        /**
         * Nested in UserInfoUris, yet its path /accountBookInfo is a top-level segment, not under
         * /userInfo.
         */
        public static final class AccountBookInfoUris {

            public static Uri accountBookInfoUri(String packageAuthority) {
                return Uri.parse("content://" + authorityOf(packageAuthority) + "/accountBookInfo");
            }
        }
    }

    public static final class BookInfoUris {

        public static Uri bookInfoUri(String packageAuthority) {
            // This bookInfo uri is the one notifyAllChanged notifies.
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/bookInfo");
        }
    }

    public static final class BookMemberUris implements BaseColumns {

        public static Uri bookMembersUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/bookMembers");
        }

        /**
         * /cashRegisters is a top-level path, grouped here with the book member uris.
         */
        public static Uri cashRegistersUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/cashRegisters");
        }

        public static Uri bookMembersDirUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/bookMembers/");
        }

        public static Uri bookMemberByUserIdUri(String packageAuthority) {
            // Base for member lookup by user id; the id is appended as the last segment.
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/bookMembers/userId/");
        }
    }

    public static final class RoleUris implements BaseColumns {

        public static Uri rolesDirUri(String packageAuthority) {
            // Roles have only slash-ended forms here, a directory base and a uuid base, and no
            // collection uri without the slash.
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/roles/");
        }

        public static Uri roleByUuidUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/roles/uuid/");
        }

    }

    public static final class SkuTypeUris implements BaseColumns {

        public static Uri skuTypesUri(String packageAuthority) {
            // Same pairing as the other groups: the plain collection path and the same path with a
            // trailing slash.
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/skuTypes");
        }

        public static Uri skuTypesDirUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/skuTypes/");
        }

    }

    public static final class SkuValueUris implements BaseColumns {

        public static Uri skuValuesUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/skuValues");
        }

        public static Uri skuValuesDirUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/skuValues/");
        }

        public static Uri typeSkuValuesUri(String packageAuthority) {
            // Bases for sku values filtered by a type uuid or by a product sku uuid, each appended
            // as the last segment.
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/skuValues/typeUUID/");
        }

        public static Uri productSkuValuesUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/skuValues/productSKUUUID/");
        }
    }

    public static final class AccountUris implements BaseColumns {

        public static Uri accountUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/account");
        }

        public static Uri extraIncomeUri(String packageAuthority) {
            // Income and expense paths are children of /account.
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/account/extraIncome");
        }

        public static Uri extraExpenseUri(String packageAuthority) {
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/account/extraExpense");
        }

    }

    public static final class CardDiscountUris implements BaseColumns {

        public static Uri cardDiscountUri(String packageAuthority) {
            // Single uri for card discounts with no item form.
            return Uri.parse("content://" + authorityOf(packageAuthority) + "/cardDiscount");
        }

    }

    /**
     * Notifies nine collection uris for the calling context's package: manifests, inventory,
     * categories, products, units, contacts, book members, book info and warehouses. Calculation,
     * analysis, counterparty, role, sku, account and card discount uris are not notified. The null
     * observer argument means no observer is excluded.
     */
    public static void notifyAllChanged(Context context) {
        // Matches the authority the provider builds only when the caller runs in the same package,
        // since both derive it from getPackageName.
        String packageAuthority = context.getPackageName();
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.notifyChange(ManifestUris.manifestsUri(packageAuthority), null);
        contentResolver.notifyChange(InventoryUris.inventoryUri(packageAuthority), null);
        contentResolver.notifyChange(CategoryUris.categoriesUri(packageAuthority), null);
        contentResolver.notifyChange(ProductUris.productsUri(packageAuthority), null);
        contentResolver.notifyChange(UnitUris.unitsUri(packageAuthority), null);
        contentResolver.notifyChange(ContactUris.contactsUri(packageAuthority), null);
        contentResolver.notifyChange(BookMemberUris.bookMembersUri(packageAuthority), null);
        contentResolver.notifyChange(BookInfoUris.bookInfoUri(packageAuthority), null);
        contentResolver.notifyChange(WarehouseUris.warehousesUri(packageAuthority), null);
    }
}

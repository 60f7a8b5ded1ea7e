/*
 * Connects a product-choosing screen to a ManifestOperateService. The screen's three loaders
 * (products, categories and book info) feed tryRefresh, which groups visible products by category
 * into groupedItems and then attaches warehouse stock from inventoryMap. Search, barcode lookup,
 * SKU selection and price entry turn products into ManifestTransaction objects through the service
 * and add them to it. Intents whose actions getPermissions lists drive refreshManifest or
 * refreshView, which recompute per-item tallies and totals. inventoryMap is shared by the
 * inventory loader, InventoryLoadTask and the stock checks. attachService must run before any
 * method that uses manifestService, and release clears the view, cancels tasks and destroys
 * loaders.
 */
package com.melvaren.app.manifest;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.bean.ManifestEntry;
import com.melvaren.app.bean.SkuBean;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ProductEditPresenter;
import com.melvaren.app.util.NumberFormatUtils;
import com.melvaren.app.util.RegexValidators;
import com.melvaren.app.view.ProductChooseView;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modcore.model.CountingTransaction;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest.ManifestTransaction;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>描 述：收入/支出物品管理器</p>
 * <p>功 能：连接界面与服务</p>
 */
public class ManifestGoodsPresenter extends BasePresenter implements
		LoaderManager.LoaderCallbacks<Cursor>, ProductEditPresenter {

	private ProductChooseView view;

	private ManifestOperateService manifestService;

	private List<Product> products;
	private List<Category> categories;

	private boolean productsLoaded;
	private boolean categoriesLoaded;
	private boolean bookInfoLoaded;

	/**
	 * Keyed by makeGroupKey and read in insertion order for display; tryRefresh clears it,
	 * rebuilds it and then moves the groups that match a category.
	 */
	LinkedHashMap<String, ArrayList<ChooseProductItem>> groupedItems = new LinkedHashMap<>();

	/**
	 * Product uuid, then unit uuid, to the InventoryDetail for that unit; loader 102 replaces its
	 * contents and InventoryLoadTask adds single entries.
	 */
	private Map<String,HashMap<String, InventoryDetail>> inventoryMap = new HashMap<>();

	private InventoryLoadTask inventoryTask;

	private ItemLoadTask itemTask;

	/**
	 * Used to post view updates so they run in a later message instead of inside the current
	 * loader callback.
	 */
	private Handler handler = new Handler();

	/**
	 * 账簿信息是否允许负库存( 支出单据开单时库存 < 出库数量 )的标志
	 */
	private boolean enableNegativeInventory = true;


	public ManifestGoodsPresenter(ProductChooseView view) {
		super(view);
		this.view = view;
	}

	private static String makeGroupKey(String groupName, String categoryUuid) {
		// For example, name "Drinks" and uuid "c1" give "Drinks|c1".
		return String.format("%s|%s", groupName, categoryUuid);
	}

	@Override
	public void attachService(ManifestOperateService service) {
		manifestService = service;
		// Refreshes at once so the view shows the record as soon as the service arrives.
		refreshManifest();
	}

	private void refreshManifest() {
		if (view == null || manifestService == null) {
			return;
		}

		int type = manifestService.getManifestType();
		String code = manifestService.getManifestId();
		// The long literal makes the product a long, so 1,500,000,000 s becomes 1,500,000,000,000
		// ms without int overflow.
		long date = manifestService.getManifestDate() * 1000L; // convert Second to MS
		String description = manifestService.getManifestDescription();
		long targetWarehouseId = manifestService.getTargetWarehouseId();
		view.showRecord(type, code, date, description, targetWarehouseId);

		double total = manifestService.getTotalAmount();
		double discount = manifestService.getTotalDiscount();
		view.showAmounts(total, discount);

		int count = manifestService.getTransactionCount();
		view.showCount(count);

		List<ManifestTransaction> transactions = manifestService.getTransactions();
		view.showTransactions(type, transactions);
	}

	/**
	 * 加载商品、分类及账簿信息
	 */
	@Override
	public void hideProgress() {
		// Each of these loaders calls tryRefresh when it finishes, and tryRefresh waits until all
		// three flags are set, so their finishing order does not matter; inventory loader 102 is
		// started later by tryRefresh.
		loaderManager.initLoader(103, null, this);
		loaderManager.initLoader(105, null, this);
		loaderManager.initLoader(104, null, this);
	}

	/**
	 * 显示商品 搜索
	 *
	 * @param keyword 关键字
	 */
	@Override
	public void showMessage(String keyword) {
		if (view == null) {
			return;
		}

		// With no keyword, every grouped item is shown, flattened in group order.
		if (TextUtils.isEmpty(keyword)) {
			List<ChooseProductItem> products = new ArrayList<>();
			for (List<ChooseProductItem> list : groupedItems.values()) {
				products.addAll(list);
			}
			view.showItems(products);
		} else {
			ArrayList<ChooseProductItem> chosenList = searchItems(keyword);
			view.showItems(chosenList);
		}
	}

	/**
	 * sku 选择后的回调
	 *
	 * @param product 选择结束的商品
	 * @param skuMap 所选的 sku
	 */
	@Override
	public void updateSkus(Product product, HashMap<String, List<SKUValue>> skuMap) {
		// Needs an attached service; this and later calls dereference it without a null check.
		int manifestType = manifestService.getManifestType();

		List<ManifestTransaction> transactions = manifestService.buildTransactions(product, skuMap);
		InventoryDetail inventory = null;
		List<ManifestEntry> entryList = new ArrayList<>();
		// Without an SKU selection, each transaction is paired with the product's stock in its
		// base unit, formatted with unitDigit; missing inventory is formatted from 0.0.
		if (skuMap == null || skuMap.isEmpty()) {
			for (ManifestTransaction transaction : transactions) {
				double amount = 0.0;
				inventory = getInventory(product.getUuid(), product.getUnitUUID());
				if (inventory != null) {
					amount = inventory.currentTotalCount;
				}
				String transactionHash = NumberFormatUtils.formatDecimals(amount, product.unitDigit);
				entryList.add(new ManifestEntry(transaction, transactionHash));
			}
		} else {
			// A blank InventoryDetail stands in when nothing is cached, so buildInventoryMap
			// always gets an object.
			inventory = getInventory(product.getUuid(), product.getUnitUUID());
			if (inventory == null) {
				inventory = new InventoryDetail();
			}
			Map<String, String> transactionInvMap = manifestService.buildInventoryMap(inventory, transactions);
			Map<String, Double> productPriceMap = manifestService.buildProductPriceMap(product);
			for (ManifestTransaction transaction : transactions) {
				// The formatted transaction is the key into both maps; a key absent from
				// transactionInvMap gives a null stock text, and the price is only replaced when
				// the price map has the key.
				String transactionHash = manifestService.formatTransaction(transaction);
				String skuInventory = transactionInvMap.get(transactionHash);
				if (productPriceMap.containsKey(transactionHash)) {
					transaction.setProductPrice(productPriceMap.get(transactionHash));
				}
				entryList.add(new ManifestEntry(transaction, skuInventory));
			}
		}

		// Type 8 hands the view the product, SKU map and inventory; every other type gets the
		// built entry list.
		if (8 == manifestType) {
			view.showProductWithSkus(product, skuMap, inventory);
		} else {
			view.showGroups(entryList, manifestType);
		}
	}

	@Override
	public void updatePrice(Product product, double productCount, double discount, double price) {
		List<ManifestTransaction> transactions = manifestService.buildTransactions(product, null);
		// Only the first built transaction is used; its count, discount and price are overwritten
		// before it is added.
		if (transactions == null || transactions.size() == 0) {
			return;
		}
		transactions.get(0).setProductCount(productCount);
		transactions.get(0).setProductDiscount(discount);
		transactions.get(0).setProductPrice(price);
		manifestService.addTransaction(transactions.get(0));
	}

	/**
	 * 扫描商品后的处理逻辑
	 *
	 * @param barcode 条码
	 */
	@Override
	public void showError(String barcode) {
		// Walks groups in order and stops at the first match; within a product, its ProductItem
		// barcodes are checked before the product barcode, and matching ignores case.
		List<ChooseProductItem> items = new ArrayList<>();
		boolean addDirectly = false; // 是否直接添加

		for (ArrayList<ChooseProductItem> groups : groupedItems.values()) {
			for (ChooseProductItem chosenProduct : groups) {
				SkuBean skuBean = chosenProduct.sku;
				boolean isSkuHidden = chosenProduct.product.isSKUHidden;
				boolean isMultiUnitEnable = chosenProduct.product.isMultiUnitEnable;
				ProductItem[] productItems = chosenProduct.product.productItems;
				if (productItems.length > 0) {
					for (ProductItem item : productItems) {
						if (TextUtils.isEmpty(item.itemBarCode)
								|| !item.itemBarCode.equalsIgnoreCase(barcode)) {
							continue;
						}

						// Works on a clone so the grouped item keeps its own price and unit; the
						// item's price always applies, and with multiple units so do its unit and
						// that unit's last purchase price, or 0.0 when the map lacks that unit.
						Product newProduct = chosenProduct.product.clone();
						HashMap<String, Double> priceMap = chosenProduct.product.lastPurchasePriceMap;
						newProduct.sellPrice = item.itemPrice;

						if (isMultiUnitEnable) {
							newProduct.unitUUID = item.unitUUID;
							newProduct.unit = item.unitName;
							newProduct.unitDigit = item.unitDigits;
							if (priceMap.containsKey(item.unitUUID)) {
								newProduct.lastPurchasePrice = priceMap.get(item.unitUUID).doubleValue();
							} else {
								newProduct.lastPurchasePrice = 0.0;
							}
						}

						SkuBean sku = new SkuBean();
						// Builds the SKU for this item from its SKU value uuids, keeping only
						// values whose type and value are both found; nothing is added when SKUs
						// are hidden or the product has none.
						if (!isSkuHidden && !SkuBean.isEmpty(skuBean)) {
							for (String skuUuid : item.skuUUIDs) {
								List<SKUValue> values = new ArrayList<>();
								String typeUuid = skuBean.findTypeUuidByValue(skuUuid);
								SKUValue value = skuBean.findValueByUuid(skuUuid);
								if (!TextUtils.isEmpty(typeUuid) && value != null) {
									sku.putValues(typeUuid, values);
									values.add(value);
								}
							}
						}

						ChooseProductItem productItem = new ChooseProductItem(newProduct);
						productItem.sku = sku;

						items.add(productItem);
						// A ProductItem barcode match is always added directly, since the unit and
						// SKU come from the item.
						addDirectly = true;
						break;
					}
				}

				// Stops scanning further products of this group once an item barcode matched.
				if (items.size() > 0) {
					break;
				}

				if (!TextUtils.isEmpty(chosenProduct.product.getProductBarCode()) &&
						chosenProduct.product.getProductBarCode().equalsIgnoreCase(barcode)) {
					// A product-barcode match is added directly only when no SKU choice is needed;
					// otherwise showItem below lets the user pick. Here the grouped item itself is
					// used, not a copy.
					if (isSkuHidden || SkuBean.isEmpty(skuBean)) {
						addDirectly = true;
					}
					items.add(chosenProduct);
					break;
				}
			}

			if (items.size() > 0) {
				break;
			}
		}

		// Every add is followed by a break, so the list holds one match or none; none reaches
		// addItem(null).
		if (items.size() == 1) {
			if (view != null) {
				ChooseProductItem item = items.get(0);

				// 在前端展示
				view.addItem(item);
				
				if (addDirectly) {
					int manifestType = manifestService.getManifestType();
					// Type 8 only shows the scanned item and builds no transaction.
					if (8 != manifestType) {
						HashMap<String, List<SKUValue>> skuMap = item.sku != null ? item.sku.getGroups() : null;
						List<ManifestTransaction> transactions = manifestService.buildTransactions(item.product, skuMap);
						if (transactions == null || transactions.size() == 0) {
							return;
						}
						double count = transactions.get(0).getProductCount();
						// Adds one to the count the service returned, so a count of 2 becomes 3.
						transactions.get(0).setProductCount(count + 1);
						// Only type 1 checks stock, and only when the book disallows negative
						// inventory; an insufficient stock shows categories with null instead of
						// adding.
						if (1 == manifestType
								&& !enableNegativeInventory && !isStockSufficient(transactions.get(0))) {
							// 库存不足且不允许负库存
							view.showCategories(null);
						} else {
							manifestService.addTransaction(transactions.get(0));
						}
					}
				} else {
					view.showItem(item);
				}
			}
		} else {
			if (view != null) {
				view.addItem((ChooseProductItem)null);
			}
		}
	}

	/**
	 * 替换单据中的商品列表并刷新界面
	 *
	 * @param list 商品及其数量列表
	 */
	@Override
	public void showTransactions(List<ManifestTransaction> list) {
		// Replaces the whole list and refreshes directly rather than waiting for an intent.
		manifestService.setTransactions(list);

		refreshView();
	}

	private boolean isStockSufficient(ManifestTransaction transaction) {
		double count = transaction.getProductCount();
		InventoryDetail detail = getInventory(transaction.getProductUUID(), transaction.getProductUnitUUID());
		double inventory = detail != null ? detail.currentTotalCount : 0;
		// Missing inventory counts as 0, so count 3 against stock 2.5 fails, while count 0 always
		// passes, even when stock is negative.
		return count == 0 || !(count > inventory);
	}

	/**
	 * 从单据中移除该商品
	 *
	 * @param transaction 商品及其数量
	 */
	@Override
	public void showTransaction(ManifestTransaction transaction) {
		manifestService.removeTransaction(transaction);
	}

	/**
	 * 设置单据号
	 *
	 * @param code 单据号
	 */
	@Override
	public void showWarning(String code) {
		manifestService.setManifestCode(code);
	}

	@Override
	public void showChosenProducts(List<ChooseProductItem> items) {
		// Each call starts a new task; the field keeps only the latest, which is the one release
		// cancels.
		itemTask = new ItemLoadTask(items);
		itemTask.execute();
	}

	private void refreshView() {
		if (view == null || manifestService == null) {
			return;
		}

		int type = manifestService.getManifestType();
		List<ManifestTransaction> transactions = manifestService.getTransactions();
		List<CountingTransaction> countingTransactions = manifestService.getCountingTransactions();

		for (String groupKey : groupedItems.keySet()) {
			ArrayList<ChooseProductItem> productList = groupedItems.get(groupKey);
			for (ChooseProductItem product : productList) {
				String productUuid = product.product.uuid;
				// Type 8 rebuilds each item's transactionMap from counting transactions whose
				// product uuid matches ignoring case; one list collects all of them, and every
				// unit key points to that same list.
				if (8 == type) {
					HashMap<String, List<CountingTransaction>> transactionMap = product.transactionMap;
					transactionMap.clear();
					List<CountingTransaction> ctList = null;
					for (CountingTransaction transaction : countingTransactions) {
						String uuid = transaction.productUUID;
						String unitUuid = transaction.unitUUID;
						if (uuid.equalsIgnoreCase(productUuid)) {
							if (ctList == null) {
								ctList = new ArrayList<>();
							}
							ctList.add(transaction);
							transactionMap.put(unitUuid, ctList);
						}
					}
				} else if (6 == type) {
					HashMap<String, Double> pinyinMap = product.pinyinMap;
					pinyinMap.clear();
					for (ManifestTransaction transaction : transactions) {
						String uuid = transaction.getProductUUID();
						String unitUuid = transaction.getProductUnitUUID();
						if (uuid.equals(productUuid)) {
							double amount = transaction.getProductCount();
							if (pinyinMap.containsKey(unitUuid)) {
								amount += pinyinMap.get(unitUuid);
							}
							pinyinMap.put(unitUuid, amount);
						}
					}
				}
			}
		}

		view.showTransactions(type, transactions);

		double total = manifestService.getTotalAmount();
		double discount = manifestService.getTotalDiscount();
		view.showAmounts(total, discount);

		// Type 8 counts counting transactions; other types use the service's transaction count.
		int count = 8 == type ? countingTransactions.size() : manifestService.getTransactionCount();
		view.showCount(count);
	}

	/**
	 * 显示商品库存，缓存中没有时异步加载
	 */
	@Override
	public void showProduct(Product product) {
		if (view == null) {
			return;
		}

		InventoryDetail detail = getInventory(product.getUuid(), product.getUnitUUID());
		// A cached detail is only used when it has SKU inventories; otherwise the stock is loaded
		// asynchronously and shown when the load finishes.
		if (detail == null || detail.getSkuInventories().length == 0) {
			inventoryTask = new InventoryLoadTask(context, product);
			inventoryTask.execute();
		} else {
			view.showProduct(product, detail);
		}
	}

	/**
	 * 搜索商品
	 *
	 * @param query 用户输入的条件
	 * @return 搜索结果
	 */
	private ArrayList<ChooseProductItem> searchItems(String query) {
		ArrayList<ChooseProductItem> items = new ArrayList<>();

		Collection<ArrayList<ChooseProductItem>> categoryItemsList = groupedItems.values();

		// A letters-only query is matched against the pinyin name, and other queries against the
		// product name; barcode and merchant code are always checked, all by case-sensitive
		// substring.
		boolean isLetters = RegexValidators.isLetters(query);
		for (ArrayList<ChooseProductItem> categoryItems : categoryItemsList) {
			for (ChooseProductItem chosenProduct : categoryItems) {
				Product product = chosenProduct.product;
				String name = isLetters ? chosenProduct.getPinyinName() : product.getName();
				if (name.contains(query) || product.getProductBarCode().contains(query)
						|| product.getProductMerchantCode().contains(query)) {
					items.add(chosenProduct);
				}
			}
		}
		return items;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		// Inventory is filtered by the service's target warehouse, so this id needs an attached
		// service; unknown ids return null.
		if (id == 102) {
			String packageName = context.getPackageName();
			Uri uri = ProviderUris.InventoryUris.inventoryUri(packageName);
			String selection = "warehouseId = ?";
			String[] selectionArgs = { String.valueOf(manifestService.getTargetWarehouseId()) };
			loader = new CursorLoader(context, uri, null, selection, selectionArgs, null);
		} else if (id == 103) {
			String packageName = context.getPackageName();
			Uri uri = ProviderUris.ProductUris.productsUri(packageName);
			loader = new CursorLoader(context, uri, null, null, null, null);
		} else if (id == 105) {
			String packageName = context.getPackageName();
			Uri uri = ProviderUris.CategoryUris.categoriesUri(packageName);
			loader = new CursorLoader(context, uri, null, null, null, null);
		} else if (id == 104) {
			String packageName = context.getPackageName();
			Uri uri = ProviderUris.BookInfoUris.bookInfoUri(packageName);
			loader = new CursorLoader(context, uri, null, null, null, null);
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		int loaderId = loader.getId();
		if (loaderId == 102) {
			// The loaded rows replace the whole cache, the stock is reapplied to the items, and
			// the grouped items are then posted to the view.
			List<InventoryDetail> inventories = CursorModelParser.parseInventoryDetails(data);
			if (inventoryMap != null) {
				inventoryMap.clear();
			} else {
				inventoryMap = new HashMap<>();
			}
			for (InventoryDetail detail : inventories) {
				if (!inventoryMap.containsKey(detail.getProductUUID())) {
					inventoryMap.put(detail.getProductUUID(), new HashMap<String, InventoryDetail>());
				}
				inventoryMap.get(detail.getProductUUID()).put(detail.getProductUnitUUID(), detail);
			}

			updateItemInventory();

			// 通过 Handler 延后更新视图
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (view != null) {
						view.addGroupedItems(groupedItems);
					}
				}
			});
		} else if (loaderId == 103) {
			// A null cursor leaves productsLoaded false, so tryRefresh keeps waiting; the
			// categories branch below sets its flag whatever the cursor.
			if (data != null) {
				products = CursorModelParser.parseProducts(data);
				productsLoaded = true;
				tryRefresh();
			}
		} else if (loaderId == 105) {
			categories = CursorModelParser.parseCategories(data);
			categoriesLoaded = true;
			tryRefresh();
		} else if (loaderId == 104) {
			BookInfo bookInfo = CursorModelParser.parseBookInfo(data);
			// Null book info keeps the default of allowing negative stock and leaves
			// bookInfoLoaded false, which holds back tryRefresh.
			if (bookInfo != null) {
				enableNegativeInventory = bookInfo.enableNegativeInventory;
				bookInfoLoaded = true;
				tryRefresh();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	public String[] getPermissions() {
		// The same actions that handleIntent checks.
		return new String[] {
				"action.addManifestStart",
				"action.addManifestFinished",
				"action.pendingManifest",
				"action.manifestChanged"
		};
	}

	@Override
	public void handleIntent(Intent intent) {
		String action = intent.getAction();
		if ("action.addManifestStart".equals(action)) {
			refreshManifest();
		} else if ("action.addManifestFinished".equals(action)) {
			if (view != null) {
				view.finish();
			}
		} else if ("action.pendingManifest".equals(action)) {
			if (view != null) {
				view.finish();
			}
		} else if ("action.manifestChanged".equals(action)) {
			refreshView();
		}
	}

	@Override
	public void release() {
		this.view = null;
		if (inventoryTask != null && inventoryTask.getStatus() != AsyncTask.Status.FINISHED) {
			// cancel(false) does not interrupt; ItemLoadTask's loop checks isCancelled and a null
			// view between items.
			inventoryTask.cancel(false);
		}
		if (itemTask != null && itemTask.getStatus() != AsyncTask.Status.FINISHED) {
			itemTask.cancel(false);
		}
		loaderManager.destroyLoader(102);
		loaderManager.destroyLoader(103);
		loaderManager.destroyLoader(105);
		loaderManager.destroyLoader(104);
		super.release();
	}

	private ArrayList<ChooseProductItem> getGroup(String groupKey) {
		return groupedItems.get(groupKey);
	}

	private void putGroup(String groupKey, ArrayList<ChooseProductItem> values) {
		groupedItems.put(groupKey, values);
	}

	private void notifyGroups() {
		if (view != null) {
			view.showGroupedItems(groupedItems);
		}
	}

	private InventoryDetail getInventory(String uuid, String unitUuid) {
		// Returns null when either the product or the unit has no cached entry.
		if (inventoryMap.containsKey(uuid)) {
			HashMap<String, InventoryDetail> detailMap = inventoryMap.get(uuid);
			if (detailMap.containsKey(unitUuid)) {
				return detailMap.get(unitUuid);
			}
		}
		return null;
	}

	private void tryRefresh() {
		// Runs only once products, categories and book info have all loaded; the products and
		// categories flags are reset below, but bookInfoLoaded stays set.
		if (!productsLoaded || !categoriesLoaded || !bookInfoLoaded) {
			return;
		}

		if (categories != null && products != null) {
			groupedItems.clear();
			for (Product product : products) {
				// Hidden goods never get a group.
				if (product.isGoodsHidden()) {
					continue;
				}
				// The key pairs the product's category name with its category uuid. Only keys equal
				// to a category's name and uuid are reordered below.
				String key = makeGroupKey(product.getCategoryPath(), product.getCategoryUUID());
				ArrayList<ChooseProductItem> values = getGroup(key);
				if (values == null) {
					values = new ArrayList<>();
					putGroup(key, values);
				}
				ChooseProductItem productItem = new ChooseProductItem(product);
				values.add(productItem);
			}

			// Removing and reinserting moves a group to the end, so walking backwards leaves
			// unmatched groups first and matched ones in reverse list order: categories [A,B,C]
			// with groups [C,X,A,B] end as [X,C,B,A].
			for (int index = categories.size() - 1; index >= 0; index--) {
				String key = makeGroupKey(categories.get(index).getName(), categories.get(index).getUuid());
				if (groupedItems.containsKey(key)) {
					ArrayList<ChooseProductItem> values = groupedItems.remove(key);
					putGroup(key, values);
				}
			}

			// If the cache already holds stock, it is reapplied at once; otherwise loader 102 is
			// started, and its callback applies the stock.
			if (inventoryMap.size() > 0) {
				updateItemInventory();
			} else {
				loaderManager.initLoader(102, null, this);
			}
		}
		productsLoaded = false;
		categoriesLoaded = false;

		// Posted even when one of the lists is null, so the view is always told to show the
		// current groups.
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifyGroups();
			}
		});
	}

	/**
	 * Sets each item's discount to the stock of its base unit (0 when absent) and fills unitMap
	 * with every cached unit's stock; for stock u1=10 and u2=4 with base u1 this gives 10 and
	 * {u1:10, u2:4}.
	 */
	private void updateItemInventory() {
		// update inventories
		String muOid, suOid;
		for (String category : groupedItems.keySet()) {
			ArrayList<ChooseProductItem> itemList = groupedItems.get(category);
			for (ChooseProductItem chosenProduct : itemList) {
				// reset
				chosenProduct.discount = 0;
				chosenProduct.unitMap.clear();

				muOid = chosenProduct.product.uuid;
				suOid = chosenProduct.product.unitUUID;
				if (inventoryMap.containsKey(muOid)) {
					HashMap<String, InventoryDetail> detailMap = inventoryMap.get(muOid);
					if (detailMap.containsKey(suOid)) {
						chosenProduct.discount = detailMap.get(suOid).currentTotalCount;
					}
					for (String unitUuid : detailMap.keySet()) {
						InventoryDetail detail = detailMap.get(unitUuid);
						chosenProduct.unitMap.put(unitUuid, detail.currentTotalCount);
					}
				}
			}
		}
	}

	/**
	 * 异步更新选中商品的详情
	 */
	private class ItemLoadTask extends AsyncTask<Void, Void, Void> {

		private List<ChooseProductItem> items;

		public ItemLoadTask(List<ChooseProductItem> items) {
			this.items = items;
		}

		@Override
		protected Void doInBackground(Void... empty) {
			// Runs off the main thread and reads the view and activity fields that release clears.
			if (isCancelled() || activity == null) {
				return null;
			}

			ContentResolver resolver = activity.getContentResolver();

			String packageName = activity.getPackageName();
			Uri skuUri = ProviderUris.SkuValueUris.productSkuValuesUri(packageName);
			Uri productUri = ProviderUris.ProductUris.productByUuidUri(packageName);

			for (ChooseProductItem chosenProduct : items) {
				if (view == null || isCancelled()) {
					return null;
				}
				boolean isSkuHidden = chosenProduct.product.isSKUHidden();
				boolean isMultiUnitEnable = chosenProduct.product.isMultiUnitEnable;
				// Items with hidden SKUs and a single unit are left as they are.
				if (isSkuHidden && !isMultiUnitEnable) {
					continue;
				}

				Uri productUriTmp = Uri.parse(productUri + chosenProduct.product.uuid);
				// 重新读取商品信息
				Cursor cursor = resolver.query(productUriTmp, null, null, null, null);
				if (cursor != null) {
					// When the query returns no cursor, the existing product is kept.
					chosenProduct.product = CursorModelParser.parseProduct(cursor);
				}

				// Uses the re-read product, so its current SKU uuid is the one queried.
				if (!chosenProduct.product.isSKUHidden) {
					Uri skuUriTmp = Uri.parse(skuUri + chosenProduct.product.getSkuUUID());
					Cursor skuCursor = resolver.query(skuUriTmp, null, null, null, null);
					if (skuCursor != null) {
						SkuBean sku = SkuBean.fromSkuValues(CursorModelParser.parseSkuValues(skuCursor));
						chosenProduct.sku = sku;
						skuCursor.close();
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void empty) {
			if (view != null) {
				// The view gets the same list, with products and SKUs replaced inside it.
				view.addItems(items);
			}
		}

	}

	/**
	 * 异步查询商品库存，完成后缓存并显示
	 */
	private class InventoryLoadTask extends AsyncTask<Void, Void, InventoryDetail> {

		private Context context;

		private Product product;

		public InventoryLoadTask(Context context, Product product) {
			this.context = context;
			this.product = product;
		}

		@Override
		protected void onPreExecute() {
			if (view == null) {
				// When cancelled, AsyncTask calls onCancelled instead of onPostExecute, so no
				// result reaches the view.
				cancel(false);
			} else {
				view.showLoading();
				super.onPreExecute();
			}
		}

		@Override
		protected InventoryDetail doInBackground(Void... empty) {
			InventoryDetail inventory = null;

			// Reads the service from the background thread.
			long warehouseId = manifestService.getTargetWarehouseId();
			String selection = "uuid=?, unitUUID=?, warehouseId=?";
			String[] selectionArgs = { product.getUuid(), product.getUnitUUID(), String.valueOf(warehouseId) };

			String packageName = context.getPackageName();
			Uri uri = ProviderUris.InventoryUris.inventoryUri(packageName);
			Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);

			List<InventoryDetail> details = CursorModelParser.parseInventoryDetails(cursor);
			if (cursor != null) {
				cursor.close();
			}

			if (details != null && details.size() > 0) {
				// Only the first matching row is used.
				inventory = details.get(0);
			}

			return inventory;
		}

		@Override
		protected void onPostExecute(InventoryDetail inventory) {
			if (view == null) {
				return;
			}

			view.hideLoading();

			// When nothing is found, loading is hidden and nothing is shown; a found detail is
			// cached under the product and unit before display.
			if (inventory != null) {
				// 缓存加载的数据
				HashMap<String, InventoryDetail> detailMap;
				if (inventoryMap.containsKey(product.uuid)) {
					detailMap = inventoryMap.get(product.uuid);
				} else {
					detailMap = new HashMap<>();
					inventoryMap.put(product.uuid, detailMap);
				}
				detailMap.put(product.unitUUID, inventory);
				view.showProduct(product, inventory);
			}
		}
	}

}

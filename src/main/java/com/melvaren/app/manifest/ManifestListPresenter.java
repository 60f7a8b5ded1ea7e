/*
 * Pages through manifests from a content provider under a filter condition and feeds them to a
 * ManifestView. The first page (offset 0) comes from CursorLoader 0. Later pages come from
 * ManifestQueryTask, which queries at offset manifests.size() and appends to the shared manifests
 * list. Both paths serialize the same ManifestCondition to JSON as the selection argument, after
 * normalizeManifestTypes restricts types for non-owner roles. deleteManifest resets the condition
 * to a search text and reloads; release and clearManifests drop the list, the loader and any task.
 */
package com.melvaren.app.manifest;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.melvaren.app.comparator.ManifestComparator;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ManifestBatchPresenter;
import com.melvaren.app.util.DateUtils;
import com.melvaren.app.manifest2.ManifestView;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestCondition;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.PermissionHelper;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ManifestListPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, ManifestBatchPresenter {

    /**
     * Null after release; the loader and task callbacks check it before use.
     */
    private ManifestView view;

    /**
     * Accumulated pages. onLoadFinished replaces the list and ManifestQueryTask.onPostExecute
     * extends it. Its size is the offset of the next page.
     */
    private List<Manifest> manifests = new ArrayList<>();

    /**
     * Filter sent with every query. normalizeManifestTypes changes it in place before each
     * serialization.
     */
    private ManifestCondition condition = new ManifestCondition();

    /**
     * Null means the next page may be fetched. A finished task kept here means the last page came
     * back empty.
     */
    private ManifestQueryTask queryTask = null;

    public ManifestListPresenter(ManifestView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void release() {
        clearManifests();
        this.view = null;
        if (queryTask != null) {
            queryTask.cancel(true);
        }
        super.release();
    }

    /**
     * Returns true when a load was started or is still running, and false once paging has reached
     * the end. Examples: an empty list starts loader 0 at offset 0 and returns true. 20 items and
     * no task start a task at offset 20 and return true. A finished task that found nothing calls
     * view.hideEmpty and returns false. A running task returns true.
     */
    @Override
    public boolean hasChanges() {
        boolean needsShow = false;
        if (manifests.isEmpty()) {
            Bundle arguments = new Bundle();
            arguments.putInt("extra.offset", 0);
            if (loaderManager != null) {
                // initLoader reuses loader 0 if it already exists. clearManifests and
                // deleteManifest destroy it first so that a fresh query runs.
                loaderManager.initLoader(0, arguments, this);
            }
        } else {
            if (queryTask == null) {
                queryTask = new ManifestQueryTask(manifests.size());
                queryTask.execute();
            } else if (queryTask.getStatus() != AsyncTask.Status.RUNNING) {
                if (view != null) {
                    view.hideEmpty();
                }
                return needsShow;
            }
        }
        return true;
    }

    /**
     * Resets paging to its starting state, so the next hasChanges call queries offset 0 again.
     */
    public void clearManifests() {
        manifests.clear();
        if (loaderManager != null) {
            loaderManager.destroyLoader(0);
        }
        if (queryTask != null) {
            queryTask.cancel(true);
            queryTask = null;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        if (id == 0) {
            Uri uri = ProviderUris.ManifestUris.manifestsUri(activity.getPackageName());
            int startIndex = args.getInt("extra.offset", -1);
            // A non-negative offset is appended as a path segment, e.g. offset 0 gives
            // manifestsUri followed by "/0". Without the key, the default -1 leaves the bare URI.
            Uri queryUri = startIndex >= 0 ? Uri.withAppendedPath(uri, String.valueOf(startIndex)) : uri;
            // Must run before serialization so the JSON carries the role-restricted type list.
            normalizeManifestTypes();
            String properties = JSON.toJSONString(condition);
            String selection = "condition = ?";
            String[] selectionArgs = new String[]{properties};
            loader = new CursorLoader(activity, queryUri, null, selection, selectionArgs, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A fresh first page replaces any paging in progress, so the task is cancelled and cleared
        // before the list is swapped.
        if (queryTask != null) {
            queryTask.cancel(true);
            queryTask = null;
        }
        manifests = CursorModelParser.parseManifests(data);
        updateView();
    }

    /**
     * Sends the full list to both showManifests and appendManifests, checking view before each
     * call.
     */
    private void updateView() {
        if (view != null) {
            view.showManifests(manifests);
        }
        if (view != null) {
            view.appendManifests(manifests);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void deleteManifest(String manifestNumber) {
        // With no new search text and no active one, the current list is just shown again.
        // Otherwise the condition is rebuilt with only the search text and loading restarts from
        // offset 0.
        if (TextUtils.isEmpty(manifestNumber) && TextUtils.isEmpty(condition.searchText)) {
            updateView();
        } else {
            // Passing null yields a fresh ManifestCondition with default values, dropping any
            // earlier filters.
            buildCondition(null);
            condition.searchText = manifestNumber;
            manifests.clear();
            // Destroying loader 0 makes the initLoader call inside hasChanges run a new query
            // instead of returning the old result.
            loaderManager.destroyLoader(0);
            hasChanges();
        }
    }

    /**
     * Always replaces the condition. With extras, it fills the search text, date and time-of-day
     * bounds and amount bounds, and maps the three bitmask filters to code lists.
     */
    private void buildCondition(Bundle extras) {
        condition = new ManifestCondition();
        if (extras != null) {
            String beginDate = extras.getString("beginDate", "");
            String endDate = extras.getString("endDate", "");
            String beginTime = extras.getString("beginTime", "");
            String endTime = extras.getString("endTime", "");
            String minAmount = extras.getString("minAmount");
            String maxAmount = extras.getString("maxAmount");
            int manifestType = extras.getInt("manifestType", 1);
            int payWay = extras.getInt("payWay", 1);
            int credit = extras.getInt("credit", 1);
            String searchString = extras.getString("searchString", "");

            condition.searchText = searchString;
            if (!TextUtils.isEmpty(beginDate)) {
                long timestamp = DateUtils.parseToTimestamp(beginDate, "yyyy-MM-dd");
                // The begin date maps to the start of its day and the end date to the end of its
                // day, so a single date covers the whole day.
                condition.beginDateTime = DateUtils.getStartOfDay(timestamp);
            }
            if (!TextUtils.isEmpty(endDate)) {
                long timestamp = DateUtils.parseToTimestamp(endDate, "yyyy-MM-dd");
                condition.endDateTime = DateUtils.getEndOfDay(timestamp);
            }
            if (!TextUtils.isEmpty(beginTime)) {
                // Times of day are stored as a fixed base date plus the parsed offset, so only the
                // time part differs between two values.
                long baseTime = DateUtils.parseToTimestamp("2016-01-01", "yyyy-MM-dd");
                condition.beginTimeOfDay = baseTime + DateUtils.parseTimeOffset(beginTime);
            }
            if (!TextUtils.isEmpty(endTime)) {
                long baseTime = DateUtils.parseToTimestamp("2016-01-01", "yyyy-MM-dd");
                condition.endTimeOfDay = baseTime + DateUtils.parseTimeOffset(endTime);
            }
            if (!TextUtils.isEmpty(minAmount)) {
                // Double.parseDouble throws NumberFormatException on non-numeric text. Empty or
                // missing values leave the bound unset.
                condition.minAmount = Double.parseDouble(minAmount);
            }
            if (!TextUtils.isEmpty(maxAmount)) {
                condition.maxAmount = Double.parseDouble(maxAmount);
            }

            // map the filter bits to manifest type codes
            List<Integer> typeList = new ArrayList<>();
            // Bit 1, the default, selects codes 0 to 3. Otherwise each set bit adds its code, e.g.
            // manifestType 0x0C adds 1 and then 2, giving [1, 2]. Bit 0x20 adds 8, 6, 9 and 7 at
            // once.
            if ((manifestType & 1) == 1) {
                typeList.add(0);
                typeList.add(1);
                typeList.add(2);
                typeList.add(3);
            } else {
                if ((manifestType & 2) == 2) {
                    typeList.add(0);
                }
                if ((manifestType & 4) == 4) {
                    typeList.add(1);
                }
                if ((manifestType & 8) == 8) {
                    typeList.add(2);
                }
                if ((manifestType & 0x10) == 0x10) {
                    typeList.add(3);
                }
                if ((manifestType & 0x40) == 0x40) {
                    typeList.add(8);
                }
                if ((manifestType & 0x80) == 0x80) {
                    typeList.add(6);
                }
                if ((manifestType & 0x200) == 0x200) {
                    typeList.add(9);
                }
                if ((manifestType & 0x100) == 0x100) {
                    typeList.add(7);
                }
                if ((manifestType & 0x20) == 0x20) {
                    typeList.add(8);
                    typeList.add(6);
                    typeList.add(9);
                    typeList.add(7);
                }
            }
            int[] manifestTypes = new int[typeList.size()];
            for (int i = 0; i < typeList.size(); i++) {
                manifestTypes[i] = typeList.get(i);
            }
            condition.manifestTypes = manifestTypes;

            List<Integer> accountsList = new ArrayList<>();
            // Bit 1, the default, means no payment filter, and paymentAccounts stays unset.
            // Otherwise bits add account codes, e.g. payWay 6 gives [0, 1, 2].
            if ((payWay & 1) != 1) {
                if ((payWay & 2) == 2) {
                    accountsList.add(0);
                }
                if ((payWay & 4) == 4) {
                    accountsList.add(1);
                    accountsList.add(2);
                }
                if ((payWay & 8) == 8) {
                    accountsList.add(3);
                }
                int[] payments = new int[accountsList.size()];
                for (int i = 0; i < accountsList.size(); i++) {
                    payments[i] = accountsList.get(i);
                }
                condition.paymentAccounts = payments;
            }
            List<Integer> settleList = new ArrayList<>();
            // Settlement uses the same scheme: bit 1 leaves settleStatuses unset. The bits do not
            // map in order, e.g. credit 0x18 gives [0, 1].
            if ((credit & 1) != 1) {
                if ((credit & 8) == 8) {
                    settleList.add(0);
                }
                if ((credit & 2) == 2) {
                    settleList.add(2);
                }
                if ((credit & 0x10) == 0x10) {
                    settleList.add(1);
                }
                if ((credit & 4) == 4) {
                    settleList.add(3);
                }
                int[] settles = new int[settleList.size()];
                for (int i = 0; i < settleList.size(); i++) {
                    settles[i] = settleList.get(i);
                }
                condition.settleStatuses = settles;
            }
        }
    }

    /**
     * Sorts the passed list in place with ManifestComparator and skips types 2 and 3. It inserts a
     * formatted date string before the first manifest of each new month. Example: entries in
     * January, January and February give [header, m1, m2, header, m3]. An empty input gives an
     * empty list.
     */
    @Override
    public List<Object> groupManifests(List<Manifest> manifests, String showDateFormat) {
        List<Object> itemList = new ArrayList<>();
        if (!manifests.isEmpty()) {
            Collections.sort(manifests, new ManifestComparator());
            Calendar calendar = Calendar.getInstance();
            int month = -1;
            for (Manifest manifest : manifests) {
                int manifestType = manifest.getType();
                if (manifestType == 2 || manifestType == 3) {
                    continue;
                }
                // Dates are stored in seconds and scaled to milliseconds for Calendar.
                calendar.setTimeInMillis(manifest.getDateInSecond() * 1000L);
                // Only the month field is compared with the previous kept entry, so a header is
                // added whenever it changes between consecutive sorted items.
                int newMonth = calendar.get(Calendar.MONTH);
                if (newMonth != month) {
                    month = newMonth;
                    itemList.add(DateUtils.formatTimestamp((int) manifest.getDateInSecond(), showDateFormat));
                }
                itemList.add(manifest);
            }
        }
        return itemList;
    }

    @Override
    public void updateManifest(Manifest manifest, String note) {
        Log.d("return Manifest ", getClass().getSimpleName() + " before show");
        // The view is told first, then the return is started through ManifestOperateService. The
        // outcome arrives later as the "action.returnManifest" intent handled in handleIntent.
        view.showEmpty();
        Log.d("return Manifest ", getClass().getSimpleName() + " before startReturn");
        ManifestOperateService.startReturnManifest(context, manifest, note);
    }

    /**
     * Returns the same action string that handleIntent checks.
     */
    @Override
    public String[] getPermissions() {
        return new String[]{
                "action.returnManifest",
        };
    }

    @Override
    public void handleIntent(Intent intent) {
        if ("action.returnManifest".equals(intent.getAction())) {
            boolean result = intent.getBooleanExtra("extra.result", false);
            // A failure description is read only when result is false; success passes an empty
            // string.
            String resultDesc = !result ? intent.getStringExtra("extra.resultDesc") : "";
            view.onResult(result, resultDesc);
        } else {
            super.handleIntent(intent);
        }
    }

    /**
     * Members whose role UUID equals the fixed owner value keep every manifest. Everyone else,
     * including the case where no member is found, loses types 0 and 2. In that case a new list is
     * returned; otherwise the same list comes back.
     */
    @Override
    public List<Manifest> filterManifests(List<Manifest> list) {
        BookMember member = getCurrentMember();
        boolean isOwnerRole = member != null && member.getRoleUUID().equals("05A7D86A-99B7-11E5-A26A-6D60D60F6875");
        if (!isOwnerRole) {
            List<Manifest> temp = new ArrayList<>();
            for (Manifest manifest : list) {
                if (manifest.getType() == 0 || manifest.getType() == 2) {
                    continue;
                }
                temp.add(manifest);
            }
            list = temp;
        }
        return list;
    }

    /**
     * Only SyncUserAgent sessions provide a member; any other or missing session yields null.
     */
    private BookMember getCurrentMember() {
        AbstractSession session = UserManager.getInstance(context).getCurrentUser();
        BookMember member = null;
        if (session instanceof SyncUserAgent) {
            member = ((SyncUserAgent) session).getCurrentMember();
        }
        return member;
    }

    /**
     * For non-owner roles, keeps only types 1 and 3. A null or empty list becomes {1, 3}. For
     * example, {0, 1, 2, 3} becomes {1, 3}, while {0, 2} becomes an empty array. Owner roles leave
     * the list untouched.
     */
    private void normalizeManifestTypes() {
        boolean isOwnerRole = PermissionHelper.isOwnerRole();
        if (!isOwnerRole) {
            if ((condition.manifestTypes == null) || (condition.manifestTypes.length == 0)) {
                condition.manifestTypes = new int[] {1, 3};
            } else {
                List<Integer> list = new ArrayList<>();
                for (int type : condition.manifestTypes) {
                    if (1 == type) {
                        list.add(1);
                    } else if (3 == type) {
                        list.add(3);
                    }
                }
                condition.manifestTypes = new int[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    condition.manifestTypes[i] = list.get(i);
                }
            }
        }
    }

    /**
     * Loads the next page of manifests starting at the given offset.
     */
    private class ManifestQueryTask extends AsyncTask<Void, Void, List<Manifest>> {

        /**
         * Both fields stay null when activity is null at construction.
         */
        private ContentResolver resolver;
        private Uri uri = null;

        public ManifestQueryTask(int offset) {
            if (activity != null) {
                Uri rawUri = ProviderUris.ManifestUris.manifestsUri(activity.getPackageName());
                // The offset is fixed at construction, e.g. 20 queries manifestsUri followed by
                // "/20".
                uri = Uri.withAppendedPath(rawUri, String.valueOf(offset));
                resolver = context.getContentResolver();
            }
        }

        @Override
        protected List<Manifest> doInBackground(Void... params) {
            List<Manifest> doneList = null;
            // Applies the same role normalization and JSON condition as loader 0, so later pages
            // match the first one.
            if (!isCancelled()) {
                normalizeManifestTypes();
                String properties = JSON.toJSONString(condition);

                String selection = "condition = ?";
                String[] selectionArgs = new String[] {properties};

                Cursor cursor = resolver.query(uri, null, selection, selectionArgs, null);
                // The cursor is parsed only if the task was not cancelled meanwhile, but it is
                // closed either way.
                if (!isCancelled()) {
                    doneList = CursorModelParser.parseManifests(cursor);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            return doneList;
        }

        @Override
        protected void onPostExecute(List<Manifest> manifestList) {
            super.onPostExecute(manifestList);

            // New items are appended, so the offset of the next page grows by their count.
            manifests.addAll(manifestList);

            // A non-empty page clears queryTask so hasChanges can fetch the next page. An empty
            // page keeps this finished task, which hasChanges then reads as the end of the list.
            if (manifestList.size() > 0) {
                queryTask = null;
                updateView();
            } else {
                queryTask = this;
                if (view != null) {
                    view.hideEmpty();
                }
            }
        }
    }

}

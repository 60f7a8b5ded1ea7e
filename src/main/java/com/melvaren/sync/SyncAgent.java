/*
 * Drives the sync of one book with a relay server. The constructor reads the server addresses,
 * token, book id and node from the sync service and creates upload and download scratch folders.
 * Each push or pull then runs in three stages: a local service call writes a request file,
 * BookSyncClient sends it, and a second local call applies the downloaded reply. Most local calls
 * are wrapped in the callback's start and finish. Every network call stores its reply in one
 * static field shared by all instances and the static helpers, and the sync operations report
 * their outcome as integer codes.
 */
package com.melvaren.sync;

import com.melvaren.lib.common.analytics.FlurryTracker;
import com.melvaren.lib.common.net.HttpResult;
import com.melvaren.lib.common.net.PostRequest;
import com.melvaren.lib.common.utils.FileUtils;
import com.melvaren.lib.modcore.DatabaseService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.SyncDataOpService;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步协议代理
 */
public class SyncAgent {

    /**
     * 上次网络请求返回结果
     */
    private static HttpResult lastResult = null;
    /**
     * 上传路径，放一些临时文件
     */
    private String uploadDir;
    /**
     * 下载路径，放一些临时文件
     */
    private String downloadDir;
    /**
     * 账本uri
     */
    private String bookId;
    /**
     * 账本节点
     */
    private String bookKey;
    /**
     * push地址
     */
    private String pushUrl;
    /**
     * pull地址
     */
    private String pullUrl;
    /**
     * 用于校验的token
     */
    private String token;
    /**
     * 同步地址
     */
    private String serverUrl;
    /**
     * 数据库版本号
     */
    private int dataVersion = 0;
    // 同步服务
    private SyncDataOpService syncOp;
    // 数据库服务
    private DatabaseService dbService;
    // 根路径
    private String dataPath;
    // 回调
    private SyncCallback listener;

    /**
     * 设置回调包装器
     */
    public void setListener(SyncCallback listener) {
        this.listener = listener;
    }

    /**
     * 通知任务开始
     */
    private void notifyStart() {
        // Callbacks fire only when a listener is set and the configuration loaded. After a failed
        // loadConfig, syncOp is null, so no start or finish is ever reported.
        if (listener != null && syncOp != null) {
            listener.start();
        }
    }

    /**
     * 通知任务结束
     */
    private void notifyEnd() {
        if (listener != null && syncOp != null) {
            listener.finish();
        }
    }

    /**
     * The order matters: syncOp must be assigned before loadConfig reads from it, and dataPath
     * must be set before prepareDirs builds folders under it. Any failure is recorded by nulling
     * syncOp or dataPath, and the public sync methods check those two fields before doing
     * anything.
     */
    public SyncAgent(ServiceManager serviceManager, String rootPath) {
        syncOp = serviceManager.getSyncDataOpService();
        dbService = serviceManager.getDatabaseService();
        // Reads the schema version once here. pushData sends this cached value, and pushColumns
        // reads it again first.
        dataVersion = dbService.getDatabaseVersion();
        // The listener is still unset at this point, so the start and finish calls inside
        // loadConfig have no effect during construction.
        if (!loadConfig()) {
            syncOp = null;
        }
        dataPath = rootPath;
        if (!prepareDirs()) {
            dataPath = null;
        }
        listener = null;
    }

    /**
     * 准备上传和下载暂存目录
     *
     * @return 成功 或 失败 标识
     */
    private boolean prepareDirs() {
        // Both folders must exist or be created. If either one fails, both paths are cleared to
        // empty strings. A blank dataPath skips everything and returns false.
        boolean result = false;
        if (!isBlank(dataPath)) {
            uploadDir = dataPath + File.separatorChar + "upload";
            downloadDir = dataPath + File.separatorChar + "download";
            File upload = new File(uploadDir);
            File download = new File(downloadDir);
            // The exists() check comes first because mkdirs() returns false for a folder that is
            // already there.
            if ((upload.exists() || upload.mkdirs()) && (download.exists() || download.mkdirs())) {
                result = true;
            }
            if (!result) {
                uploadDir = "";
                downloadDir = "";
            }
        }
        return result;
    }

    /**
     * 加载配置参数
     *
     * @return 成功 或 失败 标识
     */
    private boolean loadConfig() {
        // Configuration counts as valid only if all six parameters are non-empty. On failure the
        // URLs, token, book id and node are reset to null, and the constructor then disables
        // syncOp.
        boolean result = false;
        if (syncOp != null) {
            notifyStart();
            pullUrl = syncOp.getSyncParam2("book.server.relay.pull");
            pushUrl = syncOp.getSyncParam2("book.server.relay.push");
            token = syncOp.getSyncParam2("book.server.token");
            bookId = syncOp.getSyncParam2("book.uri");
            bookKey = syncOp.getSyncParam2("book.node");
            serverUrl = syncOp.getSyncParam2("book.server");
            notifyEnd();
            result = !(isBlank(pullUrl) || isBlank(pushUrl) || isBlank(token) || isBlank(bookId) || isBlank(bookKey) || isBlank(serverUrl));
            if (!result) {
                pullUrl = null;
                pushUrl = null;
                token = null;
                bookId = null;
                bookKey = null;
            }
        }
        return result;
    }

    /**
     * 锁定账本
     *
     * @return 成功 或 失败 标识
     */
    public boolean controlBook(PostRequest request) {
        // Locking and releasing share one endpoint and differ only in the cmd parameter. The reply
        // replaces lastResult, and only a status of exactly "success" counts as true.
        request.addParam("bid", bookId);
        request.addParam("cmd", "control");
        request.addParam("key", bookKey);
        lastResult = request.post(serverUrl + "/service/bookControl");
        return "success".equals(lastResult.getStatus());
    }

    /**
     * 释放锁定
     *
     * @return 成功 或 失败 标识
     */
    public boolean releaseBook(PostRequest request) {
        request.addParam("bid", bookId);
        request.addParam("cmd", "release");
        request.addParam("key", bookKey);
        lastResult = request.post(serverUrl + "/service/bookControl");
        return "success".equals(lastResult.getStatus());
    }

    /**
     * 获取上次请求的结果
     *
     * @return 封装的上次请求结果
     */
    public static HttpResult getLastResult() {
        // Returns whatever the most recent network call from any instance, or from the static
        // helpers, stored. A caller that reads it after another sync has started may see that
        // newer reply.
        return lastResult;
    }

    //---------------------------------------------------
    // Logic Interface
    //---------------------------------------------------

    /**
     * 数据模型升级时从服务端拉取数据库并校验数据大小
     *
     * @param serverUrl  服务器地址
     * @param sourcePath 源文件路径
     * @param bookUri    账本Uri
     * @param targetDir  复制目标目录
     * @param dbPath     数据库路径
     * @param request    请求
     * @return 错误码
     */
    public static int migrateData(String serverUrl, String sourcePath, String bookUri, String targetDir, String dbPath, PostRequest request) {
        // Codes: -2 means the source file is missing or an exception was thrown, -3 means the pull
        // did not return success, -4 means the size check failed, and 1 means success. Example: a
        // pulled copy of 5,000 bytes against an 8,000-byte database at dbPath gives 1, while 8,000
        // against 8,000 gives -4.
        int result;
        try {
            File sourceFile = new File(sourcePath);
            if (!sourceFile.exists()) {
                result = -2;
            } else {
                String dataPath = targetDir + File.separator + sourceFile.getName();
                // The pull works on a copy placed in targetDir, so the file at sourcePath itself
                // is never passed to the client.
                FileUtils.copyFile(sourcePath, dataPath);
                BookSyncClient api = new BookSyncClient(ServiceManager.getCoreVersion());
                lastResult = api.pullBookNc(serverUrl, dataPath, bookUri, dbPath, request);
                if (lastResult.getStatus().equals("success")) {
                    File lastFile = new File(dataPath);
                    File currentFile = new File(dbPath);
                    // The pulled file must be strictly smaller than the current database at
                    // dbPath. An equal or larger size is treated as a size anomaly.
                    if (lastFile.length() >= currentFile.length()) {
                        result = -4;
                        FlurryTracker.logError("/F/SyncAgent/migrate", "数据大小异常", null);
                    } else {
                        result = 1;
                    }
                } else {
                    result = -3;
                    FlurryTracker.logError("/F/SyncAgent/migrate", "网络异常", null);
                }
            }
        } catch (Exception e) {
            result = -2;
            FlurryTracker.logError("/F/SyncAgent/migrate", "本地数据异常", e);
        }
        return result;
    }

    /**
     * 升级时数据完整校验
     *
     * @return 校验结果
     */
    public boolean verifyData() {
        if (syncOp == null) {
            return false;
        }
        notifyStart();
        // Only a checkMigrate result of 0 counts as verified. Every other value returns false.
        int result = syncOp.checkMigrate();
        notifyEnd();
        return result == 0;
    }

    /**
     * 推送数据
     *
     * @param pushRequest 推送请求
     * @param useExtraKey 是否使用额外的key
     * @return 推送结果
     */
    public int pushData(PostRequest pushRequest, boolean useExtraKey) {
        //检查前置条件
        if (syncOp == null || isBlank(dataPath)) {
            // Returns -1 before anything is sent when the configuration or the scratch folders
            // failed in the constructor.
            return -1;
        }
        // 生成文件名称
        String fileName = uploadDir + File.separatorChar + "pushupload.suhb";
        // Any leftover push file from an earlier run is removed before beginPushData writes a new
        // one to the same fixed name.
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
        FlurryTracker.logEvent("/P/SyncAgent/push/step1", true);
        notifyStart();
        int preStatus = syncOp.beginPushData(fileName);
        notifyEnd();
        FlurryTracker.endTimedEvent("/P/SyncAgent/push/step1");
        // A local status of 2 is passed through as 2 without contacting the server, and -1 becomes
        // -4. Every other status goes on to the network push.
        if (2 == preStatus) {
            return 2;
        } else if (-1 == preStatus) {
            FlurryTracker.logError("/F/SyncAgent/push", "数据访问错误", null);
            return -4;
        }

        String retStr = null;
        //推送数据
        BookSyncClient api = new BookSyncClient(dataVersion);
        lastResult = api.pushBook(pushUrl, fileName, bookId, bookKey, pushRequest, useExtraKey);
        if (lastResult.getStatus().equals("success")) {
            retStr = lastResult.getData();
        } else {
            // Server codes map as follows: 20102 gives -5, 20103 gives -6, 20005 gives -7, and any
            // other failure gives -3.
            if (lastResult.getCode() == 20102) {
                FlurryTracker.logError("/F/SyncAgent/push", "授权失效", null);
                return -5;
            } else if (lastResult.getCode() == 20103) {
                FlurryTracker.logError("/F/SyncAgent/push", "账本验证失败,不是此店的一员", null);
                return -6;
            } else if (lastResult.getCode() == 20005) {
                return -7;
            }
            FlurryTracker.logError("/F/SyncAgent/push", "网络异常", null);
            return -3;
        }

        // 解析返回结果
        String syncTime = null;
        boolean needCheck = false;
        try {
            // If the reply is not valid JSON, or has no "time", syncTime stays null and needCheck
            // stays false. The parse below then throws NumberFormatException, which is caught and
            // logged, so no clock adjustment is made.
            JSONObject jsonObject = new JSONObject(retStr);
            syncTime = jsonObject.getString("time");
            needCheck = jsonObject.optInt("needCheck") == 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Date localTime = new Date();
        boolean timeAdjust = false;
        try {
            long remoteLong = Long.parseLong(syncTime);
            if (remoteLong != 0) {
                // Example: a server time of 1,000,020,000 ms against a local 1,000,000,000 ms is a
                // 20,000 ms gap, which is over 15,000. The service is then given both values, and
                // a successful push ends with 3 instead of 1. A 10,000 ms gap calls adjustTime(0,
                // 0). A server time of 0 skips the adjustment entirely.
                if (Math.abs(remoteLong - localTime.getTime()) > 15000) {
                    timeAdjust = true;
                }
                notifyStart();
                if (timeAdjust) {
                    syncOp.adjustTime(remoteLong, localTime.getTime());
                } else {
                    // 偏差不超过15秒时传入0
                    syncOp.adjustTime(0, 0);
                }
                notifyEnd();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            FlurryTracker.logError("/F/SyncAgent/push", "网络异常", e);
        }

        //服务端要求校验时，需要全量拉取更新
        if (needCheck) {
            // Returning here means finishPushData is never called for this upload. SyncStrategy
            // reacts to -510 by pulling and then pushing again.
            FlurryTracker.logError("/F/SyncAgent/push", "push校验异常，需要全量拉取更新", null);
            return -510;
        }

        FlurryTracker.logEvent("/P/SyncAgent/push/step2", true);
        notifyStart();
        preStatus = syncOp.finishPushData(fileName);
        notifyEnd();
        FlurryTracker.endTimedEvent("/P/SyncAgent/push/step2");
        // A local status of 2 from the finish step gives -500, and -1 gives -4.
        if (2 == preStatus) {
            FlurryTracker.logError("/F/SyncAgent/push", "数据更新拒绝需要重新push", null);
            return -500;
        } else if (-1 == preStatus) {
            FlurryTracker.logError("/F/SyncAgent/push", "数据更新访问错误", null);
            return -4;
        }

        // Reported only after the finish step has succeeded, so 3 still means the push was
        // applied, with the clock skew flagged.
        if (timeAdjust) {
            FlurryTracker.logError("/F/SyncAgent/push", "本地时间偏差太大", null);
            return 3;
        }
        return 1;
    }

    /**
     * 推送列数据
     *
     * @param pushRequest 推送请求
     * @return 推送结果
     */
    public int pushColumns(PostRequest pushRequest) {
        //检查前置条件
        if (syncOp == null || isBlank(dataPath)) {
            return -1;
        }
        // 生成文件名称
        String fileName = uploadDir + File.separatorChar + "pushcolumnupload.suhb";
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
        FlurryTracker.logEvent("/P/SyncAgent/pushcolumn/step1", true);
        notifyStart();
        // Unlike pushData, this step calls the database service, and a status of 3, rather than 2,
        // means the push is skipped with result 2.
        int preStatus = dbService.preparePushData(fileName);
        notifyEnd();
        FlurryTracker.endTimedEvent("/P/SyncAgent/pushcolumn/step1");
        if (3 == preStatus) {
            return 2;
        } else if (-1 == preStatus) {
            FlurryTracker.logError("/F/SyncAgent/pushcolumn", "数据访问错误", null);
            return -4;
        }

        // The version is read again here because the preparation step above may have changed it.
        // The cached field is updated as well.
        dataVersion = dbService.getDatabaseVersion();
        //推送数据
        BookSyncClient api = new BookSyncClient(dataVersion);
        // A successful column push returns 1 at once, with no finish step and no time handling.
        // Failure codes map the same way as in pushData.
        lastResult = api.pushBookColumnDiff(pushUrl, fileName, bookId, bookKey, pushRequest);
        if (lastResult.getStatus().equals("success")) {
            return 1;
        } else {
            if (lastResult.getCode() == 20102) {
                FlurryTracker.logError("/F/SyncAgent/pushcolumn", "授权失效", null);
                return -5;
            } else if (lastResult.getCode() == 20103) {
                FlurryTracker.logError("/F/SyncAgent/pushcolumn", "账本验证失败,不是此店的一员", null);
                return -6;
            } else if (lastResult.getCode() == 20005) {
                return -7;
            }
            FlurryTracker.logError("/F/SyncAgent/pushcolumn", "列推送网络异常", null);
            return -3;
        }
    }

    /**
     * 连接账本
     *
     * @return 错误码
     */
    public static int connect(String type, String id, String key, String token, PostRequest request,
                              boolean extraKey) {
        // Static, so it needs no configured instance: the caller supplies the type, id, key and
        // token, and the client is built with the core version.
        BookSyncClient api = new BookSyncClient(ServiceManager.getCoreVersion());
        FlurryTracker.logEvent("/P/SyncAgent/connect", true);
        PostRequest pr = request.copy();
        // Resume is enabled only on the copy made from the caller's request.
        pr.setResumeEnabled(true);
        lastResult = api.pullInitBook(type, id, key, token, pr, extraKey);
        FlurryTracker.endTimedEvent("/P/SyncAgent/connect");
        int result;
        // 20102 is checked before the status, so an expired authorisation gives -5 whatever the
        // status is. Any other non-success gives -3 and logs the server code and message.
        if (lastResult.getCode() == 20102) {
            FlurryTracker.logError("/F/SyncAgent/connect", "授权失效", null);
            result = -5;
        } else if (!lastResult.getStatus().equals("success")) {
            result = -3;
            FlurryTracker.logError("/F/SyncAgent/connect", lastResult.getCode() + " " +
                    lastResult.getMessage(), null);
        } else {
            result = 1;
        }
        return result;
    }

    /**
     * 拉取数据
     *
     * @param pullRequest 拉取请求
     * @param useExtraKey 是否使用额外的key
     * @return 拉取结果
     */
    public int pullData(PostRequest pullRequest, boolean useExtraKey) {
        // 检查前置条件
        if (syncOp == null || dataPath == null) {
            // Unlike the push methods, this checks only for a null dataPath. An empty dataPath
            // passes this check, but uploadDir and downloadDir keep the values set by prepareDirs.
            return -1;
        }

        // 生成文件名称
        String sourceFile = uploadDir + File.separatorChar + "pullupload.sulb";
        File file = new File(sourceFile);
        String destFile = downloadDir + File.separatorChar + "pulldownload.sdlb";

        if (file.exists()) {
            file.delete();
        }
        FlurryTracker.logEvent("/P/SyncAgent/pull/step1", true);
        notifyStart();
        // The useExtraKey flag reaches the service as 1 or 0. It is not passed on to pullBook,
        // which always receives false.
        if (useExtraKey) {
            syncOp.beginPullData(sourceFile, 1);
        } else {
            syncOp.beginPullData(sourceFile, 0);
        }
        notifyEnd();
        FlurryTracker.endTimedEvent("/P/SyncAgent/pull/step1");

        //拉取数据
        File dest = new File(destFile);
        // The old download is deleted so that finishPullData cannot read a stale reply if the
        // transfer writes nothing.
        if (dest.exists()) {
            dest.delete();
        }
        BookSyncClient api = new BookSyncClient(ServiceManager.getCoreVersion());
        lastResult = api.pullBook(pullUrl, sourceFile, destFile, bookId, bookKey, pullRequest, false);
        int result;
        // Code 220 is the only code that goes on to the apply step. 10000 gives 2, 20102 gives -5,
        // 20005 gives -7, 20103 gives -6, and any other code gives -3.
        if (lastResult.getCode() != 220) {
            if (lastResult.getCode() == 10000) {
                return 2;
            } else if (lastResult.getCode() == 20102) {
                FlurryTracker.logError("/F/SyncAgent/pull", "授权失效", null);
                return -5;
            } else if (lastResult.getCode() == 20005) {
                return -7;
            } else if (lastResult.getCode() == 20103) {
                return -6;
            }
            FlurryTracker.logError("/F/SyncAgent/pull", "网络异常", null);
            return -3;
        } else if (lastResult.getStatus().equals("failure")) {
            FlurryTracker.logError("/F/SyncAgent/pull", "网络异常", null);
            return -3;
        }

        //响应的数据处理
        FlurryTracker.logEvent("/P/SyncAgent/pull/step2", true);
        notifyStart();
        int status = syncOp.finishPullData(destFile);
        notifyEnd();
        FlurryTracker.endTimedEvent("/P/SyncAgent/pull/step2");
        // Maps local apply statuses to public codes: 1 gives 1, 2 (verification mismatch) gives
        // 10, 3 gives 2, -1 gives -4, -2 gives -100, -3 gives -110, -4 gives -120, -5 gives -140,
        // and any other value gives -4.
        switch (status) {
            case 1:
                result = 1;
                break;
            case 2:
                FlurryTracker.logError("/F/SyncAgent/pull", "警告:校验不匹配，需要重新同步", null);
                result = 10;
                break;
            case 3:
                result = 2;
                break;
            case -1:
                FlurryTracker.logError("/F/SyncAgent/pull", "数据访问异常", null);
                result = -4;
                break;
            case -2:
                FlurryTracker.logError("/F/SyncAgent/pull", "本地数据拒绝更新，先推送", null);
                result = -100;
                break;
            case -3:
                FlurryTracker.logError("/F/SyncAgent/pull", "失败:更新冲突", null);
                result = -110;
                break;
            case -4:
                FlurryTracker.logError("/F/SyncAgent/pull", "失败:本地版本太低", null);
                result = -120;
                break;
            case -5:
                FlurryTracker.logError("/F/SyncAgent/pull", "警告:不匹配，下行库校验身份失败，拒绝更新", null);
                result = -140;
                break;
            default:
                FlurryTracker.logError("/F/SyncAgent/pull", "未预期返回值", null);
                result = -4;
                break;
        }
        return result;
    }

    /**
     * 拉取列数据
     *
     * @return 拉取结果
     */
    public int pullColumns(PostRequest pullRequest) {
        //检查前置条件
        if (syncOp == null || dataPath == null) {
            return -1;
        }
        // 生成文件名称
        String sourceFile = uploadDir + File.separatorChar + "pullcolumn.sulb";
        File file = new File(sourceFile);
        String destFile = downloadDir + File.separatorChar + "pullcolumn.sdlb";

        if (file.exists()) {
            file.delete();
        }

        FlurryTracker.logEvent("/P/SyncAgent/pullcolumn/step1", true);
        // This preparation step runs without the start and finish callbacks. A status of 3 ends
        // early with 2, and every other status goes on to the download.
        int preStatus = syncOp.beginPullColumns(sourceFile);
        FlurryTracker.endTimedEvent("/P/SyncAgent/pullcolumn/step1");
        if (3 == preStatus) {
            return 2;
        }

        //拉取数据
        File dest = new File(destFile);
        if (dest.exists()) {
            dest.delete();
        }
        BookSyncClient api = new BookSyncClient(ServiceManager.getCoreVersion());
        lastResult = api.pullBookColumnDiff(pullUrl, sourceFile, destFile, bookId, bookKey, pullRequest);
        // The code handling and the status mapping below match pullData, with the same values and
        // the same order.
        if (lastResult.getCode() != 220) {
            if (lastResult.getCode() == 10000) {
                return 2;
            } else if (lastResult.getCode() == 20102) {
                FlurryTracker.logError("/F/SyncAgent/pullcolumn", "授权失效", null);
                return -5;
            } else if (lastResult.getCode() == 20005) {
                return -7;
            } else if (lastResult.getCode() == 20103) {
                return -6;
            }
            FlurryTracker.logError("/F/SyncAgent/pullcolumn", "网络异常", null);
            return -3;
        } else if (lastResult.getStatus().equals("failure")) {
            FlurryTracker.logError("/F/SyncAgent/pullcolumn", "网络异常", null);
            return -3;
        }
        //响应的数据处理
        FlurryTracker.logEvent("/P/SyncAgent/pullcolumn/step2", true);
        notifyStart();
        int status = syncOp.finishPullColumns(destFile);
        notifyEnd();
        FlurryTracker.endTimedEvent("/P/SyncAgent/pullcolumn/step2");
        int result;
        switch (status) {
            case 1:
                result = 1;
                break;
            case 2:
                FlurryTracker.logError("/F/SyncAgent/pullcolumn", "警告:校验不匹配，需要重新同步", null);
                result = 10;
                break;
            case 3:
                result = 2;
                break;
            case -1:
                FlurryTracker.logError("/F/SyncAgent/pullcolumn", "数据访问异常", null);
                result = -4;
                break;
            case -2:
                FlurryTracker.logError("/F/SyncAgent/pullcolumn", "本地数据拒绝更新，先推送", null);
                result = -100;
                break;
            case -3:
                FlurryTracker.logError("/F/SyncAgent/pullcolumn", "失败:更新冲突", null);
                result = -110;
                break;
            case -4:
                FlurryTracker.logError("/F/SyncAgent/pullcolumn", "失败:本地版本太低", null);
                result = -120;
                break;
            case -5:
                FlurryTracker.logError("/F/SyncAgent/pullcolumn", "警告:不匹配，下行库校验身份失败，拒绝更新", null);
                result = -140;
                break;
            default:
                FlurryTracker.logError("/F/SyncAgent/pullcolumn", "未预期返回值", null);
                result = -4;
                break;
        }
        return result;
    }

    /**
     * Treats null and "" as blank. Whitespace-only strings count as set.
     */
    private boolean isBlank(String value) {
        return value == null || value.isEmpty();
    }


    /**
     * 回调包装器
     */
    public interface SyncCallback {
        /**
         * Called before each local service step. Each call is paired with finish when the step
         * returns.
         */
        void start();

        void finish();
    }

}

package com.melvaren.useragent.request;

import com.melvaren.lib.common.net.HttpResult;
import com.melvaren.lib.common.net.PostRequest;
import com.qiniu.android.collect.Config;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺图片的上传、下载和删除, 图片按店铺ID和图片名保存在服务器上。
 * 异步上传的结果以七牛SDK的 {@link UpCompletionHandler} 回调给调用者。
 */
public class QiniuRequest extends BaseRequest {

    static {
        // 不使用七牛SDK的上传统计(会记录文件并上报到七牛)
        Config.isRecord = false;
        Config.isUpload = false;
    }

    /**
     * 在后台线程上传, 完成后回调 handler(图片名, 结果, 服务器回复)
     */
    public void uploadAsync(final String token, final String bookId, final File file, final String key,
                            final UpCompletionHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String name = uploadSync(token, bookId, file, key);
                JSONObject response = null;
                String error = null;
                if (name == null) {
                    error = result.getMessage();
                } else {
                    try {
                        response = new JSONObject().put("key", name);
                    } catch (JSONException e) {
                        error = e.getMessage();
                    }
                }
                int statusCode = error == null ? 200 : ResponseInfo.UnknownError;
                ResponseInfo info = ResponseInfo.create(response, statusCode, null, null, null,
                        ApiConfig.syncBaseUrl, "image/upload", "", 0, 0, file.length(), error, null, file.length());
                if (handler != null) {
                    handler.complete(key, info, response);
                }
            }
        }).start();
    }

    /**
     * @return 上传成功时为服务器上的图片名, 失败时为null
     */
    public String uploadSync(String token, String bookId, File file, String key) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("token", token);
        postRequest.addParam("bid", bookId);
        postRequest.addParam("key", key);
        HttpResult httpResult = postRequest.postUpload(ApiConfig.syncBaseUrl + "image/upload", file, null);
        result = httpResult;

        if ("success".equals(httpResult.getStatus()) && httpResult.getCode() == 10000) {
            try {
                return new JSONObject(httpResult.getData()).getString("key");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean deleteFile(String token, String bookId, String key) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("token", token);
        postRequest.addParam("bid", bookId);
        postRequest.addParam("key", key);
        result = postRequest.post(ApiConfig.syncBaseUrl + "image/delete");

        return "success".equals(result.getStatus()) && result.getCode() == 10000;
    }

    /**
     * 下载图片到 path; 宽高都不为0时请求缩略图
     */
    public boolean downloadImage(String token, String bookId, String key, String path, int width, int height) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("token", token);
        postRequest.addParam("bid", bookId);
        postRequest.addParam("key", key);
        postRequest.addParam("width", width);
        postRequest.addParam("height", height);
        result = postRequest.postAndDownload(ApiConfig.syncBaseUrl + "image/download", null, new File(path), null);

        return "success".equals(result.getStatus()) && result.getCode() == 220;
    }
}

/*
 * Sends a POST whose JSON parameters travel encrypted, optionally with one gzipped file, and
 * either parses a JSON reply or saves a gzipped body to a file. postAndDownload is the hub: it
 * either resumes a saved piece list or calls executeRequest, which builds the body through
 * writeParams, writeTextPart and writeFilePart. Uploads over 2 MiB with chunking on go through
 * uploadInPieces, and replies that describe pieces go through downloadPieces, each running up to
 * five worker tasks on copies of a template request. The instance's params are changed by internal
 * steps such as the "pu" marker. Scratch files whose names contain "tmp-" sit in the target folder
 * and are wiped in bulk.
 */
package com.melvaren.lib.common.net;

import android.util.Log;

import com.melvaren.lib.common.analytics.FlurryTracker;
import com.melvaren.lib.common.crypto.CryptoUtils;
import com.melvaren.lib.common.utils.FileUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one request's settings and accumulated JSON parameters; copies made with copy() serve as
 * independent per-piece requests so workers never share a params object.
 */
public class PostRequest implements Cloneable {

    /**
     * Only read back through getUrl; ChunkDownloader posts each piece to this value, so the
     * template request passed for piece downloads needs it set.
     */
    private String url;
    /**
     * Accumulates everything addParam stores; it is serialized, encrypted and sent as the "data"
     * field, never sent as plain fields.
     */
    private JSONObject params = new JSONObject();
    /**
     * When true, an upload file over 2 MiB is split into pieces; smaller files get "pu" set to
     * "0".
     */
    private boolean chunkEnabled = false;
    /**
     * Enables reuse of a saved piece list younger than two hours; when false, any old scratch
     * files are deleted before downloading.
     */
    private boolean resumeEnabled = false;
    /**
     * Switches the body from multipart form data to a single form-encoded line, and then no file
     * part is written.
     */
    private boolean urlEncoded = false;

    /**
     * Delegates to copy(), so a clone also gets its own parsed copy of params.
     */
    @Override
    public Object clone() {
        return copy();
    }

    public void setUrlEncoded(boolean urlEncode) {
        this.urlEncoded = urlEncode;
    }

    public void setChunkEnabled(boolean enable) {
        this.chunkEnabled = enable;
    }

    public boolean isResumeEnabled() {
        return resumeEnabled;
    }

    public void setResumeEnabled(boolean enable) {
        this.resumeEnabled = enable;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * JSONObject.put replaces an existing key, so calling twice with the same key keeps the last
     * value; a JSONException is printed and the value is dropped.
     */
    public void addParam(String key, String value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addParam(String key, int value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addParam(String key, JSONObject value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addParam(String key, JSONArray value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain request with no file in either direction, routed through the same hub as uploads.
     */
    public HttpResult post(final String requestURL) {
        return postUpload(requestURL, null, null);
    }

    /**
     * Uploads a file without saving any response body to disk; pieceRequest is only needed when
     * chunking applies.
     */
    public HttpResult postUpload(final String requestURL,
                                 final File uploadFile,
                                 final PostRequest pieceRequest) {
        return postAndDownload(requestURL, uploadFile, null, pieceRequest);
    }

    /**
     * Takes the part after the last slash as the scratch name, so "api/fetch" yields
     * "tmp-pieceInfo-fetch" and requests to the same final segment share one info file.
     */
    private String tempFileName(String urlString) {
        return "tmp-pieceInfo-" + urlString.substring(urlString.lastIndexOf("/") + 1);
    }

    /**
     * Resume is only considered when both a download file and a piece template are given, because
     * only downloadPieces can use a saved piece list.
     */
    public HttpResult postAndDownload(final String requestURL,
                                      final File uploadFile,
                                      final File downloadFile,
                                      final PostRequest pieceRequest) {
        String pieceInfoName = tempFileName(requestURL);
        boolean pieceInfoValid = false;
        String pieceInfo = null;
        if (downloadFile != null && pieceRequest != null) {
            File pieceInfoFile = new File(downloadFile.getParent(), pieceInfoName);
            // Without resume, or with no saved info file, stale scratch files are cleared so old
            // chunks are not reused by ChunkDownloader.
            if (resumeEnabled && pieceInfoFile.exists()) {
                // 2 * 60 * 60 * 1000 ms is two hours; an older info file makes the whole folder's
                // scratch files invalid.
                if (System.currentTimeMillis() - pieceInfoFile.lastModified() > 2 * 60 * 60 * 1000) {
                    deleteTempFiles(downloadFile.getParentFile());
                    Log.d("MMRHttp", "pieceInfo is invalid, all temp file deleted");
                } else {
                    try {
                        FileInputStream inputStream = new FileInputStream(pieceInfoFile);
                        // Reads the whole info file into one buffer sized from its length; the
                        // text is the server data saved earlier by downloadPieces.
                        byte[] buffer = new byte[(int) pieceInfoFile.length()];
                        inputStream.read(buffer);
                        inputStream.close();
                        pieceInfo = new String(buffer);
                        pieceInfoValid = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        deleteTempFiles(downloadFile.getParentFile());
                    }
                }
            } else {
                deleteTempFiles(downloadFile.getParentFile());
            }
        }

        // A valid saved list is wrapped in a synthetic result with code 10000 so downloadPieces
        // accepts it exactly as if the server had just answered.
        if (pieceInfoValid) {
            HttpResult result = new HttpResult();
            result.setCode(10000);
            result.setStatus("success");
            result.setData(pieceInfo);
            Log.d("MMRHttp", "pieceInfo is valid, continue last post");
            return downloadPieces(result, downloadFile, pieceRequest, pieceInfoName);
        } else {
            if (chunkEnabled && uploadFile != null) {
                // 2097152 bytes is 2 MiB; files above this size with chunking on never reach
                // executeRequest here.
                if (uploadFile.length() > 2097152L) {
                    return uploadInPieces(requestURL, uploadFile, downloadFile, pieceRequest);
                } else {
                    // "pu" = "0" is added to this instance's params and stays there for later
                    // sends from the same object.
                    addParam("pu", String.valueOf(0));
                }
            }
            FlurryTracker.logEvent("/P/Http/post", true);
            // A 220 reply is saved straight into downloadFile; any other reply becomes a parsed
            // result that downloadPieces may expand.
            HttpResult result = executeRequest(requestURL, buildSignedParams(), uploadFile, downloadFile);
            if (downloadFile != null) {
                result = downloadPieces(result, downloadFile, pieceRequest, pieceInfoName);
            }
            FlurryTracker.endTimedEvent("/P/Http/post");
            return result;
        }
    }

    /**
     * Runs a three-step exchange: announce the piece count and MD5 with "pu" = "1", upload each
     * piece with "pu" = "2" under the returned key, then ask for a merge with "pu" = "3".
     */
    private HttpResult uploadInPieces(String requestURL,
                                      File uploadFile,
                                      File downloadFile,
                                      PostRequest pieceRequest) {
        // Marks this instance's params for the announcement step; the mark stays on this object
        // afterwards.
        addParam("pu", String.valueOf(1));
        HttpResult finalResult = new HttpResult();
        finalResult.setStatus("failure");
        finalResult.setDesc("分片上传失败");
        long fileSize = uploadFile.length();
        // One more than the number of whole 2 MiB blocks, so a 5,000,000-byte file gets 5000000 /
        // 2097152 + 1 = 3 pieces.
        int uploadPieces = (int) (fileSize / 2097152L) + 1;
        // With the cap, a 100 MiB file would get 51 pieces but is limited to 30, making each piece
        // about 3.3 MiB.
        if (uploadPieces > 30) {  //最多30个分片
            uploadPieces = 30;
        }
        ExecutorService executorService = null;
        try {
            String md5Checksum = FileUtils.getFileMd5(uploadFile);
            JSONObject pieces = new JSONObject();
            pieces.put("count", String.valueOf(uploadPieces));
            pieces.put("md5", md5Checksum);
            addParam("pieces", pieces);
            // Called with no files, so this goes straight to executeRequest and cannot recurse
            // into chunking; any code other than 10000 ends with the preset failure.
            HttpResult result = postAndDownload(requestURL, null, null, null);
            if (result.getCode() != 10000) {
                return finalResult;
            }

            String pieceData = result.getData();
            JSONObject returnData = new JSONObject(pieceData);
            String remoteKey = returnData.getString("key");
            // Rounded up by one, so for 5,000,000 bytes in 3 pieces the size is 1666667, the
            // offsets are 0, 1666667 and 3333334, and the last piece is 5000000 - 2 * 1666667 =
            // 1666666 bytes.
            int size = (int) (fileSize / uploadPieces + 1);
            ArrayList<Future> chunkFutures = new ArrayList<>();
            // Five threads cap how many piece uploads run at once, while all pieces are queued at
            // once.
            executorService = Executors.newFixedThreadPool(5);
            for (int i = 0; i < uploadPieces; i++) {
                JSONObject piece = new JSONObject();
                piece.put("key", remoteKey);
                piece.put("n", i + 1);
                // Each piece request is copied from pieceRequest, not this instance, so
                // pieceRequest must be non-null here; a null one throws and the generic catch
                // returns the failure result.
                PostRequest pieceUpload = pieceRequest.copy();
                pieceUpload.addParam("pu", "2");
                pieceUpload.addParam("pieces", piece);
                int offset = i * size;
                int pieceSize = size;
                if (i == uploadPieces - 1) {
                    // The last piece takes whatever remains; with the rounded-up size it is never
                    // larger than the others.
                    pieceSize = (int) (fileSize - (uploadPieces - 1) * size);
                }
                Future future = executorService.submit(new ChunkUploader(requestURL, uploadFile,
                        pieceUpload, offset, pieceSize));
                chunkFutures.add(future);
            }

            // shutdown stops new submissions, and the loop below returns only once every queued
            // upload has finished, so every future below is already complete.
            executorService.shutdown(); //终止接受任务
            while (!executorService.isTerminated()) {
                //busy waiting
            }

            // Results are checked in piece order; the first one whose code is not 10201 replaces
            // finalResult and stops the check, so its code and description are returned.
            for (Future future : chunkFutures) {
                HttpResult httpResult = (HttpResult) future.get();
                if (httpResult.getCode() == 10201) {
                    finalResult.setCode(httpResult.getCode());
                } else {
                    finalResult = httpResult;
                    break;
                }
            }

            //如果分片上传全部成功, 准备拼接
            if (finalResult.getCode() == 10201) {
                // The merge request also comes from pieceRequest, and passing downloadFile lets
                // the merge reply itself lead to a piecewise download.
                PostRequest mergeRequest = pieceRequest.copy();
                JSONObject mergePieces = new JSONObject();
                mergePieces.put("key", remoteKey);
                mergeRequest.addParam("pieces", mergePieces);
                mergeRequest.addParam("pu", "3");
                final HttpResult mergeResult =
                        mergeRequest.postAndDownload(requestURL, null, downloadFile, pieceRequest);
                Log.d("MMRHttp", "piece upload result code = " + mergeResult.getCode() + ", desc = "
                        + mergeResult.getDesc() + ", status = " + mergeResult.getStatus());
                return mergeResult;
            }
        } catch (Exception e) {
            if (executorService != null) {
                executorService.shutdown();
            }
            e.printStackTrace();
        }
        return finalResult;
    }

    //如果要使用分片下载, 则必须有下载文件
    private HttpResult downloadPieces(HttpResult result, File downloadFile, PostRequest pieceRequest, String pieceInfoName) {
        if (result.getCode() != 10000 || downloadFile == null) {
            return result;
        }
        String pieceData = result.getData();
        ExecutorService executorService = null;
        try {
            JSONObject returnData = new JSONObject(pieceData);

            if (returnData.has("pieces")) {
                // Expected data: "count", "md5" for the whole file, "key", "size" in bytes, and
                // "pieces" entries with "n" (1-based index), "s" (byte size) and "m" (piece MD5).
                int pieces = returnData.getInt("count");
                String checksum = returnData.getString("md5");
                String remoteKey = returnData.getString("key");
                int fileSize = returnData.getInt("size");
                JSONArray pieceInfo = returnData.getJSONArray("pieces");
                // At least one piece, a non-negative size and enough entries for the count are
                // required; anything else is thrown and reported as a failed piece download.
                if (pieces <= 0 || fileSize < 0 || pieces > pieceInfo.length()) {
                    throw new JSONException("invalid piece info");
                }
                // Offsets are derived, not sent: for a 10-byte file in 3 pieces the size is 10 / 3
                // + 1 = 4, so pieces start at 0, 4 and 8.
                int pieceSize = fileSize / pieces + 1;  //分片后平均大小

                // The file is sized up front so each worker can seek to its own offset and write
                // without the others having written first.
                RandomAccessFile saveFile =
                        new RandomAccessFile(downloadFile, "rw");
                saveFile.setLength(fileSize);  //设置文件大小
                saveFile.close();

                executorService = Executors.newFixedThreadPool(5);
                for (int i = 0; i < pieces; i++) {
                    // Only "pieces" is added to the copy, so each worker sends the template's
                    // params plus its own key and index.
                    PostRequest pieceDownload = pieceRequest.copy();
                    JSONObject piece = (JSONObject) pieceInfo.get(i);
                    int pieceID = piece.getInt("n");
                    int size = piece.getInt("s");
                    String md5Checksum = piece.getString("m");
                    // Checks the piece fits inside the file; the long cast keeps the offset
                    // product from overflowing int, so piece 3 of the 10-byte example may be at
                    // most 2 bytes.
                    if (pieceID < 1 || pieceID > pieces || size < 0
                            || (long) (pieceID - 1) * pieceSize + size > fileSize) {
                        throw new JSONException("invalid piece info");
                    }
                    int offset = (pieceID - 1) * pieceSize;
                    JSONObject request = new JSONObject();
                    request.put("key", remoteKey);
                    request.put("n", pieceID);
                    pieceDownload.addParam("pieces", request);
                    ChunkDownloader chunkDownloader =
                            new ChunkDownloader(downloadFile, pieceDownload,
                                    offset, size, md5Checksum);
                    executorService.execute(chunkDownloader);
                }
                // Waits for every worker before the whole-file check; worker failures are not
                // reported back, so the MD5 below is the only success test.
                executorService.shutdown(); //终止接收任务
                while (!executorService.isTerminated()) {
                    //busy waiting
                }

                String md5Checksum = FileUtils.getFileMd5(downloadFile);
                // On a match, every scratch file in the folder is deleted, including the saved
                // piece list.
                if (checksum.equals(md5Checksum)) {
                    Log.d("MMRHttp", "checksum success");
                    result.setStatus("success");
                    result.setCode(220);
                    result.setDesc("下行文件成功,保存至: " + downloadFile.getAbsolutePath());
                    deleteTempFiles(downloadFile.getParentFile());
                } else {
                    Log.d("MMRHttp", "checksum fail");
                    result.setStatus("failure");
                    result.setCode(220);
                    result.setDesc("文件下载失败");
                    // The assembled file is removed, but matching chunk files stay in the folder
                    // and are reused by ChunkDownloader on the next resumed call.
                    downloadFile.delete();
                    Log.d("MMRHttp", "save pieceInfo");
                    File pieceInfoFile = new File(downloadFile.getParent(), pieceInfoName);
                    // An existing info file is left untouched, so its modified time, which drives
                    // the two-hour limit, is kept from the first failed attempt.
                    if (!pieceInfoFile.exists()) {
                        FileOutputStream fileOutputStream = new FileOutputStream(pieceInfoFile);
                        fileOutputStream.write(pieceData.getBytes());
                        fileOutputStream.close();
                    }
                    Log.d("MMRHttp", "save time = " + pieceInfoFile.lastModified()
                            + ", save name = " + pieceInfoName);
                }
            }
        } catch (Exception e) {
            if (executorService != null) {
                executorService.shutdown();
            }
            result.setStatus("failure");
            result.setCode(220);
            result.setDesc("分片下载失败");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Matches any name containing "tmp-", which covers the saved piece lists, the "tmp-d-" chunks
     * and the "tmp-u-" chunks in that folder.
     */
    private void deleteTempFiles(File folder) {
        File[] tempFiles = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.contains("tmp-");
            }
        });
        // listFiles returns null when the folder can't be listed, so there is nothing to delete.
        if (tempFiles == null) {
            return;
        }
        for (File file : tempFiles) {
            file.delete();
        }
    }

    /**
     * Sends the serialized params encrypted under a key from CryptoUtils, with that key and the
     * cipher version as separate fields; the server needs all three to read "data".
     */
    private HashMap<String, String> buildSignedParams() {
        String resourceURL = params.toString();
        String key = CryptoUtils.generateKey();
        String data = CryptoUtils.encrypt(resourceURL, key);
        String version = CryptoUtils.getVersion();

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("key", key);
        requestParams.put("v", version);
        requestParams.put("data", data);

        return requestParams;
    }

    /**
     * Writes the body, then branches on the HTTP status: 200 is parsed as JSON, 220 is streamed to
     * downloadFile as gzip, and any other status becomes an "exception" result with that status as
     * its code.
     */
    private HttpResult executeRequest(final String requestURL,
                                      final HashMap<String, String> params,
                                      final File uploadFile,
                                      final File downloadFile) {
        HttpResult result = new HttpResult();
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        try {
            connection = createConnection(requestURL);

            DataOutputStream outputStream =
                    new DataOutputStream(connection.getOutputStream());
            // The description is set before each write step so that, if an IOException interrupts
            // it, the result names the step that was running.
            result.setDesc("参数上传失败");
            writeParams(outputStream, params);
            if (!urlEncoded) {
                if (uploadFile != null) {
                    result.setDesc("数据上传失败");
                    writeFilePart(outputStream, "file", uploadFile);
                }
                // The closing boundary ends the multipart body and must match the boundary
                // declared in createConnection.
                outputStream.writeBytes("--***mmr***--\r\n");
            }
            outputStream.flush();
            outputStream.close();

            // getResponseCode is the point where the request is actually sent and the status is
            // read back.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
            } else if (responseCode == 220) {
                return saveGzipResponse(downloadFile, connection);
            } else {
                result.setStatus("exception");
                result.setCode(responseCode);
                result.setDesc("服务繁忙,请稍候重试(" + responseCode + ")");
                return result;
            }
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with CRLF, since readLine drops the line breaks.
                sb.append(line).append("\r\n");
            }
            reader.close();
            inputStreamReader.close();
            inputStream.close();
            //只取第一个 { 到最后一个 } 之间的内容
            String resultData = sb.toString();
            // Only the text from the first "{" to the last "}" is parsed, so leading or trailing
            // noise in the reply is ignored; with no "{" the index is -1 and the substring throws,
            // which is caught below.
            int dataStart = sb.indexOf("{");
            int dataEnd = sb.lastIndexOf("}") + 1;
            try {
                resultData = sb.substring(dataStart, dataEnd);
                JSONObject data = new JSONObject(resultData);
                result.setResponse(resultData);
                // "status" is required, while a missing "code", "desc" or "data" falls back to 0
                // or an empty string through the opt getters.
                result.setStatus(data.getString("status"));
                result.setCode(data.optInt("code"));
                result.setDesc(data.optString("desc"));
                result.setData(data.optString("data"));
            } catch (JSONException | StringIndexOutOfBoundsException e) {
                result.setStatus("exception");
                result.setDesc("数据解析失败");
                FlurryTracker.logError("/F/Http/post/parse", "requestURL: " + requestURL + " " + resultData, e);
            }
        } catch (MalformedURLException e) {
            result.setStatus("exception");
            result.setDesc(e.getMessage());
            result.setDesc("请求异常");
        } catch (IOException e) {
            result.setStatus("exception");
            result.setDesc(e.getMessage());
            result.setDesc("网络异常,请检查您的网络");
        } finally {
            // The finally block releases the stream and connection on every path, including the
            // early returns above.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * Opens a POST with a 30-second connect timeout and a 60-second read timeout; the Content-Type
     * chosen here must agree with how writeParams lays out the body.
     */
    private HttpURLConnection createConnection(final String requestURL) throws IOException {
        URL url = new URL(requestURL);
        HttpURLConnection connection;
        connection = (HttpURLConnection) url.openConnection();
        connection.setReadTimeout(60000);
        connection.setConnectTimeout(30000);
        connection.setUseCaches(false);
        connection.setDoOutput(true);   //enable write data
        connection.setDoInput(true);
        connection.setRequestMethod("POST");

        connection.addRequestProperty("Content-Encoding", "gzip");
        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        connection.setRequestProperty("Connection", "keep-alive");
        connection.setRequestProperty("Cache-Control", "no-cache");   //disable cache
        if (urlEncoded) {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        } else {
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=***mmr***");
        }
        return connection;
    }

    /**
     * In form mode, pairs are joined by "&" with URL encoding, so a value "a b" becomes "a+b";
     * HashMap order means the field order is not fixed.
     */
    private void writeParams(final DataOutputStream outputStream,
                             final HashMap<String, String> params) throws IOException {
        if (urlEncoded) {
            StringBuilder sb = new StringBuilder();
            for (String key : params.keySet()) {
                if (sb.length() != 0) {
                    sb.append('&');
                }

                String value = params.get(key);
                sb.append(URLEncoder.encode(key, "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(value, "UTF-8"));
            }
            outputStream.writeBytes(sb.toString());
        } else {
            for (String key : params.keySet()) {

                writeTextPart(outputStream, key, params.get(key));
            }
        }
    }

    /**
     * Each text part is a boundary line, two headers, a blank line, and the value followed by
     * CRLF.
     */
    private void writeTextPart(DataOutputStream outputStream,
                               String key,
                               String value) throws IOException {
        outputStream.writeBytes("--***mmr***\r\n");
        outputStream.writeBytes("Content-Type: text/plain\r\n");
        outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
        outputStream.writeBytes("\r\n" + value + "\r\n");
        outputStream.flush();
    }

    /**
     * The file bytes are gzipped inside the part, so the server must gunzip the part to recover
     * the upload.
     */
    private void writeFilePart(final DataOutputStream outputStream,
                               final String key,
                               final File file) throws IOException {
        outputStream.writeBytes("--***mmr***\r\n");
        outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key +
                "\"; filename=\"" + file.getName() + "\"\r\n");
        outputStream.writeBytes("Content-Type: application/octet-stream\r\n");
        outputStream.writeBytes("\r\n");
        outputStream.flush();

        FileInputStream inputStream = new FileInputStream(file);
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream);
        int read;
        byte[] bytes = new byte[8192];
        while ((read = inputStream.read(bytes)) != -1) {
            gzipOutputStream.write(bytes, 0, read);
        }

        inputStream.close();
        // finish() writes the gzip trailer without closing the underlying stream, which must stay
        // open for the trailing CRLF and the closing boundary.
        gzipOutputStream.finish();
        outputStream.writeBytes("\r\n");
        outputStream.flush();
    }

    /**
     * Used only for HTTP 220 replies; every outcome carries code 220, and only the status tells
     * success from failure.
     */
    private HttpResult saveGzipResponse(final File file,
                                        final HttpURLConnection connection) throws IOException {
        HttpResult result = new HttpResult();
        if (file == null) {
            result.setStatus("failure");
            result.setCode(220);
            result.setDesc("请提供下行文件保存路径");
        } else {
            // FileUtils.createFile must report success before the stream is read; otherwise the
            // body is left unread and a failure is returned.
            if (FileUtils.createFile(file)) {
                GZIPInputStream inputStream =
                        new GZIPInputStream(connection.getInputStream());
                FileOutputStream outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[65536];
                int size;
                while ((size = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, size);
                }

                outputStream.close();
                inputStream.close();
                result.setStatus("success");
                result.setCode(220);
                result.setDesc("下行文件成功,保存至: " + file.getAbsolutePath());
            } else {
                result.setStatus("failure");
                result.setCode(220);
                result.setDesc("创建文件失败,文件路径为: " + file.getAbsolutePath());
            }
        }

        return result;
    }

    /**
     * super.clone copies the url and the three flags; params is then rebuilt so the copy gets its
     * own nested objects as well.
     */
    public PostRequest copy() {
        PostRequest request;
        try {
            request = (PostRequest) super.clone();
        } catch (CloneNotSupportedException e) {
            // This fallback keeps only the url, so the flags return to their defaults of false.
            request = new PostRequest();
            request.url = url;
        }
        try {
            //params is copied through its string form so the copy does not share it
            request.params = new JSONObject(params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Fetches one piece into its own scratch file, checks it against the piece MD5 and writes it
     * into the shared file at its offset, trying up to three times.
     */
    private class ChunkDownloader implements Runnable {

        private File file;
        private PostRequest request;
        private String url;
        private int offset;
        private int size;
        private String md5;

        public ChunkDownloader(File file, PostRequest request,
                               int offset, int size, String md5) {
            this.url = request.getUrl();
            this.file = file;
            this.request = request;
            this.offset = offset;
            this.size = size;
            this.md5 = md5;
        }

        @Override
        public void run() {
            int retry = 3;
            while (retry > 0) {
                // The scratch name depends only on the offset, so a chunk left by an earlier
                // failed run is found and reused without a new request.
                File tempFile = new File(file.getParent(), "tmp-d-" + offset);
                HttpResult result = new HttpResult();
                if (tempFile.exists()) {
                    result.setStatus("success");
                } else {
                    // A 220 reply to this request is saved as gzip into the scratch file by
                    // executeRequest.
                    result = request.postAndDownload(url, null, tempFile, null);
                }
                if (result.getStatus().equals("success")) {
                    try {
                        String checksum = FileUtils.getFileMd5(tempFile);
                        if (md5.equals(checksum)) {
                            FileInputStream inputStream = new FileInputStream(tempFile);
                            RandomAccessFile saveFile = new RandomAccessFile(file, "rw");
                            // The buffer is sized to the expected piece size, and bytes are
                            // written only when one read fills it.
                            byte[] buffer = new byte[size];
                            if (inputStream.read(buffer) == size) {
                                saveFile.seek(offset);
                                saveFile.write(buffer);
                            }
                            inputStream.close();
                            saveFile.close();
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached after a failed request, a checksum mismatch or an exception; the bad
                // chunk is removed and the next try waits one second.
                tempFile.delete();
                retry--;
                try {
                    TimeUnit.MILLISECONDS.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Cuts one slice of the upload file into its own scratch file and posts it as a file part,
     * returning the last result so uploadInPieces can check for 10201.
     */
    private class ChunkUploader implements Callable {

        private String url;
        private File file;
        private PostRequest request;
        private int offset;
        private int size;

        @Override
        public Object call() throws InterruptedException {
            return uploadPiece();
        }

        public ChunkUploader(String url, File file,
                             PostRequest request,
                             int offset, int size) {
            this.url = url;
            this.file = file;
            this.request = request;
            this.offset = offset;
            this.size = size;
        }

        public HttpResult uploadPiece() throws InterruptedException {
            HttpResult result = new HttpResult();
            // Starts as a failure with code 20302, so an I/O error before any post reports that
            // code as the result.
            result.setCode(20302);
            result.setStatus("failure");
            // The scratch name depends on the offset, so concurrent pieces never write to the same
            // file.
            File tempFile = new File(file.getParent(), "tmp-u-" + offset);
            try {
                FileOutputStream outputStream = new FileOutputStream(tempFile);
                RandomAccessFile randomFile = new RandomAccessFile(file, "r");
                randomFile.seek(offset);
                byte[] buffer = new byte[size];
                randomFile.read(buffer);
                outputStream.write(buffer);
                randomFile.close();
                outputStream.close();

                // Code 10201 ends the loop, 20302 waits one second and retries up to three
                // attempts in total, and any other code stops at once.
                for (int retry = 0; retry < 3; retry++) {
                    result = request.postAndDownload(url, tempFile, null, null);
                    if (result.getCode() == 10201) {
                        break;
                    }
                    if (result.getCode() == 20302) {
                        TimeUnit.MILLISECONDS.sleep(1000);
                        continue;
                    }
                    Log.d("MMRHttp", "upload fail with other code = " + result.getCode());
                    break;
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The slice file is always deleted, whether the upload succeeded, failed or threw.
                tempFile.delete();
            }

            return result;
        }
    }
}

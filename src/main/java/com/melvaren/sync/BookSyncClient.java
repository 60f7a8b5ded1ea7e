/*
 * Builds account-book sync requests on a PostRequest supplied by the caller, adding params to it
 * in place. Each method adds the book id and the client version, then takes a copy as a second
 * request body, mostly redirected to a sibling "piece" URL, and then adds further flags to the
 * original. Pull methods download into a file through a temp file; push methods upload a local
 * file.
 */
package com.melvaren.sync;

import android.util.Log;

import com.melvaren.lib.common.net.HttpResult;
import com.melvaren.lib.common.net.PostRequest;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

public class BookSyncClient {
    /**
     * Sent as the "version" param by every method; set once by the constructor.
     */
    private int version = 0;

    public BookSyncClient(int version) {
        this.version = version;
    }

    public HttpResult pullBook(String url, String path, String tempPath, String bookId, String node,
                      PostRequest postRequest, boolean pull_all) {
        Log.d("MMRHttp", "pullBook");
        postRequest.addParam("bid", bookId);
        postRequest.addParam("version", String.valueOf(this.version));
        postRequest.addParam("node", node);

        // Params added so far are on the request when the copy is taken; pd and getAll are added
        // afterwards, to the original.
        PostRequest requestBody = postRequest.copy();
        String pieceUrl = getPieceDir(url);
        requestBody.setUrl(pieceUrl);

        postRequest.addParam("pd", String.valueOf(1));
        // getAll is sent only when pull_all is true; no explicit 0 is ever sent.
        if (pull_all)
            postRequest.addParam("getAll", "1");

        return postRequest.postAndDownload(url, new File(path), new File(tempPath), requestBody);
    }

    private String getPieceDir(String url) {
        // Replaces the last path segment, e.g. "a/b/pull" becomes "a/b/piece"; a url with no '/'
        // makes substring(0, -1) throw StringIndexOutOfBoundsException.
        int i = url.lastIndexOf("/");
        return url.substring(0, i) + "/piece";
    }

    public HttpResult pullBookColumnDiff(String url, String path, String tempPath, String bookId, String node,
                             PostRequest postRequest) {
        Log.d("MMRHttp", "pullBookColumnDiff");
        postRequest.addParam("bid", bookId);
        postRequest.addParam("version", String.valueOf(this.version));
        postRequest.addParam("node", node);
        // Same flow as pullBook, plus cmd=upgrade before the copy, and without the getAll option.
        postRequest.addParam("cmd", "upgrade");

        PostRequest requestBody = postRequest.copy();
        String pieceUrl = getPieceDir(url);
        requestBody.setUrl(pieceUrl);

        postRequest.addParam("pd", String.valueOf(1));
        return postRequest.postAndDownload(url, new File(path), new File(tempPath), requestBody);
    }

    public HttpResult pushBook(String url, String params, String path, String node,
                               PostRequest postRequest, boolean force) {
        Log.d("MMRHttp", "pushBook");

        // The argument named path is what is sent as bid, and params names the local file that is
        // uploaded.
        postRequest.addParam("bid", path);
        postRequest.addParam("version", String.valueOf(this.version));
        postRequest.addParam("node", node);

        PostRequest requestBody = postRequest.copy();

        postRequest.setChunkEnabled(true);
        // force sends vCheck=1, otherwise vCheck=-1; both are set after the copy.
        if (force) {
            postRequest.addParam("vCheck", "1");
        } else {
            postRequest.addParam("vCheck", "-1");
        }

        return postRequest.postUpload(url, new File(params), requestBody);
    }

    public HttpResult pushBookColumnDiff(String url, String params, String path, String node,
                                         PostRequest postRequest) {
        Log.d("MMRHttp", "pushBookColumnDiff");

        postRequest.addParam("bid", path);
        postRequest.addParam("version", String.valueOf(this.version));
        postRequest.addParam("node", node);
        postRequest.addParam("cmd", "upgrade");

        PostRequest requestBody = postRequest.copy();

        postRequest.setChunkEnabled(true);
        // Unlike pushBook, vCheck is always 1 here.
        postRequest.addParam("vCheck", "1");

        return postRequest.postUpload(url, new File(params), requestBody);
    }

    public HttpResult pullInitBook(String url, String path, String bookId, String tempPath,
                                   PostRequest postRequest, boolean paging) {
        Log.d("MMRHttp", "pullInitBook");
        postRequest.addParam("bid", bookId);
        postRequest.addParam("version", String.valueOf(this.version));

        PostRequest requestBody = postRequest.copy();
        String pieceUrl = getPieceDir(url);
        requestBody.setUrl(pieceUrl);

        postRequest.addParam("pd", String.valueOf(1));

        // With paging the original also gets an exclude list naming t_transaction; if that parse
        // fails, the stack trace is printed and the request is sent without exclude.
        if (paging) {
            try {
                postRequest.addParam("exclude", new JSONArray("[t_transaction]"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return postRequest.postAndDownload(url, new File(path), new File(tempPath), requestBody);

    }

    public HttpResult pullBookNc(String url, String path, String bookId, String tempPath,
                                 PostRequest postRequest) {
        postRequest.addParam("bid", bookId);
        postRequest.addParam("version", String.valueOf(this.version));
        postRequest.addParam("node", "nc");
        // node is fixed to "nc", and pd is added before the copy, unlike in the other pull
        // methods.
        postRequest.addParam("pd", String.valueOf(1));

        PostRequest requestBody = postRequest.copy();
        String pieceUrl = getPieceDir(url);
        requestBody.setUrl(pieceUrl);

        // The only pull method that turns on chunking.
        postRequest.setChunkEnabled(true);
        return postRequest.postAndDownload(url, new File(path), new File(tempPath), requestBody);
    }
}

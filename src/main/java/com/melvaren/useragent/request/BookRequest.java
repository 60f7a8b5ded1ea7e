/*
 * Wraps the book endpoints under ApiConfig.syncBaseUrl. Each public method builds a PostRequest
 * from createRequest, adds the token and its own form fields, posts to one terminal/ path, and
 * turns the reply into a boolean, an AccountBooksInfo or a list. Every call overwrites the
 * inherited result field with the latest response, so its status, code and message stay readable
 * on this object after the call. Several methods also replace that message when the code is 20201.
 * Parse failures are caught, and the methods that return objects then return null, the same as for
 * a non-success status.
 */
package com.melvaren.useragent.request;

import android.util.Log;

import com.melvaren.lib.common.net.PostRequest;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modcore.model.BookMember;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账套接口请求
 */
public class BookRequest extends BaseRequest {

    /**
     * 删除账套
     * @param token token
     * @param bookId 账套id
     * @return 是否删除成功
     */
    public boolean deleteBook(String token, String bookId) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("token", token);
        postRequest.addParam("bid", bookId);
        result = postRequest.post(ApiConfig.syncBaseUrl + "terminal/delBook");

        // This runs before the success check, so the re-login message replaces the server message
        // on any response with code 20201.
        if (result.getCode() == 20201) {
            result.setMessage("请重新登录示例通账号");
        }

        // Both conditions must hold: a success status with any code other than 10000 still returns
        // false.
        return "success".equals(result.getStatus()) && result.getCode() == 10000;
    }

    /**
     * 创建账套
     * @param token token
     * @return 账套信息
     */
    public AccountBooksInfo createBook(String token) {
        PostRequest postRequest = createRequest();
        // The ApiConfig.appScope value is sent as the organize field alongside the token.
        postRequest.addParam("organize", ApiConfig.appScope);
        postRequest.addParam("token", token);
        result = postRequest.post(ApiConfig.syncBaseUrl + "terminal/create");

        if ("success".equals(result.getStatus())) {
            try {
                // getString throws if id, host or interHost is missing; the catch then leads to
                // null rather than a half-filled book.
                JSONObject jResult = new JSONObject(result.getData());

                String id = jResult.getString("id");
                String host = jResult.getString("host");
                String interHost = jResult.getString("interHost");

                AccountBooksInfo bookInfo = new AccountBooksInfo();
                bookInfo.setAccountBooksId(id);
                bookInfo.setAccountBooksUri(host);
                bookInfo.setInterHost(interHost);

                return bookInfo;
            } catch (JSONException ignored) {
                // Logs the raw response data under the SyncRequest tag, then falls through to
                // return null.
                Log.i("SyncRequest", "join fail. data: " + result.getData());
            }
        }

        return null;
    }

    /**
     * 获取账套列表
     * @param token token
     * @return 账套列表
     */
    public List<AccountBooksInfo> getConnectedBooks(String token) {

        PostRequest postRequest = createRequest();
        postRequest.addParam("token", token);

        result = postRequest.post(ApiConfig.syncBaseUrl + "terminal/connect");

        // Null means the request or the parsing failed. A success with an empty list array returns
        // an empty list, so the two cases can be told apart.
        if ("success".equals(result.getStatus())) {
            List<AccountBooksInfo> books = new ArrayList<>();

            try {
                JSONObject jResult = new JSONObject(result.getData());
                JSONArray jList = jResult.getJSONArray("list");
                int length = jList.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jBook = jList.getJSONObject(i);

                    AccountBooksInfo bookInfo = new AccountBooksInfo();
                    bookInfo.setAccountBooksId(jBook.getString("id"));
                    bookInfo.setAccountBooksUri(jBook.getString("host"));
                    bookInfo.setInterHost(jBook.getString("interHost"));

                    // Status 0 maps to STATUS_CONNECTING; every other value, for example 1 or 2,
                    // maps to STATUS_DISABLE.
                    if (jBook.getInt("status") == 0) {
                        bookInfo.setStatus(AccountBooksInfo.STATUS_CONNECTING);
                    } else {
                        bookInfo.setStatus(AccountBooksInfo.STATUS_DISABLE);
                    }

                    books.add(bookInfo);
                }
                return books;
            } catch (JSONException e) {
                // A bad entry anywhere aborts the whole list: the books parsed so far are dropped
                // and the method returns null.
                e.printStackTrace();
            }
        }


        return null;
    }

    /**
     * 加入账套
     * @param param 参数
     * @param token token
     * @return 账套信息
     */
    public AccountBooksInfo joinBook(String token, String param) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("token", token);
        postRequest.addParam("param", param);
        result = postRequest.post(ApiConfig.syncBaseUrl + "terminal/join");

        if ("success".equals(result.getStatus())) {
            try {
                JSONObject jBook = new JSONObject(result.getData());
                AccountBooksInfo bookInfo = new AccountBooksInfo();
                bookInfo.setAccountBooksId(jBook.getString("id"));
                bookInfo.setAccountBooksUri(jBook.getString("host"));
                bookInfo.setInterHost(jBook.getString("interHost"));

                // Unlike the other book parsers, this one also requires role_uuid; without it the
                // whole join result is discarded and null is returned.
                bookInfo.setRoleUUID(jBook.getString("role_uuid"));

                return bookInfo;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 离开账套
     * @param token token
     * @param bookId 账套id
     * @return 是否离开成功
     */
    public boolean leaveBook(String token, String bookId, String uuid) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("token", token);
        postRequest.addParam("bid", bookId);
        postRequest.addParam("uid", uuid);
        result = postRequest.post(ApiConfig.syncBaseUrl + "terminal/leave");
        // Code 20203 counts as a successful leave even when the status is not success.
        return "success".equals(result.getStatus()) || 20203 == result.getCode();
    }

    /**
     * 通过短信邀请成员
     * @param token token
     * @param bookId 账套id
     * @param phoneNumber 手机号
     * @return 是否发送成功
     */
    public boolean inviteBySms(String token, String bookId, String phoneNumber) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("token", token);
        postRequest.addParam("bid", bookId);
        postRequest.addParam("cellphone", phoneNumber);
        result = postRequest.post(ApiConfig.syncBaseUrl + "terminal/inviteBySms");

        // The status is compared ignoring case here, unlike deleteBook. Only code 10000 returns
        // true; code 20201 also gets the re-login message, and every other code returns false.
        if ("success".equalsIgnoreCase(result.getStatus())) {
            if (result.getCode() == 10000) {
                return true;
            } else if (result.getCode() == 20201) {
                result.setMessage("请重新登录示例通账号");
            }
        }

        return false;
    }

    /**
     * 通过邀请码加入账套
     * @param token token
     * @param code 邀请码
     * @return 账套信息
     */
    public AccountBooksInfo joinByCode(String token, String code) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("token", token);
        postRequest.addParam("code", code);
        result = postRequest.post(ApiConfig.syncBaseUrl + "terminal/joinByCode");

        if ("success".equals(result.getStatus())) {
            if (result.getCode() == 10000) {
                try {
                    JSONObject jResult = new JSONObject(result.getData());

                    String id = jResult.getString("id");
                    String host = jResult.getString("host");
                    String interHost = jResult.getString("interHost");

                    AccountBooksInfo bookInfo = new AccountBooksInfo();
                    bookInfo.setAccountBooksId(id);
                    bookInfo.setAccountBooksUri(host);
                    bookInfo.setInterHost(interHost);

                    return bookInfo;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // This check sits after the parsing block, so it applies to whichever path reached here: a
        // non-success status, a code other than 10000, or a parse error.
        if (result.getCode() == 20201) {
            result.setMessage("请重新登录示例通账号");
        }

        return null;
    }

    /**
     * 获取关联列表
     * @param token token
     * @param bookId 账套ID
     */
    public List<BookMember> getRelationList(String token, String bookId) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("token", token);
        postRequest.addParam("bid", bookId);
        result = postRequest.post(ApiConfig.syncBaseUrl + "terminal/relationList");

        if ("success".equalsIgnoreCase(result.getStatus())) {
            try {
                JSONObject jResult = new JSONObject(result.getData());
                JSONArray jRelationList = jResult.getJSONArray("list");
                List<BookMember> relationList = new ArrayList<>();
                int jRelationLength = jRelationList.length();
                for (int i = 0; i < jRelationLength; i++) {
                    JSONObject jRelation = jRelationList.getJSONObject(i);

                    // Only entries whose bookId matches the requested one, ignoring case, are
                    // kept; the rest of the list is skipped.
                    if (bookId.equalsIgnoreCase(jRelation.getString("bookId"))) {
                        BookMember relation = new BookMember();
                        relation.setUserId(jRelation.getString("userId"));
                        // Type 2 becomes member type 1; any other type becomes 0.
                        if (jRelation.getInt("type") == 2) {
                            relation.setType(1);
                        } else {
                            relation.setType(0);
                        }

                        // Status 1 marks the member disabled. setRelationStatus sends the inverse,
                        // so passing true there sends 0, which reads back here as enabled.
                        if (jRelation.getInt("status") == 1) {
                            relation.setDisable(true);
                        } else {
                            relation.setDisable(false);
                        }

                        relationList.add(relation);
                    }
                }

                return relationList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Sets one member's relation status in a book: true sends 0 and false sends 1, matching
     * getRelationList where 1 means disabled. The result depends only on the status string, not
     * the code.
     */
    public boolean setRelationStatus(String token, String bookId, String userId, boolean status) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("token", token);
        postRequest.addParam("bid", bookId);
        postRequest.addParam("uid", userId);
        if (status) {
            postRequest.addParam("status", 0);
        } else {
            postRequest.addParam("status", 1);
        }
        result = postRequest.post(ApiConfig.syncBaseUrl + "terminal/relationStatus");

        return "success".equals(result.getStatus());
    }

}

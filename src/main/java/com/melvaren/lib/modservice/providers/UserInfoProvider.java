/*
 * Serves read-only facts about the signed-in user. "userInfo" (code 1) yields one row of profile
 * fields, and "accountBookInfo" (code 2) yields one row per account book. It implements UriHandler
 * directly, takes no ServiceManager, and reads the current session from UserManager.getInstance on
 * each query. Only a session that is a SyncUserAgent produces rows; any other or null session, or
 * another Uri, yields a zero-column cursor. The write methods and getType do nothing and return
 * null or 0.
 */
package com.melvaren.lib.modservice.providers;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

public class UserInfoProvider implements UriHandler
{
	/**
	 * Used to look up the UserManager and the content resolver for notifications.
	 */
	private Context context;
	
	private UriMatcher uriMatcher;
	
	public UserInfoProvider(Context context, String packageName){
		this.context = context;
		this.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(packageName, "userInfo", 1); // 用户基本信息
		uriMatcher.addURI(packageName, "accountBookInfo", 2); // 用户账套信息
	}
	
	@Override
	public int matchCode(Uri uri)
	{
		return uriMatcher.match(uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder)
	{
		// A zero-column fallback with an initial capacity of one row.
		MatrixCursor cursor = new MatrixCursor(new String[]{}, 1);
		UserManager userService = UserManager.getInstance(context);
		// The session is read once per query, so both branches see the same user.
		AbstractSession user = userService.getCurrentUser();
		
		if(uriMatcher.match(uri) == 1){ // 用户信息
			if(user instanceof SyncUserAgent){
				SyncUserAgent syncUserAgent = (SyncUserAgent)user;
				UserInfo userInfo = syncUserAgent.getUserInfo();
				String[] cols = new String[]{"userId", "token", "displayName", "isLogin", 
						"nickname", "phone", "email", "avatarUrl", "city", "job"};
				// Exactly one row is built, holding the ten profile fields in the order of the
				// columns.
				cursor = new MatrixCursor(cols, 1);
				
				MatrixCursor.RowBuilder row = cursor.newRow();
				row.add(userInfo.getUserId());
				row.add(userInfo.getToken());
				row.add(userInfo.getDisplayName());
				row.add(userInfo.isLogin());
				row.add(userInfo.getNickname());
				row.add(userInfo.getPhone());
				row.add(userInfo.getEmail());
				row.add(userInfo.getAvatarUrl());
				row.add(userInfo.getCity());
				row.add(userInfo.getJob());
			}
			
		}else if(uriMatcher.match(uri) == 2){ // 账套
			if(user instanceof SyncUserAgent){
				// A null array returns the zero-column cursor without setting a notification Uri.
				AccountBooksInfo[] books = user.getAccountBooks();
				if(books == null) return cursor;
				
				// 构建 MatrixCursor
				cursor = new MatrixCursor(
						new String[]{
								"accountBooksId", 
								"accountBooksUri", 
								"accountBooksName", 
								"roleUUID",
								"status",
								"interHost",
								"bookInfo",
							}
						);
				for(AccountBooksInfo book : books){
					MatrixCursor.RowBuilder row = cursor.newRow();
					row.add(book.getAccountBooksId());
					row.add(book.getAccountBooksUri());
					row.add(book.getAccountBookName());
					row.add(book.getRoleUUID());
					row.add(book.getStatus());
					row.add(book.getInterHost());
					// bookInfo is serialized to a JSON string with fastjson, so readers parse this
					// column as JSON text.
					row.add(JSONObject.toJSONString(book.getBookInfo()));
				}
			}
		}

		// The notification Uri is the queried Uri, and it is also set on the empty cursor.
		cursor.setNotificationUri(context.getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri)
	{
		// No MIME type is reported for any Uri.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

}

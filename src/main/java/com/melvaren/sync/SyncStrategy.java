/*
 * Combines SyncAgent pushes and pulls into three flows. Each flow loops while push returns -510 or
 * -500. A -510 first triggers a pull with the extra key, and the flow gives up with -510 if that
 * pull fails. Each attempt passes pushRequest.copy() or pullRequest.copy() to the agent, never the
 * caller's request itself, and the result codes are SyncAgent's own.
 */
package com.melvaren.sync;

import android.util.Log;

import com.melvaren.lib.common.analytics.FlurryTracker;
import com.melvaren.lib.common.net.PostRequest;

/**
 * 同步策略，处理同步云端过程中的push和pull的组合
 */

public class SyncStrategy {

	/**
	 * 同步策略：先push再pull，push返回-510时先pull再重新push
	 * 返回结果请参见SyncAgent类
	 *
	 * @param syncAgent   同步代理
	 * @param pushRequest push请求
	 * @return 结果返回码
	 */
	public int syncData(SyncAgent syncAgent, PostRequest pushRequest) {
		int result;
		// 只在第一次pull返回10时重新执行一轮
		int retryCount = 0;
		while (true) {
			FlurryTracker.logEvent("/T/SyncAgentStrategy/syncData/push", true);
			result = syncAgent.pushData(pushRequest.copy(), true);
			FlurryTracker.endTimedEvent("/T/SyncAgentStrategy/syncData/push");

			Log.d("SyncAgentStrategy", "pushToSyncServer result: " + result);

			// A -500 skips both pulls and simply loops to push again. Any other negative push code
			// is returned as it is.
			if (result >= 0 || result == -510) {
				if (result == -510) {
					FlurryTracker.logEvent("/T/SyncAgentStrategy/syncData/pull", true);
					int pull1 = syncAgent.pullData(pushRequest.copy(), true);
					FlurryTracker.endTimedEvent("/T/SyncAgentStrategy/syncData/pull");
					// The recovery pull's own code is discarded. On success the loop pushes again,
					// because result is still -510.
					if (pull1 < 0) {
						return result;
					}
				}

				if (result != -510 && result != -500) {
					FlurryTracker.logEvent("/T/SyncAgentStrategy/syncData/pull", true);
					PostRequest request = pushRequest.copy();
					// A push code of 2 makes the following pull resume from the last piece.
					if (result == 2) {
						request.setResumeEnabled(true);
					}
					Log.d("MMRHttp", "useLastPieceInfo = " + request.isResumeEnabled());
					result = syncAgent.pullData(request, false);
					retryCount++;
					FlurryTracker.endTimedEvent("/T/SyncAgentStrategy/syncData/pull");
					if (result > 0) {
						// The first pull that reports a verification mismatch, 10, restarts the
						// whole push-then-pull once. A second 10 is returned as it is.
						if (result == 10 && retryCount == 1) {
							continue;
						}
						Log.d("SyncAgentStrategy", "pullFromSyncServer result: " + result);
						return result;
					} else {
						return result;
					}
				}
			} else {
				return result;
			}
		}

	}


	/**
	 * 同步策略：进行push，push返回-510时先pull再重新push
	 * @param syncAgent   同步代理
	 * @param pushRequest push请求
	 * @return 结果返回码
	 */
	public int pushWithRetry(SyncAgent syncAgent, PostRequest pushRequest) {
		int result;
		// Same push loop as syncData but with no final pull. The first push code that is not
		// negative is returned.
		while (true) {
			FlurryTracker.logEvent("/T/SyncAgentStrategy/syncData/push", true);
			result = syncAgent.pushData(pushRequest.copy(), true);
			FlurryTracker.endTimedEvent("/T/SyncAgentStrategy/syncData/push");

			Log.d("SyncAgentStrategy", "pushToSyncServer result: " + result);

			if (result >= 0 || result == -510) {
				if (result == -510) {
					FlurryTracker.logEvent("/T/SyncAgentStrategy/syncData/pull", true);
					int pull1 = syncAgent.pullData(pushRequest.copy(), true);
					FlurryTracker.endTimedEvent("/T/SyncAgentStrategy/syncData/pull");
					if (pull1 < 0) {
						return result;
					}
				}

				if (result != -510 && result != -500) {
					// 这里result不小于0
					return result;
				}
			} else {
				return result;
			}
		}

	}

	/**
	 * 同步策略：进行pull，如果校验不匹配则进行push，然后再pull，最多重复一次。
	 * @param syncAgent   同步代理
	 * @param pullRequest pull请求
	 * @return 结果返回码
	 */
	public int pullWithRetry(SyncAgent syncAgent, PostRequest pullRequest) {
		int result;
		// 只在第一次pull返回10时重新执行一轮
		int retryCount = 0;
		while (true) {
			FlurryTracker.logEvent("/T/SyncAgentStrategy/syncData/pull", true);
			result = syncAgent.pullData(pullRequest.copy(), false);
			FlurryTracker.endTimedEvent("/T/SyncAgentStrategy/syncData/pull");
			retryCount++;
			// A pull that returns 0 or a negative code ends the method at once with that code.
			if (result > 0) {
				// 如果pull成功
				if (result == 10 || result == -100) {
					// 如果校验不匹配或本地数据拒绝更新
					while (true) {
						FlurryTracker.logEvent("/T/SyncAgentStrategy/syncData/push", true);
						result = syncAgent.pushData(pullRequest.copy(), true);
						FlurryTracker.endTimedEvent("/T/SyncAgentStrategy/syncData/push");
						Log.d("SyncAgentStrategy", "pushToSyncServer result: " + result);
						// Same push recovery loop as in pushWithRetry. A push failure here returns
						// the push code, not the pull code.
						if (result >= 0 || result == -510) {
							if (result == -510) {
								FlurryTracker.logEvent("/T/SyncAgentStrategy/syncData/pull", true);
								int pull1 = syncAgent.pullData(pullRequest.copy(), true);
								FlurryTracker.endTimedEvent("/T/SyncAgentStrategy/syncData/pull");
								if (pull1 < 0) {
									return result;
								}
							}

							if (result != -510 && result != -500) {
								// push完成
								break;
							}
						} else {
							return result;
						}
					}
					// After the push completes, the data is pulled again, and this pull's code
					// becomes the result that is checked below.
					FlurryTracker.logEvent("/T/SyncAgentStrategy/syncData/pull", true);
					result = syncAgent.pullData(pullRequest.copy(), false);
					FlurryTracker.endTimedEvent("/T/SyncAgentStrategy/syncData/pull");
					retryCount++;
				}
			} else {
				return result;
			}

			// result holds the code of the last pull.
			if (result == 10 && retryCount == 1) {
				continue;
			}
			Log.d("SyncAgentStrategy", "pullFromSyncServer result: " + result);
			return result;

		}
	}



}

package com.melvaren.app.ui.feedback;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.melvaren.app.util.ToastUtils;
import com.melvaren.lib.common.net.HttpResult;
import com.melvaren.lib.common.net.PostRequest;
import com.melvaren.useragent.request.ApiConfig;
import com.melvaren.useragent.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交意见反馈: execute(反馈地址, 反馈内容JSON)。成功后提示并关闭反馈页面。
 */
public class FeedbackTask extends AsyncTask<String, Void, Boolean> {

    private Context context;

    public FeedbackTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        PostRequest postRequest = new BaseRequest().createRequest();
        try {
            postRequest.addParam("feedback", new JSONObject(params[1]));
        } catch (JSONException e) {
            return false;
        }
        HttpResult result = postRequest.post(ApiConfig.locate(params[0]));
        return "success".equals(result.getStatus());
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            ToastUtils.showToast(context, "提交成功, 感谢您的反馈");
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } else {
            ToastUtils.showToast(context, "提交失败, 请检查网络后重试");
        }
    }
}

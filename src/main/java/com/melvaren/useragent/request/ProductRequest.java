package com.melvaren.useragent.request;

import com.alibaba.fastjson.JSON;
import com.melvaren.lib.common.net.PostRequest;
import com.melvaren.lib.modcore.model.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 示例商品请求: 从服务器拉取可导入当前店铺的示例商品
 */
public class ProductRequest extends BaseRequest {

    /**
     * @return 示例商品, 失败时为空列表
     */
    public List<Product> fetchProducts(String token, String bookId) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("token", token);
        postRequest.addParam("bid", bookId);
        result = postRequest.post(ApiConfig.syncBaseUrl + "terminal/sampleProducts");

        List<Product> products = new ArrayList<>();
        if ("success".equals(result.getStatus())) {
            try {
                String list = new JSONObject(result.getData()).getJSONArray("list").toString();
                products.addAll(JSON.parseArray(list, Product.class));
            } catch (JSONException | com.alibaba.fastjson.JSONException e) {
                e.printStackTrace();
            }
        }
        return products;
    }
}

package com.valvato.app.sammydress.categories;

/**
 * 搜索商品回调接口
 */
public interface GetGoodsBySearchCallback {
    /**
     * 搜索商品请求成功时的回调
     *
     * @param strJson 成功响应的json数据
     */
    void onGetGoodsBySearchSucceed(String strJson);

    /**
     * 搜索商品请求失败时的回调
     *
     * @param strJson 失败响应的json数据
     */
    void onGetGoodsBySearchFailed(String strJson);
}

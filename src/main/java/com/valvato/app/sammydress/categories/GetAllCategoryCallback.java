package com.valvato.app.sammydress.categories;

/**
 * 获取分类回调接口
 */
public interface GetAllCategoryCallback {
    /**
     * 获取所有分类请求成功时的回调
     *
     * @param strJson 成功响应的json数据
     */
    void onGetAllCategorySucceed(String strJson);

    /**
     * 获取所有分类请求失败时的回调
     *
     * @param strJson 失败响应的json数据
     */
    void onGetAllCategoryFailed(String strJson);
}

package com.bravovio.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * 广告适配器接口
 */
public abstract class AdGenerator {

    /**
     * 是否可以加载广告SDK ，开发者可以在这里判断某些条件，不加载SDK
     *
     * @param context    上下文，注意：不能持有该对象
     * @param adsType    广告类型
     * @param vendorName 广告商名称
     * @return true 加载SDK，false不加载SDK
     */
    public boolean canLoadVendor(Context context, int adsType, String vendorName) {
        // By default every vendor SDK may load.
        return true;
    }

    /**
     * SDK加载完，初始化使用
     *
     * @param context    上下文，注意：不能持有该对象
     * @param adsType    广告类型
     * @param vendorName 广告商名称
     */
    public void onVendorLoad(Context context, int adsType, String vendorName) {
    }

    /**
     * 生成AdVendor对象
     *
     * @param adType      广告类型
     * @param vendorKey   广告商key
     * @param extraParams 扩展参数
     * @param activity    广告所在的Activity
     * @param adContainer 广告容器：UI类型广告要放置在容器中
     * @param listener    广告回调接口
     * @return AdVendor
     */
    public abstract AdVendor createAdViewWrapper(int adType, String vendorKey, Bundle extraParams, Activity activity, ViewGroup adContainer, AdListener listener);
}

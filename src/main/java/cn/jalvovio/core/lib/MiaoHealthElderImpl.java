/*
 * Holds one shared, lazily created MiaoHealthElder with no methods of its own; getInstance ignores
 * its context argument.
 */
package cn.jalvovio.core.lib;

import android.content.Context;

import cn.jalvovio.lib.MiaoHealthElder;

/**
 * 功能：老人版接口实现（暂无方法）
 */
public class MiaoHealthElderImpl implements MiaoHealthElder {
    private static MiaoHealthElderImpl instance;

    private MiaoHealthElderImpl() {
    }

    public static synchronized MiaoHealthElderImpl getInstance(Context context) {
        if (instance == null) {
            instance = new MiaoHealthElderImpl();
        }
        return instance;
    }
}

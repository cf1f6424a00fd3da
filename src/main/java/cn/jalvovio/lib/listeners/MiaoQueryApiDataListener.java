/*
 * Receives queried measurements as a list of one DataBean subtype tagged with its DataTypeEnum, or
 * an error.
 */
package cn.jalvovio.lib.listeners;

import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.model.DataBean;

import java.util.ArrayList;

public interface MiaoQueryApiDataListener {
    <T extends DataBean> void onApiDataResponse(DataTypeEnum dataTypeEnum, ArrayList<T> beans);

    void onError(int code, String msg);
}

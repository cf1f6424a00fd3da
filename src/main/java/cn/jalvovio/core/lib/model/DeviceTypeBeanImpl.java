/*
 * Read-only device type entry holding an id, a name and a logo string. It has no setters or
 * constructor, so all three keep their defaults until filled in.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.DeviceTypeBean;

/**
 * 功能：设备类型
 */
public class DeviceTypeBeanImpl implements DeviceTypeBean {
    private long ctype_id;
    private String ctype_name;
    private String logo;

    public long getCtype_id() {
        return ctype_id;
    }

    public String getCtype_name() {
        return ctype_name;
    }

    public String getLogo() {
        return logo;
    }
}

package cn.jalvovio.core.lib.bluetooth.device.bluetooth3;

/**
 * EventBus event carrying a text summary of a device transfer.
 */
public class AnyEventType {
    private final String msg;

    public AnyEventType(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}

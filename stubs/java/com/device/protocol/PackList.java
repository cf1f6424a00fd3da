// Stand-in for the Contec/Kangtai device protocol library (com.device.protocol, vendor SDK, not served): list of received data packs.
package com.device.protocol;

import java.util.ArrayList;
import java.util.List;

public class PackList {
    private final List<byte[]> items = new ArrayList<byte[]>();

    public List<byte[]> items() {
        return items;
    }

    void add(byte[] pack) {
        items.add(pack);
    }

    public void clear() {
        items.clear();
    }

    /** Clears the list once the pack that closed it (buf) has been handled. */
    public void clearWith(byte[] buf) {
        items.clear();
    }
}

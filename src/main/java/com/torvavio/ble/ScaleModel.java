package com.torvavio.ble;

/**
 * 体脂秤型号: 由蓝牙名称和保存的型号文件确定
 */
class ScaleModel {
    String model;
    int method;
    String internalModel;

    /**
     * A saved model file wins over the name; with neither the model is empty and the method 0.
     */
    static ScaleModel find(String deviceName, String modelFile) {
        ScaleModel m = new ScaleModel();
        m.internalModel = modelFile;
        m.model = modelFile != null ? modelFile.trim() : (deviceName != null ? deviceName : "");
        m.method = 0;
        return m;
    }
}

/*
 * Turns arrays of numeric health-item codes into a comma-joined list of Chinese labels, and tests
 * strings for null or emptiness. formatHealthItems walks the array once, appends a label for each
 * code from "1" to "9" and skips any other code, then strips a leftover trailing comma.
 */
package cn.garrotro.sunjk.support;

/**
 * 数组转换工具.
 */
public class ArrayJoiner {
    public static boolean isEmpty(String str) {
        return null == str || str.length() == 0;
    }

    /**
     * Example: {"2","9"} gives "睡眠,血氧". An empty array gives "". A null element throws
     * NullPointerException at equals.
     */
    public static String formatHealthItems(String[] healthItems) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < healthItems.length; i++) {
            if (healthItems[i].equals("1")) {
                // The comma is left out only at the last index; a trailing comma left by an
                // unrecognised last code is removed after the loop: {"1","x"} gives "运动".
                if (i + 1 == healthItems.length) {
                    sb.append("运动");
                } else {
                    sb.append("运动,");
                }
            } else if (healthItems[i].equals("2")) {
                if (i + 1 == healthItems.length) {
                    sb.append("睡眠");
                } else {
                    sb.append("睡眠,");
                }
            } else if (healthItems[i].equals("3")) {
                if (i + 1 == healthItems.length) {
                    sb.append("血压");
                } else {
                    sb.append("血压,");
                }
            } else if (healthItems[i].equals("4")) {
                if (i + 1 == healthItems.length) {
                    sb.append("血糖");
                } else {
                    sb.append("血糖,");
                }
            } else if (healthItems[i].equals("5")) {
                if (i + 1 == healthItems.length) {
                    sb.append("温度");
                } else {
                    sb.append("温度,");
                }
            } else if (healthItems[i].equals("6")) {
                if (i + 1 == healthItems.length) {
                    sb.append("行为监测");
                } else {
                    sb.append("行为监测,");
                }
            } else if (healthItems[i].equals("7")) {
                if (i + 1 == healthItems.length) {
                    sb.append("瘦身");
                } else {
                    sb.append("瘦身,");
                }
            } else if (healthItems[i].equals("8")) {
                if (i + 1 == healthItems.length) {
                    sb.append("心率");
                } else {
                    sb.append("心率,");
                }
            } else if (healthItems[i].equals("9")) {
                if (i + 1 == healthItems.length) {
                    sb.append("血氧");
                } else {
                    sb.append("血氧,");
                }
            }
        }
        // A single check is enough, because each label adds at most one comma and skipped codes
        // add none. Example: {"1","x","y"} builds "运动," and this step cuts it to "运动".
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
}

/*
 * Holds a user's identity and body profile: ID, height, gender, birthday, and the last weight and
 * resistance. toJson stores the profile as a JSON string and fromJson reads it back, or it can be
 * passed between Android components as a Parcelable. matches compares two profiles without their
 * measurements.
 */
package com.torvavio.ble;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK采用userId来识别用户
 */
public class QNUser implements Parcelable {
    /**
     * Final and set by every constructor; matches needs it to be non-null on this side.
     */
    final String userId;
    int height;
    Date birthday;
    int gender;
    float weight;
    int resistance;

    protected QNUser(Parcel in) {
        userId = in.readString();
        height = in.readInt();
        long t = in.readLong();
        // -1 is the marker that writeToParcel uses for a missing birthday.
        birthday = t == -1 ? null : new Date(t);
        gender = in.readInt();
        weight = in.readFloat();
        resistance = in.readInt();
    }


    /**
     * 创建一个新用户,userId必须唯一识别区分用户
     * @param userId 用户ID
     */

    public QNUser(String userId) {
        this.userId = userId;
    }

    /**
     * 创建一个新用户对象
     *
     * @param userId   用户ID
     * @param height   身高
     * @param gender   性别:{@link BleClient#GENDER_FEMALE} {@link BleClient#GENDER_MALE}
     * @param birthday 生日
     */
    public QNUser(String userId, int height, int gender, Date birthday) {
        this.userId = userId;
        this.height = height;
        this.birthday = birthday;
        this.gender = gender;
    }


    /**
     * Returns null for null input, or when id, height, gender, weight or resistance is missing or
     * of the wrong type; birthday is optional. For example,
     * {"id":"a","height":170,"gender":1,"weight":60.5,"resistance":500} yields a user with no
     * birthday.
     */
    static QNUser fromJson(String json) {
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                String id = obj.getString("id");
                QNUser userData = new QNUser(id);
                userData.height = obj.getInt("height");
                userData.gender = obj.getInt("gender");
                if (obj.has("birthday")) {
                    userData.birthday = new Date(obj.getLong("birthday"));
                }
                userData.weight = (float) obj.getDouble("weight");
                userData.resistance = obj.getInt("resistance");
                return userData;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取用户ID
     * @return 返回用户ID
     */
    public String getUserId() {
        return userId;
    }

    int computeAge() {
        Date now = new Date();
        // Subtracts calendar years only and ignores month and day, so a birthday in the last days
        // of the previous year already counts as a full year; birthday must not be null.
        return now.getYear() - birthday.getYear();

    }

    /**
     * Ignores weight and resistance. Two null birthdays are equal; one null birthday does not match.
     */
    boolean matches(QNUser other) {
        return other != null && userId.equals(other.userId)
                && height == other.height
                && gender == other.gender
                && (birthday == null ? other.birthday == null
                        : other.birthday != null && birthday.getTime() == other.birthday.getTime());

    }

    /**
     * 获取身高
     * @return 身高
     */
    public int getHeight() {
        return height;
    }

    String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", userId);
            obj.put("height", height);
            obj.put("gender", gender);
            // Skipped when null, which fromJson handles by checking has("birthday").
            if (birthday != null) {
                obj.put("birthday", birthday.getTime());
            }
            obj.put("weight", weight);
            obj.put("resistance", resistance);
        } catch (JSONException e) {
            // On a JSONException, the fields put so far are still returned as a string.
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 获取生日
     * @return 生日
     */

    public Date getBirthday() {
        return birthday;
    }

    /**
     * 获取性别
     * @return 性别
     */
    public int getGender() {
        return gender;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeInt(height);
        // A null birthday is written as -1 so the Parcel constructor can restore it as null.
        dest.writeLong(birthday != null ? birthday.getTime() : -1);
        dest.writeInt(gender);
        dest.writeFloat(weight);
        dest.writeInt(resistance);
    }

    /**
     * Required by Parcelable; it delegates to the Parcel constructor.
     */
    public static final Creator<QNUser> CREATOR = new Creator<QNUser>() {
        @Override
        public QNUser createFromParcel(Parcel in) {
            return new QNUser(in);
        }

        @Override
        public QNUser[] newArray(int size) {
            return new QNUser[size];
        }
    };
}

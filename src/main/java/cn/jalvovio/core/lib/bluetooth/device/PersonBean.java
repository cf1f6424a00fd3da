/*
 * Immutable user profile that DeviceInfo keeps in one static field shared by all devices. The
 * default there is sex 0, height 180, weight 60, age 20 and birthday "1996-1-1", until
 * setPersonBean replaces it.
 */
package cn.jalvovio.core.lib.bluetooth.device;

/**
 * 功能：测量用的用户资料（性别、身高 cm、体重 kg、年龄、生日 yyyy-M-d）
 */
public class PersonBean {
    private final int sex;
    private final int height;
    private final int weight;
    private final int age;
    private final String birthday;

    public PersonBean(int sex, int height, int weight, int age, String birthday) {
        this.sex = sex;
        this.height = height;
        this.weight = weight;
        this.age = age;
        this.birthday = birthday;
    }

    public int getSex() {
        return sex;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public int getAge() {
        return age;
    }

    public String getBirthday() {
        return birthday;
    }
}

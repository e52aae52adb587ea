/*
 * Copies a CreditInfo's cash, points, email, gender, country, avatar and currency into fields
 * named for Gson serialization. The nickname is not taken from CreditInfo. It is a device-local id
 * read from GeneralPreferences, and created once as 7 random hex characters if none is stored.
 * Every instance on the same install therefore shares that nickname until the stored value is
 * removed. The original CreditInfo is kept so its timestamp can be read later.
 */
package com.nordelor.keyboard.netprofit.model;

import android.text.TextUtils;

import com.nordelor.keyboard.frame.GeneralPreferences;
import com.cs.bd.luckydog.core.http.bean.CreditInfo;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Random;

public class UserInfoSync {
    /**
     * Holds the CreditInfo passed to the constructor, which getDate and getTimeMillis read for the
     * timestamp.
     */
    private CreditInfo source;
    @SerializedName("cash")
    private String cash;
    @SerializedName("nick_name")
    private String nickName;
    @SerializedName("country")
    private String country;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("email")
    private String email;
    @SerializedName("gender")
    private int gender;
    @SerializedName("currency")
    private String currency;
    /**
     * 积分
     */
    @SerializedName("point")
    private int point;

    /**
     * creditInfo must be non-null, because its getters are called directly.
     */
    public UserInfoSync(CreditInfo creditInfo) {
        this.source = creditInfo;
        cash = creditInfo.getCash();
        point = creditInfo.getPoint();
        nickName = loadOrCreateUserId();
        email = creditInfo.getEmail();
        gender = creditInfo.getGender();
        country = creditInfo.getCountry();
        avatar = creditInfo.getAvatar();
        currency = creditInfo.getCurrency();
    }

    public int getPoint() {
        return point;
    }

    public String getNickName() {
        return nickName;
    }

    public String getCountry() {
        return country;
    }

    public Date getDate() {
        // Wraps the source's epoch milliseconds in a Date, with no null check on the source,
        // unlike getTimeMillis.
        return new Date(source.getTimeMillis());
    }

    public long getTimeMillis() {
        // Returns 0 when no source is held. Otherwise it returns the source's timestamp unchanged.
        if (source == null) {
            return 0;
        }
        return source.getTimeMillis();
    }

    /**
     * 本地生成用户ID
     *
     * @return 用户ID
     */
    private static String loadOrCreateUserId() {
        // Reads the stored id with a null default. The first call on an install generates and
        // saves one, and later calls return the saved value.
        String key = "key_profit_user_id";
        String id = GeneralPreferences.getInstance().getString(key, (String) null);
        // isEmpty is true both for a missing key, where the null default applies, and for a stored
        // empty string, so either case makes a new id.
        if (TextUtils.isEmpty(id)) {
            // Seven hex digits allow 16^7 = 268,435,456 distinct ids.
            id = randomHex(new Random(), 7);
            GeneralPreferences.getInstance().setString(key, id);
        }
        return id;
    }

    /**
     * Builds the string one digit at a time. nextInt(16) gives 0 to 15, and toHexString renders,
     * for example, 10 as "a" and 15 as "f", so length 7 gives seven characters. On any exception
     * it prints the stack trace and returns null.
     */
    private static String randomHex(Random random, int length) {

        try {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < length; i++) {
                builder.append(Integer.toHexString(random.nextInt(16)));
            }
            return builder.toString().toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

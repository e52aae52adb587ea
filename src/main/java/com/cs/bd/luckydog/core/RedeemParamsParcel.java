package com.cs.bd.luckydog.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The fields of a redeem of goods, handed from the host process to the SDK's service.
 * The host gives: goods id, goods name, price, user name, transaction no (the currency),
 * pay scene, user id, account, type.
 */
public class RedeemParamsParcel implements Parcelable {
    private final int goodsId;
    private final String goodsName;
    private final int price;
    private final String userName;
    private final String currency;
    private final int payScene;
    private final String userId;
    private final String account;
    private final int type;

    public RedeemParamsParcel(int goodsId, String goodsName, int price, String userName, String currency,
            int payScene, String userId, String account, int type) {
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.price = price;
        this.userName = userName;
        this.currency = currency;
        this.payScene = payScene;
        this.userId = userId;
        this.account = account;
        this.type = type;
    }

    protected RedeemParamsParcel(Parcel in) {
        this(in.readInt(), in.readString(), in.readInt(), in.readString(), in.readString(), in.readInt(),
                in.readString(), in.readString(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(goodsId);
        dest.writeString(goodsName);
        dest.writeInt(price);
        dest.writeString(userName);
        dest.writeString(currency);
        dest.writeInt(payScene);
        dest.writeString(userId);
        dest.writeString(account);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RedeemParamsParcel> CREATOR = new Creator<RedeemParamsParcel>() {
        @Override
        public RedeemParamsParcel createFromParcel(Parcel in) {
            return new RedeemParamsParcel(in);
        }

        @Override
        public RedeemParamsParcel[] newArray(int size) {
            return new RedeemParamsParcel[size];
        }
    };

    public int getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public int getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    /** Where the money goes (the withdraw account). */
    public String getAccount() {
        return account;
    }

    /** The account, when it is an e-mail address; else null. */
    public String getEmail() {
        return account != null && account.contains("@") ? account : null;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    /** Not asked by the host. */
    public String getCountry() {
        return null;
    }

    /** Not asked by the host. */
    public String getPhone() {
        return null;
    }

    public int getPayScene() {
        return payScene;
    }

    public int getType() {
        return type;
    }
}

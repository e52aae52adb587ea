/*
 * Holds the purchase state of one theme package: its price, pay type and mode, preference key,
 * whether it is charged and whether the user already owns it. initialize fills these from a
 * package name. It derives the preference key by appending ThemeConstants.PAY_KEY_SUFFIX and asks
 * PayProcessManager.isPurchased for the owned flag. The remaining getters and setters read or
 * adjust single fields afterwards.
 */
package com.nordelor.keyboard.theme.pay;

import android.text.TextUtils;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.theme.ThemeConstants;

public class PayItem {
    public boolean purchased;
    /**
     * Marks the item as charged, not as bought by the user; ownership is held in purchased.
     */
    public boolean paid;
    public int price;
    public String packageName;
    public String prefKey;
    public String payType;
    public String payMode;
    public String productId;
    public int payMethod;
    public int payState;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPrefKey(String prefKey) {
        this.prefKey = prefKey;
    }

    public String getPrefKey() {
        return prefKey;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public boolean isPaid() {
        return paid;
    }

    /**
     * Is true after any initialize that got a non-empty name, because initialize fixes the price
     * at 400.
     */
    public boolean hasPrice() {
        return price > 0;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public String getPayMode() {
        return payMode;
    }

    public void initialize(String packageName
            , String payMode
            , String payType
            , boolean isToNoReportdowload) {
        // An empty or null package name leaves every field at its default, so purchased stays
        // false and prefKey stays null.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // Any pay type other than empty or "0" marks the item as charged; for example "1" sets
        // paid, while "0" leaves it false.
        if (!TextUtils.isEmpty(payType) && !TextUtils.equals("0", payType)) {
            paid = true;
        }
        // Runs after the pay-type check so it overrides it: whenever isPayRequired is true, paid
        // ends false.
        if (PayUtils.isPayRequired(CoolKeyboardApplication.getAppContext())) {
            paid = false;
        }
        this.payMode = payMode;
        this.packageName = packageName;
        setPrice(400);
        setPayType(payType);

        setPrefKey(packageName + ThemeConstants.PAY_KEY_SUFFIX);
        // isPurchased gets the bare package name and appends the same suffix itself, so its lookup
        // matches prefKey.
        purchased = PayProcessManager.isPurchased(packageName, isToNoReportdowload);
    }

}

package com.nordelor.keyboard.store.faceapi.entity;

import android.os.Build;

import java.util.Locale;

/** The device fields sent with each face service request. */
public class DeviceInfo {
    private String model = Build.MODEL;
    private int sdk = Build.VERSION.SDK_INT;
    private String lang = Locale.getDefault().getLanguage();
    private String country = Locale.getDefault().getCountry();
}

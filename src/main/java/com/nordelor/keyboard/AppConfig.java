package com.nordelor.keyboard;

/** Fixed settings of the app: provider authorities and the ids it reports under. */
public class AppConfig {

    /** The authority of the theme settings provider (ThemeSettings). */
    public static final String AUTHORITY = "com.lezhuan.luckykeyboard.themesettings";

    /** The authority of the FileProvider (the package name + ".fileprovider"). */
    public static final String FILE_PROVIDER_AUTHORITY = "com.lezhuan.luckykeyboard.fileprovider";
    public static final String fileProviderAuthority = FILE_PROVIDER_AUTHORITY;

    /** The data channel and statistics product id of the coin rewards SDK. */
    public static final String DATA_CHANNEL = "1";
    public static final int STATISTICS_PRODUCT_ID = 105;
}

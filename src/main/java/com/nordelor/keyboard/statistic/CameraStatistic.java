package com.nordelor.keyboard.statistic;

/**
 * <br> 功能简述: 相机
 */
public class CameraStatistic extends StatisticBase {

    /**
     * time is in milliseconds and is reported as whole seconds, limited to the range 1 to 11.
     */
    public static void sendMarkRequest(String terminal, boolean isFirst, boolean isWifi, long time) {
        long ms = time / 1000;
        String msgTime = String.valueOf(ms);
        // Above 10 seconds everything goes into "11"; below one second it is reported as "1". For
        // example, 4500 becomes "4", 300 becomes "1" and 25000 becomes "11".
        if (ms > 10) {
            msgTime = "11";
        } else if (ms < 1) {
            msgTime = "1";
        }
        StatisticBean.Builder builder = CameraStatistic.newBuilder();
        // Entrance is "0" on the first request, and tabId is "0" on wifi.
        builder.setOperationCode("mark_request").setRelatedObject(terminal).setEntrance(isFirst ? "0" : "1")
                .setTabId(isWifi ? "0" : "1").setPosition(msgTime).build().sendStatistic();
    }

    /**
     * <br> 功能简述: 前置相机点击
     */
    public static void sendCameraFront(boolean isSuccess, String dataSource) {
        StatisticBean.Builder builder = CameraStatistic.newBuilder();
        // Entrance is "1" on success and "2" on failure.
        builder.setOperationCode("cam_f000").setEntrance(isSuccess ? "1" : "2").setRelatedObject(dataSource).build()
                .sendStatistic();

    }

    /**
     * <br> 功能简述: 后置相机点击
     */
    public static void sendCameraBack(boolean isSuccess, String dataSource) {
        StatisticBean.Builder builder = CameraStatistic.newBuilder();
        builder.setOperationCode("cam_a000").setEntrance(isSuccess ? "1" : "2").setRelatedObject(dataSource).build()
                .sendStatistic();
    }

    /**
     * The settings page's ad was clicked: entrance "0" on the first click ever, else "1"; the ad
     * source's type as position.
     */
    public static void uploadAdClick(boolean isFirst, int adType) {
        CameraStatistic.newBuilder().setOperationCode("ad_a000").setEntrance(isFirst ? "0" : "1")
                .setPosition(String.valueOf(adType)).build().sendStatistic();
    }

    /** The settings page's ad was shown; entrance and position as in uploadAdClick. */
    public static void uploadAdShow(boolean isFirst, int adType) {
        CameraStatistic.newBuilder().setOperationCode("ad_f000").setEntrance(isFirst ? "0" : "1")
                .setPosition(String.valueOf(adType)).build().sendStatistic();
    }
}

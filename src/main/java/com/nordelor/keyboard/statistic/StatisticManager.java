/*
 * Connects statistic beans to the com.cs.statistic upload library. init configures the library at
 * startup, and uploadBasicInfo sends the install-level data. newActionBuilder and newUserBuilder
 * stamp builders with the protocol and function ids that dispatch later switches on. dispatch then
 * formats each bean as a "||"-joined record in its protocol's layout and uploads it. The single
 * instance is created lazily and holds no other state.
 */
package com.nordelor.keyboard.statistic;

import android.content.Context;
import android.text.TextUtils;

import com.nordelor.keyboard.ActivateController;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.AppUtils;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.cs.bd.dyload.core.proxy.activity.StandarProxyActivity;
import com.cs.statistic.StatisticsManager;
import com.cs.statistic.utiltool.Machine;
import com.cs.statistic.utiltool.UtilTool;
import com.sylario.coolkeyboard.base.utils.AppInfoUtils;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

/**
 * <br> 功能简述: 本地统计接入类
 */
public class StatisticManager implements StatisticProvider {

    private static StatisticManager instance;

    private StatisticManager() {}

    public static StatisticManager getInstance() {
        if (instance == null) {
            instance = new StatisticManager();
        }
        return instance;
    }

    /**
     * Registers application-state tracking with StandarProxyActivity as the tracked activity and
     * sets the package name and channel. It also turns on library logging in non-release builds,
     * debug mode in debug builds, and job-scheduler delivery.
     */
    public void init(Context context) {
        // 设置要统计页面启动的activity
        Class[] activities = {StandarProxyActivity.class};
        StatisticsManager.enableApplicationStateStatistic(CoolKeyboardApplication.getInstance(), null, activities);

        StatisticsManager.initBasicInfo(context.getPackageName(), AppUtils.getChannel(context));

        //如果此参数为true则表示打印log
        StatisticsManager.getInstance(context).enableLog(!DebugLog.isRelease());
        if (DebugLog.isDebugMode()) {
            StatisticsManager.getInstance(context).setDebugMode();
        }
        StatisticsManager.getInstance(context).setJobSchedulerEnable(true);
    }

    /**
     * <br> 功能简述: 上传基础数据
     */
    public void uploadBasicInfo() {
        Context context = CoolKeyboardApplication.getAppContext();
        String channelKey = context.getResources()
                .getInteger(R.integer.cfg_commerce_statistic_id_105) + "";
        String channel = AppInfoUtils.getChannel(context);
        String userType = ActivateController.getUserType();
        // The user counts as new only when the new-install flag is still set and the T9 count has
        // synced; both must hold.
        boolean userStatusChannel = GeneralPreferences.getInstance().isNewInstall()
                && PreferenceHelper.isT9CountSynced(context);
        boolean userStatus = userStatusChannel;
        int versionCode = AppInfoUtils.getVersionCode(context);
        String versionName = AppInfoUtils.getVersionName(context);
        String appName = null;
        StatisticsManager.getInstance(context).upLoadBasicInfoStaticData(channelKey, channel,
                false, false, userType, userStatus, versionCode, versionName, appName);
        // Clearing the new-install flag after reporting makes later calls send userStatus false
        // until something sets the flag again.
        if (userStatusChannel) {
            GeneralPreferences.getInstance().setNewInstall(false);
        }
    }

    /**
     * <br> 功能简述: 上传类构造
     */
    public StatisticBean.Builder createBuilder(int pId, int fId) {
        // Sets only the two ids; all other fields keep the Builder defaults.
        return new StatisticBean.Builder().setProtocolId(pId)
                .setFunctionId(fId);
    }

    @Override
    public StatisticBean.Builder newActionBuilder() {
        // Action records get protocol 103 and function 1967 and are uploaded in the ten-slot
        // formatRecord layout.
        return createBuilder(103, 1967);
    }

    @Override
    public StatisticBean.Builder newUserBuilder() {
        // 101是协议id，1966是对应的功能id
        return createBuilder(101, 1966);
    }

    @Override
    public void dispatch(StatisticBean bean) {
        // Protocol ids other than 59, 101 and 103 fall to default, and the bean is dropped without
        // an upload.
        switch (bean.getProtocolId()) {
            // 按协议区分上传方式
            case 103:
                uploadProtocol103(bean);
                break;
            case 101:
                uploadProtocol101(bean);
                break;

            case 59:
                uploadProtocol59(bean);
                break;

            default:
                break;
        }


    }

    private void uploadProtocol59(StatisticBean bean) {
        // The entrance string is parsed to an int, so the default "-1" becomes -1 while a
        // non-numeric entrance throws NumberFormatException.
        String mark_request = formatRecord59(bean.getStatisticsObject(), bean.getOperationCode(),
                bean.getOperationResult(), Integer.parseInt(bean.getEntrance()),
                bean.getPosition(), bean.getRelatedObject(), bean.getType(), bean.getRemark1(),
                bean.getRemark2());
        if (!TextUtils.isEmpty(mark_request)) {
            StatisticsManager.getInstance(CoolKeyboardApplication.getAppContext())
                    .upLoadStaticData(mark_request);
        }
    }

    private void uploadProtocol101(StatisticBean bean) {
        // The bean's remark fills the ninth and last slot of this record.
        String toJsonString = formatRecordWithTime(bean.getLogTime(), bean.getFunctionId(),
                bean.getStatisticsObject(),
                bean.getOperationCode(),
                bean.getOperationResult(), bean.getEntrance(), bean.getTabId(),
                bean.getPosition(), bean.getRelatedObject(), bean.getRemark());
        if (!TextUtils.isEmpty(toJsonString)) {
            StatisticsManager.getInstance(CoolKeyboardApplication.getAppContext())
                    .uploadStaticData(bean.getProtocolId(), bean.getFunctionId(), toJsonString);
        }
    }

    private void uploadProtocol103(StatisticBean bean) {
        // The literal "-1" fills the id slot, and the remark goes last as extendinfo.
        String toJsonString = formatRecord(bean.getFunctionId(),
                bean.getStatisticsObject(), bean.getOperationCode(),
                bean.getOperationResult(),
                bean.getEntrance(), bean.getTabId(), bean.getPosition(),
                bean.getRelatedObject(), "-1", bean.getRemark());
        if (TextUtils.isEmpty(toJsonString)) return;
        int protocolId = bean.getProtocolId();
        StatisticsManager.getInstance(CoolKeyboardApplication.getAppContext())
                .uploadStaticData(protocolId, bean.getFunctionId(), toJsonString);
    }

    public static String formatRecord(int functionId, String statisticsObject,
            String operationCode, int operationResult, String entrance, String tabId, String position,
            String tuijianwei, String id, String extendinfo) {
        // Joins the ten values in order with "||" and no trailing separator. For example,
        // functionId 1967, operation code "ad_a000", result -1, entrance "0", position "2" and
        // "-1" elsewhere give "1967||-1||ad_a000||-1||0||-1||2||-1||-1||-1".
        String result = functionId + "||" + statisticsObject + "||" + operationCode + "||"
                + operationResult + "||" + entrance + "||" + tabId + "||" + position + "||"
                + tuijianwei + "||" + id + "||" + extendinfo;
        return result;
    }

    public static String formatRecord59(String statisticsObject, String operationCode,
            int operationResult, int entrance, String tabId, String position, String tuijianwei,
            String id, String extendinfo) {
        Context context = CoolKeyboardApplication.getAppContext();
        // Starts with the literal 59, the Android id, the current clock in Beijing-time form (not
        // the bean's log time) and the package name. Then come object, operation, result, country,
        // channel, version code, version name and entrance, followed by the remaining caller
        // values set between fixed "-1" slots. The Google advertising id appears twice, the user
        // id once, and the record ends with a trailing "||".
        String result =
                "59" + "||" + Machine.getAndroidId(context) + "||" + UtilTool.getBeiJinTime(
                        System.currentTimeMillis()) + "||"
                        + context.getPackageName() + "||" + statisticsObject + "||" + operationCode
                        + "||" + operationResult + "||" + AppInfoUtils.getCountry(context) + "||" + AppInfoUtils
                        .getChannel(context) + "||" + AppInfoUtils.getVersionCode(context) + "||"
                        + AppInfoUtils.getVersionName(context) + "||" + entrance + "||-1" + "||" + tabId + "||"
                        + StatisticsManager.getGoogleAdID(context) + "||" + StatisticsManager.getUserId(
                        context) + "||" + position + "||-1" + "||" + tuijianwei + "||"
                        + StatisticsManager.getGoogleAdID(context) + "||" + id + "||" + extendinfo
                        + "||";
        return result;
    }

    public static String formatRecordWithTime(long logTime, int functionId, String statisticsObject,
            String operationCode, int operationResult, String entrance, String tabId, String position,
            String tuijianwei, String id) {
        // Same layout as formatRecord without the tenth slot: nine values joined by "||".
        String result = functionId + "||" + statisticsObject + "||" + operationCode + "||"
                + operationResult + "||" + entrance + "||" + tabId + "||" + position + "||"
                + tuijianwei + "||" + id;
        return result;
    }

}

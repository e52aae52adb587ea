/*
 * Holds one statistics record and the Builder that assembles it. Callers chain Builder setters, or
 * parseJson, to fill the protocol id, function id, operation code and descriptive slots. build
 * copies these into a bean that callers can only read, and sendStatistic hands the bean to the
 * provider's dispatch, which picks the upload format by protocol id. Most string slots default to
 * "-1", so an unset field still holds its place in the joined record.
 */
package com.nordelor.keyboard.statistic;

import android.text.TextUtils;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Map;

/**
 * <br> 功能简述: 上传类
 */
public class StatisticBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mProtocolId;

    private int mFunctionId;

    /**
     * Unset string slots hold "-1" as a placeholder; build replaces these with the Builder's
     * values.
     */
    private String mEntrance = "-1";

    private String mTabId = "-1";

    private String mOperationCode; //操作码

    /**
     * -1 marks an unset result; setResult or parseJson supply a number.
     */
    private int mOperationResult = -1;

    /**
     * Epoch milliseconds; build fills it with the current time when the Builder's value is 0.
     */
    private long mLogTime = 0l;

    private String mPosition = "-1";

    private String mRemark = "-1";

    public int getProtocolId() {
        return mProtocolId;
    }

    public int getFunctionId() {
        return mFunctionId;
    }

    public String getEntrance() {
        return mEntrance;
    }

    public String getTabId() {
        return mTabId;
    }

    public String getOperationCode() {
        return mOperationCode;
    }

    public int getOperationResult() {
        return mOperationResult;
    }

    public long getLogTime() {
        return mLogTime;
    }

    public String getPosition() {
        return mPosition;
    }

    public String getRemark() {
        return mRemark;
    }

    public String getStatisticsObject() {
        return mStatisticsObject;
    }

    public String getRelatedObject() {
        return mRelatedObject;
    }

    public String getType() {
        return mType;
    }

    public String getRemark1() {
        return mRemark1;
    }

    public String getRemark2() {
        return mRemark2;
    }

    /**
     * 统计对象
     */
    private String mStatisticsObject = "-1";
    /**
     * 关联对象
     */
    private String mRelatedObject = "-1";

    /**
     * The only string slot without a "-1" default, so it stays null unless the Builder sets it.
     */
    private String mType;

    private String mRemark1 = "-1";

    private String mRemark2 = "-1";

    public void sendStatistic() {
        // Hands the bean to the provider's dispatch; when the provider is StatisticManager, the
        // bean is routed by protocol id and any id other than 59, 101 or 103 is dropped.
        CoolKeyboardApplication.getKeyboardManager().getInstance().dispatch(this);
    }

    /**
     * <br>功能简述: 上传类构造
     */
    public static class Builder {
        private int protocolId;

        private int functionId;

        private String entrance = "-1";

        private String tabId = "-1";

        private String operationCode; //操作码

        private int operationResult = -1;

        private long logTime = 0l;

        private String position = "-1";

        private String remark = "-1";

        private String type;

        private String statisticsObject = "-1";

        private String relatedObject = "-1";

        /**
         * Unlike the other string slots it has no "-1" default, so a built bean carries null here
         * unless parseJson supplies remark1.
         */
        private String remark1;

        private String remark2 = "-1";

        public Builder setProtocolId(int protocolId) {
            this.protocolId = protocolId;
            return this;
        }

        public Builder setFunctionId(int functionId) {
            this.functionId = functionId;
            return this;
        }

        public Builder setEntrance(String entrance) {
            this.entrance = entrance;
            return this;
        }

        public Builder setTabId(String tabId) {
            this.tabId = tabId;
            return this;
        }

        public Builder setOperationCode(String operationCode) {
            this.operationCode = operationCode;
            return this;
        }

        public Builder setPosition(String position) {
            this.position = position;
            return this;
        }

        public Builder setRemark(String remark) {
            this.remark = remark;
            return this;
        }

        public Builder setRelatedObject(String relatedObject) {
            this.relatedObject = relatedObject;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        /** 统计对象 */
        public Builder setObject(String statisticsObject) {
            this.statisticsObject = statisticsObject;
            return this;
        }

        /** The operation's result as its number ("1" success, "0" failure). */
        public Builder setResult(String operationResult) {
            // Integer.parseInt throws NumberFormatException for null or non-numeric text such as
            // "ok"; "1" stores 1.
            this.operationResult = Integer.parseInt(operationResult);
            return this;
        }

        /** The operation code (操作码), under the name most callers use. */
        public Builder setOperation(String operationCode) {
            return setOperationCode(operationCode);
        }

        /** 统计对象, as the download statistics name it (the package downloaded). */
        public Builder setContent(String statisticsObject) {
            return setObject(statisticsObject);
        }

        /** Where the operation was started from: the entrance. */
        public Builder setSource(String entrance) {
            return setEntrance(entrance);
        }

        /**
         * Overlays fields from a flat JSON object whose keys match the Builder field names. Absent
         * keys keep their current value, so calling it before or after the setters changes which
         * value wins on overlap. Null or empty input returns the builder unchanged. Protocol id,
         * function id and log time are not read from the JSON.
         */
        public Builder parseJson(String json) {
            if (TextUtils.isEmpty(json)) {
                return this;
            }
            Gson gson = new Gson();
            // A key whose JSON value is null still counts as present, so it overwrites the field
            // with null.
            Map<String, String> map = gson.fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
            if (map.containsKey("entrance")) {
                this.entrance = map.get("entrance");
            }
            if (map.containsKey("tabId")) {
                this.tabId = map.get("tabId");
            }
            if (map.containsKey("operationCode")) {
                this.operationCode = map.get("operationCode");
            }
            if (map.containsKey("operationResult")) {
                // Parsed the same way as setResult: {"operationResult":"1"} stores 1, and a
                // non-numeric value throws NumberFormatException.
                this.operationResult = Integer.parseInt(map.get("operationResult"));
            }
            if (map.containsKey("position")) {
                this.position = map.get("position");
            }
            if (map.containsKey("remark")) {
                this.remark = map.get("remark");
            }
            if (map.containsKey("statisticsObject")) {
                this.statisticsObject = map.get("statisticsObject");
            }
            if (map.containsKey("relatedObject")) {
                this.relatedObject = map.get("relatedObject");
            }
            if (map.containsKey("type")) {
                this.type = map.get("type");
            }
            if (map.containsKey("remark1")) {
                this.remark1 = map.get("remark1");
            }
            if (map.containsKey("remark2")) {
                this.remark2 = map.get("remark2");
            }
            return this;
        }

        /**
         * Copies every Builder field into a new bean, so one Builder can build several beans, and
         * later setter calls do not change beans already built.
         */
        public StatisticBean build() {
            StatisticBean bean = new StatisticBean();
            bean.mProtocolId = protocolId;
            bean.mFunctionId = functionId;
            bean.mEntrance = entrance;
            bean.mTabId = tabId;
            bean.mOperationCode = operationCode;
            bean.mOperationResult = operationResult;
            // A logTime of 0 means "not set", so the bean is stamped with
            // System.currentTimeMillis() at build time, not at send time.
            if (logTime != 0l) {
                bean.mLogTime = logTime;
            } else {
                bean.mLogTime = System.currentTimeMillis();
            }
            bean.mPosition = position;
            bean.mRemark = remark;

            bean.mStatisticsObject = statisticsObject;
            bean.mRelatedObject = relatedObject;
            bean.mType = type;
            bean.mRemark1 = remark1;
            bean.mRemark2 = remark2;

            return bean;
        }
    }
}

/*
 * Connects a WebView-hosted lottery page to native code. The page calls actionFromJs, which posts
 * to the main handler. dispatchFunction then routes the call by its command string, and replies go
 * back through actionToJs as an actionToJs('cmd', 'json') script call. Draw and award requests run
 * queryAward from the net profit API as Rx streams, and each subscription is kept in disposables
 * until dispose(). Per-lottery daily counts live in GeneralPreferences under a count key and a
 * date key, and they reset to 0 once the stored date is no longer the same day as the account
 * date. isLoading is raised when a draw starts and cleared when the result dialog is handled.
 */
package com.nordelor.keyboard.netprofit.h5

import android.app.Activity
import android.content.DialogInterface
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.nordelor.keyboard.CoolKeyboardApplication
import com.nordelor.keyboard.ad.adsdk.result.ActivityAd
import com.nordelor.keyboard.frame.GeneralPreferences
import com.sylario.coolkeyboard.base.utils.DateUtils
import com.nordelor.keyboard.netprofit.exception.EventException
import com.nordelor.keyboard.netprofit.h5.helper.TurntableCallback
import com.nordelor.keyboard.netprofit.h5.helper.TurntableView
import com.nordelor.keyboard.new_store.ui.money.MoneyView
import com.nordelor.keyboard.ui.frame.DebugLog
import com.sylario.coolkeyboard.base.utils.ToastUtil
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.LinkedHashMap

/**
 * listener and viewListener may be null, and each call on them is then skipped through the
 * safe-call operator.
 */
class LotteryWebBridge(
    val webView: WebView,
    val activity: Activity,
    private val listener: TurntableCallback?,
    private val viewListener: TurntableView?
) {

    companion object {

        private const val TAG = "javascript"
    }

    val gson = Gson()
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so the
     * bridge must be constructed on the main thread for posted work to touch views.
     */
    private val handler = Handler()

    // 是否正在抽奖
    var isLoading = false
        /**
         * Outside code can only read this flag; runTurntable sets it and showResultDialog clears
         * it.
         */
        private set
    /**
     * Entries are never removed, so the list grows by one per draw or award request until
     * dispose() is called.
     */
    private val disposables = mutableListOf<Disposable>()

    /**
     * WebView calls JavascriptInterface methods on a background thread, so the work is posted to
     * the main handler, and any exception is logged rather than allowed to crash the process.
     */
    @JavascriptInterface
    fun actionFromJs(cmd: String, params: String?) {
        handler.post {
            DebugLog.log(TAG, "actionFromJs[$cmd]=$params")
            try {
                dispatchFunction(params, cmd)
            } catch (e: Exception) {
                DebugLog.logDebugError(TAG, "actionFromJs[$cmd]=$params", e)
            }
        }
    }

    /**
     * Posting lets native callbacks on any thread reply to the page safely.
     */
    fun actionToJs(cmd: String, params: String) {
        handler.post {
            DebugLog.log(TAG, "actionToJs[$cmd]=$params")
            // 转义参数，避免破坏JS字符串
            val escapedParams = params.replace("\\", "\\\\").replace("'", "\\'")
            // Backslashes are doubled before quotes are escaped, so the added escapes are not
            // escaped again; params {"n":"it's"} become '{"n":"it\'s"}' inside the call.
            val jsCall = "actionToJs('" + cmd + "', '" + escapedParams + "')"
            // evaluateJavascript exists from API 19 on, and its result is ignored; older versions
            // run the same script as a javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(jsCall) { }
            } else {
                webView.loadUrl("javascript:$jsCall")
            }
        }
    }

    /**
     * Null, empty or unparsable params, including JSON that is not an object, leave paramsObj
     * null, so branches needing an id just log and return. Unknown command names do nothing.
     */
    private fun dispatchFunction(paramsJson: String?, functionName: String) {
        var paramsObj: JsonObject? = null
        if (!TextUtils.isEmpty(paramsJson)) {
            try {
                paramsObj = JsonParser().parse(paramsJson).asJsonObject
            } catch (ignore: Exception) {
            }

        }
        when (functionName) {
            // 查询各lotteryId今日是否已抽过
            "FUN_CHECK_LOTTERY" -> {
                // For example, {"lotteryIdArray":[3,4]} becomes [3, 4]; a non-integer element
                // throws, and that is caught in actionFromJs.
                val lotteryIdArray: List<Int>? = paramsObj?.get("lotteryIdArray")?.getAsJsonArray()?.map { it.asInt }
                if (lotteryIdArray == null) {
                    DebugLog.log(TAG, "dispatchFunctions[$functionName] lotteryIds is null")
                    return
                }
                // The reply has the form {"receivedResult":{"3":true,"4":false}}, keeping the
                // request order through a LinkedHashMap.
                actionToJs("FUN_CHECK_LOTTERY", gson.toJson(buildCountMapFromList(lotteryIdArray)))
            }
            // 查询剩余抽奖次数
            "FUN_GET_TURNTABLE_COUNT" -> {
                val lotteryId = paramsObj?.get("lotteryId")?.asInt
                if (lotteryId == null) {
                    DebugLog.log(TAG, "dispatchFunctions[$functionName] lotteryId is null")
                    return
                }
                // 回调抽奖次数
                actionToJs("FUN_GET_TURNTABLE_COUNT", gson.toJson(buildCountInfo(lotteryId)))
            }
            // 发起抽奖
            "FUN_TURNTABLE_LOTTERY" -> {
                val lotteryId = paramsObj?.get("lotteryId")?.asInt
                if (lotteryId == null) {
                    DebugLog.log(TAG, "dispatchFunctions[$functionName] lotteryId is null")
                    return
                }
                // The reply always carries lotteryId, and it adds lotteryInfo on success or error
                // {msg, code} on failure.
                runTurntable(lotteryId) { lotteryInfo, errorInfo ->
                    val params = mutableMapOf<String, Any?>("lotteryId" to lotteryId)
                    if (lotteryInfo != null) {
                        params["lotteryInfo"] = lotteryInfo
                    }
                    if (errorInfo != null) {
                        params["error"] = mapOf("msg" to errorInfo.message, "code" to errorInfo.errorCode)
                    }
                    actionToJs("FUN_TURNTABLE_LOTTERY", gson.toJson(params))
                }
            }
            // 展示抽奖结果弹窗
            "FUN_SHOW_TURNTABLE_RESULT_DIALOG" -> {
                // 抽奖结果
                val lotteryInfoMap: Map<String, Any>? = gson.fromJson(paramsObj?.get("lotteryInfo").toString(), object : TypeToken<Map<String, Any>>() {}.type)
                // 错误信息 {code:0, msg:""}
                val errorInfoMap: Map<String, Any>? = gson.fromJson(paramsObj?.get("error").toString(), object : TypeToken<Map<String, Any>>() {}.type)
                showResultDialog(lotteryInfoMap, errorInfoMap)
            }
            // 领取奖励
            "FUN_AWARD" -> {
                val lotteryId = paramsObj?.get("lotteryId")?.asInt
                if (lotteryId == null) {
                    DebugLog.log(TAG, "dispatchFunctions[$functionName] lotteryId is null")
                    return
                }
                queryAward(lotteryId) { lotteryInfo, errorInfo ->
                    val params = mutableMapOf<String, Any?>("lotteryId" to lotteryId)
                    if (lotteryInfo != null) {
                        params["lotteryInfo"] = lotteryInfo
                    }
                    if (errorInfo != null) {
                        params["error"] = mapOf("msg" to errorInfo.message, "code" to errorInfo.errorCode)
                    }
                    actionToJs("FUN_AWARD", gson.toJson(params))
                }
            }
            // 服务器统计
            "FUN_DO_STATISTIC" -> {
                // toString() yields the JSON text, so a numeric 103 becomes "103" and matches
                // below, while a JSON string "103" keeps its quotes and matches neither branch.
                val protocol: String = paramsObj?.get("protocol").toString()
                val statisticBean: String = paramsObj?.get("statisticBean").toString()
                when {
                    TextUtils.equals("103", protocol) -> CoolKeyboardApplication.getKeyboardManager().getInstance()
                        .newActionBuilder().parseJson(statisticBean).build().sendStatistic()
                    TextUtils.equals("101", protocol) -> CoolKeyboardApplication.getKeyboardManager().getInstance()
                        .newUserBuilder().parseJson(statisticBean).build().sendStatistic()
                }
            }
            // 回传用户信息
            "FUN_GET_USER_INFO" -> {
                // Without an account the reply is {"userName":"","coin":0}.
                actionToJs("FUN_GET_USER_INFO", gson.toJson(buildUserInfo()))
            }
        }
    }

    // 展示结果界面
    private fun showResultDialog(lotteryInfo: Map<String, Any>?, error: Map<String, Any>?) {
        // A non-empty error map always takes the toast path. The code is read as Number because
        // Gson maps JSON numbers to Double; for example, 10014.0 becomes 10014.
        isLoading = false
        if (error != null && error.isNotEmpty()) {
            if ((error["code"] as? Number)?.toInt() == 10014) {
                ToastUtil.showToast("请明日再来")
            } else {
                ToastUtil.showToast("网络开小差了，请稍后再试~")
            }
        } else {
            // Type arrives as a Double such as 5.0. Types other than 5 and 7 show no dialog but
            // still fall through to the final reply.
            val type = (lotteryInfo?.get("type") as Number).toInt()
            val content: String = lotteryInfo?.get("content") as String
            when (type) {
                // 直接领取金币
                5 -> {
                    // Content that is not an integer, such as "1.5", leaves the coin amount at 0.
                    var coinNum = 0
                    try {
                        coinNum = content.toInt()
                    } catch (ignore: Exception) {
                    }

                    TurntableReceivedCoinDialog(activity)
                            .setCoinAmount(coinNum)
                            .setFirstButton("翻倍领取") { dialog: DialogInterface, _: Int ->
                                dialog.dismiss()
                                // Only valid while the hosting activity implements MoneyView;
                                // otherwise the cast throws when the button is pressed.
                                listener?.startDoubleReward(activity as MoneyView, 8)
                            }
                            .setSecondButton("继续抽奖") { dialog: DialogInterface, _: Int ->
                                dialog.dismiss()
                                // 开始抽奖
                                startTurntable()
                            }.show()
                }
                // 视频广告领取次数
                7 -> {
                    // The reward dialog hands its close action to dismissCallback. It closes at
                    // once if there is no ActivityAd or the ad fails to show, and otherwise it
                    // waits for the reward listener to fire.
                    val dialog = TurntableRewardDialog(activity)
                    dialog.dismissCallback = {
                        val adSource = viewListener?.getRewardAd()
                        if (adSource is ActivityAd) {
                            if (adSource.show(activity)) {
                                viewListener?.setOnAdRewardListener {
                                    dialog.dismiss()
                                }
                            } else {
                                dialog.dismiss()
                            }
                        } else {
                            dialog.dismiss()
                        }
                    }
                    dialog.show()
                }
            }
        }
        // An empty reply for the same command tells the page that the result has been handled,
        // whichever branch ran.
        actionToJs("FUN_SHOW_TURNTABLE_RESULT_DIALOG", "")
    }

    // 获取多个lotteryId次数
    private fun buildCountMapFromList(list: List<Int>): Map<String, Any> {
        // Uses the account date rather than the device clock. The !! on it throws when there is no
        // account.
        val curDate = CoolKeyboardApplication.getKeyboardManager().getNetProfitApi().account?.date
        val receivedResult = LinkedHashMap<String, Any>()
        for (lotteryId in list) {
            // An id counts as drawn today when its stored count for today is above zero.
            receivedResult[lotteryId.toString()] = getRecordCount(lotteryId, curDate!!) > 0
        }
        return mapOf("receivedResult" to receivedResult)
    }

    // 领取奖励
    private fun queryAward(lotteryId: Int, callback: (Map<String, Any>?, EventException?) -> Unit) {
        val profitMgr = CoolKeyboardApplication.getKeyboardManager().getNetProfitApi()
        val disposable = profitMgr.queryAward(lotteryId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ profitResponse ->
                    val curDate = profitMgr.account?.date
                    // With fromCount and cap both 1, today's stored count always ends at 1.
                    updateRecordCount(lotteryId, curDate!!, 1, 1)
                    val turntableDetail = profitResponse.response.award
                    callback(buildLotteryParams(lotteryId, turntableDetail.type, turntableDetail.amount), null)
                    TurntableReceivedCoinDialog(activity)
                            .setCoinAmount(turntableDetail.amount.toInt())
                            .setFirstButton("继续抽奖") { dialog: DialogInterface, _: Int ->
                                dialog.dismiss()
                                // 开始抽奖
                                startTurntable()
                            }.show()
                }, { throwable: Throwable ->
                    if (throwable is EventException) {
                        if (throwable.errorCode == 10014) {
                            // 请明天来
                            val curDate = profitMgr.account?.date
                            updateRecordCount(lotteryId, curDate!!, 1, 1)
                            actionToJs("FUN_CHECK_LOTTERY", gson.toJson(buildCountMapFromList(listOf(lotteryId))))
                        } else {
                            callback(null, throwable)
                            ToastUtil.showToast("网络开小差了，请稍后再试~")
                        }
                    } else {
                        // Throwables other than EventException are wrapped with code 0 so the page
                        // always gets the same error shape.
                        callback(null, EventException(0, throwable.message))
                    }
                })
        disposables.add(disposable)
    }

    // 抽奖
    private fun runTurntable(lotteryId: Int, callback: (Map<String, Any>?, EventException?) -> Unit) {
        isLoading = true
        val profitMgr = CoolKeyboardApplication.getKeyboardManager().getNetProfitApi()
        val disposable = profitMgr.queryAward(lotteryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ profitResponse ->
                    val turntableDetail = profitResponse.response.award
                    // Award type 7 also notifies viewListener before the count is updated.
                    if (turntableDetail.type == 7) viewListener?.onRewardVideoAward()
                    val curDate = profitMgr.account!!.date
                    updateRecordCount(lotteryId, curDate, 1, TurntableConfig.interactCount)
                    callback(buildLotteryParams(lotteryId, turntableDetail.type, turntableDetail.amount), null)
                }, { error ->
                    if (error is EventException) {
                        if (error.errorCode == 10014) {
                            val curDate = profitMgr.account!!.date
                            // Adding interactCount always reaches the cap, so the stored count
                            // becomes the maximum. The recursive dispatch then pushes a remaining
                            // count of 0 to the page before the error callback runs.
                            updateRecordCount(lotteryId, curDate, TurntableConfig.interactCount, TurntableConfig.interactCount)
                            dispatchFunction(gson.toJson(mapOf("lotteryId" to lotteryId)), "FUN_GET_TURNTABLE_COUNT")
                        }
                        callback(null, error)
                    } else {
                        callback(null, EventException(0, error.message))
                    }
                })
        disposables.add(disposable)
    }

    /**
     * content carries the award amount as its string, exactly as the server returned it.
     */
    private fun buildLotteryParams(lotteryId: Int, type: Int, content: String): Map<String, Any> = mapOf("lotteryId" to lotteryId, "type" to type, "content" to content)

    private fun buildCountInfo(lotteryId: Int): Map<String, Any> {
        val profitMgr = CoolKeyboardApplication.getKeyboardManager().getNetProfitApi()
        val maxCount = TurntableConfig.interactCount
        val curDate = profitMgr.account!!.date
        // Math.max keeps the result at zero or above; with a maximum of 5 and 3 recorded the page
        // gets 2, and with 7 recorded it gets 0.
        val resCount = Math.max(maxCount - getRecordCount(lotteryId, curDate), 0)
        return mapOf("resCount" to resCount, "maxCount" to maxCount)
    }

    private fun buildUserInfo(): Map<String, Any> {
        val userName = CoolKeyboardApplication.getKeyboardManager().getNetProfitApi().account?.nickName ?: ""
        val userCoin = CoolKeyboardApplication.getKeyboardManager().getNetProfitApi().account?.point ?: 0
        return mapOf("userName" to userName, "coin" to userCoin)
    }

    /**
     * Reading has a side effect. With no stored date, a stored date of 0 or a different day, it
     * writes count 0 stamped with curDate and returns 0.
     */
    private fun getRecordCount(lotteryId: Int, curDate: Date): Int {
        val span = "lottery_record_count_$lotteryId" // 记录次数
        val date = "lottery_record_date_$lotteryId" // 记录当前日期
        val latestDate = GeneralPreferences.getInstance().getLong(date, 0)
        val latest = Date(latestDate)
        return if (DateUtils.isSameDay(curDate, latest)) {
            GeneralPreferences.getInstance().getInt(span, 0)
        } else {
            saveRecord(lotteryId, curDate, 0)
            0
        }
    }

    /**
     * Adds fromCount to today's count and clamps it at totalCount; with a cap of 3, a stored 2
     * plus 1 saves 3, and a stored 3 plus 3 also saves 3.
     */
    private fun updateRecordCount(lotteryId: Int, curDate: Date, fromCount: Int, totalCount: Int) {
        var localCount = getRecordCount(lotteryId, curDate)
        localCount += fromCount
        if (localCount >= totalCount) {
            saveRecord(lotteryId, curDate, totalCount)
        } else {
            saveRecord(lotteryId, curDate, localCount)
        }
    }

    /**
     * Writes both keys together, the date as epoch milliseconds, so the count is always tied to
     * the day it belongs to.
     */
    private fun saveRecord(lotteryId: Int, curDate: Date, count: Int) {
        val span = "lottery_record_count_$lotteryId" // 记录次数
        val date = "lottery_record_date_$lotteryId" // 记录当前日期
        GeneralPreferences.getInstance().setLong(date, curDate.time)
        GeneralPreferences.getInstance().setInt(span, count)
    }

    /**
     * Asks the page to start its own spin; the page then calls back with FUN_TURNTABLE_LOTTERY.
     */
    private fun startTurntable() {
        actionToJs("FUN_START_TURNLOTTERY", "")
    }

    /**
     * Disposing stops pending requests from delivering results into a finished activity. The list
     * is not cleared, so calling this again only disposes the same entries once more.
     */
    fun dispose() {
        for (d in disposables) {
            d.dispose()
        }
    }
}

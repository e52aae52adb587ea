/*
 * Keeps the typing count in memory, loads it from preferences at construction, caps it through
 * incrementCount and lowers it by 50 per claimed coin. saveData writes the count back with a
 * timestamp, and resetIfNewDay compares that timestamp with the current day.
 */
package com.nordelor.keyboard.netprofit.typetask

import com.nordelor.keyboard.CoolKeyboardApplication
import com.nordelor.keyboard.frame.GeneralPreferences
import com.nordelor.keyboard.new_store.ui.money.task.DailyType
import com.sylario.coolkeyboard.base.utils.DateUtils

/** 打字次数计数，按天清零并保存到本地
 */
class TypeTaskCounter {

    private val dataManager = GeneralPreferences.getInstance()

    /**
     * Read once here; later changes are kept only in memory until saveData.
     */
    private var typeCount = dataManager.getIntSafe("last_type_count",0)

    fun getTypeCount() = typeCount

    fun resetIfNewDay(){
        val lastSaveTime = dataManager.getLongSafe("last_save_type_data_time",0)
        if(lastSaveTime.equals(0)){
            typeCount = 0
        }else{
            // Zeroes the count when the last save falls on a different day according to DateUtils;
            // the stored value stays as it is until saveData.
            if(!DateUtils.isSameDay(System.currentTimeMillis(),lastSaveTime)){
                typeCount = 0
            }
        }
    }

    // 最多累计150次，即三个金币
    fun incrementCount() {
        // With this cap, key presses alone never push TypeBar past level 3.
        if(typeCount < 150){
            typeCount++
        }
    }

    fun saveData(){
        dataManager.setIntSafe("last_type_count",typeCount)
        dataManager.setLongSafe("last_save_type_data_time",System.currentTimeMillis())
    }

    // 领取一个金币，扣除50次
    fun consumeReward() {
        // Clamped at zero, so 30 becomes 0. The daily record and the broadcast happen here, but
        // the new count is not saved.
        typeCount -= 50
        if(typeCount < 0)typeCount = 0
        DailyType.load().increment()
        TypeTaskReceiver.sendBroadcast(CoolKeyboardApplication.getAppContext())
    }
}

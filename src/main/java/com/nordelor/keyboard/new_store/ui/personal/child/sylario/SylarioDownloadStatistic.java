/*
 * Sends download statistics for a package through StatisticBase's builder, using operation code
 * "dou_download" with type "1" when a download starts and type "2" when it finishes, and the
 * package name as the object.
 */
package com.nordelor.keyboard.new_store.ui.personal.child.sylario;

import com.nordelor.keyboard.statistic.StatisticBase;

public class SylarioDownloadStatistic extends StatisticBase{
    public static void reportDownloadStart(String packageName){
        newBuilder()
                .setOperationCode("dou_download")
                .setType("1")
                .setObject(packageName)
                .build()
                .sendStatistic();
    }

    public static void reportDownloadFinish(String packageName){
        newBuilder()
                .setOperationCode("dou_download")
                .setType("2")
                .setObject(packageName)
                .build()
                .sendStatistic();
    }
}

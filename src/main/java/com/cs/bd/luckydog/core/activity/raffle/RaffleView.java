/*
 * View side of the raffle: shows a slot together with its prepared card data.
 */
package com.cs.bd.luckydog.core.activity.raffle;

import com.cs.bd.luckydog.core.activity.base.IView;
import com.cs.bd.luckydog.core.http.bean.SlotInfo;

interface RaffleView extends IView {

	void show(SlotInfo slotInfo, RaffleData data);
}

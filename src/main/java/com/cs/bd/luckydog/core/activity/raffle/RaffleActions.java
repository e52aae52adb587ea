package com.cs.bd.luckydog.core.activity.raffle;

import com.cs.bd.luckydog.core.activity.base.BaseActions;
import com.cs.bd.luckydog.core.http.bean.SlotInfo;

/**
 * Actions the raffle view can call on its logic.
 */
interface RaffleActions extends BaseActions {

	SlotInfo getSlotInfo();

	void draw();
}

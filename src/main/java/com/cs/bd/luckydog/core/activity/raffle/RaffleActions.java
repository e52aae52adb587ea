/*
 * Calls the raffle view can make on its presenter: read the shown slot and start the draw.
 */
package com.cs.bd.luckydog.core.activity.raffle;

import com.cs.bd.luckydog.core.activity.base.IPresenter;
import com.cs.bd.luckydog.core.http.bean.SlotInfo;

interface RaffleActions extends IPresenter {

	SlotInfo getSlotInfo();

	void draw();
}

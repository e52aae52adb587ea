/*
 * Starts the raffle activity in a new task. It passes the main slot, the award response and the
 * bonus award as strings, which RaffleScreen reads back with fromJson. The activity is made of two
 * cells, added in order: the guide, then the screen.
 */
package com.cs.bd.luckydog.core.activity.raffle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.cs.bd.luckydog.core.http.bean.AwardResponse;
import com.cs.bd.luckydog.core.http.bean.RaffleAward;
import com.cs.bd.luckydog.core.http.bean.SlotInfo;

import flow.frame.activity.ActivityCell;
import flow.frame.activity.CellActivity;

import java.util.List;

public class RaffleLauncher extends CellActivity {

	/**
	 * Returns false and starts nothing when the response holds no award for the bonus slot. A
	 * missing main award is not checked here.
	 */
	public static boolean launch(Context context, SlotInfo mainLottery, SlotInfo bonusLottery, AwardResponse awardResponse) {
		RaffleAward bonusAward = awardResponse.findAward(bonusLottery.getId());
		if (bonusAward == null) {
			return false;
		}
		Intent launchIntent = createIntent(context, RaffleLauncher.class);
		// Needed because the context passed in may not be an Activity.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchIntent.putExtra("lottery", mainLottery.toString());
		launchIntent.putExtra("raffle_response", awardResponse.toString());
		launchIntent.putExtra("bonus_award", bonusAward.toString());
		start(context, launchIntent);
		return true;
	}

	@Override
	protected void onCreateCells(@NonNull Activity activity, @NonNull Context context, List<ActivityCell> cells) {
		super.onCreateCells(activity, context, cells);
		cells.add(new RaffleGuide());
		cells.add(new RaffleScreen());
	}
}

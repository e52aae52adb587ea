/*
 * Holds what the raffle view shows: the main and bonus awards, an icon and six image ids. The main
 * award is null when the response held none for the main slot.
 */
package com.cs.bd.luckydog.core.activity.raffle;

import android.support.annotation.Size;

import com.cs.bd.luckydog.core.http.bean.RaffleAward;

public class RaffleData {

	public final RaffleAward raffleAward;
	public final RaffleAward bonusAward;
	public final int icon;
	public final @Size(6) int[] images;

	public RaffleData(RaffleAward raffleAward, int icon, @Size(6) int[] images, RaffleAward bonusAward) {
		this.raffleAward = raffleAward;
		this.bonusAward = bonusAward;
		this.icon = icon;
		this.images = images;
	}
}

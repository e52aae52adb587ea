/*
 * Two-step raffle: a SlotResponse is fetched through a reloadable cache backed by SlotApi, the
 * callback turns its slot into a RaffleAction, and collectResult checks the awards that raffle
 * returned. An ApiException with code 10001 from the raffle clears the slot cache so the next run
 * fetches a new slot.
 */
package com.cs.bd.luckydog.core.http.api;

import com.cs.bd.luckydog.core.http.ActionRequest;
import com.cs.bd.luckydog.core.http.BaseAction;
import com.cs.bd.luckydog.core.http.ReloadableCache;
import com.cs.bd.luckydog.core.http.bean.AwardResponse;
import com.cs.bd.luckydog.core.http.bean.RaffleAward;
import com.cs.bd.luckydog.core.http.bean.SlotInfo;
import com.cs.bd.luckydog.core.http.bean.SlotResponse;

import flow.frame.util.CollectionUtil;
import flow.frame.util.callback.Predicate;

import java.util.List;

public class RaffleSlotAction extends BaseAction {

	/**
	 * The validator accepts a cached response only when it is non-null and holds a slot.
	 */
	private final ReloadableCache<SlotResponse> slotCache =
			new ReloadableCache<>(new SlotApi()
	).setValidator(new Predicate<SlotResponse, Boolean>() {
		@Override
		public Boolean apply(SlotResponse t) {
			return t != null && t.getSlot() != null;
		}
	});

	@Override
	protected Object collectResult(ActionContext context) throws Exception {
		return parseSlotResult(context);
	}

	/**
	 * Lets callers force the next run to fetch a fresh slot.
	 */
	public void clearCache() {
		slotCache.clear();
	}

	public RaffleSlotAction() {
		super("RaffleSlotAction");
		addCache(slotCache);
		addCallback(new ActionCallback<SlotResponse>() {

			@Override
			public ActionRequest createRequest(SlotResponse response) throws Exception {
				SlotInfo slot = response.getSlot();
				if (slot == null) {
					throw new Exception("Unable to fetch slot from server");
				}
				// The raffle is built from the SlotInfo, so the response is later tagged with that
				// slot.
				RaffleAction raffleAction = new RaffleAction(slot);
				return raffleAction;
			}

			@Override
			public Object execute(ActionRequest request) throws Exception {
				try {
					return super.execute(request);
				} catch (Exception e) {
					// Only code 10001 clears the cache; every exception is rethrown unchanged.
					if (e instanceof ApiException) {
						if (((ApiException) e).mErr == 10001) {
							// 10001 清理缓存
							slotCache.clear();
						}
					}
					throw e;
				}
			}
		});
	}

	protected AwardResponse parseSlotResult(ActionContext context) throws Exception {
		// Reads the result the RaffleAction step produced.
		AwardResponse response = context.getResult(RaffleAction.class);
		List<RaffleAward> awards = response.getAwards();
		int size = CollectionUtil.size(awards);
		// No awards, or any null or unsupported award, fails the whole action with an
		// ApiException.
		if (size <= 0) {
			throw new ApiException("Receive no awards from slot");
		} else {
			for (int i = 0; i < size; i++) {
				RaffleAward raffleAward = awards.get(i);
				if (raffleAward == null || !raffleAward.isSupported()) {
					throw new ApiException("Unsupported WinAward received: " + raffleAward);
				}
			}
		}
		return response;
	}


}

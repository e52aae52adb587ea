/*
 * Lottery request: posts an empty JSON object to /api/v1/lottery with the slot ids as a
 * comma-separated lottery_ids header, accepts code 10003 as well as success, and returns an
 * AwardResponse. The result is rejected unless it reports itself supported or skipFilter is set,
 * then tagged with the SlotInfo objects or ids the request was built from. Each constructor sets
 * exactly one of slotFilters and slotIds, leaving the other null.
 */
package com.cs.bd.luckydog.core.http.api;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import com.cs.bd.luckydog.core.http.HttpConfig;
import com.cs.bd.luckydog.core.http.bean.AwardResponse;
import com.cs.bd.luckydog.core.http.bean.SlotInfo;
import com.cs.bd.luckydog.core.util.SdkLogger;

import flow.frame.util.CollectionUtil;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class RaffleAction extends BaseApi {
	/**
	 * Example: ids {3, 7} give "3,7".
	 */
	private final String lotteryIdsParam;

	private final int[] slotIds;
	private final boolean skipFilter;

	/**
	 * Routes the parent's envelope parsing through parseRaffleResult, which adds the support check
	 * and slot tagging.
	 */
	@Override
	protected Object parseResponse(@NonNull String response) throws Exception {
		// 返回值可能为 null 等, 需要过滤
		return parseRaffleResult(response);
	}

	/**
	 * Keeps the support filter on.
	 */
	public RaffleAction(@NonNull @Size(min = 1) int... slotIds) {
		this(false, slotIds);
	}

	private final SlotInfo[] slotFilters;

	public RaffleAction(@NonNull @Size(min = 1) SlotInfo... filters) {
		super("RaffleAction", AwardResponse.class, "/api/v1/lottery");
		// Empty input is rejected first; deleteCharAt on an empty builder would otherwise throw.
		if (CollectionUtil.isEmpty(filters)) {
			throw new IllegalStateException("Please provide one or more parameters for " + RaffleAction.class.getCanonicalName());
		}
		this.skipFilter = false;
		this.slotFilters = filters;
		this.slotIds = null;

		StringBuilder sb = new StringBuilder();
		for (SlotInfo filter : filters) {
			sb.append(filter.getId());
			sb.append(",");
		}
		// 将最后一个逗号去掉
		sb.deleteCharAt(sb.length() - 1);
		this.lotteryIdsParam = sb.toString();
	}

	/**
	 * skipFilter true lets results through even when isSupported() is false.
	 */
	public RaffleAction(boolean skipFilter,@NonNull @Size(min = 1) int... slotIds) {
		super("RaffleAction", AwardResponse.class, "/api/v1/lottery");
		this.skipFilter = skipFilter;
		if (CollectionUtil.isEmpty(slotIds)) {
			throw new IllegalStateException("Please provide one or more parameters for " + RaffleAction.class.getCanonicalName());
		}
		this.slotFilters = null;
		this.slotIds = slotIds;

		StringBuilder sb = new StringBuilder();
		for (int id : slotIds) {
			sb.append(id);
			sb.append(",");
		}
		// 将最后一个逗号去掉
		sb.deleteCharAt(sb.length() - 1);
		this.lotteryIdsParam = sb.toString();
	}

	@Override
	protected void addHeaders(okhttp3.Headers.Builder builder) {
		super.addHeaders(builder);
		builder.add("lottery_ids", lotteryIdsParam);
	}

	@Override
	protected void addRequestHeaders(Request.Builder builder)
			throws Exception {
		super.addRequestHeaders(builder);
		// Despite the method's name, this sets the request to POST with the body "{}".
		JSONObject contentObject = new JSONObject();
		RequestBody requestBody = RequestBody.create(
				HttpConfig.MEDIA_TYPE, contentObject.toString());
		builder.post(requestBody);
	}

	@Override
	protected void checkErrorCode(int errCode) throws Exception {
		// Only 10003 is let through here; every other code falls to the parent rule, where 10000
		// alone passes.
		switch (errCode) {
			case 10003: {
				// 10003 允许继续解析
				break;
			}
			default: {
				super.checkErrorCode(errCode);
			}
		}
	}

	protected AwardResponse parseRaffleResult(@NonNull String response) throws Exception {
		AwardResponse resp = (AwardResponse) super.parseResponse(response);
		// Both a null result and an unsupported one end as an ApiException with no error code.
		if (null == resp || (!skipFilter && !resp.isSupported())) {
            if(null == resp) {
                SdkLogger.debug("RaffleAction", "resp == null"  );
            } else {
                SdkLogger.debug("RaffleAction", "resp = " + resp   );
                SdkLogger.debug("RaffleAction", "resp is not support" );
            }
			throw new ApiException("Raffle action result is not supported");
		}
		// Slot infos take precedence; ids are used only when no filters were given.
		if (!CollectionUtil.isEmpty(slotFilters)) {
			resp.setSlots(slotFilters);
		} else if(!CollectionUtil.isEmpty(slotIds)) {
			resp.setSlotIds(slotIds);
		}
		return resp;
	}
}

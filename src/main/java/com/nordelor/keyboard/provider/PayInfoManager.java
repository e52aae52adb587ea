/*
 * Keeps the set of purchased product ids for this app's package in memory and writes new purchases
 * to a database. The single instance is built on the first getInstance call, and its constructor
 * reloads stored ids from PayInfoDBHelper into payItems. isPaid reports true when any of three
 * fixed subscription ids is recorded, or when the asked id is. savePay records an id in memory at
 * once and queues the database insert on a shared background thread, so the row is written after
 * savePay has returned.
 */
package com.nordelor.keyboard.provider;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.nordelor.keyboard.theme.pay.PayItem;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PayInfoManager {

	private CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<Object>();
	private AtomicInteger counter = new AtomicInteger(0);
	private Handler mainHandler;

	/**
	 * One background thread shared by the whole process runs every database write queued by
	 * savePayInfo.
	 */
	private static final HandlerThread payThread = new HandlerThread("pay-loader");

	static {
		payThread.start();
	}

	/**
	 * This must come after the static block: getLooper on a HandlerThread that has not been
	 * started returns null, and building the Handler from that would fail during class
	 * initialisation.
	 */
	private static final Handler payHandler = new Handler(payThread.getLooper());

	private static PayInfoManager instance = null;

	/**
	 * Keeps the application context rather than the caller's, because the instance lives in a
	 * static field for the rest of the process.
	 */
	private PayInfoManager(Context context) {
		mContext = context.getApplicationContext();
		dbHelper = new PayInfoDBHelper(mContext);
		packageName = mContext.getPackageName();
		payItems = new HashMap<String, PayItem>();
		vipCache = new HashMap<String, Object>();
		// Purchases saved before are read back, so they outlive a restart.
		for (String productid : dbHelper.queryProductIds(1)) {
			payItems.put(productid, createPayItem(productid, 1));
		}

		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Only the first caller's context is used; later calls get the same instance and their
	 * argument is ignored.
	 */
	public static synchronized PayInfoManager getInstance(Context context) {
		if (instance == null) {
			instance = new PayInfoManager(context);
		}
		return instance;
	}

	private Context mContext;
	private PayInfoDBHelper dbHelper;
	// key: PayItem.getProductId, value: PayItem object
	private Map<String, PayItem> payItems;
	// key: vip product id
	private Map<String, Object> vipCache;
	private String packageName;

	/**
	 * Any non-null entry in either map counts as paid; the stored value itself is never examined.
	 */
	private boolean hasPaid(String productid) {
		if (payItems != null) {
			PayItem payed = payItems.get(productid);
			if (payed != null) {
				return true;
			}
		}

		if (vipCache != null) {
			Object obj = vipCache.get(productid);
			if (obj != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For example, once one of the subscription ids is recorded, isPaid returns true for every
	 * product id, even ids that were never saved.
	 */
	public boolean isPaid(String productid) {
		return hasAnyVip() || (hasPaid(productid));
	}

	/**
	 * When any vip purchased, then all paid become true
	 */
	private boolean hasAnyVip() {
		boolean vip = hasPaid("com.latininput.keyboard.vip");
		if (!vip) {
			vip = hasPaid("com.nordelor.keyboard.monthsvip");
		}
		if (!vip) {
			vip = hasPaid("com.nordelor.keyboard.yearsvip");
		}
		return vip;
	}

	/**
	 * Null ids and ids already known return early, so repeated calls never queue a second insert
	 * for the same id. The memory map is updated before the write is queued, so isPaid sees the
	 * purchase straight away.
	 */
	public void savePay(String productid) {
		if (productid == null || hasPaid(productid)) {
			return;
		}
		// The payment method is fixed at 1, the same value the constructor uses when it rebuilds
		// items from stored rows.
		int tempPayMethod = 1;
		PayItem item = createPayItem(productid, tempPayMethod);
		payItems.put(item.getProductId(), item);
		savePayInfo(productid, tempPayMethod);
		return;
	}

	private PayItem createPayItem(String productid, int tempPayMethod) {
		PayItem item = new PayItem();
		item.setProductId(productid);
		item.setPayMethod(tempPayMethod);
		item.setPackageName(packageName);
		item.setPayState(1);
		return item;

	}

	/**
	 * The keys are the column names of the pay_info rows inserted by savePayInfo, and the pay
	 * state is always 1.
	 */
	private ContentValues buildValues(String productid, int tempPayMethod) {
		ContentValues values = new ContentValues();
		values.put("product_id", productid);
		values.put("package_name", packageName);
		values.put("pay_method", tempPayMethod);
		values.put("pay_state", 1);
		return values;
	}

	/**
	 * The values are built on the caller's thread and captured as final by the Runnable, which
	 * runs the insert later on the pay-loader thread.
	 */
	private void savePayInfo(String productid, int tempPayMethod) {
		final ContentValues values = buildValues(productid, tempPayMethod);
		payHandler.post(new Runnable() {

			@Override
			public void run() {
				if (dbHelper != null) {
					dbHelper.insert("pay_info", values);
				}
			}
		});
	}

}

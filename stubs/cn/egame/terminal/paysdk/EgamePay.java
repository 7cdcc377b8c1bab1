/*
 * Stand-in for the outside billing SDK, which cannot be had. Only the members the game calls.
 * No payment is ever made: pay() answers "cancelled" (the player did not pay), so everything
 * behind a purchase stays locked. Only a test's own call to answerPaidForTest(true) makes it
 * answer "paid".
 */
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public final class EgamePay {
	private static volatile boolean answerPaid;

	private EgamePay() {
	}

	/** For tests only: true makes every later pay() answer paySuccess, false (the default) payCancel. */
	public static void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	public static void init(Activity activity) {
	}

	/** Answers on the main thread's queue, after the caller has returned, as a payment screen would. */
	public static void pay(Activity activity, final Map params, final EgamePayListener listener) {
		final boolean paid = answerPaid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (paid) {
					listener.paySuccess(params);
				} else {
					listener.payCancel(params);
				}
			}
		});
	}
}

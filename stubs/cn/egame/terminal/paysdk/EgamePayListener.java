/*
 * Stand-in for the outside billing SDK's result listener, which cannot be had (see EgamePay).
 */
package cn.egame.terminal.paysdk;

import java.util.Map;

public interface EgamePayListener {
	void payCancel(Map params);

	void payFailed(Map params, int code);

	void paySuccess(Map params);
}

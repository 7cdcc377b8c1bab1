/*
 * Turns a tool code into a "TOOL" alias and starts an SDK payment whose outcome reaches the given
 * PayCallback.
 */
package com.torvatra.callback;

import cn.egame.terminal.paysdk.EgamePay;

import java.util.HashMap;

import jjx.game2d.GameEngine;

public final class ToolPayer {
	public final void pay(String toolCode, String toolDesc, PayCallback paycallback) {
		String s2; 
		// toolCode needs at least two characters. "0012" gives "TOOL12"; "0512" gives "TOOL512".
		if(toolCode.substring(0,2).equals("00"))
		{
			s2 = "TOOL" + toolCode.substring(2);
		}else {
			s2 = "TOOL" + toolCode.substring(1,toolCode.length());
		}
		System.out.println("tools---" + s2);
        HashMap hashmap = new HashMap();
        hashmap.put("toolsAlias", s2);
        hashmap.put("toolsDesc", toolDesc);
        EgamePay.pay(GameEngine.getInstance().getActivity(), hashmap, new PayResultListener(this, paycallback));
	}
}

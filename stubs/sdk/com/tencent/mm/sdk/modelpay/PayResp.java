/*
 * Stand-in for the WeChat open SDK, which no registry serves: the answer to a pay request, as
 * IWXAPI.handleIntent hands it to the handler.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}
}

/*
 * Stand-in for the WeChat open SDK, which no registry serves: the command types of requests and answers.
 */
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {

	int COMMAND_SENDMESSAGE_TO_WX = 2;
	int COMMAND_PAY_BY_WX = 5;
}

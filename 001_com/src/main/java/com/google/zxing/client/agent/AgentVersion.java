/*
 * Static integer codes for two agent types, with the branch set to the second.
 */
package com.google.zxing.client.agent;

public class AgentVersion 
{
	public static int AGENT_TYPE_STANDARD_AEGIS = 1;
	public static int AGENT_TYPE_STANDARD_MOBILESTICKER = 2;
	public static int AGENT_BRANCH = AGENT_TYPE_STANDARD_MOBILESTICKER;
}

package com.talsara.mobilestickermanager.constant;

import java.util.ArrayList;
import java.util.List;

/**
 * A policy set and its policies, read by MntFile.
 */
public class PolicySet {
	public String m_commandId;
	public String m_taskId;
	public String m_type;
	public String m_id;
	public String m_name;
	public String m_time;
	public List<Policy> m_policyList = new ArrayList<Policy>();
}

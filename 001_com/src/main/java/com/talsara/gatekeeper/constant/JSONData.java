/*
 * Bundles the parameters of a status-change request (company code, URL, command type, phone and
 * device details, agent version) with a Handler. They are filled by one setter call and read back
 * through plain getters. Every getter returns null until setChangeStatusData has been called.
 */
package com.talsara.gatekeeper.constant;

import android.os.Handler;

public class JSONData {

	private String m_companyCode = null;
	private String m_commandType = null;
	private String m_url = null;
	private String m_phoneNumber = null;
	private String m_platform = null;
	private String m_modelName = null;
	private String m_osVersion = null;
	private String m_agentVersion = null;
	private Handler m_handler = null;

	/**
	 * Each call replaces all nine fields at once, with no validation. A null argument clears that
	 * field, and a second call discards the values of the first, including the Handler.
	 */
	public void setChangeStatusData(String companyCode, 
			                        String url,
									String commandType, 
									String phoneNumber, 
									String platform, 
									String modelName,
									String osVersion,
									String agentVersion,
									Handler handler) {
		this.m_companyCode = companyCode;
		this.m_url = url;
		this.m_commandType = commandType;
		this.m_phoneNumber = phoneNumber;
		this.m_platform = platform;
		this.m_modelName = modelName;
		this.m_osVersion = osVersion;
		this.m_agentVersion = agentVersion;
		this.m_handler = handler;
	}

	public String getCompanyCode() {
		return m_companyCode;
	}

	public String getCommandType() {
		return m_commandType;
	}

	public String getUrl() {
		return m_url;
	}

	public String getPhoneNumber() {
		return m_phoneNumber;
	}

	public String getPlatform() {
		return m_platform;
	}

	public String getModelName() {
		return m_modelName;
	}

	public String getOsVersion() {
		return m_osVersion;
	}

	public String getAgentVersion() {
		return m_agentVersion;
	}

	public Handler getHandler() {
		return m_handler;
	}
}

package com.talsara.mobilestickermanager.constant;

/**
 * One policy entry (key, description, value) read by MntFile.
 */
public class Policy {
	public String m_key;
	public String m_description;
	public String m_value;
}

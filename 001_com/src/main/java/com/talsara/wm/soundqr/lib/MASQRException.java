package com.talsara.wm.soundqr.lib;

/**
 * A sound-QR error carrying its numeric code.
 */
public class MASQRException extends Exception
{
	private int errorCode;

	public MASQRException(int errorCode)
	{
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}

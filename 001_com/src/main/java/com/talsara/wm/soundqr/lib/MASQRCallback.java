package com.talsara.wm.soundqr.lib;

/**
 * Receives the payload RealTimeExtractorT extracts, or the exception that ended it.
 */
public interface MASQRCallback
{
	void onException(Throwable t);

	void onExtraction(byte[] dataBuf);
}

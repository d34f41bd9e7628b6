package com.talsara.gatekeeper.mnt;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import app.device.AppLogger;

/**
 * Calls StorageManager methods that the public SDK does not expose, so it goes through reflection.
 * When an invocation fails, the query methods return false and disableUsbMassStorage does nothing.
 */
public class MntUSBConnection
{
	private static final String TAG = MntUSBConnection.class.getSimpleName();
	
	private Context m_context;
	
	private StorageManager m_storageManager;
	private Method m_methodGetPaths;
	private Method m_methodGetStatus;
	private Method m_methodIsUsbMassStorageConnected;
	private Method m_methodIsUsbMassStorageEnabled;
	private Method m_methodDisableUsbMassStorage;
	private Method m_methodGetMountedObbPath;
	
	public MntUSBConnection(Context context)
	{
		m_context = context;
		
		// A null context leaves the storage manager and every method field null.
		if(m_context != null)
		{
			m_storageManager = (StorageManager) m_context.getSystemService(Context.STORAGE_SERVICE);
			
			// Lookups run in order and stop at the first missing method, so that field and every
			// one after it stay null.
			try
			{
				m_methodGetPaths                       = m_storageManager.getClass().getMethod("getVolumePaths");
				m_methodGetStatus                      = m_storageManager.getClass().getMethod("getVolumeState", String.class);
				m_methodIsUsbMassStorageConnected      = m_storageManager.getClass().getMethod("isUsbMassStorageConnected");
				m_methodIsUsbMassStorageEnabled        = m_storageManager.getClass().getMethod("isUsbMassStorageEnabled");
				m_methodDisableUsbMassStorage          = m_storageManager.getClass().getMethod("disableUsbMassStorage");
				m_methodGetMountedObbPath              = m_storageManager.getClass().getMethod("getMountedObbPath",String.class);
			}
			catch(NoSuchMethodException e)
			{
				AppLogger.logException(TAG, e);
			}
		}
	}
	
	public boolean isUsbMassStorageEnabled()
	{
		boolean result = false;
		
		try
		{
			// The reflected call returns a boxed Boolean, which is unboxed here; reflection
			// failures are logged and leave the result false.
			result = (Boolean)m_methodIsUsbMassStorageEnabled.invoke(m_storageManager);
		}
		catch(IllegalArgumentException e)
		{
			AppLogger.logException(TAG, e);
		}
		catch(IllegalAccessException e)
		{
			 AppLogger.logException(TAG, e);
		}
		catch(InvocationTargetException e)
		{
			 AppLogger.logException(TAG, e);
		}
		
		return result;
	}
	
	public boolean isUsbMassStorageConnected()
	{
		boolean result = false;
		
		try
		{
			result = (Boolean)m_methodIsUsbMassStorageConnected.invoke(m_storageManager);
		}
		catch(IllegalArgumentException e)
		{
			AppLogger.logException(TAG, e);
		}
		catch(IllegalAccessException e)
		{
			 AppLogger.logException(TAG, e);
		}
		catch(InvocationTargetException e)
		{
			 AppLogger.logException(TAG, e);
		}
		
		return result;
	}
	
	public void disableUsbMassStorage()
	{
		try
		{
			m_methodDisableUsbMassStorage.invoke(m_storageManager);
		}
		catch(IllegalArgumentException e)
		{
			AppLogger.logException(TAG, e);
		}
		catch(IllegalAccessException e)
		{
			AppLogger.logException(TAG, e);
		}
		catch(InvocationTargetException e)
		{
			AppLogger.logException(TAG, e);
		}
	}
}

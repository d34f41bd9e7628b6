/*
 * Works out where the app keeps its files, builds paths from that, turns policy-set XML into
 * PolicySet and Policy objects, and wraps common java.io tasks (create, copy, read, write, delete,
 * list), hex conversion and asset extraction. setPath fills two shared static directory fields
 * from build debuggability, API level and external-storage state. getPath(String) only reads those
 * fields, so setPath or getPath(Context, String) must run first. Both XML parsers build a DOM from
 * the string's UTF-8 bytes, take the first match of each header element and turn every policy
 * element into one Policy. Most methods catch exceptions, log them through MntLog and report
 * failure as false, null or 0 instead of throwing.
 */
package com.talsara.mobilestickermanager.mnt;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.talsara.mobilestickermanager.constant.Policy;
import com.talsara.mobilestickermanager.constant.PolicySet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MntFile {
	private static final String	TAG						= MntFile.class.getSimpleName();
	/**
	 * Bare file names with no directory part.
	 */
	public static final String	FILE_JSON_CONFIG		= "Config.json";
	public static final String	FILE_JSON_CONFIG_N		= "ConfigMndMDM.json";
	public static final String	FILE_JSON_GPS_LOC		= "gps_location.json";
	public static final String	FILE_JSON_GPS_LOC_B		= "gps_location_b.json";
	public static final String	FILE_CELL_INFO			= "cell_info.xml";
	public static final String	FILE_LOCATION_INFO		= "location_info.xml";
	public static final String	FILE_COMPANY_ICON		= "company_icon.png";
	public static final String	FILE_LOGZIP				= "log.zip";
	public static final String	FILE_MANUAL				= "MobileSticker.pdf";
	public static final String	FILE_ADMIN_LOG			= "admin_log.txt";
	public static final String	FILE_SEC_COMPANY_ICON	= "sec_company_icon.png";
	/**
	 * Relative paths that begin with a slash, appended directly to a base directory.
	 * getPath(String) compares against PATH_LOG, and getPath(Context, String) against PATH_TEMP
	 * and PATH_MOBILESTICKER, both by exact string equality.
	 */
	public static final String  PATH_TEMP               = "/MobileSticker/temp/";
	public static final String  PATH_MOBILESTICKER      = "/MobileSticker";
	public static final String  PATH_LOG                = "/MobileSticker/log/";
    public static final String  PATH_TASK               = "/MobileSticker/task/";
	
	/**
	 * Shared base directories that stay null until setPath succeeds; getPath(Context, String) also
	 * reassigns m_defaultDirectoryPath. It can go back to null when a debuggable build on API 11
	 * or later finds external storage unmounted.
	 */
	public static String	m_defaultLogDirectoryPath = null;
	public static String	m_defaultDirectoryPath	= null;
	
	/**
	 * XML element names; E_VALUE is matched against the children of each policy element by both
	 * parsers.
	 */
	public static final String E_APP_URL			= "appUrl";
	public static final String E_APP_INFO			= "appInfo";	
	public static final String E_VALUE				= "value";
	public static final String E_QUALITY			= "quality";
	public static final String E_MIN_LENGTH			= "minLength";
	public static final String E_COMPLEXITY			= "complexity";
	public static final String E_HISTORY_LENGTH		= "historyLength";
	public static final String E_EXPIRATION_TIMEOUT	= "expirationTimeout";
	
    /**
     * Header and item element names read by getPolicySet; each header takes only its first
     * occurrence anywhere under the root.
     */
    public static final String E_COMMAND_ID         = "commandId";
    public static final String E_TASK_ID            = "taskId";
    public static final String E_POLICY_SET_TYPE    = "policySetType";
    public static final String E_POLICY_SET_NAME    = "policySetName";
    public static final String E_POLICY_SET_ID      = "policySetId";
    public static final String E_POLICY_SET_APPLY_TIME = "policySetApplyTime";
    public static final String E_POLICY             = "policy";
    
    /**
     * Read by getEnterpriseAppPolicySet in place of the policySet id, name, apply-time and policy
     * elements; policySetType is read by both parsers.
     */
    public static final String E_ENTERPRISE_APP_POLICY_SET_ID = "enterpriseAppPolicySetId";
    public static final String E_ENTERPRISE_APP_POLICY_SET_NAME = "enterpriseAppPolicySetName";
    public static final String E_ENTERPRISE_APP_POLICY_SET_APPLY_TIME = "enterpriseAppPolicySetApplyTime";
    public static final String E_ENTERPRISE_APP_POLICY = "enterpriseAppPolicy";
    
	public static final String E_SCREEN_LOCK		= "screenLock";
	public static final String E_SIMPLE_PASSWORD	= "simplePassword";
	public static final String E_FAIL_COUNT			= "failCount";
	public static final String E_AUTH_CODE			= "authCode";

	public static final String E_ACTION			= "action";
	public static final String E_REQUEST 		= "request";
	public static final String E_URL	 		= "url";
	public static final String E_TOTAL_SIZE	 	= "totalSize";
	public static final String E_USED_SIZE	 	= "usedSize";	

	/**
	 * E_KEY and E_DESCRIPTION ("desc") name the child elements of each policy entry that are
	 * copied into Policy.m_key and Policy.m_description.
	 */
	public static final String E_VERSION            = "version";
	public static final String E_KEY                = "key";
	public static final String E_DESCRIPTION	    = "desc";
	public static final String E_PASSWORD           = "password";
	
	
	
	
	
	/**
	 * Reports whether a non-null base directory has been set, that is, whether getPath(String)
	 * will give a real path rather than one starting with the text "null".
	 */
	public static boolean checkPathSavedDirectory(){
		if(m_defaultDirectoryPath != null){
			return true;
		}else{
			return false;
		}
	}
	
	public static void setPath(final Context context) {
		try {
			// Debuggable builds on API 11 and later use the shared external storage root when it
			// is mounted; non-debuggable builds use the app's internal files directory.
			if (MntUtil.checkDebuggable(context)) {
				if (Build.VERSION.SDK_INT <= 10) {
					// 2.3 이하..
					m_defaultDirectoryPath = context.getFilesDir().toString();
				} else {
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						m_defaultDirectoryPath = Environment.getExternalStorageDirectory().getPath();
					} else {
						// Cleared so that checkPathSavedDirectory reports false while storage is
						// unavailable.
						m_defaultDirectoryPath = null;
					}
				}
			} else {
				m_defaultDirectoryPath = context.getFilesDir().getPath();
			}

			// The log directory is internal on every successful run, whichever branch chose the
			// default directory.
			m_defaultLogDirectoryPath = context.getFilesDir().getPath();
		} catch (NullPointerException e) {
		    MntLog.writeE(TAG, e);
		} catch (Exception e) {
		    MntLog.writeE(TAG, e);
		}
	}
	
	/**
	 * Needs setPath to have run first: Java concatenation turns a null base into the text "null",
	 * so an unset field gives "null/MobileSticker/log/". Only the exact PATH_LOG string goes to
	 * the log directory; a name inside it, such as PATH_LOG + "a.txt", uses the default directory.
	 */
	public static String getPath(String file){
	    if(PATH_LOG.equals(file)){
	        return m_defaultLogDirectoryPath + file;
	    }else{
	        return m_defaultDirectoryPath + file;
	    }
	}
	
	public static String getPath(final Context context, String file ){
		try {
			// Without WRITE_EXTERNAL_STORAGE, every request resolves inside the internal files
			// directory.
			if (!MntPermission.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				return context.getFilesDir().getPath() + file;
			}
			
			// With the permission, these two exact names go to the external storage root, not to a
			// stored field.
			if(PATH_TEMP.equals(file)||PATH_MOBILESTICKER.equals(file)){
				return Environment.getExternalStorageDirectory().getPath() + file;
			}
			
			// setPath also fills m_defaultLogDirectoryPath, which later getPath(String) calls for
			// PATH_LOG depend on.
			if ( m_defaultDirectoryPath == null ) {
				setPath(context);
			}

			// Any other name ends up under the internal files directory. Because the shared field
			// is reassigned here, later getPath(String) calls resolve there too.
			m_defaultDirectoryPath = context.getFilesDir().getPath();
		} catch (NullPointerException e) {
		    MntLog.writeE(TAG, e);
			// Failures return null rather than a partial path.
			return null;
		} catch (Exception e) {
		    MntLog.writeE(TAG, e);
			return null;
		}

		
		return m_defaultDirectoryPath + file;
	}
	
	
	/**
	 * Parses an enterprise-app policy set. The id, name and apply time come from the
	 * enterpriseApp-prefixed elements, and every enterpriseAppPolicy element becomes one Policy.
	 * Returns null on any parse or I/O failure.
	 */
	public static PolicySet getEnterpriseAppPolicySet(String xml) {
        PolicySet policySet = new PolicySet();
        InputStream inputStream = null;
        
        try {
            // A new factory and builder is made on each call, so no parser state is kept between
            // calls.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The XML is encoded as UTF-8 bytes for the parser. A null xml throws
            // NullPointerException here, which the general catch handles, and the method returns
            // null.
            inputStream = new ByteArrayInputStream(xml.getBytes("utf-8"));
            
            Document doc = db.parse(inputStream);
            Element root = doc.getDocumentElement();

            // getElementsByTagName searches all descendants in document order, so item(0) is the
            // first occurrence at any depth. If the element is absent, the field keeps its
            // PolicySet default.
            NodeList typeList = root.getElementsByTagName(E_POLICY_SET_TYPE);
            if (typeList.getLength() > 0) {
                Node node = typeList.item(0);
                policySet.m_type = getFirstChildValue(node);
            }
            
            NodeList idList = root.getElementsByTagName(E_ENTERPRISE_APP_POLICY_SET_ID);
            if (idList.getLength() > 0) {
                Node node = idList.item(0);
                policySet.m_id = getFirstChildValue(node);
            }
            
            NodeList nameList = root.getElementsByTagName(E_ENTERPRISE_APP_POLICY_SET_NAME);
            if (nameList.getLength() > 0) {
                Node node = nameList.item(0);
                policySet.m_name = getFirstChildValue(node);
            }
            
            NodeList timeList = root.getElementsByTagName(E_ENTERPRISE_APP_POLICY_SET_APPLY_TIME);
            if (timeList.getLength() > 0) {
                Node node = timeList.item(0);
                policySet.m_time = getFirstChildValue(node);
            }
            
            // Each matching element becomes one Policy in document order, even when it has none of
            // the expected children.
            NodeList policyList = root.getElementsByTagName(E_ENTERPRISE_APP_POLICY);
            for (int i = 0; i < policyList.getLength(); i++) {
                Policy policy = new Policy();
                NodeList cnodes = policyList.item(i).getChildNodes();
                

                // Only direct children are examined. Whitespace text nodes and unknown elements
                // match none of the names and are skipped, and a repeated key, desc or value child
                // overwrites the earlier one.
                for (int j = 0; j < cnodes.getLength(); j++) {
                    Node n = cnodes.item(j);
                    String nName = n.getNodeName();
                    if(E_KEY.equals(nName)){
                        policy.m_key = getFirstChildValue(n);
                    }else if(E_DESCRIPTION.equals(nName)){
                        policy.m_description = getFirstChildValue(n);
                    }else if(E_VALUE.equals(nName)){
                        policy.m_value = getFirstChildValue(n);
                    }
                }
                
                policySet.m_policyList.add(policy);
            }
            
            // Reached only after a full parse; every caught failure falls through to the null
            // return once the stream has been closed.
            return policySet;
        } catch (ParserConfigurationException e) {
            MntLog.writeE(TAG, e);
        } catch (SAXException e) {
            MntLog.writeE(TAG, e);
        } catch (IOException e) {
            MntLog.writeE(TAG, e);
        } catch (Exception e) {
            MntLog.writeE(TAG, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {}
            }
        }

        return null;
    }
	
	/**
	 * Returns the text of the element's first child, so <key>abc</key> gives "abc". An empty
	 * element has no child and gives null, and a first child that is itself an element also gives
	 * null as its node value.
	 */
	private static String getFirstChildValue(Node n) {
	    Node child = n.getFirstChild();
	    return child != null ? child.getNodeValue() : null;
	}
	
	/**
	 * Follows the same flow as getEnterpriseAppPolicySet, but also reads commandId and taskId,
	 * uses the policySet id, name and apply-time elements, and collects "policy" elements. Tag
	 * matching is exact, so enterpriseAppPolicy elements are not counted here.
	 */
	public static PolicySet getPolicySet(String xml){
	    PolicySet policySet = new PolicySet();
        InputStream inputStream = null;
        
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            inputStream = new ByteArrayInputStream(xml.getBytes("utf-8"));
            
            Document doc = db.parse(inputStream);
            Element root = doc.getDocumentElement();
            
            NodeList commandIdList = root.getElementsByTagName(E_COMMAND_ID);
            if (commandIdList.getLength() > 0) {
                Node node = commandIdList.item(0);
                policySet.m_commandId = getFirstChildValue(node);
            }
            
            NodeList taskIdList = root.getElementsByTagName(E_TASK_ID);
            if (taskIdList.getLength() > 0) {
                Node node = taskIdList.item(0);
                policySet.m_taskId = getFirstChildValue(node);
            }
            
            NodeList typeList = root.getElementsByTagName(E_POLICY_SET_TYPE);
            if (typeList.getLength() > 0) {
                Node node = typeList.item(0);
                policySet.m_type = getFirstChildValue(node);
            }
            
            NodeList idList = root.getElementsByTagName(E_POLICY_SET_ID);
            if (idList.getLength() > 0) {
                Node node = idList.item(0);
                policySet.m_id = getFirstChildValue(node);
            }
            
            NodeList nameList = root.getElementsByTagName(E_POLICY_SET_NAME);
            if (nameList.getLength() > 0) {
                Node node = nameList.item(0);
                policySet.m_name = getFirstChildValue(node);
            }
            
            NodeList timeList = root.getElementsByTagName(E_POLICY_SET_APPLY_TIME);
            if (timeList.getLength() > 0) {
                Node node = timeList.item(0);
                policySet.m_time = getFirstChildValue(node);
            }
            
            NodeList policyList = root.getElementsByTagName(E_POLICY);
            for (int i = 0; i < policyList.getLength(); i++) {
                Policy policy = new Policy();
                NodeList cnodes = policyList.item(i).getChildNodes();
                

                for (int j = 0; j < cnodes.getLength(); j++) {
                    Node n = cnodes.item(j);
                    String nName = n.getNodeName();
                    if(E_KEY.equals(nName)){
                        policy.m_key = getFirstChildValue(n);
                    }else if(E_DESCRIPTION.equals(nName)){
                        policy.m_description = getFirstChildValue(n);
                    }else if(E_VALUE.equals(nName)){
                        policy.m_value = getFirstChildValue(n);
                    }
                }
                
                policySet.m_policyList.add(policy);
            }
            
            return policySet;
        } catch (ParserConfigurationException e) {
            MntLog.writeE(TAG, e);
        } catch (SAXException e) {
            MntLog.writeE(TAG, e);
        } catch (IOException e) {
            MntLog.writeE(TAG, e);
        } catch (Exception e) {
            MntLog.writeE(TAG, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {}
            }
        }

        return null;
	}
	
	/**
	 * Builds a path on shared external storage without touching the static fields. API 10 and
	 * below use the internal files directory, and an unmounted card on newer APIs gives null.
	 */
	public static String getExternalPath(final Context context, String file) {
		try {
			if (Build.VERSION.SDK_INT <= 10) {
				return context.getFilesDir().toString() + file; // 2.3 이하..
			} else {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					return Environment.getExternalStorageDirectory().getPath() + file;
				} else {
					return null;
				}
			}
		} catch (NullPointerException e) {
		    MntLog.writeE(TAG, e);
			return null;
		} catch (Exception e) {
		    Log.e(TAG, e.getMessage());
			return null;
		}
	}
	/**
	 * Returns true both when the file is created and when it already exists, because
	 * createNewFile's boolean result is not checked. A missing parent directory makes
	 * createNewFile throw IOException, which returns false.
	 */
	public static boolean create(String path) {
		try {
			File F = new File(path);

			F.createNewFile();
		} catch (NullPointerException e) {
		    MntLog.writeE(TAG, e);
			return false;
		} catch (IOException e) {
		    MntLog.writeE(TAG, e);
			return false;
		}

		return true;
	}

	/**
	 * Returns true if anything already exists at the path, whether file or directory; otherwise
	 * mkdirs creates every missing parent and its result is returned.
	 */
	public static boolean createDirectory(String dPath) {
		try {
			File F = new File(dPath);
			if(F.exists()){
				return true;
			}
			
			return F.mkdirs();
		} catch (NullPointerException e) {
		    MntLog.writeE(TAG, e);
		} catch (Exception e) {
		    MntLog.writeE(TAG, e);
		}

		return false;
	}

	/**
	 * Replaces any existing content. The string is encoded with the platform default charset,
	 * which is UTF-8 on Android. Returns true only once the whole array has been written, and the
	 * stream is closed in every case.
	 */
	public static boolean saveFile(String file, String data) {
		FileOutputStream fos = null;
		
		try {
			fos = new FileOutputStream(new File(file));
			
			byte[] d = data.getBytes();
			fos.write(d);
			
			return true;
		} catch (NullPointerException e) {
		    MntLog.writeE(TAG, e);
		} catch (IOException e) {
			MntLog.writeE(TAG, e);
		}finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (NullPointerException e) {
					MntLog.writeE(TAG, e);
				} catch (Exception e) {
					MntLog.writeE(TAG, e);
				}
			}
		}
		
		return false;
	}

	/**
	 * 지정된 경로와 그 하위파일을 삭제
	 */
	static public boolean deleteRecursive( String filesname ){
		// Children are removed first because File.delete fails on a non-empty directory. Only the
		// result for the top path is returned, so a failed child deletion shows up as false there;
		// a plain file skips the loop and is deleted directly.
		File F = new File( filesname );

		if( F.isDirectory() ){
			// 현재 Dir의 파일들을 리스트로
			String[] temp_list = F.list(); // 하위 파일들의 파일명을 배열로 변환
			
			// list() returns null when the directory cannot be read, and then the children are
			// left in place.
			if( temp_list != null ){
				// Recursive delete
				for( int i = 0; i < temp_list.length; i++ ){
					deleteRecursive( filesname + File.separator + temp_list[i]);
				}
			}
		}
		
		return F.delete();
	}

	/**
	 * 파일 삭제
	 */
	synchronized public static void delete(String path) {
		// Synchronized on the class, like deleteAll and getDataInAssets, so these three never run
		// at the same time. The result of file.delete() is not passed back to the caller.
		if(path == null) {
			return;
		}
		
		File file = new File(path);
		
		if (file.exists()) {
			
			try {
				MntLog.writeD(TAG, "delete file: " + path);
				file.delete();
				
			} catch (NullPointerException e) {
			    MntLog.writeE(TAG, e);
			} catch (Exception e) {
			    MntLog.writeE(TAG, e);
			}
		}
	}

	/**
	 * 모든 파일 삭제
	 */
	synchronized public static boolean deleteAll(String dPath) {
		// Empties a directory one level deep: the directory itself stays, and a subdirectory that
		// still has contents cannot be deleted and is only logged. Returns true when the path is
		// missing or the loop completes, even if some entries were not deleted.
		MntLog.writeD(TAG, "deleteAll: " + dPath);

		try {
			File F = new File(dPath);
			if (!F.exists()) {
				return true;
			}

			File[] files = F.listFiles();

			if( files != null ){
				for (File file : files) {
					if (!file.delete()) {
						MntLog.writeE(TAG, "not delete: " + file.getName());
					}
				}
			}
		} catch (NullPointerException e) {
		    MntLog.writeE(TAG, e);
			return false;
		} catch (Exception e) {
		    MntLog.writeE(TAG, e);
			return false;
		}
		return true;
	}

	public static boolean exist(String file) {
		boolean ret = false;

		try {
			File F = new File(file);
			if (F.exists()) {
				ret = true;
			} else {
				ret = false;
			}
		} catch (NullPointerException e) {
		    MntLog.writeE(TAG, e);
			ret = false;
		} catch (Exception e) {
		    MntLog.writeE(TAG, e);
			ret = false;
		}

		return ret;
	}

	/**
	 * 현재 경로안의 파일리스트 가져오기
	 */
	public static File[] existFileList(String path) {
		// Returns the listFiles() array as it is: null when the path is not a readable directory,
		// otherwise files and subdirectories together.
		File F = new File(path);
		File[] arrFile = F.listFiles();
		if (arrFile != null) {
			int fileCount = arrFile.length;
			for (int i = 0; i < fileCount; i++) {
				if (arrFile[i].isFile()) {
					break;
				}
			}
		}

		return arrFile;
	}

	/**
	 * 파일복사
	 * 
	 * @param strSrc
	 *            source
	 * @param strTarget
	 *            destination
	 * @return TRUE:성공 FALSE:실패
	 */
	public static boolean copyFile(String strSrc, String strTarget) {
		// Null or empty paths fail before any stream opens. FileOutputStream creates or truncates
		// the target, and transferTo copies from position 0 up to the source size measured just
		// before.
		boolean ret = false;

		if (strSrc == null || "".equals(strSrc)) {
			return false;
		} else if (strTarget == null || "".equals(strTarget)) {
			return false;
		}
		FileChannel fcin = null;
		FileChannel fcout = null;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		
		try {
			fis = new FileInputStream(strSrc);
			fcin = fis.getChannel();
			fos = new FileOutputStream(strTarget);
			fcout = fos.getChannel();

			long size = fcin.size();

			fcin.transferTo(0, size, fcout);

			ret = true;
		} catch (NullPointerException e) {
		    MntLog.writeE(TAG, e);
		} catch (IOException e) {
		    MntLog.writeE(TAG, e);
		} finally {
			// Channels are closed before their streams, and each close has its own try so that one
			// failure does not skip the rest.
			if (fcout != null) {
				try {
					fcout.close();
				} catch (IOException e) {
				    MntLog.writeE(TAG, e);
				}
			}
			if (fcin != null) {
				try {
					fcin.close();
				} catch (IOException e) {
				    MntLog.writeE(TAG, e);
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				    MntLog.writeE(TAG, e);
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				    MntLog.writeE(TAG, e);
				}
			}
		}

		return ret;
	}

	/**
	 * Reads the whole file as UTF-8. The buffer is sized by available(), and the loop stops when
	 * the buffer is full or read returns 0 or -1. Only the bytes actually read (offset) are
	 * decoded; a missing file or null path returns null.
	 */
	public static String readFile(String filePath) {
		int size = 0;
        byte[] d = null;
        String result = null;
        FileInputStream fis = null;
        
        try {
            fis = new FileInputStream(new File(filePath));
            
            size = fis.available();
            d = new byte[size];
            int offset = 0;
            
            while(offset < d.length && (size = fis.read(d, offset, d.length - offset)) > 0) {
                offset += size;
            }
            
            result = new String(d, 0, offset, "utf-8");
            
            return result;
        } catch (NullPointerException e) {
            MntLog.writeE(TAG, e);
        } catch (IOException e) {
            MntLog.writeE(TAG, e);
        } finally {
            if(fis!=null) {
                try {
                    fis.close();
                } catch (Exception e) {
                } 
            }
        }
        return null;
	}

	/**
	 * 해당경로 파일의 크기를 반환(Byte)<br/>
	 * 
	 * @param filename
	 * @return 0:파일 없음
	 */
	public static int getSize(String filename) {
		// Returns 0 both for a missing file and for an empty one. length() is a long and the int
		// cast keeps only its low 32 bits, so sizes of 2 GiB or more do not come back intact.
		try {
			File F = new File(filename);
			if (!F.exists()) {
				return 0;
			}
			int size = (int) F.length();

			return size;
		} catch (Exception e) {
			MntLog.writeE(TAG, e);
		}
		return 0;
	}

	/**
	 * get file list
	 */
	public static File[] getFileList(String path) {
		// Gives the same result as existFileList: the raw listFiles() array, or null.
		File F = new File(path);
		File[] arrFile = F.listFiles();
		if (arrFile != null) {
			int fileCount = arrFile.length;
			for (int i = 0; i < fileCount; i++) {
				if (arrFile[i].isFile()) {
					break;
				}
			}
		}

		return arrFile;
	}
	
	/**
	 * Expects an even-length hex string, and each pair becomes one byte with the high digit
	 * shifted left four bits, so "1F" gives (1 << 4) + 15 = 31. An odd length makes charAt(i + 1)
	 * run past the end and throw StringIndexOutOfBoundsException. A non-hex character yields -1
	 * from Character.digit.
	 */
	public static byte[] hexStringToByteArray(String s) {
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
	
	/**
	 * Each byte is masked to 0–255 before formatting, so -1 prints as "FF" rather than a
	 * sign-extended value. The output is upper case, two characters per byte.
	 */
	public static String byteArrayToHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte temp : b)
            sb.append(String.format("%02X", temp & 0xff));
        return sb.toString();
    }
	
	/**
	 * getPackageArchiveInfo returns null when the archive cannot be parsed. The
	 * NullPointerException that follows is caught, and the method returns null.
	 */
	public static String getPackageNameFromAPK(Context context, String apkPath) {
		String packageName = null;
		try {
			PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
			packageName = pi.packageName;
		} catch (Exception e) {
			MntLog.writeE(TAG, e);
		}
		
		return packageName;
	}
	
	/**
	 * Copies an asset to savePath in 1024-byte chunks, deleting any existing file first so the new
	 * one starts empty. Returns true only when the copy finishes; a missing asset or an unwritable
	 * path returns false after logging.
	 */
	public synchronized static boolean getDataInAssets(Context context, String dataInAssets, String savePath) {
		InputStream is = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		
		try {
			File file = new File(savePath);
			
			if(file.exists()) {
				file.delete();
			}
			
			AssetManager am = context.getResources().getAssets();
			
			is = am.open(dataInAssets);
			bis = new BufferedInputStream(is);
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			
			byte[] buffer = new byte[1024];
			int len = -1;
			while( -1 != (len=bis.read(buffer, 0, 1024)) ) {
				bos.write(buffer, 0, len);
			}
			// Pushes the last buffered chunk to the file before the streams are closed.
			bos.flush();
		} catch (IOException ex) {
			MntLog.writeE(TAG, ex);
			return false;
		} catch (Exception ex) {
			MntLog.writeE(TAG, ex);
			return false;
		} finally {
			if(is!=null) {
				try {
					is.close();
				} catch (Exception ex) {
					MntLog.writeE(TAG, ex);
				}	
			}
			if(bis!=null) {
				try {
					bis.close();
				} catch (Exception ex) {
					MntLog.writeE(TAG, ex);
				}
			}
			if(fos!=null) {
				try {
					fos.close();
				} catch (Exception ex) {
					MntLog.writeE(TAG, ex);
				}
			}
			if(bos!=null) {
				try {
					bos.close();
				} catch (Exception ex) {
					MntLog.writeE(TAG, ex);
				}
			}
		}
		
		return true;
	}
}

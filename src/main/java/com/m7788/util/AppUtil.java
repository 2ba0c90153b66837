/*
 * Static helpers shared by the screens. They read and write the DBUtil key-value store, opening
 * and closing a connection on every call. They also parse and decode request strings, turn EXIF
 * orientation into a rotated bitmap, broadcast operation codes to registered screens, and report
 * free memory and file size.
 */
package com.m7788.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.m7788.dao.UploadProDataDaoImpl;
import com.m7788.po.UploadProData;
import com.tool.utils.DBUtil;
import com.tool.utils.DataUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUtil {
	
		/*
		 * 获取照片文件名称
		 */	
	    public static String setPhotoFileName(){
	        Date date=new Date(System.currentTimeMillis());
	        SimpleDateFormat dateFormat=new SimpleDateFormat("'IMG'_yyyy-MM-dd_HH-mm-ss");
	        return dateFormat.format(date)+".jpg";              
	    }
	    
	    
		/**
		 * 获取请求源
		 * @param context
		 * @return
		 */
		public static String getUserAgent(Context context){
			String userAgent = "pt=2";
			DBUtil dbUtil = new DBUtil(context);
			dbUtil.open();
			String ver = DataUtil.getAppVersionCode(context);
			String token = dbUtil.getRecord("token");
			String ua = dbUtil.getRecord(Constant.UA);
			dbUtil.closeDB();
			userAgent = userAgent + "&ver="+ver+"&token="+token+"&ua="+ua;
			return userAgent;
		}
		
		/**
		 * 保存数据
		 * @param context
		 * @param key
		 * @param value
		 */
		public static void saveRecord(Context context, String key, String value) {
			DBUtil dbUtil = new DBUtil(context);
			dbUtil.open();
			dbUtil.updateOrAddRecord(key, value);
			dbUtil.closeDB();
		}
		

		/**
		 * 删除数据
		 * @param context
		 * @param key
		 */
		public static void deleRecord(Context context, String key) {
			DBUtil dbUtil = new DBUtil(context);
			dbUtil.open();
			dbUtil.deleteRecord(key);
			dbUtil.closeDB();
		}
		
		/**
		 * 获取数据
		 * @param context
		 * @param key
		 */
		public static String getRecord(Context context, String key) {
			DBUtil dbUtil = new DBUtil(context);
			dbUtil.open();
			String result = dbUtil.getRecord(key);
			dbUtil.closeDB();
			return result;
		}
		
		/**
		 * 请求参数解析
		 * @param params
		 * @return
		 */
		public static Map<String, String> combineHttpParams(String params) {
			String[] arr = params.split("&");
			Map<String, String> parmas = new HashMap<String, String>();
			for(String s : arr) {
				String[] v = s.split("=");
				parmas.put(v[0], v.length > 1 ? v[1] : "");
			}
			return parmas;
		}
		
		/**
		 * Decodes escapes left to right. "%uXXXX" becomes the char with that 16-bit hex code,
		 * "%XX" becomes the char with that byte code, and any other char is copied. For example,
		 * "%41%u4E2Db" gives "A中b". A short or non-hex escape, or null input, throws inside the
		 * try and returns null.
		 */
		public static String UnicodeToGB2312(String str) {
			String res = null;
			StringBuffer sb = new StringBuffer();
			try {
				while (str.length() > 0) {
					if (str.startsWith("%u")) {// Unicode
						int x = Integer.parseInt(str.substring(2, 6), 16);
						sb.append((char) x);
						str = str.substring(6);
					} else if (str.startsWith("%")) {// GB2312
						int x = Integer.parseInt(str.substring(1, 3), 16);
						sb.append((char) x);
						str = str.substring(3);
					} else {
						sb.append(str.charAt(0));
						str = str.substring(1);
					}
				}
	        res =sb.toString();
			} catch (Exception e) {
				System.err.println("in UnicodeToGB2312:" + e.toString());
			}
			return res;
		}
		
		/**
		 * True when the DAO finds at least one UploadProData row. It is synchronized on
		 * AppUtil.class.
		 */
		public synchronized static boolean isUploadList(Context context){
			UploadProDataDaoImpl daoImpl = new UploadProDataDaoImpl(context);
			List<UploadProData> dataList = daoImpl.find();
			return dataList.size()>0;
		}
		
		/**
		 * Returns b unchanged for 0 degrees or a null bitmap. When a new rotated bitmap is made,
		 * the input is recycled, so callers must use the returned bitmap instead. On
		 * OutOfMemoryError the original is returned intact.
		 */
		public static Bitmap rotate(Bitmap b, float degrees) {
	        if (degrees != 0 && b != null) {
	            Matrix m = new Matrix();
	            m.setRotate(degrees);
	            try{
	                Bitmap b2 = Bitmap.createBitmap(
	                        b, 0, 0, b.getWidth(), b.getHeight(), m, true);
	                if (b != b2) {
	                    b.recycle();
	                    System.gc();
	                    b = b2;
	                }
	            }catch(OutOfMemoryError ex){
	            	
	            }
	        }
	        return b;
	    }
		
	    /**
	     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Normal, mirrored, absent or
	     * unreadable orientations give 0, and a failed read logs the error and also gives 0.
	     */
	    public static int readPictureDegree(String path) {
	        int degree  = 0;
	        try {
	                ExifInterface exifInterface = new ExifInterface(path);
	                int orientation = exifInterface.getAttributeInt(
	                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	                switch (orientation) {
	                case ExifInterface.ORIENTATION_ROTATE_90:
	                        degree = 90;
	                        break;
	                case ExifInterface.ORIENTATION_ROTATE_180:
	                        degree = 180;
	                        break;
	                case ExifInterface.ORIENTATION_ROTATE_270:
	                        degree = 270;
	                        break;
	                }
	        } catch (IOException e) {
	                e.printStackTrace();
	        }
	        return degree;
	}
	    
		/**
		 * Each STOA receiver reads the flag under Constant.OPERATION. TakePhotoScreen closes on 1
		 * or 2. UploadInfoScreen refreshes on 1, refreshes and closes on 2, and closes on 3. Only
		 * receivers holding PERMISSION_STOA get the broadcast.
		 */
		public static void sendMesToActivity(Context mContext,int flag,String desc) {
			Intent intent = new Intent();
			intent.putExtra(Constant.OPERATION, flag);
			intent.putExtra("desc", desc);
			intent.setAction(Constant.ACTION_STOA);
			mContext.sendBroadcast(intent, Constant.PERMISSION_STOA);
		}
		
		public static void clearMemory(Context context) {
			ActivityManager activityManger = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> list = activityManger.getRunningAppProcesses();
			if (list != null)
				for (int i = 0; i < list.size(); i++) {
					ActivityManager.RunningAppProcessInfo apinfo = list.get(i);
					String pkgList[] = apinfo.pkgList;
					// A larger importance value means less important, so this kills every package
					// of each process ranked below the foreground.
					if (apinfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						for (int j = 0; j < pkgList.length; j++) {
							activityManger.killBackgroundProcesses(pkgList[j]);
						}
					}
				}
		}
		
		/**
		 * 获取可用的内存大小 单位M
		 * @param context
		 * @return
		 */
		public static long getAvailMemory(Context context) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			// Integer division truncates bytes to whole megabytes. For example, 1,572,864 bytes
			// gives 1.
			return mi.availMem / (1024 * 1024) ;

		}
		
		/**
		 * 计算文件大小，单位K
		 * @param filePath
		 * @return
		 */
		public static int computeFileSize(String filePath){
			int fileSize = 0;
			File file = new File(filePath);
			FileInputStream fis = null;
			if (file.exists() && file.isFile()) {
				try {
					fis = new FileInputStream(file);
					fileSize = fis.available()/1024;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					if(null != fis){
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return fileSize;
		}
		
}

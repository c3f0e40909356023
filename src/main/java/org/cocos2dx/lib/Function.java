/*
 * Static helpers that the Lua side of a Cocos2d-x game calls through Cocos2dxLuaJavaBridge,
 * covering device and network queries, analytics events, exit and payment dispatch, an upgrade
 * prompt and a resource download routine. Methods that take a luaFunctionId answer by calling that
 * Lua function with a string and then releasing it, so each id serves one reply. Most methods read
 * static state held by Towerdefence (its activity, flags and pay fields) or the MyApplication
 * context, so those must be set up before any call. For downloads,
 * getDownloadFileLength(String,int) can first store the total size in fileSize, then startDownload
 * fetches every listed file on a background thread, writes progress snapshots through
 * saveDownloadInfo and per-version results through changeUpdateInfo, and finally reports
 * "completed" or "failed" on the GL thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import cn.cmgame.billing.api.GameInterface;
import cn.play.dserv.CheckTool;
import cn.play.dserv.ExitCallBack;

import com.umeng.analytics.game.UMGameAgent;
import com.garroren.td.xiyou.Mpay;
import com.garroren.td.xiyou.MyApplication;
import com.garroren.td.xiyou.Towerdefence;
import com.garroren.td.xiyou.Tpay;
import com.garroren.td.xiyou.Upay;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Function {

	 /**
	  * Always answers the Lua callback with the fixed string "anysdk", then releases the callback
	  * id so it is not kept alive after this single reply.
	  */
	 public static void getSDK(int luaFunctionId){
		 String sdk = "anysdk";
		 Cocos2dxLuaJavaBridge.callLuaFunctionWithString( luaFunctionId,sdk);
		 Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
	 } 
	 public static int getRelease(){
		 return 1;
	 }
	 /**
	  * Sends a payment record to UMGameAgent with the given amount and id and a fixed source value
	  * of 7; returns 1 whatever the analytics call does.
	  */
	 public static int recordItem(int money ,int id ){
		 UMGameAgent.pay(money ,id, 7);
		 return 1;
	 }
	 /**
	  * Stores the Lua function id on Towerdefence for later use there; unlike the reply methods it
	  * does not release the id, so it stays registered with the bridge.
	  */
	 public static void setLoginFunc(int loginId){
		 Towerdefence.relogin_func_id = loginId ;
	 }
	 /**
	  * Work is posted to the UI thread; the runnable opens a fixed web address with ACTION_VIEW,
	  * starting it from Towerdefence.td_activity.
	  */
	 public static void moreGame(){
			
		 	Towerdefence.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Uri uri = Uri.parse("http://www.play.cn/");
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					Towerdefence.td_activity.startActivity(intent);
				}
			});
	 }
	 public static void getDefChannelID(int luaFunctionId){
		 String channelId = "0001";
		 Cocos2dxLuaJavaBridge.callLuaFunctionWithString( luaFunctionId,channelId);
		 Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
	 }
	 /**
	  * cancelFlag acts as a re-entry guard: it becomes 1 on entry, so calls made while an exit
	  * prompt is still open are ignored, and each path returns it to 0 when the user either
	  * confirms or cancels. channel_mode 0 exits at once when Mpay.use_billing is "mm" and
	  * otherwise shows the GameInterface exit prompt; channel_mode 2 shows the CheckTool prompt;
	  * any other mode exits at once.
	  */
	 public static void ExitApp(){
		 
		if (Towerdefence.cancelFlag != 1) {
			Towerdefence.cancelFlag = 1;
			 if(Towerdefence.channel_mode == 0){
				 if(Mpay.use_billing.equals("mm")){
					// The flag is cleared before finish() and System.exit(0), which ends the whole
					// process rather than only the activity.
					Towerdefence.cancelFlag = 0;
					Towerdefence.td_activity.finish();
					System.exit(0);
				 }
				 else{
					 	 //china mobile channel
					 	Towerdefence.td_activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// The SDK shows its own exit prompt and reports the user's choice
								// through the two callbacks below.
								GameInterface.exit(Towerdefence.td_activity, new GameInterface.GameExitCallback() {
									
									@Override
									public void onConfirmExit() {
										//用户点击确认退出回调
										Towerdefence.cancelFlag = 0;
										Towerdefence.td_activity.finish();
										System.exit(0);
									}
									
									// Cancelling only clears the guard, so a later ExitApp call
									// can show the prompt again.
									@Override
									public void onCancelExit() {
										//用户点击取消退出回调
										Towerdefence.cancelFlag = 0;
									}
								});
							}
						});
					 	
				 }
					
			 }else if (Towerdefence.channel_mode == 2) {
				Towerdefence.td_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Same pattern as the mode 0 prompt: exit() ends the process, cancel()
						// only clears the guard.
						CheckTool.exit(Towerdefence.td_activity, new ExitCallBack() {

							@Override
							public void exit() {
								Towerdefence.cancelFlag = 0;
								Towerdefence.td_activity.finish();
								System.exit(0);
							}

							@Override
							public void cancel() {
								Towerdefence.cancelFlag = 0;
							}

						});
					}
				});
				 
			}else {
				Towerdefence.cancelFlag = 0;
				Towerdefence.td_activity.finish();
				System.exit(0);
			}
		}
	 }
	 /**
	  * Replies to Lua with a network code: "-1" when there is no active network, "0" for Wi-Fi,
	  * "1" for a mobile network whose extra info is "cmnet" or "cmwap" (case-insensitive), "2" for
	  * any other mobile network; active networks of other types also leave "-1".
	  */
	 public static void getNetwork(int luaFunctionId){
	        String nettype = "-1";
	        ConnectivityManager connMgr = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	        if(networkInfo == null){
	            nettype= "-1";
	        }else {
	            int nType = networkInfo.getType();
	            if (nType == ConnectivityManager.TYPE_MOBILE) {
	                // Calling equalsIgnoreCase on the literal means a null extra info simply
	                // compares false, giving "2".
	                if ("cmnet".equalsIgnoreCase(networkInfo.getExtraInfo()) || "cmwap".equalsIgnoreCase(networkInfo.getExtraInfo())) {
	                	nettype = "1";
	                } else {
	                	nettype = "2";
	                }
	            } else if (nType == ConnectivityManager.TYPE_WIFI) {
	            	nettype = "0";
	            }
	        }
	        Cocos2dxLuaJavaBridge.callLuaFunctionWithString( luaFunctionId,nettype);
	        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
	    }
	 /**
	  * getDeviceId can return null; it is replaced by "" so Lua always receives a string.
	  */
	 public static void getDeviceId(int luaFunctionId){
	        TelephonyManager tm = (TelephonyManager) MyApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);    
	        String deviceId = tm.getDeviceId();
	        if(deviceId == null) deviceId = "";
	        Cocos2dxLuaJavaBridge.callLuaFunctionWithString( luaFunctionId,deviceId);
	        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
	    }
	 public static String getPhoneBrand() {
	        return Build.BRAND;
	    }

	    public static String getOsVersion() {
	        return Build.VERSION.RELEASE;
	    }

	    /**
	     * 获取单位设备的型号
	     * @return 设备型号
	     */
	    public static String getPhoneModel() {
	        return Build.MODEL;
	    }

	    @SuppressWarnings("deprecation")
	    public static int getPhoneWidth(WindowManager wm) {
	        DisplayMetrics dm = new DisplayMetrics();
	        wm.getDefaultDisplay().getMetrics(dm); // 获取屏幕分辨率
	        return dm.widthPixels;
	    }

	    @SuppressWarnings("deprecation")
	    public static int getPhoneHeight(WindowManager wm) {
	        DisplayMetrics dm = new DisplayMetrics();
	        wm.getDefaultDisplay().getMetrics(dm); // 获取屏幕分辨率
	        return dm.heightPixels;
	    }

	    /**
	     * Returns "" when there is no active or connected network, "wifi" for Wi-Fi, and for
	     * mobile networks classifies the subtype: the listed EVDO/UMTS/HSPA-family subtypes give
	     * "3G", LTE gives "4G", and every other subtype, including unknown ones, gives "2G".
	     * Connected networks of any other type also return "".
	     */
	    public static String getNetwrokType(Context context){
	        ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();

	        String networkType = "";

	        if(networkInfo != null && networkInfo.isConnected()){
	            if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
	                networkType = "wifi";
	            }else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
	                if(networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EHRPD || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPA || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_HSUPA || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0 || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_B || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPAP){
	                    networkType = "3G";
	                }else if(networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE){
	                    networkType = "4G";
	                }else{
	                    networkType = "2G";
	                }
	            }
	        }

	        return networkType;
	    }

	    /**
	     * Returns a fixed string regardless of the inserted SIM.
	     */
	    public static String getServiceProvider(){
	       return "ChinaMobile";
	    }
  
	    
	    /**
	     * Maps the subscriber id (IMSI) prefix to an operator group: the first listed prefixes
	     * give 0, the next two give 1, the last two give 2, e.g. an IMSI starting "46001" gives 1.
	     * A null IMSI or an unmatched prefix returns -1, which makes xiYouPayMM launch no payment
	     * screen.
	     */
	    public static int judgeSim(){
	    	   TelephonyManager telManager = (TelephonyManager)Towerdefence.td_activity.getSystemService(Context.TELEPHONY_SERVICE);
	    	   String imsi = telManager.getSubscriberId();

	    	   if(imsi != null){

              if(imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")){

                return 0;

              }else if(imsi.startsWith("46001") || imsi.startsWith("46006")){

                  return 1;
              }else if(imsi.startsWith("46003") || imsi.startsWith("46005")){
                  return 2;
              }

	    	   }

	    	   return -1;
	    }
	    
	    /**
	     * String form of getBillMode, e.g. "3" when the manifest meta-data BILL_MODE is 3.
	     */
	    public static String getBillModeStr() {  
	    	
	    	 int mode = 0;
	    	 
	    	 try {  
	    		 
	    	 ApplicationInfo appInfo = Towerdefence.td_activity.getPackageManager().getApplicationInfo(Towerdefence.td_activity.getPackageName(), PackageManager.GET_META_DATA);  
	    	 
	    	 mode = appInfo.metaData.getInt("BILL_MODE");  
	    	 
	    	 } catch (PackageManager.NameNotFoundException e) {  
	    		 e.printStackTrace();
	    	 }
	    	 
	    	return String.valueOf(mode);  
	    }
	    
	    /**
	     * Reads the integer BILL_MODE from this app's manifest meta-data; Bundle.getInt gives 0
	     * when the key is absent, and a failed package lookup also leaves 0.
	     */
	    public static int getBillMode() {  
	    	
	    	 int mode = 0;
	    	 
	    	 try {  
	    		 
	    	 ApplicationInfo appInfo = Towerdefence.td_activity.getPackageManager().getApplicationInfo(Towerdefence.td_activity.getPackageName(), PackageManager.GET_META_DATA);  
	    	 
	    	 mode = appInfo.metaData.getInt("BILL_MODE");  
	    	 
	    	 } catch (PackageManager.NameNotFoundException e) {  
	    		 e.printStackTrace();
	    	 }
	    	 
	    	return mode;  
	    }
	    
	    /**
	     * Maps eventType to a level event for GKID: 1 records entering, 2 failing, 3 finishing;
	     * any other value only logs an error and records nothing.
	     */
	    public static void recordPass(String GKID, int eventType)
	    {

	      switch (eventType) {
	      case 1:
	          UMGameAgent.startLevel( GKID);//用于记录玩家进入GKID关卡的事件
	          
	        break;
	      case 2:
	          UMGameAgent.failLevel(GKID); // 用于记录玩家在GKID关卡游戏失败的信息
	        
	        break;
	      case 3:
	          UMGameAgent.finishLevel( GKID ); // 用于记录玩家在GKID关卡通关的事件
	            
	        break;
	      default:
	        Log.e("cocosd-x", "recordPass para #2 eventTy=" + eventType);
	        break;
	      }
	    }
	    /**
	     * Overload that reports an item purchase with item id, count and unit price, using a fixed
	     * source value of 5.
	     */
	    public static void recordItem(int money,  String DJID,  int number , int price)
	    {
	    	 UMGameAgent.pay(money, DJID, number ,price, 5);
	    }
	                
	   /**
	    * Records a custom analytics event named by SJID, using the current activity as context.
	    */
	   public static void recordEvent(String SJID)
	   {
	        
	    UMGameAgent.onEvent(Towerdefence.getActivity(), SJID);  
	     
	   }
	
		/**
		 * Stores the pay details on Towerdefence first (fixed pay_money of 1, payCode1 as pay_id
		 * and the Lua callback id), so the payment activity can read them; the actual dispatch
		 * runs through Towerdefence.runPay.
		 */
		public static void xiYouPayMM(final String payCode1,final String payCode2,final String payCode3,final int payCallback){
			Log.d("PayBridge","xiYouPayMM");
		Towerdefence.pay_money=1;
			Towerdefence.pay_id=payCode1;
			Towerdefence.pay_callback = payCallback;
			Towerdefence.runPay(new Runnable() {
				
				@Override
				public void run() {
					
					// BILL_MODE is read at run time, when the runnable executes, not when
					// xiYouPayMM is called.
					int mode = getBillMode();
					
					Towerdefence.setPause(false);
				
					// 模式3按SIM卡运营商选择支付方式
					if(mode == 3){
						mode = judgeSim();
						
					}
					
					if(mode >=0 && mode <= 2) {
						
						Intent payIntent = null;
	
						// Mode 0 starts Mpay and mode 1 starts Upay, both with payCode1, while
						// mode 2 starts Tpay with payCode2. String.valueOf on a String argument
						// resolves to valueOf(Object), so a null code becomes the text "null".
						if(mode == 0){
							
							 Log.d("PayBridge","payCode1="+payCode1);
							 
							 payIntent = new Intent(Towerdefence.getActivity(), Mpay.class);
			                
							 payIntent.putExtra("payCode",  String.valueOf(payCode1)); 								
							 
						}
		                else if(mode ==1){
		                	payIntent = new Intent(Towerdefence.getActivity(), Upay.class);
					        payIntent.putExtra("payCode",  String.valueOf(payCode1));  
			                
						}
						else {
							payIntent = new Intent(Towerdefence.getActivity(), Tpay.class);
					        payIntent.putExtra("payCode",  String.valueOf(payCode2));  
						}
		                
						Towerdefence.getActivity().startActivity(payIntent);
					}	
				}
			});
		}
		
	    /**
	     * Returns the versionCode of this app's own installed package.
	     */
	    public static int getApkVersion(){
	        PackageManager manager = MyApplication.getAppContext().getPackageManager();
	        PackageInfo info = null;
	        try {
	            info = manager.getPackageInfo(MyApplication.getAppContext().getPackageName(), 0);
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        }
	        return info.versionCode;
	    }

	    /**
	     * Returns the package name taken from this app's own PackageInfo.
	     */
	    public static String getPackageName(){
	        PackageManager manager = MyApplication.getAppContext().getPackageManager();
	        PackageInfo info = null;
	        try {
	            info = manager.getPackageInfo(MyApplication.getAppContext().getPackageName(), 0);
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        }
	        return info.packageName;
	    }

	    /**
	     * Vibrates once for 1000 ms; the platform requires the VIBRATE permission for this call.
	     */
	    public static void vibrator(){
	        Vibrator vibrator = (Vibrator) Towerdefence.td_activity.getSystemService(Context.VIBRATOR_SERVICE);
	        // 1000ms
	        vibrator.vibrate(1000);
	    }

	    /**
	     * Returns the current epoch time in milliseconds, converted from long to float.
	     */
	    public static float getCurMillSeconds(){
	        long mills = System.currentTimeMillis();
	       
	        return (float)mills;
	    }

	    /**
	     * Total expected download size in bytes; set by getDownloadFileLength(String,int) or
	     * lazily inside startDownload, and used both as the percentage denominator and as the cap
	     * for downLoadFileSize.
	     */
	    static int fileSize;
	    /**
	     * Bytes written so far across all files of the download; only ever increased here, and
	     * clamped to fileSize.
	     */
	    static int downLoadFileSize;
	    /**
	     * Counts startDownload calls; only the first call starts a download thread.
	     */
	    static int callDownloadNum = 0;
	    // 正在下载的任务列表
	    static HashMap<Integer, Boolean> downloadTaskStatus;

	    /**
	     * updateInfo holds lines separated by "\n", each "version##firstAddress##secondAddress",
	     * where either address may be "notDownload" to skip it. Each kept address gets an index
	     * shared by addresses, versionCodes and downloadTaskStatus, e.g. "v2##pathA##notDownload"
	     * yields one address tagged "v2".
	     */
	    public static void startDownload(final String updateInfo,final int luaFunctionId) {
	        // The counter is raised before the check, so the second and later calls return at once
	        // without replying to or releasing their Lua callback.
	        callDownloadNum++;
	        if(callDownloadNum > 1){
	            // 下载只启动一次
	            return;
	        }

	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	                try {

	                    // A fileSize of 0 means the size was not primed earlier, so it is computed
	                    // here using the 409600-byte variant.
	                    if(fileSize==0){
	                        fileSize = getDownloadFileLength(updateInfo);
	                    }
	                    String[] list = updateInfo.split("\n");
	                    // 每一个下载文件的地址
	                    List<String> addresses = new ArrayList<String>();
	                    // 每个文件所属的版本
	                    List<String> versionCodes = new ArrayList<String>();
	                    // 下载失败的版本
	                    List<String> failedVersions = new ArrayList<String>();
	                    // downloadTaskStatus records whether an index has started writing; each
	                    // entry is set true before its file is written, so the same index is never
	                    // written twice.
	                    downloadTaskStatus = new HashMap<Integer, Boolean>();
	                    for(int i= 0; i< list.length; i++){
	                        String[] eachInfo = list[i].split("##");
	                        // A line with fewer than three "##" parts throws here; the outer catch
	                        // swallows it, so Lua gets no reply for that run.
	                        if(!eachInfo[1].equals("notDownload")){
	                            addresses.add(eachInfo[1]);
	                            downloadTaskStatus.put(addresses.size()-1,false);
	                            versionCodes.add(eachInfo[0]);
	                        }
	                        if(!eachInfo[2].equals("notDownload")){
	                            addresses.add(eachInfo[2]);
	                            downloadTaskStatus.put(addresses.size()-1,false);
	                            versionCodes.add(eachInfo[0]);
	                        }
	                    }
	                    for(int pp = 0; pp< addresses.size(); pp++){

	                        try {
	                            URL url = new URL(addresses.get(pp));
	                            URLConnection conn = url.openConnection();
	                            conn.connect();

	                            // 下载
	                            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
	                            if(!downloadTaskStatus.get(pp)){
	                                downloadTaskStatus.put(pp,true);
	                                // The target is the writable path plus the address text from
	                                // its last "/" on, slash included, e.g. ".../res/a.zip"
	                                // becomes writablePath + "/a.zip"; addresses ending in the
	                                // same name write to the same file.
	                                File file = new File(Cocos2dxHelper.getCocos2dxWritablePath() + addresses.get(pp).substring(addresses.get(pp).lastIndexOf("/")));
	                                if(!file.exists()) file.createNewFile();
	                                FileOutputStream fos = new FileOutputStream(file);
	                                byte[] buf = new byte[1024];
	                                int numread;
	                                // bytesPerHalfSecond ends up as the bytes added since the
	                                // previous read in this loop, so each snapshot carries at most
	                                // one buffer, 1024 bytes.
	                                int lastTimeDownload = downLoadFileSize;
	                                while((numread = bis.read(buf)) != -1){
	                                    fos.write(buf,0,numread);
	                                    downLoadFileSize+=numread;
	                                    // Clamping keeps the percentage at or below 100 when more
	                                    // bytes arrive than fileSize, e.g. 600000 read against a
	                                    // fileSize of 590400 is held at 590400, giving 100.
	                                    if(downLoadFileSize > fileSize) downLoadFileSize = fileSize;
	                                    // Example: 295200 of 590400 bytes gives 0.5 * 100 = 50.
	                                    int percentage = (int)((float)downLoadFileSize/fileSize * 100.0f);
	                                    int bytesPerHalfSecond = downLoadFileSize-lastTimeDownload;
	                                    saveDownloadInfo(downLoadFileSize,fileSize,percentage,bytesPerHalfSecond);
	                                    lastTimeDownload = downLoadFileSize;
	                                }
	                                fos.close();
	                                bis.close();
	                                // A version is marked "true" only if none of its earlier files
	                                // failed; with two files for "v2", a failed first file writes
	                                // "false" and a successful second file leaves that "false" in
	                                // place.
	                                if(!failedVersions.contains(versionCodes.get(pp))) changeUpdateInfo(versionCodes.get(pp),"true");
	                            }
	                        } catch (IOException e) {
	                            e.printStackTrace();
	                            failedVersions.add(versionCodes.get(pp));
	                            changeUpdateInfo(versionCodes.get(pp),"false");
	                        }
	                    }
	                   //send downOver (or failed) to lua , and delete downloadInfo.txt
	                    File file = new File(Cocos2dxHelper.getCocos2dxWritablePath() + "/downloadInfo.txt");
	                    if(file.exists()){
	                    file.delete();
	                    }
	                    final String result = failedVersions.isEmpty() ? "completed" : "failed";
	                    // The reply is posted to the GL thread, where the Lua callbacks are
	                    // invoked.
	                    Towerdefence.td_activity.runOnGLThread(new Runnable() {
	                        @Override
	                        public void run() {
	                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString( luaFunctionId,result);
	                            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
	                        }
	                    });
	                }catch (Exception e){
	                    e.printStackTrace();
	                }
	            }
	        }).start();
	    }

	    /**
	     * Keeps "version:status" records in the file "updateinfo" under the writable path. It
	     * reads the whole file one char at a time, uses a regex to see whether a record for this
	     * version exists, then either rewrites the matching record or appends a new one, and in
	     * both cases writes the full text back.
	     */
	    public static void changeUpdateInfo(String version, String status) {
	         File file = new File(Cocos2dxHelper.getCocos2dxWritablePath() + "/updateinfo");
	         if(!file.exists()){
	            try {
	                file.createNewFile();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	         }
	        try {
	            //先读取文本内容
	            BufferedReader br = new BufferedReader(new FileReader(file));
	            StringBuffer sb = new StringBuffer();
	            int c = 0;
	            while ((c = br.read()) != -1){
	                sb.append((char)c);
	            }
	            br.close();
	            // The version text is placed into the pattern as it is, so regex characters in it
	            // act as regex syntax. matches() needs the whole content to consist of
	            // non-whitespace, CR and LF characters around "version:" followed by status
	            // letters; when it fails, the record is appended instead.
	            Pattern pattern = Pattern.compile("^[\\S\\n\\r]*(" + version + ":[(true)|(false)]+)[\\S\\n\\r]*");
	            // 查找是否已有该版本的记录
	            Matcher matcher = pattern.matcher(sb.toString());
	            if(matcher.matches()){
	                //update it
	                String oldStr = sb.toString();
	                // replaceAll rewrites every occurrence of "version:" followed by status
	                // letters to the new status.
	                String newString = oldStr.replaceAll("(" + version + ":[true|false]+)",version + ":" + status);
	                FileOutputStream out = null;
	                try {
	                    out = new FileOutputStream(file);
	                    PrintStream p = new PrintStream(out);
	                    // println adds a line separator after the text, so each rewrite ends the
	                    // file with one more line break.
	                    p.println(newString);
	                    p.close();
	                } catch (FileNotFoundException e) {
	                    e.printStackTrace();
	                }
	            }else {
	                //write it into file
	                sb.append("\r\n" + version + ":" + status + "\r\n");
	                FileOutputStream out = null;
	                try {
	                    out = new FileOutputStream(file);
	                    PrintStream p = new PrintStream(out);
	                    p.println(sb.toString());
	                    p.close();
	                } catch (FileNotFoundException e) {
	                    e.printStackTrace();
	                }
	            }
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }

	    /**
	     * Writes one progress snapshot as "downloaded,total,percentage,bytes", e.g.
	     * "295200,590400,50,1024"; it is called once per buffer read during startDownload.
	     */
	    static void saveDownloadInfo(int downloadedFileSize, int totalFileSize,int percentage,int bytesPerHalfSecond){

	        File file = new File(Cocos2dxHelper.getCocos2dxWritablePath() + "/downloadInfo.txt");
	        if(!file.exists()){
	            try {
	                file.createNewFile();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        FileWriter fwriter = null;
	        try {
	            // append is false, so each call replaces the file and only the latest snapshot
	            // remains.
	            fwriter = new FileWriter(file,false);
	            fwriter.write(downloadedFileSize + "," + totalFileSize +","+percentage+","+bytesPerHalfSecond);
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            try {
	                fwriter.flush();
	                fwriter.close();
	            } catch (IOException e){
	               e.printStackTrace();
	            } 
	        }
	    }

	    /**
	     * Uses the same line parsing as startDownload and sums getContentLength for every kept
	     * address; a size the server does not report counts as -1. A total above 409600 has 409600
	     * subtracted, e.g. 500000 + 300000 = 800000 becomes 390400, while totals at or below it
	     * are returned unchanged.
	     */
	    public static int getDownloadFileLength(String updateInfo){
	        String[] list = updateInfo.split("\n");
	        // 每一个下载文件的地址
	        List<String> addresses = new ArrayList<String>();
	        for(int i= 0; i< list.length; i++){
	            String[] eachInfo = list[i].split("##");
	            if(!eachInfo[1].equals("notDownload")){
	                addresses.add(eachInfo[1]);
	            }
	            if(!eachInfo[2].equals("notDownload")){
	                addresses.add(eachInfo[2]);
	            }
	        }
	        int length = 0;
	        for(int pp = 0; pp< addresses.size(); pp++){
	            try {
	                URL myURL = new URL(addresses.get(pp));
	                URLConnection conn = myURL.openConnection();
	                length += conn.getContentLength();
	                // Only HTTP connections are disconnected; the connection is opened here just
	                // to read the length header.
	                if(conn instanceof HttpURLConnection) ((HttpURLConnection) conn).disconnect();
	            } catch (MalformedURLException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        if(length > 409600) length -= 409600;
	        return length;
	    }

	    /**
	     * Lua-facing variant: it sums the sizes the same way but subtracts 512000 when the total
	     * is above that (800000 becomes 288000), stores the result in fileSize so startDownload
	     * skips its own count, and replies with the number as a decimal string.
	     */
	    public static void getDownloadFileLength(String updateInfo,int luaFunctionId){
	        String[] list = updateInfo.split("\n");
	        // 每一个下载文件的地址
	        List<String> addresses = new ArrayList<String>();
	        for(int i= 0; i< list.length; i++){
	            String[] eachInfo = list[i].split("##");
	            if(!eachInfo[1].equals("notDownload")){
	                addresses.add(eachInfo[1]);
	            }
	            if(!eachInfo[2].equals("notDownload")){
	                addresses.add(eachInfo[2]);
	            }
	        }
	        int length = 0;
	        for(int pp = 0; pp< addresses.size(); pp++){
	            try {
	                URL myURL = new URL(addresses.get(pp));
	                URLConnection conn = myURL.openConnection();
	                length += conn.getContentLength();
	                if(conn instanceof HttpURLConnection) ((HttpURLConnection) conn).disconnect();
	            } catch (MalformedURLException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        if(length > 512000) length -= 512000;
	        fileSize = length;
	        Cocos2dxLuaJavaBridge.callLuaFunctionWithString( luaFunctionId,""+length );
	        Cocos2dxLuaJavaBridge.releaseLuaFunction( luaFunctionId );
	    }

	    /**
	     * Integer form of getNetwork with the same codes, except that an active network that is
	     * neither mobile nor Wi-Fi keeps the initial -2 instead of -1.
	     */
	    public static int getNetworkType(){
	        int nettype = -2;
	        ConnectivityManager connMgr = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	        if(networkInfo == null){
	            nettype= -1;
	        }else {
	            int nType = networkInfo.getType();
	            if (nType == ConnectivityManager.TYPE_MOBILE) {
	                if ("cmnet".equalsIgnoreCase(networkInfo.getExtraInfo()) || "cmwap".equalsIgnoreCase(networkInfo.getExtraInfo())) {
	                    nettype = 1;
	                } else {
	                    nettype = 2;
	                }
	            } else if (nType == ConnectivityManager.TYPE_WIFI) {
	                nettype = 0;
	            }
	        }
	        return nettype;
	    }

	    /**
	     * pauseGame and resumeGame only set the shared Towerdefence.pauseStatus flag, and
	     * getPauseStatus reads it back.
	     */
	    public static void pauseGame(){
	        Towerdefence.pauseStatus = true;
	    }
        
	     
	    public static void resumeGame(){
	        Towerdefence.pauseStatus = false;
	    }

	    public static Boolean getPauseStatus(){
	        return Towerdefence.pauseStatus;
	    }

	    /**
	     * Shows an upgrade dialog on the UI thread: the confirm button opens apkAddress with
	     * ACTION_VIEW, and the cancel button ends the process with System.exit(0).
	     */
	    public static void newApk(final String apkAddress){
	        Towerdefence.td_activity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                Dialog alertDialog = new AlertDialog.Builder(Towerdefence.td_activity).
	                        setTitle("妖姬塔防新版本").
	                        setMessage("推荐您立即升级到最新的版本").
	                        setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface arg0, int arg1) {
	                                Uri uri = Uri.parse(apkAddress);
	                                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
	                                Towerdefence.td_activity.startActivity(intent);
	                            }
	                        }).
	                        setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface arg0, int arg1) {
	                                System.exit(0);
	                            }
	                        }).
	                        create();
	                // Touches outside the dialog do not close it; setCancelable is not called, so
	                // the back key can still dismiss it.
	                alertDialog.setCanceledOnTouchOutside(false);
	                alertDialog.show();
	            }
	        });
	    }

	     /**
	      * Builds a stable id from the device id and ANDROID_ID: the high 64 bits come from the
	      * ANDROID_ID hash and the low 64 bits combine the device id hash, shifted left by 32,
	      * with the ANDROID_ID hash.
	      */
	     public static String getUUID(){

	         final TelephonyManager tm = (TelephonyManager) Towerdefence.td_activity.getSystemService(Context.TELEPHONY_SERVICE);
	         final String tmDevice,androidId;
	         // Concatenating with "" turns a null device id or ANDROID_ID into the text "null", so
	         // hashing never sees null.
	         tmDevice = "" + tm.getDeviceId();
	         androidId = "" + android.provider.Settings.Secure.getString(Towerdefence.td_activity.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
	         UUID deviceUuid = new UUID(androidId.hashCode() , ((long) tmDevice.hashCode() << 32 | androidId.hashCode()));
	         String uniqueId = deviceUuid.toString();
	         return uniqueId;
	    }

	    /**
	     * Returns the MD5 of the string's bytes in the platform default charset as 32 uppercase
	     * hex characters. Each byte gives two digits: the byte -89 (0xA7) widens to 0xFFFFFFA7,
	     * >>> 4 and & 0xf give 0xA, and & 0xf alone gives 0x7, producing "A7".
	     */
	    public static String MD5(String sourceStr) {
	        char[] result = null;
	        try {
	            MessageDigest md = MessageDigest.getInstance("MD5");
	            md.update(sourceStr.getBytes());
	            byte b[] = md.digest();
	            char[] hexDigits = "0123456789ABCDEF".toCharArray();
	            result = new char[b.length * 2];
	            int index = 0;
	            for (int offset = 0; offset < b.length; offset++) {
	                result[index++] = hexDigits[b[offset] >>> 4 & 0xf];
	                result[index++] = hexDigits[b[offset] & 0xf];
	            }
	            // 32位大写
	        } catch (NoSuchAlgorithmException e) {
	            e.printStackTrace();
	        }
	        return new String(result);
	    }

        /**
         * Returns JSON with "mac" and "device_id", or null if any step throws. The device id falls
         * back to the MAC address and then to ANDROID_ID when it is null or empty; per org.json,
         * putting a null value leaves that key out.
         */
        public static String getDeviceInfo(Context context) {  

            try{  
                org.json.JSONObject json = new org.json.JSONObject();
                
                TelephonyManager tm = (TelephonyManager) context  
                        .getSystemService(Context.TELEPHONY_SERVICE);  
                String device_id = tm.getDeviceId();
                WifiManager wifi = (WifiManager) context  
                        .getSystemService(Context.WIFI_SERVICE);  
                String mac = wifi.getConnectionInfo().getMacAddress();

                json.put("mac", mac);  

                // TextUtils.isEmpty is true for both null and "", so either case moves on to the
                // next fallback.
                if( TextUtils.isEmpty(device_id) ){  
                    device_id = mac;  
                }

                if( TextUtils.isEmpty(device_id) ){  
                    device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);  
                }

                json.put("device_id", device_id);  

                return json.toString();  
            }catch(Exception e){  
                e.printStackTrace();  
            }  

            return null;  
        } 
}

/*
 * Builds the navigation buttons for the main screen, either from a fixed default set or from a
 * per-city configuration fetched from the server and cached, DES-encrypted, on disk.
 * getPelraraBtns starts two threads for content and string configuration and reads the cached
 * file. It sends the cached function version to the server and waits for both threads. It then
 * either reuses the cached buttons when the version is unchanged or saves the new configuration
 * through getJsonStr and encryption. resolveJson turns decrypted cache text back into a
 * three-element list of servers, version and buttons, which getCachedCityConfig also uses.
 * GetCityConfigAsyTask runs getPelraraBtns off the UI thread and hands the result to a callback.
 */
package cn.com.pelrara.publicinspectcd;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.com.pelrara.publicinspectcd.util.DES;
import cn.com.pelrara.publicinspectcd.util.FileUtil;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MainFunctionDAO {
	private static final String TAG="[MainFunctionDAO]";
	/**
	 * Display labels passed as the button names in getDefaultBtns.
	 */
	public static final String SHOUYE="首页";
	public static final String FENLEI="分类";
	public static final String MYCASE="我的案件";
	public static final String GERENXINXI="个人信息";
	public static final String QUICKDIAL="快速拨号";
	public static final String XITONGSHEZHI="系统设置";
	public static final String WEIBO="官方微博";
	
	private static final String TABLE_MAINFUNCTION = "NavigationButtons";

	/***********************************************************
	 * @desc [获取缺省配置的底部栏集合]
	 * @return ArrayList<MainFunctionBtnBO>
	 ************************************************************/
	public static ArrayList<MainFunctionBtnBO> getDefaultBtns() {

		ArrayList<MainFunctionBtnBO> btnList = new ArrayList<MainFunctionBtnBO>();
		
		//获取首页的功能集合
		ArrayList<FuncBo> funcList=new ArrayList<FuncBo>();
		// The first argument numbers functions 0 to 9 across all default buttons, while the fourth
		// restarts at 0 within each button.
		funcList.add(new FuncBo(0,"",MainFunctionBtnBO.SHOUYE,0,"home_news"));
		funcList.add(new FuncBo(1,"",MainFunctionBtnBO.SHOUYE,1,"home_report"));
		funcList.add(new FuncBo(2,"",MainFunctionBtnBO.SHOUYE,2,"home_chart"));
		funcList.add(new FuncBo(3,"",MainFunctionBtnBO.SHOUYE,3,"home_replycase"));
		btnList.add(new MainFunctionBtnBO(MainFunctionBtnBO.SHOUYE, SHOUYE, R.drawable.topbar_homepage,MainActivity.TYPE_FUN.FRAGMENT, "home.HomeFragment",funcList,false));
		
		
		//获取分类页面功能集合
		ArrayList<FuncBo> funcList1=new ArrayList<FuncBo>();
		funcList1.add(new FuncBo(4,"",MainFunctionBtnBO.FENLEI,0,"show_news"));
		funcList1.add(new FuncBo(5,"",MainFunctionBtnBO.FENLEI,1,"show_report"));
		funcList1.add(new FuncBo(6,"",MainFunctionBtnBO.FENLEI,2,"show_nearby"));
		funcList1.add(new FuncBo(7,"",MainFunctionBtnBO.FENLEI,3,"show_law"));
		// Uses the constructor with a second drawable, as do the personal-info and later buttons;
		// the home and my-case buttons pass only one drawable.
		btnList.add(new MainFunctionBtnBO(MainFunctionBtnBO.FENLEI, FENLEI, R.drawable.topbar_search,R.drawable.topbar_search_more, MainActivity.TYPE_FUN.FRAGMENT, "generalsearch.GeneralSearchFragment",funcList1,false));
		
		//获取我的案件界面功能集合
		ArrayList<FuncBo> funcList2=new ArrayList<FuncBo>();
		funcList2.add(new FuncBo(8,"",MainFunctionBtnBO.MYCASE,0,"mycase"));
		btnList.add(new MainFunctionBtnBO(MainFunctionBtnBO.MYCASE, MYCASE, R.drawable.topbar_mycase, MainActivity.TYPE_FUN.FRAGMENT, "mycase.MycaseFragment",funcList2,false));
		
		//获取个人信息界面功能集合
		ArrayList<FuncBo> funcList3=new ArrayList<FuncBo>();
		funcList3.add(new FuncBo(9,"",MainFunctionBtnBO.GERENXINXI,0,"markconvert"));
		btnList.add(new MainFunctionBtnBO(MainFunctionBtnBO.GERENXINXI, GERENXINXI, R.drawable.topbar_userinfo,R.drawable.topbar_userinfo_more, MainActivity.TYPE_FUN.FRAGMENT, "infopersonal.InfoPersonalFragment",funcList3,false));
		// The last three fragment buttons and the share button pass null function lists and true
		// as the final flag, unlike the first four buttons, which pass false.
		btnList.add(new MainFunctionBtnBO(MainFunctionBtnBO.QUICKDIAL, QUICKDIAL, R.drawable.topbar_dial,R.drawable.topbar_dial_more, MainActivity.TYPE_FUN.FRAGMENT, "dial.DialFragment", null,true));
		btnList.add(new MainFunctionBtnBO(MainFunctionBtnBO.WEIBO, WEIBO, R.drawable.topbar_weibo,R.drawable.topbar_weibo_more, MainActivity.TYPE_FUN.FRAGMENT, "weibo.WeiboFragment", null,true));
		btnList.add(new MainFunctionBtnBO(MainFunctionBtnBO.XITONGSHEZHI, XITONGSHEZHI, R.drawable.topbar_setting,R.drawable.topbar_setting_more, MainActivity.TYPE_FUN.FRAGMENT, "util.config.ConfigFragment", null,true));
		// The only default entry typed FUNCTION rather than FRAGMENT.
		btnList.add(new MainFunctionBtnBO(MainFunctionBtnBO.FENXIANG,"分享",R.drawable.topbar_share,R.drawable.topbar_share,MainActivity.TYPE_FUN.FUNCTION,"share",null,true));
		return btnList;
	}
	
	 /**
	  * Returns null when the server call fails or its reply has no CityConfig. It blocks on the
	  * server request and on joining both threads, which is why GetCityConfigAsyTask calls it from
	  * doInBackground.
	  */
	 public static List<MainFunctionBtnBO> getPelraraBtns(final String cityCode)
	{
				//开启线程从服务器获取内容配置信息
				Thread getContent=new Thread(" getContentConfig")
				{
 
					public void run()  //线程体：获取内容配置信息
					{
						// Writes a static field from a worker thread, and the join further down
						// makes the value visible before this method returns.
						MainActivity.ContentConfig=ContentDAO.getContentConfig(cityCode);
					}
				};
				getContent.start();
				
				//开启线程从服务器获取字符串配置信息
		          Thread getString=new Thread(" getStringConfig")
		          { 
					public void run()  //线程体：获取字符串配置信息
					{
						StringConfigDAO.StringConfig=StringConfigDAO.getStringConfig(cityCode);
						//初始化首页应用字符串
						try {
							// Runs only after StringConfig has been assigned on this same thread;
							// a failure here is logged and does not stop the button fetch.
							StringConfigDAO.initShouyeStr();
						} catch (Exception e) {
							Log.e(TAG, "初始化首页字符串失败: " + e.getMessage(), e);
						}
					}
				};
				getString.start();
				
		 //从本地预读存储的功能配置版本和功能配置信息
		 String[] cityServers_temp=null;
		 // "0" is the version sent to the server when there is no usable cache, so a missing cache
		 // never matches a real version.
		 String funcVersion_temp="0";
		 List<Object> orinalConfig = null;
		 // The same DES(1) setup decrypts the cache here, encrypts the new configuration below and
		 // decrypts again in getCachedCityConfig.
		 DES myDes = new DES(1);
         try {
            // For city code "1001" the cache file is FILE_CITY_CONFIG + "1001.config".
            String jsonStrOrinal = FileUtil.readFileContent(Directory.FILE_CITY_CONFIG+cityCode+".config");
            if(jsonStrOrinal!=null&&!jsonStrOrinal.equals(""))
         	{
            	// resolveJson returns null on malformed JSON, so a corrupt cache leaves
            	// orinalConfig null and is treated like a missing one.
            	orinalConfig = resolveJson(myDes
         				.decrypt(jsonStrOrinal));
            	
         	}
 		} catch (IOException e) {
 			e.printStackTrace();
 			Logger.warn(TAG, "读取功能配置文件失败，城市编码为" + cityCode+", "+e.getMessage());
 			funcVersion_temp="0";
 		}
         catch (Exception e) {
  			e.printStackTrace();
  			Logger.warn(TAG, "读取功能配置失败，城市编码为" + cityCode+" ,"+e.getMessage());
  			 funcVersion_temp="0";
  		}
        
         // Keeps the current server URL in serverCache before it is replaced by a city server.
         SysConfig.serverCache=SysConfig.serverURL;
         
		 if(orinalConfig!=null)
         {
	    	 cityServers_temp= (String[]) orinalConfig.get(0); 
	    	 funcVersion_temp=(String) orinalConfig.get(1);   		
	    	// Switches to the first cached server before the request is sent.
	    	SysConfig.setServerURL(cityServers_temp[0]);//初始应用默认第一服务器
         }
         
         //向服务器请求数据 
         StringBuilder requestXML = new StringBuilder();
 		// For city "1001" with no cache, the params part is <city>1001</city><funcVer>0</funcVer>.
 		requestXML
 				.append("<?xml version='1.0' encoding='gb2312'?><request><function name='getCityInfo'/>");
 		requestXML.append("<params><city>").append(cityCode)
 				.append("</city>");
 		requestXML.append("<funcVer>").append(funcVersion_temp)
 				.append("</funcVer>");
 		requestXML.append("</params></request>");

 		CommonResult commonResult = DataAccessFacade.getInstance()
 				.requestServer(requestXML.toString());
		  
		try {
			// Joining only after the request lets both configuration fetches overlap with it; an
			// interruption is logged and the method carries on.
			getContent.join();
			getString.join();
		} catch (InterruptedException e) {
			Logger.error(TAG, "获取内容配置异常",e);
		}
		
		 if (commonResult != null && commonResult.getErrorCode() == 0) {
			 // The list is read by index: 0 is a comma-separated server string, 1 is the function
			 // version, 2 is the button list, the same layout getJsonStr reads.
			 List<?> myList = commonResult.getBoList("CityConfig");
			 //服务器未返回城市配置，返回null值
		       if(myList==null) return null;
		       String funcVersion=(String) myList.get(1);
		       if(orinalConfig!=null){
		    	   SysConfig.setServerURL(cityServers_temp[0]);//初始应用默认第一服务器
			       //如果功能信息版本号没变，使用本地配置
			       if(funcVersion_temp.equalsIgnoreCase(funcVersion))
			       {
			    	   return (List<MainFunctionBtnBO>)orinalConfig.get(2);
			    	   
			       }
		       }
		       String[] cityServers
		       = ((String) myList.get(0)).split(",");
		       List<MainFunctionBtnBO> cityBtn= (List<MainFunctionBtnBO>)myList.get(2);
		       //更新选中的服务器，默认为第一个服务器
		       SysConfig.setServerURL(cityServers[0]);//应用默认第一服务器
		       String jsonStr=getJsonStr(myList);
		       try {
					// When serializing or encrypting fails, the new buttons are still returned but
					// the cache keeps its old contents.
					if(jsonStr==null){
						Logger.warn(TAG, "配置信息加密失败，配置信息未保存，城市编码为"+cityCode);
						return cityBtn;
					}else{
						jsonStr = myDes.encrypt(jsonStr);
					}
				} catch (Exception e) {
					Logger.warn(TAG, "配置信息加密失败，配置信息未保存，城市编码为"+cityCode);
					return cityBtn;
				}
                //写入更新的配置信息
				  // 保存当前使用的城市信息
				   boolean writeResult = FileUtil.saveStrToFile(jsonStr,
				    		Directory.FILE_CITY_CONFIG.toString()+ cityCode + ".config");
				   // A failed write is only logged, and the buttons are returned either way.
				   if (!writeResult) {
					    Logger.warn(TAG, "配置信息保存失败，城市编码为"+cityCode);
					   }
			  return cityBtn;
			  
			} else {
				Logger.error(TAG, "获取服务器配置信息失败");
				return null;
			}

		 }
	 /**
	  * Serializes the server reply as
	  * {"cityConfig":{"funcVer","servers":[...],"navis":[{navid,navname,classname,drawablename,navtype,funcs:[{funcid,funcname,position,layoutName}]}]}},
	  * the shape resolveJson parses, and returns null if JSONStringer throws.
	  */
	 private static String getJsonStr( List<?> myList){
		 String[] tempServer=((String) myList.get(0)).split(",");
		 String funcVersion=(String) myList.get(1);
		 List<MainFunctionBtnBO> temp=(List<MainFunctionBtnBO>) myList.get(2);
		 String s;
		 JSONStringer jsonStringer = new JSONStringer();
		 try
		 {
		 jsonStringer.object();{
		 jsonStringer.key("cityConfig");
		 {
		 jsonStringer.object();
		 jsonStringer.key("funcVer").value(funcVersion);
		 jsonStringer.key("servers");
		 {
		     jsonStringer.array();
		     int i = 0;
		 	 while(i < tempServer.length) 
		 	 {
		 		 jsonStringer.value(tempServer[i]);
		         i+=1;
		 	 }
		     jsonStringer.endArray();
		 }
		 jsonStringer.key("navis");
		 {
		     jsonStringer.array();
		     int i = 0;
		 	 while(i < temp.size()) 
		 	 {
		 		 {
		 			 jsonStringer.object();
		 			 MainFunctionBtnBO tempBtn=temp.get(i);
		 			 jsonStringer.key("navid").value(tempBtn.getID());
		 			 jsonStringer.key("navname").value(tempBtn.getName());
		 			jsonStringer.key("classname").value(tempBtn.getClassName());
		 			jsonStringer.key("drawablename").value(tempBtn.getDrawableName());
		 			// resolveJson reads this back as FUNCTION only when it matches "FUNCTION"
		 			// ignoring case, and as FRAGMENT otherwise.
		 			jsonStringer.key("navtype").value(tempBtn.getType_fun());
		 			List<FuncBo> mybo=tempBtn.getFuncs();
		 			 jsonStringer.key("funcs");
		 			{{
		 				jsonStringer.array();
		 				int j=0;
					 	 // A button with a null function list is written with an empty funcs
					 	 // array.
					 	 while(mybo!=null&&j<mybo.size()) 
					 	 {
					 		 {
					 			 jsonStringer.object();
					 			FuncBo tempBo=mybo.get(j);
					 			 jsonStringer.key("funcid").value(tempBo.getID());
					 			 jsonStringer.key("funcname").value(tempBo.getFuncName());
					 			jsonStringer.key("position").value(tempBo.getPosition());
					 			jsonStringer.key("layoutName").value(tempBo.getLayoutName());
					 			 jsonStringer.endObject();
					 		 }
					 		 j+=1;
					 	  }
					 jsonStringer.endArray();
		 	 }}
		 			 jsonStringer.endObject();
		 		 }
		         i+=1;
		 	 }
		     jsonStringer.endArray();
		 }
		 jsonStringer.endObject();
		 }
		 jsonStringer.endObject();
		 }
		 s=jsonStringer.toString();
		 } 
		 catch (JSONException e)
		 {
			 s=null;
			 Logger.error(TAG, "构造配置json失败", e);
		 }
		 
		 return s;
		 }

	 /**
	  * Resource IDs are not stored in the JSON. They are looked up by name in the app package,
	  * with "_more" appended for the second drawable, and getIdentifier yields 0 for a name with
	  * no resource.
	  */
	 private static List<Object> resolveJson(String jsonStr){
			try {
				JSONObject root = new JSONObject(jsonStr);
				JSONObject cityConfig = root.getJSONObject("cityConfig");
				String funcVer = cityConfig.getString("funcVer");
				JSONArray servers = cityConfig.getJSONArray("servers");
				String[] cityServers = new String[servers.length()];
				for (int i = 0; i < servers.length(); i++) {
					cityServers[i] = servers.getString(i);
				}
				JSONArray navis = cityConfig.getJSONArray("navis");
				List<MainFunctionBtnBO> btnList = new ArrayList<MainFunctionBtnBO>();
				for (int i = 0; i < navis.length(); i++) {
					JSONObject jsonBtnbo = navis.getJSONObject(i);
					MainFunctionBtnBO tempBtnbo = new MainFunctionBtnBO();
					Context c = PublicInspectApp.getInstance();
					tempBtnbo.setID(jsonBtnbo.getInt("navid"));
					tempBtnbo.setName(jsonBtnbo.getString("navname"));
					tempBtnbo.setClassName(jsonBtnbo.getString("classname"));
					tempBtnbo.setDrawableName(jsonBtnbo
							.getString("drawablename"));
					tempBtnbo.setDrawableID(c.getResources().getIdentifier(
							jsonBtnbo.getString("drawablename"), "drawable",
							"cn.com.pelrara.publicinspectcd"));
					tempBtnbo.setDrawableIDmore(c.getResources().getIdentifier(
							jsonBtnbo.getString("drawablename") + "_more",
							"drawable", "cn.com.pelrara.publicinspectcd"));
					tempBtnbo
							.setType_fun(jsonBtnbo.getString("navtype")
									.equalsIgnoreCase("FUNCTION") ? MainActivity.TYPE_FUN.FUNCTION
									: MainActivity.TYPE_FUN.FRAGMENT);

					JSONArray funcs = jsonBtnbo.getJSONArray("funcs");
					List<FuncBo> funcList = new ArrayList<FuncBo>();
					for (int j = 0; j < funcs.length(); j++) {
						JSONObject jsonfunBo = funcs.getJSONObject(j);
						FuncBo tempbo = new FuncBo();
						tempbo.setID(jsonfunBo.getInt("funcid"));
						tempbo.setFuncName(jsonfunBo.getString("funcname"));
						tempbo.setPosition(jsonfunBo.getInt("position"));
						tempbo.setLayoutName(jsonfunBo.getString("layoutName"));
						tempbo.setLayoutID(c.getResources().getIdentifier(
								tempbo.getLayoutName(), "layout",
								"cn.com.pelrara.publicinspectcd"));
						funcList.add(tempbo);
					}
					tempBtnbo.setFuncs(funcList);
					btnList.add(tempBtnbo);
				}
				// Callers cast by position, so this order of servers, version, buttons must match
				// the indexes used in getPelraraBtns and getCachedCityConfig.
				List<Object> list = new ArrayList<Object>();
				list.add(cityServers);
				list.add(funcVer);
				list.add(btnList);
				return list;
			} catch (JSONException e) {
				Logger.error(TAG, "解析城市配置失败" + jsonStr, e);
				return null;
			}
	 }
	/***********************************************************
	 * @desc [获取缓存中的城市配置信息]
	 * @param cityCode
	 * @return List<MainFunctionBtnBO>
	 ************************************************************/
		public static List<MainFunctionBtnBO> getCachedCityConfig(String cityCode) {
			// Returns only the button list. If resolveJson returns null, the get(2) call throws,
			// and the catch below turns that into a null result.
			DES myDes = new DES(1);
			try {
				String jsonStrOrinal = FileUtil
						.readFileContent(Directory.FILE_CITY_CONFIG
								+ cityCode + ".config");
				if (jsonStrOrinal != null && !jsonStrOrinal.equals("")) {
					return (List<MainFunctionBtnBO>) resolveJson(
							myDes.decrypt(jsonStrOrinal)).get(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(TAG, "读取功能配置失败，城市编码为" + cityCode, e);
			}
			return null;
		}

		/**
		 * params[0] is the city code; the list, which is null when the fetch fails, reaches the
		 * caller in onPostExecute on the UI thread.
		 */
		public static class GetCityConfigAsyTask extends AsyncTask<String, String, String>{

			/**
			 * 处理结束回调
			 */
			private IGetPelraraBtnList caller;
			
			//返回参数
			private List<MainFunctionBtnBO> egovabtnList;
			
			

			@Override
			protected String doInBackground(String... params) {
				egovabtnList=getPelraraBtns(params[0]);
				return null;
			}   
			
			public void setCaller(IGetPelraraBtnList caller) {
				this.caller = caller;
			}

			@Override
			protected void onPostExecute(String result) {
				// Without a caller set, the fetched list is dropped.
				if(caller!=null)
				{
					caller.onFinish(egovabtnList);
				}
				super.onPostExecute(result);
			}	
		}

		public interface IGetPelraraBtnList
		{
		  /**
		   * btnList is null when the server could not supply a configuration.
		   */
		  void onFinish(List<MainFunctionBtnBO> btnList);
		}
}

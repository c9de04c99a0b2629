package com.zallarix.safemodule;

import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class MyTools {
	/**
	 * One id/flag pair; as a non-static inner class, creating one needs a MyTools instance, as
	 * SetParm has.
	 */
	public class InitParm{
		public int ParmID = 0;
		public boolean ParmSet = false;
		public InitParm(int _Parmid,boolean _ParmSet) {
			ParmID = _Parmid;
			ParmSet = _ParmSet;
		}
	}
	/**
	 * Wraps an ArrayList of InitParm and exposes entries by index only; getParmID and getParmSet
	 * throw IndexOutOfBoundsException for an index outside 0..size()-1.
	 */
	static class ParmList {
		private List<InitParm> parmList;
		public ParmList() {
			parmList = new ArrayList<InitParm>();
		}
		public void add(InitParm item) {
			parmList.add(item);
		}
		public int size(){
			return parmList.size();
		}
		public void clear(){
			parmList.clear();
		}
		public int getParmID(int index){
			return parmList.get(index).ParmID;
		}
		public boolean getParmSet(int index){
			return parmList.get(index).ParmSet;
		}
	}

	public void RemoveParm(int _Parmid,boolean _ParmSet) {
		_parmList.clear();
	}
	/**
	 * Creates the shared list on first use, so SetParm works whether or not InitModule has run;
	 * repeated ids are kept as separate entries in call order.
	 */
	public void SetParm(int _Parmid,boolean _ParmSet) {

		if (_parmList == null){
			_parmList = new ParmList();
		}
		InitParm _item = new InitParm(_Parmid, _ParmSet);
		_parmList.add(_item);

	}

	static {
		// If the library can't be found, loadLibrary throws UnsatisfiedLinkError and the class
		// fails to initialize, so none of the native methods below become usable.
		System.loadLibrary("safemodulesdk");
	}

	//回调接口
	public interface SDKCallback {
		void warnCallback(String ExceptionType,String ExceptionName);
		void dimenCallback(String n);
		void heartCallback(int nSeq);
		void logCallback(String szLog);
		void infoCallback(String ExceptionType,String ExceptionName);
		void initCallback(int nParam,String szParam);
		void tokenCallback(int nParam,String szParam);
		void paramVerifyCallback(int nParamID);
	}

	//初始化函数
	public static native int I(Context context,String appid, String pulblicKey, String distributionChannel, String areaId, String openId,String token,
			String sourceType, int modeType, int failReStartApp, int needUpdateToken,
			int autoUpdate, SDKCallback callback,ParmList parmList);
	//静态的本地C，U，V，G函数
	public static native int C(int nType);
	public static native int U(String userId);
	public static native int V();
	public static native int G();
	
	//静态的实例 
	static MyTools _instance = null;
	
	/**
	 * When true, callbacks skip Unity; only the log, info and init callbacks then write to logcat
	 * under the SAFEMODULE tag.
	 */
	static boolean isTest=false; 

	//静态list
	static ParmList _parmList;

	
	//获取实例
	public static MyTools GetInstance(){
		// Builds the instance on the first call and returns that same object on every later call,
		// giving callers the instance SetParm needs.
		if(_instance == null){
			_instance=new MyTools();
		}
		return _instance;		
	}
	

	/**
	 * Each wrapper passes its arguments straight to the native call and returns its int unchanged.
	 */
	public static int CmdCall(int nType){
		return C(nType);
	}

	public static int UpdateUserID(String userId){
		return U(userId);
	}


	public static int GetVersion(){
		return V();
	}
	
	public static int EnableGatherDimensions(){
		return  G();
	}


	//初始化函数
	public static int InitModule(Context context,String appid, String pulblicKey, String distributionChannel, String areaId, String gameId,String accessToken,
			String sourceType, int _OpenDimensionGather,int _TryReLoadTimes, int _TryReLoadSeconds, int _RccItervalTime) {

		// Guarantees a non-null list goes to the native side; it is empty when SetParm was never
		// called.
		if(_parmList == null){
			_parmList = new ParmList();
		}

		//调用实际初始化函数
		return I(context,appid, pulblicKey, distributionChannel, areaId, gameId,accessToken, sourceType, _OpenDimensionGather,
				_TryReLoadTimes, _TryReLoadSeconds, _RccItervalTime, new SDKCallback() {
			public void warnCallback(String ExceptionType,String ExceptionName) {
				if (false == isTest){ 
					// Type and name are joined as "type: X msg: Y" because UnitySendMessage
					// carries a single string argument.
					UnityPlayer.UnitySendMessage("PubSFGO", "OnWarnCallback","type: "+ExceptionType +" msg: "+ ExceptionName);
				}
			}
			
			public void dimenCallback(String n) {
				if (false == isTest){ 
					UnityPlayer.UnitySendMessage("PubSFGO", "OnGDCallback",n);
				}
			}
			public void heartCallback(int nSeq) {
				if (false == isTest){ 
					// The sequence number is sent as decimal text, since UnitySendMessage takes
					// only strings.
					UnityPlayer.UnitySendMessage("PubSFGO", "OnHeartbeatCallback",Integer.toString(nSeq));
				}
			}
			public void logCallback(String szLog) {
				if (false == isTest){ 
					UnityPlayer.UnitySendMessage("PubSFGO", "OnLogCallback", szLog);
				}
				else {
					Log.i("SAFEMODULE", "msg: " + szLog);
				}
			}
			public void infoCallback(String ExceptionType,String ExceptionName) {
				if (false == isTest){ 
					// Info events reuse the OnLogCallback method, so Unity receives them mixed
					// with plain log lines.
					UnityPlayer.UnitySendMessage("PubSFGO", "OnLogCallback","type: "+ExceptionType +" msg: "+ ExceptionName);
				}
				else {
					Log.i("SAFEMODULE", "type: " + ExceptionType + " msg: " + ExceptionName);
				}
			}
			public void initCallback(int nParam, String szParam) {
				if (false == isTest){ 
					// Code and text are joined with a colon, e.g. 3 and "abc" become "3:abc";
					// szParam may itself contain colons.
					UnityPlayer.UnitySendMessage("PubSFGO", "OnInitCallback",Integer.toString(nParam)+":"+szParam);
				}
				else {
					Log.i("SAFEMODULE", Integer.toString(nParam)+":"+szParam);
				}
			}

			public void tokenCallback(int nParam, String szParam) {
				if (false == isTest){
					UnityPlayer.UnitySendMessage("PubSFGO", "OnTokenCallback", Integer.toString(nParam)+":"+szParam);
				}
			}

			public void paramVerifyCallback(int nParamID) {
				if (false == isTest){
					UnityPlayer.UnitySendMessage("PubSFGO", "OnParamVerifyCallback",Integer.toString(nParamID));
				}
			}
		},_parmList);
	}
}

/*
 * Holds the shared code tables for the voice engine API: result codes, status and device enums,
 * parameter tags, codec mode numbers and device display labels. Each enum stores one int, which
 * getValue or value returns, and most of them override toString to print that int instead of the
 * constant name. Enums that offer compareValue turn a raw int back into a constant through a
 * switch with a fallback constant for unknown ints, so decoding can lose the original number. The
 * static int fields repeat part of the result-code table as plain ints and add parameter tag,
 * codec mode and upload id groups whose numbers overlap between groups.
 */
package com.zallarix.audio.manager;

public class VoiceTypesDef {

	/**
	 * Fixed Chinese display labels for headset, speaker, microphone and earpiece; unlike
	 * DEVICE_TYPE.compareStringName these do not depend on a type code.
	 */
	public static final String HEADSET_NAME = "耳机";
	public static final String SPEAKER_NAME = "扬声器";
	public static final String MICROPHONE_NAME = "麦克风";
	public static final String EARPHONE_NAME = "听筒";

	/**
	 * Result codes for engine calls: 0 is success and every other value is negative. The numbers
	 * are not contiguous (-17 jumps to -20, -27 to -30, -53 to -100), so never step or index by
	 * value. There is no compareValue here, so matching a raw int means comparing it against
	 * getValue of each constant.
	 */
	public enum VOICE_API_RES {
		API_RES_OK(0),
		API_RES_FUN_INVALID(-1),
		API_RES_OTHER_ERR(-2),
		API_RES_PARAM_INVALID(-3),
		API_RES_PARAM_TAG_UNWORKED(-4),
		API_RES_CALLBACK_TYPE_INVALID(-5),
		API_RES_GET_PARAM_ABNORMAL(-6),
		API_RES_SET_PARAM_ABNORMAL(-7),
		API_RES_ENGINE_UNINIT(-8),				//引擎未初始化
		API_RES_ENGINE_INIT_FAILED(-9),			//引擎初始化失败
		API_RES_ENGINE_EX_LAOD_FAILED(-10),		//加载engineEx失败
		API_RES_LOAD_AUDIO_DRIVE(-11),			//加载audio_drive失败
		API_RES_AUDIO_DRIVE_FAILED(-12),		//调用audio_drive功能失败
		API_RES_SYSTEM_DEVCTRL_FAILED(-13),		//引擎初始化系统设备控制提供者失败
		API_RES_SYSTEM_DEVCTRL_INVALID(-14),	//系统设备控制提供者失效
		API_RES_SYSTEM_DEV_CTRL_FAILED(-15),	//系统设备控制失败
		API_RES_INPUT_FILE_INVALID(-16),		//设备的输入源无效
		/**
		 * Negative even though it reports an engine that is already initialised, so a plain result
		 * < 0 test treats it as a failure.
		 */
		API_RES_ENGINE_INIT_ALREADY(-17),		//引擎已成功初始化
		API_RES_LOG_DIR_INVALID(-20),			//log目录无效
		API_RES_RECORD_DIR_NULL(-21),			//录音文件目录为空
		API_RES_DOWNLOAD_DIR_NULL(-22),			//下载录音文件目录为空
		API_RES_RECORD_DIR_INVALID(-23),		//录音文件目录无效
		API_RES_RECORD_MODE_INALID(-24),		//录音格式无效
		API_RES_DOWNLOAD_DIR_INVALID(-25),		//下载录音目录无效
		API_RES_RECORD_OVER_LIMIT(-26),			//录音文件大小超出限制
		API_RES_RECORD_INTERRUPT(-27),			//录音文件接口中断
		API_RES_ADUIO_TASK_PARSE_FAIL(-30),
		API_RES_AUDIO_TASK_CREATE_FAIL(-31),
		API_RES_AUDIO_TASK_START_FAIL(-32),
		API_RES_AUDIO_TASK_EXISTED(-33),		//已存在相同的录音任务
		API_RES_ADUIO_TASK_UNEXSTED(-34),		//录音任务不存在
		API_RES_AUDIO_TASK_END_NULL(-35),		//线程内任务已结束或者任务加载失败
		API_RES_AUDIO_TASK_COUNT_LIMIT(-36),	//录音任务个数超出限制
		API_RES_AUDIO_TASK_FINISH(-37),			//录音任务加载已完成
		API_RES_AUDIO_TASK_INVALID(-38),		//录音任务已失效
		API_RES_AUDIO_FILEFORMAT_WRONG(-39),	//录音文件格式错误(不是支持的格式) 
		API_RES_INPUT_DEVS_NULL(-40),			//输入设备列表为空
		API_RES_OUTPUT_DEVS_NULL(-41),			//输出设备列表为空
		API_RES_NO_AUDIO_INPUT(-42),            //无可用输入设备(采集不到音频数据)
		API_RES_INPUT_DEV_IN_USE(-43),          //采集设备被其他程序使用
		API_RES_OUTPUT_DEV_IN_USE(-44),         //播放设备被其他程序使用
		API_RES_UPLOAD_EXISTED(-50),            //已存在相同的语音上传任务
		API_RES_UPLOAD_SERVICE_INVALID(-51),    //语音上传服务无效
		AIP_RES_DOWNLOAD_EXISTED(-52),          //已存在相同的语音下载任务
		API_RES_DOWNLOAD_URL_INVALID(-53),      //语音下载路径无效
		API_RES_INIT_SENDER_FAIL(-100),			//初始化发送器失败
		API_RES_INIT_RECEIVER_FAIL(-101),		//初始化接收器失败
		API_RES_INIT_CAPTURE_FAIL(-102),		//采集设备初始化失败
		API_RES_INIT_PLAY_FAIL(-103),			//播放设备初始化失败
		API_RES_CALL_UNSTART(-121),				//语音通信（会话）未启动
		API_RES_CALL_UNPAUSE(-122),				//语音通信（会话）未暂停
		API_RES_CALL_START_ALREADY(-123),		//语音通信（会话）已启动
		API_RES_CALL_PAUSE_ALREADY(-124),		//语音通信（会话）已暂停
		API_RES_PLAY_WAV_FAIL(-150),			//播放wav失败
		API_RES_PLAY_WAV_NONE(-151),			//播放wav文件为空
		API_RES_INIT_DGW_FAIL(-170),			//打开通信网关器失败
		API_RES_UPDATE_DGW_FAIL(-180),		//更新通信网关器失败
		API_RES_GET_STATUS_DGW_FAIL(-182),	//获取通信网关器状态失败
		API_RES_VOICE_CALL_CREATE_FAIL(-200), //创建VoiceCall组件失败
		API_RES_VOICE_CALL_START_FAIL(-201),	//VoiceCall组件start调用失败
		API_RES_VOICE_CORE_LOAD_FAIL(-202),	//加载语音引擎底座失败
		API_RES_VOICE_CORE_CREATE_FAIL(-203), //创建语音引擎失败
		API_RES_VOICE_CORE_INIT_FAIL(-204),	//语音引擎初始化失败
		API_RES_VOICE_CORE_NOT_EXIST(-205),   //语音引擎不存在
		API_RES_CHANNEL_INIT_FAIL(-206),		//频道初始化失败
		API_RES_CHANNEL_ALREADY_EXIST(-207),  //已经存在频道了
		API_RES_CHANNEL_NOT_EXIST(-208),		//不存在该频道
		API_RES_USER_NOT_EXIST(-209),         //没有频道用户
		API_RES_USER_QUERY_FAIL(-210),		//频道用户查询失败
		API_RES_TIMESTAMP_GET_FAILED(-211),	//获取对端的时间戳失败
		API_RES_RESET_CODEC_FAILED(-212),		//重置编码失败
		API_RES_GET_AUDIOPKT_STATE_FAIL(-213);	//获取语音连接状态失败
		/**
		 * Assigned only in the constructor and never changed afterwards, since the enum has no
		 * setter.
		 */
		private int nValue;
		private VOICE_API_RES(int nValue){
			this.nValue = nValue;
		}
		public int getValue(){
			return nValue;
		}
		@Override
		public String toString(){
			return String.valueOf(this.nValue);
		}
	}
	
	
	/**
	 * Authentication results run 1 to 9 with success at 1, not at 0 as in VOICE_API_RES.
	 */
	public enum AUTH_RESULT {
		AUTH_SUCCESS(1),
		AUTH_INVALID_CHANNEL_ID(2),
		AUTH_INVALID_CHANNEL_SID(3),
		AUTH_INVALID_GAME_SID(4),
		AUTH_INVALID_PASSWORD(5),
		AUTH_FAIL(6),
		AUTH_OVERTIME(7),
		AUTH_DNSERR(8),
		AUTH_DGW_SWITCH_FAIL(9);
		private int nValue;

		private AUTH_RESULT(int nValue){
			this.nValue = nValue;
		}

		/**
		 * Maps a raw int to the constant with that value. Any int outside 1..9, such as 0 or 10,
		 * falls to AUTH_FAIL, so after decoding an unknown code cannot be told apart from a real
		 * 6, and getValue on the result returns 6.
		 */
		public static AUTH_RESULT compareValue(int nValue){
			switch(nValue){
			case 1:
				return AUTH_RESULT.AUTH_SUCCESS;
			case 2:
				return AUTH_RESULT.AUTH_INVALID_CHANNEL_ID;
			case 3:
				return AUTH_RESULT.AUTH_INVALID_CHANNEL_SID;
			case 4:
				return AUTH_RESULT.AUTH_INVALID_GAME_SID;
			case 5:
				return AUTH_RESULT.AUTH_INVALID_PASSWORD;
			case 6:
				return AUTH_RESULT.AUTH_FAIL;
			case 7:
				return AUTH_RESULT.AUTH_OVERTIME;
			case 8:
				return AUTH_RESULT.AUTH_DNSERR;
			case 9:
				return AUTH_RESULT.AUTH_DGW_SWITCH_FAIL;
			default:
				return AUTH_RESULT.AUTH_FAIL;
			}
		}

		public int getValue(){
			return nValue;
		}
		@Override
		public String toString(){
			return String.valueOf(this.nValue);
		}
	}

	/**
	 * Only two states, carried as 1 and 2.
	 */
	public enum HEARTBEAT_STATUS {
		HEARTBEAT_OVERTIME(1),
		HEARTBEAT_NORMAL(2);
		private int nValue;

		private HEARTBEAT_STATUS(int nValue){
			this.nValue = nValue;
		}

		/**
		 * Unknown ints such as 0 or 3 decode to HEARTBEAT_OVERTIME, so only an exact 2 yields
		 * HEARTBEAT_NORMAL.
		 */
		public static HEARTBEAT_STATUS compareValue(int nValue){
			switch(nValue){
			case 1:
				return HEARTBEAT_STATUS.HEARTBEAT_OVERTIME;
			case 2:
				return HEARTBEAT_STATUS.HEARTBEAT_NORMAL;
			default:
				return HEARTBEAT_STATUS.HEARTBEAT_OVERTIME;
			}
		}

		public int getValue(){
			return nValue;
		}
		@Override
		public String toString(){
			return String.valueOf(this.nValue);
		}
	}

	/**
	 * There is no compareValue, so decoding a raw 1 or 2 means looping over values() and comparing
	 * getValue.
	 */
	public enum NETMONITOR_STATUS {
		NET_PACKET_LOST(1),
		NET_PACKET_JITTER(2);
		private int nValue;

		private NETMONITOR_STATUS(int nValue){
			this.nValue = nValue;
		}

		public int getValue(){
			return nValue;
		}

		@Override
		public String toString(){
			return String.valueOf(this.nValue);
		}
	}

	/**
	 * 设备类型
	 */
	public enum DEVICE_TYPE {
		/**
		 * Values 0 to 6 follow declaration order, so ordinal() and getValue() agree for this enum;
		 * DEVICE_STATUS and AUTH_RESULT do not keep that match.
		 */
		DEVICE_UNKNOWN(0),
		DEVICE_HEADSET(1),
		DEVICE_BLUETOOTH_HFP(2),
		DEVICE_BLUETOOTH_A2DP(3),
		DEVICE_BUILTIN_RECEIVER(4),
		DEVICE_BUILTIN_SPEAKER(5),
		DEVICE_BUILTIN_MICROPHONE(6);
		private int nValue;

		private DEVICE_TYPE(int nValue){
			this.nValue = nValue;
		}

		/**
		 * Ints outside 0..6, such as -1 or 7, decode to DEVICE_UNKNOWN, the same constant as a
		 * real 0.
		 */
		public static DEVICE_TYPE compareValue(int nValue){
			switch(nValue){
			case 0:
				return DEVICE_TYPE.DEVICE_UNKNOWN;
			case 1:
				return DEVICE_TYPE.DEVICE_HEADSET;
			case 2:
				return DEVICE_TYPE.DEVICE_BLUETOOTH_HFP;
			case 3:
				return DEVICE_TYPE.DEVICE_BLUETOOTH_A2DP;
			case 4:
				return DEVICE_TYPE.DEVICE_BUILTIN_RECEIVER;
			case 5:
				return DEVICE_TYPE.DEVICE_BUILTIN_SPEAKER;
			case 6:
				return DEVICE_TYPE.DEVICE_BUILTIN_MICROPHONE;
			default:
				return DEVICE_TYPE.DEVICE_UNKNOWN;
			}
		}

		public int getValue(){
			return nValue;
		}

		@Override
		public String toString(){
			return String.valueOf(this.nValue);
		}

		/**
		 * Takes the raw int rather than the enum, so pass getValue(); unknown ints get the same
		 * "type unknown" label as 0, in line with compareValue.
		 */
		public static String compareStringName(int nValue){
			switch(nValue){
			case 0:
				return "设备类型不明";
			case 1:
				return "有线耳机";
			case 2:
				return "hfp协议蓝牙";
			case 3:
				return "a2dp协议蓝牙";
			case 4:
				return "内置听筒";
			case 5:
				return "内置扬声器";
			case 6:
				return "内置麦克风";
			default:
				return "设备类型不明";
			}
		}

		/**
		 * Matches compareStringName for 0 to 3, but 4, 5 and 6 (receiver, speaker and microphone
		 * in DEVICE_TYPE) all return the built-in microphone label. So an input device reported as
		 * 5 reads as the built-in mic, not the speaker.
		 */
		public static String compareStringNameForMic(int nValue){
				switch(nValue){
				case 0:
					return "设备类型不明";
				case 1:
					return "有线耳机";
				case 2:
					return "hfp协议蓝牙";
				case 3:
					return "a2dp协议蓝牙";
				case 4:
					return "内置麦克风";
				case 5:
					return "内置麦克风";
				case 6:
					return "内置麦克风";
				default:
					return "设备类型不明";
				}
		}
	}

	/**
	 * Values fall into two runs, 0 to 7 and 50 to 56, with 8 to 49 unused, so ordinal() differs
	 * from getValue() from DEVICE_OTHER_ERR onwards (ordinal 8, value 50).
	 */
	public enum DEVICE_STATUS {
		DEVICE_OK(0),
		DEVICE_PLAY(1),
		DEVICE_CAPTURE(2),
		DEVICE_PLAY_AND_CAPTURE(3),
		DEVICE_NO_PLAYER(4),
		DEVICE_NO_MIC(5),
		DEVICE_UNPERMISSION(6),
		DEVICE_VOLUME_WRONG(7),
		DEVICE_OTHER_ERR(50),
		DEVICE_CAPTURE_IN_USE(51),
		DEVICE_PLAY_IN_USE(52),
		DEVICE_CAPTURE_CPUUSAGE_EXCEEDED(53),
		DEVICE_PLAY_CPUUSAGE_EXCEEDED(54),
		DEVICE_PLUG_IN(55),		//插入OR设置改变
		DEVICE_PLUG_OUT(56);	//拔出或移除
		private int nValue;

		private DEVICE_STATUS(int nValue){
			this.nValue = nValue;
		}

		/**
		 * Ints outside the two runs, such as 8 or 57, decode to DEVICE_UNPERMISSION, the same
		 * constant as a real 6.
		 */
		public static DEVICE_STATUS compareValue(int nValue){
			switch(nValue){
			case 0:
				return DEVICE_STATUS.DEVICE_OK;
			case 1:
				return DEVICE_STATUS.DEVICE_PLAY;
			case 2:
				return DEVICE_STATUS.DEVICE_CAPTURE;
			case 3:
				return DEVICE_STATUS.DEVICE_PLAY_AND_CAPTURE;
			case 4:
				return DEVICE_STATUS.DEVICE_NO_PLAYER;
			case 5:
				return DEVICE_STATUS.DEVICE_NO_MIC;
			case 6:
				return DEVICE_STATUS.DEVICE_UNPERMISSION;
			case 7:
				return DEVICE_STATUS.DEVICE_VOLUME_WRONG;
			case 50:
				return DEVICE_STATUS.DEVICE_OTHER_ERR;
			case 51:
				return DEVICE_STATUS.DEVICE_CAPTURE_IN_USE;
			case 52:
				return DEVICE_STATUS.DEVICE_PLAY_IN_USE;
			case 53:
				return DEVICE_STATUS.DEVICE_CAPTURE_CPUUSAGE_EXCEEDED;
			case 54:
				return DEVICE_STATUS.DEVICE_PLAY_CPUUSAGE_EXCEEDED;
			case 55:
				return DEVICE_STATUS.DEVICE_PLUG_IN;
			case 56:
				return DEVICE_STATUS.DEVICE_PLUG_OUT;
			default:
				return DEVICE_STATUS.DEVICE_UNPERMISSION;
			}
		}

		public int getValue(){
			return nValue;
		}
		@Override
		public String toString(){
			return String.valueOf(this.nValue);
		}
	}
	
	/**
	 * Receive states use 1 to 3 and the send limit uses 11; 4 to 10 are unused.
	 */
	public enum PACKET_STATUS {
		PACKET_RX_OK(1),
		PACKET_RX_TIMEOUT(2),
		PACKET_RX_FIRST(3),
		PACKET_TX_LIMIT(11);
		private int nValue;

		private PACKET_STATUS(int nValue){
			this.nValue = nValue;
		}

		/**
		 * Unknown ints, such as 4 or 10, decode to PACKET_RX_TIMEOUT, so they look like a real 2.
		 */
		public static PACKET_STATUS compareValue(int nValue){
			switch(nValue){
			case 1:
				return PACKET_STATUS.PACKET_RX_OK;
			case 2:
				return PACKET_STATUS.PACKET_RX_TIMEOUT;
			case 3:
				return PACKET_STATUS.PACKET_RX_FIRST;
			case 11:
				return PACKET_STATUS.PACKET_TX_LIMIT;
			default:
				return PACKET_STATUS.PACKET_RX_TIMEOUT;
			}
		}

		public int getValue(){
			return nValue;
		}
		@Override
		public String toString(){
			return String.valueOf(this.nValue);
		}
	}
	
	
	/**
	 * Load-task errors form three blocks: 0 to -12 for general steps, -101 to -107 and -120 to
	 * -122 for HTTP reply and data receiving, and -50000 on its own. There is no compareValue, so
	 * match a raw int against getValue of each constant.
	 */
	public enum LOADTASK_ERROR_CODE {
		LOADTASK_OK(0),
		LOADTASK_OTHER(-1),
		LOADTASK_PARSEHOST(-2),
		LOADTASK_SENDQUERY(-3),
		LOADTASK_SERVER_DENY(-4),
		LOADTASK_SOCKET_INIT(-5),
		LOADTASK_FILE_READ(-6),
		LOADTASK_RECVREPLY(-7),
		LOADTASK_FILE_WRITE(-8),
		LOADTASK_UPLOAD_AUDIO(-9),
		LOADTASK_UPLOAD_AUDIO_SEND(-10),
		LOADTASK_RECVDATA(-11),
		LOADTASK_PARSE_AUDIO_URL(-12),
		
		LOADTASK_HTTP_CONNECT(-101),
		LOADTASK_HTTP_SEND(-102),
		LOADTASK_HTTP_URL(-103),
		LOADTASK_HTTP_REPLY_RECV_FAIL(-104),
		LOADTASK_HTTP_REPLY_RECV_ZERO(-105),
		LOADTASK_HTTP_REPLY_RECV_NEG(-106),
		LOADTASK_HTTP_PARSE_REPLY(-107),
		LOADTASK_HTTP_DATA_RECV_FAIL(-120),
		LOADTASK_HTTP_DATA_RECV_ZERO(-121),
		LOADTASK_HTTP_DATA_RECV_NEG(-122),
	
		LOADTASK_HTTP_REPLYCODE(-50000);
	   	
		private int nValue;

		private LOADTASK_ERROR_CODE(int nValue){
			this.nValue = nValue;
		}

		public int getValue(){
			return nValue;
		}
		@Override
		public String toString(){
			return String.valueOf(this.nValue);
		}
	}
	
	
	/**
	 * All values are negative: -1, then -20 to -57 with gaps at -25, -37 to -39 and -42 to -49. -1
	 * is also VOICE_API_RES.API_RES_FUN_INVALID, so compare a mix state only with this enum's
	 * constants.
	 */
	public enum MIX_STATE {
		STATE_OTHERERROR(-1),
		STATE_NONE(-20),
		STATE_MIXING(-21),
		STATE_HOOK_TARGETPROCESS_NONE(-22),
		STATE_AUDIOENGINEMIX_FAILED(-23),
		STATE_AUDIOENGINEREMIX_FAILED(-24),
		STATE_SMSERVER_INITFAILED(-26),
		STATE_SMSERVER_SHAREFAILED(-27),
		STATE_SOUNDCAPDLL_NOTEXISTS(-28),
		STATE_SMCLIENT_INITFAILING(-29),
		STATE_MUSICSAMPLERATE_WRONG(-30),
		STATE_MUSICBYTESPERSAMPLE_CANTPROCESS(-31),
		STATE_MUSICCHANNEL_TOMUCH(-32),
		STATE_MUSICFORMAT_ERROR(-33),
		STATE_SOUNDMEMORY_FAILED(-34),
		STATE_OPENPROCESS_NO_PRIVILEGE(-35),
		STATE_CREATEREMOTETHREAD_FAILED(-36),
		STATE_AVRTDLL_NOTEXISTS(-40),
		STATE_ASAPIDLL_NOTEXISTS(-41),
		STATE_DIRECTSOUNDAPIADDRESS_UNKOWN(-50),
		STATE_COREAUDIOAPIADDRESS_UNKOWN(-51),
		STATE_OPENALAPIADDRESS_UNKOWN(-52),
		STATE_CATCH_START_FAILED(-53),
		STATE_NO_RENDER_DEVICE(-54),
		STATE_DEVICE_IN_USE(-55),
		STATE_CATCH_BREAK(-56),
		STATE_NO_CAPTURE_DEVICE(-57);
		private int nValue;

		private MIX_STATE(int nValue){
			this.nValue = nValue;
		}

		public int getValue(){
			return nValue;
		}
		@Override
		public String toString(){
			return String.valueOf(this.nValue);
		}
	}
	
	/**
	 * Mutable holder with public fields. The constructor copies its arguments as given without
	 * checks, so mode and checkCode may be null and any field can be changed after construction.
	 */
	public static class AudioFileState {
		public AUDIO_FILE_MODE mode;
		public int aid;
		public int loop;
		public int timePos;
		public String checkCode;
		public AudioFileState(AUDIO_FILE_MODE mode , int aid , int loop , int timePos , String checkCode){
			this.mode = mode;
			this.aid = aid;
			this.loop = loop;
			this.timePos = timePos;
			this.checkCode = checkCode;
		}
	}

	/**
	 * 播放文件模式
	 */
	public enum AUDIO_FILE_MODE {	
	    /**
	     * Uses value() instead of getValue() and does not override toString, so printing gives the
	     * name, e.g. "AUDIO_SOUND" rather than 3. There is no lookup from int.
	     */
	    AUDIO_AMBIENT(0),		    //环音播放
	    AUDIO_PLAYBACK(1),		    //手机模式
	    AUDIO_BACKGROUND(2),	    //背景播放
	    AUDIO_SOUND(3);             // 音效播放
	    
	    private int mValue;
		private AUDIO_FILE_MODE(int nValue){
			this.mValue = nValue;
		}
		public int value(){
			return mValue;
		}
	};
	
	/**
	 * Also uses value() and keeps the default toString, so printing shows the constant name,
	 * unlike most enums in this file.
	 */
	public enum VOICE_RECORD_STATUS{
		VOICE_PLAY_END(1),                  //语音留言播放结束
		VOICE_RECORD_END(2),                //语音录制结束
		VOICE_SAVE_SUCCESS(3),              //语音保存成功
		VOICE_SAVE_FAIL(4);                 //语音保存失败
		private int mValue;
		private VOICE_RECORD_STATUS(int nValue){
			this.mValue = nValue;
		}
		/**
		 * Unknown ints, such as 0 or 5, decode to VOICE_PLAY_END, the same constant as a real 1.
		 */
		public static VOICE_RECORD_STATUS compareValue(int nValue){
			switch(nValue){
			case 1:
				return VOICE_RECORD_STATUS.VOICE_PLAY_END;
			case 2:
				return VOICE_RECORD_STATUS.VOICE_RECORD_END;
			case 3:
				return VOICE_RECORD_STATUS.VOICE_SAVE_SUCCESS;
			case 4:
				return VOICE_RECORD_STATUS.VOICE_SAVE_FAIL;
			default:
				return VOICE_RECORD_STATUS.VOICE_PLAY_END;
			}
		}
		public int value(){
			return mValue;
		}
	}

	/**
	 * These fields are not final, so they are not compile-time constants: they cannot be switch
	 * case labels and any code can reassign them. Several repeat VOICE_API_RES numbers (0, -1 to
	 * -5, -100 to -103, -150, -151, -170, -180), while -120, -160, -161, -162 and -56 have no
	 * VOICE_API_RES constant.
	 */
	public static int API_RES_FUN_INVALID = -1;
	public static int API_RES_OK = 0;
	public static int API_RES_OTHER_ERR = -2;
	public static int API_RES_PARAM_INVALID = -3;
	public static int API_RES_PARAM_TAG_UNWORKED = -4;
	public static int API_RES_CALLBACK_TYPE_INVALID = -5;
	public static int API_RES_INIT_SENDER_FAIL = -100;		 //初始化发送器失败
	public static int API_RES_INIT_RECEIVER_FAIL = -101;		 //初始化接收器失败
	public static int API_RES_INIT_CAPTURE_FAIL = -102;		 //采集设备初始化失败
	public static int API_RES_INIT_PLAY_FAIL = -103;			 //播放设备初始化失败
	public static int API_RES_STATUS_NEED_START = -120;		 //语音通信（会话）需要开启
	public static int API_RES_STATUS_NEED_PAUSE = -121;		 //语音通信（会话）需要暂停
	public static int API_RES_PLAY_WAV_FAIL = -150;			 //播放wav失败
	public static int API_RES_PLAY_WAV_NONE = -151;			 //播放wav文件为空
	public static int API_RES_PLAY_DYA_FAIL = -160;			 //加载播放电子语音类失败
	public static int API_RES_PLAY_DYA_NONE = -161;			 //播放电子语音文件为空
	public static int API_RES_PLAY_DAY_PARSE_ERR = -162;	 //电子语音本地ID无效
	public static int API_RES_INIT_DGW_FAIL = -170;			 //打开通信网关器失败
	public static int API_RES_UPDATE_DGW_FAIL = -180;		 //更新通信网关器失败
	
	//自定义的返回码
	public static int API_RES_FINISHED_TASK_REMAIN = -56;    //录音结束但仍有相关的录音任务未完成
	
	/**
	 * Parameter tag numbers form runs 10 to 25, 90 to 92 and 100 to 111, with 9999 and 10000 set
	 * apart. Number 10 is also MODE_MP3_16_48 and API_UPLOAD_RID_AUTH, so compare a tag only with
	 * other tags.
	 */
	public static int API_PARAM_CONTROL = 9999;			//总控制
	public static int API_PARAM_TEST_SWITCH_BITRATE = 10000;	//切换音质
	public static int API_PARAM_USER = 10 ;					//频道用户
	public static int API_PARAM_SWITHC_SPEEKER = 11 ;			//扬声器与耳机间切换
	public static int API_PARAM_MIC_DEV_VOLUME = 12 ;			//Mic音量
	public static int API_PARAM_PLAYER_DEV_VOLUME = 13 ;		//扬声器音量
	public static int API_PARAM_INPUT_DEV_NUM = 14 ;			//输入设备数目
	public static int API_PARAM_OUTPUT_DEV_NUM = 15 ;			//输出设备数目
	public static int API_PARAM_MIC_BOOST = 16 ;				//增益
	public static int API_PARAM_MIC_BOOST_MAX = 17 ;			//最大增益
	public static int API_PARAM_SET_OTHER_VOLUME = 18 ;       //设置其他音频应用的音量
	public static int API_PARAM_RECOVER_OTHER_VOLUME= 19 ;   //恢复其他音频应用的音量
	public static int API_PARAM_INPUT_DEV_MUTE = 20 ;           //启用/禁用输入设备
	public static int API_PARAM_OUTPUT_DEV_MUTE = 21 ;          //启用/禁用输出设备
	public static int API_PARAM_INPUT_DEV_DESC = 22 ;         //获取输入设备描述
	public static int API_PARAM_OUTPUT_DEV_DESC = 23 ;        //获取输出设备描述
	public static int API_PARAM_AUDIO_DEVICE = 24 ;                //获取设备状态
	public static int API_PARAM_FIX_VOLUME = 25 ;               //固定音量和手机模式
	public static int API_PARAM_ENGINE_CONFIG = 90;            //引擎配置
	public static int API_PARAM_CHATMODE = 91;                 //引擎语音聊天模式
	public static int API_PARAM_CALLKIT_CONFIG = 92;           //通信引擎采集播放配置
	public static int API_PARAM_BUILD_VERSION = 100 ;          //获取build编译版本号信息
	public static int API_PARAM_VOICE_CHANGE_MODE = 101;          //变声模式
	public static int API_PARAM_OPEN_FEC = 102;           //接收端是否支持前向纠错功能
	public static int API_PARAM_PLAY_TIMESTAMP = 103;           //获取对端时间戳
	public static int API_PARAM_USER_PLAY_DELAY = 104;           //获取对端播放延时信息
	public static int API_PARAM_CODEC_RESET = 105;           //重置引擎编码器和解码器
	public static int API_PARAM_AUDIOPKT_STATE = 106;           //语音连接状态
	public static int API_PARAM_HEARTBEAT_STATE = 107;           //心跳包状态
	public static int API_PARAM_REVERB_MIX_RATION = 108;  //设置耳机mic混响比例
	public static int API_PARAM_ENABLE_FEED_BACK = 109;  //反馈测试接口
	public static int API_PARAM_RECORDCALL_MODE = 110;  //语音通话中录制文件的模式
	public static int API_PARAM_ENABLE_VOICE_RECORD = 111;  //启用/禁用语音通讯时录音

	//以下为音质类型
	public static int MODE_MP3_16_48 = 10;              //16k MP3,48kbps
	/**
	 * Codec mode names read codec, sample rate in kHz, then bitrate in kbps, e.g. MODE_G7221_32_48
	 * = 24 is 32k sampling at 48kbps. MODE_AMR_8_8_D differs from 7 only by silence detection.
	 * Families sit in separate ranges: AMR 7 to 8, MP3 10, G7221 20 to 24, OPUS 30 to 38.
	 */
	public static int MODE_AMR_8_8 = 7;                 //8k AMR
	public static int MODE_AMR_8_8_D = 8;               //8k AMR,带静音检测
	public static int MODE_G7221_16_24 = 20;            //16k 24kbps
	public static int MODE_G7221_16_32 = 21;            //16k 32kbps
	public static int MODE_G7221_32_24 = 22;            //32k 24kbps
	public static int MODE_G7221_32_32 = 23;            //32k 32kbps
	public static int MODE_G7221_32_48 = 24;            //32K 48kbps

	/**
	 * The OPUS modes ascend by sample rate, then bitrate, with three bitrates per rate: 16k gives
	 * 16/24/32, 24k gives 24/32/48, 48k gives 32/48/64, so 30 is the lowest and 38 the highest.
	 */
	public static int MODE_OPUS_16_16 = 30;            //16K 16kbps
	public static int MODE_OPUS_16_24 = 31;            //16K 24kbps
	public static int MODE_OPUS_16_32 = 32;            //16K 32kbps
	public static int MODE_OPUS_24_24 = 33;            //24K 24kbps
	public static int MODE_OPUS_24_32 = 34;            //24K 32kbps
	public static int MODE_OPUS_24_48 = 35;            //24K 48kbps
	public static int MODE_OPUS_48_32 = 36;            //48K 32kbps
	public static int MODE_OPUS_48_48 = 37;            //48K 48kbps
	public static int MODE_OPUS_48_64 = 38;            //48K 64kbps
	
	/**
	 * Upload ids run 10 to 15 and reuse numbers of the API_PARAM tags, e.g. 12 is also
	 * API_PARAM_MIC_DEV_VOLUME, so keep the two groups apart when matching ints.
	 */
	public static int API_UPLOAD_RID_AUTH = 10;
	public static int API_UPLOAD_RID_ECHO = 11;
	public static int API_UPLOAD_RID_EXTRA = 12;
	public static int API_UPLOAD_RID_SCORE = 13;                 //上传评分
	public static int API_UPLOAD_RID_SDKCONTROL = 14; 
	public static int API_UPLOAD_RID_ABNOR = 15;             //异常日志
}

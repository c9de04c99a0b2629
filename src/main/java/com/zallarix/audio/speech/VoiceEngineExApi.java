package com.zallarix.audio.speech;

import android.content.Context;

import com.zallarix.audio.manager.VoiceEngineImpl;
import com.zallarix.http.VoiceEngineHttpTask;

/**
 * 类描述：提供语音相关操作的接口
 */
public interface VoiceEngineExApi {

	/**
	 * @param callback
	 *            java回调接口
	 * @param cfg
	 *            引擎的全局配置
	 * @return 引擎初始化的状态码
	 */
	public int InitEx(VoiceEngineImpl.VoiceEngineExCallback callback, VoiceEngineConfigEx cfg);

	/**
	 * 开启语音通用回调
	 *
	 * @param context
	 *            Android环境的上下文
	 */
	public void Bound(Context context);

	/**
	 * 关闭语音的通用回调
	 */
	public void Unbound();

	/**
	 * 反初始化引擎，释放资源
	 */
	public int ReleaseEx();

	/**
	 * 特定的语音文件上传
	 *
	 * @param nAppType
	 *            注册app的时候的身份验证id
	 * @param srcPath
	 *            语音文件完整路径
	 * @param ownerId
	 *            语音文件的拥有者ID
	 * @param authToken
	 *            上传文件的校验信息
	 * @param url
	 *            上传文件的地址
	 * @return 上传的状态码
	 */
	public int UploadAudio(int nAppType, String srcPath, int ownerId, String authToken, String url);

	/**
	 * 特定语音文件下载
	 *
	 * @param nAppType
	 *            注册app的时候的身份验证id
	 * @param audioId
	 *            下载语音文件的ID
	 * @param savePath
	 *            下载语音后保存语音文件的完整路径
	 * @return 语音下载的状态码
	 */
	public int DownloadAudio(int nAppType, int audioId, String savePath);

	/**
	 * 开启录音
	 *
	 * @param recordMode
	 *            录音模式
	 * @param audioPId
	 *            语音产品ID
	 * @return 录音开启的状态吗
	 */
	public int RecordAudio(int recordMode, int audioPId);

	/**
	 * 当前录音状态
	 *
	 * @return 返回的录制状态的码 0：空闲，1：当前是录音中
	 */
	public int IsAudioRecording();

	/**
	 * 停止录音
	 */
	public int StopRecordAudio(StringBuilder outputPath);

	/**
	 * 播放录音文件
	 *
	 * @param filePath
	 *            文件完整路径
	 * @param playId
	 *            播放语音文件的ID
	 * @param fileHash
	 *            语音文件的校验信息
	 * @return 播放录音文件的错误码
	 */
	public int PlayAudio(String filePath, int playId, String fileHash);

	/**
	 * 播放语音文件
	 *
	 * @param filePath
	 *            文件完整路径
	 * @param playId
	 *            播放语音文件的ID
	 * @return 播放语音文件的错误码
	 */
	public int PlayAudioFromFile(String filePath, int playId);

	/**
	 * 停止播放
	 *
	 * @param filePath
	 *            停止播放的语音文件的完整路径
	 * @return 停止播放的错误码
	 */
	public int StopPlayAudio(String filePath);

	/**
	 * 设定播放的语音文件的偏移
	 *
	 * @param filePath
	 *            语音文件的完整路径
	 * @param startMs
	 *            从头开始计算的偏移量
	 * @return 设定语音文件播放的错误码
	 */
	public int SetAudioPlayPos(String filePath, int startMs);

	/**
	 * 语音文件偏移获取
	 *
	 * @param filePath
	 *            语音文件的完整路径
	 * @return 语音文件的位移
	 */
	public int GetAudioPlayPos(String filePath);

	/**
	 * 语音录制的音量
	 *
	 * @param vol
	 *            录音音量
	 * @return 返回码
	 */
	public int AdjustAudioRecordVol(float vol);

	/**
	 * 语音解码的音量
	 * @param vol
	 *            解码音量
	 * @return 返回码
	 */
	public int AdjustAudioPlayVol(float vol);

	/**
	 * 语音录制音量的获取
	 *
	 * @return 录音的音量
	 */
	public float RecordAudioVolume(int cmd);

	/**
	 * 语音解码音量的获取
	 *
	 * @param filePath 语音文件的完整路径
	 * @return 语音解码的音量
	 */
	public float PlayAudioVolume(String filePath, int cmd);

	/**
	 * 暂停播放/继续播放
	 *
	 * @param audioPath
	 *            语音文件路径
	 * @param bPause
	 *            bPause为true时停放；false时为继续播放
	 * @return 播放的状态码
	 */
	public int PausePlayAudio(String audioPath, boolean bPause);

	/**
	 * 语言文件播放状态
	 * @param audioPath 语音文件路径
	 * @return 播放的状态码
	 */
	public int IsAudioPlaying(String audioPath);

	/**
	 * 开启录音模式
	 * @return 开启的语音状态码
	 */
	public int RecordAndPlay();

	/**
	 * 关闭自动录音模式
	 * @return 录音状态码
	 */
	public int StopRecordPlay();

	/**
	 * 当前录音状态
	 * @return 当前的语音状态
	 */
	public int IsAudioRecordAndPlaying();

	/**
	 * 语音轨道的设置
	 * @param trackId
	 *            轨道ID
	 * @param nLoop
	 *            循环次数
	 * @param nVolume
	 *            音量
	 * @param filePath
	 *            语音文件的完整路径
	 * @return 语音轨道的状态码
	 */
	public int SetAudioMix(int trackId, int nLoop, int nVolume, String filePath);

	/**
	 * 状态轨的语音状态
	 * @param trackId 轨道ID
	 * @return 语音状态码
	 */
	public int GetAudioMixState(int trackId);

	/**
	 * 语音解码/编码的文件格式转换
	 *
	 * @param srcPath
	 *            原始语音文件路径
	 * @param srcFlag
	 *            原始语音文件类型
	 * @param destPath
	 *            目标语音文件路径
	 * @param destFlag
	 *            目标语音文件类型
	 * @param compLevel
	 *            压缩水平
	 * @param callback
	 *            转换回调
	 * @return 语音文件格式转换的状态码
	 */
	public int ConvertDyaFormat(String srcPath, int srcFlag, String destPath, int destFlag, int compLevel, VoiceEngineImpl.VoiceEngineExCallback callback);

	/**
	 * 设置语音引擎运行参数
	 *
	 * @param nameds
	 *            参数名称
	 * @param values
	 *            参数值
	 * @return 语音引擎运行参数的状态码
	 */
	public int SetCtrlParam(int nameds, String values);

	/**
	 * 语音时长的获取
	 * @param filePath 语音文件路径
	 * @return 语音时长
	 */
	public int AudioDuration(String filePath);

	/**
	 * 获取语音引擎的运行参数
	 *
	 * @param nameds
	 *            参数名称
	 * @return 语音引擎的运行参数
	 */
	public String GetCtrlParam(int nameds, String strValue);

	/**
	 * 轮询下载任务的结果
	 */
	public VoiceEngineHttpTask.HttpTaskResult PollLoadTask();


}

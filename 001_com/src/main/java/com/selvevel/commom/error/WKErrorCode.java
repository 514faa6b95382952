package com.selvevel.commom.error;

/**
 * @说明 错误码定义
 */
public class WKErrorCode {

	public interface WKServerErrorCode {
		
		/**
		 * @说明 json解析出错
		 */
		public static final String JSON_ANALYSIS_ERROR = "-400";

		/**
		 * @说明 消息太长
		 */
		public static final String LARGE_MESSAGE = "201";
		/**
		 * @说明 消息不完整或格式不对
		 */
		public static final String BAD_CONTENT = "202";
		/**
		 * @说明 消息类型错误
		 */
		public static final String BAD_MESSAGE_TYPE = "203";
		/**
		 * @说明 发送太过于频繁
		 */
		public static final String SEND_MESSAGE_TOO_OFTEN = "204";
		/**
		 * @说明 时间未同步
		 */
		public static final String TIMESTAMP_EXPIRE = "-997";
		/**
		 * @说明 用户不存在
		 */
		public static final String USER_NOT_EXIST = "102";
		/**
		 * @说明 没有获取到用户信息
		 */
		public static final String NO_USER_INFO = "103";
		/**
		 * @说明 yid 错误
		 */
		public static final String BAD_YID = "52";
		/**
		 * @说明 参数错误
		 */
		public static final String BAD_PARAMETERS = "55";
		/**
		 * @说明 null 参数
		 */
		public static final String NULL_CONTENT = "53";
		/**
		 * @说明 null host_yid 参数
		 */
		public static final String NULL_HOST_YID = "54";
		/**
		 * @说明 不是 host
		 */
		public static final String NOT_A_HOST = "5009";
		/**
		 * @说明 创建host出错
		 */
		public static final String CREATE_HOST_ERROR = "301";

		

	}

	public interface WKClientErrorCode {
		
		/**
		 * @说明 json解析出错
		 */
		public static final String JSON_ANALYSIS_ERROR = "-400";

		/**
		 * @说明 未绑定用户信息
		 */
		public static final String NO_BIND_USER = "-100";
		/**
		 * @说明 未在直播间内
		 */
		public static final String NOT_IN_ROOM = "-200";
		/**
		 * @说明 无法连接到服务器
		 */
		public static final String CAN_NOT_CONNECT_TO_SERVER = "-300";


	}
	
}

/*
 * Constants naming the feedback event id, its key and its values, with no logic.
 */
package com.obdevo.tv.umeng;

/**
 * 在线反馈 事件定义
 */
public class FeedbackDef {

	public static final String ID = "feedback";

	public static final String KEY_FEEDBACK_APP = "feedback_app";
	public enum App{

		/* 不需要（无用内容） */
		Unnecessary,
		/* 太少 */
		TooLittle
	}	
}

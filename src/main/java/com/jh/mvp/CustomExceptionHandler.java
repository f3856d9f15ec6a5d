/*
 * Installs one process-wide handler for uncaught exceptions that logs each stack frame and then
 * kills the process. getInst lazily creates the single instance with double-checked locking. init
 * must be called to register it as the default handler, and it remembers whichever handler was
 * installed before.
 */
package com.jh.mvp;

import android.content.Context;

import com.jh.mvp.common.utils.LogUtils;

/**
 * 自定义的异常拦截类。
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	private Context context;
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;
	
	private static CustomExceptionHandler instance;
	
	public static CustomExceptionHandler getInst(){
		if(instance == null){
			synchronized (CustomExceptionHandler.class) {
				if(instance == null){
					instance = new CustomExceptionHandler();
				}
			}
		}
		return instance;
	}
	
	private CustomExceptionHandler() {}
	
	public void init(Context context) {
		context = this.context;
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The logging and the kill happen only when init captured a previous default handler;
		// otherwise the exception passes with no action.
		if(defaultExceptionHandler != null) {
			StackTraceElement[] stackTrace = ex.getStackTrace();
			for(StackTraceElement stack : stackTrace){
				//输出错误详情
				LogUtils.getInst().logE("zhu:UnhandleException", stack.toString());
			}
			reBoot();
		}
	}
	
	private void reBoot() {
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }
	
}

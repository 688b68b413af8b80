/*
 * Keeps a static map from each sound's JSON description to the H5Sound built from it and passes
 * calls on to the entries. addH5Sound creates and stores a sound once per distinct JSON string;
 * play asks the sounds in turn until one owns the name, while pause, resume, stop, mute and unmute
 * go to all of them. init and release free every sound and empty the map.
 */
package com.obtavan.gamesdk.h5;

import android.content.Context;

import com.obtavan.gamesdk.util.LogDebugger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class H5SoundManager {
	static final String TAG = "H5SoundManager";
	private static  Map poolH5Sound = null;

	public static void init(){
		if(poolH5Sound == null){
			poolH5Sound = new HashMap();
		}
		// init leaves an empty map, releasing any sounds added earlier.
		release();
	}


	public static void addH5Sound(Context aContext, String strInfo){
		LogDebugger.info(TAG, "add "+strInfo);
		if(poolH5Sound == null){
			poolH5Sound = new HashMap();
		}
	   // The whole JSON string is the key, so an identical string adds nothing, while the same
	   // file described with different text is loaded again; a sound whose creation fails is not
	   // stored and is tried again on the next identical call.
	   if(poolH5Sound.isEmpty() || !poolH5Sound.containsKey(strInfo)){
		   H5Sound tmpSound = new H5Sound();
		   if(tmpSound.CreateH5Sound(aContext, strInfo)){
			   poolH5Sound.put(strInfo, tmpSound);
		   }

	   }
	}

	public static boolean play(String strName){
		LogDebugger.info(TAG, "play "+strName);
		if(poolH5Sound == null || poolH5Sound.size()<= 0){
			return false;
		}
		Iterator iter = poolH5Sound.values().iterator();
		H5Sound tmpSound;
		boolean isFind = false;
		// HashMap order is unspecified, so when two sounds answer to the same name, which one
		// plays is not fixed.
		while (iter.hasNext()) {
			tmpSound = (H5Sound) iter.next();
			//按顺序，符合就马上退出返回，否则遍历到最后
			isFind = tmpSound.play(strName);
		    if(isFind){
		    	return isFind;
		    }
		}
		return false;
	}

	public static void pause(){
		LogDebugger.info(TAG, "pause");
		if(poolH5Sound == null || poolH5Sound.size()<= 0){
			return;
		}
		try {
			Iterator iter = poolH5Sound.values().iterator();
			H5Sound tmpSound ;
			while (iter.hasNext()) {
				tmpSound = (H5Sound) iter.next();
				//暂停
				tmpSound.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//静音
	public static void  mute(){
		LogDebugger.info(TAG, "mute");
		if(poolH5Sound == null || poolH5Sound.size()<= 0){
			return;
		}
		try {
			Iterator iter = poolH5Sound.values().iterator();
			H5Sound tmpSound ;
			while (iter.hasNext()) {
				tmpSound = (H5Sound) iter.next();
				//静音
				tmpSound.mute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	//取消静音
	public static void  unmute(){
		LogDebugger.info(TAG, "unmute");
		if(poolH5Sound == null || poolH5Sound.size()<= 0){
			return;
		}
		try {
			Iterator iter = poolH5Sound.values().iterator();
			H5Sound tmpSound ;
			while (iter.hasNext()) {
				tmpSound = (H5Sound) iter.next();
				//取消静音
				tmpSound.unmute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void  resume(){
		LogDebugger.info(TAG, "resume");
		if(poolH5Sound == null || poolH5Sound.size()<= 0){
			return;
		}
		try {
			Iterator iter = poolH5Sound.values().iterator();
			H5Sound tmpSound ;
			while (iter.hasNext()) {
				tmpSound = (H5Sound) iter.next();
				//继续
				tmpSound.resume();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止
	 */
	public static void  stop(){
		LogDebugger.info(TAG, "stop");
		if(poolH5Sound == null || poolH5Sound.size()<= 0){
			return;
		}
		try {
			Iterator iter = poolH5Sound.values().iterator();
			H5Sound tmpSound ;
			while (iter.hasNext()) {
				tmpSound = (H5Sound) iter.next();
				//停止
				tmpSound.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void release(){
		LogDebugger.info(TAG, "release");
		if(poolH5Sound == null){
			poolH5Sound = new HashMap();
		}
		if(poolH5Sound.size()>0){
			Iterator iter = poolH5Sound.values().iterator();
			H5Sound tmpSound ;
			while (iter.hasNext()) {
				tmpSound = (H5Sound) iter.next();
				// Each sound is released before the map is cleared, since after clearing nothing
				// here refers to its players.
				tmpSound.release();
			}
			poolH5Sound.clear();
		}
	}
}

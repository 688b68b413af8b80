/*
 * Loads one audio asset described by a JSON string and plays it either through a MediaPlayer or,
 * when a sprite map is given, as named byte slices in a SoundPool. CreateH5Sound must run first:
 * it picks the file, reads autoplay, loop and volume, and sets up one of the two players. play,
 * mute and unmute work with whichever player exists, while pause, resume and stop touch only the
 * MediaPlayer. release frees both players and empties the sprite map.
 */
package com.obtavan.gamesdk.h5;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.obtavan.gamesdk.h5.soundfile.CheapSoundFile;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * h5游戏声音播放
 *
 */
public class H5Sound {
	final String TAG = "H5Sound";
	private String fileName = "";
	private String mediaName;
	private MediaPlayer mMediaPlayer;
	boolean autoplay = false;
	boolean loop = false;
	float volume = 1f;
	private SoundPool pool;
	private Map poolMap;
	private Context mContext;
	final String matcherStr = "(.*?).(ogg|mp3|mp4)$";
	/**
	 * Expects JSON with a urls array and optional autoplay, loop, volume and sprite keys; returns
	 * false on null input, an empty or unmatched urls list, or any exception while parsing or
	 * opening the asset, and in that case releases a MediaPlayer it has already created.
	 */
	public boolean CreateH5Sound(Context aContext, String strInfo){
		if(StringUtils.isNull(strInfo) || aContext == null){
			ToastUtil.showToast(aContext, "H5Sound  json ==null");
			return false;
		}
		mContext = aContext;
		AssetManager tmpAsset = aContext.getResources().getAssets();

		try {
			JSONObject jsonobject = new  JSONObject(strInfo);
			String strVal = getJsonValue(jsonobject,"urls");
			LogDebugger.info(TAG, "urls "+strVal);
			JSONArray tmpArray = new JSONArray(strVal);
			Pattern regex = Pattern.compile(matcherStr);
			if(tmpArray.length()> 0){
				// Only the first url that ends in ogg, mp3 or mp4 with at least one character
				// before it is used; later entries are ignored.
				for (int i = 0,isize = tmpArray.length(); i < isize; i++) {
					String url = tmpArray.getString(i);
					LogDebugger.info(TAG, "url "+url);
					Matcher matcher = regex.matcher(url);
			        if(matcher.matches()){
			           fileName = url;
			           // The play name is the text after the first "/" (or from the start when there
			           // is none) up to the last ".", so "sound/bgm.mp3" and "bgm.mp3" give "bgm".
			           // play() compares against it exactly.
			           int idx = fileName.indexOf("/");
			           int index = fileName.lastIndexOf(".");
			           mediaName = fileName.substring(idx+1, index);//去掉后缀名
			           break;
			        }
				}

			}else{
				ToastUtil.showToast(aContext, "H5Sound  urls ==null");
				return false;
			}
			if(StringUtils.isNull(fileName)){
				ToastUtil.showToast(aContext, "can't find "+strVal+" file!");
				return false;
			}

			LogDebugger.info(TAG, "fileName "+fileName);
			String strAutoplay = getJsonValue(jsonobject,"autoplay");
			String strLoop = getJsonValue(jsonobject,"loop");
			String strVolume = getJsonValue(jsonobject,"volume");
			// Missing keys come back from getJsonValue as an empty string and are passed to the
			// converters with the defaults false, false and 1.
			autoplay = StringUtils.str2Boolean(strAutoplay, false);
			loop = StringUtils.str2Boolean(strLoop, false);
			volume = StringUtils.str2Float(strVolume, 1f);
			LogDebugger.info(TAG, "autoplay "+autoplay+" loop "+loop+" volume "+volume);
			// The descriptor can cover a larger file than the asset, so every read below starts at
			// getStartOffset.
			AssetFileDescriptor afd = tmpAsset.openFd(fileName+"");
			String strSprite = getJsonValue(jsonobject,"sprite");
			// A sprite value longer than five characters selects the SoundPool path; shorter
			// values, such as an empty object, fall back to MediaPlayer.
			if(!StringUtils.isNull(strSprite) && strSprite.length() > 5){
				//sprite：每段按字节区间加载到SoundPool
            	CheapSoundFile file = CheapSoundFile.create(afd, fileName);
            	// Sample rate and samples per frame turn millisecond times into frame numbers, and
            	// the parsed file maps frame numbers to byte offsets.
            	int sampleRate = file.getSampleRate();
            	int samplesPerFrame = file.getSamplesPerFrame();
				JSONObject tmpObj = new  JSONObject(strSprite);
				int size = tmpObj.length();
				LogDebugger.info(TAG, "size "+size);
				poolMap = new HashMap();
				 // The pool may play as many streams at once as there are sprite entries.
				 pool = new SoundPool(size, AudioManager.STREAM_MUSIC, 0);
				LogDebugger.info(TAG, "afd.getStartOffset()"+afd.getStartOffset()+" afd.getLength() "+afd.getLength());
				 Iterator iterator = tmpObj.keys();
				    while (iterator.hasNext()) {
				        String key = iterator.next().toString();
				        String value =  tmpObj.get(key).toString();
				        LogDebugger.info(TAG, "sprite name "+key+" value "+value);
				        JSONArray tmpArry = new JSONArray(value);
				        // Each sprite is [start, length] in milliseconds; a value that fails to
				        // convert gets the default -1 and the entry is skipped, while an array
				        // with fewer than two items throws and makes the whole call return false.
				        long start = StringUtils.str2Long(tmpArry.getString(0), -1);
				        long end = StringUtils.str2Long(tmpArry.getString(1), -1);
				        LogDebugger.info(TAG, "sprite start "+start+" end "+end);
				        if(start > -1 && end > -1){
				        	// Example at 44100 Hz with 1152 samples per frame: start 1000 and
				        	// length 500 give frames 38 and 57, and both are mapped to byte
				        	// offsets so that load reads only that slice.
				        	int startFrame = secondsToFrames(start*0.001, sampleRate, samplesPerFrame);
				        	int endFrame = secondsToFrames((start+end)*0.001, sampleRate, samplesPerFrame);
				        	int startByte = file.getSeekableFrameOffset(startFrame);
				        	int endByte = file.getSeekableFrameOffset(endFrame);
							LogDebugger.info(TAG, "startFrame "+startFrame+" endFrame "+(endFrame)+" startByte "+startByte+" endByte "+endByte);
				        	// The map keeps the sound id from load under the sprite name that play
				        	// is later called with.
				        	poolMap.put(key, pool.load(afd.getFileDescriptor(), afd.getStartOffset()+startByte, endByte-startByte, 1));
				        }
				    }
				    // Autoplay and loop are not applied to sprites; each play starts one stream
				    // that does not loop.
				    return true;
			}else{
				mMediaPlayer = new MediaPlayer();
				// Only the asset's own range inside the descriptor is handed to the player.
				mMediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
			  	// prepare blocks until the data is ready, so a later start can play at once.
			  	mMediaPlayer.prepare();
			  	mMediaPlayer.setLooping(loop);
			  	if(autoplay){
			  		mMediaPlayer.start();
			  	}
			  	return true;
			}

		}
		catch (Exception ex) {
			LogDebugger.info(TAG, "init Exception "+ex.toString());
			ex.printStackTrace();
			if(mMediaPlayer != null){
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			return false;
		}

	}

	/**
	 * 根据assets路径获取文件输入流
	 * @param assetsPath  例如“xxx/xxx.mp3”
	 * @return
	 */
	public FileInputStream getAssetsFile(String assetsPath){
		// Returns null before CreateH5Sound has stored a context, for an empty path, or when the
		// asset cannot be opened as a descriptor.
		if(mContext == null || StringUtils.isNull(assetsPath)){
			return null;
		}
		try {
			return mContext.getResources().getAssets().openFd(assetsPath).createInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A missing key yields an empty string instead of an exception, which callers treat as absent.
	 */
	private String getJsonValue(JSONObject inJsonData, String inKey){
		if(inJsonData == null || inKey == null ){
			return "";}
		try {
			return inJsonData.getString(inKey);
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Returns true only when this instance owns the name: the MediaPlayer path needs an exact
	 * match with mediaName and the SoundPool path needs a sprite entry; H5SoundManager uses a
	 * false result to try the next sound.
	 */
	public boolean play(String strName){
		if(mMediaPlayer != null){
			if(StringUtils.isNull(mediaName) || !mediaName.equals(strName)){
				return false;
			}
			try {
				mMediaPlayer.start();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		}else{
			if(pool != null){
				try {
					// A missing name maps to -1, and ids of zero or below count as not found, so
					// play returns false for them.
					int index = poolMap.get(strName)==null?-1:(Integer)poolMap.get(strName);
					if(index <= 0){
						return false;
					}
					// Both channels use the current volume field, with priority 0, no loop and
					// normal rate, so mute and unmute affect sprites only from their next play.
					pool.play(index,volume,volume,0,0,1);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return false;
	}


    /**
       * Calculates the number of frames required to specify {@code seconds}, given that
       * there are {@code sampleRate} samples per second with {@code samplesPerFrame} samples in each frame.
       * @param seconds
       * @param sampleRate
       * @param samplesPerFrame
       * @return number of frames
       */
      public int secondsToFrames(double seconds, int sampleRate, int samplesPerFrame) {
          // Adding 0.5 before truncation rounds non-negative input to the nearest frame, e.g. 0.6
          // s at 44100 Hz with 1152 samples per frame is 22.97 and gives 23.
          return (int) (1.0 * seconds * sampleRate / samplesPerFrame + 0.5);
      }

      /**
       * The shared volume field is also read by later sprite plays, while the MediaPlayer is
       * changed at once.
       */
      public void mute(){
      	volume = 0.0f;
      	if(mMediaPlayer != null){
      		mMediaPlayer.setVolume(volume, volume);
      	}
      }
      /**
       * Restores full volume 1, not the volume read from the JSON.
       */
      public void unmute(){
      	volume = 1f;
      	if(mMediaPlayer != null){
      		mMediaPlayer.setVolume(volume, volume);
      	}
      }

      public void pause(){
    	  if(mMediaPlayer != null){
    		  try {
    			  mMediaPlayer.pause();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
      	}
      }

      public void resume(){
    	  if(mMediaPlayer != null){
    		  try {
    			  mMediaPlayer.start();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
      	}
      }

      /**
       * The player is prepared again after stopping, so a later play or resume starts from the
       * beginning.
       */
      public void stop(){
    	  if(mMediaPlayer != null){
    		  try {
    			  mMediaPlayer.stop();
    			  // A stopped player starts again only after a new prepare.
    			  mMediaPlayer.prepare();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
      	}
      }

      /**
       * Afterwards play returns false until CreateH5Sound sets up a player again.
       */
      public void release(){
    	  if(mMediaPlayer != null){
    		  try {
    			  mMediaPlayer.stop();
    			  mMediaPlayer.release();
    			  mMediaPlayer = null;
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
      	}
    	  if(pool != null){
    		  try {
    			pool.release();
   			  	pool = null;
   		} catch (Exception e) {
   			e.printStackTrace();
   		}
    	  }
    	  if(poolMap != null){
    		  try {
					  poolMap.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
    	  }
      }
}

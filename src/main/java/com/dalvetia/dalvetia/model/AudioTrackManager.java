/*
 * Plays two tone sequences through one Android AudioTrack. init has Generator turn a lead-in byte
 * array and a main byte array into 16-bit samples, copies each into its own array and starts the
 * track, and playPre and play then write those arrays. stop releases the track, and after that the
 * play methods do nothing until init runs again.
 */
package com.dalvetia.dalvetia.model;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioTrackManager {
	// 音频采样率
	public static final int RATE = 44100;
	// 左声道
	public static final int LEFT = 1;
	// 右声道
	public static final int RIGHT = 2;
	// 双声道
	public static final int DOUBLE = 3;
	/**
	 * setVolume divides by this, so a volume from 0 to 100 becomes a gain from 0.0 to 1.0; a
	 * volume of 50 gives 0.5.
	 */
	public static final float MAXVOLUME = 100.0f;
	// 实例对象
	private static AudioTrackManager instance;
	private short[] preSoundArray;
	private short[] soundArray;
	// 音轨通道
	int channel;
	// 音轨
	AudioTrack audioTrack;

	float volume;

	// 私有的构造函数
	private AudioTrackManager() {
	}

	public static synchronized AudioTrackManager getInstance() {
		if (instance == null) {
			instance = new AudioTrackManager();
		}
		return instance;
	}

	/**
	 * 初始化，创建AudioTrack
	 */
	public void init(byte[] preData, byte[] oData) {
		int bufsize = AudioTrack.getMinBufferSize(RATE,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);

		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, RATE,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufsize, AudioTrack.MODE_STREAM);
		
		Generator generator = Generator.getInstance();
		generator.init(preData);
		// Copy these samples before the second Generator.init call, because that call clears the
		// same list.
		int size = generator.getData().size();
		preSoundArray = new short[size];
		for (int i = 0; i < size; i++) {
			preSoundArray[i] = (Short) generator.getData().get(i);
		}
		
		generator.init(oData);
		size = generator.getData().size();
		soundArray = new short[size];
		for (int i = 0; i < size; i++) {
			soundArray[i] = (Short) generator.getData().get(i);
		}
		
		if (audioTrack != null) {
			audioTrack.play();
		}
	}

	/**
	 * 播放前导声音
	 */
	public void playPre() {
		if (audioTrack != null) {
			audioTrack.write(preSoundArray, 0, preSoundArray.length);
		}
	}

	/**
	 * 播放声音
	 */
	public void play() {
		if (audioTrack != null) {
			audioTrack.write(soundArray, 0, soundArray.length);
		}
	}

	/**
	 * 停止播放
	 */
	public void stop() {
		if (audioTrack != null) {
			audioTrack.stop();// 停止播放
			audioTrack.release();// 释放底层资源。
			audioTrack = null;
		}
	}

	/**
	 * 按音轨的声道设置音量
	 * @param f 音量
	 */
	public void setVolume(float f) {
		this.volume = f;
		if (audioTrack != null) {
			// With no channel set, the track's own channel configuration is used, and any value
			// other than LEFT, RIGHT or DOUBLE leaves the gain unchanged.
			if (channel == 0) channel = audioTrack.getChannelConfiguration();
			switch (channel) {
			case LEFT:
				audioTrack.setStereoVolume(f / MAXVOLUME,
						(float) 0.0);
				break;
			case RIGHT:
				audioTrack.setStereoVolume((float) 0.0,
						f / MAXVOLUME);
				break;
			case DOUBLE:
				audioTrack.setStereoVolume(f / MAXVOLUME,
						f / MAXVOLUME);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 设置声道
	 */
	public void setChannel(int channel){
		this.channel = channel;
		// volume starts at 0, so calling this before any setVolume applies zero gain to the
		// selected side or sides.
		setVolume(volume);
	}

}

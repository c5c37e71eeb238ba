/*
 * Plays a beep through a SoundPool whenever a broadcast with ACTION arrives. start loads the alarm
 * sound and registers the receiver, the static play sends the broadcast from any context, and stop
 * unregisters the receiver. start must run before play has any effect and before stop.
 */
package com.solvonor.xinkaishi.smartband.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;

import com.solvonor.xinkaishi.R;

public class SoundPoolServer implements Handler.Callback {

	public static final String ACTION = SoundPoolServer.class.getName();

	private SoundPool soundPool;

	private Context context;

	private Handler handler;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION.equals(action)) {
				// Plays the loaded beep once, at full volume on both channels, with no loop and at
				// normal rate.
				soundPool.play(soundBeepId, 1.0f, 1.0f, 0, 0, 1.0f);
			}
		}
	};

	private int soundBeepId;

	public SoundPoolServer(Context context) {
		this.context = context;
		handler = new Handler(this);

		// Up to 10 streams at once on the notification audio stream; the third argument is the
		// sample-rate converter quality.
		soundPool = new SoundPool(10, AudioManager.STREAM_NOTIFICATION, 5);
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	public void start() {

		soundBeepId = soundPool.load(context, R.raw.alarm1, 1);
		IntentFilter filter = new IntentFilter(ACTION);
		context.registerReceiver(receiver, filter);
	}

	public synchronized static void play(Context context) {
		Intent intent = new Intent(ACTION);
		context.sendBroadcast(intent);
	}

	public void stop() {
		context.unregisterReceiver(receiver);
	}
}

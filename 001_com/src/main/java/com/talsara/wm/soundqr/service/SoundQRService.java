/*
 * Runs an Android background service that records audio, feeds the PCM samples into a shared
 * circular buffer and lets an extractor thread decode IDs from it. Commands arrive as the
 * "commend" int extra in onStartCommand: START_EXTRACT creates a StepPauseExtractThread, which
 * owns its own recorder and extractor thread, and STOP_EXTRACT or FINISH stops and joins that
 * thread. Samples reach the buffer through waveListener.writePCM. Decoded IDs come back through
 * sqrCallback, are posted to resultHandler on the main looper, stored in SoundQRServiceState and
 * broadcast inside the app's package. The service state lives in the static SoundQRServiceState,
 * so the receivers can answer status requests without binding to the service.
 */
package com.talsara.wm.soundqr.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.talsara.audio.soundqr.lib.SoundQR;
import com.talsara.gatekeeper.R;
import com.talsara.wm.soundqr.lib.MASQRCallback;
import com.talsara.wm.soundqr.lib.MASQRException;
import com.talsara.wm.soundqr.lib.RealTimeExtractorT;

import app.config.AppConfig;
import app.device.AppLogger;
import app.device.NotificationHelper;
import app.device.PackageUtils;

import com.talsara.wm.audio.recorder.WaveListener;
import com.talsara.wm.audio.recorder.WaveRecorder;

import com.talsara.buffer.SyncronizedCircularBuffer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SoundQRService extends Service {
	private static final String TAG = SoundQRService.class.getSimpleName();

	public static final boolean VIEW_APP_RESULT = true;
	public static final boolean NOTIFY_NOT_RENEW = false;
	public static final boolean SKP_BATTERY = false;
	public static final boolean SKP_BATTERY_LOG = false;
	public static final int DEFAULT_CHANNEL_NUM = 1;
	public static final int BITS_PER_SAMPLE = 16;
	public static final int CID_SIZE = 16;
	public static final int SEQ_SIZE = 12;
	/**
	 * Set by startExtract and stopExtract; the command path in onStartCommand keeps its state in
	 * SoundQRServiceState instead.
	 */
	public static int currentStatus = SoundQRServiceState.STATE_READY;

	/**
	 * "hh" is a 12-hour clock with no AM/PM marker, so result times logged by resultHandler repeat
	 * twice a day.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
	/** Status Notification ID */
	private static final int NOTIFY_STATUS_ID = 12345;
	/** Notification Manager */
	private NotificationManager notifyMgr = null;
	private String preSQRId = "SampleVendor";

	private int extractCount = 0;
	private Context ctx;

	/**
	 * These statics serve the startExtract path and are shared by every instance of the service;
	 * StepPauseExtractThread declares fields of the same names that shadow them.
	 */
	private static WaveRecorder recorder = null;
	private static SoundQR sqrExtractor = null;
	private static RealTimeExtractorT extractThread = null;
	private static SyncronizedCircularBuffer syncBuffer = null;
	/**
	 * Holds the worker started by a START_EXTRACT command; STOP_EXTRACT, FINISH and onDestroy stop
	 * it, join it and clear it.
	 */
	private static StepPauseExtractThread speThread = null;
	public static boolean bIsRecording = false;
	public static boolean bIsRun = false;

	/**
	 * Created in onCreate, acquired when extraction starts, and released on stop, finish or
	 * destroy; every release is guarded by isHeld, because releasing a lock that is not held
	 * throws.
	 */
	private PowerManager.WakeLock wakeLock;

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ctx = this;

		try {

			// targetSdkVersion 26 이상, 버전 26 이상일 경우에만 서비스 동작 에러를 발생합니다.
			int nTargetSDKVersion = PackageUtils.getTargetSdkVersion(this, getPackageName());
			// Foreground mode is used only when both the app's target SDK and the device are at O
			// or later, matching the startForegroundService condition in SvcCtrlReceiver.
			if((nTargetSDKVersion >= Build.VERSION_CODES.O) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
				NotificationHelper.init(this);
				startForeground(1, NotificationHelper.buildNotification(this,
						getResources().getString(AppConfig.getStoreName()), getResources().getString(R.string.policy_noti_msg_comment), AppConfig.getSmallNotiIcon()));
			}
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ON_AFTER_RELEASE resets the user-activity timer when the lock is released, so the screen
		// stays on a little longer after extraction stops.
		wakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), "TAG");
	}

	/** Status Notification */
	private void showStatusNotification() {
	}

	/** Status Notification */
	private void hideStatusNotification() {
		notifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private File genFileName() {
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HHmmss");
		// The pattern gives names of the form wm_test, then the date, a literal T and six time
		// digits, then .wav.
		File f = new File("/sdcard/wm_test" + simpleDate.format(new Date()) + ".wav");
		return f;
	}

	/**
	 * The buffer is built first so that the recorder and the extractor share it, and the extractor
	 * starts before the recorder so that samples are consumed from the start. A MASQRException
	 * supplies its own status code, any other exception gets a fixed code, and the finally block
	 * broadcasts the result either way.
	 */
	public void startExtract() {
		try {
			initBuffer();
			initRecorder();
			initExtractThread();
			startExtractThread();
			startRecorder();

			currentStatus = SoundQRServiceState.START_EXTRACT;

		} catch (MASQRException e) {
			currentStatus = e.getErrorCode();
		} catch (Exception e) {
			currentStatus = 0x80048000;
		} finally {
			broadcastSvcStatus(currentStatus);
		}
	}

	/**
	 * The recorder is stopped and joined before its reference is dropped. It is cleared only if it
	 * was still recording. The extractor is signalled with setProcess(false) and then joined.
	 */
	private void uninitRecorder() {
		if (recorder != null) {
			if (recorder.isRecording()) {
				recorder.stopRecording();
				try {
					recorder.join();
				} catch (Exception e) {
					AppLogger.logException(TAG, e);
				}
				recorder = null;
			}
		}

		if (extractThread != null) {
			extractThread.setProcess(false);
			try {
				extractThread.join();
			} catch (Exception e) {
				AppLogger.logException(TAG, e);
			}
			extractThread = null;
		}
	}

	private void uninitSQRExtractor() {
		if (sqrExtractor != null) {
			sqrExtractor.uninit();
			sqrExtractor = null;
		}
	}

	/**
	 * The recorder is torn down first so that no new PCM arrives, and the SoundQR extractor after
	 * it.
	 */
	public void stopExtract() {
		uninitRecorder();
		Log.i("MA_SQR", "uninitRecorder");

		uninitSQRExtractor();
		Log.i("MA_SQR", "uninitSQRExtractor");

		currentStatus = SoundQRServiceState.STOP_EXTRACT;
		Log.i("MA_SQR", "broadcastSvcStatus");

	}

	private void initBuffer() throws Exception {
		syncBuffer = new SyncronizedCircularBuffer(220500);
	}

	private void initRecorder() throws MASQRException {
		recorder = new WaveRecorder(waveListener);
		if (!recorder.isRecorderAvailable()) {
			// This code reaches startExtract's catch and becomes currentStatus.
			throw new MASQRException(0x80048001);
		}
	}

	private void initExtractThread()  {
		try {
			extractThread = new RealTimeExtractorT(sqrCallback);
			extractThread.setSyncBuffer(syncBuffer);
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/**
	 * A SoundQR instance is created only when none exists. Otherwise retCode stays 0 and the call
	 * succeeds. A nonzero init result is cast to int and thrown after uninitSQRExtractor clears
	 * the instance, so the next call creates a fresh one.
	 */
	private void initSQRExtractor() throws MASQRException {
		try {
			long retCode = 0L;
			if (sqrExtractor == null) {
				sqrExtractor = new SoundQR();
				retCode = sqrExtractor.initExtracter();
			}

			if (0L != retCode) {
				throw new MASQRException((int) retCode);
			}
		} catch (MASQRException e) {
			uninitSQRExtractor();
			throw e;
		}
	}

	private void startExtractThread() {
		extractThread.start();
	}

	private void startRecorder() {
		recorder.start();
	}

	private void broadcastSvcStatus(int svcStatus) {
		Log.e(TAG, "broadcastSvcStatus=["+svcStatus+"]");
		Intent intent = new Intent("com.talsara.soundqr.service.app.SVC_STATUS");
		intent.putExtra("SVC_STATUS", svcStatus);
		// setPackage limits delivery to receivers inside this app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/** Extract Result Notifucation */
	private void updateExtractNotifucation(byte[] dataBuf) {

		// Decoded with the platform default charset. At least 8 characters are needed: for
		// "12345678" the order id is "1234" and the date-time is "5678".
		String tmpSQR_ID = new String(dataBuf);
		String szMsg = "";
		String szOrderId = "";
		String szDateTime = "";

		if (tmpSQR_ID.length() < 8) {
			Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd : " + tmpSQR_ID);
			return;
		}

		szOrderId = tmpSQR_ID.substring(0, 4);
		szDateTime = tmpSQR_ID.substring(4, 8);

		Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd : " + extractCount + ". \ufffd\ubf31\ufffd\ufffd\u0223=[" + szOrderId + "], \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0223=[" + szDateTime + "]");

		szMsg = extractCount + ". \ufffd\ubf31\ufffd\ufffd\u0223=[" + szOrderId + "], \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0223=[" + szDateTime + "]";
		Toast.makeText(this, szMsg, 1000).show();

	}

	public void updateNotification(Context context, int id, String content, String descr) {
	}

	private void updateStatusNotifucation() {
	}

	private void updateRecordStateNotifucation(String msg) {
	}

	/** Wave Listener */
	private final WaveListener waveListener = new WaveListener() {

		@Override
		public void onException(Throwable t) {
			// Called on the recorder thread. The message is passed to the main looper with close
			// set to "true", so msgHandler takes its stop branch.
			Message m = msgHandler.obtainMessage();
			m.getData().putString("msg", t.getMessage());
			m.getData().putString("close", "true");
			msgHandler.sendMessage(m);
		}

		@Override
		public void onRecordingStart() {
			Log.i(TAG, "Start recording");
		}

		@Override
		public void onRecordingStop() {
			Log.i(TAG, "Stop recording");
		}

		@Override
		public void writePCM(short[] buffer, int size, int sampleRate) {
			try {
				// Runs on the recorder thread and stores the samples, with their sample rate, in
				// the buffer that the extractor thread reads. Exceptions are logged and the
				// listener returns normally.
				syncBuffer.store(buffer, sampleRate);
			} catch (Exception e) {
				AppLogger.logException(TAG, e);
			}
		}

	};

	/** Handles messages from the recorder listener */
	private final Handler msgHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			// Messages from waveListener.onException always carry close="true" and never "stop",
			// so they reach the last branch.
			if ("true".equals(msg.getData().getString("stop"))) {
				notify();
			} else if (!"true".equals(msg.getData().getString("close"))) {
				DialogInterface.OnClickListener alertDlgLsn = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				};

			} else {
				// A recorder error ends the extraction as a stop command does.
				onStartCommand(new Intent().putExtra("commend", SoundQRServiceState.STOP_EXTRACT), 0, 0);
			}
		}
	};

	/**
	 * Call Back Handler
	 */
	private MASQRCallback sqrCallback = new MASQRCallback() {
		@Override
		public void onException(Throwable t) {
		}

		@Override
		public void onExtraction(byte[] dataBuf) {
			// Runs on the extractor thread. The count increases here and is never reset for the
			// life of this service instance, and each result is handed to the main thread along
			// with the raw bytes.
			Message m = resultHandler.obtainMessage();
			extractCount++;

			Log.d(TAG, "Extract Count=[" + extractCount + "]");
			m.getData().putInt("count", extractCount);
			m.getData().putByteArray("dataBuf", dataBuf);
			resultHandler.sendMessage(m);
		}
	};

	/** Records each extracted ID and broadcasts it */
	private final Handler resultHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The three lists are appended together on the main thread, so entries at the same
			// index describe the same extraction. Each list keeps only the newest ten.
			SoundQRServiceState.addSQRCount(msg.getData().getInt("count"));
			SoundQRServiceState.addSQRTime(sdf.format(new Date(System.currentTimeMillis())).toString());
			SoundQRServiceState.addSQRId(new String(msg.getData().getByteArray("dataBuf")));

			byte[] sqrIDbyte = msg.getData().getByteArray("dataBuf");

			broadcastSQRID(sqrIDbyte);
		}
	};

	/** Handles recording state changes */
	private final Handler recordStateHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Receives "Recording" or "Not Recording" from StepPauseExtractThread.
			updateRecordStateNotifucation(msg.getData().getString("state"));
		}
	};

	private void broadcastSQRID(byte[] data) {
		Intent intent = new Intent();
		intent.setAction("com.talsara.soundqr.service.app.SOUNDQR_ID");
		intent.putExtra("SOUNDQR_ID", data);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * Worker for one extraction session. It starts a recorder and an extractor over the given
	 * buffer once, polls until stopThread is called, and then stops both. Its own recorder and
	 * extractThread fields shadow the outer statics, so stopExtract does not touch them.
	 */
	public class StepPauseExtractThread extends Thread {

		private static final long DEF_RECORD_TIME = 2000;
		private static final long DEF_PAUSE_TIME = 5000;

		private SyncronizedCircularBuffer syncBuffer;
		private WaveListener waveListener;
		private MASQRCallback sqrCallback;
		private WaveRecorder recorder = null;
		private RealTimeExtractorT extractThread = null;
		private Handler recordStateHandler = null;
		private Context ctx = null;

		/**
		 * Volatile so that a stopThread call from the main thread is seen by the polling loop in
		 * run.
		 */
		private volatile boolean process = false;

		public StepPauseExtractThread(SyncronizedCircularBuffer syncBuffer, WaveListener waveListener, MASQRCallback sqrCallback) {
			this.syncBuffer = syncBuffer;
			this.waveListener = waveListener;
			this.sqrCallback = sqrCallback;
		}

		/**
		 * The recorder is checked before the buffer is touched. The buffer is recycled before any
		 * new samples arrive, and the extractor is started before the recorder. The extractor is
		 * created only if none is running. Both threads are daemons, so they do not keep the
		 * process alive.
		 */
		private void process() throws Exception {
			recorder = new WaveRecorder(waveListener);
			recorder.setDaemon(true);
			if (!recorder.isRecorderAvailable()) {
				throw new MASQRException(0x80048001);
			}

			if (syncBuffer == null) {
				throw new Exception("syncBuffer is null.");
			}
			syncBuffer.recycle();

			if (extractThread == null) {
				extractThread = new RealTimeExtractorT(sqrCallback);
				extractThread.setDaemon(true);
				extractThread.setSyncBuffer(syncBuffer);
				extractThread.start();
			}

			recorder.start();

			if (recordStateHandler != null) {
				Message msg = recordStateHandler.obtainMessage();
				msg.getData().putString("state", "Recording");
				recordStateHandler.sendMessage(msg);
			}
		}

		/**
		 * Unlike uninitRecorder, the extractor is signalled but not joined. Fields that are
		 * already null are skipped, so a second call does nothing more.
		 */
		private void processStop() {

			if (recorder != null) {
				if (recorder.isRecording()) {
					recorder.stopRecording();
					try {
						recorder.join();
					} catch (Exception e) {
						AppLogger.logException(TAG, e);
					}
					recorder = null;
				}
			}

			if (extractThread != null) {
				extractThread.setProcess(false);
				extractThread = null;
			}
		}

		/**
		 * Stops only the recorder and reports "Not Recording" to the state handler.
		 */
		private void recordStop() {

			if (recorder != null) {
				if (recorder.isRecording()) {
					recorder.stopRecording();
					try {
						recorder.join();
					} catch (Exception e) {
						AppLogger.logException(TAG, e);
					}
					recorder = null;

					if (recordStateHandler != null) {
						Message msg = recordStateHandler.obtainMessage();
						msg.getData().putString("state", "Not Recording");
						recordStateHandler.sendMessage(msg);
					}
				}
			}
		}

		@Override
		public void run() {
			super.run();
			long startTime = System.currentTimeMillis();
			long endTime = System.currentTimeMillis();
			long diffTime = endTime - startTime;
			process = true;

			startTime = System.currentTimeMillis();
			try {
				Log.e(TAG, "1");
				Log.e(TAG, "=================== TEST");

				process();

				// Polls every 500 ms, so a stop request can wait up to half a second before
				// processStop runs.
				while (process) {

					Thread.sleep(500);
				}

				processStop();
			} catch (Exception e) {
				AppLogger.logException(TAG, e);
			}
			Log.e(TAG, "Extract finish");
			// Also runs after the catch, so the recorder and the extractor are stopped when
			// process() throws.
			processStop();
		}

		public void stopThread() {
			process = false;
		}

		public void setContext(Context context) {
			ctx = context;
		}

		public void setRecordStateHandler(Handler recordStateHandler) {
			this.recordStateHandler = recordStateHandler;
		}
	}

	@Override
	public void onDestroy() {

		// The state is marked FINISH and the worker is stopped and joined before FINISH is
		// broadcast, and foreground mode ends last.
		hideStatusNotification();

		if ((wakeLock != null) && wakeLock.isHeld()) {
			wakeLock.release();
		}

		SoundQRServiceState.setSqrState(SoundQRServiceState.STATE_FINISH);

		if (speThread != null) {
			speThread.stopThread();
			try {
				speThread.join();
				speThread = null;
			} catch (Exception e) {
				AppLogger.logException(TAG, e);
			}
		}

		if ((wakeLock != null) && wakeLock.isHeld())
			wakeLock.release();

		broadcastSvcStatus(SoundQRServiceState.STATE_FINISH);
		stopExtract();


		// targetSdkVersion 26 이상, 버전 26 이상일 경우에만 서비스 동작 에러를 발생합니다.
		int nTargetSDKVersion = PackageUtils.getTargetSdkVersion(this, getPackageName());
		if((nTargetSDKVersion >= Build.VERSION_CODES.O) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
			stopForeground(true);
		}

		super.onDestroy();
	}

	public void finishService() {
		onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// The extra is "commend" as spelled by the senders in this package; -1 when it is absent
		// matches no branch.
		int command = intent.getIntExtra("commend", -1);
		Log.e(TAG, "SQRSvc command=[" + command + "], status=["
				+ SoundQRServiceState.getSqrStringState() + "]");

		// READY is accepted only from FINISH, and START_EXTRACT is ignored while already
		// extracting, so a second worker is never started over a running one. For example, command
		// 5 (STOP_EXTRACT) joins the worker, releases the lock and broadcasts READY.
		if ((command == SoundQRServiceState.STATE_READY) && (SoundQRServiceState.getSqrState() == SoundQRServiceState.STATE_FINISH)) {
			showStatusNotification();

			broadcastSvcStatus(SoundQRServiceState.STATE_READY);
			SoundQRServiceState.setSqrState(SoundQRServiceState.STATE_READY);
		} else if ((command == SoundQRServiceState.START_EXTRACT) && (SoundQRServiceState.getSqrState() != SoundQRServiceState.STATE_EXTRACT)) {

			try {
				// Each session gets a new buffer, stored in the static field shared with
				// waveListener.writePCM.
				syncBuffer = new SyncronizedCircularBuffer(220500);

				speThread = new StepPauseExtractThread(syncBuffer, waveListener, sqrCallback);
				speThread.setRecordStateHandler(recordStateHandler);
				speThread.setContext(ctx);
				speThread.start();

				wakeLock.acquire();
			} catch (Exception e) {
				AppLogger.logException(TAG, e);
			}

			SoundQRServiceState.setSqrState(SoundQRServiceState.STATE_EXTRACT);
			updateStatusNotifucation();
			broadcastSvcStatus(SoundQRServiceState.STATE_EXTRACT);
		} else if (command == SoundQRServiceState.STOP_EXTRACT) {

			if (speThread != null) {
				speThread.stopThread();
				try {
					speThread.join();
					speThread = null;
				} catch (Exception e) {
					AppLogger.logException(TAG, e);
				}
			}

			if ((wakeLock != null) && wakeLock.isHeld())
				wakeLock.release();

			SoundQRServiceState.setSqrState(SoundQRServiceState.STATE_READY);
			showStatusNotification();

			broadcastSvcStatus(SoundQRServiceState.STATE_READY);
		} else if (command == SoundQRServiceState.STATE_FINISH) {
			if (speThread != null) {
				speThread.stopThread();
				try {
					speThread.join();
					speThread = null;
				} catch (Exception e) {
					AppLogger.logException(TAG, e);
				}
			}

			if ((wakeLock != null) && wakeLock.isHeld())
				wakeLock.release();

			// onDestroy, run by the system after stopSelf, broadcasts FINISH and stops extraction.
			stopSelf();
		}

		// START_NOT_STICKY: the system does not recreate the service after killing it.
		return Service.START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "onUnbind");
		return super.onUnbind(intent);
	}

	public void setRecording(boolean is) {
		SoundQRService.bIsRecording = is;
	}

}

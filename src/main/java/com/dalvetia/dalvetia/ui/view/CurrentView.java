/*
 * Plots air readings received over UDP as a vertical timeline of points. A background thread
 * listens on port 7999, keeps only packets whose parsed MAC equals the device serial, and passes
 * the value to the main-thread Handler, which timestamps it and appends a point. A refresh timer
 * cycles three waiting-dot colors every 800 ms, and a check timer warns by Toast when no value has
 * arrived for 30 s. Points climb upward by elapsed seconds. When one rises above mTop, the view
 * grows by mAddHeight and every drawn y shifts down by it. The constructor starts all of this, so
 * stopUdpServer must be called to end it.
 */
package com.dalvetia.dalvetia.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.avos.avoscloud.LogUtil;
import com.dalvetia.api.CurrentPoint;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.ui.chart.ChartDateUtils;
import com.dalvetia.dalvetia.utility.SensorParser;
import com.dalvetia.dalvetia.utility.Utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CurrentView extends View {

	private static final int COLOR_WAIT = 0xffb8b8b8;
	private static final int COLOR_CURRENT = 0xff676767;
	private static final int COLOR_NEXT = 0xff939393;
	/**
	 * Indexed by mFirst, mSecond and mThird, each kept in 0..2.
	 */
	private static final int[] mWaitColors = { COLOR_CURRENT, COLOR_WAIT,
			COLOR_NEXT };
	/**
	 * A reading at or above this is flagged alert, which selects the alert background bitmap.
	 */
	private static final int ALERT_VALUE = 76;
	// 线的高度
	private float mLineHeight;
	private int mRadius;
	private int mLineWidth;

	private Bitmap mWaitingBmp;

	private int mWidth;
	private int mHeight;
	private int mBottom;

	private int mLineSpace;

	public List<CurrentPoint> mCurrentPoints;

	/**
	 * Pixels per second between readings: one sixth of the height per 10 seconds, e.g. height 1200
	 * gives 1200/6/10 = 20 px per second.
	 */
	public float mSpace;

	/**
	 * Total overflow above mTop; added to every y in onDraw so older points move down as the view
	 * grows.
	 */
	private int mAddHeight;

	/**
	 * Smallest y a point may take before the view grows, leaving room above it for the waiting
	 * bitmap and two line spaces.
	 */
	private int mTop;

	private float mTextSize;

	private Bitmap mAlertBmp;

	private Bitmap mNormalBmp;

	/**
	 * Volatile because stopUdpServer closes it from the main thread while the receive thread is
	 * blocked on it.
	 */
	private volatile DatagramSocket mDatagramSocket;

	private volatile boolean mStop;

	private String mDeviceSn;
	private static final int MSG_REFRESH = 2;

	private static final int MSG_CHECK = 3;
	private Timer mRefreshTimer;
	private TimerTask mRefreshTimerTask;
	private int mPointRadius;

	private Timer mCheckTimer;
	private TimerTask mCheckTimerTask;

	/**
	 * Stays 0 until the first value, which the timeout check also treats as a timeout.
	 */
	private long mLastValueTime;

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Sent by the receive thread with the reading boxed in obj.
			case 1:
				Object obj = msg.obj;
				mLastValueTime = System.currentTimeMillis();
				addPoint((Integer) obj);
				break;
			// Each index steps 0→1→2→0. Starting from (0,2,1) they go (1,0,2), (2,1,0), then
			// (0,2,1), so the three dots always show different colors.
			case MSG_REFRESH:
				mFirst++;
				mSecond++;
				mThird++;
				if (mFirst % 3 == 0) {
					mFirst = 0;
				}
				if (mSecond % 3 == 0) {
					mSecond = 0;
				}
				if (mThird % 3 == 0) {
					mThird = 0;
				}
				invalidate();
				break;
			case MSG_CHECK:
				// Fires both when nothing has ever arrived and when the last value is over 30 s
				// old.
				if (mLastValueTime == 0 || System.currentTimeMillis() - mLastValueTime > 30 * 1000) {
					Toast.makeText(getContext(), "数据获取超时，请确保手机和设备处于同一个网络", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	private int mFirst = 0;

	private int mSecond = 2;

	private int mThird = 1;

	public CurrentView(Context context, int headerHeight, String deviceSn) {
		super(context);
		mDeviceSn = deviceSn;
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// Screen height minus the header and a 50 dp margin.
		int height = context.getResources().getDisplayMetrics().heightPixels
				- headerHeight - Utils.convertDipOrPx(context, 50);

		BitmapDrawable bd = (BitmapDrawable) context.getResources()
				.getDrawable(R.drawable.bg_timevalue);
		mWaitingBmp = bd.getBitmap();

		BitmapDrawable bdalert = (BitmapDrawable) context.getResources()
				.getDrawable(R.drawable.bg_time_value_alert);
		mAlertBmp = bdalert.getBitmap();

		BitmapDrawable bdnormal = (BitmapDrawable) context.getResources()
				.getDrawable(R.drawable.bg_time_value_normal);
		mNormalBmp = bdnormal.getBitmap();

		mHeight = height;
		mSpace = (mHeight / 6f) / 10;
		mLineWidth = Utils.convertDipOrPx(context, 3);
		mRadius = Utils.convertDipOrPx(context, 12);
		mPointRadius = Utils.convertDipOrPx(context, 4);
		mTextSize = mRadius;
		mBottom = Utils.convertDipOrPx(context, 50);
		mLineSpace = Utils.convertDipOrPx(context, 50);
		// Depends on mWaitingBmp, so it must come after the bitmap is loaded.
		mTop = mLineSpace * 2 + mWaitingBmp.getHeight();

		mWidth = width;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth, mHeight);
		setLayoutParams(params);

		mCurrentPoints = new ArrayList<CurrentPoint>();
		// Before any reading, the line starts mBottom above the view's bottom edge.
		mLineHeight = mHeight - mBottom;

		mRefreshTimer = new Timer();
		mRefreshTimerTask = new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(MSG_REFRESH);
			}
		};

		// Posts to mHandler rather than invalidating here, because TimerTask runs off the main
		// thread.
		mRefreshTimer.schedule(mRefreshTimerTask, 0, 800);

		startUdpServer();
		checkUdpConnected();
	}

	private void checkUdpConnected() {
		mCheckTimer = new Timer();
		mCheckTimerTask = new TimerTask() {
			
			@Override
			public void run() {
				mHandler.sendEmptyMessage(MSG_CHECK);
			}
		};
		int deley = 30 * 1000;
		// First check comes after 30 s, then every 30 s.
		mCheckTimer.schedule(mCheckTimerTask, deley, deley);
	}

	public void stopUdpServer() {
		// Set first so the receive loop exits. Closing the socket below makes a blocked receive
		// throw, and the loop then sees the flag.
		mStop = true;
		if (mRefreshTimer != null) {
			mRefreshTimer.cancel();
		}
		if (mRefreshTimerTask != null) {
			mRefreshTimer.cancel();
		}
		if (mCheckTimer != null) {
			mCheckTimer.cancel();
		}
		if (mCheckTimerTask != null) {
			mCheckTimerTask.cancel();
		}
		// 接收用的socket不会处于连接状态，所以无论是否连接都要关闭，以结束阻塞的接收
		if (mDatagramSocket != null) {
			if (mDatagramSocket.isConnected()) {
				mDatagramSocket.disconnect();
			}
			mDatagramSocket.close();
		}

	}

	// 开启udp服务器
	private void startUdpServer() {

		Thread thread = new Thread(new Runnable() {

			public void run() {
				// Each pass binds port 7999, waits for one datagram and closes. After any exception
				// (such as the port being busy) the next pass starts a second later, until mStop is set.
				while (!mStop) {
					try {
						// A new socket is bound each pass. If binding fails, for example because
						// the port is busy, the catch waits a second before retrying.
						mDatagramSocket = new DatagramSocket(7999);
						// Rechecked after binding in case stop came while the socket was being
						// created.
						if (mStop) {
							break;
						}
						byte[] recvBuf = new byte[100];

						DatagramPacket recvPacket = new DatagramPacket(recvBuf,
								recvBuf.length);

						mDatagramSocket.receive(recvPacket);
						StringBuffer stringBuffer = new StringBuffer();
						// Encodes the whole 100-byte buffer, not just the received length, as two
						// hex digits per byte.
						for (byte bit : recvBuf) {
							// Masking gives 0..255: byte -1 becomes "ff", and byte 5 becomes "5",
							// which is then padded to "05".
							String str = Integer.toHexString(bit & 0xFF);
							if (str.length() < 2) {
								str = "0" + str;
							}
							stringBuffer.append(str);
						}
						String dataStr = stringBuffer.toString();

						if (!TextUtils.isEmpty(dataStr)) {
							String mac = SensorParser.getMacAddress(dataStr);
							LogUtil.log.e("dataStr", mac + "---" + dataStr);
							if (!TextUtils.isEmpty(mac)
									&& mac.equals(mDeviceSn)) {

								int value = SensorParser.getPmValue(dataStr);
								// A parsed value of -1 is not posted.
								if (value != -1) {
									// Handed to the Handler so that addPoint and invalidate run on
									// the main thread.
									Message msg = new Message();
									msg.what = 1;
									msg.obj = value;
									mHandler.sendMessage(msg);
								}
							}
						}
						// 每次循环都会重新创建socket，所以一次udp通信后要及时释放该udp服务器。
						mDatagramSocket.close();
					} catch (Exception e) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ie) {
						}
					} finally {
						// Runs on every path, including after a failed receive.
						if (mDatagramSocket != null) {
							mDatagramSocket.close();
						}
					}

				}

			}
		});
		thread.start();
	}

	/**
	 * The first point sits on the baseline mHeight - mBottom. Each later point goes above the
	 * previous one by whole elapsed seconds times mSpace. For example, 3.7 s truncates to 3, and
	 * at 20 px per second that is 60 px higher.
	 */
	private void addPoint(int value) {
		if (mCurrentPoints.isEmpty()) {
			CurrentPoint currentPoint = new CurrentPoint();
			currentPoint.y = mHeight - mBottom;
			currentPoint.alert = value >= ALERT_VALUE;
			currentPoint.value = String.valueOf(value);
			currentPoint.time = System.currentTimeMillis();

			mLineHeight = currentPoint.y - mLineSpace;

			mCurrentPoints.add(currentPoint);

		} else {
			CurrentPoint lastPoint = mCurrentPoints.get(mCurrentPoints.size()
					- 1);
			CurrentPoint currentPoint = new CurrentPoint();
			currentPoint.value = String.valueOf(value);
			currentPoint.alert = value >= ALERT_VALUE;
			currentPoint.time = System.currentTimeMillis();
			int t = (int) ((currentPoint.time - lastPoint.time) / 1000);

			int y = (int) (t * mSpace);
			currentPoint.y = lastPoint.y - y;
			// The layout height becomes mHeight plus the full overflow, not an increment.
			if (currentPoint.y < mTop) {
				mAddHeight = mTop - currentPoint.y;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth, mHeight
						+ mAddHeight);
				setLayoutParams(params);
			}

			// The line's top end follows the newest point, one mLineSpace above it.
			mLineHeight = currentPoint.y - mLineSpace;

			mCurrentPoints.add(currentPoint);
		}

		invalidate();
	};

	/**
	 * For each point it draws a circle on the center line, the time to its left and the value on a
	 * bitmap to its right. It then draws the line from mLineHeight down to the bottom, with the
	 * waiting bitmap and dots at its top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint pl = new Paint();
		pl.setAntiAlias(true);
		pl.setStrokeWidth(mLineWidth);

		if (!mCurrentPoints.isEmpty()) {
			for (CurrentPoint currentPoint : mCurrentPoints) {

				// 画一个点
				pl.setColor(0xff00a2e3);
				canvas.drawCircle(mWidth / 2, currentPoint.y + mAddHeight,
						mRadius, pl);

				pl.setTextSize(mTextSize);
				pl.setColor(0xff555555);
				String text = ChartDateUtils.formatHms(currentPoint.time);
				// Rough width estimate: character count times text size.
				float tw = text.length() * mTextSize;
				float y = currentPoint.y + mAddHeight + mTextSize / 4;
				canvas.drawText(text, mWidth / 2 - tw / 2 - mRadius * 2, y, pl);
				String value = currentPoint.value;
				if (TextUtils.isEmpty(value)) {
					continue;
				}
				// A point with an empty value still gets its circle and time, but no bitmap.
				Bitmap bmp = currentPoint.alert ? mAlertBmp : mNormalBmp;
				// 数值背景图
				canvas.drawBitmap(bmp, mWidth / 2 + tw / 2 - mRadius * 2,
						currentPoint.y + mAddHeight - bmp.getHeight(), pl);
				pl.setColor(0xffffffff);
				float vts = mTextSize * 1.8f;
				pl.setTextSize(vts);
				// Value text is estimated at half its size per character, and the unit is
				// estimated the same way below.
				float vtw = value.length() * vts / 2;
				String unit = "µg/m³";
				float uts = mTextSize;
				float utw = unit.length() * uts * 0.5f;
				int w = bmp.getWidth();
				// The value and unit are centered together inside the bitmap width w, and the unit
				// follows the value after a small gap.
				canvas.drawText(
						value,
						mWidth / 2 + tw / 2 - mRadius * 2 + (w - vtw - utw)
								/ 2,
						currentPoint.y + mAddHeight - bmp.getHeight() / 2 + 0.3f * vts + 0, pl);
				pl.setTextSize(uts);
				canvas.drawText(
						unit,
						mWidth / 2 + tw / 2 - mRadius * 2 + (w - vtw - utw)
								/ 2 + vtw + vts/4, currentPoint.y + mAddHeight - bmp.getHeight() / 2  + 0.35f * vts + 0, pl);
			}
		}

		pl.setColor(0xff00a2e3); // 线的颜色
		canvas.drawLine(mWidth / 2, mLineHeight + mAddHeight, mWidth / 2,
				mHeight + mAddHeight, pl);

		canvas.drawBitmap(mWaitingBmp, mWidth / 2 - mWaitingBmp.getWidth() / 2,
				mLineHeight - mWaitingBmp.getHeight() + mAddHeight, pl);

		drawWait(canvas, mLineHeight - mWaitingBmp.getHeight() / 2
				+ mAddHeight);

	}

	/**
	 * Three dots spaced four dot radii apart around the center, colored by the current rotation
	 * indices.
	 */
	private void drawWait(Canvas canvas, float y) {
		float spit = mPointRadius * 4;
		Paint pl = new Paint();
		pl.setAntiAlias(true);
		pl.setColor(mWaitColors[mFirst]);
		canvas.drawCircle(mWidth / 2 - spit, y, mPointRadius, pl);

		pl.setColor(mWaitColors[mSecond]);
		canvas.drawCircle(mWidth / 2, y, mPointRadius, pl);

		pl.setColor(mWaitColors[mThird]);
		canvas.drawCircle(mWidth / 2 + spit, y, mPointRadius, pl);
	}
}

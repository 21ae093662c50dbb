/*
 * Runs the main ultrasound screen. Frames reported by the ControllerListener reach ProbeCallback,
 * which turns each packet into an ExamRecord, keeps up to 100 of them in a buffer and draws the
 * newest through the GeneralViewer or EnhanceViewer singleton. probeTypeOf maps the probe spec to
 * mode 12, 13 or 14, and that mode picks the loin, back or pregnancy fragment and decides how the
 * measure and save-database buttons behave. probeMode, records, currentRecord, the static
 * selectedRecord and the static patient are shared by the click handlers, the callback and the
 * button-refresh methods. onCreate must run first, because it picks the tablet or phone layout,
 * registers the callback and builds the views that the other methods later use. Image, video and
 * CSV saves first ask for write permission and then resume through onRequestPermissionsResult.
 */
package com.mimero.smartvus3;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import ultrasound.imaging.ControllerListener;
import ultrasound.imaging.Device;
import ultrasound.imaging.ExamConfig;
import ultrasound.imaging.HeaderDevice;
import ultrasound.imaging.ImageFrame;
import ultrasound.imaging.ImagePipeline;
import ultrasound.imaging.Packet;
import ultrasound.imaging.ViewerHelper;

import com.mimero.smartvus3.fileuntil.MyFileActivity;
import com.us.ss.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends AppCompatActivity 
	implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	/**
	 * Set to the newest instance in onCreate and used as the context for Toasts and for the record
	 * list adapter.
	 */
	public static MainActivity mainActivity;
	/**
	 * Non-null while a stored record picked by the user is on screen. In that state video save and
	 * the seek bar are disabled, and the save buttons ask to delete instead of adding. A new live
	 * record or showRecord sets it back to null.
	 */
	public static ExamRecord selectedRecord;
	/**
	 * Inflated in initMainViews or initPatientViews and passed to every Viewer.switchViewer call,
	 * so the patient labels go with whichever viewer is active.
	 */
	public static View patientView;
	/**
	 * Holds the raw spec of the current probe profile, or an empty string after onProbeChanged
	 * receives null.
	 */
	public static String probeName;
	/**
	 * Patient details shared by all records. They are replaced by the result of PatientActivity or
	 * by a shown record's probe, and probeTypeOf resets their pregnancy state for SU and SF specs.
	 */
	static PigRecord patient = new PigRecord();
	/**
	 * When non-null, this is placed after the timestamp and an underscore in the names of saved
	 * images.
	 */
	private static String fileSuffix = null;
	/**
	 * Calibration length in millimetres, shown in the bais popup. It moves in 0.5 steps between 0
	 * and 10 and is divided by the pipeline sample spacing to give a trace scale; for example, 2.0
	 * mm over a spacing of 0.1 gives 20.
	 */
	private static float calibrationMm = 2.0f;
	public static int currentRotation = 15;

	ImageButton openCsvButton;
	PopupWindow savePopup;
	EditText saveNameEdit;
	VerticalTextView wifiLabel;
	PigListAdapter pigListAdapter;
	/**
	 * Position passed along with the record last shown through showRecordAt or
	 * showRecordWithIndex.
	 */
	protected int recordIndex;
	ProbeCallback probeCallback;
	ControllerListener controller;
	Timer playTimer;
	Timer clockTimer;
	TextView idLabel, genderLabel, batchLabel, weightLabel, farrowLabel;
	ProgressBar saveVideoProgressBar;
	TextView saveVideoCount;
	ImageView copyView;
	View measureView;
	PopupWindow measurePopup;
	View measureResultView;
	PopupWindow measureResultPopup;
	ListView measureListView;
	View pregCheckView;
	PopupWindow pregCheckPopup;
	EditText annoteEdit;
	public float screenWidth, screenHeight;
	View enhanceView;
	PopupWindow enhancePopup;
	LinearLayout imageArea;
	TextView versionText;
	LinearLayout focusLayout;
	ImageButton wifiButton;
	TextView focusLabel;
	ImageButton freezeButton;
	LinearLayout dynamicLayout;
	USButton gainMinusButton;
	TextView dynamicLabel;
	USButton gainAddButton;
	LinearLayout harmonicLayout;
	Button patientButton;
	TextView harmonicLabel;
	ImageButton settingButton;
	LinearLayout enhanceItemLayout;
	ImageButton rotateButton;
	TextView enhanceLabel;
	ImageButton saveImageButton;
	View baisView;
	ImageButton saveVideoButton;
	PopupWindow baisPopup;
	ImageButton measureButton;
	TextView baisLabel;
	SeekBar playSeekBar;
	Button pregnancyButton;
	ImageButton measureDataButton;
	Button barrenButton;
	ImageButton saveDatabaseButton;
	Button otherButton;
	LinearLayout enhanceLayout;
	View saveNameView;

	/**
	 * One of the values returned by probeTypeOf: 12 for SU, 14 for SF, 13 otherwise. It starts at
	 * 13, so the first fragment on a tablet is the pregnancy one.
	 */
	int probeMode = 13;

	/**
	 * Both flags are written only by ProbeCallback. connected follows onConnectionChanged, and
	 * motorActive follows the state given to onFreezeChanged and is cleared on disconnect.
	 */
	boolean connected = false;
	boolean motorActive = false;

	/**
	 * True from the start of saveVideo until VideoSaver.onVideoComplete. While it is true, new
	 * records and freeze changes are ignored, so the viewers stay on the frames being exported.
	 */
	boolean videoSaving = false;
	boolean pausedFlag = false;

	/**
	 * True when the current frame reports hasConfig, meaning the EnhanceViewer draws traces. The
	 * measure handlers use it to pick which viewer to redraw.
	 */
	boolean usingEnhanceViewer = false;
	/**
	 * True while playTimer is scheduled. Pausing and each new live record cancel the timer and
	 * clear this flag.
	 */
	boolean playing = false;
	/**
	 * Focus value read from the frame on the last record. A different value empties the record
	 * buffer.
	 */
	int lastFocus = 0;

	ExamRecord currentRecord = null;
	Viewer currentViewer = NullViewer.getInstance();

	/**
	 * Live record buffer, oldest first, holding at most 100 entries. It is cleared on a probe-mode
	 * change or a focus change.
	 */
	ArrayList<ExamRecord> records = new ArrayList<ExamRecord>();
	int playIndex = 0;

	/**
	 * Created during field initialisation with this activity as its context, before onCreate runs.
	 */
	ExamDatabase database = new ExamDatabase(this);

	/**
	 * Stored records loaded from the database for the measurement result list.
	 */
	ArrayList<ExamRecord> recordItems = new ArrayList<ExamRecord> ();

	/**
	 * Cycles through 15, 16 and 17 on the rotate button, standing for portrait, landscape and
	 * reverse landscape.
	 */
	private int rotationIndex = 15;

	/**
	 * Receives message 10006 from IdleTimeoutThread. It is also handed to both viewers through
	 * setHandler.
	 */
	@SuppressLint("HandlerLeak")
	Handler mainHandler = new MainActivityHandler(this);

	/**
	 * These three flags record which save action asked for write permission, so
	 * onRequestPermissionsResult can resume it. Each request sets one flag and clears the other
	 * two.
	 */
	private boolean pendingImage = false;
	private boolean pendingVideo = false;
	private boolean pendingSaveDb = false;

	protected IdleTimeoutThread idleTimeout = null;

	/**
	 * The three rotation fragments are created once and reused. Each is given the current record
	 * before it is shown.
	 */
	PortraitFragment portraitFragment = new PortraitFragment();
	LandscapeFragment landscapeFragment = new LandscapeFragment();
	ReverseLandscapeFragment reverseLandscapeFragment = new ReverseLandscapeFragment();

	/**
	 * Request code for the location permission request, checked first in
	 * onRequestPermissionsResult.
	 */
	final int permissionRequestCode = 111;

	// returns 12 for "SU" probes, 14 for "SF" probes, 13 otherwise
	public static int probeTypeOf(String spec)
	{
		// Because SF is tested before SU, a spec starting with either returns at once. Both
		// branches also set the shared patient's pregnancy state to -1 as a side effect, so every
		// caller that classifies such a spec resets it. A null spec throws NullPointerException.
		if (spec.startsWith("SF"))
		{
			patient.setPregState(-1);
			return 14;
		}
		else if(spec.startsWith("SU"))
		{
			patient.setPregState(-1);
			return 12;
		}else
		{
			return 13;
		}
	}

	/**
	 * Paints the view's background, or plain white when it has none, and then the view itself onto
	 * a new ARGB bitmap of the same size. A view that has not been laid out has width or height 0,
	 * and Bitmap.createBitmap throws for that.
	 */
	public static Bitmap captureView(View view)
	{
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Drawable drawable = view.getBackground();
		if (drawable != null)
		{
			drawable.draw(canvas);
		}else
		{
			canvas.drawColor(Color.WHITE);
		}
		view.draw(canvas);
		return bitmap;
	}

	void showRecord(int index)
	{
		// Showing a buffered record means leaving stored-record mode, so the selection is cleared
		// first.
		selectedRecord = null;
		currentRecord = records.get(index);
		int count = records.size();
		int oldProbeMode = probeMode;
		// The mode follows the record's probe type when the two differ.
		if (oldProbeMode != 12 && probeTypeOf(currentRecord.frame.examConfig.rawSpec) == 12)
		{
			// Because probeTypeOf returns only 12, 13 or 14, at most one branch fires, and only
			// when the record's type differs from the current mode.
			probeMode = 12;
		} else if (oldProbeMode != 14 && probeTypeOf(currentRecord.frame.examConfig.rawSpec) == 14)
		{
			probeMode = 14;
		} else if (oldProbeMode != 13 && probeTypeOf(currentRecord.frame.examConfig.rawSpec) == 13)
		{
			probeMode = 13;
		}
		// On a mode change, the fragment for the new mode takes over the display and the viewer
		// update below is skipped.
		if (probeMode != oldProbeMode)
		{
			showViewForMode(probeMode, currentRecord);
			return;
		}
		// Frames with a config are drawn by EnhanceViewer and the rest by GeneralViewer. The
		// chosen viewer receives the frame and the trace.
		if (currentRecord.frame.hasConfig())
		{
			Viewer.switchViewer(imageArea, EnhanceViewer.getInstance(), patientView);
			EnhanceViewer.getInstance().update(currentRecord.frame);
			EnhanceViewer.getInstance().showTrace(currentRecord.trace);
		} else
		{
			Viewer.switchViewer(imageArea, GeneralViewer.getInstance(), patientView);
			GeneralViewer.getInstance().update(currentRecord.frame);
			GeneralViewer.getInstance().showTrace(currentRecord.trace);
		}
		// The count is one-based. For example, index 0 in a buffer of 5 shows as 1 of 5.
		Viewer.getCurrent().setCount(index + 1, count);
		Viewer.getCurrent().applyMode(30000);
		// A record without a probe shows pregnancy state 0.
		Viewer.getCurrent().setPregnancyState(currentRecord.probe == null ? 0 : currentRecord.probe.getPregState());
	}

	static public boolean saveBitmap(Context context, Bitmap bm)
	{
		// Saves into an UltraSound folder at the root of external storage. mkdir creates only that
		// one folder level.
		File dir = new File(Environment.getExternalStorageDirectory(), "UltraSound");
		if (!dir.exists()) dir.mkdir();

		String filename;
		if (fileSuffix != null)
		{
			// Names look like <millis>_<suffix>.jpg, or just <millis>.jpg, so two saves in the
			// same millisecond would use the same name.
			filename = System.currentTimeMillis() + "_" + fileSuffix + ".jpg";
		} else
		{
			filename = System.currentTimeMillis() + ".jpg";
		}

		File file = new File(dir, filename);
		boolean saved = false;

		// The stream is closed by try-with-resources. saved becomes true only if compress and
		// flush finish without an exception.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			saved = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 其次把文件插入到系统图库
		try {
			// The gallery insert and the scan broadcast are separate from the file write. Their
			// failures are only printed and do not change the returned value.
			MediaStore.Images.Media.insertImage(context.getContentResolver(), bm, "title", "description");
			// 最后通知图库更新
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// The returned value reports only whether the JPEG file was written.
		return saved;
	}

	void showPatientInfo(PigRecord patient)
	{
		// Nothing is shown for a null patient, and the labels keep their old text.
		if (patient == null) return;
		idLabel.setText(getString(R.string.id) + " " + patient.getId());
		batchLabel.setText(getString(R.string.batch) + patient.getBatch());
		weightLabel.setText(getString(R.string.weight) + patient.getWeight());
		farrowLabel.setText(getString(R.string.farrow) + patient.getFarrowingNo());
		// Gender 1 is shown as male and hides the farrowing label. Any other value is shown as
		// female.
		if (patient.getGender() == 1)
		{
			genderLabel.setText(getString(R.string.gender) + " " + getString(R.string.Male));
			farrowLabel.setVisibility(View.INVISIBLE);
			patient.setFarrowingNo("");		// 记录保存前会通过这种方式清除胎次
		}else
		{
			genderLabel.setText(getString(R.string.gender) + " " + getString(R.string.Female));
			farrowLabel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True for large and xlarge screen size classes. This choice decides the layout, orientation,
	 * probe filters and button logic used elsewhere.
	 */
	public static boolean isTablet(Context context)
	{
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Leaving full screen clears FLAG_FULLSCREEN through the window attributes and also removes
	 * FLAG_LAYOUT_NO_LIMITS. Entering full screen only sets FLAG_FULLSCREEN.
	 */
	private void setFullscreen(boolean full)
	{
		if (!full) {
			final WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	final void showMeasureWindow()
	{
		// Builds a new popup on each call. Its size is 40% of the screen width by 83% of the
		// height, it sits at the bottom right, and it is raised by 10% of the height; on a 1920 by
		// 1200 screen that is 768 by 996, raised by 120.
		measureResultView = getLayoutInflater().inflate(R.layout.measure_result_window, null, false);

		int width = (int) (screenWidth * 0.4f);
		int height = (int) (screenHeight * 0.83f);
		measureResultPopup = new PopupWindow(measureResultView, width, height,true );
		measureResultPopup.setAnimationStyle(R.style.popwin_anim_style);
		measureResultPopup.showAtLocation(measureDataButton, Gravity.BOTTOM|Gravity.RIGHT,  0, (int) (screenHeight * 0.1f));

		measureResultView.setOnTouchListener(new MeasureResultPopupDismissListener(this));
		measureListView =(ListView)measureResultView.findViewById(R.id.measure_data_listview);

		// Reloads the stored records from the database on each opening, so records just added
		// appear. The save and clear buttons send their clicks back to onClick.
		recordItems = database.loadRecords();
		pigListAdapter =  new PigListAdapter(mainActivity,recordItems);
		measureListView.setAdapter(pigListAdapter);

		Button saveButton = (Button) measureResultView.findViewById(R.id.measure_result_save);
		saveButton.setOnClickListener(this);

		Button clearButton = (Button) measureResultView.findViewById(R.id.measure_result_clear);
		clearButton.setOnClickListener(this);
	}

	private void requestUpdateCheck()
	{
		// Without write permission, the request uses code 10014. onRequestPermissionsResult calls
		// this method again for that code, whatever the user chose.
		if (EasyPermissions.hasPermissions(
				this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// Have permission, do the thing!
			try {
				// A 100 ms pause comes before the check thread starts. The finally block starts
				// it even if the sleep is interrupted.
				Thread.sleep(100);
			} catch (Exception e) {
			} finally {
				startUpdateCheckThread();
			}
		} else
		{
			// Request one permission
			EasyPermissions.requestPermissions(this, getString(R.string.image_save_permission),
					10014, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
	}

	private void startUpdateCheckThread()
	{
		// The thread is given this activity and started at once.
		DelayedMessageThread thread = new DelayedMessageThread(this);
		thread.start();
	}

	private boolean requestLocationPermissions()
	{
		// Each slot stays null when its permission is already granted. The request is made when
		// either slot is set.
		String[] permissions = new String[2];
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED)
		{
			permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
		}

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) 
				!= PackageManager.PERMISSION_GRANTED)
		{
			permissions[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
		}

		// Returns false when a request was just made, with the answer arriving under
		// permissionRequestCode, and true only when both location permissions are already held.
		if (permissions[0] != null || permissions[1] != null)
		{
			ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
			return false;
		}
		
		return true;
	}

	private void exportRecordsToCsv()
	{
		// Uses the text typed in the save-name popup, so savePopup must be showing. After the
		// export the popup is closed and the file browser opens.
		String name = saveNameEdit.getText().toString();
		database.exportCsv(name);
		savePopup.dismiss();
		savePopup = null;
		openCsvFiles();
	}

	private void showReverseLandscapeFragment()
	{
		// Each rotation fragment gets the current record before it replaces the fragment_layout
		// content. commitAllowingStateLoss lets this run even after the activity state has been
		// saved.
		reverseLandscapeFragment.setEntry(currentRecord);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.fragment_layout, reverseLandscapeFragment);
		transaction.commitAllowingStateLoss();
	}

	private void showLandscapeFragment()
	{
		landscapeFragment.setEntry(currentRecord);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.fragment_layout, landscapeFragment);
		transaction.commitAllowingStateLoss();
	}

	private void showPortraitFragment()
	{
		portraitFragment.setEntry(currentRecord);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.fragment_layout, portraitFragment);
		transaction.commitAllowingStateLoss();
	}

	private void openCsvFiles()
	{
		// Opens MyFileActivity when write permission is held. Otherwise it asks under code 10017,
		// and the result handler calls this method again.
		if (EasyPermissions.hasPermissions(
				this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			Intent intent = new Intent(MainActivity.this , MyFileActivity.class);
			startActivity( intent );

		} else
		{
			String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
			EasyPermissions.requestPermissions(this, getString(R.string.image_save_permission),
					10017, permission);

		}
	}

	private void requestSaveDatabase()
	{
		// The export runs after a 100 ms pause on the calling thread. The finally block runs it
		// even if the sleep is interrupted.
		if (EasyPermissions.hasPermissions(
				this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// Have permission, do the thing!

			try {
				Thread.sleep(100);
			} catch (Exception e) {
			} finally {
				exportRecordsToCsv();
			}
		} else {
			// Request one permission
			EasyPermissions.requestPermissions(this, getString(R.string.image_save_permission),
					10005, Manifest.permission.WRITE_EXTERNAL_STORAGE);

			pendingSaveDb = true;
			pendingImage = false;
			pendingVideo = false;
		}
	}

	private void setNavigationBarBlack()
	{
		// setNavigationBarColor exists from API 21. This check applies it from API 22 upward.
		if (Build.VERSION.SDK_INT > 21)
		{
			Window window = getWindow();
			window.setNavigationBarColor(0xFF000000);
		}
	}

	// 按钮状态刷新
	final void refreshButtons()
	{
		// Tablets show the full control set, while the phone layout manages only the freeze, gain
		// and save-image buttons.
		if(isTablet(this)) {
			updateButtonsTablet();
		}else {
			updateButtonsPhone();
		}
	}

	private void updateButtonsTablet() {
		// Freeze can only be used while a probe is connected.
		if (connected)
		{
			freezeButton.setAlpha(1.0f);
			freezeButton.setEnabled(true);
		} else
		{
			freezeButton.setAlpha(0.5f);
			freezeButton.setEnabled(false);
		}

		// While motorActive is set, only gain can be changed. Saving, measuring, settings, seeking
		// and CSV access are disabled, and any open measure, bais, result or pregnancy-check popup
		// is closed.
		if (motorActive)
		{
			gainMinusButton.setAlpha(1.0f);
			gainMinusButton.setEnabled(true);
			gainAddButton.setAlpha(1.0f);
			gainAddButton.setEnabled(true);

			saveImageButton.setAlpha(0.5f);
			saveImageButton.setEnabled(false);
			saveVideoButton.setAlpha(0.5f);
			saveVideoButton.setEnabled(false);
			saveDatabaseButton.setAlpha(0.5f);
			saveDatabaseButton.setEnabled(false);
			measureButton.setAlpha(0.5f);
			measureButton.setEnabled(false);

			measureDataButton.setAlpha(0.5f);
			measureDataButton.setEnabled(false);
			
			settingButton.setAlpha(0.5f);
			settingButton.setEnabled(false);

			playSeekBar.setAlpha(0.5f);
			playSeekBar.setEnabled(false);

			openCsvButton.setAlpha(0.5f);
			openCsvButton.setEnabled(false);

			patientButton.setEnabled(false);
			playSeekBar.setEnabled(false);

			if (measurePopup != null && measurePopup.isShowing())
			{
				measurePopup.dismiss();
				measurePopup = null;
			}

			if (baisPopup != null && baisPopup.isShowing())
			{
				baisPopup.dismiss();
				baisPopup = null;
			}

			if (measureResultPopup != null &&measureResultPopup.isShowing())
			{
				measureResultPopup.dismiss();
				measureResultPopup =null;
			}

			if (pregCheckPopup != null && pregCheckPopup.isShowing())
			{
				pregCheckPopup.dismiss();
				pregCheckPopup = null;
			}

			// The enhance controls are enabled only when the current frame is drawn by
			// EnhanceViewer.
			if (usingEnhanceViewer )
			{
				enhanceLayout.setEnabled(true);
			}
			else
			{
				enhanceLayout.setEnabled(false);
			}

		} else
		{
			gainMinusButton.setAlpha(0.5f);
			gainMinusButton.setEnabled(false);
			gainAddButton.setAlpha(0.5f);
			gainAddButton.setEnabled(false);

			// When not active, the save, measure and seek controls are enabled only if the buffer
			// holds records. With an empty buffer they keep their previous state.
			if (records.size() > 0)
			{
				saveImageButton.setAlpha(1.0f);
				saveImageButton.setEnabled(true);
				saveVideoButton.setAlpha(1.0f);
				saveVideoButton.setEnabled(true);
				measureButton.setAlpha(1.0f);
				measureButton.setEnabled(true);
				saveDatabaseButton.setAlpha(1.0f);
				saveDatabaseButton.setEnabled(true);
				playSeekBar.setAlpha(1.0f);
				playSeekBar.setEnabled(true);
			}

			measureDataButton.setAlpha(1.0f);
			measureDataButton.setEnabled(true);
			settingButton.setAlpha(1.0f);
			settingButton.setEnabled(true);
			patientButton.setEnabled(true);
			openCsvButton.setAlpha(1.0f);
			openCsvButton.setEnabled(true);

			enhanceLayout.setEnabled(false);

			// Sets the viewer mode code from the trace: 30003 for a valid, unflagged trace;
			// otherwise 30002 when a stored record is selected, and 30000 when none is.
			if (currentRecord != null && currentRecord .trace != null)
			{
				//根据状态设置图片右下角的说明信息
				if (currentRecord.trace.isValid() && !currentRecord.trace.isFlagged())
					Viewer.getCurrent().applyMode(30003);
				else {
					if (selectedRecord != null)
						Viewer.getCurrent().applyMode(30002);
					else
						Viewer.getCurrent().applyMode(30000);
				}
			}

			// During a video export, every control that could change the frames being captured is
			// disabled, overriding the settings above.
			if (videoSaving)
			{
				patientButton.setEnabled(false);
				freezeButton.setAlpha(0.5f);
				freezeButton.setEnabled(false);
				measureButton.setAlpha(0.5f);
				measureButton.setEnabled(false);
				measureDataButton.setAlpha(0.5f);
				measureDataButton.setEnabled(false);
				settingButton.setAlpha(0.5f);
				settingButton.setEnabled(false);

				saveImageButton.setAlpha(0.5f);
				saveImageButton.setEnabled(false);

				saveVideoButton.setAlpha(0.5f);
				saveVideoButton.setEnabled(false);

				saveDatabaseButton.setAlpha(0.5f);
				saveDatabaseButton.setEnabled(false);

				playSeekBar.setAlpha(0.5f);
				playSeekBar.setEnabled(false);
				openCsvButton.setAlpha(0.5f);
				openCsvButton.setEnabled(false);
			}

			// A trace that is present and not yet flagged blocks image and video saving until the
			// save-database button flags it.
			if (currentRecord != null && currentRecord.trace != null && !currentRecord.trace.isFlagged())
			{
				saveImageButton.setAlpha(0.5f);
				saveImageButton.setEnabled(false);
				saveVideoButton.setAlpha(0.5f);
				saveVideoButton.setEnabled(false);
			}
		}

		// Applied on both branches: a stored record can never be played or exported as video.
		if (selectedRecord != null)
		{
			saveVideoButton.setAlpha(0.5f);
			saveVideoButton.setEnabled(false);
			playSeekBar.setAlpha(0.5f);
			playSeekBar.setEnabled(false);
		}
	}

	protected void confirmClear()
	{
		// 製作一個 AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The confirm button goes to ClearConfirmListener and the cancel button to
		// CloseClickListener.
		builder.setMessage(getString(R.string.confirm_clear));
		builder.setTitle(getResources().getString(R.string.prompt)); // title
			
		builder.setPositiveButton(getString(R.string.sure),new ClearConfirmListener(this));
		
		builder.setNegativeButton(getString(R.string.Channel), new CloseClickListener(this));

		builder.create().show();
	}

	public  void showViewForMode(int mode, ExamRecord record)
	{
		// Both record fields take the given record, which may be null when a probe change calls
		// this with no record.
		selectedRecord = record;
		currentRecord = record;

		// Mode 12 shows the loin fragment, 14 the back fragment, and any other value the pregnancy
		// fragment.
		if (mode == 12)
		{
			showLoinFragment(record);
		} else if (mode == 14){
			showBackFragment(record);
		}
		else
		{
			showPregnancyFragment(record);
		}
	}

	public void showBackFragment(ExamRecord record)
	{
		// Unlike the rotation fragments, a new BackFragment is made on each call.
		BackFragment fragment = new BackFragment();
		fragment.setRecord(record);

		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.fragment_layout, fragment);
		transaction.commitAllowingStateLoss();
	}

	public void showRecordAt(ExamRecord record, int index)
	{
		// Sets probeMode to the record's probe type. It then swaps the fragment when the type
		// changed or when the no-probe viewer is on screen, and otherwise draws the record in the
		// current viewer.
		int oldProbeMode = probeMode;
		if (probeTypeOf(record.frame.examConfig.rawSpec) == 12)
		{
			if (probeMode != 12) probeMode = 12;
		}else {
			if (probeTypeOf(record.frame.examConfig.rawSpec) == 14){
				if (probeMode != 14) probeMode = 14;
			}else {
				if (probeTypeOf(record.frame.examConfig.rawSpec) == 13){
					if (probeMode != 13) probeMode = 13;
				}
			}
		}
		recordIndex = index;
		if (probeMode != oldProbeMode) // 如果探头类型更换了
		{
			showViewForMode(probeMode, record);		// 显示对应的界面
		} else
		{
			if (Viewer.getCurrent() == null || Viewer.getCurrent() == NullViewer.getInstance())  // 如果当前显示的是无探头界面
			{
				showViewForMode(probeMode, record);		// 显示对应的界面
			} else
			{
				showRecordWithIndex(record, index);
			}
		}
	}

	// Sends message 10006 after 900 seconds unless stopped
	protected class IdleTimeoutThread extends Thread
	{
		/**
		 * Cleared by stopTimer. The loop checks it once per second, so a stop takes effect within
		 * about a second.
		 */
		boolean running = true;
		public void stopTimer()
		{
			running = false;
		}
		public void run()
		{
			int count = 0;
			// Counts 900 sleeps of one second. An interrupted sleep still counts as one step.
			while (running && count < 900)
			{
				try {
					Thread.sleep(1000);
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				count ++;
			}

			// The message is sent only when the loop ended by reaching 900 rather than by
			// stopTimer.
			if (running)
			{
				Message msg = new Message();
				msg.what = 10006;
				mainHandler.sendMessage(msg);
			}
		}
	}

	protected void setIdleTimer(boolean start)
	{
		// Starting stops any running timer and replaces it with a new thread, so at most one
		// countdown sends its message. Stopping also drops the reference.
		if (start)
		{
			if (idleTimeout != null)
			{
				idleTimeout.stopTimer();
			}
			idleTimeout = new IdleTimeoutThread();
			idleTimeout.start();

		} else
		{
			if (idleTimeout != null)
			{
				idleTimeout.stopTimer();
				idleTimeout = null;
			}
		}
	}

	protected void confirmDelete()
	{
		// The confirm button goes to ConfirmClickListener and the cancel button to
		// DialogDismissListener.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.confirm));
		builder.setTitle(getResources().getString(R.string.prompt)); // title

		builder.setPositiveButton(getString(R.string.sure),new ConfirmClickListener(this));
		builder.setNegativeButton(getString(R.string.Channel), new DialogDismissListener(this));

		builder.create().show();
	}

	public void showLoinFragment(ExamRecord entry)
	{
		// A new LoinFragment receives the record through setData and replaces the fragment_layout
		// content.
		LoinFragment newFragment = new LoinFragment();
		newFragment.setData( entry);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.fragment_layout, newFragment);
		transaction.commitAllowingStateLoss();
	}

	public void showRecordWithIndex(ExamRecord record, int index)
	{
		// Does nothing when the record is null or its probe type differs from probeMode, so
		// callers must switch the mode first, as showRecordAt does.
		if (record == null) return;
		if (probeTypeOf(record.frame.examConfig.rawSpec) != probeMode) return;

		selectedRecord = record;
		currentRecord = record;
		// The record's stored patient becomes the shared patient and fills the patient labels. A
		// record without a patient leaves the current one in place.
		if (selectedRecord.probe != null)
		{
			patient = selectedRecord.probe;
		}
		recordIndex = index;
		showPatientInfo(patient);
		// The viewer is switched only when it is not already current. The chosen viewer gets the
		// trace and mainHandler, and the pregnancy state is 0 for a record without a patient.
		if (selectedRecord.frame.hasConfig())
		{
			if (Viewer.getCurrent() != EnhanceViewer.getInstance()) Viewer.switchViewer(imageArea, EnhanceViewer.getInstance(), patientView);
			usingEnhanceViewer = true;
			currentViewer = EnhanceViewer.getInstance();
			EnhanceViewer.getInstance().showTrace(currentRecord.trace);

			EnhanceViewer.getInstance().setHandler(mainHandler);

			if (selectedRecord == null || selectedRecord.probe == null)
			{
				EnhanceViewer.getInstance().setPregnancyState(0);
			}else {
				EnhanceViewer.getInstance().setPregnancyState(selectedRecord.probe.getPregState());
			}

		} else
		{
			if (Viewer.getCurrent() != GeneralViewer.getInstance()) Viewer.switchViewer(imageArea, GeneralViewer.getInstance(), patientView);
			usingEnhanceViewer = false;
			currentViewer = GeneralViewer.getInstance();
			GeneralViewer.getInstance().showTrace(currentRecord.trace);

			GeneralViewer.getInstance().setHandler(mainHandler);

			if (selectedRecord.probe != null)
			{
				GeneralViewer.getInstance().setPregnancyState(selectedRecord.probe == null ? 0 : selectedRecord.probe.getPregState());
			}else {
				GeneralViewer.getInstance().setPregnancyState(0);
			}
		}

		// Count 0 of 0 and mode code 30002 mark the frame as a stored record rather than part of
		// the live buffer.
		currentViewer.update(currentRecord.frame);
		currentViewer.setCount(0, 0);
		currentViewer.applyMode(30002);
	}

	public void scanMediaFile(String fileName)
	{
		// Asks the media scanner to index the file at the given absolute path through a file URI.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileName)));
	}

	protected void setKeepScreenOn(boolean on) // 設置是否保持亮屏
	{
		if (on)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 關閉保持熒幕不滅
	}

	public String getVersionName() throws PackageManager.NameNotFoundException
	{ 
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// Reads versionName from this package's PackageInfo. initMainViews catches the
		// NameNotFoundException.
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
		String version = packInfo.versionName;
		return version;
	}

	public void showPregnancyFragment(ExamRecord entry)
	{
		// A new PregnancyFragment is made and given the record on each call.
		PregnancyFragment fragment = new PregnancyFragment();
		fragment.setEntry(entry);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.fragment_layout, fragment);
		transaction.commitAllowingStateLoss();
	}

	// 时钟线程
	void startClock()
	{
		// Ticks every second, starting at once, until onDestroy cancels the timer.
		clockTimer = new Timer();
		// The timer thread keeps running until onDestroy cancels clockTimer. The phone path never
		// calls this method.
		clockTimer.schedule(new ActivityTickTask(this), 0, 1000);
	}

	void initPatientViews()
	{
		// Used by the phone path. It inflates the patient labels, gives the three viewers this
		// activity, and resets GeneralViewer and EnhanceViewer with a null packet.
		patientView = getLayoutInflater().inflate(R.layout.patient_view, null);
		idLabel = (TextView) patientView.findViewById(R.id.patient_id_label);
		genderLabel = (TextView) patientView.findViewById(R.id.patient_gender_label);
		batchLabel = (TextView) patientView.findViewById(R.id.patient_batch_label);
		weightLabel = (TextView) patientView.findViewById(R.id.patient_weight_label);
		farrowLabel = (TextView) patientView.findViewById(R.id.patient_Farrow_label);
		NullViewer.getInstance().setActivity(this);

		GeneralViewer.getInstance().setActivity(this);
		GeneralViewer.getInstance().update((Packet) null);

		EnhanceViewer.getInstance().setActivity(this);
		EnhanceViewer.getInstance().update((Packet) null);
	}

	void initMainViews()				// 初始化主界面
	{
		// Used by the tablet path. It binds the image area, version text and Wi-Fi controls, sets
		// up the same patient labels and viewers as initPatientViews, and then starts
		// ViewSetupThread.
		imageArea = (LinearLayout) findViewById(R.id.image_area);

		versionText = (TextView) findViewById(R.id.version_name);
		try  {
			versionText.setText("V " + getVersionName());
		} catch (Exception e){
			e.printStackTrace();
		}

		wifiButton = (ImageButton) findViewById(R.id.button_wifi);
		wifiButton.setOnClickListener(this);

		wifiLabel = (VerticalTextView) findViewById(R.id.wifilabel);
		wifiLabel.setTextColor("#6699ff");
		// Converts 18sp to pixels with the scaled density; for example, a scaled density of 2.0
		// gives 36.
		float textsize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		wifiLabel.setTextSize(textsize);
		wifiLabel.setRotateAngle(0);
		wifiLabel.setCoordinateX( 0);
		wifiLabel.setOnClickListener(this);

		patientView = getLayoutInflater().inflate(R.layout.patient_view, null);
		idLabel = (TextView) patientView.findViewById(R.id.patient_id_label);
		genderLabel = (TextView) patientView.findViewById(R.id.patient_gender_label);
		batchLabel = (TextView) patientView.findViewById(R.id.patient_batch_label);
		weightLabel = (TextView) patientView.findViewById(R.id.patient_weight_label);
		farrowLabel = (TextView) patientView.findViewById(R.id.patient_Farrow_label);

		NullViewer.getInstance().setActivity(this);

		GeneralViewer.getInstance().setActivity(this);
		GeneralViewer.getInstance().update((Packet) null);

		EnhanceViewer.getInstance().setActivity(this);
		EnhanceViewer.getInstance().update((Packet) null);

		new ViewSetupThread(this).start();
	}

	void captureAndSaveImage()
	{
		// Captures whatever imageArea currently draws. The toast appears only when the JPEG file
		// was written.
		Bitmap bm = captureView(imageArea);
		if (!saveBitmap(this, bm)) return;
		Toast toast = Toast.makeText(this, getString(R.string.image_complete), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0,0);
		toast.show();
	}

	public void refreshRecordList()
	{
		// Reloads the stored records and notifies pigListAdapter, which exists only after
		// showMeasureWindow has run once.
		recordItems = database.loadRecords();
		pigListAdapter.notifyDataSetChanged();
	}

	@AfterPermissionGranted(10005)
	public void saveImage()
	{
		// With permission, the capture runs after a 100 ms pause on the calling thread. Without
		// it, the request uses code 10005 and marks the image save as pending.
		if (EasyPermissions.hasPermissions(
				this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			// Have permission, do the thing!
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			} finally {
				captureAndSaveImage();
			}
		} else
		{
			// Request one permission
			EasyPermissions.requestPermissions(this, getString(R.string.image_save_permission),
					10005, Manifest.permission.WRITE_EXTERNAL_STORAGE);

			pendingImage = true;
			pendingVideo = false;
			pendingSaveDb = false;
		}
	}
	
	@AfterPermissionGranted(10007)
	public void saveVideo()
	{
		if (EasyPermissions.hasPermissions(
				this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			// Have permission, do the thing!
			Bitmap bm = captureView(imageArea);
			// A still copy of the screen covers the image area while the export redraws the
			// viewers frame by frame underneath.
			copyView.setImageBitmap(bm);
			copyView.setVisibility(View.VISIBLE);
			
			// Setting videoSaving before refreshButtons disables the controls and makes
			// ProbeCallback ignore new records during the export.
			videoSaving = true;
			refreshButtons();
			
			VideoSaver saver = new VideoSaver();

			VideoExporter exporter = VideoExporter.getInstance();
			// The VideoSaver is registered as the exporter's listener. It supplies frames through
			// captureFrame and is notified at the end through onVideoComplete.
			exporter.setListener(saver);
			// round the video size to a multiple of 16
			int videoWidth = ((imageArea.getWidth() + 8)/16) * 16;
			// Each size is rounded to the nearest multiple of 16; for example, a width of 1000
			// becomes (1008 / 16) * 16 = 1008, and 1020 becomes 1024.
			int videoHeight = ((imageArea.getHeight() + 8)/16) * 16;

			// The frame count passed is the number of buffered records at the moment of the call.
			exporter.start(MainActivity.this, records.size(), videoWidth, videoHeight);
		} else
		{
			// Request one permission
			EasyPermissions.requestPermissions(this, getString(R.string.video_save_permission),
					10007, Manifest.permission.WRITE_EXTERNAL_STORAGE);

			pendingVideo = true;
			pendingImage = false;
			pendingSaveDb = false;
		}
	}

	/**
	 * Connects VideoExporter to the record buffer and the shared viewers, rendering one record per
	 * requested frame.
	 */
	public class VideoSaver
	{
		public Bitmap captureFrame(int index, int width, int height)
		{
			// Returns null for an index outside the buffer.
			if (index < 0 || index >= records.size()) return null;

			Log.d("VVV", "captureBitmap: " + index);

			int count = records.size();
			ExamRecord record = records.get(index);
			
			// Resets the matching viewer and loads it with this record's trace, frame, one-based
			// count and pregnancy state. Mode code 30004 is used for every exported frame.
			if (record.frame.hasConfig())
			{
				EnhanceViewer.getInstance().reset();
				EnhanceViewer.getInstance().showTrace(record.trace);
				EnhanceViewer.getInstance().update(record.frame);
				EnhanceViewer.getInstance().setCount(index + 1, count);
				EnhanceViewer.getInstance().setPregnancyState(record.probe == null ? 0 : record.probe.getPregState());

				EnhanceViewer.getInstance().applyMode(30004);
			} else
			{
				GeneralViewer.getInstance().reset();
				GeneralViewer.getInstance().showTrace(record.trace);
				GeneralViewer.getInstance().update(record.frame);
				GeneralViewer.getInstance().setCount(index + 1, count);

				GeneralViewer.getInstance().setPregnancyState(record.probe == null ? 0 : record.probe.getPregState());
				GeneralViewer.getInstance().applyMode(30004);
			}

			View view = imageArea;
			
			// Draws imageArea the same way captureView does, with its background or white and then
			// the view.
			Bitmap source = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas sourceCanvas = new Canvas(source);
			Drawable bg = view.getBackground();
			if (bg != null)
			{
				bg.draw(sourceCanvas);
			}else
			{
				sourceCanvas.drawColor(Color.WHITE);
			}
			view.draw(sourceCanvas);

			Matrix m = new Matrix();
			// The scale factors map the view onto the requested size; for example, a 1000 by 600
			// view for a 1008 by 608 frame gives sx 1.008 and sy about 1.013.
			float sx = (float) width / view.getWidth();
			float sy = (float) height / view.getHeight();
			m.setScale(sx, sy);
			
			// Creates a scaled copy with filtering off, so pixels are sampled without smoothing.
			Bitmap bm = Bitmap.createBitmap(source, 0, 0, view.getWidth(), view.getHeight(), m, false);
			
			saveVideoCount.setVisibility(View.VISIBLE);
			saveVideoProgressBar.setVisibility(View.VISIBLE);
			// The progress uses integer division; for example, index 0 of 3 shows 33% and the last
			// index shows 100%.
			saveVideoCount.setText(((index + 1)*100)/count + "%");
			
			return bm;
		}

		public void onVideoComplete(String path)
		{
			// Puts the viewer back to mode code 30000 with the live count, removes the overlay and
			// progress, and re-enables the controls before the result toast.
			currentViewer.applyMode(30000);
			currentViewer.setCount(playIndex + 1, records.size());
						
			copyView.setVisibility(View.INVISIBLE);
			
			videoSaving = false;
			refreshButtons();
			saveVideoProgressBar.setVisibility(View.INVISIBLE);
			saveVideoCount.setVisibility(View.INVISIBLE);
			// The exporter passes "DONE", or "FAILED" when encoding failed.
			Toast toast = Toast.makeText(MainActivity.this, getString("DONE".equals(path) ? R.string.video_complete : R.string.video_failed), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0,0);
			toast.show();
		}
	}

	void updateButtonsPhone()
	{
		// Freeze follows the connection, and gain is enabled only while motorActive is set.
		if (connected)
		{
			freezeButton.setAlpha(1.0f);
			freezeButton.setEnabled(true);
		} else
		{
			freezeButton.setAlpha(0.5f);
			freezeButton.setEnabled(false);
		}

		if (motorActive)
		{
			gainMinusButton.setAlpha(1.0f);
			gainMinusButton.setEnabled(true);
			gainAddButton.setAlpha(1.0f);
			gainAddButton.setEnabled(true);

		} else
		{
			gainMinusButton.setAlpha(0.5f);
			gainMinusButton.setEnabled(false);
			gainAddButton.setAlpha(0.5f);
			gainAddButton.setEnabled(false);

			// Save image stays enabled only when not active and the buffer holds records. Every
			// other path falls through and disables it.
			if (records.size() > 0)
			{
				saveImageButton.setAlpha(1.0f);
				saveImageButton.setEnabled(true);
				return;
			}
		}
		saveImageButton.setAlpha(0.5f);
		saveImageButton.setEnabled(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Code 10001 returns from SettingActivity with a channel, defaulting to 1. Code 10004
		// returns an edited patient from PatientActivity.
		if (requestCode == 10001)
		{
			if (resultCode == RESULT_OK && data != null)
			{
				int channel = data.getIntExtra("channel", 1);
				ImageFrame frame = controller.getFrame();
				int resId;
				if (connected )
				{
					// While connected, the message tells whether the chosen channel equals the
					// frame owner's current variant or needs a probe restart. The channel is then
					// passed to setGain.
					resId = frame.owner.variant == channel ? R.string.channel_using : R.string.restart_probe;
				}else {
					resId = R.string.not_connected;
				}

				Toast toast = Toast.makeText(this, getString(resId), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0,0);
				toast.show();
				
				if (connected)
				{
					frame.setGain(channel);
				}
			}

		}
		else if (requestCode == 10004 )
		{
			if (resultCode == RESULT_OK && data != null)
			{
				// The returned patient replaces the shared patient and is shown right away.
				patient = (PigRecord) data.getSerializableExtra("Patient");
				showPatientInfo(patient);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		int id = seekBar.getId();

		switch (id) {
			case R.id.seekbar_play:
				// Progress is used as a buffer index, and only while not active with records
				// present. Android also reports progress set from code, so setProgress in
				// onRecordStarted comes through here too.
				if (!motorActive && records.size() > 0)
				{
					playIndex = progress;
					showRecord(progress);
				}
				break;

			// Each of the eight enhance seek bars, with range 0 to 255, writes channel 0 to 7 of
			// the current device. The method returns when there is no frame or its owner lacks
			// color support.
			case R.id.enhance_seekbar1:
				ImageFrame frame1 = ControllerListener.getInstance(this).getFrame();
				if(frame1 == null || !(frame1.owner.supportsColor()))
					return;
				((Device)frame1).setChannelValue(progress,0);
				break;

			case R.id.enhance_seekbar2:
				ImageFrame frame2 = ControllerListener.getInstance(this).getFrame();
				if(frame2 == null || !(frame2.owner.supportsColor()))
					return;
				((Device)frame2).setChannelValue(progress,1);
				break;

			case R.id.enhance_seekbar3:
				ImageFrame frame3 = ControllerListener.getInstance(this).getFrame();
				if(frame3 == null || !(frame3.owner.supportsColor()))
					return;
				((Device)frame3).setChannelValue(progress,2);
				break;

			case R.id.enhance_seekbar4:
				ImageFrame frame4 = ControllerListener.getInstance(this).getFrame();
				if(frame4 == null || !(frame4.owner.supportsColor()))
					return;
				((Device)frame4).setChannelValue(progress,3);
				break;

			case R.id.enhance_seekbar5:
				ImageFrame frame5 = ControllerListener.getInstance(this).getFrame();
				if(frame5 == null || !(frame5.owner.supportsColor()))
					return;
				((Device)frame5).setChannelValue(progress,4);
				break;

			case R.id.enhance_seekbar6:
				ImageFrame frame6 = ControllerListener.getInstance(this).getFrame();
				if(frame6 == null || !(frame6.owner.supportsColor()))
					return;
				((Device)frame6).setChannelValue(progress,5);
				break;

			case R.id.enhance_seekbar7:
				ImageFrame frame7 = ControllerListener.getInstance(this).getFrame();
				if(frame7 == null || !(frame7.owner.supportsColor()))
					return;
				((Device)frame7).setChannelValue(progress,6);
				break;

			case R.id.enhance_seekbar8:
				ImageFrame frame8 = ControllerListener.getInstance(this).getFrame();
				if(frame8 == null || !(frame8.owner.supportsColor()))
					return;
				((Device)frame8).setChannelValue(progress,7);
				break;

			default:
				break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{

	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			// Opens the settings screen with the frame owner's current variant as the channel.
			// Nothing happens when there is no frame.
			case  R.id.wifilabel:
				ImageFrame channelFrame = controller.getFrame();
				if (channelFrame != null)
				{
					Intent intent = new Intent(this, SettingActivity.class);
					intent.putExtra("channel", channelFrame.owner.variant);
					startActivityForResult(intent,10001);
				}
				break;
			case R.id.button_rotate:
				// Advances 15 to 16 to 17 and back to 15. Portrait leaves full screen, while both
				// landscapes enter it, and the orientation is requested only when it differs from
				// the current one.
				rotationIndex = rotationIndex < 17 ? rotationIndex + 1 : 15;
				if(rotationIndex == 15) {
					if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						setFullscreen(false);
					}
					showPortraitFragment();
				}
				else if(rotationIndex == 16) {
					if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						setFullscreen(true);
					}
					showLandscapeFragment();
				}
				else if(rotationIndex == 17) {
					if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						setFullscreen(true);
					}
					showReverseLandscapeFragment();
				}
				break;
			// The gain and freeze buttons act on the controller's current frame directly.
			case R.id.button_gain_minus:
				controller.getFrame().decreaseGain();
				break;
			case R.id.button_gain_add:
				controller.getFrame().increaseGain();
				break;
			case R.id.button_freeze:
				controller.getFrame().toggleFreeze();
				break;
			case R.id.button_play:		// 播放、暂停
				if(playing){
					playing = false;
					playTimer.cancel();
					refreshButtons();
				}else{
					// Playback restarts from the first record when the index is at or past the
					// last one; for example, with 5 records, index 4 goes back to 0.
					if(playIndex >= records.size() - 1)	playIndex = 0;
					playing = true;
					PlaybackTimerTask task = new PlaybackTimerTask(this);
					// A cancelled Timer cannot be rescheduled, so each start makes a new one. The
					// first run comes after 200 ms, and later runs follow every 100 ms.
					playTimer = new Timer();
					playTimer.schedule(task, 200, 100);
				}
				break;

			case R.id.button_setting:
				// Opens a 600 by 300 popup showing the calibration. Its lessen, add and close
				// buttons come back to onClick.
				baisView = getLayoutInflater().inflate(R.layout.bais_window, null, false);
				baisPopup = new PopupWindow(baisView, 600, 300, true);
				baisPopup.showAtLocation(settingButton, Gravity.CENTER, 0, 0);
				// The touch listener for dismissing the popup is attached only below API 24.
				if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N){
					baisView.setOnTouchListener(new BaisPopupDismissTouchListener(this));
				}
				ImageButton lessenButton = (ImageButton) baisView.findViewById(R.id.bais_lessen);
				lessenButton.setOnClickListener(this);
				ImageButton addButton = (ImageButton) baisView.findViewById(R.id.bais_add);
				addButton.setOnClickListener(this);
				baisLabel = (TextView) baisView.findViewById(R.id.bais_label);
				baisLabel.setText(calibrationMm + "mm");
				TextView baisSureButton = (TextView) baisView.findViewById(R.id.bais_close);
				baisSureButton.setOnClickListener(this);

				break;

			case R.id.button_save_video:
				saveVideo();
				break;

			case R.id.button_save_image:
				saveImage();
				break;

			case R.id.button_open_csv:
				openCsvFiles();
				break;

			// Opens the system Wi-Fi settings through its action string.
			case R.id.button_wifi://WiFi按钮
				Intent wifiIntent = new Intent("android.settings.WIFI_SETTINGS");
				startActivity(wifiIntent);
				break;

			case R.id.button_measure://测量按钮
				if (probeMode == 14) {
					// A flagged trace is reused and unflagged; otherwise a new mode-4 measurement
					// is created. With the enhance viewer in use it is updated and the general
					// viewer is skipped by the break.
					if (currentRecord.trace != null && currentRecord.trace.isFlagged()) {
						currentRecord.trace.setFlagged(false);
						ImagePipeline pipe = ImagePipeline.getInstance("GENERAL_VIEW_DSCOR");
						// The scale is the calibration length over the sample spacing of the
						// GENERAL_VIEW_DSCOR pipeline; for example, 2.0 / 0.1 = 20.
						float pixelSpacing = pipe.getSampleSpacing();
						currentRecord.trace.setScale( calibrationMm /pixelSpacing);
						currentRecord.trace.setMode(4); // 显示测量线条
						if (usingEnhanceViewer)
						{
							EnhanceViewer.getInstance().showTrace( currentRecord.trace);
							break;
						}
					} else {
						currentRecord.trace = new TraceResult(currentRecord.frame, 4);
						currentRecord.trace.setMode(4); // 显示测量线条
						ImagePipeline pipe = ImagePipeline.getInstance("GENERAL_VIEW_DSCOR");
						float pixelSpacing = pipe.getSampleSpacing();
						currentRecord.trace.setScale( calibrationMm /pixelSpacing);
						if (usingEnhanceViewer)
						{
							EnhanceViewer.getInstance().showTrace( currentRecord.trace);
							break;
						}
					}
					GeneralViewer.getInstance().showTrace( currentRecord.trace);
				}else {
					// For other modes, a measurement chooser opens 140 px to the left of and 420
					// px above the measure button. Each of its items comes back to onClick.
					measureView = getLayoutInflater().inflate(R.layout.measure_window, null, false);
					measurePopup = new PopupWindow(measureView, WindowManager.LayoutParams.WRAP_CONTENT,  400, true);
					int[] location = new int[2];
					measureButton.getLocationOnScreen(location);
					measurePopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0]-140, location[1]-420);
					measureView.setOnTouchListener(new MeasurePopupDismissTouchListener(this));
					TextView loinButton = (TextView) measureView.findViewById(R.id.measure_loin);
					loinButton.setOnClickListener(this);
					TextView backButton = (TextView) measureView.findViewById(R.id.measure_back);
					backButton.setOnClickListener(this);
					TextView areaButton = (TextView) measureView.findViewById(R.id.measure_area);
					areaButton.setOnClickListener(this);
					// the area measurement is hidden in mode 14
					if(probeMode == 14){
						areaButton.setVisibility(View.GONE);
					}
					TextView rrButton = (TextView) measureView.findViewById(R.id.measure_r_r);
					rrButton.setOnClickListener(this);
				}
				break;
			case R.id.measure_loin:// loin
				// A flagged trace is reused and unflagged. A new mode-4 trace is created when
				// there is none or it is unflagged.
				if (currentRecord.trace != null && currentRecord.trace.isFlagged())
				{
					currentRecord.trace.setFlagged(false);
					// The reused trace is measured again in mode 4 when it has a limit or label
					// and no positive offset. The scale from that measurement is then replaced by
					// the calibration over the LOIN pipeline's spacing.
					if ((currentRecord.trace.getLimit() > 0 || currentRecord.trace.getLabel() != null)
							&& currentRecord.trace.getOffset() <= 0)
					{
						TraceResult meas = currentRecord.trace.measure(currentRecord.frame, 4);
						currentRecord.trace.setScale( meas.getScale());
						currentRecord.trace.setLimit( meas.getLimit());
						currentRecord.trace.setOffset( meas.getOffset());
						currentRecord.trace.setValid(true);
						ImagePipeline pipe = ImagePipeline.getInstance("GENERAL_VIEW_DSCOR_LOIN");
						float pixelSpacing = pipe.getSampleSpacing();
						currentRecord.trace.setScale( calibrationMm /pixelSpacing);
					}
					currentRecord.trace.setMode(4); // 显示测量线条
				}else {
					currentRecord.trace = new TraceResult(currentRecord.frame, 4);
					currentRecord.trace.setMode(4); // 显示测量线条
					ImagePipeline pipe = ImagePipeline.getInstance("GENERAL_VIEW_DSCOR_LOIN");
					float pixelSpacing = pipe.getSampleSpacing();
					currentRecord.trace.setScale( calibrationMm /pixelSpacing);
				}
				if (usingEnhanceViewer) {
					EnhanceViewer.getInstance().showTrace(currentRecord.trace);
				} else {
					GeneralViewer.getInstance().showTrace( currentRecord.trace);
				}
				// The popup must still be showing, because it is dismissed and cleared after the
				// trace is drawn.
				measurePopup.dismiss();
				measurePopup =null;
				break;
			case R.id.measure_back:
				// Same flow as the loin case but in mode 3. A reused trace is measured again when
				// it has a positive offset or a label.
				if (currentRecord.trace != null && currentRecord.trace.isFlagged())
				{
					currentRecord.trace.setFlagged(false);
					if (currentRecord.trace.getOffset() > 0 || currentRecord.trace.getLabel() != null)
					{
						TraceResult meas = currentRecord.trace.measure(currentRecord.frame, 3);
						currentRecord.trace.setScale( meas.getScale());
						currentRecord.trace.setLimit( meas.getLimit());
						currentRecord.trace.setOffset( meas.getOffset());
						currentRecord.trace.setValid(true);
						ImagePipeline pipe = ImagePipeline.getInstance("GENERAL_VIEW_DSCOR_LOIN");
						float pixelSpacing = pipe.getSampleSpacing();
						currentRecord.trace.setScale( calibrationMm /pixelSpacing);
					}
					currentRecord.trace.setMode(3); // 显示测量线条
				}else {
					currentRecord.trace = new TraceResult(currentRecord.frame, 3);
					currentRecord.trace.setMode(3); // 显示测量线条
					ImagePipeline pipe = ImagePipeline.getInstance("GENERAL_VIEW_DSCOR_LOIN");
					float pixelSpacing = pipe.getSampleSpacing();
					currentRecord.trace.setScale( calibrationMm /pixelSpacing);
				}
				if (usingEnhanceViewer) {
					EnhanceViewer.getInstance().showTrace(currentRecord.trace);
				} else {
					GeneralViewer.getInstance().showTrace( currentRecord.trace);
				}
				measurePopup.dismiss();
				measurePopup =null;
				break;
			case R.id.measure_area:
				// The area case in mode 5 only unflags a reused trace. A new trace is marked valid
				// and scaled at creation.
				if (currentRecord.trace != null && currentRecord.trace.isFlagged())
				{
					currentRecord.trace.setFlagged(false);
					currentRecord.trace.setMode(5); // 显示测量线条
				}else
				{
					currentRecord.trace = new TraceResult(currentRecord.frame, 5);
					currentRecord.trace.setValid(true);
					currentRecord.trace.setMode(5); // 显示测量线条
					ImagePipeline pipe = ImagePipeline.getInstance("GENERAL_VIEW_DSCOR_LOIN");
					float pixelSpacing = pipe.getSampleSpacing();
					currentRecord.trace.setScale(calibrationMm / pixelSpacing);
				}
				if (usingEnhanceViewer)
				{
					EnhanceViewer.getInstance().showTrace(currentRecord.trace);
				} else
				{
					GeneralViewer.getInstance().showTrace(currentRecord.trace);
				}
				measurePopup.dismiss();
				measurePopup =null;
				break;
			case R.id.measure_r_r:
				// Toggles the active flag on the current viewer and redraws the current frame so
				// the change shows.
				Viewer.getCurrent().active = !Viewer.getCurrent().active;
				currentViewer.update( currentRecord.frame );
				measurePopup.dismiss();
				measurePopup =null;
				break;

			case R.id.button_patient:
				// Sends the shared patient to PatientActivity, which returns under code 10004.
				Intent patientIntent = new Intent(this, PatientActivity.class);
				patientIntent.putExtra("Patient",patient);
				startActivityForResult(patientIntent, 10004);
				break;

			case R.id.measure_result_save:
				// Opens the CSV name popup, which replaces the result popup it was opened from.
				saveNameView = getLayoutInflater().inflate(R.layout.savedb_name_window, null, false);
				savePopup = new PopupWindow(saveNameView, 600, WindowManager.LayoutParams.WRAP_CONTENT, true);

				savePopup.showAtLocation(imageArea, Gravity.TOP, 0, 300);
				saveNameView.setOnTouchListener(new SavePopupDismissListener(this));

				Button nameCancelButton =(Button)saveNameView.findViewById(R.id.savedb_cenal_btn);
				nameCancelButton.setOnClickListener(this);
				Button nameSureButton =(Button)saveNameView.findViewById(R.id.savedb_sure_btn);
				nameSureButton.setOnClickListener(this);

				saveNameEdit = (EditText) saveNameView.findViewById(R.id.savedb_name_et);

				// The hint shows the current date as yyyy-MM-dd in a faint grey.
				String hint = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
				saveNameEdit.setHintTextColor(Color.argb(64, 0, 0, 0));
				saveNameEdit.setHint(hint);

				measureResultPopup.dismiss();
				measureResultPopup = null;
				break;

			case R.id.measure_result_clear:
				confirmClear();
				break;

			case R.id.savedb_cenal_btn:
				savePopup.dismiss();
				savePopup = null;
				break;

			case R.id.savedb_sure_btn:
				requestSaveDatabase();
				break;

			case R.id.button_save_database:
				// Saving needs a patient ID. An empty ID only shows a toast.
				if(patient.getId().equals("")){
					Toast.makeText(mainActivity, getString(R.string.id_empty), Toast.LENGTH_SHORT).show();
					break;
				}

				// Loin and back probes save directly, or ask to delete when a stored record is
				// shown. Pregnancy probes first open the pregnancy-check popup.
				if (probeTypeOf(currentRecord.frame.examConfig.rawSpec) == 12 ||  probeTypeOf(currentRecord.frame.examConfig.rawSpec) == 14 )
				{
					if (selectedRecord != null)
					{
						confirmDelete();
						break;
					}

					// An unflagged trace is flagged before saving, and its viewer redraws the loin
					// view with mode code 30000.
					if (currentRecord.trace != null && !currentRecord.trace.isFlagged())
					{
						currentRecord.trace.setFlagged(true);
						if (usingEnhanceViewer) {
							EnhanceViewer.getInstance().loinView.invalidate();
						}else {
							GeneralViewer.getInstance().loinView.invalidate();
						}
						Viewer.getCurrent().applyMode(30000);
					}
					if(patient.getId().equals("")){
						Toast.makeText(mainActivity, getString(R.string.id_empty), Toast.LENGTH_SHORT).show();
					}else{
						// The shared patient is attached to the record, the record is added to the
						// database, and the result list opens.
						currentRecord.probe = patient;
						database.addRecord( currentRecord );		// 存入数据库
						showMeasureWindow();
					}

				}else{

					pregCheckView = getLayoutInflater().inflate(R.layout.pregcheck_window, null, false);
					// The popup is 800 px wide, near the top. The touch listener for dismissing it
					// is attached only below API 24.
					pregCheckPopup = new PopupWindow(pregCheckView, 800, WindowManager.LayoutParams.WRAP_CONTENT, true);

					pregCheckPopup.showAtLocation(saveDatabaseButton, Gravity.TOP, 0, 100);
					if (Build.VERSION.SDK_INT < 24)
					{
						pregCheckView.setOnTouchListener(new PopupKeyboardTouchListener(this));
					}

					pregnancyButton = (Button) pregCheckView.findViewById(R.id.pregcheck_pregnancy);
					pregnancyButton.setOnClickListener(this);
					barrenButton = (Button) pregCheckView.findViewById(R.id.pregcheck_barren);
					barrenButton.setOnClickListener(this);
					otherButton = (Button) pregCheckView.findViewById(R.id.pregcheck_other);
					otherButton.setOnClickListener(this);

					// The three state buttons are enabled only for gender 0.
					if (patient.getGender() == 0)
					{
						pregnancyButton.setAlpha( 1.0f );
						pregnancyButton.setEnabled(true);
						barrenButton.setAlpha(1.0f);
						barrenButton.setEnabled(true);
						otherButton.setAlpha(1.0f);
						otherButton.setEnabled(true);
					} else {
						pregnancyButton.setAlpha( 0.5f );
						pregnancyButton.setEnabled(false);
						barrenButton.setAlpha(0.5f);
						barrenButton.setEnabled(false);
						otherButton.setAlpha(0.5f);
						otherButton.setEnabled(false);
					}
					Button sureButton = (Button) pregCheckView.findViewById(R.id.pregcheck_sure);
					sureButton.setOnClickListener(this);
					Button cancelButton = (Button) pregCheckView.findViewById(R.id.pregcheck_cancel);
					cancelButton.setOnClickListener(this);

					annoteEdit = (EditText) pregCheckView.findViewById(R.id.pregcheck_annote);

					// When a stored record is shown, its annotation is filled in with the cursor
					// at the end.
					if(selectedRecord!=null && selectedRecord.probe!=null) {
						annoteEdit.setText(selectedRecord.probe.getAnnote());
						annoteEdit.setSelection(selectedRecord.probe.getAnnote().length());
					}

					if(currentRecord!=null&&currentRecord.probe!=null){
						// Highlights the current state: 8 marks other, 6 pregnancy, 7 barren.
						if ( currentRecord.probe.getPregState() == 8)
						{
							otherButton.setBackgroundColor(Color.parseColor("#6699ff"));
							pregnancyButton.setBackgroundColor(Color.WHITE);
							barrenButton.setBackgroundColor(Color.WHITE);
						} else if ( currentRecord.probe.getPregState() == 6)
						{
							otherButton.setBackgroundColor(Color.WHITE);
							pregnancyButton.setBackgroundColor(Color.parseColor("#6699ff"));
							barrenButton.setBackgroundColor(Color.WHITE);
						} else if ( currentRecord.probe.getPregState() == 7)
						{
							otherButton.setBackgroundColor(Color.WHITE);
							pregnancyButton.setBackgroundColor(Color.WHITE);
							barrenButton.setBackgroundColor(Color.parseColor("#6699ff"));
						}
					}

				}
				break;

			case R.id.button_measure_data://数据
				showMeasureWindow();
				break;

			case R.id.enhance_enhance://模式
				ImageFrame filterFrame = ControllerListener.getInstance(null).getFrame();
				if (filterFrame == null || !(filterFrame.owner.supportsColor()))
					break;
				Device filterDevice = (Device) filterFrame;
				// The filter mode cycles from 0 to 4 and wraps; for example, 4 goes to 0.
				int filterMode = filterDevice.getFilterModeValue() + 1;
				if (filterMode > 4) filterMode = 0;
				filterDevice.setFilterMode(filterMode);
				enhanceLabel.setText("" + filterDevice.getFilterModeValue());//标签对应模式
				break;
			case R.id.enhance_dynamic://动态
				ImageFrame dynamicFrame = ControllerListener.getInstance(null).getFrame();
				if (dynamicFrame == null || !(dynamicFrame.owner.supportsColor()))
					break;
				Device dynamicDevice = (Device) dynamicFrame;
				// Adds 10 to the device mode and wraps above 110 to 40, giving 40, 50, and so on
				// up to 110, then 40. The value is written with setLevel and read back for the
				// label.
				int dynamicRange = dynamicDevice.getMode();
				dynamicRange += 10;
				if (dynamicRange > 110)dynamicRange = 40;
				dynamicDevice.setLevel( dynamicRange);
				dynamicLabel.setText("" + dynamicDevice.getMode());
				break;

			case R.id.enhance_fcous:
				ImageFrame focusFrame = ControllerListener.getInstance(null).getFrame();
				if (focusFrame == null || !(focusFrame.owner.supportsColor())) break;
				Device focusDevice = (Device) focusFrame;
				// The gain cycles from 0 to 3 and wraps back to 0.
				int gain = focusDevice.getGain();
				gain += 1;
				if (gain > 3)gain =0;
				focusDevice.setGain3(gain);
				focusLabel.setText(""+focusDevice.getGain());
				break;

			case R.id.enhance_harmonic:
				ImageFrame harmonicFrame = ControllerListener.getInstance(null).getFrame();
				if (harmonicFrame == null || !(harmonicFrame.owner.supportsColor())) break;
				Device harmonicDevice = (Device) harmonicFrame;
				// The power flag is turned to the opposite of isEnabled, and the label shows the
				// new state.
				if (harmonicDevice.isEnabled())
				{
					harmonicDevice.setPowered(false);
					harmonicLabel.setText("OFF");
				} else
				{
					harmonicDevice.setPowered(true);
					harmonicLabel.setText("ON");
				}
				break;

			case R.id.enhance_layout:
				enhanceView = getLayoutInflater().inflate(R.layout.enhance_window, null, false);
				// The popup is 20% of the screen width by 83% of the height, at the right. Every
				// enhance item and seek bar comes back to this activity.
				enhancePopup = new PopupWindow(enhanceView, (int) (screenWidth * 0.2f), (int) (screenHeight * 0.83f), true);
				enhancePopup.showAtLocation(enhanceLayout, Gravity.RIGHT, 0, (int) (-screenHeight * 0.01f));
				if (Build.VERSION.SDK_INT < 24)
				{
					enhanceView.setOnTouchListener(new EnhancePopupDismissTouchListener(this));
				}
				focusLayout = (LinearLayout) enhanceView.findViewById(R.id.enhance_fcous);
				focusLayout.setOnClickListener(this);
				focusLabel = (TextView) enhanceView.findViewById(R.id.enhance_fcous_label);
				dynamicLayout = (LinearLayout) enhanceView.findViewById(R.id.enhance_dynamic);
				dynamicLayout.setOnClickListener(this);
				dynamicLabel = (TextView) enhanceView.findViewById(R.id.enhance_dynamic_label);
				harmonicLayout = (LinearLayout) enhanceView.findViewById(R.id.enhance_harmonic);
				harmonicLayout.setOnClickListener(this);
				harmonicLabel = (TextView) enhanceView.findViewById(R.id.enhance_harmonic_label);
				enhanceItemLayout = (LinearLayout) enhanceView.findViewById(R.id.enhance_enhance);
				enhanceItemLayout.setOnClickListener(this);
				enhanceLabel = (TextView) enhanceView.findViewById(R.id.enhance_enhance_label);
				SeekBar seekBar1 = (SeekBar) enhanceView.findViewById(R.id.enhance_seekbar1);
				seekBar1.setMax(255);
				seekBar1.setOnSeekBarChangeListener(this);
				SeekBar seekBar2 = (SeekBar) enhanceView.findViewById(R.id.enhance_seekbar2);
				seekBar2.setMax(255);
				seekBar2.setOnSeekBarChangeListener(this);
				SeekBar seekBar3 = (SeekBar) enhanceView.findViewById(R.id.enhance_seekbar3);
				seekBar3.setMax(255);
				seekBar3.setOnSeekBarChangeListener(this);
				SeekBar seekBar4 = (SeekBar) enhanceView.findViewById(R.id.enhance_seekbar4);
				seekBar4.setMax(255);
				seekBar4.setOnSeekBarChangeListener(this);
				SeekBar seekBar5 = (SeekBar) enhanceView.findViewById(R.id.enhance_seekbar5);
				seekBar5.setMax(255);
				seekBar5.setOnSeekBarChangeListener(this);
				SeekBar seekBar6 = (SeekBar) enhanceView.findViewById(R.id.enhance_seekbar6);
				seekBar6.setMax(255);
				seekBar6.setOnSeekBarChangeListener(this);
				SeekBar seekBar7 = (SeekBar) enhanceView.findViewById(R.id.enhance_seekbar7);
				seekBar7.setMax(255);
				seekBar7.setOnSeekBarChangeListener(this);
				SeekBar seekBar8 = (SeekBar) enhanceView.findViewById(R.id.enhance_seekbar8);
				seekBar8.setMax(255);
				seekBar8.setOnSeekBarChangeListener(this);
				// Seek bars and labels start from the device values when color is supported. Each
				// setProgress also runs onProgressChanged, which writes the same value back.
				ImageFrame layoutFrame = ControllerListener.getInstance(null).getFrame();
				if (layoutFrame != null && layoutFrame.owner.supportsColor())
				{
					Device layoutDevice = (Device) layoutFrame;
					focusLabel.setText("" + layoutDevice.getGain());
					dynamicLabel.setText("" + layoutDevice.getMode());
					harmonicLabel.setText(layoutDevice.isEnabled() ? "ON" : "OFF");
					enhanceLabel.setText("" + layoutDevice.getFilterModeValue());
					seekBar1.setProgress(layoutDevice.getChannelValue(0));
					seekBar2.setProgress(layoutDevice.getChannelValue(1));
					seekBar3.setProgress(layoutDevice.getChannelValue(2));
					seekBar4.setProgress(layoutDevice.getChannelValue(3));
					seekBar5.setProgress(layoutDevice.getChannelValue(4));
					seekBar6.setProgress(layoutDevice.getChannelValue(5));
					seekBar7.setProgress(layoutDevice.getChannelValue(6));
					seekBar8.setProgress(layoutDevice.getChannelValue(7));
				}
				Button resetButton = (Button) enhanceView.findViewById(R.id.enhance_reset);
				resetButton.setOnClickListener(new ResetSeekBarsClickListener(this, seekBar1, seekBar2, seekBar3, seekBar4,
						seekBar5, seekBar6, seekBar7, seekBar8));
				break;

			// Each state button stores its state (7, 8 or 6) on the shared patient and the current
			// record, shows it in the viewer, and highlights itself.
			case R.id.pregcheck_barren:
				patient.setPregState(7);
				currentRecord.probe = patient;
				Viewer.getCurrent().setPregnancyState(7);
				pregnancyButton.setBackgroundColor(Color.WHITE);
				barrenButton.setBackgroundColor(Color.parseColor("#6699ff"));
				otherButton.setBackgroundColor(Color.WHITE);
				break;

			// Cancel sets the shared patient to state 8, closes the popup, and leaves the record
			// unchanged.
			case R.id.pregcheck_cancel:
				patient.setPregState(8);
				pregCheckPopup.dismiss();
				pregCheckPopup =null;
				return;

			case R.id.pregcheck_other:
				patient.setPregState(8);
				currentRecord.probe = patient;
				Viewer.getCurrent().setPregnancyState(8);
				pregnancyButton.setBackgroundColor(Color.WHITE);
				barrenButton.setBackgroundColor(Color.WHITE);
				otherButton.setBackgroundColor(Color.parseColor("#6699ff"));
				break;

			case R.id.pregcheck_pregnancy:
				patient.setPregState(6);
				currentRecord.probe = patient;

				Viewer.getCurrent().setPregnancyState(6);
				pregnancyButton.setBackgroundColor(Color.parseColor("#6699ff"));
				barrenButton.setBackgroundColor(Color.WHITE);
				otherButton.setBackgroundColor(Color.WHITE);
				break;

			case R.id.pregcheck_sure:
				// For a live record with an ID, the annotation is saved with the patient, the
				// record is stored, and the list reloads. For a stored record, the user is asked
				// to delete it.
				if(selectedRecord == null) {
					if(patient.getId().equals("")){
						Toast.makeText(mainActivity, getString(R.string.id_empty), Toast.LENGTH_SHORT).show();
					}else{
						patient.setAnnote(annoteEdit.getText().toString()   );
						currentRecord.probe = patient;

						database.addRecord(currentRecord);
						recordItems = database.loadRecords();
						pregCheckPopup.dismiss();
						pregCheckPopup = null;
						showMeasureWindow();
					}
				}else{
					confirmDelete();
				}
				break;

			case R.id.bais_lessen:
				// Steps down by 0.5 while above 0, so 0.5 goes to 0.0 and 0 stays 0.
				if (calibrationMm > 0) calibrationMm = calibrationMm - 0.5f;
				baisLabel.setText("" + calibrationMm + "mm");
				break;
			case R.id.bais_add:
				// Steps up by 0.5 while below 10, so 9.5 goes to 10.0 and 10 stays 10.
				if (calibrationMm < 10) calibrationMm = calibrationMm + 0.5f;
				baisLabel.setText("" + calibrationMm + "mm");
				break;
			case R.id.bais_close:
				baisPopup.dismiss();
				baisPopup = null;
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Tablets use the landscape layout, the clock and the full views. Phones use the portrait
		// layout without live mode.
		if(isTablet(this)){
			setContentView(R.layout.activity_main);
			if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			if(getIntent()!=null) {
				// probeMode still holds its initial 13 here, so the pregnancy fragment is the one
				// shown.
				if (probeMode == 12) {
					showLoinFragment(null);
				} else if (probeMode == 14)
				{
					showBackFragment(null);
				}else {
					showPregnancyFragment(null);
				}
			}
			mainActivity = this;
			// The display size in pixels; the popups size themselves from it.
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			screenHeight = getWindowManager().getDefaultDisplay().getHeight();

			probeCallback = new ProbeCallback();

			controller = ControllerListener.getInstance(this);

			// Gives the controller its probe specs and locks before registering the callback and
			// activating it. The tablet list has fourteen specs.
			String[] specs = {"ECI6", "ECI5", "ECI4", "ECI3", "ECIQ", "ECIW","ECI7","ECI8","ECI9","ECI10","ECI11","ECI12","ECI13","ECI14"};
			String[] locks = {"C"};

			controller.setProbeFilters(specs, locks);
			controller.addListener(probeCallback);
			controller.setActive(true);

			recordItems = database.loadRecords();

			startClock();

			initMainViews();

			Viewer.setLiveMode(true);

		} else{
			setContentView(R.layout.activity_main_phone);
			if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			showPortraitFragment();
			mainActivity = this;
			Viewer.setLiveMode(false);
			Log.d("ttt", "onCreate: " + getResources().getDisplayMetrics().density);
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			screenHeight = getWindowManager().getDefaultDisplay().getHeight();

			probeCallback = new ProbeCallback();

			controller = ControllerListener.getInstance(this);

			// The phone list has nine specs.
			String[] specs = {"ECI6", "ECI5", "ECI4", "ECI3", "ECIQ", "ECIW","ECI16","ECI8","ECI7"};
			String[] locks = {"C"};

			controller.setProbeFilters(specs, locks);
			controller.addListener(probeCallback);
			controller.setActive(true);

			recordItems = database.loadRecords();
			initPatientViews();
		}
		// Both layouts finish by checking write permission before the update check starts.
		requestUpdateCheck();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unregisters the callback so the controller no longer reaches this activity, stops the
		// clock, and releases keep-screen-on.
		if (controller != null)
		{
			controller.removeListener(probeCallback);
		}
		if (clockTimer != null) clockTimer.cancel();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 键盘
		// Back sends the task to the background instead of finishing, so the activity and the
		// controller stay alive.
		if(keyCode== KeyEvent.KEYCODE_BACK){
			moveTaskToBack(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The location, update-check and CSV codes are handled first and return. All other codes
		// go to the write-permission path below.
		if (requestCode == permissionRequestCode)
		{
			// If the first location permission is refused, the request is made again at once,
			// unless the user chose not to be asked again.
			if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]))
			{
				requestLocationPermissions();
			}
			return;
		}
		if (requestCode == 10014)
		{
			requestUpdateCheck();
			return;
		}
		if (requestCode == 10017)
		{
			openCsvFiles();
			return;
		}
		// Counts as granted when any result is granted. The pending flag then picks image, video
		// or database save, in that order.
		boolean writeRequested = false;
		for (String permission : permissions)
		{
			if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				writeRequested = true;
			}
		}
		boolean granted = false;
		for (int result : grantResults)
		{
			if (result == PackageManager.PERMISSION_GRANTED)
			{
				granted = true;
			}
		}
		if (writeRequested)
		{
			if (granted)
			{
				if (pendingImage)
				{
					saveImage();
				} else if (pendingVideo)
				{
					saveVideo();
				} else if (pendingSaveDb)
				{
					requestSaveDatabase();
				}
			} else
			{
				Toast.makeText(this, getString(R.string.no_permissions), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume()
	{
		// From API 26, location permissions are checked again on every resume.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			requestLocationPermissions();
		}
		setNavigationBarBlack();

		super.onResume();
	}

	/**
	 * Receives the controller's events: new records, probe changes, connection and freeze changes.
	 */
	public class ProbeCallback extends ViewerHelper
	{
		@Override
		public void onMessage(String msg)
		{
			super.onMessage(msg);
		}

		@Override
		public void onRecordStarted(Packet packet)
		{
			// No record is taken during a video export. A running playback is stopped so the new
			// record takes the display.
			if (videoSaving) return;
			if (playing)
			{
				playing = false;
				playTimer.cancel();
			}

			ExamRecord entry = new ExamRecord(packet);
			selectedRecord = null;
			int oldProbeMode = probeMode;
			if (probeTypeOf(packet.examConfig.rawSpec) == 12)
			{
				if (probeMode != 12) probeMode = 12;
			}else {
				if (probeTypeOf(packet.examConfig.rawSpec) == 13){
					if (probeMode != 13) probeMode = 13;
				}else {
					if (probeTypeOf(packet.examConfig.rawSpec) == 14){
						if (probeMode != 14) probeMode = 14;
					}
				}
			}

			// When the packet's probe type differs, the fragment for the new mode is shown and the
			// buffer is emptied. The new record is then not kept.
			if (probeMode != oldProbeMode) // 如果探头类型更换了
			{
				showViewForMode(probeMode, entry);		// 显示对应的界面
				records.clear();
			} else
			{
				// The new record is added to the live buffer.
				records.add(entry);
				// Keeps at most 100 records by dropping the oldest and releasing its frame.
				if ( records.size() > 100)
				{
					records.remove(0).frame.release();
				}
				playIndex = records.size() - 1;		// 录制后自动播放指向新录制的那一帧
				currentRecord = entry;

				// The viewer is chosen by the packet's config, switched in, and given the frame,
				// trace and handler.
				if (packet.hasConfig())
				{
					usingEnhanceViewer = true;
					currentViewer = EnhanceViewer.getInstance();
					Viewer.switchViewer(imageArea, currentViewer, patientView);
					currentViewer.update(currentRecord.frame);
					EnhanceViewer.getInstance().showTrace(currentRecord.trace);
					EnhanceViewer.getInstance().setHandler(mainHandler);
				} else
				{
					usingEnhanceViewer = false;
					currentViewer = GeneralViewer.getInstance();
					Viewer.switchViewer(imageArea, currentViewer, patientView);
					currentViewer.update(currentRecord.frame);

					GeneralViewer.getInstance().showTrace(currentRecord.trace);
					GeneralViewer.getInstance().setHandler(mainHandler);
				}

				// The mode code is 30001 while the frame reports busy and 30000 otherwise.
				ImageFrame frame = ControllerListener.getInstance(null).getFrame();
				if(frame!=null) {
					currentViewer.applyMode(frame.isBusy()
							? 30001
							: 30000);

					// A focus change empties the whole buffer, including the record just added.
					int focus = frame.getFocus();
					if (focus != lastFocus) {
						lastFocus = focus;
						records.clear();
						refreshButtons();
					}
				}

				// On tablets, the seek bar range ends at the newest index and sits there.
				currentViewer.setCount(playIndex + 1, records.size());
				currentViewer.setPregnancyState(currentRecord.probe == null ? 0 : currentRecord.probe.getPregState() );
				if(isTablet(MainActivity.this)){
					playSeekBar.setMax(playIndex);
					playSeekBar.setProgress(playIndex);
				}
			}
		}

		@Override
		public void onProbeChanged(ExamConfig profile) 	{
			// A null profile clears the name and label and leaves the mode unchanged.
			if (profile == null)
			{
				probeName = "";
				wifiLabel.setText("");

			}else {
				probeName = profile.rawSpec;
				wifiLabel.setText(probeName);

				// Returns early when the probe type matches the current mode, so the buffer is
				// kept. A change shows the new fragment with no record and empties the buffer.
				int oldProbeMode = probeMode;
				if (probeTypeOf(profile.rawSpec) == 12) {
					if (probeMode == 12) return;
					probeMode = 12;
				} else {
					if (probeTypeOf(profile.rawSpec) == 14) {
						if (probeMode == 14) return;
						probeMode = 14;
					} else {
						if (probeTypeOf(profile.rawSpec) == 13) {
							if (probeMode == 13) return;
							probeMode = 13;
						}
					}
				}
				if (probeMode != oldProbeMode) {
					showViewForMode(probeMode, null);
					records.clear();
				}
			}

		}

		@Override
		public void onConnectionChanged(boolean state) // 连接
		{
			if (state)
			{
				connected = true;
				refreshButtons();
				// For ECIQ probes, the enableMotorLE preference, true by default, goes to the
				// frame's header flag.
				if (controller.getProfile().rawSpec != null && controller.getProfile().rawSpec.startsWith("ECIQ"))
				{
					SharedPreferences pref = SettingsPrefs.getPreferences(MainActivity.this);
					boolean enableHeader = pref.getBoolean("enableMotorLE", true);
					((HeaderDevice)controller.getFrame()).setHeaderFlag(enableHeader);
				}

			} else
			{
				// Disconnecting also clears motorActive, so the saving and measuring controls
				// become available again.
				connected = false;
				motorActive = false;
				refreshButtons();
			}
		}

		@Override
		public void onFreezeChanged(boolean state)
		{
			// Freeze changes are ignored during video export.
			if (videoSaving) return;

			if (state)
			{
				setKeepScreenOn(true);
			}

			// The idle countdown runs while state is false and stops while it is true.
			// Keep-screen-on is only ever added here, and onDestroy removes it.
			setIdleTimer(!state);
			
			motorActive = state;
			if (Viewer.getCurrent() != null)
				Viewer.getCurrent().applyMode(motorActive ? 30001 : 30000);
			refreshButtons();
		}
	}
}

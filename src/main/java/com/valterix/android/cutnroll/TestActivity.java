/*
 * Lets a user pick a level package XML file from external storage and a level number from 1 to 15,
 * then starts GameActivity on that file. onCreate first copies the bundled packages into the data
 * directory if they are absent, restores the last file and level from SaveLoad, and routes every
 * button to onClick. The file chooser dialog writes the pick into the shared fileName field, which
 * the Start button then saves and hands to GameActivity through a static path setter. Only the
 * Back key sets destroyBitmapCache, so only leaving that way makes onDestroy clear the DB and
 * bitmap caches.
 */
package com.valterix.android.cutnroll;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valterix.android.cutnroll.constants.Const;
import com.valterix.android.cutnroll.engine.DBReader;
import com.valterix.android.cutnroll.util.SaveLoad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TestActivity extends Activity implements View.OnClickListener, View.OnKeyListener {

	private static final String QUICK_START_PACKAGE_NAME = "package_sea.xml";
	/**
	 * Level index the quick start button launches, together with the package file named above.
	 */
	private static final int QUICK_START_LEVEL_INDEX = 7;
	private static final boolean IS_QUICK_START_BUTTON = true;
	/**
	 * Current level; the arrow buttons keep it in 1..15 by wrapping, but a typed value parsed on
	 * Start can fall outside that range.
	 */
	int levelIndex = 1;
	SaveLoad saveLoad;
	EditText levelIndexEditText;
	Button filePathButton;
	/**
	 * Data directory path ending in "/", or null if creating it failed; file names are appended to
	 * it directly.
	 */
	String directory;
	/**
	 * Names shown in the chooser; the item index the dialog reports is a position in this array.
	 */
	String[] fileArray;
	/**
	 * Chosen package name relative to directory; null means no choice, and Start then does
	 * nothing.
	 */
	String fileName;
	
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.test_layout);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Must run before the last file is restored, because that check looks for the file inside
		// this directory.
		directory = this.createDataDirectory();
		saveLoad = new SaveLoad(this.getApplicationContext());
		Button increaseButton = (Button)findViewById(R.id.TestIncreaseLevelButton); 
		Button decreaseButton = (Button)findViewById(R.id.TestDecreaseLevelButton);
		increaseButton.setText(">");
		decreaseButton.setText("<");
		levelIndexEditText = (EditText)findViewById(R.id.TestLevelNumberEditText);
		filePathButton = (Button)findViewById(R.id.TestChooseFileButton);
		filePathButton.setOnClickListener(this);
		
		((Button)findViewById(R.id.TestStartLevelButton)).setOnClickListener(this);
		increaseButton.setOnClickListener(this);
		decreaseButton.setOnClickListener(this);
		// A saved file name is accepted only if the file still exists, so a deleted package leaves
		// no preselected file.
		String lastFileName = saveLoad.getString("settings.test.lastFileName");
		if (lastFileName != null) {
			try {
				File file = new File(directory + lastFileName);
				if (file.exists()) {
					fileName = lastFileName;
					filePathButton.setText(lastFileName);
				}
			} catch(Exception e) {
				
			}
		}
		int lastLevelIndex = saveLoad.getInt("settings.test.lastLevelIndex");
		// A stored level outside 1..15 is ignored and the field keeps its default of 1.
		if (lastLevelIndex >= 1 && lastLevelIndex <= 15) {
			p("load levelIndex");
			levelIndex = lastLevelIndex;
			levelIndexEditText.setText(String.valueOf(lastLevelIndex));
		}
		
		if (IS_QUICK_START_BUTTON) {
			Button quickStartButton = (Button)findViewById(R.id.TestQuickStartLevelButton);
			quickStartButton.setVisibility(View.VISIBLE);
			quickStartButton.setOnClickListener(this);
		}
	}
	
	// Copies the bundled level packages to external storage so they can be edited
	private String createDataDirectory() {
		String directory = null;
		try {
			// The trailing "/" lets later code build paths by plain concatenation.
			directory = Environment.getExternalStorageDirectory() + "/" + Const.DATA_FOLDER_NAME + "/";
			File file = new File(directory);
			if (!file.exists()) {
				// If a single mkdir did not create it, mkdirs also creates any missing parent
				// folders.
				file.mkdir();
				if (!file.exists()) {
					file.mkdirs();
				}
			}

			// Each block copies one asset, chosen by DBReader index 0 to 4, to a fixed name, and
			// only when no file has that name yet, so edited copies survive later runs.
			file = new File(directory + "package_intro.xml");
			if (!file.exists()) {
				FileOutputStream ffos = new FileOutputStream(file);	
				InputStream ffis = getResources().getAssets().open(DBReader.getDBFileName(0));
				byte[] buf = new byte[ffis.available()]; 
				ffis.read(buf, 0, ffis.available());
				ffos.write(buf);
				ffos.flush();
				ffos.close();
				ffis.close();
			}
			file = new File(directory + "package_desert.xml");
			if (!file.exists()) {
				FileOutputStream ffos = new FileOutputStream(file);	
				InputStream ffis = getResources().getAssets().open(DBReader.getDBFileName(1));
				byte[] buf = new byte[ffis.available()]; 
				ffis.read(buf, 0, ffis.available());
				ffos.write(buf);
				ffos.flush();
				ffos.close();
				ffis.close();
			}
			file = new File(directory + "package_winter.xml");
			if (!file.exists()) {
				FileOutputStream ffos = new FileOutputStream(file);	
				InputStream ffis = getResources().getAssets().open(DBReader.getDBFileName(2));
				byte[] buf = new byte[ffis.available()]; 
				ffis.read(buf, 0, ffis.available());
				ffos.write(buf);
				ffos.flush();
				ffos.close();
				ffis.close();
			}
			file = new File(directory + "package_sea.xml");
			if (!file.exists()) {
				FileOutputStream ffos = new FileOutputStream(file);	
				InputStream ffis = getResources().getAssets().open(DBReader.getDBFileName(3));
				byte[] buf = new byte[ffis.available()]; 
				ffis.read(buf, 0, ffis.available());
				ffos.write(buf);
				ffos.flush();
				ffos.close();
				ffis.close();
			}
			file = new File(directory + "package_meadow.xml");
			if (!file.exists()) {
				FileOutputStream ffos = new FileOutputStream(file);	
				InputStream ffis = getResources().getAssets().open(DBReader.getDBFileName(4));
				byte[] buf = new byte[ffis.available()]; 
				ffis.read(buf, 0, ffis.available());
				ffos.write(buf);
				ffos.flush();
				ffos.close();
				ffis.close();
			}
		} catch (Exception ex) {
			// Any failure while creating the folder or copying makes the method return null
			// instead of a path.
			directory = null;
		}
		
		return directory;
	}
	
	private Dialog createFileDialog() {
		try {
			// Repeats the copy, so packages deleted since startup are restored before listing; a
			// null result makes the File constructor throw, which the catch below turns into the
			// toast.
			String dirName = this.createDataDirectory();
		File dir = new File (dirName);
			File file [] = dir.listFiles();
			List<String> filesList = new ArrayList<String>();
			for (int i = 0; i < file.length; i++) {
				File tempFile = file[i];
				if (!tempFile.isDirectory()) {
					// A name qualifies if it contains ".xml" anywhere, so "a.xml.bak" is listed as
					// well.
					if (tempFile.getName().indexOf(".xml") >= 0) {
						filesList.add(tempFile.getName());
					}
				}
			}
			if (filesList.size() == 0) {
				Toast.makeText(this, "No files at directory!", Toast.LENGTH_SHORT).show();
				return null;
			}
			fileArray = new String[filesList.size()];
			filesList.toArray(fileArray);
		} catch(Exception e) {
			Toast.makeText(this, "No files at directory!", Toast.LENGTH_SHORT).show();
			return null;
		}
		
		AlertDialog.Builder dlg = new AlertDialog.Builder(this) {
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					fileName = null;
					return true;
				}
				return false;
			}
		};
		// The row matching the current fileName is preselected; with no match, row 0 is.
		int selectedIndex = 0;
		if (fileName != null) {
			for (int i = 0; i < fileArray.length; i++) {
				if (fileName.contentEquals(fileArray[i])) {
					selectedIndex = i;
				}
			}
		}
		// Tapping a row sets fileName at once, before Ok is pressed.
		dlg.setSingleChoiceItems(fileArray, selectedIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				fileName = fileArray[whichButton];
			}
		});
		dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// With no tap after a cancel, Ok takes the first name, which matches the
				// preselected row 0.
				if (fileName == null) {
					fileName = fileArray[0];
				}
				filePathButton.setText(fileName);
			}
		});
		// Cancel and dismissal clear fileName, so Start stays inert until a new pick, even though
		// the button text still shows the old name.
		dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				fileName = null;
			}
		});
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				fileName = null;
			}
		});
		Dialog d = dlg.create();
		d.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		return d;
	}
	
	/**
	 * Set only by exit(); launching the game leaves the caches for GameActivity to use.
	 */
	boolean destroyBitmapCache = false;
	protected void onDestroy() {
		super.onDestroy();
		if (destroyBitmapCache) {
			DBReader.destroyDBCache();
			BitmapsCache.destroy();
		}
	}
	
	public void onClick(View view) {
		if (view.getId() == R.id.TestIncreaseLevelButton) {
			levelIndex++;
			// Wraps around: pressing ">" at 15 gives 1, and "<" at 1 below gives 15.
			if (levelIndex > 15) {
				levelIndex = 1;
			}
			this.levelIndexEditText.setText(String.valueOf(levelIndex));
		}
		
		else if (view.getId() == R.id.TestDecreaseLevelButton) {
			levelIndex--;
			if (levelIndex < 1) {
				levelIndex = 15;
			}
			this.levelIndexEditText.setText(String.valueOf(levelIndex));
		} 
		
		else if (view.getId() == R.id.TestChooseFileButton) {
			Dialog d = createFileDialog();
			if (d != null) {
				d.show();
			}
		}
		
		else if (view.getId() == R.id.TestStartLevelButton) {
			if (fileName != null) {
				// The typed text wins over the arrow count; a non-numeric or empty field keeps the
				// arrow count.
				try {
					levelIndex = Integer.parseInt(this.levelIndexEditText.getText().toString());
				} catch (NumberFormatException e) {
				}
				// Saved before launching so the next visit restores this file and level.
				saveLoad.putString("settings.test.lastFileName", fileName);
				saveLoad.putInt("settings.test.lastLevelIndex", levelIndex);
				// GameActivity takes the path from this static setter, so it must be set before
				// startActivity.
				GameActivity.setTestFilePath(directory + fileName);
				Intent intent = new Intent();
				intent.setClass(TestActivity.this, GameActivity.class);
				// The extras describe a single unlocked package of 15 levels; quick start sends
				// the same values.
				intent.putExtra("andr.example.cutit.packageIndex", 0);
				intent.putExtra("andr.example.cutit.maxPackageIndex", 0);
				intent.putExtra("andr.example.cutit.maxLevelIndex", 15);
				intent.putExtra("andr.example.cutit.isFullVersion", true);
				intent.putExtra("andr.example.cutit.levelIndex", levelIndex);
				startActivity(intent);
				// Closes this screen without setting destroyBitmapCache, so the caches stay alive
				// for the game.
				finish();
			}
		}
		else if (view.getId() == R.id.TestQuickStartLevelButton) {
			// Quick start ignores fileName and the level field and saves nothing to SaveLoad.
			GameActivity.setTestFilePath(directory + QUICK_START_PACKAGE_NAME);
			Intent intent = new Intent();
			intent.setClass(TestActivity.this, GameActivity.class);
			intent.putExtra("andr.example.cutit.packageIndex", 0);
			intent.putExtra("andr.example.cutit.maxPackageIndex", 0);
			intent.putExtra("andr.example.cutit.maxLevelIndex", 15);
			intent.putExtra("andr.example.cutit.isFullVersion", true);
			intent.putExtra("andr.example.cutit.levelIndex", QUICK_START_LEVEL_INDEX);
			startActivity(intent);
			finish();
		}
		
	}

	private void exit() {
		// Must be set before finish so that onDestroy sees it and clears both caches.
		destroyBitmapCache = true;
		finish();
	}
	
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here, so leaving this screen with Back also frees the caches; other keys
		// return false and are not handled here.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return false;
	}

	// Debug output hook; does nothing
	public void p(String s) {
	}
}

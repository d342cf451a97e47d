/*
 * Shows a full-screen, non-cancelable landscape screen while game data is updated, and turns the
 * update manager's state into status text, two progress bars and prompts. onCreate builds
 * absolutely positioned views, registers the expansion-download listener and creates a timer.
 * OnUpdate, called repeatedly, sets up the manager once, steps it, maps its launcher state or
 * error to localized text, and then calls AdjustAllWidget to lay out the bars from m_fProgressCur
 * and m_fProgressAll. While a Google Play expansion download is pending, the manager is not
 * stepped, and the listener feeds progress through UpdateDownloadGoogleFile instead. Completion,
 * errors, an APK install hand-off or the user's refusal each end in DestroyUpdater, after which
 * OnUpdate does nothing.
 */
package com.obbenex.warcraft;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dkmproxy.framework.global.GooglePlayDownloadListener;
import cc.dkmproxy.framework.global.GooglePlayExpansionDownload;
import cc.dkmproxy.openapi.AkSDK;

import com.obbenex.warcraft.AndroidUpdateManager.EDownloadingState;
import com.obbenex.warcraft.AndroidUpdateManager.EErrorString;
import com.google.android.akvending.expansion.downloader.DownloadProgressInfo;
import com.yahgame.xrising.sea.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Dialog that holds the update screen's views, the fractions that size the two progress fills, and
 * the state of the mobile-data confirmation prompt.
 */
public class mssjProxyActivityView extends Dialog {
	/**
	 * Set to null by DestroyUpdater; OnUpdate tests it first, so once it is cleared every later
	 * call returns without touching the screen.
	 */
	AndroidUpdateManager m_UpdateManager = new AndroidUpdateManager();
	/**
	 * Created as the last step of onCreate and destroyed in DestroyUpdater.
	 */
	MainThreadTimer m_Timer = null;
	ImageView m_ImageBG = null;
	ImageView m_ImageNewsBG = null;
	ImageView m_ProgressCur = null;
	ImageView m_ProgressCurBG = null;
	ImageView m_ProgressAll = null;
	ImageView m_ProgressAllBG = null;
	TextView m_TextVersion = null;
	TextView m_TextNews = null;
	TextView m_TextState = null;
	TextView m_TextLeft1 = null;
	TextView m_TextLeft2 = null;
	TextView m_TextRight1 = null;
	TextView m_TextRight2 = null;
	AbsoluteLayout m_Layout = null;
	
	/**
	 * Fractions from 0 to 1 that AdjustAllWidget multiplies by the inner width of each bar to size
	 * the current-file and overall fills.
	 */
	float m_fProgressCur = 0.0f;
	float m_fProgressAll = 0.0f;
	/**
	 * Set by the first OnUpdate after InitUnityGameData has run; until then
	 * UpdateDownloadGoogleFile ignores listener callbacks.
	 */
	Boolean m_isInvoked = false;
	
	public  mssjProxyActivityView(Activity activity, int theme) {
		super(activity, theme);
	}

	public mssjProxyActivityView(Context context) {
		super(context);
	}
	
	/**
	 * State of the mobile-data prompt: None means not decided yet, Waiting means the dialog is
	 * open, OK means proceed with the download, and Cancel means exit the process.
	 */
	public enum EAlertState
	{
		None,
		Waiting,
		OK,
		Cancel
	}
	EAlertState m_eAlertState = EAlertState.None;
	
	/**
	 * Destroys the timer before dropping both references; with m_UpdateManager null, the guard in
	 * OnUpdate stops all further updates.
	 */
	void DestroyUpdater()
	{
		if(m_Timer != null)
			m_Timer.Destroy();
		m_Timer = null;
		m_UpdateManager = null;
	}
	
	/**
	 * Integer division truncates toward the lower unit, for example 1023 gives "1023B", 1536 gives
	 * "1KB" and 3,145,728 gives "3MB".
	 */
	String GetSizeDesc(int nSize)
	{
		String strMessage = "";
		if(nSize < 1024)
		{
			strMessage += nSize;
			strMessage += "B";
		}
		else if(nSize < 1024 * 1024)
		{
			strMessage += (nSize / 1024);
			strMessage += "KB";
		}
		else
		{
			strMessage += (nSize / 1024 / 1024);
			strMessage += "MB";
		}
		return strMessage;
	}
	
	/**
	 * Tears down the updater before dismissing, so no pending update can touch the views after the
	 * dialog closes.
	 */
	public void StartGame()
	{
		DestroyUpdater();
		dismiss();
	}
	
	/**
	 * Hands the "GBK" charset name and the version strings and URLs held in AndroidClass to the
	 * manager, then starts a post thread carrying the device ID; OnUpdate runs this only once,
	 * before it first steps the manager.
	 */
	public void InitUnityGameData()
	{
		m_UpdateManager.Init("GBK", AndroidClass.m_strAPKVersion, AndroidClass.m_strVersionURL,AndroidClass.m_strVersionURLNew, AkSDK.getInstance().getActivity());
		
		// getDeviceId needs the phone-state permission on Android.
		TelephonyManager tm = (TelephonyManager)AkSDK.getInstance().getActivity().getSystemService(Context.TELEPHONY_SERVICE);   
		
		AndroidUpdatePostThread thread = new AndroidUpdatePostThread("1", true, "");
		thread.AddString("memory", "");
		thread.AddString("imei", tm.getDeviceId());
		thread.start();
	}
	
	/**
	 * Registered in onCreate; it turns the overall byte counts into a fraction, for example 50 of
	 * 200 bytes gives 0.25.
	 */
	public GooglePlayDownloadListener.onDownloadProgress DownloadProgressListenerCallBack = new GooglePlayDownloadListener.onDownloadProgress() {

		@Override
		public void onFinish(DownloadProgressInfo progress) {
			
			System.out.println("DownloadProgressListenerCallBack:");
			UpdateDownloadGoogleFile(progress.mOverallProgress * 1.0f / progress.mOverallTotal * 1.0f,progress.mOverallProgress, progress.mOverallTotal);
		}
	};
	
	/**
	 * Drives the screen during the expansion download: the overall bar is drawn full and the
	 * current bar follows fProgress.
	 */
	public void UpdateDownloadGoogleFile(float fProgress, long downLoadSize, long allDownload)
	{
		if(m_isInvoked)
		{
			m_fProgressAll = 1.0f;
			m_fProgressCur = fProgress;
			m_TextRight1.setText("" + (downLoadSize/1024/1024/3) + "MB" + "/" + (allDownload/1024/1024/3) + "MB");
			m_TextState.setText("DownLoading");
			
			AdjustAllWidget();
			System.out.println("UpdateDownloadGoogleFile");
		}
	}
	
	/**
	 * Polled repeatedly; each pass either shows an error and stops, starts the game, or refreshes
	 * the state text, the bars, the version text and the layout.
	 */
	public void OnUpdate()
	{
		if(m_UpdateManager != null)
		{
			if(!m_isInvoked)
			{
				InitUnityGameData();
				m_isInvoked = true;
			}
			
			// With the expansion-download flag set, the manager is left idle and only the listener
			// updates the screen.
			if(!AndroidClass.m_isNeedDownloadGoogleFile)
			{
				m_UpdateManager.OnUpdate();
				// StartGame clears the manager, so passes after completion return at the null
				// check.
				if(m_UpdateManager.m_eLauncherState ==  EDownloadingState.Complete)
				{
					StartGame();
				}
				else
				{
					String strState = "";
					// Any error ends the update: the message, the file name and the exception text
					// are shown, and the updater is destroyed so the text stays on screen.
					if(m_UpdateManager.m_eError != EErrorString.NoError)
					{
						switch(m_UpdateManager.m_eError)
						{
						case DownloadingNotComplete:
							strState = AkSDK.getInstance().getActivity().getString( R.string.androidupdateerror_notcomplete);
							break;
						case DownloadingURLException:
							strState = AkSDK.getInstance().getActivity().getString(R.string.androidupdateerror_urlexception);
							break;
						case DownloadingFileException:
							strState = AkSDK.getInstance().getActivity().getString( R.string.androidupdateerror_fileexception);
							break;
						case CannotOpenFile:
							strState = AkSDK.getInstance().getActivity().getString( R.string.androidupdateerror_cannotopenfile);
							break;
						case UnzipError:
							strState = AkSDK.getInstance().getActivity().getString( R.string.androidupdateerror_unziperror);
							break;
						case UnzipIOError:
							strState = AkSDK.getInstance().getActivity().getString( R.string.androidupdateerror_unzipioerror);
							break;
						case RemoveError:
							strState = AkSDK.getInstance().getActivity().getString( R.string.androidupdateerror_removeerror);
							break;
						default:
						// Placing default beside NoError gives any error value not listed here the
						// generic message.
						case NoError:
							strState = AkSDK.getInstance().getActivity().getString( R.string.androidupdateerror_default);
							break;
						}
						if( m_UpdateManager.m_strDownloadingFileName != null )
							strState += "(" + m_UpdateManager.m_strDownloadingFileName + ")";
						if(m_UpdateManager.m_strExceptionString != null)
							strState += "\n" + m_UpdateManager.m_strExceptionString;
						m_TextState.setText( strState );
						DestroyUpdater();
						return;
					}
					else
					{
						strState = "";
						// No error, so the launcher state picks the status text; states not listed
						// leave it empty.
						switch(m_UpdateManager.m_eLauncherState)
						{
						case DownloadingVersion:
							strState =  AkSDK.getInstance().getActivity().getString( R.string.androidupdatestate_downloadingversion);
							break;
						case RemoveOldVersion:
							 strState =  AkSDK.getInstance().getActivity().getString( R.string.androidupdatestate_removeoldversion);
							break;
						case ExtractingFirst:
							strState =  AkSDK.getInstance().getActivity().getString( R.string.androidupdatestate_extractingfirst);
							break;
						// Decides once whether a download may use the current connection, then
						// keeps checking the answer on later passes; strState stays empty for this
						// state.
						case WaitingAcceptNetwork:
							{
								if(m_eAlertState == EAlertState.None)
								{
									ConnectivityManager conn = (ConnectivityManager)AkSDK.getInstance().getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
									// Downloads under 2 MiB (2,097,152 bytes) go ahead without
									// asking, for example a total of 1,500,000 bytes is set to OK
									// right away.
									if(m_UpdateManager.m_nAllSize < 1024 * 1024 * 2)
									{
										m_eAlertState = EAlertState.OK;
									}
									else if(conn != null && conn.getActiveNetworkInfo() != null &&
											conn.getActiveNetworkInfo().isAvailable() &&
											 conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
											 && conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)
									{
										m_eAlertState = EAlertState.OK;
									}	
									else
									{
										// Waiting is set before the dialog is shown, so later
										// passes do not open a second dialog while the user
										// decides.
										m_eAlertState = EAlertState.Waiting;
										AlertDialog.Builder alertDialog = new AlertDialog.Builder(AkSDK.getInstance().getActivity());
										alertDialog.setTitle(R.string.androidupdate_needupdate);
										alertDialog.setMessage(AkSDK.getInstance().getActivity().getString(R.string.androidupdate_notwifi) + GetSizeDesc(m_UpdateManager.m_nAllSize));
										alertDialog.setPositiveButton(R.string.androidupdate_btnupdate, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												m_eAlertState = EAlertState.OK;
											}
										});
										alertDialog.setNegativeButton(R.string.androidupdate_btnexitgame, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												m_eAlertState = EAlertState.Cancel;
											}
										});
										Dialog noticeDialog = alertDialog.create();
										noticeDialog.show();
									}
								}
								else if(m_eAlertState == EAlertState.Waiting)
								{
									// still waiting for the user's answer
								}
								else if(m_eAlertState == EAlertState.OK)
								{
									// Called on each pass that still finds the manager in this
									// state once the user, the size check or Wi-Fi has allowed the
									// download.
									m_UpdateManager.StartDownload();
								}
								else
								{
									// The user chose to exit the game, so the updater is torn down
									// and the process ends.
									DestroyUpdater();
									System.exit(0);
								}
								
							}
							break;
						case DownloadingZipList:
							strState =  AkSDK.getInstance().getActivity().getString( R.string.androidupdatestate_downloadingziplist);
							break;
						case DownloadingAPK:
							strState =  AkSDK.getInstance().getActivity().getString( R.string.androidupdatestate_downloadingapk);
							break;
						// Opens the system package installer on the downloaded file through a file
						// URI, then destroys the updater and returns, so neither the version text
						// nor the layout is refreshed.
						case WaitingInstallAPK:
							{
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.parse("file://" + m_UpdateManager.m_strDownloadingFile), "application/vnd.android.package-archive");
								AkSDK.getInstance().getActivity().startActivity(intent);
								DestroyUpdater();
								return;
							}
						case DownloadingPackage:
							strState =  AkSDK.getInstance().getActivity().getString( R.string.androidupdatestate_downloadingpackage);
							break;
						case ExtractingZip:
							strState =  AkSDK.getInstance().getActivity().getString( R.string.androidupdatestate_extractingzip);
							break;
						default:
							break;
						}
						
						// During extraction the current bar is drawn full, the status shows the
						// count of processed entries, and the size label repeats the current file
						// size on both sides.
						if(m_UpdateManager.m_eLauncherState == EDownloadingState.ExtractingZip || m_UpdateManager.m_eLauncherState == EDownloadingState.ExtractingFirst)
						{
							strState += "(" + AkSDK.getInstance().getActivity().getString(R.string.androidupdatestate_extractingprocessed) + m_UpdateManager.m_nCurExtraced + "/" + m_UpdateManager.m_nExtractCount + ")";
							
							m_fProgressCur = 1.0f;
							
							m_TextRight1.setText(GetSizeDesc(m_UpdateManager.m_nCurFileSize) + "/" + GetSizeDesc(m_UpdateManager.m_nCurFileSize));
						}
						else if(m_UpdateManager.m_eLauncherState == EDownloadingState.DownloadingAPK || m_UpdateManager.m_eLauncherState == EDownloadingState.DownloadingPackage)
						{
							// A size of zero leaves the bar empty instead of dividing by it; the
							// ratio is capped at 1, for example 3 MiB of 12 MiB gives 0.25 and
							// "3MB/12MB".
							if(m_UpdateManager.m_nCurFileSize > 0)
							{
								m_fProgressCur = (float)m_UpdateManager.m_nCurFileDownloaded / (float)m_UpdateManager.m_nCurFileSize;
								if(m_fProgressCur > 1.0f)
									m_fProgressCur = 1.0f;
								m_TextRight1.setText(GetSizeDesc(m_UpdateManager.m_nCurFileDownloaded) + "/" + GetSizeDesc(m_UpdateManager.m_nCurFileSize));
							}
							else
								m_fProgressCur = 0.0f;
							
							if(m_UpdateManager.m_nAllSize > 0)
							{
								// Overall progress adds the current file's bytes to the bytes of
								// finished files, for example 10 MiB plus 5 MiB of 40 MiB gives
								// 0.375 and "15MB/40MB".
								int nAll = m_UpdateManager.m_nAllDownloaded + m_UpdateManager.m_nCurFileDownloaded;
								m_fProgressAll = (float)(nAll) / (float)m_UpdateManager.m_nAllSize;
								if(m_fProgressAll > 1.0f)
									m_fProgressAll = 1.0f;
								m_TextRight2.setText(GetSizeDesc(nAll) + "/" + GetSizeDesc(m_UpdateManager.m_nAllSize));
							}
							else
								m_fProgressAll = 0.0f;
						}
						else
						{
							// Any other state shows both bars empty.
							m_fProgressCur = 0.0f;
							m_fProgressAll = 0.0f;
						}
						
						if(m_UpdateManager.m_strNews != null)
							m_TextNews.setText(m_UpdateManager.m_strNews);
						m_TextState.setText( strState);			
					}
					
					// The version text shows the local and the new version, each falling back to
					// "0" while it is not yet known.
					strState =  AkSDK.getInstance().getActivity().getString( R.string.androidupdatestate_curversion);
					if(m_UpdateManager.m_strLocalVersion != null)
						strState += m_UpdateManager.m_strLocalVersion;
					else
						strState += "0";
					strState += "\n";
					strState +=  AkSDK.getInstance().getActivity().getString( R.string.androidupdatestate_newversion);
					if(m_UpdateManager.m_strNewZipVersion != null)
						strState += m_UpdateManager.m_strNewZipVersion;
					else
						strState += "0";	
					m_TextVersion.setText( strState );
					
					// Re-runs the layout on every pass, because the fill widths are computed from
					// the fractions set above.
					AdjustAllWidget();
				}
			}
			
		}
	}

	/**
	 * Registers the expansion listener, makes the dialog full-screen, landscape and impossible to
	 * dismiss by touch or cancel, and builds every view on the SDK activity's context.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		GooglePlayExpansionDownload.getInstance().setDownloadProgressListener(DownloadProgressListenerCallBack);

		AkSDK.getInstance().getActivity().setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);	
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		AkSDK.getInstance().getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		m_Layout  = new AbsoluteLayout(AkSDK.getInstance().getActivity());
		m_ImageBG = new ImageView(AkSDK.getInstance().getActivity());
		// Prefers a background image stored under texture/updatebg.png in the app's external files
		// directory, and falls back to the asset of the same path; a separator is appended only
		// when the path lacks one.
		String strWriteablePath = AkSDK.getInstance().getActivity().getExternalFilesDir(null).getAbsolutePath();
		if(!strWriteablePath.endsWith("/") && !strWriteablePath.endsWith("\\"))
			strWriteablePath += "/";
		strWriteablePath += "texture/updatebg.png";
		File file = new File(strWriteablePath);
		if(!file.exists())
		{
			try {
				InputStream in = AkSDK.getInstance().getActivity().getAssets().open("texture/updatebg.png");
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
			    m_ImageBG.setImageBitmap(bitmap); 
			    m_ImageBG.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} catch (IOException e) {
				// If the asset cannot be read, the background stays empty and setup goes on.
				e.printStackTrace();
			}
		}
		else
		{
			Bitmap bitmap = BitmapFactory.decodeFile(strWriteablePath);
			m_ImageBG.setImageBitmap(bitmap); 
		    m_ImageBG.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		
		m_ImageNewsBG = new ImageView(AkSDK.getInstance().getActivity());
		m_ImageNewsBG.setImageResource(R.drawable.newsbg);
		m_ImageNewsBG.setScaleType(ImageView.ScaleType.FIT_XY);
		// The news background is transparent and the news text colourless until AdjustAllWidget
		// finds the news text measured with a nonzero size.
		m_ImageNewsBG.setAlpha(0);

		m_ProgressCur = new ImageView(AkSDK.getInstance().getActivity());
		m_ProgressCur.setImageResource(R.drawable.progress);
		m_ProgressCur.setScaleType(ImageView.ScaleType.FIT_XY);

		m_ProgressCurBG = new ImageView(AkSDK.getInstance().getActivity());
		m_ProgressCurBG.setImageResource(R.drawable.progressbg);
		m_ProgressCurBG.setScaleType(ImageView.ScaleType.FIT_XY);

		m_ProgressAll = new ImageView(AkSDK.getInstance().getActivity());
		m_ProgressAll.setImageResource(R.drawable.progress);
		m_ProgressAll.setScaleType(ImageView.ScaleType.FIT_XY);

		m_ProgressAllBG = new ImageView(AkSDK.getInstance().getActivity());
		m_ProgressAllBG.setImageResource(R.drawable.progressbg);
		m_ProgressAllBG.setScaleType(ImageView.ScaleType.FIT_XY);
		
		m_TextState = new TextView(AkSDK.getInstance().getActivity());
		m_TextState.setTextColor(Color.YELLOW);
		m_TextState.setShadowLayer(1, 1, 1, Color.BLACK);
		m_TextState.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM );

		m_TextNews = new TextView(AkSDK.getInstance().getActivity());
		m_TextNews.setTextColor(Color.argb(0, 0, 0, 0));
		m_TextNews.setShadowLayer(1, 1, 1, Color.BLACK);

		m_TextVersion = new TextView(AkSDK.getInstance().getActivity());
		m_TextVersion.setTextColor(Color.YELLOW);
		m_TextVersion.setShadowLayer(1, 1, 1, Color.BLACK);

		m_TextLeft1 = new TextView(AkSDK.getInstance().getActivity());
		m_TextLeft1.setTextColor(Color.YELLOW);
		m_TextLeft1.setShadowLayer(1, 1, 1, Color.BLACK);
		m_TextLeft1.setGravity( Gravity.RIGHT );
		m_TextLeft1.setText(R.string.androidupdatestate_curprogress);

		m_TextLeft2 = new TextView(AkSDK.getInstance().getActivity());
		m_TextLeft2.setTextColor(Color.YELLOW);
		m_TextLeft2.setShadowLayer(1, 1, 1, Color.BLACK);
		m_TextLeft2.setGravity( Gravity.RIGHT );
		m_TextLeft2.setText(R.string.androidupdatestate_allprogress);

		m_TextRight1 = new TextView(AkSDK.getInstance().getActivity());
		m_TextRight1.setTextColor(Color.YELLOW);
		m_TextRight1.setShadowLayer(1, 1, 1, Color.BLACK);

		m_TextRight2 = new TextView(AkSDK.getInstance().getActivity());
		m_TextRight2.setTextColor(Color.YELLOW);
		m_TextRight2.setShadowLayer(1, 1, 1, Color.BLACK);

		// Children are drawn in the order they are added, so each bar background lies above its
		// fill and all the texts lie above the images.
		m_Layout.addView(m_ImageBG);
		m_Layout.addView(m_ImageNewsBG);
		m_Layout.addView(m_ProgressCur);
		m_Layout.addView(m_ProgressAll);
		m_Layout.addView(m_ProgressCurBG);
		m_Layout.addView(m_ProgressAllBG);
		m_Layout.addView(m_TextVersion);
		m_Layout.addView(m_TextNews);
		m_Layout.addView(m_TextState);
		m_Layout.addView(m_TextLeft1);
		m_Layout.addView(m_TextLeft2);
		m_Layout.addView(m_TextRight1);
		m_Layout.addView(m_TextRight2);
		
		// The views have no measured size yet, so this first pass leaves the news hidden and
		// places the other views from the display size.
		AdjustAllWidget();
		
		setContentView(m_Layout);
		// Created only after every view exists.
		m_Timer = new MainThreadTimer(this);
	}
	
	/**
	 * Lays out every view from the display size; for 1280x720 with a 24 px label text, the bars
	 * start at x 256 and are 768 wide, the end caps are 22 by 5, the row step is 36, the current
	 * bar sits at y 648 and the overall bar at y 684, and each fill is 724 times its fraction wide
	 * and 14 high.
	 */
	protected void AdjustAllWidget()
	{
		Display display = AkSDK.getInstance().getActivity().getWindowManager().getDefaultDisplay();
		int nWidth = display.getWidth();
		int nHeight = display.getHeight();
		AbsoluteLayout.LayoutParams absParams;
		
		//AdjustBG
		absParams = (AbsoluteLayout.LayoutParams)m_ImageBG.getLayoutParams();
		if(absParams != null)
		{
			absParams.x = 0;
			absParams.y = 0;
			absParams.width = nWidth;
			absParams.height = nHeight;
			m_ImageBG.setLayoutParams(absParams);
		}
		
		//Adjust News
		absParams = (AbsoluteLayout.LayoutParams)m_TextNews.getLayoutParams();
		if(absParams != null)
		{
			// The news is placed only once it has been measured: it is centred 40 px above the
			// middle of the screen, and its background is padded by 15 px on every side.
			if(m_TextNews.getWidth() > 0 && m_TextNews.getHeight() > 0)
			{
				m_TextNews.setTextColor(Color.YELLOW);
				m_ImageNewsBG.setAlpha(255);
				int nX = (nWidth - m_TextNews.getWidth()) / 2;
				int nY = (nHeight - m_TextNews.getHeight()) / 2 - 40;
				absParams.x = nX;
				absParams.y = nY;
				m_TextNews.setLayoutParams(absParams);
				
				//Adjust NewsBG
				absParams = (AbsoluteLayout.LayoutParams)m_ImageNewsBG.getLayoutParams();
				absParams.x = nX - 15;
				absParams.y = nY - 15;
				absParams.width = m_TextNews.getWidth() + 30;
				absParams.height = m_TextNews.getHeight() + 30;
				m_ImageNewsBG.setLayoutParams(absParams);
			}	
		}
		else
		{
			m_ImageNewsBG.setVisibility(View.GONE);
		}
		
		
		//Adjust Ver
		absParams = (AbsoluteLayout.LayoutParams)m_TextVersion.getLayoutParams();
		if(absParams != null)
		{
			absParams.x = 0;
			absParams.y = 0;
			m_TextVersion.setLayoutParams(absParams);
		}
		
		int nProgressSpaceX = nWidth / 5;
		int nProgressWidth = nWidth - nProgressSpaceX * 2;
		// The bar height follows the label's text size in pixels, so the bars scale with the font.
		int nProgressHeight = (int)m_TextLeft1.getTextSize();
		// The end-cap insets scale with the bar size, keeping the fill inside the background's
		// borders, at 20 of every 688 units across and 10 of every 47 down.
		int nProgressHeaderWidth  = (int)(nProgressWidth  * 20f / 688f);
		int nProgressHeaderHeight = (int)(nProgressHeight * 10f / 47f);
		int nProgressHeightSpace = (int)(nProgressHeight * 1.5f);
		
		//Adjust State
		absParams = (AbsoluteLayout.LayoutParams)m_TextState.getLayoutParams();
		if(absParams != null)
		{
			absParams.x = 0;
			absParams.y = 0;
			absParams.width = nWidth;
			// The state text fills the whole area above the two bar rows, and its bottom gravity
			// sets it just above them.
			absParams.height = nHeight - nProgressHeightSpace * 2 - 10;
			m_TextState.setLayoutParams(absParams);
		}
		
		//Adjust Progress
		absParams = (AbsoluteLayout.LayoutParams)m_TextLeft1.getLayoutParams();
		if(absParams != null)
		{
			absParams.x = 0;
			// Labels sit 5 px above their bars, with the left column as wide as the bar margin.
			absParams.y = nHeight - nProgressHeightSpace * 2 - 5;
			absParams.width = nProgressSpaceX;
			m_TextLeft1.setLayoutParams(absParams);
		}
		
		absParams = (AbsoluteLayout.LayoutParams)m_TextLeft2.getLayoutParams();
		if(absParams != null)
		{
			absParams.x = 0;
			absParams.y =  nHeight - nProgressHeightSpace - 5;
			absParams.width = nProgressSpaceX;
			m_TextLeft2.setLayoutParams(absParams);
		}
		
		absParams = (AbsoluteLayout.LayoutParams)m_TextRight1.getLayoutParams();
		if(absParams != null)
		{
			// Size labels take the matching right margin.
			absParams.x = nWidth - nProgressSpaceX;
			absParams.y =  nHeight - nProgressHeightSpace * 2 - 5;
			absParams.width = nProgressSpaceX;
			m_TextRight1.setLayoutParams(absParams);
		}
		
		absParams = (AbsoluteLayout.LayoutParams)m_TextRight2.getLayoutParams();
		if(absParams != null)
		{
			absParams.x = nWidth - nProgressSpaceX;
			absParams.y =  nHeight - nProgressHeightSpace - 5;
			absParams.width = nProgressSpaceX;
			m_TextRight2.setLayoutParams(absParams);
		}
		
		absParams = (AbsoluteLayout.LayoutParams)m_ProgressCurBG.getLayoutParams();
		if(absParams != null)
		{
			absParams.x = nProgressSpaceX;
			absParams.y = nHeight - nProgressHeightSpace * 2;
			absParams.width = nProgressWidth;
			absParams.height = nProgressHeight;
			m_ProgressCurBG.setLayoutParams(absParams);
		}
		
		absParams = (AbsoluteLayout.LayoutParams)m_ProgressCur.getLayoutParams();
		if(absParams != null)
		{
			absParams.x = nProgressSpaceX + nProgressHeaderWidth;
			absParams.y = nHeight - nProgressHeightSpace * 2 + nProgressHeaderHeight;
			// The fill width scales the inner width between the end caps by the fraction, so 0
			// hides the fill and 1 spans the full inner width.
			absParams.width = (int)((nProgressWidth - nProgressHeaderWidth * 2) * m_fProgressCur);
			absParams.height = nProgressHeight - nProgressHeaderHeight * 2;
			m_ProgressCur.setLayoutParams(absParams);
		}
		
		absParams = (AbsoluteLayout.LayoutParams)m_ProgressAllBG.getLayoutParams();
		if(absParams != null)
		{
			absParams.x = nProgressSpaceX;
			absParams.y = nHeight - nProgressHeightSpace;
			absParams.width = nProgressWidth;
			absParams.height = nProgressHeight;
			m_ProgressAllBG.setLayoutParams(absParams);
		}
		
		absParams = (AbsoluteLayout.LayoutParams)m_ProgressAll.getLayoutParams();
		if(absParams != null)
		{
			absParams.x = nProgressSpaceX + nProgressHeaderWidth;
			absParams.y = nHeight - nProgressHeightSpace + nProgressHeaderHeight;
			absParams.width = (int)((nProgressWidth - nProgressHeaderWidth * 2) * m_fProgressAll);
			absParams.height = nProgressHeight - nProgressHeaderHeight * 2;
			m_ProgressAll.setLayoutParams(absParams);
		}
		
	}
	
	/**
	 * Back is reported as unhandled and never reaches Dialog's own handling, so it cannot close
	 * the update screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs only when the preferences named after the package are empty, then copies the Integer,
	 * Float and String entries of each named source into them; other value types are skipped. One
	 * editor is shared across all sources, so a key found in a later source overwrites the value
	 * from an earlier one, and each non-empty source is committed in turn.
	 */
	protected static void copyPlayerPrefs(Context context, String[] activityClassNames) {
	    SharedPreferences appPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

	    if (appPrefs.getAll().isEmpty()) {
	        SharedPreferences.Editor editor = appPrefs.edit();

	        for (String currentClassName : activityClassNames) {
	            SharedPreferences currentClassPrefs = context.getSharedPreferences(currentClassName, Context.MODE_PRIVATE);
	            Map<String, ?> keys = currentClassPrefs.getAll();

	            if (! keys.isEmpty()) {
	                for (Map.Entry<String, ?> entry : keys.entrySet()) {

	                    Object value = entry.getValue();
	                    if (value.getClass() == Integer.class) {
	                        editor.putInt(entry.getKey(), (int) value);
	                    } else if (value.getClass() == Float.class) {
	                        editor.putFloat(entry.getKey(), (float) value);
	                    } else if (value.getClass() == String.class) {
	                        editor.putString(entry.getKey(), (String) value);
	                    }
	                }
	                editor.commit();
	            }
	        }
	    }
	}

}

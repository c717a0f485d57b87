/*
 * Shows a sign-in screen, checks the network and the entered credentials, then runs the server
 * login on a worker thread. The worker thread connects through the shared Internation object and
 * sends the login. On a success code of 1 it fetches the node list and stores it in GlobalInfo,
 * along with the user ID and club name. Every outcome is posted as a numeric code to a Handler on
 * the main thread, which closes the progress dialog and either opens TreeViewActivity or shows a
 * matching error toast. The username is kept in private shared preferences, the password only when
 * the save box is ticked, and both are reloaded on start.
 */
package com.dalrovia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.gartadex.GlobalInfo;
import com.gartadex.Internation;
import com.gartadex.NetRetNodeInfo;
import com.gartadex.S_Data;
import com.gartadex.TnetReLoginCheck;
import com.utility.TinyXml;

import java.io.UnsupportedEncodingException;

//登陆界面
public class LoginActivity extends Activity {
	private static final String TAG = LoginActivity.class.getSimpleName(); 

	/**
	 * Taken from the GlobalInfo singleton when the activity is constructed, so login, connection
	 * and node fetch all go through the object GlobalInfo hands out.
	 */
	private Internation mInternation = GlobalInfo.getInstance().getmInternation();
	
	private final String PREFERENCES_NAME = "logindata"; // 保存登录信息的配置文件名称

	private ScrollView mScrollView; // 大视图
	private Button mBtnLogin;// 登录按钮
	private Button mBtnExit; // 退出按钮
	private EditText mEditUsername; // 用户名
	private EditText mEditPassword; // 密码
	private String mStrUsername = null; // 用户名
	private String mStrPassword = null; // 密码
	private CheckBox mCheckBtnSavePsw; // 保存密码

	private ProgressDialog mProgressDialog;  //进度条
	private Handler mHandler = null;
	
	/**
	 * Filled from TelephonyManager.getDeviceId() in sendLogin and sent to the server together with
	 * the credentials.
	 */
	public String mDevKey;   //设备号
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_view);
		initLoginView();  
		LoadLoginInfo();    //自动加载账号和密码信息
		setBtnListener();  //按钮监听
		checkNet();
		
		// Created here on the main thread, so messages posted by LoginThread are handled on the UI
		// thread; it must exist before startOnline below, which starts that thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Any result code closes the login spinner, whether it reports success or an
				// error.
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				
				checkHandlerMsg(msg);
				super.handleMessage(msg);
			}
		};
		// Every home row but the plain login signs in at once with the demo account.
		if (getIntent().getIntExtra(Const.LOGIN_TYPE, Const.LOGIN_RowLogin) != Const.LOGIN_RowLogin)
			startOnline();
	}

	/**
	 * Maps result codes from startLogin to UI actions: 1 opens the tree view; 0 and -4 both show
	 * the back-end error; -1, -2 and -3 show the password, user and expiry errors; -5 means no
	 * server connection; any other code is ignored with no message.
	 */
	private void checkHandlerMsg(Message msg) {
		switch (msg.what) {
		case 1:
			gotoTreeViewActivity();
			break;
		case 0:
			Toast
					.makeText(
							getBaseContext(),
							getBaseContext().getText(R.string.login_back_error),
							Toast.LENGTH_LONG).show();
			break;
		case -1:
			Toast
					.makeText(
							getBaseContext(),
							getBaseContext().getText(R.string.login_psw_error),
							Toast.LENGTH_LONG).show();
			break;
		case -2:
			Toast
					.makeText(
							getBaseContext(),
							getBaseContext().getText(R.string.login_user_error),
							Toast.LENGTH_LONG).show();
			break;
		case -3:
			Toast.makeText(
					getBaseContext(),
					getBaseContext().getText(R.string.login_overdate_error),
					Toast.LENGTH_LONG).show();
			break;

		case -4:
			Toast
					.makeText(
							getBaseContext(),
							getBaseContext().getText(R.string.login_back_error),
							Toast.LENGTH_LONG).show();
			break;
		case -5:
			Toast.makeText(
					getBaseContext(),
					getBaseContext().getText(R.string.login_connect_error),
					Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	private void setBtnListener() {

		mBtnLogin.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// A failed check has already shown a toast, so the click simply ends here.
				if(checkNet()==false)    //首先检测手机上网状态，上网成功后登陆
					return;
				
				// Credentials are saved before the login is attempted, so they persist even when
				// the server rejects them.
				if (checkLoginParam()) {
					saveLoginInfo();
					startLoginProgress();
				}
			}
		});

		mBtnExit.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				exitLogin();
			}
		});
	}

	/**
	 * Runs on LoginThread and blocks on network calls; it touches no views itself and reports only
	 * by sending codes through mHandler.
	 */
	private void startLogin() {
		mInternation.connectToServer(0);
		boolean result = mInternation.getmBoolConnected();    //是否连上服务器了
		// -5 is sent when connectToServer leaves the connected flag false.
		if (result) {
			TnetReLoginCheck tnetReLoginCheck = sendLogin();   //登陆成功的话，返回的要是1啊
			if (tnetReLoginCheck.getmIntRet() == 1) {  //登陆成功了
				Log.v(TAG,"wang jianwei Start to get node list");
				// A login that succeeds but yields no nodes is reported as -4.
				if (sendForGetNode(tnetReLoginCheck)) {
					Log.v(TAG,"tnetReLoginCheck.getmStrUserID() = "+tnetReLoginCheck.getmStrUserID());
					Log.v(TAG,"tnetReLoginCheck.getmStrClubName() = "+tnetReLoginCheck.getmStrClubName());
					// User ID and club name are stored only after the node list has also been
					// loaded.
					GlobalInfo.getInstance().setmStrUserID(tnetReLoginCheck.getmStrUserID());
					GlobalInfo.getInstance().setmStrClubName(tnetReLoginCheck.getmStrClubName());
					mHandler.sendEmptyMessage(1);   //成功获取到了服务器的所有信息，切换到treeview
				}
				else
					mHandler.sendEmptyMessage(-4);
			} else {
				// Any code other than 1 is forwarded unchanged, so 0, -1, -2 and -3 reach the
				// matching toasts in checkHandlerMsg.
				mHandler.sendEmptyMessage(tnetReLoginCheck.getmIntRet());  //登录失败，发送返回的错误码
			}
		} else
			mHandler.sendEmptyMessage(-5);
	}

	public void gotoTreeViewActivity() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("FLag", false);
		// Copying the incoming intent carries its extras, such as the login type, on to
		// TreeViewActivity, with FLag added as false.
		Intent intent = new Intent(getIntent()); 
		intent.putExtras(bundle);
		intent.setClass(LoginActivity.this, TreeViewActivity.class);
		startActivity(intent);// 打开新的页面
		finish(); // 关闭当前的页面
	}

	
	//登陆的进度条
	private void startLoginProgress() {
		// A dialog left from an earlier attempt is closed first; the new one cannot be cancelled,
		// so it stays until the handler receives a result.
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle("登录");
		mProgressDialog.setMessage("正在登录,请稍候...");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();


		// Each call starts a separate new thread.
		LoginThread loginThread = new LoginThread();
		loginThread.start();
	}

	protected class LoginThread extends Thread {
		public void run() {
			startLogin();
		}
	}
     /**
      * 获取服务器返回的节点信息（设备信息）
      */
	public Boolean sendForGetNode(TnetReLoginCheck tnetReLoginCheck) {
		// Returns true only when the decoded reply yields at least one node; a null reply or an
		// empty list gives false and leaves GlobalInfo unchanged.
		byte[] byteNodeResult = mInternation.getNodeInfo(tnetReLoginCheck);
		if (byteNodeResult != null) {
			TinyXml xmlObj = new TinyXml();
			String strNodeResult = "";
			try {
				// The GB2312 text is used only for the length log below; the XML decoder reads the
				// raw bytes.
				strNodeResult = new String(byteNodeResult, "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Log.v(TAG,"byteNodeResult.length = "+ byteNodeResult.length+ ",strNodeResult.length = "+ strNodeResult.getBytes().length);
			S_Data sDataNodeResult = xmlObj.decodeA(byteNodeResult);
			sDataNodeResult.print();
			NetRetNodeInfo netRetNodeInfo = new  NetRetNodeInfo();  //保持节点信息的那个类，树的一些类

			if (netRetNodeInfo.getJieDianList(sDataNodeResult).size()> 0)
			{
				GlobalInfo.getInstance().setmVecNetRetNodeInfos(netRetNodeInfo.getJieDianList(sDataNodeResult));  //用来获取树
				netRetNodeInfo.getJieDianList(sDataNodeResult).clear();
				return true;
			}
		} 
		return false;
	}

	/**
	 * 登陆到服务器
	 */
	public TnetReLoginCheck sendLogin() {
		// If the login reply is null, this object is returned as constructed, and its default
		// return code decides the outcome in startLogin.
		TnetReLoginCheck tnetReLoginCheck = new TnetReLoginCheck();
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        mDevKey = tm.getDeviceId();   //设备的唯一标识
		byte[] byteLoginResult = mInternation.login(mStrUsername, mStrPassword, mDevKey);   //登陆的那条信息返回的
		if (byteLoginResult != null) {
			TinyXml xmlObj = new TinyXml();
			S_Data sDataLoginResult = xmlObj.decodeA(byteLoginResult);   //返回的登录信息
			tnetReLoginCheck.initTnetReLoginCheck(sDataLoginResult);   //进行解析出来
		}
		return tnetReLoginCheck;
	}

	/**
	 * 保存登录信息（用户名、密码、是否保存密码）
	 */
	private void saveLoginInfo() {
		int nCheck = 0;
		if (mCheckBtnSavePsw.isChecked())
			nCheck = 1;

		SharedPreferences preferences = getSharedPreferences(
				PREFERENCES_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString("username", mStrUsername);
		// The password is written only when the box is ticked; otherwise an empty string replaces
		// any saved one, and savepsw stores 1 or 0.
		editor.putString("password", nCheck == 1 ? mStrPassword : "");
		editor.putInt("savepsw", nCheck);
		// commit writes synchronously on the UI thread, before the login thread is started.
		editor.commit();
	}

	/**
	 * 加载登录信息，包括用户名、密码、是否保存密码状态
	 */
	private void LoadLoginInfo() {
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME,
				MODE_PRIVATE);
		String strUsername = preferences.getString("username", "");
		mEditUsername.setText(strUsername);

		// Defaults to -1 when nothing has been saved yet; only a stored 1 ticks the box and
		// restores the password.
		int nCheck = preferences.getInt("savepsw", -1);
		mCheckBtnSavePsw.setChecked(false);
		if (nCheck == 1) {
			mCheckBtnSavePsw.setChecked(true);
			String strPsw = preferences.getString("password", "");
			mEditPassword.setText(strPsw);
		}
	}
	
	private void startOnline() {
		// Sets the demo credentials directly, skipping the network check, the field validation and
		// saving to preferences.
		mStrUsername = "demo";
		mStrPassword = "demo";
		startLoginProgress(); //open new thread to login
	}

	/**
	 * Opens HomeActivity explicitly and finishes; used by both the exit button and the back key.
	 */
	private void exitLogin() {
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, HomeActivity.class);
		startActivity(intent);// 打开新的页面
		finish(); // 关闭当前的页面
	}

	/**
	 * 有效性检验
	 */
	private boolean checkLoginParam() {
		boolean bRet = true;

		try {
			mStrUsername = mEditUsername.getText().toString();
			mStrPassword = mEditPassword.getText().toString();
		} catch (Exception ex) {
			Toast
					.makeText(
							getBaseContext(),
							getBaseContext().getText(
									R.string.login_parameter_error),
							Toast.LENGTH_LONG).show();
			return false;
		}

		// Both fields must be 1 to 19 characters long: "abc" passes, while an empty field or a
		// 20-character entry shows the parameter error.
		if (mStrUsername == null || mStrUsername.length() <= 0
				|| mStrUsername.length() >= 20 || mStrPassword == null
				|| mStrPassword.length() <= 0 || mStrPassword.length() >= 20) {
			Toast
					.makeText(
							getBaseContext(),
							getBaseContext().getText(
									R.string.login_parameter_error),
							Toast.LENGTH_LONG).show();
			bRet = false;
		}

		return bRet;
	}

	public void initLoginView() {
		mScrollView = (ScrollView)this.findViewById(R.id.login_scroll_view);
		mScrollView.setBackgroundResource(R.drawable.default_bg);
		mBtnLogin = (Button) this.findViewById(R.id.login);
		mBtnExit = (Button) this.findViewById(R.id.login_exit);
		mEditUsername = (EditText) this.findViewById(R.id.login_view_username);
		mEditPassword = (EditText) this.findViewById(R.id.login_view_password);
		mCheckBtnSavePsw = (CheckBox) this.findViewById(R.id.check_savepsw);
	}

	/**
	 * 检测网络可用性
	 */
	public Boolean checkNet() {
		// Gives false, with a toast, when there is no active network or it is not available; in
		// onCreate the result is ignored, so only the toast appears.
		Boolean isOK = true;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		if (networkinfo != null && networkinfo.isAvailable()) {
			isOK = true;
		} else {
			//网络异常
			isOK = false;
			Toast.makeText(getBaseContext(),
					getBaseContext().getText(R.string.internet_error), Toast.LENGTH_LONG).show();
		}
		return isOK;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so that it goes to HomeActivity instead of the default close.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitLogin();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Hosts the game screen. onCreate sets up a full-screen layout that reaches into display cutouts,
 * places the start button over fixed fractions of the screen, and wires the menu to settings or
 * the policy dialog. Every capitalised game method at the end forwards one-to-one to a GameRules
 * instance, so any code holding the static uiinstance can drive the game. Settings come back
 * through onActivityResult, which reloads preferences and assets; foreground follows resume and
 * pause, and the ad mediation SDK starts only once a stored flag is set.
 */
package com.lemon.play.supertractor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.lemon.play.supertractor.mi.R;
import com.lemon.publish.PolicyDialogHelper;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.gamecenter.sdk.OnLoginListener;

// the game: a full-screen landscape activity holding PanelView
public class MainUI extends Activity implements OnLoginListener {
	/**
	 * Set in onCreate to the most recently created activity.
	 */
	public static MainUI uiinstance;
	/**
	 * Name of the preferences file that initMiMoNewSdk reads the ysxy flag from.
	 */
	public static String StrPublishID = "com.lemon.play.supertractor.mi";
	public static boolean isbeginclick = false;
	public PolicyDialogHelper Lemon;
	public PanelView m_panelView;
	public View m_btnNew;
	public View MenuButton;
	public boolean adclick = false;
	/**
	 * Running total of the signed round results added by AddScore.
	 */
	public int m_Score = 0;
	public int m_H;
	public int m_W;
	public Signature m_playid;
	public AlertDialog m_dialog;
	/**
	 * Set by onResume and cleared by onPause; isAppOnForeground reads it.
	 */
	boolean foreground = false;
	/**
	 * Holds all game state; the capitalised methods below only forward to it.
	 */
	GameRules game = new GameRules();

	// 协议文本取回(或取不到)后显示到政策对话框
	public Handler yxzcmHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Only arg1 values 2, 3 and 4 copy the helper's protocol text into its content view;
			// other messages do nothing.
			if (msg.arg1 == 2 || msg.arg1 == 3 || msg.arg1 == 4) {
				Lemon.contentText.setText(Lemon.userProtocolText);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiinstance = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Cutout modes exist from API 28, so older devices skip this.
		if (Build.VERSION.SDK_INT >= 28) {
			DisplayCutoutHelper.setLayoutInDisplayCutoutMode(getWindow().getAttributes(),
					WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
		}
		setContentView(R.layout.activity_main);
		m_panelView = findViewById(R.id.panel_view);
		m_btnNew = findViewById(R.id.btn_new);
		MenuButton = findViewById(R.id.btn_menu);
		// Pixel size of the display, read once here; both the start button and the panel model are
		// laid out from it.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		m_W = dm.widthPixels;
		m_H = dm.heightPixels;
		// 开始按钮盖在开始区域上: 横向40%-59%, 纵向80%-97%
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(m_W * 19 / 100, m_H * 17 / 100);
		// Example on a 1920 x 1080 display: the button is 364 by 183 pixels, at left 768 and top
		// 864.
		lp.leftMargin = m_W * 40 / 100;
		lp.topMargin = m_H * 80 / 100;
		m_btnNew.setLayoutParams(lp);
		MenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu menu = new PopupMenu(MainUI.this, v);
				// Item id 1 opens Settings with request code 1, the code onActivityResult handles;
				// any other id shows the policy dialog.
				menu.getMenu().add(0, 1, 0, "设置");
				menu.getMenu().add(0, 2, 1, "隐私政策");
				menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if (item.getItemId() == 1) {
							startActivityForResult(new Intent(MainUI.this, Settings.class), 1);
						} else {
							Lemon.showPolicyDialog();
						}
						return true;
					}
				});
				menu.show();
			}
		});
		// The menu listener reads Lemon only when clicked, so creating it here, after the listener
		// is set, is early enough.
		Lemon = new PolicyDialogHelper();
		Lemon.loadSounds();
		Lemon.loadSettings();
		SetState(10);
		// The panel model takes the whole screen.
		m_panelView.model.layout(0, 0, m_W, m_H);
		m_panelView.model.loadBackgroundAndIcons();
	}

	// Settings 只存入默认配置, 返回时取回声音、牌面和背景
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 1) {
			return;
		}
		// Each preference defaults to its current value, so a missing key keeps the setting; the
		// two list values are stored as strings and parsed, so a non-numeric value throws
		// NumberFormatException.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		Lemon.soundOpened = sp.getBoolean("key_options_voice", Lemon.soundOpened == 1) ? 1 : 0;
		Lemon.cardViewIndex = Integer.parseInt(sp.getString("key_options_depth_frequency", "" + Lemon.cardViewIndex));
		Lemon.bgIndex = Integer.parseInt(sp.getString("iBgIndex", "" + Lemon.bgIndex));
		Lemon.saveSettings();
		// Assets are reloaded and the panel redrawn only when backgroundIndex is not -1.
		if (Lemon.backgroundIndex != -1) {
			Lemon.beginGame();
			m_panelView.model.loadAssets();
			m_panelView.invalidate();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		foreground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		foreground = false;
	}

	public boolean isAppOnForeground() {
		return foreground;
	}

	public void initMiMoNewSdk() {
		// Starts the SDK only when the saved ysxy flag is true and sdkReady is false; since only a
		// successful start sets sdkReady, a failed start is tried again on the next call.
		if (getSharedPreferences(StrPublishID, 0).getBoolean("ysxy", false) && !MMUApplication.sdkReady) {
			MiMoNewSdk.init(this, "YOUR_MIMO_APP_ID", getString(net.uuapps.ad.R.string.app_name), new MIMOAdSdkConfig.Builder().setDebug(false).build(), new IMediationConfigInitListener() {
				@Override
				public void onFailed(int errorCode) {
					System.out.println("mediation config init failed" + errorCode);
				}

				@Override
				public void onSuccess() {
					MMUApplication.sdkReady = true;
				}
			});
		}
	}

	@Override
	public void onLoginResult(int code, String uid) {
		Log.v("MainUI", "login result " + code + " " + uid);
	}

	public void AddScore() {
		// GetCurScore is team 0's signed gain from endRound; sound 5 plays for a gain, and sound 6
		// for zero or a loss.
		int score = GetCurScore();
		m_Score += score;
		Lemon.playSound(score > 0 ? 5 : 6);
	}

	// 牌局规则见 GameRules
	public void InitData() {
		// Every method from here on passes straight through to game with one call each, so no game
		// state lives in the activity.
		game.InitData();
	}

	public void Clear() {
		game.Clear();
	}

	public void RandCard() {
		game.RandCard();
	}

	public boolean PutFirstOneCard() {
		return game.PutFirstOneCard();
	}

	public boolean PutOneCard() {
		return game.PutOneCard();
	}

	public boolean IsPeople0CanLight(int suitIndex) {
		return game.IsPeople0CanLight(suitIndex);
	}

	public void UserLight(int suitIndex) {
		game.UserLight(suitIndex);
	}

	public boolean HasLighted() {
		return game.HasLighted();
	}

	public int GetLightPeopleIndex() {
		return game.GetLightPeopleIndex();
	}

	public int GetLightHuaIndex() {
		return game.GetLightHuaIndex();
	}

	public boolean IsLightDouble() {
		return game.IsLightDouble();
	}

	public byte GetCurLightZhuCard() {
		return game.GetCurLightZhuCard();
	}

	public int GetZhuangIndex() {
		return game.GetZhuangIndex();
	}

	public int GetUpNum0() {
		return game.GetUpNum0();
	}

	public int GetUpNum1() {
		return game.GetUpNum1();
	}

	public void DaDi() {
		game.DaDi();
	}

	public void Kou() {
		game.Kou();
	}

	public void SetSelPokers(byte[] pokers, int count) {
		game.SetSelPokers(pokers, count);
	}

	public void PeopleKou() {
		game.PeopleKou();
	}

	public void GetDiCards(byte[] out) {
		game.GetDiCards(out);
	}

	public void GetCards(byte[] out, int[] counts) {
		game.GetCards(out, counts);
	}

	public int GetCardCount(int seat) {
		return game.GetCardCount(seat);
	}

	public boolean ChuPai() {
		return game.ChuPai();
	}

	public int GetChuPaiIndex() {
		return game.GetChuPaiIndex();
	}

	public int GetFirstChuPockerSize() {
		return game.GetFirstChuPockerSize();
	}

	public int GetChuCards(int seat, byte[] out) {
		return game.GetChuCards(seat, out);
	}

	public int GetCurBitPeopleIndex() {
		return game.GetCurBitPeopleIndex();
	}

	public int GetBakFirstChuPockerSize() {
		return game.GetBakFirstChuPockerSize();
	}

	public int GetBakChuCards(int seat, byte[] out) {
		return game.GetBakChuCards(seat, out);
	}

	public int PeopleCanChu(int index) {
		return game.PeopleCanChu(index);
	}

	public boolean ChuPai2(int index) {
		return game.ChuPai2(index);
	}

	public boolean GetTiShi(int index) {
		return game.GetTiShi(index);
	}

	public int GetTiShiIndex(int[] out) {
		return game.GetTiShiIndex(out);
	}

	public int GetScore() {
		return game.GetScore();
	}

	public int GetCurScore() {
		return game.GetCurScore();
	}

	public boolean IsWaiting() {
		return game.IsWaiting();
	}

	public void SetIsWaiting(boolean isWaiting) {
		game.SetIsWaiting(isWaiting);
	}

	public int GetState() {
		return game.GetState();
	}

	public void SetState(int newState) {
		game.SetState(newState);
	}

	public int GetImgIndex(byte card) {
		return game.GetImgIndex(card);
	}

	public void GetPaiBytes(byte[] bytes, int length) {
		game.GetPaiBytes(bytes, length);
	}
}

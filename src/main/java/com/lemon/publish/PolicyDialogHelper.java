/*
 * Runs the first-launch consent flow, stores game settings and plays sound effects for the game
 * UI. All state goes through the SharedPreferences file named by MainUI.StrPublishID, and every
 * method needs MainUI.uiinstance to be set. loadSettings restores settings and, while "ysxy" is
 * false, opens showRuleDialog with this object as listener; onAgree or onDisagree then records the
 * choice and either starts the MiCommplatform login or ends the process. showPolicyDialog builds a
 * second dialog, decides from the stored first-run date whether to show it, and starts
 * fetchPolicyText, whose callback reports back through a message to MainUI's yxzcmHandler. Both
 * dialog builders assign the shared dialog field, so later cancel calls act on whichever dialog
 * was built last.
 */
package com.lemon.publish;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.play.supertractor.MMUApplication;
import com.lemon.play.supertractor.MainUI;
import com.lemon.play.supertractor.mi.R;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import permissiondialog.PolicyDialogs;
import permissiondialog.RuleActivity;
import permissiondialog.dialog.PermissionDialog;


/**
 * Acts as the PolicyDialogs.PolicyListener that showRuleDialog receives from loadSettings, so the
 * dialog's buttons and clickable spans call back into onAgree, onDisagree, onUserRuleClick and
 * onPrivacyRuleClick below.
 */
public class PolicyDialogHelper implements PolicyDialogs.PolicyListener {

    /**
     * Null until loadSounds runs; playSound dereferences it.
     */
    public SoundPool soundPool;
    /**
     * Keys 1 to 6 hold the sample IDs that SoundPool.load returned in loadSounds, in the order
     * button, sel, push, wrong, gamewin, gameover.
     */
    private HashMap<Integer, Integer> soundMap;
    /**
     * Any value above zero turns sound on; loadSettings defaults it to 1.
     */
    public int soundOpened;
    /**
     * Stored as -1 until first set; loadSettings then derives 0, 1 or 2 from the screen height.
     */
    public int cardViewIndex;
    public int bgIndex = 0;
    /**
     * Stays -1 until beginGame copies bgIndex into it.
     */
    public int backgroundIndex = -1;
    public boolean showDealTip = false;
    public boolean handMode = false;
    /**
     * Mirrors the stored "ysxy" flag; loadSettings, showPolicyDialog and the fetchPolicyText
     * callback each refresh it.
     */
    public boolean policyAgreed = false;
    Boolean agreedFlag;
    /**
     * showRuleDialog makes the first 《…》 pair in this text a user-agreement link and the second a
     * privacy-policy link, so both bracketed titles must stay in the text and in that order.
     */
    public String policyText = "欢迎使用经典单机麻将游戏，本游戏适用于18+年龄使用，如果您" +
            "已满18+，请您仔细查看\n" +
            "•此游戏采取单机AI模式，严禁任何形式赌博或辅助赌博" +
            "等违法行为\n" +
            "•《用户协议》和《隐私政策》帮助您了解我们收集、使用、存储个人信息" +
            "的情况，以及您所享有的相关权利。\n" +
            "\n" +
            "•为了向您提供游戏数据文件生成存储、用户登录功能服务，我们需要使用您的一些存储权限，获取设备信息权限及信息。\n" +
            "\n" +
            "•我们会采用业界领先的安全技术保护好您的个人信息。\n" +
            "\n" +
            "您可以通过阅读完整版用户隐私政策，了解个人信息类型与用途的对应关系等更加详尽的个人信息处理规则。\n" +
            "\n" +
            "如您同意，请点击“同意”开始接受我们的服务。";
    /**
     * Empty until fetchPolicyText receives a successful response, or until loadUserProtocol reads
     * the asset after a network failure.
     */
    public String userProtocolText = "";
    /**
     * Returns "" when nothing has been saved yet.
     */
    public String getSoftUpdate() {
        String StrPublishID =  MainUI.StrPublishID;
        SharedPreferences sp =  MainUI.uiinstance.getSharedPreferences(StrPublishID, 0);
        return sp.getString("softupdate", "");
    }
    /**
     * commit writes synchronously, so the value is on disk before this returns.
     */
    public void saveSoftUpdate(String value) {
        String StrPublishID =  MainUI.StrPublishID;
        SharedPreferences sp =  MainUI.uiinstance.getSharedPreferences(StrPublishID, 0);
        SharedPreferences.Editor spw = sp.edit();
        spw.putString("softupdate", value);
        spw.commit();
    }
    /**
     * Used only on API 23 and above by handlePermissions; RxPermissions emits a single Boolean for
     * the whole group, true only when all five permissions are granted.
     */
    private void requestPermissions() {
        //申请定位、存储和电话权限
        new RxPermissions( MainUI.uiinstance)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE).subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {//申请成功
                                } else {//申请失败
                                }
                            }
                        }
                         , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                            }
                        }
                        , new Action() {
                            @Override
                            public void run() throws Exception {
                            }

                        });
    }
    /**
     * Reads the stream as UTF-8, one line at a time, and appends "\n" after every line, including
     * the last one. For example, input "a\r\nb" gives "a\nb\n". On an IOException it returns
     * whatever it read up to that point. It does not close the stream; loadUserProtocol closes it.
     */
    public static String readStream(InputStream is) {
        InputStreamReader reader;
        try {
            reader = new InputStreamReader(is, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            reader = null;
        }
        BufferedReader br = new BufferedReader(reader);
        String line = "";
        StringBuffer sb = new StringBuffer("");
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
    /**
     * Persists consent with commit before doing anything else, so the flag is on disk before SDK
     * start-up begins. The order that follows matters: the application's onCreate runs first, then
     * onUserAgreed tells MiCommplatform about the consent, and only then does miLogin start the
     * login.
     */
    @Override
    public void onAgree() {
        SharedPreferences sp =  MainUI.uiinstance.getSharedPreferences(MainUI.StrPublishID, 0);
        SharedPreferences.Editor spw = sp.edit();
        spw.putBoolean("ysxy", true);
        spw.putBoolean("fistopen", true);
        spw.commit();
        // The confirm button in showRuleDialog has already dismissed this dialog; cancelling it
        // again here does no harm.
        dialog.cancel();

        MMUApplication.getInstance().onCreate();
        MiCommplatform.getInstance().onUserAgreed(MainUI.uiinstance);
        MiCommplatform.getInstance().miLogin(MainUI.uiinstance, MainUI.uiinstance);
    }

    /**
     * Stores the refusal but still sets "fistopen", then finishes the activity and kills the
     * process, so the app does not continue without consent.
     */
    @Override
    public void onDisagree() {
        SharedPreferences sp =  MainUI.uiinstance.getSharedPreferences(MainUI.StrPublishID, 0);
        SharedPreferences.Editor spw = sp.edit();
        spw.putBoolean("ysxy", false);
        spw.putBoolean("fistopen", true);
        spw.commit();
        dialog.cancel();

        MainUI.uiinstance.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onDealCheckChanged(boolean isCheck) {

    }

    /**
     * Opens RuleActivity on the user-rules page; "privateRule" false is what separates it from the
     * privacy page opened below.
     */
    @Override
    public void onUserRuleClick() {
        Intent intent = new Intent( MainUI.uiinstance, RuleActivity.class);
        intent.putExtra("privateRule", false);
        if (policyAgreed) {
            intent.putExtra("url", "http://www.appvendor.example/update/Protocolm/muserRules.html");
        } else {
            intent.putExtra("url", "http://www.appvendor.example/update/Protocolm/muserRules.html");
        }

        MainUI.uiinstance.startActivity(intent);
    }

    /**
     * Same launch as onUserRuleClick, but with "privateRule" true and the privacy-policy page as
     * "url".
     */
    @Override
    public void onPrivacyRuleClick() {
        Intent intent = new Intent( MainUI.uiinstance, RuleActivity.class);
        intent.putExtra("privateRule", true);
        intent.putExtra("url", "http://www.appvendor.example/update/Protocolm/privateRulepokeup.html");
        MainUI.uiinstance.startActivity(intent);
    }

    /**
     * Looks up the first signing signature and stores it in m_playid, then builds an AlertDialog
     * into m_dialog. Nothing here calls show. If the package lookup throws, the builder is never
     * reached and m_dialog keeps its earlier value.
     */
    public void showErrorDialog(int id) {
        try {

             MainUI.uiinstance.m_playid = MainUI.uiinstance.getPackageManager().getPackageInfo( MainUI.uiinstance.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0];
             MainUI.uiinstance.m_dialog = new AlertDialog.Builder( MainUI.uiinstance)
                    .setTitle("严重警告")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( android.content.DialogInterface dialog, int which) {

                        }
                    })
                    .setMessage("Error！" ).create();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * A FirstYear of 0 means no date has been saved; in that case it saves today and reports true.
     * Otherwise it returns true only when the stored year, month and day all equal today's. The
     * month is stored 1-based by saveFirstDay, which is why today's Calendar.MONTH gets +1 before
     * the comparison.
     */
    public boolean isSavedDateToday(){
        String StrPublishID =  MainUI.StrPublishID;
        SharedPreferences sp =  MainUI.uiinstance.getSharedPreferences(StrPublishID, 0);
        int firstyear = sp.getInt("FirstYear", 0);
        if(0 == firstyear) {
            saveFirstDay();
            return true;
        }else{
            int firstmonth = sp.getInt("FirstMonth", 0);
            int firstday = sp.getInt("FirstDay", 0);
            Calendar cal = Calendar.getInstance();
            int nowyear = cal.get(Calendar.YEAR);
            int nowmonth = cal.get(Calendar.MONTH) + 1;
            int nowday = cal.get(Calendar.DAY_OF_MONTH);
            Log.v("onCreate", "datecompare:" + firstyear + "," + nowyear + "," + firstmonth + "," + nowmonth + ","+firstday+","+nowday);
            return (firstyear == nowyear && firstmonth == nowmonth && firstday == nowday);
        }

    }

    /**
     * Negates isSavedDateToday, so the very first call also writes today's date as the first day.
     */
    public boolean isNotFirstDay() {
        if (isSavedDateToday()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same check as isSavedDateToday, but on its own FirstGG* keys, so the two records are set and
     * compared independently.
     */
    public boolean isGGDateToday(){
        String StrPublishID =  MainUI.StrPublishID;
        SharedPreferences sp =  MainUI.uiinstance.getSharedPreferences(StrPublishID, 0);
        int firstyear = sp.getInt("FirstGGYear", 0);
        if(0 == firstyear) {
            saveFirstGGDay();
            return true;
        }else{
            int firstmonth = sp.getInt("FirstGGMonth", 0);
            int firstday = sp.getInt("FirstGGDay", 0);
            Calendar cal = Calendar.getInstance();
            int nowyear = cal.get(Calendar.YEAR);
            int nowmonth = cal.get(Calendar.MONTH) + 1;
            int nowday = cal.get(Calendar.DAY_OF_MONTH);
            Log.v("onCreate", "datecompare:" + firstyear + "," + nowyear + "," + firstmonth + "," + nowmonth + ","+firstday+","+nowday);
            return (firstyear == nowyear && firstmonth == nowmonth && firstday == nowday);
        }

    }

    /**
     * Restores each setting with a default for missing keys, and then opens the consent dialog if
     * it is still needed.
     */
    public void loadSettings() {
        String StrPublishID =  MainUI.StrPublishID;
        SharedPreferences sp =  MainUI.uiinstance.getSharedPreferences(StrPublishID,0);
        soundOpened = sp.getInt("SoundOpened", 1);
        cardViewIndex = sp.getInt("iViewCardIndex", -1);
        bgIndex = sp.getInt("iBgIndex", 0);
        showDealTip = sp.getBoolean("chupaitishi", false);
        handMode = sp.getBoolean("hand",false);
        // Worked example: with m_H of 600 the card index becomes 1; 720 or more gives 2; 480 or
        // less gives 0. Math.random()*4 truncated gives a background from 0 to 3. saveSettings
        // then stores these values, so later loads skip this branch.
        if(-1 == cardViewIndex) {
            bgIndex = (int)(Math.random() * 4.0);
            if(
                    MainUI.uiinstance.m_H >= 720 ) {
                cardViewIndex = 2;
            }else if( MainUI.uiinstance.m_H > 480){
                cardViewIndex = 1;
            }else {
                cardViewIndex = 0;
            }
            saveSettings();
        }
        policyAgreed = sp.getBoolean("ysxy", false);
        // Passes isAgree as false, which makes the dialog non-cancelable, so the user has to press
        // agree or disagree.
        if (!policyAgreed){
            showRuleDialog(policyAgreed,  MainUI.uiinstance, "用户协议和隐私政策概要", policyText,
                    net.uuapps.ad.R.color.link, this);
        }



    }

    public void playSound(int soundId) {
        // Plays only when sound is on and the app is in the foreground. soundId must be a SoundPool
        // sample ID.
        if (soundOpened > 0 &&  MainUI.uiinstance.isAppOnForeground())
            soundPool.play(soundId, 1.0F, 1.0F, 0, 0, 1.0F);
    }

    /**
     * Stores today's date as separate ints, with the month 1-based; showPolicyDialog later formats
     * these keys into a yyyy-MM-dd string.
     */
    public void saveFirstDay() {
        Log.v("Main", "SaveFirstDay");
        String StrPublishID =  MainUI.StrPublishID;
        SharedPreferences sp =  MainUI.uiinstance.getSharedPreferences(StrPublishID, 0);
        SharedPreferences.Editor spw = sp.edit();
        Calendar cal = Calendar.getInstance();
        int nowyear = cal.get(Calendar.YEAR);
        int nowmonth = cal.get(Calendar.MONTH) + 1;
        int nowday = cal.get(Calendar.DAY_OF_MONTH);
        spw.putInt("FirstYear", nowyear);
        spw.putInt("FirstMonth", nowmonth);
        spw.putInt("FirstDay", nowday);
        spw.commit();
    }

    public void saveFirstGGDay() {
        Log.v("Main", "SaveFirstGGDay");
        String StrPublishID =  MainUI.StrPublishID;
        SharedPreferences sp =  MainUI.uiinstance.getSharedPreferences(StrPublishID, 0);
        SharedPreferences.Editor spw = sp.edit();
        Calendar cal = Calendar.getInstance();
        int nowyear = cal.get(Calendar.YEAR);
        int nowmonth = cal.get(Calendar.MONTH) + 1;
        int nowday = cal.get(Calendar.DAY_OF_MONTH);
        spw.putInt("FirstGGYear", nowyear);
        spw.putInt("FirstGGMonth", nowmonth);
        spw.putInt("FirstGGDay", nowday);
        spw.commit();
    }

    /**
     * Does not write "hand"; saveHandSetting stores that key on its own.
     */
    public void saveSettings() {
        String StrPublishID =  MainUI.StrPublishID;
        SharedPreferences sp =  MainUI.uiinstance.getSharedPreferences(StrPublishID, 0);
        SharedPreferences.Editor spw = sp.edit();
        spw.putInt("SoundOpened", soundOpened);
        spw.putInt("iViewCardIndex", cardViewIndex);
        spw.putInt("iBgIndex", bgIndex);
        spw.putBoolean("chupaitishi", showDealTip);
        spw.commit();
    }
    public void beginGame() {
        backgroundIndex = bgIndex;
    }

    /**
     * Saves the hand setting before invalidating the panel view, so the stored value is already
     * current when the view redraws.
     */
    public void refreshHand() {
        saveHandSetting();
        MainUI.uiinstance.m_panelView.invalidate();
    }

    public void startRound(int score) {
        MainUI.uiinstance.m_Score = score;
    }

    /**
     * Reads handMode from MainUI.uiinstance.Lemon, not from this object's own handMode field.
     */
    public void saveHandSetting() {
        String StrPublishID =  MainUI.StrPublishID;
        SharedPreferences sp =  MainUI.uiinstance.getSharedPreferences(StrPublishID, 0);
        SharedPreferences.Editor spw = sp.edit();
        spw.putBoolean("hand", MainUI.uiinstance.Lemon.handMode);
        spw.commit();
    }
    public void loadSounds() {
        // At most 4 streams can play at once. SoundPool.load works asynchronously, so a sample ID
        // may exist before its sound is ready to play.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundMap = new HashMap<Integer, Integer>();
        soundMap.put(1, soundPool.load( MainUI.uiinstance, R.raw.button, 1));
        soundMap.put(2, soundPool.load( MainUI.uiinstance, R.raw.sel, 1));
        soundMap.put(3, soundPool.load( MainUI.uiinstance, R.raw.push, 1));
        soundMap.put(4, soundPool.load( MainUI.uiinstance, R.raw.wrong, 1));
        soundMap.put(5, soundPool.load( MainUI.uiinstance, R.raw.gamewin, 1));
        soundMap.put(6, soundPool.load( MainUI.uiinstance, R.raw.gameover, 1));

    }


    /**
     * Shared by showPolicyDialog and showRuleDialog; each call replaces it, and the listener
     * callbacks cancel the one currently held.
     */
    public Dialog dialog;
    final int retryLimit = 7;
    final boolean cancelable = true;

    /**
     * On API 23 and above it always asks at runtime and ignores isAgreedQx. Below 23 it shows
     * PermissionDialog only when "ysxyQX" was not previously true, and stores the user's answer
     * back into "ysxyQX".
     */
    public void handlePermissions(boolean isAgreedQx) {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            requestPermissions();
        } else {
            if(!isAgreedQx)
            {
                PermissionDialog dialogqx = new PermissionDialog( MainUI.uiinstance);
                dialogqx.setCallback(new PermissionDialog.PermissionDialogCallback() {
                    @Override
                    public void onDenied() {
                        SharedPreferences sp =  MainUI.uiinstance.getSharedPreferences(MainUI.StrPublishID, 0);
                        SharedPreferences.Editor spw = sp.edit();
                        spw.putBoolean("ysxyQX", false);
                        spw.commit();
                    }

                    @Override
                    public void onGranted() {
                        SharedPreferences sp =  MainUI.uiinstance.getSharedPreferences(MainUI.StrPublishID, 0);
                        SharedPreferences.Editor spw = sp.edit();
                        spw.putBoolean("ysxyQX", true);
                        spw.commit();
                    }
                });
                dialogqx.show();
            }
        }
    }

    /**
     * Gets view references from the layout into the public fields, reads consent and first-run
     * date from preferences, and wires the four controls. Whether the dialog appears depends on
     * the date check and on "ysxy" as read at the start.
     */
    public  void showPolicyDialog(){

        //获取AlertDialog布局
        LayoutInflater inflater = LayoutInflater.from( MainUI.uiinstance);
        View view = inflater.inflate(R.layout.dialog_xieyi_yinsi_style, null);
        TextView tv_title = view.findViewById(net.uuapps.ad.R.id.tv_title);
        hideText = view.findViewById(net.uuapps.ad.R.id.txtHide);
        cancelText = view.findViewById(R.id.tv_cancel);
        okText = view.findViewById(R.id.tv_ok);
        contentText = view.findViewById(R.id.tv_content);
        dividerLine = view.findViewById(R.id.tv_viewline);

        confirmButton = view.findViewById(R.id.tv_queding);

        agreeLayout = view.findViewById(net.uuapps.ad.R.id.yszc_tongyi);
        agreeCheckBox = view.findViewById(R.id.yszccheckBox);

        String StrPublishID =  MainUI.StrPublishID;
        SharedPreferences sp =  MainUI.uiinstance.getSharedPreferences(StrPublishID, 0);
        boolean isAgreedYsxy = sp.getBoolean("ysxy", false);
        policyAgreed = isAgreedYsxy;
        int firstyear = sp.getInt("FirstYear", 0);
        int firstmonth = sp.getInt("FirstMonth", 0);
        int firstday = sp.getInt("FirstDay", 0);

        // Pads month and day to two digits so the strict yyyy-MM-dd parse accepts the string; for
        // example, month 3 and day 7 become "03" and "07".
        String monthstr, daystr;
        monthstr = String.valueOf(firstmonth);
        if(monthstr.length()==1){
            monthstr= "0" + monthstr;
        }
        daystr = String.valueOf(firstday);
        if(daystr.length()==1){
            daystr= "0" + daystr;
        }
        String yearstr = String.valueOf(firstyear);
        String firstDayText = yearstr + "-" + monthstr + "-" + daystr;
        boolean isnevershow = false;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Non-lenient parsing rejects out-of-range fields instead of rolling them over into the
        // next month or year.
        simpleDateFormat.setLenient(false);

        try{
            Date firstDate = simpleDateFormat.parse(firstDayText); //将字符串转换为date类型
            Date cutoffDate = simpleDateFormat.parse("2020-03-14");

            // The stored first-run day is compared with a fixed cutoff. On or after the cutoff the
            // dialog can be shown; before it, consent is written as already given and nothing is
            // shown. A first day never saved reads "0-00-00", which fails the strict parse, so
            // neither happens.
            if(firstDate.getTime()  >= cutoffDate.getTime()){
                isnevershow = true;
            }
            if(firstDate.getTime()  < cutoffDate.getTime()){
                SharedPreferences.Editor spw = sp.edit();
                spw.putBoolean("ysxy", true);
                spw.commit();
            }
        }catch(Exception e){
            e.getMessage();
        }

        // The returned value is not used here. The download finishes later on an OkHttp thread,
        // and its result reaches the UI only through the handler message.
        fetchPolicyText("yszc.txt");

        dialog = new Dialog(MainUI.uiinstance, R.style.custom_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // isAgreedYsxy was read before the pre-cutoff branch wrote "ysxy" as true, so that write
        // does not make the dialog appear during this call.
        if (0 != firstyear && isnevershow) {
            dialog.show();
        }
        if (isAgreedYsxy) {
            dialog.show();
        }

        tv_title.setText("隐私政策和用户协议");


        // The transparent window background removes the default dialog frame behind the inflated
        // layout.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        // Worked example: a 1920×1080 screen gives a 1056×756 dialog, which is 55% of the width
        // and 70% of the height.
        DisplayMetrics dm =  MainUI.uiinstance.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参值
        p.width = (int) (screenWidth * 0.55);    //宽度设置为屏幕的0.55
        p.height = (int) (screenHeight * 0.7); //高度设置为屏幕的0.7
        dialog.getWindow().setAttributes(p);     //设置生效


        // Closes the dialog and then hands the stored "ysxyQX" answer to handlePermissions, which
        // only matters below API 23.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();
                String StrPublishID =  MainUI.StrPublishID;
                SharedPreferences sp =  MainUI.uiinstance.getSharedPreferences(StrPublishID, 0);
                boolean lastagree = sp.getBoolean("ysxyQX", false);

                handlePermissions(lastagree);
            }
        });
        // Declining ends the app: the activity finishes and the process is killed.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 MainUI.uiinstance.finish();
                android.os.Process.killProcess(android.os.Process.myPid());

            }
        });
        // Writes consent twice: "ysxy" in the main file with commit, and "userAgreementResult" in
        // its own preference file with apply, which writes asynchronously.
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp =  MainUI.uiinstance.getSharedPreferences(MainUI.StrPublishID, 0);
                SharedPreferences.Editor spw = sp.edit();
                spw.putBoolean("ysxy", true);
                spw.commit();
                dialog.cancel();
                SharedPreferences prefs =  MainUI.uiinstance.getSharedPreferences("userAgreementResult", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("userAgreementResult", true);
                editor.apply();

            }
        });

        // Either checkbox state writes the matching "ysxy" value with commit and closes the
        // dialog, so unchecking withdraws consent.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences sp =  MainUI.uiinstance.getSharedPreferences(MainUI.StrPublishID, 0);
                    SharedPreferences.Editor spw = sp.edit();
                    spw.putBoolean("ysxy", true);
                    spw.commit();
                    dialog.cancel();
                }else{
                    SharedPreferences sp =  MainUI.uiinstance.getSharedPreferences(MainUI.StrPublishID, 0);
                    SharedPreferences.Editor spw = sp.edit();
                    spw.putBoolean("ysxy", false);
                    spw.commit();
                    dialog.cancel();
                }
            }
        });

    }

    /**
     * Asset fallback used by fetchPolicyText when the request fails. On an IOException,
     * userProtocolText keeps its previous value.
     */
    public void loadUserProtocol(){
        try {
            InputStream is =  MainUI.uiinstance.getAssets().open("UserProtocol.txt");
            userProtocolText = readStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns right away with the current userProtocolText, which is the value from an earlier
     * download (empty the first time), not this request's result. The callbacks run on an OkHttp
     * background thread, so they report to the UI by sending a message to yxzcmHandler: arg1 4
     * when "ysxy" is true, 3 when it is false, and 2 for a 404 or a failure.
     */
    public String fetchPolicyText(String policyLabel) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("http://www.appvendor.example/update/Protocolm/Protocolsupertractor.txt")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()) {
                    // string() reads the whole body into memory and closes it.
                    String resultText = response.body().string();
                    userProtocolText = resultText;
                    String StrPublishID =  MainUI.StrPublishID;
                    SharedPreferences sp =  MainUI.uiinstance.getSharedPreferences(StrPublishID, 0);
                    boolean isAgreedYsxy = sp.getBoolean("ysxy", false);
                    policyAgreed = isAgreedYsxy;
                    if (isAgreedYsxy) {

                        Message msg = new Message();
                        msg.arg1 = 4;
                         MainUI.uiinstance.yxzcmHandler.sendMessage(msg);

                    }else{
                        Message msg = new Message();
                        msg.arg1 = 3;
                         MainUI.uiinstance.yxzcmHandler.sendMessage(msg);
                    }

                }

                // A successful response is never 404, so onResponse sends at most one message.
                // Other non-success codes send none.
                if(response.code() == 404){
                    Message msg = new Message();
                    msg.arg1 = 2;
                     MainUI.uiinstance.yxzcmHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Loads the bundled asset text before sending message 2, so userProtocolText is
                // filled whenever the handler sees that message on this path.
                loadUserProtocol();
                Message msg = new Message();
                msg.arg1 = 2;
                 MainUI.uiinstance.yxzcmHandler.sendMessage(msg);
            }
        });

        return userProtocolText;
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise returns what
     * the active network's isAvailable reports.
     */
    public boolean isNetworkAvailable(Context context){
        if(context != null){
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
            if(netWorkInfo != null ){
                return netWorkInfo.isAvailable();
            }
        }

        return false;
    }

    /**
     * These view fields stay null until showPolicyDialog or showRuleDialog assigns them, and each
     * call replaces the references.
     */
    public Button revokeButton;
    public Button cancelRevokeButton;
    public View dividerLine;
    public LinearLayout agreeLayout;
    public LinearLayout agreeTipLayout;
    public TextView hideText;
    public TextView cancelText;
    public TextView okText;
    public TextView contentText;
    public Button confirmButton;
    public CheckBox agreeCheckBox;

    // 显示政策弹窗，《》内的文字可点击打开对应协议
    public void showRuleDialog(boolean isAgree, final Context context, String title, String content, int color, final PolicyDialogs.PolicyListener listener) {

        // isAgree decides whether the back key and outside touches can close the dialog; when it
        // is false, only the buttons can.
        dialog = new Dialog(context, net.uuapps.ad.R.style.POLICY_DIALOG);
        dialog.setCanceledOnTouchOutside(isAgree);
        dialog.setCancelable(isAgree);
        dialog.setContentView(net.uuapps.ad.R.layout.layout_ruleshow);

        DisplayMetrics dm =  MainUI.uiinstance.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参值
        p.width = (int) (screenWidth * 0.55);    //宽度设置为屏幕的0.55
        p.height = (int) (screenHeight * 0.7); //高度设置为屏幕的0.7
        dialog.getWindow().setAttributes(p);     //设置生效

        dialog.show();
        final TextView confirmTv = dialog.findViewById(R.id.tv_ok);
        final TextView cancelTv = dialog.findViewById(R.id.tv_cancel);
        TextView titleTv = dialog.findViewById(net.uuapps.ad.R.id.tv_title);
        TextView descTv = dialog.findViewById(R.id.tv_text);
        titleTv.setText(title);
        agreeLayout = dialog.findViewById(net.uuapps.ad.R.id.yszc_tongyi);
        agreeTipLayout = dialog.findViewById(net.uuapps.ad.R.id.yszc_tongyitishi);
        revokeButton = dialog.findViewById(net.uuapps.ad.R.id.tv_chexiao);
        cancelRevokeButton = dialog.findViewById(net.uuapps.ad.R.id.tv_chequxiao);


        // isAgree picks which one of the two sections is visible: agreeLayout for users who have
        // already agreed, agreeTipLayout otherwise.
        if (isAgree) {
            agreeLayout.setVisibility(View.VISIBLE);
            agreeTipLayout.setVisibility(View.GONE);
        }else{
            agreeLayout.setVisibility(View.GONE);
            agreeTipLayout.setVisibility(View.VISIBLE);
        }

        // Span bounds: the user agreement runs from the first 《 through the first 》, and the
        // privacy policy runs from the next 《 through the last 》, with each end one past its 》. In
        // policyText, with the first 《 at index i, the spans are [i, i+6) and [i+7, i+13). content
        // needs at least one 《…》 pair, because a missing bracket leaves a start of -1, which
        // setSpan rejects.
        int userAgreementStart = content.indexOf("《");
        int userAgreementEnd = content.indexOf("》") + 1;
        int privacyPolicyStart = content.indexOf("《", userAgreementStart + 1);
        int privacyPolicyend = content.lastIndexOf("》") + 1;
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(content);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onUserRuleClick();
                }
            }
        }, userAgreementStart, userAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        descTv.setText(ssb);
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), userAgreementStart, userAgreementEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps; without it the text
        // only shows colour.
        descTv.setMovementMethod(LinkMovementMethod.getInstance());
        descTv.setText(ssb);

        // The privacy link is added only when a second 《 exists; otherwise the text has just the
        // user-agreement link.
        if (privacyPolicyStart!=-1) {
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onPrivacyRuleClick();
                    }
                }
            }, privacyPolicyStart, privacyPolicyend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            descTv.setText(ssb);
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), privacyPolicyStart, privacyPolicyend,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            descTv.setMovementMethod(LinkMovementMethod.getInstance());
            descTv.setText(ssb);
        }
        // Dismisses first and then calls onAgree, which also cancels whatever the shared dialog
        // field holds at that point.
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != listener) {
                    listener.onAgree();
                }
            }

        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != listener) {
                    listener.onDisagree();
                }
            }
        });

        // Closes the dialog and leaves consent unchanged.
        cancelRevokeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Asks for confirmation. On OK it clears both "ysxy" and "ysxyQX" with commit and kills
        // the process after 1000 ms on the main looper.
        revokeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setTitle("友情提示")
                        .setMessage("您的隐私协议撤销后会造成部分功能受限，APP运行将受到影响，你确定撤销隐私协议并退出当前APP？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences sp =  MainUI.uiinstance.getSharedPreferences(MainUI.StrPublishID, 0);
                                SharedPreferences.Editor spw = sp.edit();
                                spw.putBoolean("ysxy", false);
                                spw.putBoolean("ysxyQX", false);
                                spw.commit();
                                // Here dialog is the callback parameter, which shadows the field,
                                // so this cancels the confirmation alert and not the policy
                                // dialog.
                                dialog.cancel();

                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        android.os.Process.killProcess(android.os.Process.myPid());


                                    }
                                }, 1000);//1000为时长，单位为毫秒


                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();
            }
        });


    }

}

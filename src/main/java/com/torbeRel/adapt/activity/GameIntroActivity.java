/*
 * Shows the game intro screen: GameIntroView lists the current gamepad modes and offers exit,
 * dismiss and a button that launches or downloads another app. onCreate reads the ROM name, ROM
 * path and feature flags from the intent, fills the view from ShowModeInfoHelper and registers a
 * listener so that device changes add or remove entries. Every key is first translated to a
 * standard code by TransStandardKeyHelper and fed to a SecretkeyHandler that can display mapping
 * details; L1 dismisses the screen. Dismissing from the splash page launches the emulator activity
 * with the ROM extras, and finish may add a pointer help alert before closing.
 */
package com.torbeRel.adapt.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.torbeRel.adapt.control.IController;
import com.torbeRel.adapt.control.InjectKeys;
import com.torbeRel.adapt.control.MyActiviyManager;
import com.torbeRel.adapt.control.TransKeyHandler;
import com.torbeRel.adapt.data.KeyTransTouchHelper;
import com.torbeRel.adapt.data.ShowModeInfoHelper;
import com.torbeRel.adapt.data.TransStandardKeyHelper;
import com.torbeRel.adapt.downloader.DownloadUtils;
import com.torbeRel.adapt.utils.LOG;
import com.torbeRel.adapt.utils.NetworkUtils;
import com.torbeRel.adapt.utils.PreferenceUitl;
import com.torbeRel.adapt.utils.SecretkeyHandler;
import com.torbeRel.adapt.view.GameIntroView;

import java.util.Map;

public class GameIntroActivity extends Activity implements  IController{

    private static final String TAG = "GameIntroActivity";
    /**
     * Both flags come from intent extras in onCreate and default to false.
     */
    private boolean enableDown = false;
    private boolean enableStatistics = false;

    private GameIntroView mGameIntroView;
    public static boolean isShowing = false;

    private String fileName ;
    private String romPath ;
    /**
     * The initializer is always overwritten in onCreate, where a missing extra gives false.
     */
    private boolean isSplashPage = true;

    //启动模拟器包名，进入activity名
    private static final String ARCADE_PKGNAME = "com.privarex.emulator.arcade";
    private static final String ARCADE_ACTIVITY_NAME = "com.privarex.emulator.arcade.MAME4all";

    public static final int INTENT_SECOND_ACTIVITY_RESULT_EXIT_GAME = 409221944;


    /**
     * Created in onCreate and consulted for every key event in dispatchKeyEvent.
     */
    private SecretkeyHandler secretkeyHandler ;
    private View.OnClickListener onClickLsn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int viewId = v.getId();
            switch (viewId) {
                case GameIntroView.ID_EXIT_BUTTON: //退出系统

                    // The manager is asked to exit before this activity finishes itself.
                    MyActiviyManager.getActivityManager().exitSystem(GameIntroActivity.this);
                    finish();
                    break;
                case GameIntroView.ID_DISMISS_INTRO: //进入游戏
                    // finish runs first so that its pointer-alert check sees the activity as not
                    // yet finishing; the launch that follows still uses this activity as context.
                    finish();
                    if (isSplashPage) {
                        // Launches only from the splash page; an intro opened from inside a game
                        // just closes and returns.
                        Intent intents = new Intent();
                        intents.setClassName(ARCADE_PKGNAME, ARCADE_ACTIVITY_NAME);
                        // These are the same extra keys this activity reads, so the values pass
                        // through unchanged, and a missing one is forwarded as null.
                        intents.putExtra("ROM_NAME", fileName);
                        intents.putExtra("ROM_PATH", romPath);
                        startActivity(intents);
                    }
                    break;
                case GameIntroView.ID_MORE_GAME: //启动或下载应用
                    try {
                        // Launches the installed app if there is one. Otherwise a download starts
                        // only when a network is available, and exceptions from the download call
                        // are logged.
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.lordalia.xiaoy");
                        if (intent != null) {
                            startActivity(intent);
                        } else if(NetworkUtils.hasNetwork(GameIntroActivity.this)){
                            try{
                                DownloadUtils.getInstance(GameIntroActivity.this).doDownload(GameIntroActivity.this);
                            }catch (Exception e) {
                                LOG.e(TAG, "doDownload e = " + e);
                            }
                        }
                    } catch (ActivityNotFoundException e) {
                        // A launch intent that resolves to no activity is logged and leaves the
                        // screen open.
                        LOG.e(TAG, "ActivityNotFoundException e = " + e);
                    }
                    break;
                default:
                    break;
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOG.zz(TAG, "onCreate");

        fileName = getIntent().getStringExtra("ROM_NAME");
        romPath = getIntent().getStringExtra("ROM_PATH");
        // With no extras (the intro opened from a game) this is not a splash page, and downloading
        // and statistics are off.
        isSplashPage = getIntent().getBooleanExtra("isSplashPage", false);
        enableDown = getIntent().getBooleanExtra("enableDown", false);
        enableStatistics = getIntent().getBooleanExtra("enableStatistics", false);
        // The splash flag must be read before the view is built because the view's constructor
        // takes it.
        mGameIntroView = new GameIntroView(this,isSplashPage);
        setContentView(mGameIntroView);
        mGameIntroView.setGameIntroOnClickLsn(onClickLsn);
        if (enableDown) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    checkInstall();
                }

            }, 800);
        }

        // Stays true until onDestroy, which comes later than finish.
        isShowing = true;
        secretkeyHandler = new SecretkeyHandler();
        ShowModeInfoHelper showHelper = ShowModeInfoHelper.getInstance(this);
        Map<String,String> infoMap = showHelper.getGameIntroShowingInfoList();
        // Entries known now are shown first; the listener then keeps the list current as devices
        // are added or removed.
        for(String info:infoMap.values()){
            mGameIntroView.addGamepadModeIntro(info);
        }
        showHelper.addOnInfoAddLsn(new ShowModeInfoHelper.IGameIntroActivityShowListener() {
            @Override
            public void onDeviceAdd(String info) {
                mGameIntroView.addGamepadModeIntro(info);
            }

            @Override
            public void onDeviceRemove(String info) {
                mGameIntroView.removeGamepadIntro(info);
            }
        });

        BaseActivityProxy.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void checkInstall() {
    }

    @Override
    public void finish() {
        // The help alert appears only while the preference is still unset, InjectKeys allows it
        // and the activity is not already finishing. It must be checked before super.finish,
        // because isFinishing is true afterwards.
        if (!PreferenceUitl.getInstance(this).getBoolean(TransKeyHandler.PREFS_KEY_SHOWED_POINTER_HELP, false)) {
            if (InjectKeys.isAlertDisPointer() && !isFinishing()) {
                BaseActivityProxy.getInstance(this).addAlertPointerView();
            }
        }
        super.finish();
    }




    @Override
    protected void onDestroy() {
        // Cleared in onDestroy rather than finish, so the flag stays true while the activity is
        // being torn down.
        isShowing = false;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100){
            new Handler().postDelayed(new Runnable() {
                public void run() {

                }

            }, 600);
        }

    }

    public boolean dispatchKeyEvent(KeyEvent origEvent) {
        //转换按键,转换为标准按键名
        int replacedKeyCode = TransStandardKeyHelper.getInstance(getApplicationContext()).dispatchkey(origEvent);
        // Every event is fed to the secret-key check, with its standard key code, before normal
        // handling, and the check does not consume it. On a match, the touch and key mapping
        // summaries are shown.
        secretkeyHandler.checkSecretKey(replacedKeyCode, origEvent.getAction(), SecretkeyHandler.KEYS_FOR_DISPLAY_ADAPT_INFO,new SecretkeyHandler.OnSecretKeyMatchListener() {
            @Override
            public void onMatchSucceed() {
                mGameIntroView.showAdaptInfo(KeyTransTouchHelper.getInstance(GameIntroActivity.this).getTouchAdaptString()+"\n"+
                        TransStandardKeyHelper.getInstance(GameIntroActivity.this).getKeyAdaptString());
            }
        });

        boolean consumed = false;
        int keyAction = origEvent.getAction();
        switch (replacedKeyCode) {
            case KeyEvent.KEYCODE_BUTTON_L1://L1键按下时点击关闭按钮
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    // Only the down action clicks the dismiss view, while both down and up are
                    // consumed so the release does not reach the framework.
                    mGameIntroView.getDismissTv().performClick();
                }
                consumed = true;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BUTTON_C:
            case KeyEvent.KEYCODE_BUTTON_X:
            case KeyEvent.KEYCODE_BUTTON_Y:
            case KeyEvent.KEYCODE_BUTTON_Z:
            case KeyEvent.KEYCODE_BUTTON_START:

            case KeyEvent.KEYCODE_BUTTON_R1:
            case KeyEvent.KEYCODE_BUTTON_L2:
            case KeyEvent.KEYCODE_BUTTON_R2:

            case KeyEvent.KEYCODE_BACK:
                // These keys reach the framework untranslated, so D-pad focus movement and back
                // behave normally.
                consumed = super.dispatchKeyEvent(origEvent);
                break;
            default:
                consumed = super.dispatchKeyEvent(origEvent);
                break;
        }
        return consumed;
    }


 }

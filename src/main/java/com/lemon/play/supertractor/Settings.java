/*
 * Shows the game's options screen from the options XML and links individual preferences to live
 * game state and the ad SDK. onCreate finds each preference by key, seeds the voice and list
 * values from MainUI.uiinstance.Lemon when the game UI exists, and attaches change listeners. Most
 * listeners copy the new value into Lemon fields or refresh a summary label, then return true so
 * the framework saves it. The activity's own click and change callbacks only log and accept the
 * two keys held in keyVoice and depthFrequencyKey. Changes made here reach the running game only
 * while MainUI.uiinstance is non-null.
 */
package com.lemon.play.supertractor;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.util.Log;

import com.lemon.play.supertractor.mi.R;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

public class Settings extends PreferenceActivity
        implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    CheckBoxPreference voiceCheckbox;
    CheckBoxPreference flashCheckbox;
    CheckBoxPreference handCheckbox;
    ListPreference bgIndexList;
    SwitchPreference preKeySwitch;
    ListPreference listPreference;
    /**
     * Key strings assigned in onCreate; the activity-level callbacks compare against them, so they
     * must be set before any listener fires.
     */
    String keyVoice;
    String depthFrequencyKey;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.options);
        keyVoice = "key_options_voice";
        depthFrequencyKey = "key_options_depth_frequency";
        voiceCheckbox = (CheckBoxPreference) findPreference(keyVoice);
        handCheckbox = (CheckBoxPreference) findPreference("hand");
        listPreference = (ListPreference) findPreference(depthFrequencyKey);
        preKeySwitch = (SwitchPreference) findPreference("pre_key");
        // Mirrors the switch into the ad SDK's personalized-ad setting: true enables it, false
        // disables it. Returning true lets the new value be stored.
        preKeySwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (preKeySwitch.equals(preference)) {
                    boolean isOpen = (boolean) newValue;
                    if (isOpen) {
                        MiMoNewSdk.setPersonalizedAdEnabled(true);
                    } else {
                        MiMoNewSdk.setPersonalizedAdEnabled(false);
                    }
                }
                String preKey = "pre_key";
                if (preference.getKey().equals(preKey)) {

                }
                return true;
            }
        });
        // Seeds controls from the running game rather than stored values: sound is checked only
        // when soundOpened equals 1, and cardViewIndex becomes a string because list values are
        // strings, e.g. index 2 selects the entry whose value is "2". The summary is then read
        // back from that entry.
        if(MainUI.uiinstance != null)
        {
            voiceCheckbox.setChecked(MainUI.uiinstance.Lemon.soundOpened ==1);
            listPreference.setValue(Integer.toString(MainUI.uiinstance.Lemon.cardViewIndex));
            listPreference.setSummary(listPreference.getEntry());
        }
        voiceCheckbox.setOnPreferenceClickListener(this);
        listPreference.setOnPreferenceClickListener(this);
        voiceCheckbox.setOnPreferenceChangeListener(this);
        // A preference holds one change listener, so the anonymous listener set on listPreference
        // further down replaces this one; after onCreate only voiceCheckbox changes reach this
        // class's onPreferenceChange.
        listPreference.setOnPreferenceChangeListener(this);

        flashCheckbox = (CheckBoxPreference)findPreference("chupaitishi");
        bgIndexList = (ListPreference)findPreference("iBgIndex");
        // Shows the saved background choice as the summary until a change listener updates it.
        bgIndexList.setSummary(bgIndexList.getEntry());
        // The checkbox value is copied into Lemon.showDealTip, once the game UI exists. Returning
        // true lets the preference save it as well.
        flashCheckbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean showFlash = (boolean) newValue;
                if(MainUI.uiinstance == null)
                {
                    return true;
                }
                if(showFlash)
                { //显示
                    MainUI.uiinstance.Lemon.showDealTip = true;
                }else
                {
                    MainUI.uiinstance.Lemon.showDealTip = false;
                }
                return true;
            }
        });
        // Without a game UI the value is only saved; otherwise it is copied into Lemon.handMode
        // and refreshHand is called so the change takes effect at once.
        handCheckbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean handMode = (boolean) newValue;
                if(MainUI.uiinstance == null)
                {
                    return true;
                }
                if(handMode)
                { //显示
                    MainUI.uiinstance.Lemon.handMode = true;
                }else
                {
                    MainUI.uiinstance.Lemon.handMode = false;
                }
                MainUI.uiinstance.Lemon.refreshHand();
                return true;
            }
        });
        listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String k = (String) newValue;
                // Each branch checks identity first and falls back to equals, so the label is set
                // for any string equal to "0", "1" or "2"; other values leave the summary
                // unchanged, though returning true still saves them.
                if (k == "0" || k.equals("0")) {
                    listPreference.setSummary("大字(小屏用)");
                } else if (k == "1" || k.equals("1")) {
                    listPreference.setSummary("厚重");
                } else if (k == "2" || k.equals("2")) {
                    listPreference.setSummary("闪亮");
                }
                return true;
            }
        });
        bgIndexList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Same scheme as the card list: values "0" to "6" each get a fixed label, e.g. "3"
                // sets the fourth one, and anything else keeps the old summary.
                String k = (String) newValue;
                if (k == "0" || k.equals("0")) {
                    bgIndexList.setSummary("经典草地绿");
                } else if (k == "1" || k.equals("1")) {
                    bgIndexList.setSummary("科技蓝");
                } else if (k == "2" || k.equals("2")) {
                    bgIndexList.setSummary("木纹");
                } else if (k == "3" || k.equals("3")) {
                    bgIndexList.setSummary("黑布");
                } else if (k == "4" || k.equals("4")) {
                    bgIndexList.setSummary("蓝石纹");
                } else if (k == "5" || k.equals("5")) {
                    bgIndexList.setSummary("唯美绿");
                } else if (k == "6" || k.equals("6")) {
                    bgIndexList.setSummary("炫彩");
                }
                return true;
            }
        });
    }


    /**
     * Returning false rejects the change so it is not saved; only the voice and depth-frequency
     * keys are accepted here, and any other preference given this listener would be refused.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Log.v("SystemSetting", "preference is changed");
        Log.v("Key_SystemSetting", preference.getKey());
        if (preference.getKey().equals(keyVoice)) {  //语音
            Log.v("SystemSetting", "checkbox preference is changed");
        }
        else if (preference.getKey().equals(depthFrequencyKey)) {
            Log.v("SystemSetting", "list preference is changed");
        }else
        {
            return	false;
        }
        return true;
    }


    /**
     * Logs the click and reports it handled only for the two keys above; for any other key it
     * returns false so the click is not treated as consumed.
     */
    public boolean onPreferenceClick(Preference preference) {
        Log.v("SystemSetting", "preference is clicked");
        Log.v("Key_SystemSetting", preference.getKey());
        if (preference.getKey().equals(keyVoice)) {
            Log.v("SystemSetting", "checkbox preference is clicked");
        }
        else if (preference.getKey().equals(depthFrequencyKey)) {
            Log.v("SystemSetting","list preference is clicked");
        }else
        {
            return	false;
        }
        return true;
    }

}

/*
 * Settings screen that shows the app version and the size of the app's cache, clears that cache,
 * shares the app, opens the privacy and about pages, and switches among four display languages.
 * onCreate inflates the layout and calls init, which binds the views, attaches click handlers,
 * then highlights the saved language and fills the cache label. A language button saves its choice
 * through SharedPref and calls changeLocalLanguage, which changes the resource locale and restarts
 * MainActivity in a cleared task.
 */
package com.belnebex.cricpro.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnebex.cricpro.R;
import com.belnebex.cricpro.Utils.SharedPref;

import java.io.File;
import java.util.Locale;

public class InfoActivity extends AppCompatActivity
{
    private Toolbar toolbar;
    private TextView mTxtClearCache, mTxtCacheSize, mTxtAppVersion, mTxtShare, mTxtPrivacyPolicy, mTxtAboutUs;
    private Button mBtnEnglish, mBtnHindi, mBtnMarathi, mBtnTamil;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        // init must run after setContentView, because every findViewById inside it searches the
        // inflated layout and would find no views before that.
        init();

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.setting));
        setSupportActionBar(toolbar);
        // The up arrow enabled here is handled by onOptionsItemSelected, which closes this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void init()
    {
        mTxtShare = findViewById(R.id.txtShare);
        mTxtPrivacyPolicy = findViewById(R.id.txtPrivacyPolicy);
        mTxtAboutUs = findViewById(R.id.txtAboutUs);
        mTxtClearCache = findViewById(R.id.txtClearCache);
        mTxtCacheSize = findViewById(R.id.txtCacheSize);
        mTxtAppVersion = findViewById(R.id.txtAppVesion);

        mBtnEnglish = findViewById(R.id.btnEnglish);
        mBtnHindi = findViewById(R.id.btnHindi);
        mBtnMarathi = findViewById(R.id.btnMarathi);
        mBtnTamil = findViewById(R.id.btnTamil);

        // Each language button saves its index (0 English, 1 Hindi, 2 Marathi, 3 Tamil), which
        // setButtonBackground reads to pick the highlighted button. It then switches the locale,
        // then saves the language code that App hands on when the configuration changes.
        // changeLocalLanguage only starts an activity and calls finish, so the last save still
        // runs.
        mBtnEnglish.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SharedPref.setLanguageCode(InfoActivity.this, 0);
                changeLocalLanguage("en");
                SharedPref.setLanguageLocalizationCode(InfoActivity.this, "en");
            }
        });
        mBtnHindi.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SharedPref.setLanguageCode(InfoActivity.this, 1);
                changeLocalLanguage("hi");
                SharedPref.setLanguageLocalizationCode(InfoActivity.this, "hi");
            }
        });
        mBtnMarathi.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SharedPref.setLanguageCode(InfoActivity.this, 2);
                changeLocalLanguage("mr");
                SharedPref.setLanguageLocalizationCode(InfoActivity.this, "mr");
            }
        });
        mBtnTamil.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SharedPref.setLanguageCode(InfoActivity.this, 3);
                changeLocalLanguage("ta");
                SharedPref.setLanguageLocalizationCode(InfoActivity.this, "ta");
            }
        });

        // Deletes the cache directory's contents, then refreshes the size label.
        mTxtClearCache.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                clearCache();
            }
        });

        // Builds an implicit ACTION_SEND intent of type text/plain carrying a localized message
        // followed by the app's store page address.
        mTxtShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareAppContent) + " https://play.google.com/store/apps/details?id=com.belnebex.cricpro&hl=en");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        mTxtPrivacyPolicy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // WebViewActivity receives the page address and the localized title through the
                // "url" and "title" extras.
                Intent intent = new Intent(InfoActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://privacy.example/home");
                intent.putExtra("title", getString(R.string.privacy));
                startActivity(intent);
            }
        });

        mTxtAboutUs.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(InfoActivity.this, AboutUsActivity.class);
                startActivity(intent);
            }
        });


        // versionName comes from this app's own package info; if the lookup throws
        // NameNotFoundException, the trace is printed and the label keeps its layout text.
        try
        {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            mTxtAppVersion.setText(version);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        setButtonBackground();
        calculateCacheSize();
    }

    /**
     * Adds up File.length() of each direct entry of the cache directory and shows the total in
     * whole megabytes. Two integer divisions truncate, e.g. 1,572,864 bytes gives 1,536 KB and
     * then 1 MB, so any total under 1,048,576 bytes shows "0 MB".
     */
    public void calculateCacheSize()
    {
        long size = 0;
        File[] files = getCacheDir().listFiles();
        for (File file : files)
        {
            size += file.length();
        }
        long cacheSize = (size / 1024) / 1024;
        mTxtCacheSize.setText(String.valueOf(cacheSize) + " MB");
        Log.v("Cache_Size", String.valueOf(cacheSize));
    }

    /**
     * Any exception from deleting is printed and otherwise ignored. The size label is then
     * recalculated.
     */
    public void clearCache()
    {
        try
        {
            deleteDir(getCacheDir());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        calculateCacheSize();
    }

    /**
     * Deletes a file, or a directory depth-first, removing every child before the directory
     * itself. Returns true only when everything, including dir, was deleted; the first failed
     * child stops the walk with false and leaves the remaining children in place. A null or a path
     * that is neither a file nor a directory, such as a missing one, returns false.
     */
    public static boolean deleteDir(File dir)
    {

        if (dir != null && dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success)
                {
                    return false;
                }
            }
            return dir.delete();

        } else if (dir != null && dir.isFile())
        {
            return dir.delete();
        } else
        {
            return false;
        }
    }

    /**
     * Gives the button at the index stored in SharedPref a pink border and pink text. With nothing
     * stored, the default 0 marks English; a value outside 0 to 3 marks none, and the other
     * buttons keep their layout styling.
     */
    private void setButtonBackground()
    {
        int languageIndex = SharedPref.getLanguageCode(this);

        if (languageIndex == 0)
        {
            mBtnEnglish.setBackgroundResource(R.drawable.pink_round_border);
            mBtnEnglish.setTextColor(getResources().getColor(R.color.pink));
        } else if (languageIndex == 1)
        {
            mBtnHindi.setBackgroundResource(R.drawable.pink_round_border);
            mBtnHindi.setTextColor(getResources().getColor(R.color.pink));
        } else if (languageIndex == 2)
        {
            mBtnMarathi.setBackgroundResource(R.drawable.pink_round_border);
            mBtnMarathi.setTextColor(getResources().getColor(R.color.pink));
        } else if (languageIndex == 3)
        {
            mBtnTamil.setBackgroundResource(R.drawable.pink_round_border);
            mBtnTamil.setTextColor(getResources().getColor(R.color.pink));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Any menu item, including the up arrow enabled in onCreate, closes this screen before the
        // default handling runs.
        finish();
        return super.onOptionsItemSelected(item);
    }


    /**
     * Asks for confirmation, naming the language. On "yes" it stores languageSDKCode as the
     * language index and applies languageCode through changeLocalLanguage; "no" only dismisses the
     * dialog.
     */
    public void alertForLanguageChange(String languageName, final String languageCode, final int languageSDKCode)
    {

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.alert))
                .setMessage(getString(R.string.languageConfirmation) + " " + languageName + "?")

                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        SharedPref.setLanguageCode(InfoActivity.this, languageSDKCode);
                        changeLocalLanguage(languageCode);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }


    /**
     * Writes a Locale built from the code into the Configuration from getResources and applies it.
     * It then starts MainActivity with CLEAR_TOP and CLEAR_TASK so that the screens of the new
     * task are inflated in the new language, and finishes this one.
     */
    public void changeLocalLanguage(String languageCode)
    {
        Locale locale = new Locale(languageCode);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;


        resources.updateConfiguration(configuration, displayMetrics);

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

}

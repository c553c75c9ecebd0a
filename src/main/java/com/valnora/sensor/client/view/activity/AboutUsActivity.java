package com.valnora.sensor.client.view.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.valnora.sensor.client.R;
import com.valnora.sensor.client.listener.DebouncedClickListener;
import com.valnora.sensor.client.util.DateUtil;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(toolbar);
        TextView textView = (TextView) findViewById(R.id.tv_splash_company_right);
        String company = "Copyright \u00A92017-2019. ALL Right Reserved";
        textView.setText(company);
        TextView versionName = (TextView) findViewById(R.id.tv_about_us_version_name);
        urlView = (TextView) findViewById(R.id.tv_about_us_url);
        setupUrlLink();
        showVersion(versionName);
    }

    private TextView urlView;

    /** 展示Version */
    private void showVersion(TextView tv) {
        // Asks the package manager for this app's own package; on any failure the version line is
        // hidden instead of being left half-filled.
        String packageName = getPackageName();
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
            String versionName = packageInfo.versionName;
            tv.setText(this.getString(R.string.version_name)+ versionName);
        } catch (Exception e) {
            e.printStackTrace();
            tv.setVisibility(View.GONE);
        }
    }

    /** URL 相关 */
    private void setupUrlLink() {
        // setFlags replaces the paint's existing flags with underline only, which is why
        // anti-aliasing is switched back on right after.
        urlView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        urlView.getPaint().setAntiAlias(true);
        urlView.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // DateUtil.isChinese() picks between two addresses, so the page opened follows
                // that check.
                Uri uri = Uri.parse(DateUtil.isChinese() ? "https://www.vendor.example/" : "https://en.vendor.example");
                intent.setData(uri);
                startActivity(intent);
            }
        }));
    }

}

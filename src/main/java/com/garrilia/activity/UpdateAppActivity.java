/*
 * Shows the version passed in the "LATEST" extra. Tapping the update image opens the store page
 * for this app's own package through a market URI.
 */
package com.garrilia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.garrilia.pro.R;
import com.garrilia.pro.databinding.ActivityUpdateAppScreenBinding;

public class UpdateAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUpdateAppScreenBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_update_app_screen);
        // A missing extra gives null, which the TextView shows as empty text.
        binding.latestVersion.setText(getIntent().getStringExtra("LATEST"));
        binding.ivUpdate.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + getPackageName()))));
    }
}

/*
 * Plays a video whose address comes from the launching intent's "url" extra. The address is parsed
 * into a Uri and handed to the injected VideoView, which gets a standard MediaController for
 * playback controls, and playback starts as soon as the views are set up.
 */
package com.obritor.home;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.obritor.dogfood.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.BaseActivity;

@ViewInject(R.layout.ui_video)
public class SonActivity extends BaseActivity {
    @ViewInject(R.id.videoview)
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        videoView.setMediaController(new MediaController(this));
        String url = getIntent().getStringExtra("url");
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
        videoView.requestFocus();
    }
}

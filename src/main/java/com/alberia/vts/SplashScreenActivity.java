/*
 * Shows the splash layout and plays an upward animation on its content frame. A background thread
 * sleeps and then opens LoginActivity in a fresh task, replacing this screen.
 */
package com.alberia.vts;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class SplashScreenActivity extends AppCompatActivity {

    private FrameLayout _content_frame;
    private Animation animation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        _content_frame = findViewById(R.id._content_frame);
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_animation_go_up);
        animation.setStartTime(3000L);
        // The animation lasts 3000 ms, longer than the 2000 ms sleep, so the login screen can open
        // before it finishes.
        animation.setDuration(3000L);

        _content_frame.startAnimation(animation);

        Thread splashTheread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(2000);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Because this is in finally, LoginActivity starts even if the sleep is
                    // interrupted, but not from a splash that was left or recreated meanwhile. The
                    // flags clear the task so Back never returns to the splash.
                    Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    if (!isFinishing() && !isDestroyed()) startActivity(intent);
                }
                super.run();
            }
        };
        splashTheread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // animation is assigned in onCreate, so it is non-null here; cancelling stops it once the
        // activity is gone.
        animation.cancel();
    }
}

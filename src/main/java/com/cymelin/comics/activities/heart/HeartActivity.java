/*
 * Plays a one-second grow animation on a heart image and then closes itself.
 */
package com.cymelin.comics.activities.heart;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.cymelin.comics.R;

public class HeartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_heart);

        ImageView imageView = (ImageView)findViewById(R.id.heart);
        // Scales from two to four times the view's size on both axes, pivoting at the centre (0.5
        // of its own width and height).
        Animation anim = new ScaleAnimation(
            2.f, 4.f,
            2.f, 4.f,
            Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f
        );
        anim.setDuration(1000);
        imageView.startAnimation(anim);

        Handler handler = new Handler();
        // The 1000 ms delay matches the animation duration, so the activity finishes as the growth
        // ends. The Handler is created on the main thread, so the finish runs there.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HeartActivity.this.finish();
            }
        }, 1000);
    }
}

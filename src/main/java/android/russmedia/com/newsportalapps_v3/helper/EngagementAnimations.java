/*
 * Static helpers that play celebration particle effects. animateEngagementCoins rains the
 * engagement engine's picture as bitmap confetti over a layout. animateEngagementClassicConfetti
 * streams coloured shapes from a KonfettiView. getResizedBitmap scales each bitmap confetto. The
 * coin effect runs only when the engine has a picture URL, and only after Glide delivers the
 * bitmap asynchronously. Wrapper sizes are read at call time, so the layout must already be
 * measured.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.confetto.BitmapConfetto;
import com.github.jinatonic.confetti.confetto.Confetto;
import com.russmedia.engagement.EngagementEngine;

import java.util.Random;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.ParticleSystem;
import nl.dionsegijn.konfetti.listeners.OnParticleSystemUpdateListener;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class EngagementAnimations {

    public static void animateEngagementCoins(RelativeLayout wrapper, Context ctx) {
        // Emits from a point at 4/6 of the width, 50 px above the top edge; integer division means
        // a width of 1080 gives 180*4 = 720.
        ConfettiSource confettiSource = new ConfettiSource(wrapper.getWidth() / 6 * 4, -50);
        // Confetti fall through the top 6/10 of the wrapper; a height of 1920 gives 192*6 = 1152,
        // and the bound below extends this by 50 px.
        int height = wrapper.getHeight() / 10 * 6;

        if (EngagementEngine.getInstance().getPicUrl() != null) {

            Glide.with(ctx)
                    .asBitmap()
                    .load(EngagementEngine.getInstance().getPicUrl())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                            ConfettoGenerator confettoGenerator = new ConfettoGenerator() {
                                @Override
                                public Confetto generateConfetto(Random random) {
                                    // Each confetto works on its own copy because getResizedBitmap
                                    // recycles its input; without the copy, the Glide bitmap would
                                    // be unusable after the first confetto.
                                    Bitmap bitmap = resource.copy(resource.getConfig(), true);
                                    Bitmap scaledBitmap;
                                    // Picks randomly between 48 and 40 px squares, so the falling
                                    // pieces vary in size.
                                    if (random.nextBoolean()) {
                                        scaledBitmap = getResizedBitmap(bitmap, 48, 48);
                                    } else {
                                        scaledBitmap = getResizedBitmap(bitmap, 40, 40);
                                    }
                                    return new BitmapConfetto(scaledBitmap);
                                }
                            };
                            Animation confettiAnimation = new AlphaAnimation(0.0f, 1.0f);
                            confettiAnimation.setInterpolator(new DecelerateInterpolator());
                            confettiAnimation.setDuration(1000);
                            new LinearInterpolator().getInterpolation(-1.0f);
                            new ConfettiManager(ctx, confettoGenerator, confettiSource, wrapper)

                                    .enableFadeOut(new Interpolator() {
                                        public float getInterpolation(float x) {
                                            return 1 - x;
                                        }
                                    })
                                    .setEmissionDuration(2000)
                                    .setEmissionRate(15)
                                    .setVelocityX(0, 80)
                                    .setVelocityY(200, 50)
                                    .setAccelerationY(50)
                                    .setInitialRotation(180, 180)
                                    .setRotationalAcceleration(360, 90)
                                    .setTargetRotationalVelocity(180)
                                    .setBound(new Rect(0, -50, wrapper.getWidth(), height + Math.abs(-50)))
                                    .animate();
                        }

                    });
        }
    }

    /**
     * Streams 150 particles per second for 2 seconds from a line running 50 px beyond both sides
     * and 50 px above the view, in any direction. Each particle lives 3 seconds and fades out.
     */
    public static void animateEngagementClassicConfetti(KonfettiView confettiView) {
        confettiView.build()
                .addColors(Color.YELLOW, Color.BLACK)
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 3f)
                .setFadeOutEnabled(true)
                .setTimeToLive(3000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(12, 5f))
                .setPosition(-50f, confettiView.getWidth() + 50f, -50f, -50f)
                .streamFor(150, 2000L);
        // Ties visibility to the particle system: the view is shown when particles start and
        // hidden when they end.
        confettiView.setOnParticleSystemUpdateListener(new OnParticleSystemUpdateListener() {
            @Override
            public void onParticleSystemStarted(KonfettiView konfettiView, ParticleSystem particleSystem, int rotation) {
                konfettiView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onParticleSystemEnded(KonfettiView konfettiView, ParticleSystem particleSystem, int rotation) {
                konfettiView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Scales width and height independently, so aspect ratio is not kept; a 96x96 input to 48x48
     * uses factors of 0.5 each. The input bitmap is recycled, so callers must not use it
     * afterwards.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        bitmap.recycle();
        return resizedBitmap;
    }
}

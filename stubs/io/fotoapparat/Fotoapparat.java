// Stand-in for Fotoapparat (io.fotoapparat, not served by any registry): the camera. There is no camera device here: the
// stand-in opens only with the CAMERA permission, its one picture size is the size of the view that shows the
// preview, and it has no lens, focus or flash modes to choose from, so those selectors are only kept.
package io.fotoapparat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.Collections;

import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.selector.Selector;
import io.fotoapparat.view.CameraView;

public class Fotoapparat {

    private final Builder builder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean started = false;

    private Fotoapparat(Builder builder) {
        this.builder = builder;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public void start() {
        started = ContextCompat.checkSelfPermission(builder.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public void stop() {
        started = false;
    }

    // no picture (the listener gets null) unless the camera is started and its view has a size
    public PhotoResult takePicture() {
        Resolution resolution = null;
        CameraView view = builder.view;
        if (started && view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            resolution = builder.photoResolution.select(Collections.singletonList(new Resolution(view.getWidth(), view.getHeight())));
        }
        return new PhotoResult(resolution, mainHandler);
    }

    public static class Builder {

        private final Context context;
        private CameraView view;
        private ScaleType previewScaleType;
        private Selector<Resolution> photoResolution;
        private Selector<Integer> lensPosition;
        private Selector<String> focusMode;
        private Selector<String> flash;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder into(CameraView view) {
            this.view = view;
            return this;
        }

        public Builder previewScaleType(ScaleType scaleType) {
            this.previewScaleType = scaleType;
            return this;
        }

        public Builder photoResolution(Selector<Resolution> selector) {
            this.photoResolution = selector;
            return this;
        }

        public Builder lensPosition(Selector<Integer> selector) {
            this.lensPosition = selector;
            return this;
        }

        public Builder focusMode(Selector<String> selector) {
            this.focusMode = selector;
            return this;
        }

        public Builder flash(Selector<String> selector) {
            this.flash = selector;
            return this;
        }

        public Fotoapparat build() {
            return new Fotoapparat(this);
        }
    }
}

package com.mivibex.dispatch.emoticon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IUIFeature;

import java.io.IOException;
import java.io.InputStream;

/**
 * 聊天表情动图：把 GIF 解成逐帧的 AnimationDrawable，按帧时长轮播，每换一帧通知 listener 重绘。
 * Frames are drawn at the GIF's size times the device's AnimatedGifDrawable_scale (default 1).
 */
public class AnimatedGifDrawable extends AnimationDrawable {

    /** GIF 里未写帧时长时每帧的时长（毫秒） */
    private static final int FRAME_STEP = 100;

    private int mCurrentIndex = 0;
    /** 上一帧之后是否又被画过；没人画（行被滚走、界面关闭）时停止轮播，再被画时重新开始 */
    private boolean mDrawn = false;
    private boolean mRunning = false;
    private UpdateListener mListener;
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface UpdateListener {
        void update();
    }

    /**
     * @param name 表情编号，如 "107"
     * @throws IOException 流不是可解码的 GIF
     */
    public AnimatedGifDrawable(InputStream source, UpdateListener listener, String name, Context context) throws IOException {
        mListener = listener;
        Movie movie = Movie.decodeStream(source);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            throw new IOException("not a gif: " + name);
        }
        int scale = DeviceManager.getUIGlobalFeature(IUIFeature.AnimatedGifDrawable_scale, 1);
        int width = movie.width() * scale;
        int height = movie.height() * scale;
        int duration = movie.duration();
        int time = 0;
        do {
            Bitmap bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
            movie.setTime(time);
            movie.draw(new Canvas(bitmap), 0, 0);
            BitmapDrawable frame = new BitmapDrawable(context.getResources(), bitmap);
            frame.setBounds(0, 0, width, height);
            addFrame(frame, FRAME_STEP);
            time += FRAME_STEP;
        } while (time < duration);
        setBounds(0, 0, width, height);
        setOneShot(false);
        if (getNumberOfFrames() > 1) {
            mRunning = true;
            handler.postDelayed(mNextFrame, FRAME_STEP);
        }
    }

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            if (!mDrawn) {
                mRunning = false;
                return;
            }
            mDrawn = false;
            nextFrame();
            if (mListener != null) {
                mListener.update();
            }
            handler.postDelayed(this, getDuration(mCurrentIndex));
        }
    };

    public void nextFrame() {
        mCurrentIndex = (mCurrentIndex + 1) % getNumberOfFrames();
    }

    public Drawable getDrawable() {
        mDrawn = true;
        if (!mRunning && getNumberOfFrames() > 1) {
            mRunning = true;
            handler.postDelayed(mNextFrame, getDuration(mCurrentIndex));
        }
        return getFrame(mCurrentIndex);
    }
}

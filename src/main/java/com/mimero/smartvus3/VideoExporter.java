/*
 * Encodes frames, captured one at a time from a MainActivity.VideoSaver listener, into an H.264
 * MP4 file in an UltraSound folder on external storage. start launches a VideoEncoderTask, whose
 * steps run in order. onPreExecute creates the output file. doInBackground picks an encoder and
 * color format, then loops, feeding frames in and draining output into a MediaMuxer. onPostExecute
 * reports DONE or FAILED to the listener. Frames cross threads through a one-slot FrameBuffer: the
 * encoding thread publishes a frame index, the UI thread captures that frame in onProgressUpdate
 * and pushes it, and the encoding thread waits on the buffer's monitor until it can pop it. Each
 * bitmap is converted to planar or semi-planar YUV 4:2:0 before it is queued to the codec.
 */
package com.mimero.smartvus3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class VideoExporter {


    /**
     * Created lazily by getInstance. Because the static method is synchronized on the class,
     * concurrent first calls cannot create two instances.
     */
    private static VideoExporter instance;
    /**
     * Shared by every task this exporter starts. onProgressUpdate calls it without a null check,
     * so it must be set before start; onPostExecute skips it when null.
     */
    protected MainActivity.VideoSaver listener;


    /**
     * Private, so the only instance comes from getInstance.
     */
    private VideoExporter() {
    }

    public static synchronized VideoExporter getInstance() {

        if (instance == null) {

            instance = new VideoExporter();

        }

        return instance;

    }

    /**
     * Starts a new background task per call that exports frameCount frames; width and height set
     * both the encoder size and the size requested from the listener.
     */
    public void start(Context context, int frameCount, int width, int height) {
        // new一个后台任务
        VideoEncoderTask videoEncoderTask = new VideoEncoderTask();
        // configure must run before execution: it stores the sizes and frame count and creates the
        // FrameBuffer that onProgressUpdate and fillInputFrame share.
        videoEncoderTask.configure(context, frameCount, width, height);
        // The thread-pool executor runs this task alongside other AsyncTasks instead of queuing it
        // behind them as execute would. start returns without waiting for the export.
        videoEncoderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // 执行后台任务

        Log.d("INFO", "end in start()");
        return;
    }

    public void setListener(MainActivity.VideoSaver listener) {
        this.listener = listener;
    }


    /**
     * One export job. Fields set by configure and onPreExecute on the calling thread are read
     * later on the background thread, and the codec, muxer and lookup tables belong to this task
     * alone.
     */
    private class VideoEncoderTask extends AsyncTask<Void, Integer, Void> {

        private int width = -1;
        private int height = -1;
        private int bitrate = -1;
        private File outputFile = null;
        private Context context;
        private int frameCount;
        private File videoFile;

        public void runEncoding() {


            // Copies the configured count and the file made in onPreExecute, which has already run
            // on the UI thread before doInBackground calls this.
            totalFrames = frameCount;
            outputFile = videoFile;

            // The bitrate is twice the pixel count: 640 × 480 gives 614400 bits per second.
            bitrate = width * height * 2;
            try {
                // encodeVideo returns false only when no AVC encoder exists. Any exception from
                // encoding also marks the export as failed, and onPostExecute reports it.
                failed = !encodeVideo();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("INFO", "Ecode end.");
                failed = true;
            }
        }


        /**
         * Single-slot handoff: the UI thread pushes and the encoding thread pops. push and pop do
         * not lock, so callers hold the buffer's monitor, as onProgressUpdate and fillInputFrame
         * do.
         */
        public class FrameBuffer {

            private Bitmap pending = null;

            public void push(Bitmap bitmap) {

                // Replaces any bitmap still pending, so callers wait until isFull is false first.
                pending = bitmap;

            }

            public synchronized boolean isFull() {

                return pending != null;

            }

            /**
             * Returns the pending bitmap, or null if the slot is empty, and clears the slot so the
             * next push can proceed.
             */
            public Bitmap pop() {

                Bitmap ret = pending;
                pending = null;

                return ret;

            }

        }

        /**
         * Returns the first planar or semi-planar YUV 4:2:0 format the encoder lists, or
         * semi-planar, the default, when none match.
         */
        private int findColorFormat(MediaCodecInfo codecInfo, String mimeType) {

            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
            // When the codec lists both supported layouts, whichever comes first in its list is
            // used.
            for (int i = 0; i < capabilities.colorFormats.length; i++) {

                int format = capabilities.colorFormats[i];
                if (isSupportedColorFormat(format)) {

                    return format;

                }

            }

            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;

        }

        public void configure(Context context, int frameCount, int width, int height) {

            this.context = context;
            this.frameCount = frameCount;
            this.width = width;
            this.height = height;

            // Each task gets its own buffer, so no bitmap left from another export reaches this
            // one.
            frameBuffer = new FrameBuffer();

        }

        private long presentationTimeUs(int frameIdx) {

            // Spaces frames 100000 µs apart after a fixed 132 µs offset, matching the frame rate
            // of 10 set in encodeVideo. Frame 3 gives 132 + 300000 = 300132.
            return 132 + 1000000L * frameIdx / 10;

        }

        /**
         * Returns the first encoder, in MediaCodecList order, whose supported types include the
         * MIME type ignoring case, or null when none does. Decoders are skipped.
         */
        private MediaCodecInfo findEncoder(String mime) {

            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {

                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

                if (!codecInfo.isEncoder()) {

                    continue;

                }

                String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {

                    if (types[j].equalsIgnoreCase(mime)) {

                        return codecInfo;

                    }

                }

            }

            return null;

        }

        @Override
        protected void onPostExecute(Void v) {

            // Runs on the UI thread after encoding, also when frameCount was zero and nothing was
            // written. A failed encoding is reported as FAILED and its file is not scanned.
            if (!failed) MainActivity.mainActivity.scanMediaFile(videoFile.getAbsolutePath());
            if (listener != null) {
                listener.onVideoComplete(failed ? "FAILED" : "DONE");
            }
            return;

        }

        private void fillInputFrame(int frameIdx, int colorFormat, byte[] tmpInputBuf) {

            // Asks the UI thread for this frame before waiting: publishProgress leads to
            // onProgressUpdate, which captures and pushes the bitmap that the loop below waits
            // for.
            publishProgress(frameIdx);


            Bitmap bitmap = null;

            synchronized (frameBuffer) {

                try {

                    // Loops instead of waiting once, so a wakeup with the slot still empty waits
                    // again.
                    while (true) {

                        if (frameBuffer.isFull()) {

                            Log.d("INFO", "popBitmap: " + frameIdx);

                            bitmap = frameBuffer.pop();
                            // Wakes onProgressUpdate if it is waiting for the slot to empty.
                            frameBuffer.notifyAll();

                            break;

                        } else {

                            Log.d("INFO", "wait for pop.");
                            frameBuffer.wait();

                        }

                    }

                } catch (Exception e) {

                    // An interrupt leaves bitmap null, so the getWidth call below throws and
                    // feedEncoder substitutes a zeroed frame.
                    e.printStackTrace();

                }

            }

            // Builds the grayscale tables on the first frame only; later calls return at once.
            initLookupTables();
            Log.d("INFO", "Color Format: " + colorFormat);
            Log.d("VVV", "mWidth: " + width + " mHeight: " + height);
            Log.d("VVV", "Bmp: " + bitmap.getWidth() + " x " + bitmap.getHeight());

            // pixels has the bitmap's size, but the converters walk width × height of the encoder
            // size. A bitmap with fewer pixels overruns the array, and feedEncoder then zero-fills
            // the frame.
            int size = bitmap.getWidth() * bitmap.getHeight();

            int pixels[] = new int[size];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            // findColorFormat and its default yield only these two formats, so one of the branches
            // always fills tmpInputBuf.
            if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {

                convertToNv12(pixels, width, height, tmpInputBuf);

            } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {

                convertToI420(pixels, width, height, tmpInputBuf);

            }

        }


        /**
         * Moves the encoded output that is ready into the muxer. With last false it returns once
         * the codec has nothing for 10 ms. With last true it first signals end of input, then
         * keeps polling until a buffer carries the end-of-stream flag.
         */
        private void drainEncoder(boolean last, MediaCodec.BufferInfo info) {

            if (last) {

                try {
                    // Any exception here is ignored, since feedEncoder has already queued an empty
                    // input buffer flagged end-of-stream.
                    codec.signalEndOfInputStream();
                } catch (Exception e) {

                }

            }

            // Array-based buffer access; the array is refreshed below when the codec reports that
            // its output buffers changed.
            ByteBuffer[] outputBufs = codec.getOutputBuffers();
            while (true) {

                int status = codec.dequeueOutputBuffer(info, 10000L);
                if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {


                    // In the final drain a timeout keeps polling, because output can still be
                    // pending until the end-of-stream buffer arrives.
                    if (!last) {

                        break;

                    }

                } else if (status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

                    outputBufs = codec.getOutputBuffers();

                } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                    // The muxer's track must be added before start, and writeSampleData needs a
                    // started muxer. A second format change therefore aborts the export through
                    // the exception caught in runEncoding.
                    if (muxerStarted) {

                        throw new RuntimeException("format changed twice");

                    }

                    MediaFormat newFormat = codec.getOutputFormat();
                    muxerTrack = muxer.addTrack(newFormat);
                    muxer.start();
                    muxerStarted = true;

                } else if (status < 0) {


                } else {

                    ByteBuffer encoderOutputBuffer = outputBufs[status];
                    if (encoderOutputBuffer == null) {

                        throw new RuntimeException("encoderOutputBuffer " + status + " was null");

                    }

                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {

                        // The codec config data was pulled out and fed to the muxer when we got
                        // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                        info.size = 0;

                    }

                    if (info.size != 0) {

                        if (!muxerStarted) {

                            throw new RuntimeException("muxer hasn't started");

                        }

                        // Limits the buffer to this sample's bytes so the muxer reads only them.
                        encoderOutputBuffer.position(info.offset);
                        encoderOutputBuffer.limit(info.offset + info.size);

                        try {
                            // A failed write drops this sample and is logged; encoding continues.
                            muxer.writeSampleData(muxerTrack, encoderOutputBuffer, info);
                        } catch (Exception e) {
                            Log.i("INFO", "Too many frames");
                        }

                    }

                    // Every dequeued buffer, including zero-size ones, goes back to the codec so
                    // it can be reused.
                    codec.releaseOutputBuffer(status, false);
                    // Only the final drain can see this flag, because it follows the end-of-stream
                    // input.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {

                        break;

                    }

                }

            }

            return;

        }

        /**
         * Writes a full Y plane, then a U plane of width × height / 4 bytes, then a V plane of the
         * same size. U is sampled at even columns of even rows, one pixel per sample with no
         * averaging. For 4 × 2 pixels, frameSize is 8, U starts at 8, V starts at 10, and 12 bytes
         * are written.
         */
        private void convertToI420(int[] rawData, int width, int height, byte[] i420Data) {

            final int frameSize = width * height;

            int yIndex = 0;
            int uIndex = frameSize;
            int vIndex = (width * height / 4) + frameSize;

            int R, G, B, Y, U, V;
            int idx = 0;
            for (int j = 0; j < height; j++) {

                for (int i = 0; i < width; i++) {

                    // The masks drop alpha, leaving R, G and B each in 0 to 255.
                    R = (rawData[idx] & 0xff0000) >> 16;
                    G = (rawData[idx] & 0xff00) >> 8;
                    B = (rawData[idx] & 0xff) >> 0;

                    // Gray pixels use the precomputed tables, which give the same values as the
                    // formulas below.
                    boolean grayscale = (R == G && R == B);
                    if (grayscale) {

                        Y = yLookup[R];

                    } else {

                        // Integer BT.601 studio-range luma. Pure red (255, 0, 0) gives ((16830 +
                        // 128) >> 8) + 16 = 82.
                        Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                        if (Y < 0) {

                            Y = 0;

                        }

                        if (Y > 255) {

                            Y = 255;

                        }

                    }

                    i420Data[yIndex++] = (byte) Y;

                    if (i % 2 == 0 && j % 2 == 0) {

                        if (grayscale) {

                            U = uLookup[R];

                        } else {

                            // Pure red gives -9562 >> 8 = -38, so U = 90; the arithmetic shift
                            // rounds toward negative infinity.
                            U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                            if (U < 0) {

                                U = 0;

                            }

                            if (U > 255) {

                                U = 255;

                            }

                        }

                        i420Data[uIndex++] = (byte) U;

                    } else if (i % 2 == 0) {

                        // V samples come from the odd rows
                        if (grayscale) {

                            V = vLookup[R];

                        } else {

                            // Pure red gives (28560 + 128) >> 8 = 112, so V = 240.
                            V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;
                            if (V < 0) {

                                V = 0;

                            }

                            if (V > 255) {

                                V = 255;

                            }

                        }

                        i420Data[vIndex++] = (byte) V;

                    }

                    idx++;

                }

            }

        }

        /**
         * Runs the frame loop. Each free input buffer gets the next converted frame, followed by a
         * partial drain. The buffer after the last frame gets the end-of-stream flag and the final
         * drain. The method returns only after that, and always returns true.
         */
        @SuppressLint("InlinedApi")
        private boolean feedEncoder(MediaCodec codec, int colorFormat) {

            ByteBuffer[] inputBufs = codec.getInputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Holds one YUV 4:2:0 frame and is reused for every frame. For 640 × 480 that is
            // 307200 luma bytes plus 153600 chroma bytes, 460800 in all.
            byte tmpInputBuf[] = new byte[width * height * 3 / 2];
            int frameIdx = 0;
            boolean done = false;
            while (!done) {

                // A negative status means no input buffer was freed within 10 ms; the loop retries
                // without advancing frameIdx.
                int status = codec.dequeueInputBuffer(10000L);
                if (status >= 0) {

                    long pts = presentationTimeUs(frameIdx);
                    // Frames are numbered 0 to totalFrames - 1. With totalFrames 3, the fourth
                    // buffer carries end of stream, stamped 300132 µs.
                    if (frameIdx >= totalFrames) {

                        done = true;
                        codec.queueInputBuffer(status, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        drainEncoder(true, info);

                    } else {


                        // Any failure while getting or converting the frame, such as a null or
                        // undersized bitmap, still queues a zero-filled frame, so the frame count
                        // is unchanged.
                        try {
                            fillInputFrame(frameIdx, colorFormat, tmpInputBuf);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("INFO", "meet a different type of image");
                            Arrays.fill(tmpInputBuf, (byte) 0);
                        }
                        ByteBuffer inputBuf = inputBufs[status];
                        // Resets position and limit before copying the whole frame in; the queued
                        // size is the full buffer length.
                        inputBuf.clear();
                        inputBuf.put(tmpInputBuf);
                        codec.queueInputBuffer(status, 0, tmpInputBuf.length, pts, 0);
                        // Drains whatever output is ready after each frame instead of leaving it
                        // all to the end.
                        drainEncoder(false, info);

                    }

                    frameIdx++;

                }

            }

            return true;

        }

        /**
         * Writes the full Y plane, then one interleaved plane of U, V pairs taken from even
         * columns of even rows, width × height / 2 bytes. For 4 × 2 pixels, Y fills bytes 0 to 7,
         * and pixels (0,0) and (2,0) give U, V at bytes 8, 9 and 10, 11.
         */
        private void convertToNv12(int[] rawData, int width, int height, byte[] nv12InputData) {

            final int frameSize = width * height;

            int yIndex = 0;
            int uvIndex = frameSize;

            int R, G, B, Y, U, V;
            int idx = 0;
            for (int j = 0; j < height; j++) {

                for (int i = 0; i < width; i++) {

                    R = (rawData[idx] & 0xff0000) >> 16;
                    G = (rawData[idx] & 0xff00) >> 8;
                    B = (rawData[idx] & 0xff) >> 0;

                    boolean grayscale = (R == G && R == B);
                    if (grayscale) {

                        Y = yLookup[R];

                    } else {

                        Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                        if (Y < 0) {

                            Y = 0;

                        }

                        if (Y > 255) {

                            Y = 255;

                        }

                    }

                    nv12InputData[yIndex++] = (byte) Y;

                    // Odd rows contribute no chroma here, unlike convertToI420, which takes V from
                    // them.
                    if (i % 2 == 0 && j % 2 == 0) {

                        if (grayscale) {

                            U = uLookup[R];
                            V = vLookup[R];

                        } else {

                            U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                            if (U < 0) {

                                U = 0;

                            }

                            if (U > 255) {

                                U = 255;

                            }

                            V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;
                            if (V < 0) {

                                V = 0;

                            }

                            if (V > 255) {

                                V = 255;

                            }

                        }

                        nv12InputData[uvIndex++] = (byte) U;
                        nv12InputData[uvIndex++] = (byte) V;

                    }

                    idx++;

                }

            }

        }

        /**
         * Only these two layouts have converters in this class.
         */
        private boolean isSupportedColorFormat(int colorFormat) {

            return colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar ||
                    colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;

        }

        /**
         * For gray input, R = G = B = i, so the formulas collapse. The U and V coefficients sum to
         * zero, so both give (128 >> 8) + 128 = 128 for every i. Y = ((220 × i + 128) >> 8) + 16
         * runs from 16 at i = 0 to 235 at i = 255, so no clamp is hit.
         */
        private void initLookupTables() {

            // lookupReady belongs to the task, so each export builds its tables once, on its first
            // frame.
            if (lookupReady) {

                return;  //already done

            }

            int Y; // Y color component
            int U; // U color component
            int V; // V color component

            for (int i = 0; i <= 255; i++) {

                Y = ((66 * i + 129 * i + 25 * i + 128) >> 8) + 16;
                if (Y < 0) {

                    Y = 0;

                }

                if (Y > 255) {

                    Y = 255;

                }

                U = ((-38 * i - 74 * i + 112 * i + 128) >> 8) + 128;
                if (U < 0) {

                    U = 0;

                }

                if (U > 255) {

                    U = 255;

                }

                V = ((112 * i - 94 * i - 18 * i + 128) >> 8) + 128;
                if (V < 0) {

                    V = 0;

                }

                if (V > 255) {

                    V = 255;

                }

                yLookup[i] = Y;
                uLookup[i] = U;
                vLookup[i] = V;

            }

            lookupReady = true;

            return;

        }

        /**
         * Runs on the UI thread for each index that fillInputFrame publishes. It captures that
         * frame at the encoder size from the listener, waits until the slot is empty, pushes the
         * bitmap and wakes the encoding thread.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {

            Bitmap bitmap = listener.captureFrame(progress[0], width, height);

            synchronized (frameBuffer) {

                try {

                    while (true) {

                        if (frameBuffer.isFull()) {

                            Log.d("INFO", "wait for push.");
                            frameBuffer.wait();

                        } else {

                            break;

                        }

                    }

                    Log.d("INFO", "push " + progress[0]);
                    frameBuffer.push(bitmap);
                    // Wakes fillInputFrame, which waits on the same monitor for the slot to fill.
                    frameBuffer.notifyAll();

                } catch (Exception e) {

                    e.printStackTrace();

                }

            }

            Log.d("INFO", " " + progress[0]);

        }

        /**
         * A count of zero or less skips encoding and leaves failed false.
         */
        @Override
        protected Void doInBackground(Void... params) {

            if (frameCount <= 0) {

                return null;

            }

            runEncoding();

            return null;

        }

        // Encodes all frames into an H.264 MP4 file; returns false if no encoder is available
        @SuppressLint("InlinedApi")
        public boolean encodeVideo() throws IOException {

            trackIndex = -1;

            try {

                MediaCodecInfo codecInfo = findEncoder("video/avc");
                if (codecInfo == null) {

                    Log.e("INFO", "Unable to find an appropriate codec for video/avc");

                    return false;

                }

                Log.d("INFO", "Found Codec: " + codecInfo.getName());

                // find a workable color format
                int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                // If querying the capabilities throws, the semi-planar default above stays.
                try {

                    colorFormat = findColorFormat(codecInfo, "video/avc");

                } catch (Exception e) {

                }

                Log.d("INFO", "COLOR FORMAT: " + colorFormat);

                // 设置一些基本的编码信息
                MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
                format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
                // 10 frames per second, matching the 100000 µs spacing in presentationTimeUs; the
                // I-frame interval is 10 seconds.
                format.setInteger(MediaFormat.KEY_FRAME_RATE, 10);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);


                // Stored in the field so that drainEncoder and the finally block reach the same
                // codec.
                codec = MediaCodec.createByCodecName(codecInfo.getName());
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec.start();

                String outputPath = outputFile.getAbsolutePath();

                try {

                    // Writes to the file created in onPreExecute. A failure is rethrown, and
                    // runEncoding marks the export as failed.
                    muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

                } catch (IOException ioe) {

                    ioe.printStackTrace();
                    throw ioe;
                }
                // The muxer gets its track later, in drainEncoder, once the codec reports its
                // output format.
                return feedEncoder(codec, colorFormat);

            } finally {

                // Runs on success and on failure alike, so the codec and muxer are released either
                // way.
                if (codec != null) {

                    codec.stop();
                    codec.release();

                }

                if (muxer != null) {

                    // A muxer that never started cannot be stopped, only released.
                    if (muxerStarted) muxer.stop();
                    muxer.release();

                }

            }

        }

        /**
         * Runs on the UI thread before doInBackground, so videoFile is set before runEncoding
         * reads it. The name is the current time in milliseconds. A failure to create the file is
         * only logged, and the muxer opens the path itself later.
         */
        @Override
        protected void onPreExecute() {
            File folder = new File(Environment.getExternalStorageDirectory(), "UltraSound");
            if (!folder.exists()) {
                folder.mkdir();
            }

            String fileName = String.valueOf(System.currentTimeMillis()) + ".mp4";
            videoFile = new File(folder, fileName);

            try {
                videoFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("INFO", "file Generate Failed.");
            }

            Log.d("INFO", "file Generate Yet.");

        }

        /**
         * Indexed by gray level 0 to 255. initLookupTables fills them and both converters read
         * them for pixels with R = G = B.
         */
        protected int[] yLookup = new int[256];
        protected int[] uLookup = new int[256];
        protected int[] vLookup = new int[256];
        protected boolean lookupReady = false;

        private FrameBuffer frameBuffer;
        private MediaCodec codec;
        private MediaMuxer muxer;
        private int trackIndex;
        private int muxerTrack;
        /**
         * Set once the muxer has started. It rejects a second format change and decides whether
         * the finally block stops the muxer.
         */
        private boolean muxerStarted;
        /**
         * Copy of frameCount taken by runEncoding; feedEncoder ends the stream at this index.
         */
        private int totalFrames;
        /**
         * Written on the background thread and read in onPostExecute to choose DONE or FAILED.
         */
        private boolean failed;


    }


}
